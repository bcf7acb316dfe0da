/*
 * Serializable holder for init data: a domain, a media id, a list of LogoMark watermark entries
 * and a list of TertiaryBean styles, all behind plain get/set pairs.
 */
package com.dranero.reward.bean;

import java.io.Serializable;
import java.util.List;

public class InitBean implements Serializable {
    private String domain;//媒体需要拉起的域名
    private String media_id;//媒体的媒体id
    /**
     * Both lists are stored and returned as the same reference with no copy, and each reads null
     * when unset.
     */
    private List<LogoMark> watermark_url;
    //入口页面样式
    private List<TertiaryBean> tertiary;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getMedia_id() {
        return media_id;
    }

    public void setMedia_id(String media_id) {
        this.media_id = media_id;
    }

    public List<LogoMark> getWatermark_url() {
        return watermark_url;
    }

    public void setWatermark_url(List<LogoMark> watermark_url) {
        this.watermark_url = watermark_url;
    }

    public List<TertiaryBean> getTertiary() {
        return tertiary;
    }

    public void setTertiary(List<TertiaryBean> tertiary) {
        this.tertiary = tertiary;
    }

    /**
     * Static nested, so it can be created without an InitBean, and Serializable, so the watermark
     * list can be serialized along with its owner.
     */
    public static class LogoMark implements Serializable {
        private int bgp;
        private String url;

        public int getBgp() {
            return bgp;
        }

        public void setBgp(int bgp) {
            this.bgp = bgp;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
