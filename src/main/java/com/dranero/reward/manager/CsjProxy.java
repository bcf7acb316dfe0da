/*
 * Wraps an ad SDK's reward-video flow, calling its classes only by name through reflection and
 * turning its callbacks into this library's events and upload logs. init loads the SDK.
 * loadRewardVideoAD then takes one of two paths. In the live path, one call loads an ad into
 * ttRewardVideoObj and a later call shows it. In the cache path, a preloaded ad is kept in
 * ttRewardVideoCacheObj and shown at once, and a failed preload is retried on a Handler. Three
 * dynamic-proxy handlers receive the SDK listener calls: live load, cached load, and playback.
 * They share the status, cache flag, retry count and stored ad objects with the public methods.
 */
package com.dranero.reward.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.dranero.reward.ADConfig;
import com.dranero.reward.bean.UploadInfoBean;
import com.dranero.reward.error.EmarAdError;
import com.dranero.reward.listener.ListenerManager;
import com.dranero.reward.util.ADUtils;
import com.dranero.reward.util.AppUtils;
import com.dranero.reward.util.EmarLogger;
import com.dranero.reward.util.ShareUtils;
import com.dranero.reward.util.UniversalNetUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Every event and log sent from this class passes 2 as its first argument or docking-media value.
 * The state below is shared by all callbacks without synchronization, so calls and callbacks are
 * expected on one thread.
 */
public final class CsjProxy implements IManager {
    private final static String TAG = "CsjManager";

    private Activity mActivity;
    private ADConfig mConfig;
    /**
     * Set on each onAdShow, and used to work out whole-second durations for the click and
     * completion logs.
     */
    private long startTime;
    /**
     * Two parallel sets of SDK objects. ttAdManagerObj and ttRewardVideoObj serve the live path;
     * the Cache pair serves preloading. Each manager object is looked up once and then reused.
     */
    private Object ttAdManagerObj,ttAdManagerCacheObj,ttRewardVideoObj,ttRewardVideoCacheObj;

    /**
     * 配置
     */
    //是否使用缓存
    private boolean cacheEnable = false;
    //是否有缓存
    private boolean hasCache = false;
    //广告请求失败时，重新请求的次数
    private int requestCount = 0;
    /**
     * Code id used by retries and by the preload after a close; loadVideoADPre keeps the first
     * non-empty value it sees.
     */
    private String mCodeId;
    //当前广告状态	1 未开始请求 2 非缓存，实时请求广告中 3 缓存请求中 4实时有缓存，展示缓存广告
    private int currentADStatus = 1;
    //初始化
    private boolean init = false;
    /**
     * Created lazily by requestADTimes, and also used by loadRewardVideoAD to cancel a pending
     * retry.
     */
    private Handler retryHandler;




    /***************************穿山甲初始化、拉取广告相关****************************/
    /**
     * 版本号比较
     * @return true,versionA大于versionB
     */
    private boolean compareVersion(String versionA, String versionB){
        boolean compareResult = false;
        String[] versionA_array = versionA.split("\\.");
        String[] versionB_array = versionB.split("\\.");
        int minLen = Math.min(versionA_array.length,versionB_array.length);
        for(int i = 0;i < minLen;i++){
            // Segments are compared as numbers, and the first segment that differs decides the
            // result.
            int diff = Integer.parseInt(versionA_array[i]) - Integer.parseInt(versionB_array[i]);
            if(diff > 0){ //左边比右边大
                compareResult = true;
                break;
            }else if(diff < 0){
                break;
            }
        }
        return compareResult;
    }


    /**
     * 初始化穿山甲
     * @param csjAppId
     * @param context
     */
    private void initCsj(String csjAppId,Context context){
        try {
            // The builder calls are chained: each setter is invoked on the object the previous one
            // returned. The finished config is then passed to the static TTAdSdk.init. init
            // becomes true only if every step succeeds; any failure is logged and leaves it false.
            Class builderClass = Class.forName("com.bytedance.sdk.openadsdk.TTAdConfig$Builder");
            Object builderObj = builderClass.newInstance();
            Method appIdMethod = builderClass.getMethod("appId",String.class);
            Object appIdObj = appIdMethod.invoke(builderObj,csjAppId);
            Method appNameMethod = builderClass.getMethod("appName",String.class);
            Object appNameObj = appNameMethod.invoke(appIdObj,AppUtils.getAppName(context));
            Method buildMethod = builderClass.getMethod("build");
            Object configObj = buildMethod.invoke(appNameObj);
            Class ttAdSdkClass = Class.forName("com.bytedance.sdk.openadsdk.TTAdSdk");
            Class TTAdConfig = Class.forName("com.bytedance.sdk.openadsdk.TTAdConfig");
            Method initMethod = ttAdSdkClass.getMethod("init",Context.class,TTAdConfig);
            initMethod.invoke(null,context,configObj);
            init = true;
            EmarLogger.i(TAG,"initCsj 成功");
        } catch (Exception e) {
            e.printStackTrace();
            EmarLogger.e(TAG,"initCsj exception");
        }
    }

    private Object judgeSetExpressViewSize(Object tTAdManagerObject,Object builderObj){
        try{
            Class TTAdManagerClass = Class.forName("com.bytedance.sdk.openadsdk.TTAdManager");
            Method getSDKVersionMethod = TTAdManagerClass.getMethod("getSDKVersion");
            String currentVersion = (String)getSDKVersionMethod.invoke(tTAdManagerObject);
            if(!TextUtils.isEmpty(currentVersion) && compareVersion(currentVersion,"2.9.0.0")){
                Class adSlotBuilderClass = Class.forName("com.bytedance.sdk.openadsdk.AdSlot$Builder");
                Method setExpressViewAcceptedSizeMethod = adSlotBuilderClass.getMethod("setExpressViewAcceptedSize", float.class,float.class);
                // Method.invoke widens the boxed int arguments to the float parameters.
                return setExpressViewAcceptedSizeMethod.invoke(builderObj,1080,1920);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 加载广告
     * @param codeId
     * @param tTAdManagerObject
     * @param invocationHandler
     */
    private void loadRewardVideoAdReflect(String codeId,Object tTAdManagerObject,InvocationHandler invocationHandler){
        // Builds an AdSlot for codeId, gets a native loader from the given manager, and starts an
        // asynchronous load. Results arrive only through the proxy listener that wraps
        // invocationHandler. Any exception, including a null manager object, is caught and logged,
        // so the caller is never told the load did not start.
        try {
            //创建AdSlot 的Builder
            Class adSlotBuilderClass = Class.forName("com.bytedance.sdk.openadsdk.AdSlot$Builder");
            Object adSlotBuilderObject = adSlotBuilderClass.newInstance();
            //setCodeId
            Method setCodeIdMethod = adSlotBuilderClass.getMethod("setCodeId",String.class);
            Object builderObject1 = setCodeIdMethod.invoke(adSlotBuilderObject,codeId);
            //setOrientation
            Method setOrientationMethod = adSlotBuilderClass.getMethod("setOrientation",int.class);
            Object builderObject2 = setOrientationMethod.invoke(builderObject1,2);
            //build
            Method buildMeTHOD = adSlotBuilderClass.getMethod("build");
            //判断设置相关参数
            Object builderObject3 = judgeSetExpressViewSize(tTAdManagerObject,builderObject2);

            // Builds from the size-adjusted builder when judgeSetExpressViewSize returned one, and
            // from the plain builder otherwise.
            Object adSlotObj = buildMeTHOD.invoke(builderObject3 != null ? builderObject3 :builderObject2);

            Class TTAdManagerClass = Class.forName("com.bytedance.sdk.openadsdk.TTAdManager");
            Method createAdNativeMethod = TTAdManagerClass.getMethod("createAdNative",Context.class);
            // Uses the mActivity field rather than a parameter, so the context is whatever
            // loadRewardVideoAD last stored, which is null before its first call.
            Object createAdNativeObj = createAdNativeMethod.invoke(tTAdManagerObject,mActivity);

            Class TTAdNativeClass = Class.forName("com.bytedance.sdk.openadsdk.TTAdNative");
            Class rewardVideoAdListenerClass = Class.forName("com.bytedance.sdk.openadsdk.TTAdNative$RewardVideoAdListener");
            Method loadRewardVideoAdMethod = TTAdNativeClass.getMethod("loadRewardVideoAd",Class.forName("com.bytedance.sdk.openadsdk.AdSlot"),rewardVideoAdListenerClass);
            // Each listener method the SDK calls is routed to invocationHandler.invoke, which
            // tells the methods apart by name.
            Object rewardVideoAdListener = Proxy.newProxyInstance(CsjProxy.class.getClassLoader(), new Class[]{rewardVideoAdListenerClass}, invocationHandler);
            loadRewardVideoAdMethod.invoke(createAdNativeObj,adSlotObj,rewardVideoAdListener);
        } catch (Exception e) {
            e.printStackTrace();
            EmarLogger.e(TAG,"loadRewardVideoAd error");
        }
    }



    /**
     * Handles load callbacks for the cache path. Whether an error is reported to listeners and
     * whether a retry is scheduled depend on currentADStatus. A live request in the cache path
     * (status 2) reports its first failure. Retries (status 3) and preloads (status 1) fail
     * silently but keep retrying. Once a cached ad is being shown (status 4), nothing is retried.
     */
    class RewardVideoAdListenerCacheHandle implements InvocationHandler{

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String methodName = method.getName();
            switch (methodName){
                case "onError"://加载广告失败
                    int errorCode = -1;
                    String errorMsg = "";
                    // The code and message are read only when at least two arguments arrive;
                    // otherwise -1 and "" are logged.
                    if(args.length > 1){
                        errorCode = (int) args[0];
                        errorMsg = (String)args[1];
                    }
                    EmarLogger.e(TAG,"onError,i:" + errorCode + ",s:" + errorMsg);
                    // Clears hasCache and the live ad before deciding on a retry, so a later
                    // loadVideoADPre will not skip loading.
                    reset();
                    if(currentADStatus != 4){
                        requestADTimes();
                    }
                    // Example: a live request at status 2 fails, so the no-ad and web events are
                    // posted and a retry is queued. The retry runs at status 3, so its own
                    // failures only queue further retries until requestCount reaches 3.
                    if(currentADStatus == 2){//当实时请求的未有缓存成功时，才做广告请求失败事件
                        ListenerManager.getInstance().postNoADEvent(2,7);
                        ListenerManager.getInstance().postWebEvent(2, 0);
                    }
                    //视频播放失败上报
                    UniversalNetUtil.uploadLog(new UploadInfoBean.Builder()
                            .setVideoDockingMedia(2).setVideoStatus(10).setVideoPlayError("code:" + errorCode + ",msg:" + errorMsg).setClickTime(System.currentTimeMillis()+"")
                            .setSdkLogType(ADUtils.getADType(ADManager.getInstance().getCurrentAdType())).create());
                    break;
                case "onRewardVideoAdLoad"://广告加载成功
                    EmarLogger.i(TAG,"onRewardVideoAdLoad");
                    if(args.length > 0){
                        // The ad is kept as soon as it loads, while hasCache waits for
                        // onRewardVideoCached. A show request made between the two uses this
                        // object even though loadRewardVideoAD still reports no cache.
                        ttRewardVideoCacheObj = args[0];
                    }
                    if(currentADStatus == 2){
                        ListenerManager.getInstance().postNoADEvent(2,0);
                        ListenerManager.getInstance().postWebEvent(2, 2);
                        /***************************上传中奖信息**************************/
                        UniversalNetUtil.get(ShareUtils.getString("lotteryUrl"));
                    }
                    //视频广告加载成功
                    UniversalNetUtil.uploadLog(new UploadInfoBean.Builder()
                            .setVideoDockingMedia(2).setVideoStatus(2).setClickTime(System.currentTimeMillis()+"")
                            .setSdkLogType(ADUtils.getADType(ADManager.getInstance().getCurrentAdType())).create());
                    break;
                case "onRewardVideoCached"://广告已全部缓存完成
                    // Only this callback sets hasCache, which makes loadVideoADPre skip further
                    // loads and makes loadRewardVideoAD report success without loading.
                    hasCache = true;
                    EmarLogger.i(TAG,"onRewardVideoCached");
                    //广告已缓存完成
                    UniversalNetUtil.uploadLog(new UploadInfoBean.Builder()
                            .setVideoDockingMedia(2).setVideoStatus(3).setClickTime(System.currentTimeMillis()+"")
                            .setSdkLogType(ADUtils.getADType(ADManager.getInstance().getCurrentAdType())).create());
                    break;
            }
            // The listener methods handled here return nothing, so null is returned for every
            // call.
            return null;
        }
    }

    /**
     * 加载广告
     * @param context
     * @param codeId
     */
    private void loadVideoADCache(Context context, String codeId){
        // mConfig is set by init whenever an app id is given, even if SDK initialization then
        // failed.
        if(mConfig == null){
            EmarLogger.e(TAG, "穿山甲初始化未成功");
            return;
        }
        //反射获取TTAdManager
        try {
            // A failure here leaves ttAdManagerCacheObj null. The load below then fails inside
            // loadRewardVideoAdReflect, and the lookup is attempted again on the next call.
            if(ttAdManagerCacheObj == null){
                Class TTAdSdkClass = Class.forName("com.bytedance.sdk.openadsdk.TTAdSdk");
                Method getAdManagerMethod = TTAdSdkClass.getMethod("getAdManager");
                ttAdManagerCacheObj = getAdManagerMethod.invoke(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The request log below is uploaded whether or not the load actually started.
        loadRewardVideoAdReflect(codeId,ttAdManagerCacheObj,new RewardVideoAdListenerCacheHandle());
        UniversalNetUtil.uploadLog(new UploadInfoBean.Builder()
                .setVideoDockingMedia(2).setImgRequestStatus("8").setVideoStatus(1).setClickTime(System.currentTimeMillis()+"")
                .setSdkLogType(ADUtils.getADType(ADManager.getInstance().getCurrentAdType())).create());
    }


    //广告重新请求
    private void requestADTimes(){
        // Allows at most three queued retries, one second apart: counts 0, 1 and 2 each post one,
        // and 3 stops them. The count returns to 0 only in loadVideoADPre, so retries started from
        // a live cache-path request use whatever budget is left.
        if(requestCount < 3){
            // The Handler is made on the first retry and binds to that thread's looper, so this
            // must run on a thread that has a looper.
            if(retryHandler == null){
                retryHandler = new Handler();
            }
            retryHandler.postDelayed(loadADRunnable,1000);
            requestCount = requestCount + 1;
        }
    }

    Runnable loadADRunnable = new Runnable() {
        @Override
        public void run() {
            // Status 3 is set before loading so that the cache handler treats any failure of this
            // attempt as a silent retry, not a user-visible error.
            currentADStatus = 3;
            loadVideoADCache(mActivity,mCodeId);
        }
    };



    /**
     * 加载广告回调
     */
    class RewardVideoAdListenerHandle implements InvocationHandler {

        /**
         * Handles load callbacks for the live path. Every failure and success is posted to
         * listeners, and there is no retry. A loaded ad is kept in ttRewardVideoObj until the next
         * call to loadRewardVideoAd shows it.
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String methodName = method.getName();
            switch (methodName){
                case "onError"://加载广告失败
                    int errorCode = -1;
                    String errorMsg = "";
                    if(args.length > 1){
                        errorCode = (int) args[0];
                        errorMsg = (String)args[1];
                    }
                    // Clearing here means the next call to loadRewardVideoAd starts a fresh load
                    // instead of showing.
                    reset();
                    EmarLogger.e(TAG,"onError,i:" + errorCode + ",s:" + errorMsg);
                    ListenerManager.getInstance().postNoADEvent(2,7);
                    ListenerManager.getInstance().postWebEvent(2, 0);
                    //视频播放失败上报
                    UniversalNetUtil.uploadLog(new UploadInfoBean.Builder()
                            .setVideoDockingMedia(2).setVideoStatus(10).setVideoPlayError("code:" + errorCode + ",msg:" + errorMsg).setClickTime(System.currentTimeMillis()+"")
                            .setSdkLogType(ADUtils.getADType(ADManager.getInstance().getCurrentAdType())).create());
                    break;
                case "onRewardVideoAdLoad"://广告加载成功
                    EmarLogger.i(TAG,"onRewardVideoAdLoad");
                    if(args.length > 0){
                        ttRewardVideoObj = args[0];
                    }
                    ListenerManager.getInstance().postNoADEvent(2,0);
                    ListenerManager.getInstance().postWebEvent(2, 2);
                    /***************************上传中奖信息**************************/
                    UniversalNetUtil.get(ShareUtils.getString("lotteryUrl"));
                    //视频广告加载成功
                    UniversalNetUtil.uploadLog(new UploadInfoBean.Builder()
                            .setVideoDockingMedia(2).setVideoStatus(2).setClickTime(System.currentTimeMillis()+"")
                            .setSdkLogType(ADUtils.getADType(ADManager.getInstance().getCurrentAdType())).create());
                    break;
                case "onRewardVideoCached"://广告已全部缓存完成
                    EmarLogger.i(TAG,"onRewardVideoCached");
                    //广告已缓存完成
                    UniversalNetUtil.uploadLog(new UploadInfoBean.Builder()
                            .setVideoDockingMedia(2).setVideoStatus(3).setClickTime(System.currentTimeMillis()+"")
                            .setSdkLogType(ADUtils.getADType(ADManager.getInstance().getCurrentAdType())).create());
                    break;
            }
            return null;
        }
    }







    /***************************穿山甲展示广告相关****************************/
    /**
     * 展示回调
     */
    class RewardAdInteractionListenerHandle implements InvocationHandler {

        /**
         * Receives the playback callbacks of whichever ad showRewardVideo is displaying, cached or
         * live. Closing the ad starts the next preload, so the cache is refilled after each
         * showing.
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String methodName = method.getName();
            switch (methodName){
                case "onAdShow"://广告展示
                    EmarLogger.i(TAG,"onAdShow");
                    // Durations are whole seconds by integer division; for example, a click 45,300
                    // ms after this point logs "45".
                    startTime = System.currentTimeMillis();
                    ListenerManager.getInstance().postNoADEvent(2,1);
                    // The shown ad is used up, so hasCache is cleared. That lets the
                    // loadVideoADPre call in onAdClose fetch a replacement instead of returning
                    // early.
                    reset();
                    /***************************上传展示信息**************************/
                    UniversalNetUtil.decodeGet(ShareUtils.getString("adShowUrl"));

                    /***************************上传开始播放信息**************************/
                    UniversalNetUtil.uploadLog(new UploadInfoBean.Builder()
                            .setVideoDockingMedia(2).setVideoStatus(4).setVideoPlayTime(System.currentTimeMillis()+"").setClickTime(System.currentTimeMillis()+"")
                            .setSdkLogType(ADUtils.getADType(ADManager.getInstance().getCurrentAdType())).create());
                    break;
                case "onAdVideoBarClick"://点击广告栏
                    EmarLogger.i(TAG,"onAdVideoBarClick");
                    ListenerManager.getInstance().postNoADEvent(2,6);
                    /***************************上传点击信息**************************/
                    String clickUrl = ShareUtils.getString("adUrl");
                    // Appends the timestamp with "&" when the stored URL already has a query
                    // string and with "?" otherwise; for example, a/b?x=1 becomes
                    // a/b?x=1&time=<millis>.
                    String splitStr = clickUrl.contains("?")?"&":"?";
                    UniversalNetUtil.get(clickUrl +  splitStr + "time=" + System.currentTimeMillis());

                    /***************************上传点击信息**************************/
                    UniversalNetUtil.uploadLog(new UploadInfoBean.Builder()
                            .setVideoDockingMedia(2).setVideoStatus(7).setClickTime(System.currentTimeMillis()+"")
                            .setVideoDuration((long)(System.currentTimeMillis()-startTime)/1000+"")
                            .setSdkLogType(ADUtils.getADType(ADManager.getInstance().getCurrentAdType())).create());
                    break;
                case "onAdClose"://广告关闭
                    EmarLogger.i(TAG,"onAdClose");
                    ListenerManager.getInstance().postNoADEvent(2,4);
                    ListenerManager.getInstance().postWebEvent(2,1);
                    /***************************上传视频关闭信息**************************/
                    UniversalNetUtil.uploadLog(new UploadInfoBean.Builder()
                            .setVideoDockingMedia(2).setVideoStatus(9).setClickTime(System.currentTimeMillis()+"")
                            .setSdkLogType(ADUtils.getADType(ADManager.getInstance().getCurrentAdType())).create());
                    // Preloads the next ad with the last code id and activity. It returns early if
                    // init is false or a cache is still flagged.
                    loadVideoADPre(mActivity,mCodeId);
                    break;
                case "onVideoComplete"://播放完成
                    EmarLogger.i(TAG,"onVideoComplete");
                    // Clears the live ad so that a later live request loads a new one instead of
                    // showing the finished one again.
                    reset();
                    ListenerManager.getInstance().postNoADEvent(2,3);
                    /***************************上传视频播放完成信息**************************/
                    UniversalNetUtil.uploadLog(new UploadInfoBean.Builder()
                            .setVideoDockingMedia(2).setVideoStatus(8).setVideoOverTime(System.currentTimeMillis()+"").setClickTime(System.currentTimeMillis()+"")
                            .setVideoTotalTime((long)(System.currentTimeMillis()-startTime)/1000+"")
                            .setSdkLogType(ADUtils.getADType(ADManager.getInstance().getCurrentAdType())).create());
                    break;
                case "onVideoError"://播放错误
                    EmarLogger.e(TAG,"onVideoError");
                    reset();
                    // Playback errors are reported with an error object here, where load failures
                    // use postNoADEvent.
                    ListenerManager.getInstance().postNoADError(new EmarAdError(101,"视频播放错误"));
                    ListenerManager.getInstance().postWebEvent(2, 0);
                    /***************************视频播放错误**************************/
                    UniversalNetUtil.uploadLog(new UploadInfoBean.Builder()
                            .setVideoDockingMedia(2).setVideoStatus(10).setVideoPlayError("onViewError").setClickTime(System.currentTimeMillis()+"")
                            .setSdkLogType(ADUtils.getADType(ADManager.getInstance().getCurrentAdType())).create());
                    break;
                case "onRewardVerify"://视频达到激励条件
                    EmarLogger.i(TAG,"onRewardVerify");
                    ListenerManager.getInstance().postNoADEvent(2,2);
                    ListenerManager.getInstance().postWebEvent(2, 3);
                    /***************************上传视频达到奖励信息**************************/
                    UniversalNetUtil.uploadLog(new UploadInfoBean.Builder()
                            .setVideoDockingMedia(2).setVideoStatus(6).setClickTime(System.currentTimeMillis()+"")
                            .setSdkLogType(ADUtils.getADType(ADManager.getInstance().getCurrentAdType())).create());
                    break;
                case "onSkippedVideo"://跳过视频
                    EmarLogger.i(TAG,"onSkippedVideo");
                    break;
            }
            return null;
        }
    }

    /**
     * 显示广告
     * @param tTRewardVideoAdObj
     */
    private void showRewardVideo(Activity activity,Object tTRewardVideoAdObj){
        // The interaction listener must be attached before showRewardVideoAd is invoked, so that
        // onAdShow and the callbacks after it reach RewardAdInteractionListenerHandle.
        try {
            Class TTRewardVideoAdClass = Class.forName("com.bytedance.sdk.openadsdk.TTRewardVideoAd");
            Class rewardAdInteractionListenerClass = Class.forName("com.bytedance.sdk.openadsdk.TTRewardVideoAd$RewardAdInteractionListener");
            Method setRewardAdInteractionListenerMethod = TTRewardVideoAdClass.getMethod("setRewardAdInteractionListener",rewardAdInteractionListenerClass);
            Object rewardAdInteractionListenerObject = Proxy.newProxyInstance(CsjProxy.class.getClassLoader(), new Class[]{rewardAdInteractionListenerClass}, new RewardAdInteractionListenerHandle());
            //设置视频广告行为回调
            //缓存的时候也需要有回调
            setRewardAdInteractionListenerMethod.invoke(tTRewardVideoAdObj,rewardAdInteractionListenerObject);
            Method showRewardVideoAdMethod = TTRewardVideoAdClass.getMethod("showRewardVideoAd",Activity.class);
            //显示视频
            showRewardVideoAdMethod.invoke(tTRewardVideoAdObj,activity);
        } catch (Exception e) {
            // Any failure, including a null ad object, is reported to listeners as a playback
            // error, and nothing is retried.
            e.printStackTrace();
            EmarLogger.e(TAG,"showRewardVideo error");
            ListenerManager.getInstance().postNoADError(new EmarAdError(101,"视频播放错误"));
            ListenerManager.getInstance().postWebEvent(2, 0);
        }
    }

    /***************************功能外部接口调用****************************/
    /***************************初始化****************************/
    @Override
    public void init(Context context, ADConfig config) {
        // A null config or empty app id leaves both mConfig and init untouched, so later load
        // calls report that initialization failed.
        if(config != null && !TextUtils.isEmpty(config.getCsjAppId())){
            this.mConfig = config;
            initCsj(config.getCsjAppId(),context);
        }
    }

    /***************************设置是否使用缓存****************************/
    @Override
    public void setCacheEnable(boolean enable){
        // Picks between the cache path and the live path in loadRewardVideoAD; the existing
        // comment there describes why switching modes midway is unsafe.
        this.cacheEnable = enable;
    }

    /***************************展示广告****************************/
    @Override
    public void loadRewardVideoAD(Activity activity, String codeId, boolean showAD) {
        // Without a successful initCsj, every load request is answered at once with failure events
        // and a log, and no state is changed.
        if(!init){
            EmarLogger.e(TAG, "穿山甲未成功初始化");
            ListenerManager.getInstance().postNoADEvent(2,5);
            ListenerManager.getInstance().postWebEvent(2, 0);
            UniversalNetUtil.uploadLog(new UploadInfoBean.Builder()
                    .setVideoDockingMedia(2).setVideoStatus(11).setClickTime(System.currentTimeMillis()+"")
                    .setSdkLogType(ADUtils.getADType(ADManager.getInstance().getCurrentAdType())).create());
            return;
        }
        this.mActivity = activity;
        this.mCodeId = codeId;
        // With showAD false the caller asks for readiness, and with true it asks to play. The
        // cache path reports readiness from the stored preload; the live path loads on the first
        // call and shows on the second.
        if(cacheEnable){
            if(!showAD){
                if(!hasCache){
                    EmarLogger.i(TAG,"无缓存");
                    // A queued retry would set the status to 3 when it ran and silence this
                    // request's error events, so it is cancelled first.
                    if(retryHandler != null){
                        retryHandler.removeCallbacks(loadADRunnable);
                    }
                    // Status 2 makes the cache handler post this request's success or failure to
                    // listeners.
                    currentADStatus = 2;
                    loadVideoADCache(activity,codeId);
                }else{
                    EmarLogger.i(TAG,"有缓存，回调js");
                    // A completed cache is reported as ready immediately, and nothing is loaded.
                    ListenerManager.getInstance().postNoADEvent(2,0);
                    ListenerManager.getInstance().postWebEvent(2, 2);
                    /***************************上传中奖信息**************************/
                    UniversalNetUtil.get(ShareUtils.getString("lotteryUrl"));
                }
            }else{
                // Status 4 stops late cache-path load errors from scheduling retries. It stays in
                // place until the next loadVideoADPre sets 1.
                currentADStatus = 4;
                // Assumes a cached ad exists; if ttRewardVideoCacheObj is null the reflective call
                // throws and showRewardVideo logs it and reports the failure.
                showRewardVideo(activity,ttRewardVideoCacheObj);
            }
        }else{
            //不能来回切换是否缓存，否则存在ttRewardVideoObj未null，且 hasCache未true的情况
            if(!showAD){
                // Dropping any earlier live ad makes this readiness request load a fresh one.
                reset();
            }
            loadRewardVideoAd(activity,codeId);
        }
    }

    /**
     * Shows the stored live ad when one exists. Otherwise it starts a load whose success is only
     * reported to listeners, so showing needs a second call after onRewardVideoAdLoad.
     */
    void loadRewardVideoAd(Activity activity, String codeId) {
        if(mConfig == null){
            EmarLogger.e(TAG, "穿山甲初始化未成功");
            return;
        }
        if(ttRewardVideoObj != null){
            showRewardVideo(activity,ttRewardVideoObj);
            return;
        }
        //反射获取TTAdManager
        try {
            if(ttAdManagerObj == null){
                Class TTAdSdkClass = Class.forName("com.bytedance.sdk.openadsdk.TTAdSdk");
                Method getAdManagerMethod = TTAdSdkClass.getMethod("getAdManager");
                ttAdManagerObj = getAdManagerMethod.invoke(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The request log is uploaded even if the manager lookup failed and the load could not
        // start.
        loadRewardVideoAdReflect(codeId,ttAdManagerObj,new RewardVideoAdListenerHandle());
        UniversalNetUtil.uploadLog(new UploadInfoBean.Builder()
                .setVideoDockingMedia(2).setVideoStatus(1).setClickTime(System.currentTimeMillis()+"")
                .setSdkLogType(ADUtils.getADType(ADManager.getInstance().getCurrentAdType())).create());
    }

    /***************************预加载广告****************************/
    @Override
    public void loadVideoADPre(Context context, String codeId){
        // Unlike loadRewardVideoAD, a preload without initialization posts no events.
        if(!init){
            EmarLogger.e(TAG, "穿山甲未成功初始化");
            return;
        }
        // A flagged cache is kept as it is until onAdShow or a load error clears it.
        if(hasCache){
            return;
        }
        // The first non-empty code id is kept, so a different codeId passed here later is ignored
        // while mCodeId is set.
        if(TextUtils.isEmpty(this.mCodeId)){
            this.mCodeId = codeId;
        }
        //预加载的时候，需要将脏状态重置
        currentADStatus = 1;
        // Status 1 makes preload failures silent but retried, and the retry budget is restored to
        // three.
        requestCount = 0;
        loadVideoADCache(context,this.mCodeId);
    }




    /**********************************重置***************************/
    void reset() {
        // The cached ad object itself is kept; only the flag is cleared, so the next preload
        // replaces it.
        ttRewardVideoObj = null;
        hasCache = false;
    }

}
