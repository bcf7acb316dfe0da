/*
 * Compresses a bitmap to a file on an AsyncTask background thread and reports the outcome on the
 * main thread through SaveCallback. BitmapSaveTaskBuilder copies format, quality, path, bitmap and
 * callback into each task; doInBackground delegates to compressInBackground and onPostExecute to
 * onResult. canSave gates the write, so an empty path or a missing or recycled bitmap ends in
 * onFailure without touching the file system.
 */
package com.syvolin.babycam;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.syvolin.log.AntsLog;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapSaveTask extends AsyncTask<Void, Void, Boolean> {

    public static final String TAG = " FileProcessTask";

    /**
     * Filled in by BitmapSaveTaskBuilder.build before execution.
     */
    Bitmap.CompressFormat format;
    int quality;
    String filePath;
    Bitmap bitmap;

    SaveCallback callback;

    public interface SaveCallback {
        public void onSuccess(String path);
        public void onFailure();
    }

    /**
     * When canSave() is false nothing is written and no exception is thrown; the caller checks
     * canSave() first so the task reports failure.
     */
    private void saveToFile() throws IOException {
        if(canSave()) {
            FileOutputStream fos = new FileOutputStream(filePath);
            try {
                bitmap.compress(format, quality, fos);
                // The stream is closed in finally even if compress or flush throws.
                fos.flush();
            } finally {
                fos.close();
            }
        }
    }

    /**
     * Returns true only when the write completed; an IOException from opening, flushing or closing
     * the file is printed and turned into false.
     */
    protected Boolean compressInBackground(Void... params) {
        try {
            AntsLog.d(TAG, " start process ..");
            if (!canSave()) {
                return false;
            }
            saveToFile();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Runs on the main thread; callback must have been set, since it is called without a null
     * check. A false result covers both failed checks and write errors.
     */
    protected void onResult(Boolean result) {
        AntsLog.d(TAG, " end process ..  result="+result);
        if(result) {
            callback.onSuccess(filePath);
        } else {
            callback.onFailure();
        }
    }

    /**
     * Example: a null or empty path, or a recycled bitmap, makes this false, and
     * compressInBackground then returns false without opening a file.
     */
    public boolean canSave() {
        return  !TextUtils.isEmpty(filePath) && bitmap != null && !bitmap.isRecycled();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return compressInBackground(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onResult(result);
    }

    public static class BitmapSaveTaskBuilder {

        /**
         * Defaults: JPEG at quality 100; Bitmap.compress expects quality from 0 to 100 and ignores
         * it for lossless PNG.
         */
        private Bitmap.CompressFormat format =  Bitmap.CompressFormat.JPEG;
        private int quality = 100;
        private String filePath;
        private Bitmap bitmap;

        private SaveCallback callback;

        public BitmapSaveTaskBuilder quality(int quality) {
            this.quality = quality;
            return this;
        }

        public BitmapSaveTaskBuilder format(Bitmap.CompressFormat format) {
            this.format = format;
            return this;
        }

        public BitmapSaveTaskBuilder bitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public BitmapSaveTaskBuilder callback(SaveCallback callback) {
            this.callback = callback;
            return this;
        }

        public BitmapSaveTaskBuilder filePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        /**
         * Copies the current builder values into a new task, so the builder can be reused; path
         * and bitmap stay null if never set.
         */
        public BitmapSaveTask build() {
            BitmapSaveTask task = new BitmapSaveTask();
            task.bitmap = bitmap;
            task.filePath = filePath;
            task.callback = callback;
            task.format = format;
            task.quality = quality;
            return task;
        }
    }


}
