package com.syvolin.yiplayer.ad;

/**
 * Text helpers of the player module's banners and device names.
 */
public class AdHelper {

    /** Whether the text holds a character outside ASCII (e.g. a Chinese name). */
    public static boolean containsNonAscii(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) > 0x7f) {
                return true;
            }
        }
        return false;
    }
}
