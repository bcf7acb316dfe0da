/*
 * Serializable settings for a landing page: target and callback urls, a countdown length, tip
 * texts, image links, a fullscreen flag, and back-button and style codes. Values are only stored
 * and returned; nothing here checks them.
 */
package com.dranero.reward.bean;

import java.io.Serializable;

public class LandPageBean implements Serializable {
    /**
     * These two messages are public fields that also have accessors, so writes through either
     * route change the same value.
     */
    public String bottomCompleteMsg;//底部完成任务文字提示
    public String topCompleteMsg;//顶部完成任务文字提示
    /**
     * Reads false when unset, which gives the non-fullscreen default noted beside it.
     */
    private boolean showStatusBar;//是否全屏，默认为不全屏
    private String url;//h5 跳转链接
    /**
     * callback, giveUpCallback and completeCallback are separate Strings, and each reads null when
     * unset.
     */
    private String callback;//回调链接
    /**
     * Int with no bounds check; reads 0 when unset.
     */
    private int seconds;//倒计时时间
    private String giveUpCallback;//放弃任务回调
    private String completeCallback;//完成任务页回调
    private String backTips;//任务中退出页面提示
    private String clickTips;//任务中点击事件提示
    private String rightCountingImg;//计时时右边红包
    private String rightEndImg;//计时结束右边领取按钮
    /**
     * Being an int, it can hold values beyond the documented 0 and 1; unset reads 0, which means
     * no back button.
     */
    private int showBack;//0-无返回按钮，1-显示返回按钮
    private int style;//如果有值只支持style=2的边条样式的

    public String getBackTips() {
        return backTips;
    }

    public void setBackTips(String backTips) {
        this.backTips = backTips;
    }

    public String getTopCompleteMsg() {
        return topCompleteMsg;
    }

    public void setTopCompleteMsg(String topCompleteMsg) {
        this.topCompleteMsg = topCompleteMsg;
    }

    public String getBottomCompleteMsg() {
        return bottomCompleteMsg;
    }

    public void setBottomCompleteMsg(String bottomCompleteMsg) {
        this.bottomCompleteMsg = bottomCompleteMsg;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public String getClickTips() {
        return clickTips;
    }

    public void setClickTips(String clickTips) {
        this.clickTips = clickTips;
    }

    public String getRightCountingImg() {
        return rightCountingImg;
    }

    public void setRightCountingImg(String rightCountingImg) {
        this.rightCountingImg = rightCountingImg;
    }

    public String getRightEndImg() {
        return rightEndImg;
    }

    public void setRightEndImg(String rightEndImg) {
        this.rightEndImg = rightEndImg;
    }

    public String getGiveUpCallback() {
        return giveUpCallback;
    }

    public void setGiveUpCallback(String giveUpCallback) {
        this.giveUpCallback = giveUpCallback;
    }

    public String getCompleteCallback() {
        return completeCallback;
    }

    public void setCompleteCallback(String completeCallback) {
        this.completeCallback = completeCallback;
    }

    public boolean isShowStatusBar() {
        return showStatusBar;
    }

    public void setShowStatusBar(boolean showStatusBar) {
        this.showStatusBar = showStatusBar;
    }

    public int getShowBack() {
        return showBack;
    }

    public void setShowBack(int showBack) {
        this.showBack = showBack;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCallback() {
        return callback;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }
}
