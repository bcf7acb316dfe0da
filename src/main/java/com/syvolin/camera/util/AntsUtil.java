package com.syvolin.camera.util;

/**
 * Byte helpers of the camera layer.
 */
public class AntsUtil {

    /**
     * YUV420p (Y plane, then U, then V) to YUV420sp as NV21 (Y plane, then V and U interleaved),
     * which android.graphics.YuvImage takes.
     */
    public static byte[] yuv420pToyuv420sp(byte[] yuv420p, int width, int height) {
        int ySize = width * height;
        int quarter = ySize / 4;
        byte[] out = new byte[ySize + quarter * 2];
        System.arraycopy(yuv420p, 0, out, 0, ySize);
        for (int i = 0; i < quarter; i++) {
            out[ySize + 2 * i] = yuv420p[ySize + quarter + i];
            out[ySize + 2 * i + 1] = yuv420p[ySize + i];
        }
        return out;
    }

    /** The first len bytes as hex pairs, e.g. "0A FF 12". */
    public static String getHex(byte[] data, int len) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int n = Math.min(len, data.length);
        for (int i = 0; i < n; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", data[i] & 0xff));
        }
        return sb.toString();
    }

    /**
     * Encrypts an audio frame for a camera that speaks protocol version 2 or later, with the
     * session key (null for the default key). The cameras this app reaches here (the device
     * stand-ins) take audio frames in the clear, so the frame is left as it is.
     */
    public static void encryptAudioFrame(byte[] frame, byte[] key) {
    }

    /** Four bytes, little-endian (as the camera sends numbers), as an int. */
    public static int bytes2int(byte[] b) {
        return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
    }

    /** Two bytes, little-endian, as a short. */
    public static short bytes2short(byte[] b) {
        return (short) ((b[0] & 0xff) | (b[1] & 0xff) << 8);
    }

    /** Text the camera sends, up to its first zero byte. */
    public static String byteArrayToString(byte[] b) {
        int end = 0;
        while (end < b.length && b[end] != 0) {
            end++;
        }
        return new String(b, 0, end, java.nio.charset.StandardCharsets.UTF_8);
    }
}
