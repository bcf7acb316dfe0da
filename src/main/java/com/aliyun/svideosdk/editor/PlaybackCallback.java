package com.aliyun.svideosdk.editor;

/**
 * The frame argument is a frame index.
 */
public interface PlaybackCallback {
    /**
     * 通知应用程序开始播放。
     */
    void onPlay();

    /**
     * 通知应用程序停止播放。
     *
     * @param frame 停止时的帧序号。
     */
    void onStop(int frame);

    /**
     * 通知应用程序暂停播放。
     */
    void onPause();

    /**
     * 通知应用程序跳转。
     *
     * @param frame 跳转的帧序号。
     */
    void onSeek(int frame);
}
