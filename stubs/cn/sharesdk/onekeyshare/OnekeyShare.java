// Stands for ShareSDK's one-key share screen (a share SDK, a plain stand-in): it keeps what a screen
// sets and, on show, is kept as the last share shown; no platform is picked, so no callback is told.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.PlatformActionListener;

import java.util.ArrayList;
import java.util.List;

public class OnekeyShare {
    private static OnekeyShare lastShown;

    private String title;
    private String titleUrl;
    private String text;
    private String url;
    private String imagePath;
    private final List<String> hiddenPlatforms = new ArrayList<>();

    public static OnekeyShare lastShown() {
        return lastShown;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setSilent(boolean silent) {
    }

    public void setCallback(PlatformActionListener callback) {
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
    }

    public void addHiddenPlatform(String name) {
        hiddenPlatforms.add(name);
    }

    public void show(Context context) {
        lastShown = this;
    }

    public String getUrl() {
        return url;
    }

    public String getText() {
        return text;
    }

    public String getImagePath() {
        return imagePath;
    }
}
