/*
 * Builds, but does not execute, OkHttp Request objects for GET, POST, PUT and DELETE calls. Most
 * of them carry the same four headers: user agent, app type, selected country and app version. The
 * version and user-agent values live in static fields that setCommonHeaders fills, so it should
 * run before any request is built; until then both headers are sent as empty strings. Query
 * parameters from RequestParams2 are attached by appendQuery, while form parameters go into a POST
 * body.
 */
package com.dorvania.yicamera.http.okhttp.request;

import com.dorvania.yicamera.region.RegionConfig;
import com.syvolin.log.AntsLog;

import java.io.File;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class RequestFactory {
    private static final String TAG = "CommonRequest";

    /**
     * Each request copies whatever value these hold at the moment it is built, so a later
     * setCommonHeaders call does not change requests that already exist.
     */
    private static String appVersion = "";
    private static String userAgent = "";

    private static final String APP_VERSION_HEADER = "x-syvolin-appVersion";
    private static final String COUNTRY_CODE_HEADER = "x-syvolin-appCountryCode";
    private static final String USER_AGENT_HEADER = "User-Agent";
    private static final String APP_TYPE_HEADER = "x-kamihome-appType";
    private static final String APP_TYPE_ANDROID = "ANDROID";


    /**
     * Passes null params so the url is left as given, and sets no method, so OkHttp's default of
     * GET applies.
     */
    public static Request buildRequest(String url) {
        url = appendQuery(url, null);

        Request request = new Request.Builder()
                .url(url)
                .addHeader(USER_AGENT_HEADER, userAgent)
                .addHeader(APP_TYPE_HEADER, APP_TYPE_ANDROID)
                .addHeader(COUNTRY_CODE_HEADER, RegionConfig.getSelectedCountry())
                .addHeader(APP_VERSION_HEADER, appVersion)
                .build();

        return request;
    }

    public static Request buildGetRequest(String url, RequestParams2 params) {
        url = appendQuery(url, params);
        AntsLog.d(TAG, "Get url:" + url);

        Request request = new Request.Builder()
                .url(url)
                .get()
                .addHeader(USER_AGENT_HEADER, userAgent)
                .addHeader(APP_TYPE_HEADER, APP_TYPE_ANDROID)
                .addHeader(COUNTRY_CODE_HEADER, RegionConfig.getSelectedCountry())
                .addHeader(APP_VERSION_HEADER, appVersion)
                .build();

        return request;
    }

    /**
     * Sends the file as the single part of a multipart body with PUT. Unlike the other builders it
     * adds none of the common headers, and the url never gets a query because null is passed to
     * appendQuery. The part's declared type is fixed to markdown text whatever the file holds.
     */
    public static Request buildUploadRequest(String url, File file) {
        url = appendQuery(url, null);
        AntsLog.d(TAG, "Upload url:" + url);

        MediaType mediaType = MediaType.parse("text/x-markdown; charset=utf-8");
        MultipartBody multipartBody = new MultipartBody.Builder()
                .addPart(RequestBody.create(mediaType, file))
                .build();
        Request request = new Request.Builder()
                .url(url)
                .put(multipartBody)
                .build();

        return request;
    }

    /**
     * Posts the caller's body as it is, and the url does not go through appendQuery, so any query
     * must already be in it. body must be non-null because it is logged before the request is
     * built.
     */
    public static Request buildPostRequest(String url, RequestBody body) {
        AntsLog.d(TAG, "post url:" + url);
        AntsLog.d(TAG, "post body:" + body.toString());

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader(USER_AGENT_HEADER, userAgent)
                .addHeader(APP_TYPE_HEADER, APP_TYPE_ANDROID)
                .addHeader(COUNTRY_CODE_HEADER, RegionConfig.getSelectedCountry())
                .addHeader(APP_VERSION_HEADER, appVersion)
                .build();

        return request;
    }

    /**
     * Both values are stored without checks. OkHttp rejects a null header value when a request is
     * later built, so pass empty strings rather than null.
     */
    public static void setCommonHeaders(String versionName, String userAgentHeader) {
        appVersion = versionName;
        userAgent = userAgentHeader;
    }

    /**
     * Each entry of params.urlParams becomes one form field, in the map's iteration order. Null
     * params give an empty form body, and nothing is appended to the url.
     */
    public static Request buildPostFormRequest(String url, RequestParams2 params) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            Set<Map.Entry<String, String>> entrys = params.urlParams.entrySet();
            for (Map.Entry<String, String> entry : entrys) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        RequestBody body = builder.build();
        AntsLog.d(TAG, "Post url:" + url + ",post:" + body.toString());

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader(USER_AGENT_HEADER, userAgent)
                .addHeader(APP_TYPE_HEADER, APP_TYPE_ANDROID)
                .addHeader(COUNTRY_CODE_HEADER, RegionConfig.getSelectedCountry())
                .addHeader(APP_VERSION_HEADER, appVersion)
                .build();

        return request;
    }

    public static Request buildPutRequest(String url, RequestBody body) {
        AntsLog.d(TAG, "put url:" + url);
        AntsLog.d(TAG, "put body:" + body.toString());

        Request request = new Request.Builder()
                .url(url)
                .put(body)
                .addHeader(USER_AGENT_HEADER, userAgent)
                .addHeader(APP_TYPE_HEADER, APP_TYPE_ANDROID)
                .addHeader(COUNTRY_CODE_HEADER, RegionConfig.getSelectedCountry())
                .addHeader(APP_VERSION_HEADER, appVersion)
                .build();

        return request;
    }

    /**
     * OkHttp requires a body for PUT, so an empty form body is sent and the params travel in the
     * query string instead.
     */
    public static Request buildEmptyPutRequest(String url, RequestParams2 params) {
        url = appendQuery(url, params);
        AntsLog.d(TAG, "Put url:" + url);

        FormBody.Builder builder = new FormBody.Builder();
        RequestBody body = builder.build();

        Request request = new Request.Builder()
                .url(url)
                .put(body)
                .addHeader(USER_AGENT_HEADER, userAgent)
                .addHeader(APP_TYPE_HEADER, APP_TYPE_ANDROID)
                .addHeader(COUNTRY_CODE_HEADER, RegionConfig.getSelectedCountry())
                .addHeader(APP_VERSION_HEADER, appVersion)
                .build();

        return request;
    }

    /**
     * DELETE is sent without a body; params, if any, go into the query string.
     */
    public static Request buildDeleteRequest(String url, RequestParams2 params) {
        url = appendQuery(url, params);
        AntsLog.d(TAG, "Delete url:" + url);

        Request request = new Request.Builder()
                .url(url)
                .delete()
                .addHeader(USER_AGENT_HEADER, userAgent)
                .addHeader(APP_TYPE_HEADER, APP_TYPE_ANDROID)
                .addHeader(COUNTRY_CODE_HEADER, RegionConfig.getSelectedCountry())
                .addHeader(APP_VERSION_HEADER, appVersion)
                .build();

        return request;
    }

    /**
     * Replaces any query already in url rather than merging with it: for a url ending in /p?a=1
     * and a parameter string b=2, the result ends in /p?b=2. The string goes through encodedQuery,
     * so it must already be percent-encoded. HttpUrl.parse returns null for a url it cannot parse,
     * so with non-null params url must be a full http or https address.
     */
    private static String appendQuery(String url, RequestParams2 params) {
        if (params != null) {
            String paramStr = params.getParamString();
            HttpUrl parsedUrl = HttpUrl.parse(url);
            HttpUrl.Builder builder = parsedUrl.newBuilder();
            url = builder.encodedQuery("" + paramStr).toString();
        }
        return url;
    }
}
