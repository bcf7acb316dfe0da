/*
 * Mutable boolean holder whose public field callers read and change directly.
 */
package com.syvolin.babycam;

public class BooleanFlag {

    public boolean enabled = false;

    public BooleanFlag(boolean initial) {
        this.enabled = initial;
    }


}
