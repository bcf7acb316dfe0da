package com.dorvania.yicamera.util;

/**
 * Tells whether a text holds emoji, which names may not contain.
 */
public class EmojiUtil {

    /**
     * True when a character of the text is a symbol picture: a character outside the basic
     * multilingual plane (where emoji are) or one of the plane's own pictographic symbols.
     */
    public static boolean containsEmoji(String text) {
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            if (Character.isSupplementaryCodePoint(codePoint) || Character.getType(codePoint) == Character.OTHER_SYMBOL) {
                return true;
            }
            i += Character.charCount(codePoint);
        }
        return false;
    }
}
