/*
 * Keeps the app's camera album in the device media store in step with its gallery database and its
 * record of deleted photo ids. One shared instance holds the ContentResolver set by initContext,
 * an album path rebuilt from the current user on every getInstance call, and cached photo and
 * video lists and counts. Listing methods query the media store with a LIKE on the file path, turn
 * file names into display times, and then attach thumbnails in a second query. Saving goes through
 * MediaStore on Android Q and later and through a file copy before that. Most operations first
 * check storage permission and show a toast when it is missing.
 */
package com.dorvania.yicamera.util;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.ResultInfo;
import com.dorvania.yicamera.bean.ShareInfo;
import com.dorvania.yicamera.bean.VideoInfo;
import com.dorvania.yicamera.region.RuntimeFlags;
import com.dorvania.yicamera.db.GalleryDbManager;
import com.dorvania.yicamera.permission.PermissionUtil;
import com.dorvania.yicamera.room.AppDataBase;
import com.syvolin.log.AntsLog;
import com.syvolin.yiplayer.alert.AlertCallback;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlbumUtil {

    private static final String TAG = "AlbumUtil";
    /**
     * Static and shared, and reset on each getInstance call to one of the two DCIM directories
     * below plus the current user's account; the listing queries match any media path that
     * contains it.
     */
    private static String albumPath;
    private static final String yiCameraAlbumDir = "DCIM/YiCamera";
    private static final String yiIoTAlbumDir = "DCIM/YIIoT";
    /**
     * -1 means not yet counted. getPhotoSize and getVideoSize rescan only while the value is -1,
     * and the delete and increment methods adjust it in place without a rescan.
     */
    public int photoSize = -1;
    public int videoSize = -1;
    /**
     * Both lists are reused: each scan clears and refills the same instance that earlier calls
     * returned, so callers holding a returned list see it change.
     */
    private List<ShareInfo> photoList = new ArrayList<>();
    private List<VideoInfo> videoList = new ArrayList<>();

    private static AlbumUtil instance;
    /**
     * Set only by initContext; the toast and every ContentResolver call depend on it, so
     * initContext must run before them.
     */
    private Context context;
    private ContentResolver contentResolver;

    private String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private AlbumUtil() {
    }

    public static AlbumUtil getInstance() {
        if (instance == null) {
            instance = new AlbumUtil();
        }
        if (PackageUtil.isEnabled()) {
            // Runs on every call, so a change of logged-in user takes effect the next time
            // getInstance is called.
            albumPath = yiCameraAlbumDir + "/" + UserManager.getInstance().getUser().getUserAccount();
        } else {
            albumPath = yiIoTAlbumDir + "/" + UserManager.getInstance().getUser().getUserAccount();
        }
        return instance;
    }

    /**
     * Removes every occurrence of "trancode" from the name, e.g. "abctrancode.mp4" becomes
     * "abc.mp4"; the result becomes the media store title and display name.
     */
    public static String getVideoName(File file) {
        String name = file.getName();
        if (file.getName().contains("trancode")) {
            name = file.getName().replace("trancode", "");
        }
        AntsLog.d(TAG, "getVideoName name=" + name);
        return name;
    }

    /**
     * Streams the file into a new MediaStore video row. The source is deleted and onAlertSelected
     * receives toExternalPath(srcPath) only when a callback is given. Any exception goes to
     * onAlertChanged with its message and the source path, and the finally block closes both
     * buffered streams.
     */
    private void addVideoToMediaStore(String srcPath, AlertCallback callback) {
        if (!hasStoragePermission()) {
            showPermissionToast();
            return;
        }
        AntsLog.d(TAG, "addVideoToAlbum1 srcPath=" + srcPath);
        FileInputStream srcInputStream = null;
        BufferedOutputStream outputStream = null;
        BufferedInputStream bufferedInputStream = null;
        try {
            File srcFile = new File(srcPath);
            srcInputStream = new FileInputStream(srcFile);
            bufferedInputStream = new BufferedInputStream(srcInputStream);
            ContentValues values = createVideoValues(srcFile, System.currentTimeMillis());

            // The row is built from createVideoValues. When insert returns null or the output
            // stream is null, the copy is skipped and neither callback runs.
            Uri uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            AntsLog.d(TAG, "addVideoToAlbum uri=" + uri);
            if (uri != null) {
                OutputStream out = contentResolver.openOutputStream(uri);
                if (out != null) {
                    outputStream = new BufferedOutputStream(out);
                    int len;
                    byte[] data = new byte[1024];
                    len = bufferedInputStream.read(data);
                    // read returns -1 at end of file, which ends the loop; each 1 KB chunk is
                    // flushed as it is written.
                    while (len >= 0) {
                        outputStream.write(data, 0, len);
                        outputStream.flush();
                        len = bufferedInputStream.read(data);
                    }
                    outputStream.close();
                    if (callback != null) {
                        AntsLog.d(TAG, "添加成功，更新图库，并删除原始文件");
                        srcFile.delete();
                        callback.onAlertSelected(toExternalPath(srcPath));
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            AntsLog.d(TAG, "addVideoToAlbum error=" + e.toString());
            if (callback != null) {
                callback.onAlertChanged(e.getMessage(), srcPath);
            }
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static ContentValues createVideoValues(File file, long createTime)
    {
        ContentValues values = new ContentValues();

        // All three date fields below get the same createTime, and SIZE is the source file's
        // length at the moment of the call.
        values.put(MediaStore.Video.Media.TITLE, getVideoName(file));
        values.put(MediaStore.Video.Media.DISPLAY_NAME, getVideoName(file));
        values.put(MediaStore.Video.Media.MIME_TYPE, getMimeType(file.getPath()));
        values.put(MediaStore.Video.Media.DATE_TAKEN, createTime);
        values.put(MediaStore.Video.Media.DATE_MODIFIED, createTime);
        values.put(MediaStore.Video.Media.DATE_ADDED, createTime);
        // Q and later store the user media path as RELATIVE_PATH; older releases put it in DATA.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Video.Media.RELATIVE_PATH, FileUtils2.getUserMediaPath());
        } else {
            values.put(MediaStore.Video.Media.DATA, FileUtils2.getUserMediaPath());
        }
        values.put(MediaStore.Video.Media.SIZE, file.length());
        return values;
    }

    /**
     * Pre-Q path: copies the file into the user media directory and deletes the source. The source
     * is deleted only when the copy succeeded.
     */
    private void addVideoToAlbumLegacy(String srcPath, AlertCallback callback) {
        // A null result from the copier counts as failure. On failure onAlertChanged gets outPath,
        // which may be null, as its second argument. As on the MediaStore path, the source is
        // deleted and success is reported only when a callback is supplied.
        String newPath = FileUtils2.getUserMediaDir();
        String outPath = FileCopier.copyToDir(srcPath, newPath);
        AntsLog.d(TAG, "addVideoToAlbum2 newPath=" + newPath + ",outPath=" + outPath);
        File file = new File(srcPath);
        if (file.exists() && outPath != null) {
            if (callback != null) {
                AntsLog.d(TAG, "添加成功，更新图库，并删除原始文件");
                file.delete();
                callback.onAlertSelected(outPath);
            }
        } else {
            if (callback != null) {
                callback.onAlertChanged("File not exists or File is null", outPath);
            }
        }
    }

    private static String getMimeType(String filePath) {
        // Lower-cases the path and returns "video/3gp" only when it ends in "3gp"; every other
        // path, including one with no video extension, is labelled "video/mp4".
        String ext = filePath.toLowerCase();
        if (ext.endsWith("mp4") || ext.endsWith("mpeg4") || !ext.endsWith("3gp")) {
            return "video/mp4";
        }
        return "video/3gp";
    }

    /*
     * 判断存储权限
     */
    private boolean hasStoragePermission() {
        // Uses the application object, so this check works before initContext; showPermissionToast
        // does not, because it uses the context field.
        AntsApplication context = AntsApplication.getAntsApplication();
        return PermissionUtil.hasPermissions(context, permissions);
    }

    /*
     * 显示权限
     */
    private void showPermissionToast() {
        Toast.makeText(context, context.getResources().getString(R.string.permission_set_storage), Toast.LENGTH_SHORT).show();
    }

    /*
     * 初始化Context
     */
    public void initContext(Context context) {
        // Replaces the context on the shared instance, so the latest caller's context is used for
        // the toast and its resolver for all queries.
        this.context = context;
        contentResolver = this.context.getContentResolver();
    }

    /*
     * 判断图片是否已保存到相册
     */
    public boolean isPhotoSaved(String filePath) {
        //这里文件名指的是路径+文件名,非文件名称
        if (!hasStoragePermission()) {
            showPermissionToast();
            return false;
        }

        // LIKE with % on both sides matches any image whose stored path contains filePath
        // anywhere, not only an exact path.
        String saveSelection = MediaStore.Images.Media.DATA + " like ?";
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, saveSelection,
                new String[]{"%" + filePath + "%"}, null);
        // A null cursor counts as not saved; the cursor is closed before returning.
        if (cursor == null) {
            return false;
        }
        // moveToFirst is true when at least one row matched.
        boolean saved = cursor.moveToFirst();
        cursor.close();
        return saved;
    }

    /*
     * 判断视频是否已保存
     */
    public boolean isVideoSaved(String filePath, boolean dbEnable) {
        if (!hasStoragePermission()) {
            showPermissionToast();
            return false;
        }

        // With dbEnable the gallery database alone decides, and a miss there returns false without
        // looking in the media store.
        if (dbEnable) {
            GalleryDbManager.getInstance().getVideoInfoDao();
            VideoInfo videoInfo = GalleryDbManager.getInstance().getVideoInfoDao().queryVideoInfo("video_file_path", filePath);
            if (videoInfo != null) {
                return true;
            }
        } else {
            String saveSelection = MediaStore.Video.Media.DATA + " like ?";
            Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                    saveSelection, new String[]{"%" + filePath + "%"}, null);
            AntsLog.d(TAG, "isSaved  filePath : " + filePath);
            // The cursor is closed whether or not a match is found.
            if (cursor != null && cursor.moveToFirst()) {
                cursor.close();
                return true;
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    public void scanMediaFile(Context context, String scanFilePath) {
        // 发送扫描完文件的消息，更新系统图库。
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(scanFilePath);
        Uri uri = Uri.fromFile(file);
        scanIntent.setData(uri);
        context.sendBroadcast(scanIntent);
    }

    public void sendGalleryOperation(Context context, String filePath, int opt) {
        // Starts the app service, then sends opt 1003 with the path and the state value through
        // LocalBroadcastManager, so only receivers registered in this process get it.
        // sendGalleryDeleteOperation sends the same 1003 without the state extra.
        PackageUtil.startService(AntsApplication.getAntsApplication());
        Intent intent = new Intent();
        intent.setAction("ants.gallery.operation");
        intent.putExtra("msg_gallery_db_opt", 1003);
        intent.putExtra("MSG_FILE_PATH", filePath);
        intent.putExtra("msg_gallery_db_state", opt);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    /*
     * 删除视频
     */
    public void deleteVideos(String ids, boolean dbEnable, List<String> paths) {
        // Ids are split on commas, e.g. "12,15" gives two ids. Rows whose video_file_id matches
        // each id are deleted from the gallery database, and the given paths are then removed from
        // the media store. videoSize drops by the number of ids, whatever each delete actually
        // removed.
        String[] deleteIdsArray = ids.split(",");
        if (!hasStoragePermission()) {
            showPermissionToast();
            return;
        }
        int deleteId = 0;
        for (String deleteIdStr : deleteIdsArray) {
            if (dbEnable) {//删除本地数据库数据
                GalleryDbManager.getInstance().getVideoInfoDao();
                GalleryDbManager.getInstance().getVideoInfoDao().deleteByColumn("video_file_id", deleteIdStr);
            } else {
                GalleryDbManager.getInstance().getVideoInfoDao();
                GalleryDbManager.getInstance().getVideoInfoDao().deleteByColumn("video_file_id", deleteIdStr);

            }
            AntsLog.d(TAG, "deleteVideo deleteId : " + deleteId);
        }
        deleteVideoFromMediaStore(paths);
        videoSize = videoSize - deleteIdsArray.length;
    }


    /**
     * Deletes media store video rows whose DATA equals each path exactly; the row count for each
     * path is only logged.
     */
    public void deleteVideoFromMediaStore(List<String> paths) {
        if (!hasStoragePermission()) {
            showPermissionToast();
            return;
        }
        for (String path : paths) {
            int id = contentResolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?", new String[]{path});
            AntsLog.d(TAG, "videoDelete  newPath : " + path + ",id=" + id);
        }
    }

    /*
     * 删除图片
     */
    public void deletePhotos(String ids) {
        // Each id is deleted from the media store by _ID and then recorded in photoBeanDao with
        // code 1, even when the delete removed no row. getPhotosInfo later skips any image whose
        // id is recorded with code 1. photoSize drops by the number of ids given.
        String[] deleteIdsArray = ids.split(",");
        if (!hasStoragePermission()) {
            showPermissionToast();
            return;
        }
        int deleteId;
        List<ResultInfo> resultInfos = new ArrayList<>();
        for (String deleteIdStr : deleteIdsArray) {
            deleteId = contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID
                    + " = ?", new String[]{deleteIdStr});
            AntsLog.d(TAG, "deletePhoto deleteId : " + deleteId);
            ResultInfo r = new ResultInfo();
            r.text = deleteIdStr;
            r.code = 1;
            resultInfos.add(r);
        }
        AppDataBase.Companion.getInstance().photoBeanDao().saveMessages(resultInfos);
        photoSize = photoSize - deleteIdsArray.length;
    }

    /*
     * 获取图片数量
     */
    public int getPhotoSize() {
        // -1 triggers a full scan through getPhotosInfo, which also refills photoList; any other
        // value, including 0, is returned as cached.
        if (photoSize == -1) {
            getPhotosInfo();
        }
        AntsLog.d(TAG, "getPhotoSize photoSize : " + photoSize);
        return photoSize;
    }

    public int getVideoSize() {
        // Same lazy rule as getPhotoSize. The scan always uses the media store listing under
        // albumPath, even when loadVideos would read from the gallery database.
        if (videoSize == -1) {
            getAllVideosInfo();
        }
        AntsLog.d(TAG, "getVideoSize videoSize : " + videoSize);
        return videoSize;
    }

    public VideoInfo getVideoInfo(String videoPath, boolean dbEnable) {
        VideoInfo videoInfo = null;
        // With dbEnable the lookup is exact on video_file_path. Otherwise getVideosInfo treats
        // videoPath as a LIKE fragment and returns the first match in descending path order, and
        // in doing so overwrites the shared videoList and videoSize with that narrower result.
        if (dbEnable) {
            videoInfo = GalleryDbManager.getInstance().getVideoInfoDao().queryVideoInfo("video_file_path", videoPath);
        } else {
            List<VideoInfo> infoList = getVideosInfo(videoPath);
            if (infoList != null && infoList.size() != 0) {
                videoInfo = infoList.get(0);
            }
        }
        return videoInfo;
    }

    public void sendGalleryDeleteOperation(Context context, String filePath) {
        PackageUtil.startService(AntsApplication.getAntsApplication());
        Intent intent = new Intent();
        intent.setAction("ants.gallery.operation");
        intent.putExtra("msg_gallery_db_opt", 1003);
        intent.putExtra("MSG_FILE_PATH", filePath);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void sendGalleryAddOperation(Context context, String filePath) {
        PackageUtil.startService(AntsApplication.getAntsApplication());
        Intent intent = new Intent();
        intent.setAction("ants.gallery.operation");
        // Same broadcast as the delete operation, but with opt 1002.
        intent.putExtra("msg_gallery_db_opt", 1002);
        intent.putExtra("MSG_FILE_PATH", filePath);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    public void incrementPhotoSize() {
        // After resetCounts, one increment turns -1 into 0, which getPhotoSize then returns
        // without scanning.
        photoSize++;
    }

    public void incrementVideoSize() {
        videoSize++;
    }

    public void resetCounts() {
        // Forces the next getPhotoSize or getVideoSize call to rescan.
        videoSize = -1;
        photoSize = -1;
    }

    public List<ShareInfo> getPhotoList() {
        // Returns the live list filled by the last scan, not a copy.
        return photoList;
    }

    public List<VideoInfo> getVideoList() {
        return videoList;
    }

    /*
     * 获取相片信息
     */
    public List<ShareInfo> getPhotosInfo() {
        // Rebuilds photoList from images under albumPath. It loads the deleted-id records, walks
        // media store rows in descending path order, and keeps .jpg files that sit directly in the
        // album folder, have a name that parses as a timestamp and are not marked deleted. It then
        // adds thumbnail paths. Without permission it returns the cleared list and leaves
        // photoSize unchanged.
        photoList.clear();
        StringBuilder videoIds = new StringBuilder();

        if (!hasStoragePermission()) {
            return photoList;
        }

        List<ResultInfo> photoBeanList = AppDataBase.Companion.getInstance().photoBeanDao().getMessages();
        Map<String, Integer> photoDeleteMap = new HashMap<>();
        if (photoBeanList != null) {
            for (ResultInfo resultInfo : photoBeanList) {
                AntsLog.d(TAG, "delete id " + resultInfo.text + " isDelete = " + resultInfo.code);
                photoDeleteMap.put(resultInfo.text, resultInfo.code);
            }
        }

        // Ids skipped as deleted. Their records are taken out of photoBeanList before markRead, so
        // only the other records are passed to it.
        Set<String> jumpId = new HashSet<>();

        // The LIKE on albumPath also matches files in subfolders; the regex below filters those
        // out.
        String where = MediaStore.Images.Media.DATA + " like ?";
        Cursor videoCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, where, new String[]{"%" + albumPath + "%"}, MediaStore.Images.Media.DATA + " desc");
        if (videoCursor != null) {
            videoIds.append("(");
            while (videoCursor.moveToNext()) {
                //图片路径
                String imagePath = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                if (!TextUtils.isEmpty(imagePath) && imagePath.endsWith(".jpg")) {
                    // 跳过相册目录下子目录中的图片
                    String Path = albumPath + "/[^/]+/";
                    Pattern pattern = Pattern.compile(Path);
                    Matcher matcher = pattern.matcher(imagePath);
                    if (matcher.find()) {
                        continue;
                    }

                    //图片Id
                    int imageId = videoCursor.getInt(videoCursor.getColumnIndex(MediaStore.Images.Media._ID));
                    // The id joins the IN list before the name and delete checks, so the list can
                    // hold ids of skipped images; their thumbnails match no entry and are ignored.
                    videoIds.append(imageId + ",");
                    // The name without folder or extension must parse with the 17-digit pattern in
                    // formatVideoTime; otherwise the image is dropped.
                    String nameStr = imagePath.substring(imagePath.lastIndexOf("/") + 1, imagePath.lastIndexOf("."));
                    String createTime = formatVideoTime(nameStr);
                    if (TextUtils.isEmpty(createTime)) {
                        continue;
                    }

                    //delete已经删除但仍存在的照片
                    String id = String.valueOf(imageId);
                    if (photoDeleteMap.containsKey(id)) {
                        int flag = photoDeleteMap.get(id);
                        // Code 1 is what deletePhotos writes; any other stored code lets the image
                        // through.
                        if (flag == 1) {
                            jumpId.add(id);
                            AntsLog.d(TAG, "ignore delete photo id = " + imageId + " path = " + imagePath);
                            continue;
                        }
                    }
                    ShareInfo shareInfo = new ShareInfo();
                    // ShareInfo fields are reused here: type holds the media store id, url the
                    // formatted time, time the first eight digits of the name (the yyyyMMdd part
                    // as a number), title the full path, and content later the thumbnail path.
                    shareInfo.type = imageId;
                    shareInfo.url = createTime;
                    try {
                        shareInfo.time = Long.valueOf(nameStr.substring(0, 8));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    shareInfo.title = imagePath;
                    shareInfo.shared = false;
                    photoList.add(shareInfo);
                }
            }
            videoCursor.close();
            // Removes the trailing comma. The thumbnail query below runs only when photoList is
            // non-empty, which implies at least one id was appended.
            videoIds.deleteCharAt(videoIds.length() - 1);
            videoIds.append(")");
        }

        if (photoList.size() > 0) {
            Cursor thumbCursor = contentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, null,
                    MediaStore.Images.Thumbnails.IMAGE_ID + " in " + videoIds, null, null);
            if (thumbCursor != null) {
                while (thumbCursor.moveToNext()) {
                    //缩略图路径
                    String thumbPath = thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
                    //缩略图id
                    int imageId = thumbCursor.getInt(thumbCursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID));
                    File file = new File(thumbPath);
                    // Thumbnail rows whose file is gone are skipped, leaving content unset for
                    // that photo.
                    if (!file.exists()) {
                        continue;
                    }
                    for (ShareInfo shareInfoTemp : photoList) {
                        if (shareInfoTemp.type == imageId) {
                            shareInfoTemp.content = thumbPath;
                            break;
                        }
                    }
                }
                thumbCursor.close();
            }
        }

        if (photoBeanList != null) {
            Iterator<ResultInfo> iterator = photoBeanList.iterator();
            while (iterator.hasNext()) {
                if (jumpId.contains(iterator.next().text)) {
                    iterator.remove();
                }
            }
        }
        AppDataBase.Companion.getInstance().photoBeanDao().markRead(photoBeanList);
        // photoSize counts only the kept entries, not every row the query returned.
        photoSize = photoList.size();
        AntsLog.d(TAG, "getAllPhotosInfo photoList.SIZE : " + photoSize);
        return photoList;
    }

    /**
     * 获取视频信息
     */
    public List<VideoInfo> loadVideos(boolean dbEnable) {
        List<VideoInfo> dbInfos;
        // With dbEnable the list is rebuilt from field copies of the database rows, with
        // isTimelapse forced to false, and videoSize is set to the row count. Otherwise the media
        // store under albumPath is rescanned.
        if (dbEnable) {
            videoList.clear();
            dbInfos = GalleryDbManager.getInstance().getVideoInfoDao().queryAllVideoInfos(false);
            for (int i = 0; i < dbInfos.size(); i++) {
                VideoInfo dbVideoInfo = dbInfos.get(i);
                VideoInfo videoInfo = new VideoInfo();
                videoInfo.id = dbVideoInfo.id;
                videoInfo.filePath = dbVideoInfo.filePath;
                videoInfo.createTime = dbVideoInfo.createTime;
                videoInfo.modifiedTime = dbVideoInfo.modifiedTime;
                videoInfo.duration = dbVideoInfo.duration;
                videoInfo.thumbnailName = dbVideoInfo.thumbnailName;
                videoInfo.isTimelapse = false;
                videoInfo.createDate = dbVideoInfo.createDate;
                videoInfo.transcodeState = dbVideoInfo.transcodeState;
                videoInfo.transcodeService = dbVideoInfo.transcodeService;
                videoList.add(videoInfo);
            }
            videoSize = dbInfos.size();
        } else {
            getAllVideosInfo();
        }
        return videoList;
    }

    public List<VideoInfo> getAllVideosInfo() {
        // A null path makes getVideosInfo fall back to albumPath.
        return getVideosInfo(null);
    }

    /**
     * Parses a name shaped like yyyyMMddHHmmssSSS and reformats it as yyyy/MM/dd HH:mm:ss, or as
     * dd/MM/yyyy HH:mm when RuntimeFlags.testModeEnabled is set. A ParseException yields "", which
     * both listing methods treat as a reason to drop the file.
     */
    private String formatVideoTime(String filename) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        Date d = null;
        try {
            d = sdf.parse(filename);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String formatStyle = "yyyy/MM/dd HH:mm:ss";
        if (RuntimeFlags.testModeEnabled) {
            formatStyle = "dd/MM/yyyy HH:mm";
        }
        SimpleDateFormat formatter = new SimpleDateFormat(formatStyle);
        if (d != null) {
            return formatter.format(d);
        }
        return "";
    }

    public List<VideoInfo> getVideosInfo(String path) {
        // Lists .mp4 videos whose path contains path, or albumPath when path is null or empty,
        // into the shared videoList, and sets videoSize to its size. The list is cleared before
        // the permission check, so without permission callers get an empty list and videoSize
        // keeps its old value.
        String albumDir = albumPath;
        if (!TextUtils.isEmpty(path)) {
            albumDir = path;
        }
        videoList.clear();
        if (!hasStoragePermission()) {
            showPermissionToast();
            return videoList;
        }
        StringBuilder videoIds = new StringBuilder();
        String videoWhere = MediaStore.Video.Media.DATA + " like ?";
        Cursor videoCursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                videoWhere, new String[]{"%" + albumDir + "%"}, MediaStore.Video.Media.DATA + " desc");
        if (videoCursor != null) {
            videoIds.append("(");
            while (videoCursor.moveToNext()) {
                //视频路径
                String videoPath = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DATA));
                // Rows that are not .mp4 are skipped before their id joins the list.
                if (!TextUtils.isEmpty(videoPath) && videoPath.endsWith(".mp4")) {
                    int duration = videoCursor.getInt(videoCursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                    //视频Id
                    int videoId = videoCursor.getInt(videoCursor.getColumnIndex(MediaStore.Video.Media._ID));
                    // As with photos, the id joins the IN list before the name check.
                    videoIds.append(videoId + ",");
                    String nameStr = videoPath.substring(videoPath.lastIndexOf("/") + 1,
                            videoPath.lastIndexOf("."));
                    String createTime = formatVideoTime(nameStr);
                    if (TextUtils.isEmpty(createTime)) {
                        continue;
                    }

                    VideoInfo videoInfo = new VideoInfo();
                    // The id comes from the gallery database, not the media store, so the
                    // thumbnail match below compares the database id against the media store
                    // VIDEO_ID.
                    videoInfo.id = GalleryDbManager.getInstance().getVideoInfoDao().getVideoIdByPath(videoPath);
                    videoInfo.filePath = videoPath;
                    videoInfo.createDate = createTime;
                    // The first eight characters of the name as a number, i.e. the yyyyMMdd part.
                    videoInfo.modifiedTime = Long.valueOf(nameStr.substring(0, 8));
                    // A duration of zero or less from the media store is read from the file itself
                    // through getVideoDuration.
                    if (duration <= 0) {
                        duration = getVideoDuration(videoPath);
                    }
                    //兼容一下,如果时长不足,给一秒.
                    if (duration < 1000) {
                        duration = 1000;
                    }
                    videoInfo.duration = duration;
                    videoInfo.isTimelapse = false;
                    videoList.add(videoInfo);
                }
            }
            videoCursor.close();
            videoIds.deleteCharAt(videoIds.length() - 1);
            videoIds.append(")");
        }

        if (videoList.size() > 0) {
            Cursor thumbCursor = contentResolver.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, null,
                    MediaStore.Video.Thumbnails.VIDEO_ID + " in " + videoIds, null, null);
            if (thumbCursor != null) {
                while (thumbCursor.moveToNext()) {
                    //缩略图路径
                    String thumbPath = thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
                    //缩略图id
                    int videoId = thumbCursor.getInt(thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.VIDEO_ID));
                    File file = new File(thumbPath);
                    if (!file.exists()) {
                        continue;
                    }
                    for (VideoInfo videoInfoTemp : videoList) {
                        if (videoInfoTemp.id == videoId) {
                            videoInfoTemp.thumbnailPath = thumbPath;
                            break;
                        }
                    }
                }
                thumbCursor.close();
            }
        }
        videoSize = videoList.size();
        AntsLog.d(TAG, "getVideosInfo videoList.SIZE : " + videoSize);
        return videoList;
    }

    /**
     * Returns the container's duration in milliseconds, or 0 for an empty path, missing or "null"
     * metadata, or any exception. The retriever is released in every case, and the IOException
     * that release declares is ignored.
     */
    private int getVideoDuration(String videoPath) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        int duration;
        try {
            if (TextUtils.isEmpty(videoPath)) {
                duration = 0;
            } else {
                mmr.setDataSource(videoPath);
                String sTime = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                if (TextUtils.isEmpty(sTime) || "null".equals(sTime)) {
                    duration = 0;
                } else {
                    duration = Integer.parseInt(sTime);
                }
            }
        } catch (Exception ex) {
            AntsLog.E("MediaMetadataRetriever exception " + ex);
            duration = 0;
        } finally {
            try { mmr.release(); } catch (java.io.IOException ignored) { }
        }
        return duration;
    }

    public void notifyVideoSuccess(String videoName, boolean isNeedNotify, SuccessCallback callback) {
        // Passes videoName to the callback only when storage permission is held; otherwise the
        // toast is shown and the callback never runs.
        if (!hasStoragePermission()) {
            showPermissionToast();
            return;
        }
        if (callback != null) {
            callback.onSuccess(videoName);
        }
    }

    public void notifyVideoSuccessWithFlag(String videoName, boolean mayRemuxTS, boolean isNeedNotify, SuccessCallback callback) {
        // Same permission check and callback as notifyVideoSuccess.
        if (!hasStoragePermission()) {
            showPermissionToast();
            return;
        }
        if (callback != null) {
            callback.onSuccess(videoName);
        }
    }

    /**
     * 添加视频到相册，采取回调
     *
     * @param path     视频路径
     * @param callback 回调方法
     */
    public void addVideoToAlbum(String path, AlertCallback callback) {
        // Q and later write through MediaStore and report toExternalPath of the source path; older
        // releases copy into the user media directory and report the copied file's path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            addVideoToMediaStore(path, callback);
        } else {
            AntsLog.d(TAG, "addVideoToAlbum2 srcPath=" + path);
            addVideoToAlbumLegacy(path, callback);
        }
    }

    /**
     * 将文件所在路径转换成外部存储路径
     *
     * @param originPath 原始路径
     */
    public String toExternalPath(String originPath) {
        // Replaces everything up to the first "cache" with the external storage root plus
        // dcimDirName, keeping only the part between that and any second "cache". For example,
        // "/a/cache/v.mp4" splits into "/a/" and "/v.mp4", giving root + "/" + dcimDirName +
        // "/v.mp4". A path without "cache", or one ending right after it, comes back unchanged,
        // and an empty or null path gives "".
        String path = originPath;
        if (TextUtils.isEmpty(originPath)) {
            return "";
        }
        if (path.contains("cache")) {
            String[] arr = path.split("cache");
            if (arr != null && arr.length > 1) {
                path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + FileUtils2.dcimDirName + arr[1];
            }
        }
        return path;
    }

    /**
     * 消息回调
     */
    public interface SuccessCallback {
        void onSuccess(String path);
    }

    public interface DoneCallback {
        void onDone();
    }


}
