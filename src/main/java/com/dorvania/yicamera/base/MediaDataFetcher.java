/*
 * Turns a prefixed GlideUrl into an image byte stream, choosing the source by the url's prefix.
 * For shttp urls, UrlCodec yields a real http url and a key; the body is downloaded in full,
 * decrypted with PayloadDecryptor and optionally written to cachePath. serverVideo urls yield one
 * frame of the named video as PNG. yuv urls name a serialized YUVData file that is converted to
 * NV21 and encoded as JPEG. supportsModel checks the same three prefixes, and any exception in
 * loadData goes to onLoadFailed.
 */
package com.dorvania.yicamera.base;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.util.Pair;

import com.dorvania.yicamera.util.UrlCodec;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.syvolin.camera.sdk.YUVData;
import com.syvolin.base.util.PayloadDecryptor;
import com.syvolin.camera.util.AntsUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;

public class MediaDataFetcher implements DataFetcher<InputStream> {

    public static final String YUV_PREFIX = "yuv://";
    public static final String SERVER_VIDEO_PREFIX = "serverVideo://";
    public static final String SHTTP_PREFIX = "shttp://";
    private GlideUrl model;
    /**
     * Target file for the decrypted shttp bytes; it stays null with the one-argument constructor,
     * and then nothing is written. The other prefixes ignore it.
     */
    private String cachePath;
    /**
     * These bound the shttp download to 5 s for connecting and 20 s for reading, so a stalled
     * server makes the load fail rather than wait without limit.
     */
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int READ_TIMEOUT_MS = 20000;

    public MediaDataFetcher(GlideUrl model) {
        this.model = model;
    }

    public MediaDataFetcher(GlideUrl model, String cachePath) {
        this.model = model;
        this.cachePath = cachePath;
    }

    /**
     * Returns null if the file is missing or cannot be deserialized. The file is closed either
     * way.
     */
    private YUVData readYuvFile(String yuvPath) {
        File file = new File(yuvPath);
        if (file.exists()) {
            try (FileInputStream in = new FileInputStream(file)) {
                ObjectInputStream objectInputStream = new ObjectInputStream(in);
                // The file must hold one serialized YUVData object; any other class fails the cast
                // and, like a read error, ends in null.
                YUVData yuvData = (YUVData) objectInputStream.readObject();
                objectInputStream.close();
                return yuvData;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private InputStream openHttpStream(URI uri) throws Exception {
        URL url = uri.toURL();
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        urlConnection.setReadTimeout(READ_TIMEOUT_MS);
        return urlConnection.getInputStream();
    }

    public static boolean supportsModel(GlideUrl model) {
        String urlStr = model.toStringUrl();
        return urlStr.startsWith(SHTTP_PREFIX)
                || urlStr.startsWith(SERVER_VIDEO_PREFIX)
                || urlStr.startsWith(YUV_PREFIX);
    }

    /**
     * Returns the frame picked by the no-argument getFrameAtTime, or null when opening the source
     * or reading a frame throws a RuntimeException; the retriever is released on every path.
     */
    private Bitmap extractVideoFrame(String dataSource) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The map overload is used from API 14 up and sends empty request headers when the
            // source is a url.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                retriever.setDataSource(dataSource, new HashMap<String, String>());
            else
                retriever.setDataSource(dataSource);
            return retriever.getFrameAtTime();
        } catch (RuntimeException ex) {
        } finally {
            try {
                retriever.release();
            } catch (java.io.IOException | RuntimeException ex) {
            }
        }
        return null;
    }

    @Override
    public void cleanup() {
    }

    @Override
    public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
        try {
            String urlStr = model.toStringUrl();
            if (urlStr.startsWith(SHTTP_PREFIX)) {
                Pair<String, String> pair = UrlCodec.parseShttpUrl(urlStr);
                String trueUrl = pair.first;
                String key = pair.second;
                // The whole response is buffered before decryption, because decryptPayload takes
                // the complete byte array.
                InputStream stream = openHttpStream(URI.create(trueUrl));
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[2048];
                int bytesRead;
                while ((bytesRead = stream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
                stream.close();
                byte[] bytes = outputStream.toByteArray();
                outputStream.close();
                // The decrypted bytes are both what gets written to cachePath and what Glide
                // decodes.
                bytes = PayloadDecryptor.decryptPayload(bytes, key);
                //将图片写入文件中
                if (cachePath != null) {
                    File file = new File(cachePath);
                    // A failed cache write is only printed, and the image is still delivered.
                    try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file))) {
                        bufferedOutputStream.write(bytes);
                        bufferedOutputStream.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                callback.onDataReady(new ByteArrayInputStream(bytes));
            } else if (urlStr.startsWith(SERVER_VIDEO_PREFIX)) {
                String videoPath = urlStr.substring(SERVER_VIDEO_PREFIX.length());
                Bitmap originalBitmap = extractVideoFrame(videoPath);
                if (originalBitmap != null) {
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    // PNG is lossless, so Bitmap.compress ignores the quality value 20.
                    originalBitmap.compress(Bitmap.CompressFormat.PNG, 20, outputStream);
                    callback.onDataReady(new ByteArrayInputStream(outputStream.toByteArray()));
                } else {
                    // When no frame could be taken, null goes to onDataReady rather than to
                    // onLoadFailed.
                    callback.onDataReady(null);
                }
            } else if (urlStr.startsWith(YUV_PREFIX)) {
                String yuvUrl = urlStr.substring(YUV_PREFIX.length());
                YUVData yuvData = readYuvFile(yuvUrl);
                if (yuvData == null) {
                    callback.onDataReady(null);
                } else {
                    // AntsUtil.yuv420pToyuv420sp reorders the stored buffer for the NV21 format
                    // given to YuvImage. The full width by height frame is then encoded at JPEG
                    // quality 100.
                    YuvImage yuvImage = new YuvImage(
                            AntsUtil.yuv420pToyuv420sp(yuvData.yuvbuf, yuvData.width,
                                    yuvData.height), ImageFormat.NV21, yuvData.width,
                            yuvData.height, null);
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    yuvImage.compressToJpeg(new Rect(0, 0, yuvData.width, yuvData.height),
                            100, outputStream);
                    byte[] bytes = outputStream.toByteArray();
                    callback.onDataReady(new ByteArrayInputStream(bytes));
                }
            }
        } catch (Exception ex) {
            // Catches exceptions from all three branches, such as a failed connection, prints them
            // and reports them to Glide as a failed load.
            ex.printStackTrace();
            callback.onLoadFailed(ex);
        }
    }

    public String getModelDescription() {
        return model.toString();
    }

    @Override
    public void cancel() {

    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public DataSource getDataSource() {
        // Reported as REMOTE for every prefix, including local yuv files and video paths; Glide's
        // automatic disk-cache strategy uses this value to decide whether to cache the source
        // data.
        return DataSource.REMOTE;
    }
}
