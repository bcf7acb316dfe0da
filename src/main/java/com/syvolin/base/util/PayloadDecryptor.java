/*
 * Decrypts a payload laid out as a 4-byte little-endian plaintext length followed by AES/ECB
 * ciphertext, using AesEcbHelper.decryptRange and at most the first 16 key characters. Bytes past
 * the stated length are zeroed, not cut off, so the returned array keeps its block-aligned size.
 * Any failure returns null.
 */
package com.syvolin.base.util;

import java.util.Arrays;

public class PayloadDecryptor {
    private static final int  readIntLittleEndian(byte[] b, int startIndex) {
        // Little-endian order: the bytes {0x10, 0x00, 0x00, 0x00} give 16.
        return (b[startIndex] & 255) | (b[startIndex + 1] & 255) << 8 | (b[startIndex + 2] & 255) << 16 | (b[startIndex + 3] & 255) << 24;
    }

    private static final int  readIntBigEndian(byte[] b, int startIndex) {
        return (b[startIndex] & 255) << 24 | (b[startIndex + 1] & 255) << 16 | (b[startIndex + 2] & 255) << 8 | b[startIndex + 3] & 255;
    }
    public static final int  readInt(byte[] data, int offset, boolean bigEndian) {
        return (bigEndian ? readIntBigEndian(data, offset) : readIntLittleEndian(data, offset));
    }

    // The first 4 bytes hold the original length (little-endian); the rest is the AES/ECB ciphertext.
    public static byte[] decryptPayload(byte[] data, String key){
        int originLen;
        byte[] decryptedBytes;
        // A key longer than 16 characters is cut to 16, which makes it an AES-128 key.
        String actualKey = (key.length()>16)? key.substring(0,16):key;
        try{

            originLen = readInt(data, 0, false);
            decryptedBytes = AesEcbHelper.decryptRange(data, 4, data.length - 4, actualKey);
            if (decryptedBytes != null) {
                // Example: a stated length of 20 with 32 decrypted bytes zeroes indices 20 to 31,
                // and the array stays 32 bytes long.
                if (originLen < decryptedBytes.length){
                    Arrays.fill(decryptedBytes, originLen, decryptedBytes.length, (byte) 0);
                }
            }
            return decryptedBytes;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
