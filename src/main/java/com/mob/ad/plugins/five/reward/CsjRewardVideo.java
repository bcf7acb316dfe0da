/*
 * Wraps a TTRewardVideoAd so it can be used as a MobRewardVideo. showAd shows it on the activity
 * stored at construction. showRewardVideoAd turns the caller's scene name into a
 * TTAdConstant.RitScenes constant and shows on the activity passed to that call. hasShown reports
 * a flag that only onAdShow sets. getECPM and getExpireTimestamp both return the constant 0.
 */
package com.mob.ad.plugins.five.reward;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.mob.adsdk.reward.MobRewardVideo;
import com.mob.adsdk.reward.MobRitScenes;

/**
 * Adapts a TTRewardVideoAd to MobRewardVideo; the activity given here is the one showAd
 * uses.
 */
public class CsjRewardVideo implements MobRewardVideo{
    private TTRewardVideoAd rewardVideoAd;
    private Activity activity;

    /**
     * Starts false, is set to true only by onAdShow, and nothing here resets it, so one show marks
     * the wrapper as shown for good.
     */
    private boolean shown = false;

    public CsjRewardVideo(TTRewardVideoAd rewardVideoAd,Activity activity){
        this.rewardVideoAd = rewardVideoAd;
        this.activity = activity;
    }

    @Override
    public void showAd() {
        // Uses the one-argument SDK overload, so no scene or reward name is passed.
        rewardVideoAd.showRewardVideoAd(activity);
    }

    @Override
    public void showRewardVideoAd(Activity activity, MobRitScenes scene, String rewardName) {
        // Left without an initializer; each branch below assigns it, which satisfies Java's
        // definite-assignment rule before the show call.
        TTAdConstant.RitScenes ritScenes ;
        // A null scene throws here. A null name matches no branch, because equals is called on the
        // constant's name, so it falls through to CUSTOMIZE_SCENES.
        String scenesName = scene.getScenesName();
        // Names are compared by value; an unknown name goes to the fallback.
        if(TTAdConstant.RitScenes.CUSTOMIZE_SCENES.getScenesName().equals(scenesName)){
            // An explicit CUSTOMIZE_SCENES match and the fallback give the same constant. For
            // example, the names "CUSTOMIZE_SCENES" and "unknown" both end up showing with
            // CUSTOMIZE_SCENES.
            ritScenes = TTAdConstant.RitScenes.CUSTOMIZE_SCENES;
        }else if(TTAdConstant.RitScenes.HOME_OPEN_BONUS.getScenesName().equals(scenesName)){
            ritScenes = TTAdConstant.RitScenes.HOME_OPEN_BONUS;
        }else if(TTAdConstant.RitScenes.HOME_SVIP_BONUS.getScenesName().equals(scenesName)){
            ritScenes = TTAdConstant.RitScenes.HOME_SVIP_BONUS;
        }else if(TTAdConstant.RitScenes.HOME_GET_PROPS.getScenesName().equals(scenesName)){
            ritScenes = TTAdConstant.RitScenes.HOME_GET_PROPS;
        }else if(TTAdConstant.RitScenes.HOME_TRY_PROPS.getScenesName().equals(scenesName)){
            ritScenes = TTAdConstant.RitScenes.HOME_TRY_PROPS;
        }else if(TTAdConstant.RitScenes.HOME_GET_BONUS.getScenesName().equals(scenesName)){
            ritScenes = TTAdConstant.RitScenes.HOME_GET_BONUS;
        }else if(TTAdConstant.RitScenes.HOME_GIFT_BONUS.getScenesName().equals(scenesName)){
            ritScenes = TTAdConstant.RitScenes.HOME_GIFT_BONUS;
        }else if(TTAdConstant.RitScenes.GAME_START_BONUS.getScenesName().equals(scenesName)){
            ritScenes = TTAdConstant.RitScenes.GAME_START_BONUS;
        }else if(TTAdConstant.RitScenes.GAME_REDUCE_WAITING.getScenesName().equals(scenesName)){
            ritScenes = TTAdConstant.RitScenes.GAME_REDUCE_WAITING;
        }else if(TTAdConstant.RitScenes.GAME_MORE_OPPORTUNITIES.getScenesName().equals(scenesName)){
            ritScenes = TTAdConstant.RitScenes.GAME_MORE_OPPORTUNITIES;
        }else if(TTAdConstant.RitScenes.GAME_FINISH_REWARDS.getScenesName().equals(scenesName)){
            ritScenes = TTAdConstant.RitScenes.GAME_FINISH_REWARDS;
        }else if(TTAdConstant.RitScenes.GAME_GIFT_BONUS.getScenesName().equals(scenesName)){
            ritScenes = TTAdConstant.RitScenes.GAME_GIFT_BONUS;
        }else{
            ritScenes = TTAdConstant.RitScenes.CUSTOMIZE_SCENES;
        }
        // Shows on the activity argument of this method.
        rewardVideoAd.showRewardVideoAd(activity, ritScenes,rewardName);
    }

    @Override
    public boolean hasShown() {
        // Returns false until onAdShow has been called on this instance.
        return shown;
    }

    /**
     * 获取广告价格
     *
     * @return ecpm
     */
    @Override
    public int getECPM() {
        // A constant 0, not a value read from the wrapped ad.
        return 0;
    }
    public void onAdShow(){
        // Repeated calls have no further effect once the flag is true.
        shown = true;
    }

    /**
     * 获取广告过期时间戳
     *
     * @return 时间戳
     */
    @Override
    public long getExpireTimestamp() {
        return 0;
    }
}
