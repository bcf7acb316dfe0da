/*
 * Keeps one shared queue of videos found in the app cache and feeds them, one at a time on a
 * worker thread, to a native transcoder from the "transcode" library. Results arrive in
 * notifyFromNative, which moves either the transcoded output or the untouched input into the
 * gallery, updates the transcode state and decides whether the worker takes another entry. The
 * volatile transcoding flag gates the worker loop: the worker clears it at the start of each pass,
 * and something must set it true again for the loop to continue. The Android transcoding service
 * is started around this work and stopped once the queue drains.
 */
package com.dorvania.yicamera.transcode;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.VideoInfo;
import com.dorvania.yicamera.db.GalleryDbManager;
import com.dorvania.yicamera.service.TranscodingService;
import com.dorvania.yicamera.util.AlbumUtil;
import com.dorvania.yicamera.util.FileCopier;
import com.dorvania.yicamera.util.FileUtils2;
import com.getkeepsafe.relinker.ReLinker;
import com.syvolin.log.AntsLog;
import com.syvolin.yiplayer.PlayerModuleManager;
import com.syvolin.yiplayer.alert.AlertCallback;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class Transcoding {
    /**
     * Intent extra key under which startService(String) passes the file path to the service.
     */
    public static String FILE_PATH = "file_path";
    private static final String TAG = "TranscodingService";
    /**
     * True while the worker loop runs; cleared when the loop ends normally or when stopService is
     * called.
     */
    public volatile boolean isThreadRun = false;
    private Intent mForegroundService;
    private TranscodingThread thread;
    /**
     * Loop gate for the worker, written by the worker, by notifyFromNative and by stopService,
     * hence volatile.
     */
    private volatile boolean transcoding = false;
    /**
     * Pending jobs; the worker's take() blocks while this is empty.
     */
    private LinkedBlockingQueue<FileData> FileDataQueue = new LinkedBlockingQueue<>();
    /**
     * Account captured when the singleton is built; the single-path enqueue and removal methods
     * refresh it, but getAllVideoFiles uses whatever value it holds at the time.
     */
    private String userId = UserManager.getInstance().getUser().getUserAccount();
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that first
     * calls getInstance; the delayed database deletes run on that thread.
     */
    private Handler handler = new Handler();

    private static volatile Transcoding instance;

    /**
     * Double-checked locking on the volatile field; native init receives a weak reference to the
     * new object before it is published, and notifyFromNative casts its first argument back to
     * that WeakReference type.
     */
    public static Transcoding getInstance() {
        if (instance == null) {
            synchronized (Transcoding.class) {
                if (instance == null) {
                    Transcoding transcode = new Transcoding();
                    init(new WeakReference<Transcoding>(transcode));
                    instance = transcode;
                }
            }
        }
        return instance;
    }

    private Transcoding() {
    }

    static {
        // Runs when the class is first loaded, so the library is loaded before getInstance calls
        // native init; a load failure is only logged, not rethrown.
        ReLinker.loadLibrary(AntsApplication.getAntsApplication(), "transcode", new ReLinker.LoadListener() {
            @Override
            public void success() {
                AntsLog.d(TAG, "load success");
            }

            @Override
            public void failure(Throwable e) {
                AntsLog.d(TAG, "load faile " + e.getMessage());
            }
        });
    }

    /**
     * Consumes the queue until a pass ends with the flag still false; it blocks in take() between
     * files and returns at once if interrupted.
     */
    private class TranscodingThread extends Thread {
        public TranscodingThread() {
            AntsLog.d(TAG, "开启了 TranscodingThread 线程");
        }

        @Override
        public void run() {
            super.run();
            while (transcoding) {
                try {
                    // Clearing the flag first means each pass ends the loop unless a branch below
                    // or notifyFromNative sets it true again.
                    transcoding = false;
                    isThreadRun = true;
                    FileData transcode = FileDataQueue.take();
                    if (transcode != null) {
                        String input_filepath = transcode.getInputPath();
                        String out_filepath = transcode.getOutputPath();
                        AntsLog.d(TAG, "TranscodingThread input_filepath=" + input_filepath + ",out_filepath=" + out_filepath);
                        File file = new File(input_filepath);
                        // A vanished input is skipped and the loop goes on; the service is stopped
                        // if nothing else is queued.
                        if (!file.exists()) {
                            AntsLog.d(TAG, "TranscodingThread 转码的输入文件不存在");
                            transcoding = true;
                            isStopService();
                            continue;
                        }

                        // States 0 and 1 are the "not yet transcoded or in progress" pair that
                        // isStartTrancodeService also checks; any other state means the file is
                        // treated as done and skipped.
                        int state = GalleryDbManager.getInstance().getVideoInfoDao().getTranscodeStateByPath(input_filepath);
                        AntsLog.d(TAG, "TranscodingThread state=" + state);
                        if (state == 0 || state == 1) {
                            AntsLog.d(TAG, "TranscodingThread 开始进行转码了");
                            // Marks the file as in progress (state 1) before the native call;
                            // afterwards the loop continues only if notifyFromNative has set
                            // transcoding true, which it does while the queue still holds entries.
                            PlayerModuleManager.cameraInterface.updateTranscodeState(1, input_filepath);
                            transcoding(input_filepath, out_filepath);
                        } else {
                            AntsLog.d(TAG, "TranscodingThread 转码已经完成");
                            transcoding = true;
                        }
                    } else {
                        AntsLog.d(TAG, "队列里为空");
                        transcoding = true;
                        isStopService();
                    }
                } catch (InterruptedException e) {
                    AntsLog.d(TAG, "TranscodingThread interrupted");
                    return;
                } catch (Exception e) {
                    AntsLog.d(TAG, "转码线程出现错误e=" + e.toString());
                    transcoding = true;
                    isStopService();
                    e.printStackTrace();
                }
            }
            AntsLog.d(TAG, "转码线程停止");
            isThreadRun = false;
        }
    }

    /**
     * Hands the weak reference to the native side; called once, from getInstance.
     */
    private static native int init(Object weakTranscoding);


    /**
     * The worker ignores the returned int; outcomes are handled in notifyFromNative.
     */
    private static native int transcoding(String input_filepath, String out_filepath);


    /**
     * 被native 调用
     */
    public static void notifyFromNative(Object weakThiz, int code, String reason, String out_path, String input_path) {
        // Code 0 means transcoded, 1 means no transcoding was needed, and anything else is a
        // failure with a reason; in the last two cases the output file is discarded and the
        // original input goes to the gallery instead.
        AntsLog.d(TAG, "c回调了 java方法 code=" + code + ",reason=" + reason + ",out_path=" + out_path + ",input_path=" + input_path);
        if (weakThiz == null) return;
        Transcoding transcode = ((WeakReference<Transcoding>) weakThiz).get();
        if (code == 0) {
            final File file = new File(input_path);
            final File outFile = new File(out_path);
            // If the input disappeared in the meantime, the output is dropped and the method
            // returns early, setting the flag from the queue size but without stopping the
            // service.
            if (!file.exists()) {
                AntsLog.d(TAG, "transcoding 文件为空 或者不存在 return transcode.FileDataQueue.size()=" + transcode.FileDataQueue.size());
                if (outFile.exists()) {
                    outFile.delete();
                }

                if (transcode.FileDataQueue.size() == 0) {
                    transcode.transcoding = false;
                } else {
                    transcode.transcoding = true;
                }
                return;
            }

            AntsLog.d(TAG, "删除源文件input_path=" + input_path);
            // From Q on, the output is added through AlbumUtil and cleanup waits for its callback;
            // the input file and its database row are removed only on success.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                AlbumUtil.getInstance().addVideoToAlbum(out_path, new AlertCallback() {
                    @Override
                    public void onAlertSelected(String galleryFilePath) {
                        AntsLog.d(TAG, "onAddAlbumSuccess filePath=" + galleryFilePath);
                        // The reported path drops the output marker, so an album path ending in
                        // cliptrancode.mp4 is reported as ending in clip.mp4.
                        String newPath = galleryFilePath.replace("trancode", "");
                        AntsLog.d(TAG, "onAddAlbumSuccess newPath=" + newPath);
                        file.delete();
                        transcode.deleteDBVideo(input_path);
                        PlayerModuleManager.cameraInterface.updateTranscodeState(2, newPath);
                    }

                    @Override
                    public void onAlertChanged(String message, String galleryFilePath) {
                        AntsLog.d(TAG, "onAddAlbumError filePath=" + galleryFilePath + ",message=" + message);
                        // On error the returned path goes back into the queue through
                        // updataFileData.
                        transcode.updataFileData(galleryFilePath);
                    }
                });
            } else {
                // Before Q, the output is copied into the user media directory, and both temporary
                // files (once copied) and the database row are removed right away.
                String galleryFilePath = FileCopier.copyToDir(out_path, FileUtils2.getUserMediaDir());
                // When the copy returns null, both files stay on disk, yet the row is still
                // deleted and state 2 is reported with a null path.
                if (galleryFilePath != null) {
                    file.delete();
                    outFile.delete();
                }
                transcode.deleteDBVideo(input_path);
                PlayerModuleManager.cameraInterface.updateTranscodeState(2, galleryFilePath);
            }
        } else if (code == 1) {
            AntsLog.d(TAG, "不需要转码");
            final File outFile = new File(out_path);
            if (outFile.exists()) {
                outFile.delete();
            }
            transcode.addToGallyer(input_path);
        } else {
            AntsLog.d(TAG, "转码失败reason=" + reason);
            final File outFile = new File(out_path);
            if (outFile.exists()) {
                outFile.delete();
            }
            transcode.addToGallyer(input_path);
        }
        AntsLog.d(TAG, "转码完成 transcode.FileDataQueue.size()=" + transcode.FileDataQueue.size());
        // Shared tail for every branch except the early return: an empty queue ends the worker
        // loop and stops the service, otherwise the worker goes on to the next entry.
        if (transcode.FileDataQueue.size() == 0) {
            transcode.transcoding = false;
            transcode.stopService();
        } else {
            transcode.transcoding = true;
        }
    }

    /**
     * Moves an untranscoded input into the gallery and reports state 2 for its gallery path; the
     * input's database row is deleted 500 ms later on the handler's thread.
     */
    private void addToGallyer(String input_path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            AlbumUtil.getInstance().addVideoToAlbum(input_path, new AlertCallback() {
                @Override
                public void onAlertSelected(String galleryFilePath) {
                    AntsLog.d(TAG, "onAddAlbumSuccess filePath=" + galleryFilePath);
                    PlayerModuleManager.cameraInterface.updateTranscodeState(2, galleryFilePath);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            deleteDBVideo(input_path);
                        }
                    }, 500);
                }

                @Override
                public void onAlertChanged(String message, String galleryFilePath) {
                    // Unlike the output case in notifyFromNative, a failed album add here is only
                    // logged; the row and the state are left as they were.
                    AntsLog.d(TAG, "onAddAlbumError filePath=" + galleryFilePath + ",message=" + message);
                }
            });
        } else {
            String galleryFilePath = FileCopier.copyToDir(input_path, FileUtils2.getUserMediaDir());
            File inputFile = new File(input_path);
            // Before Q the input is deleted only when the copy produced a path, while state 2 is
            // reported either way.
            if (galleryFilePath != null && inputFile.exists()) {
                inputFile.delete();
            }
            PlayerModuleManager.cameraInterface.updateTranscodeState(2, galleryFilePath);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    deleteDBVideo(input_path);
                }
            }, 500);
        }
    }

    private void deleteDBVideo(String path) {
        AntsLog.d(TAG, "deleteDBVideo path=" + path);
        GalleryDbManager.getInstance().getVideoInfoDao().deleteByPath(path);
    }

    /**
     * Resets a half-finished job: the original input goes back to state 0, and the output file and
     * its database row are removed so the input is transcoded again. Nothing happens if either
     * path is empty.
     */
    private void updataGallyer(String input_path, String out_path) {
        AntsLog.d(TAG, "updataGallyer out_path=" + out_path + ",input_path=" + input_path);
        if (!TextUtils.isEmpty(out_path) && !TextUtils.isEmpty(input_path)) {
            PlayerModuleManager.cameraInterface.updateTranscodeState(0, input_path);
            File out_file = new File(out_path);
            deleteDBVideo(out_path);
            if (out_file.exists()) {
                out_file.delete();
            }
        }
    }


    /**
     * 查询数据库中是否有未转码或转码中的文件
     */
    private boolean isStartTrancodeService() {
        // Only cache entries in state 0 or 1 count, and the first match decides; a matching path
        // with the trancode marker is an output, so its input (marker stripped) is reset through
        // updataGallyer before returning true.
        List<VideoInfo> videoList = AlbumUtil.getInstance().loadVideos(true);
        if (videoList != null && videoList.size() > 0) {
            for (int i = 0; i < videoList.size(); i++) {
                String file_path = videoList.get(i).filePath;
                int transcode_state = videoList.get(i).transcodeState;
                if (file_path != null && file_path.contains("cache")) {
                    if ((transcode_state == 0) || (transcode_state == 1)) {
                        AntsLog.d(TAG, "数据库里有未转码 或转码中可文件,开启转码服务");
                        if (file_path.contains("trancode")) {
                            AntsLog.d(TAG, "目录中含有转码后的文件，直接删除转码后文件，重新转码");
                            updataGallyer(file_path.replace("trancode", ""), file_path);
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Starts the service only while the database still has pending cache videos; from O onward it
     * uses a foreground start.
     */
    public void startService() {
        AntsLog.d(TAG, "startService");
        if (isStartTrancodeService()) {
            mForegroundService = new Intent(AntsApplication.getAntsApplication(), com.dorvania.yicamera.service.TranscodingService.class);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                AntsApplication.getAntsApplication().startService(mForegroundService);
            } else {
                AntsApplication.getAntsApplication().startForegroundService(mForegroundService);
            }
        }
    }

    /**
     * Starts the service unconditionally and replaces the stored intent, which stopService later
     * reuses.
     */
    public void startService(String filePath) {
        mForegroundService = new Intent(AntsApplication.getAntsApplication(), TranscodingService.class);
        mForegroundService.putExtra(FILE_PATH, filePath);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            AntsApplication.getAntsApplication().startService(mForegroundService);
        } else {
            AntsApplication.getAntsApplication().startForegroundService(mForegroundService);
        }
    }

    /**
     * Reuses the last start intent or builds a fresh one; clearing transcoding makes the worker
     * leave its loop at its next check.
     */
    public void stopService() {
        AntsLog.d(TAG, "stopService.......");
        if (mForegroundService == null) {
            mForegroundService = new Intent(AntsApplication.getAntsApplication(), com.dorvania.yicamera.service.TranscodingService.class);
        }

        AntsApplication.getAntsApplication().stopService(mForegroundService);
        transcoding = false;
        isThreadRun = false;
    }

    /**
     * Removes the queued entry equal to a FileData rebuilt from the path, its derived output path,
     * the current account and the stripped path; empty paths are ignored and exceptions are
     * swallowed.
     */
    public void removeFileData(String filePath) {
        try {
            if (TextUtils.isEmpty(filePath))
                return;
            userId = UserManager.getInstance().getUser().getUserAccount();
            String galleryFilePath = getCommonPath(filePath);
            String out_path = galleryFilePath + "trancode.mp4";
            FileData transcode = new FileData(filePath, out_path, userId, galleryFilePath);
            FileDataQueue.remove(transcode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the same rebuild-and-remove to each path, without the empty check or the try block
     * of the single-path version.
     */
    public void removeFileData(ArrayList<String> removeFileDatas) {
        for (int i = 0; i < removeFileDatas.size(); i++) {
            userId = UserManager.getInstance().getUser().getUserAccount();
            String galleryFilePath = getCommonPath(removeFileDatas.get(i));
            String out_path = galleryFilePath + "trancode.mp4";
            FileData transcode = new FileData(removeFileDatas.get(i), out_path, userId, galleryFilePath);
            FileDataQueue.remove(transcode);
        }
    }

    /**
     * Enqueues a path unless it matches the input path at the head; entries further back are not
     * compared, so with queue [a, b], adding b gives [a, b, b].
     */
    public void updataFileData(String filePath) {
        try {
            if (TextUtils.isEmpty(filePath))
                return;
            AntsLog.d(TAG, "updataFileData filepath");
            userId = UserManager.getInstance().getUser().getUserAccount();
            String galleryFilePath = getCommonPath(filePath);
            String out_path = galleryFilePath + "trancode.mp4";
            AntsLog.d(TAG, "updataFileData FileDataQueue.size()=" + FileDataQueue.size());
            if (FileDataQueue.size() == 0) {
                AntsLog.d(TAG, "updataFileData put ");
                FileDataQueue.put(new FileData(filePath, out_path, userId, galleryFilePath));
            } else {
                FileData head = FileDataQueue.peek();
                String elementFilePath = head == null ? null : head.getInputPath();
                AntsLog.d(TAG, "updataFileData elementFilePath=" + elementFilePath);
                if (!filePath.equals(elementFilePath)) {
                    AntsLog.d(TAG, "FileDataQueue put元素");
                    FileDataQueue.put(new FileData(filePath, out_path, userId, galleryFilePath));
                } else {
                    AntsLog.d(TAG, "FileDataQueue 元素重复了");
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Strips every ".mp4" occurrence, not only the suffix; callers append "trancode.mp4", so
     * /cache/v.mp4 gets the output path /cache/vtrancode.mp4.
     */
    public String getCommonPath(String filePath) {
        String newPath = filePath.replace(".mp4", "");
        AntsLog.d(TAG, "getCommonPath newPath=" + newPath);
        return newPath;
    }

    /**
     * Walks the tree depth first and puts every path ending in .mp4 straight into the queue, with
     * no duplicate check.
     */
    public void getAllVideoFiles(File dir) {
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file != null && file.getAbsolutePath().endsWith(".mp4")) {
                try {
                    AntsLog.d(TAG, "getAllVideoFiles file.getAbsolutePath()=" + file.getAbsolutePath());
                    String galleryFilePath = getCommonPath(file.getAbsolutePath());
                    String out_path = galleryFilePath + "trancode.mp4";
                    AntsLog.d(TAG, "getAllVideoFiles put filedata");
                    FileDataQueue.put(new FileData(file.getAbsolutePath(), out_path, userId, galleryFilePath));
                    AntsLog.d(TAG, "getAllVideoFiles FileDataQueue.size=" + FileDataQueue.size());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (file.isDirectory()) {
                getAllVideoFiles(file);
            }
        }
    }

    /**
     * Scans the app cache, then replaces any running worker, whose interrupt ends it through its
     * InterruptedException path. The new worker loops only if transcoding is already true, so
     * setTranscoding(true) must come before this call.
     */
    public void startTranscoding() {
        try {
            String file_dir = FileUtils2.getAppCacheDir(AntsApplication.getInstance());
            File dir = new File(file_dir);
            getAllVideoFiles(dir);
            if (thread != null) {
                thread.interrupt();
            }
            thread = null;
            thread = new TranscodingThread();
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells local receivers registered for the gallery update action to refresh, sending through
     * the application's base context.
     */
    public void updataVideoData() {
        AntsLog.d(TAG, "updataVideoData");
        Intent intent = new Intent();
        intent.setAction("ants.gallery.operation.update");
        LocalBroadcastManager.getInstance(AntsApplication.getInstance().getBaseContext()).sendBroadcast(intent);
    }

    /**
     * Sets the worker's loop gate; startTranscoding depends on it being true beforehand.
     */
    public void setTranscoding(boolean after) {
        this.transcoding = after;
    }

    public boolean isTranscoding() {
        return transcoding;
    }

    /**
     * Stops the service only when nothing is queued, leaving it running while work remains.
     */
    public void isStopService() {
        AntsLog.d(TAG, "isStopService FileDataQueue.size()" + FileDataQueue.size());
        if (FileDataQueue != null && FileDataQueue.size() == 0) {
            stopService();
        }
    }
}
