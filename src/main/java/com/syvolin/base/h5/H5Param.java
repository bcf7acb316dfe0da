/*
 * Holds one public mutable string; the constructor replaces the empty default, even with null.
 */
package com.syvolin.base.h5;

public class H5Param {
    public String value = "";

    public H5Param(String value) {
        this.value = value;
    }
}
