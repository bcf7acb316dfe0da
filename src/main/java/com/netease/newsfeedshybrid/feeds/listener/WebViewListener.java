/*
 * Callbacks a hosting screen implements so the web view can drive a progress indicator and a blank
 * placeholder view.
 */
package com.netease.newsfeedshybrid.feeds.listener;

public interface WebViewListener {

    /**
     * 设置进度指示器信息
     *
     * @param progress 进度
     */
    void setProgress(int progress);

    /**
     * 显示进度指示器
     */
    void showProgressDialog();

    /**
     * 隐藏进度指示器
     */
    void hideProgressDialog();

    void showBlankView();

    void hideBlankView();
}
