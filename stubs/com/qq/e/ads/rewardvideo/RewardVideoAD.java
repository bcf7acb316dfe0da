// Stands for the Tencent GDT ad SDK (com.qq.e, not served): an ad service, a plain stand-in with
// only the members the app calls. A rewarded video ad. By default the network has none, so a load
// reports "no fill" through onError on the main thread; a test's own call to setFill makes it fill:
// the load is told (onADLoad, onVideoCached) and the ad, shown, plays to its end as a user watches
// it: shown, exposed, the reward, the video's end and the close, in turn on the main thread.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

public class RewardVideoAD {
    /** How long a loaded ad may be shown, as the network gives it. */
    private static final long VALID_MS = 30 * 60 * 1000;
    private static boolean fill;

    private final RewardVideoADListener listener;
    private final String posId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean loaded;
    private boolean shown;
    private long expireTimestamp;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    /** For a test: whether the network has a video to give from now on. */
    public static void setFill(boolean hasAd) {
        fill = hasAd;
    }

    public void loadAD() {
        final boolean hasAd = fill;
        main.post(() -> {
            if (!hasAd) {
                listener.onError(AdError.noFill());
                return;
            }
            loaded = true;
            shown = false;
            expireTimestamp = SystemClock.elapsedRealtime() + VALID_MS;
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    /** Plays the loaded video to its end; nothing when none was loaded or it was shown already. */
    public void showAD() {
        if (!loaded || shown) {
            return;
        }
        shown = true;
        main.post(listener::onADShow);
        main.post(listener::onADExpose);
        main.post(() -> {
            Map<String, Object> reward = new HashMap<>();
            reward.put("transId", posId + ":" + expireTimestamp);
            listener.onReward(reward);
        });
        main.post(listener::onVideoComplete);
        main.post(listener::onADClose);
    }

    public boolean isValid() {
        return loaded && !shown && SystemClock.elapsedRealtime() < expireTimestamp;
    }

    public boolean hasShown() {
        return shown;
    }

    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    public int getECPM() {
        return -1;
    }

    public String getECPMLevel() {
        return null;
    }

    public void sendWinNotification(int price) {
    }

    public void sendLossNotification(int price, int reason, String winner) {
    }
}
