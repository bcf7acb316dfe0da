/*
 * Five AdBanner slots for playback, live and message, per device uid.
 */
package com.syvolin.cloud.newCloud.bean;

public class DeviceAdBanner {
    public String uid;
    public AdBanner playbackPicUrl01,playbackPicUrl02,livePicUrl01,livePicUrl02,messagePicUrl01;
}
