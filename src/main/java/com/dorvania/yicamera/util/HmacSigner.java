/*
 * Computes HMAC-SHA256 signatures of strings as Base64 text, using one process-wide instance whose
 * key can be replaced through setSecret. Each sign call builds a fresh Mac from the current key.
 */
package com.dorvania.yicamera.util;

import android.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSigner {

    private static HmacSigner instance;
    private String secret;

    private HmacSigner() {
        secret = "YOUR_HMAC_SECRET";
    }

    public static synchronized HmacSigner getInstance() {
        if (instance == null) {
            instance = new HmacSigner();
        }
        return instance;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    /**
     * Prints the stack trace and returns null when the Mac cannot be created or keyed. The key is
     * read as UTF-8 bytes, and the digest is Base64-encoded without line breaks.
     */
    public String sign(String content) {
        Mac mac;
        try {
            mac = Mac.getInstance("HmacSHA256");
            SecretKeySpec secret = new SecretKeySpec(this.secret.getBytes("UTF-8"), mac.getAlgorithm());
            mac.init(secret);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
        byte[] digest = mac.doFinal(content.getBytes());
        String sign = new String(Base64.encode(digest, Base64.NO_WRAP));
        return sign;
    }
}
