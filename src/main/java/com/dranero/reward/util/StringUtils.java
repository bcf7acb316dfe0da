package com.dranero.reward.util;

import android.net.Uri;
import android.text.TextUtils;

public class StringUtils {
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    /** null becomes "", so it can be put into a url. */
    public static String formatNoNull(String text) {
        return text == null ? "" : text;
    }

    /** "https://host:port" of a url, or "" when it has none. */
    public static String getSchemeHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null || uri.getHost() == null) {
            return "";
        }
        return uri.getScheme() + "://" + uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : "");
    }
}
