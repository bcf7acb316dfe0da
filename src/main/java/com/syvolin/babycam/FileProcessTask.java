/*
 * Writes a Bitmap to a file on a background thread and reports the outcome on the main thread. The
 * Builder copies bitmap, path, callback, format and quality into a new task; doInBackground then
 * validates and compresses, and onPostExecute calls onComplete with the path or calls onFailure.
 * Defaults are JPEG at quality 100, and as an AsyncTask each instance can be executed only once.
 */
package com.syvolin.babycam;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.syvolin.log.AntsLog;

import java.io.FileOutputStream;
import java.io.IOException;

public class FileProcessTask extends AsyncTask<Void, Void, Boolean> {
    public static final String TAG = " FileProcessTask";

    /**
     * Filled by Builder.build before execution and read on the background thread.
     */
    Bitmap bitmap;
    String filePath;
    ProcessCompletedCallback callback;
    Bitmap.CompressFormat format;
    int quality;

    /**
     * An invalid task writes nothing and reports failure to the callback. The stream is always
     * closed, even if writing fails.
     */
    private void processBitmap() throws IOException {
        if (isValid()) {
            // The constructor throws FileNotFoundException, an IOException, when the path cannot
            // be opened (for example a missing parent directory), so that case also ends in
            // onFailure.
            FileOutputStream out = new FileOutputStream(filePath);
            try {
                // compress returns false rather than throwing when it cannot encode; turning that
                // into an IOException routes it to the same failure path.
                if (!bitmap.compress(format, quality, out)) {
                    throw new IOException("bitmap compress failed");
                }
                out.flush();
            } finally {
                out.close();
            }
        } else {
            throw new IOException("invalid bitmap or file path");
        }
    }


    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            AntsLog.d(TAG, " start process ..");
            processBitmap();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A path that is null or empty, a missing bitmap, or a recycled bitmap all make the task fail:
     * nothing is written and the callback gets onFailure.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(filePath) && bitmap != null && !bitmap.isRecycled();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        AntsLog.d(TAG, " end process ..  result=" + result);
        // Runs on the main thread. A cancelled task never reaches here, so neither callback method
        // is called in that case.
        if (result) {
            callback.onComplete(filePath);
        } else {
            callback.onFailure();
        }
    }


    public interface ProcessCompletedCallback {
        void onComplete(String filePath);
        void onFailure();
    }

    public static class Builder {
        private Bitmap bitmap;
        private String filePath;
        private ProcessCompletedCallback callback;
        /**
         * Used when setFormat or setQuality is never called. Quality goes as given to
         * Bitmap.compress, which expects 0 to 100 and ignores it for PNG.
         */
        private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        private int quality = 100;

        public Builder() {

        }

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public Builder setCallback(ProcessCompletedCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setFormat(Bitmap.CompressFormat format) {
            this.format = format;
            return this;
        }

        public Builder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        /**
         * Does no checks: a missing bitmap or path shows up only when the task runs, as onFailure.
         */
        public FileProcessTask build() {
            FileProcessTask task = new FileProcessTask();
            task.bitmap = this.bitmap;
            task.filePath = this.filePath;
            task.callback = this.callback;
            task.format = this.format;
            task.quality = this.quality;
            return task;
        }
    }
}
