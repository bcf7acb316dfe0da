/*
 * Shows a camera's alert events as a list split into date sections with pinned headers, and asks
 * the host player to seek to an alert when its row is tapped. Loading starts with
 * notifyDeviceConnected, which fetches the camera's list of alert days. requestAlertInfos then
 * fetches one day at a time, counting dayPosition down from the last entry of that list. Each
 * day's reply is sorted latest first, merged with what is already loaded, and regrouped into
 * AlertSection objects that the inner adapter reads directly. More days load when the list is
 * scrolled to its last row or when a header's left arrow asks for a section not yet loaded; the
 * flags isRequesting, isSectionLoad and isLoadFinish coordinate these two triggers.
 */
package com.dorvania.yicamera.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.camera.P2PPlayerActivity;
import com.dorvania.yicamera.adapter.SectionedBaseAdapter;
import com.dorvania.yicamera.alert.Alert;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.listener.DataCallback;
import com.dorvania.yicamera.mp4recorder.MP4Recorder;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.util.AppDateUtil;
import com.dorvania.yicamera.view.PinnedHeaderListView;
import com.tutk.IOTC.AlertEvent;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraManage;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements the scroll listener to load further days at the bottom of the list, and the header
 * click listener to handle taps on a section header's left and right arrows.
 */
public class P2PMessageFragment extends BaseFragment implements AbsListView.OnScrollListener, PinnedHeaderListView.HeaderClickListener {
    private static final String TAG = "P2PMessageFragment";

    /**
     * Together with CALENDAR_END_TIME, appended to the dash-free day string from getCurrentDate so
     * AppDateUtil can parse the first and last second of that day into the request's bounds.
     */
    private static final String CALENDAR_START_TIME = "000000";
    private static final String CALENDAR_END_TIME = "235959";

    private PinnedHeaderListView listView;
    private ListViewAdapter adapter;
    private String uid;
    private View emptyView;

    /**
     * Day strings built from the getAlertDays reply, one per returned event and in reply order;
     * getCurrentDate reads them by dayPosition.
     */
    private List<String> mAlertDays = new ArrayList<>();
    /**
     * Sections that the adapter reads directly; requestAlertInfos replaces this list with one
     * rebuilt from alertInfoList, so notifyDataSetChanged must follow any change.
     */
    private List<AlertSection> alertSectionList = new ArrayList<>();
    /**
     * Every alert loaded so far across all fetched days; each successful day request appends to
     * it, except the first day, which replaces it.
     */
    private List<Alert> alertInfoList = new ArrayList<>();
    private int alertDaySize = 0;
    /**
     * Index in mAlertDays of the next day to fetch: it starts at the last index and is decremented
     * after each successful fetch, so -1 means every day has been requested. alertDaySize -
     * dayPosition - 1 is the number of days fetched, which the section-load code treats as the
     * index of the next day's section.
     */
    private int dayPosition = -1;
    private AntsCamera mAntsCamera;

    /**
     * Set when a header arrow asks for a day not yet loaded; the reply then scrolls to the new
     * section, and scroll-triggered loads are blocked until it arrives or fails.
     */
    private boolean isSectionLoad;
    /**
     * Set when a day comes back empty or no day is left, which stops scroll-triggered loads; only
     * initMessage clears it.
     */
    private boolean isLoadFinish;
    /**
     * Makes notifyDeviceConnected start loading only once per created view.
     */
    private boolean isInited;
    /**
     * True while a day request is outstanding, so onScroll does not fire a second one.
     */
    private boolean isRequesting;

    /**
     * Time of the last accepted row tap, used to drop taps that come less than 800 ms apart;
     * onResume resets it to 0.
     */
    long mClickTime;

    private PinnedHeaderListView.ItemClickListener onItemClickListener = new PinnedHeaderListView.ItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id) {
            // While the host player is encoding an MP4 recording, a tap only shows the recording
            // prompt; the alert is neither sought nor marked read.
            if (getActivity() != null && getActivity() instanceof P2PPlayerActivity && MP4Recorder.getInstance().isEncoding()) {
                ((P2PPlayerActivity) getActivity()).showIsRecordingPrompt();
            } else {
                Alert alertInfo = (Alert) adapter.getItem(section, position);
                seekToAlert(alertInfo);
                // The row is marked read (status 1) even when seekToAlert returned early because
                // of a player error or the 800 ms guard; the adapter refresh then redraws the row
                // with the read icon and colours.
                alertInfo.setReadStatus(1);
                adapter.notifyDataSetChanged();
            }

        }


        @Override
        public void onHeaderClick(AdapterView<?> adapterView, View view, int section, long id, float x) {
            // Forwards to the fragment's own arrow hit-testing along with the tap's x coordinate.
            P2PMessageFragment.this.onHeaderClick(view, x, section);
        }

        // Seeks only if the player reports no error and at least 800 ms have passed since the last
        // accepted tap. Example: taps at 1000 ms and 1500 ms give 500 < 800, so the second tap is
        // dropped and mClickTime stays at 1000.
        private void seekToAlert(Alert alertInfo) {
            AntsLog.d(TAG, " messageClick");
            if (getActivity() != null && getActivity() instanceof P2PPlayerActivity) {
                if (((P2PPlayerActivity) getActivity()).isCameraPlayerError()) {
                    getHelper().showMessage(R.string.camera_not_connection);
                    return;
                }
            }
            long mCurTime = System.currentTimeMillis();
            if (mCurTime - mClickTime < 800) {
                return;
            }
            mClickTime = mCurTime;
            seekCameraHistory(alertInfo.getStartTimestamp());
        }
    };

    /**
     * Creates the fragment with the camera uid in its arguments; onCreateView reads it back under
     * the same "uid" key.
     */
    public static P2PMessageFragment newInstance(String uid) {
        Bundle args = new Bundle();
        args.putString("uid", uid);
        P2PMessageFragment fragment = new P2PMessageFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Asks the host player to seek playback to the alert's start time. A result of -2 shows the
     * no_sdcard_info message; any other result gets no handling here, and nothing happens when the
     * host is not a P2PPlayerActivity.
     */
    private void seekCameraHistory(long timeStamp) {
        if (getActivity() != null && getActivity() instanceof P2PPlayerActivity) {
            if (((P2PPlayerActivity) getActivity()).doSeekByMessage(timeStamp) == -2)
                getHelper().showMessage(R.string.no_sdcard_info);
        }
    }

    /**
     * 获取设置所有时间列表
     */
    private void getAlertDays() {
        // The reply resets all loaded days, alerts and sections, then starts loading from the last
        // day in the list; each event's start time is in seconds and is multiplied by 1000 before
        // it is formatted as a day.
        mAntsCamera.getCommandHelper().getAlertDays(new CameraCommandHelper.OnGetAlertsCommandResponse() {

            @Override
            public void onError(int errorCode) {
                AntsLog.d(TAG, "getAlertDays onError");
            }

            @Override
            public void onEvents(List<AlertEvent> events, int totals) {
                AntsLog.d(TAG, "getAlertDays, part:" + ((events != null) ? events.size() : 0) + ", total:" + totals);
                alertSectionList.clear();
                alertInfoList.clear();
                mAlertDays.clear();
                for (AlertEvent alertEvent : events) {
                    String day = AppDateUtil.formatToEventDateStyle(alertEvent.starttime * 1000L);
                    mAlertDays.add(day);
                    AntsLog.d(TAG, "day = " + alertEvent.starttime + " date = " + day);
                }
                alertDaySize = mAlertDays.size();
                // Loading begins at the last index and moves toward index 0.
                dayPosition = alertDaySize - 1;
                // Posted to the fragment's handler so that requestAlertInfos, which touches views,
                // runs there rather than inside the camera callback.
                getHandler().post(new Runnable() {
		            @Override
		            public void run() {
			            requestAlertInfos();
		            }
	            });
            }
        });
    }

    /**
     * Scrolls to a section's header, or fetches the section's day when it is the next day not yet
     * loaded, leaving the reply to do the scroll. Example: with alertDaySize 5 and dayPosition 2,
     * two days are loaded; section 2 gives 2 + 2 + 1 = 5 and triggers a load, while section 1
     * scrolls to row 1 + the size of section 0.
     */
    private void setSelectionFromSection(int section) {
        AntsLog.d("onHeaderClick", "setSelectionFromSection section : " + section);
        if (section < 0 || section > alertSectionList.size()) {
            return;
        }

        // dayPosition + section + 1 equals alertDaySize exactly when section equals the count of
        // days already fetched.
        if ((dayPosition + section + 1) == alertDaySize) {
            isSectionLoad = true;
            requestAlertInfos();
        } else {
            int position = 0;
            for (int i = 0; i < section; i++) {
                // Each earlier section takes one header row plus one row per alert, so the sum is
                // the flat position of this section's header. Example: sizes 3 and 4 give 4 + 5 =
                // 9 for section 2.
                position += 1 + alertSectionList.get(i).alerts.size();
            }
            listView.setSelection(position);
            listView.invalidate();
        }

    }

    /**
     * 根据指定日期获取当天的告警信息列表
     *
     * @param startTime
     * @param endTime
     * @param callback
     */
    private void getAlertInfos(int startTime, int endTime, final DataCallback<List<Alert>> callback) {
        // Converts each event's start time from seconds to milliseconds and its category code to
        // an Alert type before sorting. A failure only clears the request flags and does not call
        // the callback.
        mAntsCamera.getCommandHelper().getAlertEvents(startTime, endTime, new CameraCommandHelper.OnGetAlertsCommandResponse() {
            @Override
            public void onError(int errorCode) {
                AntsLog.d(TAG, "getAlertInfos onError");
                isRequesting = false;
                isSectionLoad = false;
            }

            @Override
            public void onEvents(List<AlertEvent> events, int totals) {
                AntsLog.d(TAG, "getAlertInfos, part:" + ((events != null) ? events.size() : 0) + ", total:" + totals);
                List<Alert> alertInfoList = new ArrayList<>();
                for (AlertEvent alertEvent : events) {
                    Alert alert = new Alert();
                    alert.setMTime(alertEvent.starttime * 1000L);
                    alert.setMCategory(getCategory(alertEvent.category));
                    alertInfoList.add(alert);
                }
                // Orders alerts by start time, latest first: compare returns 1 when o1 starts
                // earlier, so earlier alerts sort after later ones.
                Collections.sort(alertInfoList, new Comparator() {
					@Override
					public int compare(Object o1, Object o2) {
						if (((Alert) o1).getStartTimestamp() < ((Alert) o2).getStartTimestamp()) {

							return 1;

						} else if (((Alert) o1).getStartTimestamp() == ((Alert) o2).getStartTimestamp()) {

							return 0;
						}
						return -1;
					}
				});
                // The callback receives this local list, which shadows the alertInfoList field.
                callback.onSuccess(alertInfoList);
            }
        });
    }

    /**
     * Maps a camera event category to the Alert type code; any category not listed here, as well
     * as motion itself, yields the motion type.
     */
    private int getCategory(int category) {
        int inCategory = Alert.STATUS.motionType();
        if (category == Alert.STATUS.motionEventCategory()) {
            inCategory = Alert.STATUS.motionType();
        } else if (category == Alert.STATUS.humanEventCategory()) {
            inCategory = Alert.STATUS.humanType();
        } else if (category == Alert.STATUS.babyCryingEventCategory()) {
            inCategory = Alert.STATUS.babyCryingType();
        } else if (category == Alert.STATUS.trackMotionEventCategory()) {
            inCategory = Alert.STATUS.trackMotionType();
        } else if (category == Alert.STATUS.abnormalSoundEventCategory()) {
            inCategory = Alert.STATUS.abnormalSoundType();
        } else if (category == Alert.STATUS.pirEventCategory()) {
            inCategory = Alert.STATUS.pirType();
        }
        return inCategory;
    }

    /**
     * Wires the list to the adapter and the listeners, and clears isInited so that the next
     * notifyDeviceConnected loads data for this new view.
     */
    private void initView(View view) {
        listView = (PinnedHeaderListView) view.findViewById(R.id.pinnedListView);
        adapter = new ListViewAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setHeaderClickListener(this);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnScrollListener(this);
        emptyView = view.findViewById(R.id.alertNoMessageText);
        isInited = false;
    }

    /**
     * Builds a compact date by dropping the dashes from the day string at position, e.g. "a-b-c"
     * becomes "abc". An out-of-range position, such as -1 after the last day, yields an empty
     * string.
     */
    private String getCurrentDate(int position) {
        StringBuffer sb = new StringBuffer();
        if (mAlertDays != null && position >= 0 && position < mAlertDays.size()) {
            String[] dates = mAlertDays.get(position).split("-");
            for (String data : dates) {
                sb.append(data);
            }
        }

        return sb.toString();
    }

    /**
     * Fetches the alerts of the day at dayPosition and merges them into the list. It runs after
     * the day list arrives, when the list is scrolled to the bottom, and for arrow-driven section
     * loads.
     */
    private void requestAlertInfos() {

        // With no days at all, it shows the empty text and clears the lists so the adapter shows
        // nothing.
        if (alertDaySize == 0) {
            emptyView.setVisibility(View.VISIBLE);
            alertSectionList = new ArrayList<>();
            alertInfoList = new ArrayList<>();
            adapter.notifyDataSetChanged();
            return;
        }

        String mCurrentTime = getCurrentDate(dayPosition);
        // An empty date means dayPosition has moved past index 0, so every day is loaded and later
        // scroll triggers are stopped.
        if (TextUtils.isEmpty(mCurrentTime)) {
            isLoadFinish = true;
            return;
        }
        // Timestamps from AppDateUtil are divided by 1000 to get the seconds the camera command
        // takes, then narrowed to int.
        int startTime = (int) (AppDateUtil.getAlertEventTimestamp(mCurrentTime + CALENDAR_START_TIME) / 1000);
        int endTime = (int) (AppDateUtil.getAlertEventTimestamp(mCurrentTime + CALENDAR_END_TIME) / 1000);
        AntsLog.d(TAG, "mCurrentTime = " + mCurrentTime);
        AntsLog.d(TAG, "startTime = " + startTime + " endTime = " + endTime);
        isRequesting = true;
        getAlertInfos(startTime, endTime, new DataCallback<List<Alert>>() {

            @Override
            public void onStart() {
                AntsLog.d(TAG, "getAlertInfos onFailure");

            }

            @Override
            public void onSuccess(List<Alert> result) {
                AntsLog.d(TAG, "getAlertInfos onSuccess, result:" + result.size() + ", dayPosition : " + dayPosition);
                isRequesting = false;

                List<Alert> alertInfoItems = new ArrayList<>();
                List<AlertSection> alertSectionItems = new ArrayList<>();
                // alertDaySize equals dayPosition + 1 only for the first day fetched after
                // getAlertDays; that day replaces the lists, and every later day is appended to
                // what is already loaded.
                if (alertDaySize != (dayPosition + 1)) {
                    alertInfoItems.addAll(alertInfoList);
                    alertSectionItems.addAll(alertSectionList);
                }

                if (result.isEmpty()) {
                    // An empty day ends scroll-triggered loading even if lower-indexed days
                    // remain; arrow loads through setSelectionFromSection can still request those
                    // days.
                    isLoadFinish = true;
                } else {
                    alertInfoItems.addAll(result);
                }

                if (alertInfoItems.isEmpty()) {
                    alertSectionItems = new ArrayList<>();
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    // Sections are rebuilt from the whole merged list on every reply, not only
                    // from the new day.
                    alertSectionItems = fillAlertSection(alertInfoItems);
                    emptyView.setVisibility(View.GONE);
                }

                alertSectionList = alertSectionItems;
                alertInfoList = alertInfoItems;

                adapter.notifyDataSetChanged();
                if (isSectionLoad) {
                    isSectionLoad = false;
                    // The number of days fetched before this one, used as the index of the section
                    // just loaded; the loop adds up the header and alert rows of the earlier
                    // sections to find that section's header row.
                    int section = alertDaySize - dayPosition - 1;
                    AntsLog.d(TAG, "getAlertInfos section : " + section);
                    int position = 0;
                    for (int i = 0; i < section; i++) {
                        position += 1 + alertSectionList.get(i).alerts.size();
                    }
                    listView.setSelection(position);
                    listView.invalidate();
                }
                // Decremented only on success, so after a failed request dayPosition stays on the
                // same day and the next trigger requests it again.
                dayPosition--;
            }

            @Override
            public void onFinish() {
                AntsLog.d(TAG, "getAlertInfos onUpdate");
            }
        });
    }

    /**
     * Groups consecutive alerts whose formatted section dates match into one AlertSection, keeping
     * input order, so alerts of the same date must be adjacent; the per-day fetch and sort keep
     * them that way. An alert with an empty title joins the section in progress. The open section
     * is added once indexOf shows the loop has reached the last element. Example: dates A, A, B
     * give section A with two alerts and section B with one.
     */
    private List<AlertSection> fillAlertSection(List<Alert> alertInfo) {
        List<AlertSection> alertSection = new ArrayList<AlertSection>();
        AlertSection alertListSection = null;
        String lastTitle = "";
        for (Alert infoItem : alertInfo) {
            String title = AppDateUtil.formatSectionDate(infoItem.getStartTimestamp());
            if (!TextUtils.isEmpty(title) && !title.equals(lastTitle)) {
                if (alertListSection != null) {
                    alertSection.add(alertListSection);
                }
                alertListSection = new AlertSection();
                alertListSection.title = title;
                lastTitle = title;
            }
            alertListSection.alerts.add(infoItem);
            if (alertInfo.indexOf(infoItem) == (alertInfo.size() - 1)) {
                alertSection.add(alertListSection);
            }
        }
        return alertSection;
    }

    /**
     * Restarts loading from the camera's day list; clearing isLoadFinish re-enables
     * scroll-triggered loads.
     */
    public void initMessage() {
    	isLoadFinish = false;
    	getAlertDays();
    }

	/**
	 * Starts loading only on the first call after the view was created, because initView clears
	 * isInited.
	 */
	public void notifyDeviceConnected() {
		if (!isInited) {
			initMessage();	
			isInited = true;
		}		
	}

    public PinnedHeaderListView getListView() {
        return listView;
    }

    /**
     * Scrolls to the row that getSelectItemIndex computes for the alert nearest to time on that
     * date; does nothing when no loaded section has that date.
     */
    public void selectMessageByTime(long time) {
        int itemPosition = getSelectItemIndex(time);
        if (itemPosition >= 0) {
            listView.setSelection(itemPosition);
            listView.invalidate();
        }

    }

    /**
     * Hit-tests the tap's x against two 40 dp bands on either side of the centred header text.
     * Example: on a 1080 px screen with 300 px of text, centreMinX is 390 and centreMaxX is 690,
     * so a tap just left of 390 goes to section + 1 and a tap just right of 690 goes to section -
     * 1.
     */
    @Override
    public void onHeaderClick(View view, float x, int section) {
        View headerView = view.findViewById(R.id.textItem);
        int centreMinX = (DensityUtil.screenWidth - headerView.getWidth()) / 2;
        int centreMaxX = (DensityUtil.screenWidth + headerView.getWidth()) / 2;
        if (x < centreMinX &&
                x > centreMinX - DensityUtil.dpToPx(40.0F)
                ) {
            // The left arrow proceeds when a later section is already loaded or days remain to
            // fetch (dayPosition >= 0); this matches the header view, which disables it only on
            // the last section once no days are left.
            if (!((section >= 0
                    && alertSectionList != null
                    && alertSectionList.size() > (section + 1)) || dayPosition >= 0)) return;
            setSelectionFromSection(section + 1);
        } else if (x > centreMaxX &&
                x < centreMaxX + DensityUtil.dpToPx(40.0F)
                && section > 0) {
            // The right arrow needs section > 0, matching its disabled state on the first header.
            if (alertSectionList != null
                    && alertSectionList.size() > section) {
                setSelectionFromSection(section - 1);
            }
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // uid must be read from the arguments before the camera lookup, since every alert request
        // goes through mAntsCamera.
        View view = inflater.inflate(R.layout.player_message, null);
        uid = getArguments().getString("uid");
        initView(view);
        needTransparent = false;
        mAntsCamera = AntsCameraManage.getAntsCamera(DeviceInfo.getP2PDevice(uid));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the tap guard so that the first tap after returning is not dropped by the 800 ms
        // check.
        mClickTime = 0;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // uid is saved so that onViewStateRestored can look the camera up again after recreation.
        outState.putString("uid", uid);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            uid = savedInstanceState.getString("uid");
            mAntsCamera = AntsCameraManage.getAntsCamera(DeviceInfo.getP2PDevice(uid));
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // A load is triggered when the last row becomes visible. It is suppressed once loading is
        // finished, while an arrow-driven section load is pending, or while a day request is pending.
        if (totalItemCount > 0 && !isLoadFinish && !isSectionLoad && !isRequesting) {
            if (totalItemCount == (view.getLastVisiblePosition() + 1)) {
                requestAlertInfos();
            }
        }
    }

    /**
     * Caches a row's child views in the row's tag so that recycled rows skip the findViewById
     * calls.
     */
    private final class ItemViewHolder {
        public TextView timeView;
        public TextView messageView;
        public TextView nicknameView;
        public ImageView alertIcon;
        public ImageView typeIcon;
        public ImageView chooseIcon;
        public View typeLayout;

    }

    /**
     * Returns a flat list position for timestamp. It finds the section whose title equals the
     * timestamp's formatted date, then the alert closest to it in time, and returns -1 when there
     * are no sections or none matches.
     */
    private int getSelectItemIndex(long timestamp) {
        int selection = -1;
        if (alertSectionList == null || alertSectionList.isEmpty()) {
            return selection;
        }
        int sectionIndex = -1;
        String title = AppDateUtil.formatSectionDate(timestamp);
        AlertSection alertSection = null;
        for (AlertSection section : alertSectionList) {
            ++sectionIndex;
            if (section.title.equalsIgnoreCase(title)) {
                alertSection = section;
                break;
            }
        }
        int alertIndex = -1;
        long alertIndexDeviation = -1;
        if (alertSection != null) {
            for (Alert alert : alertSection.alerts) {
                // Alerts are sorted latest first, so the distance to timestamp shrinks and then
                // grows; the walk stops at the first alert that is not closer than the one before
                // it. Example: starts of 500, 300 and 100 with timestamp 320 give distances 180,
                // 20 and 220, so alertIndex ends at 1.
                if (alertIndexDeviation != -1
                        && Math.abs(alert.getStartTimestamp() - timestamp) >= alertIndexDeviation) {
                    break;
                }
                alertIndexDeviation = Math.abs(alert.getStartTimestamp() - timestamp);
                ++alertIndex;
            }
        }
        if (sectionIndex >= 0 && alertIndex >= 0) {
            // Starts at -1 and adds one header per section, the sizes of the earlier sections,
            // then alertIndex. Example: sizes 3 and 4, second section, alertIndex 2 give -1 + 1 +
            // 3 + 1 + 2 = 6.
            for (int i = 0; i <= sectionIndex; i++) {
                ++selection;
                if (i == sectionIndex) {
                    selection += alertIndex;
                } else {
                    selection += alertSectionList.get(i).alerts.size();
                }
            }
        }
        return selection;
    }

    /**
     * Reads the fragment's alertSectionList and dayPosition directly, so the fragment replaces
     * those fields and then calls notifyDataSetChanged.
     */
    public class ListViewAdapter extends SectionedBaseAdapter {
        private Context mContext;
        private LayoutInflater inflater;

        public ListViewAdapter(Context cxt) {
            this.mContext = cxt;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public Object getItem(int section, int position) {
            return alertSectionList.get(section).alerts.get(position);
        }

        @Override
        public long getItemId(int section, int position) {
            return 0;
        }

        @Override
        public int getSectionCount() {
            return alertSectionList.size();
        }

        @Override
        public int getCountForSection(int section) {
            return alertSectionList.get(section).alerts.size();
        }

        /**
         * Fills a row with its time text and with a message and type icon chosen by comparing
         * getBatteryLevel() against each type's pair of codes, then colours it by read status.
         * Each check runs independently, so when several pairs match, the last match wins; when
         * none matches, a recycled row keeps its previous message and icon.
         */
        @Override
        public View getItemView(int section, int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            Alert alert = (Alert) getItem(section, position);
            if (convertView == null) {
                holder = new ItemViewHolder();
                convertView = inflater.inflate(R.layout.alert_message_item, null);
                holder.timeView = (TextView) convertView.findViewById(R.id.messageItemTime);
                holder.messageView = (TextView) convertView.findViewById(R.id.messageItemSmg);
                holder.nicknameView = (TextView) convertView.findViewById(R.id.messageNickname);
                // The nickname view is hidden once, when the row is inflated.
                holder.nicknameView.setVisibility(View.GONE);
                holder.alertIcon = (ImageView) convertView.findViewById(R.id.messageItemAlertImg);
                holder.typeIcon = (ImageView) convertView.findViewById(R.id.messageTypeAlertImg);
                holder.chooseIcon = (ImageView) convertView.findViewById(R.id.messageImageChoose);
                holder.typeLayout = convertView.findViewById(R.id.messageTypeLayout);
                convertView.setTag(holder);

            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            holder.timeView.setText(AppDateUtil.formatItemTime(alert.getStartTimestamp()));

            if (alert.getBatteryLevel() == Alert.STATUS.motionType() || alert.getBatteryLevel() == Alert.STATUS.motionTypeAlt()) {
                holder.messageView.setText(mContext.getString(R.string.alert_detected_motion));
            }
            if(alert.getBatteryLevel() == Alert.STATUS.humanType() || alert.getBatteryLevel() == Alert.STATUS.humanTypeAlt()) {
            	holder.messageView.setText(mContext.getString(R.string.alert_detected_human));
            }
            if(alert.getBatteryLevel() == Alert.STATUS.babyCryingType() || alert.getBatteryLevel() == Alert.STATUS.babyCryingTypeAlt()) {
            	holder.messageView.setText(mContext.getString(R.string.checked_baby_crying));
            }
            if(alert.getBatteryLevel() == Alert.STATUS.gestureType() || alert.getBatteryLevel() == Alert.STATUS.gestureTypeAlt()) {
            	holder.messageView.setText(mContext.getString(R.string.checked_gesture));
            }
            if(alert.getBatteryLevel() == Alert.STATUS.trackMotionType() || alert.getBatteryLevel() == Alert.STATUS.trackMotionTypeAlt()) {
            	holder.messageView.setText(mContext.getString(R.string.alert_detected_trackMotion));
            }
            if(alert.getBatteryLevel() == Alert.STATUS.abnormalSoundType() || alert.getBatteryLevel() == Alert.STATUS.abnormalSoundTypeAlt()) {
            	holder.messageView.setText(mContext.getString(R.string.checked_abnormal_sound));
            }
            if(alert.getBatteryLevel() == Alert.STATUS.takePhotoType() || alert.getBatteryLevel() == Alert.STATUS.takePhotoTypeAlt()) {
            	holder.messageView.setText(mContext.getString(R.string.checked_yi_take_photo));
            }
            if(alert.getBatteryLevel() == Alert.STATUS.shootType() || alert.getBatteryLevel() == Alert.STATUS.shootTypeAlt()) {
            	holder.messageView.setText(mContext.getString(R.string.checked_yi_shoot));
            }
            if(alert.getBatteryLevel() == Alert.STATUS.pirType() || alert.getBatteryLevel() == Alert.STATUS.pirTypeAlt()) {
        		holder.messageView.setText(mContext.getString(R.string.alert_type_motionPir));	
        	}

            // Read status 0 selects the unread icon; any other value selects the checked icon.
            if (alert.getBatteryLevel() == Alert.STATUS.motionTypeAlt() || alert.getBatteryLevel() == Alert.STATUS.motionType()) {
            	if(alert.getReadStatus() == 0) {
            		holder.typeIcon.setImageResource(R.drawable.alert_ren);
            	} else {
            		holder.typeIcon.setImageResource(R.drawable.alert_ren_checked);
            	}

            }
            if(alert.getBatteryLevel() == Alert.STATUS.humanTypeAlt() || alert.getBatteryLevel() == Alert.STATUS.humanType()) {
            	if(alert.getReadStatus() == 0) {
            		holder.typeIcon.setImageResource(R.drawable.alert_move);
            	} else {
            		holder.typeIcon.setImageResource(R.drawable.alert_move_checked);
            	}

            }
            if(alert.getBatteryLevel() == Alert.STATUS.babyCryingTypeAlt() || alert.getBatteryLevel() == Alert.STATUS.babyCryingType()) {
            	if(alert.getReadStatus() == 0) {
            		holder.typeIcon.setImageResource(R.drawable.alert_baby_crying);
            	} else {
            		holder.typeIcon.setImageResource(R.drawable.alert_baby_crying_checked);
            	}

            }
            if(alert.getBatteryLevel() == Alert.STATUS.gestureTypeAlt() || alert.getBatteryLevel() == Alert.STATUS.gestureType()) {
            	if(alert.getReadStatus() == 0) {
            		holder.typeIcon.setImageResource(R.drawable.alert_gesture);
            	} else {
            		holder.typeIcon.setImageResource(R.drawable.alert_gesture_checked);
            	}

            }
            if(alert.getBatteryLevel() == Alert.STATUS.trackMotionTypeAlt() || alert.getBatteryLevel() == Alert.STATUS.trackMotionType()) {
            	if(alert.getReadStatus() == 0) {
            		holder.typeIcon.setImageResource(R.drawable.alert_move_trace);
            	} else {
            		holder.typeIcon.setImageResource(R.drawable.alert_move_trace_checked);
            	}

            }
            if(alert.getBatteryLevel() == Alert.STATUS.abnormalSoundTypeAlt() || alert.getBatteryLevel() == Alert.STATUS.abnormalSoundType()) {
            	if(alert.getReadStatus() == 0) {
            		holder.typeIcon.setImageResource(R.drawable.alert_abnormalnoise);
            	} else {
            		holder.typeIcon.setImageResource(R.drawable.alert_abnormalnoise_checked);
            	}

            }
            if(alert.getBatteryLevel() == Alert.STATUS.takePhotoTypeAlt() || alert.getBatteryLevel() == Alert.STATUS.takePhotoType()) {
            	if(alert.getReadStatus() == 0) {
            		holder.typeIcon.setImageResource(R.drawable.alert_yi_take_photo);
            	} else {
            		holder.typeIcon.setImageResource(R.drawable.alert_yi_take_photo_checked);
            	}

            }
            if(alert.getBatteryLevel() == Alert.STATUS.shootTypeAlt() || alert.getBatteryLevel() == Alert.STATUS.shootType()) {
            	if(alert.getReadStatus() == 0) {
            		holder.typeIcon.setImageResource(R.drawable.alert_yi_shoot);
            	} else {
            		holder.typeIcon.setImageResource(R.drawable.alert_yi_shoot_checked);
            	}         	

            }
            if(alert.getBatteryLevel() == Alert.STATUS.pirType() || alert.getBatteryLevel() == Alert.STATUS.pirTypeAlt()) {
            	if(alert.getReadStatus() == 0) {
            		holder.typeIcon.setImageResource(R.drawable.alert_pir);
            	} else {
            		holder.typeIcon.setImageResource(R.drawable.alert_pir_checked);
            	}            	
            }
	    holder.alertIcon.setVisibility(View.GONE);
            // Status 0 draws the unread colours; otherwise both the time and the message use the
            // read time colour.
            if (alert.getReadStatus() == 0) {
                holder.timeView.setTextColor(mContext.getResources().getColor(R.color.alert_time_unread));
                holder.messageView.setTextColor(mContext.getResources().getColor(R.color.alert_smg_unread));
            } else {
                holder.timeView.setTextColor(mContext.getResources().getColor(R.color.alert_time_read));
                holder.messageView.setTextColor(mContext.getResources().getColor(R.color.alert_time_read));
            }
            return convertView;
        }

        /**
         * Builds a header with the section title, and enables or disables its left and right arrow
         * views to match what onHeaderClick accepts.
         */
        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            LinearLayout layout;
            if (convertView == null) {
                LayoutInflater inflator = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                layout = (LinearLayout) inflator.inflate(
                        R.layout.message_pinned_header_item, null);
            } else {
                layout = (LinearLayout) convertView;
            }

            // The left arrow is disabled only on the last loaded section once dayPosition is below
            // 0, meaning no day is left to fetch.
            if (section == alertSectionList.size() - 1 && dayPosition < 0) {
                layout.findViewById(R.id.left).setEnabled(false);
            } else {
                layout.findViewById(R.id.left).setEnabled(true);
            }

            if (section == 0) {
                layout.findViewById(R.id.right).setEnabled(false);
            } else {
                layout.findViewById(R.id.right).setEnabled(true);
            }

            TextView textView = (TextView) layout.findViewById(R.id.textItem);
            textView.setText(alertSectionList.get(section).title);

            return layout;
        }
    }

    /**
     * One header title and the alerts listed under it, in the order fillAlertSection met them.
     */
    private class AlertSection {
        String title;
        List<Alert> alerts = new ArrayList<>();
    }
}
