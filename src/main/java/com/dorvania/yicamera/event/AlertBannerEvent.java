package com.dorvania.yicamera.event;

/**
 * The banner for the alert list: an image url (isImage) or a tip text in url, with the banner
 * type. The no-argument event carries an empty url, which hides the banner.
 */
public class AlertBannerEvent {
    public String url;
    public boolean isImage;
    public int type;

    public AlertBannerEvent() {
    }

    public AlertBannerEvent(String url, boolean isImage, int type) {
        this.url = url;
        this.isImage = isImage;
        this.type = type;
    }
}
