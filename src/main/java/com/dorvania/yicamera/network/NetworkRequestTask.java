/*
 * Makes one HTTP GET on a background thread through AsyncTask and returns the response body as a
 * single string. It returns null for an empty URL or any error. doInBackground only delegates to
 * fetchUrl, so the text reaches whatever onPostExecute a subclass or caller defines.
 */
package com.dorvania.yicamera.network;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Des: 对url发起请求,获取返回结果
 */
public class NetworkRequestTask extends AsyncTask<String, String, String> {
    public static final String TAG = "NetworkRequestTask";

    /**
     * Only params[0] is used. Lines are joined with no separator, so a two-line body "a\nb" comes
     * back as "ab".
     */
    protected String fetchUrl(String... params) {
        String url = params[0];
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String response = null;
        HttpURLConnection urlConnection = null;
        BufferedReader buffer = null;
        try {
            URL urlObj = new URL(url);
            urlConnection = (HttpURLConnection) urlObj.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            InputStreamReader in = new InputStreamReader(urlConnection.getInputStream());
            buffer = new BufferedReader(in);
            String inputLine;
            StringBuilder sb = new StringBuilder();
            while ((inputLine = buffer.readLine()) != null) {
                sb.append(inputLine);
            }
            buffer.close();
            in.close();
            response = sb.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Closing a second time after the close in the try does no harm; disconnect releases
            // the connection on failure as well.
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (IOException ignored) {
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return response;
    }

    @Override
    protected String doInBackground(String... params) {
        return fetchUrl(params);
    }
}
