package com.syvolin.yiplayer.listener;

/**
 * Told by the MP4 recorder how a recording goes: information (such as the file being written)
 * and errors, each with a code and the file's path.
 */
public interface OnRecordListener {
    void onInfo(int infoType, String filePath);

    void onError(int errorType, String filePath);
}
