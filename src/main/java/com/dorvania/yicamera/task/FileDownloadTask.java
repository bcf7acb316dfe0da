/*
 * Downloads one URL to a file on AsyncTask's background thread and reports the outcome to a
 * DownloadCallback on the main thread. downloadFile streams the response body into the destination
 * in 2048-byte chunks. On failure it deletes the partial file, and it closes every stream and the
 * connection in all cases. onPostExecute turns a 200 into onSuccess and any other code into
 * onFailure.
 */
package com.dorvania.yicamera.task;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * params[0] is the source URL and params[1] is the destination path. The result is the HTTP status
 * code, or 0 when the connection fails or a 200 body could not be saved.
 */
public class FileDownloadTask  extends AsyncTask<String, Integer , Integer> {

    private final String TAG = FileDownloadTask.class.getSimpleName();

    private DownloadCallback callback;

    public interface DownloadCallback {
        void onSuccess();
        void onFailure(int resultCode);
    }

    /**
     * callback may be null; the download still runs, but no one is notified.
     */
    public FileDownloadTask(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Integer doInBackground(String... params) {
        return downloadFile(params);
    }

    protected Integer downloadFile(String... params) {
        int resultCode = 0;
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        File file = null;
        FileOutputStream fileOutputStream = null;
        try {
            URL url = new URL(params[0]);
            connection = (HttpURLConnection) url.openConnection();
            // The status is read before the body so it survives an exception. HttpURLConnection's
            // getInputStream throws for 4xx and 5xx replies, so a 404, for example, reaches
            // onFailure as 404.
            resultCode = connection.getResponseCode();
            inputStream = connection.getInputStream();
            file = new File(params[1]);
            if (!file.exists()) {
                file.createNewFile();
            }
            // Opening the stream truncates any existing file, so an old copy is overwritten, not
            // appended to.
            fileOutputStream = new FileOutputStream(file);
            byte[] buf = new byte[2048];
            int len = -1;
            while ((len = inputStream.read(buf)) != -1) {
                fileOutputStream.write(buf, 0, len);
            }
            fileOutputStream.flush();
        } catch (Exception  e) {
            e.printStackTrace();
            // Only 200 is turned into 0, so onFailure never receives 200 after a failed save;
            // other codes are kept as they are.
            if (resultCode == HttpURLConnection.HTTP_OK) {
                resultCode = 0;
            }
            if (file != null  && file.exists()) {
                file.delete();
            }
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (Exception  e) {
                e.printStackTrace();
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception  e) {
                e.printStackTrace();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return resultCode;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if (callback != null) {
            // Any other code counts as failure, including other 2xx codes whose bodies were saved;
            // for example, 206 ends in onFailure(206) with the file left on disk.
            if (integer == HttpURLConnection.HTTP_OK)
                callback.onSuccess();
            else
                callback.onFailure(integer);
        }
    }
}
