package com.netease.newsfeedshybrid.feeds.util;

import android.util.Base64;

/**
 * The feed page's bridge calls reach the app as "newsfeedsjsbridge://dispatch/" followed by the
 * call's JSON in Base64; this gives back its bytes.
 */
public class DecodeUtil {

    public static byte[] decode(String encoded) {
        return Base64.decode(encoded, Base64.DEFAULT);
    }
}
