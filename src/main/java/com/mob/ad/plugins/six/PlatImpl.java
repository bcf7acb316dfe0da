/*
 * Tells the SDK which classes this platform supplies: KsRewardProxy for the reward video delegate
 * and KsPlatConfig as its config class, while every other delegate type gets null.
 */
package com.mob.ad.plugins.six;

import com.mob.ad.plugins.six.config.KsPlatConfig;
import com.mob.ad.plugins.six.reward.KsRewardProxy;
import com.mob.adsdk.base.Delegate;
import com.mob.adsdk.config.Plat;
import com.mob.adsdk.reward.RewardVideoAdDelegate;
import com.mob.adsdk.utils.ClassKeeper;

public class PlatImpl implements Plat, ClassKeeper {
    @Override
    public Class proxyChain(Class<? extends Delegate> aClass) {
        if (aClass == RewardVideoAdDelegate.class){
            return KsRewardProxy.class;
        }
        return null;
    }

    @Override
    public Class proxyConfig() {
        return KsPlatConfig.class;
    }
}
