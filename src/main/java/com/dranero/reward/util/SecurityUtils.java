/*
 * Hashes text with MD5 into a 32-character lower-case hex string.
 */
package com.dranero.reward.util;

import java.security.MessageDigest;

public class SecurityUtils {
    /** Lower-case hex MD5 of text (its UTF-8 bytes); "" for null. */
    public static String MD5(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // & 0xff keeps each byte positive so it prints as two hex digits, e.g. -16 becomes
                // "f0".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
