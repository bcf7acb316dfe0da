/*
 * Reply callback passed with the baby-light brightness command from VoiceSeekListener; its result
 * and error handlers take no action.
 */
package com.dorvania.yicamera.fragment

import com.tutk.IOTC.AVIOCTRLDEFs
import com.syvolin.camera.sdk.CameraCommandHelper

class BrightnessResponse : CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsAVIoctrlBabyDeviceInfoResp> {

    override fun onResult(result: AVIOCTRLDEFs.SMsAVIoctrlBabyDeviceInfoResp?) {
    }

    override fun onError(code: Int) {
    }
}
