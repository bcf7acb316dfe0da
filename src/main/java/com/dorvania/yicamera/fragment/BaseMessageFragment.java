/*
 * Runs a paged list of alert items of type T under a bar of three filters: camera, activity type
 * and day. The camera and activity filters share one popup ListView of name/value pairs, and the
 * day filter opens a calendar popup. Picking a filter writes the shared query state (deviceUid,
 * categories, mSelectedAbility, startMillionSeconds/endMillionSeconds), resets pageNum to 0 and
 * calls the subclass's pullFooterRefresh. The subclass loads data and reports back through
 * onSuccessUpdateView, which clears the lists on page 0, lets the subclass append, moves the date
 * label and calendar to the loaded day, and decides whether the next footer pull steps to another
 * day. initMessage must run after initView because it writes to the views, and setEdit switches
 * between browsing and a selection mode reported to the host through ChildFragmentCallback.
 */
package com.dorvania.yicamera.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.cloud.AlertTutorialActivity;
import com.dorvania.yicamera.adapter.BaseHeaderRecyclerAdapter;
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter;
import com.dorvania.yicamera.alert.Alert;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.syvolin.babycam.calendar.CalendarDay;
import com.syvolin.base.view.calendar.MaterialCalendarView;
import com.syvolin.base.view.calendar.OnDateChangedListener;
import com.dorvania.yicamera.constants.PlatformConst;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.util.AppDateUtil;
import com.dorvania.yicamera.util.CameraUtil;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.view.AlertPullToRefresh;
import com.dorvania.yicamera.view.CustomPopupWindow;
import com.bumptech.glide.Glide;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Generic over the alert item type T. It is its own click listener for the filter labels, the
 * popup ListView and the RecyclerView rows, so `this` is registered in several places below.
 */
public abstract class BaseMessageFragment<T> extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, BaseRecyclerAdapter.OnItemClickListener,
        BaseRecyclerAdapter.OnItemLongClickListener {

    private final static String TAG = "BaseMessageFragment";

    /**
     * One day in milliseconds, 24*60*60*1000 = 86,400,000. It turns the gap between two end-of-day
     * times into a whole number of days for the date-change report.
     */
    public static final long ALERT_DAY_TIME = 24 * 60 * 60 * 1000L;

    // view
    protected BaseHeaderRecyclerAdapter adapter;
    protected TextView alertNoMessageText;
    protected RecyclerView cameraListView;
    protected AlertPullToRefresh alertPullToRefresh;
    protected View noNetworkRelative;
    protected View cloudTipView;
    private View vTypeBlock;
    private View vCalendarBlock;
    private ListView cameraTypeList;
    private TextView cameraTypeText;
    private TextView cameraDynamic;
    private TextView cameraCurrentTime;
    private View horizontalLineView;
    private LinearLayout mTypeContentView;
    private MaterialCalendarView mCalendarView;
    private LinearLayout mCalendarContentView;
    protected View unlockView;
    private Drawable alertPushArrow;
    private Drawable alertPullArrow;
    private CustomPopupWindow popupType;
    private CustomPopupWindow popupCalendar;

    // data
    protected BaseMessageFragment<T>.TypeAdapter typeAdapter;
    /**
     * Row in typeList that is highlighted while the popup shows cameras; 0 is the "all products"
     * row.
     */
    protected int cameraTypeIndex;
    /**
     * Row that is highlighted while the popup shows activity types; 0 is the "all activities" row.
     */
    protected int cameraDynamicIndex;
    /**
     * Rows of the shared popup list: first is the label shown, second is either a device uid (""
     * for all cameras) or an alert type code as decimal text. The list is rebuilt each time the
     * camera or activity label is tapped.
     */
    protected List<Pair<String, String>> typeList = new ArrayList<Pair<String, String>>();
    protected View emptyContainer;
    protected LinearLayout emptyParent;
    protected View emptyView;
    protected TextView understandFeatureText;
    /**
     * Start of the day window that subclasses query, made by parsing a compact day key followed by
     * CALENDAR_START_TIME; endMillionSeconds uses the same key followed by CALENDAR_END_TIME.
     */
    protected long startMillionSeconds;
    protected long endMillionSeconds;         //ms
    /**
     * Time-of-day digits added after a compact day key to get the last second (235959) or the
     * first second (000000) of that day for parseDateTimeCompact.
     */
    protected static final String CALENDAR_END_TIME = "235959";
    protected static final String CALENDAR_START_TIME = "000000";
    /**
     * Tells which content the shared popup holds, so onItemClick and TypeAdapter know whether a
     * picked row sets the camera or the activity type; both are false after the calendar label is
     * tapped.
     */
    private boolean isCameraType;
    private boolean isCameraDynamic;
    /**
     * Ability that matches the chosen activity type, or null when "all activities" or no known
     * type is chosen.
     */
    protected PlatformConst.Abilities mSelectedAbility;
    /**
     * Set whenever a filter or day changes. The next onSuccessUpdateView clears it and scrolls the
     * list back to the top once.
     */
    private boolean isFilterAlert;
    /**
     * Items being shown. Row 0 of the RecyclerView is a header, so item i sits at adapter position
     * i + 1.
     */
    public List<T> alertList = new ArrayList<>();
    /**
     * Sizes of myAlertList and alertDeleteList are reported to the host as alertTotal and
     * deleteTotal after each selection change; myAlertList is cleared whenever page 0 loads.
     */
    protected List<T> myAlertList = new ArrayList<>();
    protected List<T> alertDeleteList = new ArrayList<>();
    protected int pageNum = 0;        //pageNum是从0开始计数, pageSize：每页数据条数
    /**
     * Items per page. A response shorter than this marks the current day as used up (see
     * changedPullRefresh).
     */
    public final int PageSize = 20;
    /**
     * Alert type codes for the query. onCreate seeds it with the all-type code, and onItemClick
     * replaces it when an activity type is picked.
     */
    protected List<Integer> categories = new ArrayList<Integer>();

    /**
     * Full top margin of the empty container, 20dp converted to pixels once in the constructor;
     * onScrollProgress scales it down.
     */
    protected int initialTopMargin;
    /**
     * Camera filter: "" means every camera, otherwise the uid picked from the camera list. It is
     * also the device whose feature flags decide which activity types are offered.
     */
    protected String deviceUid = "";

    protected boolean isPullHeaderRefreshSuccess = true;
    protected boolean isPullFooterRefreshSuccess = true;
    /**
     * When false, the next tap on a filter label opens no popup and only sets this back to true;
     * dismissPopupWindow clears it.
     */
    protected boolean isShowPopWindow = true;
    /**
     * True after a short page. While set, scrolling to the bottom does not load more, and a footer
     * pull moves the window to the adjacent day instead.
     */
    private boolean isBeforeDay;

    /**
     * Uid to nickname, filled by the subclass in getCameraDevice. An empty map means there are no
     * cameras, and initMessage then disables the filters and pulls.
     */
    protected Map<String, String> deviceMap = new HashMap<>();
    protected List<DeviceInfo> deviceList;

    protected BaseMessageFragment.ChildFragmentCallback mCallback;

    // alert
    public int adPosition = -1;

    /**
     * Expected to fill deviceMap, since initMessage and the header refresh check or use it right
     * after calling this.
     */
    protected abstract void getCameraDevice();

    /**
     * Called by the header pull after pageNum is reset and the day window has been moved.
     */
    protected abstract void pullHeaderRefresh();

    /**
     * Requests page pageNum of the current window with the current filters; every filter change
     * calls it after setting pageNum to 0.
     */
    protected abstract void pullFooterRefresh(boolean showUI);

    protected abstract void handleAlertClickMessage(T data, int position);

    protected void handleAlertLongClickMessage(T data, int position) {
    }

    protected abstract void notifyDataSetChanged();

    /**
     * Called by onSuccessUpdateView after alertList and myAlertList have been cleared for page 0,
     * so the subclass only needs to append datas.
     */
    protected abstract void updateViewWhenRequestDataSuccess(List<T> datas);

    protected abstract void handleDeleteMessageSuccess();

    public abstract void deleteMessage();

    public abstract void readMessage();

    /**
     * Day strings that initAlertDataCalendar parses with parseDateYmd to mark days on the
     * calendar.
     */
    protected abstract List<String> getAlertDays();

    protected abstract void handleEmptyView();

    protected abstract void updateChooseState(boolean chooseAll);

    protected abstract void updateChooseList(T data);

    /**
     * The visible device list is read here at construction and read again in initMessage.
     */
    public BaseMessageFragment() {
        deviceList = DevicesManager.getInstance().getVisibleDevices();
        initialTopMargin = DensityUtil.dpToPx(20.0F);
    }

    /**
     * Returns a new list of the uids in deviceMap, in HashMap iteration order rather than
     * insertion order.
     */
    protected List<String> getDeviceList() {
        List<String> devices = new ArrayList<String>();
        for (String uid : deviceMap.keySet()) {
            devices.add(uid);
        }
        return devices;
    }

    protected void onUnderstandFeatureClick() {
    }

    /**
     * A uid missing from deviceMap gets a label made of the camera_id string followed by the uid
     * in its shown form.
     */
    protected String getDeviceNickname(String uid) {
        if (deviceMap.containsKey(uid)) {
            return deviceMap.get(uid);
        } else {
            return getString(R.string.camera_id) + CameraUtil.getShowDeviceId(uid, false);
        }
    }

    protected void onCameraSelect() {
    }

    protected void onTypeSelect() {
    }

    protected void onDateSelect() {
    }

    public boolean hasData() {
        if (alertList == null || alertList.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * The first row is "all products" with an empty uid, so picking it sets deviceUid to "" and
     * queries every camera. The camera rows follow in HashMap iteration order.
     */
    private void getCameraItemNickname() {
        typeList.clear();

        Pair<String, String> defaultCamera = new Pair<String, String>(getString(R.string.alert_type_allProducts), "");
        typeList.add(defaultCamera);
        for (String uid : deviceMap.keySet()) {
            Pair<String, String> camera = new Pair<String, String>(deviceMap.get(uid), uid);
            typeList.add(camera);
        }
    }

    /**
     * Each row's second value is the type code as decimal text, which onItemClick parses back into
     * categories. The "all activities" row is always present; the others depend on the flags
     * checked below, in the order move, gestures, human, abnormal sound, baby cry, take photo,
     * shoot, motion PIR.
     */
    private void getDynamicType() {
        typeList.clear();

        Pair<String, String> allAlert = new Pair<String, String>(getString(R.string.alert_type_allActivities), Integer.toString(Alert.STATUS.getAllType()));
        Pair<String, String> move = new Pair<String, String>(getString(R.string.alert_move), Integer.toString(Alert.STATUS.getMoveType()));
        Pair<String, String> human = new Pair<String, String>(getString(R.string.alert_human), Integer.toString(Alert.STATUS.getHumanType()));
        Pair<String, String> baby = new Pair<String, String>(getString(R.string.alert_baby_crying), Integer.toString(Alert.STATUS.getBabyCryType()));
        Pair<String, String> gestures = new Pair<String, String>(getString(R.string.alert_gesture), Integer.toString(Alert.STATUS.getGestureType()));
        Pair<String, String> moveTrace = new Pair<String, String>(getString(R.string.alert_move_trace), Integer.toString(Alert.STATUS.getMoveTraceType()));
        Pair<String, String> abnormalSound = new Pair<String, String>(getString(R.string.alert_abnormal_sound), Integer.toString(Alert.STATUS.getAbnormalSoundType()));
        Pair<String, String> takePhoto = new Pair<String, String>(getString(R.string.alert_yi_take_photo), Integer.toString(Alert.STATUS.getTakePhotoType()));
        Pair<String, String> shoot = new Pair<String, String>(getString(R.string.alert_yi_shoot), Integer.toString(Alert.STATUS.getShootType()));
        Pair<String, String> batteryInfo = new Pair<String, String>(getString(R.string.alert_type_motionPir), Integer.toString(Alert.STATUS.getMotionPirType()));
        typeList.add(allAlert);
        // only the alert types the selected device supports are offered
        DevicesManager.DeviceFeatures deviceFeature = DevicesManager.getInstance().getFeatureFlags(deviceUid);
        // Move is offered when either the enabled flag or the motionTrack flag is set.
        if (deviceFeature.enabled || deviceFeature.motionTrack) {
            typeList.add(move);
        }
        if (deviceFeature.gestures) {
            typeList.add(gestures);
        }
        if (deviceFeature.humanDetect) {
            typeList.add(human);
        }
        if (deviceFeature.abnormalVoice) {
            typeList.add(abnormalSound);
        }
        if (deviceFeature.babyCry) {
            typeList.add(baby);
        }
        if (deviceFeature.voiceCmd) {
            typeList.add(takePhoto);
        }
        if (deviceFeature.voiceCmdExtra) {
            typeList.add(shoot);
        }
        if (deviceFeature.battery) {
            typeList.add(batteryInfo);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved device list is used only when the manager returned no visible devices.
        if (savedInstanceState != null && savedInstanceState.containsKey("devices")) {
            if (deviceList.size() == 0) {
                deviceList = (ArrayList<DeviceInfo>) savedInstanceState.getSerializable("devices");
            }
        }
        // Seeds the filter with the all-type code, so the first request covers every alert type.
        categories.add(Alert.STATUS.getAllType());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_message, null);
        initView(contentView);
        return contentView;
    }

    /**
     * Builds the list, the empty view, the cloud tip and both popups, and wires every listener; it
     * must run before initMessage and onResume, which use these views.
     */
    protected void initView(View contentView) {
        alertPushArrow = getResources().getDrawable(R.drawable.alert_push_next);
        alertPullArrow = getResources().getDrawable(R.drawable.alert_pull_next);
        // Bounds are set by hand because setCompoundDrawables draws a drawable at its own bounds.
        // The push arrow marks an open popup and the pull arrow a closed one.
        alertPushArrow.setBounds(0, 0, alertPushArrow.getIntrinsicWidth(), alertPushArrow.getIntrinsicHeight());
        alertPullArrow.setBounds(0, 0, alertPushArrow.getIntrinsicWidth(), alertPushArrow.getIntrinsicHeight());
        emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.alert_no_message, null);
        // The empty view is as tall as the screen minus 220dp, so it fills the space under the
        // filter bar as a list row.
        emptyView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.screenHeight - DensityUtil.dpToPx(220.0F)));

        cloudTipView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_alert_cloud_tip, null);
        cloudTipView.findViewById(R.id.tvUnlock).setOnClickListener(this);
        // Wraps the empty view in a LinearLayout that carries RecyclerView layout params, so it
        // can be placed as a row of the list.
        emptyParent = new LinearLayout(getActivity());
        emptyParent.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        emptyParent.addView(emptyView);

        emptyContainer = emptyView.findViewById(R.id.llEmptyContainer);
        alertNoMessageText = (TextView) emptyView.findViewById(R.id.alertNoMessageText);
        understandFeatureText = (TextView) emptyView.findViewById(R.id.understandFeatureText);
        understandFeatureText.setOnClickListener(this);

        cameraTypeText = (TextView) contentView.findViewById(R.id.cameraTypeText);
        cameraDynamic = (TextView) contentView.findViewById(R.id.cameraDynamic);
        cameraCurrentTime = (TextView) contentView.findViewById(R.id.cameraCurrentTime);
        horizontalLineView = contentView.findViewById(R.id.horizontalLineAlert);
        noNetworkRelative = contentView.findViewById(R.id.noNetworkRelative);
        cameraListView = (RecyclerView) contentView.findViewById(R.id.cameraListView);
        alertPullToRefresh = (AlertPullToRefresh) contentView.findViewById(R.id.alert_refresh);

        cameraListView.setLayoutManager(new LinearLayoutManager(mActivity));
        RecyclerView.ItemAnimator itemAnimator = cameraListView.getItemAnimator();
        // A change duration of 0 stops rows from cross-fading when they are rebound, for example
        // when a selection mark toggles.
        itemAnimator.setChangeDuration(0);
        // Image loads are paused while the list moves and resumed once it is idle, so images are
        // only fetched for rows that come to rest.
        cameraListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(BaseMessageFragment.this).resumeRequests();
                } else {
                    Glide.with(BaseMessageFragment.this).pauseRequests();
                }
            }
        });
        alertPullToRefresh.setOnHeaderRefreshListener(new HeaderRefreshListener());
        alertPullToRefresh.setOnFooterRefreshListener(new FooterRefreshListener());
        alertPullToRefresh.setonHeaderUpdateTextListener(new HeaderTextUpdateListener());

        View popupWindowView = LayoutInflater.from(getActivity()).inflate(R.layout.alert_message_popupwindow, null);
        View calendarPopupView = LayoutInflater.from(getActivity()).inflate(R.layout.alert_calendar_cloud_popupwindow, null);
        vCalendarBlock = calendarPopupView.findViewById(R.id.vCalendarBlock);
        mCalendarContentView = (LinearLayout) calendarPopupView.findViewById(R.id.contentView);
        mCalendarView = (MaterialCalendarView) calendarPopupView.findViewById(R.id.calendarView);
        // Marks the alert days before the calendar popup is first built; the calendar label
        // refreshes the marks again on every tap.
        initAlertDataCalendar();
        vTypeBlock = popupWindowView.findViewById(R.id.vTypeBlock);
        mTypeContentView = (LinearLayout) popupWindowView.findViewById(R.id.content_ll);
        cameraTypeList = (ListView) popupWindowView.findViewById(R.id.cameraTypeList);

        // Both popups are built the same way, and their touch and dismiss handlers close whichever
        // popup is currently showing.
        popupType = getPopWindowByView(popupWindowView);
        popupCalendar = getPopWindowByView(calendarPopupView);

        typeAdapter = new TypeAdapter(getActivity());
        cameraTypeList.setAdapter(typeAdapter);

        mCalendarView.setShowOtherDates(true);

        unlockView = calendarPopupView.findViewById(R.id.llUnlock);
        // Reports the event, opens the cloud purchase flow and closes the calendar if it is open.
        // onResume hides this view when a cloud subscription exists.
        unlockView.setOnClickListener(v -> {
            StatisticHelper.reportEvent(getActivity(), "cloudChannel_alerts_calendar", (HashMap) null);
            CloudManager.getInstance().openCloudPurchase(null, null);
            if (null != popupCalendar) {
                if (popupCalendar.isShowing()) {
                    popupCalendar.toggle(vCalendarBlock, mCalendarContentView);
                }
            }
        });

        TextView cloudBuyText = (TextView) calendarPopupView.findViewById(R.id.tvCloudBuy);

        noNetworkRelative.setVisibility(View.GONE);

        // The date label starts at today's month and day until a page loads or a day is picked.
        cameraCurrentTime.setText(AppDateUtil.formatMonthDayAlt(new Date().getTime()));

        cameraTypeText.setOnClickListener(this);
        cameraDynamic.setOnClickListener(this);
        cameraCurrentTime.setOnClickListener(this);
        cameraTypeList.setOnItemClickListener(this);

        mCalendarView.setOnDateChangedListener(new CalendarDateChangedListener());
        final View noNetworkImage = contentView.findViewById(R.id.noNetworkDeleteImage);
        noNetworkImage.setOnClickListener(this);
    }

    /**
     * Builds a full-screen, focusable popup that outside touches do not dismiss; closing goes
     * through toggle on the content and block views.
     */
    private CustomPopupWindow getPopWindowByView(View popupWindowView) {
        CustomPopupWindow popupWindow = new CustomPopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.popAlertAnimationNew);
        // This listener runs for touches that no child view consumed, such as the area around the
        // content, and closes any open popup; returning false leaves the event to the view's own
        // handling.
        popupWindowView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AntsLog.e("===", "=onTouch==");
                if (null != popupType) {
                    if (popupType.isShowing()) {
                        popupType.toggle(vTypeBlock, mTypeContentView);
                    }
                }
                if (null != popupCalendar) {
                    if (popupCalendar.isShowing()) {
                        popupCalendar.toggle(vCalendarBlock, mCalendarContentView);
                    }
                }
                return false;
            }
        });
        // The custom dismiss callback also closes through toggle, so the content and block views
        // are animated shut.
        popupWindow.setDismissListener(new CustomPopupWindow.PopupDismissListener() {
            @Override
            public void onDismiss() {
                if (null != popupType) {
                    if (popupType.isShowing()) {
                        popupType.toggle(vTypeBlock, mTypeContentView);
                    }
                }
                if (null != popupCalendar) {
                    if (popupCalendar.isShowing()) {
                        popupCalendar.toggle(vCalendarBlock, mCalendarContentView);
                    }
                }
            }
        });
        // On any dismissal all three labels go back to the pull arrow, whichever popup was open.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                AntsLog.e("===", "=setOnDismissListener==");
                cameraTypeText.setCompoundDrawables(null, null, alertPullArrow, null);
                cameraDynamic.setCompoundDrawables(null, null, alertPullArrow, null);
                cameraCurrentTime.setCompoundDrawables(null, null, alertPullArrow, null);

            }
        });
        return popupWindow;
    }

    @Override
    public void onClick(View v) {
        // Each filter label first tells the host through selectClick. A tap while the calendar is
        // open only closes it, and a tap while the type popup is open only closes that.
        switch (v.getId()) {
            case R.id.cameraTypeText:
                if (null != mCallback) {
                    mCallback.selectClick();
                }

                isCameraType = true;
                isCameraDynamic = false;
                // The list content and height are rebuilt before deciding whether to open or
                // close. Example: the activity list is open and the camera label is tapped, so
                // typeList now holds cameras, the open popup is closed, and a second tap opens the
                // camera list.
                getCameraItemNickname();
                resetCameraTypeListParams();
                typeAdapter.notifyDataSetChanged();

                if (null != popupCalendar) {
                    if (popupCalendar.isShowing()) {
                        popupCalendar.toggle(vCalendarBlock, mCalendarContentView);
                        // This tap only closes the calendar; the type popup is not opened.
                        return;
                    }
                }

                if (null != popupType && popupType.isShowing()) {
                    popupType.toggle(vTypeBlock, mTypeContentView);
                } else if (isShowPopWindow) {
                    cameraTypeText.setCompoundDrawables(null, null, alertPushArrow, null);
                    popupType.prepare(getActivity(), horizontalLineView);
                    popupType.show(vTypeBlock, mTypeContentView);
                } else {
                    isShowPopWindow = true;
                }
                break;
            case R.id.cameraDynamic:
                if (null != mCallback) {
                    mCallback.selectClick();
                }

                isCameraType = false;
                isCameraDynamic = true;
                getDynamicType();
                resetCameraTypeListParams();
                typeAdapter.notifyDataSetChanged();

                if (null != popupCalendar) {
                    if (popupCalendar.isShowing()) {
                        popupCalendar.toggle(vCalendarBlock, mCalendarContentView);
                        return;
                    }
                }

                if (null != popupType && popupType.isShowing()) {
                    popupType.toggle(vTypeBlock, mTypeContentView);
                } else if (isShowPopWindow) {
                    cameraDynamic.setCompoundDrawables(null, null, alertPushArrow, null);
                    popupType.prepare(getActivity(), horizontalLineView);
                    popupType.show(vTypeBlock, mTypeContentView);
                } else {
                    isShowPopWindow = true;
                }
                break;
            case R.id.cameraCurrentTime:
                isCameraType = false;
                isCameraDynamic = false;

                if (null != mCallback) {
                    mCallback.selectClick();
                }

                // Day marks are refreshed on every tap so they reflect the latest data from
                // getAlertDays.
                initAlertDataCalendar();
                if (null != popupType && popupType.isShowing()) {
                    popupType.toggle(vTypeBlock, mTypeContentView);
                } else if (null != popupCalendar && popupCalendar.isShowing()) {
                    popupCalendar.toggle(vCalendarBlock, mCalendarContentView);
                } else if (isShowPopWindow) {
                    cameraCurrentTime.setCompoundDrawables(null, null, alertPushArrow, null);
                    popupCalendar.prepare(getActivity(), horizontalLineView);
                    popupCalendar.show(vCalendarBlock, mCalendarContentView);
                } else {
                    isShowPopWindow = true;
                }
                // report
                StatisticHelper.reportClickEvent(getActivity(), StatisticHelper.ClickEvent.ALERT_CLICK_CALENDAR);
                break;
            case R.id.noNetworkDeleteImage:
                noNetworkRelative.setVisibility(View.GONE);
                break;
            // The unlock button in the cloud tip view opens the alert tutorial.
            case R.id.tvUnlock:
                startActivity(new Intent(getContext(), AlertTutorialActivity.class));
                break;
            case R.id.understandFeatureText:
                onUnderstandFeatureClick();
                break;
            default:
                break;

        }
    }

    /**
     * Applies a picked day: label, day window, page 0, scroll-to-top flag, closes the calendar,
     * then requests the data.
     */
    private final class CalendarDateChangedListener implements OnDateChangedListener {

        @Override
        public void onDateChanged(MaterialCalendarView widget, CalendarDay day) {
            if (null != day) {
                String curTime = day.format(false);
                cameraCurrentTime.setText(curTime);

                endMillionSeconds = AppDateUtil.parseDateTimeCompact(day.formatKey() + CALENDAR_END_TIME);
                startMillionSeconds = AppDateUtil.parseDateTimeCompact(day.formatKey() + CALENDAR_START_TIME);
                // Despite its name this is the end of today, built with CALENDAR_END_TIME, so it
                // lines up with endMillionSeconds of the picked day.
                long todayStartMillionSeconds = AppDateUtil.parseDateTimeCompact(AppDateUtil.getTodayCompact() + CALENDAR_END_TIME);
                pageNum = 0;
                isFilterAlert = true;
                popupCalendar.toggle(vCalendarBlock, mCalendarContentView);
                pullFooterRefresh(true);
                // Whole days between the end of today and the end of the picked day, reported with
                // a cap of 8. Example: a day 3 days back gives 3*86,400,000 / 86,400,000 = 3; a
                // day 10 days back gives 10, which is reported as 8.
                int intervalDay = (int) ((todayStartMillionSeconds - endMillionSeconds) / ALERT_DAY_TIME);
                if (intervalDay > 7) {
                    intervalDay = 8;
                }
                StatisticHelper.reportAlertChangeDate(getActivity(), intervalDay);
                cameraCurrentTime.setCompoundDrawables(null, null, alertPullArrow, null);
            }
        }
    }

    private void initAlertDataCalendar() {
        List<String> days = getAlertDays();
        // content exists only for the debug log, for example "[d1,d2,]".
        String content = "[";
        if (null != days && days.size() > 0) {
            CalendarDay[] calendarDays = new CalendarDay[days.size()];
            for (int i = 0; i < days.size(); i++) {
                content += days.get(i) + ",";
                CalendarDay calendarDay = AppDateUtil.toCalendarDay(AppDateUtil.parseDateYmd(days.get(i)).getTime());
                calendarDays[i] = calendarDay;
            }
            mCalendarView.setAlertCalendar(calendarDays);
        } else {
            // With no days, or a null list, every mark is cleared by passing null.
            mCalendarView.setAlertCalendar(null);
        }

        content += "]";
        AntsLog.d(TAG, "initAlertDataCalendar days:" + content);
    }

    /**
     * The subclass marks or unmarks every item, then the list is redrawn.
     */
    public void messageAllChoose(boolean isChecked) {
        updateChooseState(isChecked);
        notifyDataSetChanged();
    }

    /**
     * Resets every filter to "all" for today, then reloads. The window, the calendar's selected
     * day and its maximum day are all set to today.
     */
    public void initMessage() {
        endMillionSeconds = AppDateUtil.parseDateTimeCompact(AppDateUtil.getTodayCompact() + CALENDAR_END_TIME);
        startMillionSeconds = AppDateUtil.parseDateTimeCompact(AppDateUtil.getTodayCompact() + CALENDAR_START_TIME);

        mCalendarView.setSelectedDate(AppDateUtil.toCalendarDay(endMillionSeconds));
        mCalendarView.setMaximumDate(AppDateUtil.toCalendarDay(endMillionSeconds));
        deviceUid = "";
        cameraTypeIndex = 0;
        cameraTypeText.setText(R.string.alert_all_camera);
        cameraDynamicIndex = 0;
        cameraDynamic.setText(R.string.alert_all_dynamic);
        deviceList = DevicesManager.getInstance().getVisibleDevices();
        // getCameraDevice must fill deviceMap here, because the branch below depends on its size.
        getCameraDevice();

        // No cameras: the lists are emptied, both pulls and all three filter labels are turned
        // off, and the list is redrawn so only the empty view remains.
        if (deviceMap.size() == 0) {
            alertList.clear();
            myAlertList.clear();
            alertPullToRefresh.setIsHeaderLoad(false);
            alertPullToRefresh.setIsFooterLoad(false);
            cameraTypeText.setEnabled(false);
            cameraDynamic.setEnabled(false);
            cameraCurrentTime.setEnabled(false);

            cameraListView.invalidate();
            cameraListView.requestLayout();
            notifyDataSetChanged();
        } else {
            pageNum = 0;
            alertPullToRefresh.setIsHeaderLoad(true);
            alertPullToRefresh.setIsFooterLoad(true);
            cameraTypeText.setEnabled(true);
            cameraDynamic.setEnabled(true);
            cameraCurrentTime.setEnabled(true);

            // Replaces the single legacy scroll listener (the Glide listener added with
            // addOnScrollListener stays), so reaching the bottom loads the next page.
            cameraListView.setOnScrollListener(new FooterLoadScrollListener());
            //update data;
            alertPullToRefresh.headerRefreshing();
            isCameraType = true;
            getCameraItemNickname();
        }

        //initial a empty view;
        initEmptyView();
    }

    /**
     * With no cameras the empty view shows the no-camera icon and text; in every case the empty
     * container is centered.
     */
    private void initEmptyView() {
        AntsLog.e("initEmptyView", "initEmptyView");
        if (deviceMap.size() == 0) {
            alertNoMessageText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.message_no_connect, 0, 0);
            alertNoMessageText.setText(R.string.alert_no_camera);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        emptyContainer.setLayoutParams(layoutParams);
    }

    public void setChildFragmentCallback(BaseMessageFragment.ChildFragmentCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so the unlock view disappears as soon as a subscription exists.
        unlockView.setVisibility(CloudManager.getInstance().hasCloudSubscription() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Position 0 is the header. Example: a tap at position 3 passes alertList.get(2) and index
        // 2.
        if (position > 0) {
            handleAlertClickMessage(alertList.get(position - 1), position - 1);
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
        if (position > 0) {
            // The item at adPosition is never selected. Example: with adPosition 4, a long press
            // at position 5 skips selection but still reaches handleAlertLongClickMessage.
            if (adPosition != position - 1) {
                if (null != mCallback) {
                    mCallback.showAlertEdit();
                }
                chooseMessage(alertList.get(position - 1));
            }
        }

        if (position > 0) {
            handleAlertLongClickMessage(alertList.get(position - 1), position - 1);
        }
    }

    /**
     * Before the first item is chosen, "choose all" is disabled on the host; after the subclass
     * updates the lists, the host gets both counts.
     */
    protected void chooseMessage(T message) {
        if (myAlertList.isEmpty()) {
            if (null != mCallback) {
                mCallback.setAlertAllChooseEnable(false);
            }
        }
        updateChooseList(message);

        if (null != mCallback) {
            mCallback.selectedData(alertDeleteList.size(), myAlertList.size());
        }
    }

    /**
     * Entering edit mode removes the long-press listener and auto-loading on scroll; leaving it
     * clears every choice and restores both. In both cases pulls and filter labels are set to the
     * opposite of edit mode.
     */
    public void setEdit(boolean isCameraEdit) {
        if (isCameraEdit) {
            adapter.setItemLongClickListener(null);
            cameraListView.setOnScrollListener(null);
            if (myAlertList.isEmpty()) {
                if (null != mCallback) {
                    mCallback.setAlertAllChooseEnable(false);
                }
            }
        } else {
            updateChooseState(false);
            cameraListView.setOnScrollListener(new FooterLoadScrollListener());
            adapter.setItemLongClickListener(this);
        }
        alertPullToRefresh.setIsHeaderLoad(!isCameraEdit);
        alertPullToRefresh.setIsFooterLoad(!isCameraEdit);
        cameraTypeText.setEnabled(!isCameraEdit);
        cameraDynamic.setEnabled(!isCameraEdit);
        cameraCurrentTime.setEnabled(!isCameraEdit);
        notifyDataSetChanged();
    }

    /**
     * Handles a row picked in the shared popup; the popup closes and page 0 is requested with the
     * new filter either way.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == cameraTypeList) {
            isFilterAlert = true;
            popupType.toggle(vTypeBlock, mTypeContentView);
            String nameStr = typeList.get(position).first;
            String uidStr = typeList.get(position).second;
            if (isCameraType) {
                // The camera choice keeps the row index for highlighting and the uid for the
                // query; the "all products" row gives "".
                cameraTypeIndex = position;
                deviceUid = uidStr;
                cameraTypeText.setText(nameStr);
                cameraTypeText.setCompoundDrawables(null, null, alertPullArrow, null);
            } else {
                cameraDynamicIndex = position;
                // categories is rebuilt from the row's code plus the related codes. Example: move
                // gives [move, moveAlt, moveTraceAlt, moveTrace] and MOTION_DETECT. The "all
                // activities" row gives just the all-type code, and mSelectedAbility stays null.
                categories.clear();
                //报警主动设置类别
                mSelectedAbility = null;
                try {
                    if (!TextUtils.isEmpty(uidStr)) {
                        categories.add(Integer.valueOf(uidStr));
                        // Integer.valueOf is unboxed here, so the comparison is by value, not by
                        // reference.
                        if (Integer.valueOf(uidStr) == Alert.STATUS.getMoveType()) {
                            categories.add(Alert.STATUS.getMoveAltType());
                            categories.add(Alert.STATUS.getMoveTraceAltType());
                            categories.add(Alert.STATUS.getMoveTraceType());
                            mSelectedAbility = PlatformConst.Abilities.MOTION_DETECT;
                        } else if (Integer.valueOf(uidStr) == Alert.STATUS.getHumanType()) {
                            categories.add(Alert.STATUS.getHumanAltType());
                            mSelectedAbility = PlatformConst.Abilities.HUMAN_DETECT;
                        } else if (Integer.valueOf(uidStr) == Alert.STATUS.getBabyCryType()) {
                            categories.add(Alert.STATUS.getBabyCryAltType());
                            mSelectedAbility = PlatformConst.Abilities.BABY_CRY;
                        } else if (Integer.valueOf(uidStr) == Alert.STATUS.getGestureType()) {
                            categories.add(Alert.STATUS.getGestureAltType());
                            mSelectedAbility = PlatformConst.Abilities.GESTURES;
                        } else if (Integer.valueOf(uidStr) == Alert.STATUS.getMoveTraceType()) {
                            categories.add(Alert.STATUS.getMoveTraceAltType());
                            mSelectedAbility = PlatformConst.Abilities.MOTION_TRACK_WARNING;
                        } else if (Integer.valueOf(uidStr) == Alert.STATUS.getAbnormalSoundType()) {
                            categories.add(Alert.STATUS.getAbnormalSoundAltType());
                            mSelectedAbility = PlatformConst.Abilities.ABNORMAL_VOICE;
                        } else if (Integer.valueOf(uidStr) == Alert.STATUS.getTakePhotoType()) {
                            categories.add(Alert.STATUS.getTakePhotoAltType());
                            mSelectedAbility = PlatformConst.Abilities.VOICE_CMD;
                        } else if (Integer.valueOf(uidStr) == Alert.STATUS.getShootType()) {
                            categories.add(Alert.STATUS.getShootAltType());
                            mSelectedAbility = PlatformConst.Abilities.VOICE_CMD;
                        } else if (Integer.valueOf(uidStr) == Alert.STATUS.getMotionPirType()) {
                            categories.add(Alert.STATUS.getMotionPirAltType());
                            mSelectedAbility = PlatformConst.Abilities.BATTERY_INFO;
                        }
                        // The label changes only when the row has a non-empty code.
                        cameraDynamic.setText(nameStr);
                        cameraDynamic.setCompoundDrawables(null, null, alertPullArrow, null);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            pageNum = 0;
            pullFooterRefresh(true);
        }
    }

    public void dismissPopupWindow() {
        isShowPopWindow = false;
    }

    /**
     * The share of the AI page's header scrolled away, from 0 (shown) to 1 (hidden): the empty
     * view's top margin shrinks from initialTopMargin to none as the list reaches the top.
     */
    public void onScrollProgress(float progress) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) emptyContainer.getLayoutParams();
        // Example: initialTopMargin 60px and progress 0.5 give 30px; any progress of 1 or more
        // gives 0.
        layoutParams.topMargin = (int) (initialTopMargin * (1 - Math.min(1, progress)));
        emptyContainer.setLayoutParams(layoutParams);
    }

    /**
     * Callbacks to the hosting screen for the edit button, the edit bar, the choose-all toggle,
     * filter taps and selection counts.
     */
    public interface ChildFragmentCallback {
        void childFragmentShowEditButton();

        void showAlertEdit();

        void hideAlertEdit();

        void setAlertAllChooseEnable(boolean bAll);

        void selectClick();

        void selectedData(int deleteTotal, int alertTotal);
    }

    /**
     * Picks a popup row from code; onItemClick never reads the view argument, so a row that is not
     * laid out does not matter.
     */
    public void itemClick(int position) {
        onItemClick(cameraTypeList, cameraTypeList.getChildAt(position), position, typeAdapter.getItemId(position));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Renders typeList for either mode, highlighting the row stored as cameraTypeIndex or
     * cameraDynamicIndex depending on isCameraType.
     */
    private final class TypeAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private int selectedIndex = 0;

        public TypeAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return typeList.size();
        }

        @Override
        public Object getItem(int position) {
            return typeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String name = typeList.get(position).first;
            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.alert_dynamic_item, null);
                holder.text = (TextView) convertView.findViewById(R.id.itemNickname);
                holder.arrow = (ImageView) convertView.findViewById(R.id.itemSelectedArrow);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The selected row is read again on every bind, so switching mode between camera and
            // activity re-highlights correctly after notifyDataSetChanged.
            if (isCameraType) {
                selectedIndex = cameraTypeIndex;
            } else {
                selectedIndex = cameraDynamicIndex;
            }

            holder.text.setText(name);
            if (selectedIndex == position) {
                holder.text.setTextColor(getResources().getColor(R.color.color_61ADFD));
                holder.arrow.setVisibility(View.VISIBLE);
            } else {
                holder.text.setTextColor(getResources().getColor(R.color.black80));
                holder.arrow.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

    private final class ViewHolder {
        public TextView text;
        public ImageView arrow;
    }

    /**
     * Sizes the list to show every row without scrolling: n rows of 50dp plus n - 1 divider lines
     * of 1dp. Example at 2 px per dp with 3 rows: 3*100 + 2*2 = 304px.
     */
    private void resetCameraTypeListParams() {
        int struckLineHeight = getResources().getDimensionPixelSize(R.dimen.height_1dp);
        int listHeight = getResources().getDimensionPixelSize(R.dimen.height_50dp) * typeList.size() + (typeList.size() - 1) * struckLineHeight;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listHeight);
        cameraTypeList.setLayoutParams(layoutParams);
    }

    private final class FooterLoadScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Loads the next page when the list can no longer scroll down, holds more than one
            // child (the header counts as one), and the day is not used up.
            if (recyclerView.getChildCount() > 1 && !isBeforeDay && !recyclerView.canScrollVertically(1)) {
                pullFooterRefresh(true);
            }
        }
    }

    private final class HeaderRefreshListener implements AlertPullToRefresh.OnHeaderRefreshListener {

        @Override
        public void onHeaderRefresh(AlertPullToRefresh view) {
            // Work is posted 100 ms later. The window moves to the day adjacent to the calendar's
            // selected day in the direction that `true` selects, and deviceMap is refilled before
            // the request.
            alertPullToRefresh.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pageNum = 0;
                    endMillionSeconds = AppDateUtil.parseDateTimeCompact(AppDateUtil.getAdjacentDayKey(true, mCalendarView.getSelectedDate()) + CALENDAR_END_TIME);
                    startMillionSeconds = AppDateUtil.parseDateTimeCompact(AppDateUtil.getAdjacentDayKey(true,  mCalendarView.getSelectedDate()) + CALENDAR_START_TIME);
                    getCameraDevice();
                    pullHeaderRefresh();
                }
            }, 100);
        }
    }

    private final class FooterRefreshListener implements AlertPullToRefresh.OnFooterRefreshListener {

        @Override
        public void onFooterRefresh(AlertPullToRefresh view) {
            alertPullToRefresh.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // When the current day is used up, a footer pull restarts at page 0 on the day
                    // adjacent to the selection in the direction that `false` selects; otherwise
                    // it just asks for the next page of the same day.
                    if (isBeforeDay) {
                        pageNum = 0;
                        isFilterAlert = true;
                        endMillionSeconds = AppDateUtil.parseDateTimeCompact(AppDateUtil.getAdjacentDayKey(false, mCalendarView.getSelectedDate()) + CALENDAR_END_TIME);
                        startMillionSeconds = AppDateUtil.parseDateTimeCompact(AppDateUtil.getAdjacentDayKey(false, mCalendarView.getSelectedDate()) + CALENDAR_START_TIME);
                    }
                    pullFooterRefresh(true);
                }
            }, 100);
        }
    }

    private final class HeaderTextUpdateListener implements AlertPullToRefresh.OnHeaderUpdateTextListener {
        @Override
        public void onHeaderUpdateText() {
            // The "update" header text is shown only while the window starts at the start of
            // today.
            if (startMillionSeconds == AppDateUtil.parseDateTimeCompact(AppDateUtil.getTodayCompact() + CALENDAR_START_TIME)) {
                alertPullToRefresh.setmHeaderTextId(R.string.alert_refresh_update_header_text);
            } else {
                alertPullToRefresh.setmHeaderTextId(R.string.alert_refresh_header);
            }
        }
    }

    /**
     * Null data counts as 0 items. The lists are cleared before the subclass appends, so page 0
     * replaces and later pages add.
     */
    protected void onSuccessUpdateView(List<T> datas) {
        AntsLog.d(TAG, "onSuccessUpdateView pageNum:" + pageNum);
        int dataSize = datas == null ? 0 : datas.size();
        if (pageNum == 0) {
            alertList.clear();
            myAlertList.clear();
        }

        updateViewWhenRequestDataSuccess(datas);

        if (isFilterAlert) {
            isFilterAlert = false;
            cameraListView.scrollToPosition(0);
        }
        // Label and calendar follow endMillionSeconds, so after a step to another day they show
        // the day that was actually loaded.
        cameraCurrentTime.setText(AppDateUtil.formatMonthDay(endMillionSeconds));
        mCalendarView.setSelectedDate(AppDateUtil.toCalendarDay(endMillionSeconds));

        changedPullRefresh(dataSize);
        showEmptyView();
    }

    /**
     * Example with PageSize 20: 12 items set isBeforeDay and enable the footer pull so it can step
     * to the adjacent day; 20 items clear it and disable the footer pull, leaving scroll-to-bottom
     * to load the next page.
     */
    private void changedPullRefresh(int dataSize) {
        if (dataSize < PageSize) {
            isBeforeDay = true;
            alertPullToRefresh.setIsFooterLoad(true);
        } else {
            isBeforeDay = false;
            alertPullToRefresh.setIsFooterLoad(false);
        }
    }

    /**
     * With items, the cloud tip and empty view are hidden. Without items, the subclass adjusts the
     * empty view before it is shown. The host is asked to show the edit button either way.
     */
    protected void showEmptyView() {
        if (alertList.size() > 0) {
            cloudTipView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        } else {
            understandFeatureText.setVisibility(View.GONE);
            alertNoMessageText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.message_zzz, 0, 0);
            handleEmptyView();
            emptyView.setVisibility(View.VISIBLE);
        }
        if (null != mCallback) {
            mCallback.childFragmentShowEditButton();
        }
        cameraListView.invalidate();
        cameraListView.requestLayout();
    }
}
