/*
 * Keeps video transcoding running as a foreground service, showing a notification titled with the
 * video-generation string. Creation moves the service to the foreground, through a notification
 * channel on Android 8.0 and later. Each start command either launches the Transcoding singleton's
 * worker or, when its thread is already running, hands it the file path from the intent.
 */
package com.dorvania.yicamera.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.transcode.Transcoding;
import com.syvolin.log.AntsLog;

public class TranscodingService extends Service {

    private static final String TAG = "TranscodingService";
    /**
     * The same id is used by both startForeground calls, and onDestroy removes that notification.
     */
    private int notificationId = 100;
    private static final String CHANNEL_ID = "channel_1";
    private static final String CHANNEL_NAME = "视频转码服务";


    public TranscodingService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AntsLog.d(TAG,"onCreate被调用，启动前台service");
        // From Android 8.0 a notification needs a channel, so that branch creates one; calling
        // startForeground in onCreate puts the service in the foreground soon after it starts, as
        // Android requires for services started with startForegroundService.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
            AntsLog.d(TAG,"android 8.0以上启动服务");
            startForegroundNotification();
        }else {
            AntsLog.d(TAG,"android 8.0一下启动服务");
            Notification notification = buildNotification();
            startForeground(notificationId, notification);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AntsLog.d(TAG,"TranscodingService onDestroy");
        // Passing true also removes the notification.
        stopForeground(true);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startForegroundNotification(){
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists is allowed, so this can run on every
        // onCreate.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.profile_album_video_generate))
                .setSmallIcon(R.drawable.ic_launcher)
                .build();
        startForeground(notificationId, notification);
    }

    private Notification buildNotification() {
        // On versions below 8.0, NotificationCompat ignores the channel id.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(getString(R.string.profile_album_video_generate));
        return builder.build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AntsLog.d(TAG,"onStartCommand");
        boolean isThreadRun = Transcoding.getInstance().isThreadRun;
        // The first start sets the transcoding flag and starts the worker; the FILE_PATH extra is
        // read only when the thread is already running.
        if (!isThreadRun){
            AntsLog.d(TAG,"TranscodingService onStartCommand 转码线程没有启动  开始启动");
            Transcoding.getInstance().setTranscoding(true);
            Transcoding.getInstance().startTranscoding();
        }else {
            AntsLog.d(TAG,"TranscodingService onStartCommand 转码线程已经启动了  更新数据");
            String path = intent.getStringExtra(Transcoding.FILE_PATH);
            Transcoding.getInstance().updataFileData(path);
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
