/*
 * Declares the control surface that screens drive a player through. Every member has a default
 * body, so an implementation overrides only the controls it supports. A call the player has not
 * overridden does nothing, and a query answers 0, false or null.
 */
package com.syvolin.yiplayer;

import com.syvolin.camera.sdk.AntsCamera;

/**
 * The controls that the app's screens give a player: playing, seeking, sound, quality, the view's
 * life and the camera behind it. CombinedPlayer forwards them to the P2P or the HLS player; the
 * controls a player has no use for do nothing.
 */
public interface PlayerController {
    default void setStateListener(ResponseCallback<Integer> callback) { }
    default void setMuted(boolean isMuted) { }
    default void retry() { }
    default void reconnect() { }
    default void setVideoSize(int width, int height) { }
    default void setTimeRange(long startTime, long endTime) { }
    default void setSpeed(int speed) { }
    default void setQuality(int quality) { }
    default void setCropRegion(int code, int result, int width, int height, int windowWidth, int windowHeight) { }
    default void seekForward() { }
    default void seekBackward() { }
    default void enterFullScreen() { }
    default void exitFullScreen() { }
    default void prepare() { }
    default void setLooping(boolean isLooping) { }
    default void start() { }
    default void pause() { }
    default void stop() { }
    default void release() { }
    default void restart() { }
    default void switchStream() { }
    default void unmute() { }
    default void seekToTime(long time) { }
    /**
     * The queries answer 0 or false unless overridden. A caller therefore cannot tell an
     * unsupported query from a real zero or false answer.
     */
    default int getState() {
        return 0;
    }
    default boolean isRecording() {
        return false;
    }
    default boolean isPlaying() {
        return false;
    }
    default boolean isPrepared() {
        return false;
    }
    default boolean isBuffering() {
        return false;
    }
    default int getCurrentPosition() {
        return 0;
    }
    default int getDuration() {
        return 0;
    }
    default void setVolume(int volume) { }
    /**
     * Returns null unless the player overrides it, so code that works on the camera must check for
     * null first.
     */
    default AntsCamera getCamera() {
        return null;
    }
    default void hideControls() { }
    default void showControls() { }
    default void onResumeView() { }
    default void onPauseView() { }
    default void onDestroyView() { }
    default void refresh() { }
    default void reset() { }
    default void dismiss() { }

    /**
     * Like getState, this answers 0 from any player that does not override it.
     */
    default int getCameraState() {

        return 0;

    }

    default void play() { }

    default void stopListening() { }

    default void sendPanDirection(int direction, int speed) { }

    default void setROIRect(int left, int top, int right, int bottom, int width, int height) { }

    default void queryEvents(long startTime, long endTime) { }

    default void startTalk() { }
}
