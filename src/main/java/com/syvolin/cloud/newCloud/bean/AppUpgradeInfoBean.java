/*
 * Mutable record of one app upgrade entry, filled and read through plain getters and setters with
 * no checks or derived values. Each setter overwrites its field and each getter returns it
 * unchanged, so ints read as 0 and strings as null until set.
 */
package com.syvolin.cloud.newCloud.bean;

/**
 * app升级信息
 **/
public class AppUpgradeInfoBean {

    private String appCode;
    private String appId;
    private int appPlatform;
    /**
     * Creation and update times are kept as strings, not numbers, so any parsing or comparison is
     * left to the caller.
     */
    private String createdTime;
    private int id;
    private String message;
    /**
     * Typed as Object, so whatever value is set is kept as-is and callers must check its runtime
     * type before casting.
     */
    private Object multiMessage;
    private String region;
    /**
     * status, upDown and updateType are raw integer codes; nothing in this class restricts them to
     * a set of values.
     */
    private int status;
    private int upDown;
    private int updateType;
    private String updatedTime;
    private String uploadUrl;

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public int getAppPlatform() {
        return appPlatform;
    }

    public void setAppPlatform(int appPlatform) {
        this.appPlatform = appPlatform;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getMultiMessage() {
        return multiMessage;
    }

    public void setMultiMessage(Object multiMessage) {
        this.multiMessage = multiMessage;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUpDown() {
        return upDown;
    }

    public void setUpDown(int upDown) {
        this.upDown = upDown;
    }

    public int getUpdateType() {
        return updateType;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public String getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(String updatedTime) {
        this.updatedTime = updatedTime;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }
}
