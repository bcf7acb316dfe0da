package com.dorvania.yicamera.bean.gson;

/**
 * Upload target and result URLs mapped from JSON.
 */
public class UploadBean {
    public String uploadMethod;
    public String uploadUrl;
    public String downloadUrl;
    public String videoShareUrl;
    public String code;
}
