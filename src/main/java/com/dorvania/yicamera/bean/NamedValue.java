/*
 * An int value with a display name, an optional remark and a selection flag.
 */
package com.dorvania.yicamera.bean;

public class NamedValue {
    public String name;
    public int value;
    public String remark;
    public boolean selected;

    public NamedValue(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
