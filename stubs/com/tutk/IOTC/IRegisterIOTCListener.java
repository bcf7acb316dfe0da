package com.tutk.IOTC;

/**
 * Stand-in for the TUTK IOTC SDK's IRegisterIOTCListener: what a camera session (CameraV2)
 * reports to its client. Calls come on the session's own threads. The older SDK's clients hear
 * the same reports in its channel form (the AV channel first, the error as two numbers); a client
 * implements the form it was written for.
 */
public interface IRegisterIOTCListener {
    default void receiveConnectingProgress(int percent) {
    }

    /** mode: 0 P2P, 1 relay, 2 LAN. */
    default void receiveSessionInfo(int mode) {
    }

    default void receiveErrorState(String step, int state) {
    }

    default void receiveIOCtrlData(int ioType, byte[] data) {
    }

    default void receiveVideoFrameData(AVFrame frame) {
    }

    default void receiveAudioFrameData(AVFrame frame) {
    }

    // The older SDK's form.

    default void receiveChannelInfo(int sessionChannel, int resultCode) {
    }

    default void receiveIOCtrlData(int sessionChannel, int ioType, byte[] data) {
    }

    default void receiveErrorState(int state, int code) {
    }

    default void receiveVideoFrameData(int channel, AVFrame frame) {
    }

    default void receiveAudioFrameData(int channel, AVFrame frame) {
    }

    default void receiveSpeakEnableInfo(int resultCode) {
    }

    default void receiveStartPlay(int resultCode) {
    }
}
