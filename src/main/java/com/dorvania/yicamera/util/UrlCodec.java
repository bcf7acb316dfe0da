package com.dorvania.yicamera.util;

import android.net.Uri;
import android.util.Pair;

import com.syvolin.camera.util.Base64;

public class UrlCodec {

    public static Pair<String,String> parseShttpUrl(String shttpUrl) {
        Uri uri = Uri.parse(shttpUrl);
        // getQueryParameter undoes the percent-encoding added by buildShttpUrl before the origin
        // is Base64-decoded.
        String origin = new String(Base64.decode(uri.getQueryParameter("origin")));
        String secret = uri.getQueryParameter("secret");
        return new Pair<>(origin, secret);
    }

    public static String buildShttpUrl(String origin, String secret) {
        StringBuilder sb = new StringBuilder();
        sb.append("shttp://local");
        sb.append("?secret=").append(Uri.encode(secret));
        // The origin is Base64-encoded from its default-charset bytes, then percent-encoded so it
        // survives as one query value.
        sb.append("&origin=").append(Uri.encode(new String(Base64.encode(origin.getBytes()))));
        return sb.toString();
    }

    public static void runDemo() {
        String origin = "http://www.sample.example";
        String secret = "123456";
        String uri = UrlCodec.buildShttpUrl(origin, secret);
        System.out.println(uri);

        Pair<String, String> pair = UrlCodec.parseShttpUrl(uri);
        System.out.println(pair.first + "," + pair.second);
    }
}
