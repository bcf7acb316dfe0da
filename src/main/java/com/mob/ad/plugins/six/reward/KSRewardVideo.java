/*
 * Adapts a KsRewardVideoAd to the SDK's MobRewardVideo interface, building a fresh play
 * configuration from the KsRewardProxy's option on each show. eCPM, expiry and shown state are
 * fixed values rather than read from the ad.
 */
package com.mob.ad.plugins.six.reward;

import android.app.Activity;

import com.kwad.sdk.export.i.KsRewardVideoAd;
import com.kwad.sdk.video.VideoPlayConfig;
import com.mob.adsdk.reward.MobRewardVideo;
import com.mob.adsdk.reward.MobRitScenes;

public class KSRewardVideo implements MobRewardVideo {
    private KsRewardVideoAd rewardVideoAd;
    private KsRewardProxy delegate;

    public KSRewardVideo(KsRewardVideoAd rewardVideoAd,KsRewardProxy delegate){
        this.rewardVideoAd = rewardVideoAd;
        this.delegate = delegate;
    }

    /**
     * Returns null when the proxy has no option, so the ad is then shown without a config.
     * Otherwise landscape is set only for orientation 2 and a scene only for a non-empty id; for
     * example orientation 2, skipLongTime true and id "a" give landscape, the thirty-second skip
     * and scene "a".
     */
    private VideoPlayConfig buildPlayConfig(String scenesId){
        if (delegate.getOption() == null){
            return null;
        }
        VideoPlayConfig.Builder builder = new VideoPlayConfig.Builder();
        // orientation 2 is landscape
        if (delegate.getOption().getOrientation() == 2){
            builder.showLandscape(true);
        }
        builder.skipThirtySecond(delegate.getOption().isSkipLongTime());
        if (scenesId != null && !scenesId.isEmpty()){
            builder.showScene(scenesId);
        }
        VideoPlayConfig videoPlayConfig = builder.build();     // 激励视频展示扩展参数
        return videoPlayConfig;
    }
    @Override
    public int getECPM() {
        // Fixed at 0, as are the expiry and the shown flag below, so callers learn nothing of
        // these from this wrapper.
        return 0;
    }

    @Override
    public long getExpireTimestamp() {
        return 0;
    }

    @Override
    public boolean hasShown() {
        return false;
    }

    @Override
    public void showAd() {
        // Uses the proxy's stored activity and passes no scene id.
        rewardVideoAd.showRewardVideoAd(delegate.getActivity(), buildPlayConfig(null));
    }

    /**
     * The passed scenes are ignored; the ad is shown on the passed activity.
     */
    @Override
    public void showRewardVideoAd(Activity activity, MobRitScenes mobRitScenes, String scenesId) {
        rewardVideoAd.showRewardVideoAd(activity, buildPlayConfig(scenesId));
    }
}
