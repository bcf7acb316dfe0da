/*
 * Plays a timelapse video using the shared alert-video player base class, typed to
 * TimelapsedPhotography. initInfo reads the item from the "alertInfo" extra, sets the title and
 * videoPath, and adjusts which controls are visible; the other overrides read info and videoPath
 * from there. Timestamps are stored in seconds and turned into milliseconds wherever they are
 * used. Delete goes through TimelapsedManager, save and share use the type-0 video path, and
 * sharing first copies the file into the user media directory. A ClosePlayerEvent on RxBus
 * finishes the screen.
 */
package com.dorvania.yicamera.activity.message;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.TimelapsedPhotography;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.bus.event.ClosePlayerEvent;
import com.dorvania.yicamera.bus.event.TimelapsedDeletedEvent;
import com.dorvania.yicamera.base.TimelapsedManager;
import com.dorvania.yicamera.listener.ResultCallback;
import com.dorvania.yicamera.util.AlbumUtil;
import com.dorvania.yicamera.util.AppDateUtil;
import com.dorvania.yicamera.util.FileUriUtils;
import com.dorvania.yicamera.util.FileUtils2;
import com.syvolin.base.RxBus;
import com.syvolin.log.AntsLog;
import com.syvolin.yiplayer.ui.AlbumShareDialogFragment;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TimelapsedAlertVideoPlayActivity extends BaseAlertVideoPlayActivity<TimelapsedPhotography> {
    private Disposable rx;

    @Override
    protected void initInfo() {
        alertEdit.setVisibility(View.VISIBLE);
        tvSubtitle.setVisibility(View.VISIBLE);
        alertVoice.setVisibility(View.GONE);
        if (tvFullVideo != null) {
            tvFullVideo.setVisibility(View.GONE);
        }
        alertSos.setVisibility(View.GONE);
        // The same extra key "alertInfo" is used here, but it holds a TimelapsedPhotography rather
        // than an alert.
        info = getIntent().getParcelableExtra("alertInfo");
        setTitle(AppDateUtil.formatDateTimeSpaced(info.createTime * 1000L));
        videoPath = info.filePath;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the base-class flag for the timelapse case and forces the share button visible
        // after super.onCreate has run.
        isTimelapsedAlertVideoPlay = true;
        alertShare.setVisibility(View.VISIBLE);
        registerRx();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterRx();
    }

    private void registerRx() {
        // Every ClosePlayerEvent posted on RxBus finishes this activity on the main thread;
        // AutoDispose also ties the subscription to getScopeProvider.
        rx = RxBus.getInstance().toObservable(ClosePlayerEvent.class)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .as(com.uber.autodispose.AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(event -> finish());
    }

    private void unregisterRx() {
        // Disposes only a subscription that exists and is still live, so calling this after
        // AutoDispose has already released it does nothing.
        if ((rx != null) && (!rx.isDisposed())) {
            rx.dispose();
        }
    }

    @Override
    protected void deleteInfo() {
        showLoading();
        List<TimelapsedPhotography> list = new ArrayList<>();
        list.add(info);
        TimelapsedManager.getInstance().deletePhotographs(list, new ResultCallback<Boolean>() {
            @Override
            public void onFailure() {
                dismissLoading();
                getHelper().showMessage(R.string.delete_failed);
            }

            @Override
            public void onSuccess(Boolean isDel) {
                dismissLoading();
                getHelper().showMessage(R.string.delete_success);
                // Posting TimelapsedDeletedEvent lets other subscribers refresh after a delete; the
                // result is set to 0 before finishing.
                RxBus.getInstance().post(new TimelapsedDeletedEvent());
                setResult(0);
                finish();
            }
        });
    }

    @Override
    protected void saveAlertInfo(int type) {
        // Only type 0 is handled; any other type is ignored.
        if (type == 0) {
            saveAlertVideo(getInfoTimestamp());
        }
    }

    @Override
    protected void shareAlertInfo(int type) {
        Log.d("TimelapsedAlertVideo", "----------------------- videoPath " + videoPath);
        if (type == 0) {
            // This local videoPath hides the field: it is the copy in the media directory, and an
            // empty or null value from a failed copy means nothing is shared.
            String videoPath = saveBeforeShare();
            if (!TextUtils.isEmpty(videoPath)) {
                shareAlertVideo(videoPath);
            }
        }
    }

    @Override
    protected long getInfoTimestamp() {
        // Converts seconds to milliseconds; the long literal keeps the product in long arithmetic,
        // e.g. 1700000000 becomes 1700000000000.
        return info.createTime * 1000L;
    }

    @Override
    protected String getUid() {
        return info.devUid;
    }

    @Override
    public void deleteVideo() {
        deleteVideo(R.string.timelapse_video_delete);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The subtitle is hidden in landscape and shown again in any other orientation.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            tvSubtitle.setVisibility(View.GONE);
        } else {
            tvSubtitle.setVisibility(View.VISIBLE);
        }
    }

    private String saveBeforeShare() {
        String destPath = FileUtils2.getUserMediaDir() + "/";
        File file = new File(destPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The name comes from the timestamp, so an existing file at this path is treated as an
        // earlier copy and returned without copying again.
        String newPath = destPath + AppDateUtil.formatCompactTimestamp(getInfoTimestamp()) + ".mp4";
        File file1 = new File(newPath);
        if (file1.exists()) {
            return newPath;
        }
        // After a successful copy the file is media-scanned, reported to AlbumUtil and added to
        // the gallery before its path is returned; a failed copy returns null.
        if (FileUtils2.copyFile(videoPath, newPath)) {
            AlbumUtil.getInstance().scanMediaFile(getApplicationContext(), newPath);
            AlbumUtil.getInstance().notifyVideoSuccess(newPath, true, new AlbumUtil.SuccessCallback() {
                @Override
                public void onSuccess(String newPath) {
                }
            });
            AntsLog.d("BaseAlertVideoPlayActivity", "saveAlertVideo newPath=" + newPath);
            AlbumUtil.getInstance().sendGalleryAddOperation(getApplicationContext(), newPath);
            return newPath;
        }
        return null;
    }

    @Override
    protected void shareAlertVideo(String source) {
        if (RegionConfig.isChinaServer()) {
            AlbumShareDialogFragment dialog = AlbumShareDialogFragment.Companion.newInstance(true, source);
            dialog.show(this);
        } else {
            shareVideo(source);
        }
    }

    private void shareVideo(String videoPath) {
        try {
            // An empty path or a null URI shares nothing, and any exception, such as no app to
            // handle ACTION_SEND, is printed instead of being thrown.
            if (!TextUtils.isEmpty(videoPath)) {
                Uri uri = FileUriUtils.getShareUri(TimelapsedAlertVideoPlayActivity.this, new File(videoPath));
                if (null != uri) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.setType("video/*");

                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
