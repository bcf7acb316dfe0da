package com.syvolin.base.util;

import android.net.Uri;
import android.util.Pair;

import com.syvolin.camera.util.Base64;

/**
 * Addresses of encrypted images: "shttp://local?secret=KEY&origin=URL" with the original URL in
 * Base64, which GlideImageFetcher splits back into the URL to fetch and the key to decrypt with.
 */
public class UrlUtil {
    public static String buildUrl(String url, String key) {
        String origin = new String(Base64.encode(url.getBytes()));
        return "shttp://local?secret=" + Uri.encode(key) + "&origin=" + Uri.encode(origin);
    }

    /** (original URL, key) of an address made by buildUrl. */
    public static Pair<String, String> splitUrlAndKey(String shttpUrl) {
        Uri uri = Uri.parse(shttpUrl);
        String origin = new String(Base64.decode(uri.getQueryParameter("origin")));
        return new Pair<>(origin, uri.getQueryParameter("secret"));
    }
}
