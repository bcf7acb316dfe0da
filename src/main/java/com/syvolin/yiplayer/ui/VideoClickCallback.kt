/*
 * Handles the lookup result for a clicked alert: an alert equal to the clicked info counts as
 * failure, and any other alert starts a VideoDownTask that reports to the download callback.
 */
package com.syvolin.yiplayer.ui

import com.syvolin.cloud.newCloud.util.ResultCallback
import com.syvolin.yiplayer.R
import com.syvolin.yiplayer.PlayerModuleManager
import com.syvolin.yiplayer.PlayerStatus
import com.syvolin.yiplayer.VideoDownTask

class VideoClickCallback(private val info: PlayerStatus, private val fragment: PlayerMessageFragment, private val downloadCallback: VideoDownTask.DownloadCallback) : ResultCallback<PlayerStatus> {

    override fun onResult(alert: PlayerStatus) {
        // Loading ends, volume level 4 is stored through updateAlert and a load-failed message
        // shows.
        if (alert == info) {
            fragment.mActivity.dismissLoading()
            info.setVolumeLevel(4)
            PlayerModuleManager.getCameraInterface().updateAlert(info)
            fragment.getHelper().showMessage(R.string.alert_hint_loadFailed)
        } else {
            fragment.adapter!!.notifyDataSetChanged()
            // The video path comes from the clicked info, while the host comes from the returned
            // alert.
            val videoPath = info.getStatusText(fragment.activity)
            val download = VideoDownTask(alert, fragment.mActivity, downloadCallback)
            download.execute(alert.ipAddress, videoPath)
        }
    }

    /**
     * onDone runs the same failure steps but shows the video failure message.
     */
    override fun onDone() {
        fragment.mActivity.dismissLoading()
        info.setVolumeLevel(4)
        PlayerModuleManager.getCameraInterface().updateAlert(info)
        fragment.getHelper().showMessage(R.string.failure_load_video)
    }
}
