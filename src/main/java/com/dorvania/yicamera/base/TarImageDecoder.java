/*
 * A Glide decoder that reads a tar archive of JPEG images from the input stream. Each entry
 * matching the face pattern is copied to a numbered file beside the archive path and decoded into
 * a list. Any other .jpg entry becomes the main bitmap, and the last such entry wins. The face
 * bitmaps, up to five, are drawn as overlapping circles on a fixed-size strip, which is saved as a
 * PNG. decode returns the main bitmap if there is one, or else the strip. handles() accepts only
 * requests that carry the "tar_path" option that decode needs for its file names.
 */
package com.dorvania.yicamera.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.Log;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.ice.tar.TarEntry;
import com.ice.tar.TarInputStream;
import com.syvolin.log.AntsLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class TarImageDecoder implements ResourceDecoder<InputStream, Bitmap> {

    /**
     * Passed to BitmapResource so Glide can return the result bitmap to this pool.
     */
    private BitmapPool bitmapPool;
    private final static String TAG = "GlideTarDecoder";
    private String filePrefix = null;
    /**
     * Used only when the computed step is 0.
     */
    private int spacing = 5;
    /**
     * Diameter in pixels of each face circle.
     */
    private int circleSize = 120;
    /**
     * Shrinks the mask circle's radius; the gap becomes the white ring around each face.
     */
    private int strokeInset = 2;
    /**
     * Must match the whole entry name: "face_detect/face_1.jpg" matches, while
     * "a/face_detect/face_1.jpg" does not.
     */
    private String faceImagePattern = "face_detect/face_.*jpg";

    public TarImageDecoder(BitmapPool poll) {
        bitmapPool = poll;
    }

    //使用多个圆重合
    private Bitmap composeCircles(int width, int height, ArrayList<Bitmap> bitmaps) {
        //画笔抗锯齿
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(5);

        //在盒子上画圆
        Bitmap circlesBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circlesBitmap);

        circlesBitmap.eraseColor(Color.TRANSPARENT);

        // With circleSize 120, the step is 120 - 15 = 105, so neighbouring circles overlap by 15
        // px. Five faces sit at x = 0, 105, 210, 315 and 420, ending at 540 within the 550-wide
        // strip. yOffset is (122 - 120) / 2 = 1.
        int count = 0;
        int bOffset = 0;
        int size = bitmaps.size();

        int step = (circleSize-circleSize/8);

        int yOffset = ((height-circleSize)/2);
        int layerIds[] = new int[size];

        for (int i=0;i<size;i++) {
            Bitmap bitmap = bitmaps.get(i);
            // A face that failed to decode is skipped without using an offset or one of the five
            // slots.
            if (bitmap == null) {
                continue;
            }

            //画出不同偏移的圆
            canvas.drawCircle(bOffset+circleSize/2, yOffset+circleSize/2, (circleSize / 2 - strokeInset), paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, buildScaleMatrix(bitmap, bOffset, yOffset), paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
            canvas.drawCircle(bOffset + circleSize / 2, yOffset + circleSize / 2, circleSize / 2, paint);

            paint.setXfermode(null);
            // The step is 0 only when circleSize is 0, and then spacing plus circleSize sets the
            // advance.
            bOffset += step == 0?spacing+circleSize:step;

            // Above API 21 the saveLayer overload without flags is used; older versions pass
            // ALL_SAVE_FLAG.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                layerIds[count] = canvas.saveLayer(new RectF(0, 0, width, height), paint);
            } else {
                layerIds[count] = canvas.saveLayer(new RectF(0, 0, width, height), paint, Canvas.ALL_SAVE_FLAG);
            }
            count ++;
            //只取5张
            if (count >= 5) {
                break;
            }
        }

        for (int i=0; i < count; i++) {
            try {
                // Restoring to the first saved count pops every layer above it and composites the
                // faces in order, so later faces cover the overlap of earlier ones.
                canvas.restoreToCount(layerIds[i]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return circlesBitmap;
    }

    /**
     * Stretches the image to a circleSize square without keeping its aspect ratio; for example, a
     * 240 x 180 face is scaled by 0.5 and about 0.667 and then moved to (x, y).
     */
    private Matrix buildScaleMatrix(Bitmap sourceBitmap, int x, int y) {
        Matrix matrix = new Matrix();
        int w = sourceBitmap.getWidth();
        int h = sourceBitmap.getHeight();
        matrix.postScale(1.0f*circleSize/w, 1.0f*circleSize/h);
        matrix.postTranslate(x, y);

        return matrix;
    }

    private void saveBitmap(Bitmap bm, String path) {
        Log.d(TAG, "saveImage: " + path);
        if (path != null) {
            // The image is written to a "temp" sibling file and then renamed, so that readers of
            // path do not see a half-written PNG. The rename runs only if the PNG was fully written.
            String tmp = path+"temp";
            //如果本地图片已存在则先删除，以便于覆盖本地图片
            File tempFile = new File(tmp);
            if (tempFile.exists()) {
                tempFile.delete();
            }

            FileOutputStream fOut = null;
            boolean written = false;
            try {
                File file = new File(tmp);
                fOut = new FileOutputStream(file);
                // Quality 100 is ignored for PNG. A false return from compress leaves written
                // false, so the temp file is not renamed.
                boolean compressed = bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
                written = compressed;
            } catch (Exception e) {
                AntsLog.d(TAG, "ImageDownTask Exception : " + e.toString());
                e.printStackTrace();
            } finally {
                try {
                    if (fOut != null) {
                        fOut.close();
                    }
                    if (written) {
                        new File(tmp).renameTo(new File(path));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the entries one after another. For example, tar_path "/x/a.tar" gives the face files
     * "/x/a_0.jpg" and "/x/a_1.jpg" and the strip file "/x/a_all.png".
     */
    @Override
    public Resource<Bitmap> decode(InputStream source, int width, int height, Options options) throws IOException {

        final TarInputStream tarInputStream = new TarInputStream(new BufferedInputStream(source));
        TarEntry tarEntry;
        // 每张图文件的缓存文件
        BufferedOutputStream faceBos = null;
        boolean isFaceImage = false;
        ArrayList<Bitmap> circleBitmapList = new ArrayList<Bitmap>();
        Bitmap mainBitmap = null;
        String filePrefixPath = "";
        String tarFilePath = options.get(Option.memory("tar_path"));
        AntsLog.d(TAG, "decode filepath is " + tarFilePath);
        //去掉.tar后缀作为解压图片的文件名前缀
        filePrefixPath = tarFilePath.split(Pattern.quote(".tar"))[0];
        AntsLog.d(TAG, "decode image file prefix is " + filePrefixPath);

        int i = 0;
        while ((tarEntry = tarInputStream.getNextEntry()) != null) {
            Log.i(TAG, "decode: entry name "+tarEntry.getName());
            // Entries that are not .jpg are skipped before any file is opened.
            if (!tarEntry.getName().endsWith(".jpg")) {
                continue;
            }
            // The face file is opened here so its bytes go to disk within the same read loop that
            // fills the memory buffer.
            if (Pattern.matches(faceImagePattern, tarEntry.getName())) {
                final String localPath = filePrefixPath+"_"+ i + ".jpg";
                Log.i(TAG, "decode entry path : " + tarEntry.getName());
                AntsLog.d(TAG, "image pash is " + localPath);
                faceBos = new BufferedOutputStream(new FileOutputStream(localPath));
                isFaceImage = true;
            } else {
                faceBos = null;
                isFaceImage = false;
            }
            int bytesRead = 0;
            int bytesReadTotal = 0;
            byte[] data = new byte[2048];
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                // Relies on the tar stream returning -1 at the end of the current entry, so each
                // buffer holds exactly one entry.
                while((bytesRead = tarInputStream.read(data)) != -1){
                    if (isFaceImage) {
                        faceBos.write(data, 0, bytesRead);
                    }
                    baos.write(data, 0, bytesRead);
                    bytesReadTotal += bytesRead;
                }
            } catch (IOException e) {
                if (faceBos != null) {
                    try {
                        faceBos.close();
                    } catch (IOException ignored) {
                    }
                }
                throw e;
            }
            // An empty entry is skipped. For a face entry, the output file has already been
            // created; it is closed here, but i is not advanced.
            if (bytesReadTotal == 0) {
                if (isFaceImage) {
                    faceBos.close();
                }
                continue;
            }
            byte[] readData = baos.toByteArray();
            // decodeByteArray returns null for data it cannot decode; a null face is still added
            // and counted, and composeCircles skips it.
            Bitmap bitmap=BitmapFactory.decodeByteArray(readData, 0, baos.size());
            if (isFaceImage) {
                // i counts only non-empty face entries, so the next face reuses the file name of
                // an empty one.
                i++;
                circleBitmapList.add(bitmap);
                faceBos.flush();
                faceBos.close();
            } else mainBitmap = bitmap;
        }
        // The strip is always 550 x 122 pixels, whatever width and height were requested.
        final int height_ = 122;
        final int width_ = 550;
        Bitmap circlesBitmap = composeCircles(width_, height_, circleBitmapList);

        // The face bitmaps are recycled after being drawn, because the strip holds its own pixels.
        for (Bitmap b : circleBitmapList) {
            if (b != null) {
                b.recycle();
            }
        }

        // Saved even with no faces, in which case the PNG is fully transparent.
        saveBitmap(circlesBitmap, filePrefixPath + "_all.png");
        //清空人脸图列表
        circleBitmapList.clear();
        // 有主图时回收合成图，否则返回合成图
        if (mainBitmap != null) {
            circlesBitmap.recycle();
        } else {
            mainBitmap = circlesBitmap;
        }
        return BitmapResource.obtain(mainBitmap, bitmapPool);
    }


    @Override
    public boolean handles(InputStream source, Options options) throws IOException {
        // Streams without the "tar_path" option are left to other decoders.
        return options.get(Option.memory("tar_path")) != null;
    }

}
