/*
 * Downloads one alert's encrypted face package, decrypts it into a local archive, extracts it into
 * a sibling directory and turns each face subdirectory into a FaceImage. It also draws every face
 * crop into one PNG strip saved next to the alert image. The constructor derives all local paths
 * once from originImagePath. The downloaded and parsed flags record progress so repeat calls
 * return early. download2 has to succeed before parse2 has anything to read, and clearLocalFiles
 * deletes the files and resets both flags so the cycle can run again.
 */
package com.dorvania.yicamera.facetag;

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
import android.text.TextUtils;
import android.util.Log;

import com.dorvania.yicamera.room.AppDataBase;
import com.dorvania.yicamera.util.FileUtils2;
import com.syvolin.log.AntsLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class FaceTagAlertPackage {
    private static final String TAG = "FaceTagAlertPackage";

    /**
     * Side of each square avatar in pixels; composeThumbnail and buildThumbnailMatrix both scale
     * and place faces by it.
     */
    private static int ICON_SIZE = 120;
    private static int MARGIN = 5;
    private static int BORDER_WIDTH = 2;
    /**
     * Captures the digits after FACEID=. Because . does not cross line breaks, find() matches
     * within the first line containing the key, and the greedy leading .* picks the last such key
     * on that line.
     */
    private static final String FACE_ID_PATTERN_STRING = ".*FACEID=(\\d+).*";
    private static final Pattern FACE_ID_PATTERN = Pattern.compile(FACE_ID_PATTERN_STRING);

    static {
        // The logging interceptor is configured but never attached to the client.
        new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC);
    }

    /**
     * One client shared by all packages, with 10-second connect, write and read timeouts;
     * download2 makes blocking calls on it.
     */
    private static OkHttpClient HTTP_CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    /**
     * Filled by parse2 and handed to listeners by the manager; emptied at the start of each parse
     * but not by clearLocalFiles.
     */
    public List<FaceImage> faceImages = new ArrayList<>();
    /**
     * True once the archive and its extracted directory both exist; set by the constructor when
     * both are already on disk, or by download2 from the extraction result.
     */
    private boolean downloaded = false;
    private boolean parsed = false;
    public long timestamp;

    public String alertId;
    public String url;
    public String pwd;
    public String localPath;
    public String localDirPath;
    public String originImagePath;
    public String allImagePath;

    /**
     * Derives the archive and directory paths from the image path: "a/123.png" gives localPath
     * "a/123.yitar" and localDirPath "a/123". Every ".png" in the path is replaced, and a path
     * with no dot at all makes substring throw because lastIndexOf returns -1.
     */
    FaceTagAlertPackage(String url, String pwd, String originImagePath, String alertId) {
        this.url = url;
        this.pwd = pwd;
        this.alertId = alertId;
        this.originImagePath = originImagePath;
        this.localPath = originImagePath.replace(".png", ".yitar");
        this.localDirPath = this.localPath.substring(0, this.localPath.lastIndexOf("."));

        if (new File(this.localPath).exists() && new File(this.localDirPath).exists()) {
            downloaded = true;
        }

        if (faceImages.size() > 0) {
            parsed = true;
        }
    }

    /**
     * Same path derivation as the other constructor, additionally keeping the alert time, which
     * parse2 copies into each FaceImage.
     */
    FaceTagAlertPackage(String url, String pwd, String originImagePath, String alertId, long timestamp) {
        this.url = url;
        this.pwd = pwd;
        this.alertId = alertId;
        this.originImagePath = originImagePath;
        this.timestamp = timestamp;
        this.localPath = originImagePath.replace(".png", ".yitar");
        this.localDirPath = this.localPath.substring(0, this.localPath.lastIndexOf("."));

        if (new File(this.localPath).exists() && new File(this.localDirPath).exists()) {
            downloaded = true;
        }

        if (faceImages.size() > 0) {
            parsed = true;
        }
    }

    // Draws up to five faces side by side as overlapping circular avatars.
    private Bitmap composeThumbnail(int width, int height, ArrayList<Bitmap> bitmaps) {
        // One paint serves both the white discs and the bitmap draws; its transfer mode is
        // switched per step and reset to null before saveLayer uses it.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(5);

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        result.eraseColor(Color.TRANSPARENT);

        int count = bitmaps.size();
        // Each avatar starts 105 px after the previous one (120 - 120/8), so neighbours overlap by
        // 15 px. On the 550 x 122 canvas parse2 uses, five faces sit at x = 0, 105, 210, 315 and
        // 420, and startY is 1.
        int offset = ICON_SIZE - ICON_SIZE / 8;
        int startY = (height - ICON_SIZE) / 2;

        int[] counts = new int[count];
        int cnt = 0;

        for (int i = 0, x = 0; i < count; i++) {
            Bitmap bitmap = bitmaps.get(i);
            // Images that failed to decode arrive as null and are skipped without advancing x or
            // using one of the five slots.
            if (bitmap == null) {
                continue;
            }

            // Draws a filled white disc of radius 58 as the mask for this face.
            canvas.drawCircle(x + ICON_SIZE / 2, startY + ICON_SIZE / 2, ICON_SIZE / 2 - BORDER_WIDTH, paint);

            // SRC_IN keeps the face only where the disc has coverage, cropping it to a circle.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, buildThumbnailMatrix(bitmap, x, startY), paint);

            // With DST_ATOP the radius-60 circle keeps the masked face inside it and shows white
            // in the 2 px ring the disc left empty. It also clears everything outside the circle,
            // leaving a bordered round avatar.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
            canvas.drawCircle(x + ICON_SIZE / 2, startY + ICON_SIZE / 2, ICON_SIZE / 2, paint);
            paint.setXfermode(null);

            x += offset == 0 ? (MARGIN + ICON_SIZE) : offset;

            // Opens a fresh transparent layer so the next face's SRC_IN mask sees only its own
            // disc and not earlier avatars; newer platforms use the overload without save flags.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                counts[cnt] = canvas.saveLayer(new RectF(0, 0, width, height), paint);
            } else {
                counts[cnt] = canvas.saveLayer(new RectF(0, 0, width, height), paint, Canvas.ALL_SAVE_FLAG);
            }

            cnt++;
            // At most five faces are drawn; any further bitmaps are ignored.
            if (cnt >= 5) {
                break;
            }
        }

        // Restoring the saved layers composites them back in stack order, so each later avatar
        // covers the overlapping edge of the one before it.
        for (int i = 0; i < cnt; i++) {
            try {
                canvas.restoreToCount(counts[i]);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Stretches the bitmap to exactly ICON_SIZE square, scaling each axis separately so the aspect
     * ratio is not kept, then moves it to (x, y). A 240 x 180 crop gets scales 0.5 and about
     * 0.667.
     */
    private Matrix buildThumbnailMatrix(Bitmap originBitmap, int x, int y) {
        Matrix matrix = new Matrix();

        int originWidth = originBitmap.getWidth();
        int originHeight = originBitmap.getHeight();
        float scaleX = ICON_SIZE * 1.0f / originWidth;
        float scaleY = ICON_SIZE * 1.0f / originHeight;
        matrix.postScale(scaleX, scaleY);
        matrix.postTranslate(x, y);
        return matrix;
    }

    /**
     * Returns -1 when the file cannot be read or has no FACEID entry. The stream is closed before
     * returning.
     */
    public long parseFaceId(File info) {
        long faceId = -1;

        try (FileInputStream fis = new FileInputStream(info)) {
            StringBuilder sb = new StringBuilder();
            byte[] buffer = new byte[1024];
            int size;
            // Reads in 1024-byte chunks and decodes each chunk as UTF-8 into one string before
            // matching.
            while ((size = fis.read(buffer, 0, buffer.length)) > 0) {
                sb.append(new String(buffer, 0, size, "utf8"));
            }

            Matcher matcher = FACE_ID_PATTERN.matcher(sb.toString());
            if (matcher.find()) {
                // A file containing "FACEID=42" yields 42. A digit run too long for a long makes
                // Long.valueOf throw NumberFormatException, which is not caught here.
                faceId = Long.valueOf(matcher.group(1));
            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return faceId;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    /**
     * Blocking: it makes the HTTP request on the calling thread, so it must run off the main
     * thread, as the manager does. It returns true at once when already downloaded. It returns
     * false for an empty url, pwd or localPath, a non-2xx response, or any I/O or cipher
     * exception. Otherwise it returns whether extraction succeeded.
     */
    public boolean download2() {
        if(downloaded){
            return true;
        }
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(localPath)) {
            Log.e(TAG, "downloadAndParse: invalid url or pwd or localPath :+\n" + this.toString());
            return false;
        }
        Log.i(TAG, "1   download()  localPath = " + localPath);
        Log.i(TAG, "2   download()  localDirPath = " + localDirPath);

        // Rechecks the disk because the files may have appeared after the constructor ran; this
        // path returns true without setting downloaded.
        if (new File(localPath).exists() && new File(localDirPath).exists()) {
            Log.i(TAG, "download: already downloaded " + localPath);
            return true;
        }
        Log.i(TAG, "2-1   download()");

        Request request = new Request.Builder()
                .url(url)
                .build();
        try (Response response = HTTP_CLIENT.newCall(request).execute()) {

                AntsLog.d("OkHTTP_Log","alertId = "+alertId);
                AntsLog.d("OkHTTP_Log","response.code = "+response.code());
                AntsLog.d(TAG, "response.code = "+response.code());

            if (response.isSuccessful()) {
                InputStream in = response.body().byteStream();
                // The response body is decrypted with pwd while streaming and written to the
                // .yitar file; the output stream is closed before extraction reads that file.
                try (FileOutputStream out = new FileOutputStream(new File(localPath))) {
                    FaceTagCipher.decryptStream(pwd, in, out);
                }

                // downloaded takes the extraction result, so a failed extraction leaves the
                // package not downloaded.
                downloaded = YitarTar.extractPackage(localPath, localDirPath, true);
                return downloaded;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }

        return false;
    }


    public boolean isParsed() {
        return parsed;
    }

    /**
     * Rebuilds faceImages from the extracted directory and writes the composite strip. It returns
     * true at once when already parsed, and false only when the directory is missing or cannot be
     * listed; otherwise it returns true even if no face was found. It also records face-alert
     * links in the database, so AppDataBase must be ready.
     */
    public boolean parse2() {
        Log.d(TAG, "parse: " + localPath);
        if (parsed) {
            return true;
        }

        // Starts from an empty list so a re-parse does not duplicate faces.
        faceImages.clear();

        boolean result = false;
        File dir = new File(localDirPath);
        Log.d(TAG, "3 parse()  localDirPath: " + localDirPath);
        Log.d(TAG, "4 parse()  localDirPath: dir.exists() = " + dir.exists());
        if(dir.listFiles()!=null){
            Log.d(TAG, "5 parse()  localDirPath: dir.listFiles() = "+ dir.listFiles().length);
        }

        if (dir.exists() && dir.listFiles() != null) {
            List<File> aFiles = new ArrayList<>();
            int position = 0;
            for (File file : dir.listFiles()) {
                // Entries whose names begin with a dot are ignored.
                if (!file.getName().startsWith(".")) {
                    // A top-level file whose name starts with origin.jpg is copied to
                    // originImagePath.
                    if (file.getName().startsWith("origin.jpg")) {
                        Log.d(TAG, "5-1 parse()  file.getAbsolutePath() = "+file.getAbsolutePath());
                        Log.d(TAG, "5-2 parse()  originImagePath = "+originImagePath);
                        FileUtils2.copyFile(file.getAbsolutePath(), originImagePath);

                    }

                    // Each non-hidden subdirectory describes one face: a .jpg crop, a .dat file
                    // and a .info file holding its FACEID. If a kind appears more than once, the
                    // last one listed wins.
                    if (file.isDirectory()) {
                        String imagePath = null;
                        String infoPath = null;
                        String dataPath = null;
                        long faceId = -1;

                        for (File f : file.listFiles()) {
                            String name = f.getName();
                            if (name.endsWith(".jpg")) {
                                imagePath = f.getAbsolutePath();
                                // Every crop is collected for the strip, even when its directory
                                // later fails the FaceImage check.
                                aFiles.add(f);
                            } else if (name.endsWith(".dat")) {
                                dataPath = f.getAbsolutePath();
                            } else if (name.endsWith(".info")) {
                                faceId = parseFaceId(f);
                                infoPath = f.getAbsolutePath();

                                // Stores a link between the parsed face id and this alert; a .info
                                // file without a FACEID leaves faceId at -1 and writes nothing.
                                if (faceId != -1) {
                                    FaceAlertRecord faceAlertRecord = new FaceAlertRecord(faceId, this.alertId);
                                    AppDataBase.Companion.getInstance().alertFaceTagRelationDao().insert(faceAlertRecord);
                                }
                            }
                        }

                        FaceImage faceImage = new FaceImage(faceId, imagePath, dataPath, timestamp, alertId);
                        faceImage.setDirectory(file.getName());
                        faceImage.infoPath = infoPath;

                        // Positions count only accepted faces, so they run 0, 1, 2 without gaps.
                        // Their order follows listFiles, which guarantees no order.
                        faceImage.setPosition(position);

                        // A face is kept only when its imagePath and featurePath are both
                        // non-empty.
                        if (!TextUtils.isEmpty(faceImage.imagePath) && !TextUtils.isEmpty(faceImage.featurePath)) {
                            faceImages.add(faceImage);
                            position++;
                        }
                    }
                }
            }

            // compose the face all png
            if (aFiles.size() > 0) {
                ArrayList<Bitmap> allBitmaps = new ArrayList<>();
                for (File f : aFiles) {
                    try (FileInputStream fis = new FileInputStream(f)) {
                        allBitmaps.add(BitmapFactory.decodeStream(fis));
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                // The strip is 550 x 122 so five 120 px avatars fit at 105 px steps with a 1 px
                // top margin. It is saved beside the alert image: "a/123.png" gives
                // "a/123_all.png".
                Bitmap bitmapAll = composeThumbnail(550, 122, allBitmaps);
                allImagePath = originImagePath.replace(".png", "_all.png");
                try {
                    FileOutputStream fos = new FileOutputStream(new File(allImagePath));
                    bitmapAll.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                } catch (FileNotFoundException ex) {
                    ex.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                // Recycles the strip and every decoded crop once the PNG is written, freeing their
                // pixel memory; none of these bitmaps may be used afterwards.
                bitmapAll.recycle();
                for (Bitmap bmp : allBitmaps) {
                    if (bmp != null && !bmp.isRecycled()) {
                        bmp.recycle();
                    }
                }
            }

            // Marks the package parsed even with no faces, so later calls return early until
            // clearLocalFiles resets the flag.
            parsed = true;

            result = true;
        }

        return result;
    }

    /**
     * Deletes the .yitar archive and everything inside the extracted directory, leaving the
     * directory itself, then resets both flags. faceImages keeps its entries until the next parse2
     * empties it.
     */
    public void clearLocalFiles() {
        if (!TextUtils.isEmpty(localPath)) {
            File file = new File(localPath);
            if (file.exists()) {
                file.delete();
            }
        }

        if (!TextUtils.isEmpty(localDirPath)) {
            File localDir = new File(localDirPath);
            if (localDir.exists() && localDir.isDirectory()) {
                for (File file : localDir.listFiles()) {
                    FileUtils2.delete(file);
                }
            }
        }

        downloaded = false;
        parsed = false;
    }

    @Override
    public String toString() {
        return "FaceTagAlertPackage{" +
                "url='" + url + '\'' +
                ", pwd='" + (TextUtils.isEmpty(pwd) ? pwd : "***") + '\'' +
                ", localPath='" + localPath + '\'' +
                '}';
    }
}
