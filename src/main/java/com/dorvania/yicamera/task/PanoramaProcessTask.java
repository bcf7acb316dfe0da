/*
 * Downloads a tar archive of panorama frames, decrypts it when the request carries a key, extracts
 * it, merges the JPEG frames into one bitmap through PicEdit, optionally filters that bitmap
 * against a source bitmap, and saves the result as a JPEG at the request's local path.
 * doInBackground casts its first parameter to PanoramaRequest and runs processPanorama on the
 * worker thread. onPostExecute passes the Boolean result to handleResult, which reports it through
 * the request's callback. processPanorama stores the request in currentTask, so the callback can
 * only be reached after that assignment. Working files go in a folder beside the target path,
 * named by dropping the path's last four characters.
 */
package com.dorvania.yicamera.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dorvania.yicamera.util.BitmapFilter;
import com.syvolin.base.util.PayloadDecryptor;
import com.dorvania.yicamera.util.FileUtils2;
import com.ice.tar.TarEntry;
import com.ice.tar.TarInputStream;
import com.syvolin.log.AntsLog;
import com.syvolin.yicamera.picture.process.PicEdit;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class PanoramaProcessTask extends AsyncTask<Object, Object, Boolean> {

    private static final String LOG_TAG = "PanoramaProcessTask";

    /**
     * Set from the first request by processPanorama; handleResult reads it afterwards to find the
     * callback.
     */
    private PanoramaRequest currentTask;

    private Bitmap sourceBitmap;
    /**
     * When true, the merged bitmap and sourceBitmap go through BitmapFilter.applyFilter before
     * saving.
     */
    private boolean processFlag;
    /**
     * angle and mirrorFlip are filled from the archive's param.txt and passed to
     * PicEdit.decodePaths; optInt yields 0 for a missing key, and the fields keep their earlier
     * values if parsing fails.
     */
    private int angle;
    private int mirrorFlip;

    public PanoramaProcessTask(Bitmap sourceBitmap, boolean processFlag) {
        this.sourceBitmap = sourceBitmap;
        this.processFlag = processFlag;
    }

    /**
     * The task reads the package-private fields directly. An empty or null decryptKey skips
     * decryption, and localPath names both the final JPEG and the base of the working folder.
     */
    public static class PanoramaRequest {
        String url;
        String decryptKey;
        String localPath;
        PanoramaCallback callback;

        public PanoramaRequest(String url, String decryptKey, String localPath, PanoramaCallback callback) {
            this.url = url;
            this.decryptKey = decryptKey;
            this.localPath = localPath;
            this.callback = callback;
        }

        public String toString() {
            return "Panorama, url:" + url + ", local:" + localPath;
        }
    }


    public interface PanoramaCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Canonical paths resolve ".." and symbolic links, so an entry named "../x" resolves outside
     * the directory and is rejected. The trailing separator stops "/data/out" from matching
     * "/data/outside/a.jpg".
     */
    private static boolean isInsideDirectory(File file, String directory) throws IOException {
        String base = new File(directory).getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Returns the absolute paths of the extracted files, sorted lexicographically, so frames come
     * back in name order ("01.jpg" before "02.jpg", but "10.jpg" before "9.jpg"). Directory
     * entries and entries that resolve outside outputDirectory are skipped, and any exception
     * yields null.
     */
    private ArrayList<String> unzipTar(String tarFilePath, String outputDirectory) {
        //解压tar包中的文件到指定目录
        TarInputStream in = null;
        OutputStream os = null;
        try {
            ArrayList<String> fileArray = new ArrayList<>();
            in = new TarInputStream(new FileInputStream(new File(tarFilePath)));
            TarEntry entry = null;
            while ((entry = in.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                File outFile = new File(outputDirectory, entry.getName());
                if (!isInsideDirectory(outFile, outputDirectory)) {
                    continue;
                }
                File parent = new File(outFile.getParent());
                parent.mkdirs();
                if (!outFile.exists()) {
                    outFile.createNewFile();
                }
                fileArray.add(outFile.getAbsolutePath());
                os = new FileOutputStream(outFile);

                byte[] buf = new byte[1024 * 1024];
                int byteread = 0;
                // TarInputStream.read returns -1 at the end of the current entry, so this loop
                // copies only the one file.
                while ((byteread = in.read(buf)) != -1) {
                    os.write(buf, 0, byteread);
                }
                os.flush();
                os.close();
            }
            in.close();

            Collections.sort(fileArray);
            return fileArray;
        } catch (Exception e) {
            AntsLog.d(LOG_TAG, "upTarFile exception:" + e.getMessage());
            return null;
        } finally {
            closeQuietly(os);
            closeQuietly(in);
        }

    }

    /**
     * Ignores null and swallows IOException; the finally blocks call it even after an explicit
     * close, which has no effect on an already closed stream.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

/**
 * Compresses to JPEG at quality 90 in memory, then writes the bytes; returns false on any
 * exception.
 */
private boolean saveBitmap(Bitmap bitmap, String targetPath) {
    FileOutputStream fos = null;
    try {
        File f = new File(targetPath);
        f.createNewFile();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
        // The bitmap is recycled right after compression, so callers must not use it once this
        // method has run.
        bitmap.recycle();
        byte[] bitmapData = bos.toByteArray();
        fos = new FileOutputStream(f);
        fos.write(bitmapData);
        fos.flush();
        fos.close();
        return true;
    } catch (Exception e) {
        AntsLog.d(LOG_TAG, "writeFile exception:" + e.getMessage());
        return false;
    } finally {
        closeQuietly(fos);
    }
}

/**
 * Buffers the whole response in memory, decrypts it when decryptKey is non-empty, and overwrites
 * targetPath. Uses a 5 s connect and 10 s read timeout; getInputStream throws for error statuses,
 * so those return false.
 */
private boolean downloadFile(String url, String targetPath, String decryptKey) {
    HttpURLConnection conn = null;
    InputStream is = null;
    try {
        java.net.URL picUrl = new java.net.URL(url);
        conn = (HttpURLConnection) picUrl.openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        is = conn.getInputStream();
        File f = new File(targetPath);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[2048];
        int len;
        while ((len = is.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        byte[] bts = bos.toByteArray();
        bos.close();
        if (!TextUtils.isEmpty(decryptKey)) {
            bts = PayloadDecryptor.decryptPayload(bts, decryptKey);
        }
        if (!f.exists()) {
            f.createNewFile();
        }
        OutputStream os = new FileOutputStream(f);
        os.write(bts);
        os.close();
        return true;
    } catch (Exception e) {
        AntsLog.d(LOG_TAG, "download exception:" + e.getMessage());
        return false;
    } finally {
        closeQuietly(is);
        if (conn != null) {
            conn.disconnect();
        }
    }
}

protected Boolean processPanorama(PanoramaRequest... params) {
    long current = System.currentTimeMillis();
    try {
        currentTask = params[0];
        AntsLog.d(LOG_TAG, "doInBackground start, " + currentTask.toString());

        // skip if exist
        File localFile = new File(currentTask.localPath);
        // An existing output file counts as success, and nothing is downloaded.
        if (localFile.exists()) {
            AntsLog.d(LOG_TAG, "doInBackground panorama is exist, " + currentTask.toString());
            return true;
        }

        // Example: "/sdcard/p/abc.jpg" becomes "/sdcard/p/abc/"; this assumes a four-character
        // extension such as ".jpg".
        String parentPath = currentTask.localPath.substring(0, currentTask.localPath.length() - 4) + File.separator;
        File parentFile = new File(parentPath);
        if (!parentFile.exists()) {
            // mkdir creates only the last level, so the directory holding localPath must already
            // exist.
            parentFile.mkdir();
        }

        String panoramaTarPath = parentPath + "panorama.tar";
        String panoramaFolderPath = parentPath + "panorama" + File.separator;
        File panoramaFolder = new File(panoramaFolderPath);
        if (!panoramaFolder.exists()) {
            panoramaFolder.mkdir();
        }

        if (downloadFile(currentTask.url, panoramaTarPath, currentTask.decryptKey)) {
            ArrayList<String> picPaths = unzipTar(panoramaTarPath, panoramaFolderPath);
            if(picPaths == null || picPaths.size() == 0){
                return false;
            }

            AntsLog.d(LOG_TAG, "unzip files size:" + picPaths.size());

            ArrayList<String> jpgFiles = new ArrayList<>();
            // Because picPaths is sorted, jpgFiles keeps frame order; files that are neither
            // ".jpg" nor "param.txt" are ignored.
            for (String pic : picPaths) {
                if (pic.endsWith(".jpg")) {
                    jpgFiles.add(pic);
                } else if ((pic.endsWith("param.txt"))) {
                    String configString = new String(FileUtils2.readFileBytes(pic));
                    AntsLog.d(LOG_TAG, "Parsed configs: "+configString);

                    try {
                        JSONObject jsonObject = new JSONObject(configString);
                        angle = jsonObject.optInt("angle");
                        mirrorFlip = jsonObject.optInt("mirror_flip");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


            AntsLog.d(LOG_TAG, " jpg file size : "+jpgFiles.size()+" angle: "+angle+" mirror_flip: "+mirrorFlip);

            Bitmap panoramaBitmap = PicEdit.getInstance().decodePaths(jpgFiles, angle, mirrorFlip);

            if (panoramaBitmap == null) return false;

            // Example: a 4000x1000 ARGB_8888 bitmap has 16,000,000 bytes and logs as "15.26M".
            AntsLog.d(LOG_TAG, "panorama bitmap size: "+String.format("%.2f",1.0f*panoramaBitmap.getByteCount()/1024/1024)+"M");

            Bitmap targetBitmap = panoramaBitmap;

            if(processFlag){
                targetBitmap = BitmapFilter.applyFilter(panoramaBitmap, sourceBitmap);

            }

            // saveBitmap recycles targetBitmap.
            if (!saveBitmap(targetBitmap, currentTask.localPath)) {
                return false;
            }

            AntsLog.d(LOG_TAG, " strImageLocalPath:" + currentTask.localPath);



            // Example: "/sdcard/p/abc.jpg" gives "/sdcard/p/abc", the same folder as parentPath,
            // so the tar and extracted frames are removed; this only happens on success.
            File downloadedFile = new File(currentTask.localPath.replace(".jpg", "").replace(".png", ""));
            AntsLog.d(LOG_TAG, " strImageLocalPath: downloadedFile.getPath() = " + downloadedFile.getPath());
            if (downloadedFile.isDirectory()) {
                FileUtils2.delete(downloadedFile);
            }


            AntsLog.d(LOG_TAG, "doInBackground success, time:" + (System.currentTimeMillis() - current) + "ms, " + currentTask.toString());
            return true;
        } else {
            return false;
        }
    } catch (Exception e) {
        AntsLog.d(LOG_TAG, "doInBackground exception, time:" + (System.currentTimeMillis() - current) + "ms, " + currentTask.toString() + ", " + e.getMessage());
        return false;
    }
}

    /**
     * true calls onSuccess and false calls onFailure; nothing is called without a request or
     * callback.
     */
    protected void handleResult(Boolean result) {
        super.onPostExecute(result);
        if (currentTask != null && currentTask.callback != null) {
            if (result) {
                currentTask.callback.onSuccess();
            } else {
                currentTask.callback.onFailure();
            }
        }
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        return processPanorama((PanoramaRequest) params[0]);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        handleResult(result);
    }
}
