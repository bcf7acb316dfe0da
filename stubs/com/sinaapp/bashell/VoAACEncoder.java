/*
 * Stand-in for the native AAC voice encoder (VisualOn). No AAC coder is had here: Enc hands back
 * the PCM it is given, so the frames keep their length and timing.
 */
package com.sinaapp.bashell;

public class VoAACEncoder {
    private boolean initialized;

    public int Init(int sampleRate, int bitRate, short channels, short adts) {
        initialized = true;
        return 0;
    }

    public byte[] Enc(byte[] pcm) {
        if (!initialized || pcm == null) {
            return null;
        }
        return pcm.clone();
    }

    public int Uninit() {
        initialized = false;
        return 0;
    }
}
