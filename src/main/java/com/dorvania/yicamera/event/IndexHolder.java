/*
 * Holds a public int index; the no-argument constructor leaves it 0.
 */
package com.dorvania.yicamera.event;

public  class IndexHolder {
    public  IndexHolder(){
    }

    public IndexHolder(int index) {
        this.index = index;
    }

    public int index;
}
