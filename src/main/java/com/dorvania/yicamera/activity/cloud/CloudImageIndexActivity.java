/*
 * Lists a camera's cloud images in a sticky-header grid and hands a chosen image's timestamp back
 * to the caller. onCreate reads the uid, the model and a comma-separated list of alert times from
 * the intent. It derives a query window from the device's retention days and runs a first query.
 * Every result passes through removeOutOfRangeItems before it reaches videoList, the same list the
 * adapter holds. Pulling down adds newer images and pulling up adds older ones, picking a day in
 * the calendar popup replaces the list with that day's images, and scrolling keeps the date label
 * and calendar in step with the top item.
 */
package com.dorvania.yicamera.activity.cloud;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.camera.setting.alarm.CameraAlarmNotifyActivity;
import com.dorvania.yicamera.adapter.CloudImageIndexAdapter;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.AlertSwitchInfo;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.YiEvent;
import com.syvolin.cloud.newCloud.bean.CloudImageInfo;
import com.dorvania.yicamera.manager.DeviceManager;
import com.dorvania.yicamera.manager.CloudImageRepository;
import com.dorvania.yicamera.http.api.AlarmQuery;
import com.dorvania.yicamera.http.api.ResponseCallback;
import com.dorvania.yicamera.listener.ResultCallback;
import com.dorvania.yicamera.sticky.gridview.StickyGridHeadersGridView;
import com.dorvania.yicamera.util.TimeUtils;
import com.dorvania.yicamera.view.AlertPullToRefresh;
import com.dorvania.yicamera.view.CameraPopupWindow;
import com.syvolin.alertmodel.AlertRepo;
import com.syvolin.base.ui.DialogClickListener;
import com.syvolin.base.ui.DialogView;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.babycam.calendar.CalendarDay;
import com.syvolin.base.view.calendar.MaterialCalendarView;
import com.syvolin.base.view.calendar.OnDateChangedListener;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CloudImageIndexActivity extends SimpleBarRootActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    /**
     * Same list instance the adapter was built with, so changes here show only after
     * adapter.notifyDataSetChanged(). It is kept newest first: the header loader treats index 0 as
     * the newest image and the footer loader treats the last index as the oldest.
     */
    private List<CloudImageInfo> videoList;
    private CloudImageIndexAdapter adapter;
    private AlertPullToRefresh pullToRefresh;
    private CameraPopupWindow datePopup;
    private MaterialCalendarView calendarView;
    private StickyGridHeadersGridView gridView;
    private TextView dateText;
    private TextView openAlertView;
    private TextView emptyDesView;
    private TextView filterLengthView;
    private View emptyLayout;
    private String uid,deviceSerial, model;
    private DeviceInfo  deviceInfo;
    /**
     * Query bounds in seconds, unlike the millisecond image and alert timestamps.
     * computeQueryRange sets them once, and they stay the outer limits for the header and footer
     * loads.
     */
    private long selectStartTime, selectEndTime;
    /**
     * cloudRetainDays is the device's storage days plus one, or 31 when that gives 1 or less.
     * filterDays is the header length passed to the adapter and toggles between 6 and 1.
     */
    private int cloudRetainDays, filterDays;
    /**
     * Stays false until the alert-switch request succeeds with "1". It only affects which empty
     * message the first query shows.
     */
    private boolean isSwitchOn;
    /**
     * Alert times from the intent in milliseconds. alertDateStrList holds the same times formatted
     * as event dates, index for index.
     */
    private List<Long> alertTimestampList;
    private List<String> alertDateStrList;

    /**
     * Wraps the calendar layout in a full-screen popup. A touch that reaches the root view's
     * listener dismisses it, and returning false leaves the touch unconsumed.
     */
    private CameraPopupWindow createDatePopup(View view) {
        CameraPopupWindow popupWindow = new CameraPopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.popAlertAnimation);
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.dismiss();
                return false;
            }
        });
        return popupWindow;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dateTextView:
                // Alert days are recomputed on every open, so the marks follow the current device
                // record and repositories.
                initAlertDataCalendar();
                datePopup.showAsDropDown(titleBar);
                break;
            case R.id.cloudImageOpenAlert:
                if (deviceInfo.isOnline) {
                    // Reuses the launching intent, so the uid and the other extras received here
                    // go along to the notification settings. Request code 4012 is matched in
                    // onActivityResult.
                    Intent intent = getIntent();
                    intent.setClass(CloudImageIndexActivity.this, CameraAlarmNotifyActivity.class);
                    intent.putExtra("cloudImageIndexChangeSwitch", true);
                    startActivityForResult(intent, 4012);
                } else {
                    // An offline device only gets an informational dialog, and both buttons just
                    // close it.
                    getHelper().showDialog(R.string.offline_hint, R.string.know, new DialogClickListener() {
                        @Override
                        public void onDialogLeftBtnClick(DialogView dialogView) {
                        }

                        @Override
                        public void onDialogRightBtnClick(DialogView dialogView) {
                        }
                    });
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_image_index);
        setTitle(R.string.cloud_image_index_title);
        addTextMenu(R.id.filterLength, R.string.cloud_image_index_filter1);
        videoList = new ArrayList<CloudImageInfo>();
        filterDays = 6; // now filter 1H 6H
        alertTimestampList = new ArrayList<Long>();
        alertDateStrList = new ArrayList<String>();
        filterLengthView = (TextView) findView(R.id.filterLength);
        dateText = (TextView) findView(R.id.dateTextView);
        emptyDesView = (TextView) findView(R.id.cloudImageEmptyDes);
        openAlertView = (TextView) findView(R.id.cloudImageOpenAlert);
        gridView = (StickyGridHeadersGridView) findView(R.id.cloudImageGridView);
        emptyLayout = findView(R.id.cloudImageEmptyLayout);
        // The adapter gets filterDays as its header length and shares videoList.
        adapter = new CloudImageIndexAdapter(CloudImageIndexActivity.this, filterDays, videoList);
        gridView.setAdapter(adapter);
        pullToRefresh = (AlertPullToRefresh) findView(R.id.cloudImagePullToRefresh);
        pullToRefresh.setmHeaderTextId(R.string.cloud_image_index_header_title);
        pullToRefresh.setmFooterTextId(R.string.cloud_image_index_footer_title);
        pullToRefresh.setIsFooterLoad(true);
        pullToRefresh.setOnHeaderRefreshListener(new HeaderRefreshListener());
        pullToRefresh.setOnFooterRefreshListener(new FooterRefreshListener());
        // popup
        dateText.setText(TimeUtils.formatDate(System.currentTimeMillis()));
        View view = getLayoutInflater().inflate(R.layout.alert_calendar_popupwindow, null);
        calendarView = (MaterialCalendarView) view.findViewById(R.id.calendarView);
        datePopup = createDatePopup(view);
        calendarView.setShowOtherDates(true);
        // Days after today cannot be picked.
        calendarView.setMaximumDate(TimeUtils.toCalendarDay(System.currentTimeMillis()));
        calendarView.setOnDateChangedListener(new DateChangedListener());
        dateText.setOnClickListener(this);
        openAlertView.setOnClickListener(this);
        gridView.setOnItemClickListener(CloudImageIndexActivity.this);
        gridView.setOnScrollListener(CloudImageIndexActivity.this);
        // init cloud alert time stamp
        Intent intent = getIntent();
        model = intent.getStringExtra("model");
        uid = intent.getStringExtra("uid");
        String cloudImageIndexVideoTimeStamp = intent.getStringExtra("cloudImageIndexVideoTimeStamp");
        // Each comma-separated entry is a count of seconds and must parse as a long, otherwise
        // Long.valueOf throws. For example, "1700000000" becomes 1700000000000 ms, stored with its
        // formatted date string.
        if (!TextUtils.isEmpty(cloudImageIndexVideoTimeStamp)) {
            String[] strArr = cloudImageIndexVideoTimeStamp.split(",");
            for (int i = 0; i < strArr.length; i++) {
                long time = Long.valueOf(strArr[i]) * 1000;
                String dateStr = TimeUtils.formatToEventDateStyle(time);
                alertTimestampList.add(time);
                alertDateStrList.add(dateStr);
            }
        }
        deviceInfo = DeviceManager.getInstance().findDevice(uid);
        if (deviceInfo != null) {
            deviceSerial = deviceInfo.serial;
            cloudRetainDays = deviceInfo.cloudStorageDays + 1;
        }
        // Example: cloudStorageDays 7 gives 8. cloudStorageDays 0, or no device record, gives 1 or
        // less, which is replaced by 31.
        if (cloudRetainDays <= 1) {
            cloudRetainDays = 31;
        }
        loadAlertSwitch();
        // Order matters: computeQueryRange needs cloudRetainDays settled above, and the first
        // query needs the bounds it sets.
        computeQueryRange();
        queryCloudImages(true, selectStartTime, selectEndTime);
    }

    /**
     * Does nothing without a device record, and a failed request leaves isSwitchOn unchanged.
     */
    private void loadAlertSwitch() {
        if (deviceInfo != null) {
            AlarmQuery.getInstance(deviceInfo.getServerRegion()).getAlertSwitch(deviceInfo.deviceId, UserManager.getInstance().getUser().getUserAccount(), new ResponseCallback<AlertSwitchInfo>() {
                @Override
                public void onFailure(int errorId, Bundle ext) {
                }

                @Override
                public void onSuccess(int resultId, AlertSwitchInfo callback) {
                    isSwitchOn = "1".equals(callback.alertSwitch);
                }
            });
        }
    }

    /**
     * Keeps only images whose millisecond timestamp falls within 24 hours after some alert time,
     * both ends inclusive, and removes nothing when there are no alert times. Example: an alert at
     * 1,700,000,000,000 keeps an image at 1,700,050,000,000 (50,000,000 ms later). It drops one at
     * 1,700,090,000,000, which is past the 86,400,000 ms window.
     */
    private void removeOutOfRangeItems(List<CloudImageInfo> list) {
        if (alertTimestampList.isEmpty()) {
            return;
        }
        int i = 0;
        while (i < list.size()) {
            boolean isOutOfRange = true;
            CloudImageInfo cloudVideoInfo = list.get(i);
            for (long timestamp : alertTimestampList) {
                // each alert timestamp covers the following 24 hours
                if (cloudVideoInfo.timestamp >= timestamp && cloudVideoInfo.timestamp <= timestamp + 24L * 60L * 60L * 1000L) {
                    isOutOfRange = false;
                    break;
                }
            }
            // i advances only when an item stays, because a removal shifts the next item into slot
            // i.
            if (isOutOfRange) {
                list.remove(cloudVideoInfo);
            } else {
                i++;
            }
        }
    }

    @Override
    public void onMenuItemClick(View v) {
        // Flips filterDays between 6 and 1. The label shows the other choice, so while 1 is active
        // it offers filter6 and the reverse. Only the adapter's headers change; no new query is
        // made.
        if (v.getId() == R.id.filterLength) {
            YiEvent yiEvent;
            if (filterDays == 6) {
                filterDays = 1;
                filterLengthView.setText(R.string.cloud_image_index_filter6);
                yiEvent = YiEvent.ChangeTo1H;
            } else {
                filterDays = 6;
                filterLengthView.setText(R.string.cloud_image_index_filter1);
                yiEvent = YiEvent.ChangeTo6H;
            }
            StatisticHelper.reportEvent(this, yiEvent.getValue());
            adapter.updateHeaderLength(filterDays);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the whole list with one query's results. isFirstQuery is true only for the onCreate
     * query and date picks pass false, so only the first empty result can show the empty-all
     * message and the open-alert button.
     */
    private void queryCloudImages(boolean isFirstQuery, long selectStartTime, long selectEndTime) {
        showLoading();
        CloudImageRepository.getInstance().queryImageList(uid, model, deviceSerial, selectStartTime, selectEndTime, 0, 80, cloudRetainDays, false, new ResultCallback<List<CloudImageInfo>>() {
            @Override
            public void onFailure() {
                dismissLoading();
            }

            @Override
            public void onSuccess(List<CloudImageInfo> callback) {
                dismissLoading();
                // Filtering runs on the callback list before it is copied into videoList.
                removeOutOfRangeItems(callback);
                videoList.clear();
                if (callback != null && !callback.isEmpty()) {
                    videoList.addAll(callback);
                    emptyLayout.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                    filterLengthView.setVisibility(View.VISIBLE);
                    findView(R.id.dateLayout).setVisibility(View.VISIBLE);
                } else {
                    // The empty-all message applies only to the first query while isSwitchOn is
                    // false. The open-alert button is shown only when webAlertSwitch is 0, and
                    // this branch does not hide it otherwise.
                    if (isFirstQuery && !isSwitchOn) {
                        emptyDesView.setText(R.string.cloud_image_index_empty_all);
                        filterLengthView.setVisibility(View.GONE);
                        findView(R.id.dateLayout).setVisibility(View.GONE);
                        if (deviceInfo != null && deviceInfo.webAlertSwitch == 0) {
                            // Web switch is off
                            openAlertView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        emptyDesView.setText(R.string.cloud_image_index_empty);
                        openAlertView.setVisibility(View.GONE);
                    }
                    emptyLayout.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AntsLog.d("CloudImageIndexActivity", "position:" + position);
        // The grid position indexes videoList directly. The chosen image's millisecond timestamp
        // goes back as CLOUD_SEEK_TIME, and the activity closes.
        CloudImageInfo videoInfo = videoList.get(position);
        Intent intent = new Intent();
        intent.putExtra("CLOUD_SEEK_TIME", videoInfo.timestamp);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * The window runs from cloudRetainDays days before today's start to the end of today, in
     * seconds. getTodayStart is divided by 1000, so it is taken as milliseconds, and 3600L keeps
     * the product in long. Example: cloudRetainDays 8 gives start = todayStart/1000 - 691,200 and
     * end = todayStart/1000 + 86,400.
     */
    private void computeQueryRange() {
        long currentTimeSec = TimeUtils.getTodayStart() / 1000;
        selectEndTime = currentTimeSec + 3600 * 24;
        selectStartTime = currentTimeSec - cloudRetainDays * 3600L * 24;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Guards against positions past the list. The top visible image sets both the date label
        // and the calendar selection.
        if (firstVisibleItem < videoList.size()) {
            CloudImageInfo videoInfo = videoList.get(firstVisibleItem);
            dateText.setText(TimeUtils.formatDate(videoInfo.timestamp));
            calendarView.setSelectedDate(TimeUtils.toCalendarDay(videoInfo.timestamp));
        }
    }

    /**
     * Loads only the picked day, with start and end in seconds at 00:00:00 and 23:59:59 of its
     * date string. selectStartTime and selectEndTime are not changed, so later header and footer
     * loads still use the full window.
     */
    private class DateChangedListener implements OnDateChangedListener {

        @Override
        public void onDateChanged(MaterialCalendarView widget, CalendarDay day) {
            if (day != null) {
                dateText.setText(day.getDisplayDate(false));
                long endTime = TimeUtils.parseTime((day.getDateString() + "235959")) / 1000;
                long startTime = TimeUtils.parseTime((day.getDateString() + "000000")) / 1000;
                datePopup.dismiss();
                AntsLog.d("CloudImageIndexActivity", "onDateChanged selectEndTime:" + endTime + ",selectStartTime:" + startTime);
                queryCloudImages(false, startTime, endTime);
            }
        }
    }

    /**
     * Pull-up handler that loads images older than the oldest one shown. It does nothing while the
     * list is empty, since there is no item to measure from.
     */
    private class FooterRefreshListener implements AlertPullToRefresh.OnFooterRefreshListener {

        @Override
        public void onFooterRefresh(AlertPullToRefresh refreshView) {
            if (videoList.isEmpty())
                return;
            // The end bound is one second before the oldest loaded image. Example: a last item at
            // 1,700,000,000,500 ms gives 1,699,999,999 s, while the start bound stays the window
            // start.
            long queryEndTime = videoList.get(videoList.size() - 1).timestamp / 1000 - 1;
            AntsLog.d("CloudImageIndexActivity", "onFooterRefresh :mQueryEndTime:" + queryEndTime+",queryStartTime:"+selectStartTime);
            CloudImageRepository.getInstance().queryImageList(uid, model, deviceSerial, selectStartTime, queryEndTime, 0, 80, cloudRetainDays, false,new ResultCallback<List<CloudImageInfo>>() {
                @Override
                public void onFailure() {
                    pullToRefresh.onFooterRefreshComplete();
                }

                @Override
                public void onSuccess(List<CloudImageInfo> callback) {
                    // The refresh indicator is stopped first on both success and failure.
                    pullToRefresh.onFooterRefreshComplete();
                    if (callback == null || callback.isEmpty())
                        return;
                    removeOutOfRangeItems(callback);
                    videoList.addAll(callback);
                    // Items are appended, then the whole list is re-sorted by CloudImageInfo's own
                    // ordering.
                    Collections.sort(videoList);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Marks alert days on the calendar. When getAlertDays2 gives no days, the existing marks are
     * left as they were.
     */
    private void initAlertDataCalendar() {
        List<String> dateList = getAlertDays2();
        if(dateList!=null&&dateList.size()>0) {
            CalendarDay[] alertCalendar = new CalendarDay[dateList.size()];
            for (int i = 0; i < dateList.size(); i++) {
                Date date = TimeUtils.parseDate(dateList.get(i));
                CalendarDay calendarDay = TimeUtils.toCalendarDay(date.getTime());
                alertCalendar[i] = calendarDay;
            }
            calendarView.setAlertCalendar(alertCalendar);
        }
        AntsLog.d("CloudImageIndexActivity", "initAlertDataCalendar days:" + dateList.toString());
    }

    /**
     * Builds the days to mark: alert-repository days not already in the cloud-day list, followed
     * by all cloud days. It then drops any day absent from the intent's alertDateStrList. Example:
     * alert days [A,B], cloud days [B,C] and intent dates [B] give [A,B,C], then [B]. With no
     * intent dates the result is empty.
     */
    private List<String> getAlertDays2() {
        DeviceManager deviceManager = DeviceManager.getInstance();
        DeviceInfo deviceInfo = deviceManager.findDevice(uid);
        if(deviceInfo!=null){
            // Side effect: model is refreshed from the device record, and later image queries pass
            // it on.
            model = deviceInfo.model;
        }
        // Cloud storage counts as closed when findDevice returned null.
        boolean isStorageOpen = deviceInfo != null && deviceInfo.isCloudStorageOpen();
        List<String> inList = new ArrayList<>();
        inList.add(uid);
        List<Integer> typeList = CloudImageRepository.getInstance().getAlertTypes(isStorageOpen);
        List<String> daysList = AlertRepo.Companion.instance().getAlertDays(inList,typeList);
        List<String> cloudList = CloudImageRepository.getInstance().getCloudDays(uid);
        List<String> resultList;
        if(daysList.isEmpty()){
            resultList = cloudList;
        }else if(!cloudList.isEmpty()){
            resultList =new ArrayList<>();
            for(String day:daysList){
                if(cloudList.contains(day)){
                    continue;
                }
                resultList.add(day);
            }
            resultList.addAll(cloudList);
        }else{
            resultList = daysList;
        }

        // The index advances only when a day is kept, since remove(i) shifts the rest down.
        for(int i=0;i<resultList.size();){
            if(!alertDateStrList.contains(resultList.get(i))){
                resultList.remove(i);
            }else{
                i++;
            }
        }
        return resultList;

    }

    /**
     * Pull-down handler that loads images newer than the newest one shown. Start is one second
     * after item 0 and end is the window end. Results are prepended without re-sorting, and
     * nothing happens on an empty list.
     */
    private class HeaderRefreshListener implements AlertPullToRefresh.OnHeaderRefreshListener {

        @Override
        public void onHeaderRefresh(AlertPullToRefresh refreshView) {
            if (videoList.isEmpty())
                return;
            long mQueryStartTime = videoList.get(0).timestamp / 1000 + 1;
            AntsLog.d("CloudImageIndexActivity", "onHeaderRefresh :queryEndTime:" + selectEndTime + ",mQueryStartTime:" + mQueryStartTime);
            CloudImageRepository.getInstance().queryImageList(uid, model, deviceSerial, mQueryStartTime, selectEndTime, 0, 80, cloudRetainDays, true,new ResultCallback<List<CloudImageInfo>>() {
                @Override
                public void onFailure() {
                    pullToRefresh.onHeaderRefreshComplete();
                }

                @Override
                public void onSuccess(List<CloudImageInfo> callback) {
                    pullToRefresh.onHeaderRefreshComplete();
                    if (callback == null || callback.isEmpty())
                        return;
                    removeOutOfRangeItems(callback);
                    videoList.addAll(0, callback);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticHelper.reportPageDuration(this, YiEvent.ThumbnailListPvuvstay, pageDuration);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the notification-settings launch with request 4012 is handled. When it reports the
        // switch opened, the empty view drops the prompt and shows the plain empty message.
        if (requestCode == 4012 && resultCode == Activity.RESULT_OK && data != null) {
            if (data.getBooleanExtra("cloudImageIndexOpenSwitch", false)) {
                emptyDesView.setText(R.string.cloud_image_index_empty);
                openAlertView.setVisibility(View.GONE);
            }
        }
    }

}
