package com.dranero.reward.ads.icon;

import com.dranero.reward.ads.ADListener;

/**
 * Callbacks for the icon ad's click, close and display events.
 */
public interface IconADListener extends ADListener {

    /**
     * 小彩蛋 广告被点击
     */
    void onADClick();

    /**
     * 小彩蛋 广告关闭
     */
    void onADDismissed();

    /**
     * 小彩蛋 广告展示
     */
    void onADShow();

}
