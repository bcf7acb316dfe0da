/*
 * Handles the reply to a push flag request. On success it sets the device's video alert flag and
 * saves the five alarm settings per device UID. A failure is only logged with its code and changes
 * no state.
 */
package com.dorvania.yicamera

import android.os.Bundle
import com.dorvania.yicamera.bean.AlertSwitchInfo
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.constants.AppConstants
import com.dorvania.yicamera.http.api.ApiResultCallback
import com.syvolin.base.util.PreferenceHelper
import com.syvolin.log.AntsLog

class MotionDetectCallback(private val deviceInfo: DeviceInfo, private val alertSwitchInfo: AlertSwitchInfo) : ApiResultCallback<Void?>() {
    override fun onResult(code: Int, bundle: Bundle?) {
        AntsLog.E("set push flag failed $code")
    }

    override fun onSuccess(code: Int, result: Void?) {
        // True only when pushFlagVideo equals "1"; null or any other value gives false.
        deviceInfo.videoAlertFlag = "1" == alertSwitchInfo.pushFlagVideo
        // Keys join the device UID with the appendRegionSuffix result for each setting name, so
        // values for different UIDs are kept apart.
        PreferenceHelper.getInstance().put(deviceInfo.UID + AppConstants.appendRegionSuffix("ALARM_FLAG"), alertSwitchInfo.mFlag)
        PreferenceHelper.getInstance().put(deviceInfo.UID + AppConstants.appendRegionSuffix("ALARM_VIDEO_FLAG"), alertSwitchInfo.pushFlagVideo)
        PreferenceHelper.getInstance().put(deviceInfo.UID + AppConstants.appendRegionSuffix("ALARM_START_TIME"), alertSwitchInfo.mStart)
        PreferenceHelper.getInstance().put(deviceInfo.UID + AppConstants.appendRegionSuffix("ALARM_END_TIME"), alertSwitchInfo.mEnd)
        PreferenceHelper.getInstance().put(deviceInfo.UID + AppConstants.appendRegionSuffix("ALARM_FREQUENCY"), alertSwitchInfo.pushinterval)
    }
}
