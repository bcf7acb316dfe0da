/*
 * Posts JSON bodies over HTTP and returns the response text, and provides an AES helper keyed from
 * stored preferences. postJson blocks the calling thread and catches every Exception from the
 * request. It returns the body for any status, or a small JSON object it builds itself with a
 * negative code. postJsonAsync runs postJson on the shared single-thread executor and passes the
 * result to the callback there. baseUrl and apiUrl are static and shared by all callers, and
 * setBaseUrl appends the /ads_base suffix itself.
 */
package com.ad.util;

import android.text.TextUtils;

import com.dorvania.yicamera.constants.AppUrls;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpClient2 {
    // Both point at the app's own server setting, not at a fixed host.
    public static String baseUrl = AppUrls.getHost() + "/ads_base";

    public static String apiUrl = AppUrls.getHost();
    /**
     * One worker thread, so async posts run one at a time in submission order and a slow request
     * delays those queued after it.
     */
    public static ExecutorService executor = Executors.newSingleThreadExecutor();

    public static String getApiUrl() {
        return apiUrl;
    }

    public static void setApiUrl(String apiUrl) {
        // Stored as given, with no suffix, unlike setBaseUrl.
        HttpClient2.apiUrl = apiUrl;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void setBaseUrl(String baseUrl) {
        // Pass the host only: X becomes X + /ads_base, and a value already ending in /ads_base
        // gets the suffix twice.
        HttpClient2.baseUrl = baseUrl + "/ads_base";
    }

    public static ExecutorService getExecutor() {
        return executor;
    }

    public interface HttpCallback{
        void onResponse(String string);
    }


    public static String postJson(String url, String param, String token) {

        int httpCode=0;

        int serverCode = 0;

        String message = "";
        HttpURLConnection conn = null;
        PrintWriter out = null;
        BufferedReader in = null;
        String result = "";
        try {
            URL realUrl = new URL(url);
            // 打开和URL之间的连接
            conn = (HttpURLConnection) realUrl.openConnection();
            // 设置通用的请求属性
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("charset", "utf-8");
            if(!StringUtils2.isEmpty(token)){
                // Sent only for a non-empty token, verbatim with no scheme prefix.
                conn.setRequestProperty("Authorization", token);
            }
            conn.setUseCaches(false);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // Both timeouts are 5000 ms; a timeout ends in the IOException branch with code -243.
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);

            // 获取URLConnection对象对应的输出流
            if (param == null||param.trim().equals("")){
                // 不传参
            } else {
                // Skipped when param is null or blank.
                out = new PrintWriter(conn.getOutputStream());
                out.print(param);
                out.flush();
            }

            // 定义BufferedReader输入流来读取URL的响应
            // 获取响应状态码
            httpCode = conn.getResponseCode();

            // A non-200 status still yields text: the error stream body is read and returned like
            // a success body, so callers must tell the two apart by content.
            if (httpCode != HttpURLConnection.HTTP_OK) {
                AdLog.logDebug("http error code "+httpCode);
                AdLog.logDebug("http error msg "+conn.getResponseMessage());
                in = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                // 不用判断直接拿错误流信息
                String line;
                while ((line = in.readLine()) != null) {
                    // Lines are concatenated with their line breaks dropped.
                    result += line;
                }
            } else {
                in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = in.readLine()) != null) {
                    result += line;
                }
            }


        } catch (SocketException e) {
            // Caught before IOException, its parent, so that it gets its own code, -242.
            e.printStackTrace();
            message = e.getMessage();
            AdLog.logDebug("http error"+message);
            // httpCode stays 0 if no status arrived, giving code -242 with httpCode "0", and
            // message is cut to 50 characters.
            result = String.format("{\"code\":-242,\"httpCode\":\"%s\",\"msg\":\"%s\"}", httpCode, TextUtils.isEmpty(message)?"":message.substring(0, Math.min(message.length(), 50)));
        } catch (IOException e) {
            message = e.getMessage();
            AdLog.logDebug("http error"+message);
            result = String.format("{\"code\":-243,\"httpCode\":\"%s\",\"msg\":\"%s\"}", httpCode, TextUtils.isEmpty(message)?"":message.substring(0, Math.min(message.length(), 50)));
        } catch (Exception e) {
            message = e.getMessage();
            AdLog.logDebug("http error"+message);
            result = String.format("{\"code\":-244,\"httpCode\":\"%s\",\"msg\":\"%s\"}", httpCode, TextUtils.isEmpty(message)?"":message.substring(0, Math.min(message.length(), 50)));
        }
        //使用finally块来关闭输出流、输入流
        finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (IOException e) {
                message = e.getMessage();
                e.printStackTrace();
                // A failure while closing replaces whatever result held, even a good body, with
                // code -241; serverCode is still 0 at this point.
                result = String.format("{\"code\":-241,\"httpCode\":\"%s\",\"server\":\"%s\",\"msg\":\"%s\"}", httpCode,  serverCode, !TextUtils.isEmpty(message)?message.substring(0, Math.min(message.length(), 50)):"");
            }
        }
        return result;
    }

    public static void postJsonAsync(final String url, final String params, final String token, final HttpCallback callback) {


        // The callback runs on the executor thread, not the caller's; with a null callback the
        // result is discarded.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String json= postJson(url, params, token);

                if(callback!=null){
                    callback.onResponse(json);
                }
            }
        });


    }



    /** The key the reporter encrypts its log lines with: the app key this SDK was set up with. */
    public static String getKey() {
        // Falls back to a fixed literal when no app key is stored.
        return AdPrefs.getInstance().getString(AdPrefs.KEY_APP_KEY, "default");
    }

    /**
     * AES (CBC, PKCS5 padding) of content under a 128-bit key made from key, Base64 encoded. An
     * empty iv means an all-zero one.
     */
    public static String encrypt(String key, String content, String iv) throws Exception {
        // Any key string maps to 16 bytes, the first half of its SHA-256 digest, so AES-128 is
        // used whatever the key length.
        byte[] keyBytes = java.util.Arrays.copyOf(
                java.security.MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")), 16);
        // copyOf cuts the UTF-8 iv to 16 bytes or pads it with zeros: a 4-byte iv gets 12 zero
        // bytes, and null behaves like empty.
        byte[] ivBytes = java.util.Arrays.copyOf(iv == null ? new byte[0] : iv.getBytes("UTF-8"), 16);
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(keyBytes, "AES"),
                new javax.crypto.spec.IvParameterSpec(ivBytes));
        // NO_WRAP keeps the Base64 text on a single line.
        return android.util.Base64.encodeToString(cipher.doFinal(content.getBytes("UTF-8")), android.util.Base64.NO_WRAP);
    }
}
