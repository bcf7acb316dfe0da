/*
 * Carries one reward video ad as private fields reached only through getters and setters, with no
 * logic of its own. Because it is Serializable, every field, strings and ints alike, goes along
 * when the object is serialized. A field never set reads back as null for the strings and 0 for
 * the ints.
 */
package com.dranero.reward.bean;

import java.io.Serializable;

/**
 * The video ad the reward player shows, with its title, icon, end card and click target.
 */
public class VideoPlayBean implements Serializable {
    private String video_url;
    private String main_title;
    private String sub_title;
    private String icon;
    /**
     * Length in whole seconds. As an int it can't hold fractions, and an unset value reads 0.
     */
    private int play_seconds;
    private String ad_url;
    /**
     * A numeric flag for the button that this class gives no meaning to; an unset one reads 0.
     */
    private int button;
    private String creative_image_id;
    private String creative_image;
    /**
     * Numeric kind of redirect for the end-card image, paired with creative_image; unset it reads
     * 0.
     */
    private int creative_image_redirect_type;

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getMain_title() {
        return main_title;
    }

    public void setMain_title(String main_title) {
        this.main_title = main_title;
    }

    public String getSub_title() {
        return sub_title;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getPlay_seconds() {
        return play_seconds;
    }

    public void setPlay_seconds(int play_seconds) {
        this.play_seconds = play_seconds;
    }

    public String getAd_url() {
        return ad_url;
    }

    public void setAd_url(String ad_url) {
        this.ad_url = ad_url;
    }

    public int getButton() {
        return button;
    }

    public void setButton(int button) {
        this.button = button;
    }

    public void setCreative_image_id(String creative_image_id) {
        this.creative_image_id = creative_image_id;
    }

    public String getCreative_image() {
        return creative_image;
    }

    public void setCreative_image(String creative_image) {
        this.creative_image = creative_image;
    }

    public int getCreative_image_redirect_type() {
        return creative_image_redirect_type;
    }

    public void setCreative_image_redirect_type(int creative_image_redirect_type) {
        this.creative_image_redirect_type = creative_image_redirect_type;
    }
}
