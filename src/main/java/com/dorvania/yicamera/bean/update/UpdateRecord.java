/*
 * Holds a name with a timestamp through plain getters and setters; neither field has a unit or
 * format enforced.
 */
package com.dorvania.yicamera.bean.update;

public class UpdateRecord {

    private long timestamp;
    private String name;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
