/*
 * Wraps an error code and message in a checked exception. Both are kept in their own fields, not
 * passed to Exception, so getMessage returns null; callers read getEcode and getEmsg.
 */
package com.syvolin.base.http.okhttp.exception;

public class OkHttpException extends Exception {
    private static final long serialVersionUID = 1L;

    private int code;
    private String errorMsg;

    public OkHttpException(int ecode, String emsg) {
        this.code = ecode;
        this.errorMsg = emsg;
    }

    public int getEcode() {
        return code;
    }

    public String getEmsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        return "error code = " + code + " msg = " + errorMsg;
    }
}
