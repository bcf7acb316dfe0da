/*
 * Coordinates APK downloads through one shared instance and shows their progress as notifications.
 * download builds a DownloadInfo, rejects a URL whose MD5 is already in downloadList, and hands
 * the task to DownloadManager. It then registers a NotifyThread in the static notifyList, keyed by
 * task id, and starts it. That thread reposts a progress notification every 100 ms until its flag
 * is cleared. finishedDownload leads through notifyDownloaded to NotifyThread.finish, which
 * installs the APK; notifyCancle stops the thread and deletes the partial file.
 */
package com.dranero.reward.network.down;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.dranero.reward.util.ApkFileUtils;
import com.dranero.reward.util.EmarLogger;
import com.dranero.reward.util.SdcardUtil;
import com.dranero.reward.util.SecurityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

public class NotifyDownloadManager {
    private static final String TAG = "NotifyDownloadManager";
    /**
     * Created eagerly and shared; every getInstance overload overwrites its context, and its
     * handler or index when given, so the most recent caller's values win.
     */
    private static final NotifyDownloadManager instance = new NotifyDownloadManager();
    /**
     * MD5 hashes of URLs still in flight: download adds one, while finishedDownload and
     * notifyCancle remove it, so a URL can be queued again only after one of those runs.
     */
    private List<String> downloadList = new ArrayList<>();
    /**
     * Static and keyed by DownloadInfo id, so every caller shares it; Hashtable synchronizes each
     * call, and notifyDownloaded also holds its lock while removing.
     */
    static final Hashtable<Long, NotifyThread> notifyList = new Hashtable<>();
    private Context context;
    /**
     * Read only by notifyCancle, which sends the cancelled download's name to it as msg.obj.
     */
    private Handler handler;
    private String indexValue;
    private String catagory;

    public static class NotifyThread extends Thread {
        private NotificationManager nfm;
        /**
         * run checks this after each refresh; finish and notifyCancle clear it to end the loop.
         */
        public boolean notifyRunningFlag = true;
        public  DownloadInfo wallInfo;
        private Context context;

        public NotifyThread(Context context, DownloadInfo wallInfo) {
            this.context = context;
            this.wallInfo = wallInfo;
            nfm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        /**
         * Reached only through notifyDownloaded after the thread has left notifyList: it stops the
         * loop, marks state 2 and runs chmod when the destination contains /data/, then installs;
         * any exception is printed and swallowed.
         */
        private void finish() {
            try {
                notifyRunningFlag = false;
                if (wallInfo.getDownloadState() != 2) {
                    wallInfo.setDownloadState(2);
                }
                if (wallInfo.getDestination().contains("/data/")) {
                    // Two separate chmod commands run: the first on the destination, the second on
                    // destination and file name joined with no separator.
                    String cAddDd = "chmod 775 " + wallInfo.getDestination();
                    try {
                        Runtime.getRuntime().exec(cAddDd);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String cAdd = "chmod 775 " + wallInfo.getDestination() + wallInfo.getFileName();
                    try {
                        Runtime.getRuntime().exec(cAdd);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                NotifyDownloadManager.installApk(context, wallInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public DownloadInfo getWallInfo() {
            return wallInfo;
        }

        @Override
        public void run() {
            try {
                Notification.Builder builder;
                // From Android O a notification needs a channel; creating an existing channel
                // again keeps it, so each thread may call this.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel("download", "下载",
                            NotificationManager.IMPORTANCE_LOW);
                    nfm.createNotificationChannel(channel);
                    builder = new Notification.Builder(context,"download");
                }else {
                    builder = new Notification.Builder(context);
                }
                builder.setSmallIcon(android.R.drawable.stat_sys_download);
                builder.setAutoCancel(true);
                // The DownloadInfo hash code is both the notification id and the PendingIntent
                // request code, so each download has its own notification, and FLAG_UPDATE_CURRENT
                // refreshes only its own extras.
                int appId = wallInfo.hashCode();
                Intent intent = new Intent("com.dranero.escore.sdk.NOTIFY_DOWNLOADING_CANCEL");
                Bundle data = new Bundle();
                data.putInt("notify_downloading_id", appId);
                intent.putExtras(data);
                // Tapping the notification broadcasts this intent with the clear-all marker and
                // this download's id.
                Intent intentAll = new Intent("com.dranero.escore.sdk.NOTIFY_CANCEL");
                Bundle dataAll = new Bundle();
                dataAll.putString("notify_clear", "notify_clear_all");
                dataAll.putInt("notify_clear_id", appId);
                intentAll.putExtras(dataAll);
                PendingIntent mPi = PendingIntent.getBroadcast(context, appId, intentAll, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(mPi);
                builder.setOnlyAlertOnce(true);
                // Each pass sleeps, posts, then checks the flag, so one more update is posted
                // after the flag drops; the cancel below then removes the notification.
                while (true) {
                    SystemClock.sleep(100);
                    String msg = "正在下载, 当前已下载" + wallInfo.getPercent() + "%";
                    builder.setContentTitle(wallInfo.getName()).setContentText(msg);
                    nfm.notify(appId, builder.getNotification());
                    if (!notifyRunningFlag) {
                        break;
                    }
                }
                if (!notifyRunningFlag) {
                    nfm.cancel(appId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each call gets a random UUID plus .apk as its file name, so two downloads of one URL write
     * different files; the directory comes from SdcardUtil and the display name is fixed.
     */
    public static DownloadInfo adInfo2DownloadInfo(Context context, String downloadUrl) {
        DownloadInfo wallInfo = new DownloadInfo();
        wallInfo.setUrl(downloadUrl);
        String uuid = UUID.randomUUID().toString();
        wallInfo.setFileName(uuid + ".apk");
        String appDownloadPath = SdcardUtil.getAppDownloadPath(context);
        wallInfo.setDestination(appDownloadPath);
        wallInfo.setName("易购宝贝");

        return wallInfo;
    }

    /**
     * @param wallInfo 移除下载的任务
     */
    public static void deleteDownloadingTask(DownloadInfo wallInfo) {
        try {
            String destination = wallInfo.getDestination();
            String fileName = wallInfo.getFileName();
            String localUrl = destination + fileName;
            ApkFileUtils.deleteApkFile(localUrl);
            DownloadManager.getInstance().delDownTask(wallInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null handler keeps the one set earlier, while the context is always replaced; the other
     * two overloads follow the same rule and also set the index, or the index and category.
     */
    public static NotifyDownloadManager getInstance(Context context, Handler handler) {
        if (handler != null) {
            instance.setHandler(handler);
        }
        instance.setContext(context);
        return instance;
    }

    public static NotifyDownloadManager getInstance(Context context, Handler handler, String indexValue) {
        if (handler != null) {
            instance.setHandler(handler);
        }
        instance.setIndexValue(indexValue);
        instance.setContext(context);
        return instance;
    }

    public static NotifyDownloadManager getInstance(Context context, Handler handler, String indexValue, String catagory) {
        if (handler != null) {
            instance.setHandler(handler);
        }
        instance.setContext(context);
        instance.setIndexValue(indexValue);
        instance.setCatagory(catagory);
        return instance;
    }

    /**
     * Returns false for null; otherwise joins the parts with File.separator (destination dir and
     * f.apk give dir/f.apk) and returns what ApkFileUtils.installApk reports.
     */
    public static boolean installApk(Context context, DownloadInfo wallInfo) {
        if (wallInfo == null) {
            return false;
        }
        String destination = wallInfo.getDestination();
        String fileName = wallInfo.getFileName();
        String localFileName = destination + File.separator + fileName;
        EmarLogger.d(TAG, "localFileName=" + localFileName);
        return ApkFileUtils.installApk(context, localFileName);
    }

    /**
     * The thread is registered even when silent, replacing any earlier one with the same id, so
     * notifyDownloaded can still run finish; only a non-silent call toasts and starts the progress
     * loop.
     */
    public static void notifyDownload(Context context, DownloadInfo wallInfo, boolean sliently) {
        final NotifyThread notifyThread = new NotifyThread(context, wallInfo);
        notifyList.put(wallInfo.getId(), notifyThread);
        if (!sliently) {
            String aliasName = wallInfo.getName();
            if (aliasName == null) {
                aliasName = "";
            }
            Toast.makeText(context, aliasName + "准备下载, 请稍候...", Toast.LENGTH_SHORT).show();
            notifyThread.start();
        }
    }

    /**
     * remove runs under the lock, so a second completion report for the same id finds nothing and
     * finish runs at most once per registered thread.
     */
    public static void notifyDownloaded(long appId) {
        if (notifyList != null) {
            synchronized (notifyList) {
                if (notifyList.size() > 0) {
                    NotifyThread nThread = notifyList.remove(appId);
                    if (nThread != null) {
                        nThread.finish();
                    }
                }
            }
        }
    }

    /**
     * 下载
     */
    public boolean download(Context activity, String downLoadUrl, DownloadFinishNotifyListener listener) {
        DownloadInfo downloadInfo = adInfo2DownloadInfo(activity, downLoadUrl);
        if (downloadInfo == null) {
            return false;
        }
        //解决重复下载
        try {
            // On an empty list the hash is added with no scan; otherwise the loop returns early on
            // a match.
            if (downloadList != null && downloadList.size() == 0) {
                downloadList.add(SecurityUtils.MD5(downloadInfo.getUrl()));
            } else {
                for (String url : downloadList) {
                    if (url.equals(SecurityUtils.MD5(downloadInfo.getUrl()))) {
                        Toast.makeText(activity, downloadInfo.getName() + "下载中...请耐心等待", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
                downloadList.add(SecurityUtils.MD5(downloadInfo.getUrl()));
            }
            //下载成功或失败后，做回调
            downloadInfo.setNotifyListener(listener);
            if (DownloadManager.getInstance().addDownloadTask(downloadInfo, activity)) {
                // Passing false starts the progress thread and shows the toast from
                // notifyDownload, followed by the toast below.
                notifyDownload(activity, downloadInfo, false);
                Toast.makeText(activity, downloadInfo.getName() + "准备下载, 请稍候...", Toast.LENGTH_SHORT).show();
            } else {
                downloadList.remove(SecurityUtils.MD5(downloadInfo.getUrl()));
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;

        }

    }

    /**
     * 下载完成后调用
     */
    public void finishedDownload(DownloadInfo downloadInfo) {
        try {
            if (downloadList.contains(SecurityUtils.MD5(downloadInfo.getUrl()))) {
                downloadList.remove(SecurityUtils.MD5(downloadInfo.getUrl()));
            }
            notifyDownloaded(downloadInfo.getId());
            if (downloadInfo.getNotifyListener() != null) {
                downloadInfo.getNotifyListener().notifyDownloadFinish(true);
            }
            boolean rewardVideoDownload = downloadInfo.isRewardVideoDownload();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("finishedDownload", "下载完成fileName=" + downloadInfo.getFileName());
    }


    /**
     * The dedupe entry is cleared and the listener told of failure on the calling thread; the
     * thread lookup, file deletion and handler message run on a new background thread.
     */
    public void notifyCancle(final DownloadInfo downloadInfo, int statusCode, String erroMsg) {
        try {
            if (downloadList.contains(SecurityUtils.MD5(downloadInfo.getUrl()))) {
                downloadList.remove(SecurityUtils.MD5(downloadInfo.getUrl()));
            }
            if (downloadInfo.getNotifyListener() != null) {
                downloadInfo.getNotifyListener().notifyDownloadFinish(false);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        long id = downloadInfo.getId();
                        NotifyThread nThread = notifyList.get(id);
                        if (nThread != null) {
                            nThread.notifyRunningFlag = false;
                            // State 0 deletes the task and its file without changing the state.
                            if (nThread.getWallInfo().getDownloadState() == 0) {
                                notifyList.remove(downloadInfo);
                                deleteDownloadingTask(nThread.getWallInfo());//下载失败，去除该任务
                            }

                            // This is checked after the state-0 branch, so resetting to 0 here
                            // cannot cause a second delete; a task in state 2 skips both branches.
                            if (nThread.getWallInfo().getDownloadState() == 1) {
                                notifyList.remove(downloadInfo);
                                deleteDownloadingTask(nThread.getWallInfo());
                                nThread.getWallInfo().setDownloadState(0);//将状态重置为待下载
                            }

                            if (handler != null) {
                                Message msg = new Message();
                                msg.obj = nThread.getWallInfo().getName();
                                handler.sendMessage(msg);
                            }
                            // The entry is removed by its id whatever the state, so a later
                            // notifyDownloaded for it does nothing.
                            notifyList.remove(id);

                        }
                    } catch (Exception e) {
                    }
                }
            }).start();

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setCatagory(String catagory) {
        this.catagory = catagory;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setIndexValue(String indexValue) {
        this.indexValue = indexValue;
    }

}
