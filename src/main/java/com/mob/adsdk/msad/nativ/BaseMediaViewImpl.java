/*
 * Declares the playback controls a native media view implements: play and mute state, pausing,
 * starting, seeking, position, duration, listener and status.
 */
package com.mob.adsdk.msad.nativ;

public interface BaseMediaViewImpl {
    boolean isPlaying();

    boolean isMute();

    void turnOff();

    void turnOn();

    void pause();

    void start();

    void seekTo(int position);

    int getCurrentPosition();

    int getDuration();

    void setMediaListener(MediaViewAD.MediaListener listener);

    MediaViewAD.MediaStatus getMediaStatus();
}
