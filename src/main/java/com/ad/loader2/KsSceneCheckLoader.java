/*
 * Checks only that the position name parses as a long and, without requesting any ad, reports the
 * task ready with an empty ContentAdWrapper. setAd then passes that wrapper to the holder's
 * listener.
 */
package com.ad.loader2;

import android.content.Context;

import com.ad.api.ContentAd;
import com.ad.provider.AdLoadListener;
import com.ad.listener.ContentAdListener;
import com.ad.loader.AdTask;
import com.ad.loader.PositionCache.PosHolder;
import com.ad.nativead.ContentAdWrapper;
import com.kwad.sdk.api.KsScene;

/**
 * 快手内容场景：只校验广告位 ID 格式，不实际请求广告
 */

public class KsSceneCheckLoader extends AdTask<ContentAdListener, ContentAd> {

    public KsSceneCheckLoader(PosHolder option) {
        // No event reporter is passed, since nothing is requested or shown here.
        super(option, null);
    }

    @Override
    public void init(Context context, AdLoadListener adLoadListener) {
        super.init(context, adLoadListener);
        try {
            // The built scene is thrown away; only the parse matters, so "12ab" fails, while "-5"
            // passes because there is no digit-only check.
            new KsScene.Builder(Long.parseLong(getAdName())).build();
        } catch (NumberFormatException e) {
            if (adLoadListener != null) {
                adLoadListener.onAdError(this, -102, "广告位格式错误", getAdType());
            }
            return;
        }
        // The wrapper holds no SDK object, only the ad type and the price.
        sdkAd = new ContentAdWrapper<>(null, getAdType(), getPrice());
        if (adLoadListener != null) {
            adLoadListener.onAdReady(this);
        }
    }

    @Override
    public void setAd(ContentAdListener contentAdListener) {
        super.setAd(contentAdListener);
        if (adHolder.getListener() != null) {
            // Delivers the wrapper created in init, so setAd expects init to have succeeded first.
            adHolder.getListener().onAdLoaded(sdkAd);
        }
    }

    @Override
    public int getAdType() {
        return 3;
    }
}
