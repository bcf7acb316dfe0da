/*
 * Serializable holder for one media record, nested inside ActivityBean. It keeps string ids, a
 * name, an operator and two timestamps, plus int type, platform, status, fee and five flag fields.
 * All access goes through plain get/set pairs with no checks.
 */
package com.dranero.reward.bean;

import java.io.Serializable;

public class ActivityMediaInfo implements Serializable {
    /**
     * id and masterId are kept as Strings, so numeric ids are stored as text.
     */
    private String id;
    private String masterId;
    private String mediaName;
    private int mediaType;
    private int mediaAppPlatform;
    private int status;
    /**
     * An int, so fractional amounts cannot be stored; reads 0 when unset.
     */
    private int showPostionFee;
    /**
     * Both timestamps are plain Strings; nothing here parses or orders them.
     */
    private String createTime;
    private String updateTime;
    private String operator;
    /**
     * The five flags from here down are ints rather than booleans, so values other than 0 and 1
     * can be stored; each reads 0 when unset.
     */
    private int hasBanner;
    private int isHurdles;
    private int isAppdownEntrace;
    private int isPopupAd;
    /**
     * Last of the flags; like the others, nothing in this class interprets its value.
     */
    private int isIntercept;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMasterId() {
        return masterId;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }

    public String getMediaName() {
        return mediaName;
    }

    public void setMediaName(String mediaName) {
        this.mediaName = mediaName;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getMediaAppPlatform() {
        return mediaAppPlatform;
    }

    public void setMediaAppPlatform(int mediaAppPlatform) {
        this.mediaAppPlatform = mediaAppPlatform;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getShowPostionFee() {
        return showPostionFee;
    }

    public void setShowPostionFee(int showPostionFee) {
        this.showPostionFee = showPostionFee;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public int getHasBanner() {
        return hasBanner;
    }

    public void setHasBanner(int hasBanner) {
        this.hasBanner = hasBanner;
    }

    public int getIsHurdles() {
        return isHurdles;
    }

    public void setIsHurdles(int isHurdles) {
        this.isHurdles = isHurdles;
    }

    public int getIsAppdownEntrace() {
        return isAppdownEntrace;
    }

    public void setIsAppdownEntrace(int isAppdownEntrace) {
        this.isAppdownEntrace = isAppdownEntrace;
    }

    public int getIsPopupAd() {
        return isPopupAd;
    }

    public void setIsPopupAd(int isPopupAd) {
        this.isPopupAd = isPopupAd;
    }

    public int getIsIntercept() {
        return isIntercept;
    }

    public void setIsIntercept(int isIntercept) {
        this.isIntercept = isIntercept;
    }
}
