/*
 * Runs video uploads, one YoukuHelper per video id, started or stopped through the "start" and
 * "videoUploadInfo" intent extras. As the helpers' callback target, it posts every progress,
 * finish or error update to the application bus. It also writes the matching state to the SD card
 * database. Finished or failed uploads drop their helper from the map.
 */
package com.dorvania.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.bean.VideoUploadInfo;
import com.dorvania.db.SdCardDbManager;
import com.syvolin.base.ui.ActivityHelper;
import com.dorvania.util.YoukuHelper;
import com.dorvania.yicamera.R;

import java.util.HashMap;
import java.util.Map;

public class UploadShareService extends Service implements YoukuHelper.OnUploadedCallback {
    final String TAG = UploadShareService.class.getSimpleName();
    /**
     * Created lazily on the first getHelper call and reused afterwards.
     */
    private ActivityHelper mHelper;
    private SdCardDbManager mSdCardManager;
    /**
     * Keyed by video id; a second start for the same id stops the earlier helper before replacing
     * the map entry.
     */
    private Map<Long, YoukuHelper> youkuHelpers = new HashMap<>();

    /**
     * Ignores every message; it is only handed to each YoukuHelper.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        }

    };

    public ActivityHelper getHelper() {
        if(mHelper == null) {
            mHelper = new ActivityHelper(this);
        }
        return mHelper;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, getResources().getString(R.string.start_upload_share));
        mSdCardManager = new SdCardDbManager(this);
        super.onCreate();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no extras, so it goes straight to the default handling.
        if (intent == null) {
            return super.onStartCommand(null, flags, startId);
        }
        Log.e(TAG, getResources().getString(R.string.back_start_upload_share));
        // A missing "start" extra defaults to false, so such an intent is treated as a stop
        // request.
        boolean isStart = intent.getBooleanExtra("start", false);
        VideoUploadInfo videoUploadInfo = (VideoUploadInfo) intent.getSerializableExtra("videoUploadInfo");
        if (isStart) {
            startProgressTask(videoUploadInfo);
        } else {
            stopProgressTask(videoUploadInfo);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Stops the running helper if there is one and deletes the database record either way. The map
     * entry stays until a later start, finish or error for the same id removes it.
     */
    private void stopProgressTask(VideoUploadInfo videoUploadInfo) {
        YoukuHelper youkuHelper = youkuHelpers.get(videoUploadInfo.getVideoId());
        if (youkuHelper != null) {
            youkuHelper.stop();
        }
        mSdCardManager.deleteVideoUploadInfo(videoUploadInfo.getVideoId());
    }

    private void startProgressTask(VideoUploadInfo videoUploadInfo) {
        // Removing and stopping any earlier helper first keeps one active upload per video id.
        YoukuHelper previousHelper = youkuHelpers.remove(videoUploadInfo.getVideoId());
        if (previousHelper != null) {
            previousHelper.stop();
        }
        YoukuHelper youkuHelper = new YoukuHelper(this, mHandler, videoUploadInfo);
        youkuHelper.setOnFinishedCallback(this);
        youkuHelper.createUpload();
        youkuHelpers.put(videoUploadInfo.getVideoId(), youkuHelper);
    }

    @Override
    public void onUploadFinished(VideoUploadInfo videoUploadInfo, String sharedUrl) {
        mSdCardManager.updateVideoInfo(videoUploadInfo.getVideoId(), sharedUrl, true);
        youkuHelpers.remove(Long.valueOf(videoUploadInfo.getVideoId()));
        AntsApplication.bus.post(videoUploadInfo);
    }

    @Override
    public void onUploadError(VideoUploadInfo videoUploadInfo) {
        // A null info is ignored: no map removal, no bus post and no database update.
        if (videoUploadInfo == null) {
            return;
        }
        youkuHelpers.remove(Long.valueOf(videoUploadInfo.getVideoId()));
        AntsApplication.bus.post(videoUploadInfo);
        mSdCardManager.updateVideoUploadErrorMsg(videoUploadInfo.getVideoId(), videoUploadInfo.getErrorMsg());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onUploadProgressChange(VideoUploadInfo videoUploadInfo) {
        AntsApplication.bus.post(videoUploadInfo);
        // Persists the progress carried by the same object that was just posted, so subscribers
        // and the database see the same value.
        mSdCardManager.updateVideoUploadProgress(videoUploadInfo.getVideoId(), videoUploadInfo.getProgress());
    }
}
