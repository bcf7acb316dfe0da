/*
 * Holds one String name, fixed at construction, exposed only through a getter.
 */
package com.dorvania.yicamera.event;

public class NameHolder {


    private String name;
    public NameHolder(String name){
        this.name=name;
    }

    public String getName() {
        return name;
    }
}
