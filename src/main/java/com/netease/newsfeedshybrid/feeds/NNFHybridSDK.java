package com.netease.newsfeedshybrid.feeds;

import com.netease.newsfeedshybrid.feeds.callback.CustomCallback;
import com.netease.newsfeedshybrid.feeds.callback.HybridNewsInfo;
import com.netease.newsfeedshybrid.feeds.fragments.DetailFragment;
import com.netease.newsfeedshybrid.feeds.fragments.HybridFeedsFragment;

/**
 * @Description 信息流sdk客户端操作管理类
 */

public class NNFHybridSDK {
    /**
     * 各种回调的管理类，需要使用回调初始化时进行初始化
     */
    private static CustomCallback sCustomCallback;
    /**
     * These are set only by init. Until init runs, the getters return null.
     */
    private static String UN_ID;
    private static String APP_KEY;
    private static String SECERT_KEY;

    /**
     * 创建基于离线包的fragment，可以用于自定义显示的规则和方式
     * @param hybridNewsInfo 文章的信息，包含id，标题等
     * @return 返回文章详情页的fragment
     */
    public static DetailFragment createDetailFragment(HybridNewsInfo hybridNewsInfo) {
        return DetailFragment.newInstance(hybridNewsInfo);
    }

    /**
     * 创建基于离线包的fragment，可以用于自定义显示的规则和方式
     * @param url 文章的url
     * @return 返回文章详情页的fragment
     */
    public static DetailFragment createDetailFragment(String url) {
        return DetailFragment.newInstance(url);
    }

    /**
     * 初始化信息流的fragment，需要参数初始化后再调用
     * @return 返回信息流的fragment
     */
    public static HybridFeedsFragment createHybridFeedsFragment() {
        // Per the doc comment, call this only after init has set the callback and keys.
        return HybridFeedsFragment.newInstance();
    }

    /**
     * 开发者需要在application中初始化所有回调和一些参数设置
     * @param customCallback 需要设置的回调管理器
     * @param appKey 数据中心的app key
     * @param secertKey 数据中心的secert key
     * @param unId 数据中心的unique ID
     */
    public static void init(CustomCallback customCallback, String appKey, String secertKey, String unId) {
        if (customCallback != null) {
            sCustomCallback = customCallback;
        }
        APP_KEY = appKey;
        SECERT_KEY = secertKey;
        UN_ID = unId;
    }

    /**
     * 获取用户自定义的管理类
     * @return 返回用户自定义的管理类
     */
    public static CustomCallback getCustomCallback() {
        return sCustomCallback;
    }

    /**
     * 获取数据中心的app key
     * @return 数据中心的app key
     */
    public static String getAppKey() {
        return APP_KEY;
    }

    /**
     * 获取数据中心的secert key
     * @return 数据中心的secert key
     */
    public static String getSecertKey() {
        return SECERT_KEY;
    }

    /**
     * 获取数据中心的unique ID
     * @return 数据中心的unique ID
     */
    public static String getUnidId() {
        return UN_ID;
    }
}
