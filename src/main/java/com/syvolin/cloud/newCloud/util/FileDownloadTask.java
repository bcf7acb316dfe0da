/*
 * Downloads the URL in params[0] to the file path in params[1] on AsyncTask's background thread
 * and returns the HTTP status code. onPostExecute then calls the listener on the main thread:
 * onSuccess only for 200, and onFailure with the code otherwise. A failed save deletes the partial
 * file.
 */
package com.syvolin.cloud.newCloud.util;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The params are a URL followed by a file path; no progress is ever published, and the result is
 * the status code.
 */
public class FileDownloadTask extends AsyncTask<String, Integer, Integer> {
        private final String tag = FileDownloadTask.class.getSimpleName();
        private DownloadListener2 listener;

        public interface DownloadListener2 {
            void onSuccess();

            void onFailure(int responseCode);
        }

        public FileDownloadTask(DownloadListener2 listener) {
            this.listener = listener;
        }

        @Override
        protected Integer doInBackground(String... params) {
            int code = 0;
            InputStream in = null;
            HttpURLConnection connection = null;
            FileOutputStream fileOutputStream = null;
            File f = null;
            try {
                String url = params[0];
                URL u = new URL(url);
                connection = (HttpURLConnection) u.openConnection();
                // The status is read before the body, so it is kept if getInputStream then throws,
                // as HttpURLConnection does for error statuses. Those codes reach onFailure
                // unchanged, and no file is created.
                code = connection.getResponseCode();
                in = connection.getInputStream();
                f = new File(params[1]);

                // FileOutputStream truncates an existing file, so an earlier download at the same
                // path is overwritten.
                if (!f.exists()) {
                    f.createNewFile();
                }
                fileOutputStream = new FileOutputStream(f);
                int read;
                byte[] buffer = new byte[2048];
                while ((read = in.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, read);
                }
                fileOutputStream.flush();
            } catch (Exception e) {
                e.printStackTrace();
                // A 200 response whose body could not be saved must not be reported as success.
                if (code == 200) {
                    code = 0;
                }
                // f is still null when the failure happened before the path was set, so there is
                // nothing to delete.
                if (f != null && f.exists()) {
                    f.delete();
                }
            } finally {
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // 0 means the connection failed before any status arrived, or a 200 body could not be
            // saved; onFailure then gets 0.
            return code;
        }

        @Override
        protected void onPostExecute(Integer responseCode) {
            super.onPostExecute(responseCode);
            // With no listener the result is dropped. Any status other than exactly 200, including
            // other 2xx codes, counts as a failure.
            if (listener != null) {
                if (responseCode == 200) {
                    listener.onSuccess();
                } else {
                    listener.onFailure(responseCode);
                }
            }
        }
    }
