/*
 * Shows the album's videos in a grid with sticky date headers, lets the user select them to delete
 * or share, and opens a player for a tapped video. Every view reads the shared list mList
 * directly: initVideo fills it on resume, pull-to-refresh and the gallery-update broadcast replace
 * it, and deleteVideo or the item-count entry edit it in place, each followed by
 * notifyDataSetChanged. Selection lives in each item's isTimelapse flag, and chooseNum counts the
 * selected real videos. onScroll decides through mHandler whether the item-count entry is appended
 * or removed. onCreateView must run before initVideo or the refresh callbacks, since they use the
 * grid, empty layout and refresh views it looks up.
 */
package com.dorvania.yicamera.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.album.AlbumActivity;
import com.dorvania.yicamera.activity.album.VideoPlayActivity;
import com.dorvania.yicamera.bean.VideoInfo;
import com.dorvania.yicamera.sticky.gridview.StickyGridHeadersGridView;
import com.dorvania.yicamera.sticky.gridview.StickyHeaderIdAdapter;
import com.dorvania.yicamera.util.AlbumUtil;
import com.dorvania.yicamera.util.AppDateUtil;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.util.FileUriUtils;
import com.dorvania.yicamera.util.PackageUtil;
import com.dorvania.yicamera.view.AlertPullToRefresh;
import com.bumptech.glide.Glide;
import com.uber.autodispose.AutoDispose;
import com.syvolin.base.RxBus;
import com.syvolin.base.event.VideoDeleteEvent;
import com.syvolin.log.AntsLog;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoFragment extends BaseFragment implements AbsListView.OnScrollListener {
    private static final String TAG = "TranscodingService";
    private List<VideoInfo> mList;
    private StickyGridHeadersGridView videoGridView;
    private View videoEmptyLayout;
    private AlertPullToRefresh recyclerRefresh;
    private VideoAdapter adapter;

    /**
     * When true, a tap toggles selection instead of opening the player, and onResume skips
     * reloading so the selection is not lost.
     */
    private boolean isEdit;
    /**
     * Number of selected real videos, excluding the item-count entry; it is kept in step by the
     * tap handler, videoAllChoose and deleteVideo.
     */
    private int chooseNum;
    /**
     * Set by deleteVideo so that the next scroll that fits every item on screen removes the
     * item-count entry.
     */
    private boolean isDeleted;
    /**
     * True once the grid holds more items than fit on screen, meaning the item-count entry is, or
     * is about to be, the last element of mList.
     */
    private boolean isShowItemCount;
    private static final int VIDEO_ADD_COUNT = 1001;
    private static final int VIDEO_DELETE_COUNT = 1002;

    /**
     * Subscription to VideoDeleteEvent, created in onCreateView and disposed in onDestroy.
     */
    private io.reactivex.disposables.Disposable deleteEvent;

    // An entry with modifiedTime 0 at the end of the list is the item-count header.
    private Handler mHandler = new Handler() {

        // Changes to mList go through this handler, so the list is edited outside the scroll
        // callback; each message ends by refreshing the adapter.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case VIDEO_ADD_COUNT:
                    if (mList != null) {
                        int roundSize = mList.size();
                        if (roundSize > 0) {
                            VideoInfo lastInfo = mList.get(roundSize - 1);
                            // Appends only if the list does not already end with the count entry,
                            // so repeated messages never add a second one.
                            if (lastInfo.modifiedTime != 0) {
                                VideoInfo info = new VideoInfo();
                                info.modifiedTime = 0;
                                mList.add(info);
                                videoGridView.setShowItemCount(isShowItemCount);
                            }
                        }
                    }
                    break;
                case VIDEO_DELETE_COUNT:
                    if (mList != null && !mList.isEmpty()) {
                        VideoInfo lastInfo = mList.get(mList.size() - 1);
                        // The entry is removed only when it really is the count entry; the grid's
                        // count flag is still updated either way.
                        if (lastInfo.modifiedTime == 0) {
                            mList.remove(lastInfo);
                            isDeleted = false;
                            isShowItemCount = false;
                        }
                        videoGridView.setShowItemCount(isShowItemCount);
                    }
                    break;
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    };

    public static final String ACTION_ANTS_GALLERY_UPDATE = "ants.gallery.operation.update";

    private TranscodeReceiver mTranscodeReceiver;

    private void initReceiver() {
        mTranscodeReceiver = new TranscodeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_ANTS_GALLERY_UPDATE);
        // Registered with the application context, not the fragment, so onDestroyView must
        // unregister it, which it does.
        LocalBroadcastManager.getInstance(AntsApplication.getInstance().getBaseContext()).registerReceiver(mTranscodeReceiver, intentFilter);
    }

    private void registerRxBus() {
        // Results are observed on the main thread because the handler edits mList and views, and
        // the subscription is also bound to the fragment's scope provider.
        deleteEvent = RxBus.getInstance().toObservable(VideoDeleteEvent.class).observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(getScopeProvider())).subscribe(event -> {
            for (VideoInfo videoInfo : mList) {
                // Marks the video matching the event's id as selected, so deleteVideo removes it
                // together with anything already selected.
                if (videoInfo.id == event.mediaInfo.id) {
                    videoInfo.isTimelapse = true;
                }
            }
            deleteVideo();
        });
    }

    private void unregisterRxBus() {
        if (deleteEvent != null) {
            deleteEvent.dispose();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Subscribes before the views exist, but the handler runs only later, when an event
        // arrives.
        registerRxBus();
        View view = inflater.inflate(
                R.layout.fragment_video, null);
        videoGridView = (StickyGridHeadersGridView) view.findViewById(R.id.videoGridView);
        videoEmptyLayout = view.findViewById(R.id.videoEmptyLayout);
        recyclerRefresh = (AlertPullToRefresh) view.findViewById(R.id.recyclerRefresh);
        videoGridView.setOnScrollListener(this);
        videoGridView.setOnItemClickListener(new GridItemClickListener());
        recyclerRefresh.setIsHeaderLoad(false);
        // Lets the pull gesture work even when the grid has no children, so an empty album can
        // still be refreshed.
        recyclerRefresh.setPermitToRefreshNoChildView(true);
        recyclerRefresh.setOnHeaderRefreshListener(new HeaderRefreshListener());
        recyclerRefresh.setonHeaderUpdateTextListener(new HeaderTextListener());
        initReceiver();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AntsLog.d(TAG, "VideoFragment onResume");
        // While editing, the list is not reloaded so selections made before leaving the screen
        // survive.
        if (!isEdit) {
            initVideo();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mTranscodeReceiver != null) {
            LocalBroadcastManager.getInstance(AntsApplication.getInstance().getBaseContext()).unregisterReceiver(mTranscodeReceiver);
            mTranscodeReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterRxBus();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The count entry is needed only once the grid scrolls, i.e. not every item is visible;
        // for example 6 visible out of 10 triggers it.
        if (visibleItemCount < totalItemCount) {
            if (!isShowItemCount) {
                isShowItemCount = true;
                mHandler.sendEmptyMessage(VIDEO_ADD_COUNT);
            }
        } else {
            // Once everything fits again after a deletion, the count entry is dropped through the
            // handler.
            if (isDeleted && isShowItemCount) {
                mHandler.sendEmptyMessage(VIDEO_DELETE_COUNT);
            }
        }
    }

    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
        // Leaving edit mode clears every selection flag, including the count entry's, and reports
        // whether there is anything left to edit.
        if (!isEdit) {
            if (null != mList) {
                for (VideoInfo v : mList) {
                    v.isTimelapse = false;
                }
            }
            if (null != adapter) {
                adapter.notifyDataSetChanged();
            }
            if (getActivity() != null && getActivity() instanceof AlbumActivity) {
                ((AlbumActivity) getActivity()).setCanEdit(mList != null && !mList.isEmpty());
            }
        }
    }

    public void initVideo() {
        isDeleted = false;
        isShowItemCount = false;
        // The load flag is the inverse of PackageUtil.isEnabled(); the refresh paths below pass
        // fixed values instead.
        mList = AlbumUtil.getInstance().loadVideos(!PackageUtil.isEnabled());
        if (mList.size() == 0) {
            videoEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            videoEmptyLayout.setVisibility(View.GONE);
        }
        // The freshly loaded list has no count entry, so the grid is told not to show one until
        // onScroll adds it.
        videoGridView.setShowItemCount(isShowItemCount);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            // The adapter is created once and keeps reading mList, so later reloads only need
            // notifyDataSetChanged.
            adapter = new VideoAdapter(getActivity());
            videoGridView.setAdapter(adapter);
        }
        if (getActivity() != null && getActivity() instanceof AlbumActivity) {
            ((AlbumActivity) getActivity()).setCanEdit(!mList.isEmpty());
        }
    }

    public boolean hasData() {
        return mList != null && !mList.isEmpty();
    }

    public void clearChooseNum() {
        chooseNum = 0;
    }

    /**
     * Flags every entry, the count entry too; chooseNum leaves that entry out, so with 5 entries
     * where the last is the count entry, selecting all gives 4.
     */
    public void videoAllChoose(boolean isSelectAll) {

        for (VideoInfo v : mList) {
            v.isTimelapse = isSelectAll;
        }
        if (isSelectAll) {
            if (isShowItemCount) {
                chooseNum = mList.size() - 1;
            } else {
                chooseNum = mList.size();
            }
        } else {
            chooseNum = 0;
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        AntsLog.d(TAG, "photoAllChoose size :" + chooseNum);
    }

    /**
     * Walks mList from the end so that removing index pos does not shift the entries still to be
     * visited.
     */
    public void deleteVideo() {
        isDeleted = true;
        VideoInfo info;
        StringBuffer sb = new StringBuffer();
        List<String> deletePaths = new ArrayList<>();
        for (int pos = mList.size() - 1; pos >= 0; pos--) {
            info = mList.get(pos);
            if (info.isTimelapse) {
                // Only real videos are deleted from disk and uncounted; a selected count entry is
                // just removed from the list.
                if (info.modifiedTime > 0) {
                    chooseNum--;
                    new File(info.filePath).delete();
                    // Ids are collected as a comma list; for ids 7 then 3 the buffer holds "7,3,"
                    // and the trailing comma is cut below to give "7,3".
                    sb.append(info.id);
                    sb.append(",");
                    AntsLog.d(TAG, "deletePhoto pos : " + pos + ", info.filePath :" + info.filePath);
                    deletePaths.add(info.filePath);
                }
                mList.remove(pos);
            }
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
            AlbumUtil.getInstance().deleteVideos(sb.toString(), false, deletePaths);
        }
        ((AlbumActivity) getActivity()).setCanEdit(!mList.isEmpty());
        // With nothing left, the empty layout is shown and the count entry is switched off at once
        // instead of waiting for onScroll.
        if (mList.size() == 0) {
            videoEmptyLayout.setVisibility(View.VISIBLE);
            isShowItemCount = false;
            videoGridView.setShowItemCount(false);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds share URIs only for selected real videos, skipping the count entry.
     */
    public ArrayList<Uri> getShareUris() {
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        for (VideoInfo info : mList) {
            if (info.isTimelapse) {
                if (info.modifiedTime > 0) {
                    imageUris.add(FileUriUtils.getShareUri(getActivity(), new File(info.filePath)));
                    AntsLog.d(TAG, "getShareUris info.filePath :" + info.filePath);
                }
            }
        }
        return imageUris;
    }

    /**
     * Despite the ms name, the argument is in seconds (getView passes duration / 1000). For 3725:
     * hour 1, minute (3725-3600)/60 = 2, second 5, giving "01:02:05"; for 125 it gives "02:05".
     */
    private String length2time(long ms) {
        int ss = 1;
        int mi = ss * 60;
        int hh = mi * 60;

        long hour = (ms) / hh;
        long minute = (ms - hour * hh) / mi;
        long second = (ms - hour * hh - minute * mi) / ss;

        if (hour > 0) {
            return String.format("%02d:%02d:%02d", hour, minute, second);
        } else {
            return String.format("%02d:%02d", minute, second);
        }
    }

    private final class GridItemHolder {
        public ImageView thumbnail;
        public TextView duration;
        public LinearLayout selectLayout;
        public TextView typeText;
        public RelativeLayout transcodeLayout;
    }

    private final class HeaderHolder {
        public TextView titleText;
    }

    /**
     * Headers come from getHeaderId, so consecutive items with the same modifiedTime share one
     * date header, and the count entry, with modifiedTime 0, gets its own header.
     */
    private final class VideoAdapter extends BaseAdapter implements StickyHeaderIdAdapter {
        private Context context;

        public VideoAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridItemHolder holder;
            VideoInfo info = mList.get(position);
            if (convertView == null) {
                holder = new GridItemHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.grid_item_video, parent, false);
                holder.thumbnail = convertView.findViewById(R.id.ivImage);
                holder.duration = convertView.findViewById(R.id.duration);
                holder.selectLayout = convertView.findViewById(R.id.select);
                holder.typeText = convertView.findViewById(R.id.tvVideoType);
                holder.transcodeLayout = convertView.findViewById(R.id.rl_transcode);
                // Every cell is forced to 100dp high whenever a new view is inflated; recycled
                // views keep that height.
                ViewGroup.LayoutParams params = convertView.getLayoutParams();
                params.height = DensityUtil.dpToPx(100);
                convertView.setLayoutParams(params);
                convertView.setTag(holder);
            } else {
                holder = (GridItemHolder) convertView.getTag();
            }
            if (displayTranscodeVideo(info)) {
                holder.transcodeLayout.setVisibility(View.VISIBLE);
            } else {
                holder.transcodeLayout.setVisibility(View.GONE);
            }

            // Only real videos are drawn; the count entry's cell is hidden, leaving just its
            // header visible.
            if (info.modifiedTime > 0) {
                if (info.isTimelapse) {
                    holder.selectLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.selectLayout.setVisibility(View.GONE);
                }
                if ("timelapsed".equals(info.thumbnailName)) {
                    holder.typeText.setText(getString(R.string.timelapsed_title));
                    holder.typeText.setVisibility(View.VISIBLE);
                } else {
                    holder.typeText.setVisibility(View.GONE);
                }
                holder.duration.setText(length2time(info.duration / 1000));
                convertView.setVisibility(View.VISIBLE);
                String thumbnailPath = info.thumbnailPath;
                // Falls back to the video file itself when there is no thumbnail path, letting
                // Glide decode a frame from it.
                thumbnailPath = TextUtils.isEmpty(thumbnailPath) ? info.filePath : thumbnailPath;
                Glide.with(VideoFragment.this).asBitmap().load(thumbnailPath).thumbnail(0.5F)
                        .placeholder(R.drawable.img_camera_pic_def).dontAnimate().into(holder.thumbnail);
            } else {
                convertView.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderHolder holder;
            VideoInfo info = mList.get(position);
            if (convertView == null) {
                holder = new HeaderHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.album_title, parent, false);
                holder.titleText = convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (HeaderHolder) convertView.getTag();
            }

            String title;
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.titleText.getLayoutParams();
            // Real videos get a Today/Yesterday label when one applies, otherwise the short date
            // from compatibleDate.
            if (info.modifiedTime > 0) {
                title = AppDateUtil.relativeDayLabelFromText(getString(R.string.album_today), getString(R.string.album_yesterday), info.createDate);
                if (TextUtils.isEmpty(title)) {
                    title = compatibleDate(info.createDate);
                }
                holder.titleText.setGravity(Gravity.CENTER_VERTICAL);
                layoutParams.topMargin = DensityUtil.dpToPx(20);
                int leftPadding = getActivity().getResources().getDimensionPixelSize(R.dimen.layout_margin_16dp);
                int topPadding = 0;
                holder.titleText.setPadding(leftPadding, topPadding, 0, 0);
            } else {
                // For the count entry the title shows the number of real videos, which is the list
                // size minus that entry.
                title = String.format(getString(R.string.album_video_count), mList.size() - 1);
                holder.titleText.setGravity(Gravity.CENTER);
                layoutParams.topMargin = DensityUtil.dpToPx(35);
                holder.titleText.setPadding(0, 0, 0, 0);
            }
            holder.titleText.setText(title);
            holder.titleText.setLayoutParams(layoutParams);
            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            // The modification time is the grouping key; it is 0 only for the count entry.
            return mList.get(position).modifiedTime;
        }

    }

    /**
     * Returns the month/day part of a "date time" string or "" when no date can be taken. With
     * "03/15/2024 10:00" the third part is "2024", so the first five characters give "03/15"; with
     * "2024/03/15 10:00" the third part is "15", so characters 5 to 10 give "03/15".
     */
    private String compatibleDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        String[] dateAndTime = date.split(" ");
        if (dateAndTime == null || TextUtils.isEmpty(dateAndTime[0])) {
            return "";
        }

        String data = dateAndTime[0];

        String[] split = data.split("/");
        if (split == null || split.length < 3) {
            return "";
        }
        String year = split[2];
        if (TextUtils.isEmpty(year)) {
            return "";
        }

        String s = year.length() >= 4 ? data.substring(0, 5) : data.substring(5, 10);
        return s;
    }

    private class HeaderTextListener implements AlertPullToRefresh.OnHeaderUpdateTextListener {

        @Override
        public void onHeaderUpdateText() {
            recyclerRefresh.setmHeaderTextId(R.string.alert_refresh_update_header_text);
        }
    }

    private class HeaderRefreshListener implements AlertPullToRefresh.OnHeaderRefreshListener {

        @Override
        public void onHeaderRefresh(AlertPullToRefresh view) {
            AntsLog.d(TAG, "onHeaderRefresh ... ");
            recyclerRefresh.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The default modifiedTime of -1 means an empty old list never looks as if it
                    // ended with the count entry.
                    VideoInfo info = new VideoInfo();
                    info.modifiedTime = -1;
                    if (mList != null && mList.size() > 0) {
                        info = mList.get(mList.size() - 1);
                    }
                    // Replaces mList with a fresh load, discarding any selection flags held by the
                    // old entries.
                    mList = AlbumUtil.getInstance().loadVideos(false);
                    if (mList == null || mList.size() == 0) {
                        videoEmptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        // If the old list ended with the count entry, a new VideoInfo is appended
                        // so the reloaded list keeps a trailing extra entry.
                        if (info.modifiedTime == 0) {
                            mList.add(new VideoInfo());
                        }
                        videoEmptyLayout.setVisibility(View.GONE);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // Ends the pull animation whether or not the reload found any videos.
                    recyclerRefresh.onHeaderRefreshComplete();
                }
            }, 100);
        }
    }

    private class TranscodeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            AntsLog.d(TAG, "TranscodeReceiver action=" + action);

            // Same reload as the pull-to-refresh path, but with loadVideos(true) and no refresh
            // indicator to finish.
            if (ACTION_ANTS_GALLERY_UPDATE.equals(action)) {
                AntsLog.d(TAG, "TranscodeReceiver onHeaderRefresh ... ");
                recyclerRefresh.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        VideoInfo info = new VideoInfo();
                        info.modifiedTime = -1;
                        if (mList != null && mList.size() > 0) {
                            info = mList.get(mList.size() - 1);
                        }
                        mList = AlbumUtil.getInstance().loadVideos(true);
                        if (mList == null || mList.size() == 0) {
                            videoEmptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            if (info.modifiedTime == 0) {
                                mList.add(new VideoInfo());
                            }
                            videoEmptyLayout.setVisibility(View.GONE);
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, 100);
            }
        }
    }

    private final class GridItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Negative positions do not map to an entry in mList, so they are ignored.
            if (position < 0) {
                return;
            }

            VideoInfo info = mList.get(position);
            if (isEdit) {
                info.isTimelapse = !info.isTimelapse;
                if (info.isTimelapse) {
                    chooseNum++;
                } else {
                    chooseNum--;
                }
                // When the count entry is present, its flag follows whether all real videos are
                // chosen: with 4 videos plus the count entry, pos is 4, so it is flagged only when
                // chooseNum reaches 4.
                if (isShowItemCount) {
                    int pos = mList.size() - 1;
                    VideoInfo lastInfo = mList.get(pos);
                    if (chooseNum == pos) {
                        lastInfo.isTimelapse = true;
                    } else {
                        lastInfo.isTimelapse = false;
                    }
                }
                if (getActivity() != null && getActivity() instanceof AlbumActivity) {
                    ((AlbumActivity) getActivity()).selectedData(chooseNum, chooseNum == AlbumUtil.getInstance().videoSize);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                // A video still being transcoded cannot be opened; the tap is logged and ignored.
                if (displayTranscodeVideo(info)) {
                    AntsLog.d(TAG, "onItemClick 显示转码视频 不跳转");
                    return;
                }
                VideoPlayActivity.startVideoPlayActivity(getActivity(), info, null);
            }
        }
    }

    /**
     * True only when transcodeService is 1 and transcodeState is 0 or 1; any other combination, or
     * a null item, gives false.
     */
    private boolean displayTranscodeVideo(VideoInfo info) {
        if (info == null) {
            return false;
        }

        if (info.transcodeService == 1) {
            return info.transcodeState == 1 || info.transcodeState == 0;
        } else {
            return false;
        }
    }


}
