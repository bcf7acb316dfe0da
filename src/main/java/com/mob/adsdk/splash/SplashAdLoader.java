/*
 * Loads a splash ad into a container under a countdown timeout, either through a platform delegate
 * made by reflection or as the SDK's own ad downloaded and shown by SplashLayout. The status field
 * allows one request in flight and one outcome per request. It is 0 while loading and 1 once an ad
 * is shown, handed to a delegate or an error is reported. It becomes 2 after a timeout error, so a
 * late platform response is dropped. loadType picks preload, show or fetch-only, and a failed own
 * ad falls back to a still valid cached ad.
 */
package com.mob.adsdk.splash;

import android.app.Activity;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.mob.adsdk.model.AdRequest;
import com.mob.adsdk.model.PlatformInfo;
import com.mob.adsdk.base.BaseAdLoader;
import com.mob.adsdk.base.DelegateChain;
import com.mob.adsdk.bridge.PlatformBridge;
import com.mob.adsdk.msad.splash.SplashAdCallback;
import com.mob.adsdk.msad.splash.SplashLayout;
import com.mob.adsdk.service.AdRequestSession;
import com.mob.adsdk.utils.ClassKeeper;
import com.mob.adsdk.utils.MobAdLogger;
import com.mob.adsdk.utils.ViewUtils;

public class SplashAdLoader extends BaseAdLoader implements SplashAdDelegate, ClassKeeper {
    private SplashAdDelegate delegate;
    private AdRequestSession session;
    private SplashLayout layout;
    private int defaultTimeout = 3000;
    private int duration;
    private CountDownTimer timer;
    private SplashAdListener listener;
    private View splashView;
    ViewGroup container;
    private SplashStatusListener statusListener;
    /**
     * Both the full and the visible height of the container must reach this fraction of the screen
     * height.
     */
    double minHeightRatio = 0.75;
    private int materialType = 1;
    private int loadType = 1; // 0 preLoad, 1 loadAd, 2: fetchAdOnly
    // 记录加载状态
    private int status = -1;

    // 用作各个SplashAd与SplashAdLoader之间的状态回调
    public interface SplashStatusListener {
        void onSplashFetch(SplashAdDelegate self);

        void onSplashError(SplashAdDelegate self);
    }

    public SplashAdLoader(Activity activity,
                          ViewGroup container,
                          View splashView,
                          String adspotId,
                          SplashAdListener listener,
                          int preferTimeout) {
        super(activity, adspotId);
        this.container = container;
        this.listener = listener;
        this.duration = preferTimeout;
        // Only values above 3000 and up to 5000 ms are kept: 4000 stays, while 2000, 3000 or 6000
        // become 3000.
        if (preferTimeout <= 3000 || preferTimeout > 5000) {
            duration = defaultTimeout;
        }
        this.splashView = splashView;
        statusListener = new SplashStatusListener() {
            @Override
            public void onSplashFetch(SplashAdDelegate self) {
                if (self == null) {
                    SplashAdLoader.this.onMobError(232, "未预先拉取到开屏广告");
                    return;
                }
                // A different delegate is told to fetch only; this loader itself falls back to its
                // own ad request, with status reset to loading.
                if (self != SplashAdLoader.this) {
                    self.fetchOnly();
                    return;
                }
                status = 0;
                loadMobAd();
            }

            @Override
            public void onSplashError(SplashAdDelegate self) {
                // On a delegate's error, a different delegate is told to load, while this loader
                // starts its own ad request.
                if (self != SplashAdLoader.this) {
                    self.loadAd();
                    return;
                }
                status = 0;
                loadMobAd();
            }
        };
    }

    @Override
    protected DelegateChain createDelegate(PlatformInfo platInfo) {
        DelegateChain delegate = null;
        String className = platInfo.className;
        // Only three class names get a delegate; its constructor also takes the clamped duration
        // and statusListener, so the plugin can report back through the callbacks above.
        if ("com.mob.ad.plugins.four.PlatImpl".equalsIgnoreCase(className) ||
                "com.mob.ad.plugins.five.PlatImpl".equalsIgnoreCase(className) ||
                "com.mob.ad.plugins.thirteen.PlatImpl".equalsIgnoreCase(className)
        ) {
            try {
                Class cls = getChain(className, SplashAdDelegate.class);
                if (cls != null) {
                    delegate = (DelegateChain) cls.getConstructor(new Class[]{Activity.class,
                            ViewGroup.class, View.class, PlatformInfo.class, SplashAdListener.class,
                            int.class, SplashStatusListener.class})
                            .newInstance(new Object[]{activity, container, splashView, platInfo,
                                    listener, this.duration, statusListener});
                }
            } catch (Throwable e) {
                MobAdLogger.eNoPrint(e);
            }
        }
        return delegate;
    }

    @Override
    protected void loadMobAd() {
        super.loadMobAd();
        // The timer is created once with the clamped duration, and every later load starts it
        // again; ticks do nothing, and finishing becomes timeout 210.
        if (timer == null) {
            timer = new CountDownTimer(duration, 1 * 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    handleLoadError(210, "广告加载超时");
                }
            };
        }
        timer.start();
    }

    @Override
    protected void onMobError(int code, String message) {
        // A second error in the same load is ignored, so the listener hears one error, and the
        // timer is stopped before it can fire.
        if(status == 1) return;
        status = 1;
        if (timer != null) timer.cancel();
        if (listener != null) listener.onError(code, message);
        mobErrorMonitor(code, message, sdkAdInfo.trackId);
    }

    @Override
    protected void onMobResponse(AdRequest adRequest) {
        layout = new SplashLayout(activity);
        materialType = adRequest.materialType;
        // Only video needs a first URL ending in ".mp4"; any other materialType goes on to
        // download.
        if (materialType == 2 && !adRequest.materialUrls.get(0).endsWith(".mp4")) {
            handleLoadError(220, "素材类型不一致");
            return;
        }
        layout.downloadResource(adRequest, new SplashLayout.DownloadCallback() {
            @Override
            public void onError(String msg) {
                handleLoadError(211, "内容加载出错:" + msg);
            }

            @Override
            public void done() {
                // The download finished, so the timeout is cancelled. A preload stops here with
                // resources ready, and a load that already ended (status not 0, e.g. after a
                // timeout or size error) shows nothing.
                if (timer != null) timer.cancel();
                if (loadType == 0) return; // preLoad
                if (status != 0) return;
                status = 1;
                loadPlatformAd(materialType);
            }
        });
    }

    @Override
    protected void onSdkResponse(DelegateChain delegate) {
        // Order matters: link the fallback, stop the timer, then drop the response if a timeout
        // already reported 210 (status 2).
        if (!TextUtils.isEmpty(sdkAdInfo.fallbackPlat)) delegate.setNext(this);
        if (timer != null) timer.cancel();
        if (status == 2) return;
        status = 1;
        this.delegate = (SplashAdDelegate) delegate;
        if (loadType == 0) this.delegate.preLoad();
        else if (loadType == 1) this.delegate.loadAd();
        else if (loadType == 2) this.delegate.fetchOnly();
    }

    // 依次检查 2、1，返回第一个可用的缓存类型，都不可用时返回 0
    private static int pickAvailablePlatform() {
        if (isPlatformAvailable(2)) return 2;
        if (isPlatformAvailable(1)) return 1;
        return 0;
    }

    /**
     * A cached ad is usable only while unused and while its expiry is strictly later than now; an
     * expiry equal to the current millisecond counts as expired.
     */
    private static boolean isPlatformAvailable(int platid) {
        return !PlatformBridge.isCacheUsed(platid) && PlatformBridge.getCacheExpireTime(platid) > System.currentTimeMillis();
    }

    private void loadPlatformAd(int materialType) {
        // The argument selects the cached ad: the response's material type after a download, or
        // the platform picked by the fallback.
        AdRequest req = new AdRequest(PlatformBridge.getCachedAd(materialType));
        session = new AdRequestSession();
        session.downloadOption = sdkAdInfo.downloadOption;
        session.init(req, upLogMap);
        session.container = container;
        session.cacheExtra = PlatformBridge.getCacheExtra(materialType);
        SplashAdCallback callback = new SplashAdCallback(upLogMap, listener, sdkAdInfo.trackId);
        callback.setReportInfo(session.requestId, session.response.reportData);
        // The last argument is false only for fetch-only loads; clickInfo is read after show
        // returns.
        layout.show(session, callback, splashView, loadType != 2);
        session.clickInfo = layout.clickInfo;
    }

    @Override
    public void loadAd() {
        super.loadAd();
        // A load in flight (status 0) is ignored; a finished one (status 1) may start again, and
        // any other status proceeds.
        if (status == 0) {
            MobAdLogger.d(status + "正在请求广告");
            return;
        } else if (status == 1) status = 0;
        if (container == null || !ViewUtils.isAttached(container) || !ViewUtils.isVisible(container)) {
            onMobError(224, "广告(容器)不可见");
            return;
        }

        if (container != null) {
            // The size check runs later from the container's queue while the request is under way.
            // Error 223 sets status 1, so a later own-ad download is not shown. Example: a 2400 px
            // screen needs 1800 px of both full and visible height.
            container.post(new Runnable() {
                @Override
                public void run() {
                    int h = container.getHeight();
                    MobAdLogger.d("开屏广告容器高度 " + h);
                    Rect rect = new Rect();
                    boolean v = container.getGlobalVisibleRect(rect);
                    MobAdLogger.d("开屏广告容器可见性 " + v);
                    MobAdLogger.d("开屏广告容器可见高度 " + rect.height());
                    int screenH = (int) (activity.getResources().getDisplayMetrics().heightPixels * minHeightRatio);
                    if (!v || h < screenH || rect.height() < screenH) {
                        MobAdLogger.d("开屏广告容器的高度必须 >= 手机高度 * 0.75 ("
                                + screenH + ")，"
                                + "当前为" + rect.height());
                        onMobError(223, "广告容器大小不合规");
                    }
                }
            });
        }

        this.loadType = 1;
        this.status = 0;
        loadMobAd();
    }

    private void handleLoadError(int code, String error) {
        // Acts only while a load is in flight, so a timeout after success or a second failure is
        // ignored.
        if (status != 0) return;
        // A fallback needs layout, which exists only after an own-ad response arrived.
        if (layout != null) {
            // 回退到仍可用的缓存广告
            int failOverPlat = pickAvailablePlatform();
            if (failOverPlat > 0) {
                status = 1;
                loadPlatformAd(failOverPlat);
                return;
            }
        }
        if (listener != null) {
            onMobError(code, error);
            // A timeout leaves status 2 instead of 1, so onSdkResponse drops a platform response
            // arriving later.
            if(code == 210) {
                status = 2;
            }
        }
    }

    @Override
    public void fetchOnly() {
        // Same guards as loadAd but without the container checks; loadType 2 makes delegates fetch
        // only and passes false to layout.show.
        super.loadAd();
        if (status == 0) {
            MobAdLogger.d(status + "正在请求广告");
            return;
        } else if (status == 1) status = 0;
        this.loadType = 2;
        this.status = 0;
        loadMobAd();
    }

    public void destroy() {
        if(timer != null) timer.cancel();
    }

    @Override
    public void preLoad() {
        // Status is left as it is, so a request in flight does not block this call, and a finished
        // own-ad download stops before display.
        this.loadType = 0;
        loadMobAd();
    }
}
