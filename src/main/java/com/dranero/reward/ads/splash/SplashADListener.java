/*
 * Callbacks a splash ad reports on top of the base ad listener: display, click, countdown ticks
 * and dismissal.
 */
package com.dranero.reward.ads.splash;

import com.dranero.reward.ads.ADListener;

public interface SplashADListener extends ADListener {

    /**
     * 开屏广告关闭
     */
    void onADDismissed();

    /**
     * 倒计时
     * @param millisUntilFinished 剩余时间
     */
    void onADTick(long millisUntilFinished);

    /**
     * 广告展示
     */
    void onADShow();

    /**
     * 广告点击
     */
    void onADClick();

}
