package com.dorvania.yicamera.bean;

/**
 * One target of the share grid: its label and its logo (a drawable resource id).
 */
public class ShareItem {
    private String label;
    private int logo;

    public String getLabel() {
        return label;
    }

    public int getLogo() {
        return logo;
    }

    @Override
    public String toString() {
        return "ShareItem{label=" + label + ", logo=" + logo + "}";
    }
}
