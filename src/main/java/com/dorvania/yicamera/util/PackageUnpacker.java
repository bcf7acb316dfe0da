package com.dorvania.yicamera.util;

import android.text.TextUtils;

/**
 * Text checks for names that the user types (camera names): whether a name holds Chinese
 * characters, which get a shorter length limit.
 */
public class PackageUnpacker {

    /** True when the text holds at least one Chinese character (CJK ideograph). */
    public static boolean containsChinese(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            if (Character.UnicodeScript.of(codePoint) == Character.UnicodeScript.HAN) {
                return true;
            }
            i += Character.charCount(codePoint);
        }
        return false;
    }
}
