/*
 * Loads the feed at the base class's default url as soon as the web view is built.
 */
package com.netease.newsfeedshybrid.feeds.fragments;

/**
 * NewsFeed H5风格流
 */
public class HybridFeedsFragment extends BaseWebFragment {

    public static HybridFeedsFragment newInstance() {
        return new HybridFeedsFragment();
    }

    @Override
    public void initWebView() {
        mWebView.loadUrl(mUrl);
    }
}
