package com.dranero.reward.ads.insertWeb;

import com.dranero.reward.ads.ADListener;

/**
 * p描述：插屏Web广告监听器
 */

public interface InsertWebListener extends ADListener {

    /**
     * 弹窗关闭时回调
     */
    void onClose();

    /**
     * 替换完页面地址调用，不用等页面加载完成
     */
    void onLoadUrl();
}
