/*
 * Computes HMAC-SHA1 in several forms. hmacSha1 uses UTF-8 bytes and the project's Base64 encoder;
 * hmacSha1Hex uses the platform default charset and lowercase hex. hmacManual builds the HMAC by
 * hand over Sha1Digest. signWithSalt and signAndLog wrap hmacSha1 and log through AppLog. The
 * JCE-based methods catch their exceptions and print them, and the string-returning ones return ""
 * on failure.
 */
package com.syvolin.base.http.digest;

import com.syvolin.base.common.AppLog;
import com.syvolin.camera.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSha1Util {

    private static final String ALGORITHM = "HmacSha1";
    private static final String DEFAULT_SALT = "YOUR_DEFAULT_HMAC_SALT";

    /**
     * Any exception, including a NullPointerException from a null key or data inside the try,
     * leaves result as "".
     */
    public static String hmacSha1(String key, String data) {
        String result = "";//生成的计算摘要消息文本

        try {
            byte[] keyBytes = key.getBytes("UTF-8");//将密钥转换成utf-8

            SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");//密钥转换成hmacSHA1流程

            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);

            byte[] rawHmac = mac.doFinal(data.getBytes("UTF-8"));//转换成byte数组
            // The raw 20-byte MAC is passed through the project's Base64.encode and turned into a
            // String.
            result = new String(Base64.encode(rawHmac));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The arguments are in the opposite order to hmacSha1, with data first and key second; both
     * strings are converted with the platform default charset.
     */
    public static String hmacSha1Hex(String value, String key) {
        try {
            // Get an hmac_sha1 key from the raw key bytes
            byte[] keyBytes = key.getBytes();
            SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");

            // Get an hmac_sha1 Mac instance and initialize with the signing key
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);

            // Compute the hmac on input data bytes
            byte[] rawHmac = mac.doFinal(value.getBytes());

            // Convert raw bytes to Hex
            StringBuilder sb = new StringBuilder(rawHmac.length*2);
            for (byte b : rawHmac) {
                // Masking with 0xff stops sign extension: byte -1 becomes 255, giving "ff" instead
                // of "ffffffff".
                int intVal = 0xff & b;
                String hexString = Integer.toHexString(intVal);
                // A single hex digit is zero-padded, so byte 10 gives "0a" and the whole MAC is
                // always 40 characters.
                if (hexString.length() == 1) sb.append('0');
                sb.append(hexString);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Runs a full HMAC and discards the output. A NoSuchAlgorithmException is swallowed silently,
     * while an InvalidKeyException is printed.
     */
    public static void prime(String msg, String key) {
        try {
            final Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(), "HmacSHA1"));
            mac.doFinal(msg.getBytes());
        } catch (final NoSuchAlgorithmException e) {
        } catch (final InvalidKeyException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the MAC as SHA1((K xor opad) || SHA1((K xor ipad) || text)) over a 64-byte block,
     * using the standard 0x36 and 0x5c pad bytes.
     */
    public byte[] hmacManual(String text, String key) {
        byte k_ipad[] = new byte[64];  
        byte k_opad[] = new byte[64];  
        byte keyb[] = new byte[64];  
        int rawkeylen = key.length();
        Sha1Digest md = new Sha1Digest();

        // Tests the encoded byte length, so a key of more than 64 bytes is hashed before it is
        // copied into keyb.
        if (key.getBytes().length > 64) {
            // The 20-byte digest fills keyb[0..19]; the rest of keyb keeps Java's zero
            // initialisation.
            byte[] digest = md.digest(key.getBytes());
            for (int i = 0, len = digest.length; i < len; i++) {
                keyb[i] = digest[i];
            }
            rawkeylen = digest.length;
        } else {
            byte[] kb = key.getBytes();
            for (int i = 0; i < kb.length; i++) {
                keyb[i] = kb[i];
            }
        }
        for (int i = rawkeylen; i < 64; i++) {
            keyb[i] = 0x00;
        }  
        for (int i = 0; i < 64; i++) {
            k_ipad[i] = (byte) (keyb[i] ^ 0x36);
            k_opad[i] = (byte) (keyb[i] ^ 0x5c);
        }
        // The inner digest finishes before the outer one starts, and each digest call resets md's
        // state, so reusing one Sha1Digest for both is sound.
        return md.digest(concat(k_opad, md.digest(concat(k_ipad, text.getBytes()))));
    }
    
    /**
     * Returns a new array holding x followed by y; neither input is changed.
     */
    private static byte[] concat(byte[] x, byte[] y) {
        byte[] z = new byte[x.length + y.length];
        for (int i = 0; i < x.length; i++) {
            z[i] = x[i];
        }
        for (int i = 0; i < y.length; i++) {
            z[x.length + i] = y[i];
        }
        return z;
    }

    /**
     * Description: 用伪公式“HMAC-SHA1”加密数据。
     * 数据为空时返回空串，密钥为空时使用默认盐值。
     */
    public static String signWithSalt(String data, String merchantPrivateKey) {
        String signature = "";

        // Null or empty data returns "" without computing a MAC; a null or empty key is replaced
        // by DEFAULT_SALT.
        if (data != null && !"".equals(data)) {
            if (null == merchantPrivateKey || "".equals(merchantPrivateKey)) {
                merchantPrivateKey = DEFAULT_SALT;
            }

            signature = hmacSha1(merchantPrivateKey, data);

            // Both the input data and the resulting signature are written to the debug log.
            AppLog.debug("HmacSha1 before:" + data + ", after:" + signature);
        }

        return signature;
    }

    /**
     * Description: 用伪公式“HMAC-SHA1”加密数据,并记录日志
     */
    public static String signAndLog(String data, String merchantPrivateKey) {
        // No key defaulting happens here, so a null key makes hmacSha1 return "".
        String signature = hmacSha1(merchantPrivateKey, data);
        AppLog.debug("HmacSha1 data:" + data + "\nresult:");
        return signature;
    }
}
