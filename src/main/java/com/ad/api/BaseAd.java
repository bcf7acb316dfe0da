/*
 * Common contract for every ad: destroy it, read its type, bidding price and report title, and
 * check whether it is still usable.
 */
package com.ad.api;

/**
 * 广告类
 */
public interface BaseAd {

    /**
     * 销毁广告
     */
    void destroy2();

    /**
     * 获取当前广告类型
     */
    int getAdType();

    /**
     * 获取本次竞价价格
     */
    float getEcpm();

    /**
     * 获取标题，进行bidding上报时的标识
     */
    String getTitle();

    /**
     * 广告是否有效
     */
    boolean isValid2();

    /**
     * 广告类型
     */
    interface AdType {

        int UNKNOWN = 0;

        //banner
        int BANNER = 1;

        //模版
        int EXPRESS = 2;
    }

}
