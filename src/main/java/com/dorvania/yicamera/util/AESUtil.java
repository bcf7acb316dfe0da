/*
 * Decrypts a buffer laid out as a 4-byte little-endian plaintext length followed by AES-ECB
 * ciphertext, keyed by the UID's first 16 characters, and returns null on any failure.
 */
package com.dorvania.yicamera.util;

import com.syvolin.base.util.AesEcbHelper;
import com.tutk.IOTC.Packet;

public class AESUtil {
    public static byte[] decrypt(byte[] inBuffer, String UID) {
        byte[] arrayOfByte = null;
        // A UID of 20 characters gives a 16-character key; shorter UIDs are used whole.
        String keyStr = (UID.length() > 16 ? UID.substring(0, 16) : UID);
        try {
            int len = Packet.byteArrayToInt_Little(inBuffer, 0);
            byte[] dec = AesEcbHelper.decryptRange(inBuffer, 4, inBuffer.length - 4, keyStr);
            // The decrypted block is trimmed to the stored length, dropping trailing padding
            // bytes.
            arrayOfByte = new byte[len];
            System.arraycopy(dec, 0, arrayOfByte, 0, len);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return arrayOfByte;
    }
}
