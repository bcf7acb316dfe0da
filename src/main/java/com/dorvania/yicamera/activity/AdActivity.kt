/*
 * Shows one interstitial ad from the Mimo SDK on a splash-themed screen and closes the screen when
 * the ad is closed, when loading fails, or after six seconds, whichever comes first. onCreate
 * starts the timeout, reads the banner bean from the intent and calls loadXiaomiSlot. That method
 * initializes the SDK, loads the ad and, once it loads, shows it with a listener that reports
 * exposure, sends clicks to sdkClick and finishes on close. The timeout, the close callback and
 * onDestroy share mInterstitialAd, and each of them destroys it.
 */
package com.dorvania.yicamera.activity


import com.syvolin.base.ui.BaseActivity
import android.os.Bundle
import android.util.Log
import com.dorvania.yicamera.AntsApplication
import com.dorvania.yicamera.R
import com.dorvania.yicamera.base.StatisticHelper
import com.dorvania.yicamera.constants.ServiceCredentials
import com.dorvania.yicamera.db.AdsManager
import com.miui.zeus.mimo.sdk.InterstitialAd
import com.miui.zeus.mimo.sdk.MimoSdk
import com.uber.autodispose.AutoDispose.autoDisposable
import com.syvolin.base.bean.BaseObserver
import com.syvolin.cloud.newCloud.bean.BannerDetailInfo
import com.syvolin.log.AntsLog
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

class AdActivity : BaseActivity() {

    val TAG: String = "AdActivity"

    /**
     * Stays null until loadXiaomiSlot runs and is reset to null in onDestroy, so the null-safe
     * calls on it do nothing after teardown.
     */
    var mInterstitialAd: InterstitialAd? = null

    /**
     * Used only by sdkClick; stays null when the intent carries no such extra.
     */
    private var screen: BannerDetailInfo.BannerDetailBean? = null

    private val map = HashMap<String, String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTheme(R.style.SplashTheme)
        setContentView(R.layout.activity_splash)

        // Emits once after six seconds and then finishes even if the ad is still on screen;
        // autoDisposable ties the subscription to scopeProvider, so it is not delivered once that
        // scope ends.
        Observable.timer(6, TimeUnit.SECONDS)
                .`as`(autoDisposable(scopeProvider))
                .subscribe(object : BaseObserver<Long>() {
                    override fun onNext(t: Long) {
                        mInterstitialAd?.let {
                            it.destroy()
                        }
                        finish()
                    }
                })

        try {
            // A missing extra gives null, but an extra of another type throws ClassCastException,
            // so loadXiaomiSlot is skipped and only the timeout closes the screen.
            screen = intent.getSerializableExtra("ca-app-pub-0000000000000000/0000000000") as BannerDetailInfo.BannerDetailBean?
            loadXiaomiSlot()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 加载并展示小米插屏广告
     */
    private fun loadXiaomiSlot() {
        // Reports every load attempt before the SDK is touched, so the attempt count includes
        // loads that later fail.
        StatisticHelper.reportEvent(this, "XMSlotAd", map)

        MimoSdk.init(AntsApplication.getAntsApplication())
        mInterstitialAd = InterstitialAd()
        mInterstitialAd?.loadAd(ServiceCredentials.projectSecret, object : InterstitialAd.InterstitialAdLoadListener{
            // Load failures report XMSlotAdFail with an empty map and close the screen at once
            // instead of waiting for the timeout.
            override fun onAdLoadFailed(i: Int, errorMsg: String) {
                Log.e(TAG, "onXiaomiAdLoadFailed errorMsg=$errorMsg")
                val map = HashMap<String, String>()
                StatisticHelper.reportEvent(this@AdActivity, "XMSlotAdFail", map)
                finish()
            }

            override fun onAdLoadSuccess() {

                AntsLog.d(TAG, "onXiaomiAdLoaded")

                mInterstitialAd?.let {
                    it.show(this@AdActivity, object : InterstitialAd.InterstitialAdInteractionListener{
                        override fun onVideoStart() {

                        }

                        override fun onRenderFail(i: Int, s: String) {

                        }

                        override fun onAdShow() {
                            val map = HashMap<String, String>()
                            StatisticHelper.reportEvent(this@AdActivity, "XMSlotAdSuccess", map)
                            AntsLog.d(TAG, "onXiaomiAdExpose")
                        }

                        override fun onVideoEnd() {

                        }

                        override fun onAdClosed() {
                            // finish only schedules teardown, so destroying the ad right after it
                            // still runs on a live instance.
                            finish()
                            AntsLog.d(TAG, "onXmSlotAdClose")
                            mInterstitialAd?.let {
                                it.destroy()
                            }
                        }

                        override fun onVideoPause() {

                        }

                        override fun onVideoResume() {

                        }

                        override fun onAdClick() {
                            sdkClick()
                        }
                    })
                }
            }
        })
    }

    private fun loadLanrenSlot() {
    }

    fun sdkClick() {
        screen?.let {
            // Does nothing when no banner bean arrived; otherwise it requests the ad URL by the
            // bean's id as a string.
            AdsManager.requestAdUrl(it.getId().toString())
        }
    }

    override fun onDestroy() {
        mInterstitialAd?.destroy()
        mInterstitialAd = null
        super.onDestroy()
    }

}
