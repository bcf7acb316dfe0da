/*
 * Holds a contact entry's name, id, order and information text.
 */
package com.dorvania.yicamera.bean.gson;

public class ContactInfo {
    public String name, id;
    public int order;
    public String information;
}
