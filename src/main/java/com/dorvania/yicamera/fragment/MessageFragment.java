/*
 * Shows the alert message list for the user's cameras and routes each tapped alert to the matching
 * viewer. Photo alerts seek the live or cloud player to the alert time, video alerts are
 * downloaded and then played, and take-photo-play alerts open the player with an empty path. The
 * inner adapter reads the same list the base class fills: row 0 is the empty-state header and each
 * later row maps to list index position − 1. A push target read from MiMessageReceiver is searched
 * for after every successful load, with up to three delayed refresh retries. A single loaded
 * native ad can also be inserted into the list.
 */
package com.dorvania.yicamera.fragment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.camera.CameraPlayerActivity;
import com.dorvania.yicamera.activity.camera.CameraPlayerV2Activity;
import com.dorvania.yicamera.activity.camera.setting.CameraSettingActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraSharedSettingActivity;
import com.dorvania.yicamera.activity.message.MessageAlertVideoPlayActivity;
import com.dorvania.yicamera.adapter.BaseHeaderRecyclerAdapter;
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter;
import com.dorvania.yicamera.alert.Alert;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.bean.gson.SplashConfig;
import com.dorvania.yicamera.db.AlertDbManager;
import com.dorvania.yicamera.db.AlertManager;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.listener.ResultCallback;
import com.dorvania.yicamera.receiver.MiMessageReceiver;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.constants.RetentionPeriods;
import com.dorvania.yicamera.task.ImageDownloader;
import com.dorvania.yicamera.task.VideoDownloadTask;
import com.dorvania.yicamera.util.AppDateUtil;
import com.dorvania.yicamera.util.DensityUtil;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.syvolin.base.RxBus;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.cloud.model.CloudPlan;
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.log.AntsLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Extends the shared message fragment with click routing, empty-state hints, push handling and
 * native ad insertion, and receives native ad load results through the listener callbacks.
 */
public class MessageFragment extends MyBaseMessageFragment implements NativeADUnifiedListener {
    private static final String TAG = "MessageFragment";
    /**
     * Time of the last accepted open, shared by messageClick and startPlayVideo so that two opens
     * within 800 ms count as one; onResume resets it to 0 so a return from the player is not
     * blocked.
     */
    long mClickTime;
    /**
     * The alert that videoClick last started on; download callbacks act on the UI only when their
     * alert matches this one, so an older download finishing late does not open a player.
     */
    private Alert latestAlertInfo = null;
    /**
     * The alert last handed to the video player, kept so onResume can drop it from the list if the
     * player flagged it as deleted.
     */
    private Alert playAlertInfo = null;
    /**
     * Mirrors the edit flag set through setEdit; it decides whether a tap selects a row and how
     * each row is drawn.
     */
    private boolean isEdit;
    private NativeUnifiedAD mADManager;
    /**
     * Native ads accepted so far; onADLoaded and initNativeUnifiedAD both treat a null or empty
     * list as "no ad yet".
     */
    private List<NativeUnifiedADData> mAds = new ArrayList<>();
    /**
     * Number of delayed retries already posted while searching for the push target alert; it goes
     * back to 0 whenever the push state is reset.
     */
    private int retryCount = 0;
    /**
     * Set once the push target alert has been opened, and cleared when the push state is reset.
     * While it is set, onHiddenChanged keeps the push state instead of resetting it.
     */
    private boolean hasFind = false;
    /**
     * Posted with a 3 s delay when the push target is not in the list yet. It asks the
     * pull-to-refresh view to start a header refresh, so that a new load can bring the alert in.
     */
    private Runnable checkAlertRunnable = new Runnable() {
        @Override
        public void run() {
            alertPullToRefresh.headerRefreshing();
        }
    };

    @Override
    public void initMessage() {
        categories.clear();
        categories.add(Alert.AlertStatus.allCategory());
        super.initMessage();
        // A device id stored under this key preselects that device's tab. typeList entries carry
        // the device id in their second field, and the first matching index is clicked.
        String currentDeviceId = PreferenceHelper.getInstance().getString("ALERT_MESSAGE_DEVICE_DID");
        if (!TextUtils.isEmpty(currentDeviceId)) {
            int tempIndex = -1;
            for (int i = 0; i < typeList.size(); i++) {
                if (currentDeviceId.equals(typeList.get(i).second)) {
                    tempIndex = i;
                    break;
                }
            }
            if (tempIndex != -1) {
                itemClick(tempIndex);
            }
            // The key is cleared after it is read, whether or not a tab matched, so the
            // preselection applies once only.
            PreferenceHelper.getInstance().putString("ALERT_MESSAGE_DEVICE_DID", "");
        }
    }

    @Override
    protected void onSuccessUpdateView(List<Alert> alertMessageList) {
        super.onSuccessUpdateView(alertMessageList);
        notifyDataSetChanged();
        directToPlayOrNot();
    }

    // 处理推送消息：找到对应告警并打开，未找到时稍后重试
    private void directToPlayOrNot() {
        // Nothing to do unless the receiver holds a pending push; a pending push with an empty
        // device id is cleared at once, since no alert can match it.
        if (!MiMessageReceiver.getIsMiPush()) {
            return;
        }
        String deviceId = MiMessageReceiver.getDeviceId();
        long alertTime = MiMessageReceiver.getAlertTime();
        if (TextUtils.isEmpty(deviceId)) {
            MiMessageReceiver.resetMiPush();
            return;
        }
        // The list can hold native ad objects as well as alerts, so each entry is type-checked
        // before it is compared.
        Iterator<?> iterator = alertList.iterator();
        while (iterator.hasNext()) {
            Object item = iterator.next();
            if (!(item instanceof Alert)) {
                continue;
            }
            Alert alert = (Alert) item;
            // A matching alert is only opened while the fragment is visible; otherwise the loop
            // goes on, and the check after the loop then clears the push state because the
            // fragment is not visible.
            if (alert.matchesDeviceAndTime(deviceId, alertTime)) {
                if (!isVisible()) {
                    continue;
                }
                hasFind = true;
                // Once the target is found, any pending retry is cancelled, so the header refresh
                // does not start again after the alert has been opened.
                alertPullToRefresh.removeCallbacks(checkAlertRunnable);
                // Face alerts take the video path, the take-photo-play category opens the player
                // with an empty path, and every other match seeks the player through messageClick.
                if (alert.isFaceAlert()) {
                    videoClick(alert);
                } else if (alert.getCategory() == Alert.AlertStatus.takePhotoPlay()) {
                    startPlayVideo("", alert);
                } else {
                    messageClick(alert);
                }
                // Opening the target marks it read, both on the object and in the alert database,
                // and the redraw switches its icon and text colours to the read style.
                alert.setReadState(1);
                AlertDbManager.getInstance().updateAlert(alert);
                notifyDataSetChanged();
                break;
            }
        }
        // The push state is cleared once the alert is found, the fragment is hidden, or three
        // retries have run. Trace: retryCount 0, 1 and 2 each post another 3 s retry; the next
        // pass that still finds nothing sees 3 and gives up.
        if (retryCount >= 3 || hasFind || !isVisible()) {
            MiMessageReceiver.resetMiPush();
            retryCount = 0;
            hasFind = false;
        } else {
            alertPullToRefresh.postDelayed(checkAlertRunnable, 3000);
            retryCount++;
        }
    }

    @Override
    protected void pullHeaderRefresh() {
        startMillionSeconds = AppDateUtil.parseDateTimeCompact(AppDateUtil.getTodayCompact() + "000000");
        super.pullHeaderRefresh();
    }

    @Override
    protected void pullFooterRefresh(boolean isAddition) {
        super.pullFooterRefresh(isAddition);
    }

    @Override
    protected void handleDeleteMessageSuccess() {
        if (mCallback != null) {
            mCallback.hideAlertEdit();
        }
        StatisticHelper.reportDeleteMessage(getActivity(), alertDeleteList.size());
    }

    @Override
    protected void handleEmptyView() {
        boolean isDeviceAddable = DevicesManager.getInstance().canAddDevice(deviceUid);
        // cameraTypeIndex 0 is the tab that covers every device in deviceMap; the promotion only
        // applies to other tabs, where deviceUid names one device.
        if (cameraTypeIndex != 0 && isDeviceAddable && RegionConfig.isChinaServer()) {
            DeviceInfo deviceInfo = DevicesManager.getInstance().getDeviceByDid(deviceUid);
            if (null != deviceInfo && deviceInfo.isMyDevice()) {
                emptyParent.removeAllViews();
                View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.alert_no_message_receive_vip, null);
                // The promotion view's height is the screen width minus 220 dp. If dp2px(220)
                // gives 660 px, a 1080 px wide screen gets a 420 px tall view.
                emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.screenWidth - DensityUtil.dp2px(220.0F)));
                emptyParent.addView(emptyView);
                emptyView.findViewById(R.id.tv_receive).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> params = new HashMap<>();
                        StatisticHelper.reportEvent(getContext(), "Alert_right_click", params);
                        // A tap reports the event with empty parameters and then opens the cloud
                        // purchase flow for the selected device.
                        CloudManager.getInstance().openCloudPurchase(null, deviceUid);
                    }
                });
                return;
            }
        }
        if (CloudManager.getInstance().hasCloudSubscription()) {
            boolean hasCloudService = false;
            // In the all-devices tab, one device with videoAlertFlag is enough to skip the cloud
            // tip; the loop stops at the first such device.
            if (cameraTypeIndex == 0) {
                for (String tempUid : deviceMap.keySet()) {
                    DeviceInfo tempInfo = DevicesManager.getInstance().getDeviceByDid(tempUid);
                    if (null != tempInfo && tempInfo.videoAlertFlag) {
                        hasCloudService = true;
                        break;
                    }
                }
            } else {
                DeviceInfo deviceInfo = DevicesManager.getInstance().getDeviceByDid(deviceUid);
                // In a single-device tab, a device that cannot be found counts as having the
                // service, so the cloud tip is not shown for it.
                hasCloudService = null == deviceInfo || deviceInfo.videoAlertFlag;
            }
            if (!hasCloudService) {
                emptyParent.removeAllViews();
                cloudTipView.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                emptyParent.addView(cloudTipView, layoutParams);
                return;
            }
        }
        // The plain empty view is restored in place of any promotion or tip added earlier, so
        // switching tabs never stacks headers.
        emptyParent.removeAllViews();
        emptyParent.addView(emptyView);
        // When an ability filter is chosen and the device supports it but has no active, bound
        // cloud service, the text asks the user to subscribe, and the retention hint below is
        // skipped.
        if (!TextUtils.isEmpty(deviceUid) && null != mSelectedAbility) {
            DeviceInfo deviceInfo = DevicesManager.getInstance().getDeviceByUid(deviceUid);
            DeviceCloudInfo serviceInfo = null == deviceInfo ? null : CloudManager.getInstance().getDeviceCloudInfo(deviceInfo.UID);
            boolean cloudEnabled = null != serviceInfo && serviceInfo.isInService() && serviceInfo.hasBind();
            if (null != deviceInfo && deviceInfo.isAbilityEx(mSelectedAbility) && !cloudEnabled) {
                alertNoMessageText.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.message_cloud, 0, 0);
                alertNoMessageText.setText(R.string.message_list_abilities_unsubcribe_warn);
                return;
            }
        }
        // The end of today, 23:59:59, is the reference point for telling whether the selected
        // range is older than the retention window.
        long currentTime = AppDateUtil.parseDateTimeCompact(AppDateUtil.getTodayCompact() + "235959");
        // A range that ended at least retentionMillis before the end of today gets the hint
        // that alerts are only kept for retentionDays days.
        boolean outMaxSavePeriod = currentTime - endMillionSeconds >= RetentionPeriods.retentionMillis;
        if (outMaxSavePeriod) {
            alertNoMessageText.setText(getString(R.string.alert_hint_noSavedMessage, RetentionPeriods.retentionDays));
        } else {
            alertNoMessageText.setText(R.string.alert_no_message);
        }
    }

    /**
     * Decides from the stored splash config whether native ads may load. A missing or unparsable
     * config, or a false adIsShow.tencent flag, loads nothing.
     */
    private void initNativeUnifiedAD() {
        AntsLog.d(TAG, "initNativeUnifiedAD");
        String adInfo = PreferenceHelper.getInstance().getString("SPLASH_AD_INFO");
        if (!TextUtils.isEmpty(adInfo)) {
            SplashConfig splashConfig = null;
            try {
                // A parse failure is swallowed and leaves the config null, which simply turns ads
                // off.
                splashConfig = new Gson().fromJson(adInfo, SplashConfig.class);
            } catch (Exception e) {
            }
            boolean isAdEnabled = false;
            if (splashConfig != null && splashConfig.adIsShow != null && splashConfig.adIsShow.tencent) {
                isAdEnabled = true;
            }
            if (isAdEnabled) {
                // 如果广告数为0则加载广告，防止复入当前页面，多次加载广告
                if (mAds == null || mAds.size() == 0) {
                    // One ad is requested; if ads were already accepted, nothing is requested, so
                    // reentering the page does not add a second ad.
                    mADManager.loadData(1); // 加载的广告数量
                }
            }
        }
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        adapter = new MessageAdapter(getActivity(), alertList);
        adapter.setHeaderView(emptyParent);
        adapter.setItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Object tag = view.getTag();
                if (tag != null && tag instanceof Alert) {
                    // Adapter row 0 is the header, so a list index is the row position minus 1;
                    // rows whose tag is not an Alert, such as ad rows, are ignored.
                    handleAlertClickMessage((Alert) tag, position - 1);
                }
            }
        });
        adapter.setItemLongClickListener(this);
        cameraListView.setAdapter(adapter);
        initMessage();
        StatisticHelper.reportYiEvent(getActivity(), YiEvent.PageMessage);
    }

    @Override
    protected void handleAlertClickMessage(Alert alert, int position) {
        if (isEdit) {
            chooseMessage(alert);
        } else {
            if (getHelper().isNetworkAvailable() || alert.getStatus() == Alert.AlertStatus.downloaded()) {
                // Photo alert types, together with take-photo-video, seek the player to the alert
                // time; the video types download and play the clip; take-photo-play opens the
                // player with an empty path. Every opened alert is then saved as read.
                if (alert.getAlertType() == Alert.AlertStatus.motionPhoto() ||
                        alert.getAlertType() == Alert.AlertStatus.humanPhoto() ||
                        alert.getAlertType() == Alert.AlertStatus.babyCryPhoto() ||
                        alert.getAlertType() == Alert.AlertStatus.gesturePhoto() ||
                        alert.getAlertType() == Alert.AlertStatus.trackHumanPhoto() ||
                        alert.getAlertType() == Alert.AlertStatus.shootPhoto() ||
                        alert.getAlertType() == Alert.AlertStatus.takePhotoVideo() ||
                        alert.getAlertType() == Alert.AlertStatus.noisePhoto() ||
                        alert.getAlertType() == Alert.AlertStatus.pirPhoto()) {
                    messageClick(alert);
                    StatisticHelper.reportAlertMessageClick(getActivity(), true);
                } else if (alert.getAlertType() == Alert.AlertStatus.motionVideo() ||
                        alert.getAlertType() == Alert.AlertStatus.humanVideo() ||
                        alert.getAlertType() == Alert.AlertStatus.babyCryVideo() ||
                        alert.getAlertType() == Alert.AlertStatus.gestureVideo() ||
                        alert.getAlertType() == Alert.AlertStatus.trackHumanVideo() ||
                        alert.getAlertType() == Alert.AlertStatus.shootVideo() ||
                        alert.getAlertType() == Alert.AlertStatus.noiseVideo() ||
                        alert.getAlertType() == Alert.AlertStatus.pirVideo()) {
                    videoClick(alert);
                    StatisticHelper.reportAlertMessageClick(getActivity(), false);
                } else if (alert.getAlertType() == Alert.AlertStatus.takePhotoPlay()) {
                    startPlayVideo("", alert);
                }
                alert.setReadState(1);
                AlertDbManager.getInstance().updateAlert(alert);
            } else {
                getHelper().showToast(R.string.camera_not_network);
                return;
            }
        }
        // Redraws after a selection toggle as well as after an open, so the choose mark and the
        // read styling both update.
        notifyDataSetChanged();
    }

    @Override
    protected void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setEdit(boolean edit) {
        super.setEdit(edit);
        isEdit = edit;
    }

    /**
     * 点击消息跳转到指定的时间
     *
     * @param alert
     */
    private void messageClick(Alert alert) {
        // Checks run in order: an attached activity, a known device, an online device, then the
        // 800 ms repeat guard. The error toasts therefore show on every tap, and only real opens
        // update mClickTime.
        if (getActivity() == null)
            return;
        // The device is looked up by the value returned from getTimezone, the same value used for
        // nicknames and in toLivePage.
        DeviceInfo deviceInfo = DevicesManager.getInstance().getDeviceByDid(alert.getTimezone());
        if (null == deviceInfo) {
            getHelper().showErrorToast(R.string.device_not_exist);
            return;
        }
        if (!deviceInfo.online) {
            AntsLog.d(TAG, "device is offline");
            getHelper().showToast(R.string.camera_not_connection);
            return;
        }
        if (System.currentTimeMillis() - mClickTime < 800)
            return;
        mClickTime = System.currentTimeMillis();
        DeviceCloudInfo serviceInfo = CloudManager.getInstance().getDeviceCloudInfo(deviceInfo.UID);
        // An active, bound cloud service has priority. A CloudPlan is posted on RxBus with the
        // alert start time, and is read by whatever subscribes to it.
        boolean cloudEnabled = null != serviceInfo && serviceInfo.isInService() && serviceInfo.hasBind();
        if (cloudEnabled) {
            CloudPlan cloudPlan = new CloudPlan(deviceInfo.nickName, deviceInfo.UID,
                    (long) (alert.getStartTimestamp()), true);
            RxBus.getInstance().post(cloudPlan);
            AntsLog.d(TAG, "seekTime = " + alert.getStartTimestamp());
        } else if (deviceInfo.videoAlertFlag) {
            AntsLog.d(TAG, "Jump  to camera:" + deviceInfo.UID + ", at time:" + AppDateUtil.formatToNormalStyle(alert.getStartTimestamp()));
            toLive(deviceInfo.getDid(), deviceInfo.isSetPincode == 1, alert.getStartTimestamp());
        } else {
            //给用户提示
            showVideoImageCloseDialog(deviceInfo);
        }
    }

    private void showVideoImageCloseDialog(final DeviceInfo deviceInfo) {
        // Cancel does nothing. Confirm opens the settings screen for the device by uid: shared
        // devices (shareType 1) go to the shared settings screen, others to the owner screen with
        // the pin code extra set.
        getHelper().showDialog(R.string.alert_hint_noPicVideo, R.string.cancel, R.string.system_goSet, new DialogButtonListener() {
            @Override
            public void onCancelClick(SimpleDialogFragment dialog) {
            }

            @Override
            public void onConfirmClick(SimpleDialogFragment dialog) {
                Intent intent = new Intent();
                intent.putExtra("uid", deviceInfo.UID);
                if (deviceInfo.shareType == 1) {
                    intent.setClass(getActivity(), CameraSharedSettingActivity.class);
                } else {
                    intent.putExtra("is_need_pin_code", true);
                    intent.setClass(getActivity(), CameraSettingActivity.class);
                }
                startActivity(intent);
            }
        });
    }

    private void startPlayVideo(String videoPath, Alert alertInfo) {
        // Shares the 800 ms guard with messageClick. It records the alert before launching the
        // player, so onResume can remove it if the player sets the isDeleteAlertVideo preference.
        if (getActivity() == null) {
            return;
        }
        if (System.currentTimeMillis() - mClickTime < 800)
            return;
        mClickTime = System.currentTimeMillis();
        playAlertInfo = alertInfo;
        Intent intent = new Intent(getActivity(), MessageAlertVideoPlayActivity.class);
        intent.putExtra("path", videoPath);
        intent.putExtra("alertInfo", alertInfo);
        intent.putExtra("nickname", getDeviceNickname(alertInfo.getTimezone()));
        startActivity(intent);
    }

    /**
     * 跳转到播放页面
     *
     * @param alert
     */
    private void toLivePage(Alert alert) {
        // Fallback when a video cannot be fetched: it opens the live player for the alert's device
        // at the alert time, using the V2 player for CM devices, after the same device and online
        // checks as messageClick.
        if (getActivity() == null) {
            return;
        }
        DeviceInfo deviceInfo = DevicesManager.getInstance().getDeviceByDid(alert.getTimezone());
        if (null == deviceInfo) {
            getHelper().showErrorToast(R.string.device_not_exist);
            return;
        }
        if (!deviceInfo.online) {
            AntsLog.d(TAG, "device is offline");
            getHelper().showToast(R.string.camera_not_connection);
            return;
        }
        AntsLog.d(TAG, "Jump  to camera:" + deviceInfo.UID + ", at time:" + AppDateUtil.formatToNormalStyle(alert.getStartTimestamp()));
        Intent intent;
        if (deviceInfo.isDeviceCM()) {
            intent = new Intent(getActivity(), CameraPlayerV2Activity.class);
        } else {
            intent = new Intent(getActivity(), CameraPlayerActivity.class);
        }
        intent.putExtra("uid", deviceInfo.UID);
        intent.putExtra("alert_time", alert.getStartTimestamp());
        startActivity(intent);
    }

    private void videoClick(final Alert alert) {
        // Both callbacks save the new download status to the database for any alert. Only the
        // alert that matches latestAlertInfo, while the activity is still running, goes on to
        // playback or to the live page fallback and the statistics.
        VideoDownloadTask.VideoDownloadCallback videoDownloadCallback = new VideoDownloadTask.VideoDownloadCallback() {
            @Override
            public void onFailure(Alert alert) {
                // 下载失败
                alert.setStatus(Alert.AlertStatus.downloadFailed());
                AlertDbManager.getInstance().updateAlert(alert);
                if (alert.isSameAlert(latestAlertInfo) && getActivity() != null && !getActivity().isFinishing()) {
                    getHelper().showErrorToast(R.string.failure_load_video);
                    toLivePage(alert);
                    StatisticHelper.reportAlertVideoClick(getActivity(), false);
                    downloadAlertVideoStatistic(alert, false);
                }
            }

            @Override
            public void onSuccessWithPath(Alert alert, String path) {
                alert.setStatus(Alert.AlertStatus.downloaded());
                AlertDbManager.getInstance().updateAlert(alert);
                if (alert.isSameAlert(latestAlertInfo) && getActivity() != null && !getActivity().isFinishing()) {
                    startPlayVideo(path, alert);
                    StatisticHelper.reportAlertVideoClick(getActivity(), true);
                    downloadAlertVideoStatistic(alert, true);
                }
            }
        };
        // Recorded before any asynchronous work starts, so a later tap on another alert makes
        // earlier downloads finish without opening a player.
        latestAlertInfo = alert;
        String videoPath = alert.getVideoPath(getActivity());
        // A connected alert is downloaded from its IP address. A recording alert first needs its
        // info refreshed, and the download starts only if the refresh returns true.
        if (alert.isConnected()) {
            mActivity.showLoading();
            if (alert.isRecording()) {
                alert.setStatus(Alert.AlertStatus.startDownload());
                getHelper().showErrorToast(R.string.start_download_video);
                // On refresh failure the loading indicator is dismissed, the alert is marked
                // failed and stored, the failure is reported, and the live page opens instead.
                AlertManager.getInstance().refreshAlertInfo(getHelper().getString("USER_NAME"), alert, new ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean data) {
                        if (data) {
                            notifyDataSetChanged();
                            alert.setStatus(Alert.AlertStatus.downloading());
                            String videoPath = alert.getVideoPath(getActivity());
                            new VideoDownloadTask(alert, mActivity, videoDownloadCallback).execute(alert.getIpAddress(), videoPath);
                        }
                    }

                    @Override
                    public void onFailure() {
                        mActivity.dismissLoading();
                        alert.setStatus(Alert.AlertStatus.downloadFailed());
                        AlertDbManager.getInstance().updateAlert(alert);
                        getHelper().showErrorToast(R.string.failure_load_video);
                        StatisticHelper.reportAlertVideoClick(getActivity(), false);
                        downloadAlertVideoStatistic(alert, false);
                        toLivePage(alert);
                    }
                });
            } else {
                // A connected alert that is not recording downloads straight away into its video
                // path.
                alert.setStatus(Alert.AlertStatus.downloading());
                getHelper().showErrorToast(R.string.start_download_video);
                String downloadPath = alert.getVideoPath(getActivity());
                new VideoDownloadTask(alert, mActivity, videoDownloadCallback).execute(alert.getIpAddress(), downloadPath);
            }
        } else if (alert.getStatus() == Alert.AlertStatus.downloading()) {
            getHelper().showErrorToast(R.string.loading_video);
        } else if (alert.getStatus() == Alert.AlertStatus.downloaded()) {
            // A downloaded status is trusted only if the file is still on disk. If it is gone, the
            // status is reset to notDownloaded and saved, and the alert is handled again; that
            // second pass cannot come back to this branch, because the status is no longer
            // downloaded.
            File file = new File(videoPath);
            if (file.exists()) {
                startPlayVideo(videoPath, alert);
            } else {
                alert.setStatus(Alert.AlertStatus.notDownloaded());
                AlertDbManager.getInstance().updateAlert(alert);
                videoClick(alert);
            }
        }
    }

    private void loadAlertImageFromServer(final Alert alert, final ImageView view) {
        // Does nothing without Wi-Fi info. A recording alert first shows whatever is at its image
        // path, with a placeholder, and loads the real image only after a refresh returns true,
        // using the refreshed Wi-Fi info and path.
        Pair<String, String> wifiDeviceInfo = alert.getWifiInfo();
        if (wifiDeviceInfo != null) {
            String ssid = wifiDeviceInfo.first;
            String password = wifiDeviceInfo.second;
            String path = alert.getImagePath(getActivity().getApplicationContext());
            if (alert.isRecording()) {
                Glide.with(getActivity().getApplicationContext())
                        .asBitmap()
                        .load(path)
                        .placeholder(R.drawable.ic_message_pic)
                        .centerCrop()
                        .into(view);
                AlertManager.getInstance().refreshAlertInfo(getHelper().getString("USER_NAME"), alert, new ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean data) {
                        if (data) {
                            Pair<String, String> wifiDeviceInfo = alert.getWifiInfo();
                            if (null != wifiDeviceInfo && getActivity() != null) {
                                String ssid = wifiDeviceInfo.first;
                                String password = wifiDeviceInfo.second;
                                String path = alert.getImagePath(getActivity().getApplicationContext());
                                ImageDownloader imageDownloader = new ImageDownloader();
                                imageDownloader.loadFaceOrImage(getActivity().getApplicationContext(), ssid, password, path, view, null);
                            }
                        }
                    }

                    @Override
                    public void onFailure() {

                    }
                });
            } else {
                // A finished alert loads its image at once with the current credentials and path.
                ImageDownloader imageDownloader = new ImageDownloader();
                imageDownloader.loadFaceOrImage(getActivity().getApplicationContext(), ssid, password, path, view, null);
            }
        }
    }

    private void downloadAlertVideoStatistic(Alert alert, boolean success) {
        // Keeps the last download result per IP address in preferences and reports only changes.
        // The first result reports success or failure; a success after a stored failure reports
        // SUCCESS_AFTER_FAILURE; other repeats report nothing. Trace: fail → FAILURE, fail →
        // nothing, success → SUCCESS_AFTER_FAILURE, success → nothing.
        if (alert == null || TextUtils.isEmpty(alert.getIpAddress())) {
            return;
        }
        // -1：无记录，0：失败，1：成功
        int downloadRet = getHelper().getInt("DOWNLOAD_ALERT_VIDEO" + alert.getIpAddress(), -1);
        if (downloadRet == -1) {
            StatisticHelper.reportDownloadAlertVideo(getActivity(), success ? StatisticHelper.DownloadAlertVideoEvent.SUCCESS : StatisticHelper.DownloadAlertVideoEvent.FAILURE);
        } else if ((downloadRet == 0) && success) {
            StatisticHelper.reportDownloadAlertVideo(getActivity(), StatisticHelper.DownloadAlertVideoEvent.SUCCESS_AFTER_FAILURE);
        }
        // The latest result is stored after any report, so the next call compares against it.
        getHelper().putInt("DOWNLOAD_ALERT_VIDEO" + alert.getIpAddress(), success ? 1 : 0);
    }

    /**
     * Keeps a reference to the fragment's alertList, not a copy, so loads, removals in onResume
     * and ad insertion all change what it shows. Row 0 is the header and every other row reads
     * index position − 1.
     */
    private final class MessageAdapter extends BaseHeaderRecyclerAdapter {
        private List<Object> alertItems;
        private Context context;

        public MessageAdapter(Context context, List items) {
            super(R.layout.alert_message_item);
            this.alertItems = items;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public BaseRecyclerAdapter.AntsViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // View type 0 with a header set reuses the header view. Type 2 inflates the ad layout
            // and any other type the alert row; both go into an AdViewHolder told the type.
            if (null != mHeaderView && viewType == 0) {
                return new BaseRecyclerAdapter.AntsViewHolder(mHeaderView);
            } else {
                View rootView;
                if (viewType == 2) {
                    rootView = LayoutInflater.from(context).inflate(R.layout.layout_gdt_ad, null);
                } else {
                    rootView = LayoutInflater.from(context).inflate(R.layout.alert_message_item, null);
                }
                return new AdViewHolder(rootView, viewType);
            }
        }

        @Override
        public int getItemCount() {
            // One extra row for the header, so an empty list still shows the empty-state header.
            return alertItems.size() + 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            int itemViewType = super.getItemViewType(position);
            if (itemViewType == 1) {
                if (position >= 0 && position <= getItemCount() - 1) {
                    Object o = alertItems.get(position - 1);
                    if (o != null) {
                        if (o instanceof NativeUnifiedADData) {
                            // 广告
                            return 2;
                        }
                        // 告警
                        return 1;
                    }
                }
            }
            return itemViewType;
        }

        @Override
        public void onBindViewData(AntsViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            AntsLog.d("initAdItem", "position = " + position);
            AntsLog.d("initAdItem", "viewType = " + viewType);
            if (viewType == 1) {
                bindAlertItem(holder, position);
            } else if (viewType == 2) {
                bindAdItem((AdViewHolder) holder, position);
            }
        }

        private void bindAlertItem(AntsViewHolder holder, int position) {
            // The tag holds the Alert, so the click listener can recover the item without
            // recomputing its index.
            Alert alert = (Alert) alertItems.get(position - 1);
            holder.itemView.setTag(alert);

            holder.getTextView(R.id.messageItemTime).setText(AppDateUtil.formatTimeAmPm(alert.getStartTimestamp()));

            // The description is chosen by matching the photo and video form of each detection
            // type; types outside these pairs keep the text the recycled view already had.
            if (alert.getAlertType() == Alert.AlertStatus.motionPhoto()
                    || alert.getAlertType() == Alert.AlertStatus.motionVideo()) {
                holder.getTextView(R.id.messageItemSmg).setText(context.getString(R.string.alert_detected_motion));
            }
            if (alert.getAlertType() == Alert.AlertStatus.humanPhoto()
                    || alert.getAlertType() == Alert.AlertStatus.humanVideo()) {
                holder.getTextView(R.id.messageItemSmg).setText(context.getString(R.string.alert_detected_human));
            }
            if (alert.getAlertType() == Alert.AlertStatus.babyCryPhoto()
                    || alert.getAlertType() == Alert.AlertStatus.babyCryVideo()) {
                holder.getTextView(R.id.messageItemSmg).setText(context.getString(R.string.checked_baby_crying));
            }
            if (alert.getAlertType() == Alert.AlertStatus.gesturePhoto()
                    || alert.getAlertType() == Alert.AlertStatus.gestureVideo()) {
                holder.getTextView(R.id.messageItemSmg).setText(context.getString(R.string.checked_gesture));
            }
            if (alert.getAlertType() == Alert.AlertStatus.trackHumanPhoto()
                    || alert.getAlertType() == Alert.AlertStatus.trackHumanVideo()) {
                holder.getTextView(R.id.messageItemSmg).setText(context.getString(R.string.alert_detected_trackHuman));
            }
            if (alert.getAlertType() == Alert.AlertStatus.noisePhoto()
                    || alert.getAlertType() == Alert.AlertStatus.noiseVideo()) {
                holder.getTextView(R.id.messageItemSmg).setText(context.getString(R.string.checked_abnormal_sound));
            }
            if (alert.getAlertType() == Alert.AlertStatus.takePhotoVideo()
                    || alert.getAlertType() == Alert.AlertStatus.takePhotoPlay()) {
                holder.getTextView(R.id.messageItemSmg).setText(context.getString(R.string.checked_yi_take_photo));
            }
            if (alert.getAlertType() == Alert.AlertStatus.shootPhoto()
                    || alert.getAlertType() == Alert.AlertStatus.shootVideo()) {
                holder.getTextView(R.id.messageItemSmg).setText(context.getString(R.string.checked_yi_shoot));
            }
            if (alert.getAlertType() == Alert.AlertStatus.pirPhoto()
                    || alert.getAlertType() == Alert.AlertStatus.pirVideo()) {
                holder.getTextView(R.id.messageItemSmg).setText(context.getString(R.string.alert_type_motionPir));
            }

            holder.getTextView(R.id.messageNickname).setText(getDeviceNickname(alert.getTimezone()));

            // The icon pairs each type with an unread and a read drawable, chosen by read state 0
            // versus any other value.
            if (alert.getAlertType() == Alert.AlertStatus.motionVideo()
                    || alert.getAlertType() == Alert.AlertStatus.motionPhoto()) {
                if (alert.getReadState() == 0) {
                    holder.getImageView(R.id.messageTypeAlertImg).setImageResource(R.drawable.alert_ren);
                } else {
                    holder.getImageView(R.id.messageTypeAlertImg).setImageResource(R.drawable.alert_ren_checked);
                }
            } else if (alert.getAlertType() == Alert.AlertStatus.humanVideo()
                    || alert.getAlertType() == Alert.AlertStatus.humanPhoto()) {
                if (alert.getReadState() == 0) {
                    holder.getImageView(R.id.messageTypeAlertImg).setImageResource(R.drawable.alert_move);
                } else {
                    holder.getImageView(R.id.messageTypeAlertImg).setImageResource(R.drawable.alert_move_checked);
                }
            } else if (alert.getAlertType() == Alert.AlertStatus.babyCryVideo()
                    || alert.getAlertType() == Alert.AlertStatus.babyCryPhoto()) {
                if (alert.getReadState() == 0) {
                    holder.getImageView(R.id.messageTypeAlertImg).setImageResource(R.drawable.alert_baby_crying);
                } else {
                    holder.getImageView(R.id.messageTypeAlertImg).setImageResource(R.drawable.alert_baby_crying_checked);
                }
            } else if (alert.getAlertType() == Alert.AlertStatus.gestureVideo()
                    || alert.getAlertType() == Alert.AlertStatus.gesturePhoto()) {
                if (alert.getReadState() == 0) {
                    holder.getImageView(R.id.messageTypeAlertImg).setImageResource(R.drawable.alert_gesture);
                } else {
                    holder.getImageView(R.id.messageTypeAlertImg).setImageResource(R.drawable.alert_gesture_checked);
                }
            } else if (alert.getAlertType() == Alert.AlertStatus.trackHumanVideo()
                    || alert.getAlertType() == Alert.AlertStatus.trackHumanPhoto()) {
                if (alert.getReadState() == 0) {
                    holder.getImageView(R.id.messageTypeAlertImg).setImageResource(R.drawable.alert_move_trace);
                } else {
                    holder.getImageView(R.id.messageTypeAlertImg).setImageResource(R.drawable.alert_move_trace_checked);
                }
            } else if (alert.getAlertType() == Alert.AlertStatus.noiseVideo()
                    || alert.getAlertType() == Alert.AlertStatus.noisePhoto()) {
                if (alert.getReadState() == 0) {
                    holder.getImageView(R.id.messageTypeAlertImg).setImageResource(R.drawable.alert_abnormalnoise);
                } else {
                    holder.getImageView(R.id.messageTypeAlertImg).setImageResource(R.drawable.alert_abnormalnoise_checked);
                }
            } else if (alert.getAlertType() == Alert.AlertStatus.takePhotoVideo()
                    || alert.getAlertType() == Alert.AlertStatus.takePhotoPlay()) {
                if (alert.getReadState() == 0) {
                    holder.getImageView(R.id.messageTypeAlertImg).setImageResource(R.drawable.alert_yi_take_photo);
                } else {
                    holder.getImageView(R.id.messageTypeAlertImg).setImageResource(R.drawable.alert_yi_take_photo_checked);
                }
            } else if (alert.getAlertType() == Alert.AlertStatus.shootVideo()
                    || alert.getAlertType() == Alert.AlertStatus.shootPhoto()) {
                if (alert.getReadState() == 0) {
                    holder.getImageView(R.id.messageTypeAlertImg).setImageResource(R.drawable.alert_yi_shoot);
                } else {
                    holder.getImageView(R.id.messageTypeAlertImg).setImageResource(R.drawable.alert_yi_shoot_checked);
                }
            } else if (alert.getAlertType() == Alert.AlertStatus.pirPhoto()
                    || alert.getAlertType() == Alert.AlertStatus.pirVideo()) {
                if (alert.getReadState() == 0) {
                    holder.getImageView(R.id.messageTypeAlertImg).setImageResource(R.drawable.alert_pir);
                } else {
                    holder.getImageView(R.id.messageTypeAlertImg).setImageResource(R.drawable.alert_pir_checked);
                }
            }

            // Unread rows use separate time and text colours; read rows use the read time colour
            // for both.
            if (alert.getReadState() == 0) {
                holder.getTextView(R.id.messageItemTime).setTextColor(context.getResources().getColor(R.color.alert_time_unread));
                holder.getTextView(R.id.messageItemSmg).setTextColor(context.getResources().getColor(R.color.alert_smg_unread));
            } else {
                holder.getTextView(R.id.messageItemTime).setTextColor(context.getResources().getColor(R.color.alert_time_read));
                holder.getTextView(R.id.messageItemSmg).setTextColor(context.getResources().getColor(R.color.alert_time_read));
            }

            // Edit mode hides the type layout and shows the choose mark; choose state 1 draws it
            // selected.
            if (isEdit) {
                holder.getView(R.id.messageTypeLayout).setVisibility(View.INVISIBLE);
                holder.getImageView(R.id.messageImageChoose).setVisibility(View.VISIBLE);
                if (alert.getChooseState() == 1) {
                    holder.getImageView(R.id.messageImageChoose).setImageResource(R.drawable.message_select_pre);
                } else {
                    holder.getImageView(R.id.messageImageChoose).setImageResource(R.drawable.message_select_nor);
                }
                // Applied last, so an alert that cannot be selected always shows the disabled
                // mark, whatever its choose state.
                if (!alert.isSelectable()) {
                    holder.getImageView(R.id.messageImageChoose).setImageResource(R.drawable.message_select_dis);
                }
            } else {
                holder.getView(R.id.messageTypeLayout).setVisibility(View.VISIBLE);
                holder.getImageView(R.id.messageImageChoose).setVisibility(View.GONE);
            }

            // Only video types and take-photo-play get a thumbnail; every other type shows the
            // default camera image.
            if (alert.getAlertType() == Alert.AlertStatus.motionVideo() || alert.getAlertType() == Alert.AlertStatus.humanVideo()
                    || alert.getAlertType() == Alert.AlertStatus.babyCryVideo() || alert.getAlertType() == Alert.AlertStatus.gestureVideo() ||
                    alert.getAlertType() == Alert.AlertStatus.trackHumanVideo() || alert.getAlertType() == Alert.AlertStatus.takePhotoPlay() || alert.getAlertType() == Alert.AlertStatus.shootVideo() ||
                    alert.getAlertType() == Alert.AlertStatus.noiseVideo() || alert.getAlertType() == Alert.AlertStatus.pirVideo()) {
                String videoPath = alert.getVideoPath(context);
                String imagePath = alert.getImagePath(context);
                // A video file found on disk marks the alert downloaded while binding, which lets
                // a later tap play it from disk.
                if (!TextUtils.isEmpty(videoPath) && new File(videoPath).exists()) {
                    alert.setStatus(Alert.AlertStatus.downloaded());
                }
                // A local image loads with Glide tied to the fragment; otherwise the image is
                // fetched from the device over Wi-Fi.
                if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
                    Glide.with(MessageFragment.this).asBitmap().load(imagePath).placeholder(R.drawable.ic_message_pic)
                            .centerCrop().into(holder.getImageView(R.id.messageItemAlertImg));
                } else {
                    loadAlertImageFromServer(alert, holder.getImageView(R.id.messageItemAlertImg));
                }
            } else {
                holder.getImageView(R.id.messageItemAlertImg).setImageResource(R.drawable.img_camera_pic_def);
            }
        }


        private void bindAdItem(AdViewHolder holder, int position) {
        }

        /**
         * Inserts one ad only when there are more than three items. Six or more put it at index 4;
         * four or five put it one before the end. Trace: 10 items → index 4, 5 items → index 4, 4
         * items → index 3, 3 items → no ad.
         */
        public void insertAd(NativeUnifiedADData ad) {
            adPosition = -1;
            int count = alertItems == null ? 0 : alertItems.size();
            if (count <= 3) {
                return;
            }
            if (count >= 6) {
                adPosition = 4;
            } else {
                adPosition = count - 1;
            }
            alertItems.add(adPosition, ad);
            notifyDataSetChanged();
        }

        class AdViewHolder extends AntsViewHolder {
            public NativeAdContainer adContainer;
            public ImageView logoView;
            public ImageView posterView;
            public TextView titleView;
            public TextView titleText;
            public TextView descText;
            public Button downloadButton;
            public MediaView mediaView;

            /**
             * Finds only the views its layout has: type 1 looks up the title, type 2 the whole ad
             * container. Any other type leaves every field null.
             */
            public AdViewHolder(View view, int type) {
                super(view);
                switch (type) {
                    case 1:
                        titleView = (TextView) view.findViewById(R.id.title);
                        break;
                    case 2:
                        adContainer = view.findViewById(R.id.native_ad_container);
                        mediaView = view.findViewById(R.id.gdt_media_view);
                        logoView = view.findViewById(R.id.img_logo);
                        posterView = view.findViewById(R.id.img_poster);
                        titleText = view.findViewById(R.id.text_title);
                        descText = view.findViewById(R.id.text_desc);
                        downloadButton = view.findViewById(R.id.btn_download);
                        titleView = (TextView) view.findViewById(R.id.title);
                        break;
                }
            }
        }
    }

    @Override
    public void onADLoaded(List<NativeUnifiedADData> list) {
        if (mAds == null || mAds.size() == 0) {
            mAds = list;

            if (mAds != null && mAds.size() > 0) {
                Log.d(TAG, "onADLoaded : mAds.size() = " + mAds.size());
                ((MessageAdapter) adapter).insertAd(mAds.get(0));
            }
        }
    }

    @Override
    public void onNoAD(AdError error) {
        Log.d(TAG, "onNoAd error code: " + error.getErrorCode() + ", error msg: " + error.getErrorMsg());
    }

    @Override
    public void onResume() {
        super.onResume();
        mClickTime = 0;
        if (PreferenceHelper.getInstance().getBoolean("isDeleteAlertVideo", false) && playAlertInfo != null) {
            alertList.remove(playAlertInfo);
            notifyDataSetChanged();
            playAlertInfo = null;
            PreferenceHelper.getInstance().putBoolean("isDeleteAlertVideo", false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden && !hasFind) {
            alertPullToRefresh.removeCallbacks(checkAlertRunnable);
            MiMessageReceiver.resetMiPush();
            retryCount = 0;
        }
    }
}
