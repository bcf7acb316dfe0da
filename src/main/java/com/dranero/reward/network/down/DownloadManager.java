/*
 * Process-wide registry that starts and tracks file downloads. addDownloadTask wraps a
 * DownloadInfo in a DownloadTask, stores it under a key built from the id and file name, and runs
 * it on AsyncTask's thread pool. Each task removes itself through delDownTask when it finishes,
 * and recycleAllTask cancels everything at once.
 */
package com.dranero.reward.network.down;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class DownloadManager {

    private static final DownloadManager downLoadManager = new DownloadManager();
    private ConcurrentMap<String, DownloadTask> concurrentMap = new ConcurrentHashMap<String, DownloadTask>();
    
    private DownloadFileListener downloadFileListener;

    public static DownloadManager getInstance() {
        return downLoadManager;
    }

    public boolean addDownloadTask(DownloadInfo downLoadInfo, Context context) {
        return addDownloadTask(downLoadInfo,context,null);
    }

    public boolean addDownloadTask(DownloadInfo downLoadInfo, Context context ,Handler handler) {
        if(downloadFileListener == null){
            downLoadManager.setDownloadFileCallback(DownloadFileImp.getInstance(context));
        }
        if (downLoadInfo == null)
            return false;
        // At most four downloads are kept at a time; a fifth request shows a toast and is refused
        // with false.
        if (concurrentMap.size() < 4) {
            DownloadTask downLoadTask = new DownloadTask(downLoadInfo, context,handler);
            // The long id and the file name are concatenated as text, so id 7 with file a.apk
            // gives key 7a.apk. A repeat of the same pair replaces the earlier entry.
            concurrentMap.put((downLoadInfo.getId() + downLoadInfo.getFileName()), downLoadTask);
            // Running on the shared thread pool lets several downloads progress in parallel
            // instead of one after another.
            downLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        } else {
            Toast.makeText(context,"请先完成当前任务吧!",Toast.LENGTH_SHORT).show();
            return false;
        }
    }


    public void delDownTask(DownloadInfo downLoadInfo) {
        DownloadTask downLoadTask = concurrentMap.get(downLoadInfo.getId() + downLoadInfo.getFileName());
        if (downLoadTask != null)
            downLoadTask.cancel(true);
        concurrentMap.remove(downLoadInfo.getId() + downLoadInfo.getFileName());
    }

    public DownloadFileListener getDownloadFileListener() {
        return downloadFileListener;
    }

    public void recycleAllTask() {
        // cancel(true) may interrupt each running task before the map is emptied; AsyncTask then
        // calls onCancelled rather than onPostExecute for those tasks.
        for (Map.Entry<String, DownloadTask> entry : concurrentMap.entrySet()) entry.getValue().cancel(true);
        concurrentMap.clear();

    }

    public void setDownloadFileCallback(DownloadFileListener downloadFileListener) {
        this.downloadFileListener = downloadFileListener;
    }
}
