/*
 * Finishes a video download started from an alert: either way the status is written back through
 * updateAlert so the stored alert matches. Success plays the file only when it belongs to the
 * latest alert's device and the activity is alive; failure shows a message and seeks camera
 * history to the alert's start time.
 */
package com.syvolin.yiplayer.ui

import android.util.Log
import com.syvolin.yiplayer.R
import com.syvolin.yiplayer.PlayerModuleManager
import com.syvolin.yiplayer.PlayerStatus
import com.syvolin.yiplayer.VideoDownTask

class VideoDownloadCallback(private val fragment: PlayerMessageFragment) : VideoDownTask.DownloadCallback {
    /**
     * Volume level 3 marks a finished download and 4 a failed one, on the stored info, and on the
     * latest alert when it is for the same device.
     */
    override fun onDownloaded(info: PlayerStatus, dstFile: String) {
        if (info.isSameDevice(fragment.latestAlertInfo)) {
            fragment.latestAlertInfo?.setVolumeLevel(3)
        }
        info.setVolumeLevel(3)
        PlayerModuleManager.getCameraInterface().updateAlert(info)
        Log.d("videoClick", "--------------------info.isEqual(latestAlertInfo) = " + info.isSameDevice(fragment.latestAlertInfo))
        // Checking isFinishing avoids starting playback in an activity that is closing.
        if (info.isSameDevice(fragment.latestAlertInfo) && fragment.activity != null && !fragment.activity!!.isFinishing) {
            fragment.startPlayVideo(dstFile, info)
        }
    }

    override fun onDownloadFailed(info: PlayerStatus) {
        if (info.isSameDevice(fragment.latestAlertInfo)) {
            fragment.latestAlertInfo?.setVolumeLevel(4)
        }
        info.setVolumeLevel(4)
        PlayerModuleManager.getCameraInterface().updateAlert(info)
        fragment.getHelper().showMessage(R.string.failure_load_video)
        // Moves camera history to the start of the failed alert instead.
        fragment.seekCameraHistory(info.startTimestamp)
    }
}
