/*
 * Shows one camera device's alert messages as a list grouped by day, with pinned date headers, and
 * loads one day per request. loadDays fetches the device's alert days once. loadAlerts then moves
 * dayPosition down through dayList, appends each day's alerts to the alerts field and rebuilds
 * sections, which ListViewAdapter reads directly. Reaching the end of the list, or dragging a
 * header near its arrows, starts the next day's load; hasMoreAlerts stays false while a request is
 * in flight, so loads do not overlap. A tap opens the alert player for photo alerts, downloads
 * video alerts first, and sends other alerts to cloud or host playback.
 */
package com.syvolin.alertui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.uber.autodispose.AutoDispose;
import com.syvolin.alertmodel.Alert;
import com.syvolin.alertmodel.AlertModuleManager;
import com.syvolin.alertmodel.AlertRepo;
import com.syvolin.base.bean.CloudStatus;
import com.syvolin.base.bean.Device;
import com.syvolin.base.bean.DeviceFeature;
import com.syvolin.base.bean.SimpleObserver;
import com.syvolin.base.interfaces.PlayerHost;
import com.syvolin.base.util.ScreenUtil2;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.base.utils.ThumbnailDownloader;
import com.dorvania.yicamera.util.AppDateUtil;
import com.syvolin.base.glide.ImageLoader2;
import com.syvolin.base.ui.BaseFragment;
import com.syvolin.cloud.newCloud.manager.CloudManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Also listens to list scrolling for paging and to header drags for day navigation, and reaches
 * the hosting activity through hostListener when it implements PlayerHost.
 */
public class PlayerMessageFragment extends BaseFragment implements AbsListView.OnScrollListener, PinnedHeaderListView.HeaderClickListener {
    private static final String TAG = PlayerMessageFragment.class.getSimpleName();

    private PinnedHeaderListView listView;
    private View noMessageView;
    private ListViewAdapter adapter;
    /**
     * Category filter passed to getAlertDays; onCreateView resets it to the all-messages category
     * before loadDays reads it.
     */
    private final List<Integer> categories = new ArrayList<>();

    /**
     * Day groups the adapter renders; loadAlerts replaces this list on every response and onResume
     * edits it in place after a deletion.
     */
    private List<Section> sections = new ArrayList<>();
    /**
     * Flat list of every alert loaded so far, in load order; each later response appends to it and
     * buildSections regroups the whole list.
     */
    private List<Alert> alerts = new ArrayList<>();
    /**
     * Alert last handed to the player; onResume removes it from the list when the
     * isDeleteAlertVideo preference is true.
     */
    private Alert deletedAlert = null;

    /**
     * Days that have alerts, reversed from the order getAlertDays returns; loading starts at the
     * last index and moves toward 0.
     */
    private List<String> dayList;
    /**
     * Number of entries in dayList, fixed once loadDays runs; 0 means the device has no alert
     * days.
     */
    private int dayCount = 0;

    /**
     * Index in dayList of the next day to load. It starts at dayCount - 1 and each response lowers
     * it by one, so -1 means every day is loaded and dayCount - dayPosition - 1 counts the days
     * already shown.
     */
    private int dayPosition = -1;
    /**
     * Timestamp of the current day's 23:59:59, set by loadAlerts.
     */
    private long dayStartTime;
    /**
     * Timestamp of the current day's 00:00:00; the query receives it before dayStartTime.
     */
    private long dayEndTime;
    /**
     * Set when a header drag asks for a day that is not loaded yet; the next response clears it
     * and scrolls to the new day's section. While it is set, onScroll starts no loads.
     */
    private boolean isFooterRefreshing;
    /**
     * Gate for paging: loadAlerts clears it before a request and the response sets it again, so
     * false means a request is in flight.
     */
    private boolean hasMoreAlerts;

    /**
     * Device whose alerts are listed, looked up by the uid argument or by saved state; null when
     * the device manager does not know the uid.
     */
    private Device device;


    /**
     * Alert of the latest video request. A finished download opens the player only if its alert id
     * still matches this one, so an earlier download that finishes late does not open.
     */
    private Alert currentAlert = null;

    /**
     * Set only when the attaching activity implements PlayerHost, so every use checks it for null.
     */
    private PlayerHost hostListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.player_message, null);
        // Cleared first so that recreating the view does not add the filter twice.
        categories.clear();
        categories.add(Alert.Companion.getCATEGORY_MESSAGE_ALL());
        initViews(view);
        // Must follow initViews, because loadDays may show noMessageView and loadAlerts notifies
        // the adapter.
        loadDays();
        needTransparent = false;
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof PlayerHost) {
            hostListener = (PlayerHost) activity;
        }
    }

    private void initViews(View view) {
        listView = (PinnedHeaderListView) view.findViewById(R.id.pinnedListView);
        adapter = new ListViewAdapter(getActivity());
        listView.setAdapter(adapter);
        // Header drags reach checkHeaderEdge through this listener.
        listView.setHeaderClickListener(this);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(this);
        noMessageView = view.findViewById(R.id.alertNoMessageText);
    }

    /**
     * Maps a tapped row to its alert and picks the action from its category and whether it carries
     * video info; header drags are forwarded to checkHeaderEdge.
     */
    private PinnedHeaderListView.ItemClickListener itemClickListener = new PinnedHeaderListView.ItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long arg4) {
            Alert alert = (Alert) adapter.getItem(section, position);

            // Offline taps go through only for alerts whose video is already downloaded, since
            // every other path may need the network.
            if (!getHelper().isNetworkAvailable() && alert.getMDownloadTaskProgress() != Alert.Companion.getDOWNLOAD_TASK_VIDEO_IMAGE_PROGRESS_SUCCEED()) {
                getHelper().showMessage(R.string.network_connectNetworkFailed);
                return;
            }

            int category = alert.getMCategory();
            // Photo alerts open the player with an empty path; the player still receives the alert
            // itself as a parcel.
            if (category == Alert.Companion.getCATEGORY_YI_TAKE_PHOTO_PICTURE()) {
                openPlayer("", alert);
            } else {
                if (!alert.isAlertVideoInfo()) { // 视频为空表示报警消息类别
                    final Alert finalAlert = alert;
                    handleMessageClick(finalAlert);
                    AlertModuleManager.Companion.onClickAlertMessageEvent(getActivity(), true);
                } else { // 视频不为空表示报警视频类别
                    final Alert finalAlert = alert;
                    downloadAndOpen(finalAlert);
                    AlertModuleManager.Companion.onClickAlertMessageEvent(getActivity(), false);
                }
            }
            // Marking the alert clicked after any branch makes the adapter draw it in the read
            // colors; the change is persisted so it survives a reload.
            alert.setMIsClicked(1);
            AlertRepo.Companion.instance().updateAlerts(alert);
            adapter.notifyDataSetChanged();

        }

        @Override
        public void onHeaderScroll(AdapterView<?> adapterView, View view, int section, long arg3, float val) {
            checkHeaderEdge(view, val, section);
        }

    };

    /**
     * Stores the alert in deletedAlert before navigating, so onResume knows which row to drop
     * afterwards. Does nothing when the fragment has no activity.
     */
    private void openPlayer(String path, Alert alertInfo) {
        if (getActivity() != null) {
            deletedAlert = alertInfo;
            ARouter.getInstance().build("/main/alert_player_activity")
                    .withString("path", path)
                    .withParcelable("alertInfo", alertInfo)
                    .navigation();
        }
    }

    /**
     * Gets an alert's video into local storage and opens it. An alert that may start a download
     * needs the network, and an expired one first fetches a fresh copy from the server. For any
     * other alert, a running download only gets a hint, and a succeeded state opens the local
     * file; if that file is gone, the state is reset and the method runs again.
     */
    private void downloadAndOpen(final Alert alert) {
        // One listener serves both the direct download and the download after a server refresh
        // below.
        final VideoDownloadTask.DownloadListener2 videoDownloadListener = new VideoDownloadTask.DownloadListener2() {

            @Override
            public void onFailure(Alert failAlert) {
                // The failure state is persisted so the row and later taps see it; checkStorage
                // then seeks the host player to the alert's time.
                failAlert.setMDownloadTaskProgress(Alert.Companion.getDOWNLOAD_TASK_VIDEO_IMAGE_PROGRESS_FAILURE());
                AlertRepo.Companion.instance().updateAlerts(failAlert);
                getHelper().showToast(R.string.alert_hint_loadFailed);
                checkStorage(failAlert.getMTime());
            }

            @Override
            public void onSuccess(Alert successAlert, String filePath) {
                successAlert.setMDownloadTaskProgress(Alert.Companion.getDOWNLOAD_TASK_VIDEO_IMAGE_PROGRESS_SUCCEED());
                AlertRepo.Companion.instance().updateAlerts(successAlert);
                // Matches by id against currentAlert, which a later tap may have replaced while
                // this download ran.
                if (successAlert.getMId().equals(currentAlert.getMId())) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        openPlayer(filePath, successAlert);
                    }
                }
            }
        };

        // Set before any early return, so the latest tap always decides what onSuccess opens.
        currentAlert = alert;
        String videoPath = alert.getVideoLocalPath(getActivity());
        if (alert.isCanStartDownloadVideo()) {
            if (!getHelper().isNetworkAvailable()) {
                getHelper().showToast(R.string.network_connectNetworkFailed);
                return;
            }
            // Loading is shown for both download paths below; only the refresh path dismisses it
            // in this method.
            mActivity.showLoading();
            if (getHelper().isMobileNetwork()) {
                getHelper().showToast(R.string.network_noWifi);
            }
            // A non-expired alert downloads at once. An alert already in the updating-url state
            // also downloads directly instead of refreshing again.
            if(!alert.isExpire() || alert.getMDownloadTaskProgress() == Alert.Companion.getDOWNLOAD_TASK_VIDEO_IMAGE_PROGRESS_UPDATING_URL()) {
                alert.setMDownloadTaskProgress(Alert.Companion.getDOWNLOAD_TASK_VIDEO_IMAGE_PROGRESS_DOWNLOADING());
                getHelper().showToast(R. string.alert_camera_hint_loading1);
                String filePath = alert.getVideoLocalPath(getActivity());
                new VideoDownloadTask(alert, mActivity, videoDownloadListener).execute(
                        alert.getMVideoUrl(), filePath);
            } else {
                getHelper().showToast(R. string.alert_camera_hint_loading1);
                // Marks the alert as updating its URL while the server refresh runs; this state is
                // not persisted until the result arrives.
                alert.setMDownloadTaskProgress(Alert.Companion.getDOWNLOAD_TASK_VIDEO_IMAGE_PROGRESS_UPDATING_URL());
                AlertRepo.Companion.instance().updateAlertFromServer(alert)
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(getScopeProvider()))
                        .a(new SimpleObserver<Alert>() {
                            @Override
                            public void onNext(Alert newAlert) {
                                // If the server returns an alert equal to the original, the
                                // refresh counts as a failure: loading is dismissed, the failure
                                // state is stored and the video click event is reported with
                                // false.
                                if (newAlert.equals(alert)) {
                                    mActivity.dismissLoading();

                                    alert.setMDownloadTaskProgress(Alert.Companion.getDOWNLOAD_TASK_VIDEO_IMAGE_PROGRESS_FAILURE());
                                    AlertRepo.Companion.instance().updateAlerts(alert);
                                    getHelper().showToast(R.string.alert_hint_loadFailed);
                                    AlertModuleManager.Companion.onClickAlertVideoEvent(getActivity(), false);
                                } else {
                                    // Otherwise the original alert is stored as downloading, and
                                    // the refreshed alert downloads with its own URL and path;
                                    // onSuccess still matches it to currentAlert by id.
                                    adapter.notifyDataSetChanged();
                                    alert.setMDownloadTaskProgress(Alert.Companion.getDOWNLOAD_TASK_VIDEO_IMAGE_PROGRESS_DOWNLOADING());
                                    AlertRepo.Companion.instance().updateAlerts(alert);

                                    String filePath = newAlert.getVideoLocalPath(getActivity());
                                    new VideoDownloadTask(newAlert, mActivity, videoDownloadListener).execute(
                                            newAlert.getMVideoUrl(), filePath);
                                }
                            }
                        });
            }
        } else {
            // States other than downloading and succeeded do nothing here.
            if (alert.getMDownloadTaskProgress() == Alert.Companion.getDOWNLOAD_TASK_VIDEO_IMAGE_PROGRESS_DOWNLOADING()) {
                getHelper().showToast(R.string.alert_camera_hint_loading2);
            } else if (alert.getMDownloadTaskProgress() == Alert.Companion.getDOWNLOAD_TASK_VIDEO_IMAGE_PROGRESS_SUCCEED()) {
                if (isExist(videoPath)) {
                    openPlayer(videoPath, alert);
                } else {
                    // The video recorded as downloaded is no longer on disk, so the state goes
                    // back to default, is persisted, and the method runs again to start a fresh
                    // download.
                    alert.setMDownloadTaskProgress(Alert.Companion.getDOWNLOAD_TASK_VIDEO_IMAGE_PROGRESS_DEFAULT());
                    AlertRepo.Companion.instance().updateAlerts(alert);
                    downloadAndOpen(alert);
                }
            }
        }
    }

    private boolean isExist(String imagePath) {
        File imageFile = new File(imagePath);
        return imageFile.exists();
    }

    /**
     * Finds the device by the uid argument, so the fragment needs that argument, as newInstance
     * sets it. Days are fetched for this one device and the current categories. After the reverse,
     * dayPosition points at the last entry and loadAlerts fetches that day; for example, three
     * days give dayCount 3 and dayPosition 2. A missing or alert-disabled device only shows the
     * empty view.
     */
    public void loadDays() {
        Bundle bundle = getArguments();
        String uid = bundle.getString("uid");
        device = AlertModuleManager.Companion.getDeviceManager().getDevice(uid);
        if (device != null && device.isAlertEnabled()) {
            List<String> devices = new ArrayList<>();
            devices.add(device.getUid());
            dayList = AlertRepo.Companion.instance().getAlertDays(devices, categories);
            Collections.reverse(dayList);
            for (String day : dayList) {
                Log.d(TAG, " days is "+day);
            }
            dayPosition = dayCount = dayList.size();
            dayPosition -= 1;
            loadAlerts();
        } else {
            noMessageView.setVisibility(View.VISIBLE);
        }
    }

    // section start from 0 to n-1
    private void scrollToSection(int section) {
        // Scrolls to a loaded section, or loads the next day when the section is one past the
        // loaded ones. nowPosition is the number of dayList entries covered up to that section,
        // one section per loaded day. Example: dayCount 5 with two days loaded leaves dayPosition
        // 2; section 2 gives 2 + 2 + 1 = 5, equal to dayCount, so a load is requested, while
        // section 1 gives 4 and scrolls to the first section's size plus one.
        Log.d("onHeaderClick", "setSelectionFromSection section : " + section);
        // The bound admits sections.size(), which stands for the next day that is not loaded yet.
        if (section >= 0 && section <= sections.size()) {
            int nowPosition = dayPosition + section + 1;
            if (nowPosition == dayCount) {
                // Set even when a request is already running, so that request's response does the
                // scroll.
                isFooterRefreshing = true;
                if (hasMoreAlerts) {
                    loadAlerts();
                }
            } else {
                int allSize = 0;
                // Each section takes one header row plus its items in the flat list, so this sum
                // lands on the target section's header row.
                for (int i = 0; i < section; i++) {
                    allSize += (sections.get(i).alerts.size() + 1);
                }
                listView.setSelection(allSize);
                listView.invalidate();
            }
        }
    }

    /**
     * Loads the alerts of the day at dayPosition and merges them into the list. Unless this is the
     * first day, the response appends to the alerts already shown, rebuilds every section, scrolls
     * to the new section if asked, then lowers dayPosition and reopens paging. Once dayPosition
     * has run past the start of dayList, the day key is empty and the call returns at once with
     * paging left open.
     */
    private void loadAlerts() {
        // Closes the paging gate until a response arrives.
        hasMoreAlerts = false;
        if (dayCount != 0) {
            String strDay = formatDayKey(dayPosition);
            if (TextUtils.isEmpty(strDay)) {
                hasMoreAlerts = true;
                return;
            }
            // The compact day key plus a clock suffix gives the last and the first second of that
            // day.
            dayStartTime = AppDateUtil.parseDateTimeCompact(strDay + "235959");
            dayEndTime = AppDateUtil.parseDateTimeCompact(strDay + "000000");
            hasMoreAlerts = false;

            Log.i(TAG, "requestAlertInfos called + " + strDay);

            // The query receives the 00:00:00 value before the 23:59:59 value. It runs on the io
            // scheduler, is observed on the main thread and is disposed through AutoDispose with
            // the fragment's scope.
            AlertRepo.Companion.instance().loadAlertListByDevice(getHelper().getPreferenceString("USER_NAME"), device.getUid(), dayEndTime, dayStartTime)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(getScopeProvider()))
                    .a(new SimpleObserver<List<Alert>>() {
                        @Override
                        public void onNext(List<Alert> result) {
                            Log.d(TAG, "z onSuccess, result:" + result.size() + ", dayPosition : " + dayPosition);
                            // For the w102 model, alerts more than 86400000 ms, that is 24 hours,
                            // older than now are dropped from the result.
                            if (device != null && device.getModel().equals("w102")) {
                                Iterator<Alert> iterator = result.iterator();
                                long currentTime = System.currentTimeMillis();
                                while (iterator.hasNext()) {
                                    Alert item = iterator.next();
                                    if (currentTime - item.getMTime() > 86400000) {
                                        iterator.remove();
                                    }
                                }
                            }

                            List<Alert> alertInfos = new ArrayList<>();
                            List<Section> sectionData;

                            // dayCount equals dayPosition + 1 only for the first day, so later
                            // responses keep the alerts already shown. Example: dayCount 4 with
                            // dayPosition 3 starts fresh, while dayPosition 2 appends.
                            if (dayCount != dayPosition + 1) {
                                alertInfos.addAll(alerts);
                            }

                            if (dayCount != dayPosition + 1) {//Not first
                                sectionData = new ArrayList<>();
                                sectionData.addAll(sections);
                            }

                            // An empty day still reopens paging and still lowers dayPosition
                            // below, so the next scroll moves on to the following day.
                            if (result.isEmpty()) {
                                hasMoreAlerts = true;
                            } else {
                                alertInfos.addAll(result);
                            }
                            // The empty view appears only when nothing has been loaded across all
                            // days so far.
                            if (alertInfos.isEmpty()) {
                                sectionData = new ArrayList<>();
                                noMessageView.setVisibility(View.VISIBLE);
                            } else {
                                sectionData = buildSections(alertInfos);
                                noMessageView.setVisibility(View.GONE);
                            }

                            // Both lists are replaced before notifying, because the adapter reads
                            // sections directly.
                            sections = sectionData;
                            alerts = alertInfos;
                            adapter.notifyDataSetChanged();

                            if (isFooterRefreshing) {
                                isFooterRefreshing = false;
                                // This is the number of days loaded before this one, which is the
                                // new day's index when each day forms one section. Example:
                                // dayCount 5 and dayPosition 3 give section 1, and the selection
                                // moves to the first section's item count plus its header.
                                int section = dayCount - dayPosition - 1;
                                Log.d(TAG, "getFooterRefresh section : " + section);
                                int allSize = 0;
                                for (int i = 0; i < section; i++) {
                                    allSize += (sections.get(i).alerts.size() + 1);
                                }
                                listView.setSelection(allSize);
                                listView.invalidate();
                            }

                            // Moves on to the next day only inside onNext; if onNext never runs,
                            // dayPosition stays and hasMoreAlerts stays false.
                            dayPosition -= 1;

                            hasMoreAlerts = true;

                        }
                    });
        } else {
            // With no alert days at all, the list is cleared and the empty view shown.
            noMessageView.setVisibility(View.VISIBLE);
            sections = new ArrayList<>();
            alerts = new ArrayList<>();
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Groups alerts into sections by their formatted day title and opens a new section whenever an
     * alert's title differs from the previous one's. Grouping follows list order, so a title that
     * comes back after a different one starts a second section with the same title. An alert whose
     * formatted title is empty joins the current section.
     */
    private List<Section> buildSections(List<Alert> alertList) {
        Log.i(TAG, "fillAlertSection: ");
        List<Section> result = new ArrayList<>();
        String lastTitle = "";
        Section nowSection = null;

        for (Alert alert : alertList) {
            String time = AppDateUtil.formatToEventDateStyle(alert.getMTime());
            if (!TextUtils.isEmpty(time) && !time.equals(lastTitle)) {
                Log.i(TAG, "fillAlertSection: add section: " + time);
                nowSection = new Section();
                nowSection.title = time;
                result.add(nowSection);
                lastTitle = time;
            }
            nowSection.alerts.add(alert);
        }

        for (Section section : result) {
            Log.i(TAG, "fillAlertSection: section " + section.title);
        }

        return result;
    }

    /**
     * Turns dayList[daysAgo] into the compact key that loadAlerts extends with a clock suffix, by
     * dropping the hyphens, so parts a-b-c become abc. A null dayList, or any index outside it,
     * including -1 after the last day, gives an empty string, which loadAlerts reads as no day
     * left to load.
     */
    private String formatDayKey(int daysAgo) {
        StringBuffer buffer = new StringBuffer();
        if (dayList != null && daysAgo >= 0 && daysAgo < dayList.size()) {
            String strDay = dayList.get(daysAgo);
            String[] itemDay = strDay.split("-");
            for (String day : itemDay) {
                buffer.append(day);
            }
        }

        return buffer.toString();
    }


    /**
     * Puts the uid into the arguments that loadDays and onSaveInstanceState read.
     */
    public static PlayerMessageFragment newInstance(String uid) {
        Bundle args = new Bundle();
        args.putString("uid", uid);
        PlayerMessageFragment fragment = new PlayerMessageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Scrolls to the alert nearest the given time within that time's day section; does nothing
     * when findPositionByTime returns -1.
     */
    public void scrollToTime(long time) {
        int pos = findPositionByTime(time);
        if (pos >= 0) {
            listView.setSelection(pos);
            listView.invalidate();
        }
    }

    /**
     * Returns a flat list position for the alert nearest src, or -1. The section is found by a
     * case-insensitive match against src's day title. Inside it, alerts are walked while the
     * distance to src keeps shrinking, stopping at the first one that does not, so the nearest
     * alert is found only when the section is ordered by time.
     */
    private int findPositionByTime(long src) {
        int pos = -1;
        String searchTitle = AppDateUtil.formatToEventDateStyle(src);
        if (sections == null || sections.isEmpty()) {
            return pos;
        }
        Section sect = null;
        int idx = -1;
        for (Section section : sections) {
            idx++;
            if (section.title.equalsIgnoreCase(searchTitle)) {
                sect = section;
                break;
            }
        }

        int idxAlert = -1;

        if (sect != null) {
            // A value of -1 means no distance has been recorded yet; idxAlert ends on the last
            // alert whose distance kept falling.
            long minTimeSub = -1;
            for (Alert alert : sect.alerts) {
                if (minTimeSub != -1) {
                    if (Math.abs(alert.getMTime() - src) < minTimeSub) {
                        minTimeSub = Math.abs(alert.getMTime() - src);
                        idxAlert++;
                    } else {
                        break;
                    }
                } else {
                    minTimeSub = Math.abs(alert.getMTime() - src);
                    idxAlert++;
                }
            }
        }

        // Starts from -1, adds one for each section reached and the sizes of earlier sections,
        // then adds idxAlert. Example: section sizes 3 and 2 with idx 1 and idxAlert 1 give -1 + 1
        // + 3 + 1 + 1 = 5. With no matching title, sect stays null, idxAlert stays -1 and the
        // result is -1.
        if (idx >= 0 && idxAlert >= 0) {
            for (int i = 0; i <= idx; i++) {
                ++pos;
                if (i == idx) {
                    pos += idxAlert;
                } else {
                    pos += sections.get(i).alerts.size();
                }
            }
        }
        return pos;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * 当滑动到屏幕的最后一个item时，会自动刷新相应页的日期
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads the next day only when the last row is visible, no request is in flight and no
        // header-triggered load is pending.
        if (totalItemCount > 0) {
            if (hasMoreAlerts && !isFooterRefreshing) {
                if (totalItemCount == view.getLastVisiblePosition() + 1) {
                    loadAlerts();
                }
            }
        }
    }

    /**
     * Handles alerts without video. Being offline or having a disconnected host only shows a hint.
     * Otherwise, a device with active cloud service opens the cloud player at the alert's time,
     * and a device without SD-card support shows the purchase-cloud hint. Any other device seeks
     * the host player to that time.
     */
    private void handleMessageClick(Alert message) {
        Log.d(TAG, " messageClick");
        if (!getHelper().isNetworkAvailable()) {
            getHelper().showToast(R.string.network_connectNetworkFailed);
        } else if (hostListener == null || !hostListener.isDisconnected()) {
            if (device != null) {
                CloudStatus status = CloudManager.getInstance().getCloudStatus(device.getUid());
                boolean isCloudValid = status != null && status.isInService();
                if (isCloudValid) {
                    if (getActivity() != null) {
                        ARouter.getInstance().build("/cloud/video_player")
                                .withString("uid", device.getUid())
                                .withString("chooseDeviceNickname", device.getNickname())
                                .withLong("CLOUD_SEEK_TIME", message.getMTime())
                                .navigation();
                    }
                } else if (!device.hasFeature(DeviceFeature.sdcardSupport)) {
                    getHelper().showToast(R.string.alert_hint_purchaseCloud);
                } else {
                    checkStorage(message.getMTime());
                }
            } else {
                getHelper().showToast(R.string.others_noDevice);
            }
        } else {
            getHelper().showToast(R.string.camera_hint_noConnection);
        }
    }

    /**
     * Seeks the host player to the alert's time. A result of -2 on a device with SD-card support
     * shows the no-SD-card hint; without a host nothing happens.
     */
    private void checkStorage(long time) {
        if (hostListener != null) {
            int storage = hostListener.seekToTime(time);
            if(storage == -2 && device.hasFeature(DeviceFeature.sdcardSupport)) {
                getHelper().showToast(R.string.storage_hint_noSD1);
            }
        }
    }


    /**
     * Runs only when the isDeleteAlertVideo preference is true and deletedAlert names a row. Only
     * the first section containing that alert is edited, and a section left empty is dropped. The
     * preference and the field are then cleared, so the removal happens once.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (PreferenceHelper.getInstance().getBoolean("isDeleteAlertVideo", false) && deletedAlert != null) {
            Section deleteSection = null;
            for (Section section : sections) {
                // contains and remove both match by Alert.equals.
                if (section.alerts.contains(deletedAlert)) {
                    section.alerts.remove(deletedAlert);
                    if (section.alerts.size() == 0) {
                        deleteSection = section;
                    }
                    break;
                }
            }
            if (deleteSection != null) {
                sections.remove(deleteSection);
            }
            if (sections != null && sections.size() == 0) {
                noMessageView.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
            deletedAlert = null;
            PreferenceHelper.getInstance().putBoolean("isDeleteAlertVideo", false);
        }
    }

    /**
     * Saves the uid so onViewStateRestored can look the device up again; uses the argument when no
     * device was found.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("uid", device != null ? device.getUid() : getArguments().getString("uid"));
    }

    /**
     * Turns a header drag position into day navigation. The date text is centered across the
     * screen width. A position up to 40 dp left of it moves to the next section, and one up to 40
     * dp right of it moves to the previous section. Example: a 1080 px screen and 200 px text give
     * limits 440 and 640; with 40 dp at 120 px, values between 320 and 440 go forward and values
     * between 640 and 760 go back.
     */
    @Override
    public void checkHeaderEdge(View header, float val, int section) {
        View textItem = header.findViewById(R.id.textItem);
        int headerViewWidth = ScreenUtil2.getScreenWidth(getContext());
        int leftLimit = (headerViewWidth - textItem.getWidth()) / 2;
        int rightLimit = (headerViewWidth + textItem.getWidth()) / 2;
        if (val < leftLimit) {
            if (val > (leftLimit - ScreenUtil2.dip2px(40, getContext()))) {
                // Forward is allowed when a later section is already loaded or days remain, in
                // which case scrollToSection requests the next day.
                if ((section >= 0 && sections != null && sections.size() > section + 1) || dayPosition >= 0) {
                    scrollToSection(section + 1);
                }
            }
        } else if (val > rightLimit) {
            if (val < (rightLimit + ScreenUtil2.dip2px(40, getContext()))) {
                // Back is allowed only from a section after the first.
                if (section > 0 && sections != null && sections.size() > section) {
                    scrollToSection(section - 1);
                }
            }
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Looks the device up again from the saved uid.
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            String uid = savedInstanceState.getString("uid");
            device = AlertModuleManager.Companion.getDeviceManager().getDevice(uid);
        }
    }


    /**
     * Adapter over the enclosing fragment's sections list. It holds no data of its own, so every
     * change to sections needs a notifyDataSetChanged afterwards.
     */
    public class ListViewAdapter extends SectionedBaseAdapter {
        private Context mContext;
        private LayoutInflater inflater;


        public ListViewAdapter(Context context) {
            this.mContext = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCountForSection(int section) {
            return sections.get(section).alerts.size();
        }

        @Override
        public Object getItem(int section, int position) {
            return sections.get(section).alerts.get(position);

        }

        @Override
        public long getItemId(int section, int position) {
            return 0;
        }

        @Override
        public int getSectionCount() {
            return sections.size();
        }

        @Override
        public View getItemView(int section, int position, View view, ViewGroup parent) {
            ViewHolder holder;
            Alert item = (Alert) getItem(section, position);
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.alert_message_item, null);
                holder.time = (TextView) view.findViewById(R.id.messageItemTime);
                holder.message = (TextView) view.findViewById(R.id.messageItemSmg);
                holder.nickname = (TextView) view.findViewById(R.id.messageNickname);
                holder.alertImage = (ImageView) view.findViewById(R.id.messageItemAlertImg);
                holder.typeImage = (ImageView) view.findViewById(R.id.messageTypeAlertImg);
                holder.chooseImage = (ImageView) view.findViewById(R.id.messageImageChoose);
                holder.faceImage = (ImageView) view.findViewById(R.id.ivFaces);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.nickname.setText(device.getNickname());
            holder.time.setText(AppDateUtil.formatClockTime(item.getMTime()));
            // Face alerts show the face strip instead of the category text and icon.
            if (item.getMCategory() == Alert.Companion.getCATEGORY_FACE_ALERT_VIDEO()) {
                holder.message.setVisibility(View.GONE);
                holder.typeImage.setVisibility(View.GONE);
            } else {
                holder.message.setVisibility(View.VISIBLE);
                holder.typeImage.setVisibility(View.VISIBLE);
                holder.faceImage.setVisibility(View.GONE);
                // The category lookup returns a string resource at index 0 and a drawable at index
                // 1.
                int[] messageRes = Alert.Companion.getTextImageResByCategory(item.getMCategory());
                holder.message.setText(mContext.getString(messageRes[0]));
                holder.typeImage.setImageResource(messageRes[1]);
            }

            if (item.getMIsClicked() == 0) {
                holder.message.setTextColor(mContext.getResources().getColor(R.color.alert_smg_unread));
                holder.nickname.setTextColor(mContext.getResources().getColor(R.color.alert_smg_unread));
            } else {
                holder.message.setTextColor(mContext.getResources().getColor(R.color.alert_time_read));
                holder.nickname.setTextColor(mContext.getResources().getColor(R.color.alert_time_read));
            }

            if (item.isAlertVideoInfo()) {
                String videoPath = item.getVideoLocalPath(mContext);
                String imagePath = item.getVideoThumbnailLocalPath(mContext);
                // A video already on disk marks the in-memory alert as succeeded, which
                // downloadAndOpen later reads to open the file directly; the state is not
                // persisted here.
                if (!TextUtils.isEmpty(videoPath) && new File(videoPath).exists()) {
                    item.setMDownloadTaskProgress(Alert.Companion.getDOWNLOAD_TASK_VIDEO_IMAGE_PROGRESS_SUCCEED());
                }
                if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
                    ImageLoader2.loadWithPlaceholderOnly(getActivity(), imagePath, holder.alertImage, R.drawable.img_camera_pic_def);
                    if (item.getMCategory() == Alert.Companion.getCATEGORY_FACE_ALERT_VIDEO()) {
                        holder.faceImage.setVisibility(View.VISIBLE);
                        // The face strip is read from a sibling file whose name is the thumbnail's
                        // with _all inserted before .png.
                        Glide.with(getActivity()).asBitmap()
                                .load(imagePath.replace(".png", "_all.png"))
                                .apply(new RequestOptions())
                                .into(holder.faceImage);
                    } else {
                        holder.faceImage.setVisibility(View.GONE);
                    }
                } else {
                    if (item.getMCategory() == Alert.Companion.getCATEGORY_FACE_ALERT_VIDEO()) {
                        holder.faceImage.setVisibility(View.VISIBLE);
                        loadAlertImageFromServer(item, holder.alertImage, holder.faceImage);
                    } else {
                        holder.faceImage.setVisibility(View.GONE);
                        loadAlertImageFromServer(item, holder.alertImage, null);
                    }
                }
            } else {
                // Non-video alerts show the icon of the alert's own device.
                Device device = AlertModuleManager.Companion.getDeviceManager().getDevice(item.getMDid());
                ImageLoader2.loadWithPlaceholderOnly(getActivity(), Integer.valueOf(device.getIconRes()), holder.alertImage, R.drawable.img_camera_pic_def);
            }
            return view;
        }

        /**
         * Downloads an alert's thumbnail to its local path and shows it in thumbnailView; nothing
         * loads when the URL pair is null. An expired alert first shows whatever sits at the local
         * path, with the placeholder, then refreshes from the server and downloads with the new
         * link and password. On success, the _all.png face image goes into faceView only when one
         * was passed and the fragment is resumed. Download failures are ignored.
         */
        private void loadAlertImageFromServer(Alert alert, ImageView thumbnailView, ImageView faceView) {
            Pair<String, String> urlPassword = alert.getVideoThumbnailUrlPassword();
            if (urlPassword == null) {
                return;
            }

            String videoThumbnailLink = urlPassword.first;
            String password = urlPassword.second;
            String filePath = alert.getVideoThumbnailLocalPath(getActivity().getApplicationContext());
            if (alert.isExpire()) {
                ImageLoader2.loadWithPlaceholderOnly(getActivity(), filePath, thumbnailView, R.drawable.img_camera_pic_def);
                AlertRepo.Companion.instance().updateAlertFromServer(alert)
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(getScopeProvider()))
                        .a(new SimpleObserver<Alert>() {
                            @Override
                            public void onNext(Alert newAlert) {
                                Pair<String, String> urlPassword2 = newAlert.getVideoThumbnailUrlPassword();
                                if (urlPassword2 != null && getActivity() != null) {
                                    String videoThumbnailLink2 = urlPassword2.first;
                                    String password2 = urlPassword2.second;
                                    String filePath2 = newAlert.getVideoThumbnailLocalPath(getActivity().getApplicationContext());
                                    new ThumbnailDownloader().download(getActivity().getApplicationContext(), videoThumbnailLink2, password2,
                                            filePath2, thumbnailView, new ThumbnailDownloader.ThumbnailCallback() {
                                                @Override
                                                public void onSuccess() {
                                                    if (faceView != null && getActivity() != null && isResumed()) {
                                                        Glide.with(getActivity()).asBitmap()
                                                                .load(filePath2.replace(".png", "_all.png"))
                                                                .apply(new RequestOptions())
                                                                .into(faceView);
                                                    }
                                                }

                                                @Override
                                                public void onFailure() {

                                                }
                                            });
                                }
                            }
                        });
            } else {
                new ThumbnailDownloader().download(getActivity().getApplicationContext(), videoThumbnailLink, password,
                        filePath, thumbnailView, new ThumbnailDownloader.ThumbnailCallback() {
                            @Override
                            public void onSuccess() {
                                if (faceView != null && getActivity() != null && isResumed()) {
                                    Glide.with(getActivity()).asBitmap()
                                            .load(filePath.replace(".png", "_all.png"))
                                            .apply(new RequestOptions())
                                            .into(faceView);
                                }
                            }

                            @Override
                            public void onFailure() {

                            }
                        });
            }
        }

        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.message_pinned_header_item, null);
            }
            View left = convertView.findViewById(R.id.left);
            if (section == sections.size() - 1 && dayPosition < 0) {
                left.setEnabled(false);
            } else {
                left.setEnabled(true);
            }
            View right = convertView.findViewById(R.id.right);
            if (section == 0) {
                right.setEnabled(false);
            } else {
                right.setEnabled(true);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.textItem);
            String day = sections.get(section).title;
            textView.setText(day);
            return convertView;
        }

    }


    /**
     * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    private final class ViewHolder {
        public TextView time;
        public TextView message;
        public TextView nickname;
        public ImageView alertImage;
        public ImageView typeImage;
        public ImageView chooseImage;
        public ImageView faceImage;
    }


    /**
     * One day in the list. title is the date text from AppDateUtil.formatToEventDateStyle, and alerts holds that
     * day's alerts in display order.
     */
    private class Section {
        String title;
        List<Alert> alerts = new ArrayList<Alert>();
    }


}
