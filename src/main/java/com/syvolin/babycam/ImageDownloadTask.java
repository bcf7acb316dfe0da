/*
 * Writes a bitmap to a file as JPEG at quality 100 on an AsyncTask background thread; nothing is
 * reported back, since the result is always null.
 */
package com.syvolin.babycam;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.syvolin.log.AntsLog;

import java.io.File;
import java.io.FileOutputStream;

public class ImageDownloadTask extends AsyncTask {
    private static final String TAG = "ImageDownTask";

    protected Void downloadImage(Object[] params) {
        // params must hold the path then the bitmap; these casts sit outside the try, so wrong
        // types throw ClassCastException rather than being logged.
        String path = (String) params[0];
        Bitmap bitmap = (Bitmap) params[1];
        FileOutputStream outputStream = null;
        // A null path skips writing; other failures, including a null bitmap, are logged and
        // swallowed.
        if (path != null) {
            try {
                outputStream = new FileOutputStream(new File(path));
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

    @Override
    protected Object doInBackground(Object[] params) {
        return downloadImage(params);
    }
}
