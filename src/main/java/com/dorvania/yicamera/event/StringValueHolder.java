/*
 * Holds one String text given at construction, readable but never reassigned.
 */
package com.dorvania.yicamera.event;

public class StringValueHolder {


    private String text;
    public StringValueHolder(String text){
        this.text=text;
    }

    public String getText() {
        return text;
    }
}
