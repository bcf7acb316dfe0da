package com.syvolin.camera.sdk;

/**
 * What a camera transport reports to the AntsCamera that owns it, on the transport's threads.
 */
public interface IRegisterCameraListener {
    void receiveIOCtrlData(int ioType, byte[] data);

    void receiveErrorState(String step, int state);

    void receiveStopSpeakingStatus(int state);
}
