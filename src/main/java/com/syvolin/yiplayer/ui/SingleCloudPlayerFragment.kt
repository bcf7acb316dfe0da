/*
 * Shows one camera's live stream in a fragment, choosing between an offline panel, a pincode lock
 * panel or a P2P player, based on the device record found through the "uid" argument.
 * onViewCreated drives setup: it resolves the device, loads a cover image, picks a panel and, for
 * a playable camera, builds a P2PPlayer. That player's listener switches the loading, retry,
 * offline and closed panels and schedules reconnects on the shared handler. Full screen takes two
 * steps: the button only requests an orientation, and onConfigurationChanged applies the matching
 * layout and records isFullScreen.
 */
package com.syvolin.yiplayer.ui

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.tutk.IOTC.AVFrame
import com.tutk.IOTC.AVIOCTRLDEFs
import com.syvolin.base.bean.IDeviceDataSource
import com.syvolin.base.bean.IDeviceInfo
import com.syvolin.base.bean.IUserDataSource
import com.syvolin.base.bean.IYiStatistic
import com.syvolin.base.bean.SeekBarEvent
import com.syvolin.base.common.AppLog
import com.syvolin.base.glide.ImageLoader2
import com.syvolin.base.ui.BaseFragment
import com.syvolin.base.util.DateUtil2
import com.syvolin.base.util.ScreenUtil2
import com.syvolin.yiplayer.Device
import com.syvolin.yiplayer.P2PPlayer
import com.syvolin.yiplayer.PlayerEventListener
import com.syvolin.yiplayer.PlayerModuleManager
import com.syvolin.yiplayer.R
import com.syvolin.yiplayer.view.LoadingOverlay
import java.io.File
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_single_player.*
import tv.danmaku.ijk.media.player.IMediaPlayer

class SingleCloudPlayerFragment : BaseFragment(), View.OnClickListener {

    @Inject lateinit var yiStatistic: IYiStatistic
    @Inject lateinit var deviceDataSource: IDeviceDataSource
    @Inject lateinit var userDataSource: IUserDataSource

    /**
     * Wrapper built from mDeviceInfo in onViewCreated; the rest of the fragment reads pincode,
     * online and snapshot state from it.
     */
    private var deviceInfo: Device? = null

    /**
     * Created only on the playable path of onViewCreated, so it stays null for offline or locked
     * cameras, and every lifecycle call on it is null-safe.
     */
    private var p2PPlayer: P2PPlayer? = null

    /**
     * Filled in onViewCreated before any player callback can read them; a callback arriving before
     * then would throw on these lateinit fields.
     */
    private lateinit var CAMERA_INITING_STRING: String
    private lateinit var CAMERA_BUFFING_STRING: String

    /**
     * Recomputed by setPortraitLayout and setLandscapeLayout, and passed to
     * videoPlayer.layOutPortrait.
     */
    private var width: Int = 0
    private var height: Int = 0

    /**
     * Stretches the 16:9 portrait height; for example, a 1080 px short side gives 1080 * 9 / 16 =
     * 607 (integer division), then 607 * 1.26 = 764.8, which truncates to 764 px.
     */
    private val customScale = 1.26f

    /**
     * Set only by the two layout methods, so it follows the layout actually applied, not the
     * orientation requested.
     */
    private var isFullScreen = false

    private var mDeviceInfo: IDeviceInfo? = null
    private var uid: String? = null

    /**
     * Only asks for landscape; the layout itself changes later in onConfigurationChanged.
     */
    private fun enterFullScreen() {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    /**
     * Builds the offline caption. It shows the generic offline hint when the device passes
     * isH18OrM20() or its lastOnlineTime() is -1, and otherwise shows the offline-time label plus
     * a time.
     */
    private fun getOfflineString(d: IDeviceInfo): String {
        var offlineString = ""
        if (d.isH18OrM20() || d.lastOnlineTime() == -1L) {
            offlineString = getString(R.string.camera_hint_offline)
        } else {
            val lastOnlineTime = d.offlineTime
            val now = System.currentTimeMillis()
            val dateStr = when {
                // A recorded time at or after now is replaced by five minutes ago, so a future
                // offline time is never shown.
                lastOnlineTime >= now ->
                    DateUtil2.formatHourMinute(now - 5 * 60 * 1000)
                // A time from today shows hour and minute only; an earlier time also shows the
                // date.
                lastOnlineTime >= DateUtil2.getStartOfDayMillis(System.currentTimeMillis()) ->
                    DateUtil2.formatHourMinute(lastOnlineTime)
                else ->
                    DateUtil2.formatDateTimeMinute(lastOnlineTime)
            }
            offlineString = "${getString(R.string.camera_offlineTime)} $dateStr"
        }
        return offlineString
    }

    /**
     * Reconnects after a one-second delay on the fragment's handler. onDestroy clears that
     * handler, so a reconnect that is still pending never runs against a destroyed player.
     */
    private fun reconnectCamera(p2PPlayer: P2PPlayer, needDisconnect: Boolean) {
        // The caller decides whether to drop the current link first; the -1002 error branch skips
        // this for one camera type.
        if (needDisconnect) {
            p2PPlayer.camera.disconnect()
        }

        handler.postDelayed({
            p2PPlayer.camera.connect()
            p2PPlayer.start2()
        }, 1000)
    }

    /**
     * Only rlPincode is handled, so the same listener set on videoPlayer has no effect here.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.rlPincode -> {
                // Records the unlock tap before showing the pincode screen.
                yiStatistic.newEvent(context).setEventId("home_multiplescreen").addParam("result", "home_multiplescreen_unlock").send()
                val pincodeFragment = PincodeFragment()
                val args = Bundle()
                // PincodeFragment reads the camera uid from its arguments.
                args.putString("uid", mDeviceInfo?.uid)
                pincodeFragment.arguments = args
                pincodeFragment.setCloseListener(object : PincodeFragment.CloseListener {
                    override fun onClose(verifySuccess: Boolean) {
                    }
                })
                // Replaces whatever child is in flContainer, so repeated taps do not stack pincode
                // screens.
                childFragmentManager.beginTransaction()
                    .replace(R.id.flContainer, pincodeFragment)
                    .commit()
            }
        }
    }

    /**
     * Applies the layout for the orientation that actually arrived, after enterFullScreen or
     * quitFullScreen requested it.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setLandscapeLayout()
        } else {
            setPortraitLayout()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_single_player, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending reconnect posts before the player is released, so none can run on a
        // destroyed player.
        handler.removeCallbacksAndMessages(null)
        p2PPlayer?.release2()
        p2PPlayer?.destroy()
    }

    override fun onPause() {
        super.onPause()
        p2PPlayer?.stop2()
    }

    override fun onResume() {
        super.onResume()
        p2PPlayer?.pause2()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Injection must happen first; deviceDataSource is used on the next lines.
        PlayerModuleManager.playerComponent.inject(this)

        uid = arguments?.getString("uid")

        // Requires a "uid" argument and a known device; a missing one throws here, before any view
        // is set up.
        mDeviceInfo = deviceDataSource.getDeviceInfo(uid!!)
        deviceInfo = Device(mDeviceInfo!!)

        CAMERA_BUFFING_STRING = getString(R.string.camera_buffing)
        CAMERA_INITING_STRING = getString(R.string.camera_initing_channel)

        // The portrait size is computed up front from the screen's short side, using the same
        // formula as setPortraitLayout.
        width = ScreenUtil2.getShortSide(activity!!)
        height = (width * 9 / 16 * customScale).toInt()

        val loadingOverlay = LoadingOverlay(activity, rlLoading)

        rlOffline.setOnClickListener {
        }

        // When a pincode is set and not cleared, a tap opens the unlock screen instead of changing
        // orientation; otherwise it toggles between landscape and portrait.
        ivFullscreen.setOnClickListener {
            if (deviceInfo!!.isPincodeSet) {
                if (!deviceInfo!!.clearPincode) {
                    //非全开，加密
                    rlPincode.callOnClick()
                } else {
                    if (isFullScreen) {
                        quitFullScreen()
                    } else {
                        enterFullScreen()
                    }
                }
            } else {
                if (isFullScreen) {
                    quitFullScreen()
                } else {
                    enterFullScreen()
                }
            }
        }

        loadingOverlay.showWithAnimation()
        tvDeviceName.text = deviceInfo!!.nickName
        videoPlayer.setOnClickListener(this)
        // Registers an empty motion handler, so motion clicks on the video do nothing here.
        videoPlayer.setOnMotionClickListener { v, event -> }

        val lastDeviceSnapPath = deviceInfo!!.lastDeviceSnapPath
        val lastBlurDeviceSnapPath = deviceInfo!!.lastBlurDeviceSnapPath

        val url = "file://$lastDeviceSnapPath"

        val urlBlur = "file://$lastBlurDeviceSnapPath"

        val fileSnap = File(lastDeviceSnapPath)
        val fileSnapBlur = File(lastBlurDeviceSnapPath)
        // A pincode-protected device shows only the blurred snapshot, or the default blur drawable
        // if that file is missing, so the last clear frame is never shown.
        if (deviceInfo!!.isSetPincode == 1) {
            ImageLoader2.loadWithPlaceholder(
                context,
                if (fileSnapBlur.exists()) urlBlur else R.drawable.img_camera_blur_pic_def,
                ivCover,
                R.drawable.img_camera_blur_pic_def
            )
        } else {
            // Unprotected devices use the camera module's own snapshot loading.
            PlayerModuleManager.cameraInterface.loadSnapshot(
                context,
                ivCover,
                deviceInfo!!.deviceInfo
            )

        }

        //设备不在线
        if (!deviceInfo!!.isOnline) {
            // Offline: shows the cover image and offline caption, with no player started.
            ivCover.visibility = View.VISIBLE
            rlPincode.visibility = View.GONE
            rlOffline.visibility = View.VISIBLE
            videoPlayer.visibility = View.GONE
            rlLoading.visibility = View.GONE
            // Releases any existing player; on a first view creation the player is still null, so
            // this does nothing.
            p2PPlayer?.destroy()

            tvCameraStatusOffline.text = getOfflineString(deviceInfo!!.deviceInfo)
        } else if (deviceInfo!!.isPincodeSet && !deviceInfo!!.clearPincode) {
            // Locked: shows the cover and pincode panel and hides the video and loading views, so
            // the stream never starts before unlocking.
            ivCover.visibility = View.VISIBLE
            rlPincode.visibility = View.VISIBLE
            rlOffline.visibility = View.GONE
            videoPlayer.visibility = View.GONE
            rlLoading.visibility = View.GONE
            p2PPlayer?.destroy()

            rlPincode.setOnClickListener(this)

        } else {
            // Playable: hides the cover, lock and offline panels and builds a new player bound to
            // videoPlayer.
            ivCover.visibility = View.GONE
            rlPincode.visibility = View.GONE
            rlOffline.visibility = View.GONE
            videoPlayer.visibility = View.VISIBLE

            p2PPlayer = P2PPlayer()
            p2PPlayer?.setView(videoPlayer)
            // Setup, listener and start-up run only when the player's camera is not already this
            // device.
            if (p2PPlayer?.camera?.uid != deviceInfo!!.uid) {
                p2PPlayer?.init(deviceInfo!!.deviceInfo, context, scopeProvider)
                if (isFullScreen) {
                    setLandscapeLayout()
                } else {
                    setPortraitLayout()
                }
                p2PPlayer?.setPlayerListener(object : PlayerEventListener {
                    override fun onError(
                        s: String?, playerCode: Int, reason: Int
                    ) {
                        // Handles by error reason. For -1007, the device is reported through
                        // handleMaxSession before reconnecting. For -1005, the code reconnects
                        // with a disconnect. For -1002, the disconnect is skipped when cameraType
                        // is 2. For -1001, the device is marked offline and the offline panel is
                        // shown. Any other reason swaps the loading view for the retry panel.
                        when (reason) {
                            -1007 -> {
                                AppLog.errorSafe("camera reconnect max session")
                                PlayerModuleManager.cameraInterface.handleMaxSession(p2PPlayer!!.camera.uid)
                                reconnectCamera(p2PPlayer!!, true)
                            }
                            -1005 -> {
                                AppLog.errorSafe("camera reconnect timeout")
                                reconnectCamera(p2PPlayer!!, true)
                            }
                            -1002 -> {
                                AppLog.errorSafe("camera reconnect should retry")
                                var needDisconnect =
                                    p2PPlayer?.camera?.cameraType != 2
                                reconnectCamera(p2PPlayer!!, needDisconnect)
                            }
                            -1001 -> {
                                AppLog.errorSafe("camera offline")
                                PlayerModuleManager.cameraInterface.setDeviceOnline(
                                    deviceInfo!!.deviceInfo,
                                    false
                                )
                                rlLoading.visibility = View.GONE
                                rlOffline.visibility = View.VISIBLE
                                tvCameraStatusOffline.text =
                                    getOfflineString(deviceInfo!!.deviceInfo)
                            }
                            else -> {
                                AppLog.errorSafe("recevie error = $playerCode reason = $reason")
                                rlLoading.visibility = View.GONE
                                rlRetry.visibility = View.VISIBLE
                            }
                        }
                    }

                    override fun onInfo(what: Int, extra: Any?) {
                        when (what) {
                            1 -> {
                                // For what == 1, extra must be an Int progress value. A value of
                                // 100 shows the buffering text; anything else shows the connecting
                                // text followed by the number, for example "40%".
                                val progress = extra as Int
                                if (progress == 100) {
                                    loadingOverlay.setMessage(CAMERA_BUFFING_STRING)
                                    rlLoading.visibility = View.VISIBLE
                                } else {
                                    loadingOverlay.setMessage("$CAMERA_INITING_STRING$progress%")
                                    rlLoading.visibility = View.VISIBLE
                                }
                            }
                        }
                    }

                    override fun pollingPanoramaCapture(sMsgAVIoctrlPanoramaCaptureScheduleResp: AVIOCTRLDEFs.SMsgAVIoctrlPanoramaCaptureScheduleResp?) {

                    }

                    override fun pollingPanoramaCaptureError(errorCode: Int) {

                    }

                    override fun getEvents(eventInfos: MutableList<SeekBarEvent>?) {

                    }

                    override fun getEventsError() {

                    }

                    override fun getDeviceInfo(deviceInfo: AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp?) {
                        // A device report with close_camera equal to 1 shows the closed notice and
                        // hides the loading, offline and pincode overlays.
                        if (deviceInfo != null && deviceInfo.close_camera == 1) {
                            tvClose.visibility = View.VISIBLE
                            rlLoading.visibility = View.GONE
                            rlOffline.visibility = View.GONE
                            rlPincode.visibility = View.GONE
                        }
                    }

                    override fun getPreVersion(fileName: String?) {
                    }

                    override fun getCameraVersion(fileName: String?) {

                    }

                    override fun getPreviousVersion(fileName: String?) {
                    }

                    override fun changeTimes(frame: AVFrame?) {
                        // Each frame callback hides the loading overlay, so it disappears once
                        // video arrives.
                        rlLoading.visibility = View.GONE
                    }

                    override fun onPrepared() {
                    }

                    override fun onComplete(mp: IMediaPlayer?) {
                    }

                    override fun onBufferUpate(percent: Int) {
                    }

                    override fun showNetWork(show: Int) {
                    }

                    override fun onMotionClick(v: View?, event: MotionEvent?) {
                    }
                })

                // Retry hides itself, shows loading again and forces a full reconnect with a
                // disconnect.
                rlRetry.setOnClickListener {
                    rlRetry.visibility = View.GONE
                    rlLoading.visibility = View.VISIBLE

                    reconnectCamera(p2PPlayer!!, true)
                }

                rlLoading.visibility = View.VISIBLE
                // The player is muted before start2, then pause2 runs directly after it.
                p2PPlayer?.setMute(true)
                p2PPlayer?.start2()
                p2PPlayer?.pause2()

                // The first loading text depends on whether the camera is already connected; if
                // not, it shows the current connecting percentage.
                if (p2PPlayer!!.camera.isConnected) {
                    loadingOverlay.setMessage(CAMERA_BUFFING_STRING)
                } else {
                    loadingOverlay.setMessage("$CAMERA_INITING_STRING${p2PPlayer!!.camera.connectingProgress}%")
                }
            }
        }
    }

    protected fun quitFullScreen() {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * Fills the parent with the video and container, sized as long side by short side, for example
     * 2340 by 1080.
     */
    protected fun setLandscapeLayout() {
        isFullScreen = true
        width = ScreenUtil2.getLongSide(activity!!)
        height = ScreenUtil2.getShortSide(activity!!)

        videoPlayer.layoutParams =
            RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        videoPlayer.layOutPortrait(width, height)
        rlContainer.layoutParams =
            RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * Restores the portrait size: full width and the scaled 16:9 height, applied to both the video
     * and its container.
     */
    protected fun setPortraitLayout() {
        isFullScreen = false
        width = ScreenUtil2.getShortSide(activity!!)
        height = (width * 9 / 16 * customScale).toInt()

        videoPlayer.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        videoPlayer.layOutPortrait(width, height)
        rlContainer.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
    }

}
