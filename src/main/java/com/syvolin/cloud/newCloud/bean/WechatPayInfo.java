/*
 * Carries the prepay fields as Gson reads them from the server's answer; each getter returns its
 * field unchanged, null when the answer lacks that key.
 */
package com.syvolin.cloud.newCloud.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The server's prepay answer for paying an order with WeChat: the fields of WeChat's PayReq.
 */
public class WechatPayInfo {
    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    /**
     * package is a Java keyword, so Gson maps the JSON key "package" onto packageValue.
     */
    @SerializedName("package")
    private String packageValue;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getSign() {
        return sign;
    }
}
