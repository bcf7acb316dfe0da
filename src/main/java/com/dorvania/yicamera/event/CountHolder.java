/*
 * Wraps one int count, set by the constructor and read-only afterwards.
 */
package com.dorvania.yicamera.event;

public class CountHolder {


    private int count=0;

    public CountHolder(int count) {
        this.count=count;
    }



    public int getCount() {
        return count;
    }
}
