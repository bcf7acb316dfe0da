/*
 * Lists the cloud-recording download records saved for the signed-in account. Each row shows a
 * record's state (success, failed, or downloading), its progress, its speed and a device snapshot.
 * Users can play finished records, retry failed ones, and delete any in an edit mode. At most one
 * record is the active download, and its index is kept in mDownloadItem. DownloadListener2
 * callbacks from CloudRecordManager only write shared fields and flags; updateDownloadRunnable
 * polls them on the main Handler every second, copies them into the active record and rebinds its
 * row until isDownloadFinish turns true. Deletions from the confirm dialog or from RxBus Label
 * events remove rows, cancel the active download if its record is removed, and re-point
 * mDownloadItem through relocateDownloadItem.
 */
package com.syvolin.cloud.newCloud.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.uber.autodispose.AutoDispose;
import com.syvolin.base.RxBus;
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter;
import com.syvolin.base.bean.DeviceInfo2;
import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.base.bean.IYiStatistic;
import com.syvolin.base.bean.UserInfo;
import com.syvolin.base.common.AppLog;
import com.syvolin.base.glide.ImageLoader2;
import com.syvolin.base.ui.BaseActivity;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.util.DateUtil2;
import com.syvolin.base.util.ScreenUtil2;
import com.syvolin.cloud.R;
import com.syvolin.cloud.model.Label;
import com.syvolin.cloud.newCloud.bean.CloudRecordInfo;
import com.syvolin.cloud.newCloud.CloudActivityHelper;
import com.syvolin.cloud.newCloud.manager.CloudRecordDao;
import com.syvolin.cloud.newCloud.manager.CloudRecordManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import javax.inject.Inject;

/**
 * 云录像下载界面。 每次开始下载都设置 {@link DownloadListener2} 监听， {@link DownloadListener2#onDownloadComplete(String, String)} 之后
 * 置 {@link CloudRecordInfo#status}为1 同时开启定时器，每秒查询一次下载速度和进度告诉给Recycler。
 * 回调 {@link DownloadListener2#onFinished()} 后定时器停掉并将 {@link CloudRecordInfo#status}置为 0（成功）。
 * 如果下载到某一步被 {@link DownloadListener2#onError()} 或者 {@link DownloadListener2#onStopped(int)} 则将置为2，定时器停掉。 {@link #isDownloadFinish}
 * 和 {@link #isDownloadSuccess} 会在 onFinished, onCancelled, onError 回调中做相应的处理
 * <p>
 * 删除的注意点： 如果正在下载的录像被删除, 需要取消下载， 否则会一直卡在下载
 *
 */
public class CloudVideoDownloadActivity extends BaseActivity implements View.OnClickListener, BaseRecyclerAdapter.OnItemClickListener {

    private static final String TAG = "CloudVideoDownloadActivity";
    private RecyclerView recyclerView;
    private BaseRecyclerAdapter adapter;

    private TextView videoMessageDelete;
    private View titleLayoutShow, titleLayoutEdit;
    private TextView videoMessageDeleteTitle, videoMessageDeleteChoose;
    private TextView mobileTotalSizeText;

    @Inject
    IDeviceDataSource deviceDataSource;

    @Inject
    IYiStatistic yiStatistic;

    @Inject
    IUserDataSource userDataSource;

    /**
     * isDownloadFinish is true whenever no download is being polled. isDownloadSuccess is read by
     * the poll only after isDownloadFinish has become true. isAllSelected tracks the edit-mode
     * select-all toggle.
     */
    private boolean isEdit, isAllSelected, isDownloadFinish, isDownloadSuccess;

    /**
     * 从-1开始， 每次开启一个新下载后置为相应item的位置， {@link #updateDownloadRunnable} 更新item的时候需要用到
     */
    private int mDownloadItem = -1;

    /**
     * mTotalSpeed actually holds the latest byte count from onSizeUpdated, and mLastSpeed holds
     * that count as it was at the previous bind of the active row. Their difference gives the
     * speed shown. mCurrentProgress is the latest value from onProgress.
     */
    private int mLastSpeed, mTotalSpeed, mCurrentProgress;

    /**
     * Backs the adapter directly; getItemCount reads this field, so the list assigned in initData
     * is what gets shown.
     */
    private List<CloudRecordInfo> cloudRecordInfoList = new ArrayList<>();
    /**
     * Holds the records ticked in edit mode. They are the same objects as in cloudRecordInfoList,
     * so removeAll and contains match them.
     */
    private List<CloudRecordInfo> cloudDeleteList;

    private Disposable rx;
    /**
     * Created on first need and reused for later retries; onDestroy detaches it from the manager.
     */
    private DownloadListener2 recordListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come first, because initData reads userDataSource and every row bind
        // reads deviceDataSource.
        CloudActivityHelper.inject(this);
        setContentView(R.layout.cl_activity_cloud_video_download);
        // initView must run before initData and initFileSize: updateRecord notifies the adapter,
        // and initFileSize writes into mobileTotalSizeText.
        initView();
        initData();
        initFileSize();
        registerRx();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterRx();
        // Drops any pending poll so updateDownloadRunnable cannot touch the list or adapter after
        // the screen is gone.
        mHandler.removeCallbacksAndMessages(null);
        // Detaches the listener so later manager callbacks no longer change this activity's
        // fields.
        CloudRecordManager.getInstance().removeListener(recordListener);
    }

    private void initData() {
        // Starts as finished so that no row shows live progress unless a resumable download is
        // found below.
        isDownloadFinish = true;
        cloudDeleteList = new ArrayList<>();
        UserInfo userInfo = userDataSource.getUserInfo();
        cloudRecordInfoList = CloudRecordDao.getInstance().queryRecords(userInfo.getUserAccountWithArea());
        AppLog.debug(TAG, "initData cloudRecordInfoList size : " + cloudRecordInfoList.size());
        // An empty result shows the empty-state view and hides the list and the edit button.
        if (cloudRecordInfoList.size() == 0) {
            findView(R.id.recyclerView).setVisibility(View.GONE);
            findView(R.id.videoMessageEdit).setVisibility(View.GONE);
            findView(R.id.cloudVideoNoTask).setVisibility(View.VISIBLE);
        } else {
            boolean isRecording = CloudRecordManager.getInstance().isRecording();
            AppLog.debug(TAG, "initData isRecording : " + isRecording);
            for (int i = 0; i < cloudRecordInfoList.size(); i++) {
                CloudRecordInfo cloudRecordInfo = cloudRecordInfoList.get(i);
                // A record left in status 1 is resumed only if the manager is still recording, no
                // earlier record was picked, and it is recent enough. Every other status-1 record
                // is marked failed by updateRecord(false), which also deletes its partial file.
                if (cloudRecordInfo.status == 1) { //下载中
                    if (isRecording) {
                        // Example: with no filePath, a record created 120000 ms ago passes (at
                        // most 180000), while one at 300000 ms fails. With a filePath the limit is
                        // 900000 ms.
                        long interval = System.currentTimeMillis() - cloudRecordInfo.createTime;
                        // 没有文件路径时3分钟之内、有文件路径时15分钟之内的录像才继续下载
                        if (mDownloadItem == -1 && ((TextUtils.isEmpty(cloudRecordInfo.filePath) && interval <= 180000L) ||
                                (!TextUtils.isEmpty(cloudRecordInfo.filePath) && interval <= 900000L))) {
                            mDownloadItem = i;
                        } else {
                            updateRecord(cloudRecordInfo, false);
                        }
                    } else {
                        updateRecord(cloudRecordInfo, false);
                    }
                }
            }
            if (isRecording) {
                // The manager is recording but no record qualified, so the running recording is
                // cancelled.
                if (mDownloadItem == -1) { // 如果都不满足那肯定不要 recording 了
                    CloudRecordManager.getInstance().onCancelled();
                } else {
                    // Resumes tracking: attaches the listener and starts the poll one second from
                    // now.
                    isDownloadFinish = false;
                    recordListener = new DownloadListener2();
                    CloudRecordManager.getInstance().addListener(recordListener);
                    mHandler.postDelayed(updateDownloadRunnable, 1000);
                }
            }
        }
    }

    /**
     * 初始化手机空间大小
     */
    private void initFileSize() {
        File path;
        // Measures external storage when it is mounted, otherwise the data partition.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory();
        } else {
            path = Environment.getDataDirectory();
        }
        StatFs stat = new StatFs(path.getPath());
        // The products are taken in long. For example, 4096-byte blocks times 1,000,000 blocks
        // gives 4,096,000,000 bytes, about 4 GB, before Formatter turns it into a readable size.
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        long availableBlocks = stat.getAvailableBlocks();
        String total = Formatter.formatFileSize(this, blockSize * totalBlocks);
        String available = Formatter.formatFileSize(this, blockSize * availableBlocks);
        // The cloud_spaceHint format takes the total size first, then the available size.
        String spaceHint = String.format(getString(R.string.cloud_spaceHint), total, available);
        mobileTotalSizeText.setText(spaceHint);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mobileTotalSizeText = findView(R.id.mobileTotalSizeText);
        titleLayoutShow = findView(R.id.titleLayoutShow);
        titleLayoutEdit = findView(R.id.titleLayoutEdit);
        videoMessageDelete = findView(R.id.videoMessageDelete);
        videoMessageDeleteChoose = findView(R.id.videoMessageDeleteChoose);
        videoMessageDeleteTitle = findView(R.id.videoMessageDeleteTitle);
        videoMessageDelete.setOnClickListener(this);
        videoMessageDeleteChoose.setOnClickListener(this);
        findView(R.id.ivBack).setOnClickListener(this);
        findView(R.id.videoMessageEdit).setOnClickListener(this);
        findView(R.id.videoMessageDeleteCancel).setOnClickListener(this);
        recyclerView = findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BaseRecyclerAdapter(R.layout.cl_item_cloud_video_download) {
            @Override
            public int getItemCount() {
                return cloudRecordInfoList.size();
            }

            @Override
            public void onBindViewData(AntsViewHolder holder, int position) {
                CloudRecordInfo cloudRecordInfo = cloudRecordInfoList.get(position);
                // Only the active row, and only while a download is running, takes the live
                // progress from mCurrentProgress. Other rows keep their stored progress.
                if (!isDownloadFinish && position == mDownloadItem) {
                    cloudRecordInfo.progress = mCurrentProgress;
                }
                String imageUrl = "";
                // The thumbnail is the device's last snapshot. If the device is unknown, imageUrl
                // stays empty, the File check below fails, and the default picture is shown.
                DeviceInfo2 device = deviceDataSource.getDeviceInfo(cloudRecordInfo.uid);
                if (device != null) {
                    imageUrl = device.getLastDeviceSnapPath();
                }
                String startDate = DateUtil2.formatSlashDate(cloudRecordInfo.startTime);
                String startTime = DateUtil2.formatHourMinute(cloudRecordInfo.startTime);
                String endTime = DateUtil2.formatHourMinute(cloudRecordInfo.endTime);
                String time = startDate + "(" + startTime + " - " + endTime + ")";
                holder.getTextView(R.id.videoDownloadTime).setText(time);
                // Status 0 is success, 2 is failed and 1 is downloading. Only success hides the
                // progress bar and shows the downloaded size.
                if (cloudRecordInfo.status == 0) { //下载成功
                    holder.getTextView(R.id.videoDownloadSpeed).setVisibility(View.GONE);
                    holder.getProgressBar(R.id.videoDownloadProgressBar).setVisibility(View.GONE);
                    String size = Formatter.formatFileSize(CloudVideoDownloadActivity.this, cloudRecordInfo.size);
                    String state = getString(R.string.cloud_videoDownloadSuccessful) + " " + size;
                    holder.getTextView(R.id.videoDownloadState).setText(state);
                } else {
                    holder.getProgressBar(R.id.videoDownloadProgressBar).setProgress(cloudRecordInfo.progress);
                    holder.getProgressBar(R.id.videoDownloadProgressBar).setVisibility(View.VISIBLE);
                    if (cloudRecordInfo.status == 2) {
                        holder.getTextView(R.id.videoDownloadState).setText(R.string.cloud_videoDownloadFailed);
                    } else if (cloudRecordInfo.status == 1) { // 下载中
                        if (position == mDownloadItem) {
                            // Example: mTotalSpeed 3145728 and mLastSpeed 1048576 give
                            // 2097152/1024 = 2048 KB. That is 1024 or more, so it shows
                            // "2.00MB/s". A value under 1024, such as 512, shows "512KB/s".
                            int speed = (mTotalSpeed - mLastSpeed) / 1024;
                            String speedStr;
                            if (speed < 1024) {
                                speedStr = speed + "KB/s";
                            } else {
                                speedStr = String.format("%.2f", speed * 1.0f / 1024) + "MB/s";
                            }
                            // The baseline moves on every bind of the active row. The one-second
                            // poll rebinds it, so the figure is roughly per second, but any extra
                            // rebind such as notifyDataSetChanged also resets it.
                            mLastSpeed = mTotalSpeed;
                            holder.getTextView(R.id.videoDownloadSpeed).setText(speedStr);
                        }
                        holder.getTextView(R.id.videoDownloadState).setText(R.string.cloud_videoDownloadinig);
                    }
                }
                // In edit mode the icon is pulled left by 20dp beside the visible checkbox;
                // otherwise it gets an 18dp margin.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.getImageView(R.id.videoDownloadIcon).getLayoutParams();
                if (isEdit) {
                    if (cloudRecordInfo.isSelected) {
                        holder.getImageView(R.id.videoImageChoose).setImageResource(R.drawable.message_select_pre);
                    } else {
                        holder.getImageView(R.id.videoImageChoose).setImageResource(R.drawable.message_select_nor);
                    }
                    holder.getImageView(R.id.videoImageChoose).setVisibility(View.VISIBLE);
                    layoutParams.leftMargin = ScreenUtil2.dip2px(-20, CloudVideoDownloadActivity.this);
                } else {
                    holder.getImageView(R.id.videoImageChoose).setVisibility(View.GONE);
                    layoutParams.leftMargin = ScreenUtil2.dip2px(18, CloudVideoDownloadActivity.this);
                }
                holder.getImageView(R.id.videoDownloadIcon).setLayoutParams(layoutParams);
                File picFile = new File(imageUrl);
                if (picFile.exists()) {
                    ImageLoader2.loadWithPlaceholderOnly(CloudVideoDownloadActivity.this, imageUrl, holder.getImageView(R.id.videoDownloadIcon), R.drawable.img_camera_pic_def);
                } else {
                    holder.getImageView(R.id.videoDownloadIcon).setImageResource(R.drawable.img_camera_pic_def);
                }
            }
        };
        recyclerView.setAdapter(adapter);
        // With no item animator, the row refreshed every second by notifyItemChanged is redrawn
        // without the default change animation.
        recyclerView.setItemAnimator(null);
        adapter.setItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.ivBack) {
            finish();
        } else if (viewId == R.id.videoMessageEdit) {
            sureEdit();
        } else if (viewId == R.id.videoMessageDeleteCancel) {
            cancelEdit();
        } else if (viewId == R.id.videoMessageDeleteChoose) {
            editAllSelected();
        } else if (viewId == R.id.videoMessageDelete) {
            deleteMessage();
        }
    }

    /**
     * 编辑模式，选择全部或者取消全部
     */
    private void editAllSelected() {
        // Toggles between select-all and select-none. The delete button is enabled only in the
        // select-all state.
        isAllSelected = !isAllSelected;
        videoMessageDelete.setEnabled(isAllSelected);
        for (CloudRecordInfo vdb : cloudRecordInfoList) {
            vdb.isSelected = isAllSelected;
        }
        // The selection list is rebuilt from scratch, so toggling never leaves duplicates in it.
        cloudDeleteList.clear();
        if (isAllSelected) {
            cloudDeleteList.addAll(cloudRecordInfoList);
            videoMessageDeleteTitle.setText(R.string.alert_selecte_allSelected);
            videoMessageDeleteChoose.setText(R.string.alert_select_none);
        } else {
            videoMessageDeleteTitle.setText(R.string.album_choose);
            videoMessageDeleteChoose.setText(R.string.alert_select_all);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 删除消息
     */
    private void deleteMessage() {
        // The confirmation text shows how many records are selected.
        String hint = String.format(getString(R.string.cloud_deleteRecordConfirm), cloudDeleteList.size());
        getHelper().showConfirmDialog(hint, new DialogButtonListener() {
            @Override
            public void onNegativeClick(SimpleDialogFragment dialogFragment) {
            }

            @Override
            public void onPositiveClick(SimpleDialogFragment dialogFragment) {
                // The in-memory list changes only if the database delete succeeded; on failure
                // only an error message appears.
                boolean isSuccess = CloudRecordDao.getInstance().deleteRecords(cloudDeleteList);
                if (isSuccess) {
                    // The active record object is captured before removal, because removing rows
                    // shifts indexes.
                    CloudRecordInfo downloadBean = mDownloadItem >= 0 ? cloudRecordInfoList.get(mDownloadItem) : null;
                    // While a download is running, deleting its record cancels the download and
                    // stops the poll; otherwise the row would stay stuck as downloading.
                    if (!isDownloadFinish) {
                        long mDownloadBeanId = cloudRecordInfoList.get(mDownloadItem).id;
                        // 正在下载的录像被删除时取消下载
                        for (CloudRecordInfo cloudRecordInfo : cloudDeleteList) {
                            if (cloudRecordInfo.id == mDownloadBeanId) {
                                CloudRecordManager.getInstance().onCancelled();
                                mHandler.removeCallbacks(updateDownloadRunnable);
                                break;
                            }
                        }
                    }
                    cloudRecordInfoList.removeAll(cloudDeleteList);
                    // Example: the active record sits at index 3 and rows 0 and 1 are deleted, so
                    // mDownloadItem becomes 1. If the active record itself was deleted, it becomes
                    // -1.
                    relocateDownloadItem(downloadBean);
                    if (cloudRecordInfoList.size() == 0) {
                        findView(R.id.recyclerView).setVisibility(View.GONE);
                        findView(R.id.videoMessageEdit).setVisibility(View.GONE);
                        findView(R.id.cloudVideoNoTask).setVisibility(View.VISIBLE);
                    }
                    // Leaves edit mode, which also clears every selection flag and rebinds the
                    // list.
                    cancelEdit();
                    getHelper().showMessage(R.string.cameraSetting_delete_hint_succeed);
                } else {
                    getHelper().showMessage(R.string.cameraSetting_delete_hint_failed);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // In edit mode, Back only leaves edit mode instead of closing the screen.
        if (isEdit) {
            cancelEdit();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Enters edit mode. It swaps the title bars, shows the delete button, hides the storage text
     * and rebinds so checkboxes appear.
     */
    private void sureEdit() {
        isEdit = true;
        titleLayoutShow.setVisibility(View.GONE);
        titleLayoutEdit.setVisibility(View.VISIBLE);
        videoMessageDelete.setVisibility(View.VISIBLE);
        mobileTotalSizeText.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    private void cancelEdit() {
        isEdit = false;
        // Clears both the selection list and each record's isSelected flag, so the next edit
        // session starts empty.
        cloudDeleteList.clear();
        for (CloudRecordInfo cloudRecordInfo : cloudRecordInfoList) {
            cloudRecordInfo.isSelected = false;
        }
        titleLayoutShow.setVisibility(View.VISIBLE);
        titleLayoutEdit.setVisibility(View.GONE);
        videoMessageDelete.setVisibility(View.GONE);
        mobileTotalSizeText.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View view, int position) {
        CloudRecordInfo cloudRecordInfo = cloudRecordInfoList.get(position);
        AppLog.debug(TAG, "onItemClick position : " + position + ", isEdit : " + isEdit + ", info.status : " + cloudRecordInfo.status);
        // In edit mode a tap toggles the record in cloudDeleteList, and the header follows the
        // count. Example: with 3 records, 0 selected shows the choose title with delete disabled,
        // 2 selected shows "2 selected", and 3 selected switches to select-none.
        if (isEdit) {
            cloudRecordInfo.isSelected = !cloudRecordInfo.isSelected;
            if (cloudRecordInfo.isSelected) {
                cloudDeleteList.add(cloudRecordInfo);
            } else {
                cloudDeleteList.remove(cloudRecordInfo);
            }
            int count = cloudDeleteList.size();
            videoMessageDelete.setEnabled(true);
            if (count == 0) {
                isAllSelected = false;
                videoMessageDelete.setEnabled(false);
                videoMessageDeleteTitle.setText(R.string.album_choose);
                videoMessageDeleteChoose.setText(R.string.alert_select_all);
            } else if (count > 0 && count < cloudRecordInfoList.size()) {
                isAllSelected = false;
                String deleteIndicator = String.format(getString(R.string.alert_select_numSeleted), cloudDeleteList.size());
                videoMessageDeleteTitle.setText(deleteIndicator);
                videoMessageDeleteChoose.setText(R.string.alert_select_all);
            } else {
                isAllSelected = true;
                videoMessageDeleteTitle.setText(R.string.alert_selecte_allSelected);
                videoMessageDeleteChoose.setText(R.string.alert_select_none);
            }
            adapter.notifyDataSetChanged();
        } else {
            // Outside edit mode, status 0 plays the file, status 2 retries, and status 1 does
            // nothing.
            int status = cloudRecordInfo.status;
            if (status == 0) {
                ARouter.getInstance().build("/app/video_player").withString("videoInfo", cloudRecordInfo.filePath).navigation();
            } else if (status == 2) { //下载失败
                // Only one download can run at a time, so a retry is refused while another is
                // still being tracked.
                if (!isDownloadFinish) {
                    getHelper().showMessage(R.string.cloud_videoDownloading_tryLater);
                    return;
                }
                mDownloadItem = position;
                // Counters are reset so speed and progress from the previous download do not carry
                // into this row.
                mLastSpeed = mTotalSpeed = mCurrentProgress = 0;
                // Marks the record as downloading with progress 0, deletes any old partial file,
                // and saves it.
                updateRecord(cloudRecordInfo, true);
                if (recordListener == null) {
                    recordListener = new DownloadListener2();
                }
                CloudRecordManager.getInstance().addListener(recordListener);
                // The download is tied to this activity's lifecycle scope. Polling is not started
                // here; it starts when onDownloadComplete fires.
                CloudRecordManager.getInstance().startRecord(cloudRecordInfo, getScopeProvider());
            }
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so the poll and its adapter
     * updates run on the main thread.
     */
    private Handler mHandler = new Handler();

    /**
     * While the download is running, the runnable reschedules itself every second and rebinds the
     * active row. Once isDownloadFinish is set, it copies the final progress and byte count into
     * the record, sets status 0 or 2, asks the media scanner to index a successful file, and
     * stops.
     */
    private Runnable updateDownloadRunnable = new Runnable() {
        @Override
        public void run() {
            AppLog.debug(TAG, "updateDownloadRunnable isDownloadEnd : " + isDownloadFinish + ", mDownloadItem : " + mDownloadItem);
            if (isDownloadFinish) {
                CloudRecordInfo cloudRecordInfo = cloudRecordInfoList.get(mDownloadItem);
                cloudRecordInfo.progress = mCurrentProgress;
                // The record's size takes the byte count last reported by onSizeUpdated.
                cloudRecordInfo.size = mTotalSpeed;
                if (isDownloadSuccess) {
                    cloudRecordInfo.status = 0;
                    updateSystemMediaGallery(getApplicationContext(), cloudRecordInfo.filePath);
                } else {
                    cloudRecordInfo.status = 2;
                }
                // Clears any pending copy so no further poll runs after the final update.
                mHandler.removeCallbacks(updateDownloadRunnable);
            } else {
                mHandler.postDelayed(updateDownloadRunnable, 1000);
            }
            adapter.notifyItemChanged(mDownloadItem);
        }
    };

    /**
     * 刷新录像（重做、初始化等需要重置）
     */
    private void updateRecord(CloudRecordInfo cloudRecordInfo, boolean isDownloading) {
        // A true flag is used for a retry (downloading, progress 0); a false flag marks a stale
        // record as failed.
        if (isDownloading) {
            cloudRecordInfo.status = 1;
            cloudRecordInfo.progress = 0;
        } else {
            cloudRecordInfo.status = 2;
        }
        // Size is reset and any partial file is deleted in both cases, so a retry rewrites the
        // file from scratch.
        cloudRecordInfo.size = 0;
        if (!TextUtils.isEmpty(cloudRecordInfo.filePath)) {
            File file = new File(cloudRecordInfo.filePath);
            if (file.exists()) {
                file.delete();
            }
        }
        adapter.notifyDataSetChanged();
        // The new state is saved so it survives leaving and reopening this screen.
        CloudRecordDao.getInstance().updateRecord(cloudRecordInfo);
    }

    /**
     * Points mDownloadItem at the given record's current index after rows were removed, or -1 if
     * it is gone, in which case pending polling is dropped.
     */
    private void relocateDownloadItem(CloudRecordInfo downloadBean) {
        // indexOf matches the record by equals against the list after rows were removed.
        mDownloadItem = downloadBean == null ? -1 : cloudRecordInfoList.indexOf(downloadBean);
        if (mDownloadItem == -1) {
            mHandler.removeCallbacks(updateDownloadRunnable);
        }
    }

    /**
     * Broadcasts a media-scan request for the file so gallery apps can find the downloaded video.
     */
    public void updateSystemMediaGallery(Context context, String filePath) {
        File file = new File(filePath);
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * The callbacks only set fields and flags. Row updates come from updateDownloadRunnable,
     * except that onDownloadComplete fills in the record and restarts the poll.
     */
    private final class DownloadListener2 implements CloudRecordManager.RecordListener {

        @Override
        public void onFinished() {
            isDownloadFinish = true;
            isDownloadSuccess = true;
            yiStatistic.from(CloudVideoDownloadActivity.this).event("CloudSetting_download_success").report();
            AppLog.debug(TAG, "onComplete");
        }

        @Override
        public void onDownloadComplete(String cloudUrl, String filePath) {
            // This callback sets the record's URL and local path, marks it as downloading, and
            // restarts the poll. Removing first keeps only one poll pending.
            isDownloadFinish = false;
            CloudRecordInfo cloudRecordInfo = cloudRecordInfoList.get(mDownloadItem);
            cloudRecordInfo.videoUrl = cloudUrl;
            cloudRecordInfo.filePath = filePath;
            cloudRecordInfo.status = 1;
            mHandler.removeCallbacks(updateDownloadRunnable);
            mHandler.postDelayed(updateDownloadRunnable, 1000);
        }

        @Override
        public void onTick(int time) {
            AppLog.debug(TAG, "onInfo : " + time);
        }

        @Override
        public void onError() {
            // onError and onStopped both end the download as failed. Posting the poll at once
            // updates the row without waiting a full second.
            isDownloadFinish = true;
            isDownloadSuccess = false;
            yiStatistic.from(CloudVideoDownloadActivity.this).event("CloudSetting_download_canceled").report();
            AppLog.debug(TAG, "onCancelled");
            if (mDownloadItem >= 0) {
                mHandler.removeCallbacks(updateDownloadRunnable);
                mHandler.post(updateDownloadRunnable);
            }
        }

        @Override
        public void onStopped(int error) {
            isDownloadFinish = true;
            // Same flags as onError, but reported under a different statistics event.
            isDownloadSuccess = false;
            yiStatistic.from(CloudVideoDownloadActivity.this).event("CloudSetting_download_failed").report();
            AppLog.debug(TAG, "error : " + error);
            if (mDownloadItem >= 0) {
                mHandler.removeCallbacks(updateDownloadRunnable);
                mHandler.post(updateDownloadRunnable);
            }
        }

        @Override
        public void onProgress(int progress) {
            // Only stored here; the next row bind reads it.
            mCurrentProgress = progress;
            AppLog.debug(TAG, "mCurrentProgress : " + mCurrentProgress);
        }

        @Override
        public void onSizeUpdated(int size) {
            // Stored as a running byte count; the row bind turns differences of it into speed.
            mTotalSpeed = size;
        }
    }

    private void registerRx() {
        // Listens for Label events on the main thread, disposed with the activity's scope. A label
        // whose text equals a record's filePath removes that record.
        rx = RxBus.getInstance()
                .toObservable(Label.class)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(label -> {
                    List<CloudRecordInfo> deleteList = new ArrayList<>();
                    CloudRecordInfo downloadBean = mDownloadItem >= 0 ? cloudRecordInfoList.get(mDownloadItem) : null;
                    for (CloudRecordInfo updateBean : cloudRecordInfoList) {
                        // Only the first matching record is removed. The loop breaks right after
                        // removal, because continuing a for-each over a list that was just
                        // modified would throw.
                        if (label.text.equals(updateBean.filePath)) {
                            deleteList.add(updateBean);
                            cloudRecordInfoList.remove(updateBean);
                            break;
                        }
                    }
                    if (deleteList.size() > 0) {
                        CloudRecordDao.getInstance().deleteRecords(deleteList);
                        // If the removed record was the active download, the download is
                        // cancelled, and relocateDownloadItem below then drops the pending poll.
                        if (!isDownloadFinish && deleteList.contains(downloadBean)) {
                            CloudRecordManager.getInstance().onCancelled();
                        }
                    }
                    // Called even when nothing matched; mDownloadItem then just gets the same
                    // record's index back.
                    relocateDownloadItem(downloadBean);
                    if (cloudRecordInfoList.size() == 0) {
                        findView(R.id.recyclerView).setVisibility(View.GONE);
                        findView(R.id.videoMessageEdit).setVisibility(View.GONE);
                        findView(R.id.cloudVideoNoTask).setVisibility(View.VISIBLE);
                    }
                    // Every event ends edit mode, clearing any selection the user had made.
                    cancelEdit();
                });
    }

    private void unregisterRx() {
        // Disposes only a live subscription.
        if (rx != null && !rx.isDisposed()) {
            rx.dispose();
        }
    }
}
