package com.netease.newsfeedshybrid.feeds.util;

import com.dorvania.yicamera.constants.AppUrls;

import java.net.URI;

/**
 * Page entry points loaded by the hybrid view, on the app's server (the setting that AppUrls reads).
 */
public class ServerEnv {

    /**
     * The feed's own host, whose pages the bridge answers.
     */
    public static String HOST = String.valueOf(URI.create(AppUrls.getHost()).getHost());

    /**
     * 网页地址
     */
    public static String BASE_URL = AppUrls.getHost() + "/h5/list/?s=seve";

    /**
     * 网页详情地址
     */
    public static String BASE_DETAIL_URL = AppUrls.getHost() + "/h5/detail/?s=seve";
}
