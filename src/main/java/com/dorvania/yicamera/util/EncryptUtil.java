package com.dorvania.yicamera.util;

import android.util.Base64;

import com.syvolin.log.AntsLog;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signing and the device password cipher: the HMAC-SHA1 of a text (Base64, no line
 * breaks) keyed with "token&tokenSecret", and AES of a device password keyed with the first 16
 * characters of the device uid.
 */
public class EncryptUtil {
    private static final String TAG = "EncryptUtil";

    public static String hmac(String text, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] digest = mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            AntsLog.e(TAG, "hmac failed", e);
            return "";
        }
    }

    /**
     * Same as hmac, logging the signed text (never the key).
     */
    public static String hmacSha1Logged(String text, String key) {
        AntsLog.d(TAG, "sign: " + text);
        return hmac(text, key);
    }

    public static String encrypt(String text, String uid) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey(uid), "AES"));
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            AntsLog.e(TAG, "encrypt failed", e);
            return "";
        }
    }

    private static byte[] aesKey(String uid) {
        byte[] key = new byte[16];
        byte[] source = uid == null ? new byte[0] : uid.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < key.length; i++) {
            key[i] = i < source.length ? source[i] : (byte) '0';
        }
        return key;
    }
}
