/*
 * Read-only contract for a voice entry: its id, its name and an integer duration.
 */
package com.syvolin.yiplayer;

public interface VoiceInfo {
    String getVoiceId();

    String getVoiceName();

    int getDuration();
}
