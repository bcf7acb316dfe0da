/*
 * Shows one camera's live view. On view creation it looks up the device by the "uid" argument and
 * picks one of three states: an offline notice, a pincode lock, or a P2PPlayer streaming into the
 * video view. The player's listener drives the loading, offline, retry and closed overlays. Its
 * error callback either marks the device offline or calls reconnectCamera, which reconnects after
 * one second on the fragment's handler. Fullscreen is toggled by requesting an orientation, and
 * onConfigurationChanged then applies the matching layout; outside callers act on the same
 * p2PPlayer, which stays null unless the device was online and unlocked.
 */
package com.syvolin.yiplayer.ui

import android.Manifest
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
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
import com.syvolin.base.permission.PermissionUtil
import com.syvolin.camera.sdk.AntsVideoPlayer3
import com.syvolin.yiplayer.Device
import com.syvolin.yiplayer.P2PPlayer
import com.syvolin.yiplayer.PlayerEventListener
import com.syvolin.yiplayer.PlayerModuleManager
import com.syvolin.yiplayer.R
import com.syvolin.yiplayer.view.LoadingOverlay
import java.io.File
import javax.inject.Inject
import tv.danmaku.ijk.media.player.IMediaPlayer

/**
 * Registered as the click listener of the video view and the pincode panel, but onClick only acts
 * on the pincode panel's id.
 */
class SinglePlayerFragment : BaseFragment(), View.OnClickListener {

    /**
     * Filled by the component injection in onViewCreated, so none of these may be read before that
     * call.
     */
    @Inject
    lateinit var deviceDataSource: IDeviceDataSource
    @Inject
    lateinit var userDataSource: IUserDataSource
    @Inject
    lateinit var yiStatistic: IYiStatistic

    /**
     * Built in onViewCreated; talk() dereferences it with !! and so must not run before the view
     * is created.
     */
    private var mPermissionUtil: PermissionUtil? = null

    private var mDeviceInfo: IDeviceInfo? = null
    /**
     * Wrapper around mDeviceInfo; the offline, pincode and nickname decisions all read this rather
     * than mDeviceInfo.
     */
    internal var deviceInfo: Device? = null
    /**
     * Resolved in onViewCreated; the loading overlay shows the buffering text, or the initing text
     * with a percentage appended.
     */
    internal lateinit var CAMERA_BUFFING_STRING: String
    internal lateinit var CAMERA_INITING_STRING: String

    private var iDeviceInfoLoaded: IDeviceInfoLoaded? = null
    /**
     * Recomputed by each layout method; in portrait it is the short side times 9/16 times
     * customScale.
     */
    private var height: Int = 0
    private var width: Int = 0
    /**
     * Assigned only in the online and unlocked branch of onViewCreated, so every use either
     * null-checks it or runs inside that branch.
     */
    internal var p2PPlayer: P2PPlayer? = null
    /**
     * Read from the FROM_DOORBELL argument; when true, the landscape layout hides the fullscreen
     * button.
     */
    private var from_doorbell = false
    private var uid: String? = null
    private val customScale = 1.26f
    /**
     * Set by setLandscapeLayout and setPortraitLayout, not by the orientation requests, so it
     * tracks the layout actually applied.
     */
    private var isFullScreen = false

    private var mCameraProgressBar: LoadingOverlay? = null

    interface IDeviceInfoLoaded {
        fun onLiveTime(time: Long)

        fun onDeviceInfo(deviceInfo: AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp?)

    }

    /**
     * Applies the layout for the new orientation, which is how the fullscreen requests made by
     * enterFullScreen and quitFullScreen take visible effect.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setLandscapeLayout()
        } else {
            setPortraitLayout()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_single_player, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any reconnect still pending from reconnectCamera's delayed post before the player
        // is released and destroyed.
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
        // Must come first: deviceDataSource below is only available after injection.
        PlayerModuleManager.getPlayerComponent().inject(this)
        mPermissionUtil = PermissionUtil.of(activity)

        uid = arguments?.getString("uid")
        // A missing argument or missing key both yield false.
        from_doorbell = arguments?.getBoolean(FROM_DOORBELL, false) ?: false
        // Throws if the "uid" argument is absent or the data source returns null for it.
        mDeviceInfo = deviceDataSource.getDeviceInfo(uid!!)
        deviceInfo = Device(mDeviceInfo!!)
        CAMERA_BUFFING_STRING = getString(R.string.camera_buffing)
        CAMERA_INITING_STRING = getString(R.string.camera_initing_channel)

        val activityContext: Context = activity!!
        width = ScreenUtil2.helper.getShortSide(activityContext)
        // Integer division happens before the float scale: for width 1080, 1080*9/16 = 607, and
        // 607*1.26 = 764.82 truncates to 764.
        height = (width * 9 / 16 * customScale).toInt()

        val viewgroup = requireView().findViewById<ViewGroup>(R.id.rlLoading)
        val loadingOverlay = LoadingOverlay(activityContext, viewgroup)
        val rlOffline = requireView().findViewById<RelativeLayout>(R.id.rlOffline)
        rlOffline.setOnClickListener {
        }


        // While the device is pincode-locked, the fullscreen button forwards to the pincode
        // panel's click, which opens PincodeFragment, instead of toggling fullscreen.
        requireView().findViewById<ImageView>(R.id.ivFullscreen).setOnClickListener {
            if (deviceInfo!!.isPincodeSet() && !deviceInfo!!.isClearPincode()) {
                requireView().findViewById<RelativeLayout>(R.id.rlPincode).callOnClick()
            } else {
                if (isFullScreen) {
                    quitFullScreen()
                } else {
                    enterFullScreen()
                }
            }
        }
        loadingOverlay.showWithAnimation()
        val tvDeviceName = requireView().findViewById<TextView>(R.id.tvDeviceName)
        tvDeviceName.text = deviceInfo!!.nickName
        requireView().findViewById<AntsVideoPlayer3>(R.id.videoPlayer).setOnClickListener(this)
        requireView().findViewById<AntsVideoPlayer3>(R.id.videoPlayer).setOnMotionClickListener { _, _ -> }

        val lastDeviceSnapPath: String = deviceInfo!!.lastDeviceSnapPath
        val lastBlurDeviceSnapPath: String = deviceInfo!!.lastBlurDeviceSnapPath
        val snapUri = "file://" + lastDeviceSnapPath
        val blurSnapUri = "file://" + lastBlurDeviceSnapPath
        val file = File(lastDeviceSnapPath)
        val blurFile = File(lastBlurDeviceSnapPath)
        // Locked devices get the blurred snapshot if its file exists, else the default blur
        // drawable; unlocked devices load their snapshot through the camera interface.
        if (deviceInfo!!.isSetPincode() == 1) {
            var blurA: Any = if (!blurFile.exists()) R.drawable.img_camera_blur_pic_def else blurSnapUri

            ImageLoader2.loadWithPlaceholder(context, blurA, requireView().findViewById(R.id.ivCover),  R.drawable.img_camera_blur_pic_def)


        } else {
            PlayerModuleManager.getCameraInterface().loadSnapshot(context, requireView().findViewById(R.id.ivCover), deviceInfo!!.deviceInfo)
        }
        // Offline branch: cover and offline panel shown, player and loading views hidden, and the
        // status text built by getOfflineString.
        if (!deviceInfo!!.isOnline()) {
            requireView().findViewById<ImageView>(R.id.ivCover).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.rlPincode).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rlOffline).visibility = View.VISIBLE
            requireView().findViewById<AntsVideoPlayer3>(R.id.videoPlayer).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rlLoading).visibility = View.GONE
            // p2PPlayer is still null on this path, so the safe call does nothing.
            p2PPlayer?.destroy()

            val textView = requireView().findViewById<TextView>(R.id.tvCameraStatusOffline)

            textView.text = getOfflineString(deviceInfo!!.deviceInfo)

        } else {
            // Locked branch: only the cover and pincode panel stay visible, and tapping the panel
            // routes to onClick.
            if (deviceInfo!!.isPincodeSet() && !deviceInfo!!.isClearPincode())
            {
                requireView().findViewById<ImageView>(R.id.ivCover).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.rlPincode).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.rlOffline).visibility = View.GONE
                requireView().findViewById<AntsVideoPlayer3>(R.id.videoPlayer).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.rlLoading).visibility = View.GONE
                p2PPlayer?.destroy()

                requireView().findViewById<RelativeLayout>(R.id.rlPincode).setOnClickListener({ onClick(it) })
            } else {
                requireView().findViewById<ImageView>(R.id.ivCover).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.rlPincode).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.rlOffline).visibility = View.GONE
                requireView().findViewById<AntsVideoPlayer3>(R.id.videoPlayer).visibility = View.VISIBLE
                // Playable branch: a fresh player is bound to the video view before init, layout
                // and listener setup.
                p2PPlayer = P2PPlayer()
                p2PPlayer?.setView(requireView().findViewById(R.id.videoPlayer))

                // init, the layout and the listener are set only when the player's camera UID
                // differs from this device's uid.
                if (p2PPlayer?.camera?.getUID() != deviceInfo!!.uid) {
                    p2PPlayer?.init(deviceInfo!!.deviceInfo, context, scopeProvider)
                    // Size the video view now to match whichever layout was last applied.
                    if (isFullScreen) {
                        setLandscapeLayout()
                    } else {
                        setPortraitLayout()
                    }

                    p2PPlayer?.setPlayerListener(object : PlayerEventListener {
                        override fun getCameraVersion(version: String?) {
                        }

                        override fun onBufferUpate(progress: Int) {

                        }

                        // The first frame timestamp means video is arriving, so the loading
                        // overlay is hidden.
                        override fun changeTimes(lFrameTimestamp: AVFrame?) {
                            requireView().findViewById<RelativeLayout>(R.id.rlLoading).visibility = View.GONE
                        }

                        // Dispatches on reason: three reason codes reconnect, one marks the device
                        // offline, and anything else shows the retry panel.
                        override fun onError(step: String?, error: Int, reason: Int) {
                            when (reason) {
                                -1002 -> {
                                    AppLog.logger.errorSafe("camera reconnect should retry")
                                    // Disconnects before reconnecting unless the camera type is 2.
                                    reconnectCamera(p2PPlayer!!,p2PPlayer?.camera?.getCameraType() != 2)

                                }
                                -1005 ->{
                                    AppLog.logger.errorSafe("camera reconnect timeout")
                                    reconnectCamera(p2PPlayer!!,true)
                                }
                                -1001 -> {
                                    AppLog.logger.errorSafe("camera offline")

                                    // Records the device as offline through the camera interface,
                                    // then swaps the loading view for the offline panel with its
                                    // status text.
                                    PlayerModuleManager.getCameraInterface().setDeviceOnline(deviceInfo!!.deviceInfo,false)

                                    requireView().findViewById<RelativeLayout>(R.id.rlLoading).visibility = View.GONE
                                    requireView().findViewById<RelativeLayout>(R.id.rlOffline).visibility = View.VISIBLE
                                    val textView = requireView().findViewById<TextView>(R.id.tvCameraStatusOffline)
                                    textView.text = getOfflineString(deviceInfo!!.deviceInfo)
                                }
                                -1007 ->{
                                    AppLog.logger.errorSafe("camera reconnect max session")
                                    // Passes the camera UID to handleMaxSession before
                                    // reconnecting with a disconnect.
                                    PlayerModuleManager.getCameraInterface().handleMaxSession(p2PPlayer!!.camera.getUID())
                                    reconnectCamera(p2PPlayer!!,true)
                                }
                                else -> {
                                    // Unhandled reasons leave reconnection to the user through the
                                    // retry panel.
                                    AppLog.logger.errorSafe("recevie error = " + error + " reason = " + reason.toInt())
                                    requireView().findViewById<RelativeLayout>(R.id.rlLoading).visibility = View.GONE
                                    requireView().findViewById<RelativeLayout>(R.id.rlRetry).visibility = View.VISIBLE
                                }
                            }
                        }
                        override fun showNetWork(network_status: Int) {

                        }

                        override fun onInfo(what: Int, extra: Any?) {
                            when (what) {
                                // For what == 1, extra is cast to Int and treated as a connection
                                // percentage: 100 shows the buffering text, and 42 shows the
                                // initing text followed by "42%".
                                1 -> {
                                    val speed = extra as Int
                                    if (speed == 100)
                                        loadingOverlay.setMessage(CAMERA_BUFFING_STRING)
                                    else
                                        loadingOverlay.setMessage(CAMERA_INITING_STRING + speed + "%")
                                    requireView().findViewById<RelativeLayout>(R.id.rlLoading).visibility = View.VISIBLE

                                }
                            }
                        }

                        override fun onPrepared() {
                        }

                        override fun onComplete(iMediaPlayer: IMediaPlayer?) {

                        }

                        override fun getDeviceInfo(resp: AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp?) {

                            // A non-null response with close_camera == 1 shows the closed label
                            // and hides the loading, offline and pincode panels.
                            if (resp != null && resp.close_camera == 1) {
                                requireView().findViewById<TextView>(R.id.tvClose).visibility = View.VISIBLE
                                requireView().findViewById<RelativeLayout>(R.id.rlLoading).visibility = View.GONE
                                requireView().findViewById<RelativeLayout>(R.id.rlOffline).visibility = View.GONE
                                requireView().findViewById<RelativeLayout>(R.id.rlPincode).visibility = View.GONE
                            }

                        }


                        override fun getPreVersion(version: String?) {
                        }

                        override fun getPreviousVersion(version: String?) {
                        }

                        override fun getEvents(eventInfos: MutableList<SeekBarEvent>?) {
                        }

                        override fun getEventsError() {
                        }


                        override fun pollingPanoramaCapture(resp: AVIOCTRLDEFs.SMsgAVIoctrlPanoramaCaptureScheduleResp?) {

                        }

                        override fun pollingPanoramaCaptureError(code: Int) {
                        }

                        override fun onMotionClick(view: View?, event: MotionEvent?) {
                        }

                    })

                    // The retry panel hides itself, shows loading again, and reconnects with a
                    // disconnect first.
                    val resumeOrPause = requireView().findViewById<RelativeLayout>(R.id.rlRetry)
                    resumeOrPause.setOnClickListener {
                        requireView().findViewById<RelativeLayout>(R.id.rlRetry).visibility = View.GONE
                        requireView().findViewById<RelativeLayout>(R.id.rlLoading).visibility = View.VISIBLE
                        reconnectCamera(p2PPlayer!!,true)
                    }

                    // Starts muted with the loading view up; start2 is followed immediately by
                    // pause2.
                    requireView().findViewById<RelativeLayout>(R.id.rlLoading).visibility = View.VISIBLE
                    p2PPlayer?.setMute(true)
                    p2PPlayer?.start2()
                    p2PPlayer?.pause2()
                    // The initial overlay text depends on whether the camera is already connected;
                    // if not, it shows connectingProgress as a percentage.
                    if (p2PPlayer!!.camera.isConnected) {
                        loadingOverlay.setMessage(CAMERA_BUFFING_STRING)
                    } else {
                        loadingOverlay.setMessage(CAMERA_INITING_STRING + p2PPlayer!!.camera.connectingProgress + "%")
                    }

                }
            }
        }
    }

    // 生成离线状态提示文案
    internal fun getOfflineString(info: IDeviceInfo): String {
        // A plain offline hint is returned when the device is H18 or M20 or has no last online
        // time (-1); otherwise the offline label is followed by a formatted time.
        var str: String

        // H18、M20 或没有最后在线时间时只显示离线提示
        if (info.isH18OrM20 || info.lastOnlineTime() == -1L) {
            str = getString(R.string.camera_hint_offline)
        } else {
            // Five minutes in milliseconds: 60 * 5 * 1000 = 300000.
            val timeStep = 60 * 5 * 1000.toLong()
            val offline = info.offlineTime
            val now = System.currentTimeMillis()
            // 离线时间不早于当前时间时，按5分钟前显示
            val timeStr: String = when  {
                // Example: an offline time stamped ahead of the clock at 10:07 displays as 10:02.
                offline >= now  -> DateUtil2.formatHourMinute(now - timeStep)
                // Times since the start of today show only hour and minute; anything earlier falls
                // through to the date-and-time format.
                offline >= DateUtil2.getStartOfDayMillis(System.currentTimeMillis())-> DateUtil2.formatHourMinute(offline)
                else ->  DateUtil2.formatDateTimeMinute(offline)
            }
            str = getString(R.string.camera_offlineTime)+" "+timeStr
        }

        return str
    }



    /**
     * Only the pincode panel is handled: it logs an unlock statistics event and opens
     * PincodeFragment for this device.
     */
    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.rlPincode) {
            yiStatistic.newEvent(context).setEventId("home_multiplescreen").
              addParam("result","home_multiplescreen_unlock").submit()
            val fragment = PincodeFragment()
            val b = Bundle()
            b.putString("uid", mDeviceInfo?.uid)
            // arguments must be non-null here; the flag is passed on so the pincode screen sees
            // the same doorbell context.
            b.putBoolean(FROM_DOORBELL, arguments!!.getBoolean(FROM_DOORBELL, false))
            fragment.arguments = b
            fragment.setCloseListener(object : PincodeFragment.CloseListener {
                override fun onClose(verifySuccess: Boolean) {
                }
            })
            // Adds the child in flContainer; commitAllowingStateLoss lets the commit go through
            // even after state has been saved, at the cost of it being lost on restore.
            childFragmentManager.beginTransaction().add(R.id.flContainer, fragment).commitAllowingStateLoss()
        }
    }

    /**
     * Fills the screen with the video view and container, using the long side as width and the
     * short side as height.
     */
    protected fun setLandscapeLayout() {
        isFullScreen = true
        val context: Context = activity!!
        width = ScreenUtil2.helper.getLongSide(context)
        height = ScreenUtil2.helper.getShortSide(context)
        //真全屏
        requireView().findViewById<AntsVideoPlayer3>(R.id.videoPlayer)
            .layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // The player gets the landscape dimensions even though the method called is
        // layOutPortrait.
        requireView().findViewById<AntsVideoPlayer3>(R.id.videoPlayer).layOutPortrait(width, height)
        requireView().findViewById<RelativeLayout>(R.id.rlContainer).layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // From a doorbell, the fullscreen button is hidden in landscape; setPortraitLayout shows
        // it again.
        if (from_doorbell) {
            requireView().findViewById<ImageView>(R.id.ivFullscreen).visibility = View.GONE
        }
    }

    /**
     * Restores the fixed-height portrait box; with width 1080 the video view and container both
     * become 764 px tall.
     */
    protected fun setPortraitLayout() {
        isFullScreen = false
        val context: Context = activity!!
        width = ScreenUtil2.helper.getShortSide(context)
        height = (width * 9 / 16 * customScale).toInt()
        requireView().findViewById<AntsVideoPlayer3>(R.id.videoPlayer).layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        requireView().findViewById<AntsVideoPlayer3>(R.id.videoPlayer).layOutPortrait(width, height)
        requireView().findViewById<RelativeLayout>(R.id.rlContainer).layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        requireView().findViewById<ImageView>(R.id.ivFullscreen).visibility = View.VISIBLE
    }

    /**
     * Returns false when there is no player; otherwise reports the player's isRecording, which
     * throws if that is null.
     */
    fun isSpeaking(): Boolean {
        return if (p2PPlayer != null) p2PPlayer?.isRecording!! else false
    }

    /**
     * Calls onPauseView then startTalk on the player; without a player nothing happens.
     */
    fun startSpeaking() {
        p2PPlayer?.onPauseView()
        p2PPlayer?.startTalk()
    }

    /**
     * Calls onDestroyView then seekForward on the player; without a player nothing happens.
     */
    fun stopSpeaking() {
        p2PPlayer?.onDestroyView()
        p2PPlayer?.seekForward()
    }

    /**
     * Stores the listener in iDeviceInfoLoaded, replacing any earlier one.
     */
    fun setIDeviceInfoLoaded(iDeviceInfoLoaded: IDeviceInfoLoaded) {
        this.iDeviceInfoLoaded = iDeviceInfoLoaded
    }

    /**
     * Only requests landscape while attached to an activity; the layout change follows in
     * onConfigurationChanged.
     */
    private fun enterFullScreen() {
        val activity = activity
        if (activity != null) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    protected fun quitFullScreen() {
        activity?.requestedOrientation = (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
    }

    /**
     * Without RECORD_AUDIO it requests the permission and returns false. With it, a playing player
     * is muted and a non-playing one is unmuted and switchStream is called. The result is
     * isPlaying read after that change, and false when there is no player.
     */
    fun talk(): Boolean {
        if (!mPermissionUtil!!.hasPermissionsInActivity(*permissionArrayAudio)) {
            // 108 is the request code that identifies the result of this permission request.
            mPermissionUtil!!.requestPermissions(context, 108, null, *permissionArrayAudio)
        } else {

            val player = p2PPlayer
            if (player != null) {
                if (player.isPlaying!!) {
                    player.setMuted(true)
                    player.setMute(true)
                } else {
                    player.setMute(false)
                    player.switchStream()
                }
                return player.isPlaying!!
            }
        }
        return false
    }
    /**
     * Initialized at construction, so talk() can use it even though it is declared below that
     * method.
     */
    private val permissionArrayAudio = arrayOf(Manifest.permission.RECORD_AUDIO)

    // 需要时先断开连接，1秒后重新连接并开始播放
    internal fun reconnectCamera(p2PPlayer: P2PPlayer, needDisconnect: Boolean){
        // needDisconnect is false only for one reason code in onError, when the camera type is 2.
        if(needDisconnect)
            p2PPlayer.camera.disconnect()
        // The connect and start2 calls run one second later on the fragment's handler, and
        // onDestroy clears them if they are still pending.
        this.handler.postDelayed({
            p2PPlayer.camera.connect()
            p2PPlayer.start2()

        }, 1000)
    }

    companion object {
        /**
         * Argument key shared with PincodeFragment for the doorbell flag.
         */
        const val FROM_DOORBELL = "FROM_DOORBELL"
    }

}
