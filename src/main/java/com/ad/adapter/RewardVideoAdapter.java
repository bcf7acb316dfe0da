/*
 * Loads a rewarded video through the qq.e RewardVideoAD SDK and relays its lifecycle to an AdTask
 * loader and to the listener of the assigned holder. init starts the SDK load, and onADLoad or
 * onError then informs the loader listener. setAd wraps the SDK object in a RewardAdWrapper and
 * hands it to the holder's listener. The SDK's playback callbacks are forwarded to that holder
 * listener, and videoCached covers the case where caching is reported before setAd has run.
 */
package com.ad.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.ad.adManager.LoadAdError;
import com.ad.api.RewardAd2;
import com.ad.provider.AdLoadListener;
import com.ad.wrapper.SplashWrapper;
import com.ad.report.AdEventReporter;
import com.ad.listener.RewardAdListener2;
import com.ad.listener.RewardBiddingListener;
import com.ad.loader.AdTask;
import com.ad.loader.PositionCache;
import com.ad.nativead.RewardAdWrapper;
import com.ad.util.AdLog;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Map;

public class RewardVideoAdapter extends AdTask<RewardAdListener2, RewardAd2> implements RewardVideoADListener {

    public RewardVideoAD rewardVideoAd;
    /**
     * Set by onVideoCached and read by setAd, so a holder assigned later still receives the cache
     * event.
     */
    public boolean videoCached;

    public RewardVideoAdapter(PositionCache.PosHolder posHolder, AdEventReporter reporter) {
        super(posHolder, reporter);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (rewardVideoAd != null) {
            // Only the reference is dropped; no SDK teardown call is made here.
            rewardVideoAd = null;
        }
    }

    @Override
    public void setPrice(float price) {
        if (rewardVideoAd != null && config != null && config.biddingType == 3) {
            // Win notices go out only under biddingType 3, with the price truncated to an int, so
            // 8.6 is sent as 8.
            rewardVideoAd.sendWinNotification((int) price);
        }
    }

    @Override
    public void setIndex(int index) {
        if (rewardVideoAd != null && config != null && config.biddingType == 3) {
            // The loss notice passes 0, the given index and an empty string.
            rewardVideoAd.sendLossNotification(0, index, "");
            AdLog.log("广告位 " + config.placementId + "   竞价失败");
        }
    }

    @Override
    public void init(Context context, AdLoadListener listener) {
        // AdTask.init is not called here; only the loader listener is stored before the load
        // starts.
        this.listener = listener;
        rewardVideoAd = new RewardVideoAD(context, getAdName(), this);
        rewardVideoAd.loadAD();//此接口加载广告
    }

    @Override
    public void setAd(RewardAdListener2 adHolder) {
        super.setAd(adHolder);
        // The wrapper is built from the SDK object, the floor price, the bid price from getPrice
        // and the holder.
        this.sdkAd = new RewardAdWrapper<>(rewardVideoAd, 1, getFloorPrice(), getPrice(), this.adHolder);
        if (this.adHolder.getListener() != null) {
            this.adHolder.getListener().onAdLoaded(sdkAd);
            // If the holder's listener is a SplashWrapper whose delegate is a
            // RewardBiddingListener, that delegate also receives the wrapper and the price.
            if (this.adHolder.getListener() instanceof SplashWrapper && ((SplashWrapper) this.adHolder.getListener()).getDelegate() instanceof RewardBiddingListener) {
                ((RewardBiddingListener) ((SplashWrapper) this.adHolder.getListener()).getDelegate()).onPriceReceived(sdkAd, getPrice());
            }
            // If the video was cached before setAd, the cache event could not reach this holder at
            // that time, so it is replayed now through onAdError(sdkAd).
            if (videoCached) {
                AdLog.log("b onVideoCached");
                this.adHolder.getListener().onAdError(sdkAd);
            }
        }
    }

    @Override
    public int getAdType() {
        return 1;
    }

    @Override
    public float getPrice() {
        // biddingType 1 returns a single configured layer. Type 2 parses the SDK's ECPM level when
        // it is all digits, so "20" gives 20.0. Type 3 uses getECPM. Negative values and every
        // other case fall back to the base price.
        switch (config.biddingType) {
            case 1:
                if (config.layers != null && config.layers.length == 1) {
                    return config.layers[0];
                }
                break;
            case 2:
                if (rewardVideoAd != null) {
                    String ecpmLevel = rewardVideoAd.getECPMLevel();
                    if (!TextUtils.isEmpty(ecpmLevel) && TextUtils.isDigitsOnly(ecpmLevel)) {
                        int price = Integer.parseInt(ecpmLevel);
                        return price < 0 ? super.getPrice(): price;
                    }
                }
                break;
            case 3:
                if (rewardVideoAd != null) {
                    int price = rewardVideoAd.getECPM();
                    return price < 0 ? super.getPrice(): price;
                }
                break;
        }
        return super.getPrice();
    }

    /**
     * The SDK callbacks map onto holder listener methods as follows: click to onAdClosed, close to
     * onAdSkip, expose to onRewardVerify, reward to onAdShow, video complete to onAdClicked, and
     * cache to onAdError(sdkAd). Each one is skipped when no listener is set.
     */
    @Override
    public void onADClick() {
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdClosed();
        }
    }

    @Override
    public void onADClose() {
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdSkip();
        }
    }

    @Override
    public void onADExpose() {
        if (adHolder.getListener() != null) {
            adHolder.getListener().onRewardVerify();
        }
    }

    @Override
    public void onADLoad() {
        // Only the loader hears about a successful load; the holder is reached later through
        // setAd.
        if (this.listener != null) {
            this.listener.onAdReady(this);
        }
    }

    /**
     * Show events are not forwarded anywhere.
     */
    @Override
    public void onADShow() {
    }

    @Override
    public void onError(AdError adError) {
        // Errors go to the loader listener and also, wrapped in a LoadAdError, to the holder's
        // listener.
        AdLog.log(adError.getErrorCode() + adError.getErrorMsg(), getAdType());
        if (listener != null) {
            listener.onAdError(this, adError.getErrorCode(), adError.getErrorMsg(), getAdType());
        }
        if (this.adHolder.getListener() != null) {
            this.adHolder.getListener().onAdError(new LoadAdError(adError.getErrorCode(), adError.getErrorMsg()));
        }
    }

    @Override
    public void onReward(Map<String, Object> map) {
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdShow();
        }
    }

    @Override
    public void onVideoCached() {
        AdLog.log("onVideoCached");
        // The flag is set before notifying so that setAd can replay the event if the holder
        // listener is not yet there.
        this.videoCached = true;
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdError(sdkAd);
        }
    }

    @Override
    public void onVideoComplete() {
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdClicked();
        }
    }

}
