/*
 * Declares the callbacks a player view receives beyond MediaPlayerListener's playback events.
 * These carry camera version strings, time changes driven by an AVFrame, seek-bar event lists or
 * their failure, and touch events on a view. They also carry panorama capture schedule results or
 * error codes, and device info responses.
 */
package com.syvolin.yiplayer;

import android.view.MotionEvent;
import android.view.View;

import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.base.bean.SeekBarEvent;

import java.util.List;

public interface FragmentInjector extends MediaPlayerListener {
    void getCameraVersion(String version);

    void changeTimes(AVFrame frame);

    void getPreviousVersion(String version);

    void getEvents(List<SeekBarEvent> events);

    void getEventsError();

    void getPreVersion(String version);

    void onMotionClick(View view, MotionEvent event);

    void pollingPanoramaCapture(AVIOCTRLDEFs.SMsgAVIoctrlPanoramaCaptureScheduleResp schedule);

    void pollingPanoramaCaptureError(int errorCode);

    void getDeviceInfo(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfo);
}
