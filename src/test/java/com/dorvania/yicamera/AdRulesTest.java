package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.ad.adManager.AdManager;
import com.ad.api.BaseAd;
import com.ad.cache.AdCache;
import com.ad.cache.AdCacheManager;
import com.ad.listener.AdLoadListener;
import com.ad.loader.AdTask;
import com.ad.loader.PositionCache;
import com.ad.nativead.RewardAdWrapper;
import com.ad.util.AdReporter;
import com.dorvania.yicamera.base.AppShareManager;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.syvolin.cloud.newCloud.activity.TaskActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import server.AdsApi;
import server.ApiServer.Json;

/**
 * The rules of the app's own mediation (com.ad), through the task page's platform "3" as the app
 * joins it: the order in which the slot's levels are tried and which fill wins, and the slot's
 * cache of a loaded ad that was not shown, with its expiry.
 */
@RunWith(AppTestRunner.class)
public class AdRulesTest {
    private static final String SLOT = "LR_POS_2";

    @Before
    public void signedOut() {
        AppHost.signedOut();
    }

    /** The page's script calls window._dsbridge.call(method, args) with a callback named callbackName. */
    private static void ask(WebView web, String callbackName) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("_dsbridge");
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        String args = new JSONObject().put("data", new JSONObject().put("platform", "3"))
                .put("_dscbstub", callbackName).toString();
        call.invoke(bridge, "taskShowAdVideoV2", args);
    }

    private static boolean calledBack(WebView web, String callbackName) {
        String script = shadowOf(web).getLastEvaluatedJavascript();
        return script != null && script.contains("window." + callbackName + "(\"1\")");
    }

    /** The price of the reward video that the task page holds to show next. */
    private static float heldPrice(TaskActivity task) throws Exception {
        Field held = TaskActivity.class.getDeclaredField("iRewardVideoProvider");
        held.setAccessible(true);
        return ((RewardAdWrapper<?>) held.get(task)).bidPrice;
    }

    /** The price of the ad that the slot's cache keeps (0: none; -1: the slot has no cache). */
    private static float cachedPrice() {
        AdCache cache = AdCacheManager.getInstance().getCache(SLOT);
        return cache == null ? -1 : cache.getEcpm();
    }

    /**
     * Signs in, opens the task page and asks it once, which sets the mediation up: the page's
     * later asks load the slot that the operator set on the mediation's server.
     */
    private static TaskActivity openTaskPage(AppHost host, Json slot, boolean kuaishou) throws Exception {
        AppTestRunner.server().ads.addMediationApp(AppShareManager.LR_APP_KEY, AppShareManager.LR_APP_SECRET, "GDT_APP_ID_LR");
        if (kuaishou) {
            AppTestRunner.server().ads.addMediationNetwork(AppShareManager.LR_APP_KEY, 3, "KS_APP_ID_LR");
        }
        AppTestRunner.server().ads.addPosition(AppShareManager.LR_APP_KEY, slot);
        host.await(() -> host.visibleTexts().contains("Hall"), 15000);
        host.current().findViewById(R.id.tvTitleaAttend).performClick();
        host.await(() -> host.current() instanceof TaskActivity, 15000);
        TaskActivity task = (TaskActivity) host.current();
        ask(task.findViewById(R.id.dWebview), "setUp");
        host.await(() -> AdManager.peekInstance() != null && ((AdManager) AdManager.peekInstance()).loader != null, 15000);
        return task;
    }

    /**
     * The levels are tried from the highest price down: the first level's network has no video,
     * so the next level starts at once (not after its delay) and its fill is shown, not the one
     * of the cheaper level after it.
     */
    @Test
    public void levelsAreTriedByPriceAndAFailedLevelStartsTheNext() throws Exception {
        AppHost host = AppHost.launchSignedIn("adlevels@example.com", "Secret123", AppHost.camera("TNPUSAQ-777778-ABCDE", "Hall"));
        Json slot = AdsApi.rewardSlot(SLOT, AdsApi.placement(1, "GDT_LOW", 10),
                        AdsApi.placement(3, "6847000009", 30), AdsApi.placement(1, "GDT_MID", 20))
                .put("layer", new Json().put("layer_request", 1).put("layer_timeout", 30000)
                        .put("", Arrays.asList(0, 60000, 60000)));
        TaskActivity task = openTaskPage(host, slot, true);
        RewardVideoAD.setFill(true);
        WebView web = task.findViewById(R.id.dWebview);
        ask(web, "levels");
        host.await(() -> calledBack(web, "levels"), 15000);
        assertEquals(20f, heldPrice(task), 0f);
    }

    /**
     * Shows the first video of a slot of two fills, the cache on with the given time (minutes), and
     * returns the price of the next video, which the page loads as the first one shows.
     */
    private static float nextAfterFirstShow(String account, String uid, int cacheMinutes) throws Exception {
        AppHost host = AppHost.launchSignedIn(account, "Secret123", AppHost.camera(uid, "Hall"));
        Json slot = AdsApi.rewardSlot(SLOT, AdsApi.placement(1, "GDT_HIGH", 20), AdsApi.placement(1, "GDT_LOW", 10))
                .put("cache_enable", 1).put("cache_priority", 0).put("cache_timeout", cacheMinutes);
        TaskActivity task = openTaskPage(host, slot, false);
        RewardVideoAD.setFill(true);
        WebView web = task.findViewById(R.id.dWebview);
        ask(web, "first");
        host.await(() -> calledBack(web, "first"), 15000);
        // The next load has had its own fills once one of them is kept.
        host.await(() -> cachedPrice() > 0, 15000);
        return heldPrice(task);
    }

    /**
     * With the slot's cache on, the higher price is shown, and the fill that lost keeps in the
     * slot's cache and is the next load's video at once.
     */
    @Test
    public void theSlotCacheHandsTheLoserToTheNextLoad() throws Exception {
        assertEquals(10f, nextAfterFirstShow("adcache@example.com", "TNPUSAQ-777779-ABCDE", 1), 0f);
    }

    /** A kept fill past the slot's cache time (none here) is dropped: the next load's video is its own winner. */
    @Test
    public void anExpiredCachedFillIsDropped() throws Exception {
        assertEquals(20f, nextAfterFirstShow("adexpired@example.com", "TNPUSAQ-777780-ABCDE", 0), 0f);
    }

    /**
     * A bidding (type 3) fill kept in the cache that beats a cheaper fresh fill is shown, and the
     * price it is told it won at is its own, not the fresh fill's.
     */
    @Test
    public void aCachedFillThatBeatsAFreshOneWinsAtItsOwnPrice() {
        String slot = "PRICE_SLOT";
        PositionCache.getInstance().cacheEnabled.put(slot, true);
        AdCacheManager.getInstance().init(RuntimeEnvironment.getApplication(), slot, 3);
        float[] won = new float[1];
        AdTask<AdLoadListener, BaseAd> cached = new AdTask<AdLoadListener, BaseAd>(
                new PositionCache.PosHolder(1, 3, "CACHED", new int[]{30}, 0, 0, "", 0, 3, 0, 5), null) {
            @Override
            public void setPrice(float price) {
                won[0] = price;
            }
        };
        AdCacheManager.getInstance().getCache(slot).cacheAd(slot, cached, true);
        AdTask<AdLoadListener, BaseAd> fresh = new AdTask<AdLoadListener, BaseAd>(
                new PositionCache.PosHolder(1, 3, "FRESH", new int[]{20}, 0, 0, "", 0, 3, 0, 5), null) {
        };
        AdReporter.prepareAd(null, fresh, null, slot, 0);
        assertEquals(30f, won[0], 0f);
    }
}
