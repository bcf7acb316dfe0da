package com.dorvania.yicamera.fragment

import android.content.Intent
import com.dorvania.yicamera.R
import com.dorvania.yicamera.activity.camera.setting.CameraSettingActivity
import com.dorvania.yicamera.activity.camera.setting.CameraSharedSettingActivity
import com.dorvania.yicamera.activity.message.MessageAlertVideoPlayActivity2
import com.dorvania.yicamera.alert.Alert
import com.dorvania.yicamera.alert.AlertRepo
import com.dorvania.yicamera.base.UserManager
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.db.AlertManager
import com.dorvania.yicamera.db.DevicesManager
import com.dorvania.yicamera.listener.ResultCallback
import com.dorvania.yicamera.task.AlertVideoDownload
import com.syvolin.base.ui.DialogButtonListener
import com.syvolin.base.ui.SimpleDialogFragment

/*
 * The dialog and download callbacks of NewAlertListFragment's alert list.
 */

/** An alert's clip downloaded for the list: played when it is still the latest one tapped. */
class NewAlertVideoDownloadCallback(private val alert: Alert, private val fragment: NewAlertListFragment) :
    AlertVideoDownload.VideoDownCallback {
    override fun downFail(info: Alert) {
        info.setDownloadStatus(Alert.AlertStatus.downloadFailed())
        AlertRepo.updateAlerts(info)
        if (info.isSameAlert(fragment.latestAlertInfo) && fragment.activity != null) {
            fragment.mActivity.dismissLoading()
            fragment.helper.showToast(R.string.alert_hint_loadFailed)
            fragment.toLivePage(info)
            fragment.downloadAlertVideoStatistic(info, false)
        }
    }

    override fun downSucceed(info: Alert, result: String) {
        info.setDownloadStatus(Alert.AlertStatus.downloaded())
        AlertRepo.updateAlerts(info)
        if (info.isSameAlert(fragment.latestAlertInfo) && fragment.activity != null) {
            fragment.mActivity.dismissLoading()
            fragment.startPlayVideo(result, alert)
            fragment.downloadAlertVideoStatistic(info, true)
        }
    }
}

/** "Go to settings" of a camera whose alerts keep no picture or video: its settings page. */
open class PicVideoOffListener(private val device: DeviceInfo?, private val fragment: NewAlertListFragment) :
    DialogButtonListener {
    override fun onLeftClick(dialogFragment: SimpleDialogFragment) {
    }

    override fun onRightClick(dialogFragment: SimpleDialogFragment) {
        val activity = fragment.activity ?: return
        val info = device ?: return
        val intent = Intent()
        intent.putExtra("uid", info.UID)
        if (info.shareType == 1) {
            intent.setClass(activity, CameraSharedSettingActivity::class.java)
        } else {
            intent.putExtra("is_need_pin_code", true)
            intent.setClass(activity, CameraSettingActivity::class.java)
        }
        fragment.startActivity(intent)
    }
}

/** The same for the camera of an alert. */
class AlertPicVideoOffListener(alert: Alert, fragment: NewAlertListFragment) :
    PicVideoOffListener(DevicesManager.getInstance().getDeviceByUid(alert.getUid()), fragment)

/** The same for the alert a push opened. */
class PushAlertPicVideoOffListener(alert: Alert, fragment: NewAlertListFragment) :
    PicVideoOffListener(DevicesManager.getInstance().getDeviceByUid(alert.getUid()), fragment)

/** The same for a camera whose alert videos are off. */
class VideoImageCloseListener(device: DeviceInfo, fragment: NewAlertListFragment) :
    PicVideoOffListener(device, fragment)

/**
 * Deletes the alert given, or else the alerts chosen in edit mode, on the server and in the app's
 * store, then shows the list again.
 */
class DeleteAlertDialogListener(private val alert: Alert?, private val fragment: NewAlertListFragment) :
    DialogButtonListener {
    override fun onLeftClick(dialogFragment: SimpleDialogFragment) {
    }

    override fun onRightClick(dialogFragment: SimpleDialogFragment) {
        val alerts = if (alert != null) arrayListOf(alert) else ArrayList(fragment.choosedAlert)
        AlertManager.getInstance().uploadAlerts(UserManager.getInstance().user.userAccount, alerts,
            object : ResultCallback<Boolean> {
                override fun onSuccess(result: Boolean?) {
                    AlertRepo.deleteAlerts(alerts)
                    if (fragment.activity == null) {
                        return
                    }
                    fragment.helper.showToast(R.string.delete_success)
                    fragment.choosedAlert.clear()
                    fragment.cancelEdit()
                    fragment.updateAlertList(false)
                }

                override fun onFailure() {
                    if (fragment.activity != null) {
                        fragment.helper.showToast(R.string.delete_failed)
                    }
                }
            })
    }
}
