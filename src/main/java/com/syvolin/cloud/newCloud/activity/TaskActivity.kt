/*
 * Runs a web task page whose JavaScript bridge, TaskApi, lets the page ask for rewarded videos
 * from four ad SDKs, share to QQ or WeChat, open a WeChat mini program and move between pages.
 * Every ad path follows one pattern: a load method stores the ad and sets a loaded flag, and the
 * watch flag makes the load callback show the ad at once when the page asked before it was ready.
 * The CompletionHandler of the latest request is kept in method and is passed "1" through its a
 * member after a video closes, is shown or is verified, or when the user comes back from a page
 * opened by taskOpenUrl. On devices whose manufacturer or brand contains "HUAWEI", status comes
 * from the upgrade info request, and the value 1 makes the playback callbacks show a floating
 * FloatCloseAdPopup, which needs the overlay permission.
 */
package com.syvolin.cloud.newCloud.activity

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.Toast
import com.ad.adManager.AdManager
import com.ad.adManager.LoadAdError
import com.ad.api.RewardAd2
import com.ad.listener.RewardAdListener2
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.dranero.reward.ads.ADListener
import com.dranero.reward.ads.yjf.YJFNoEntrance
import com.dranero.reward.error.EmarAdError
import com.dranero.reward.manager.EmarAdManager
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsRewardVideoAd
import com.kwad.sdk.api.KsScene
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.comm.util.AdError
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.uber.autodispose.AutoDispose
import com.syvolin.base.bean.BaseObserver
import com.syvolin.base.common.AppLog
import com.syvolin.cloud.R
import com.syvolin.cloud.config.ParamsConst
import com.syvolin.cloud.newCloud.CloudEnv
import com.syvolin.cloud.newCloud.CloudEnvironment
import com.syvolin.cloud.newCloud.IShareManager
import com.syvolin.cloud.newCloud.bean.AppUpgradeInfoBean
import com.syvolin.cloud.newCloud.manager.BannerUpgradeManager
import com.syvolin.cloud.newCloud.manager.CloudManager
import com.syvolin.cloud.utils.FloatWindowUtil
import com.syvolin.cloud.utils.FloatCloseAdPopup
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject
import wendu.dsbridge.CompletionHandler

/**
 * 任务页面，播放多家平台的激励视频广告
 */
open class TaskActivity : ChinaPurchaseActivity(), RewardVideoADListener {
    /**
     * Created in initID, which onCreate calls; loadChuanShanjia dereferences it with !!, so ads
     * can only be requested after onCreate.
     */
    private var mTTAdNative: TTAdNative? = null
    /**
     * Replaced by a new instance on every loadAD call, with this activity as its listener, so
     * onADLoad, onADShow and the rest always refer to the newest request.
     */
    private var rewardVideoAD: RewardVideoAD? = null
    private val TAG = "TaskActivity"

    private val taskApi = TaskApi()

    /**
     * Rewarded ad returned by AdManager for the Lr path; set in loadLr's onAdLoaded and shown by
     * showLr.
     */
    private var iRewardVideoProvider: RewardAd2? = null
    /**
     * Position ids are assigned by package name in initID; for any package other than the two
     * checked there, they keep these initial values.
     */
    private var gdt_ad_pos_id = ""
    private var gdt_ad_pot_id_chaunshnajia = ""
    private var ks_ad_pos_id = 0L
    private var lr_ad_pos_id = ""

    /**
     * Cleared by loadAD and set in onADLoad; taskShowAdVideo and the "0" branch of
     * taskShowAdVideoV2 read it to decide whether the current ad can be shown without reloading.
     */
    private var adLoaded = false
    private var videoCached = false
    /**
     * Set when the page asked for a video that was not ready yet; each load callback shows the ad
     * only if this is set and then clears it, so one request leads to at most one automatic show.
     */
    private var watch = false
    /**
     * Set by taskOpenUrl so that onResume notifies method once when the user returns from the
     * opened page.
     */
    private var isNesBack = false

    /**
     * Stays -1 until an upgrade info response arrives; only the value 1 turns on the floating
     * close popup in the playback callbacks, and on huawei or honor brands each response forces it
     * to 1.
     */
    var status:Int? = -1
    /**
     * True only from onRewardVideoCached until the cached ad is shown or a new load replaces it;
     * the TT branch of taskShowAdVideoV2 shows at once only when this is set.
     */
    private var mIsLoaded = false
    private var mttRewardVideoAd: TTRewardVideoAd? = null
    private var ksRewardVideoAd: KsRewardVideoAd? = null
    private var ksLoaded = false
    private var lrLoaded = false

    /**
     * Callback of the most recent bridge request; each new request overwrites it, so only the
     * latest caller is notified.
     */
    var method: CompletionHandler<String>? = null

    var mHasShowDownloadActive = false
    /**
     * Takes versionName up to its first underscore, e.g. "3.2.1_abc" gives "3.2.1", and fetches
     * upgrade info for it on the io scheduler, delivering on the main thread and disposing with
     * scopeProvider; an empty version or one without an underscore fetches nothing and leaves
     * status at -1.
     */
    private fun getAppVersion() {
        try {
            val packageManager = packageManager

            // getPackageName()是你当前类的包名，0代表是获取版本信息
            val packInfo =
                    packageManager?.getPackageInfo(packageName, 0)
            val version = packInfo?.versionName
            if (version.isNullOrEmpty()) {
                return
            }

            if(version.contains("_")){
                val index = version.indexOf("_")
                val resultStr = version.substring(0, index)
                BannerUpgradeManager.getInstance().fetchUpgradeInfo(resultStr)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .`as`(AutoDispose.autoDisposable(scopeProvider))
                    .subscribe(object : BaseObserver<AppUpgradeInfoBean>() {
                        override fun onNext(data: AppUpgradeInfoBean) {
                            // The response sets status first; the brand check below then overrides
                            // it with 1 on huawei or honor brands.
                            status = data.status
                            Log.i("TAG", "status：${status}")
                            if(isHuawei()){
                                status = 1
                            }
                        }

                        override fun onError(e: Throwable) {
                            super.onError(e)
                        }
                    })
            }

        } catch (e: Exception) {
            // Any exception from the package lookup or from building the subscription is printed
            // and swallowed, leaving status unchanged.
            e.printStackTrace()
        }
    }
    /**
     * Opens the overlay permission screen for this package with request code 2021, which
     * onActivityResult checks; below API 23, or when no activity handles the intent, only the
     * permission_suspend message is shown.
     */
    private fun goSettingPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                val intent = Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:$packageName")
                )
                startActivityForResult(intent, 2021)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
                helper.showMessage(R.string.permission_suspend)
            }
        } else {
            helper.showMessage(R.string.permission_suspend)
        }
    }
    /**
     * Must run before any ad load, which is why onCreate calls it.
     */
    private fun initID() {
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(this)
        if (TextUtils.equals(packageName, "com.yunyi.smartcamera")) {
            AppLog.logger.e("===", "==111")
            gdt_ad_pos_id = "GDT_AD_POS_ID_1"
            gdt_ad_pot_id_chaunshnajia = "CSJ_AD_CODE_ID_1"
            ks_ad_pos_id = 6847000006L
            lr_ad_pos_id = "LR_POS_1"
        }
        if (TextUtils.equals(packageName, "com.dorvania.yicamera")) {
            AppLog.logger.e("===", "==222")
            gdt_ad_pos_id = "GDT_AD_POS_ID_2"
            gdt_ad_pot_id_chaunshnajia = "CSJ_AD_CODE_ID_2"
            lr_ad_pos_id = "LR_POS_2"
            ks_ad_pos_id = 6847000002L
        }
        // This check is case sensitive and only matches "HUAWEI", unlike isHuawei, which
        // lowercases the brand and also accepts honor.
        if (Build.MANUFACTURER.contains("HUAWEI") || Build.BRAND.contains("HUAWEI")) {
            BannerUpgradeManager.getInstance().register()
            getAppVersion()
        }
    }

    /**
     * Lowercases Build.BRAND with the default locale, so "HUAWEI" and "Huawei" both match, as does
     * any brand containing "honor".
     */
    open fun isHuawei(): Boolean {
        val brand = Build.BRAND.toString()
        val huawei = brand.lowercase(Locale.getDefault())
        return huawei.contains("huawei") || huawei.contains("honor")
    }

    /**
     * Resets adLoaded and videoCached before loadAD so a stale true value from the replaced ad
     * can't be used; the result arrives in onADLoad or onError.
     */
    private fun loadAD() {
        AppLog.logger.d(TAG, "packageName:$packageName")
        AppLog.logger.d(TAG, "gdt_ad_pos_id:$gdt_ad_pos_id")
        rewardVideoAD = RewardVideoAD(this, gdt_ad_pos_id, this)
        adLoaded = false
        videoCached = false
        rewardVideoAD?.loadAD()
    }

    /**
     * Requests a vertical TT rewarded video with a 500 by 500 express size and the current user's
     * account as user id; the ad is stored on load, but it only becomes showable when
     * onRewardVideoCached sets mIsLoaded.
     */
    fun loadChuanShanjia() {
        val templateView = 500f
        val adSlot = AdSlot.Builder() //广告位id
                .setCodeId(gdt_ad_pot_id_chaunshnajia)
                .setExpressViewAcceptedSize(templateView, templateView)
                .setUserID(httpEngine.getUser().geAccount())
                .setMediaExtra("media_extra") // 横竖屏控制
                .setOrientation(TTAdConstant.VERTICAL)
                .build()
        mTTAdNative!!.loadRewardVideoAd(adSlot, object : TTAdNative.RewardVideoAdListener {
            override fun onError(i: Int, s: String) {
                // Hides the loading shown by taskShowAdVideoV2; the page's callback is not
                // notified of the failure.
                dismissLoading()
                AppLog.logger.e("===", "= onError==" + i + "=message=" + s)
            }

            override fun onRewardVideoAdLoad(rewardVideoAd: TTRewardVideoAd?) {
                // mIsLoaded stays false until the video is cached, so a request arriving between
                // load and cache sets watch and waits.
                mIsLoaded = false
                mttRewardVideoAd = rewardVideoAd
                mttRewardVideoAd!!.setRewardAdInteractionListener(ChuanShanJiaRewardListener(this@TaskActivity))
                mttRewardVideoAd!!.setDownloadListener(ChuanShanJiaDownloadListener(this@TaskActivity))
            }

            override fun onRewardVideoCached() {
            }

            override fun onRewardVideoCached(rewardVideoAd: TTRewardVideoAd?) {
                AppLog.logger.e("===", "= onRewardVideoCached==")
                mIsLoaded = true
                // Shows the video only when a page request is waiting; otherwise it stays stored
                // until the next TT request.
                if(watch && mttRewardVideoAd != null){
                    dismissLoading()
                    mttRewardVideoAd?.showRewardVideoAd(this@TaskActivity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test")
                    watch = false
                }
            }
        })
    }

    /**
     * Clears ksLoaded before requesting, so a request that arrives during the load starts a new
     * load rather than showing a stale ad.
     */
    private fun loadKs(){
        ksLoaded = false
        var scene = KsScene.Builder(ks_ad_pos_id).build()
        KsAdSDK.getLoadManager().loadRewardVideoAd(scene, object : KsLoadManager.RewardVideoAdListener {
            fun onRequestResult(adNumber: Int) {
                AppLog.logger.e(TAG, "load ks 激励视频⼴告请求填充 ${adNumber} ")
            }

            override fun onError(code: Int, msg: String?) {
                dismissLoading()
                AppLog.logger.e(TAG, "load ks error ${code} ${msg}")
            }

            override fun onRewardVideoAdLoad(ads: MutableList<KsRewardVideoAd>?) {
                AppLog.logger.e(TAG, "load ks 激励视频⼴告请求填充回调 ${ads} ")
                // Only the first ad of a non-empty list is kept; a null or empty list leaves
                // ksLoaded false.
                if(ads != null && ads.size > 0){
                    ksRewardVideoAd = ads.get(0)
                    ksLoaded = true
                    if(watch){
                        dismissLoading()
                        showKs()
                    }
                }
                
            }

        })
    }

    /**
     * The listener covers both loading and playback: onAdLoaded stores the ad and shows it if
     * watch is set, onAdShow starts the next load and notifies method, and onAdSkip removes the
     * floating popup.
     */
    private fun loadLr(){
        AdManager.getInstance().loadAd(this, lr_ad_pos_id, object : RewardAdListener2 {
            override fun onAdLoaded(rewardAd: RewardAd2?) {
                if (rewardAd != null) {
                    iRewardVideoProvider = rewardAd
                    lrLoaded = true
                    if (watch) {
                        dismissLoading()
                        showLr()
                    }
                }
            }

            override fun onAdError(error: LoadAdError?) {
                dismissLoading()
                AppLog.logger.e(TAG, "load lr error ${error}")
            }

            override fun onAdError(ad: RewardAd2?) {
                AppLog.logger.e(TAG, "load lr onVideoCached ")
            }

            override fun onAdShow() {
                try {
                    // Starts loading the next ad while this one is showing, so the following
                    // request can usually be served from the stored ad.
                    loadLr()
                    method?.let {
                        it.a("1")
                    }
                } catch (e: Exception) {
                    AppLog.logger.e(TAG, "= onAdClose=e=" + e)
                }
            }
            override fun onAdClicked() {

            }

            override fun onAdClosed() {

            }

            override fun onAdSkip() {
                windowUtils?.dismiss()
            }

            // With status 1 the floating skip window appears on reward verification. onAdSkip,
            // which the mediation calls when the video closes, removes it.
            override fun onRewardVerify() {
                if(status == 1){
                    showCloseSkip()
                }
            }
        });
    }
    /**
     * Holds at most one popup: showCloseSkip dismisses the previous one before creating the next,
     * and the video end callbacks dismiss it.
     */
    var windowUtils: FloatCloseAdPopup? = null
    /**
     * Without the overlay permission, no popup is shown for this video; the user is sent to the
     * settings screen instead.
     */
    fun showCloseSkip(){
        if (FloatWindowUtil.checkFloatWindowPermission(applicationContext)) {
            windowUtils?.dismiss()
            windowUtils = FloatCloseAdPopup(this, pagePath)
            if(windowUtils != null){
                windowUtils?.show()
            }
        }else{
            goSettingPermission()
        }
    }
    /**
     * Shows only an ad that is not null and reports isAdEnable; otherwise nothing happens, watch
     * stays as it was and the loading shown by the caller stays visible.
     */
    private fun showKs(){
        if(ksRewardVideoAd != null){
            if(ksRewardVideoAd!!.isAdEnable){
                watch = false
                ksRewardVideoAd?.setRewardAdInteractionListener(object:KsRewardVideoAd.RewardAdInteractionListener{
                    override fun onAdClicked() {
                    }

                    override fun onPageDismiss() {
                        windowUtils?.dismiss()
                    }

                    override fun onRewardStepVerify(stepType: Int, stepStatus: Int) {
                    }

                    // On verification it starts loading the next Ks ad and notifies method, so the
                    // page learns of the reward while the video may still be on screen.
                    override fun onRewardVerify() {
                        try {
                            loadKs()
                            method?.let {
                                it.a("1")
                            }
                        } catch (e: Exception) {
                            AppLog.logger.e(TAG, "= onAdClose=e=" + e)
                        }
                    }

                    override fun onVideoPlayEnd() {
                    }

                    override fun onVideoPlayError(code: Int, extra: Int) {
                        AppLog.logger.e(TAG, "ks play error ${code}  ${extra}")
                    }

                    // With status 1 the floating popup appears as playback starts; onPageDismiss
                    // removes it when the ad page closes.
                    override fun onVideoPlayStart() {
                        if(status == 1){
                            showCloseSkip()
                        }
                    }

                    override fun onVideoSkipToEnd(playDuration: Long) {
                        AppLog.logger.e(TAG, "激励视频广告跳过播放完成 ${playDuration} ")
                    }

                })
                ksRewardVideoAd?.showRewardVideoAd(this, null)
            }

        }
    }
    /**
     * Shows the stored Lr ad and clears watch; lrLoaded is not reset here, so the stored ad counts
     * as available until onAdLoaded replaces it.
     */
    private fun showLr(){
        if(iRewardVideoProvider != null){
            watch = false
            iRewardVideoProvider?.show4(this, null);
        }
    }


    /**
     * Returning taskApi gives the web page the TaskApi methods in addition to those of
     * PurchaseApi.
     */
    override fun getJsApi(): JsApi {
        AppLog.logger.d(TAG, "use task js api")
        return taskApi
    }

    override fun onADClick() {
        AppLog.logger.d(TAG, "ad click")
    }

    /**
     * Starts the next GDT load as soon as a video closes, then notifies method.
     */
    override fun onADClose() {
        AppLog.logger.d(TAG, "ad close")
        loadAD()
        method?.let {
            it.a("1")
        }
    }

    override fun onADExpose() {
        AppLog.logger.d(TAG, "ad expose")
    }

    /**
     * Reached after loadAD; when a page request is waiting, the ad is shown right away and watch
     * is cleared so it is not shown twice.
     */
    override fun onADLoad() {
        AppLog.logger.d(TAG, "ad load")
        adLoaded = true
        if (watch && rewardVideoAD != null) {
            dismissLoading()
            watch = false
            rewardVideoAD!!.showAD()
            AppLog.logger.d(TAG, "show ad onload")
        }
    }

    /**
     * With status 1 the floating popup appears when the GDT video is shown; onReward and
     * onVideoComplete dismiss it.
     */
    override fun onADShow() {
        AppLog.logger.d(TAG, "ad show")
        if(status == 1){
            showCloseSkip()
        }
    }

    /**
     * Handles the return from goSettingPermission; if the permission is still missing, the same
     * message is shown again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 2021) {
            if (!FloatWindowUtil.checkFloatWindowPermission(
                            applicationContext
                    )
            ) {
                helper.showMessage(R.string.permission_suspend)
            }
        }
    }

    /**
     * Returns true only if an installed package is named exactly "com.tencent.mm"; a null package
     * list counts as not installed.
     */
    fun isWeixinAvilible(context: Context): Boolean {
        val packageManager: PackageManager = context.getPackageManager()
        val pinfo: List<PackageInfo>? = packageManager.getInstalledPackages(0)
        if (pinfo != null) {
            for (i in pinfo.indices) {
                val pn: String? = pinfo.get(i).packageName
                if (pn.equals("com.tencent.mm")) {
                    return true
                }
            }
        }
        return false
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initID()
    }

    /**
     * GDT load failure: hides the loading indicator and only logs the error code; method is not
     * called.
     */
    override fun onError(error: AdError?) {
        dismissLoading()
        AppLog.logger.e(
                TAG, "load video ads error code =  " + (error?.errorCode) + " msg = " + error?.errorMsg
        )
    }

    /**
     * Notifies method only once per taskOpenUrl and only when method is set; if method is null,
     * isNesBack stays true for a later resume.
     */
    override fun onResume() {
        super.onResume()
        if (isNesBack) {
            if(method != null){
                isNesBack = false
                method?.let {
                    it.a("1")
                }
            }
        }
    }

    /**
     * Reward reached: with status 1 the floating popup is removed here.
     */
    override fun onReward(map: MutableMap<String, Any?>?) {
        if(status == 1){
            windowUtils?.dismiss()
        }
        AppLog.logger.d(TAG, "ad reward")
    }

    override fun onVideoCached() {
        AppLog.logger.d(TAG, "ad video cached")
    }

    override fun onVideoComplete() {
        if(status == 1){
            windowUtils?.dismiss()
        }
        AppLog.logger.d(TAG, "video show")
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?) {
        if(url != null){
            if(url.contains("yiiot://app/ad-yjf")){
                yiStatistic.create(this).event("YJFAd").send()
                if(CloudEnv.AppConfig.getShareManager() != null){
                    CloudEnv.AppConfig.getShareManager()!!.initGdtAd(applicationContext)
                    CloudEnv.AppConfig.getShareManager()!!.initCsjAd(applicationContext)
                }

                EmarAdManager.getInstance()
                        .init(applicationContext, "YJF_APP_ID")
                        .isLogSwitch(true)
                val baoliang = YJFNoEntrance(this, 9438)
                baoliang.setShowStatusBar(true)
                baoliang.setOnLoginListener(YjfLoginListener(baoliang))
                baoliang.load(object : ADListener {
                    override fun onADLoaded() {
                        yiStatistic.create(this@TaskActivity).event("YJFAdSuccess").send()
                        AppLog.logger.e(TAG, "onLoaded")
                    }

                    override fun onNoAd(errorCode: EmarAdError) {
                        yiStatistic.create(this@TaskActivity).event("YJFAdFail").send()
                        AppLog.logger.e(TAG, "onNoAd:" + errorCode)
                    }
                })
            }
        }
    }

    /**
     * Bridge methods run off the main thread, so every method that touches views, intents or
     * activity state goes through runOnUiThread.
     */
    inner class TaskApi : PurchaseApi() {

        @JavascriptInterface
        @Throws(JSONException::class)
        fun toWXMiniProgram(any: Any) {
            if(any.toString().length > 0){
                Log.i("TAG", "any：${any}")
                var obs = JSONObject(any.toString())
                var vid: String = obs.getString("id")
                var vpath: String = obs.getString("path")
                if(vid.isNullOrEmpty()){
                    return
                }
                // WeChat's launcher is opened first; a failure only shows a toast, and the mini
                // program request below is still sent.
                try {
                    var intent: Intent = Intent(Intent.ACTION_MAIN)
                    var cmp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.component = cmp
                    this@TaskActivity.startActivity(intent)
                }catch (e: Exception){
                    Toast.makeText(this@TaskActivity, R.string.cloud_order_pay_no_install_weixin, Toast.LENGTH_SHORT).show()
                }

                var appid:String = ""
                // The WeChat app id depends on the app flavor: the NEUTRAL flavor uses one value,
                // every other flavor the other.
                if(CloudEnvironment.getAppFlavor() == ParamsConst.NEUTRAL){
                    appid = "WX_APP_ID_1"
                }else{
                    appid = "WX_APP_ID_2"
                }
                var iwxapi: IWXAPI = WXAPIFactory.createWXAPI(this@TaskActivity, appid);
                var req: WXLaunchMiniProgram.Req = WXLaunchMiniProgram.Req();
                req.userName = vid
                // A missing or empty path becomes an empty path, so only the mini program's
                // username is passed.
                if(vpath.isNullOrEmpty()){
                    req.path = ""
                }else{
                    req.path = vpath
                }
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
// 可选打开 开发版，体验版和正式版
                iwxapi.sendReq(req);
            }
        }

        @JavascriptInterface
        override fun startNewPage(pagePath: Any) {
            runOnUiThread {
                val intent = Intent(this@TaskActivity, TaskActivity::class.java)
                val path = pagePath.toString()
                intent.putExtra("path", path)
                startActivity(intent)
            }
        }

        @JavascriptInterface
        override fun toAppDeviceListPage(pagePath: Any) {
            runOnUiThread {
                setResult(10, intent);
                finish()
            }
        }

        @JavascriptInterface
        fun toAppAlertListPage(pagePath: Any) {
            runOnUiThread {
                setResult(20, intent);
                finish()
            }
        }

        @JavascriptInterface
        fun taskShowAdVideo(
                platform: Any,
                callback: CompletionHandler<String>
        ) {
            // Without the overlay permission, only devices whose manufacturer or brand contains
            // "HUAWEI" are sent to settings and the request is dropped; other devices go on
            // without the permission.
            if (!FloatWindowUtil.checkFloatWindowPermission(
                            applicationContext
                    )
            ) {
                if (Build.MANUFACTURER.contains("HUAWEI")) {
                    goSettingPermission()
                    return
                } else if (Build.BRAND.contains("HUAWEI")) {
                    goSettingPermission()
                    return
                }
            }
            runOnUiThread {
                showLoading()
                method = callback
                try {
                    // A loaded, unshown ad is reused only if it is more than one second from
                    // expiry: with expireTimestamp 50000 and now 49500, 49500 < 49000 is false, so
                    // the ad is reloaded; both values use the elapsedRealtime clock.
                    if (adLoaded && rewardVideoAD != null && !rewardVideoAD!!.hasShown()) {
                        val current = SystemClock.elapsedRealtime()
                        if (current < rewardVideoAD!!.expireTimestamp - 1000) {
                            dismissLoading()
                            AppLog.logger.d(TAG, "show ad onclick")
                            watch = false
                            rewardVideoAD!!.showAD()
                            return@runOnUiThread
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // No usable ad: watch makes onADLoad show the new ad as soon as it arrives.
                watch = true
                loadAD()
            }
        }

        @JavascriptInterface
        fun taskShowAdVideoV2(
            platform: Any,
            callback: CompletionHandler<String>
        ) {
            if (!FloatWindowUtil.checkFloatWindowPermission(
                            applicationContext
                    )
            ) {
                if (Build.MANUFACTURER.contains("HUAWEI")) {
                    goSettingPermission()
                    return
                } else if (Build.BRAND.contains("HUAWEI")) {
                    goSettingPermission()
                    return
                }
            }
            runOnUiThread {
                showLoading()
                method = callback

                platform.toString()
                var obs = JSONObject(platform.toString())
                // Same reuse rule as taskShowAdVideo: an unshown GDT ad more than one second from
                // expiry is shown, otherwise a new load starts with watch set.
                if(TextUtils.equals(obs.getString("platform"), "0")){
                    if(CloudEnv.AppConfig.getShareManager() != null){
                        CloudEnv.AppConfig.getShareManager()!!.initGdtAd(applicationContext)
                    }
                    try {
                        if (adLoaded && rewardVideoAD != null && !rewardVideoAD!!.hasShown()) {
                            val current = SystemClock.elapsedRealtime()
                            if (current < rewardVideoAD!!.expireTimestamp - 1000) {
                                dismissLoading()
                                AppLog.logger.d(TAG, "show ad onclick")
                                watch = false
                                rewardVideoAD!!.showAD()
                                return@runOnUiThread
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    watch = true
                    loadAD()
                }else if(TextUtils.equals(obs.getString("platform"), "2")){
                    if(CloudEnv.AppConfig.getShareManager() != null){
                        CloudEnv.AppConfig.getShareManager()!!.initKsAd(applicationContext)
                    }
                    // A stored Ks ad is shown at once only if it is still enabled; otherwise watch
                    // is set so loadKs shows the new ad on arrival.
                    if(ksLoaded && ksRewardVideoAd != null && ksRewardVideoAd!!.isAdEnable){
                        dismissLoading()
                        showKs()
                        return@runOnUiThread
                    }
                    watch = true
                    loadKs()
                }else if(TextUtils.equals(obs.getString("platform"), "3")){
                    // The Lr branch sets up all four SDKs through the share manager before its own
                    // ad is used.
                    if(CloudEnv.AppConfig.getShareManager() != null){
                        CloudEnv.AppConfig.getShareManager()!!.initCsjAd(applicationContext)
                        CloudEnv.AppConfig.getShareManager()!!.initGdtAd(applicationContext)
                        CloudEnv.AppConfig.getShareManager()!!.initKsAd(applicationContext)
                        AppLog.logger.e(TAG, "lanren start")
                        CloudEnv.AppConfig.getShareManager()!!.initLrAd(applicationContext)
                        AppLog.logger.e(TAG, "lanren end")
                    }

                    // A stored Lr ad is shown at once; otherwise watch lets onAdLoaded show the
                    // new one.
                    if(lrLoaded && iRewardVideoProvider != null){
                        dismissLoading()
                        showLr()
                        return@runOnUiThread
                    }
                    watch = true
                    loadLr()
                }else{
                    if(CloudEnv.AppConfig.getShareManager() != null){
                        CloudEnv.AppConfig.getShareManager()!!.initCsjAd(applicationContext)
                    }

                    // After a cached video is shown, a new load starts with watch cleared, so the
                    // next video is only stored when it is cached.
                    if(mttRewardVideoAd != null && mIsLoaded){
                        dismissLoading()
                        mttRewardVideoAd?.showRewardVideoAd(this@TaskActivity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test")
                        mIsLoaded = false
                        watch = false
                    }else{
                        // With watch set, onRewardVideoCached of the load started below shows the
                        // video once it is cached.
                        watch = true
                    }
                    loadChuanShanjia()
                }


            }
        }

        @JavascriptInterface
        fun taskQQShare(message: Any) {
            runOnUiThread {
                val obs = JSONObject(message.toString())
                AppLog.logger.e(TAG, "start share to qq $obs")
                val shareManager = CloudEnv.AppConfig.getShareManager()
                if(shareManager != null){
                    shareManager.share(
                            this@TaskActivity,
                            IShareManager.ShareType.TYPE_QQ,
                            "",
                            obs.getString("content"),
                            obs.getString("url")
                    )
                }

            }
        }

        @JavascriptInterface
        fun taskWechatShare(message: Any) {
            runOnUiThread {
                val isWeixinAvilible = isWeixinAvilible(baseContext)
                if (!isWeixinAvilible) {
                    helper.showMessage(R.string.cloud_order_pay_no_install_weixin)
                    return@runOnUiThread
                }
                val obs = JSONObject(message.toString())
                AppLog.logger.e(TAG, "start share to wechat $obs")
                val cmb = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                // 剪切板的数据对象
                val clipData = ClipData.newPlainText(null, obs.getString("content") + obs.getString("url"))
                cmb.setPrimaryClip(clipData)
                try {
                    var intent: Intent = Intent(Intent.ACTION_MAIN);
                    var cmp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.component = cmp
                    this@TaskActivity.startActivity(intent)
                }catch (e: ActivityNotFoundException){
                    helper.showMessage(R.string.cloud_order_pay_no_install_weixin)
                }

            }
        }

        @JavascriptInterface
        fun taskOpenUrl(
                pagePath: Any,
                callback: CompletionHandler<String>
        ) {
            runOnUiThread {
                val intent = Intent(this@TaskActivity, TaskActivity::class.java)
                intent.putExtra("path", pagePath.toString())
                startActivity(intent)
                method = callback
                isNesBack = true
            }
        }

        @JavascriptInterface
        override fun taskGoCloudManager(message: Any) {
            runOnUiThread {
                if (userDataSource.isLoggedIn) {
                    CloudManager.getInstance().openCloudManagement()
                } else {
                    val intent = Intent(this@TaskActivity, CloudManagementActivity::class.java)
                    startActivity(intent)
                }
            }
        }
    }
}
