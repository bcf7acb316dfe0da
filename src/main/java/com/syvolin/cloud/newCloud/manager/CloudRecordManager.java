/*
 * Runs one cloud clip download at a time. It asks the cloud service for the camera's video URL for
 * a time range, converts that stream to a local MP4 file with Hls2Mp4, and keeps the clip's
 * database record in step through CloudRecordDao. State for the current job (record, output path,
 * size, progress, recording flag, error flag) lives in this shared instance and is reset at each
 * start. Conversion events are passed to each registered RecordListener and, when a notification
 * builder is present, to a progress notification. init must be called first, since the media scan
 * broadcast and notification updates are skipped while the context is null.
 */
package com.syvolin.cloud.newCloud.manager;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ScopeProvider;
import com.syvolin.base.BaseApplication;
import com.syvolin.base.RxBus;
import com.syvolin.base.bean.BaseObserver;
import com.syvolin.base.bean.DeviceInfo2;
import com.syvolin.base.common.AppLog;
import com.dorvania.yicamera.util.FileUtils2;
import com.syvolin.cloud.R;
import com.syvolin.cloud.newCloud.bean.CloudRecordInfo;
import com.syvolin.cloud.newCloud.model.CloudRecord;
import com.syvolin.cloud.newCloud.CloudEnv;
import com.syvolin.media.Hls2Mp4;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CloudRecordManager {
    private static final String TAG = "CloudRecordManager";
    private static CloudRecordManager instance;
    public static CloudRecordManager getInstance(){
        if (instance == null)
            instance = new CloudRecordManager();
        return instance;
    }

    public interface RecordListener {
        void onFinished();
        void onTick(int tick);
        void onDownloadComplete(String videoUrl, String filePath);
        void onError();
        void onStopped(int cause);
        void onProgress(int progress);
        void onSizeUpdated(int size);
    }

    /**
     * One fixed id, so each notify call replaces the same notification instead of adding a new
     * one.
     */
    public static final int NOTIFICATION_ID = 1001;

    private Context context;
    private List<RecordListener> listeners = new ArrayList<>();
    private CloudRecordInfo currentRecord;
    private Hls2Mp4 hls2Mp4;
    private String outputPath;
    private boolean recording;
    private int size;
    private int progress;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    /**
     * Set when Hls2Mp4 reports a stop, so a finish callback that follows is ignored and the failed
     * record is not marked complete.
     */
    private boolean hasError = false;

    /**
     * Progress is a percentage of this value. For example, 45 is shown as "45%", and 100 also
     * switches the text to the download-succeeded message.
     */
    public static final int MAX_PROGRESS = 100;

    private void startConversion(String videoUrl, String filePath){

        AppLog.debug(TAG, "doStartRecord url : "+videoUrl+ ", filePath : "+ filePath);
        // The converter is reused if still present and created again after releaseResources has
        // dropped it.
        if (hls2Mp4 == null){
            hls2Mp4 = new Hls2Mp4();
        }
        hasError = false;
        // A fresh listener is installed on each start; its callbacks capture this start's videoUrl
        // and filePath.
        hls2Mp4.setInfoListener(new Hls2Mp4.DownloadListener2() {

            @Override
            public void onTick(int tick) {
                for (RecordListener listener : listeners){
                    listener.onTick(tick);
                }
            }

            @Override
            public void onDownloadComplete() {
                hasError = false;
                for (RecordListener listener : listeners){
                    listener.onDownloadComplete(videoUrl, filePath);
                }
            }

            @Override
            public void onFinish() {
                // When onStop has already recorded the failure, the finish callback only clears
                // the flag and returns.
                if (hasError){
                    AppLog.errorSafe("hls2mp4 on error called");
                    hasError = false;
                    return;
                }
                // The record is saved as complete before resources are released and listeners are
                // told, so a listener reading the database sees the final status.
                updateRecordStatus(true);
                releaseResources();
                for (RecordListener listener : listeners){
                    listener.onFinished();
                }
            }

            @Override
            public void onCancel() {
                onCancelled();
            }

            // Any stop counts as a failure. The record is marked failed, its partial file is
            // deleted, and the result code is passed on to listeners.
            @Override
            public void onStop(int resultCode) {
                hasError = true;
                updateRecordStatus(false);
                releaseResources();
                for (RecordListener listener : listeners){
                    listener.onStopped(resultCode);
                }
            }

            @Override
            public void onProgress(int progress) {
                // Kept so updateRecordStatus can store the last reported progress in the record.
                CloudRecordManager.this.progress = progress;
                for (RecordListener listener : listeners){
                    listener.onProgress(progress);
                }
                if (notificationBuilder != null && context != null){
                    notificationBuilder.setProgress(MAX_PROGRESS, progress, false);
                    notificationBuilder.setContentInfo(progress+"%");
                    if (progress == MAX_PROGRESS)
                        notificationBuilder.setContentText(context.getString(R.string.cloud_videoDownloadSuccessful));
                    notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
                }
            }

            @Override
            public void onSizeUpdated(int size) {
                CloudRecordManager.this.size = size;
                for (RecordListener listener : listeners){
                    listener.onSizeUpdated(size);
                }
            }
        });

        hls2Mp4.start(videoUrl, filePath);
    }


    /**
     *
     * @param isFinish 是否完成
     */
    private void updateRecordStatus(boolean isFinish){
        AppLog.debug(TAG, "updateRecordStatus isComplete : "+ isFinish);
        // Cleared here so a new startRecord is accepted after either outcome.
        recording = false;
        if (notificationBuilder != null && context != null){
            if (!isFinish)
                notificationBuilder.setContentText(context.getString(R.string.cloud_videoDownloadFailed));
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        }
        if (currentRecord != null){
            // Status 0 marks a completed clip, and a media scan broadcast registers the new MP4
            // file with the system. Status 2 marks a failure, and the incomplete output file is
            // removed.
            if (isFinish) {
                // 录制完成
                currentRecord.status = 0;
                if (context != null){
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(new File(outputPath)));
                    context.sendBroadcast(intent);
                }
            }else {
                // 录制失败
                currentRecord.status = 2;
                if (!TextUtils.isEmpty(currentRecord.filePath)){
                    File file = new File(currentRecord.filePath);
                    if (file.exists())
                        file.delete();
                }
            }
            // The last reported size and progress are saved with the status; the DAO finds the row
            // by uid and createTime.
            currentRecord.size = size;
            currentRecord.progress = progress;
            CloudRecordDao.getInstance().updateRecord(currentRecord);
        }
    }

    /**
     * Cancels the converter and drops it, along with the notification references. Later callbacks
     * then skip the notification, and the next start builds a new converter.
     */
    private void releaseResources(){
        if (hls2Mp4 != null){
            hls2Mp4.cancel();
            hls2Mp4 = null;
        }

        if (notificationManager != null){
            notificationManager = null;
            notificationBuilder = null;
        }
    }

    /**
     * Posts an empty CloudRecord event on RxBus just before a job starts, for subscribers of that
     * type.
     */
    private void notifyRecordUpdate(){
        CloudRecord cloudRecord = new CloudRecord();
        RxBus.getInstance().post(cloudRecord);
    }

    public void init(Context context){
        // Only the first context is kept.
        if (this.context == null)
            this.context = context;
    }

    public void addListener(RecordListener listener){
        listeners.add(listener);
        AppLog.debug(TAG,"addListener");
    }

    public void removeListener(RecordListener listener){
        listeners.remove(listener);
        AppLog.debug(TAG,"removeListener");
    }

    public boolean startRecord(CloudRecordInfo info, ScopeProvider listenController){
        // A second request while a job runs is refused with false, and the running job is left
        // untouched.
        if (recording)
            return false;

        notifyRecordUpdate();
        this.currentRecord = info;

        progress = 0;
        size = 0;
        recording = true;

        // The device's pin code is sent with the request when the device is known; otherwise an
        // empty string is sent.
        DeviceInfo2 deviceInfo2 = BaseApplication.getInstance().appComponent.getDeviceDataSource().getDevice(currentRecord.uid);
        String pinCode = "";
        if (deviceInfo2 != null)
            pinCode = deviceInfo2.getPinCode();

        // Start and end times are divided by 1000 before sending; for example, 90000 becomes 90.
        // The result is handled on the main thread. An error ends the job through onCancelled, and
        // disposal by the given scope clears the recording flag.
        CloudEnv.getCloudService().getCloudVideo(currentRecord.uid, currentRecord.startTime/1000, currentRecord.endTime/1000, pinCode)
                .map(videoMap -> videoMap.get("url"))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(throwable -> onCancelled())
                .doOnDispose(() -> recording = false)
                .as(AutoDispose.autoDisposable(listenController))
                .subscribe(new BaseObserver() {
                    public void handleVideoUrl(String videoUrl){
                        // A non-empty URL gets a new .mp4 path, which is saved with the URL before
                        // conversion starts so the record points at its output file. An empty URL
                        // fails the job.
                        if (!TextUtils.isEmpty(videoUrl)){
                            outputPath = FileUtils2.newUserMediaFilePath(".mp4");
                            if (currentRecord != null){
                                currentRecord.videoUrl = videoUrl;
                                currentRecord.filePath = outputPath;
                                CloudRecordDao.getInstance().updateRecord(currentRecord);
                            }
                            startConversion(videoUrl, outputPath);
                        }else {
                            onCancelled();
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        handleVideoUrl((String) o);
                    }
                });
        return true;
    }

    /**
     * Marks the current record failed, stops any conversion and reports onError to every listener.
     * It also runs when the URL request errors or returns an empty URL.
     */
    public void onCancelled() {
        AppLog.debug(TAG,"onCancelledListener");
        updateRecordStatus(false);
        releaseResources();
        for (RecordListener listener : listeners){
            listener.onError();
        }
    }

    public boolean isRecording(){
        return recording;
    }
}
