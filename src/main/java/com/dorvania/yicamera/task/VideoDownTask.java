/*
 * Downloads an alert video over HTTP into memory, decrypts it with AESUtil when the alert has a
 * videoPassword, and writes it to a file. It must be run as execute(url, filePath). The background
 * step returns the path on success or null on failure, and sends a failure statistic when an HTTP
 * status was read. onPostExecute dismisses the activity's loading indicator and reports through
 * VideoDownCallbak, but only while the activity still exists and is not finishing.
 */
package com.dorvania.yicamera.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.syvolin.base.ui.BaseActivity;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.AlertInfo;
import com.dorvania.yicamera.util.AESUtil;
import com.syvolin.log.AntsLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class VideoDownTask extends AsyncTask<String, Void, String> {

    private final String TAG = "VideoDownTask";
    /**
     * Held weakly so the running download does not keep a closed activity in memory.
     */
    private WeakReference<BaseActivity> mActivity;

    public VideoDownTask(AlertInfo info, BaseActivity activity, VideoDownCallbak callback) {
        this.info = info;
        this.mActivity = new WeakReference<BaseActivity>(activity);
        this.callback = callback;
    }

    private AlertInfo info;
    private VideoDownCallbak callback;

    @Override
    protected String doInBackground(String... params) {
        // Stays null when the connection fails before a status is read, and in that case no
        // failure statistic is sent.
        String code = null;
        OutputStream output = null;
        File videoFile = null;
        HttpURLConnection httpConnection = null;
        InputStream input = null;
        try {
            AntsLog.d(TAG, "download video, url:" + params[0] + ", path:" + params[1]);
            URL url = new URL(params[0]);
            httpConnection = (HttpURLConnection) url.openConnection();
            // The status is read before the stream; an error status such as 404 makes
            // getInputStream throw, so control passes to the catch block.
            code = "" + httpConnection.getResponseCode();
            input = httpConnection.getInputStream();
            videoFile = new File(params[1]);
            // The whole body is buffered because decryption works on the complete byte array.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] temp = new byte[2048];
            int i;
            while ((i = input.read(temp)) != -1) {
                bos.write(temp, 0, i);
            }
            byte[] data = bos.toByteArray();
            bos.close();

            // the video is encrypted when a password is set
            final byte[] decrypt = TextUtils.isEmpty(info.videoPassword) ? data : AESUtil.decrypt(data, info.videoPassword);

            if (!videoFile.exists()) {
                videoFile.createNewFile();
            }
            output = new FileOutputStream(videoFile);
            output.write(decrypt);
            // Returning the path marks success; finally still closes the input, the connection and
            // the file stream first.
            return params[1];
        } catch (Exception e) {
            e.printStackTrace();
            // Deletes a partly written or empty file so a failed download leaves nothing at the
            // path.
            if (videoFile != null && videoFile.exists()) {
                videoFile.delete();
            }
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
            if (output != null) {
                try {
                    output.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an exception; for example, a 404 response sends the code string
        // "404".
        if (code != null && mActivity != null) {
            StatisticHelper.onDownloadAlertVideoFailEvent(mActivity.get(), code);
        }
        return null;
    }

    @Override
    protected void onPostExecute(String downPath) {
        super.onPostExecute(downPath);
        // Runs on the UI thread; a collected or finishing activity gets neither dismissLoading nor
        // a callback.
        BaseActivity activity = mActivity != null ? mActivity.get() : null;
        if (activity != null && !activity.isFinishing()) {
            activity.dismissLoading();
            if (callback != null) {
                // A null path is the only failure signal, so any exception in the download ends in
                // downFail.
                if (downPath != null) {
                    callback.downSucceed(info, downPath);
                } else {
                    callback.downFail(info);
                }
            }
        }
    }

    public interface VideoDownCallbak {
        void downSucceed(AlertInfo info, String path);

        void downFail(AlertInfo info);
    }

}
