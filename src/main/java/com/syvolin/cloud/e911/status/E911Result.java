/*
 * Pairs a success flag with an integer code; the no-argument constructor leaves false and 0.
 */
package com.syvolin.cloud.e911.status;

public class E911Result {
    public boolean success;

    public int code;

    public E911Result() {

    }

    public E911Result(boolean success, int code) {
        this.success = success;
        this.code = code;
    }
}
