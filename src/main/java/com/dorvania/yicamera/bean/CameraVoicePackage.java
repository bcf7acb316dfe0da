/*
 * Serializable description of a camera voice package: id, English name, language and type, plus
 * the file name, its MD5 and an upload URL, which are exposed through getters.
 */
package com.dorvania.yicamera.bean;

import java.io.Serializable;

public class CameraVoicePackage implements Serializable {
    public int id;
    public String englishName;
    public String language;

    public int type;

    public String fileName;
    public String md5Code;  //文件md5值
    public String uploadUrl;  //文件上传地址
    public String getFileName() {
        return fileName;
    }

    public String getMd5Code() {
        return md5Code;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }
}
