/*
 * Plain holder for a keyed string value with a display label and hint.
 */
package com.dorvania.yicamera.bean;

public class ItemInfo {
    public String key;

    public String value;

    public String label;

    public String hint;
}
