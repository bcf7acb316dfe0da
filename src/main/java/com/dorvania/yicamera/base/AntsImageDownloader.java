package com.dorvania.yicamera.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Pair;

import com.dorvania.http.K3HttpClient;
import com.dorvania.yicamera.util.AESUtil;
import com.dorvania.yicamera.util.UrlCodec;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.syvolin.camera.sdk.YUVData;
import com.syvolin.camera.util.AntsUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.HashMap;

public class AntsImageDownloader extends BaseImageDownloader {

    private static final String videoScheme = "video://";
    private static final String yuvScheme = "yuv://";
    private static final String mediaThumbScheme = "mediaThumb://";
    private static final String k3Scheme = "k3://";
    private static final String serverVideoScheme = "serverVideo://";
    private static final String shttpScheme = "shttp://";
    static final int MAX_FRAMEBUF = 1383400;

    public AntsImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
        InputStream is = null;
        // Despite its name, this holds the whole URI with its prefix, so each branch removes its
        // own prefix with substring before using the rest.
        String schemeSpecificPart = imageUri.toString();
        if (schemeSpecificPart.startsWith(videoScheme)) {
            // Builds a local video thumbnail. If the video cannot be decoded the bitmap is null
            // and the method returns a null stream.
            Bitmap btp = ThumbnailUtils.createVideoThumbnail(schemeSpecificPart.substring(videoScheme.length()), MediaStore.Images.Thumbnails.MINI_KIND);
            if (btp != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                btp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                is = new ByteArrayInputStream(baos.toByteArray());
            }
        } else if (schemeSpecificPart.startsWith(k3Scheme)) {
            String uid = schemeSpecificPart.substring(k3Scheme.length());
            // The id after the prefix is resolved to a path, which is read with the base class
            // file loader. A null path gives a null stream.
            String path = K3HttpClient.getInstance().getPictrueUrl(uid);
            if (path != null) {
                is = getStreamFromFile(path, null);
            }
        } else if (schemeSpecificPart.startsWith(yuvScheme)) {
            String lastDeviceSnapPath = schemeSpecificPart.substring(yuvScheme.length());
            YUVData mLastYUVData = loadLastSnap(lastDeviceSnapPath);
            if (mLastYUVData != null) {
                try {
                    // The stored frame is planar YUV 4:2:0, while YuvImage accepts NV21, so it is
                    // converted to semi-planar first and then encoded as a full-frame JPEG. Any
                    // failure here yields a null stream rather than an exception.
                    YuvImage image = new YuvImage(AntsUtil.yuv420pToyuv420sp(mLastYUVData.yuvbuf, mLastYUVData.width, mLastYUVData.height), ImageFormat.NV21, mLastYUVData.width, mLastYUVData.height, null);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    image.compressToJpeg(new Rect(0, 0, mLastYUVData.width, mLastYUVData.height), 100, bos);
                    byte[] resultBuffer = bos.toByteArray();
                    is = new ByteArrayInputStream(resultBuffer);
                } catch (Exception e) {
                    e.printStackTrace();
                    is = null;
                }
            }
        } else if (schemeSpecificPart.startsWith(serverVideoScheme)) {
            // This uses the retriever helper below, not ThumbnailUtils, so the source can be a
            // URL. The frame is then PNG-encoded.
            Bitmap btp = createVideoThumbnail(schemeSpecificPart.substring(serverVideoScheme.length()));
            if (btp != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                btp.compress(Bitmap.CompressFormat.PNG, 20, baos);
                is = new ByteArrayInputStream(baos.toByteArray());
            }
        } else if (schemeSpecificPart.startsWith(shttpScheme)) {
            // The shttp URI carries both the real download URL (first) and the decryption key
            // (second).
            Pair<String, String> parsePair = UrlCodec.parseShttpUrl(schemeSpecificPart);
            String url = parsePair.first;
            String key = parsePair.second;
            is = getStreamFromNetwork(url, extra);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] data = new byte[2048];
            int size;
            // The whole response is buffered in 2048-byte chunks because AESUtil.decrypt works on
            // the complete ciphertext array, not on a stream.
            while ((size = is.read(data)) != -1) {
                out.write(data, 0, size);
            }
            byte[] resultBuffer = out.toByteArray();
            out.close();
            // Both the network stream and the byte buffer are closed here.
            is.close();
            resultBuffer = AESUtil.decrypt(resultBuffer, key);
            is = new ByteArrayInputStream(resultBuffer);
        } else {
            if (schemeSpecificPart.startsWith(mediaThumbScheme)) {
                String thumbId = schemeSpecificPart.substring(mediaThumbScheme.length());
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inDither = false;                     //Disable Dithering mode
                options.inPreferredConfig = Bitmap.Config.RGB_565;//Set to use decode colors
                // The id must parse as a long. A non-numeric id throws NumberFormatException out
                // of this method.
                Bitmap innerBitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), Long.valueOf(thumbId), MediaStore.Images.Thumbnails.MINI_KIND, options);
                if (innerBitmap != null) {
                    ByteArrayOutputStream bios = new ByteArrayOutputStream();
                    innerBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bios);
                    // A thumbnail that is found is returned here directly, so it skips the
                    // fallback below.
                    return new ByteArrayInputStream(bios.toByteArray());
                }
            }
            // no thumbnail available: fall back to the default handling
            is = super.getStreamFromOtherSource(imageUri, extra);
        }
        return is;
    }

    /**
     * Reads a Java-serialized YUVData; a missing file or any read or cast failure yields null. The
     * file is closed either way.
     */
    private YUVData loadLastSnap(String lastDeviceSnapPath) {
        File lastSnapFile = new File(lastDeviceSnapPath);
        if (lastSnapFile.exists()) {
            try (FileInputStream in = new FileInputStream(lastSnapFile)) {
                ObjectInputStream ois = new ObjectInputStream(in);
                YUVData yuvData = (YUVData) ois.readObject();
                ois.close();
                return yuvData;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    public static String getImagePath(String deviceSnapPath) {
        return yuvScheme + deviceSnapPath;
    }

    /**
     * Returns null when the source cannot be opened or has no frame. The RuntimeException is
     * swallowed, and the retriever is released in every case.
     */
    private Bitmap createVideoThumbnail(String url) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // From API 14 the header-map overload is used with an empty map, which lets the
                // retriever open a network URL.
                retriever.setDataSource(url, new HashMap<String, String>());
            } else {
                retriever.setDataSource(url);
            }
            // getFrameAtTime with no argument returns a frame from any position the retriever
            // picks, not necessarily the first.
            bitmap = retriever.getFrameAtTime();
        } catch (RuntimeException e) {
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException | java.io.IOException ex) {
            }
        }
        return bitmap;
    }
}
