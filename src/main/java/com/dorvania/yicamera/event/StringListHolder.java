/*
 * Holds an optional list of strings and renders it as one comma-separated line.
 */
package com.dorvania.yicamera.event;

import java.util.List;

public class StringListHolder {

    public StringListHolder() {
    }

    public StringListHolder(List<String> items) {
        this.items = items;
    }

    private List<String> items;

    /**
     * Appends each item plus a comma, then deletes the last comma: [a, b] gives "a,b". A null or
     * empty list gives "", and a null element appears as the text null.
     */
    public String toCsvString() {
        StringBuilder stringBuilder = new StringBuilder();
        if (items != null && items.size() > 0) {
            for (String name : items) {
                stringBuilder.append(name).append(",");
            }
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        return stringBuilder.toString();
    }
}
