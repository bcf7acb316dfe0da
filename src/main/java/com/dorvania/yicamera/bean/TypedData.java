/*
 * Pairs a value with an int tag; the constructor overwrites the TYPE_PRIMARY default with any int
 * it gets, unchecked.
 */
package com.dorvania.yicamera.bean;

public class TypedData<T> {
    public static final int TYPE_PRIMARY = 0;
    public static final int TYPE_SECONDARY = 1;

    public T data;
    public int type = TYPE_PRIMARY;

    public TypedData(int type, T data) {
        this.data = data;
        this.type = type;
    }

    public T getData() {
        return data;
    }

    public int getType() {
        return type;
    }
}
