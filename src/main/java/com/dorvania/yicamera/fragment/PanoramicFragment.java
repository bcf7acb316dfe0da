/*
 * Lists panoramic-photo alerts on top of the shared message-list base. The category is narrowed to
 * panoramic, and the device filter keeps only the user's own cameras that have view permission and
 * support panoramas. Each row shows the local panorama file if it exists. Otherwise it may ask
 * AlertManager for the download URL and then run a PanoramaProcessTask that writes the picture to
 * the alert's local path, while the alert's status (requesting, fetched, local-ready, failed) is
 * updated and saved through AlertDbManager. Each image view is tagged with the local path it
 * displays, so callbacks that finish late can tell whether the recycled row still belongs to their
 * alert. Tapping an alert marks it read and opens the viewer once the file exists, and the
 * fragment reports edit and selection state to an AlbumActivity host.
 */
package com.dorvania.yicamera.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.album.AlbumActivity;
import com.dorvania.yicamera.activity.message.PanoramaGuideActivity;
import com.dorvania.yicamera.activity.message.PanoramicCaptureViewerActivity;
import com.dorvania.yicamera.adapter.BaseHeaderRecyclerAdapter;
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter;
import com.dorvania.yicamera.alert.Alert;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.constants.PlatformConst;
import com.dorvania.yicamera.constants.RetentionPeriods;
import com.dorvania.yicamera.db.AlertDbManager;
import com.dorvania.yicamera.db.AlertManager;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.listener.ResultCallback;
import com.dorvania.yicamera.task.PanoramaProcessTask;
import com.dorvania.yicamera.util.AppDateUtil;
import com.dorvania.yicamera.util.DensityUtil;
import com.bumptech.glide.Glide;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.log.AntsLog;

import java.io.File;
import java.util.List;

public class PanoramicFragment extends MyBaseMessageFragment {

    /**
     * Handles only DISMISS_WAIT_PROMPT, which hides the waiting banner that initMessage shows. It
     * is bound to the looper of the thread that creates the fragment, and onDestroy clears its
     * queue.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DISMISS_WAIT_PROMPT:
                    noNetworkRelative.setVisibility(View.GONE);
                    break;
            }
        }
    };

    private static final int DISMISS_WAIT_PROMPT = 10000;

    /**
     * A one-shot flag set through setShowPrompt; initMessage shows the banner once and then clears
     * the flag.
     */
    private boolean isShowPrompt;
    private TextView waitPromptText;
    /**
     * The alert last tapped in normal mode. onResume removes it from the list when the viewer sets
     * "isDeletePanoramic", and a finished download compares against it by identity to decide
     * whether to open the viewer itself.
     */
    private Alert viewerAlertInfo;
    private boolean isEdit;
    /**
     * The watermark bitmap is decoded in initView and handed to every PanoramaProcessTask.
     */
    private Bitmap yiWaterMarker;

    @Override
    public void initMessage() {
        AntsLog.d("PanoramicFragment", "initMessage  isShowPrompt" + isShowPrompt);
        // categories is reset to exactly the panoramic category before super.initMessage() runs.
        categories.clear();
        categories.add(Alert.AlertStatus.getPanoramicCategory());
        super.initMessage();
        if (isShowPrompt) {
            isShowPrompt = false;
            noNetworkRelative.setVisibility(View.VISIBLE);
            waitPromptText.setText(R.string.alert_panoramic_capture_wait_prompt);
            // Removing any pending dismiss first restarts the 10-second timer. For example, if the
            // prompt is shown again 4 s after the first time, it hides 10 s after the second
            // showing, not 6 s later.
            mHandler.removeMessages(DISMISS_WAIT_PROMPT);
            mHandler.sendEmptyMessageDelayed(DISMISS_WAIT_PROMPT, 10 * 1000);
        }
        int pos = -1;
        // A device id left in preferences picks that device once. The loop looks in typeList for
        // the entry whose second value matches it and clicks that index. The preference is cleared
        // even when no entry matches, so it never applies twice.
        String uid = PreferenceHelper.getInstance().getString("ALERT_MESSAGE_DEVICE_DID");
        AntsLog.d("PanoramicFragment", " uid: " + uid + " typeList.size: " + typeList.size());
        if (!TextUtils.isEmpty(uid)) {
            for (int i = 0; i < typeList.size(); i++) {
                Pair typePair = typeList.get(i);
                AntsLog.d("PanoramicFragment", " typeList: " + (String) typePair.second);
                if (uid.equals(typePair.second)) {
                    pos = i;
                    break;
                }
            }
            if (pos != -1) {
                itemClick(pos);
            }
            PreferenceHelper.getInstance().setString("ALERT_MESSAGE_DEVICE_DID", "");
        }
    }

    @Override
    protected void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void getCameraDevice() {
        // The map is rebuilt from scratch as DID to nickname, and only devices that pass all three
        // checks are kept.
        deviceMap.clear();
        for (DeviceInfo deviceInfo : deviceList) {
            if (deviceInfo.isMy && deviceInfo.hasViewPermission() && deviceInfo.isSupportPanorama_photo()) {
                deviceMap.put(deviceInfo.DID, deviceInfo.nickName);
            }
        }
    }

    @Override
    protected void handleDeleteMessageSuccess() {
        if (mCallback != null) {
            mCallback.hideAlertEdit();
        }
        if (getActivity() != null && getActivity() instanceof AlbumActivity) {
            ((AlbumActivity) getActivity()).hideAlbumEdit();
        }
        // The count reported is the size of alertDeleteList at the moment the delete succeeds.
        StatisticHelper.reportPanoramaMessageDelete(getActivity(), alertDeleteList.size());
    }

    @Override
    protected void handleEmptyView() {
        // When the list is filtered to one device that has the panorama ability but no in-service,
        // bound cloud plan, the subscribe warning is shown. The method returns early, so
        // understandFeatureText is left as it was.
        if (!TextUtils.isEmpty(deviceUid) ) {
            DeviceInfo deviceInfo = DevicesManager.getInstance().getDeviceByUid(deviceUid);
            DeviceCloudInfo cloudInfo = deviceInfo == null ? null : CloudManager.getInstance().getDeviceCloudInfo(deviceInfo.UID);
            boolean isNewCloud = cloudInfo != null && cloudInfo.isInService() && cloudInfo.hasBind();
            if (deviceInfo != null && deviceInfo.isAbilityEx(PlatformConst.Abilities.PANORAMA_PHOTO) && !isNewCloud) {
                alertNoMessageText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.message_cloud, 0, 0);
                alertNoMessageText.setText(R.string.message_list_abilities_unsubcribe_warn);
                return;
            }
        }
        // subscribe is the number of milliseconds from the end of the queried range to today at
        // 23:59:59. For example, with a 7-day retention and a range that ended 8 days ago,
        // subscribe is at least retentionMillis and the "not saved" text is chosen. A range ending
        // today gives a small value and the plain "no panorama" text.
        long subscribe = AppDateUtil.parseDateTimeCompact(AppDateUtil.getTodayCompact() + "235959") - endMillionSeconds;
        if (subscribe >= RetentionPeriods.retentionMillis) {
            // The wording that includes the number of days is tried first, and the plain string is
            // used if formatting it throws.
            try {
                alertNoMessageText.setText(getString(R.string.alert_no_save_message, RetentionPeriods.retentionDays));
            } catch (Exception e) {
                alertNoMessageText.setText(getString(R.string.alert_no_save_message));
            }
        } else {
            alertNoMessageText.setText(R.string.alert_no_panorama);
        }
        understandFeatureText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void chooseMessage(Alert alertInfo) {
        super.chooseMessage(alertInfo);
        if (getActivity() != null && getActivity() instanceof AlbumActivity) {
            ((AlbumActivity) getActivity()).selectedData(alertDeleteList.size(), alertDeleteList.size() == myAlertList.size());
        }
    }

    @Override
    protected void initView(View parent) {
        super.initView(parent);
        waitPromptText = (TextView) parent.findViewById(R.id.net_text);
        View dynamicLayout = parent.findViewById(R.id.cameraDynamicLayout);
        dynamicLayout.setVisibility(View.GONE);

        // The adapter keeps the same alertList object, so removals from alertList show up after
        // notifyDataSetChanged.
        adapter = new PanoramicAdapter(getActivity(), alertList);
        // The header view sits at position 0, which is why the adapter counts one extra item and
        // binds rows at position minus one.
        adapter.setHeaderView(emptyParent);
        adapter.setItemClickListener(this);
        adapter.setItemLongClickListener(this);
        cameraListView.setAdapter(adapter);
        initMessage();

        yiWaterMarker = BitmapFactory.decodeResource(getResources(), R.drawable.yi_water_marker);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared only when there is a viewed alert to remove; otherwise it stays set
        // for a later resume.
        if (PreferenceHelper.getInstance().getBoolean("isDeletePanoramic", false)) {
            if (viewerAlertInfo != null) {
                alertList.remove(viewerAlertInfo);
                adapter.notifyDataSetChanged();
                viewerAlertInfo = null;
                PreferenceHelper.getInstance().setBoolean("isDeletePanoramic", false);
            }
        }
        if (getActivity() != null && getActivity() instanceof AlbumActivity) {
            ((AlbumActivity) getActivity()).setCanEdit(!alertList.isEmpty());
        }
    }

    @Override
    protected void handleAlertClickMessage(Alert alertInfo, int position) {
        if (!isEdit) {
            // Offline, only alerts already marked local-ready can be opened, because any other
            // case would need a download.
            if (!getHelper().isNetworkAvailable() && !(alertInfo.getStatus() == Alert.AlertStatus.getLocalReadyStatus())) {
                getHelper().showToast(R.string.camera_not_network);
                return;
            } else {
                // The alert is marked read and saved before the file check, and viewerAlertInfo is
                // set even when the file is missing, so a download that finishes later opens the
                // viewer.
                alertInfo.setReadState(1);
                viewerAlertInfo = alertInfo;
                AlertDbManager.getInstance().updateAlert(viewerAlertInfo);
                String pictureLocalPath = alertInfo.getLocalPath(getActivity());
                File localPanoramicFile = new File(pictureLocalPath);
                // There are three outcomes: the file exists and the viewer opens; the alert has
                // not failed and a still-processing prompt is shown; or it has failed and the
                // failure prompt is shown.
                if (localPanoramicFile.exists()) {
                    startJumpActivity(alertInfo);
                } else if (alertInfo.getStatus() != Alert.AlertStatus.getFailedStatus()) {
                    getHelper().showPrompt(R.string.alert_panoramic_capture_synthesis_prompt);
                } else {
                    getHelper().showPrompt(R.string.alert_panoramic_capture_fail_prompt);
                }
            }
        } else {
            chooseMessage(alertInfo);
        }
        // The refresh runs in both branches, so the read color and the selection icon update.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void pullFooterRefresh(boolean success) {
        super.pullFooterRefresh(success);
        StatisticHelper.reportPanoramaPullRefresh(getActivity(), false);
    }

    @Override
    protected void pullHeaderRefresh() {
        // A header pull is reported only when the range does not start at today's midnight.
        if (startMillionSeconds != AppDateUtil.parseDateTimeCompact(AppDateUtil.getTodayCompact() + "000000")) {
            StatisticHelper.reportPanoramaPullRefresh(getActivity(), true);
        }
        super.pullHeaderRefresh();
    }

    @Override
    protected void onSuccessUpdateView(List<Alert> list) {
        super.onSuccessUpdateView(list);
        adapter.notifyDataSetChanged();
        // The message count is reported only for a range starting at today's midnight, that is,
        // today's list.
        if (startMillionSeconds == AppDateUtil.parseDateTimeCompact(AppDateUtil.getTodayCompact() + "000000")) {
            StatisticHelper.reportPanoramaMessageCount(getActivity(), list.size());
        }
        if (getActivity() != null && getActivity() instanceof AlbumActivity) {
            ((AlbumActivity) getActivity()).setCanEdit(!alertList.isEmpty());
        }
    }

    @Override
    protected void onUnderstandFeatureClick() {
        startActivity(new Intent(getActivity(), PanoramaGuideActivity.class));
        StatisticHelper.reportClickEvent(getActivity(), StatisticHelper.ClickEvent.PANORAMA_CLICK_GUIDE);
    }

    private void startJumpActivity(Alert alert) {
        Intent intent = new Intent(getActivity(), PanoramicCaptureViewerActivity.class);
        intent.putExtra("alertInfo", alert);
        intent.putExtra("nickname", getDeviceNickname(alert.getTimezone()));
        startActivity(intent);
        StatisticHelper.reportClickEvent(getActivity(), StatisticHelper.ClickEvent.PANORAMA_MESSAGE_VIEW);
    }

    @Override
    public void setEdit(boolean isEdit) {
        super.setEdit(isEdit);
        this.isEdit = isEdit;
        if (!isEdit && getActivity() != null && getActivity() instanceof AlbumActivity) {
            ((AlbumActivity) getActivity()).setCanEdit(!alertList.isEmpty());
        }
    }

    public void setShowPrompt(boolean isShowPrompt) {
        this.isShowPrompt = isShowPrompt;
    }

    private final class PanoramicAdapter extends BaseHeaderRecyclerAdapter {
        private Context context;
        private List<Alert> alerts;

        public PanoramicAdapter(Context context, List<Alert> alerts) {
            super(R.layout.alert_panoramic_item);
            this.context = context;
            this.alerts = alerts;
        }

        @Override
        public int getItemCount() {
            // The extra item is the header at position 0.
            return alerts.size() + 1;
        }

        @Override
        public void onBindViewData(BaseRecyclerAdapter.AntsViewHolder holder, int position) {
            Alert alertInfo = alerts.get(position - 1);
            long UtcTime = alertInfo.getStartTimestamp();
            holder.getTextView(R.id.panoramicNicknameText).setText(getDeviceNickname(alertInfo.getTimezone()));
            holder.getTextView(R.id.panoramicTimeText).setText(AppDateUtil.formatTimeAmPm(UtcTime));
            // A read state of 0 is shown as unread: the nickname is selected and uses the unread
            // color.
            if (alertInfo.getReadState() == 0) {
                holder.getTextView(R.id.panoramicNicknameText).setSelected(true);
                holder.getTextView(R.id.panoramicNicknameText).setTextColor(context.getResources().getColor(R.color.alert_time_unread));
            } else {
                holder.getTextView(R.id.panoramicNicknameText).setSelected(false);
                holder.getTextView(R.id.panoramicNicknameText).setTextColor(context.getResources().getColor(R.color.alert_time_read));
            }
            LinearLayout.LayoutParams itemLayoutParams = (LinearLayout.LayoutParams) holder.getView(R.id.panoramicItemLayout).getLayoutParams();
            RelativeLayout.LayoutParams nicknameLayoutParams = (RelativeLayout.LayoutParams) holder.getTextView(R.id.panoramicNicknameText).getLayoutParams();
            // Margins are set on every bind because view holders are reused. Edit mode shifts the
            // row by -50dp and the nickname to 65dp, and normal mode uses 0 and 15dp.
            if (isEdit) {
                holder.getImageView(R.id.panoramicImageChoose).setVisibility(View.VISIBLE);
                if (alertInfo.getChooseState() == 1) {
                    holder.getImageView(R.id.panoramicImageChoose).setImageResource(R.drawable.message_select_pre);
                } else {
                    holder.getImageView(R.id.panoramicImageChoose).setImageResource(R.drawable.message_select_nor);
                }
                // A row that cannot be selected always shows the disabled icon, whatever its
                // choose state.
                if (!alertInfo.isSelectable()) {
                    holder.getImageView(R.id.panoramicImageChoose).setImageResource(R.drawable.message_select_dis);
                }
                itemLayoutParams.leftMargin = DensityUtil.dpToPx(-50.0F);
                nicknameLayoutParams.leftMargin = DensityUtil.dpToPx(65.0F);
            } else {
                holder.getImageView(R.id.panoramicImageChoose).setVisibility(View.GONE);
                itemLayoutParams.leftMargin = 0;
                nicknameLayoutParams.leftMargin = DensityUtil.dpToPx(15.0F);
            }
            holder.getView(R.id.panoramicItemLayout).setLayoutParams(itemLayoutParams);
            holder.getTextView(R.id.panoramicNicknameText).setLayoutParams(nicknameLayoutParams);

            final String pictureLocalPath = alertInfo.getLocalPath(context);
            final ImageView panoImageView = holder.getImageView(R.id.panoramicImageView);
            // The tag records which local path this view shows, and the async callbacks compare
            // against it to find out whether the row was reused.
            panoImageView.setTag(R.id.glide_image_uri, pictureLocalPath);
            File localPanoramicFile = new File(pictureLocalPath);
            if (localPanoramicFile.exists()) {
                // The local-ready status set here is held in memory only and is not written to the
                // database.
                alertInfo.setStatus(Alert.AlertStatus.getLocalReadyStatus());
                holder.getTextView(R.id.panoramicCapturePrompt).setVisibility(View.GONE);

                // The image is decoded at screen width by 5/28 of that width. For example, a width
                // of 1080 gives 1080*5/28 = 192 pixels high in integer math.
                Glide.with(PanoramicFragment.this)
                        .asBitmap()
                        .load(pictureLocalPath)
                        .override(DensityUtil.SCREEN_WIDTH, DensityUtil.SCREEN_WIDTH * 5 / 28)
                        .placeholder(R.drawable.img_panorama_pic)
                        .into(holder.getImageView(R.id.panoramicImageView));
            } else {
                holder.getImageView(R.id.panoramicImageView).setImageResource(R.drawable.img_panorama_pic);
                // The "still processing" prompt stays visible unless the alert has already failed.
                if (alertInfo.getStatus() != Alert.AlertStatus.getFailedStatus()) {
                    holder.getTextView(R.id.panoramicCapturePrompt).setVisibility(View.VISIBLE);
                } else {
                    holder.getTextView(R.id.panoramicCapturePrompt).setVisibility(View.GONE);
                }
            }

            // Only alerts flagged as clicked start a fetch. Recording alerts first ask for the URL
            // and key, and the others go straight to processing with their current URL.
            if (alertInfo.isClick()) {
                final TextView promptText = holder.getTextView(R.id.panoramicCapturePrompt);
                final ImageView panoramicImageView = holder.getImageView(R.id.panoramicImageView);
                if (alertInfo.isRecording()) {
                    // 先从服务器获取告警信息，再下载全景图
                    if (alertInfo.getStatus() != Alert.AlertStatus.getFailedStatus()) {
                        // A failed status is never overwritten by requesting or fetched, so a
                        // failed alert keeps showing as failed while it is retried.
                        alertInfo.setStatus(Alert.AlertStatus.getRequestingStatus());
                    }
                    // The callbacks capture this row's views. By the time they run, the views may
                    // show another alert, which the later helpers check through the tag.
                    AlertManager.getInstance().updateVideoUrl(getHelper().getString("USER_NAME"), alertInfo, new ResultCallback<Alert>() {
                        @Override
                        public void onSuccess(Alert result) {
                            // A null result counts as a failure: the failed status is saved and
                            // the row is updated.
                            if (result != null) {
                                alertInfo.setUrl(result.getUrl());
                                alertInfo.setEncryptKey(result.getEncryptKey());
                                alertInfo.setServerPath(result.getServerPath());
                                if (alertInfo.getStatus() != Alert.AlertStatus.getFailedStatus()) {
                                    alertInfo.setStatus(Alert.AlertStatus.getFetchedStatus());
                                }
                                AlertDbManager.getInstance().updateAlert(alertInfo);
                                loadAlertPanoramicFromServer(alertInfo, pictureLocalPath, panoramicImageView, promptText);
                            } else {
                                alertInfo.setStatus(Alert.AlertStatus.getFailedStatus());
                                AlertDbManager.getInstance().updateAlert(alertInfo);
                                panoramicShotFail(panoramicImageView, promptText, pictureLocalPath);
                            }
                        }

                        @Override
                        public void onFailure() {
                            alertInfo.setStatus(Alert.AlertStatus.getFailedStatus());
                            AlertDbManager.getInstance().updateAlert(alertInfo);
                            panoramicShotFail(panoramicImageView, promptText, pictureLocalPath);
                        }
                    });
                } else {
                    if (alertInfo.getStatus() != Alert.AlertStatus.getFailedStatus()) {
                        alertInfo.setStatus(Alert.AlertStatus.getFetchedStatus());
                    }
                    loadAlertPanoramicFromServer(alertInfo, pictureLocalPath, panoramicImageView, promptText);
                }
            }
        }

        @Override
        public long getItemId(int position) {
            // The id is the adapter position, so it moves with the header and list changes rather
            // than staying with an alert.
            return position;
        }
    }


    private void loadAlertPanoramicFromServer(final Alert alertInfo, final String pictureLocalPath
            , final ImageView panoramicImageView, final TextView promptText) {
        // A new task is created on every call, carrying the watermark bitmap.
        final PanoramaProcessTask mTask = new PanoramaProcessTask(yiWaterMarker, false);
        mTask.execute(new PanoramaProcessTask.PanoramaRequest(
                alertInfo.getUrl(),
                alertInfo.getDecryptKey(),
                pictureLocalPath,
                new PanoramaProcessTask.PanoramaCallback() {
                    @Override
                    public void onSuccess() {
                        // If the fragment is detached, the result is dropped and no status or
                        // database write happens.
                        if (getActivity() == null) return;
                        String uri = (String) panoramicImageView.getTag(R.id.glide_image_uri);
                        // If the view still shows this alert's path, the alert is marked ready and
                        // saved, and the image loads in place. Otherwise the row was reused, so a
                        // full refresh re-binds it, and the bind finds the file on disk and shows
                        // it.
                        if (!TextUtils.isEmpty(uri) && uri.equals(pictureLocalPath)) {
                            alertInfo.setStatus(Alert.AlertStatus.getLocalReadyStatus());
                            AlertDbManager.getInstance().updateAlert(alertInfo);
                            promptText.setVisibility(View.GONE);
                            StatisticHelper.reportPanoramaMessageResult(getActivity(), true);
                            // Glide is bound to the application context, so this load is not tied
                            // to the fragment's lifecycle.
                            Glide.with(PanoramicFragment.this.getActivity().getApplicationContext())
                                    .asBitmap()
                                    .load(pictureLocalPath)
                                    .override(DensityUtil.SCREEN_WIDTH, DensityUtil.SCREEN_WIDTH * 5 / 28)
                                    .placeholder(R.drawable.img_panorama_pic)
                                    .into(panoramicImageView);

                            // The check is by identity, so the viewer opens only for the very
                            // alert the user tapped while it was still missing.
                            if (viewerAlertInfo == alertInfo) {
                                startJumpActivity(alertInfo);
                            }
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (getActivity() == null) return;
                        StatisticHelper.reportPanoramaMessageResult(getActivity(), false);
                        // The failed status is saved, so later binds hide the prompt and taps show
                        // the failure message.
                        alertInfo.setStatus(Alert.AlertStatus.getFailedStatus());
                        AlertDbManager.getInstance().updateAlert(alertInfo);
                        panoramicShotFail(panoramicImageView, promptText, pictureLocalPath);
                    }
                }
        ));
    }


    private void panoramicShotFail(ImageView imageView, TextView promptText, String pictureLocalPath) {
        // This is the same tag check: a matching view just hides its prompt, and a reused view
        // gets a full list refresh instead.
        String uri = (String) imageView.getTag(R.id.glide_image_uri);
        if (!TextUtils.isEmpty(uri) && uri.equals(pictureLocalPath)) {
            promptText.setVisibility(View.GONE);
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
