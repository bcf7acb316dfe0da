/*
 * Singleton that bootstraps the ad SDK: init keeps the application context, hooks activity
 * lifecycle events and asks the media-init endpoint for configuration, whose reply decides which
 * third-party ad managers are created and what is saved through ShareUtils. Afterwards it holds
 * shared state: user id, the ad currently in play, filter settings and the managers, creating
 * HdtManager, AppParamManager and ADFilterBean lazily if asked before init has built them. User-id
 * listeners sit in a static list and fire once on the next real id change.
 */
package com.dranero.reward.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dranero.reward.ADConfig;
import com.dranero.reward.EmarConstance;
import com.dranero.reward.ImageLoader.ImageLoader;
import com.dranero.reward.bean.ADFilterBean;
import com.dranero.reward.bean.InitAdBean;
import com.dranero.reward.bean.InitBean;
import com.dranero.reward.bean.PhoneInfoBean;
import com.dranero.reward.bean.TertiaryBean;
import com.dranero.reward.bean.VideoPlayBean;
import com.dranero.reward.http.Kalle;
import com.dranero.reward.http.simple.SimpleCallback;
import com.dranero.reward.http.simple.SimpleResponse;
import com.dranero.reward.http.simple.SimpleUrlRequest;
import com.dranero.reward.listener.ListenerManager;
import com.dranero.reward.listener.OnLoginListener;
import com.dranero.reward.listener.RefreshUserIdListener;
import com.dranero.reward.network.RequestApi;
import com.dranero.reward.network.down.DownloadFinishNotifyListener;
import com.dranero.reward.network.down.NotifyDownloadManager;
import com.dranero.reward.type.ADType;
import com.dranero.reward.util.AppSigning;
import com.dranero.reward.util.AppUtils;
import com.dranero.reward.util.EmarLogger;
import com.dranero.reward.util.JsonUtils;
import com.dranero.reward.util.ShareUtils;
import com.dranero.reward.util.UniversalNetUtil;
import com.dranero.reward.view.EmarWebActivity;

import java.util.ArrayList;
import java.util.List;

public final class ADManager {
    /**
     * Static pending list; setUserId calls each listener once and then empties the list, so a
     * listener must re-register to hear a later change.
     */
    private static List<RefreshUserIdListener> needRefreshListeners = new ArrayList<>();
    private Context mContext;
    private ADFilterBean filterBean;
    private String mUserId;
    private ADType currentAdType;
    private String currentAdId;
    private String currentAdJson;
    private String currentAdZoneShowTag;
    private ImageLoader mImageLoader;
    private AppParamManager mAppParamManager;
    private IManager mGdtManager;
    private IManager mCsjManager;
    private HdtManager mHdtManager;
    /**
     * Set only in initManager when a non-null config arrives; the 302 reply path leaves it false.
     */
    private boolean initThirdSDK = false;

    private ADManager() {
    }

    private static class Instance {
        private static ADManager instance = new ADManager();
    }

    public static ADManager getInstance() {
        return Instance.instance;
    }

    /**
     * Keeps the application context, follows the app's activities and asks the server for the
     * media's init data.
     */
    void init(Context context, String mediaId) {
        // mContext must be set first because registerAppLifecycle and getInitData both read it.
        mContext = context.getApplicationContext();
        registerAppLifecycle(mContext);
        getInitData(mediaId);
    }

    private void registerAppLifecycle(Context context){
        if (context instanceof Application){
            ((Application)context).registerActivityLifecycleCallbacks(new MyLifecycle());
        }
    }

    /**
     * Tracks whether the app is in the foreground by counting started activities and reports
     * changes to web activities through ListenerManager.postWebEvent with type 3.
     */
    private static class MyLifecycle implements Application.ActivityLifecycleCallbacks{
        private boolean backed;
        /**
         * Started minus stopped; it drops to zero when every started activity has stopped.
         */
        private int startCount;
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Created and resumed both record the activity, so AppUtils holds the latest one
            // brought forward.
            AppUtils.setCurrentActivity(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startCount++;
            // Return to foreground is reported only when the activity that starts is an
            // EmarWebActivity, matched by simple class name; if another starts first, backed stays
            // true until one does. Example: the sole activity stops, count 0, postWebEvent(3,0);
            // an EmarWebActivity then starts, count 1, postWebEvent(3,1).
            if (backed&&"EmarWebActivity".equals(activity.getClass().getSimpleName())){
                backed=false;
                ListenerManager.getInstance().postWebEvent(3,1);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            AppUtils.setCurrentActivity(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            startCount--;
            if (startCount==0){
                backed=true;
                ListenerManager.getInstance().postWebEvent(3,0);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // The current activity is cleared only when the stored one is destroyed.
            if (activity == AppUtils.getCurrentActivity()) {
                AppUtils.setCurrentActivity(null);
            }
        }
    }

    private void getInitData(String mediaId) {
        // Sends package name, media id, the app's SHA-1 signature and the Android id; each is read
        // through mContext or PhoneInfoBean.
        SimpleUrlRequest.Api key = Kalle.get(RequestApi.getInstance().mediaInit())
                .param("package_name", AppUtils.getPackageName(mContext))
                .param("media_id", mediaId)
                .param("sha1",AppSigning.getSha1(mContext))
                .param("device_id",PhoneInfoBean.getAndroidId());

        key.perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                // A failed response or null body is only logged: no config is saved and the app
                // list is not fetched.
                if (response.isSucceed() && response.succeed()!=null) {
                    ADConfig config = new ADConfig();
                    config.setMedia_id(mediaId);
                    InitAdBean adBean = JsonUtils.parseJsonStringToObject(response.succeed(), InitAdBean.class);
                    // An unparsable body also returns early, skipping saveADConfig and getAppList.
                    if (adBean==null){
                        EmarLogger.e("SDK初始化数据缺失:"+response.succeed());
                        return;
                    }

                    if (adBean.getCode() == 200 && adBean.getData()!=null) {
                        InitBean initBean = adBean.getData();
                        config.setDomain(initBean.getDomain());
                        // Tertiary id 1 supplies the Gdt app id and 2 the Csj app id; other ids
                        // are ignored, and a later entry with the same id overwrites an earlier
                        // one.
                        if (initBean.getTertiary()!=null && initBean.getTertiary().size()>0){
                            for (TertiaryBean bean : initBean.getTertiary()) {
                                if (bean.getTertiary_id()==1){
                                    config.setGdtAppId(bean.getApp_id());
                                }else if (bean.getTertiary_id()==2){
                                    config.setCsjAppId(bean.getApp_id());
                                }
                            }
                        }

                        // Called after both ids are copied into config so initManager can decide
                        // which proxies to build.
                        initManager(config);
                        if (initBean.getWatermark_url()!=null && !initBean.getWatermark_url().isEmpty()){
                            for (InitBean.LogoMark bean : initBean.getWatermark_url()) {
                                // bgp 0 is stored as "logoUrl" and any other value as "logoUrlBg";
                                // repeated entries of one kind overwrite each other.
                                if (bean.getBgp()==0){
                                    ShareUtils.putString("logoUrl",bean.getUrl());
                                }else {
                                   ShareUtils.putString("logoUrlBg",bean.getUrl());
                                }
                            }
                        }
                    }else if (adBean.getCode()==302){
                        // A 302 code builds only the HdtManager and leaves third-party SDKs
                        // uninitialised.
                        initManager(null);
                    }else {
                        EmarLogger.e("init error:"+response.failed());
                    }
                    // Reached for 200, 302 and any other code alike, so the config is saved even
                    // when it holds only the media id.
                    ShareUtils.saveADConfig(config);
                    UniversalNetUtil.getAppList();
                }else {
                    EmarLogger.e("init error:"+response.failed());
                }
            }

            @Override
            public void onException(Exception e) {
                EmarLogger.e("init net error:"+e.getMessage());
            }
        });
    }

    private void initManager(ADConfig configBean) {
        // A new HdtManager replaces any one created earlier by getHdtManager.
        mHdtManager = new HdtManager();
        if (configBean!=null){
            // Each proxy is created and initialised only when its app id is non-empty.
            if (!TextUtils.isEmpty(configBean.getGdtAppId())){
                mGdtManager =  new GdtProxy();
                mGdtManager.init(mContext,configBean);

            }

            if (!TextUtils.isEmpty(configBean.getCsjAppId())){
                mCsjManager = new CsjProxy();
                mCsjManager.init(mContext,configBean);
            }
            // Set whenever a config is passed, even if neither app id was present.
            initThirdSDK=true;
        }
    }

    public AppParamManager getAppParamManager() {
        if (mAppParamManager == null) {
            mAppParamManager = new AppParamManager();
        }
        return mAppParamManager;
    }

    public Context getContext() {
        return mContext;
    }

    public String getAppId() {
        return getAppParamManager().getAppId();
    }

    public String getAppKey() {
        return getAppParamManager().getAppKey();
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        // Empty ids and the current id are ignored, so repeated calls with the same value do not
        // consume the pending listeners.
        if (TextUtils.isEmpty(userId)||userId.equals(mUserId)){
            return;
        }
        mUserId = userId;
        if (needRefreshListeners.size()>0){
            for (RefreshUserIdListener listener : needRefreshListeners) {
             listener.refreshUserId(userId);
            }
            needRefreshListeners.clear();
        }
    }

    public ADType getCurrentAdType() {
        return currentAdType;
    }

    public void setCurrentAdType(ADType currentAdType) {
        this.currentAdType = currentAdType;
    }

    public String getCurrentAdId() {
        return currentAdId;
    }

    public void setCurrentAdId(String currentAdId) {
        this.currentAdId = currentAdId;
    }

    public String getCurrentAdJson() {
        return currentAdJson;
    }

    public void setCurrentAdJson(String currentAdJson) {
        this.currentAdJson = currentAdJson;
    }

    public String getCurrentAdZoneShowTag() {
        return currentAdZoneShowTag;
    }

    public void setCurrentAdZoneShowTag(String currentAdZoneShowTag) {
        this.currentAdZoneShowTag = currentAdZoneShowTag;
    }

    public String getUserAgent() {
        return getAppParamManager().getUserAgent();
    }

    public void setUserAgent(String userAgent) {
        // Stored under "emarUserAgent", the key AppParamManager.getUserAgent reads when its cached
        // value is empty.
        getAppParamManager().saveValue("emarUserAgent", userAgent);
    }

    public void setH5CsjPosId(String posId) {
        EmarConstance.H5_CSJ_POSID = posId;
    }

    public void setH5GdtPosId(String posId) {
        EmarConstance.H5_GDT_POSID = posId;
    }

    /**
     * 设置酬金模式
     */
    public void setPangolin_adv(int siglePrice) {
        // Created on first use by either setter or getFilterBean, so values set before the getter
        // is called are kept.
        if (filterBean == null){
            filterBean = new ADFilterBean();
        }
        filterBean.setPangolin_adv(siglePrice);
    }

    /**
     * 设置宽点广告酬金模式
     */
    public void setWide_point_adv(int siglePrice) {
        if (filterBean == null){
            filterBean = new ADFilterBean();
        }
        filterBean.setWide_point_adv(siglePrice);
    }

    public ADFilterBean getFilterBean() {
        if (filterBean == null){
            filterBean = new ADFilterBean();
        }
        return filterBean;
    }

    /**
     * 加载广点通
     */
    public void loadGdtRewardVideo(Activity activity, String posId, boolean blVideoVoiceable) {
    }

    public void loadCsjRewardVideo(Activity activity, String posId, boolean blVideoVoiceable) {
    }

    public HdtManager getHdtManager() {
        // Created lazily if initManager has not run yet; initManager later replaces it with a new
        // one.
        if (mHdtManager == null){
            mHdtManager = new HdtManager();
        }
        return mHdtManager;
    }

    public void playVideo(Context context, VideoPlayBean param) {
        this.getHdtManager().playVideo(context,param);
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public void toH5Activity(Context context, String url) {
        toH5Activity(context, url, null);
    }

    public void toH5Activity(Context context, String url, OnLoginListener listener) {
        // The url goes through ShareUtils.getActivityUrl before launch; an empty or null url only
        // logs an error and opens nothing.
        if (!TextUtils.isEmpty(url)) {
            EmarWebActivity.startWeb(context, ShareUtils.getActivityUrl(url), true, false, listener);
        } else {
            EmarLogger.e("打开web活动出错，url:"+url);
        }
    }

    public void toH5Activity(Context context, String url, boolean showBack, OnLoginListener listener) {
        if (!TextUtils.isEmpty(url)) {
            EmarWebActivity.startWeb(context, ShareUtils.getActivityUrl(url), true, false, showBack,listener);
        } else {
            EmarLogger.e("打开web活动出错，url:"+url);
        }
    }

    public boolean isInit(){
        return false;
    }

    public boolean isThirdMediaInit() {
        return false;
    }

    public IManager getGdtManager() {
        return mGdtManager;
    }

    public IManager getCsjManager(){
        return mCsjManager;
    }

    /**
     * 添加UserId 变化时的监听
     */
    public void addNeedRefreshListener(RefreshUserIdListener listener) {
        // Duplicates are not filtered, so a listener added twice is called twice on the next
        // change.
        needRefreshListeners.add(listener);
    }

    public final  void downloadApk(String url) {
        NotifyDownloadManager.getInstance(mContext,null).download(mContext, url, new DownloadFinishNotifyListener() {
            @Override
            public void notifyDownloadFinish(boolean openDirectly) {

            }
        });
    }
}
