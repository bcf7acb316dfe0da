/*
 * Starts full-screen video loads and reward-interstitial loads through MultiLevelLoader with type
 * code 3. For reward interstitials the caller's listener is wrapped in a RewardPlaybackListener,
 * which may start a second load with code 5. That wrapper uses isNeedLoadFullScreenVideo to decide
 * whether a configured placement can outbid a reward ad's price. Each second load gets its own
 * reporter from createReporter.
 */
package com.ad.loader;

import android.content.Context;

import com.ad.adManager.AdRequestConfig;
import com.ad.adManager.LoadAdError;
import com.ad.provider.AdProvider;
import com.ad.report.AdEventReporter;
import com.ad.listener.RewardAdListener2;
import com.ad.listener.RewardInterstitialListener;
import com.ad.nativead.AdSdkInitializer;
import com.ad.util.AdLog;

import java.util.List;

public class PlaybackController {
    public final AdSdkInitializer initializer;

    public PlaybackController(AdSdkInitializer initializer) {
        this.initializer = initializer;
    }

    public final AdEventReporter createReporter(String position) {
        return new AdEventReporter(position);
    }

    public void loadFullScreenVideo(Context context, String position, AdRequestConfig config,
                                                    RewardAdListener2 list, AdEventReporter reporter) {

        MultiLevelLoader loader = new MultiLevelLoader(context, position, config, null, 3, initializer,
                list, reporter);
        loader.load();
    }

    public void loadRewardInterstitial(Context context, String pos, String code, AdRequestConfig config,
                                       RewardInterstitialListener adLoadListener, AdEventReporter reporter) {
        // The wrapper receives code rather than pos, so its price check and follow-up loads use
        // that id.
        RewardPlaybackListener list = new RewardPlaybackListener(this, adLoadListener, code, reporter, context, config);
        MultiLevelLoader loader = new MultiLevelLoader(context, pos, config, null, 3, initializer,
                list, reporter);
        loader.load();
    }

    public final boolean isNeedLoadFullScreenVideo(String posId, float maxPrice, AdEventReporter reporter) {
        AdLog.debug("isNeedLoadFullScreenVideo start " + maxPrice);

        List<AdProvider> list = initializer.getAdapters();
        List<PositionCache.PosHolder> posList = PositionCache.getInstance().getPlacements(posId);
        // An unknown or empty position logs error -106, reports -102 when a reporter is present,
        // and answers false.
        if (posList == null || posList.isEmpty()) {
            AdLog.error(new LoadAdError(-106, "平台策略内不包含该代码位ID："+posId).getMessage(), -1);
            if (reporter != null) {
                reporter.reportStrategyAdGroupError(0, -102, null);
            }
            return false;
        }

        PositionCache.PosHolder posHolder;
        int layer;
        for (int k = 0; k < posList.size(); k++) {
            posHolder = posList.get(k);
            layer = posHolder.layers != null && posHolder.layers.length > 0 ? posHolder.layers[0] : -1;
            // Example: with maxPrice 4.0, a placement with layers {6} on platform 2 returns true
            // if some adapter reports type 2; layers {3}, or no layers at all (-1), never pass.
            if (layer > maxPrice) {
                for (int i = 0; i < list.size(); i++) {
                    AdProvider provider = list.get(i);
                    if (provider.getAdType() ==  posHolder.platform) {
                        AdLog.debug("isNeedLoadFullScreenVideo " + maxPrice + " < " + layer);
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
