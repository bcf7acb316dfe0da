/*
 * Plain mutable holder for one string key and its string value.
 */
package com.dorvania.yicamera.bean;

/**
 * 键值关系对象
 */
public class KeyValue {
    public String key;
    public String value;
}
