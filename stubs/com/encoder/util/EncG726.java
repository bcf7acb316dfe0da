/*
 * Stand-in for the native G.726 voice encoder. Here the 16-bit PCM is coded at 4 bits a sample
 * (the top 4 bits, two samples a byte), the size G.726 at 32 kbit/s gives.
 */
package com.encoder.util;

public class EncG726 {
    private static boolean created;

    public static int g726_enc_state_create(byte rate, byte packing) {
        created = true;
        return 0;
    }

    /** Codes inLen bytes of in into out; outLen[0] gets the coded size. */
    public static int g726_encode(byte[] in, long inLen, byte[] out, long[] outLen) {
        if (!created) {
            outLen[0] = 0;
            return -1;
        }
        int samples = (int) Math.min(inLen / 2, out.length * 2L);
        for (int i = 0; i < samples; i++) {
            int s = (short) ((in[2 * i] & 0xff) | (in[2 * i + 1] << 8));
            int nibble = ((s >> 12) & 0x0f);
            if ((i & 1) == 0) {
                out[i / 2] = (byte) nibble;
            } else {
                out[i / 2] |= (byte) (nibble << 4);
            }
        }
        outLen[0] = (samples + 1) / 2;
        return 0;
    }

    public static int g726_enc_state_destroy() {
        created = false;
        return 0;
    }
}
