/*
 * Looks up the AntsCamera for a P2PDevice and parses a device info string into a P2PDevice.
 */
package com.syvolin.babycam;

import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.P2PDevice;

public interface IAntsCameraManager extends CameraProvider {
    AntsCamera getAntsCameraByDevice(P2PDevice device);

    P2PDevice deviceInfoToP2pDevice(String deviceInfo);
}
