package com.dorvania.yicamera.bean;

/**
 * One entry of the AI services menu: its name, its icon (a resource, or an image address when
 * iconUrl is set) and its index among the services.
 */
public class AiTabItem {
    public String name;
    public int iconResId;
    public String iconUrl;
    public int index;

    public AiTabItem(String name, int iconResId, int index) {
        this.name = name;
        this.iconResId = iconResId;
        this.index = index;
    }
}
