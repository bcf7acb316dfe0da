/*
 * Downloads one video over HTTP on a background thread and saves it to a local file. The bytes are
 * decrypted first when the video carries a non-empty description. doInBackground takes the URL in
 * params[0] and the target path in params[1], returning that path on success and null on any
 * failure. onPostExecute then runs on the UI thread and, only if the activity is still alive and
 * not finishing, dismisses its loading indicator and reports the outcome through the callback.
 */
package com.syvolin.yiplayer;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.syvolin.base.ui.BaseActivity;
import com.syvolin.base.util.PayloadDecryptor;
import com.syvolin.log.AntsLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class VideoDownTask extends AsyncTask<String,Integer,String> {

    private PlayerStatus video;
    /**
     * Held weakly so a pending download does not keep a closed activity from being collected.
     */
    private WeakReference<BaseActivity> activityRef;
    private DownloadCallback callback;
    private final String tag = "VideoDownTask";

    public VideoDownTask(PlayerStatus video, BaseActivity activityRef, DownloadCallback callback){
        this.video = video;
        this.activityRef = new WeakReference<BaseActivity>(activityRef);
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        String resposneStr;
        FileOutputStream fos = null;
        String path = null;
        InputStream in = null;
        HttpURLConnection connection = null;
        File tempFile = null;
        try {
            // Because params are read inside the try, a missing URL or path ends as a caught
            // exception and a null result.
            AntsLog.d(tag, "download video, url:" + params[0] + ", path:" + params[1]);
            //1.把网址封装成一个URL对象
            URL url = new URL(params[0]);
            //2.获取HttpURLConnection对象：调用URL的openConnection()来返回一个HttpURLConnection对象
            connection = (HttpURLConnection) url.openConnection();
            // 5.设置连接超时（单位：毫秒）
            connection.setConnectTimeout(5000);
            //6.设置从主机读取数据超时（单位：毫秒）
            connection.setReadTimeout(15000);
            //7.获取服务器返回的状态
            int code = connection.getResponseCode();

            // The status code is only kept as text. An error status surfaces when getInputStream
            // throws, which the catch handles.
            resposneStr = code + "";

            in = connection.getInputStream();
            tempFile = new File(params[1]);
            ByteArrayOutputStream base64 = new ByteArrayOutputStream();
            byte[] tmp = new byte[2048];
            int numRead = 0;
            // The whole body is buffered in memory before anything is written, because decryption
            // works on the complete byte array.
            while ((numRead = in.read(tmp)) != -1) {
                base64.write(tmp, 0, numRead);
            }

            byte[] outData = base64.toByteArray();
            base64.close();

            if(!TextUtils.isEmpty(video.getDescription())) {
                outData = PayloadDecryptor.decryptPayload(outData, video.getDescription());
            }

            if (!tempFile.exists()) {
                tempFile.createNewFile();
            }
            fos = new FileOutputStream(tempFile);

            fos.write(outData);
            // Set only after the write succeeds, so a null result always means failure.
            path = params[1];
        } catch (Exception e) {
            e.printStackTrace();
            // Removes a partly written file, so a failed download leaves nothing at the target
            // path.
            if (tempFile != null && tempFile.exists()) tempFile.delete();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

    return path;
    }

    @Override
    protected void onPostExecute(String path) {
        super.onPostExecute(path);
        // When the activity is gone or finishing, neither callback method runs and the loading
        // indicator is not dismissed here.
        if(null != activityRef && null != activityRef.get() && !activityRef.get().isFinishing()) {
            activityRef.get().dismissLoading();
            if(null != callback) {
                if(null != path){
                    callback.onDownloaded(video, path);
                }else{
                    callback.onDownloadFailed(video);
                }

            }
        }

    }

    public interface DownloadCallback{
        public void onDownloaded(PlayerStatus video, String path);
        public void onDownloadFailed(PlayerStatus video);
    }
}
