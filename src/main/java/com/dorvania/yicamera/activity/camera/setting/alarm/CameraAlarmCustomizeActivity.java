/*
 * Lets the user edit a short list of hourly alert periods and returns the edited list as JSON. The
 * list arrives as the "Timeperiods" JSON extra; if that is missing and alertFlag is "2", it is
 * built from a single start/end pair. A tap on a row or on the add label copies values into the
 * shared fields currentPos, start, end and currentAlertIndex, then opens a bottom popup with two
 * cyclic 24-hour wheels. Saving runs sureAlarmTime and then addOrUpdateAlertTimeItem, which checks
 * the period and writes it into alertTimeInfos. Repeat days are chosen in
 * CameraAlarmDateChooseActivity as comma-separated 1-based indexes into alert_calendar_time. An
 * end hour of 24 is held internally as 0.
 */
package com.dorvania.yicamera.activity.camera.setting.alarm;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.region.RuntimeFlags;
import com.dorvania.yicamera.util.AppDateUtil;
import com.dorvania.yicamera.view.LabelLayout;
import com.dorvania.yicamera.view.zjSwitch;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.a.d;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定时告警
 */
public class CameraAlarmCustomizeActivity extends SimpleBarRootActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private static final String TAG = "CameraAlarmCustomizeActivity";
    /**
     * Default repeat indexes for a new period: five entries that start with "2" and end with "6",
     * so getCurrentAlertDateText shows it as the weekdays label.
     */
    private static final String CUSTOMIZED_ALERT_DATE_INDEX = "2,3,4,5,6";
    private List<AlertTimeInfo> alertTimeInfos = new ArrayList<>();
    private PopupWindow popupWindow;
    private Button popDeleteAlertBtn;
    private TimeAdapter adapter;
    private TextView addCustomizeAlarm, customizeSave;
    private WheelView wvStartTime, wvEndTime;
    private ListView customizeListView;
    private TextView popAlertDateText, tvTimeTitle;
    /**
     * start and end are the hours showPopupWindow loads into the wheels; currentPos is the row
     * being edited, and -1 means a new row is being added.
     */
    private int start = 8, end = 18, currentPos = -1;
    private ArrayList<String> list;
    private String[] alertDates;
    /**
     * Comma-separated 1-based day indexes shared by the popup, the date chooser and
     * getCurrentAlertDateText; an empty value marks a one-shot period.
     */
    private String currentAlertIndex;
    /**
     * The add label is hidden only when the row count equals this value exactly.
     */
    private static final int CUSTOMIZED_ITEM_SIZE = 3;

    // 页面二个flag标识位 1、默认，2、场景
    public static final int PAGE_DEFAULT = 0;
    public static final int PAGE_SCENE = 1;

    private int pageType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_alarm_customize);
        setTitle(R.string.cameraSetting_alert_period_customized);
        addCustomizeAlarm = (TextView) findViewById(R.id.addCustomizeAlarm);
        tvTimeTitle = findView(R.id.tvTimeTitle);
        customizeListView = (ListView) findViewById(R.id.customizeListView);

        // The page type only changes titles and labels; editing behaves the same on both pages.
        pageType = getIntent().getIntExtra("INTENT_FROM", PAGE_DEFAULT);
        if (pageType==PAGE_DEFAULT){
            setTitle(R.string.cameraSetting_alert_period_customized);
        }else {
            setTitle(R.string.camera_w10_PIR_scheduleCustom);
            tvTimeTitle.setText(R.string.camera_w10_PIR_scheduleCustom_3max);
            addCustomizeAlarm.setText(R.string.cameraSetting_Set_alarm_period_hint2);
        }


        // Must be loaded before initData, because getCurrentAlertDateText indexes into alertDates.
        alertDates = getResources().getStringArray(R.array.alert_calendar_time);

        // initData replaces alertTimeInfos, so it has to run before the adapter is created and
        // before the add-label visibility is computed.
        initData();

        adapter = new TimeAdapter();
        customizeListView.setAdapter(adapter);
        customizeListView.setOnItemClickListener(this);
        customizeListView.setOnItemLongClickListener(this);
        addCustomizeAlarm.setVisibility(alertTimeInfos.size() == CUSTOMIZED_ITEM_SIZE ? View.GONE : View.VISIBLE);
        addCustomizeAlarm.setOnClickListener(this);

        // The popup and its wheels are built once here and reused for both adding and editing.
        initPopupWindow();


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Copies the tapped row into the shared fields, so the wheels open on its hours and the
        // date chooser receives its repeat days.
        currentPos = position;
        AlertTimeInfo info = alertTimeInfos.get(position);
        start = info.startHour;
        end = info.endHour;
        currentAlertIndex = info.repeatDays;

        showPopupWindow();

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // Asks for confirmation before deleting; returning true consumes the long press, so no
        // item click follows it.
        getHelper().showConfirmDialog(R.string.camera_alarm_customize_delete_dialog, new DialogButtonListener() {
            @Override
            public void onPositive(SimpleDialogFragment dialog) {
                deleteItem(position);
            }

            @Override
            public void onNegative(SimpleDialogFragment dialog) {

            }
        });
        return true;
    }


    /**
     * For a one-shot period (empty repeatDays), the passed date is replaced with today, or with
     * tomorrow if the end hour has already passed. For example, with the clock at 15:xx and an end
     * hour of 14, the date moves to the next day. An end of 0 means midnight and is never moved.
     * Position -1 appends a row; any other position overwrites that row.
     */
    private void addOrUpdateAlertTimeItem(int position, int startTime, int endTime, String date, String repeatDays) {
        String showDateText = date;
        if (TextUtils.isEmpty(repeatDays)) {
            long day = System.currentTimeMillis();

            Calendar cal = Calendar.getInstance();
            AntsLog.d(TAG, "addAlertTimeItem mCurrentHour : " + cal.get(Calendar.HOUR_OF_DAY) + ", mEndTime : " + endTime);
            // endTime 0 stands for 24:00, so it never counts as already passed today.
            if (endTime > 0 && (endTime <= cal.get(Calendar.HOUR_OF_DAY))) {
                // 若结束时间比当前时间少,顺延一天
                cal.add(Calendar.DAY_OF_YEAR, 1);
                day = cal.getTimeInMillis();
            }

            showDateText = AppDateUtil.formatDateSlash(day);
        }

        // Only periods within one day are accepted, with midnight as an allowed end: 22 to 0
        // passes, while 10 to 10 or 18 to 8 is rejected.
        if (startTime >= endTime && endTime > 0) {
            getHelper().showSingleButtonDialog(R.string.cameraSetting_alert_period_notSupport, R.string.ok, new DialogButtonListener() {
                @Override
                public void onPositive(SimpleDialogFragment dialog) {
                    // Reopens the popup. Its wheels are preset from the start and end fields, not
                    // from the values that were rejected.
                    showPopupWindow();
                }

                @Override
                public void onNegative(SimpleDialogFragment dialog) {

                }
            });
            return;
        }


        //新增情况
        if (position == -1) {
            // No count check happens here; the add label is hidden below once the limit is
            // reached.
            addAlertTimeInfo(startTime, endTime, showDateText, repeatDays);
        } else {
            AlertTimeInfo infoSource = alertTimeInfos.get(position);
            infoSource.startHour = startTime;
            infoSource.endHour = endTime;
            infoSource.dateText = showDateText;
            infoSource.repeatDays = repeatDays;
            // An edited period is switched on and un-expired, so a one-shot period that was
            // re-dated shows as active again.
            infoSource.enabled = true;
            infoSource.expired = false;
        }


        adapter.notifyDataSetChanged();
        addCustomizeAlarm.setVisibility(alertTimeInfos.size() == CUSTOMIZED_ITEM_SIZE ? View.GONE : View.VISIBLE);

    }

    private void addAlertTimeInfo(int startTime, int endTime, String date, String repeatDays) {
        AlertTimeInfo info = new AlertTimeInfo();
        info.startHour = startTime;
        info.endHour = endTime;
        info.repeatDays = repeatDays;
        info.dateText = date;
        info.enabled = true;
        info.expired = false;
        alertTimeInfos.add(info);
    }


    private void deleteItem(int position) {
        alertTimeInfos.remove(position);
        adapter.notifyDataSetChanged();
        // After a row is removed, the list is below the limit again, so the add label is shown.
        addCustomizeAlarm.setVisibility(View.VISIBLE);
        // Deletion can start from the popup's delete button, in which case the popup is still open
        // and is closed here.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

    }

    private void initPopupWindow() {
        View view = getLayoutInflater().inflate(R.layout.pop_setting_alarm_time_international, null);
        wvEndTime = (WheelView) view.findViewById(R.id.wwEndTime);
        wvStartTime = (WheelView) view.findViewById(R.id.wwStartTime);
        view.findViewById(R.id.customizeCancel).setOnClickListener(this);
        view.findViewById(R.id.custormRepeat).setOnClickListener(this);
        view.findViewById(R.id.popDeleteAlertBtn).setOnClickListener(this);
        // Only shown in edit mode; see showPopupWindow.
        popDeleteAlertBtn = (Button) view.findViewById(R.id.popDeleteAlertBtn);
        customizeSave = (TextView) view.findViewById(R.id.customizeSave);
        popAlertDateText = (TextView) view.findViewById(R.id.popAlertDateText);
        customizeSave.setOnClickListener(this);

        setAramTimeAdapter();

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.popAlarmAnimation);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set together with outside-touchable, so touches outside the
        // popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Restores the dimming applied in showPopupWindow, whichever way the popup is closed.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                getHelper().setBackgroundAlpha(1f, false);
            }
        });
    }

    /**
     * Builds 24 hour labels, so a wheel index equals the hour from 0 to 23 and getCurrentItem can
     * be used directly as the hour. Both wheels share one adapter, are cyclic so 23 wraps to 0,
     * and start at item 12.
     */
    private void setAramTimeAdapter() {

        list = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            list.add(AppDateUtil.formatHourLabelShort(i));
        }

        d adapter = new d(this, list.toArray());

        // 设置WheelView适配器
        wvEndTime.a(adapter);
        wvStartTime.a(adapter);
        wvEndTime.setCyclic(true);
        wvStartTime.setCyclic(true);

        wvEndTime.setCurrentItem(list.size() / 2);
        wvStartTime.setCurrentItem(list.size() / 2);

    }

    private void setCurrentAlarmTime(int startIndex, int endIndex) {
        wvStartTime.setCurrentItem(startIndex);
        wvEndTime.setCurrentItem(endIndex);
    }

    /**
     * Reads currentPos, start, end and currentAlertIndex, so callers must set these first. Add
     * mode hides the delete button and shows the label built from the repeat indexes. Edit mode
     * shows the row's stored dateText, or the "never" label for a one-shot period.
     */
    private void showPopupWindow() {
        if (currentPos == -1) { //新增
            popDeleteAlertBtn.setVisibility(View.GONE);
            customizeSave.setText(R.string.ok);
            popAlertDateText.setText(getCurrentAlertDateText());
        } else {
            AlertTimeInfo info = alertTimeInfos.get(currentPos);
            String date = info.dateText;
            if (TextUtils.isEmpty(info.repeatDays)) {
                date = getString(R.string.system_never);
            }
            popDeleteAlertBtn.setVisibility(View.VISIBLE);
            customizeSave.setText(R.string.system_save);
            popAlertDateText.setText(date);
        }

        getHelper().setBackgroundAlpha(0.5f, true);
        // The wheels are reset on every opening, so values from an earlier session do not carry
        // over.
        setCurrentAlarmTime(start, end);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * The wheel indexes are taken as hours. The popup's date label is passed as the date, but for
     * one-shot periods addOrUpdateAlertTimeItem replaces it with a computed date.
     */
    private void sureAlarmTime() {//确定闹钟时间
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        int startIndex = wvStartTime.getCurrentItem();
        int endIndex = wvEndTime.getCurrentItem();
        String date = popAlertDateText.getText().toString();
        addOrUpdateAlertTimeItem(currentPos, startIndex, endIndex, date, currentAlertIndex);

    }


    /**
     * Each JSON object needs both starttime and endtime, otherwise it is skipped. dateText is the
     * repeat label when onceday is empty, and the onceday string otherwise. As a side effect,
     * currentAlertIndex ends up holding the repeat days of the last repeating entry. If a
     * JSONException occurs, the rows parsed before it are kept.
     */
    private void initData() {
        alertTimeInfos = new ArrayList<>();
        String timePeriods = getIntent().getStringExtra("Timeperiods");
        AntsLog.d(TAG, timePeriods == null ? "null" : timePeriods);
        if (!TextUtils.isEmpty(timePeriods)) {
            try {
                JSONArray timeJson = new JSONArray(timePeriods);
                for (int i = 0; i < timeJson.length(); i++) {
                    JSONObject itemJson = timeJson.optJSONObject(i);
                    if (itemJson.has("starttime") && itemJson.has("endtime")) {
                        AlertTimeInfo info = new AlertTimeInfo();
                        info.startHour = Integer.valueOf(itemJson.optInt("starttime"));
                        info.endHour = Integer.valueOf(itemJson.optInt("endtime"));
                        // Maps 24 to 0 so the hour fits the 0–23 wheel; onNavigationIconClick maps
                        // it back.
                        info.endHour = info.endHour == 24 ? 0 : info.endHour;
                        info.repeatDays = itemJson.optString("repeatday");
                        String onceday = itemJson.optString("onceday");
                        if (TextUtils.isEmpty(onceday)) {
                            currentAlertIndex = info.repeatDays;
                            info.dateText = getCurrentAlertDateText();
                        } else {
                            info.dateText = onceday;
                        }
                        info.enabled = itemJson.optBoolean("enable");
                        // Only one-shot periods can come out as expired; see isDateOverDue.
                        info.expired =  isDateOverDue(info.repeatDays, info.dateText, info.endHour);
                        alertTimeInfos.add(info);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Fallback when no JSON is given: with alertFlag "2", every-day periods are built from
            // alertStartTime and alertEndTime, which default to 8 and 18. A start of 0 adds
            // nothing. A period that wraps past midnight is split in two, for example 22 to 6
            // becomes 22–0 and 0–6.
            String alertFlag = getIntent().getStringExtra("alertFlag");
            if (!TextUtils.isEmpty(alertFlag) && alertFlag.equals("2")) {
                currentAlertIndex = "1,2,3,4,5,6,7";
                int startTime = getIntent().getIntExtra("alertStartTime", 8); // 开始时间
                int endTime = getIntent().getIntExtra("alertEndTime", 18);  // 结束时间
                if (startTime == 0) {
                    return;
                } else if (startTime >= endTime) {// 处理跨天的时间
                    currentAlertIndex = "1,2,3,4,5,6,7";
                    String date = getCurrentAlertDateText();
                    addAlertTimeInfo(startTime, 0, date, "1,2,3,4,5,6,7");
                    addAlertTimeInfo(0, endTime, date, "1,2,3,4,5,6,7");
                } else {
                    currentAlertIndex = "1,2,3,4,5,6,7";
                    String date = getCurrentAlertDateText();
                    addAlertTimeInfo(startTime, endTime, date, "1,2,3,4,5,6,7");
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
                case R.id.addCustomizeAlarm:
                    // A new period starts at 8 to 18 on weekdays, and currentPos -1 puts the popup
                    // into add mode.
                    currentPos = -1;
                    start = 8;
                    end = 18;
                    currentAlertIndex = CUSTOMIZED_ALERT_DATE_INDEX;
                    showPopupWindow();
                    break;
                case R.id.customizeCancel:
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    break;
                case R.id.customizeSave: // 确定定时告警相关的参数
                    sureAlarmTime();
                    break;
                case R.id.custormRepeat:
                    Intent aletDateIntent = new Intent(CameraAlarmCustomizeActivity.this, CameraAlarmDateChooseActivity.class);
                    // Sends the current indexes so the chooser opens preselected; the answer comes
                    // back in onActivityResult under request code 2010.
                    aletDateIntent.putExtra("CustomizeAlertDateIndex", currentAlertIndex);
                    startActivityForResult(aletDateIntent, 2010);
                    break;
                case R.id.popDeleteAlertBtn: // 删除定时告警
                    // Uses currentPos; the button is visible only in edit mode, so currentPos is a
                    // real row here.
                    deleteItem(currentPos);
                    break;
                default:
                    break;
            }
    }

    @Override
    public void onBackPressed() {
        // Back is routed through the navigation handler, so the edited list is always returned.
        onNavigationIconClick(null);
    }

    /**
     * Writes every row with starttime and endtime as strings, turning an end of 0 back into "24".
     * onceday holds the date only for one-shot periods and is empty otherwise. The expired flag is
     * not written. RESULT_OK is set even when nothing changed.
     */
    @Override
    public void onNavigationIconClick(View view) {
        JSONArray jsonArray = new JSONArray();
        for (AlertTimeInfo info : alertTimeInfos) {
            JSONObject itemJson = new JSONObject();
            try {
                itemJson.accumulate("starttime", String.valueOf(info.startHour));
                int endtime = info.endHour == 0 ? 24 : info.endHour;
                itemJson.accumulate("endtime", String.valueOf(endtime));
                itemJson.accumulate("enable", info.enabled);
                itemJson.accumulate("repeatday", info.repeatDays);
                if (TextUtils.isEmpty(info.repeatDays)) {
                    itemJson.accumulate("onceday", info.dateText);
                }else {
                    itemJson.accumulate("onceday", "");
                }
                jsonArray.put(itemJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent();
        intent.putExtra("Timeperiods", jsonArray.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the pending repeat indexes and the popup label are updated; the row itself changes
        // only when the user saves.
        if (requestCode == 2010 && resultCode == RESULT_OK && data != null) {
            currentAlertIndex = data.getStringExtra("CustomizeAlertDateIndex");
            popAlertDateText.setText(getCurrentAlertDateText());

        }
    }

    /**
     * Turns currentAlertIndex into display text. Empty gives "never", any 7 entries give "every
     * day", 5 entries from "2" to "6" give "weekdays", and exactly "1,7" gives "weekends".
     * Anything else joins day names, so "1,3" becomes alertDates[0] and alertDates[2] separated by
     * a comma.
     */
    private String getCurrentAlertDateText() {
        if (TextUtils.isEmpty(currentAlertIndex)) {
            return getString(R.string.system_never);
        }

        String[] dateInfo = currentAlertIndex.split(",");

        // 每天
        if (dateInfo.length == 7) {
            return getString(R.string.system_everyday);
        }

        // 工作日
        if (dateInfo.length == 5 && dateInfo[0].equals("2") && dateInfo[4].equals("6")) {
            return getString(R.string.system_weekdays);
        }

        // 周末
        if (dateInfo.length == 2 && dateInfo[0].equals("1") && dateInfo[1].equals("7")) {
            return getString(R.string.system_weekends);

        }

        StringBuffer sb = new StringBuffer();
        for (String date : dateInfo) {
            // Empty pieces, such as those left by a trailing comma, are skipped instead of being
            // parsed.
            if (!TextUtils.isEmpty(date)) {
                int index = Integer.valueOf(date);
                sb.append(alertDates[index - 1]);
                sb.append(",");

            }
        }

        if (sb.length() > 0) {
            // Removes the comma left after the last name.
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }


    /**
     * Binds rows straight from alertTimeInfos by position; any change to that list must be
     * followed by notifyDataSetChanged.
     */
    private final class TimeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return alertTimeInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return alertTimeInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            TimeViewHolder viewHolder = null;
            final AlertTimeInfo info = alertTimeInfos.get(position);
            if (convertView == null) {
                viewHolder = new TimeViewHolder();
                view = LayoutInflater.from(getApplication()).inflate(R.layout.item_camera_customize_alarm, null);
                viewHolder.labelLayout = (LabelLayout) view.findViewById(R.id.alertTimeLayout);
                viewHolder.titleView = viewHolder.labelLayout.getTitleView();
                viewHolder.subtitleView = viewHolder.labelLayout.getSubtitleView();
                viewHolder.switchView = (zjSwitch) viewHolder.labelLayout.getIndicatorView();
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (TimeViewHolder) view.getTag();
            }

            // An expired period is shown switched off, whatever its enabled flag says.
            boolean checked = info.enabled;
            if (info.expired) {
                checked = false;
            }
            String showDateText = info.dateText;
            // A one-shot period shows part of its date string: characters from index 5 onward
            // normally, or characters 8–10 followed by 4–7 in test mode. Either way, dateText must
            // be at least 10 characters long.
            if (TextUtils.isEmpty(info.repeatDays)) {
                if (!RuntimeFlags.testModeEnabled) {
                    showDateText = info.dateText.substring(5);
                } else {
                    showDateText = info.dateText.substring(8, 10) + info.dateText.substring(4, 7);
                }
            }

            viewHolder.titleView.setText(AppDateUtil.formatHourLabelShort(info.startHour) + " - " + AppDateUtil.formatHourLabelShort(info.endHour));
            viewHolder.subtitleView.setText(showDateText);
            viewHolder.switchView.setChecked(checked);
            viewHolder.labelLayout.setSelected(checked);


            final TimeViewHolder finalViewHolder = viewHolder;
            // The listener is set again on every bind because row views are recycled, so it always
            // captures the current row's info and position. Switching on an expired one-shot
            // period re-dates it through addOrUpdateAlertTimeItem, which also clears expired.
            viewHolder.switchView.setOnSwitchChangedListener(new com.dorvania.yicamera.view.OnSwitchChangedListener() {
                @Override
                public void onSwitchChanged(zjSwitch switchView, boolean isChecked) {
                    info.enabled = isChecked;
                    finalViewHolder.labelLayout.setSelected(isChecked);
                    if (info.expired && isChecked) {
                        addOrUpdateAlertTimeItem(position, info.startHour, info.endHour, info.dateText, info.repeatDays);
                    }
                }
            });


            return view;
        }

    }

    private final class TimeViewHolder {
        public LabelLayout labelLayout;
        public TextView titleView;
        public TextView subtitleView;
        public zjSwitch switchView;
    }

    /**
     * startHour is 0–23 and endHour is 0–23, where an end of 0 means 24:00. With empty repeatDays,
     * dateText is a calendar date; otherwise it is the repeat label.
     */
    private class AlertTimeInfo {
        public int startHour;
        public int endHour;
        public String repeatDays;
        public String dateText;
        public boolean enabled;
        public boolean expired;
    }

    /**
     * Only one-shot periods can be overdue. A date that is 0 days away is overdue once the current
     * hour reaches the end hour, and an end of 0 never is. A positive day count is always overdue,
     * and a negative one never is.
     */
    private boolean isDateOverDue(String repeatDays, String dateText, int endHour) {
        boolean overDue = false;
        if (TextUtils.isEmpty(repeatDays)) {
            long day = AppDateUtil.parseDateSlash(dateText);
            int days = AppDateUtil.daysBetween(day, System.currentTimeMillis());
            if (days == 0) {
                Calendar cal = Calendar.getInstance();
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                if (endHour > 0 && endHour <= hour) {
                    overDue = true;
                }
            } else if (days > 0) {
                overDue = true;
            }
        }
        return overDue;
    }
}
