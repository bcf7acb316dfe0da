/*
 * Contract that GdtProxy fulfils: init with a config, optionally enable caching, preload by
 * placement id, then load or play a reward video.
 */
package com.dranero.reward.manager;

import android.app.Activity;
import android.content.Context;

import com.dranero.reward.ADConfig;

/**
 * 功能：广告主接口
 */
public interface IManager {
    void init(Context context, ADConfig config);
    void loadRewardVideoAD(final Activity context, final String posId, boolean play);
    void loadVideoADPre(Context context, String posId);
    void setCacheEnable(boolean enable);
}
