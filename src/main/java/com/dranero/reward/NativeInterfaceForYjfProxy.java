/*
 * Bridges a WebView page to two rewarded-video ad SDKs, tagged "gdt" and "csj", which are reached
 * only by reflection on class names, so no SDK type appears in this code. The page calls the
 * @JavascriptInterface methods at the end. yjfCheckAdVideo starts a load on one platform. Dynamic
 * proxies built from the inner InvocationHandler classes receive the SDK listener calls, and each
 * outcome goes back to the page through a JavaScript function, yjfCheckAdVideoCallback or
 * yjfPlayAdVideoCallback. A successful load stores the SDK ad object, sets a loaded flag and
 * creates a fresh ad id; yjfPlayAdVideo shows an ad only when the page passes that same id back,
 * so a check must come before each play.
 */
package com.dranero.reward;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dranero.reward.manager.CsjProxy;
import com.dranero.reward.manager.GdtProxy;
import com.dranero.reward.util.EmarLogger;
import com.dranero.reward.util.StringUtils;
import com.dranero.reward.view.EmarWebActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeInterfaceForYjfProxy {
    /**
     * Used as the Context for SDK objects and to post JavaScript-facing work onto the UI thread;
     * also the Activity passed to the csj show call.
     */
    private Activity mActivity;
    private WebView mWebView;

    /** 输出日志的tag */
    private static final String TAG = "NativeInterface";

    private static final String CSJ = "csj";
    private static final String GDT = "gdt";

    /**
     * 广点通广告位ID
     * */
    private String GdtPosId = EmarConstance.H5_GDT_POSID;

    /**
     * 穿山甲广告位ID
     * */
    private String CsjPosId = EmarConstance.H5_CSJ_POSID;

    /**
     * Cleared at the start of checkGdt and set in onADLoad; it gates showing and decides whether a
     * gdt onError is reported as a failed check or a playback error.
     */
    private boolean mGdtLoaded;

    /**
     * 广点通视频对象
     */
    private Object rewardInstanceObj;

    /**
     * Id handed to the page on a successful gdt load and compared against the adId in
     * yjfPlayAdVideo; reset to "" on each new check, so ids from earlier loads stop matching.
     */
    private String mGdtAdId;

    /**
     * Same roles as mGdtLoaded and mGdtAdId, for the csj platform.
     */
    private boolean mCsjLoaded;
    private String mCsjAdId;
    /**
     * Created lazily on the first checkCsj and then reused; ttRewardVideoObj is replaced on each
     * successful load but is not cleared when a new check starts.
     */
    private Object ttAdManagerObj;
    private Object ttRewardVideoObj;

    public NativeInterfaceForYjfProxy(Activity activity, WebView webView) {
        this.mActivity = activity;
        mWebView = webView;
    }

    /**
     * Receives the csj load-listener calls. Only a load success or a load error reaches the page,
     * each as a check result.
     */
    class CsjRewardVideoAdListenerHandle implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            switch (method.getName()) {
                case "onError":
                    // Defaults kept when the SDK passes fewer than two arguments, so the page then
                    // sees "code:-1,msg:".
                    int i = -1;
                    String s = "";
                    if (args.length > 1) {
                        // Unboxes the first argument as an int, so an error code of another type
                        // would throw out of the proxy call.
                        i = (int) args[0];
                        s = (String) args[1];
                    }
                    EmarLogger.e(TAG, "onError,i:" + i + ",s:" + s);
                    yjfCheckAdVideoCallback(CSJ, "no", mCsjAdId, "code:" + i + ",msg:" + s);
                    break;
                case "onRewardVideoAdLoad":
                    EmarLogger.i(TAG, "onRewardVideoAdLoad");
                    if (args.length > 0) {
                        // The loaded ad object is what showCsjRewardVideo later drives; it is kept
                        // even if args is empty, in which case the previous one stays.
                        ttRewardVideoObj = args[0];
                    }
                    mCsjLoaded = true;
                    // A new id per load, so the page must use the id from this callback when it
                    // asks to play.
                    mCsjAdId = getAdId();
                    yjfCheckAdVideoCallback(CSJ, "yes", mCsjAdId, "");
                    break;
                case "onRewardVideoCached":
                    EmarLogger.i(TAG, "onRewardVideoCached");
                    break;
                default:
                    break;
            }
            return null;
        }
    }

    /**
     * Receives playback events for a shown csj ad and forwards the ones the page tracks as
     * statuses of mCsjAdId; reward-verify and skip are only logged.
     */
    class CsjRewardAdInteractionListenerHandle implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            switch (method.getName()) {
                case "onAdShow":
                    EmarLogger.i(TAG, "onAdShow");
                    yjfPlayAdVideoCallback(mCsjAdId, "start", "");
                    break;
                case "onAdVideoBarClick":
                    EmarLogger.i(TAG, "onAdVideoBarClick");
                    yjfPlayAdVideoCallback(mCsjAdId, "click", "");
                    break;
                case "onAdClose":
                    EmarLogger.i(TAG, "onAdClose");
                    yjfPlayAdVideoCallback(mCsjAdId, "close", "");
                    break;
                case "onVideoComplete":
                    EmarLogger.i(TAG, "onVideoComplete");
                    yjfPlayAdVideoCallback(mCsjAdId, "complete", "");
                    break;
                case "onVideoError":
                    EmarLogger.e(TAG, "onVideoError");
                    yjfPlayAdVideoCallback(mCsjAdId, "error", "error");
                    break;
                case "onRewardVerify":
                    EmarLogger.i(TAG, "onRewardVerify");
                    break;
                case "onSkippedVideo":
                    EmarLogger.i(TAG, "onSkippedVideo");
                    break;
                default:
                    break;
            }
            return null;
        }
    }

    /**
     * Loads a csj rewarded video: fetch the SDK ad manager, build an ad slot for CsjPosId, create
     * the native loader and start the load with a proxied listener. The result arrives later
     * through CsjRewardVideoAdListenerHandle.
     */
    private void checkCsj() {
        if (StringUtils.isEmpty(CsjPosId)) {
            // Reported before the reset below, so adId here is the previous id, or null if there
            // was none; JSONObject.put with a null value leaves the key out.
            yjfCheckAdVideoCallback(CSJ, "no", mCsjAdId, "缺少穿山甲广告位ID");
            return;
        }

        // Resetting here makes a play request with an older id stop matching until the new load
        // succeeds.
        mCsjLoaded = false;
        mCsjAdId = "";

        // getAdManager is a static method, hence the null receiver. If it throws, a "no" result is
        // sent but the code below still runs, and the load then fails in its own catch, which only
        // logs.
        if (ttAdManagerObj == null) {
            try {
                Class<?> clazz = Class.forName("com.bytedance.sdk.openadsdk.TTAdSdk");
                Method method = clazz.getMethod("getAdManager");
                ttAdManagerObj = method.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
                yjfCheckAdVideoCallback(CSJ, "no", mCsjAdId, "穿山甲SDK反射调用失败");
            }
        }

        try {
            String CLASS_AD_SLOT_BUILDER = "com.bytedance.sdk.openadsdk.AdSlot$Builder";
            Class<?> builderClass = Class.forName(CLASS_AD_SLOT_BUILDER);
            Object builderObj = builderClass.newInstance();

            Method methodSetCodeId = builderClass.getMethod("setCodeId", String.class);
            Method methodSetOrientation = builderClass.getMethod("setOrientation", int.class);
            Method methodBuild = builderClass.getMethod("build");

            // Each builder setter returns the builder, so the calls are chained through
            // builderResult rather than builderObj.
            Object builderResult = methodSetCodeId.invoke(builderObj, CsjPosId);
            builderResult = methodSetOrientation.invoke(builderResult, 2);

            // A non-null result is the builder with an express view size applied; null means the
            // SDK version check or the reflection failed, and the builder is used unchanged.
            Object obj = judgeSetExpressViewSize(ttAdManagerObj, builderResult);
            if (obj != null) {
                builderResult = obj;
            }
            obj = methodBuild.invoke(builderResult);

            String CLASS_TT_AD_MANAGER = "com.bytedance.sdk.openadsdk.TTAdManager";
            Class<?> ttAdManagerClass = Class.forName(CLASS_TT_AD_MANAGER);
            Method methodCreateAdNative = ttAdManagerClass.getMethod("createAdNative", Context.class);
            // The native loader is bound to the Activity given at construction.
            Object retAdNative = methodCreateAdNative.invoke(ttAdManagerObj, mActivity);

            //call load ad
            String CLASS_TT_AD_NATIVE = "com.bytedance.sdk.openadsdk.TTAdNative";
            Class<?> ttAdNativeClass = Class.forName(CLASS_TT_AD_NATIVE);
            Class<?> csjRewardVideoAdListenerClass = Class.forName("com.bytedance.sdk.openadsdk.TTAdNative$RewardVideoAdListener");
            Method methodLoadRewardVideoAd = ttAdNativeClass.getMethod("loadRewardVideoAd",
                    Class.forName("com.bytedance.sdk.openadsdk.AdSlot"), csjRewardVideoAdListenerClass);

            // The listener proxy is defined in CsjProxy's class loader, which must be able to see
            // the SDK listener interface loaded above.
            methodLoadRewardVideoAd.invoke(retAdNative, obj,
                    Proxy.newProxyInstance(
                            CsjProxy.class.getClassLoader(),
                            new Class[]{csjRewardVideoAdListenerClass},
                            new CsjRewardVideoAdListenerHandle()
                    ));
        } catch (Exception e) {
            e.printStackTrace();
            EmarLogger.e(TAG, "loadRewardVideoAd error");
        }
    }

    private boolean compareVersion(String version1, String version2) {
        String[] vals1 = version1.split("\\.");
        String[] vals2 = version2.split("\\.");
        int i = 0;
        int minSize = Math.min(vals1.length, vals2.length);
        // Starting at true makes equal versions count as big enough; a non-numeric part throws
        // NumberFormatException to the caller.
        boolean isBig = true;
        while (i < minSize) {
            int result = Integer.parseInt(vals1[i].trim()) - Integer.parseInt(vals2[i].trim());
            if (result > 0) {
                isBig = true;
                break;
            }
            // a lower leading part means the version is not bigger
            if (result < 0) {
                isBig = false;
                break;
            }
            i++;
        }
        return isBig;
    }

    /**
     * 设置期望view的大小
     */
    private Object judgeSetExpressViewSize(Object ttAdManagerObj, Object adSlotBuilder) {
        try {
            String CLASS_TT_AD_MANAGER = "com.bytedance.sdk.openadsdk.TTAdManager";
            Class<?> ttAdManagerClass = Class.forName(CLASS_TT_AD_MANAGER);
            Method methodGetSDKVersion = ttAdManagerClass.getMethod("getSDKVersion");

            String version = (String) methodGetSDKVersion.invoke(ttAdManagerObj);

            if (!TextUtils.isEmpty(version) && compareVersion(version, "2.9.0.0")) {
                String CLASS_AD_SLOT_BUILDER = "com.bytedance.sdk.openadsdk.AdSlot$Builder";
                Class<?> builderClass = Class.forName(CLASS_AD_SLOT_BUILDER);
                Method methodSetExpressViewAcceptedSize = builderClass.getMethod("setExpressViewAcceptedSize",
                        float.class, float.class);
                // The int arguments are widened to the float parameters by Method.invoke; the
                // returned builder replaces the one passed in.
                adSlotBuilder = methodSetExpressViewAcceptedSize.invoke(adSlotBuilder, 1080, 1920);
            } else {
                // Null tells checkCsj to keep its own builder, so an older or missing version
                // simply skips the size setting.
                adSlotBuilder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            adSlotBuilder = null;
        }
        return adSlotBuilder;
    }

    /**
     * Starts a gdt rewarded-video load: build the SDK ad object with CsjPosId's counterpart
     * GdtPosId and a proxied listener, then call loadAD on it. The outcome arrives in
     * GdtRewardVideoADListenerHandle.
     */
    private void checkGdt() {
        if (StringUtils.isEmpty(GdtPosId)) {
            yjfCheckAdVideoCallback(GDT, "no", mGdtAdId, "缺少广点通广告位ID");
            return;
        }

        // Cleared before construction so that listener calls from the new instance start from a
        // not-loaded state.
        mGdtLoaded = false;
        mGdtAdId = "";

        try {
            Class<?> rewardVideoClass = Class.forName("com.rewardvideo.RewardVideoAD");
            Class<?> rewardVideoListenerClass = Class.forName("com.rewardvideo.RewardVideoADListener");
            // The listener proxy must exist before the constructor call, because the SDK takes it
            // as a constructor argument.
            Object proxy = Proxy.newProxyInstance(
                    GdtProxy.class.getClassLoader(),
                    new Class[]{rewardVideoListenerClass},
                    new GdtRewardVideoADListenerHandle()
            );
            Constructor<?> constructor = rewardVideoClass.getConstructor(Context.class, String.class, rewardVideoListenerClass);
            // Each check replaces the previous instance. If construction throws, the field keeps
            // its earlier value, and loadGdtVideoAD below returns at once only when that value is
            // null.
            rewardInstanceObj = constructor.newInstance(mActivity, GdtPosId, proxy);
        } catch (Exception e) {
            e.printStackTrace();
            EmarLogger.e(TAG, "loadRewardVideoAD init exception");
            yjfCheckAdVideoCallback(GDT, "no", mGdtAdId, "广点通SDK反射调用失败");
        }

        loadGdtVideoAD(rewardInstanceObj);
    }

    /**
     * Handles gdt listener calls: load success becomes a check result, and show, click, complete
     * and close become play statuses for mGdtAdId.
     */
    class GdtRewardVideoADListenerHandle implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            switch (method.getName()) {
                case "onADLoad":
                    EmarLogger.i(TAG, "onADLoad");
                    // Set before the id is created and sent, so a play request arriving after the
                    // callback finds the ad marked as loaded.
                    mGdtLoaded = true;
                    mGdtAdId = getAdId();
                    yjfCheckAdVideoCallback(GDT, "yes", mGdtAdId, "");
                    break;
                case "onADShow":
                    EmarLogger.i(TAG, "onADShow");
                    yjfPlayAdVideoCallback(mGdtAdId, "start", "");
                    break;
                case "onADExpose":
                    EmarLogger.i(TAG, "onADExpose");
                    break;
                case "onReward":
                    EmarLogger.i(TAG, "onReward");
                    break;
                case "onADClick":
                    EmarLogger.i(TAG, "onADClick");
                    yjfPlayAdVideoCallback(mGdtAdId, "click", "");
                    break;
                case "onVideoComplete":
                    EmarLogger.i(TAG, "onVideoComplete");
                    yjfPlayAdVideoCallback(mGdtAdId, "complete", "");
                    break;
                case "onADClose":
                    EmarLogger.i(TAG, "onADClose");
                    yjfPlayAdVideoCallback(mGdtAdId, "close", "");
                    break;
                case "onVideoCached":
                    EmarLogger.i(TAG, "onVideoCached");
                    break;
                case "onError":
                    int i = -1;
                    String s = "";
                    // The SDK error object is read through getAdErrorCode and getAdErrorMsg, which
                    // fall back to -1 and "" if reflection fails.
                    if (args != null && args.length > 0) {
                        Object obj = args[0];
                        i = getAdErrorCode(obj);
                        s = getAdErrorMsg(obj);
                    }
                    String msg = String.format(Locale.getDefault(), "onError, code: %d, msg: %s", i, s);
                    EmarLogger.e(TAG, msg);
                    // One onError covers both phases; the loaded flag tells whether it came from
                    // loading, which answers the pending check, or from playback.
                    if (!mGdtLoaded) {
                        yjfCheckAdVideoCallback(GDT, "no", mGdtAdId, msg);
                    } else {
                        yjfPlayAdVideoCallback(mGdtAdId, "error", msg);
                    }
                    break;
                default:
                    break;
            }
            return null;
        }
    }

    /**
     * 加载视频素材
     */
    private void loadGdtVideoAD(Object rewardVideoAD) {
        // Without an instance there is nothing to load and no callback is sent.
        if (rewardVideoAD == null) {
            return;
        }
        try {
            Method method = Class.forName("com.rewardvideo.RewardVideoAD").getMethod("loadAD");
            method.invoke(rewardVideoAD);
        } catch (Exception e) {
            e.printStackTrace();
            EmarLogger.e(TAG, "loadVideoAD exception");
        }
    }

    /**
     * 展示广告
     */
    private void showGdtAD(Object rewardVideoAD) {
        // Called only from yjfPlayAdVideo after its id, loaded and not-yet-shown checks.
        if (rewardVideoAD == null) {
            return;
        }
        try {
            Method method = Class.forName("com.rewardvideo.RewardVideoAD").getMethod("showAD");
            method.invoke(rewardVideoAD);
        } catch (Exception e) {
            e.printStackTrace();
            EmarLogger.e(TAG, "showAD exception");
        }
    }

    /**
     * Returns the SDK error code, or -1 when the class or method lookup fails or the result is not
     * an Integer.
     */
    private int getAdErrorCode(final Object adError) {
        int code = -1;
        try {
            Class<?> adErrorClass = Class.forName("com..comm.util.AdError");
            Method method = adErrorClass.getMethod("getErrorCode");
            Object obj = method.invoke(adError);
            if (obj instanceof Integer) {
                code = (int) obj;
            }
        } catch (Exception e) {
            e.printStackTrace();
            EmarLogger.e(TAG, "getAdErrorCode exception");
        }
        return code;
    }

    /**
     * Returns the SDK error message, or "" when reflection fails or the result is not a String.
     */
    private String getAdErrorMsg(final Object adError) {
        String msg = "";
        try {
            Class<?> adErrorClass = Class.forName("com..comm.util.AdError");
            Method method = adErrorClass.getMethod("getErrorMsg");
            Object obj = method.invoke(adError);
            if (obj instanceof String) {
                msg = (String) obj;
            }
        } catch (Exception e) {
            e.printStackTrace();
            EmarLogger.e(TAG, "getAdErrorMsg exception");
        }
        return msg;
    }

    /**
     * 判断视频是否已经展示过，返回true表示视频已经展示过
     */
    private boolean hasGdtShown(Object rewardVideoAD) {
        // Both a null instance and a reflection failure return false, and only a true result
        // blocks a show.
        if (rewardVideoAD == null) {
            return false;
        }
        boolean hasShown = false;
        try {
            Method method = Class.forName("com.rewardvideo.RewardVideoAD").getMethod("hasShown");
            hasShown = (boolean) method.invoke(rewardVideoAD);
        } catch (Exception e) {
            e.printStackTrace();
            EmarLogger.e(TAG, "hasShown exception");
        }
        return hasShown;
    }

    /**
     * Attaches a proxied interaction listener before showing, so the start, click, complete, close
     * and error events of this show reach the page.
     */
    private void showCsjRewardVideo(Activity activity, Object ttRewardVideoObj) {
        try {
            String CLASS_TT_REWARD_VIDEO_AD = "com.bytedance.sdk.openadsdk.TTRewardVideoAd";
            Class<?> ttRewardVideoClass = Class.forName(CLASS_TT_REWARD_VIDEO_AD);

            Class<?> rewardAdInteractionListenerClass = Class.forName("com.bytedance.sdk.openadsdk.TTRewardVideoAd$RewardAdInteractionListener");
            Method methodSetRewardAdInteractionListener = ttRewardVideoClass.getMethod("setRewardAdInteractionListener", rewardAdInteractionListenerClass);

            // The listener is set again on every show; the handler reports events under the
            // current mCsjAdId.
            methodSetRewardAdInteractionListener.invoke(ttRewardVideoObj, Proxy.newProxyInstance(
                    CsjProxy.class.getClassLoader(),
                    new Class[]{rewardAdInteractionListenerClass},
                    new CsjRewardAdInteractionListenerHandle()
            ));

            Method methodShowRewardVideoAd = ttRewardVideoClass.getMethod("showRewardVideoAd", Activity.class);
            methodShowRewardVideoAd.invoke(ttRewardVideoObj, activity);
        } catch (Exception e) {
            e.printStackTrace();
            EmarLogger.e(TAG, "showRewardVideo error");
        }
    }

    /**
     * Builds a 32-character hex id by removing the four hyphens from a random UUID. For example,
     * "123e4567-e89b-12d3-a456-426614174000" becomes "123e4567e89b12d3a456426614174000": the cuts
     * at 8, 13, 18 and 23 are exactly the hyphen positions.
     */
    private String getAdId() {
        String uuid = UUID.randomUUID().toString();
        return uuid.substring(0, 8) + uuid.substring(9, 13) + uuid.substring(14, 18) + uuid.substring(19, 23) + uuid.substring(24);
    }

    /**
     * Sends {adPlatform, hasAd ("yes" or "no"), adId, errorMessage} to the page's
     * yjfCheckAdVideoCallback function.
     */
    private void yjfCheckAdVideoCallback(String adPlatform, String hasAd, String adId, String errorMessage) {
        EmarLogger.i(TAG, "yjfCheckAdVideoCallback----adPlatform:" + adPlatform + ",hasAd:" + hasAd + ",adId:" + adId);
        // A JSONException leaves the object partly filled; whatever was added is still sent.
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("adPlatform", adPlatform);
            jsonObject.put("hasAd", hasAd);
            jsonObject.put("adId", adId);
            jsonObject.put("errorMessage", errorMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posting to the WebView makes the call safe from SDK callback threads, since loadUrl must
        // run on the UI thread.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:yjfCheckAdVideoCallback(" + jsonObject.toString() + ")");
            }
        });
    }

    /**
     * Sends {adId, status, message} to the page's yjfPlayAdVideoCallback; status is one of start,
     * click, close, complete or error.
     */
    private void yjfPlayAdVideoCallback(String adId, String status, String message) {
        EmarLogger.i(TAG, "yjfPlayAdVideoCallback------adId:" + adId + ",status:" + status + ",message:" + message);
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("adId", adId);
            jsonObject.put("status", status);
            jsonObject.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:yjfPlayAdVideoCallback(" + jsonObject.toString() + ")");
            }
        });
    }

    // --------------------------------
    // Interface for JS
    // --------------------------------

    @JavascriptInterface
    public void yjfDetectEnv() {
        // Reports OS, app version, package name and a fixed SDK name and version to
        // yjfDetectEnvCallback.
        EmarLogger.i(TAG, "yjfDetectEnv");
        final PackageManager pm = mActivity.getPackageManager();
        final JSONObject obj = new JSONObject();
        try {
            // If this lookup throws, no field has been added yet, so the page receives an empty
            // object.
            PackageInfo info = pm.getPackageInfo(mActivity.getPackageName(), 0);
            obj.put("OS", "Android");
            obj.put("appVersion", info.versionName);
            obj.put("appPackageName", info.packageName);
            obj.put("sdkVersion", "1.3.12");
            obj.put("sdkName", "YJFSDK");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This is called on the JavaScript bridge thread, so the reply is moved to the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:yjfDetectEnvCallback(" + obj.toString() + ")");
            }
        });
    }

    /**
     * Opens the "url" field of the JSON in EmarWebActivity; bad JSON or a missing or empty url
     * opens nothing and sends no reply.
     */
    @JavascriptInterface
    public void yjfOpenWebView(final String json) {
        EmarLogger.i(TAG, "yjfOpenWebView-----json:" + json);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String url = "";
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    url = jsonObject.getString("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(url)) {
                    EmarWebActivity.startWeb(mActivity, url, false, false);
                }
            }
        });
    }

    /**
     * Expects {"adPlatform": "gdt" or "csj"}. Any other value, or unparsable JSON, starts no load
     * and sends no callback.
     */
    @JavascriptInterface
    public void yjfCheckAdVideo(String json) {
        EmarLogger.i(TAG, "yjfCheckAdVideo----adPlatform:" + json);
        String adPlatform = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            adPlatform = jsonObject.getString("adPlatform");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String platform = adPlatform;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The load starts on the UI thread, because the SDK objects are built with the
                // Activity.
                if (GDT.equals(platform)) {
                    checkGdt();
                } else if (CSJ.equals(platform)) {
                    checkCsj();
                }
            }
        });
    }

    /**
     * Expects {"adId": ...} and shows the loaded ad whose id matches. An unknown or stale id, or
     * an ad that has not loaded, does nothing and sends nothing.
     */
    @JavascriptInterface
    public void yjfPlayAdVideo(final String json) {
        EmarLogger.i(TAG, "yjfPlayAdVideo------adId:" + json);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String adId = "";
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    adId = jsonObject.getString("adId");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Initially both ids are null, so an empty adId matches neither; after a reset to
                // "", the loaded flag still blocks the show.
                if (adId.equals(mGdtAdId)) {
                    // The hasShown check keeps one gdt load from being shown twice; a new
                    // yjfCheckAdVideo is needed for another show.
                    if (rewardInstanceObj != null && mGdtLoaded && !hasGdtShown(rewardInstanceObj)) {
                        showGdtAD(rewardInstanceObj);
                    }
                } else if (adId.equals(mCsjAdId)) {
                    // No shown-once check is made for csj, so repeated play requests with the same
                    // id call showRewardVideoAd each time.
                    if (ttRewardVideoObj != null && mCsjLoaded) {
                        showCsjRewardVideo(mActivity, ttRewardVideoObj);
                    }
                }
            }
        });
    }
}
