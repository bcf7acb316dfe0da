/*
 * Response handler for a device sync trigger whose result and error callbacks both do nothing.
 */
package com.dorvania.yicamera.activity.camera.setting

import com.tutk.IOTC.AVIOCTRLDEFs
import com.syvolin.camera.sdk.CameraCommandHelper

class TriggerSyncCallback : CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlTriggerDeviceSyncResp> {

    override fun onResult(responseBean: AVIOCTRLDEFs.SMsgAVIoctrlTriggerDeviceSyncResp?) {

    }

    override fun onError(error: Int) {

    }
}
