/*
 * Mutable name, value and level triple reached only through getters and setters. Name and value
 * stay null until set, and level defaults to 0.
 */
package com.dorvania.yicamera.bean;

public class DeviceSetting {

    private String name;
    private String value;
    private int level;

    public String getName() {
        return name;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getLevel() {
        return level;
    }
}
