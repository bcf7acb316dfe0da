/*
 * AsyncTask that downloads one file into a subdirectory of the app cache and reports status to a
 * caller-supplied Handler through message codes: 0 for errors, 2 when the file already exists, 5
 * with the percent in arg1 for progress, and 4 after doInBackground returns. setHandler must be
 * called before execute, because every path posts to handler without a null check. onPreExecute
 * takes a partial wake lock that onPostExecute or onCancelled releases. The constructor's url
 * selects the directory and the stale file to delete, while the URL actually fetched is the first
 * execute argument.
 */
package com.dorvania.yicamera.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloadTask extends AsyncTask<String, Integer, String> {

    private Context context;
    private PowerManager.WakeLock wakeLock;
    private String url;
    private String fileName;
    private Handler handler;

    public FileDownloadTask(final Context context, final String url, String fileName) {
        this.context = context;
        this.url=url;
        this.fileName=fileName;
    }

    @Override
    protected String doInBackground(String... sUrl) {
        // The length check protects the substring(3,5) calls below, which need at least five
        // characters.
        if(TextUtils.isEmpty(url)||url.length()<=5) {
            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);  //发送.sendMessage
            return "did error";
        }
        // The subdirectory is named from the characters at indexes 3 and 4 of url; for "abcdefg"
        // it is "de".
        File downloadPrimaryFile = new File(FileUtils2.getAppCacheDir(context) + File.separator + url.substring(3,5));
        FileUtils2.ensureDirectory(downloadPrimaryFile);
        File downloadFile = new File(FileUtils2.getAppCacheDir(context) + File.separator + url.substring(3,5) + File.separator + fileName);
        String filePath = downloadFile.getAbsolutePath();
        // When the target file is absent, the file that FileUtils2.getLatestFilePath gives for
        // this url is deleted before the download. When the file is present, code 2 is posted and
        // no network request is made.
        if (!downloadFile.exists()) {
            File oldestFile = new File(FileUtils2.getLatestFilePath(context, url));
            FileUtils2.delete(oldestFile);
        } else {
            Message msg = handler.obtainMessage();
            msg.what = 2;
            handler.sendMessage(msg);  //发送.sendMessage
            return null;
        }
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            // This local URL comes from the execute argument and hides the url field.
            URL url = new URL(sUrl[0]);
            connection = (HttpURLConnection) url.openConnection();
            // Connecting gives up after 10 seconds.
            connection.setConnectTimeout(10000);
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);  //发送.sendMessage
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            }

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();

            // download the file
            input = connection.getInputStream();
            output = new FileOutputStream(filePath);

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            // Cancellation is checked after each read of up to 4096 bytes. A cancelled task
            // deletes its partial file, and AsyncTask then calls onCancelled instead of
            // onPostExecute.
            while ((count = input.read(data)) != -1) {
                // allow canceling
                if (isCancelled()) {
                    input.close();
                    downloadFile.delete();
                    return null;
                }
                total += count;
                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            // The partial file is deleted so that the exists check on the next run does not
            // mistake it for a finished download.
            downloadFile.delete();
            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);  //发送.sendMessage
            return e.toString();
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }
            if (connection != null)
                connection.disconnect();
        }
        return null;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Runs for every result that is not cancelled, including errors and the "already exists" case,
     * so the handler sees 0 or 2 followed by 4 in those runs.
     */
    @Override  //doInBackground之后执行

    protected void onPostExecute(String result) {
        // Releases the wake lock acquired in onPreExecute.
        wakeLock.release();
        Message msg = handler.obtainMessage();
        msg.what=4;
        handler.sendMessage(msg);
    }

    @Override
    protected void onCancelled() {
        wakeLock.release();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        Message msg = handler.obtainMessage();
        // The percent travels in arg1, with code 5.
        msg.arg1=progress[0];
        msg.what=5;
        handler.sendMessage(msg);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // hold a partial wake lock during the download
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The lock is tagged with this class name and acquired without a timeout, so it is held
        // until onPostExecute or onCancelled releases it.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        wakeLock.acquire();
    }
}
