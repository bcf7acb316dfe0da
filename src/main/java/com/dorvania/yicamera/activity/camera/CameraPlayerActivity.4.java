package com.dorvania.yicamera.activity.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.dorvania.yicamera.R;
import com.syvolin.base.ui.BaseActivity;
import com.dorvania.yicamera.activity.album.AlbumActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraUpgradeActivity;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.base.FloatingCameraWindow;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.SimInfo;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.region.RuntimeFlags;
import com.dorvania.yicamera.constants.FirmwareUtil;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.http.api.HttpClientFactory;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.dorvania.yicamera.util.CameraUtil;
import com.dorvania.yicamera.util.AppDateUtil;
import com.dorvania.yicamera.view.CameraHistorySeekBar;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.base.ui.DialogButtonListener;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.EventInfo;
import com.dorvania.yicamera.bean.DeviceUpdateInfo;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraListener;
import com.syvolin.camera.sdk.AntsVideoPlayer3;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.log.AntsLog;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class CameraPlayerActivity extends BaseActivity implements SensorEventListener,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener, CameraHistorySeekBar.HistorySeekBarListener, CameraHistorySeekBar.HistorySeekBarCallback, AntsCameraListener, AntsVideoPlayer3.OnDataRateChangedListener, AntsVideoPlayer3.OnMotionClickListener {
    protected AntsCamera mAntsCamera;
    protected DeviceInfo mDeviceInfo;
    protected Handler mHandler;
    protected RelativeLayout mRlPlayer;
    private CameraHistorySeekBar mHorizontalVideoSeekBar;

    private boolean mIsSupportCloud;

    private View mTvNoSDCardInfo;
    private TextView mRlResolutionLandscape;
    private TextView mRlResolutionPortrait;
    private ImageView ivCameraCloud;

    private TextView flowText;
    private ProgressBar flowProgress;
    private RelativeLayout flowRelative;
    private TextView simExpired;
    private ImageView ivMenuHalf;
    private View llDebugOverlayInfo;
    private LinearLayout llFlowTip;
    private TextView tvFlowTip;
    private TextView flowMonitor;
    private ArrayList<CameraHistorySeekBar.Event> mSeekBarEvents;
    private boolean isDeviceUtc;
    private int count;
    private Runnable getEventRunnable;
    private DeviceUpdateInfo mDeviceUpdateInfo;
    private View mGuideView;
    private View networkLayout;

    private void get4GCardContent(final String iccid) {

        try {
            HttpClientFactory.getClient(false).getSimCardInfo(UserManager.getInstance().getUser().getUserAccount(), iccid, new ResultCallback() {
                @Override
                public void onSuccess(int i, Object o) {
                    AntsLog.E("get4GCardContent success " + i);
                    // Only result code 20000 carries a SimInfo; any other code hides the data
                    // usage views.
                    if (i == 20000) {
                        SimInfo simInfo = (SimInfo) o;
                        flowRelative.setVisibility(View.VISIBLE);
                        // Percentage of the data allowance used, clamped to 0 when flowSize is 0
                        // to avoid division by zero; e.g. 450 used of 1000 gives 45.
                        flowProgress.setProgress((int) (simInfo.flowSize != 0 ? simInfo.usedFlowSize * 100 / simInfo.flowSize : 0));
                        flowText.setText(getFlow(simInfo.usedFlowSize) + "/" + getFlow(simInfo.flowSize));
                        flowMonitor.setVisibility(View.VISIBLE);
                        // The warning shows only when the user enabled the traffic alert and more
                        // than 90% of the allowance is used; e.g. with flowSize 1000 it fires
                        // above 900.
                        if (PreferenceHelper.getInstance().getBoolean("TRAFFIC_ALERT") && simInfo.usedFlowSize > simInfo.flowSize * 0.9) {
                            llFlowTip.setVisibility(View.VISIBLE);
                            tvFlowTip.setText(String.format(getString(R.string.sim_flow_less_10), AppDateUtil.formatDate(System.currentTimeMillis()), mDeviceInfo.nickName));
                        }
                        // endTime is compared in seconds, so the current time is converted from
                        // milliseconds first.
                        long currentTime = System.currentTimeMillis() / 1000;
                        if (currentTime > simInfo.endTime) {//过期了
                            simExpired.setVisibility(View.VISIBLE);
                        } else if ((simInfo.endTime - currentTime) < 36 * 60 * 60) {//不到36小时就到期
                            llFlowTip.setVisibility(View.VISIBLE);
                            tvFlowTip.setText(R.string.sim_expire_3_day);
                        }
                    } else {
                        if (flowRelative != null)
                            flowRelative.setVisibility(View.GONE);
                        if (flowMonitor != null)
                            flowMonitor.setVisibility(View.GONE);
                        if (simExpired != null)
                            simExpired.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onFailure(int stateCode, Bundle data) {
                    // Code 50035 shows the SIM warning panel and hides usage, but leaves
                    // simExpired as it was.
                    if (stateCode == 50035) {
                        findView(R.id.rlSimWarning).setVisibility(View.VISIBLE);
                        if (flowRelative != null)
                            flowRelative.setVisibility(View.GONE);
                        if (flowMonitor != null)
                            flowMonitor.setVisibility(View.GONE);
                    } else {
                        if (flowRelative != null)
                            flowRelative.setVisibility(View.GONE);
                        if (flowMonitor != null)
                            flowMonitor.setVisibility(View.GONE);
                        if (simExpired != null)
                            simExpired.setVisibility(View.GONE);
                    }
                }
            });
        } catch (final Exception e) {
            AntsLog.E(e.toString());
        }
    }

    /**
     * Returns the mean of frameTimes, or 0 for a null or empty list. With skipFastest the smallest
     * value is dropped before averaging; e.g. [10, 20, 30] gives 25. A single-element list with
     * skipFastest divides 0 by 0 and yields NaN.
     */
    private float getAverageFrameRate(LinkedList<Float> frameTimes, boolean skipFastest) {
        float sum = 0.0f;
        if (!(frameTimes == null || frameTimes.size() == 0)) {
            float min = frameTimes.get(0).floatValue();
            int size = frameTimes.size();
            for (Float value : frameTimes) {
                float floatValue = value;
                sum += floatValue;
                if (min > floatValue) {
                    min = floatValue;
                }
            }
            if (skipFastest) {
                sum -= min;
                size--;
            }
            sum /= (float) size;
        }
        return sum;
    }

    private void getCameraFirmwareVersion() {
        // Skips the query when the camera already reported a firmware version, so the update check
        // chain runs only once per version fetch.
        if (!TextUtils.isEmpty(mAntsCamera.getCameraInfo().firmwareVersion)) {
            return;
        }
        // The region branch must be set before the chain reaches getNewestVersion, which sends it
        // to the server.
        mDeviceUpdateInfo.regionBranch = CameraUtil.getRegionBranch();
        CameraCommandHelper cameraCommandHelper = mAntsCamera.getCommandHelper();
        cameraCommandHelper.doGetCameraVersion(new CameraCommandHelper.OnCommandResponse() {
        public void onVersionReceived(String fireware) {
            AntsLog.d("firmware", fireware);
            mAntsCamera.getCameraInfo().firmwareVersion = fireware;
            mDeviceUpdateInfo.currentVersion = fireware;
            // Starts the chain: firmware branch query, then newest version check, both using the
            // version just stored.
            getFirmwareBranch();
        }

        @Override
        public void onError(int errorCode) {
        }

        @Override
        public void onResult(Object o) {
            onVersionReceived((String) o);
        }
    });
    }

    private void getDeviceAbility() {
        if (!mDeviceInfo.isDeviceCM()) {
            getDeviceInfo();
        } else {
            DevicesManager.getInstance().fetchDeviceInfoFromCamera(mAntsCamera, new DevicesManager.DeviceCallback() {
                @Override
                public void onSuccess(DeviceInfo deviceInfo) {
                    mRlResolutionLandscape.setEnabled(deviceInfo.isSupportResolution_switch());
                    mRlResolutionLandscape.setClickable(deviceInfo.isSupportResolution_switch());

                    mRlResolutionPortrait.setEnabled(deviceInfo.isSupportResolution_switch());
                    mRlResolutionPortrait.setClickable(deviceInfo.isSupportResolution_switch());

                    // The cloud icon state is taken from the camera's reply only on the first
                    // launch.
                    if (RuntimeFlags.firstLaunchFlag) {
                        if (mDeviceInfo.isSupportCloudDevice()) {
                            ivCameraCloud.setSelected(deviceInfo.isShowCloud);
                        }
                    }

                    getDeviceAbilityOk();
                    // Device status is initialised from the camera info after the capability
                    // reply, not from the argument passed in.
                    initDeviceStatus(mAntsCamera.getCameraInfo().deviceInfo);
                }

                @Override
                public void onFailure(int code, String desc) {
                    AntsLog.E("update device error " + desc);
                }
            });
        }
    }

    /**
     * Requests events of the last 720 hours (30 days) from the camera and schedules itself to
     * repeat every 60 seconds through getEventRunnable.
     */
    private void getEvents() {
        // The list and counter are reset because events arrive in parts across several onEvents
        // calls.
        mSeekBarEvents.clear();
        count = 0;
        Calendar temp = Calendar.getInstance();
        temp.setTime(new Date());
        temp.add(Calendar.HOUR, -720);

        long endTime = System.currentTimeMillis();
        long beginTime = temp.getTimeInMillis();
        mAntsCamera.getCommandHelper().getEvents(beginTime, endTime, new CameraCommandHelper.OnGetEventsCommandResponse() {
            @Override
            public void onEvents(List<EventInfo> eventInfos, int totalNumber) {
                AntsLog.d("CameraPlayerActivity", "getEvents onEvents, part:" + (eventInfos == null ? 0 : eventInfos.size()) + ", total:" + totalNumber);
                for (EventInfo ei : eventInfos) {
                    count++;
                    CameraHistorySeekBar.Event e = new CameraHistorySeekBar.Event();
                    // Device timestamps are converted with isDeviceUtc so marks line up with local
                    // seek bar time; the length is in seconds, hence the multiplication by 1000.
                    e.startTime = AppDateUtil.convertDeviceTime(ei.sTimeDay.getTimeInMillis(), isDeviceUtc);
                    e.endTime = e.startTime + ei.length * 1000;
                    mSeekBarEvents.add(e);
                }

                // The seek bar is updated only once the running count reaches the reported total,
                // so partial batches are never shown.
                if (count == totalNumber) {
                    mHorizontalVideoSeekBar.setEvents(mSeekBarEvents);
                }
            }

            @Override
            public void onError(int errorCode) {
                AntsLog.d("CameraPlayerActivity", "getEvents onError");
                mHorizontalVideoSeekBar.setEvents(null);
            }
        });
        // Removing any pending run first keeps a single refresh queued even when getEvents is
        // called again early.
        mHandler.removeCallbacks(getEventRunnable);
        mHandler.postDelayed(getEventRunnable, 60000);
    }

    private void getFirmwareBranch() {
        // The branch and update check is skipped entirely in dogfood builds.
        if (RegionConfig.dogfoodBuild) return;
        HttpClientFactory.getClient(mDeviceInfo.isM20Mi()).queryFirmwareBranch(mDeviceInfo.showDid, UserManager.getInstance().getUser().getUserAccount(), mDeviceUpdateInfo.currentVersion, new ResultCallback<String>() {
            @Override
            public void onFailure(int stateCode, Bundle data) {
                getNewestVersion();
            }

            @Override
            public void onSuccess(int stateCode, String object) {
                mDeviceUpdateInfo.firmwareBranch = object;
                getNewestVersion();
            }
        });
    }

    private void getNewestVersion() {
        HttpClientFactory.getClient(mDeviceInfo.isM20Mi()).checkDeviceUpdate(mDeviceInfo.model, mDeviceInfo.showDid, mDeviceInfo.productId, mDeviceUpdateInfo.firmwareBranch, mDeviceUpdateInfo.regionBranch, mDeviceInfo.UID, mDeviceUpdateInfo.currentVersion, new ResultCallback<DeviceUpdateInfo>() {
            @Override
            public void onSuccess(int stateCode, DeviceUpdateInfo updateInfo) {
                if (stateCode == 20000) {
                    if (updateInfo != null) {
                        mDeviceUpdateInfo.hasNewVersion = updateInfo.hasNewVersion;
                        mDeviceUpdateInfo.forceUpdate = updateInfo.forceUpdate;
                        mDeviceUpdateInfo.newestVersion = updateInfo.newestVersion;
                        mDeviceUpdateInfo.description = updateInfo.description;
                        mDeviceUpdateInfo.md5 = updateInfo.md5;
                        mDeviceUpdateInfo.downloadUrl = updateInfo.downloadUrl;
                        mDeviceUpdateInfo.upgradeType = updateInfo.upgradeType;
                    }

                    // 此升级方式需要SD卡有容量和剩余空间
                    if (mDeviceUpdateInfo.upgradeType == 1) {
                        AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfo = mAntsCamera.getCameraInfo().deviceInfo;
                        if (deviceInfo.total <= 0 || deviceInfo.free <= 0)
                            return;
                    }
                    AntsLog.d("CameraPlayerActivity", " nCurrentVersion " + mDeviceUpdateInfo.currentVersion);
                    mIsSupportCloud = FirmwareUtil.isFirmwareSupported(mDeviceUpdateInfo.currentVersion, mDeviceInfo);
                    // 判断最新版本
                    // 1. 有新版本，但是低于当前版本,则不显示更新提示
                    // 2. 有新版本，提示更新
                    // 3. 无新版本， 不提示更新
                    if (mDeviceUpdateInfo.hasNewVersion) {
                        // String comparison decides ordering, so versions are compared character
                        // by character, not numerically.
                        if (mDeviceUpdateInfo.currentVersion.compareTo(mDeviceUpdateInfo.newestVersion) > 0) {
                            AntsLog.E("current version is larger than server version, return");
                            return;
                        }
                        ivMenuHalf.setImageResource(R.drawable.ic_setting_point);
                        // The NEED_UPDATE flag is stored per device UID and drives the settings
                        // menu dot.
                        getHelper().putBoolean("NEED_UPDATE" + mDeviceInfo.UID, true);
                        long currentTime = System.currentTimeMillis();
                        // The prompt repeats after 1 day on China servers and after 7 days
                        // elsewhere; forced updates or a first prompt (stored time 0) always show
                        // it.
                        int mIntervalTime = RegionConfig.isChinaServer() ? 1 : 7;
                        long lastTime = getHelper().getLong("UPDATE_UPGRADE_PROMPT_TIME" + mDeviceInfo.UID, 0L);
                        boolean isFirmwareVersionUpdate = mDeviceUpdateInfo.forceUpdate || lastTime == 0L || (AppDateUtil.daysBetween(lastTime, currentTime) >= mIntervalTime);

                        if (mDeviceInfo.isShowCloud) {
                            //仅在云服务开始一天内提示一次
                            if (!mIsSupportCloud) {
                                // For a cloud device whose firmware lacks cloud support, a
                                // one-time prompt is forced within 86400000 ms (24 hours) of the
                                // cloud start time; the flag is then cleared so it appears only
                                // once.
                                boolean isDeviceSupportCloud = getHelper().getBoolean("UPDATE_UPGRADE_DEVICE_NOT_SUPPORT_CLOUD" + mDeviceInfo.UID, true) && (System.currentTimeMillis() - mDeviceInfo.cloudStartTime) <= 86400000L;
                                if (isDeviceSupportCloud) {
                                    isFirmwareVersionUpdate = true;
                                    getHelper().putBoolean("UPDATE_UPGRADE_DEVICE_NOT_SUPPORT_CLOUD" + mDeviceInfo.UID, false);
                                }
                            }
                        }

                        if (isFirmwareVersionUpdate) {
                            // Saving the prompt time before showing the dialog starts the interval
                            // even if the user dismisses it.
                            getHelper().putLong("UPDATE_UPGRADE_PROMPT_TIME" + mDeviceInfo.UID, currentTime);
                            DialogButtonListener dialogButtonListener = new DialogButtonListener() {
                                @Override
                                public void onConfirm(SimpleDialogFragment dialog) {
                                    if (null != mAntsCamera && null != mAntsCamera.getCameraInfo().deviceInfo) {
                                        // The silent upgrade setting is copied at confirm time so
                                        // the upgrade screen gets the camera's current value.
                                        mDeviceUpdateInfo.silentUpgrade = mAntsCamera.getCameraInfo().deviceInfo.v2_silent_upgrade;
                                    }
                                    Intent intentUpdate = new Intent(CameraPlayerActivity.this, CameraUpgradeActivity.class);
                                    intentUpdate.putExtra("uid", mDeviceInfo.UID);
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("CAMERA_UPDATE_INFO_PARCELABLE", mDeviceUpdateInfo);
                                    intentUpdate.putExtra("bundle", bundle);
                                    CameraPlayerActivity.this.startActivity(intentUpdate);
                                    // A forced update leaves this screen whether the user confirms
                                    // or cancels.
                                    if (mDeviceUpdateInfo.forceUpdate) {
                                        CameraPlayerActivity.this.finish();
                                    }
                                }

                                @Override
                                public void onCancel(SimpleDialogFragment dialog) {
                                    if (mDeviceUpdateInfo.forceUpdate) {
                                        CameraPlayerActivity.this.finish();
                                    }
                                }
                            };
                            int updateDialogPrompt = R.string.camera_update;
                            if (mDeviceInfo.isShowCloud && !mIsSupportCloud) {
                                updateDialogPrompt = R.string.camera_update_not_support_cloud;
                            }
                            // Forced updates stop the stream and use a prompt with no cancel
                            // button; optional ones offer cancel.
                            if (mDeviceUpdateInfo.forceUpdate) {
                                innerStopCamera();
                                getHelper().showPromptDialog(updateDialogPrompt, R.string.camera_version_update, false, dialogButtonListener);
                            } else {
                                getHelper().showConfirmDialog(updateDialogPrompt, R.string.cancel, R.string.camera_version_update, dialogButtonListener);
                            }
                        }
                    } else {
                        getHelper().putBoolean("NEED_UPDATE" + mDeviceInfo.UID, false);
                    }
                }
            }

            @Override
            public void onFailure(int stateCode, Bundle data) {

            }
        });
    }

    private void getPreVersion() {
        AntsLog.i("CameraPlayerActivity", "getPreVersion IN:");
        CameraCommandHelper cameraCommandHelper = mAntsCamera.getCommandHelper();
        cameraCommandHelper.getPreVersion(new CameraCommandHelper.OnCommandResponse() {
            public void onPreVersion(String preVersion) {
                AntsLog.i("CameraPlayerActivity", "getPreVersion-onResult:" + preVersion);
                mDeviceUpdateInfo.preVersion = preVersion;
            }

            @Override
            public void onResult(Object object) {
                onPreVersion((String) object);
            }

            @Override
            public void onError(int errorCode) {
                AntsLog.i("CameraPlayerActivity", "getPreVersion-onError =" + errorCode);
            }
        });
    }

    private void goToAlbum(boolean video) {
        Intent intent = new Intent(this, AlbumActivity.class);
        intent.putExtra("IS_VIDEO", video);
        startActivity(intent);
    }

    private void hideCameraGuide() {
        if (mRlPlayer != null && mGuideView != null) {
            mRlPlayer.removeView(mGuideView);
        }
    }

    private void hideDebugInfo() {
        llDebugOverlayInfo.setVisibility(View.GONE);
    }

    private void hideNavigationBar() {
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();

        // XOR toggles the flag, so calling this when the bar is already hidden shows it again.
        if (Build.VERSION.SDK_INT >= 14) { //lower api
            uiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        if (Build.VERSION.SDK_INT >= 18) {//if higher api
            // Sticky immersive mode exists only from API 18; below that only the hide flag is
            // toggled.
            uiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    private void hideNetworkLayout() {
        // The view is removed only while attached, so repeated calls are harmless.
        if (networkLayout.getParent() != null) {
            ((ViewGroup) networkLayout.getParent()).removeView(networkLayout);
        }
    }

    private void hideNoSDCardInfo() {
        mTvNoSDCardInfo.setVisibility(View.GONE);
        // The history seek bar is re-enabled together with hiding the no-SD-card notice.
        setHistorySeekBarEnable(true);
    }

    private class ScreenOffReceiver extends BroadcastReceiver {
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            // On screen off, a floating camera window that is showing is closed and sensor
            // listening is stopped.
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                if (FloatingCameraWindow.isShowing()) {
                    stopListening();
                    FloatingCameraWindow.dismiss(getApplicationContext());
                }
            }
        }
    }
}
