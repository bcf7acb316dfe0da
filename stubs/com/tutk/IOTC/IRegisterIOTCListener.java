package com.tutk.IOTC;

/**
 * Stand-in for the TUTK IOTC SDK's IRegisterIOTCListener: what a camera session (CameraV2)
 * reports to its client. Calls come on the session's own threads.
 */
public interface IRegisterIOTCListener {
    void receiveConnectingProgress(int percent);

    /** mode: 0 P2P, 1 relay, 2 LAN. */
    void receiveSessionInfo(int mode);

    void receiveErrorState(String step, int state);

    void receiveIOCtrlData(int ioType, byte[] data);

    void receiveVideoFrameData(AVFrame frame);

    void receiveAudioFrameData(AVFrame frame);
}
