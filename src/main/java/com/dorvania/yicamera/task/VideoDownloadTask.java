/*
 * Downloads an alert's video from params[0] to the path in params[1], decrypting with AES-ECB when
 * the alert has a video key. It returns that path, or null on failure. If a download fails after
 * an HTTP response code was read, the code is reported as a statistic. onPostExecute dismisses the
 * activity's loading state and runs the callback only while the activity is still alive and not
 * finishing.
 */
package com.dorvania.yicamera.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.syvolin.base.ui.BaseActivity;
import com.dorvania.yicamera.alert.Alert;
import com.dorvania.yicamera.base.StatisticHelper;
import com.syvolin.base.util.AesEcbUtils;
import com.syvolin.log.AntsLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class VideoDownloadTask extends AsyncTask<String, Object, String> {
    private final String LOG_TAG = "VideoDownTask";

    private Alert alert;
    /**
     * Held weakly so the pending task does not keep the activity alive.
     */
    private WeakReference<BaseActivity> activityRef;
    private VideoDownloadCallback callback;

    public VideoDownloadTask(Alert alert, BaseActivity activity,
                             VideoDownloadCallback callback) {
        this.alert = alert;
        this.activityRef = new WeakReference<>(activity);
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        String downType = null;
        String resultPath = null;
        FileOutputStream os = null;
        File f = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            AntsLog.d(LOG_TAG, "download video, url:" + params[0] + ", path:" + params[1]);
            java.net.URL picUrl = new java.net.URL(params[0]);
            conn = (HttpURLConnection) picUrl.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(15000);
            // The status is captured before getInputStream, which throws on error statuses. The
            // failure statistic can therefore include the code; a connection failure before this
            // line leaves downType null and reports nothing.
            downType = conn.getResponseCode()+"";
            is = conn.getInputStream();
            f = new File(params[1]);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            byte[] bts = bos.toByteArray();
            bos.close();
            // alert must not be null; an empty key writes the downloaded bytes unchanged.
            if (!TextUtils.isEmpty(alert.getVideoKey())) {
                bts = AesEcbUtils.decrypt(bts, alert.getVideoKey());
            }
            if (!f.exists()) {
                f.createNewFile();
            }
            os = new FileOutputStream(f);
            os.write(bts);
            // Set only after the write succeeds, so any earlier exception leaves the result null.
            resultPath = params[1];
        } catch (Exception e) {
            e.printStackTrace();
            // Removes a partly written file; f is still null if the failure happened before the
            // input stream opened.
            if (f != null && f.exists()) {
                f.delete();
            }
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        if(resultPath == null && downType != null){
            if (activityRef != null){
                // Passes whatever the weak reference still holds, which may be null.
                StatisticHelper.reportDownloadAlertVideoFail(activityRef.get(), downType+"");
            }
        }

        return resultPath;
    }

    protected void handleResult(String result) {
        super.onPostExecute(result);
        // If the activity is gone or finishing, loading is not dismissed and neither callback
        // method runs.
        if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
            activityRef.get().dismissLoading();
            if (callback != null) {
                if (result != null) {
                    callback.onSuccessWithPath(alert, result);
                } else {
                    callback.onFailure(alert);
                }
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        handleResult(result);
    }

    public interface VideoDownloadCallback {
        void onFailure(Alert alert);

        void onSuccessWithPath(Alert alert, String path);
    }
}
