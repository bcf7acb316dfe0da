package com.syvolin.base.glide;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.util.Pair;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.syvolin.base.util.PayloadDecryptor;
import com.syvolin.base.util.UrlUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.HashMap;

public class GlideImageFetcher implements DataFetcher<InputStream> {

    /**
     * Matched by case-sensitive startsWith in both isSupportedUrl and loadData.
     */
    public static final String SHTTP_PREFIX = "shttp://";
    public static final String SERVER_VIDEO_PREFIX = "serverVideo://";
    public static final String YUV_PREFIX = "yuv://";

    public GlideImageFetcher(GlideUrl model) {
        this.model = model;
    }

    /**
     * Set once per fetcher; GlideImageModelLoader builds one fetcher per request.
     */
    private GlideUrl model;

    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int READ_TIMEOUT_MS = 20000;

    @Override
    public void cleanup() {
        // nop
    }

    @Override
    public void cancel() {
        // nop
    }

    public class YUVData implements Serializable {
        private static final long serialVersionUID = 1L;
        public int width, height;
        public byte[] yuvbuf;

        public YUVData() {

        }

        public YUVData(byte[] yuvbuf, int w, int h) {
            this.yuvbuf = yuvbuf;
            this.width = w;
            this.height = h;
        }

        @Override
        public YUVData clone() {
            if (yuvbuf == null)
                return null;

            YUVData t = new YUVData();
            t.width = width;
            t.height = height;
            t.yuvbuf = yuvbuf.clone();
            return t;
        }
    }

    /**
     * Returns null on a missing file or any read failure; the file stream is always closed.
     */
    private YUVData readYuvData(String filepath) {
        File file = new File(filepath);
        if (file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(file);
                try {
                    // Goes through the class filter in openYuvStream, so a file holding any other
                    // object type fails with InvalidClassException and ends up as null below.
                    ObjectInputStream ois = openYuvStream(fis);
                    // A ClassCastException from this cast is also caught below and yields null.
                    YUVData data = (YUVData) ois.readObject();
                    ois.close();

                    return data;
                } finally {
                    fis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Restricts deserialization to YUVData and byte arrays by class name; any other class named in
     * the stream is refused before it is resolved.
     */
    private static ObjectInputStream openYuvStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName();
                if (!name.equals(YUVData.class.getName()) && !name.equals(byte[].class.getName())) {
                    throw new InvalidClassException(name, "Unexpected class in YUV data");
                }
                return super.resolveClass(desc);
            }
        };
    }

    private InputStream openConnection2(URI url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) url.toURL().openConnection();
        // Allows 5 s to connect and 20 s between reads; a timeout surfaces as an exception that
        // loadData reports through onLoadFailed.
        conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
        conn.setReadTimeout(READ_TIMEOUT_MS);

        // For an HTTP error status getInputStream throws, so only a success body is returned. The
        // caller receives the open stream.
        return conn.getInputStream();
    }

    /**
     * The gate used by GlideImageModelLoader.handles; ordinary http and https URLs fall through to
     * Glide's other loaders.
     */
    public static boolean isSupportedUrl(GlideUrl model) {
        String urlString = model.toStringUrl();
        if (urlString.startsWith(SHTTP_PREFIX) || urlString.startsWith(SERVER_VIDEO_PREFIX) || urlString.startsWith(YUV_PREFIX))
            return true;

        return false;
    }

    private Bitmap extractVideoFrame(String url) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // This overload accepts network URLs together with request headers; the empty map
                // sends none.
                retriever.setDataSource(url, new HashMap<String, String>());
            } else {
                retriever.setDataSource(url);
            }
            return retriever.getFrameAtTime();
        } catch (RuntimeException ex) {
        } finally {
            // release is attempted in every case, and its own errors are ignored so they cannot
            // replace the result.
            try {
                retriever.release();
            } catch (Exception ex) {
            }
        }
        return null;
    }

    @Override
    public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
        try {
            String urlString = model.toStringUrl();

            if (urlString.startsWith(SHTTP_PREFIX)) {
                // The second element of the pair is the key given to the decryptor; the first is
                // the address actually fetched.
                Pair<String, String> result = UrlUtil.splitUrlAndKey(urlString);
                String url = result.first;
                String md5 = result.second;


                //解密图片
                InputStream inputStream = openConnection2(URI.create(url));
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // The whole body is read into memory in 2048-byte chunks, because decryptPayload
                // takes all the bytes at once.
                byte[] data = new byte[2048];
                int len = 0;
                try {
                    while ((len = inputStream.read(data)) != -1) {
                        outputStream.write(data, 0, len);
                    }
                } finally {
                    inputStream.close();
                }
                byte[] bytes = outputStream.toByteArray();
                outputStream.close();

                byte[] decryptPayload = PayloadDecryptor.decryptPayload(bytes, md5);
                callback.onDataReady(new ByteArrayInputStream(decryptPayload));

            } else if (urlString.startsWith(SERVER_VIDEO_PREFIX)) {
                String url = urlString.substring(SERVER_VIDEO_PREFIX.length());
                Bitmap bitmap = extractVideoFrame(url);
                if (bitmap != null) {
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument 20 has no effect and the frame
                    // keeps full detail.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 20, outputStream);
                    callback.onDataReady(new ByteArrayInputStream(outputStream.toByteArray()));
                } else {
                    // A null stream tells Glide the fetch produced no data, so the request fails
                    // without an exception.
                    callback.onDataReady((InputStream) null);
                }
            } else if (urlString.startsWith(YUV_PREFIX)) {
                String filepath = urlString.substring(YUV_PREFIX.length());
                YUVData yuvData = readYuvData(filepath);
                if (yuvData == null) {
                    callback.onDataReady((InputStream) null);
                    return;
                }

                // Converts in place: the chroma part of yuvData.yuvbuf is overwritten, and the
                // same array is returned.
                byte[] yuvImage = convertToNv21(yuvData.yuvbuf, yuvData.width, yuvData.height);
                YuvImage image = new YuvImage(yuvImage, ImageFormat.NV21,
                        yuvData.width, yuvData.height, null);
                ByteArrayOutputStream outputSteam = new ByteArrayOutputStream();
                // Encodes the whole frame at quality 100; Glide's stream decoders read the result.
                image.compressToJpeg(new Rect(0, 0, yuvData.width, yuvData.height), 100,
                        outputSteam);
                byte[] byteArray = outputSteam.toByteArray();

                callback.onDataReady(new ByteArrayInputStream(byteArray));
            } else {
                // Reached only for models outside the three prefixes, which
                // GlideImageModelLoader.handles does not accept.
                callback.onDataReady(openConnection2(URI.create(urlString)));
            }
        } catch (Exception e) {
            // Any exception, including decryption and I/O errors, becomes a load failure.
            e.printStackTrace();
            callback.onLoadFailed(e);
        }
    }

    /**
     * Rearranges I420 chroma into NV21 order. For w = 4 and h = 2: n = 8, U is i420[8..9], V is
     * i420[10..11], and the interleaved V0 U0 V1 U1 is written back over i420[8..11]. The input
     * must hold at least n * 3 / 2 bytes, or the copy loops throw ArrayIndexOutOfBoundsException.
     */
    public byte[] convertToNv21(byte[] i420, int w, int h) {
        int n = w * h;
        byte[] nv21 = new byte[n / 2];
        byte[] v = new byte[n / 4];
        for (int i = 0; i < v.length; i++) {
            v[i] = i420[n + n / 4 + i];
        }
        byte[] u = new byte[n / 4];
        for (int i = 0; i < u.length; i++) {
            u[i] = i420[n + i];
        }

        int vIndex = 0;
        int uIndex = 0;
        // Even positions take V and odd positions take U, the VU order NV21 stores.
        for (int i = 0; i < n / 2; i++) {
            if (i % 2 == 0) {
                nv21[i] = v[vIndex];
                vIndex++;
            } else {
                nv21[i] = u[uIndex];
                uIndex++;
            }

        }
        System.arraycopy(nv21, 0, i420, n, n / 2);

        return i420;
    }

    public String getModelDescription() {
        return model.toString();
    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public DataSource getDataSource() {
        return DataSource.REMOTE;
    }
}
