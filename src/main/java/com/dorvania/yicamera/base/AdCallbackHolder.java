/*
 * Creates an AES key in the Android key store under one fixed alias and returns a cipher that is
 * set up to encrypt with it, wrapped as the crypto object a fingerprint authentication is bound
 * to. Each call makes a new key under that alias.
 */
package com.dorvania.yicamera.base;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * The crypto object a fingerprint authentication is bound to: an AES cipher whose key lives in the
 * Android key store and may only be used once the user has authenticated.
 */
public class AdCallbackHolder {
    private static final String KEY_STORE = "AndroidKeyStore";
    private static final String KEY_NAME = "fingerprint_key";

    public FingerprintManagerCompat.CryptoObject getCryptoObject() throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
        // The Android key store must be loaded before use; it takes no stream or password, so null
        // is passed.
        keyStore.load(null);
        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
        keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setUserAuthenticationRequired(true)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .build());
        SecretKey key = keyGenerator.generateKey();
        Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        // No IV is given, so the provider picks one. The key requires user authentication, so the
        // cipher only works once a fingerprint authentication bound to this object succeeds.
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return new FingerprintManagerCompat.CryptoObject(cipher);
    }
}
