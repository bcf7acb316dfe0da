/*
 * Exposes a single CombinedPlayer to the UI through a ViewModel whose methods mostly forward one
 * call each to that player. Player type and live state are published through LiveData, and the
 * device and user data sources are injected from PlayerModuleManager's component when the
 * ViewModel is built. init binds a view and a device uid: it tears the player down when the uid
 * changes, then either initialises the player or adjusts its position, depending on whether it is
 * already playing. A few methods skip the player and query PlayerModuleManager.cameraInterface
 * directly, to read device info or fetch alert events.
 */
package com.syvolin.yiplayer.viewmodel

import android.content.Context
import android.view.View
import androidx.lifecycle.MutableLiveData
import com.dorvania.yicamera.base.AutoDisposeViewModel
import com.tutk.IOTC.AVIOCTRLDEFs
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.dorvania.yicamera.bean.DeviceUpdateInfo
import com.syvolin.base.bean.IDeviceDataSource
import com.syvolin.base.bean.IDeviceInfo
import com.syvolin.base.bean.IUserDataSource
import com.syvolin.base.bean.SeekBarEvent
import com.syvolin.base.common.AppLog
import com.syvolin.camera.sdk.AntsCamera
import com.syvolin.camera.sdk.P2PDevice
import com.syvolin.cloud.newCloud.bean.CloudVideoDay
import com.syvolin.yiplayer.CombinedPlayer
import com.syvolin.yiplayer.PlayerStatus
import com.syvolin.yiplayer.MediaPlayerListener
import com.syvolin.yiplayer.PlayerModuleManager
import com.syvolin.yiplayer.SimpleUpdateCallback
import com.syvolin.yiplayer.ResponseCallback
import java.util.Calendar
import java.util.Date
import javax.inject.Inject

class PlayerViewModel : AutoDisposeViewModel() {
    /**
     * The one player that every delegating method acts on; the setter is private, so outside code
     * can read it but not swap it.
     */
    var combinedPlayer = CombinedPlayer()
        private set
    val playerTypeData = MutableLiveData<Int>()
    val liveStatusData = MutableLiveData<Boolean>()
    val cloudAdFoldData = MutableLiveData<Boolean>(false)
    @Inject
    lateinit var deviceDataSource: IDeviceDataSource
    @Inject
    lateinit var userDataSource: IUserDataSource

    init {
        // Fills the two lateinit sources; touching either before this runs throws
        // UninitializedPropertyAccessException.
        PlayerModuleManager.playerComponent.inject(this)
    }

    /**
     * Starts at 0, which changePlayer maps to switchPlayer(true); a value of 1 makes init pause or
     * reposition instead of leaving playback running.
     */
    private var playerType: Int = 0
    private var uid: String? = null

    /**
     * Records the type and publishes it, but does not touch the player; setting value requires the
     * main thread.
     */
    fun changePlaybackPlayer(playerType: Int) {
        this.playerType = playerType
        playerTypeData.value = playerType
    }

    fun changeLiveStatus(isLive: Boolean) {
        liveStatusData.value = isLive
        combinedPlayer.setP2pFlag(isLive)
    }

    /**
     * Call changeLiveStatus first: liveStatusData is created with no value, so the !! throws until
     * one is set.
     */
    fun getLiveStatus(): Boolean = liveStatusData.value!!

    fun capture() {
        combinedPlayer.reset()
    }

    fun changeDevice(uid: String) {
        combinedPlayer.setHlsUrl(uid)
    }

    fun changePlayer(playerType: Int, bindView: View) {
        this.playerType = playerType
        // Only type 0 passes true; any other number, not just 1, passes false. The view is bound
        // after the switch.
        combinedPlayer.switchPlayer(playerType == 0)
        combinedPlayer.setView(bindView)
    }

    fun connectCamera() {
        combinedPlayer.play()
    }

    fun dateChanged(position: Int) {
        combinedPlayer.setVolume2(position)
    }

    fun deleteData(player: Int) {
        combinedPlayer.selectDate(player)
    }

    fun destory() {
        combinedPlayer.destroy()
    }

    fun disconnect() {
        combinedPlayer.stop()
    }

    fun dragStateChanged(isTouching: Boolean) {
        combinedPlayer.setRepeat(isTouching)
    }

    fun enablePtzListener() {
        combinedPlayer.retry2()
    }

    fun forceStartListening() {
        combinedPlayer.seekBackward()
    }

    fun forceStopListening() {
        combinedPlayer.unmute()
    }

    fun getAlertEvents(
        startTime: Long,
        endTime: Long,
        uid: String,
        listener: CombinedPlayer.CloudViewCallback
    ) {
        // Passes a one-element type list holding -1, plus -1 for the two trailing arguments,
        // straight through to cameraInterface.
        val types: ArrayList<Int> = ArrayList<Int>()
        types.add(-1)
        PlayerModuleManager.cameraInterface.getAlertEvents(
            userDataSource.getUserInfo().geAccount(), false,
            uid, types, startTime, endTime, -1, -1, object : SimpleUpdateCallback<List<PlayerStatus>> {
                override fun onFailure() {
                    AppLog.logger.errorNoTag("get alert event error")
                }

                // The same list, which may be null, goes to the caller's callback first and then,
                // if one is registered, to the MediaPlayerListener with code 44.
                override fun onSuccess(result: List<PlayerStatus>?) {
                    listener.setAlertEvents(result)
                    getPlayerListener()?.onInfo(44, result)
                }

                // onUpdate logs the same message as onFailure, and neither of them calls the
                // listener.
                override fun onUpdate() {
                    AppLog.logger.errorNoTag("get alert event error")
                }
            })
    }

    fun getCameraCurrentDay(): Int {
        return combinedPlayer.getCurrentIndex()
    }

    fun getCameraDeviceInfo(deviceInfo: IDeviceInfo): AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp? {
        val p2PDevice: P2PDevice? = PlayerModuleManager.cameraInterface.getP2PDevice(deviceInfo)
        var newCamera: AntsCamera? = PlayerModuleManager.cameraInterface.getAntsCamera(p2PDevice)
        // Returns null when either the camera or its info is missing; otherwise it returns the
        // info's deviceInfo.
        return if (newCamera?.getCameraInfo() != null) newCamera.getCameraInfo().deviceInfo else null
    }

    fun getCameraEvents(): List<SeekBarEvent>? {
        return combinedPlayer.getEvents()
    }

    fun getCameraFirmwareVersion(
        deviceUpdateInfo: DeviceUpdateInfo,
        yiCallback: ResponseCallback<DeviceUpdateInfo>
    ) {
        combinedPlayer.requestUpdateInfo(deviceUpdateInfo, yiCallback)
    }

    fun getCameraVersion(yiCallback: ResponseCallback<String>) {
        combinedPlayer.requestPincode(yiCallback)
    }

    fun getCameraVideoDays(): List<CloudVideoDay> {
        return combinedPlayer.videoDays
    }

    fun getCurrentSpeed(): Int {
        return combinedPlayer.getDuration2()
    }

    fun getCurrentTimeStamp(): Long {
        return combinedPlayer.getCurrentTime()
    }

    // loads the events of the last 30 days
    fun getEvents() {
        val calendar: Calendar = Calendar.getInstance()
        calendar.time = Date()
        calendar.add(Calendar.HOUR, -720)
        val startTime = calendar.timeInMillis

        // The start comes from the Calendar and the end from a second clock read, so the range
        // spans 720 hours plus the few milliseconds between the two reads.
        val endTime = System.currentTimeMillis()
        combinedPlayer.setTimeRange(startTime, endTime)
    }

    fun getLightStatus(): Int {
        return combinedPlayer.getState()
    }

    /**
     * Overload that registers the callback with the player rather than returning the current
     * state.
     */
    fun getLightStatus(yiCallback: ResponseCallback<Int>) {
        combinedPlayer.setStateListener(yiCallback)
    }

    fun getPlayMode() {
        combinedPlayer.retry()
    }

    fun getPlayerListener(): MediaPlayerListener? {
        return combinedPlayer.getPlayerListener()
    }

    fun getRealtimeState() {
        combinedPlayer.recycle()
    }

    fun getWatchCount() {
        combinedPlayer.refresh()
    }

    fun init(
        uid: String,
        context: Context,
        scopeProvider: AndroidLifecycleScopeProvider,
        bindView: View,
        position: Long
    ) {
        // A different uid from the previous call destroys the old session; on the first call uid
        // is null, so nothing is destroyed.
        if (this.uid != null && this.uid != uid) {
            combinedPlayer.destroy()
        }
        // stop2 and setView run on every call, so the new view is bound before the player is
        // initialised or moved.
        combinedPlayer.stop2()
        combinedPlayer.setView(bindView)
        this.uid = uid
        // If the player is not already playing, it is initialised from the injected device info at
        // the given position, and type 1 is paused straight away.
        if (!combinedPlayer.isPlaying2()) {
            combinedPlayer.init(
                deviceDataSource.getDeviceInfo(uid),
                context, scopeProvider, position
            )
            if (playerType == 1) {
                combinedPlayer.pause2()
            }
        } else {
            // If it is already playing, only type 1 with a non-zero position seeks. For example,
            // type 1 at position 0, or type 0 at any position, falls through to pause2.
            if (playerType == 1 && position != 0L) {
                combinedPlayer.setPosition(position)
            } else {
                combinedPlayer.pause2()
            }
        }
    }

    fun isHaveSdcard(): Boolean {
        return combinedPlayer.isPrepared()
    }

    /**
     * Overload that asks the camera SDK instead of the player; it logs the camera and its device
     * info at error level on every call.
     */
    fun isHaveSdcard(deviceInfo: IDeviceInfo): Boolean {
        val p2PDevice: P2PDevice? = PlayerModuleManager.cameraInterface.getP2PDevice(deviceInfo)
        val mAntsCamera: AntsCamera? = PlayerModuleManager.cameraInterface.getAntsCamera(p2PDevice)
        AppLog.logger.errorNoTag("playviewmodel mAntsCamera = $mAntsCamera deviceinfo = ${mAntsCamera?.getCameraInfo()?.deviceInfo}")
        // True only when the camera exists, its deviceInfo is non-null, and tfstat is anything
        // other than 5.
        return mAntsCamera != null && mAntsCamera.getCameraInfo()?.deviceInfo != null && mAntsCamera.getCameraInfo().deviceInfo.tfstat != 5
    }

    fun isListening(): Boolean {
        return combinedPlayer.isPlaying()
    }

    fun isP2PFirstSeeked(): Boolean {
        return combinedPlayer.isFinished()
    }

    fun isSpeaking(): Boolean {
        return combinedPlayer.isRecording()
    }

    fun isTalking(): Boolean {
        return combinedPlayer.isBuffering()
    }

    fun onProgressChanging(time: Long) {
        combinedPlayer.setTimeOffset(time)
    }

    fun openSpeedVideo(speed: Int) {
        combinedPlayer.setHlsQuality(speed)
    }

    fun pause() {
        // pause calls stop2, the same call init makes before rebinding the view.
        combinedPlayer.stop2()
    }

    fun reconnnect() {
        combinedPlayer.resume()
    }

    fun registerPlayerListener(playerListener: MediaPlayerListener) {
        combinedPlayer.setPlayerListener(playerListener)
    }

    fun removeCheckTimeout() {
        combinedPlayer.refresh2()
    }

    fun replaySdPlayback() {
        combinedPlayer.getP2pPlayer().seekingFlag
    }


    /**
     * resume calls pause2, which init also uses to hold type-1 playback.
     */
    fun resume() {
        combinedPlayer.pause2()
    }


    fun seekTo(seekTime: Long) {
        combinedPlayer.seekTo(seekTime)
    }

    /**
     * The one-argument overload sets the position with no cross-day handling; the two-argument
     * form goes through seekToPrecise.
     */
    fun seekToWithDay(position: Long) {
        combinedPlayer.setPosition(position)
    }

    fun seekToWithDay(position: Long, isCrossDay: Boolean) {
        combinedPlayer.seekToPrecise(position, isCrossDay)
    }

    fun setCameraListener(cameraListener: CombinedPlayer.ProgressUiCallback) {
        combinedPlayer.setUiListener(cameraListener)
    }

    fun setControlListener(controlListener: CombinedPlayer.CloudViewCallback) {
        combinedPlayer.setControlListener(controlListener)
    }

    fun setCurrentTimeStamp(time: Long) {
        combinedPlayer.setP2pTime(time)
    }

    fun setNeedPincode(needPincode: Boolean) {
        combinedPlayer.setNeedPincode(needPincode)
    }

    fun setPauseSdPlaybackState(isManualPause: Boolean) {
        // Writes the flag directly on the P2P player and bypasses CombinedPlayer's own methods.
        combinedPlayer.getP2pPlayer().sdPaused = isManualPause
    }

    fun setPlayMode(param: Int) {
        combinedPlayer.setQuality(param)
    }

    fun start() {
        combinedPlayer.start2()
    }


    fun startListening() {
        combinedPlayer.seekForward()
    }

    fun startRecording() {
        combinedPlayer.prepare()
    }

    fun startSpeak() {
        combinedPlayer.onPauseView()
    }

    fun startTalk() {
        combinedPlayer.switchStream()
    }

    fun stop() {
        // stop releases through release2, while disconnect calls stop and destory calls destroy,
        // so each of the three ends playback differently.
        combinedPlayer.release2()
    }

    fun stopListening() {
        combinedPlayer.stopListening()
    }

    fun stopRecording(isStop: Boolean) {
        combinedPlayer.setLooping(isStop)
    }

    fun stopSpeak() {
        combinedPlayer.onDestroyView()
    }

    fun stopTalk(isStop: Boolean) {
        combinedPlayer.setMuted(isStop)
    }

    fun updateChangingTime(time: Long) {
        combinedPlayer.notifyPlayTime(time)
    }

    fun updateCloudTimeBar4SpeedChange(position: Int, boolean: Boolean) {
        // Both arguments are passed on unchanged.
        combinedPlayer.setPlaybackRate(position, boolean)
    }

    fun updatePassword(password: String) {
        // The string is handed to setUrl; updatePasswordOnly below hands the same kind of value to
        // setStoragePath instead.
        combinedPlayer.setUrl(password)
    }

    fun updatePasswordOnly(password: String) {
        combinedPlayer.setStoragePath(password)
    }
}
