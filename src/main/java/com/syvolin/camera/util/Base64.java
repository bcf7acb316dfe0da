package com.syvolin.camera.util;

/**
 * Base64 (standard alphabet, padded, one line) as the camera protocol and the app's codes use it.
 */
public class Base64 {

    public static char[] encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data).toCharArray();
    }

    /** Decodes text; line breaks and spaces in it are ignored. */
    public static byte[] decode(String text) {
        return java.util.Base64.getMimeDecoder().decode(text == null ? "" : text);
    }
}
