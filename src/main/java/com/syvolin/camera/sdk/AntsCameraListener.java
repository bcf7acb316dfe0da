package com.syvolin.camera.sdk;

import com.tutk.IOTC.AVFrame;

/**
 * What an AntsCamera tells the screen that shows it. All calls come on the main thread.
 */
public interface AntsCameraListener {
    void receiveVideoFrameData(AVFrame avFrame);

    void receiveAudioFrameData(AVFrame avFrame);

    /** step: where it failed; errorType: the transport's state; errorCode: -1002 reconnect, -1000 give up, ... */
    void receiveErrorState(String step, int errorType, int errorCode);

    void receivePasswordError(int errorCode, int state);

    void receiveConnectSuccess();

    void receiveConnectingProgress(int percent);

    void receiveP2pTypeInfo(String connType, int relayRatio);

    void receiveSpeakEnableInfo(boolean canSpeak);

    /** The picture's size or its live/playback kind changed with this frame. */
    void receiveVideoInfoChanged(AVFrame avFrame);

    void receiveDeviceInfo(int category, Object deviceInfo);

    void receiveStopSpeakingStatus(int state);

    void receiveSendIOError(int ret, int avChannel);
}
