/*
 * Holds one int value; the constructor always replaces the initializer 2.
 */
package com.dorvania.yicamera.event;

public class IntValueHolder {


    private int value=2;
    public IntValueHolder(int value){
        this.value=value;
    }
    public int getValue() {
        return value;
    }
}
