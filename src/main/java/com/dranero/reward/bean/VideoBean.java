package com.dranero.reward.bean;

/**
 * The video state handed to the web page's isHasVideo; videoError 1 marks a failed play.
 */
public class VideoBean {
    private int videoError;

    public void setVideoError(int videoError) {
        this.videoError = videoError;
    }
}
