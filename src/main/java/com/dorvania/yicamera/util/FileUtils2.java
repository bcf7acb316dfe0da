package com.dorvania.yicamera.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Files and folders of the app: its cache folders, the firmware downloads, saved pictures, and
 * copying, reading and deleting files.
 */
public class FileUtils2 {

    /** The folder of the phone's camera pictures on external storage. */
    public static final String dcimDirName = "DCIM";

    private static final String PRESET_DIR = "preset";
    private static final String SPLASH_DIR = "splash";
    private static final String TEMP_DIR = "temp";
    private static final String AUDIO_DIR = "audio";
    private static final String MEDIA_DIR = "media";
    private static final String VLOG_DIR = "vlog";
    private static final String USER_MEDIA_DIR = "YiCamera";
    private static final String USER_DATA_DIR = "user";

    private static final ExecutorService IO = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Told the path of a file once it is saved (null when saving failed). */
    public interface OnSaveCompleteListener {
        void onSaveCompleted(String path);
    }

    /** The same callback under the name the app's screens use. */
    public interface SaveCallback extends OnSaveCompleteListener {
    }

    // ---- folders ----

    /** The app's cache folder: on external storage when there is one. */
    public static String getAppCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }

    public static String getCacheRoot(Context context) {
        return getAppCacheDir(context);
    }

    public static String getCacheRootDir(Context context) {
        return getAppCacheDir(context);
    }

    public static String getRootPath(Context context) {
        return getAppCacheDir(context);
    }

    /** The folder of alert media in the cache. */
    public static String getMediaDir(Context context) {
        return getOrCreateDir(context, File.separator + MEDIA_DIR);
    }

    /**
     * The path of relativePath under the cache folder; its folder is made when missing (for a path
     * that names a file, the file's folder).
     */
    public static String getOrCreateDir(Context context, String relativePath) {
        File file = new File(getAppCacheDir(context) + relativePath);
        File dir = relativePath.endsWith("/") || file.getName().indexOf('.') < 0 ? file : file.getParentFile();
        ensureDirectory(dir);
        return file.getAbsolutePath();
    }

    public static void ensureDirectory(File dir) {
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
    }

    /** The path of fileName in the cache folder dir, which is made when missing. */
    public static String buildCacheFilePath(Context context, String dir, String fileName) {
        File folder = new File(getAppCacheDir(context), dir);
        ensureDirectory(folder);
        return new File(folder, fileName).getAbsolutePath();
    }

    public static String buildFilePath(Context context, String dir, String fileName) {
        return buildCacheFilePath(context, dir, fileName);
    }

    public static String createFilePath(Context context, String dir, String fileName) {
        return buildCacheFilePath(context, dir, fileName);
    }

    /** A new file path with the given extension in the cache's temp folder. */
    public static String createTempFilePath(Context context, String extension) {
        return buildCacheFilePath(context, TEMP_DIR, "tmp_" + System.nanoTime() + extension);
    }

    /** A path in the cache's audio folder. */
    public static String getAudioCachePath(Context context, String fileName) {
        return buildCacheFilePath(context, AUDIO_DIR, fileName);
    }

    /** A path in the app's own audio folder, which is kept (unlike the cache). */
    public static String getAudioFilePath(Context context, String fileName) {
        File dir = context.getExternalFilesDir(AUDIO_DIR);
        if (dir == null) {
            dir = new File(context.getFilesDir(), AUDIO_DIR);
        }
        ensureDirectory(dir);
        return new File(dir, fileName).getAbsolutePath();
    }

    /** A new video path in the cache's vlog folder. */
    public static String newVlogFilePath(Context context, String extension) {
        return buildCacheFilePath(context, VLOG_DIR,
                AppDateUtil.formatCompactTimestamp(System.currentTimeMillis()) + extension);
    }

    /**
     * The signed-in user's album folder under the phone's pictures, as MediaStore's relative path:
     * the folder the album (AlbumUtil) lists.
     */
    public static String getUserMediaPath() {
        return dcimDirName + File.separator + USER_MEDIA_DIR + File.separator
                + com.dorvania.yicamera.base.UserManager.getInstance().getUser().getUserAccount();
    }

    /** The album folder where pictures and clips the user saves are kept; made when missing. */
    public static String getUserMediaDir() {
        File dir = new File(android.os.Environment.getExternalStorageDirectory(), getUserMediaPath());
        ensureDirectory(dir);
        return dir.getAbsolutePath();
    }

    public static String getAlbumPath() {
        return getUserMediaDir();
    }

    /** The app's own folder of the signed-in user's data, which sign-out deletes. */
    public static String getUserDataPath(Context context) {
        return new File(context.getFilesDir(), USER_DATA_DIR).getAbsolutePath();
    }

    // ---- firmware downloads ----

    /** The folder of a camera's firmware downloads, named by characters 3 to 5 of its id. */
    private static File firmwareDir(Context context, String did) {
        if (TextUtils.isEmpty(did) || did.length() <= 5) {
            return null;
        }
        return new File(getAppCacheDir(context) + File.separator + did.substring(3, 5));
    }

    private static File latestFile(Context context, String did) {
        File dir = firmwareDir(context, did);
        File[] files = dir == null ? null : dir.listFiles();
        File latest = null;
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && (latest == null || f.lastModified() > latest.lastModified())) {
                    latest = f;
                }
            }
        }
        return latest;
    }

    /** The path of the newest firmware file downloaded for a camera, "" when there is none. */
    public static String getLatestFilePath(Context context, String did) {
        File latest = latestFile(context, did);
        return latest == null ? "" : latest.getAbsolutePath();
    }

    /** The name (the version) of the newest firmware file downloaded for a camera, or null. */
    public static String getLatestFileName(Context context, String did) {
        File latest = latestFile(context, did);
        return latest == null ? null : latest.getName();
    }

    public static String getApFirmwareVersion(Context context, String did) {
        return getLatestFileName(context, did);
    }

    // ---- files ----

    public static boolean copyFile(String sourcePath, String targetPath) {
        if (TextUtils.isEmpty(sourcePath) || TextUtils.isEmpty(targetPath)) {
            return false;
        }
        File source = new File(sourcePath);
        if (!source.isFile()) {
            return false;
        }
        File target = new File(targetPath);
        ensureDirectory(target.getParentFile());
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Deletes a file, or a folder with all it holds. */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete();
    }

    /** Deletes what a folder holds and keeps the folder. */
    public static void clearDirectory(String dirPath) {
        File[] children = new File(dirPath).listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
    }

    /** Deletes the other files in the folder of path. */
    public static void deleteSiblings(String path) {
        File file = new File(path);
        File[] siblings = file.getParentFile() == null ? null : file.getParentFile().listFiles();
        if (siblings != null) {
            for (File sibling : siblings) {
                if (!sibling.equals(file)) {
                    delete(sibling);
                }
            }
        }
    }

    public static long getFileLength(File file) {
        return file != null && file.exists() ? file.length() : 0L;
    }

    /** The size of a file, or of all files in a folder. */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0L;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0L;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    public static byte[] readFileBytes(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    /** The pictures (jpg, jpeg, png) in a folder, sorted by name. */
    public static List<String> listImageFiles(String dirPath) {
        List<String> result = new ArrayList<>();
        File[] files = TextUtils.isEmpty(dirPath) ? null : new File(dirPath).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                String name = f.getName().toLowerCase(Locale.US);
                if (f.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                    result.add(f.getAbsolutePath());
                }
            }
        }
        return result;
    }

    /** The rotation in degrees that the picture's EXIF data asks for. */
    public static int getExifRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    // ---- cached objects ----

    private static File objectCacheFile(Context context, String name) {
        return new File(context.getFilesDir(), context.getPackageName() + name);
    }

    /** Keeps an object in the app's files under name; read back with readObjectFromCache. */
    public static void saveObjectToCache(Context context, String name, Serializable object) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(objectCacheFile(context, name)))) {
            out.writeObject(object);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The object kept under name, or null. */
    public static Object readObjectFromCache(Context context, String name) {
        File file = objectCacheFile(context, name);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    // ---- pictures ----

    /** A blurred copy of a picture; radius is the blur's reach in pixels. */
    public static Bitmap blurBitmap(Bitmap source, int radius) {
        if (source == null) {
            return null;
        }
        // Blurs a copy scaled down by 4, then scales it back: cheaper and smoother.
        int w = Math.max(1, source.getWidth() / 4);
        int h = Math.max(1, source.getHeight() / 4);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int r = Math.max(1, radius / 4);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        boxBlur(pixels, w, h, r, true);
        boxBlur(pixels, w, h, r, false);
        small.setPixels(pixels, 0, w, 0, 0, w, h);
        return Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true);
    }

    private static void boxBlur(int[] pixels, int w, int h, int r, boolean horizontal) {
        int[] out = new int[pixels.length];
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, green = 0, blue = 0, count = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++) {
                    int p = pixels[horizontal ? line * w + k : k * w + line];
                    a += p >>> 24;
                    red += (p >> 16) & 0xff;
                    green += (p >> 8) & 0xff;
                    blue += p & 0xff;
                    count++;
                }
                out[horizontal ? line * w + i : i * w + line] =
                        (a / count) << 24 | (red / count) << 16 | (green / count) << 8 | (blue / count);
            }
        }
        System.arraycopy(out, 0, pixels, 0, pixels.length);
    }

    private static String writeJpeg(Bitmap bitmap, File file) {
        ensureDirectory(file.getParentFile());
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void post(final OnSaveCompleteListener listener, final String path) {
        if (listener != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSaveCompleted(path);
                }
            });
        }
    }

    /** Saves a preset's picture in the cache's preset folder, away from the UI thread. */
    public static void savePresetAsync(final Bitmap bitmap, boolean addToAlbum, final Context context,
                                       final OnSaveCompleteListener listener) {
        final String path = buildCacheFilePath(context, PRESET_DIR,
                AppDateUtil.formatCompactTimestamp(System.currentTimeMillis()) + "_" + System.nanoTime() + ".jpg");
        IO.execute(new Runnable() {
            @Override
            public void run() {
                post(listener, writeJpeg(bitmap, new File(path)));
            }
        });
    }

    /** A new file path with the given extension in the album folder, named by the time. */
    public static String newUserMediaFilePath(String extension) {
        return new File(getUserMediaDir(),
                AppDateUtil.formatCompactTimestamp(System.currentTimeMillis()) + extension).getAbsolutePath();
    }

    /** Saves a snapshot in the album folder, away from the UI thread. */
    public static void saveBitmapAsync(final Bitmap bitmap, boolean addToAlbum, final Context context,
                                       final OnSaveCompleteListener listener) {
        final String path = newUserMediaFilePath(".jpg");
        IO.execute(new Runnable() {
            @Override
            public void run() {
                post(listener, writeJpeg(bitmap, new File(path)));
            }
        });
    }

    /** As saveBitmapAsync; a 720p picture of a camera that records 1080p is first scaled to 1080p. */
    public static void saveBitmapAsyncResized(final Bitmap bitmap, boolean addToAlbum, final Context context,
                                              boolean scaleTo1080, final OnSaveCompleteListener listener) {
        Bitmap picture = bitmap;
        if (scaleTo1080 && bitmap.getHeight() == 720) {
            picture = Bitmap.createScaledBitmap(bitmap, 1920, 1080, true);
        }
        saveBitmapAsync(picture, addToAlbum, context, listener);
    }

    /** Downloads a picture into the cache's splash folder, away from the UI thread. */
    public static void downloadImage(final Context context, final String url, final String fileName,
                                     final OnSaveCompleteListener listener) {
        IO.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(buildCacheFilePath(context, SPLASH_DIR, fileName));
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        post(listener, null);
                        return;
                    }
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    }
                    post(listener, BitmapFactory.decodeFile(file.getAbsolutePath()) != null ? file.getAbsolutePath() : null);
                } catch (IOException e) {
                    e.printStackTrace();
                    delete(file);
                    post(listener, null);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }
}
