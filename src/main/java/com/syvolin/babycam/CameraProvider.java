/*
 * Looks up a P2P device by identifier and creates a camera for it.
 */
package com.syvolin.babycam;

import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.P2PDevice;

public interface CameraProvider {

    P2PDevice getDevice(String deviceIdentifier);

    AntsCamera createCamera(P2PDevice device);

}
