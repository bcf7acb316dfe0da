/*
 * Keeps one camera tile in a multi-camera grid in step with its player's connection and playback
 * callbacks by switching which of the tile's views is visible. onError sorts failures by reason
 * code into three outcomes: a reconnect request to the adapter, an offline display that also marks
 * the device offline, or a retry panel. onInfo sets the loading overlay text from connection
 * progress and re-arms or cancels the fragment's reconnect runnable on the fragment's handler. The
 * index must therefore match the keys of the fragment's reconnectRunnableMap and playerMap.
 */
package com.syvolin.yiplayer.ui

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.tutk.IOTC.AVFrame
import com.tutk.IOTC.AVIOCTRLDEFs
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter
import com.syvolin.base.bean.SeekBarEvent
import com.syvolin.base.common.AppLog
import com.syvolin.yiplayer.PlayerEventListener
import com.syvolin.yiplayer.P2PPlayer
import com.syvolin.yiplayer.PlayerModuleManager
import com.syvolin.yiplayer.R
import com.syvolin.yiplayer.Device
import com.syvolin.yiplayer.view.LoadingOverlay
import tv.danmaku.ijk.media.player.IMediaPlayer

/**
 * Each instance is bound to a single tile: its view holder, grid index, device and player.
 */
class PlayerEventHandler(
    private val loadingOverlay: LoadingOverlay,
    private val fragment: MutiPlayerFragment,
    private val holder: BaseRecyclerAdapter.AntsViewHolder,
    private val index: Int,
    private val group: ViewGroup,
    private val offlineView: View,
    private val stateView: View,
    private val device: Device,
    private val adapter: PlayerAdapter,
    private val p2pPlayer: P2PPlayer
) : PlayerEventListener {
    override fun changeTimes(avFrame: AVFrame?) {
        // Any frame-time update hides the group, and onInfo progress makes it visible again.
        group.visibility = View.GONE
    }

    override fun getCameraVersion(version: String?) {
    }

    override fun getDeviceInfo(deviceInfo: AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp?) {
        deviceInfo?.apply {
            // Only a value of 1 changes anything: the closed label is shown and the group, offline
            // and state views are hidden, leaving just that label on the tile.
            if (close_camera == 1) {
                holder.getTextView(R.id.tvClose).visibility = View.VISIBLE
                group.visibility = View.GONE
                offlineView.visibility = View.GONE
                stateView.visibility = View.GONE
            }
        }
    }

    override fun getEvents(eventInfos: MutableList<SeekBarEvent>?) {
    }

    override fun getEventsError() {
    }

    override fun getPreVersion(version: String?) {
    }

    override fun getPreviousVersion(version: String?) {
    }

    override fun onBufferUpate(progress: Int) {
    }

    override fun onComplete(mp: IMediaPlayer?) {
    }

    override fun onError(step: String?, state: Int, reason: Int) {
        // Reasons are checked in order, and each matching branch returns. -1007 and -1005 always
        // pass true to reconnectCamera.
        if (reason == -1007) {
            AppLog.e("camera reconnect max session")
            // On -1007 the camera interface makes room for the camera (it closes another
            // connected one) before reconnecting, unlike the -1005 and -1002 branches.
            PlayerModuleManager.cameraInterface.handleMaxSession(p2pPlayer.camera.getUID())
            adapter.reconnectCamera(p2pPlayer, true)
            return
        }

        if (reason == -1005) {
            AppLog.e("camera reconnect timeout")
            adapter.reconnectCamera(p2pPlayer, true)
            return
        }

        if (reason == -1002) {
            AppLog.e("camera reconnect should retry")
            // The flag is false only for cameraType 2; for example, cameraType 1 passes true.
            adapter.reconnectCamera(p2pPlayer, p2pPlayer.camera.cameraType != 2)
            return
        }

        if (reason == -1001) {
            AppLog.e("camera offline")
            // The device is marked offline and the offline view shows the adapter's text, with no
            // reconnect requested.
            PlayerModuleManager.cameraInterface.setDeviceOnline(device.deviceInfo, false)
            group.visibility = View.GONE
            offlineView.visibility = View.VISIBLE
            holder.getTextView(R.id.tvCameraStatusOffline).text = adapter.getOfflineString(device.deviceInfo)
            return
        }
        // Any other reason lands here, including the -1000 that onInfo passes when retries run
        // out.
        AppLog.e("recevie error = $state reason = $reason")
        group.visibility = View.GONE
        holder.getView(R.id.rlRetry).visibility = View.VISIBLE
    }

    override fun onInfo(code: Int, value: Any?) {
        when (code) {
            // connection progress in percent
            1 -> {
                val progress = value as Int
                // At exactly 100 the overlay shows the buffering text. Below that it shows the
                // init text with the percent, so 40 gives the init string followed by "40%".
                if (progress == 100) {
                    loadingOverlay.setMessage(fragment.CAMERA_BUFFING_STRING)
                } else {
                    loadingOverlay.setMessage(fragment.CAMERA_INITING_STRING + "$progress%")
                    holder.getView(R.id.rlRetry).visibility = View.GONE
                    // Each update below 100 removes the pending runnable and posts it again after
                    // RECONNECT_TIMEOUT, so it fires only if progress stalls. This code never
                    // increments reconnectCount. Once the count reaches 3 or more, it is reset to
                    // 0, the tile's player is stopped and the generic error path runs.
                    if (fragment.reconnectRunnableMap[index] != null) {
                        fragment.handler.removeCallbacks(fragment.reconnectRunnableMap[index])
                        if ((fragment.reconnectRunnableMap[index] as MutiPlayerFragment.ReconnectRunnable).reconnectCount > 2) {
                            AppLog.e(
                                "PlayerFragment",
                                "reconnect time out ${(fragment.reconnectRunnableMap[index] as MutiPlayerFragment.ReconnectRunnable)?.reconnectCount})"
                            )
                            (fragment.reconnectRunnableMap[index] as MutiPlayerFragment.ReconnectRunnable)?.reconnectCount =
                                0
                            (fragment.playerMap[index])?.stop()
                            onError(
                                "",
                                -3003,
                                -1000
                            )
                        } else {
                            fragment.handler.postDelayed(
                                (fragment.reconnectRunnableMap[index]),
                                fragment.RECONNECT_TIMEOUT
                            )
                        }
                    }
                }
                // The group is shown on every progress update, including 100.
                group.visibility = View.VISIBLE
            }
            // connected: cancel any pending reconnect
            0 -> {
                if (fragment.reconnectRunnableMap[index] != null) {
                    // The runnable is only unscheduled; it stays in the map and keeps its
                    // reconnectCount.
                    fragment.handler.removeCallbacks(fragment.reconnectRunnableMap[index])
                }
                holder.getView(R.id.rlRetry).visibility = View.GONE
            }

        }
    }

    /**
     * This and the remaining callbacks are empty, so motion, panorama, network-state and buffer
     * events leave the tile unchanged.
     */
    override fun onMotionClick(view: View?, motionEvent: MotionEvent?) {
    }

    override fun onPrepared() {
    }

    override fun pollingPanoramaCapture(sMsgAVIoctrlPanoramaCaptureScheduleResp: AVIOCTRLDEFs.SMsgAVIoctrlPanoramaCaptureScheduleResp?) {
    }

    override fun pollingPanoramaCaptureError(value: Int) {
    }

    override fun showNetWork(showNetworkStateType: Int) {
    }
}
