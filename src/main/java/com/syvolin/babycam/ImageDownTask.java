/*
 * Saves a bitmap as a quality-100 JPEG at a given path on a background thread, with no result or
 * callback.
 */
package com.syvolin.babycam;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.syvolin.log.AntsLog;

import java.io.File;
import java.io.FileOutputStream;

public class ImageDownTask extends AsyncTask<Object, Void, Void> {
    private static final String TAG = "ImageDownTask";

    @Override
    protected Void doInBackground(Object... datas) {
            // Expects the path string as the first argument and the bitmap as the second; a null
            // path skips writing entirely.
            String path = (String) datas[0];
            Bitmap bitmap = (Bitmap) datas[1];

            FileOutputStream outputStream = null;
            if (path != null) {
                try {
                    File file = new File(path);

                    outputStream = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.flush();
                } catch (Exception e) {
                    AntsLog.d(TAG, "ImageDownTask Exception : " + e.toString());
                    e.printStackTrace();
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        return null;
    }
}
