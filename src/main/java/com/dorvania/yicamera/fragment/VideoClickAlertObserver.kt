/*
 * Reacts to the refreshed version of an alert the user tapped to watch its recording. One outcome
 * records failure, hides loading and shows a toast. The other records success and starts an
 * AlertVideoDownload, which reports its result to the supplied callback.
 */
package com.dorvania.yicamera.fragment

import com.dorvania.yicamera.R
import com.dorvania.yicamera.alert.Alert
import com.dorvania.yicamera.alert.AlertRepo
import com.dorvania.yicamera.base.StatisticHelper
import com.dorvania.yicamera.task.AlertVideoDownload
import com.syvolin.base.bean.CommonObserver

/**
 * 点击查看录像alert的rxjava
 */
internal class VideoClickAlertObserver(private val clickedAlert: Alert, private val fragment: PlayerMessageFragment, private val callback: AlertVideoDownload.VideoDownCallback) : CommonObserver<Alert?>() {

    override fun onNext(t: Alert) {
        onAlertUpdated(t)
    }

    /**
     * 更新Alert后的处理
     */
    private fun onAlertUpdated(updated: Alert) {
        // The emitted alert is compared with the tapped one by equality. A match is handled as a
        // load failure and reported to statistics as a failed click.
        if (updated == clickedAlert) {
            fragment.mActivity.dismissLoading()
            clickedAlert.status = Alert.AlertStatus.LOAD_FAILED
            AlertRepo.updateAlerts(clickedAlert)
            fragment.getHelper().showToast(R.string.alert_hint_loadFailed)
            StatisticHelper.reportAlertVideoClick(fragment.activity, false)
        } else {
            fragment.adapter!!.notifyDataSetChanged()
            clickedAlert.status = Alert.AlertStatus.LOAD_SUCCESS
            AlertRepo.updateAlerts(clickedAlert)
            val path = updated.getLocalVideoPath(fragment.activity!!)
            AlertVideoDownload(updated, fragment.mActivity, callback).execute(updated.getVideoUrl(), path)
        }
    }
}
