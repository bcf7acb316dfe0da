/*
 * Thin wrappers over URLDecoder and URLEncoder that return the input unchanged when the charset
 * name is not supported.
 */
package com.dranero.reward.http.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;

/**
 * <p>Url encode or decode utils.</p>
 *
 */
public class UrlUtils {

    /**
     * Only UnsupportedEncodingException is caught; a malformed escape such as "%zz" makes
     * URLDecoder throw IllegalArgumentException out of this method.
     */
    public static String urlDecode(String content, String charsetName) {
        try {
            return URLDecoder.decode(content, charsetName);
        } catch (UnsupportedEncodingException e) {
            return content;
        }
    }

    public static String urlDecode(String content, Charset charset) {
        return urlDecode(content, charset.name());
    }

    /**
     * Uses form encoding, so in UTF-8 "a b&c" becomes "a+b%26c".
     */
    public static String urlEncode(String content, String charsetName) {
        try {
            return URLEncoder.encode(content, charsetName);
        } catch (UnsupportedEncodingException e) {
            return content;
        }
    }

    public static String urlEncode(String content, Charset charset) {
        return urlEncode(content, charset.name());
    }
}
