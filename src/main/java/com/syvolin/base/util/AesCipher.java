/*
 * Wraps one AES key for encrypting and decrypting byte arrays with the AES/ECB/PKCS7Padding
 * transformation. The no-argument constructor generates a fresh 256-bit key, which getKeyBytes
 * returns; the other constructor takes the caller's key bytes. Every encrypt or decrypt call
 * builds a new Cipher, so no cipher state is shared between calls, and any failure is rethrown to
 * the caller.
 */
package com.syvolin.base.util;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    private final String  algorithm       = "AES";
    private String        transformation = "AES/ECB/PKCS7Padding";
    private byte[]        keyBytes;
    private SecretKey     secretKey;

    public AesCipher() {
        keyBytes = generateKey();
        secretKey = new SecretKeySpec(keyBytes, algorithm);
    }

    public AesCipher(byte[] keyBytes) {
        // AES accepts only 16, 24 or 32 key bytes; any other length fails later, when a Cipher is
        // initialised, not here.
        secretKey = new SecretKeySpec(keyBytes, algorithm);
    }

    private byte[] generateKey() {
        KeyGenerator keyGenerator = null;
        try {
            keyGenerator = KeyGenerator.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        keyGenerator.init(256);
        SecretKey secretKey = keyGenerator.generateKey();
        return secretKey.getEncoded();
    }

    public byte[] getKeyBytes() {
        return keyBytes;
    }

    public byte[] encrypt(byte[] packet) throws Exception {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] result = cipher.doFinal(packet);
            return result;
        } catch (Exception e) {
            throw e;
        }
    }

    public byte[] decrypt(byte[] packet) throws Exception {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] result = cipher.doFinal(packet);
            return result;
        } catch (Exception e) {
            throw e;
        }
    }
}
