package com.syvolin.base.http;

/**
 * The API server's reply: a code, which is ErrorCodes.CODE_20000 on success, a message, and the
 * data asked for.
 */
public class Response<T> {
    private int code;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return code == ErrorCodes.CODE_20000;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Response{code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }
}
