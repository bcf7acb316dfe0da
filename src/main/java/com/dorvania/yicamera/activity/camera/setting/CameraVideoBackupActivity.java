/*
 * Lets the user view and edit a camera's video backup settings (on/off, target disk, resolution
 * and retention period) and saves them on leaving the screen. On open it loads the settings either
 * from one HTTP call (M20Mi devices) or by merging a server device record with a P2P command
 * reply, which an 18-second countdown guards. initViewData then lays out the screen from the free
 * and total space of the router's card and of an extra disk. Edits go straight into
 * videoBackupInfo while the backup* fields keep the loaded values. On leaving, the two are
 * compared, a shorter retention is confirmed first, and the settings are saved through the same
 * channel they came from.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.activity.WebViewActivity;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.DeviceServerInfo;
import com.dorvania.yicamera.bean.VideoBackupInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.http.api.HttpClientFactory;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.dorvania.yicamera.view.LabelLayout;
import com.dorvania.yicamera.view.zjSwitch;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.base.bean.BaseObserver;
import com.syvolin.base.http.RetrofitUtil;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.log.AntsLog;

import java.util.Timer;
import java.util.TimerTask;

import io.reactivex.android.schedulers.AndroidSchedulers;
import com.uber.autodispose.AutoDispose;

/**
 * Screen for one camera, found by the "uid" intent extra; the activity itself is the click and
 * switch listener for all its rows.
 */
public class CameraVideoBackupActivity extends SimpleBarRootActivity implements com.dorvania.yicamera.view.OnSwitchChangedListener {

    public static final String TAG = "CameraVideoBackupActivity";

    /**
     * Resolved in onCreate; every other method assumes it is non-null, because onCreate finishes
     * early otherwise.
     */
    private DeviceInfo mDevice;
    private AntsCamera mAntsCamera;
    /**
     * Working copy of the settings. It stays null until loading completes, and the setters and the
     * switch handler write into it.
     */
    private VideoBackupInfo videoBackupInfo;
    /**
     * Server-side device record. For non-M20Mi devices its routerBackup part supplies the four
     * settings and is written back in saveConfig.
     */
    private DeviceServerInfo mServerDeviceInfo;
    /**
     * P2P reply with the disk and router state for non-M20Mi devices; handleVideoBackup merges it
     * with the server record.
     */
    private AVIOCTRLDEFs.SMsAVIoctrlVideoBackupGetResp mSMsAVIoctrlVideoBackupGetResp;
    private String uid;

    private LabelLayout llRouterBackupSwitch;
    private LabelLayout llDiskRouter;
    private LabelLayout llDiskMobile;
    private LabelLayout llDiskBackupHD;
    private LabelLayout llDiskBackupSD;
    private LabelLayout llDiskBackupDay;
    private LabelLayout llDiskBackupWeek;
    private LabelLayout llDiskBackupMonth;
    private LabelLayout llDiskBackupUnlimited;
    private LinearLayout llRouterBackupLayout;
    private LinearLayout llNotFind;
    private ScrollView svRouterBackupLayout;
    private TextView titleViewDiskRouter;
    private TextView titleViewDiskMobile;
    private TextView titleViewDiskBackupHD;
    private TextView titleViewDiskBackupSD;
    private TextView tvResolutionTitle;
    private TextView tvRouterDes1;
    private TextView tvRouterDes2;
    private TextView tvCameraVideoCanNotBackup;
    private TextView tvRouterSpace;
    private TextView tvVideoBackupTutorial;
    private ImageView ivRouter;
    private ImageView ivDiskRouter;
    private ImageView ivDiskMobile;
    private ImageView ivDiskBackupHD;
    private ImageView ivDiskBackupSD;
    private ImageView ivDiskBackupDay;
    private ImageView ivDiskBackupWeek;
    private ImageView ivDiskBackupMonth;
    private ImageView ivDiskBackupUnlimited;
    private LinearLayout llResolutionSetting;
    private zjSwitch swVideoBackup;

    /**
     * These backup* fields keep the values as first loaded while videoBackupInfo receives the
     * edits, so onNavigationIconClick can tell whether anything changed.
     */
    private int backupEnable = 0;//0:false  1:true
    private int backupResolution = 0;//0:HD  1:SD
    private int backupPeriod = 0;//0:day  1:week  2:month
    private int backupUserPath = 0;//0:router sdcard  1:extra sdcard
    /**
     * Set to the chosen disk when that disk has under 1 GiB free while backup is not off; -1 means
     * no such case was seen.
     */
    private int backupNotEnoughUserPath = -1;//0:router sdcard  1:extra sdcard

    /**
     * Values compared against videoBackupInfo fields. The period values are ordered so that a
     * smaller number means a shorter retention.
     */
    public static final int BACKUP_IS_NOT_MI_ROUTER = 0;
    public static final int BACKUP_IS_MI_ROUTER = 1;

    public static final int BACKUP_SWITCH_DISABLE = 0;
    public static final int BACKUP_SWITCH_ENABLE = 1;

    public static final int BACKUP_RESOLUTION_HD = 0;
    public static final int BACKUP_RESOLUTION_SD = 1;

    public static final int BACKUP_PATH_ROUTER = 0;
    public static final int BACKUP_PATH_EXT_DISK = 1;

    public static final int BACKUP_DAY = 0;
    public static final int BACKUP_WEEK = 1;
    public static final int BACKUP_MONTH = 2;
    public static final int BACKUP_UNLIMITED = 3;
    /**
     * Only the isSd value BACKUP_SDCARED_NORMAL lets initViewData go on to the router checks.
     */
    public static final int BACKUP_SDCARED_ABNORMAL = 0;
    public static final int BACKUP_SDCARED_NORMAL = 1;
    /**
     * Keys passed to showLoading and dismissLoading, so each pending request has its own loading
     * state.
     */
    private static final int GET_VIDEO_BACKUP_SERVER = 1;
    private static final int GET_VIDEO_BACKUP_P2P = 2;
    private static final int SET_VIDEO_BACKUP_SERVER = 3;
    private static final int CLOUD_STORE_STATE = 0;
    /**
     * Drives the P2P timeout. A java.util.Timer cannot be scheduled again after cancel, so the
     * countdown runs at most once per activity.
     */
    private Timer timer = new Timer();
    /**
     * Seconds left before the P2P request is given up; the task below takes one off per tick.
     */
    private int timeOut=18*1;
    /**
     * Runs on the timer's background thread each second and posts to the UI thread because it
     * touches views. Starting from 18, the ticks at 0 s, 1 s and so on see 18, 17 and so on. At
     * the 18 s tick timeOut is 0, so the timer is cancelled, the P2P loading is dismissed and the
     * not-found panel is shown, and timeOut then drops to -1.
     */
    TimerTask task = new TimerTask() {
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (timeOut < 1) {
                        timer.cancel();
                        dismissLoading(GET_VIDEO_BACKUP_P2P);
                        llRouterBackupSwitch.setVisibility(View.GONE);
                        llNotFind.setVisibility(View.VISIBLE);
                    }
                    AntsLog.d(TAG, "TimerTask timeOut=" + timeOut);
                    timeOut--;
                }
            });
        }
    };

    /**
     * Back goes through the navigation handler, so unsaved changes are saved or confirmed rather
     * than dropped.
     */
    @Override
    public void onBackPressed() {
        onNavigationIconClick(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_video_backup);
        setTitle(R.string.camera_setting_storage_video_backup_title);
        titleBar.setBackgroundColor(getResources().getColor(R.color.titleBar_color));
        setBaseLineColor(getResources().getColor(R.color.titleBar_color));
        setTitleTextColor(getResources().getColor(R.color.white));
        setNavigationIcon(R.drawable.icon_back);

        // Without a known device nothing can be loaded, so the screen closes before any view or
        // camera setup.
        uid = getIntent().getStringExtra("uid");
        mDevice = DevicesManager.getInstance().getDeviceByUid(uid);
        if (mDevice == null) {
            finish();
            return;
        }
        // The camera connection is opened before getVideoBackup, which sends a P2P command through
        // it for non-M20Mi devices.
        mAntsCamera = AntsCameraManagerProxy.openCamera(mDevice.toP2PDevice());
        mAntsCamera.connect();
        // Views must be bound and listeners set before the requests start, because the request
        // callbacks update these views.
        initView();
        setViewListener();
        getVideoBackup();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so it cannot touch the views of a destroyed activity.
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Starts loading the settings. M20Mi devices need a single HTTP call. Other devices need both
     * a server record and a P2P reply, started in parallel. handleVideoBackup builds the view only
     * once both are present, so whichever arrives last triggers it. Each failure callback hides
     * the switch row and shows the not-found panel.
     */
    private void getVideoBackup() {
        if (mDevice.isM20Mi()) {
            showLoading(GET_VIDEO_BACKUP_SERVER);
            // The M20Mi flag also picks which HTTP client is used.
            HttpClientFactory.getClient(mDevice.isM20Mi()).getVideoBackup(mDevice.DID, new ResultCallback<VideoBackupInfo>() {
                @Override
                public void onResult(int code, VideoBackupInfo videoBackupInfo) {
                    dismissLoading(GET_VIDEO_BACKUP_SERVER);
                    CameraVideoBackupActivity.this.videoBackupInfo = videoBackupInfo;
                    handleVideoBackup();
                }

                @Override
                public void onResult(int code, Bundle bundle) {
                    // Failure overload of the callback: hides the switch row and shows the
                    // not-found panel.
                    dismissLoading(GET_VIDEO_BACKUP_SERVER);
                    llRouterBackupSwitch.setVisibility(View.GONE);
                    llNotFind.setVisibility(View.VISIBLE);
                }
            });
        } else {
            //获取router backup 信息 (备份开关)
            showLoading(GET_VIDEO_BACKUP_SERVER);
            DevicesManager.getInstance().getServerDeviceInfo(uid, new ResultCallback<DeviceServerInfo>() {
                @Override
                public void onResult(int code, DeviceServerInfo deviceServerInfo) {
                    dismissLoading(GET_VIDEO_BACKUP_SERVER);
                    mServerDeviceInfo = deviceServerInfo;
                    handleVideoBackup();
                }

                @Override
                public void onResult(int code, Bundle bundle) {
                    dismissLoading(GET_VIDEO_BACKUP_SERVER);
                    llRouterBackupSwitch.setVisibility(View.GONE);
                    llNotFind.setVisibility(View.VISIBLE);
                }
            });

            //获取状态
            showLoading(GET_VIDEO_BACKUP_P2P);
            // The countdown starts at once and ticks every second while the P2P request is
            // pending.
            timer.schedule(task, 0, 1000);
            mAntsCamera.getCommandHelper().getVideoBackup(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsAVIoctrlVideoBackupGetResp>() {
                @Override
                public void onResult(AVIOCTRLDEFs.SMsAVIoctrlVideoBackupGetResp resp) {
                    // The reply is stored even after a timeout, but the view is built only when
                    // the reply came while timeOut was still positive, so a late reply cannot
                    // replace the not-found panel.
                    timer.cancel();
                    dismissLoading(GET_VIDEO_BACKUP_P2P);
                    mSMsAVIoctrlVideoBackupGetResp = resp;
                    if (timeOut > 0)
                        handleVideoBackup();
                }

                @Override
                public void onError(int errorId) {
                    timer.cancel();
                    dismissLoading(GET_VIDEO_BACKUP_P2P);
                    llRouterBackupSwitch.setVisibility(View.GONE);
                    llNotFind.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Copies the loaded settings into both the backup* originals and videoBackupInfo, then builds
     * the view. It does nothing until the needed data is present, which is how the two parallel
     * non-M20Mi requests are joined.
     */
    private void handleVideoBackup() {
        if (mDevice.isM20Mi()) {
            if (videoBackupInfo != null) {
                backupEnable = videoBackupInfo.enable;
                backupResolution = videoBackupInfo.resolution;
                backupPeriod = videoBackupInfo.backupPeriod;
                backupUserPath = videoBackupInfo.userPath;
                initViewData();
            }
        } else {
            if (mServerDeviceInfo != null && mServerDeviceInfo.routerBackup != null && mSMsAVIoctrlVideoBackupGetResp != null) {
                // A fresh object takes the storage fields from the P2P reply, and then the four
                // settings are overwritten from the server record, which is where they are saved.
                videoBackupInfo = new VideoBackupInfo();
                videoBackupInfo.loadFromResp(mSMsAVIoctrlVideoBackupGetResp);
                videoBackupInfo.enable = mServerDeviceInfo.routerBackup.enable;
                videoBackupInfo.resolution = mServerDeviceInfo.routerBackup.resolution;
                videoBackupInfo.backupPeriod = mServerDeviceInfo.routerBackup.backupPeriod;
                videoBackupInfo.userPath = mServerDeviceInfo.routerBackup.userPath;

                backupEnable = videoBackupInfo.enable;
                backupResolution = videoBackupInfo.resolution;
                backupPeriod = videoBackupInfo.backupPeriod;
                backupUserPath = videoBackupInfo.userPath;
                initViewData();
            }
        }

    }

    /**
     * Binds the views. The icon and title views inside each LabelLayout are kept so later code can
     * mark the selection and show space text.
     */
    private void initView() {
        llRouterBackupSwitch = (LabelLayout) findView(R.id.llRouterBackupSwitch);
        llDiskRouter = (LabelLayout) findView(R.id.llDiskRouter);
        llDiskMobile = (LabelLayout) findView(R.id.llDiskMobile);
        llDiskBackupHD = (LabelLayout) findView(R.id.llDiskBackupHD);
        llDiskBackupSD = (LabelLayout) findView(R.id.llDiskBackupSD);
        llDiskBackupDay = (LabelLayout) findView(R.id.llDiskBackupDay);
        llDiskBackupWeek = (LabelLayout) findView(R.id.llDiskBackupWeek);
        llDiskBackupMonth = (LabelLayout) findView(R.id.llDiskBackupMonth);
        llDiskBackupUnlimited = (LabelLayout) findView(R.id.llDiskBackupUnlimited);

        svRouterBackupLayout = (ScrollView) findView(R.id.svRouterBackupLayout);
        llRouterBackupLayout = (LinearLayout) findView(R.id.llRouterBackupLayout);

        tvResolutionTitle = (TextView) findView(R.id.tvResolutionTitle);
        ivRouter = (ImageView) findView(R.id.ivRouter);
        tvRouterDes1 = (TextView) findView(R.id.tvRouterDes1);
        tvRouterDes2 = (TextView) findView(R.id.tvRouterDes2);
        tvCameraVideoCanNotBackup = (TextView) findView(R.id.tvCameraVideoCanNotBackup);
        llNotFind = (LinearLayout) findView(R.id.llNotFind);
        tvRouterSpace = (TextView) findView(R.id.tvRouterSpace);
        tvVideoBackupTutorial = (TextView) findView(R.id.tvVideoBackupCheckTutorial);
        llResolutionSetting = (LinearLayout) findView(R.id.llResolutionSetting);

        // The backup switch is the indicator view of the switch row, so tapping the row and
        // toggling the switch end in the same handler.
        swVideoBackup = (zjSwitch) llRouterBackupSwitch.getIndicatorView();
        titleViewDiskRouter = llDiskRouter.getTitleView();
        titleViewDiskMobile = llDiskMobile.getTitleView();
        titleViewDiskBackupHD = llDiskBackupHD.getTitleView();
        titleViewDiskBackupSD = llDiskBackupSD.getTitleView();

        ivDiskRouter = llDiskRouter.getIconView();
        ivDiskMobile = llDiskMobile.getIconView();
        ivDiskBackupHD = llDiskBackupHD.getIconView();
        ivDiskBackupSD = llDiskBackupSD.getIconView();
        ivDiskBackupDay = llDiskBackupDay.getIconView();
        ivDiskBackupWeek = llDiskBackupWeek.getIconView();
        ivDiskBackupMonth = llDiskBackupMonth.getIconView();
        ivDiskBackupUnlimited = llDiskBackupUnlimited.getIconView();
    }

    /**
     * Builds the screen from videoBackupInfo. It first needs a usable card (isSd) and a supported
     * router (isMiRouter); otherwise it shows one explanation and the not-found panel. Sizes are
     * in MiB, since they are multiplied by 1024*1024 for formatFileSize, so size / 1024 is whole
     * GiB: 4900 / 1024 = 4 is below the 5 GiB limit, while 5120 / 1024 = 5 passes. With backup
     * off, a disk under 5 GiB is disabled and the path may move; with backup on, a chosen disk
     * under 1 GiB brings up a clean-up dialog.
     */
    private void initViewData() {
        AntsLog.d(TAG, "initViewData " + videoBackupInfo.toString());
        if (videoBackupInfo.isSd == BACKUP_SDCARED_NORMAL) {
            if (videoBackupInfo.isMiRouter != BACKUP_IS_NOT_MI_ROUTER) {
                // Texts and enabled states are set first, and the branches below may override them
                // for low space.
                routerSpaceShow(videoBackupInfo);
                setRouterState(videoBackupInfo);
                // Off shows the switch row with the options hidden; on shows the options too. Any
                // other enable value leaves visibility as it is.
                if (videoBackupInfo.enable == BACKUP_SWITCH_DISABLE) {
                    swVideoBackup.setChecked(false);
                    svRouterBackupLayout.setVisibility(View.VISIBLE);
                    llRouterBackupSwitch.setVisibility(View.VISIBLE);
                    llRouterBackupLayout.setVisibility(View.GONE);
                    llNotFind.setVisibility(View.GONE);
                } else if (videoBackupInfo.enable == BACKUP_SWITCH_ENABLE) {
                    swVideoBackup.setChecked(true);
                    llRouterBackupLayout.setVisibility(View.VISIBLE);
                    svRouterBackupLayout.setVisibility(View.VISIBLE);
                    llRouterBackupSwitch.setVisibility(View.VISIBLE);
                }

                // Neither disk reports a size, so backup is impossible. The not-found panel is
                // shown and the option setup in the else branch is skipped, although the space
                // line is still filled in below.
                if ((videoBackupInfo.routerSdTotalSize == 0) && (videoBackupInfo.extraSdTotalSize == 0)) {//无sdcard
                    ivRouter.setBackgroundResource(R.drawable.hdd);
                    tvRouterDes1.setText(R.string.camera_setting_storage_video_backup_router_can_not_access);
                    tvRouterDes2.setVisibility(View.VISIBLE);
                    tvRouterDes2.setText(R.string.camera_setting_storage_video_backup_router_access_setting);
                    tvCameraVideoCanNotBackup.setVisibility(View.VISIBLE);
                    llRouterBackupSwitch.setVisibility(View.GONE);
                    svRouterBackupLayout.setVisibility(View.GONE);
                    llNotFind.setVisibility(View.VISIBLE);
                } else {
                    if ((videoBackupInfo.routerSdTotalSize != 0) && (videoBackupInfo.extraSdTotalSize != 0)) {//双sdcard
                        // Both disks are under 5 GiB. With backup off the screen shows the
                        // clean-up prompt and the not-found panel. With backup on nothing changes
                        // here and the enabled checks below apply.
                        if (((videoBackupInfo.routerSdFreeSize / 1024) < 5) && ((videoBackupInfo.extraSdFreeSize / 1024) < 5)) {//存储空间都满
                            if (videoBackupInfo.enable == BACKUP_SWITCH_DISABLE) {
                                ivRouter.setBackgroundResource(R.drawable.hdd);
                                tvRouterDes1.setText(R.string.camera_setting_storage_video_backup_disk_router_and_mobile_clean_prompt);
                                tvRouterDes2.setVisibility(View.INVISIBLE);
                                tvCameraVideoCanNotBackup.setVisibility(View.VISIBLE);
                                llRouterBackupSwitch.setVisibility(View.GONE);
                                svRouterBackupLayout.setVisibility(View.GONE);
                                llNotFind.setVisibility(View.VISIBLE);
                            }
                        } else if (((videoBackupInfo.routerSdFreeSize / 1024) < 5) && ((videoBackupInfo.extraSdFreeSize / 1024) >= 5)) {//router内存不足
                            // The router is low but the extra disk has room. With backup off, the
                            // path moves to the extra disk and the router row is disabled.
                            if (videoBackupInfo.enable == BACKUP_SWITCH_DISABLE) {
                                videoBackupInfo.userPath = 1;
                                titleViewDiskRouter.setText(Html.fromHtml(String.format(getString(R.string.camera_setting_storage_video_backup_disk_router_subtitle_out_of_space_5G))));
                                llDiskRouter.setEnabled(false);
                            }
                        } else if (((videoBackupInfo.routerSdFreeSize / 1024) >= 5) && (videoBackupInfo.enable == BACKUP_SWITCH_DISABLE)) {//router存储空间充足
                            // The router has room and backup is off, so the router becomes the
                            // path. The extra disk row is disabled if that disk has under 5 GiB.
                            videoBackupInfo.userPath = 0;
                            if ((videoBackupInfo.extraSdFreeSize / 1024) < 5) {
                                titleViewDiskMobile.setText(Html.fromHtml(String.format(getString(R.string.camera_setting_storage_video_backup_disk_mobile_subtitle_out_of_space_5G))));
                                llDiskMobile.setEnabled(false);
                            }
                        }

                        // With backup on, the user's path is kept. The chosen disk is flagged only
                        // when it is under 1 GiB (900 MiB / 1024 = 0), while the other disk is
                        // disabled below 5 GiB so it cannot be picked.
                        if (videoBackupInfo.enable == BACKUP_SWITCH_ENABLE) {
                            if (videoBackupInfo.userPath == BACKUP_PATH_ROUTER) {
                                if ((videoBackupInfo.routerSdFreeSize / 1024) < 1) {//router装满
                                    llDiskRouter.setEnabled(false);
                                    backupNotEnoughUserPath = 0;
                                    titleViewDiskRouter.setText(Html.fromHtml(String.format(getString(R.string.camera_setting_storage_video_backup_disk_router_subtitle_out_of_space))));
                                    popupSingleDialog(R.string.camera_setting_storage_video_backup_disk_router_clean_dialog);
                                    Drawable ivDiskUnChecked = ContextCompat.getDrawable(this, R.drawable.ic_can_not_checked);
                                    // The cannot-check icon marks the chosen disk as full.
                                    ivDiskRouter.setImageDrawable(ivDiskUnChecked);
                                }

                                if ((videoBackupInfo.extraSdFreeSize / 1024) < 5) {//extra空间不足
                                    llDiskMobile.setEnabled(false);
                                    titleViewDiskMobile.setText(Html.fromHtml(String.format(getString(R.string.camera_setting_storage_video_backup_disk_mobile_subtitle_out_of_space_5G))));
                                }
                            } else {
                                if ((videoBackupInfo.extraSdFreeSize / 1024) < 1) {//extra满了
                                    backupNotEnoughUserPath = 1;
                                    llDiskMobile.setEnabled(false);
                                    titleViewDiskMobile.setText(Html.fromHtml(String.format(getString(R.string.camera_setting_storage_video_backup_disk_mobile_subtitle_out_of_space))));
                                    popupSingleDialog(R.string.camera_setting_storage_video_backup_disk_mobile_clean_dialog);
                                    Drawable ivDiskUnChecked = ContextCompat.getDrawable(this, R.drawable.ic_can_not_checked);
                                    ivDiskMobile.setImageDrawable(ivDiskUnChecked);
                                }
                                if ((videoBackupInfo.routerSdFreeSize / 1024) < 5) {//router内存不足
                                    llDiskRouter.setEnabled(false);
                                    titleViewDiskRouter.setText(Html.fromHtml(String.format(getString(R.string.camera_setting_storage_video_backup_disk_router_subtitle_out_of_space_5G))));
                                }
                            }
                        }


                    } else if ((videoBackupInfo.routerSdTotalSize != 0) && (videoBackupInfo.extraSdTotalSize == 0)) {//只有router sdcard
                        // Only the router card exists, and here it has under 5 GiB free.
                        if ((videoBackupInfo.routerSdFreeSize / 1024) < 5) {
                            // With backup off nothing can be backed up, so the clean-up prompt and
                            // the not-found panel are shown instead of the options.
                            if (videoBackupInfo.enable == BACKUP_SWITCH_DISABLE) {
                                ivRouter.setBackgroundResource(R.drawable.hdd);
                                tvRouterDes1.setText(R.string.camera_setting_storage_video_backup_disk_router_clean_prompt);
                                tvRouterDes2.setVisibility(View.INVISIBLE);
                                tvCameraVideoCanNotBackup.setVisibility(View.VISIBLE);
                                llRouterBackupSwitch.setVisibility(View.GONE);
                                svRouterBackupLayout.setVisibility(View.GONE);
                                llNotFind.setVisibility(View.VISIBLE);
                            } else {
                                if (videoBackupInfo.userPath == BACKUP_PATH_ROUTER) {
                                    if ((videoBackupInfo.routerSdFreeSize / 1024) < 1) {//router满了
                                        popupSingleDialog(R.string.camera_setting_storage_video_backup_disk_router_clean_dialog);
                                        backupNotEnoughUserPath = 0;
                                        titleViewDiskRouter.setText(Html.fromHtml(String.format(getString(R.string.camera_setting_storage_video_backup_disk_router_subtitle_out_of_space))));
                                        llDiskRouter.setEnabled(false);
                                        Drawable ivDiskUnChecked = ContextCompat.getDrawable(this, R.drawable.ic_can_not_checked);
                                        ivDiskRouter.setImageDrawable(ivDiskUnChecked);
                                    }
                                } else {
                                    // The path is the extra disk, which does not exist here. That
                                    // row is marked and disabled, and the router row is disabled
                                    // too if the router is under 5 GiB.
                                    if ((videoBackupInfo.routerSdFreeSize / 1024) < 5) {
                                        titleViewDiskRouter.setText(Html.fromHtml(String.format(getString(R.string.camera_setting_storage_video_backup_disk_router_subtitle_out_of_space_5G))));
                                        llDiskRouter.setEnabled(false);
                                    }
                                    Drawable ivDiskUnChecked = ContextCompat.getDrawable(this, R.drawable.ic_can_not_checked);
                                    ivDiskMobile.setImageDrawable(ivDiskUnChecked);
                                    llDiskMobile.setEnabled(false);
                                }
                            }
                        } else {
                            // The router has room, so only the missing extra disk row is disabled.
                            // A saved extra-disk path is kept and marked only while backup is on;
                            // otherwise the path falls back to the router.
                            titleViewDiskMobile.setText(Html.fromHtml(String.format(getString(R.string.camera_setting_storage_video_backup_disk_mobile_not_detected))));
                            llDiskMobile.setEnabled(false);
                            if (videoBackupInfo.enable == BACKUP_SWITCH_ENABLE && videoBackupInfo.userPath == BACKUP_PATH_EXT_DISK) {
                                Drawable ivDiskUnChecked = ContextCompat.getDrawable(this, R.drawable.ic_can_not_checked);
                                ivDiskMobile.setImageDrawable(ivDiskUnChecked);
                            } else {
                                videoBackupInfo.userPath = 0;
                            }
                        }
                    } else if ((videoBackupInfo.routerSdTotalSize == 0) && (videoBackupInfo.extraSdTotalSize != 0)) {//只有extra sdcard
                        // Mirrors the router-only case with the two disks' roles swapped; here the
                        // path falls back to the extra disk.
                        if ((videoBackupInfo.extraSdFreeSize / 1024) < 5) {
                            if (videoBackupInfo.enable == BACKUP_SWITCH_DISABLE) {
                                ivRouter.setBackgroundResource(R.drawable.hdd);
                                tvRouterDes1.setText(R.string.camera_setting_storage_video_backup_disk_mobile_clean_prompt);
                                tvRouterDes2.setVisibility(View.INVISIBLE);
                                tvCameraVideoCanNotBackup.setVisibility(View.VISIBLE);
                                svRouterBackupLayout.setVisibility(View.GONE);
                                llRouterBackupSwitch.setVisibility(View.GONE);
                                llNotFind.setVisibility(View.VISIBLE);
                            } else {
                                if ((videoBackupInfo.extraSdFreeSize / 1024) < 1) {//extra满了
                                    popupSingleDialog(R.string.camera_setting_storage_video_backup_disk_mobile_clean_dialog);
                                    backupNotEnoughUserPath = 1;
                                    titleViewDiskMobile.setText(Html.fromHtml(String.format(getString(R.string.camera_setting_storage_video_backup_disk_mobile_subtitle_out_of_space))));
                                    Drawable ivDiskUnChecked = ContextCompat.getDrawable(this, R.drawable.ic_can_not_checked);
                                    ivDiskMobile.setImageDrawable(ivDiskUnChecked);
                                    llDiskMobile.setEnabled(false);
                                }
                            }
                        } else {
                            titleViewDiskRouter.setText(Html.fromHtml(String.format(getString(R.string.camera_setting_storage_video_backup_disk_router_not_detected))));
                            llDiskRouter.setEnabled(false);
                            if (videoBackupInfo.enable == BACKUP_SWITCH_ENABLE && videoBackupInfo.userPath == BACKUP_PATH_ROUTER) {
                                Drawable ivDiskUnChecked = ContextCompat.getDrawable(this, R.drawable.ic_can_not_checked);
                                ivDiskRouter.setImageDrawable(ivDiskUnChecked);
                            } else {
                                videoBackupInfo.userPath = 1;
                            }
                        }
                    }

                    // Marks the final path, resolution and period. These calls also store the
                    // values back into videoBackupInfo, and setBackupPath refreshes the space
                    // line.
                    setBackupPath(videoBackupInfo.userPath);
                    setBackupResolution(videoBackupInfo.resolution);
                    setBackupDuration(videoBackupInfo.backupPeriod);

                    AntsLog.d(TAG, "mDevice.isDeviceH19=" + mDevice.isDeviceH19());
                    // For these device models the resolution choice is hidden.
                    if (mDevice.isDeviceH19()
                            || mDevice.isDeviceH20()
                            || mDevice.isDeviceM20()
                            || mDevice.isDeviceY20()
                            || mDevice.isDeviceH30()
                            || mDevice.isDeviceY19()
                            || mDevice.isDeviceCM()) {
                        llResolutionSetting.setVisibility(View.GONE);
                    }
                }
                // Runs for every supported-router case, the no-disk case included, so the space
                // line follows the current path.
                diskTotalSpaceShow(videoBackupInfo);
            } else {
                // Shown when the router is not a supported type.
                ivRouter.setBackgroundResource(R.drawable.router);
                tvRouterDes1.setText(R.string.camera_setting_storage_video_backup_router_undetected);
                tvRouterDes2.setVisibility(View.INVISIBLE);
                tvCameraVideoCanNotBackup.setVisibility(View.VISIBLE);
                llRouterBackupSwitch.setVisibility(View.GONE);
                llNotFind.setVisibility(View.VISIBLE);
            }
        } else {
            // Shown when the card state is not normal, so backup cannot run.
            ivRouter.setBackgroundResource(R.drawable.sd);
            tvRouterDes1.setText(R.string.camera_setting_storage_video_backup_router_sdcard_unused);
            tvRouterDes2.setVisibility(View.INVISIBLE);
            tvCameraVideoCanNotBackup.setVisibility(View.VISIBLE);
            llRouterBackupSwitch.setVisibility(View.GONE);
            llNotFind.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the row titles. Each present disk shows its free and total space, converted from MiB
     * to bytes so formatFileSize can pick the unit; 2048 MiB free, for example, is passed as
     * 2147483648 bytes. A disk with a total of 0 gets the not-detected text.
     */
    private void routerSpaceShow(VideoBackupInfo videoBackupInfo) {
        if (videoBackupInfo.routerSdTotalSize != 0) {
            titleViewDiskRouter.setText(Html.fromHtml(String.format(getString(R.string.camera_setting_storage_video_backup_disk_router), Formatter.formatFileSize(this, videoBackupInfo.routerSdFreeSize * 1024 * 1024), Formatter.formatFileSize(this, videoBackupInfo.routerSdTotalSize * 1024 * 1024))));
        } else {
            titleViewDiskRouter.setText(Html.fromHtml(String.format(getString(R.string.camera_setting_storage_video_backup_disk_router_not_detected))));
        }
        if (videoBackupInfo.extraSdTotalSize != 0) {
            titleViewDiskMobile.setText(Html.fromHtml(String.format(getString(R.string.camera_setting_storage_video_backup_disk_mobile), Formatter.formatFileSize(this, videoBackupInfo.extraSdFreeSize * 1024 * 1024), Formatter.formatFileSize(this, videoBackupInfo.extraSdTotalSize * 1024 * 1024))));
        } else {
            titleViewDiskMobile.setText(Html.fromHtml(String.format(getString(R.string.camera_setting_storage_video_backup_disk_mobile_not_detected))));
        }
        titleViewDiskBackupHD.setText(Html.fromHtml(String.format(getString(R.string.camera_setting_storage_video_backup_resolution_hd))));
        titleViewDiskBackupSD.setText(Html.fromHtml(String.format(getString(R.string.camera_setting_storage_video_backup_resolution_sd))));
        llDiskBackupDay.getTitleView().setText(Html.fromHtml(String.format(getString(R.string.camera_setting_storage_video_backup_day))));
        llDiskBackupWeek.getTitleView().setText(Html.fromHtml(String.format(getString(R.string.camera_setting_storage_video_backup_week))));
        llDiskBackupMonth.getTitleView().setText(Html.fromHtml(String.format(getString(R.string.camera_setting_storage_video_backup_month))));

    }

    /**
     * Shows the free and camera-used space of the active disk. That is the router when it is the
     * path and has a card; in every other case, the router-less one included, the extra disk's
     * values are used.
     */
    private void diskTotalSpaceShow(VideoBackupInfo videoBackupInfo) {
        long routerSdFreeSize;
        long routerSdCamUsedSize;
        if (videoBackupInfo.userPath == BACKUP_PATH_ROUTER && videoBackupInfo.routerSdTotalSize != 0) {
            routerSdFreeSize = videoBackupInfo.routerSdFreeSize;
            routerSdCamUsedSize = videoBackupInfo.routerSdCamUsedSize;
        } else {
            routerSdFreeSize = videoBackupInfo.extraSdFreeSize;
            routerSdCamUsedSize = videoBackupInfo.extraSdCamUsedSize;
        }
        tvRouterSpace.setText(Html.fromHtml(String.format(getString(R.string.camera_setting_storage_video_backup_router_space), Formatter.formatFileSize(this, routerSdFreeSize * 1024 * 1024), Formatter.formatFileSize(this, routerSdCamUsedSize * 1024 * 1024))));
    }

    /**
     * A disk row is clickable only when that disk reports a total size; initViewData may disable
     * rows again afterwards for low space.
     */
    private void setRouterState(VideoBackupInfo videoBackupInfo) {
        if (videoBackupInfo.routerSdTotalSize == 0) {
            llDiskRouter.setEnabled(false);
        } else {
            llDiskRouter.setEnabled(true);
        }
        if (videoBackupInfo.extraSdTotalSize == 0) {
            llDiskMobile.setEnabled(false);
        } else {
            llDiskMobile.setEnabled(true);
        }
    }

    /**
     * The activity handles clicks on every row and on both links, as well as changes of the
     * switch.
     */
    private void setViewListener() {
        llRouterBackupSwitch.setOnClickListener(this);
        llDiskRouter.setOnClickListener(this);
        llDiskMobile.setOnClickListener(this);
        llDiskBackupHD.setOnClickListener(this);
        llDiskBackupSD.setOnClickListener(this);
        llDiskBackupDay.setOnClickListener(this);
        llDiskBackupWeek.setOnClickListener(this);
        llDiskBackupMonth.setOnClickListener(this);
        llDiskBackupUnlimited.setOnClickListener(this);

        swVideoBackup.setOnSwitchChangedListener(this);
        tvVideoBackupTutorial.setOnClickListener(this);
        tvCameraVideoCanNotBackup.setOnClickListener(this);
    }

    /**
     * Each option row maps to one setter. The setters only change videoBackupInfo and the icons;
     * nothing is sent until the screen is left.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.llRouterBackupSwitch:
                // Tapping the row toggles the switch through the same path as a direct switch
                // change, so turning backup on still checks the cloud state.
                onSwitchChanged(swVideoBackup, !swVideoBackup.isChecked());
                break;
            case R.id.llDiskRouter:
                setBackupPath(BACKUP_PATH_ROUTER);
                break;
            case R.id.llDiskMobile:
                setBackupPath(BACKUP_PATH_EXT_DISK);
                break;
            case R.id.llDiskBackupHD:
                setBackupResolution(BACKUP_RESOLUTION_HD);
                break;
            case R.id.llDiskBackupSD:
                setBackupResolution(BACKUP_RESOLUTION_SD);
                break;
            case R.id.llDiskBackupDay:
                setBackupDuration(BACKUP_DAY);
                break;
            case R.id.llDiskBackupWeek:
                setBackupDuration(BACKUP_WEEK);
                break;
            case R.id.llDiskBackupMonth:
                setBackupDuration(BACKUP_MONTH);
                break;
            case R.id.llDiskBackupUnlimited:
                setBackupDuration(BACKUP_UNLIMITED);
                break;
            case R.id.tvVideoBackupCheckTutorial:
                // Opens the backup tutorial screen.
                startActivity(new Intent(this, CameraVideoBackupCheckTutorialActivity.class));
                break;
            case R.id.tvCameraVideoCanNotBackup:
                // Opens a fixed help page in the in-app web view with an empty title.
                WebViewActivity.launch(this, "", "http://www.vendor.example/home_faq/faq/55/?lang=cn");
                break;
            default:
                break;
        }
    }

    /**
     * Leaves the screen, saving first if needed. With nothing loaded, or with all four values
     * equal to those loaded, it just finishes. If the new period is shorter than the loaded one, a
     * confirmation naming the new period comes first: loaded month (2) and picked week (1) gives
     * the week prompt. The new value is below the loaded one, so it can only be day, week or
     * month, and those three cases cover it. In every other case it saves straight away.
     */
    @Override
    public void onNavigationIconClick(View view) {
        AntsLog.d(TAG, "onNavigationIconClick videoBackupInfo=" + videoBackupInfo);
        if (videoBackupInfo == null) {
            finish();
            return;
        }

        if (backupEnable == videoBackupInfo.enable && backupUserPath == videoBackupInfo.userPath
                && backupResolution == videoBackupInfo.resolution && backupPeriod == videoBackupInfo.backupPeriod) {
            finish();
        } else {
            AntsLog.d(TAG, "videoBackupInfo.backupPeriod=" + videoBackupInfo.backupPeriod + "org backupPeriod=" + backupPeriod);
            if (videoBackupInfo.backupPeriod < backupPeriod) {
                switch (videoBackupInfo.backupPeriod) {
                    case BACKUP_DAY:
                        popupDialog(R.string.camera_setting_storage_video_backup_switch_duration_day);
                        break;
                    case BACKUP_WEEK:
                        popupDialog(R.string.camera_setting_storage_video_backup_switch_duration_week);
                        break;
                    case BACKUP_MONTH:
                        popupDialog(R.string.camera_setting_storage_video_backup_switch_duration_mouth);
                        break;
                }
            } else {
                saveConfig();
            }
        }
    }

    /**
     * Turning backup on goes through the cloud check and only takes effect there. Turning it off
     * applies at once and hides the options.
     */
    @Override
    public void onSwitchChanged(zjSwitch zjSwitch, boolean isChecked) {
        if (zjSwitch == swVideoBackup) {
            if (isChecked) {
                getCloudState(isChecked);
            } else {
                swVideoBackup.setChecked(false);
                llRouterBackupLayout.setVisibility(View.GONE);
                videoBackupInfo.enable = BACKUP_SWITCH_DISABLE;
            }
        }
    }


    /**
     * The chosen option's icon is set disabled and the others enabled, so the disabled state marks
     * the selection. The value is stored in videoBackupInfo even when it matches no option.
     */
    private void setBackupDuration(int period) {
        if (period == BACKUP_DAY) {
            ivDiskBackupDay.setEnabled(false);
            ivDiskBackupWeek.setEnabled(true);
            ivDiskBackupMonth.setEnabled(true);
            ivDiskBackupUnlimited.setEnabled(true);
        } else if (period == BACKUP_WEEK) {
            ivDiskBackupDay.setEnabled(true);
            ivDiskBackupWeek.setEnabled(false);
            ivDiskBackupMonth.setEnabled(true);
            ivDiskBackupUnlimited.setEnabled(true);
        } else if (period == BACKUP_MONTH) {
            ivDiskBackupDay.setEnabled(true);
            ivDiskBackupWeek.setEnabled(true);
            ivDiskBackupMonth.setEnabled(false);
            ivDiskBackupUnlimited.setEnabled(true);
        } else if (period == BACKUP_UNLIMITED) {
            ivDiskBackupDay.setEnabled(true);
            ivDiskBackupWeek.setEnabled(true);
            ivDiskBackupMonth.setEnabled(true);
            ivDiskBackupUnlimited.setEnabled(false);
        }
        videoBackupInfo.backupPeriod = period;
    }

    /**
     * Same marking scheme for the HD and SD choices.
     */
    private void setBackupResolution(int resolution) {
        if (resolution == BACKUP_RESOLUTION_HD) {
            ivDiskBackupHD.setEnabled(false);
            ivDiskBackupSD.setEnabled(true);
        } else if (resolution == BACKUP_RESOLUTION_SD) {
            ivDiskBackupHD.setEnabled(true);
            ivDiskBackupSD.setEnabled(false);
        }
        videoBackupInfo.resolution = resolution;
    }

    /**
     * Same marking scheme for the two disks, then refreshes the space line, which depends on the
     * path.
     */
    private void setBackupPath(int path) {
        if (path == BACKUP_PATH_ROUTER) {
            ivDiskRouter.setEnabled(false);
            ivDiskMobile.setEnabled(true);
        } else if (path == BACKUP_PATH_EXT_DISK) {
            ivDiskRouter.setEnabled(true);
            ivDiskMobile.setEnabled(false);
        }
        videoBackupInfo.userPath = path;
        diskTotalSpaceShow(videoBackupInfo);
    }

    /**
     * Confirmation shown before saving a shorter period. Cancel puts period, path and resolution
     * back to the loaded values and stays on the screen; OK saves and leaves.
     */
    public void popupDialog(int strId) {
        getHelper().showConfirmDialog(strId, R.string.cancel, R.string.ok, true, new DialogButtonListener() {
            @Override
            public void onNegativeClick(SimpleDialogFragment simpleDialogFragment) {
                setBackupDuration(backupPeriod);
                setBackupPath(backupUserPath);
                setBackupResolution(backupResolution);
            }

            @Override
            public void onPositiveClick(SimpleDialogFragment simpleDialogFragment) {
                saveConfig();
            }
        });
    }

    /**
     * Information dialog with a single OK button and no listener.
     */
    public void popupSingleDialog(int strId) {
        getHelper().showMessageDialog(strId, R.string.ok, true, null);
    }

    /**
     * Checks the cloud service before backup may be turned on. When cloud storage is open, bound
     * and in service, the switch stays off and a conflict message is shown. Otherwise, and also
     * when the API fails with code 50004, the switch and options follow isChecked and the value
     * goes into videoBackupInfo. Other errors leave the switch off and show an error message. The
     * AutoDispose scope ties the subscription to the activity lifecycle.
     */
    private void getCloudState(boolean isChecked) {
        showLoading();
        CloudManager.getInstance().queryDeviceCloudInfo(mDevice.UID)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(new BaseObserver<DeviceCloudInfo>() {
                    @Override
                    public void onNext(DeviceCloudInfo deviceCloudInfo) {
                        dismissLoading();
                        if (deviceCloudInfo.isOpenCloud() && deviceCloudInfo.hasBind() && deviceCloudInfo.isInService()) {
                            swVideoBackup.setChecked(false);
                            popupSingleDialog(R.string.camera_setting_storage_video_backup_cloud_conflict_prompt);
                        } else {
                            if (isChecked) {
                                llRouterBackupLayout.setVisibility(View.VISIBLE);
                            } else {
                                llRouterBackupLayout.setVisibility(View.GONE);
                            }
                            swVideoBackup.setChecked(isChecked);
                            videoBackupInfo.enable = isChecked ? BACKUP_SWITCH_ENABLE : BACKUP_SWITCH_DISABLE;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        dismissLoading();
                        if (e instanceof RetrofitUtil.APIException && ((RetrofitUtil.APIException) e).code == 50004) {
                            if (isChecked) {
                                llRouterBackupLayout.setVisibility(View.VISIBLE);
                            } else {
                                llRouterBackupLayout.setVisibility(View.GONE);
                            }
                            swVideoBackup.setChecked(isChecked);
                            videoBackupInfo.enable = isChecked ? BACKUP_SWITCH_ENABLE : BACKUP_SWITCH_DISABLE;
                        } else {
                            swVideoBackup.setChecked(false);
                            getHelper().showMessage(R.string.camera_setting_get_devices_info_error);
                        }
                    }
                });
    }


    /**
     * Writes the edited settings back through the channel they came from, then leaves the screen
     * on both success and failure; a failure shows a save-failed message first. If the needed data
     * was never loaded, nothing happens and the screen stays open.
     */
    public void saveConfig() {
        if (mDevice.isM20Mi()) {
            if (videoBackupInfo != null) {
                showLoading(SET_VIDEO_BACKUP_SERVER);
                HttpClientFactory.getClient(mDevice.isM20Mi()).updateVideoBackup(mDevice.DID, videoBackupInfo, new ResultCallback<Boolean>() {
                    @Override
                    public void onResult(int code, Boolean aBoolean) {
                        dismissLoading(SET_VIDEO_BACKUP_SERVER);
                        finish();
                    }

                    @Override
                    public void onResult(int code, Bundle bundle) {
                        dismissLoading(SET_VIDEO_BACKUP_SERVER);
                        getHelper().showMessage(R.string.save_failed);
                        finish();
                    }
                });
            }
        } else {
            if (mServerDeviceInfo != null && mServerDeviceInfo.routerBackup != null) {
                // The four settings are copied into the server record so the whole record is
                // saved.
                mServerDeviceInfo.routerBackup.enable = videoBackupInfo.enable;
                mServerDeviceInfo.routerBackup.resolution = videoBackupInfo.resolution;
                mServerDeviceInfo.routerBackup.backupPeriod = videoBackupInfo.backupPeriod;
                mServerDeviceInfo.routerBackup.userPath = videoBackupInfo.userPath;
                AntsLog.d(TAG, "mServerDeviceInfoRouterBackup.mEnable=" + mServerDeviceInfo.routerBackup.enable);
                showLoading(SET_VIDEO_BACKUP_SERVER);
                DevicesManager.getInstance().saveDeviceExtraInfo(mServerDeviceInfo, mServerDeviceInfo.routerBackup, new ResultCallback() {
                    @Override
                    public void onResult(int code, Object o) {
                        dismissLoading(SET_VIDEO_BACKUP_SERVER);
                        // After a successful save, a sync is triggered for this device.
                        DevicesManager.getInstance().triggerSyncByUid(uid);
                        finish();
                    }

                    @Override
                    public void onResult(int code, Bundle bundle) {
                        dismissLoading(SET_VIDEO_BACKUP_SERVER);
                        getHelper().showMessage(R.string.save_failed);
                        finish();
                    }
                });
            }
        }
    }

}
