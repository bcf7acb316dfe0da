/*
 * Serializable options for opening a web page: a url, a callback, a status-bar colour string and
 * five boolean switches, each behind plain accessors.
 */
package com.dranero.reward.bean;

import java.io.Serializable;

public class OpenPageBean implements Serializable {
    private String url;
    private boolean insertActivity;//是否融入webview
    /**
     * Held as a String; nothing here parses or validates the colour.
     */
    private String statusBarColor;//状态栏颜色
    private String callback;
    /**
     * Every boolean reads false when unset, which matches the defaults the field comments state.
     */
    private boolean showStatusBar;//是否全屏，默认为不全屏
    private boolean hasNavigation;//是否有导航栏 默认无
    private boolean pullRefreshEnable;//下拉刷新 默认不开启
    /**
     * The field is named isRefresh while its accessors are isRefresh() and setRefresh(), so the
     * bean property is named refresh.
     */
    private boolean isRefresh;//webview返回的时候是否需要刷新 默认关闭

    public boolean isRefresh() {
        return isRefresh;
    }

    public void setRefresh(boolean refresh) {
        isRefresh = refresh;
    }

    public boolean isInsertActivity() {
        return insertActivity;
    }

    public void setInsertActivity(boolean insertActivity) {
        this.insertActivity = insertActivity;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getStatusBarColor() {
        return statusBarColor;
    }

    public void setStatusBarColor(String statusBarColor) {
        this.statusBarColor = statusBarColor;
    }

    public String getCallback() {
        return callback;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    public boolean isShowStatusBar() {
        return showStatusBar;
    }

    public void setShowStatusBar(boolean showStatusBar) {
        this.showStatusBar = showStatusBar;
    }

    public boolean isHasNavigation() {
        return hasNavigation;
    }

    public void setHasNavigation(boolean hasNavigation) {
        this.hasNavigation = hasNavigation;
    }

    public boolean isPullRefreshEnable() {
        return pullRefreshEnable;
    }

    public void setPullRefreshEnable(boolean pullRefreshEnable) {
        this.pullRefreshEnable = pullRefreshEnable;
    }
}
