/*
 * Runs a rewarded video through the SDK's RewardVideoAd inside the AdTask life cycle. init
 * creates, configures and loads the video, and onAdLoaded then reports readiness to the load
 * listener. setAd wraps the video in a RewardAdWrapper and delivers it to the position holder's
 * listener. When that listener is a SplashWrapper around a RewardBiddingListener, setAd also
 * passes the price on. Playback, click, close and reward callbacks go to the holder's listener,
 * while failed loads and failed reward checks go to the load listener. videoDownloaded and
 * needsCallback make sure onAdError(sdkAd) is sent only once, from either setAd or
 * onVideoDownloadSuccess.
 */
package com.ad.baidu;

import android.content.Context;
import android.text.TextUtils;

import com.ad.adManager.LoadAdError;
import com.ad.api.RewardAd2;
import com.ad.listener.RewardAdListener2;
import com.ad.listener.RewardBiddingListener;
import com.ad.loader.AdTask;
import com.ad.loader.PositionCache.PosHolder;
import com.ad.nativead.RewardAdWrapper;
import com.ad.provider.AdLoadListener;
import com.ad.report.AdEventReporter;
import com.ad.util.AdLog;
import com.ad.wrapper.SplashWrapper;
import com.baidu.mobads.sdk.api.RewardVideoAd;

public class BaiduRewardVideoAd extends AdTask<RewardAdListener2, RewardAd2> implements RewardVideoAd.RewardVideoAdListener {

    /**
     * Set by onVideoDownloadSuccess and read by setAd, so a download that finished before setAd
     * ran is still announced there.
     */
    public boolean videoDownloaded;
    public RewardVideoAd rewardVideoAd;
    /**
     * Cleared the first time onAdError(sdkAd) goes to the holder's listener, so that call happens
     * at most once per task.
     */
    public boolean needsCallback = true;

    public BaiduRewardVideoAd(PosHolder holder, AdEventReporter reporter) {
        super(holder, reporter);
    }

    @Override
    public void destroy() {
        super.destroy();
        rewardVideoAd = null;
    }

    @Override
    public void setPrice(float price) {
        if (rewardVideoAd != null && config != null && config.biddingType == 3) {
            // Same ten percent cut as the other tasks, e.g. a winning price of 200 is sent as
            // "180.0".
            rewardVideoAd.biddingSuccess(String.valueOf(price - 0.1 * price));
        }
    }

    @Override
    public void setIndex(int index) {
        if (rewardVideoAd != null && config != null && config.biddingType == 3) {
            // Loss is reported only for bidding type 3, with "203" when index is 1 and "100"
            // otherwise.
            rewardVideoAd.biddingFail(String.valueOf(index == 1 ? 203 : 100));
            AdLog.logDebug("广告位 " + config.placementId + "   竞价失败");
        }
    }

    @Override
    public void init(Context context, AdLoadListener listener) {
        super.listener = listener;
        // The load result arrives through this object's RewardVideoAdListener callbacks.
        this.rewardVideoAd = new RewardVideoAd(context, getAdName(), this, false);
        this.rewardVideoAd.setDownloadAppConfirmPolicy(1);
        rewardVideoAd.setShowDialogOnSkip(true);
        rewardVideoAd.setUseRewardCountdown(true);
        this.rewardVideoAd.load();
    }

    @Override
    public int getAdType() {
        return 6;
    }

    @Override
    public float getPrice() {
        switch (config.biddingType) {
            case 3:
                // If reading the eCPM throws, this falls back to the configured layer price when
                // exactly one layer exists.
                if (rewardVideoAd != null) {
                    try {
                        String priceStr = rewardVideoAd.getECPMLevel();
                        // Digits-only strings such as "85" return 85; an empty or decimal eCPM
                        // skips to super.getPrice().
                        if (!TextUtils.isEmpty(priceStr) && TextUtils.isDigitsOnly(priceStr)) {
                            int price = Integer.parseInt(priceStr);
                            return price >= 0 ? price : 1;
                        }
                    } catch (Exception e) {
                        if (super.config.layers != null && super.config.layers.length == 1) {
                            return super.config.layers[0];
                        }
                    }
                }
                return super.getPrice();
            case 2:
                if (rewardVideoAd != null) {
                    String priceStr = rewardVideoAd.getECPMLevel();
                    if (!TextUtils.isEmpty(priceStr) && TextUtils.isDigitsOnly(priceStr)) {
                        int price = Integer.parseInt(priceStr);
                        return price >= 0 ? price : 1;
                    }
                }
                return super.getPrice();
            case 1:
                if (config.layers != null && config.layers.length == 1) {
                    return config.layers[0];
                }
                return super.getPrice();
            default:
                return super.getPrice();
        }
    }

    @Override
    public void setAd(RewardAdListener2 listener) {
        AdLog.logDebug("onVideoDownloadSuccess" + Thread.currentThread().getName());
        super.setAd(listener);
        // The wrapper gets the floor price and the current eCPM-based price, and replaces any
        // earlier sdkAd.
        super.sdkAd = new RewardAdWrapper<>(rewardVideoAd, getAdType(), getFloorPrice(), getPrice(), super.adHolder);
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdLoaded(super.sdkAd);
            // The bidding listener is reached only through a SplashWrapper delegate; any other
            // listener type gets only onAdLoaded.
            if (adHolder.getListener() instanceof SplashWrapper && ((SplashWrapper) this.adHolder.getListener()).getDelegate() instanceof RewardBiddingListener) {
                ((RewardBiddingListener) ((SplashWrapper) this.adHolder.getListener()).getDelegate()).onPriceReceived(super.sdkAd, getPrice());
            }
            // Sends the pending onAdError(sdkAd) when the video finished downloading while the
            // holder listener was still null; otherwise needsCallback is already false or the
            // download has not happened yet.
            if (videoDownloaded && needsCallback) {
                needsCallback = false;
                adHolder.getListener().onAdError(super.sdkAd);
            }
        }
    }

    @Override
    public void onAdLoaded() {
        AdLog.logDebug("onAdLoaded");
        if (super.listener != null) {
            super.listener.onAdReady(BaiduRewardVideoAd.this);
        }
    }

    @Override
    public void onAdShow() {
        AdLog.logDebug("onAdShow");
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdShow();
        }
    }

    @Override
    public void onVideoDownloadSuccess() {
        videoDownloaded = true;
        AdLog.logDebug("onVideoDownloadSuccess " + Thread.currentThread().getName());
        // When the download finishes before setAd but the holder listener is already set, this
        // sends sdkAd as it stands at that moment.
        if (adHolder.getListener() != null && needsCallback) {
            needsCallback = false;
            adHolder.getListener().onAdError(super.sdkAd);
        }
    }

    @Override
    public void onVideoDownloadFailed() {
        AdLog.logDebug("onVideoDownloadFailed");
        if (adHolder.getListener() != null) {
            // A download failure goes to the holder's listener as a LoadAdError with code -302,
            // not to the load listener.
            adHolder.getListener().onAdError(new LoadAdError(-302, "广告播放错误"));
        }
    }

    @Override
    public void playCompletion() {
        AdLog.logDebug("playCompletion");
        // Playback completion is forwarded as the holder listener's onAdClicked.
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdClicked();
        }
    }

    @Override
    public void onAdClick() {
        AdLog.logDebug("onAdClick");
        // An SDK click is forwarded as the holder listener's onAdClosed.
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdClosed();
        }
    }

    @Override
    public void onAdSkip(float playScale) {
        // Only logged; the holder listener gets no skip event from here.
        AdLog.logDebug("onAdSkip");
    }

    @Override
    public void onAdFailed(String reason) {
        AdLog.logDebugWithCode("-1" + reason, getAdType());
        if (super.listener != null) {
            super.listener.onAdError(BaiduRewardVideoAd.this, -199, reason, getAdType());
        }
    }

    @Override
    public void onAdClose(float playScale) {
        // The SDK close event reaches the holder listener as onAdSkip; playScale is not used.
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdSkip();
        }
    }

    @Override
    public void onRewardVerify(boolean reward) {
        AdLog.logDebug("onRewardVerify" + reward);
        if (reward) {
            if (adHolder.getListener() != null) {
                adHolder.getListener().onRewardVerify();
            }
        } else {
            // A failed reward check is reported to the load listener as error -199, not to the
            // holder listener.
            AdLog.logDebugWithCode("-1onRewardVerify fail", getAdType());
            if (super.listener != null) {
                super.listener.onAdError(BaiduRewardVideoAd.this, -199, "lr onRewardVerify fail", getAdType());
            }
        }
    }
}
