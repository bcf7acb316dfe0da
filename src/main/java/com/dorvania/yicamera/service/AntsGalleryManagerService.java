/*
 * Keeps a database of the MP4 videos under the user media directory in step with the files on
 * disk. Each start command scans the directory recursively and reuses stored rows whose path
 * matches. Files with no stored row get a new entry built from their metadata, and the whole list
 * is posted for a batch insert unless transcoding is open. Thumbnail files that no entry
 * references are then deleted. A local broadcast receiver deletes rows by path or id, or records a
 * per-file state in fileStates and re-inserts that file. All database writes go through the
 * handler, so they run on the looper of the thread that created the service.
 */
package com.dorvania.yicamera.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorvania.yicamera.bean.VideoInfo;
import com.dorvania.yicamera.db.GalleryDbManager;
import com.dorvania.yicamera.gallery.GalleryMessageController;
import com.dorvania.yicamera.region.RuntimeFlags;
import com.dorvania.yicamera.util.FileUtils2;
import com.syvolin.log.AntsLog;
import com.syvolin.yiplayer.ui.PlayerFragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class AntsGalleryManagerService extends Service {
    private static final String TAG = "AntsGalleryManagerService";
    /**
     * Int extra holding the state stored in fileStates for EXTRA_FILE_PATH when EXTRA_DB_OPT is
     * DB_OPT_CODE_1003; if it is absent, 0 is stored.
     */
    public static final String EXTRA_DB_STATE= "msg_gallery_db_state";
    public static final String EXTRA_FILE_PATH= "MSG_FILE_PATH";
    public static final String EXTRA_FILE_ID= "MSG_FILE_ID";
    public static final String EXTRA_DB_OPT= "msg_gallery_db_opt";

    /**
     * Values of EXTRA_DB_OPT: 1001 is accepted and ignored, 1002 deletes a row and 1003 records a
     * state and re-inserts the file.
     */
    public static final int DB_OPT_CODE_1001=1001;
    public static final int DB_OPT_CODE_1002=1002;
    public static final int DB_OPT_CODE_1003=1003;
    public static final String ACTION_GALLERY_OPERATION="ants.gallery.operation";
    /**
     * Created under the media directory, so the recursive scan also walks it; its files are
     * dropped by the MP4 name filter.
     */
    public static final String THUMBNAIL_DIR_NAME=".thumbnails";
    public static final int MSG_REFRESH_LIST  = 1;
    public static final int MSG_UPDATE_DB_KEY = 2;
    public static final int MSG_INSERT_VIDEO= 3;

    private GalleryReceiver galleryReceiver;
    /**
     * Rebuilt by each scan and read when MSG_REFRESH_LIST is handled and during thumbnail cleanup;
     * copy-on-write lets insertAll iterate a stable snapshot while the list changes.
     */
    CopyOnWriteArrayList<VideoInfo> videoList= new CopyOnWriteArrayList<>();
    /**
     * Maps a file path to the last state received for it; entries are only added or overwritten,
     * and the synchronized wrapper covers the receiver writing while a posted runnable reads.
     */
    private Map<String, Integer> fileStates = Collections.synchronizedMap(new HashMap<String, Integer>());
    private String mediaDirectory;
    private String thumbnailDir;

    /**
     * Handler() with no looper argument binds to the creating thread's looper, which for a Service
     * is the main thread, so every database write runs in sequence there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_LIST:
                    // An empty scan writes nothing, so stored rows are left as they are.
                    if(videoList.size()>0){
                        GalleryDbManager.getInstance().getVideoInfoDao().insertAll(videoList);
                    }
                    break;
                case MSG_UPDATE_DB_KEY:
                    // arg1 picks the column and obj must have the matching type: a String path for
                    // 1, an Integer id for 2, otherwise the cast throws.
                    if(msg.arg1==1){
                        String vfKey=(String)msg.obj;
                        GalleryDbManager.getInstance().getVideoInfoDao();
                        GalleryDbManager.getInstance().getVideoInfoDao().deleteByColumn("video_file_path",vfKey);
                    }else if(msg.arg1==2){
                        int vIdKey=(Integer)msg.obj;
                        GalleryDbManager.getInstance().getVideoInfoDao();
                        // The id is matched as text, e.g. 42 becomes "42".
                        GalleryDbManager.getInstance().getVideoInfoDao().deleteByColumn("video_file_id",""+vIdKey);
                    }
                    break;
                case MSG_INSERT_VIDEO:
                    GalleryDbManager.getInstance().getVideoInfoDao().insertOrReplace((VideoInfo)msg.obj);
                    break;
            }
        }
    };

    /**
     * Metadata is read only inside the try; if the retriever fails, duration and thumbnailName
     * keep their VideoInfo defaults, but the time, path and state fields are still filled in
     * below.
     */
    private VideoInfo buildVideoInfo(String file) {
        VideoInfo videoInfo = new VideoInfo();
        File f = new File(file);
        FFmpegMediaMetadataRetriever mediaMetadataRetriever = new FFmpegMediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(file);
            String time = mediaMetadataRetriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION);
            String adType = mediaMetadataRetriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_GENRE);
            int duration = 0;

            if (!TextUtils.isEmpty(time)) {
                // A non-numeric duration throws NumberFormatException, which the catch below logs.
                duration = Integer.valueOf(time);
            }

            // Durations under one second are raised to 1000 ms, so "450" and a missing duration
            // both give 1000.
            if (duration < 1000) {
                duration = 1000;
            }

            videoInfo.duration = duration;
            videoInfo.thumbnailName = adType;
        } catch (Exception ex) {
            AntsLog.d("AntsGalleryManagerService", "updateVideoInfo Exception:" + ex);
        } finally {
            mediaMetadataRetriever.release();
        }

        // File.lastModified returns 0 for a missing file, which dates the entry at the epoch.
        videoInfo.createTime = f.lastModified();
        videoInfo.filePath= file;

        Date date = new Date(videoInfo.createTime);
        // Only the display string changes with the test flag; modifiedTime below always uses a
        // fixed pattern.
        SimpleDateFormat format = RuntimeFlags.testModeEnabled ? new SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
                : new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        videoInfo.createDate = format.format(date);

        SimpleDateFormat format2 = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        // Keeps the first eight digits, the yyyyMMdd part, as a long that sorts by calendar day
        // and drops the time of day.
        videoInfo.modifiedTime=Long.valueOf(format2.format(date).substring(0,8));
        // No state broadcast received for the path leaves the state at 0.
        Integer recorderStatus = fileStates.get(file);
        videoInfo.transcodeState= recorderStatus == null ? 0 : recorderStatus;
        // Reflects whether transcoding is open at build time, stored as 1 or 0.
        videoInfo.transcodeService= PlayerFragment.isOpenTranscoding()?1:0;
        return videoInfo;
    }

    /**
     * Walks depth-first and returns absolute paths of files only, never of directories; a null
     * listFiles result, from a non-directory or an I/O error, gives an empty list.
     */
    private List<String> listFilesRecursive(File dir) {
        File[] files = dir.listFiles();
        List<String> result = new LinkedList<String>();
        if (files == null || files.length == 0) {
            return result;
        } else {
            for (File file : files) {
                if (file.isDirectory()) {
                    result.addAll(listFilesRecursive(file));
                } else {
                    AntsLog.d(TAG, "file==>" + file.getAbsolutePath());
                    result.add(file.getAbsolutePath());
                }
            }
            return result;
        }
    }

    /**
     * Registered with LocalBroadcastManager, so it only receives broadcasts sent inside this
     * process.
     */
    private class GalleryReceiver extends BroadcastReceiver {
        public static final String TAG = "AntsGalleryManagerReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action= intent.getAction();
            int dbOpt;
            if(ACTION_GALLERY_OPERATION.equals(action)){
                // A missing extra gives -1, which falls through to the default case and is
                // ignored.
                dbOpt= intent.getIntExtra(EXTRA_DB_OPT,-1);
                switch (dbOpt){
                    case DB_OPT_CODE_1001:
                        break;
                    case DB_OPT_CODE_1002:
                        handleDbOperation(intent);
                        break;
                    case DB_OPT_CODE_1003:
                        handleDbState(intent);
                        break;
                    default:
                }
            }
        }

        /**
         * The state is stored before the path is checked, so an empty or missing path still gets a
         * map entry; buildVideoInfo runs inside the posted runnable and so picks up the state
         * stored here.
         */
        private void handleDbState(Intent intent) {
            final String filePath= intent.getStringExtra(EXTRA_FILE_PATH);
            int recorderStatus= intent.getIntExtra(EXTRA_DB_STATE,0);
            fileStates.put(filePath,recorderStatus);
            if(!TextUtils.isEmpty(filePath)){
                File file= new File(filePath);
                if(file.exists()){
                    GalleryMessageController.getInstance(getApplication()).postForeground(TAG, null, new Runnable() {
                        @Override
                        public void run() {
                            Message message= Message.obtain();
                            message.what= MSG_INSERT_VIDEO;
                            message.obj= buildVideoInfo(filePath);
                            // The built entry goes back to the handler so the insertOrReplace runs
                            // on its thread like the other writes.
                            handler.sendMessage(message);
                        }
                    });
                }else{
                    AntsLog.d(TAG,"receive path is not exist");
                }
            }
        }

        /**
         * A non-empty path takes priority over the id, and with neither present nothing is posted.
         */
        private void handleDbOperation(Intent intent) {
            String filePath= intent.getStringExtra(EXTRA_FILE_PATH);
            int fileId= intent.getIntExtra(EXTRA_FILE_ID,-1);
            if(!TextUtils.isEmpty(filePath)){
                postMessage(MSG_UPDATE_DB_KEY,1,0,filePath);
            }else if(fileId!=-1){
                postMessage(MSG_UPDATE_DB_KEY,2,0,fileId);
            }
        }
    }
    public synchronized AntsGalleryManagerService getInstance(){
        return this;
    }

    /**
     * Wraps the arguments in a pooled Message and queues it on the handler; callable from any
     * thread.
     */
    public void postMessage(int handlerMessageType, int arg1, int arg2, Object message){
        Message msg = Message.obtain();
        msg.what = handlerMessageType;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    public IBinder onBind(Intent intent) {
        AntsLog.d(TAG, "onBind - Thread ID = " + Thread.currentThread().getId());
        // Returning null means the service cannot be bound and only runs through start commands.
        return null;
    }

    public void onCreate() {
        galleryReceiver= new GalleryReceiver();
        IntentFilter intentFilter= new IntentFilter();
        intentFilter.addAction(ACTION_GALLERY_OPERATION);
        // The receiver stays registered for the life of the service and is removed in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(galleryReceiver, intentFilter);
        AntsLog.d(TAG, "onCreate - Thread ID = " + Thread.currentThread().getId());
        super.onCreate();
    }

    public void onDestroy() {
        AntsLog.d(TAG, "onDestroy - Thread ID = " + Thread.currentThread().getId());
        if(null!=galleryReceiver){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(galleryReceiver);
        }
        // Restart the service on devices below Android O
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            startService(new Intent(getApplicationContext(), AntsGalleryManagerService.class));
        }
        super.onDestroy();
    }

    /**
     * Every start command triggers a full rescan; with an empty media directory it only returns
     * the default start mode.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        AntsLog.d(TAG, "onStartCommand - startId = " + startId + ", Thread ID = " + Thread.currentThread().getId() + " flags=" + flags);
        AntsLog.d(TAG, "onStartCommand - MediaDirectory = " + FileUtils2.getUserMediaDir());

        mediaDirectory = FileUtils2.getUserMediaDir();
        if (!TextUtils.isEmpty(mediaDirectory)) {
            thumbnailDir= mediaDirectory+ File.separator+THUMBNAIL_DIR_NAME;
            File thumnailDir= new File(thumbnailDir);
            if(!thumnailDir.exists()){
                AntsLog.d(TAG, "onStartCommand - !file.exists()");
                thumnailDir.mkdirs();
            }

            // Stored rows are read on the calling thread before the posted scan, so the scan
            // matches against this snapshot.
            List<VideoInfo> data= GalleryDbManager.getInstance().getVideoInfoDao().queryAllVideoInfos(false);
            GalleryMessageController.getInstance(getApplication()).postForeground(TAG, null, new Runnable() {
                @Override
                public void run() {
                    AntsLog.d(TAG, "onStartCommand - !file.exists() mediaDirectory=" + mediaDirectory);
                    File file = new File(mediaDirectory);
                    List<String> mFiles = listFilesRecursive(file);
                    // Cleared before the rebuild so files removed from disk drop out of the list.
                    videoList.clear();

                    for (int i = 0; i < mFiles.size(); i++) {
                        String fileStr = mFiles.get(i);
                        AntsLog.d(TAG, "mFiles["+i+"]=" + fileStr);
                        // Matches a name that ends in any one character followed by mp4 in any
                        // letter case, so "a.mP4" matches, and since the dot is unescaped "xmp4"
                        // does too.
                        Pattern pattern = Pattern.compile(".(mp|MP|mP|Mp)4$");
                        if(pattern.matcher(fileStr).find()){
                            boolean isExist= false;
                            // The first stored row whose path equals the file is copied unchanged,
                            // so its duration and states are not re-read from the file; with no
                            // stored rows every file is built from its metadata.
                            if (data.size()!=0){
                                for (int j = 0; j < data.size(); j++) {
                                    VideoInfo videoInfo= data.get(j);
                                    if (videoInfo.filePath.equals(fileStr)) {
                                        VideoInfo newInfo= new VideoInfo();
                                        newInfo.id= videoInfo.id;
                                        newInfo.modifiedTime=videoInfo.modifiedTime;
                                        newInfo.filePath=videoInfo.filePath;
                                        newInfo.createDate=videoInfo.createDate;
                                        newInfo.createTime=videoInfo.createTime;
                                        newInfo.thumbnailPath=videoInfo.thumbnailPath;
                                        newInfo.duration=videoInfo.duration;
                                        newInfo.thumbnailName=videoInfo.thumbnailName;
                                        newInfo.transcodeState=videoInfo.transcodeState;
                                        newInfo.transcodeService=videoInfo.transcodeService;
                                        videoList.add(newInfo);
                                        isExist= true;
                                        break;
                                    }
                                }
                                if(!isExist){
                                    videoList.add(buildVideoInfo(fileStr));
                                }
                            }else{
                                videoList.add(buildVideoInfo(fileStr));
                            }
                        }
                    }
                    // While transcoding is open the rebuilt list is kept in memory but not written
                    // to the database.
                    if(!PlayerFragment.isOpenTranscoding()){
                        postMessage(MSG_REFRESH_LIST,0,0,null);
                    }

                    // Delete thumbnails that no longer belong to any video
                    if(!TextUtils.isEmpty(thumbnailDir)){
                        File thumnailDir= new File(thumbnailDir);
                        if(thumnailDir.exists()){
                            List<String> thumnails= listFilesRecursive(thumnailDir);
                            for (int i = 0; i < thumnails.size(); i++) {
                                boolean findThumnails= false;
                                String thumnailPath= thumnails.get(i);
                                for (int j=0;j<videoList.size();j++){
                                    // A thumbnail survives only if its path exactly equals some
                                    // entry's thumbnailPath; here thumbnailPath is only carried
                                    // over from stored rows, since buildVideoInfo does not set it.
                                    if(!TextUtils.isEmpty(thumnailPath)&&thumnailPath.equals(videoList.get(j).thumbnailPath)){
                                        findThumnails=true;
                                        break;
                                    }
                                }
                                if(!findThumnails){
                                    File tFile= new File(thumnailPath);
                                    // Only regular files are deleted; subdirectories stay, though
                                    // their files were listed and checked above.
                                    if(tFile.isFile())
                                        tFile.delete();
                                }
                            }
                        }
                    }
                }
            });
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public boolean onUnbind(Intent intent) {
        AntsLog.d(TAG, "onUnbind - Thread ID = " + Thread.currentThread().getId());
        return super.onUnbind(intent);
    }
}
