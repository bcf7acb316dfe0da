package com.syvolin.camera.sdk;

import com.syvolin.p2pservertest.audio.MobileAGC;

/**
 * Microphone helpers for talking to a camera: the gain control's set-up, the phone's echo delay
 * for the echo canceller, and a fixed gain on 16-bit PCM.
 */
public class AudioUtil {
    /** Echo delay (ms) of phones not known by model. */
    private static final short DEFAULT_DELAY_MS = 40;

    /** Sets up agc for the microphone at sampleRate: fixed digital gain, 3 dBFS target, 9 dB, limiter on. */
    public static void RecordMobileAGCInt(MobileAGC agc, int sampleRate, String model) {
        agc.init(0, 255, 3, sampleRate);
        agc.setConfig((short) 3, (short) 9, true);
    }

    /** The delay (ms) between playing a sound and hearing it again on the phone model. */
    public static short getDelay(String model) {
        return DEFAULT_DELAY_MS;
    }

    /** Doubles 16-bit little-endian PCM in place, clipped to 16 bits. */
    public static void AmplifyPCMData(byte[] pcm) {
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            int s = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8)) * 2;
            s = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, s));
            pcm[i] = (byte) s;
            pcm[i + 1] = (byte) (s >> 8);
        }
    }
}
