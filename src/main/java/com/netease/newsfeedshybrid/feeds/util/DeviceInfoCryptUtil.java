/*
 * Hashes a string's UTF-8 bytes with the JCA "SHA" digest (SHA-1) and returns lowercase hex, or an
 * empty string for null input.
 */
package com.netease.newsfeedshybrid.feeds.util;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceInfoCryptUtil {

    public static String SHA(String source )
    {
        if (source == null)
        {
            return "";
        }

        String str = null;
        try
        {
            MessageDigest md = MessageDigest.getInstance("SHA");
            byte[] digest = md.digest(source.getBytes("UTF-8"));
            BigInteger bi = new BigInteger(1, digest); // 1 mean positive
            // toString(16) drops leading zeros, so a digest starting with byte 0x0a yields text
            // starting with "a", 39 characters instead of 40.
            str = bi.toString(16/*radix*/);
        } catch (NoSuchAlgorithmException e)
        {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e)
        {
            throw new RuntimeException(e);
        }

        return str;
    }
}
