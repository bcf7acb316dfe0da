/*
 * Digests in-memory bytes through md5Hex, which hash wraps, and streams a file through a
 * MessageDigest in getFileMd5. md5Hex and toHex turn a digest into text the same way.
 */
package com.dorvania.yicamera.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests as lower-case hex text.
 */
public class FileHashUtil {

    public static String md5Hex(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte becomes two hex digits, high half first. The & 0xF drops the sign
                // bits, so byte -1 gives "ff", and byte 10 gives "0a" with its leading zero kept.
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 must be present on every Java platform, so this is turned into an unchecked
            // exception instead of being declared.
            throw new IllegalStateException(e);
        }
    }

    /** The MD5 of data, the hash the statistics send for a user id. */
    public static String hash(byte[] data) {
        return md5Hex(data);
    }

    /** The MD5 of a file's bytes, read in pieces; null when the file cannot be read. */
    public static String getFileMd5(File file) {
        // A null file, a missing path or a folder gives null.
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                md.update(buffer, 0, n);
            }
            return toHex(md.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            // A read error part way through also gives null, never a partial digest.
            return null;
        }
    }

    private static String toHex(byte[] digest) {
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
