/*
 * AES encryption and decryption helpers plus byte-to-hex conversion. encryptString, encryptBytes
 * and decrypt each build a fresh Cipher in AES/ECB/NoPadding from the key's ASCII bytes. This
 * means the key must be 16, 24 or 32 characters and the input length a multiple of 16. Any failure
 * is printed and returned as null.
 */
package com.syvolin.yiplayer.ad;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {
    /**
     * Writes two uppercase hex digits per byte; for example, {0x0A, (byte)0xFF} gives "0AFF". The
     * & 0xFF stops negative bytes from sign-extending to eight digits.
     */
    public static String bytesToHexUpper(byte[] bytes) {
        StringBuffer buffer = new StringBuffer();
        int i;
        for(i = 0; i < bytes.length; ++i) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if(hex.length() == 1) {
                hex = "0" + hex;
            }

            buffer.append(hex.toUpperCase());
        }

        return buffer.toString();
    }

    /**
     * An empty string gives null, and an odd trailing character is dropped. For example, "0AFF"
     * gives {10, -1}. A non-hex character makes Integer.parseInt throw NumberFormatException.
     */
    public static byte[] hexToBytes(String hex) {
        if(hex.length() < 1) {
            return null;
        }

        byte[] bytes = new byte[hex.length() / 2];
        int i;
        for(i = 0; i < hex.length() / 2; ++i) {
            int pos = i * 2;
            bytes[i] = ((byte)(Integer.parseInt(hex.substring(pos, pos + 1), 16) * 16 + Integer.parseInt(hex.substring(pos + 1, pos + 2), 16)));
        }

        return bytes;
    }

    /**
     * If cipher creation failed, the holder carries a null cipher, doFinal then throws, and the
     * catch returns null.
     */
    public static byte[] encryptString(String text, String key) {
        byte[] result = null;
        try {
            return AesCrypto.createEncryptCipher(key).cipher.doFinal(text.getBytes("ASCII"));
        }
        catch(Exception e) {
            e.printStackTrace();
            return result;
        }
    }

    /**
     * Decrypts length bytes starting at offset; any failure, including a bad key or a length that
     * is not a block multiple, yields null.
     */
    public static byte[] decrypt(byte[] data, int offset, int length, String key) {
        byte[] result = null;
        try {
            return AesCrypto.createDecryptCipher(key).cipher.doFinal(data, offset, length);
        }
        catch(Exception e) {
            try {
                e.printStackTrace();
            }
            catch(Exception e1) {
                e1.printStackTrace();
            }
        }

        return result;
    }

    public static byte[] encryptBytes(byte[] data, String key) {
        byte[] result = null;
        try {
            return AesCrypto.createEncryptCipher(key).cipher.doFinal(data);
        }
        catch(Exception e) {
            e.printStackTrace();
            return result;
        }
    }

    /**
     * Mode 2 is Cipher.DECRYPT_MODE. A failure here is only printed, leaving a null cipher in the
     * holder for the caller's catch to hit.
     */
    private static CipherHolder createDecryptCipher(String key) {
        Cipher cipher = null;
        try {
            byte[] keyBytes = key.getBytes("ASCII");
            SecretKeySpec spec = new SecretKeySpec(keyBytes, "AES");
            cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(2, spec);
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return new CipherHolder(key, cipher);
    }

    /**
     * Lowercase counterpart of bytesToHexUpper; for example, {0x0A, (byte)0xFF} gives "0aff".
     */
    public static String bytesToHex(byte[] bytes) {
        String hex = "";
        int i;
        for(i = 0; i < bytes.length; ++i) {
            String part = Integer.toHexString(bytes[i] & 0xFF);
            if(part.length() == 1) {
                hex = hex + "0" + part;
            }
            else {
                hex += part;
            }
        }

        return hex;
    }

    private static CipherHolder createEncryptCipher(String key) {
        Cipher cipher = null;
        try {
            byte[] keyBytes = key.getBytes("ASCII");
            SecretKeySpec spec = new SecretKeySpec(keyBytes, "AES");
            cipher = Cipher.getInstance("AES/ECB/NoPadding");
            // Mode 1 is Cipher.ENCRYPT_MODE.
            cipher.init(1, spec);
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return new CipherHolder(key, cipher);
    }

    /**
     * Pairs the key with its cipher; callers in this class read only the cipher.
     */
    static class CipherHolder {
        public String key;
        public Cipher cipher;

        public CipherHolder(String key, Cipher cipher) {
            this.key = key;
            this.cipher = cipher;
        }
    }
}
