/*
 * Loads native ads from the qq.e NativeUnifiedAD SDK and turns them into NativeAd2 wrappers for an
 * AdTask-based loader. init builds the SDK object from the request settings and starts a load. The
 * SDK then calls onADLoaded or onNoAD, which report readiness or failure to the loader listener.
 * Once a holder is assigned through setAd, every stored SDK ad is wrapped in a UnifiedNativeAd and
 * the list goes to the holder's listener. adList is shared by the bidding calls, getPrice and
 * destroy, so these act only after a non-empty load has arrived.
 */
package com.ad.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.ad.adManager.AdRequestConfig;
import com.ad.api.NativeAd2;
import com.ad.provider.AdLoadListener;
import com.ad.report.AdEventReporter;
import com.ad.listener.NativeAdLoadListener;
import com.ad.loader.AdTask;
import com.ad.loader.PositionCache;
import com.ad.nativead.UnifiedNativeAd;
import com.ad.util.AdLog;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeAdAdapter extends AdTask<NativeAdLoadListener, NativeAd2> implements NativeADUnifiedListener {
    public NativeUnifiedAD nativeAd;
    /**
     * Filled only by onADLoaded with a non-empty list; it is null before that and after destroy.
     */
    public List<NativeUnifiedADData> adList;
    public DownAPPConfirmPolicy downloadConfirmPolicy = DownAPPConfirmPolicy.Default;
    public final int maxVideoDuration;
    public final int minVideoDuration;
    public final int adCount;

    /**
     * Without a config the defaults are three ads and durations of 0, which init then ignores.
     */
    public NativeAdAdapter(PositionCache.PosHolder posHolder, AdRequestConfig adConfig, AdEventReporter reporter) {
        super(posHolder, reporter);
        this.reporter = reporter;
        if(adConfig == null) {
            adCount = 3;
            maxVideoDuration = 0;
            minVideoDuration = 0;
        }else {
            // The request count is kept within 1 to 3: getAdType() 2 gives 2, while 0, a negative
            // value or 5 all give 3.
            adCount = adConfig.getAdType() > 3 || adConfig.getAdType() <= 0 ? 3 : adConfig.getAdType();
            maxVideoDuration = adConfig.getOrientation();
            minVideoDuration = adConfig.getPosition();
            // When isFullScreen() is true the SDK's Default download confirmation is kept; when it
            // is false, NOConfirm is set.
            downloadConfirmPolicy = adConfig.isFullScreen() ? DownAPPConfirmPolicy.Default :DownAPPConfirmPolicy.NOConfirm;
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Each SDK ad is destroyed before the list is dropped; an empty list is left in place.
        if (adList != null && !adList.isEmpty()) {
            for (NativeUnifiedADData nativeAd : adList) {
                nativeAd.destroy();
            }
            adList = null;
        }
    }

    @Override
    public void setPrice(float price) {
        // Win notices go out only under biddingType 3, one for every loaded ad, with the price
        // truncated to an int, so 12.9 is sent as 12.
        if (adList != null && !adList.isEmpty() && config != null && config.biddingType == 3) {
            for (NativeUnifiedADData ad : adList) {
                ad.sendWinNotification((int) price);
            }
        }
    }

    @Override
    public void setIndex(int index) {
        if (adList != null && !adList.isEmpty() && config != null && config.biddingType == 3) {
            for (NativeUnifiedADData ad : adList) {
                // The loss notice passes 0 as the first argument, the given index as the second
                // and an empty string as the last.
                ad.sendLossNotification(0, index, "");
            }
            AdLog.log("广告位 "+ config.placementId + "   竞价失败");
        }
    }

    @Override
    public void init(Context context, AdLoadListener listener) {
        super.init(context, listener);
        nativeAd = new NativeUnifiedAD(context, getAdName(), this);
        // Durations are forwarded only within 5 to 61: 30 is set, while 0 or 90 leave the SDK
        // default.
        if(maxVideoDuration > 4 && maxVideoDuration < 62) {
            nativeAd.setMaxVideoDuration(maxVideoDuration);
        }
        if(minVideoDuration > 4 && minVideoDuration < 62) {
            nativeAd.setMinVideoDuration(minVideoDuration);
        }
        nativeAd.setDownAPPConfirmPolicy(downloadConfirmPolicy);
        // Results come back later through onADLoaded or onNoAD.
        nativeAd.loadData(adCount);
    }

    @Override
    public void setAd(NativeAdLoadListener adHolder) {
        super.setAd(adHolder);
        // When nothing was loaded an empty list is still delivered, so a set listener still gets
        // onAdLoaded.
        List<NativeAd2> ads = new ArrayList<>();
        if(adList != null && !adList.isEmpty()){
            for (NativeUnifiedADData ad : adList) {
                UnifiedNativeAd wrapper = new UnifiedNativeAd( requestTime, ad, this.adHolder, reporter, config, getPrice());
                ads.add(wrapper);
            }
        }
        this.sdkAds = ads;
        if(this.adHolder.getListener() != null) {
            this.adHolder.getListener().onAdLoaded(sdkAds);
        }
    }

    @Override
    public int getAdType() {
        return 1;
    }

    @Override
    public float getPrice() {
        // The price source depends on biddingType: 1 uses a single configured layer, 2 parses the
        // first ad's ECPM level, and 3 reads the first ad's ECPM. Any other type, or a missing
        // value, falls back to AdTask's price.
        switch (config.biddingType){
            case 1:
                if(config.layers != null && config.layers.length ==1){
                    return config.layers[0];
                }
                break;
            case 2:
                if(adList != null && !adList.isEmpty() && adList.get(0) != null) {
                    String ecpmLevel = adList.get(0).getECPMLevel();
                    // Only non-empty, all-digit strings are parsed: "15" yields 15.0, while "" or
                    // "1.5" fall back to the base price.
                    if(!TextUtils.isEmpty(ecpmLevel) && TextUtils.isDigitsOnly(ecpmLevel)){
                        int price = Integer.parseInt(ecpmLevel);
                        return price < 0 ? super.getPrice(): price;
                    }
                }
                break;
            case 3:
                if(adList != null && !adList.isEmpty() && adList.get(0) != null) {
                    int price = adList.get(0).getECPM();
                    return price < 0 ? super.getPrice(): price;
                }
                break;
        }
        return super.getPrice();
    }

    @Override
    public void onADLoaded(List<NativeUnifiedADData> adList) {
        // A null or empty result is treated as a failure with code -301, so the loader is never
        // told that an empty load is ready.
        if (adList == null || adList.isEmpty()) {
            if (listener != null) {
                listener.onAdError(this, -301, "加载无效", getAdType());
            }
            return;
        }
        // The list is stored before onAdReady so that the loader can call getPrice, setAd or the
        // bidding methods from inside that callback.
        this.adList = adList;
        if (listener != null) {
            listener.onAdReady(this);
        }
    }

    @Override
    public void onNoAD(AdError error) {
        AdLog.log("onNoAd " + error.getErrorCode() + error.getErrorMsg(), 1);
        if (listener != null) {
            listener.onAdError(this, error.getErrorCode(), error.getErrorMsg(), getAdType());
        }
    }

}
