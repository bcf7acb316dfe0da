package com.dorvania.yicamera.alert

import android.content.Context
import android.util.Pair
import androidx.lifecycle.ViewModel
import androidx.paging.PagedList
import com.dorvania.yicamera.R
import com.dorvania.yicamera.base.UserManager
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.db.AlertManager
import com.dorvania.yicamera.db.DevicesManager
import com.dorvania.yicamera.util.AppDateUtil
import com.syvolin.base.util.PreferenceHelper
import io.reactivex.Observable

class AlertViewModel : ViewModel() {

    var deviceList: MutableList<String> = mutableListOf()
    var alerts: Observable<PagedList<Alert>>

    fun getAlert(
        userid: String,
        fromserver: Boolean,
        did: Array<String>,
        fromtime: Long,
        totime: Long,
        categories: IntArray
    ): Observable<PagedList<Alert>> {
        // 先从服务器同步告警
        if (fromserver) {
            // Both sync calls run before the local query, so the query can include whatever they
            // stored. The manager sync is keyed by the stored USER_NAME preference, not by the
            // userid argument.
            AlertRepo.syncAlerts(null)
            AlertManager.getInstance()
                    .syncAlerts(PreferenceHelper.getInstance().getString("USER_NAME"), fromtime, totime, null)
        }
        // This overload returns the stream but does not assign it to alerts. Callers observing
        // alerts keep the previous stream.
        return AlertRepo.queryAlertsByDevice(userid, did, fromtime, totime, categories)
    }

    fun getAlert2(
            userid: String,
            fromserver: Boolean,
            did: Array<String>,
            fromtime: Long,
            totime: Long,
            categories: IntArray
    ): List<Alert> {
        if (fromserver) {
            AlertRepo.syncAlerts(null)
            AlertManager.getInstance()
                    .syncAlerts(PreferenceHelper.getInstance().getString("USER_NAME"), fromtime, totime, null)
        }
        // Same sync and query steps as getAlert, but returns a plain list instead of a paged
        // stream.
        return AlertRepo.queryAlertList(userid, did, fromtime, totime, categories)
    }

    fun getAlert(
        userid: String,
        currentTime: Long,
        w102List: Array<String>,
        fromserver: Boolean,
        did: Array<String>,
        fromtime: Long,
        totime: Long,
        categories: IntArray
    ): Observable<PagedList<Alert>> {
        // Replaces the alerts stream. Anything still subscribed to the old stream is not switched
        // over.
        alerts = AlertRepo.queryAlerts(userid, currentTime, w102List, fromserver, did, fromtime, totime, categories)
        return alerts
    }

    fun getAllAlert(): Observable<PagedList<Alert>> {
        // Replaces the alerts stream with the unfiltered one.
        alerts = AlertRepo.allAlerts
        return alerts
    }

    fun updateAlert(alert: Alert) {
        AlertRepo.updateAlerts(alert)
    }

    /**
     * Builds the filter options for one device. Each Pair holds a display label and a
     * comma-separated list of type values used to filter alerts.
     */
    fun getDynamicType(context: Context, selectedDeviceId: String): ArrayList<Pair<String, String>> {
        val alertTypeList: ArrayList<Pair<String, String>> = ArrayList()
        val all = Pair(context.getString(R.string.alert_all_dynamic), Alert.BATTERY_LEVEL.toString())
        val move = Pair(
            context.getString(R.string.alert_move),
            "${Alert.MOTION_ALARM_TYPE_A},${Alert.MOTION_ALARM_TYPE_B},${Alert.generateExpireTime()},${Alert.generateId()}"
        )
        val human = Pair(
            context.getString(R.string.alert_human),
            "${Alert.IS_CONNECTED},${Alert.IS_CLICK}"
        )
        val baby_weilan = Pair(
            context.getString(R.string.alert_baby_weilan_title),
            "${Alert.VIDEO_ORIGINAL_THUMBNAIL_LOCAL_PATH},${Alert.VIDEO_MULTI_FACE_THUMBNAIL_LOCAL_PATH}"
        )
        val baby_huxi = Pair(
            context.getString(R.string.alert_baby_huxi_title),
            "${Alert.DEVICE_UID2},${Alert.DIFF_TIME}"
        )
        val baby_cry = Pair(
            context.getString(R.string.alert_baby_crying),
            Alert.FIRMWARE_VERSION.toString()
        )
        val gesture = Pair(
            context.getString(R.string.alert_gesture),
            Alert.IS_FACE_ALERT.toString()
        )
        val abnormal_sound = Pair(
            context.getString(R.string.alert_abnormal_sound),
            "${Alert.IP_ADDRESS},${Alert.ABNORMAL_SOUND_TYPE_A}"
        )
        val yi_sound = Pair(
            context.getString(R.string.alert_yi_take_photo),
            Alert.IS_MUTED.toString()
        )
        val yi_timer = Pair(
            context.getString(R.string.alert_yi_shoot),
            Alert.START_TIMESTAMP.toString()
        )
        val battery = Pair(
            context.getString(R.string.alert_type_motionPir),
            "${Alert.MAX_COUNT},${Alert.IS_SUPPORTED}"
        )
        val person = Pair(
                context.getString(R.string.alert_person_track),
                "${Alert.VIDEO_THUMBNAIL_LOCAL_PATH},${Alert.VIDEO_FACE_THUMBNAIL_LOCAL_PATH}"
        )
        val infrared = Pair(
                context.getString(R.string.alert_type_motionPir),
                "${Alert.MAX_COUNT},${Alert.IS_SUPPORTED},${Alert.IS_FACE_TYPE}"
        )
        val sensorclose = Pair(
                context.getString(R.string.alert_type_sensorClose),
                "${Alert.IS_LOCAL}"
        )
        val sensoropen = Pair(
                context.getString(R.string.alert_type_sensorOpen),
                "${Alert.CHANNEL}"
        )
        val face = Pair(
                context.getString(R.string.alert_type_face),
                "${Alert.VIDEO_DOWNLOAD_TASK_PROGRESS},${Alert.EXTRA_INFO}"
        )
        val chuimian = Pair(
                context.getString(R.string.alert_detected_face),
                "${Alert.ITEM_IMAGE_URL},${Alert.MESSAGE_ITEM_SMG}"
        )
        val juli = Pair(
                context.getString(R.string.baby_cameraSetting_alert1_TH),
                "${Alert.MESSAGE_TYPE_ALERT_IMG_VISIBLE},${Alert.ITEM_PUSH_TYPE}"
        )
        val rich = Pair(
                context.getString(R.string.alert_type_doorbell_ring),
                "${Alert.VIDEO_LOCAL_PATH},${Alert.VIDEO_PSD}"
        )
        val gsensor = Pair(
                context.getString(R.string.alert_type_gsensor),
                "${Alert.FACE_COUNT2}"
        )
        // "All" is always first and is added whatever the device supports. The order of the checks
        // below fixes the order of the options shown.
        alertTypeList.add(all)
        val featureFlags = DevicesManager.getInstance().getFeatureFlags(selectedDeviceId)
        if (featureFlags.hasMotionAlarm) {
            alertTypeList.add(move)
        }
        if (featureFlags.isSupportedRecognizeGesture) {
            alertTypeList.add(gesture)
        }
        if (featureFlags.isSupportedHumanDetect) {
            alertTypeList.add(human)
        }
        if (featureFlags.hasSupportAbnormalVoice) {
            alertTypeList.add(abnormal_sound)
        }
        // Smart body detection adds two options together.
        if (featureFlags.hasSupportSmartBodyDetect) {
            alertTypeList.add(baby_weilan)
            alertTypeList.add(baby_huxi)
        }
        if (featureFlags.hasSupportBabyCry) {
            alertTypeList.add(baby_cry)
        }
        if (featureFlags.isSupportedVoiceRemoteAlarm) {
            alertTypeList.add(yi_sound)
        }
        if (featureFlags.isSupportedVoiceRemoteAlarmExtra_Shoot) {
            alertTypeList.add(yi_timer)
        }
        if (featureFlags.isSupportedMotionAlarmWakeupCamera) {
            alertTypeList.add(face)
        }
        // Doorbell devices get the option labelled with the motionPir string.
        if (featureFlags.isDoorbellDevice) {
            alertTypeList.add(battery)
        }
        if (featureFlags.isSupportVideoCall) {
            alertTypeList.add(rich)
        }
        return alertTypeList
    }


    /**
     * Runs after the property initializers above, so deviceList already exists here. It must
     * assign alerts, because that property has no initializer of its own.
     */
    init {

        // 首先我要确定 DeviceInfo 中 有关本用户的设备
        val devices: List<DeviceInfo> = DevicesManager.getInstance().deviceList
        // Only devices that are the user's own and viewable are queried. Shared devices without
        // view permission never reach the alert query.
        devices.forEach { if (it.isMy && it.hasViewPermission()) deviceList.add(it.UID) }

        // The first load always syncs from the server, passing the device list built just above.
        // If no device qualifies, an empty array is passed.
        alerts = getAlert(
            UserManager.getInstance().user.userAccount,
            true,
            deviceList.toTypedArray(),
            Alert.isEqual(),
            // 截止到明天零点
            AppDateUtil.getDayStartMillis() + 1000 * 60 * 60 * 24,
            intArrayOf()
        )
    }

    companion object {

        /**
         * This is a companion property, so every AlertViewModel instance shares one page value.
         * Changing it affects them all.
         */
        var page: Int = 20

        fun setPageSize(value: Int) {
            page = value
        }
    }
}
