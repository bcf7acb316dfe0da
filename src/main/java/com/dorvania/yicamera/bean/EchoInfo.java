/*
 * Serializable holder for three string values (a skill id, an LWA url and an app url), read and
 * written only through plain getters and setters that do no checks.
 */
package com.dorvania.yicamera.bean;

import java.io.Serializable;

public class EchoInfo implements Serializable {
    private String skillId;
    private String lwaUrl;
    private String appUrl;

    public String getAppUrl() {
        return appUrl;
    }

    public String getLwaUrl() {
        return lwaUrl;
    }

    public String getSkillId() {
        return skillId;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public void setLwaUrl(String lwaUrl) {
        this.lwaUrl = lwaUrl;
    }

    public void setSkillId(String skillId) {
        this.skillId = skillId;
    }
}
