/*
 * Handles the reply to an alert switch request. On success it sets the device's video alert flag
 * and saves the five alarm settings in preferences. On failure it does nothing, so the saved
 * values stay as they were.
 */
package com.dorvania.yicamera

import android.os.Bundle
import com.dorvania.yicamera.bean.AlertSwitchInfo
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.constants.AppConstants
import com.dorvania.yicamera.http.api.ApiResultCallback
import com.syvolin.base.util.PreferenceHelper

class AlertSwitchCallback(private val deviceInfo: DeviceInfo, private val alertSwitchInfo: AlertSwitchInfo) : ApiResultCallback<Void?>() {
    override fun onResult(code: Int, bundle: Bundle?) {
    }

    override fun onSuccess(code: Int, result: Void?) {
        // True only when pushFlagVideo equals "1"; null or any other text gives false.
        deviceInfo.videoAlertFlag = "1" == alertSwitchInfo.pushFlagVideo
        // Each key is the device UID followed by the appendRegionSuffix result for the setting
        // name, so each device keeps its own set of values.
        PreferenceHelper.getInstance().put(deviceInfo.UID + AppConstants.appendRegionSuffix("ALARM_FLAG"), alertSwitchInfo.mFlag)
        PreferenceHelper.getInstance().put(deviceInfo.UID + AppConstants.appendRegionSuffix("ALARM_VIDEO_FLAG"), alertSwitchInfo.pushFlagVideo)
        PreferenceHelper.getInstance().put(deviceInfo.UID + AppConstants.appendRegionSuffix("ALARM_START_TIME"), alertSwitchInfo.mStart)
        PreferenceHelper.getInstance().put(deviceInfo.UID + AppConstants.appendRegionSuffix("ALARM_END_TIME"), alertSwitchInfo.mEnd)
        PreferenceHelper.getInstance().put(deviceInfo.UID + AppConstants.appendRegionSuffix("ALARM_FREQUENCY"), alertSwitchInfo.pushinterval)
    }
}
