package com.syvolin.yiplayer.ui

import android.util.Log
import com.syvolin.yiplayer.R
import com.syvolin.yiplayer.PlayerModuleManager
import com.syvolin.yiplayer.PlayerStatus
import com.syvolin.yiplayer.task.AlertVideoDownload

class VideoDownloadCallback(private val fragment: PlayerMessageFragment) : AlertVideoDownload.VideoDownCallback {
    /**
     * Volume level 3 marks a finished download and 4 a failed one, on both the latest alert and
     * the stored info.
     */
    override fun onDownloadSucceed(info: PlayerStatus, dstFile: String) {
        fragment.latestAlertInfo?.volumeLevel = 3
        info.volumeLevel = 3
        PlayerModuleManager.instance.playerComponent.updateAlertInfo(info)
        Log.d("videoClick", "--------------------info.isEqual(latestAlertInfo) = " + info.isSameDevice(fragment.latestAlertInfo))
        // Plays only if this download is still for the latest alert's device and the activity is
        // alive and not finishing.
        if (info.isSameDevice(fragment.latestAlertInfo) && fragment.activity != null && !fragment.activity!!.isFinishing) {
            fragment.startPlayVideo(dstFile, info)
        }
    }

    override fun onDownloadFail(info: PlayerStatus) {
        fragment.latestAlertInfo?.volumeLevel = 4
        info.volumeLevel = 4
        PlayerModuleManager.instance.playerComponent.updateAlertInfo(info)
        fragment.getHelper().showMessage(R.string.failure_load_video)
        // On failure, playback falls back to camera history at the alert's start time.
        fragment.seekCameraHistory(info.startTimestamp)
    }
}
