/*
 * Declares the control surface of a camera player and extends Resettable. It covers transport
 * commands (play, pause, stop, seek, retry, reconnect), view lifecycle hooks, full-screen and
 * control visibility, and audio, speed, quality and crop settings, along with state queries. Time
 * ranges and seek timestamps are longs, while position and duration are ints. setStateListener
 * delivers integer states through a ResultCallback, and getCamera exposes the underlying
 * AntsCamera.
 */
package com.syvolin.yiplayer;

import com.dorvania.yicamera.listener.ResultCallback;
import com.syvolin.camera.sdk.AntsCamera;

public interface PlaybackController extends Resettable {
    int getCurrentPosition();

    void play();

    void pause();

    void stop();

    void release();

    int getDuration();

    AntsCamera getCamera();

    void hideControls();

    void showControls();

    void enterFullScreen();

    void exitFullScreen();

    void onResumeView();

    void onPauseView();

    void onDestroyView();

    boolean isPlaying();

    void mute();

    void unmute();

    void seekForward();

    void seekBackward();

    void retry();

    void reconnect();

    void setVideoSize(int w, int h);

    void setCropRegion(int startLeft, int startTop, int cropWidth, int cropHeight, int screenWidth, int screenHeight);

    void setTimeRange(long start, long end);

    void setStateListener(ResultCallback<Integer> callback);

    void setVolume(int volume);

    void setSpeed(int speed);

    void setQuality(int quality);

    void seekToTime(long timestamp);

    void setLooping(boolean loop);

    void setMuted(boolean muted);

    boolean isPrepared();

    void prepare();

    void switchStream();

    int getState();

    boolean isRecording();

    boolean isBuffering();

    void refresh();

    void dismiss();
}
