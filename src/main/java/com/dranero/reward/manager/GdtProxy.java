/*
 * Drives a reward-video ad SDK only through reflection: classes are found by name and listener
 * callbacks are received by dynamic proxies. init must succeed before any load call does anything.
 * loadRewardVideoAD then takes one of two paths. With caching off it uses the direct path:
 * loadRewardVideoAD(Context,String) with RewardVideoADListenerHandle. With caching on it uses the
 * cache path: loadRewardVideoADCache with RewardVideoADListenerCacheHandle, primed by
 * loadVideoADPre. Both handlers share the flags adLoaded, hasCache and currentADStatus, post
 * ListenerManager events and upload log records tagged with a numeric video status. On the cache
 * path, errors schedule delayed retries on a Handler, and closing a cached ad starts the next
 * preload.
 */
package com.dranero.reward.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.dranero.reward.ADConfig;
import com.dranero.reward.bean.UploadInfoBean;
import com.dranero.reward.listener.ListenerManager;
import com.dranero.reward.util.ADUtils;
import com.dranero.reward.util.EmarLogger;
import com.dranero.reward.util.ShareUtils;
import com.dranero.reward.util.UniversalNetUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Locale;

/**
 * 功能：广告主代理
 */
public final class GdtProxy implements IManager {
    /**
     * Set by onADLoad in either handler and cleared by reset(). The direct path shows its existing
     * instance only while this is true.
     */
    private boolean adLoaded = false;
    /**
     * Picks the cache path or the direct path in loadRewardVideoAD. It changes only through
     * setCacheEnable.
     */
    private boolean cacheEnable = false;
    /**
     * Set when the cached instance reports onVideoCached. Cleared by reset() on show, reward,
     * click, completion, close or error, so the next play request reloads instead of reusing that
     * video.
     */
    private boolean hasCache = false;
    /**
     * Retry counter for requestADTimes. Only loadVideoADPre resets it to 0, so retries after a
     * direct state-2 load draw on the same budget of three as the preload that came before.
     */
    private int requestCount = 0;
    /**
     * 广告状态
     * 1 预加载缓存
     * 2 无缓存时请求广告
     * 3 失败后重试请求缓存
     * 4 播放缓存
     */
    private int currentADStatus = 1;
    private static final String TAG = "GdtManager";
    // 视频实例
    private Object rewardInstanceObj;

    // 视频缓存实例
    private Object rewardInstanceCacheObj;
    /**
     * Set on onADShow. Click, completion and close upload (now - startTime) / 1000 in whole
     * seconds; for example, a close 31,500 ms after show logs 31.
     */
    private long startTime;
    /**
     * Kept from the last load call so loadADRunnable and showRewardVideoADCache can rebuild the
     * cached instance without being passed a context.
     */
    private Context mContext;
    private String mPosid;
    /**
     * Stays null when init received no usable config; each load entry point logs and returns while
     * it is null.
     */
    private ADConfig mConfig;
    /**
     * True only after the reflective initWith call returned without throwing. While false,
     * loadRewardVideoAD posts failure events and a status-11 log, and loadVideoADPre returns
     * early.
     */
    private boolean init = false;
    private boolean mIsPlay;
    /**
     * The first posId given to loadVideoADPre. It is kept for every later preload, including the
     * one started after a cached ad closes, even when later calls pass a different posId.
     */
    private String prePosId;
    /**
     * Created lazily by requestADTimes. loadRewardVideoAD removes its pending retry before a
     * direct state-2 load, so a queued retry cannot start a second load afterwards.
     */
    private Handler retryHandler;


    @Override
    public void init(Context context, ADConfig config) {
        // A null config or an empty app id leaves mConfig null, so every later load call stops at
        // its mConfig check.
        if (config == null || TextUtils.isEmpty(config.getGdtAppId())) {
            return;
        }
        mConfig = config;
        initGDT(context, mConfig.getGdtAppId());
    }

    /**
     * 功能：广点通初始化
     */
    public void initGDT(Context context, String gdtAppid) {
        try {
            // Gets the SDK manager singleton by class name and calls initWith(context, appId) on
            // it. Any reflection or SDK exception is caught, which leaves init false.
            Class<?> clazzManager = Class.forName("com..comm.managers.GDTADManager");
            Method getInstance = clazzManager.getMethod("getInstance");
            Object gdtadManager = getInstance.invoke(null);
            Method initWith = clazzManager.getMethod("initWith", Context.class, String.class);
            initWith.invoke(gdtadManager, context, gdtAppid);
            init = true;
            EmarLogger.i(TAG, "initGDT 成功");
        } catch (Exception e) {
            e.printStackTrace();
            EmarLogger.e(TAG, "initGDT exception");
        }
    }

    /**
     * 功能：加载或播放激励视频广告
     */
    @Override
    public void loadRewardVideoAD(final Activity context, final String posId, boolean play) {
        // Without a stored config nothing is reported to listeners. The !init case below, by
        // contrast, posts failure events.
        if (mConfig == null) {
            EmarLogger.e(TAG, "初始化参数为null");
            return;
        }
        if (!init) {
            EmarLogger.e(TAG, "广点通未成功初始化");
            ListenerManager.getInstance().postNoADEvent(1, 5);
            ListenerManager.getInstance().postWebEvent(1, 0);
            UniversalNetUtil.uploadLog(new UploadInfoBean.Builder().setVideoDockingMedia(1)
                    .setClickTime(System.currentTimeMillis() + "").setVideoStatus(11).setSdkLogType(ADUtils.getADType(ADManager.getInstance().getCurrentAdType())).create());
            return;
        }
        mIsPlay = play;
        mContext = context;
        mPosid = posId;
        // With caching on, a non-play call only checks readiness. If there is no cache, it starts
        // a state-2 load whose onADLoad posts the ready events. If a cache exists, it posts those
        // same events (0 and web 2) at once. A play call switches to state 4 and shows or reloads
        // the cached instance.
        if (cacheEnable) {
            if (!play) {
                if (!hasCache) {
                    EmarLogger.i(TAG, "无缓存");
                    // Cancels a queued retry so it cannot switch the state to 3 and create yet
                    // another cached instance after this one.
                    if (retryHandler != null) {
                        retryHandler.removeCallbacks(loadADRunnable);
                    }
                    currentADStatus = 2;
                    loadRewardVideoADCache(context, posId);
                } else {
                    EmarLogger.i(TAG, "有缓存，回调js");
                    ListenerManager.getInstance().postNoADEvent(1, 0);
                    ListenerManager.getInstance().postWebEvent(1, 2);
                    UniversalNetUtil.get(ShareUtils.getString("lotteryUrl"));
                }
            } else {
                currentADStatus = 4;
                showRewardVideoADCache();
            }
        } else {
            // Without caching, a non-play call discards the old instance so the next step creates
            // and loads a fresh one. A play call keeps it, and shows it if it is loaded and not
            // yet shown.
            if (!play) {
                adLoaded = false;
                rewardInstanceObj = null;
            }
            loadRewardVideoAD(context, posId);
        }
    }

    @Override
    public void loadVideoADPre(Context context, String posId) {
        if (mConfig == null) {
            EmarLogger.e(TAG, "初始化参数为null");
            return;
        }
        if (!init) {
            EmarLogger.e(TAG, "广点通未成功初始化");
            return;
        }
        // An existing cache is left alone, because preloading again would replace
        // rewardInstanceCacheObj.
        if (hasCache) {
            return;
        }
        if (TextUtils.isEmpty(prePosId)) {
            prePosId = posId;
        }
        mContext = context;
        this.mPosid = posId;
        // Each preload cycle gets a fresh budget of three retries and state 1. In that state
        // failures retry quietly without posting no-ad events.
        requestCount = 0;
        currentADStatus = 1;
        loadRewardVideoADCache(context, prePosId);
    }

    @Override
    public void setCacheEnable(boolean enable) {
        cacheEnable = enable;
    }

    /**
     * Calls getErrorCode on the SDK error object by reflection. It returns -1 when the method is
     * missing, the call throws or the result is not an Integer.
     */
    private int getAdErrorCode(Object obj) {
        int code = -1;
        try {
            Class<?> adError = Class.forName("com..comm.util.AdError");
            Method getErrorCode = adError.getMethod("getErrorCode");
            Object result = getErrorCode.invoke(obj);
            if (result instanceof Integer) {
                code = ((Integer) result).intValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
            EmarLogger.e(TAG, "getAdErrorCode exception");
            return -1;
        }
        return code;
    }

    /**
     * Calls getErrorMsg the same way. It returns "" on any failure or when the result is not a
     * String.
     */
    private String getAdErrorMsg(Object obj) {
        String msg = "";
        try {
            Class<?> adError = Class.forName("com..comm.util.AdError");
            Method getErrorMsg = adError.getMethod("getErrorMsg");
            Object result = getErrorMsg.invoke(obj);
            if (result instanceof String) {
                msg = (String) result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            EmarLogger.e(TAG, "getAdErrorMsg exception");
            return "";
        }
        return msg;
    }

    /**
     * Calls hasShown by reflection. A null instance or any failure reads as not shown, which lets
     * callers go on to show the instance.
     */
    private boolean hasShown(Object videoInstance) {
        if (videoInstance == null) {
            return false;
        }
        boolean shown = false;
        try {
            Class<?> rewardVideo = Class.forName("com.rewardvideo.RewardVideoAD");
            Method hasShown = rewardVideo.getMethod("hasShown");
            Object result = hasShown.invoke(videoInstance);
            shown = (Boolean) result;
        } catch (Exception e) {
            e.printStackTrace();
            EmarLogger.e(TAG, "hasShown exception");
            return false;
        }
        return shown;
    }

    /**
     * Receives every callback of the SDK listener interface on the direct path and returns null
     * for all of them. Events are posted unconditionally because the direct path has no preload
     * state to filter on. Uploaded video statuses run from 2 (load) to 10 (error).
     */
    class RewardVideoADListenerHandle implements InvocationHandler {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Object object = null;
            switch (method.getName()) {
                case "onADLoad":
                    EmarLogger.i(TAG, "onADLoad");
                    // Lets a later play call show this loaded instance instead of creating a new
                    // one.
                    adLoaded = true;
                    ListenerManager.getInstance().postNoADEvent(1, 0);
                    ListenerManager.getInstance().postWebEvent(1, 2);
                    UniversalNetUtil.get(ShareUtils.getString("lotteryUrl"));
                    UniversalNetUtil.uploadLog(new UploadInfoBean.Builder().setVideoDockingMedia(1)
                            .setClickTime(System.currentTimeMillis() + "").setVideoStatus(2).setSdkLogType(ADUtils.getADType(ADManager.getInstance().getCurrentAdType())).create());
                    break;
                case "onVideoCached":
                    EmarLogger.i(TAG, "onVideoCached");
                    UniversalNetUtil.uploadLog(new UploadInfoBean.Builder().setVideoDockingMedia(1)
                            .setClickTime(System.currentTimeMillis() + "").setVideoStatus(3).setSdkLogType(ADUtils.getADType(ADManager.getInstance().getCurrentAdType())).create());
                    break;
                case "onADShow":
                    EmarLogger.i(TAG, "onADShow");
                    startTime = System.currentTimeMillis();
                    ListenerManager.getInstance().postNoADEvent(1, 1);
                    // Clearing adLoaded at show time makes the next play request build and load a
                    // new instance rather than show this one again.
                    reset();
                    UniversalNetUtil.decodeGet(ShareUtils.getString("adShowUrl"));
                    UniversalNetUtil.uploadLog(new UploadInfoBean.Builder().setVideoDockingMedia(1)
                            .setClickTime(System.currentTimeMillis() + "").setVideoStatus(4).setSdkLogType(ADUtils.getADType(ADManager.getInstance().getCurrentAdType())).create());
                    break;
                case "onADExpose":
                    Log.i(TAG, "onADExpose");
                    UniversalNetUtil.uploadLog(new UploadInfoBean.Builder().setVideoPlayTime(System.currentTimeMillis() + "").setVideoDockingMedia(1)
                            .setVideoStatus(5).setClickTime(System.currentTimeMillis() + "").setSdkLogType(ADUtils.getADType(ADManager.getInstance().getCurrentAdType())).create());
                    break;
                case "onReward":
                    EmarLogger.i(TAG, "onReward");
                    reset();
                    ListenerManager.getInstance().postNoADEvent(1, 2);
                    ListenerManager.getInstance().postWebEvent(1, 3);
                    UniversalNetUtil.uploadLog(new UploadInfoBean.Builder().setVideoDockingMedia(1)
                            .setVideoStatus(6).setClickTime(System.currentTimeMillis() + "").setSdkLogType(ADUtils.getADType(ADManager.getInstance().getCurrentAdType())).create());
                    break;
                case "onADClick":
                    EmarLogger.i(TAG, "onADClick");
                    reset();
                    ListenerManager.getInstance().postNoADEvent(1, 6);
                    String adUrl = ShareUtils.getString("adUrl");
                    // Appends a time parameter with the right separator: a URL without a query
                    // gets ?time=<ms>, and one that already has ?id=1 gets &time=<ms>.
                    adUrl += (adUrl.contains("?") ? "&" : "?") + "time=" + System.currentTimeMillis();
                    UniversalNetUtil.get(adUrl);
                    UniversalNetUtil.uploadLog(new UploadInfoBean.Builder().setVideoDockingMedia(1)
                            .setClickTime(System.currentTimeMillis() + "").setVideoStatus(7)
                            .setVideoDuration((System.currentTimeMillis() - startTime) / 1000 + "").setSdkLogType(ADUtils.getADType(ADManager.getInstance().getCurrentAdType())).create());
                    break;
                case "onVideoComplete":
                    EmarLogger.i(TAG, "onVideoComplete");
                    reset();
                    ListenerManager.getInstance().postNoADEvent(1, 3);
                    UniversalNetUtil.uploadLog(new UploadInfoBean.Builder().setVideoOverTime(System.currentTimeMillis() + "").setVideoDockingMedia(1)
                            .setVideoStatus(8).setVideoTotalTime((System.currentTimeMillis() - startTime) / 1000 + "").setClickTime(System.currentTimeMillis() + "").setSdkLogType(ADUtils.getADType(ADManager.getInstance().getCurrentAdType())).create());
                    break;
                case "onADClose":
                    EmarLogger.i(TAG, "onADClose");
                    reset();
                    ListenerManager.getInstance().postNoADEvent(1, 4);
                    ListenerManager.getInstance().postWebEvent(1, 1);
                    UniversalNetUtil.uploadLog(new UploadInfoBean.Builder().setVideoDockingMedia(1)
                            .setVideoStatus(9).setVideoDuration((System.currentTimeMillis() - startTime) / 1000 + "").setClickTime(System.currentTimeMillis() + "").setSdkLogType(ADUtils.getADType(ADManager.getInstance().getCurrentAdType())).create());
                    break;
                case "onError":
                    int errorCode = -1;
                    String errorMsg = "";
                    // When the SDK passes no arguments, the log records code -1 and an empty
                    // message.
                    if (args != null && args.length > 0) {
                        object = args[0];
                        errorCode = getAdErrorCode(object);
                        errorMsg = getAdErrorMsg(object);
                    }
                    EmarLogger.e(TAG, String.format(Locale.getDefault(), "onError, error code: %d, error msg: %s", errorCode, errorMsg));
                    reset();
                    ListenerManager.getInstance().postNoADEvent(1, 7);
                    // Error code 5002 reaches the web side as event 4; every other code, including
                    // -1, gives event 0.
                    if (errorCode == 5002) {
                        ListenerManager.getInstance().postWebEvent(1, 4);
                    } else {
                        ListenerManager.getInstance().postWebEvent(1, 0);
                    }
                    UniversalNetUtil.uploadLog(new UploadInfoBean.Builder().setVideoDockingMedia(1)
                            .setVideoStatus(10).setVideoPlayError("code:" + errorCode + ",msg:" + errorMsg).setClickTime(System.currentTimeMillis() + "").setSdkLogType(ADUtils.getADType(ADManager.getInstance().getCurrentAdType())).create());
                    break;
                default:
                    break;
            }
            return null;
        }
    }

    /**
     * Retry task. It sets state 3 so the cache handler posts neither ready nor error events, then
     * rebuilds the cached instance from the last mContext and mPosid rather than prePosId.
     */
    Runnable loadADRunnable = new Runnable() {
        @Override
        public void run() {
            currentADStatus = 3;
            loadRewardVideoADCache(mContext, mPosid);
        }
    };

    /**
     * At most three retries are scheduled per preload cycle, each 1000 ms after an error, and
     * loadVideoADPre resets the count to 0. The Handler is created on the first call and binds to
     * that thread's Looper, so this must run on a thread that has one.
     */
    private void requestADTimes() {
        // Example: errors with requestCount 0, 1 and 2 each schedule a retry. A fourth error finds
        // 3 and schedules nothing, so hasCache stays false until the next preload or direct
        // request.
        if (requestCount < 3) {
            if (retryHandler == null) {
                retryHandler = new Handler();
            }
            retryHandler.postDelayed(loadADRunnable, 1000);
            requestCount++;
        }
    }

    /**
     * Cache-path listener. Unlike RewardVideoADListenerHandle, it gates events on currentADStatus,
     * sets hasCache on onVideoCached, retries errors and starts a new preload on close.
     */
    class RewardVideoADListenerCacheHandle implements InvocationHandler {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Object object = null;
            switch (method.getName()) {
                case "onADLoad":
                    EmarLogger.i(TAG, "onADLoad");
                    adLoaded = true;
                    // The ready events go out only when the load answers a direct request (state
                    // 2) or a play reload (state 4). A preload or retry that succeeds stays silent
                    // until the caller asks again and sees hasCache.
                    if (currentADStatus == 2 || currentADStatus == 4) {
                        ListenerManager.getInstance().postNoADEvent(1, 0);
                        ListenerManager.getInstance().postWebEvent(1, 2);
                        UniversalNetUtil.get(ShareUtils.getString("lotteryUrl"));
                    }
                    UniversalNetUtil.uploadLog(new UploadInfoBean.Builder().setVideoDockingMedia(1)
                            .setClickTime(System.currentTimeMillis() + "").setVideoStatus(2).setSdkLogType(ADUtils.getADType(ADManager.getInstance().getCurrentAdType())).create());
                    break;
                case "onVideoCached":
                    EmarLogger.i(TAG, "onVideoCached");
                    // Readiness here means the video file is cached, not just loaded. Only after
                    // this does a non-play request report ready immediately or a play request show
                    // the instance.
                    hasCache = true;
                    UniversalNetUtil.uploadLog(new UploadInfoBean.Builder().setVideoDockingMedia(1)
                            .setClickTime(System.currentTimeMillis() + "").setVideoStatus(3).setSdkLogType(ADUtils.getADType(ADManager.getInstance().getCurrentAdType())).create());
                    break;
                case "onADShow":
                    EmarLogger.i(TAG, "onADShow");
                    startTime = System.currentTimeMillis();
                    ListenerManager.getInstance().postNoADEvent(1, 1);
                    reset();
                    UniversalNetUtil.decodeGet(ShareUtils.getString("adShowUrl"));
                    UniversalNetUtil.uploadLog(new UploadInfoBean.Builder().setVideoDockingMedia(1)
                            .setClickTime(System.currentTimeMillis() + "").setVideoStatus(4).setSdkLogType(ADUtils.getADType(ADManager.getInstance().getCurrentAdType())).create());
                    break;
                case "onADExpose":
                    Log.i(TAG, "onADExpose");
                    UniversalNetUtil.uploadLog(new UploadInfoBean.Builder().setVideoPlayTime(System.currentTimeMillis() + "").setVideoDockingMedia(1)
                            .setVideoStatus(5).setClickTime(System.currentTimeMillis() + "").setSdkLogType(ADUtils.getADType(ADManager.getInstance().getCurrentAdType())).create());
                    break;
                case "onReward":
                    EmarLogger.i(TAG, "onReward");
                    reset();
                    ListenerManager.getInstance().postNoADEvent(1, 2);
                    ListenerManager.getInstance().postWebEvent(1, 3);
                    UniversalNetUtil.uploadLog(new UploadInfoBean.Builder().setVideoDockingMedia(1)
                            .setVideoStatus(6).setClickTime(System.currentTimeMillis() + "").setSdkLogType(ADUtils.getADType(ADManager.getInstance().getCurrentAdType())).create());
                    break;
                case "onADClick":
                    EmarLogger.i(TAG, "onADClick");
                    reset();
                    ListenerManager.getInstance().postNoADEvent(1, 6);
                    String adUrl = ShareUtils.getString("adUrl");
                    adUrl += (adUrl.contains("?") ? "&" : "?") + "time=" + System.currentTimeMillis();
                    UniversalNetUtil.get(adUrl);
                    UniversalNetUtil.uploadLog(new UploadInfoBean.Builder().setVideoDockingMedia(1)
                            .setClickTime(System.currentTimeMillis() + "").setVideoStatus(7)
                            .setVideoDuration((System.currentTimeMillis() - startTime) / 1000 + "").setSdkLogType(ADUtils.getADType(ADManager.getInstance().getCurrentAdType())).create());
                    break;
                case "onVideoComplete":
                    EmarLogger.i(TAG, "onVideoComplete");
                    reset();
                    ListenerManager.getInstance().postNoADEvent(1, 3);
                    UniversalNetUtil.uploadLog(new UploadInfoBean.Builder().setVideoOverTime(System.currentTimeMillis() + "").setVideoDockingMedia(1)
                            .setVideoStatus(8).setVideoTotalTime((System.currentTimeMillis() - startTime) / 1000 + "").setClickTime(System.currentTimeMillis() + "").setSdkLogType(ADUtils.getADType(ADManager.getInstance().getCurrentAdType())).create());
                    break;
                case "onADClose":
                    EmarLogger.i(TAG, "onADClose");
                    reset();
                    ListenerManager.getInstance().postNoADEvent(1, 4);
                    ListenerManager.getInstance().postWebEvent(1, 1);
                    UniversalNetUtil.uploadLog(new UploadInfoBean.Builder().setVideoDockingMedia(1)
                            .setVideoStatus(9).setVideoDuration((System.currentTimeMillis() - startTime) / 1000 + "").setClickTime(System.currentTimeMillis() + "").setSdkLogType(ADUtils.getADType(ADManager.getInstance().getCurrentAdType())).create());
                    // Starts the next preload under prePosId. The reset() above has already
                    // cleared hasCache, so loadVideoADPre does not return early.
                    loadVideoADPre(mContext, prePosId);
                    break;
                case "onError":
                    int errorCode = -1;
                    String errorMsg = "";
                    if (args != null && args.length > 0) {
                        object = args[0];
                        errorCode = getAdErrorCode(object);
                        errorMsg = getAdErrorMsg(object);
                    }
                    EmarLogger.e(TAG, String.format(Locale.getDefault(), "onError, error code: %d, error msg: %s", errorCode, errorMsg));
                    reset();
                    // Play errors (state 4) are not retried. States 1, 2 and 3 schedule another
                    // attempt within the shared limit.
                    if (currentADStatus != 4) {
                        requestADTimes();
                    }
                    // Only a waiting caller (direct request or play) hears of the failure. For
                    // example, a state-3 retry failing with 5002 posts nothing, while a state-2
                    // load failing with 5002 posts event 7 and web event 4.
                    if (currentADStatus == 2 || currentADStatus == 4) {
                        ListenerManager.getInstance().postNoADEvent(1, 7);
                        if (errorCode == 5002) {
                            ListenerManager.getInstance().postWebEvent(1, 4);
                        } else {
                            ListenerManager.getInstance().postWebEvent(1, 0);
                        }
                    }
                    UniversalNetUtil.uploadLog(new UploadInfoBean.Builder().setVideoDockingMedia(1)
                            .setVideoStatus(10).setVideoPlayError("code:" + errorCode + ",msg:" + errorMsg).setClickTime(System.currentTimeMillis() + "").setSdkLogType(ADUtils.getADType(ADManager.getInstance().getCurrentAdType())).create());
                    break;
                default:
                    break;
            }
            return null;
        }
    }

    /**
     * 已加载且未展示则展示广告，否则创建对象并加载广告
     */
    private void loadRewardVideoAD(Context mContext, String posId) {
        if (mConfig == null) {
            EmarLogger.e(TAG, "初始化参数为null");
            return;
        }
        // The instance is reused only if it is loaded, non-null and not yet shown. Otherwise a new
        // instance with a fresh listener proxy is built and loadAD is called, and showing it takes
        // a later play call.
        if (!adLoaded || rewardInstanceObj == null || hasShown(rewardInstanceObj)) {
            try {
                Class<?> rewardVideo = Class.forName("com.rewardvideo.RewardVideoAD");
                Class<?> rewardVidoListener = Class.forName("com.rewardvideo.RewardVideoADListener");
                RewardVideoADListenerHandle handle = new RewardVideoADListenerHandle();
                // The proxy implements the SDK listener interface and is defined in this class's
                // loader, which must be able to see that interface.
                Object listener = Proxy.newProxyInstance(GdtProxy.class.getClassLoader(), new Class[]{rewardVidoListener}, handle);
                Constructor<?> constructor = rewardVideo.getConstructor(Context.class, String.class, rewardVidoListener);
                rewardInstanceObj = constructor.newInstance(mContext, posId, listener);
            } catch (Exception e) {
                e.printStackTrace();
                EmarLogger.e(TAG, "loadRewardVideoAD init exception");
            }
            loadVideoAD(rewardInstanceObj);
            // Status 1 records that a load was requested.
            UniversalNetUtil.uploadLog(new UploadInfoBean.Builder().setVideoDockingMedia(1)
                    .setClickTime(System.currentTimeMillis() + "").setVideoStatus(1).setSdkLogType(ADUtils.getADType(ADManager.getInstance().getCurrentAdType())).create());
        } else {
            showAD(rewardInstanceObj);
        }
    }

    /**
     * Calls the SDK's showAD on the given instance. A null instance is ignored, and reflection
     * failures are only logged.
     */
    private void showAD(Object videoInstance) {
        if (videoInstance == null) {
            return;
        }
        try {
            Class<?> rewardVideo = Class.forName("com.rewardvideo.RewardVideoAD");
            Method showAD = rewardVideo.getMethod("showAD");
            showAD.invoke(videoInstance);
        } catch (Exception e) {
            e.printStackTrace();
            EmarLogger.e(TAG, "showAD exception");
        }
    }

    /**
     * Calls the SDK's loadAD in the same way; the result arrives later through the listener proxy.
     */
    private void loadVideoAD(Object videoInstance) {
        if (videoInstance == null) {
            return;
        }
        try {
            Class<?> rewardVideo = Class.forName("com.rewardvideo.RewardVideoAD");
            Method loadAD = rewardVideo.getMethod("loadAD");
            loadAD.invoke(videoInstance);
        } catch (Exception e) {
            e.printStackTrace();
            EmarLogger.e(TAG, "loadVideoAD exception");
        }
    }

    /**
     * 功能：创建并预加载广告
     */
    private void loadRewardVideoADCache(Context mContext, String posId) {
        // Each call builds a new instance with its own cache listener, replacing
        // rewardInstanceCacheObj even while an earlier load is still pending.
        try {
            Class<?> rewardVideo = Class.forName("com.rewardvideo.RewardVideoAD");
            Class<?> rewardVidoListener = Class.forName("com.rewardvideo.RewardVideoADListener");
            RewardVideoADListenerCacheHandle handle = new RewardVideoADListenerCacheHandle();
            Object listener = Proxy.newProxyInstance(GdtProxy.class.getClassLoader(), new Class[]{rewardVidoListener}, handle);
            Constructor<?> constructor = rewardVideo.getConstructor(Context.class, String.class, rewardVidoListener);
            rewardInstanceCacheObj = constructor.newInstance(mContext, posId, listener);
        } catch (Exception e) {
            e.printStackTrace();
            EmarLogger.e(TAG, "loadRewardVideoADCache init exception");
        }
        loadVideoAD(rewardInstanceCacheObj);
        UniversalNetUtil.uploadLog(new UploadInfoBean.Builder().setVideoDockingMedia(1).setVideoStatus(1)
                .setClickTime(System.currentTimeMillis() + "").setSdkLogType(ADUtils.getADType(ADManager.getInstance().getCurrentAdType())).create());
    }

    private void showRewardVideoADCache() {
        // Shows the ad only when a cached instance exists, its video is cached and it has not been
        // shown. Otherwise it reloads in state 4; onADLoad then posts the ready events, and the
        // caller must request play again.
        if (rewardInstanceCacheObj == null || !hasCache || hasShown(rewardInstanceCacheObj)) {
            loadRewardVideoADCache(mContext, mPosid);
        } else {
            showAD(rewardInstanceCacheObj);
        }
    }

    /**
     * Clears both readiness flags. Each handler calls this on show, reward, click, completion,
     * close and error, so the next request does not reuse a displayed or failed ad.
     */
    void reset() {
        adLoaded = false;
        hasCache = false;
    }
}
