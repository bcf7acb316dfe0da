/*
 * Handles the result of an alert video download for the player message screen. It saves the new
 * status through AlertRepo, then either plays the file or reports failure.
 */
package com.dorvania.yicamera.fragment

import com.dorvania.yicamera.R
import com.dorvania.yicamera.alert.Alert
import com.dorvania.yicamera.alert.AlertRepo
import com.dorvania.yicamera.task.AlertVideoDownload

/*
 * Description : 视频下载结果
 */

class VideoDownloadCallback(private val fragment: PlayerMessageFragment): AlertVideoDownload.VideoDownCallback {
    override fun downFail(info: Alert) {
        info.status = Alert.AlertStatus.LOAD_FAILED
        AlertRepo.updateAlerts(info)
        fragment.getHelper().showToast(R.string.alert_hint_loadFailed)
        // On failure, playback falls back to the camera history at the alert's time.
        fragment.seekCameraHistory(info.getTime())
    }

    override fun downSucceed(info: Alert, result: String) {
        // The status is set on info, which is what gets saved; latestAlertInfo must
        // be non-null.
        info.status = Alert.AlertStatus.DOWNLOAD_SUCCESS
        AlertRepo.updateAlerts(info)
        // The file plays only if this alert is still the latest one and the activity exists and is
        // not finishing. Otherwise the status is saved and nothing plays.
        if (info.getAlertKey() == fragment.latestAlertInfo!!.getAlertKey() && fragment.activity != null && !fragment.activity!!.isFinishing) {
            fragment.startPlayVideo(result, info)
        }
    }
}
