/*
 * Presents an incoming doorbell call. It vibrates to ring, shows the camera in an embedded
 * DoorbellTalkFragment, and closes itself if the call goes unanswered for 90 seconds. onCreate
 * loads the device from the injected data source, sizes the layout and passes the uid and call
 * kind to the fragment. Each button then routes through onClick to the fragment's answer, record
 * and talk calls. Answering cancels the timeout and vibration, rearranges the buttons once and
 * starts a per-second duration display, while orientation changes swap the portrait and landscape
 * control sets.
 */
package com.syvolin.yiplayer.ui

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.media.AudioManager
import android.os.Bundle
import android.os.Vibrator
import android.provider.Settings
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.tutk.IOTC.AVIOCTRLDEFs
import com.uber.autodispose.AutoDispose
import com.syvolin.base.bean.IDeviceDataSource
import com.syvolin.base.bean.IDeviceInfo
import com.syvolin.base.ui.BaseActivity
import com.syvolin.base.util.DateUtil2
import com.syvolin.base.util.ScreenUtil2
import com.syvolin.base.permission.PermissionUtil
import com.syvolin.log.AntsLog
import com.syvolin.yiplayer.PlayerModuleManager
import com.syvolin.yiplayer.R
import com.syvolin.yiplayer.view.SpeakPlayerPopupWindow
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_doorbell_player.*
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class DoorbellTalkActivity : BaseActivity(), View.OnClickListener {
    private val TAG = "DoorbellTalkActivity2"
    protected var mDeviceInfo: IDeviceInfo? = null
    protected var uid: String? = null
    private var alertTime: Long = 0
    /**
     * Wall-clock time of the first answer; ringTime subtracts it from the current time on each
     * tick.
     */
    private var mStartCallTime: Long = 0
    private var singlePlayerFragment: DoorbellTalkFragment? = null
    /**
     * Set on the first answer, so the layout switch and the duration timer run only once.
     */
    private var isPlayLive = false
    private var speakPopupWindow: SpeakPlayerPopupWindow? = null
    /**
     * Kept so that onPause, onDestroy and answering can cancel the looping vibration started in
     * onCreate. It stays null when detectVibrate returns false.
     */
    private var vibrator: Vibrator? = null
    private val customScale = 1.26f
    private val permissionArrayAudio = arrayOf(android.Manifest.permission.RECORD_AUDIO)
    private val permissionArrayStorage = arrayOf(
        android.Manifest.permission.READ_EXTERNAL_STORAGE,
        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * True while the landscape layout is shown; the speak touch listener uses it to pick which
     * icon and pulse view to update.
     */
    private var isLandSreen = false
    /**
     * Read from the device_state extra. True shows the tap-to-toggle talk control and false shows
     * the hold-to-speak control, in both orientations.
     */
    private var isOneKeyCall = false
    /**
     * Posted with a 90-second delay in onCreate so an unanswered call closes; it is removed on
     * answer and in onDestroy.
     */
    private var finishRunnable = Runnable { finish() }
    /**
     * Hides the landscape overlay; it is posted 5 seconds after entering landscape or after
     * showLandTitle shows the overlay.
     */
    private var hideRunnable = Runnable { llLand.visibility = View.GONE }

    /**
     * Handle of the call-duration interval, disposed in onDestroy.
     */
    private var disposable: Disposable? = null

    @JvmField
    @Inject
    var deviceDataSource: IDeviceDataSource? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must run before deviceDataSource is read a few lines below.
        PlayerModuleManager.getPlayerComponent().inject(this)
        setContentView(R.layout.activity_doorbell_player)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        this.uid = intent.getStringExtra("uid")
        this.alertTime = intent.getLongExtra("alert_time", System.currentTimeMillis())
        mDeviceInfo = deviceDataSource!!.getDeviceInfo(uid!!)
        // Without device info there is nothing to show, so the screen closes before any view or
        // fragment is set up.
        if (mDeviceInfo == null) {
            finish()
            return
        }

        isOneKeyCall = intent.getBooleanExtra("device_state", false)
        if (isOneKeyCall) {
            tvOneKeyCall.visibility = View.VISIBLE
        } else {
            tvOneKeyCall.visibility = View.GONE
        }

        val shortWidth = ScreenUtil2.getShortSide(this)
        // The player keeps 16:9 across the short side. For example, a 1080 px short side gives
        // 1080*9/16 = 607 px of height after integer division.
        val paramsPlayer = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, shortWidth * 9 / 16)
        paramsPlayer.addRule(RelativeLayout.CENTER_VERTICAL)
        rlPlayer.layoutParams = paramsPlayer
        // Ignore and answer each take half the short side (540 px for 1080). Both views receive
        // the same params instance.
        val paramsButton = LinearLayout.LayoutParams(shortWidth / 2, LinearLayout.LayoutParams.WRAP_CONTENT)
        paramsButton.gravity = Gravity.CENTER_HORIZONTAL
        findViewById<LinearLayout>(R.id.llIgnore).layoutParams = paramsButton
        llAnswer.layoutParams = paramsButton

        mDeviceInfo?.let {
            portTitle.text = it.nickName
            landTitle.text = it.nickName
            // Until the call is answered, the portrait time field shows the inviting text;
            // ringTime later overwrites it with the duration.
            portTime.setText(R.string.camera_call_inviting)
        }

        tvFullScreen.setOnClickListener(this)
        landBack.setOnClickListener(this)
        llRecord.setOnClickListener(this)
        llIgnore.setOnClickListener(this)
        llAnswer.setOnClickListener(this)
        ivRecordLand.setOnClickListener(this)
        ivIgnoreLand.setOnClickListener(this)
        llTalk.setOnClickListener(this)
        ivTalkLand.setOnClickListener(this)

        // Both speak buttons share one touch listener. The property is initialised at
        // construction, before onCreate runs, so it is non-null here.
        llSpeak.setOnTouchListener(mSpeakTouchListener)
        llSpeakLand.setOnTouchListener(mSpeakTouchListener)


        // The fragment receives the uid and a doorbell flag as arguments and is placed inside
        // rlPlayer.
        singlePlayerFragment = DoorbellTalkFragment()
        val playerFragmentArguments = Bundle()
        playerFragmentArguments.putString("uid", uid)
        playerFragmentArguments.putBoolean("FROM_DOORBELL", true)
        singlePlayerFragment!!.arguments = playerFragmentArguments
        // Both callbacks are empty, so device and video info changes don't affect this screen.
        singlePlayerFragment!!.setIDeviceInfoLoaded(object: DoorbellTalkFragment.DeviceInfoLoadedListener {
            override fun onDeviceInfoLoaded(deviceInfo: AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp?) {
            }

            override fun onVideoInfoChanged() {
            }

        })
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.rlPlayer, singlePlayerFragment!!).commit()
        singlePlayerFragment?.call(isOneKeyCall)
        // Auto-hang-up after 90 * 1000 ms; only answering or destroying the activity cancels it.
        getHandler()?.postDelayed(finishRunnable, (90 * 1000).toLong())

        // Vibrate only when the ringer is on vibrate or the system vibrate-while-ringing setting
        // is on.
        if (detectVibrate()) {
            vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            if (vibrator != null && vibrator!!.hasVibrator()) {
                // The pattern alternates off and on periods of 500 and 800 ms; repeat index 0
                // loops it from the start until cancel is called.
                vibrator?.vibrate(longArrayOf(500, 800, 500, 800), 0)
            }
        }
    }

    /**
     * The vibrate_when_ringing setting is read with a default of 0, so a missing setting counts as
     * off and only the ringer mode decides.
     */
    private fun detectVibrate(): Boolean {
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        if (audioManager.ringerMode == AudioManager.RINGER_MODE_VIBRATE ||
            Settings.System.getInt(
                contentResolver,
                "vibrate_when_ringing",
                0
            ) == 1
        ) {
            return true
        }
        return false
    }

    /**
     * Cancels the vibration, the pending auto-finish and the duration subscription so none of them
     * outlive the screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            if (vibrator != null && vibrator!!.hasVibrator()) {
                vibrator!!.cancel()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        getHandler()?.removeCallbacks(finishRunnable)
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
            disposable = null
        }
    }

    /**
     * Leaving the screen stops the ring vibration. onResume does not restart it, so a call that is
     * still ringing stays silent on return.
     */
    override fun onPause() {
        super.onPause()
        try {
            if (vibrator != null && vibrator!!.hasVibrator()) {
                vibrator!!.cancel()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        ScreenUtil2.makeStatusBarTransparent(this, false)
    }

    /**
     * Resizes the player and switches the control sets for the new orientation; isLandSreen
     * records the result.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Despite its name, videoWidth is the height that a full-width 16:9 player would need
            // in landscape.
            val videoWidth = ScreenUtil2.getLongSide(this) * 9 / 16
            val videoHeight: Int
            val leftMargin: Int
            val topMargin: Int

            // If that height exceeds the short side, the player is pillarboxed. For 2340 x 1080:
            // 2340*9/16 = 1316 > 1080, so height is 1080, width is 1080*16/9 = 1920, left margin
            // is (2340-1920)/2 = 210 and top is 0.
            if (videoWidth > ScreenUtil2.getShortSide(this)) {
                videoHeight = ScreenUtil2.getShortSide(this)
                val newWith = videoHeight * 16 / 9
                leftMargin = (ScreenUtil2.getLongSide(this) - newWith) / 2
                topMargin = (ScreenUtil2.getShortSide(this) - videoHeight) / 2
                val paramsPlayer = RelativeLayout.LayoutParams(newWith, videoHeight)
                paramsPlayer.leftMargin = leftMargin
                paramsPlayer.topMargin = topMargin
                rlPlayer.layoutParams = paramsPlayer
            }else{
                // Otherwise the player spans the full long side and is letterboxed. For 1800 x
                // 1080: height is 1800*9/16 = 1012, left margin 0, top (1080-1012)/2 = 34.
                val newWith = ScreenUtil2.getLongSide(this)
                videoHeight =  newWith * 9 / 16
                leftMargin = (ScreenUtil2.getLongSide(this) - newWith) / 2
                topMargin = (ScreenUtil2.getShortSide(this) - videoHeight) / 2
                val paramsPlayer = RelativeLayout.LayoutParams(newWith, videoHeight)
                paramsPlayer.leftMargin = leftMargin
                paramsPlayer.topMargin = topMargin
                rlPlayer.layoutParams = paramsPlayer
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

            //RlTitle in Activity
            rlTitle.setPadding(0, 0, 0, 0)
            llFunctionPort.visibility = View.GONE
            llFunctionLand.visibility = View.VISIBLE
            llPort.visibility = View.GONE
            llLand.visibility = View.VISIBLE
            if (landBack.visibility == View.GONE) {
                landBack.visibility = View.VISIBLE
            }

            tvFullScreen.visibility = View.GONE
            // Landscape offers the same talk-or-speak choice as portrait, using the landscape
            // controls.
            if (isOneKeyCall) {
                ivTalkLand.visibility = View.VISIBLE
                llSpeakLand.visibility = View.GONE
            } else {
                llSpeakLand.visibility = View.VISIBLE
                ivTalkLand.visibility = View.GONE
            }

            isLandSreen = true
            // The landscape overlay auto-hides after 5 seconds; showLandTitle can bring it back.
            getHandler()?.postDelayed(hideRunnable, 1000 * 5L)
        } else {
            // Portrait restores the onCreate sizing, 16:9 across the short side and vertically
            // centred.
            val videoHeight = ScreenUtil2.getShortSide(this) * 9 / 16
            val paramsPlayer = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, videoHeight
            )
            paramsPlayer.addRule(RelativeLayout.CENTER_VERTICAL)
            rlPlayer.layoutParams = paramsPlayer

            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            //RlTitle in Activity
            rlTitle.setPadding(0, resources.getDimensionPixelSize(R.dimen.layout_margin_40dp), 0, 0)
            llFunctionPort.visibility = View.VISIBLE
            llFunctionLand.visibility = View.GONE
            llPort.visibility = View.VISIBLE
            llLand.visibility = View.GONE
            tvFullScreen.visibility = View.VISIBLE
            if (isOneKeyCall) {
                llTalk.visibility = View.VISIBLE
                llSpeak.visibility = View.GONE
            } else {
                llSpeak.visibility = View.VISIBLE
                llTalk.visibility = View.GONE
            }
            isLandSreen = false
        }
    }

    /**
     * Starts a call-duration display that refreshes every second, with the first refresh one
     * second after answering.
     */
    private fun ringTime() {
        // Ticks are delivered on the main thread because they write to views. AutoDispose ends the
        // stream with the activity's scope, and the handle is also kept for onDestroy.
        disposable = Observable.interval(1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe(object : Consumer<Long> {
                // The text is the wall clock minus mStartCallTime, not the tick count t, so a late
                // tick still shows the right duration.
                private fun showCallDuration(t: Long) {
                    val ringTimeStr = getString(
                        R.string.camera_call_call_duration,
                        DateUtil2.formatUtcTime(System.currentTimeMillis() - mStartCallTime)
                    )
                    landTime.text = ringTimeStr
                    portTime.text = ringTimeStr
                }

                override fun accept(t: Long) {
                    showCallDuration(t)
                }

            }, object : Consumer<Throwable> {
                private fun handleError(t: Throwable) {

                }

                // Errors go to an empty handler; RxJava then ends the interval and the duration
                // text keeps its last value.
                override fun accept(t: Throwable) {
                    handleError(t)
                }

            })
    }

    /**
     * Draws a pulsing ring. Every 1200 ms the view grows to 1.5 times its size around its centre
     * while fading from opaque to transparent, repeating until stopped (repeatCount -1).
     */
    private fun startAnimation(start: Boolean, view: View) {
        if (start) {
            view.visibility = View.VISIBLE
            val fade = AlphaAnimation(1.0f, 0.0f)
            fade.duration = 1200
            fade.repeatCount = -1
            fade.interpolator = LinearInterpolator()
            val sa = ScaleAnimation(
                1.0f,
                1.5f,
                1.0f,
                1.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
            )
            sa.duration = 1200
            sa.repeatCount = -1
            sa.interpolator = LinearInterpolator()
            // Passing false lets each animation keep its own interpolator instead of sharing one
            // set by the AnimationSet.
            val animationSet = AnimationSet(false)
            animationSet.addAnimation(sa)
            animationSet.addAnimation(fade)
            view.startAnimation(animationSet)
        } else {
            // Stopping clears the running set and hides the view so it takes no space.
            view.clearAnimation()
            view.visibility = View.GONE
        }
    }

    /**
     * In landscape, back returns to portrait instead of leaving and cancels the pending overlay
     * hide. Only a back press in portrait ends the call screen.
     */
    override fun onBackPressed() {
        if (resources.configuration.orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            getHandler()?.removeCallbacks(hideRunnable)
        } else {
            super.onBackPressed()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Ignore closes the screen from either orientation; onDestroy then stops the vibration
            // and timers.
            R.id.ivIgnoreLand, R.id.llIgnore -> finish()
            R.id.ivRecordLand, R.id.llRecord -> {
                // Recording needs storage permission. Without it only a toast appears and no
                // permission request is made.
                if (PermissionUtil.hasPermissions(this, *permissionArrayStorage)) {
                    // record() returns the new recording state, which both record icons mirror so
                    // they agree after rotation.
                    val isRecord = if (singlePlayerFragment != null) singlePlayerFragment!!.record() else false
                    ivRecordLand.isSelected = isRecord
                    ivRecord.isSelected = isRecord
                } else {
                    helper.showToast(R.string.permission_set_storage)
                }
            }
            // A selected icon means the microphone is off, so selecting calls stopTalking and
            // deselecting calls startTalking. Both orientations' icons are toggled together.
            R.id.llTalk -> {
                ivTalk.isSelected = !ivTalk.isSelected
                ivTalkLand.isSelected = !ivTalkLand.isSelected
                if (ivTalk.isSelected) {
                    tvTalk.setText(R.string.camera_call_mic_off)
                    if (singlePlayerFragment != null) {
                        singlePlayerFragment!!.stopTalking()
                    }
                } else {
                    tvTalk.setText(R.string.camera_call_mic_on)
                    if (singlePlayerFragment != null) {
                        singlePlayerFragment!!.startTalking()
                    }
                }
            }
            R.id.llAnswer -> {
                // Answering needs the audio permission. Without it the permission is requested and
                // nothing else happens on this tap.
                if (PermissionUtil.of(this).hasPermissionsInActivity(*permissionArrayAudio)) {
                    try {
                        // Once the call is answered, the 90-second auto-finish and the vibration
                        // no longer apply.
                        getHandler()?.removeCallbacks(finishRunnable)
                        if (vibrator != null && vibrator!!.hasVibrator()) {
                            vibrator!!.cancel()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    if (singlePlayerFragment != null) {
                        // The fragment's answer() runs on every permitted tap, while the block
                        // below runs only on the first.
                        singlePlayerFragment!!.answer()
                    }
                    if (!isPlayLive) {
                        isPlayLive = true
                        mStartCallTime = System.currentTimeMillis()
                        if (isOneKeyCall) {
                            llTalk.visibility = View.VISIBLE
                            llSpeak.visibility = View.GONE
                        } else {
                            llSpeak.visibility = View.VISIBLE
                            llTalk.visibility = View.GONE
                            ivIgnore.layoutParams = LinearLayout.LayoutParams(
                                resources.getDimensionPixelSize(R.dimen.height_38dp),
                                resources.getDimensionPixelSize(R.dimen.height_38dp)
                            )
                        }
                        llRecord.visibility = View.VISIBLE
                        tvFullScreen.visibility = View.VISIBLE

                        llAnswer.visibility = View.GONE
                        val shortWidth = ScreenUtil2.getShortSide(this)
                        // After answering, the row's buttons are each a third of the short side
                        // (360 px for 1080), again sharing one params instance.
                        val paramsButton = LinearLayout.LayoutParams(shortWidth / 3, LinearLayout.LayoutParams.WRAP_CONTENT)
                        paramsButton.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
                        llTalk.layoutParams = paramsButton
                        llIgnore.layoutParams = paramsButton
                        llRecord.layoutParams = paramsButton
                        llSpeak.layoutParams = paramsButton

                        // The duration timer starts only now, after mStartCallTime has been set
                        // above.
                        ringTime()
                        llFunctionPort.gravity = Gravity.BOTTOM
                    }
                } else {
                    PermissionUtil.of(this).requestPermissions(this, 108, null, *permissionArrayAudio)
                }
            }
            R.id.landBack -> {
                // Same as back in landscape: force portrait and cancel the pending overlay hide.
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                getHandler()?.removeCallbacks(hideRunnable)
            }
            R.id.tvFullScreen -> {
                // Requests landscape; landBack and onBackPressed request portrait again.
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
            else -> {
            }
        }
    }

    // Hold to speak: speaking starts on press, listening resumes on release
    private val mSpeakTouchListener = View.OnTouchListener { _, event ->
        when (event.action) {
            // On press the listener does nothing if the fragment is already speaking. Otherwise,
            // with audio permission, it starts speaking, switches the icon, pulses the background
            // for the current orientation and shows the speaking popup over the player.
            MotionEvent.ACTION_DOWN -> {
                AntsLog.d("touch", "down")
                try {
                    if (singlePlayerFragment!!.isSpeaking) return@OnTouchListener true
                    if (PermissionUtil.of(this@DoorbellTalkActivity).hasPermissionsInActivity(*permissionArrayAudio)) {
                        singlePlayerFragment!!.startSpeaking()

                        //change ui

                        if (isLandSreen) {
                            ivSpeakLand.setImageResource(R.drawable.ic_doorbell_talk_open)
                            startAnimation(true, ivSpeakLandBg)
                        } else {
                            ivSpeak.setImageResource(R.drawable.ic_doorbell_talk_open)
                            startAnimation(true, ivSpeakBg)
                        }

                        // The popup is created once and reused for later presses.
                        if (speakPopupWindow == null) {
                            speakPopupWindow = SpeakPlayerPopupWindow(this@DoorbellTalkActivity)
                        }
                        if (speakPopupWindow != null) {
                            speakPopupWindow!!.showAtLocation(rlPlayer)
                        }
                    } else {
                        // Without permission the press only requests it; the release path below
                        // still resets the icons, which the press never changed.
                        PermissionUtil.of(this@DoorbellTalkActivity)
                            .requestPermissions(this@DoorbellTalkActivity, 108, null, *permissionArrayAudio)
                    }
                } catch (e: Exception) {
                    AntsLog.d(TAG, "speak down error:$e")
                }
            }
            // Release and cancel both end speaking, so sliding off the button or losing the
            // gesture doesn't leave the microphone open.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                AntsLog.d("touch", "speak up")
                try {
                    // The UI is reset before the isSpeaking check, so the icons and popup are
                    // restored even if speaking never began.
                    if (speakPopupWindow != null) speakPopupWindow!!.dismiss()
                    if (isLandSreen) {
                        ivSpeakLand.setImageResource(R.drawable.ic_doorbell_talk)
                        startAnimation(false, ivSpeakLandBg)
                    } else {
                        ivSpeak.setImageResource(R.drawable.ic_doorbell_talk)
                        startAnimation(false, ivSpeakBg)
                    }
                    if (!singlePlayerFragment!!.isSpeaking) return@OnTouchListener true
                    singlePlayerFragment!!.stopSpeaking()
                    // After speaking, the fragment is switched back to listening.
                    singlePlayerFragment!!.startListening()
                } catch (e: Exception) {
                    AntsLog.d(TAG, "speak up error:$e")
                }
            }
        }
        // Returning true for every event keeps the gesture on this view, which is what lets it
        // receive the matching UP or CANCEL.
        true
    }

    /**
     * Toggles the landscape overlay. Any pending hide is removed first so only one hide is ever
     * queued, and showing the overlay schedules a new hide after 5 seconds.
     */
    fun showLandTitle() {
        getHandler()?.removeCallbacks(hideRunnable)
        if (llLand.visibility == View.VISIBLE) {
            llLand.visibility = View.GONE
        } else {
            llLand.visibility = View.VISIBLE
            getHandler()?.postDelayed(hideRunnable, 1000 * 5L)
        }
    }
}
