/*
 * Mutable item describing one selectable action, keyed by the code passed to its constructor; all
 * other fields are set directly.
 */
package com.dorvania.yicamera.bean;

public class ActionItem {
    public ActionItem(int code) {
        this.code = code;
    }

    public int type;
    public boolean checked;

    public int code;
    public String title;
    public String subtitle;
    public String url;
    public String extra;
}
