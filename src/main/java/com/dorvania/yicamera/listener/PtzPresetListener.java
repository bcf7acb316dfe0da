/*
 * Receives a loaded PTZ preset response, or notice that presets were cleared.
 */
package com.dorvania.yicamera.listener;

import com.tutk.IOTC.AVIOCTRLDEFs;

public interface PtzPresetListener {
    void onPresetsLoaded(AVIOCTRLDEFs.SMsgAVIoctrlPTZPresetGETResp presetGETResp);

    void onPresetsCleared();
}
