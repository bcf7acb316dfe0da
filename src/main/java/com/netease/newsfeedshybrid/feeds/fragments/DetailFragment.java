/*
 * Shows a single article page. newInstance either takes a ready url or builds one from a
 * HybridNewsInfo, and initWebView loads it once the base class has created the web view.
 */
package com.netease.newsfeedshybrid.feeds.fragments;

import com.netease.newsfeedshybrid.feeds.callback.HybridNewsInfo;
import com.netease.newsfeedshybrid.feeds.util.ServerEnv;

/**
 * 详情页
 */
public class DetailFragment extends BaseWebFragment {
    private HybridNewsInfo mHybridNewsInfo;


    /**
     * Appends every field as name=value to the detail base address in a fixed order, with values
     * added as they are. A null field becomes the text null, so a missing ctag gives &ctag=null.
     */
    private void constructUrl() {
        mUrl = ServerEnv.BASE_DETAIL_URL +
                "&ak=" +
                mHybridNewsInfo.ak +
                "&ctag=" +
                mHybridNewsInfo.ctag +
                "&dt=" +
                mHybridNewsInfo.dt +
                "&id=" +
                mHybridNewsInfo.id +
                "&info=" +
                mHybridNewsInfo.info +
                "&it=" +
                mHybridNewsInfo.it +
                "&p=" +
                mHybridNewsInfo.p +
                "&rid=" +
                mHybridNewsInfo.rid +
                "&sk=" +
                mHybridNewsInfo.sk +
                "&st=" +
                mHybridNewsInfo.st +
                "&unid=" +
                mHybridNewsInfo.unid +
                "&cid=" +
                mHybridNewsInfo.cid
        ;
    }

    public static DetailFragment newInstance(HybridNewsInfo info) {
        DetailFragment fragment = new DetailFragment();
        fragment.setNewsInfo(info);
        // setNewsInfo must come first, because constructUrl reads mHybridNewsInfo.
        fragment.constructUrl();
        return fragment;
    }

    public static DetailFragment newInstance(String url) {
        DetailFragment fragment = new DetailFragment();
        fragment.mUrl = url;
        return fragment;
    }

    @Override
    public void initWebView() {
        mWebView.loadUrl(mUrl);
    }

    public void setNewsInfo(HybridNewsInfo info) {
        mHybridNewsInfo = info;
    }
}
