/*
 * Serializable holder for one video creative: image, icon and video links, two titles, an image id
 * and three int settings, each behind a plain get/set pair.
 */
package com.dranero.reward.bean;

import java.io.Serializable;

public class HdtVideoBean implements Serializable {

    private String creative_image;
    private String icon;
    /**
     * The field and its accessors keep the spelling vedioUrl, so callers must use getVedioUrl and
     * setVedioUrl.
     */
    private String vedioUrl;
    private String mainTitle;
    private String subTitle;
    private String creative_image_id;
    /**
     * Int code that reads 0 when unset; nothing here maps its values to behaviour.
     */
    private int creative_image_redirect_type;
    /**
     * Whole seconds as an int that reads 0 when unset; no bound is enforced, so negative values
     * can be stored.
     */
    private int playSeconds;
    /**
     * Int rather than boolean; reads 0 when unset.
     */
    private int button;

    public String getCreative_image() {
        return creative_image;
    }

    public void setCreative_image(String creative_image) {
        this.creative_image = creative_image;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getVedioUrl() {
        return vedioUrl;
    }

    public void setVedioUrl(String vedioUrl) {
        this.vedioUrl = vedioUrl;
    }

    public String getMainTitle() {
        return mainTitle;
    }

    public void setMainTitle(String mainTitle) {
        this.mainTitle = mainTitle;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getCreative_image_id() {
        return creative_image_id;
    }

    public void setCreative_image_id(String creative_image_id) {
        this.creative_image_id = creative_image_id;
    }

    public int getCreative_image_redirect_type() {
        return creative_image_redirect_type;
    }

    public void setCreative_image_redirect_type(int creative_image_redirect_type) {
        this.creative_image_redirect_type = creative_image_redirect_type;
    }

    public int getPlaySeconds() {
        return playSeconds;
    }

    public void setPlaySeconds(int playSeconds) {
        this.playSeconds = playSeconds;
    }

    public int getButton() {
        return button;
    }

    public void setButton(int button) {
        this.button = button;
    }
}
