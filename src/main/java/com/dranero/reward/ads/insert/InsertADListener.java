package com.dranero.reward.ads.insert;

import com.dranero.reward.ads.ADListener;

/**
 * 插屏广告位监听器
 */
public interface InsertADListener extends ADListener {

    /**
     * 广告展示
     */
    void onADShow();

    /**
     * 广告关闭
     */
    void onADDismissed();

    /**
     * 广告点击
     */
    void onADClick();
}
