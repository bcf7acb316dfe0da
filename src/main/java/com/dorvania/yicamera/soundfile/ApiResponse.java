/*
 * Generic holder for a server reply parsed by Gson: the JSON keys code, msg and data fill the
 * three fields, and when a key is missing its field keeps the default of -1, an empty string or
 * null.
 */
package com.dorvania.yicamera.soundfile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApiResponse <T>{
    /**
     * 错误码
     * 20000 表示成功
     */
    @Expose
    @SerializedName("code")
    public int code = -1;
    /**
     * 返回信息
     */
    @Expose
    @SerializedName("msg")
    public String message = "";
    /**
     * 数据
     */
    @Expose
    @SerializedName("data")
    public T data = null;

    public String getMessage() {
        return message;
    }
    public void setCode(int code) {
        this.code = code;
    }
    public void setData(T data) {
        this.data = data;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public int getCode() {
        return code;
    }
    public T getData() {
        return data;
    }

    /**
     * Only the exact code 20000 counts as success, so the default -1 reads as failure.
     */
    public boolean isSuccess() {
        return code == 20000;
    }

    @Override
    public String toString() {
        return "BaseResponse{" +
                "code=" + code +
                ", msg='" + message + '\'' +
                ", data=" + data +
                '}';
    }
}
