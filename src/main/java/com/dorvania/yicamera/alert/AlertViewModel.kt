/*
 * Gathers alert data for an alert screen. On construction it collects the UIDs of the user's own
 * devices that may be viewed, then builds a paged alert stream from the stored sync time up to the
 * start of the next day. Each loader either asks AlertRepo directly or, when fromserver is true,
 * first starts a server sync and an alert refresh and then reads local storage. getDynamicType
 * builds the filter choices for one device from its feature flags, and a companion holds a page
 * size shared by all instances.
 */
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

    /**
     * Filled only in init with the UIDs of the user's viewable devices, so it must be declared
     * above the init block that reads it.
     */
    var deviceList: MutableList<String> = mutableListOf()
    /**
     * Has no initializer: init assigns it first, and the eight-argument getAlert and getAllAlert
     * later replace it, so anyone holding the old stream keeps the old query.
     */
    var alerts: Observable<PagedList<Alert>>

    /**
     * When fromserver is true, it starts syncAlert2 and then refreshAlerts for the account stored
     * under the USER_NAME preference, over the same fromtime to totime window. Either way, the
     * returned stream is the local query, filtered by user, device ids, time window and
     * categories; this overload does not store it in alerts.
     */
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
            AlertRepo.syncAlert2(null)
            AlertManager.getInstance()
                    .refreshAlerts(PreferenceHelper.getInstance().getString("USER_NAME"), fromtime, totime, null)
        }
        return AlertRepo.loadFromLocal(userid, did, fromtime, totime, categories)
    }

    /**
     * Same sync step as the paged getAlert, but it returns a plain List from loadFromLocal2
     * instead of an Observable of pages.
     */
    fun getAlert2(
            userid: String,
            fromserver: Boolean,
            did: Array<String>,
            fromtime: Long,
            totime: Long,
            categories: IntArray
    ): List<Alert> {
        if (fromserver) {
            AlertRepo.syncAlert2(null)
            AlertManager.getInstance()
                    .refreshAlerts(PreferenceHelper.getInstance().getString("USER_NAME"), fromtime, totime, null)
        }
        return AlertRepo.loadFromLocal2(userid, did, fromtime, totime, categories)
    }

    /**
     * Passes the fromserver decision on to AlertRepo.getAlert instead of syncing here, and stores
     * the result so the alerts field follows the latest filtered query.
     */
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
        alerts = AlertRepo.getAlert(userid, currentTime, w102List, fromserver, did, fromtime, totime, categories)
        return alerts
    }

    /**
     * Unfiltered stream; it also replaces the alerts field.
     */
    fun getAllAlert(): Observable<PagedList<Alert>> {
        alerts = AlertRepo.getAllAlerts()
        return alerts
    }

    fun updateAlert(alert: Alert) {
        AlertRepo.updateAlerts(alert)
    }

    /**
     * Builds pairs of a display label and a comma-joined string of category ids; for example, move
     * carries its four move and move-trace category ids as "a,b,c,d". The "all" entry always comes
     * first, and the other entries follow the order of the flag checks below.
     */
    fun getDynamicType(context: Context, selectedDeviceId: String): ArrayList<Pair<String, String>> {
        val alertTypeList: ArrayList<Pair<String, String>> = ArrayList()
        val all = Pair(context.getString(R.string.alert_all_dynamic), Alert.CATEGORY_MESSAGE_ALL.toString())
        val move = Pair(
            context.getString(R.string.alert_move),
            "${Alert.CATEGORY_MOVE_ALERT_MESSAGE},${Alert.CATEGORY_MOVE_ALERT_VIDEO},${Alert.CATEGORY_MOVE_TRACE_ALERT_MESSAGE},${Alert.CATEGORY_MOVE_TRACE_ALERT_VIDEO}"
        )
        val human = Pair(
            context.getString(R.string.alert_human),
            "${Alert.CATEGORY_HUMAN_ALERT_MESSAGE},${Alert.CATEGORY_HUMAN_ALERT_VIDEO}"
        )
        val baby_weilan = Pair(
            context.getString(R.string.alert_baby_weilan_title),
            "${Alert.CATEGORY_BABY_FENCE_MESSAGE},${Alert.CATEGORY_BABY_FENCE_VIDEO}"
        )
        val baby_huxi = Pair(
            context.getString(R.string.alert_baby_huxi_title),
            "${Alert.CATEGORY_BABY_BREATH_MESSAGE},${Alert.CATEGORY_BABY_BREATH_VIDEO}"
        )
        val baby_cry = Pair(
            context.getString(R.string.alert_baby_crying),
            "${Alert.CATEGORY_BABY_CRYING_ALERT_MESSAGE},${Alert.CATEGORY_BABY_CRYING_ALERT_VIDEO}"
        )
        val gesture = Pair(
            context.getString(R.string.alert_gesture),
            "${Alert.CATEGORY_GESTURE_ALERT_MESSAGE},${Alert.CATEGORY_GESTURE_ALERT_VIDEO}"
        )
        val abnormal_sound = Pair(
            context.getString(R.string.alert_abnormal_sound),
            "${Alert.CATEGORY_ABNORMAL_SOUND_ALERT_MESSAGE},${Alert.CATEGORY_ABNORMAL_SOUND_ALERT_VIDEO}"
        )
        val yi_sound = Pair(
            context.getString(R.string.alert_yi_take_photo),
            "${Alert.CATEGORY_YI_TAKE_PHOTO_PICTURE},${Alert.CATEGORY_YI_TAKE_PHOTO_MESSAGE}"
        )
        val yi_timer = Pair(
            context.getString(R.string.alert_yi_shoot),
            "${Alert.CATEGORY_YI_SHOOT_MESSAGE},${Alert.CATEGORY_YI_SHOOT_VIDEO}"
        )
        val battery = Pair(
            context.getString(R.string.alert_type_motionPir),
            "${Alert.CATEGORY_CAMERA_PIR_MASSAGE},${Alert.CATEGORY_CAMERA_PIR_VIDEO}"
        )
        val person = Pair(
                context.getString(R.string.alert_person_track),
                "${Alert.CATEGORY_HUMAN_TRACK_MESSAGE},${Alert.CATEGORY_HUMAN_TRACK_VIDEO}"
        )
        val infrared = Pair(
                context.getString(R.string.alert_type_motionPir),
                "${Alert.CATEGORY_CAMERA_PIR_MASSAGE},${Alert.CATEGORY_CAMERA_PIR_VIDEO},${Alert.CATEGORY_PIR}"
        )
        val sensorclose = Pair(
                context.getString(R.string.alert_type_sensorClose),
                "${Alert.CATEGORY_DOOR_SENSOR_CLOSE}"
        )
        val sensoropen = Pair(
                context.getString(R.string.alert_type_sensorOpen),
                "${Alert.CATEGORY_DOOR_SENSOR_OPEN}"
        )
        val face = Pair(
                context.getString(R.string.alert_type_face),
                "${Alert.CATEGORY_FACE_ALERT_MESSAGE},${Alert.CATEGORY_FACE_ALERT_VIDEO}"
        )
        val chuimian = Pair(
                context.getString(R.string.alert_detected_face),
                "${Alert.CATEGORY_BABY_SLEEP_MESSAGE},${Alert.CATEGORY_BABY_SLEEP_VIDEO}"
        )
        val juli = Pair(
                context.getString(R.string.baby_cameraSetting_alert1_TH),
                "${Alert.CATEGORY_BABY_TEMPERATURE},${Alert.CATEGORY_BABY_HUMIDITY}"
        )
        val rich = Pair(
                context.getString(R.string.alert_type_doorbell_ring),
                "${Alert.CATEGORY_DOORBELL_RING_MESSAGE},${Alert.CATEGORY_DOORBELL_RING_VIDEO}"
        )
        val gsensor = Pair(
                context.getString(R.string.alert_type_gsensor),
                "${Alert.CATEGORY_G_SENSOR}"
        )
        alertTypeList.add(all)
        // Flags are looked up for the selected device only, so switching devices needs a fresh
        // call to get a matching list.
        val featureFlags = DevicesManager.getInstance().getFeatureFlags(selectedDeviceId)
        if (featureFlags.enabled) {
            alertTypeList.add(move)
        }
        if (featureFlags.gestures) {
            alertTypeList.add(gesture)
        }
        if (featureFlags.humanDetect) {
            alertTypeList.add(human)
        }
        if (featureFlags.abnormalVoice) {
            alertTypeList.add(abnormal_sound)
        }
        // A device with babyCam gets two entries, fence first and then breath.
        if (featureFlags.babyCam) {
            alertTypeList.add(baby_weilan)
            alertTypeList.add(baby_huxi)
        }
        if (featureFlags.babyCry) {
            alertTypeList.add(baby_cry)
        }
        if (featureFlags.voiceCmd) {
            alertTypeList.add(yi_sound)
        }
        if (featureFlags.voiceCmdExtra) {
            alertTypeList.add(yi_timer)
        }
        if (featureFlags.faceDetect) {
            alertTypeList.add(face)
        }
        // The battery entry uses the PIR motion label and the PIR message and video categories.
        if (featureFlags.battery) {
            alertTypeList.add(battery)
        }
        if (featureFlags.doorBell) {
            alertTypeList.add(rich)
        }
        return alertTypeList
    }


    /**
     * The order matters here: deviceList must be filled before getAlert runs, because its array
     * copy is taken at that call.
     */
    init {

        // 首先我要确定 DeviceInfo 中 有关本用户的设备
        val devices: List<DeviceInfo> = DevicesManager.getInstance().deviceList
        // A device is kept only when isMy and hasViewPermission() are both true.
        devices.forEach { if (it.isMy && it.hasViewPermission()) deviceList.add(it.UID) }

        // fromserver is true, so building this ViewModel starts a server sync and refresh. The end
        // time is the day start plus 1000*60*60*24 = 86,400,000 ms, which is the start of the next
        // day.
        alerts = getAlert(
            UserManager.getInstance().user.userAccount,
            true,
            deviceList.toTypedArray(),
            Alert.getSyncTime(),
            // 截止到明天零点
            AppDateUtil.getDayStartMillis() + 1000 * 60 * 60 * 24,
            intArrayOf()
        )
    }

    companion object {

        /**
         * Lives in the companion, so every instance shares it; the default is 20, and either
         * setPageSize or direct assignment changes it for all callers.
         */
        var page: Int = 20

        fun setPageSize(value: Int) {
            page = value
        }
    }
}
