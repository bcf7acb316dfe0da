/*
 * Shows the timelapse recordings of the user's cameras as a paged list, and plays or downloads
 * each one on tap. A tap on a row plays the local MP4 if it exists; otherwise it starts the single
 * shared Hls2Mp4 download. The download listener writes its state and progress into the matching
 * row, saves it through TimelapsedDbManager and refreshes that row. When a download completes,
 * playback starts on its own. In edit mode, taps and "select all" instead maintain
 * alertDeleteList, which deleteMessage and readMessage act on. A TimelapsedDeletedEvent from the
 * bus drops the last played item from both lists.
 */
package com.dorvania.yicamera.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.album.AlbumActivity;
import com.dorvania.yicamera.activity.message.TimelapsedAlertVideoPlayActivity;
import com.dorvania.yicamera.adapter.BaseHeaderRecyclerAdapter;
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.TimelapsedManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.TimelapsedPhotography;
import com.dorvania.yicamera.bus.event.TimelapsedDeletedEvent;
import com.dorvania.yicamera.constants.PlatformConst;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.db.TimelapsedDbManager;
import com.dorvania.yicamera.listener.DataCallback;
import com.dorvania.yicamera.listener.ResultCallback;
import com.dorvania.yicamera.util.AppDateUtil;
import com.bumptech.glide.Glide;
import com.uber.autodispose.AutoDispose;
import com.syvolin.base.RxBus;
import com.syvolin.devicefunction.timelapse.TimelapsedSampleDialogFragment;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.log.AntsLog;
import com.syvolin.media.Hls2Mp4;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Fills the inherited list fields (alertList, myAlertList, alertDeleteList, pageNum, the time
 * range) with TimelapsedPhotography items; the isPlaying flag of an item serves as its edit-mode
 * selection mark here.
 */
public class TimelapsedFragment extends BaseMessageFragment<TimelapsedPhotography> {
    private static final String TAG = "TimelapsedFragment";

    /**
     * Set in onCreate and cleared by the first resetDownloadState, so stored download states are
     * reset only on the first data load after creation.
     */
    private boolean firstIn;
    private boolean isEdit;

    /**
     * One downloader for the whole fragment; handleAlertClickMessage refuses a new download while
     * it is running, so at most one runs at a time.
     */
    private Hls2Mp4 hls2Mp4 = new Hls2Mp4();

    /**
     * The item the running download reports into; the listener callbacks update this field, so it
     * must keep pointing at that item until the download ends.
     */
    private TimelapsedPhotography latestDownloadPhotography;
    /**
     * The last item handed to the player, removed from the lists when a TimelapsedDeletedEvent
     * arrives.
     */
    private TimelapsedPhotography playPhotography;

    @Override
    protected void initView(View view) {
        super.initView(view);
        view.findViewById(R.id.cameraDynamicLayout).setVisibility(View.GONE);
        // The adapter is given alertList itself, so its item count and bound rows follow later
        // changes to that list.
        adapter = new TimelapsedAdapter(getActivity(), alertList);
        // The header view takes adapter position 0, which is why rows are shifted by one elsewhere
        // in this class.
        adapter.setHeaderView(emptyParent);
        adapter.setItemClickListener(this);
        adapter.setItemLongClickListener(this);
        cameraListView.setAdapter(adapter);

        initMessage();
    }

    /**
     * Downloads the HLS stream to the item's local path. Download states used here: 1 while
     * running, 2 when done, 3 after error or cancel, and 0 after resetDownloadState.
     */
    private void download(final TimelapsedPhotography timelapsedPhotography, final int position) {
        AntsLog.d(TAG, " download: " + timelapsedPhotography);
        showDownloadMessage(getString(R.string.timelapsed_msg_start_download));
        final String localPath = timelapsedPhotography.getFilePath(getActivity());
        latestDownloadPhotography = timelapsedPhotography;
        // Marks the row as downloading before the transfer starts, so the progress overlay appears
        // at once.
        latestDownloadPhotography.downloadState = 1;
        updateTimelapsedInViewAndDb(latestDownloadPhotography, position);
        hls2Mp4.start(timelapsedPhotography.videoPlayUrl, localPath, "timelapsed");
        hls2Mp4.setInfoListener(new Hls2Mp4.DownloadListener2() {

            @Override
            public void onStart() {
                AntsLog.d(TAG, "onStart");
            }


            @Override
            public void onInfo(int duration) {
                AntsLog.d(TAG, " onInfo  " + duration);
            }

            @Override
            public void onComplete() {
                AntsLog.d(TAG, "onComplete");
                // The file path is recorded only on success, so the item never points at a partial
                // file.
                latestDownloadPhotography.filePath = localPath;
                latestDownloadPhotography.downloadState = 2;
                updateTimelapsedInViewAndDb(latestDownloadPhotography, position);
            }

            @Override
            public void onError(int errorCode) {
                AntsLog.d(TAG, " onError   " + errorCode);
                showDownloadMessage(getString(R.string.timelapsed_msg_start_download_failed));
                latestDownloadPhotography.downloadState = 3;
                updateTimelapsedInViewAndDb(latestDownloadPhotography, position);
            }

            @Override
            public void onCancelled() {
                AntsLog.d(TAG, " onCancelled: ");
                latestDownloadPhotography.downloadState = 3;
                updateTimelapsedInViewAndDb(latestDownloadPhotography, position);
            }

            @Override
            public void onProgress(int progress) {
                AntsLog.d(TAG, " onProgress  progress: " + progress);
                // Each progress tick saves the item and refreshes its row, which moves the row's
                // progress bar.
                latestDownloadPhotography.downloadProgress = progress;
                updateTimelapsedInViewAndDb(latestDownloadPhotography, position);
            }

            @Override
            public void onFileSize(int value) {
                // clickTime holds the file size here, as it does in handleAlertClickMessage, which
                // stores file.length() in it.
                latestDownloadPhotography.clickTime = value;
            }
        });
    }

    /**
     * True only when the parent fragment exists and is visible with its user-visible hint set, and
     * this fragment is visible with its own hint set.
     */
    private boolean isShowing() {
        boolean isShow = (getParentFragment() != null && getParentFragment().isVisible()
                && getParentFragment().getUserVisibleHint()
                && isVisible()
                && getUserVisibleHint()
        );
        AntsLog.d(TAG, " isShowing: " + isShow);
        return isShow;
    }

    private void playTimelapsedVideo(TimelapsedPhotography timelapsedPhotography) {
        // The item is put in the intent under "alertInfo"; playPhotography is remembered so a
        // later delete event can remove it from the lists.
        Intent intent = new Intent(getActivity(), TimelapsedAlertVideoPlayActivity.class);
        intent.putExtra("alertInfo", timelapsedPhotography);
        playPhotography = timelapsedPhotography;
        // A failed activity start is only printed, so playback silently does nothing in that case.
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Editing is offered only when there is at least one item to edit.
        if (getActivity() instanceof AlbumActivity) {
            ((AlbumActivity) getActivity()).setCanEdit(!alertList.isEmpty());
        }
    }

    @Override
    public void setEdit(boolean isEdit) {
        super.setEdit(isEdit);
        // Kept locally because the click handlers and the adapter read it to choose between play
        // and select behaviour.
        this.isEdit = isEdit;
        // On leaving edit mode, the host's edit button is re-enabled only if items remain.
        if (!isEdit && getActivity() instanceof AlbumActivity)
            ((AlbumActivity) getActivity()).setCanEdit(!alertList.isEmpty());
    }

    @Override
    protected void getCameraDevice() {
        // Rebuilt from scratch: only devices the user owns, may view and that support lapse video
        // are kept, mapped from DID to nickname.
        deviceMap.clear();
        for (DeviceInfo item : deviceList) {
            if (item.isMy && item.hasViewPermission() && item.isSupportLapse_video()) {
                deviceMap.put(item.DID, item.nickName);
            }
        }
    }

    @Override
    protected List<String> getAlertDays() {
        List<String> deviceUids = new ArrayList<>();
        // With no device chosen, every device from getDeviceList is queried; otherwise only the
        // chosen one.
        if (TextUtils.isEmpty(deviceUid)) {
            deviceUids = getDeviceList();
        } else {
            deviceUids.add(deviceUid);
        }
        return TimelapsedManager.getInstance().queryByDids(deviceUids);
    }

    @Override
    protected void onUnderstandFeatureClick() {
        if (getActivity() == null) return;
        // Shows the sample dialog and reports the click to statistics; nothing happens once the
        // fragment is detached.
        TimelapsedSampleDialogFragment.newInstance().show(getFragmentManager());
        HashMap<String, String> map = new HashMap<>();
        map.put("YiPage_Alert_Timeslapse_about_click", "success");
        StatisticHelper.reportEvent(getContext(), "YiPage_Timeslapse_click", map);
    }

    @Override
    protected void onCameraSelect() {
        // Reports a click statistic under the shared "YiPage_Timeslapse_click" event.
        HashMap<String, String> map = new HashMap<>();
        map.put("YiPage_Alert_Timeslapse_calendar_select_click", "success");
        StatisticHelper.reportEvent(getContext(), "YiPage_Timeslapse_click", map);
    }

    @Override
    protected void onDateSelect() {
        // Reports a click statistic under the same shared event as onCameraSelect.
        HashMap<String, String> map = new HashMap<>();
        map.put("YiPage_Alert_Timeslapse_camera_select_click", "success");
        StatisticHelper.reportEvent(getContext(), "YiPage_Timeslapse_click", map);
    }

    @Override
    protected void pullFooterRefresh(final boolean showLoading) {
        AntsLog.d(TAG, "getFooterRefresh pageNum :" + pageNum + ", isPullFooterRefreshSuccess : " + isPullFooterRefreshSuccess);
        // The flag works as a lock: a second footer pull is ignored until the running one calls
        // back.
        if (!isPullFooterRefreshSuccess) return;
        isPullFooterRefreshSuccess = false;
        // Each page holds 20 items taken as [pageNum*20, (pageNum+1)*20); for example, after a
        // header load sets pageNum to 1, this asks for items 20 to 40 and then moves pageNum to 2.
        TimelapsedManager.getInstance().loadFooter(showLoading, deviceUid, startMillionSeconds, endMillionSeconds, pageNum * 20, (pageNum + 1) * 20, new DataCallback<List<TimelapsedPhotography>>() {
            @Override
            public void onSuccess(List<TimelapsedPhotography> result) {
                isPullFooterRefreshSuccess = true;
                AntsLog.d(TAG, "getFooterRefresh onSuccess, result:" + result.size());
                alertPullToRefresh.onFooterRefreshComplete();
                onSuccessUpdateView(result);
                pageNum++;
            }

            @Override
            public void onStart() {
                // This callback also clears the lock and ends the footer animation, but adds no
                // items and leaves pageNum as it is.
                isPullFooterRefreshSuccess = true;
                AntsLog.d(TAG, "getFooterRefresh onFailure");
                alertPullToRefresh.onFooterRefreshComplete();
            }

            @Override
            public void onFinish() {
                AntsLog.d(TAG, "getFooterRefresh onUpdate");
                // Restarts paging from the first page without a loading indicator.
                pageNum = 0;
                pullFooterRefresh(false);
            }
        });
    }

    @Override
    protected void pullHeaderRefresh() {
        AntsLog.d(TAG, "getHeaderRefresh" + " isPullHeaderRefreshSuccess : " + isPullHeaderRefreshSuccess);
        // Uses the same lock pattern as pullFooterRefresh, with its own flag.
        if (!isPullHeaderRefreshSuccess) return;
        isPullHeaderRefreshSuccess = false;
        // The header pull moved the range on to the next day; as on the message page, the newest
        // load starts from today.
        startMillionSeconds = AppDateUtil.parseDateTimeCompact(AppDateUtil.getTodayCompact() + "000000");
        // Always loads the first 20 items; on success pageNum becomes 1, so the next footer pull
        // continues at item 20.
        TimelapsedManager.getInstance().loadHeader(deviceUid, startMillionSeconds, endMillionSeconds, 0, 20, new DataCallback<List<TimelapsedPhotography>>() {
            @Override
            public void onSuccess(List<TimelapsedPhotography> result) {
                AntsLog.d(TAG, " result: " + result.size());
                isPullHeaderRefreshSuccess = true;
                alertPullToRefresh.onHeaderRefreshComplete();
                onSuccessUpdateView(result);
                pageNum = 1;
            }

            @Override
            public void onStart() {
                isPullHeaderRefreshSuccess = true;
                AntsLog.d(TAG, "getHeaderRefresh onFailure");
                alertPullToRefresh.onHeaderRefreshComplete();
                // Unlike the footer path, this callback also shows the empty view.
                showEmptyView();
            }

            @Override
            public void onFinish() {
                AntsLog.d(TAG, "getHeaderRefresh onUpdate");
                // Restarts paging from page 0 through a footer load without a loading indicator.
                pageNum = 0;
                pullFooterRefresh(false);
            }
        });
    }

    @Override
    public void deleteMessage() {
        // Deleting with nothing selected only shows a hint toast.
        if (alertDeleteList.size() > 0) {
            mActivity.showLoading();
            TimelapsedManager.getInstance().deletePhotographs(alertDeleteList, new ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean data) {
                    mActivity.dismissLoading();
                    // Removes the same items from both lists, so that alertList, which the adapter
                    // shows, and myAlertList, which select-all compares against, stay in step.
                    alertList.removeAll(alertDeleteList);
                    myAlertList.removeAll(alertDeleteList);
                    // When the page has been emptied, loading restarts from page 0 with the
                    // loading indicator shown.
                    if (alertList.size() == 0) {
                        pageNum = 0;
                        pullFooterRefresh(true);
                    } else {
                        showEmptyView();
                    }
                    notifyDataSetChanged();
                    // Leaves edit mode through the callback, after the list has been refreshed.
                    handleDeleteMessageSuccess();
                    getHelper().showToast(R.string.delete_success);
                }

                @Override
                public void onFailure() {
                    mActivity.dismissLoading();
                    getHelper().showToast(R.string.delete_failed);
                }
            });
        } else {
            getHelper().showToast(R.string.alert_delete_no_message);
        }
    }

    @Override
    public void readMessage() {
        // Marks every selected item as watched and clears its selection mark, then saves them all.
        for (TimelapsedPhotography photo : alertDeleteList) {
            photo.isClicked = true;
            photo.isPlaying = false;
        }
        notifyDataSetChanged();
        TimelapsedDbManager.getInstance().saveAll(alertDeleteList);
        getHelper().showToast(R.string.alert_readed_success);
    }

    @Override
    protected void chooseMessage(TimelapsedPhotography alert) {
        super.chooseMessage(alert);
        // Tells the host the selection count and whether all items are selected, judged by
        // alertDeleteList having the same size as myAlertList.
        if (getActivity() != null && getActivity() instanceof AlbumActivity) {
            ((AlbumActivity) getActivity()).selectedData(alertDeleteList.size(), alertDeleteList.size() == myAlertList.size());
        }
    }

    @Override
    protected void updateChooseList(TimelapsedPhotography timelapsedPhotography) {
        // Toggles the selection mark and keeps alertDeleteList in step, so each item is in the
        // list at most once through this path.
        timelapsedPhotography.isPlaying = !timelapsedPhotography.isPlaying;
        if (timelapsedPhotography.isPlaying) {
            alertDeleteList.add(timelapsedPhotography);
        } else {
            alertDeleteList.remove(timelapsedPhotography);
        }
    }

    @Override
    protected void updateViewWhenRequestDataSuccess(List<TimelapsedPhotography> result) {
        // A null result still runs the reset and the refresh below.
        if (result != null) {
            alertList.addAll(result);
            myAlertList.addAll(result);
        }
        resetDownloadState();
        adapter.notifyDataSetChanged();
        if (getActivity() != null && getActivity() instanceof AlbumActivity) {
            ((AlbumActivity) getActivity()).setCanEdit(!alertList.isEmpty());
        }
    }

    private void resetDownloadState() {
        // Runs once per fragment instance: every item not fully downloaded (state other than 2)
        // goes back to state 0 with progress 0 and is saved, so a state 1 left over from before
        // cannot show a stuck progress overlay.
        if (firstIn) {
            for (int i = 0; i < alertList.size(); i++) {
                TimelapsedPhotography t = alertList.get(i);
                if (t.downloadState != 2) {
                    t.downloadState = 0;
                    t.downloadProgress = 0;
                }
            }
            TimelapsedDbManager.getInstance().saveAll(alertList);
            firstIn = false;
        }
    }

    @Override
    protected void handleEmptyView() {
        // The cloud hint applies only when a single device is selected and it exists locally.
        if (!TextUtils.isEmpty(deviceUid)) {
            // 只针对某个设备请求显示空视图时检测设备能力集
            DeviceInfo deviceInfo = DevicesManager.getInstance().getDeviceByUid(deviceUid);
            DeviceCloudInfo deviceCloudInfo = CloudManager.getInstance().getDeviceCloudInfo(deviceUid);
            // Counts as bound only when cloud info exists, is in service and is bound; a missing
            // record counts as not bound.
            boolean bind = deviceCloudInfo != null && deviceCloudInfo.isInService() && deviceCloudInfo.hasBind();
            if (deviceInfo != null && deviceInfo.isAbilityEx(PlatformConst.Abilities.LAPSE_VIDEO) && !bind) {
                // 设备支持[延时摄影]能力集且未绑定云服务，给出提示文案
                alertNoMessageText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.message_cloud, 0, 0);
                alertNoMessageText.setText(R.string.message_list_abilities_unsubcribe_warn);
                return;
            }
        }

        // 10 days = 10*24*3600*1000 = 864,000,000 ms, which still fits in an int. If the range
        // ends more than that before 23:59:59 today, the "no saved messages" hint with the value
        // 10 is shown instead of the plain empty text.
        boolean isMoreThenTen = AppDateUtil.parseDateTimeCompact(AppDateUtil.getTodayCompact() + "235959") - endMillionSeconds >= 10 * 24 * 3600 * 1000;
        if (isMoreThenTen) {
            alertNoMessageText.setText(getString(R.string.alert_hint_noSavedMessage, 10));
        } else {
            alertNoMessageText.setText(R.string.alert_no_timelapsed);
        }
        // The "understand feature" link is shown in both of these empty cases, but not in the
        // cloud hint case, which returns early.
        understandFeatureText.setText(R.string.alert_understand_timelapsed_feature);
        understandFeatureText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void updateChooseState(boolean isSelectAll) {
        alertDeleteList.clear();
        for (TimelapsedPhotography alert : myAlertList) {
            alert.isPlaying = isSelectAll;
            if (alert.isPlaying) {
                alertDeleteList.add(alert);
            }
        }
    }

    @Override
    protected void handleAlertClickMessage(final TimelapsedPhotography timelapsedPhotography, int position) {
        // Outside edit mode a tap plays, downloads or reports a busy download; in edit mode it
        // toggles selection.
        if (!isEdit) {
            String filePath = timelapsedPhotography.getFilePath(getActivity());
            File file = new File(filePath);
            // A file already on disk is played at once; its path and size are recorded and the
            // item is saved as watched.
            if (file.exists()) {
                timelapsedPhotography.isClicked = true;
                timelapsedPhotography.filePath = filePath;
                timelapsedPhotography.clickTime = file.length();
                playTimelapsedVideo(timelapsedPhotography);
                TimelapsedDbManager.getInstance().save(timelapsedPhotography);
            } else if (hls2Mp4.isRunning()) {
                getHelper().showToast(R.string.camera_player_timelapsed_downloading);
            } else {
                timelapsedPhotography.isClicked = true;
                download(timelapsedPhotography, position);
            }
        } else {
            chooseMessage(timelapsedPhotography);
        }
        // Refreshes every row after any tap, so the selection mark or watched state shows at once.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void handleAlertLongClickMessage(final TimelapsedPhotography alert, int position) {
        // Long presses do nothing in edit mode, where selection is handled by taps.
        if (isEdit) {
            return;
        }
        String title = getString(R.string.timelapse_hint_delete);
        getHelper().showConfirmDialog(title, new DialogButtonListener() {
            @Override
            public void onNegativeClick(SimpleDialogFragment commonDialogFragment) {
            }

            @Override
            public void onPositiveClick(SimpleDialogFragment commonDialogFragment) {
                // On confirm the selection is replaced by this one item, so the delete removes
                // only it.
                alertDeleteList.clear();
                alertDeleteList.add(alert);
                deleteMessage();
            }
        });
    }

    @Override
    protected void handleDeleteMessageSuccess() {
        // mCallback may be null; in that case, nothing is hidden.
        if (mCallback != null) mCallback.hideAlertEdit();
    }

    private final class TimelapsedAdapter extends
            BaseHeaderRecyclerAdapter {
        private List<TimelapsedPhotography> photographs;

        public TimelapsedAdapter(Context context, List<TimelapsedPhotography> photographs) {
            super(R.layout.alert_timelapsed_item);
            this.photographs = photographs;
        }

        @Override
        public void onBindViewData(BaseRecyclerAdapter.AntsViewHolder holder, int position) {
            // Adapter position 0 is the header, so the row at position p shows alertList item p-1.
            TimelapsedPhotography photography = alertList.get(position - 1);
            // createTime is in seconds and is turned into milliseconds before formatting.
            holder.getTextView(R.id.tvTime).setText(AppDateUtil.formatTimeAmPm(photography.createTime * 1000L));
            holder.getTextView(R.id.tvDeviceName).setText(getDeviceNickname(photography.devUid));

            // 记录那些播放过处理颜色
            if (photography.isClicked) {
                holder.getImageView(R.id.ivItemType).setSelected(true);
                holder.getImageView(R.id.ivThumbImage).setSelected(true);
                holder.getTextView(R.id.tvTime).setSelected(true);
                holder.getTextView(R.id.tvDeviceName).setSelected(true);
                holder.getTextView(R.id.tvVideoSize).setSelected(true);
            } else {
                holder.getImageView(R.id.ivItemType).setSelected(false);
                holder.getImageView(R.id.ivThumbImage).setSelected(false);
                holder.getTextView(R.id.tvTime).setSelected(false);
                holder.getTextView(R.id.tvDeviceName).setSelected(false);
                holder.getTextView(R.id.tvVideoSize).setSelected(false);
            }

            String timelapsedFilePath = photography.getFilePath(getActivity());
            File timelapsedFile = new File(timelapsedFilePath);

            // A row whose file exists gets a thumbnail taken from the video file and its size, and
            // is drawn as watched even when isClicked is false.
            if (timelapsedFile.exists()) {
                Glide.with(TimelapsedFragment.this)
                        .asBitmap()
                        .load(timelapsedFilePath)
                        .placeholder(R.drawable.img_camera_pic_def)
                        .into(holder.getImageView(R.id.ivThumbImage));
                // Size in MiB with two decimals; for example, 3,145,728 bytes gives "3.00M".
                holder.getTextView(R.id.tvVideoSize).setText(String.format(Locale.getDefault(), "%.2fM", timelapsedFile.length() / (1024 * 1024f)));
                holder.getImageView(R.id.ivItemType).setSelected(true);
                holder.getImageView(R.id.ivThumbImage).setSelected(true);
                holder.getTextView(R.id.tvTime).setSelected(true);
                holder.getTextView(R.id.tvDeviceName).setSelected(true);
                holder.getTextView(R.id.tvVideoSize).setSelected(true);
            } else {
                // Without a local file, the thumbnail falls back to the default image and the size
                // is blank, which clears values left from a recycled row.
                holder.getImageView(R.id.ivThumbImage).setImageResource(R.drawable.img_camera_pic_def);
                holder.getTextView(R.id.tvVideoSize).setText("");
            }


            if (isEdit) {
                holder.getView(R.id.llItemTypeLayout).setVisibility(View.GONE);
                holder.getImageView(R.id.ivSelect).setVisibility(View.VISIBLE);
                // In edit mode, the selection icon reflects the isPlaying selection mark.
                if (photography.isPlaying) {
                    holder.getImageView(R.id.ivSelect).setSelected(true);
                } else {
                    holder.getImageView(R.id.ivSelect).setSelected(false);
                }
            } else {
                holder.getView(R.id.llItemTypeLayout).setVisibility(View.VISIBLE);
                holder.getImageView(R.id.ivSelect).setVisibility(View.GONE);
            }
            // The progress overlay shows only while downloading (state 1); states 0, 2 and 3 hide
            // it.
            if (photography.downloadState == 1) {
                holder.getView(R.id.rlLoading).setVisibility(View.VISIBLE);
                holder.getProgressBar(R.id.progressBarDownload).setProgress(photography.downloadProgress);
            } else {
                holder.getView(R.id.rlLoading).setVisibility(View.GONE);
            }
        }


        @Override
        public int getItemCount() {
            // Plus one for the header row.
            return photographs.size() + 1;
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the item ID.
            return position;
        }
    }


    @Override
    protected void notifyDataSetChanged() {
        // Posts the refresh to the UI thread, so this can be called from any thread; it does
        // nothing once the fragment is detached.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void initMessage() {
        // Clears the category filters before the base class starts loading messages.
        categories.clear();
        super.initMessage();
    }


    private void showDownloadMessage(final String msg) {
        // Posted to the UI thread like notifyDataSetChanged, and skipped when detached.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getHelper().showMessage(msg);
                }
            });
        }
    }


    /**
     * 当前看到的子项更新数据库并更新view
     */
    private void updateTimelapsedInViewAndDb(final TimelapsedPhotography taskInfo, final int position) {
        // Acts only while the item still has a database record (by devUid and recordId). The first
        // matching item in alertList takes over the new state before the save.
        if (TimelapsedDbManager.getInstance().isExist(taskInfo.devUid, taskInfo.recordId)) {
            TimelapsedPhotography timelapsedPhotography = null;
            if (alertList != null) {
                for (TimelapsedPhotography photography : alertList) {
                    if (photography.isSameVideo(taskInfo)) {
                        photography.copyStateFrom(taskInfo);
                        timelapsedPhotography = photography;
                        break;
                    }
                }
            }
            // Saves the passed item even when no matching item was found on screen.
            TimelapsedDbManager.getInstance().save(taskInfo);
            if (timelapsedPhotography != null && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The position here indexes alertList, so +1 skips the header row.
                        adapter.notifyItemChanged(position + 1);
                    }
                });
                //下载完成后自动点击播放
                if (timelapsedPhotography.downloadState == 2 && !isEdit) {
                    playTimelapsedVideo(timelapsedPhotography);
                }
            }
        } else {
            // The record is gone from the database, so any running download is cancelled and its
            // listener removed before the whole list is redrawn.
            if (hls2Mp4 != null && hls2Mp4.isRunning()) {
                hls2Mp4.cancel();
                hls2Mp4.removeInfoListener();
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes outdated local files before any data is loaded.
        TimelapsedManager.getInstance().retireOutdatedFiles(getActivity());
        // The subscription is delivered on the main thread and is disposed by AutoDispose with the
        // fragment's scope provider.
        RxBus.getInstance().toObservable(TimelapsedDeletedEvent.class).observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(event -> {
                    if (playPhotography != null) {
                        alertList.remove(playPhotography);
                        myAlertList.remove(playPhotography);
                    }
                    adapter.notifyDataSetChanged();
                });
        // Makes the first data load after creation reset stale download states.
        firstIn = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
