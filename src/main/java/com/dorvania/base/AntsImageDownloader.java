/*
 * Extends the image loader's downloader so that three custom URI schemes yield image streams. A
 * video URI becomes a PNG of a thumbnail frame, a k3 URI is resolved to a URL through the shared
 * HTTP client and read by the base file loader, and a yuv URI names a file holding a serialized
 * raw frame that is converted and compressed to JPEG. Any other scheme is handed to the base
 * class. Each custom branch returns null when its source yields nothing or fails.
 */
package com.dorvania.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.syvolin.camera.sdk.YUVData;
import com.dorvania.http.K3HttpClient;
import com.dorvania.util.AntsUtil;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URI;

public class AntsImageDownloader extends BaseImageDownloader {

    static final int MAX_FRAMEBUF = 1383400;

    public AntsImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected InputStream getStreamFromOtherSource(URI imageUri, Object extra) throws IOException {
        InputStream is = null;
        String uri = imageUri.toString();
        String videoScheme = "video://";
        String k3Scheme = "k3://";
        String yuvScheme = "yuv://";
        if (uri.startsWith(videoScheme)) {
            // The text after the scheme is the local video path, and MINI_KIND asks for the
            // smaller thumbnail size; a null bitmap leaves the stream null.
            Bitmap frame = ThumbnailUtils.createVideoThumbnail(uri.substring(videoScheme.length()), MediaStore.Video.Thumbnails.MINI_KIND);
            if (frame != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                frame.compress(Bitmap.CompressFormat.PNG, 100, bos);
                is = new ByteArrayInputStream(bos.toByteArray());
            }
        } else if(uri.startsWith(k3Scheme)) {
            String id = uri.substring(k3Scheme.length());
            // The id is looked up through the singleton client; a null URL means no stream is
            // returned.
            String url = K3HttpClient.getInstance().getPictrueUrl(id);
            if(url != null) {
                is = getStreamFromFile(URI.create(url), null);
            }
        } else if(uri.startsWith(yuvScheme)) {
            // Despite its name, this value is used by loadLastSnap as a file path.
            String deviceUID = uri.substring(yuvScheme.length());
            YUVData mLastYUVData = loadLastSnap(deviceUID);
            if (mLastYUVData == null) {
                return null;
            }
            try {
                // The stored frame is planar YUV420, and YuvImage needs the semi-planar layout, so
                // it is converted first; 17 is the value of ImageFormat.NV21, and null strides let
                // YuvImage use its default row strides.
                YuvImage localYuvImage = new YuvImage(AntsUtil.yuv420pToyuv420sp(mLastYUVData.yuvbuf, mLastYUVData.width, mLastYUVData.height), 17, mLastYUVData.width, mLastYUVData.height, null);
                ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
                localYuvImage.compressToJpeg(new Rect(0, 0, mLastYUVData.width, mLastYUVData.height), 100, localByteArrayOutputStream);//将NV21格式图片，以质量100压缩成Jpeg，并得到JPEG数据流
                byte[] resultBuffer = localByteArrayOutputStream.toByteArray();

                is = new ByteArrayInputStream(resultBuffer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else{
            is = super.getStreamFromOtherSource(imageUri, extra);
        }

        return is;
    }

    /**
     * Reads one Java-serialized YUVData from the file at the given path; returns null when the
     * file is missing or when reading or casting fails.
     */
    private YUVData loadLastSnap(String deviceUID) {
        File fileLastSnap = new File(deviceUID);
        if (fileLastSnap.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(fileLastSnap);
                ObjectInputStream oi = new ObjectInputStream(fis);
                YUVData localYUVData = (YUVData) oi.readObject();
                oi.close();
                return localYUVData;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing the object stream already closes the file stream; this second close also
                // covers the paths where an exception skipped it.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return null;
    }
}
