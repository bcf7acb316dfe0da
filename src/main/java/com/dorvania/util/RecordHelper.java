package com.dorvania.util;

import com.dorvania.camera.sdk.VideoInfo;
import com.dorvania.yicamera.mp4recorder.MP4Recorder;
import com.tutk.IOTC.AVFrame;

/**
 * The older player's clip recording: the frames of one stream size into one MP4 file, through the
 * app's MP4Recorder. A clip is kept only once an I-frame has reached it.
 */
public class RecordHelper {
    private String recordFilePath;
    private VideoInfo videoInfo;
    private boolean iFrameReady;

    public void startRecord(String filePath, VideoInfo info) {
        recordFilePath = filePath;
        videoInfo = info;
        iFrameReady = false;
        MP4Recorder.getInstance().startRecord(filePath, true, null, info.fps, null);
    }

    public void saveAvFrame(AVFrame avFrame) {
        if (videoInfo == null) {
            return;
        }
        if (avFrame.isIFrame()) {
            iFrameReady = true;
        }
        MP4Recorder.getInstance().writeVideoFrame(avFrame);
    }

    public void stopRecord() {
        if (videoInfo != null) {
            MP4Recorder.getInstance().stopVideo();
        }
    }

    public boolean isIFrameReady() {
        return iFrameReady;
    }

    public String getRceordfilePath() {
        return recordFilePath;
    }

    public int getStreamWidth() {
        return videoInfo != null ? videoInfo.videoWidth : 0;
    }

    public int getStreamHeight() {
        return videoInfo != null ? videoInfo.videoHeight : 0;
    }

    public int getStreamFrameRate() {
        return videoInfo != null ? videoInfo.fps : 0;
    }
}
