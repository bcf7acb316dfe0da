/*
 * Plain holder pairing a string key with a string value and an int size, set and read only through
 * accessors; nothing here derives size from value.
 */
package com.dorvania.yicamera.http.params;

public class CacheItem {

   private String key;

   private String value;

   private int size;

    public String getKey() {
        return key;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getSize() {
        return size;
    }
}
