/*
 * Gives an empty implementation of every abstract AntsCameraListener callback, so a listener can
 * extend this class and override only the events it needs; events left alone, including frames,
 * errors and connection progress, are dropped silently.
 */
package com.dorvania.yicamera.base;

import com.tutk.IOTC.AVFrame;
import com.syvolin.camera.sdk.AntsCameraListener;

public class CameraListenerAdapter implements AntsCameraListener {
    /**
     * Empty by default: video frames are ignored unless a subclass overrides this.
     */
    @Override
    public void receiveVideoFrameData(AVFrame avFrame) {

    }

    @Override
    public void receiveAudioFrameData(AVFrame avFrame) {

    }

    @Override
    public void receiveErrorState(String step, int errorType, int errorCode) {

    }

    @Override
    public void receivePasswordError(int errorCode, int state) {

    }

    @Override
    public void receiveConnectSuccess() {

    }

    @Override
    public void receiveConnectingProgress(int percent) {

    }

    @Override
    public void receiveP2pTypeInfo(String connType, int sessionHandle) {

    }

    @Override
    public void receiveSpeakEnableInfo(boolean canSpeak) {

    }

    @Override
    public void receiveVideoInfoChanged(AVFrame avFrame) {

    }

    @Override
    public void receiveDeviceInfo(int category, Object deviceInfo) {

    }

    @Override
    public void receiveStopSpeakingStatus(int state) {

    }

    @Override
    public void receiveSendIOError(int ret, int avChannel) {

    }
}
