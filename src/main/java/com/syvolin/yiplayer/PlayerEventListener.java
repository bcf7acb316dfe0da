package com.syvolin.yiplayer;

import android.view.MotionEvent;
import android.view.View;

import com.syvolin.base.bean.SeekBarEvent;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.util.List;

/**
 * A player's listener that also hears what the P2P player learns from the camera: its firmware
 * versions, its device information, the progress of a panorama capture and the recorded events
 * of the history timeline.
 */
public interface PlayerEventListener extends MediaPlayerListener {
    void getPreVersion(String version);

    void getPreviousVersion(String version);

    void getCameraVersion(String version);

    void getDeviceInfo(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfo);

    void pollingPanoramaCapture(AVIOCTRLDEFs.SMsgAVIoctrlPanoramaCaptureScheduleResp result);

    void pollingPanoramaCaptureError(int code);

    void getEvents(List<SeekBarEvent> events);

    void getEventsError();

    /** The picture was tapped. */
    void onMotionClick(View view, MotionEvent event);

    /** A frame came with its time, for the shown time. */
    void changeTimes(AVFrame frame);
}
