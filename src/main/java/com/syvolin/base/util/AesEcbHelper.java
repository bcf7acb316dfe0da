/*
 * Static helpers for AES in ECB mode without padding, plus hex conversion. The raw key is the
 * ASCII bytes of a string. encryptString, encrypt and decryptRange each build a fresh Cipher
 * through createEncryptor or createDecryptor; on any failure they print the stack trace and return
 * null, so callers must check for null. Because no padding is added, input lengths must be whole
 * 16-byte blocks.
 */
package com.syvolin.base.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesEcbHelper {

    /**
     * Each byte is masked to 0-255 and padded to two digits, so 0x0A gives "0A" and (byte) -1
     * gives "FF".
     */
    public static String toUpperHex(byte[] buf) {
        StringBuffer strbuf = new StringBuffer();
        for (int i = 0; i < buf.length; i++) {
            int b = buf[i] & 0xff;
            String ress = Integer.toHexString(b);
            if (ress.length() == 1) {
                ress = "0" + ress;
            }
            ress = ress.toUpperCase();
            strbuf.append(ress);
        }
        return strbuf.toString();
    }

    ;


    /**
     * Parses a hex string into bytes.
     *
     * @param keyString
     * @return
     */
    public static byte[] hexToBytes(String keyString) {
        if (keyString.length() < 1) {
            return null;
        }
        // Each pair of hex digits becomes one byte, high digit times 16 plus low digit: "1F" gives
        // 1*16+15 = 31. An odd trailing digit is ignored, and a non-hex character throws
        // NumberFormatException.
        byte[] result = new byte[keyString.length() / 2];
        for (int i = 0; i < keyString.length() / 2; i++) {
            byte high = (byte) (Integer.parseInt(keyString.substring(i * 2, i * 2 + 1), 16) * 16);
            byte low = (byte) (Integer.parseInt(keyString.substring(i * 2 + 1, i * 2 + 2), 16));
            result[i] = (byte) (high + low);
        }
        return result;
    }

    public static byte[] encryptString(String value, String key) {
        try {
            CipherPair pair = createEncryptor(key);
            // The text is encoded as ASCII first; its length must be a multiple of 16, otherwise
            // doFinal throws and null is returned.
            byte[] encrypedData = pair.cipher.doFinal(value.getBytes("ASCII"));
            return encrypedData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] decryptRange(byte[] in, int offset, int length, String key) {
        CipherPair pair;
        try {
            pair = createDecryptor(key);
            // Only in[offset, offset+length) is decrypted, so length must be a multiple of 16.
            byte[] nd = pair.cipher.doFinal(in, offset, length);
            return nd;
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    private static CipherPair createDecryptor(String key) {
        Cipher instance = null;
        try {
            byte[] raw = key.getBytes("ASCII");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            // If key setup fails, the pair is still returned, and the failure shows up at doFinal
            // inside the caller's catch.
            instance = Cipher.getInstance("AES/ECB/NoPadding");
            instance.init(Cipher.DECRYPT_MODE, skeySpec);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new CipherPair(key, instance);
    }

    /**
     * Lowercase counterpart of toUpperHex, built by string concatenation.
     */
    public static String toHex(byte[] buf) {
        String ret = "";
        for (int i = 0; i < buf.length; i++) {
            int b = buf[i] & 0xff;
            String ress = Integer.toHexString(b);
            if (ress.length() == 1)
                ress = "0" + ress;

            ret += ress;
        }
        return ret;
    }

    public static byte[] encrypt(byte[] in, String key) {
        CipherPair pair;
        try {
            pair = createEncryptor(key);
            byte[] nd = pair.cipher.doFinal(in);
            return nd;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static CipherPair createEncryptor(String key) {
        Cipher instance = null;
        try {
            byte[] raw = key.getBytes("ASCII");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");

            instance = Cipher.getInstance("AES/ECB/NoPadding");

            instance.init(Cipher.ENCRYPT_MODE, skeySpec);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new CipherPair(key, instance);
    }

    static class CipherPair {
        public String key;
        public Cipher cipher;

        public CipherPair(String s, Cipher cipher) {
            this.key = s;
            this.cipher = cipher;
        }
    }

}
