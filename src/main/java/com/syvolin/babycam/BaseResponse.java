/*
 * Generic envelope for server replies. Gson fills code, msg and data. Unfilled fields keep their
 * defaults: -1, an empty string and null.
 */
package com.syvolin.babycam;

import com.google.gson.annotations.Expose;

/**
 * 描述：服务器返回数据基类
 */
public class BaseResponse<T> {

    @Expose
    public int code = -1;
    @Expose
    public String msg = "";

    @Expose
    public T data=null;

    public String getMsg() {
        return msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getCode() {

        return code;
    }

    public T getData() {
        return data;
    }

    /**
     * Success means only the exact code 20000. The default -1 counts as failure.
     */
    public boolean isSuccess() {

        return code == 20000;
    }

    @Override
    public String toString() {
        return "BaseResponse{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
}
