/*
 * Lists the current user's cloud recording downloads, lets the user select rows for deletion, and
 * follows at most one running download at a time. onCreate builds the adapter, loads the records
 * from CloudRecordDatabase, decides whether a download that was left running can be adopted, and
 * fills in the storage line. DownloadStateListener mostly just sets shared fields (downloadEnd,
 * downloadSuccess, currentProgress, downloadedBytes). updateProgressRunnable reads those fields
 * once a second on the handler and writes them into the row at downloadingIndex. In edit mode,
 * selectedItems and each record's o flag are kept in step, and deleteSelected removes the chosen
 * records from the database and then from the list.
 */
package com.dorvania.yicamera.activity.cloud;

import android.content.Intent;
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

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.album.VideoPlayActivity;
import com.dorvania.yicamera.adapter.ItemClickAdapter;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.base.CloudDownloadManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.bean.VideoInfo;
import com.dorvania.yicamera.bean.CloudRecordInfo;
import com.dorvania.yicamera.data.CloudRecordDatabase;
import com.dorvania.yicamera.data.DeviceManager;
import com.dorvania.yicamera.util.AlbumConfig;
import com.dorvania.yicamera.util.TimeUtils;
import com.dorvania.yicamera.util.DensityUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.syvolin.base.ui.BaseActivity;
import com.syvolin.base.ui.DialogClickListener;
import com.syvolin.base.ui.DialogView;
import com.syvolin.log.AntsLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CloudVideoDownloadActivity extends BaseActivity implements View.OnClickListener, ItemClickAdapter.OnItemClickListener {
    private static final String TAG = "CloudVideoDownloadActivity";

    private TextView mobileTotalSizeText;

    private View normalTitleLayout;
    private View editTitleLayout;
    private TextView deleteButton;
    private TextView chooseButton;
    private TextView selectTitleText;
    private RecyclerView recyclerView;

    /**
     * initData replaces this list. The adapter reads recordList by position each time it binds, so
     * it always sees the current list.
     */
    private List<CloudRecordInfo> recordList = new ArrayList<>();
    private ItemClickAdapter adapter;
    /**
     * Runs the once-per-second progress refresh. onDestroy removes everything still posted to it.
     */
    private Handler handler = new Handler();

    /**
     * Holds references taken from recordList. deleteSelected passes it both to the database and to
     * recordList.removeAll.
     */
    private List<CloudRecordInfo> selectedItems;
    private CloudVideoDownloadActivity.DownloadStateListener downloadListener;

    /**
     * True whenever no download is being followed. It goes false when a task is adopted or
     * started, and the listener sets it back to true on completion, error or cancellation.
     */
    private boolean downloadEnd;
    private boolean downloadSuccess;
    /**
     * -1 means no row is being downloaded. Otherwise it is a position in recordList, so it has to
     * be recomputed whenever rows are removed.
     */
    private int downloadingIndex = -1;
    private int currentProgress;
    /**
     * lastDownloadedBytes is the byte count seen at the previous speed calculation in bindItem;
     * the speed is the difference between the two.
     */
    private int downloadedBytes;
    private int lastDownloadedBytes;
    private boolean editMode;
    private boolean allSelected;

    private void initViews() {
        mobileTotalSizeText = (TextView) findView(R.id.mobileTotalSizeText);

        normalTitleLayout = findView(R.id.titleLayoutShow);
        editTitleLayout = findView(R.id.titleLayoutEdit);

        deleteButton = (TextView) findView(R.id.videoMessageDelete);
        chooseButton = (TextView) findView(R.id.videoMessageDeleteChoose);
        selectTitleText = (TextView) findView(R.id.videoMessageDeleteTitle);

        deleteButton.setOnClickListener(this);
        chooseButton.setOnClickListener(this);
        findView(R.id.ivBack).setOnClickListener(this);
        findView(R.id.videoMessageEdit).setOnClickListener(this);
        findView(R.id.videoMessageDeleteCancel).setOnClickListener(this);

        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ItemClickAdapter(R.layout.item_cloud_video_download) {
            @Override
            public void bindItem(ViewHolder holder, int position) {
                CloudRecordInfo info = recordList.get(position);
                // While a download is running, its row takes the listener's latest percentage
                // instead of the stored one. The value is copied into c so the progress bar below
                // shows it.
                if (!downloadEnd && position == downloadingIndex) {
                    info.c = currentProgress;
                }

                DeviceInfo devInfo = DeviceManager.a().c(info.h);
                String localVideoImgPath = devInfo != null ? devInfo.d() : "";

                String dateTime = TimeUtils.formatDate(info.l);
                String time = TimeUtils.formatTime(info.l) + " - " + TimeUtils.formatTime(info.m);
                holder.getTextView(R.id.videoDownloadTime).setText(dateTime + "(" + time + ")");
                // This activity stores 0 in d after a successful download. Such a row hides the
                // speed and the bar and shows the formatted value of b after the success text.
                if (info.d == 0) {
                    holder.getTextView(R.id.videoDownloadSpeed).setVisibility(View.GONE);
                    holder.getProgressBar(R.id.videoDownloadProgressBar).setVisibility(View.GONE);
                    String fileSizeString = Formatter.formatFileSize(CloudVideoDownloadActivity.this, info.b);
                    String stateStr = getString(R.string.cloud_video_download_success) + " " + fileSizeString;
                    holder.getTextView(R.id.videoDownloadState).setText(stateStr);
                } else {
                    holder.getProgressBar(R.id.videoDownloadProgressBar).setProgress(info.c);
                    holder.getProgressBar(R.id.videoDownloadProgressBar).setVisibility(View.VISIBLE);
                    // The activity writes 2 to d when a download fails or is cancelled, and 1
                    // while one is running.
                    if (info.d == 2) {
                        holder.getTextView(R.id.videoDownloadState).setText(R.string.cloud_video_download_fail);
                    } else if (info.d == 1) {
                        if (position == downloadingIndex) {
                            // bytes received since the previous refresh, which runs once per second
                            int speedKB = (downloadedBytes - lastDownloadedBytes) / 1024;
                            String speedStr;
                            // Example: a 2,621,440-byte delta gives speedKB 2560, which is 1024 or
                            // more, so 2560/1024 shows "2.50MB/s". A 512,000-byte delta gives 500,
                            // shown as "500KB/s".
                            if (speedKB < 1024) {
                                speedStr = speedKB + "KB/s";
                            } else {
                                speedStr = String.format("%.2f", speedKB * 1.0f / 1024) + "MB/s";
                            }
                            // Moves the baseline forward so the next refresh measures only the
                            // bytes received after this one.
                            lastDownloadedBytes = downloadedBytes;
                            holder.getTextView(R.id.videoDownloadSpeed).setText(speedStr);
                        }
                        holder.getTextView(R.id.videoDownloadState).setText(R.string.cloud_video_download_progress);
                    }
                }
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.getImageView(R.id.videoDownloadIcon).getLayoutParams();
                // Rows read the o flag to draw the checkbox. The thumbnail's left margin is -20dp
                // while checkboxes show and 18dp otherwise.
                if (editMode) {
                    holder.getImageView(R.id.videoImageChoose).setImageResource(info.o ? R.drawable.message_select_pre : R.drawable.message_select_nor);
                    holder.getImageView(R.id.videoImageChoose).setVisibility(View.VISIBLE);
                    params.leftMargin = DensityUtil.dpToPx(-20.0f);
                } else {
                    holder.getImageView(R.id.videoImageChoose).setVisibility(View.GONE);
                    params.leftMargin = DensityUtil.dpToPx(18.0f);
                }
                holder.getImageView(R.id.videoDownloadIcon).setLayoutParams(params);
                if (new File(localVideoImgPath).exists()) {
                    Glide.with(CloudVideoDownloadActivity.this)
                            .asDrawable()
                            .thumbnail(0.5f)
                            .load(localVideoImgPath)
                            .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(false)
                                    .placeholder(R.drawable.img_camera_pic_def).centerCrop())
                            .into((holder.getImageView(R.id.videoDownloadIcon)));
                } else {
                    holder.getImageView(R.id.videoDownloadIcon).setImageResource(R.drawable.img_camera_pic_def);
                }
            }

            @Override
            public int getItemCount() {
                return recordList.size();
            }
        };

        recyclerView.setAdapter(adapter);
        // Without an item animator, the once-per-second notifyItemChanged calls redraw the row
        // without the default change animation.
        recyclerView.setItemAnimator(null);
        adapter.a(this);
    }

    /**
     * Resets a record for a restart (d=1, c=0) or marks it failed (d=2). Either way it sets b to
     * 0, deletes any partial file at path j, redraws the list and hands the record to
     * CloudRecordDatabase.a().b().
     */
    private void setItemDownloadState(CloudRecordInfo info, boolean isInProgress) {
        if (isInProgress) {
            info.d = 1;
            info.c = 0;
        } else {
            info.d = 2;
        }
        info.b = 0;
        // An empty path means there is no file to remove.
        if (!TextUtils.isEmpty(info.j)) {
            File file = new File(info.j);
            if (file.exists()) {
                file.delete();
            }
        }
        adapter.notifyDataSetChanged();
        CloudRecordDatabase.a().b(info);
    }

    private void initData() {
        // Set before the scan so that no row shows live progress unless a running task is adopted
        // below.
        downloadEnd = true;
        selectedItems = new ArrayList<>();
        User user = UserManager.a().b();
        // A user must be present here; a null from UserManager would throw at
        // getUserAccountWithArea.
        recordList = CloudRecordDatabase.a().a(user.getUserAccountWithArea());
        AntsLog.d(TAG, "initData cloudRecordInfoList size : " + recordList.size());
        if (recordList.size() == 0) {
            findView(R.id.recyclerView).setVisibility(View.GONE);
            findView(R.id.videoMessageEdit).setVisibility(View.GONE);
            findView(R.id.cloudVideoNoTask).setVisibility(View.VISIBLE);
        } else {
            boolean isRecording = CloudDownloadManager.a().c();
            AntsLog.d(TAG, "initData isRecording : " + isRecording);
            for (int i = 0; i < recordList.size(); i++) {
                CloudRecordInfo info = recordList.get(i);
                // Every record still at d==1 is either adopted as the running download or marked
                // failed by setItemDownloadState.
                if (info.d == 1) {
                    boolean expire = false;
                    if (isRecording) {
                        // a running task is resumed only if it started within 3 minutes (no file yet) or 15 minutes (file present)
                        long duration = System.currentTimeMillis() - info.n;
                        // duration is the current time minus field n. Example: after 10 minutes
                        // (600,000 ms), a record with a path j is kept because it is under
                        // 900,000, while one without a path is expired because it is over 180,000.
                        expire = duration > 15 * 60 * 1000 ||
                                (TextUtils.isEmpty(info.j) && duration > 3 * 60 * 1000);
                        // Only the first non-expired record is adopted. Later ones at d==1 fall
                        // through and are marked failed even if they are recent.
                        if (downloadingIndex == -1 && !expire) {
                            downloadingIndex = i;
                            continue;
                        }
                    }
                    setItemDownloadState(info, false);
                }
            }
            // If the manager reports activity but no row was adopted, CloudDownloadManager.a().b()
            // is called. This is the same call deleteSelected makes when the running record is
            // deleted.
            if (isRecording) {
                if (downloadingIndex == -1) {
                    CloudDownloadManager.a().b();
                } else {
                    // Adopting the task means following it again: register a listener and start
                    // the one-second refresh chain.
                    downloadEnd = false;
                    downloadListener = new CloudVideoDownloadActivity.DownloadStateListener();
                    CloudDownloadManager.a().a(downloadListener);
                    handler.postDelayed(updateProgressRunnable, 1000);
                }
            }
        }
    }

    /**
     * Measures the external storage root when it is mounted, otherwise the data directory. Total
     * is blockSize × blockCount and free is blockSize × availableBlocks.
     */
    private void updateStorageInfo() {
        String path;
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            File exteralPath = Environment.getExternalStorageDirectory();
            path = exteralPath.getPath();
        } else {
            File dataPath = Environment.getDataDirectory();
            path = dataPath.getPath();
        }
        StatFs statFs = new StatFs(path);
        // The values are held in longs before multiplying, so large volumes do not overflow int.
        // Example: 4096 × 1,000,000 = 4,096,000,000 bytes.
        long blockSize = statFs.getBlockSize();
        long blockCount = statFs.getBlockCount();
        long availCount = statFs.getAvailableBlocks();
        String totalSize = Formatter.formatFileSize(this, blockSize * blockCount);
        String freeSize = Formatter.formatFileSize(this, blockSize * availCount);

        // The format string receives the total size first, then the free size.
        String sizeStr = String.format(getString(R.string.cloud_video_download_mobile_size), totalSize, freeSize);
        mobileTotalSizeText.setText(sizeStr);
    }

    private void enterEditMode() {
        editMode = true;
        normalTitleLayout.setVisibility(View.GONE);
        editTitleLayout.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
        mobileTotalSizeText.setVisibility(View.GONE);
        // Rebinds every row so each one shows its checkbox and the shifted thumbnail.
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears the selection in both places it lives, selectedItems and each record's o flag,
     * because bindItem draws from o.
     */
    private void exitEditMode() {
        editMode = false;
        allSelected = false;
        deleteButton.setEnabled(false);
        selectTitleText.setText(R.string.album_choose);
        chooseButton.setText(R.string.alert_all_choose);
        selectedItems.clear();
        for (CloudRecordInfo info : recordList) {
            info.o = false;
        }
        normalTitleLayout.setVisibility(View.VISIBLE);
        editTitleLayout.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        mobileTotalSizeText.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Asks for confirmation showing the number of selected items. The left button does nothing,
     * and only the right button deletes.
     */
    private void deleteSelected() {
        String message = String.format(getString(R.string.cloud_video_download_delete), selectedItems.size());
        getHelper().a(message, new DialogClickListener() {
            @Override
            public void onDialogLeftBtnClick(DialogView view) {

            }

            @Override
            public void onDialogRightBtnClick(DialogView view) {
                // The in-memory list is changed only after the database reports success; on
                // failure only a message is shown.
                if (CloudRecordDatabase.a().a(selectedItems)) {
                    // The running record is captured before removeAll so its new position can be
                    // found. Example: if it sat at 3 and rows 0 and 1 are deleted, indexOf gives
                    // 1. If it was deleted itself, indexOf gives -1.
                    CloudRecordInfo downloadingItem = downloadingIndex != -1 ? recordList.get(downloadingIndex) : null;
                    if (!downloadEnd) {
                        // stop the running download if its record is among the deleted ones
                        long downloadingId = recordList.get(downloadingIndex).a;
                        for (CloudRecordInfo info : selectedItems) {
                            if (info.a == downloadingId) {
                                CloudDownloadManager.a().b();
                                handler.removeCallbacks(updateProgressRunnable);
                                break;
                            }
                        }
                    }
                    // removeAll runs after the check above, because that check reads recordList at
                    // the old downloadingIndex.
                    recordList.removeAll(selectedItems);
                    if (downloadingItem != null) {
                        downloadingIndex = recordList.indexOf(downloadingItem);
                    }

                    if (recordList.size() == 0) {
                        findView(R.id.recyclerView).setVisibility(View.GONE);
                        findView(R.id.videoMessageEdit).setVisibility(View.GONE);
                        findView(R.id.cloudVideoNoTask).setVisibility(View.VISIBLE);
                    }
                    exitEditMode();
                    getHelper().b(R.string.delete_success);
                } else {
                    getHelper().b(R.string.delete_failed);
                }
            }
        });
    }

    /**
     * Flips between all and none. Every o flag is set to match, selectedItems is rebuilt from
     * recordList or emptied, and the delete button is enabled only in the "all" state.
     */
    private void toggleSelectAll() {
        allSelected = !allSelected;
        deleteButton.setEnabled(allSelected);
        for (CloudRecordInfo record : recordList) {
            record.o = allSelected;
        }
        selectedItems.clear();
        if (allSelected) {
            selectedItems.addAll(recordList);
            selectTitleText.setText(R.string.alert_choosed_all);
            chooseButton.setText(R.string.alert_no_choose);
        } else {
            selectTitleText.setText(R.string.album_choose);
            chooseButton.setText(R.string.alert_all_choose);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * While editing, Back leaves edit mode instead of closing the screen.
     */
    @Override
    public void onBackPressed() {
        if (editMode) {
            exitEditMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.videoMessageDelete:
                deleteSelected();
                break;
            case R.id.videoMessageDeleteChoose:
                toggleSelectAll();
                break;
            case R.id.videoMessageDeleteCancel:
                exitEditMode();
                break;
            case R.id.videoMessageEdit:
                enterEditMode();
                break;
            case R.id.ivBack:
                finish();
            default:
                break;
        }
    }

    /**
     * initViews must come first: initData can call setItemDownloadState, which needs the adapter,
     * and updateStorageInfo needs mobileTotalSizeText.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_video_download);
        initViews();
        initData();
        updateStorageInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending refresh so the runnable does not run after destroy, then passes the
        // listener, which is null if no download was ever followed, to the manager's b().
        handler.removeCallbacksAndMessages(null);
        CloudDownloadManager.a().b(downloadListener);
    }

    @Override
    public void onItemClick(View v, int position) {
        CloudRecordInfo info = recordList.get(position);
        AntsLog.d(TAG, "onItemClick position : " + position + ", isEdit : " + editMode + ", info.status : " + info.d);
        // In edit mode a tap toggles the row. Example with 5 rows: 0 selected resets the title,
        // 1–4 show the count, and 5 switch to "all chosen".
        if (editMode) {
            info.o = !info.o;
            if (info.o) {
                selectedItems.add(info);
            } else {
                selectedItems.remove(info);
            }
            int selectItemCount = selectedItems.size();
            // Enabled first; the zero-selection branch below turns it off again.
            deleteButton.setEnabled(true);
            if (selectItemCount == 0) {
                allSelected = false;
                deleteButton.setEnabled(false);
                selectTitleText.setText(R.string.album_choose);
                chooseButton.setText(R.string.alert_all_choose);
            } else if (selectItemCount > 0 && selectItemCount < recordList.size()) {
                allSelected = false;
                String selectCountStr = String.format(getString(R.string.alert_choosed_item), selectedItems.size());
                selectTitleText.setText(selectCountStr);
                chooseButton.setText(R.string.alert_all_choose);
            } else {
                allSelected = true;
                selectTitleText.setText(R.string.alert_choosed_all);
                chooseButton.setText(R.string.alert_no_choose);
            }
            adapter.notifyDataSetChanged();
        } else {
            // A finished row plays only when AlbumConfig returns exactly one video for path j.
            // None shows a "deleted" message, and more than one does nothing.
            if (info.d == 0) {
                List<VideoInfo> videoInfoList = AlbumConfig.a().a(info.j);
                int size = videoInfoList.size();
                if (size == 0) {
                    getHelper().b(R.string.cloud_video_download_video_deleted);
                } else if (size == 1) {
                    Intent intent = new Intent(this, VideoPlayActivity.class);
                    intent.putExtra("videoInfo", videoInfoList.get(0));
                    startActivity(intent);
                }
            } else if (info.d == 2) {
                if (!downloadEnd) {
                    getHelper().b(R.string.cloud_video_downloading);
                    return;
                }
                downloadingIndex = position;
                setItemDownloadState(info, true);
                // The listener is created and registered only once and then reused for later
                // restarts.
                if (downloadListener == null) {
                    downloadListener = new CloudVideoDownloadActivity.DownloadStateListener();
                    CloudDownloadManager.a().a(downloadListener);
                }
                CloudDownloadManager.a().a(info);
            }
        }
    }

    /**
     * While a download runs, this reposts itself every 1000 ms and rebinds the row, which also
     * recomputes the speed. Once downloadEnd is set, it copies the final progress and bytes into
     * the record, sets d to 0 or 2 (on success it makes two AlbumConfig calls with path j), and
     * stops reposting.
     */
    private Runnable updateProgressRunnable = new Runnable() {
        @Override
        public void run() {
            AntsLog.d(TAG, "updateDownloadRunnable isDownloadEnd : " + downloadEnd + ", mDownloadItem : " + downloadingIndex);
            if (downloadEnd) {
                CloudRecordInfo item = recordList.get(downloadingIndex);
                item.c = currentProgress;
                item.b = downloadedBytes;
                if (downloadSuccess) {
                    item.d = 0;
                    AlbumConfig.a().a(getApplicationContext(), item.j);
                    AlbumConfig.a().b(getApplicationContext(), item.j);
                } else {
                    item.d = 2;
                }
                // Removes any other pending copy, such as one posted by a task-start callback, so
                // the chain ends here.
                handler.removeCallbacks(updateProgressRunnable);
            } else {
                handler.postDelayed(updateProgressRunnable, 1000);
            }
            // Runs in both branches, so the final state is also drawn.
            adapter.notifyItemChanged(downloadingIndex);
        }
    };

    /**
     * Each callback only records values or state. The row is redrawn only when
     * updateProgressRunnable next runs on the handler.
     */
    private final class DownloadStateListener implements CloudDownloadManager.DownloadCallback {
        @Override
        public void a(int token) {
            AntsLog.d(TAG, "onInfo : " + token);
        }

        @Override
        public void a() {
            downloadEnd = true;
            downloadSuccess = true;
            AntsLog.d(TAG, "onComplete");
        }

        @Override
        public void b(int error) {
            downloadEnd = true;
            downloadSuccess = false;
            AntsLog.d(TAG, "error : " + error);
        }

        @Override
        public void b() {
            downloadEnd = true;
            downloadSuccess = false;
            AntsLog.d(TAG, "onCancelled");
        }

        @Override
        public void c(int percent) {
            currentProgress = percent;
            AntsLog.d(TAG, "mCurrentProgress : " + currentProgress);
        }

        /**
         * Marks a task as started: stores taskId and path into the record at downloadingIndex,
         * sets d to 1 and restarts the refresh. Removing first keeps only one one-second chain
         * alive.
         */
        @Override
        public void a(String taskId, String path) {
            downloadEnd = false;
            CloudRecordInfo item = recordList.get(downloadingIndex);
            item.i = taskId;
            item.j = path;
            item.d = 1;
            handler.removeCallbacks(updateProgressRunnable);
            handler.postDelayed(updateProgressRunnable, 1000);
        }

        @Override
        public void d(int bytes) {
            downloadedBytes = bytes;
        }
    }
}
