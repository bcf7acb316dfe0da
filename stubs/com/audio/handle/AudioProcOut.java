/*
 * Stand-in for the native microphone processing of the audio library: takes 8 kHz 16-bit PCM
 * and gives it at 16 kHz (each sample twice) with the gain applied, clipped to 16 bits.
 */
package com.audio.handle;

public class AudioProcOut {
    /** Returns the number of bytes written to out (twice len, as far as out holds). */
    public static int Process(byte[] in, int len, byte[] out, float gain) {
        int samples = Math.min(len / 2, out.length / 4);
        for (int i = 0; i < samples; i++) {
            int s = (short) ((in[2 * i] & 0xff) | (in[2 * i + 1] << 8));
            int v = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(s * gain)));
            for (int k = 0; k < 2; k++) {
                out[4 * i + 2 * k] = (byte) v;
                out[4 * i + 2 * k + 1] = (byte) (v >> 8);
            }
        }
        return samples * 4;
    }
}
