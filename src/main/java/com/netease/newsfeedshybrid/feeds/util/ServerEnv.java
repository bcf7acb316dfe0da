package com.netease.newsfeedshybrid.feeds.util;

/**
 * Page entry points loaded by the hybrid view.
 */
public class ServerEnv {

    /**
     * 网页地址
     */
    public static String BASE_URL = "https://news.example/h5/list/?s=seve";

    /**
     * 网页详情地址
     */
    public static String BASE_DETAIL_URL = "https://news.example/h5/detail/?s=seve";
}
