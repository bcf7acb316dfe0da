/*
 * Runs a multi-camera player screen. It reads from the intent whether cloud playback mode is on,
 * adds a MultiPlayerFragment2 into rlPlayer, and drives a title bar that hides itself five seconds
 * after it is shown. The view model's menu and full-screen LiveData toggle the bar and the select
 * button, but only while the activity is resumed. Opening the guide, timing or introduction dialog
 * sets a flag and cancels the pending hide. A fragment lifecycle callback clears that flag when
 * the dialog pauses and re-arms the hide once no flag is left.
 */
package com.syvolin.yiplayer.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.uber.autodispose.AutoDispose
import com.syvolin.base.bean.CommonObserver
import com.syvolin.base.bean.IDeviceDataSource
import com.syvolin.base.bean.IUserDataSource
import com.syvolin.base.bean.IYiStatistic
import com.syvolin.base.ui.BaseActivity
import com.syvolin.base.util.DateUtil2
import com.syvolin.base.util.PreferenceHelper
import com.syvolin.cloud.config.ParamsConst
import com.syvolin.cloud.newCloud.CloudEnvironment
import com.syvolin.cloud.newCloud.bean.NearlysevendayBean
import com.syvolin.cloud.newCloud.bean.QuarterInfo
import com.syvolin.cloud.newCloud.bean.ServiceInfo
import com.syvolin.cloud.newCloud.manager.CloudManager
import com.syvolin.log.AntsLog
import com.syvolin.yiplayer.PlayerModuleManager
import com.syvolin.yiplayer.R
import com.syvolin.yiplayer.viewmodel.MultiPlayerViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_multi_player.*

class MutiPlayerActivity2 : MutiPlayerActivity(), View.OnClickListener {

  @Inject lateinit var yiStatistic: IYiStatistic

  @Inject lateinit var userDataSource: IUserDataSource

  @Inject lateinit var deviceDataSource: IDeviceDataSource

  // Stays false unless the launching intent carries SHOW_MULTI_CLOUD_PLAYER. It gates the timing
  // button, the guide and the introduction, and it is passed on to the fragment.
  var multiCloudPlayer: Boolean = false

  lateinit var multiPlayerViewModel: MultiPlayerViewModel

  lateinit var multiPlayerFragment2: MultiPlayerFragment2

  // Each of these flags marks an open overlay. While any of them is true, onFragmentPaused does
  // not schedule the title-bar hide.
  private var cloudExperience: Boolean = false

  private var showGuide: Boolean = false

  private var showTiming: Boolean = false

  private var showIntroduction: Boolean = false

  var playbackGuideFragment: PlaybackGuideFragment? = null

  // enabled is filled in onCreate from CloudManager, and the object is sent as the QUARTER_INFO
  // extra when the select screen opens.
  private val quarterInfo = QuarterInfo(false, "")

  override fun onCreate(savedInstanceState: Bundle?) {
    // Injection runs before the rest of onCreate, so deviceDataSource and userDataSource are set
    // before they are read below.
    PlayerModuleManager.instance.inject(this)
    super.onCreate(savedInstanceState)
    if (intent != null && intent.hasExtra(MultiPlayerFragment2.SHOW_MULTI_CLOUD_PLAYER)) {
      multiCloudPlayer = intent.getBooleanExtra(MultiPlayerFragment2.SHOW_MULTI_CLOUD_PLAYER, true)
    }

    multiPlayerViewModel = ViewModelProvider(this).get(MultiPlayerViewModel::class.java)
    multiPlayerViewModel.initScreenSize(this)
    // Changes that arrive while the activity is not resumed are dropped, not replayed later;
    // show!! throws if null is posted.
    multiPlayerViewModel.showMenuData().observe(this, Observer { show ->
      if (lifecycle.currentState == Lifecycle.State.RESUMED) {
        Log.d("MutiPlayerActivity", "-----showMenuData onchange  $show")
        showMenu(show!!)
      }
    })
    multiPlayerViewModel.fullScreenData().observe(this, Observer { fullScreen ->
      if (lifecycle.currentState == Lifecycle.State.RESUMED) {
        // Any nonzero full-screen value hides the select button; 0 shows it.
        tvSelect.visibility = if (0 != fullScreen) View.GONE else View.VISIBLE
      }
    })
    window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

    setContentView(R.layout.activity_multi_player)
    ivBack.setOnClickListener(this)
    tvTiming.setOnClickListener(this)
    tvSelect.setOnClickListener(this)
    // The timing button exists only in cloud mode.
    tvTiming.visibility = if (multiCloudPlayer) View.VISIBLE else View.GONE
    quarterInfo.enabled = CloudManager.getInstance().isQuarterEnabled()
    multiPlayerFragment2 = MultiPlayerFragment2()
    val bundle = Bundle()
    bundle.putBoolean(MultiPlayerFragment2.SHOW_MULTI_CLOUD_PLAYER, multiCloudPlayer)
    multiPlayerFragment2.arguments = bundle
    supportFragmentManager.beginTransaction().add(R.id.rlPlayer, multiPlayerFragment2).commitAllowingStateLoss()
    // Passing false means only fragments of this manager are reported, not their child fragments.
    supportFragmentManager.registerFragmentLifecycleCallbacks(fragmentLifecycleCallbacks, false)
    // In cloud mode with at least one cloud device, the guide is offered with index 0 and no
    // timing click.
    if (!deviceDataSource.getCloudDeviceList().isEmpty() && multiCloudPlayer) {
      checkAndShowGuide(0, false)
    }
    // The title bar starts visible, with the 5-second hide already scheduled.
    showMenu()
    if (multiCloudPlayer && userDataSource.isLoggedIn()) {
      playIntroduction(false)
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    supportFragmentManager?.unregisterFragmentLifecycleCallbacks(fragmentLifecycleCallbacks)
  }

  override fun onClick(v: View) {
    when (v) {
      ivBack -> {
        // Throws if fullScreenData has no value yet.
        val full = multiPlayerViewModel.fullScreenData().value!!
        // From full screen, back first returns to the grid by setting 0; only a second press
        // leaves the activity.
        if (full == 0) {
          onBackPressed()
        } else {
          multiPlayerViewModel.fullScreen(0)
        }
      }
      tvTiming -> {
        yiStatistic.create(this).event("home_multiplescreen_playback_timing").report()
        TimingPlayFragment().show(this)
        // The hide stays cancelled until the timing dialog pauses, at which point the callback
        // clears showTiming.
        handler.removeCallbacks(hideRunnable)
        showTiming = true
      }
      tvSelect -> {
        multiPlayerViewModel.setRefreshCloud(true)
        yiStatistic.create(this).event("home_multiplescreen").param("result", "home_multiplescreen_add").report()
        val intent = Intent(this, SelectMutiPlayerActivity::class.java)
        intent.putExtra("QUARTER_INFO", quarterInfo)
        startActivity(intent)
      }
    }
  }

  private val fragmentLifecycleCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
    override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
      super.onFragmentPaused(fm, f)
      AntsLog.d("MutiPlayerActivity", "f?.javaClass.simpleName = " + f.javaClass.simpleName)
      // Fragments are matched by simple class name, so any other fragment that pauses only
      // triggers the re-arm check below.
      when (f.javaClass.simpleName) {
        PlaybackGuideFragment::class.java.simpleName -> {
          playbackGuideFragment = null
          showGuide = false
        }
        TimingPlayFragment::class.java.simpleName -> {
          showTiming = false
        }
        PlaybackIntroductionFragment::class.java.simpleName -> {
          showIntroduction = false
          cloudExperience = false
        }
      }
      // For example, if the guide closes while the timing dialog is still open, showTiming is
      // still true, so no hide is posted.
      if (!showGuide && !showTiming && !showIntroduction && !cloudExperience) {
        handler.postDelayed(hideRunnable, 5000)
      }
    }
  }

  // The introduction shows the first time (while the preference is still true) or whenever
  // cloudExperience is requested. The preference is then set false, so later automatic calls from
  // onCreate skip it.
  fun playIntroduction(cloudExperience: Boolean) {
    this.cloudExperience = cloudExperience
    if (PreferenceHelper.getInstance().getBoolean("PREF_KEY_MULTI_PLAY_INTRODUCTION", true)
        || cloudExperience) {
      handler.removeCallbacks(hideRunnable)
      showIntroduction = true
      PreferenceHelper.getInstance().putBoolean("PREF_KEY_MULTI_PLAY_INTRODUCTION", false)
      PlaybackIntroductionFragment().show(this)
    }
  }

  fun checkAndShowGuide(index: Int, isClickTiming: Boolean) {
    // Needs a non-empty device list plus one of three conditions: the cloud tip preference is
    // true, or the live tip preference is true with index >= 0, or the timing tip preference is
    // true with isClickTiming. For example, with index -1, no timing click and the cloud tip
    // already false, nothing is shown.
    if (deviceDataSource.getDeviceList() != null && !deviceDataSource.getDeviceList().isEmpty() && (
            PreferenceHelper.getInstance().getBoolean("PREF_KEY_MULTI_CLOUD_TIP", true) || (PreferenceHelper.getInstance().getBoolean(
            "PREF_KEY_MULTI_LIVE_TIP", true) && index >= 0) || (PreferenceHelper.getInstance().getBoolean(
            "PREF_KEY_MULTI_TIMING_TIP", true) && isClickTiming))) {
      handler.removeCallbacks(hideRunnable)
      showGuide = true
      // Only one guide exists at a time; the field is reset to null when it pauses. A repeat call
      // while it is open only cancels the hide and keeps showGuide true.
      if (null == playbackGuideFragment) {
        playbackGuideFragment = PlaybackGuideFragment()
        val bundle = Bundle()
        bundle.putInt("SHOW_BACK_LIVE_TIP_INDEX", index)
        bundle.putBoolean("TIMING_SELECT_CLICK", isClickTiming)
        playbackGuideFragment?.arguments = bundle
        playbackGuideFragment?.show(this)
      }
    }
  }

  fun showTime(show: Boolean, isLive: Boolean, time: Long) {
    llLiveTime.visibility = if (show) View.VISIBLE else View.GONE
    tvLive.visibility = if (isLive) View.VISIBLE else View.GONE
    // The time is formatted even when the bar is hidden.
    tvTime.text = DateUtil2.formatFullDateTime(time)
  }

  override fun onPause() {
    super.onPause()
    // The screen is kept on only between onResume and onPause.
    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
  }

  override fun onResume() {
    super.onResume()
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    // The cloud queries rerun on every resume.
    queryCloudStatus()
  }

  fun queryCloudStatus() {
    // The kamihome package uses KAMI; otherwise the NEUTRAL flavor uses NEUTRAL; otherwise YIHOME
    // is used.
    var url = ParamsConst.YIHOME
    if (packageName == "com.yitechnology.kamihome") {
      url = ParamsConst.KAMI
    } else {
      if (CloudEnvironment.getAppFlavor() == ParamsConst.NEUTRAL) {
        url = ParamsConst.NEUTRAL
      }
    }
    CloudManager.getInstance().queryCloudState(url)
        .subscribeOn(Schedulers.io())
        .`as`(AutoDispose.autoDisposable(scopeProvider))
        .subscribe(object : Consumer<Boolean> {
          override fun accept(t: Boolean?) {

          }
        }, object : Consumer<Throwable> {
          override fun accept(throwable: Throwable?) {

          }
        })
    val onewaySevenDays = CloudManager.getInstance().queryNearlySevenDay()
    // queryNearlySevenDay may return null, and then this query is skipped.
    if (onewaySevenDays != null) {
      onewaySevenDays.subscribeOn(Schedulers.io())
          .`as`(AutoDispose.autoDisposable(scopeProvider))
          ?.subscribe(object : Consumer<NearlysevendayBean> {
            override fun accept(t: NearlysevendayBean?) {

            }
          }, object : Consumer<Throwable> {
            override fun accept(throwable: Throwable?) {

            }
          })
    }
    CloudManager.getInstance().queryServiceInfo()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .`as`(AutoDispose.autoDisposable(scopeProvider))
        .subscribe(object : CommonObserver<List<ServiceInfo>>() {
          override fun onNext(t: List<ServiceInfo>) {
          }

          override fun onError(e: Throwable) {
            super.onError(e)
          }
        })
  }

  // Runs on handler after the delay and hides the menu through the view model rather than touching
  // the view.
  private val hideRunnable = Runnable { multiPlayerViewModel.hideTitleMenu() }

  private fun showMenu(show: Boolean) {
    if (show) {
      showMenu()
    } else {
      hideMenu()
    }
  }

  private fun showMenu() {
    moveAnimation(rlMultiTitle, true)
    handler.removeCallbacks(hideRunnable)
    handler.postDelayed(hideRunnable, 5000)
  }

  private fun hideMenu() {
    moveAnimation(rlMultiTitle, false)
    // Clears every pending task and message on handler, not only hideRunnable.
    handler.removeCallbacksAndMessages(null)
  }

  private fun moveAnimation(view: View, isShow: Boolean) {
    // The view parameter is not used; this sets rlMultiTitle's visibility directly, with no
    // animation.
    rlMultiTitle.visibility = if (isShow) View.VISIBLE else View.GONE
  }
}
