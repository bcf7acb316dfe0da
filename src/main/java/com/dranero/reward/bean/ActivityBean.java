/*
 * Serializable holder for an activity record: string ids, urls and a token, an int classifi, a
 * nested ActivityMediaInfo, and a risk-show code with its message. Each is reached through a plain
 * get/set pair. Nothing here runs logic; unset strings and mediaInfo read null, and ints read 0.
 */
package com.dranero.reward.bean;

import java.io.Serializable;

public class ActivityBean implements Serializable {
    private String mediaId;
    private String actId;
    private String redirect_url;
    /**
     * The field and its accessors share this spelling, so renaming one without the others breaks
     * the pairing.
     */
    private String locationAdress;
    private String adzoneId;
    private String ctm_code;
    private String pvctm;
    private String logId;
    /**
     * Same name and int type as ADInfoBean.classifi; reads 0 when unset.
     */
    private int classifi;
    private String server_ip;
    /**
     * Held as a String rather than a number, so any comparison needs parsing first.
     */
    private String server_time;
    private String token;
    /**
     * ActivityMediaInfo is itself Serializable, so serializing this bean carries the nested record
     * along with it.
     */
    private ActivityMediaInfo mediaInfo;
    /**
     * Int code paired with code_risk_show_msg below; reads 0 when unset, and the message reads
     * null.
     */
    private int code_risk_show;
    private String code_risk_show_msg;

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getActId() {
        return actId;
    }

    public void setActId(String actId) {
        this.actId = actId;
    }

    public String getRedirect_url() {
        return redirect_url;
    }

    public void setRedirect_url(String redirect_url) {
        this.redirect_url = redirect_url;
    }

    public String getLocationAdress() {
        return locationAdress;
    }

    public void setLocationAdress(String locationAdress) {
        this.locationAdress = locationAdress;
    }

    public String getAdzoneId() {
        return adzoneId;
    }

    public void setAdzoneId(String adzoneId) {
        this.adzoneId = adzoneId;
    }

    public String getCtm_code() {
        return ctm_code;
    }

    public void setCtm_code(String ctm_code) {
        this.ctm_code = ctm_code;
    }

    public String getPvctm() {
        return pvctm;
    }

    public void setPvctm(String pvctm) {
        this.pvctm = pvctm;
    }

    public String getLogId() {
        return logId;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public int getClassifi() {
        return classifi;
    }

    public void setClassifi(int classifi) {
        this.classifi = classifi;
    }

    public String getServer_ip() {
        return server_ip;
    }

    public void setServer_ip(String server_ip) {
        this.server_ip = server_ip;
    }

    public String getServer_time() {
        return server_time;
    }

    public void setServer_time(String server_time) {
        this.server_time = server_time;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public ActivityMediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public void setMediaInfo(ActivityMediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public int getCode_risk_show() {
        return code_risk_show;
    }

    public void setCode_risk_show(int code_risk_show) {
        this.code_risk_show = code_risk_show;
    }

    public String getCode_risk_show_msg() {
        return code_risk_show_msg;
    }

    public void setCode_risk_show_msg(String code_risk_show_msg) {
        this.code_risk_show_msg = code_risk_show_msg;
    }
}
