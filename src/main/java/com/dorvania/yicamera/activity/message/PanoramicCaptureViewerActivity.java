/*
 * Shows one panoramic capture alert, passed in the intent as "alertInfo", as a zoomable image, and
 * offers live view, save, share and delete actions on it. onCreate reads the alert, loads its
 * picture with Glide and wires the buttons to onClick, which sends each tap to one private helper
 * and then reports a statistics event. The helpers share the alertInfo field: saving copies the
 * picture into the user media directory, sharing goes through either a share dialog or an
 * ACTION_SEND intent, and deleting hands the alert to AlertManager after a confirmation. Live view
 * looks up the camera and either returns a result to the caller or opens live view, then finishes.
 */
package com.dorvania.yicamera.activity.message;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.alert.Alert;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.db.AlertManager;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.listener.ResultCallback;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.util.AlbumUtil;
import com.dorvania.yicamera.util.AppDateUtil;
import com.dorvania.yicamera.util.FileUriUtils;
import com.dorvania.yicamera.util.FileUtils2;
import com.dorvania.yicamera.view.TouchImageView;
import com.bumptech.glide.Glide;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.log.AntsLog;
import com.syvolin.yiplayer.ui.AlbumShareDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PanoramicCaptureViewerActivity extends SimpleBarRootActivity {

    private static final String TAG = "PanoramicCaptureViewerActivity";
    private TouchImageView touchImageView;
    private ImageView panoramicSave, panoramicShare, panoramicDelete;
    private Alert alertInfo;
    /**
     * Cleared after the first zoom and never set back, so each activity instance reports at most
     * one ZOOM event.
     */
    private boolean mFirstTime = true;

    /**
     * Asks for confirmation first; only the positive button starts the request, which wraps the
     * single alert in a list for AlertManager.uploadAlerts.
     */
    private void deleteVideo() {
        getHelper().showConfirmDialog(R.string.alert_delete_panoramic_picture, new DialogButtonListener() {
            @Override
            public void onNegativeClick(SimpleDialogFragment dlg) {

            }

            @Override
            public void onPositiveClick(SimpleDialogFragment dlg) {
                // The loading indicator is dismissed in both callbacks, so the screen never stays
                // blocked whichever way the request ends.
                showLoading();
                final List<Alert> list = new ArrayList<Alert>();
                list.add(alertInfo);
                User user = UserManager.getInstance().getUser();
                AlertManager.getInstance().uploadAlerts(user.getUserAccount(), list, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure() {
                        dismissLoading();
                        getHelper().showMessage(R.string.delete_failed);
                    }

                    @Override
                    public void onSuccess(Boolean isDel) {
                        dismissLoading();
                        // Sets the shared preference flag "isDeletePanoramic" before finishing so
                        // that code reading that key can see a delete happened.
                        PreferenceHelper.getInstance().putBoolean("isDeletePanoramic", true);
                        getHelper().showMessage(R.string.delete_success);
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Moves the alert timestamp earlier by a per-model offset: H21 subtracts 3000, e.g. 100000
     * becomes 97000, and H18 subtracts 6000, giving 94000. Other models get the timestamp back
     * unchanged. A null device or a timestamp of zero or less gives 0.
     */
    private long getDeviceSeekTime(final DeviceInfo deviceInfo, long videoTimestamp) {
        if (deviceInfo != null && videoTimestamp > 0) {
            long timeSeekDelta = 0;
            if (deviceInfo.isDeviceH21())
                timeSeekDelta = 3000;
            else if (deviceInfo.isDeviceH18())
                timeSeekDelta = 6000;
            else
                return videoTimestamp;
            videoTimestamp = videoTimestamp - timeSeekDelta;
            return videoTimestamp;
        }
        return 0L;
    }

    private void saveAlertImage(String srctPath) {
        String destPath = FileUtils2.getUserMediaDir() + "/";
        File file = new File(destPath);
        if (!file.exists()) file.mkdirs();
        // The file name comes only from the alert's start timestamp, so saving the same alert
        // twice gives the same path and the second attempt stops at the isPhotoSaved check.
        final String newPath = destPath + AppDateUtil.formatCompactTimestamp(alertInfo.getStartTimestamp()) + ".jpg";

        if (AlbumUtil.getInstance().isPhotoSaved(newPath)) {
            getHelper().showMessage(R.string.image_is_saved);
            return;
        } else if (FileUtils2.copyFile(srctPath, newPath)) {
            // Broadcasting a media scan for the new file lets gallery apps list it without waiting
            // for a later scan.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(newPath));
            intent.setData(uri);
            sendBroadcast(intent);

            getHelper().showMessage(R.string.save_success);
        } else {
            getHelper().showMessage(R.string.save_failed);
        }
        // The early return above means this log line only runs after a copy was attempted, whether
        // it succeeded or failed.
        AntsLog.d(TAG, "newPath : " + newPath);
    }


    private void shareAlertImage(String srctPath) {
        // China-server builds show the in-app AlbumShareDialogFragment; all others send a plain
        // ACTION_SEND with an image MIME type and a URI from FileUriUtils.getShareUri.
        if (RegionConfig.isChinaServer()) {
            AlbumShareDialogFragment dialog = AlbumShareDialogFragment.Companion.newInstance(false, srctPath);
            dialog.show(this);
        } else {
            Uri uri = FileUriUtils.getShareUri(this, new File(srctPath));
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("image/*");
            startActivity(shareIntent);
        }
    }

    /**
     * The device is looked up by the value returned from getTimezone. A missing device or an
     * offline one only shows a message and the activity stays open.
     */
    private void startLive() {
        DeviceInfo deviceInfo = DevicesManager.getInstance().getDeviceByDid(alertInfo.getTimezone());
        if (deviceInfo != null) {
            if (deviceInfo.online) {
                boolean fromPlayer = getIntent().getBooleanExtra("fromPlayer", false);
                long alertTime = getDeviceSeekTime(deviceInfo, alertInfo.getStartTimestamp());
                // When the extra "fromPlayer" is set, the caller gets the device UID and the
                // shifted seek time through setResult with RESULT_CANCELED. Otherwise live view is
                // opened through toLive. Both branches finish this screen.
                if (fromPlayer) {
                    Intent intent = new Intent();
                    intent.putExtra("uid", deviceInfo.UID);
                    intent.putExtra("alert_time", alertTime);
                    setResult(RESULT_CANCELED, intent);
                    finish();
                } else {
                    AntsLog.d(TAG, "Jump  to camera:" + alertInfo.getTimezone() + ", at time:" + AppDateUtil.formatToNormalStyle(alertInfo.getStartTimestamp()));
                    toLive(deviceInfo,false,-1L);
                    finish();
                }
            } else {
                AntsLog.d(TAG, "device is offline");
                getHelper().showMessage(R.string.camera_not_connection);
            }
        } else {
            getHelper().showMessage(R.string.device_not_exist);
        }
    }

    @Override
    public void onMenuItemClick(View v) {
        super.onMenuItemClick(v);
        v.getId();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each case reports its statistics event after the action runs, whatever the outcome, so a
        // failed save or a cancelled delete is still counted.
        switch (v.getId()) {
            case R.id.panoramicLive: {
                startLive();
                StatisticHelper.reportPanoramaMessageOperation(PanoramicCaptureViewerActivity.this, StatisticHelper.PanoramaMessageOperationEvent.WATCH_BACK);
                break;
            }
            case R.id.panoramicSave: {
                String srctPath = alertInfo.getPicturePath(getApplicationContext());
                File file = new File(srctPath);
                // A missing source file shows the save-failed message straight away instead of
                // calling saveAlertImage.
                if (file.exists()) {
                    saveAlertImage(srctPath);
                } else {
                    getHelper().showMessage(R.string.save_failed);
                }
                StatisticHelper.reportPanoramaMessageOperation(PanoramicCaptureViewerActivity.this, StatisticHelper.PanoramaMessageOperationEvent.SAVE);
                break;
            }
            case R.id.panoramicShare: {
                String srctPath = alertInfo.getPicturePath(getApplicationContext());
                shareAlertImage(srctPath);
                StatisticHelper.reportPanoramaMessageOperation(PanoramicCaptureViewerActivity.this, StatisticHelper.PanoramaMessageOperationEvent.SHARE);
                break;
            }
            case R.id.panoramicDelete: {
                deleteVideo();
                StatisticHelper.reportPanoramaMessageOperation(PanoramicCaptureViewerActivity.this, StatisticHelper.PanoramaMessageOperationEvent.DELETE);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panoramic_capture_viewer);
        setTitleTextColor(getResources().getColor(R.color.white));
        setBaseLineTitleBarColor(getResources().getColor(R.color.activity_title_bar_text_color));
        setNavigationIcon(R.drawable.icon_back_white);
        // The title and the picture path both come from this alert, so the activity expects the
        // "alertInfo" extra to be present.
        alertInfo = getIntent().getParcelableExtra("alertInfo");
        setTitle(AppDateUtil.formatDateTimeWithSpace(alertInfo.getAlertTime()));

        touchImageView = (TouchImageView) findView(R.id.panoramicTouchView);
        touchImageView.setOnZoomListener(new TouchImageView.OnZoomListener() {
            @Override
            public void onZoom() {
                // report only the first zoom
                if (mFirstTime) {
                    StatisticHelper.reportPanoramaMessageOperation(PanoramicCaptureViewerActivity.this, StatisticHelper.PanoramaMessageOperationEvent.ZOOM);
                    mFirstTime = false;
                }
            }
        });
        String picPath = alertInfo.getPicturePath(this);
        // The requested size is three screen widths wide with a 5:28 height ratio; multiplying
        // before dividing limits integer truncation, e.g. screenWidth 1080 gives 3240 by 16200/28
        // = 578.
        Glide.with(this)
                .asBitmap()
                .load(picPath)
                .override(DensityUtil.screenWidth * 3, DensityUtil.screenWidth * 3 * 5 / 28)
                .placeholder(R.drawable.img_camera_pic_def)
                .into(touchImageView);

        panoramicSave = (ImageView) findView(R.id.panoramicSave);
        panoramicShare = (ImageView) findView(R.id.panoramicShare);
        panoramicDelete = (ImageView) findView(R.id.panoramicDelete);
        if (null != alertInfo) {
            // Alerts that report they cannot be deleted have the delete button removed from the
            // layout entirely.
            if (!alertInfo.isDeletable())
                panoramicDelete.setVisibility(View.GONE);
        }
        panoramicShare.setOnClickListener(this);
        panoramicDelete.setOnClickListener(this);
        panoramicShare.setVisibility(View.VISIBLE);


        panoramicSave.setOnClickListener(this);
        findView(R.id.panoramicLive).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // BACK is reported on every destroy, including after a delete or a jump to live view has
        // finished the activity.
        StatisticHelper.reportPanoramaMessageOperation(PanoramicCaptureViewerActivity.this, StatisticHelper.PanoramaMessageOperationEvent.BACK);
    }

}
