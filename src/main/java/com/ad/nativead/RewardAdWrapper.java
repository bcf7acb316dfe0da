/*
 * Holds one reward video ad object from any of several SDKs and exposes it as RewardAd2. adType
 * selects the concrete class that show4 and isValid2 cast the ad to, so T must match it or the
 * cast throws ClassCastException. materialType is returned as the reward amount. wrapperRequest is
 * used only when showing type 4 and is not set by the constructor.
 */
package com.ad.nativead;

import android.app.Activity;
import android.view.ViewGroup;

import com.ad.api.RewardAd2;
import com.ad.listener.RewardAdListener2;
import com.ad.loader.PositionCache;
import com.ad.util.AdLog;
import com.ad.wrapper.AdWrapperBase;
import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.huawei.hms.ads.reward.RewardAd;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.sigmob.windad.rewardedVideo.WindRewardAdRequest;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAd;

public class RewardAdWrapper<T> implements RewardAd2 {
    public final int adType;
    public int materialType;
    public ListenerHolder<RewardAdListener2> callback;
    public T ad;
    public float bidPrice;
    /**
     * This must be assigned before show4 for adType 4, because it is passed straight to that show
     * call.
     */
    public WindRewardAdRequest wrapperRequest;

    public RewardAdWrapper(T ad, int adType, int materialType, float bidPrice, ListenerHolder callback) {
        this.ad = ad;
        this.adType = adType;
        this.materialType = materialType;
        this.bidPrice = bidPrice;
        this.callback = callback;
    }

    @Override
    public void destroy2() {
        if (ad == null) {
            return;
        }
        // only the Sigmob listener is registered globally and needs clearing
        if (adType == 4) {
            WindRewardedVideoAd.sharedInstance().setWindRewardedVideoAdListener(null);
        }
        ad = null;
    }

    @Override
    public void show4(Activity activity, ViewGroup videoContainer) {
        // Status is reported before the checks, so a missing ad or a finishing activity is still
        // recorded.
        if (callback.getListener() instanceof AdWrapperBase) {
            ((AdWrapperBase) callback.getListener()).reportStatus(ad == null, activity == null || activity.isFinishing(), bidPrice);
        }
        // A finishing activity aborts the show just like a null one.
        if (ad == null || activity == null || activity.isFinishing()) {
            AdLog.error("广告渲染错误：context或者广告为空", adType);
            return;
        }
        // Types 1 and 6 show without the activity. Any other unlisted type does nothing.
        switch (adType) {
            case 1:
                ((RewardVideoAD) ad).showAD();
                break;
            case 7:
                ((RewardAd) ad).show(activity);
                break;
            case 3:
                ((KsRewardVideoAd) ad).showRewardVideoAd(activity, null);
                break;
            case 2:
                ((TTRewardVideoAd) ad).showRewardVideoAd(activity);
                break;
            case 8:
                ((GMRewardAd) ad).showRewardAd(activity);
                break;
            case 6:
                ((RewardVideoAd) ad).show();
                break;
            case 4:
                ((WindRewardedVideoAd) ad).show(activity, wrapperRequest);
                break;
            default:
                break;
        }
    }

    @Override
    public int getAdType() {
        return adType;
    }

    @Override
    public int getRewardAmount() {
        // The reward amount is the materialType given at construction.
        return materialType;
    }

    @Override
    public float getEcpm() {
        if (PositionCache.getInstance().isReturnPrice()) {
            return bidPrice;
        }
        return 0;
    }

    @Override
    public String getTitle() {
        // Returns the ad id only when price return is enabled and the callback's listener is an
        // AdWrapperBase. Otherwise it returns an empty string.
        if (PositionCache.getInstance().isReturnPrice()) {
            if (callback.getListener() instanceof AdWrapperBase) {
                return ((AdWrapperBase) callback.getListener()).getAdId();
            }
        }
        return "";
    }

    @Override
    public boolean isValid2() {
        if (ad == null) {
            return false;
        }
        switch (adType) {
            case 1:
                return ((RewardVideoAD) ad).isValid();
            case 3:
                return ((KsRewardVideoAd) ad).isAdEnable();
            case 2:
                // Valid strictly before the SDK's expiration timestamp.
                return System.currentTimeMillis() < ((TTRewardVideoAd) ad).getExpirationTimestamp();
            case 8:
            case 6:
                // expire time is given in minutes from the load time
                if (callback.getListener() instanceof AdWrapperBase) {
                    long loadTime = ((AdWrapperBase) callback.getListener()).getLoadTime();
                    long expireTime = ((AdWrapperBase) callback.getListener()).getExpireTime();
                    // For example, expireTime 30 means 1,800,000 ms, so an ad loaded at T turns
                    // invalid from T + 1,800,000. Zero or negative never expires.
                    if (expireTime > 0 && System.currentTimeMillis() >= loadTime + expireTime * 60 * 1000) {
                        return false;
                    }
                }
            // Types 8 and 6 fall through to here once they pass the expiry check. Types 4, 7 and
            // unknown types are always valid.
            default:
                return true;
        }
    }
}
