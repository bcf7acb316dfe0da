/*
 * Lets the user edit a list of recording time periods for a camera and returns the edited list to
 * the caller as JSON. Each period is an hour range that either repeats on chosen weekdays or runs
 * on a single date. initData turns the "Timeperiods" extra, or the older alert extras, into
 * AlertTimeInfo entries in alertTimeInfos, and AlertTimeAdapter renders them. Tapping add or a row
 * fills the shared fields currentPos, start, end and currentAlertIndex, then opens a bottom popup
 * with two hour wheels. Saving reads the wheels into addOrUpdateAlertTimeItem, and choosing repeat
 * days goes through another activity under request code 2010. Back or navigation serialises the
 * list, maps end hour 0 back to 24 and finishes with RESULT_OK.
 */
package com.dorvania.yicamera.activity.camera.setting;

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
import com.dorvania.yicamera.activity.camera.setting.alarm.CameraAlarmDateChooseActivity;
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
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraTimerVideoCustomActivity extends SimpleBarRootActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    @SuppressWarnings("HardCodedStringLiteral")
    private static final String TAG = "CameraAlarmCustomizeActivity";
    /**
     * Becomes currentAlertIndex whenever the add button opens the popup.
     */
    private static final String CUSTOMIZED_ALERT_DATE_INDEX = "2,3,4,5,6";//布撤防日期（"1"表示周日，"7"表示周六，默认周一至周五）

    /**
     * Backing list for the adapter; row positions, currentPos and deleteItem indexes all refer to
     * the same positions in it.
     */
    private List<AlertTimeInfo> alertTimeInfos = new ArrayList<>();
    private ListView customizeListView;
    private TextView addCustomizeAlarm;
    private TextView tvTimeTitle;
    private AlertTimeAdapter adapter;
    private PopupWindow popupWindow;
    private WheelView wvStartTime;
    private WheelView wvEndTime;
    /**
     * The add button is visible only while the list size differs from this value.
     */
    private static final int CUSTOMIZED_ITEM_SIZE = 3;
    /**
     * Hour indexes (0-23) that showPopupWindow puts on the wheels: reset to 8 and 18 when adding,
     * copied from the tapped row when editing.
     */
    private int start = 8;
    private int end = 18;
    /**
     * Weekday labels read from resources and indexed by day number minus one in
     * getCurrentAlertDateText.
     */
    private String[] alertDates;
    /**
     * Comma-separated day numbers for the period being edited; null or empty marks a one-time
     * period.
     */
    private String currentAlertIndex;
    /**
     * -1 puts the popup in add mode; any other value is the index that save and delete act on.
     */
    private int currentPos = -1;    //用于标记当前修改哪一条记录
    private Button popDeleteAlertBtn;
    private TextView customizeSave;
    private TextView popAlertDateText;
    /**
     * Wheel labels for hours 0 through 23, so a wheel's item index is the hour itself.
     */
    private ArrayList<String> list;

    public static final int PAGE_DEFAULT = 0;
    public static final int PAGE_SCENE = 1;
    private int pageType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_timer_video_custom);
        setTitle(R.string.cameraSetting_record_plan);
        addCustomizeAlarm = (TextView) findViewById(R.id.addCustomizeAlarm);
        tvTimeTitle = findView(R.id.tvTimeTitle);
        customizeListView = (ListView) findViewById(R.id.customizeListView);
        // Must be loaded before initData, because building repeat-day labels indexes this array.
        alertDates = getResources().getStringArray(R.array.alert_calendar_time);
        initData();
        adapter = new AlertTimeAdapter();
        customizeListView.setAdapter(adapter);
        customizeListView.setOnItemClickListener(this);
        customizeListView.setOnItemLongClickListener(this);
        // Hidden when exactly three periods were loaded.
        addCustomizeAlarm.setVisibility(alertTimeInfos.size() != CUSTOMIZED_ITEM_SIZE ? View.VISIBLE : View.GONE);
        addCustomizeAlarm.setOnClickListener(this);
        // Built last but before any click can arrive, since onClick and showPopupWindow use the
        // popup's views.
        initPopupWindow();
    }

    /**
     * Rebuilds alertTimeInfos from the intent; a JSON parse failure is printed and keeps only the
     * entries built before it.
     */
    private void initData() {
        alertTimeInfos = new ArrayList<>();
        String timePeriods = getIntent().getStringExtra("Timeperiods");
        AntsLog.d(TAG, "timePeriods : " + (timePeriods == null ? "null" : timePeriods));
        if (!TextUtils.isEmpty(timePeriods)) {
            try {
                JSONArray jsonArray = new JSONArray(timePeriods);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    // Objects lacking either time key are skipped silently.
                    if(jsonObject.has("starttime") &&
                            jsonObject.has("endtime")) {
                        AlertTimeInfo alertTimeInfo = new AlertTimeInfo();
                        alertTimeInfo.startTime = jsonObject.optInt("starttime");
                        alertTimeInfo.endTime = jsonObject.optInt("endtime");
                        // 结束时间 24 点在本页以 0 表示
                        if (alertTimeInfo.endTime == 24) {
                            alertTimeInfo.endTime = 0;
                        }
                        alertTimeInfo.repeatDay = jsonObject.optString("repeatday");
                        String onceDay = jsonObject.optString("onceday");
                        // Without onceday the period repeats, and its label comes from
                        // getCurrentAlertDateText, which reads currentAlertIndex, so that field is
                        // set first as a side effect. Otherwise the one-time date string itself is
                        // the label.
                        if (TextUtils.isEmpty(onceDay)) {
                            currentAlertIndex = alertTimeInfo.repeatDay;
                            alertTimeInfo.dateText = getCurrentAlertDateText();
                        } else {
                            alertTimeInfo.dateText = onceDay;
                        }
                        alertTimeInfo.enable = jsonObject.optBoolean("enable");
                        // Runs after 24 has become 0, so isDateOverDue treats 0 as the end of the
                        // day.
                        alertTimeInfo.overdue = isDateOverDue(alertTimeInfo.repeatDay, alertTimeInfo.dateText, alertTimeInfo.endTime);
                        alertTimeInfos.add(alertTimeInfo);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // With no period list, alertFlag "2" describes a single daily period from
            // alertStartTime to alertEndTime, defaulting to 8 and 18.
            String alertFlag = getIntent().getStringExtra("alertFlag");
            if (!TextUtils.isEmpty(alertFlag) && alertFlag.equals("2")) {
                currentAlertIndex = "1,2,3,4,5,6,7";
                int alertStartTime = getIntent().getIntExtra("alertStartTime", 8);
                int alertEndTime = getIntent().getIntExtra("alertEndTime", 18);
                // A start hour of 0 yields no entries at all.
                if (alertStartTime == 0) return;
                // A range crossing midnight is split into two daily entries. For example, start 22
                // and end 6 give 22-0 (0 meaning midnight) and 0-6; equal hours such as 9 and 9
                // give 9-0 and 0-9.
                if (alertStartTime >= alertEndTime) {
                    addAlertTimeInfo(alertStartTime, 0, getCurrentAlertDateText(), "1,2,3,4,5,6,7");
                    addAlertTimeInfo(0, alertEndTime, getCurrentAlertDateText(), "1,2,3,4,5,6,7");
                } else {
                    addAlertTimeInfo(alertStartTime, alertEndTime, getCurrentAlertDateText(), "1,2,3,4,5,6,7");
                }
            }
        }
    }


    /**
     * The popup is built once and reused for both add and edit. Its buttons route to this
     * activity's onClick.
     */
    @SuppressWarnings("ResourceType")
    private void initPopupWindow() {
        View popView = getLayoutInflater().inflate(R.layout.pop_setting_alarm_time_international, null);
        wvEndTime = (WheelView) popView.findViewById(R.id.wwEndTime);
        wvStartTime = (WheelView) popView.findViewById(R.id.wwStartTime);
        popView.findViewById(R.id.customizeCancel).setOnClickListener(this);
        popView.findViewById(R.id.custormRepeat).setOnClickListener(this);
        popView.findViewById(R.id.popDeleteAlertBtn).setOnClickListener(this);
        popDeleteAlertBtn = (Button) popView.findViewById(R.id.popDeleteAlertBtn);
        customizeSave = (TextView) popView.findViewById(R.id.customizeSave);
        popAlertDateText = (TextView) popView.findViewById(R.id.popAlertDateText);
        customizeSave.setOnClickListener(this);
        setAramTimeAdapter();
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.popAlarmAnimation);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores the 0.5 dimming set in showPopupWindow, however the popup closes.
                getHelper().setBackgroundAlpha(1f, false);
            }
        });
    }

    /**
     * Only one-time periods (empty repeatDay) can be overdue. A positive day count returns true. A
     * zero count compares hours: end 14 at 15:00 is overdue, at 13:00 it is not, and end 0 never
     * is. Negative counts return false.
     */
    private boolean isDateOverDue(String repeatDay, String date, int endTime) {
        if (TextUtils.isEmpty(repeatDay)) {
            int daysBetween = AppDateUtil.daysBetween(AppDateUtil.parseDateSlash(date), System.currentTimeMillis());
            if (daysBetween == 0) {
                int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                return endTime > 0 && endTime <= currentHour;
            } else if (daysBetween > 0) {
                return true;
            }
        }
        return false;
    }

    private void setAramTimeAdapter() {
        list = new ArrayList<>();
        // Exactly 24 labels, in order, so wheel positions map directly to hours.
        for (int hour = 0; hour < 24; hour++) {
            list.add(AppDateUtil.formatHourLabelShort(hour));
        }
        // Both wheels share one adapter, scroll cyclically and start at index 12 (list size / 2).
        ArrayWheelAdapter adapter = new ArrayWheelAdapter(this, list.toArray());
        wvEndTime.setViewAdapter(adapter);
        wvStartTime.setViewAdapter(adapter);
        wvEndTime.setCyclic(true);
        wvStartTime.setCyclic(true);
        wvEndTime.setCurrentItem(list.size() / 2);
        wvStartTime.setCurrentItem(list.size() / 2);
    }

    private void setCurrentAlarmTime(int startHour, int endHour) {
        wvStartTime.setCurrentItem(startHour);
        wvEndTime.setCurrentItem(endHour);
    }

    /**
     * Add mode hides delete and labels the days from currentAlertIndex; edit mode shows delete and
     * the entry's stored label.
     */
    private void showPopupWindow() {
        String tipDate;
        if (currentPos == -1) {
            tipDate = getCurrentAlertDateText();
            popDeleteAlertBtn.setVisibility(View.GONE);
            customizeSave.setText(R.string.ok);
            popAlertDateText.setText(tipDate);
        } else {
            AlertTimeInfo alertTimeInfo = alertTimeInfos.get(currentPos);
            tipDate = alertTimeInfo.dateText;
            // A one-time entry shows the "never" text rather than its stored date, which matches
            // what getCurrentAlertDateText returns for empty day indexes.
            if (TextUtils.isEmpty(alertTimeInfo.repeatDay)) {
                tipDate = getString(R.string.camera_alarm_customize_never);
            }
            popDeleteAlertBtn.setVisibility(View.VISIBLE);
            customizeSave.setText(R.string.camera_alarm_customize_save);
            popAlertDateText.setText(tipDate);
        }
        getHelper().setBackgroundAlpha(0.5f, true);
        // Callers must set start and end before calling, because the wheels take their positions
        // from them.
        setCurrentAlarmTime(start, end);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Serves both the popup delete button and the long-press dialog. After any removal the add
     * button is shown again.
     */
    private void deleteItem(int index) {
        alertTimeInfos.remove(index);
        adapter.notifyDataSetChanged();
        addCustomizeAlarm.setVisibility(View.VISIBLE);
        if (popupWindow.isShowing()) popupWindow.dismiss();
    }

    /**
     * Builds the day label from currentAlertIndex. Seven entries give "everyday"; five entries
     * starting "2" and ending "6" give "workday"; exactly "1,7" gives "weekend". Anything else
     * joins the individual labels, so "2,4" becomes alertDates[1] + "," + alertDates[3].
     */
    private String getCurrentAlertDateText() {
        if (TextUtils.isEmpty(currentAlertIndex)) {
            return getString(R.string.camera_alarm_customize_never);
        } else {
            StringBuffer alertDate = new StringBuffer();
            String[] dates = currentAlertIndex.split(",");
            if (dates.length == 7) {
                alertDate.append(getString(R.string.camera_alarm_customize_everyday));
            } else if (dates.length == 5 && dates[0].equals("2") && dates[4].equals("6")) {
                alertDate.append(getString(R.string.camera_alarm_customize_workday));
            } else if (dates.length == 2 && dates[0].equals("1") && dates[1].equals("7")) {
                alertDate.append(getString(R.string.camera_alarm_customize_weekend));
            } else {
                for (String date : dates) {
                    if (!TextUtils.isEmpty(date)) {
                        int i = Integer.valueOf(date);
                        alertDate.append(alertDates[i - 1]).append(",");
                    }
                }
                // Removes the trailing comma left by the loop.
                if (alertDate.length() > 0) alertDate.deleteCharAt(alertDate.length() - 1);
            }
            return alertDate.toString();
        }
    }

    /**
     * Appends an entry that is enabled and not overdue; onceDay is stored as dateText, whether it
     * is a weekday label or a date. The caller is responsible for notifying the adapter.
     */
    private void addAlertTimeInfo(int startTime, int endTime, String onceDay, String repeatDay) {
        AlertTimeInfo alertTimeInfo = new AlertTimeInfo();
        alertTimeInfo.startTime = startTime;
        alertTimeInfo.endTime = endTime;
        alertTimeInfo.repeatDay = repeatDay;
        alertTimeInfo.dateText = onceDay;
        alertTimeInfo.enable = true;
        alertTimeInfo.overdue = false;
        alertTimeInfos.add(alertTimeInfo);
    }

    /**
     * For a one-time period the label is replaced by a computed date: today, or tomorrow if the
     * end hour has already been reached. At 15:00, choosing 9-14 gives tomorrow, while 9-0 gives
     * today because 0 means midnight.
     */
    private void addOrUpdateAlertTimeItem(int index, int startTime, int endTime, String onceDay, String repeatDay) {
        if (TextUtils.isEmpty(repeatDay)) {
            long currentDate = System.currentTimeMillis();
            Calendar calendar = Calendar.getInstance();
            AntsLog.d(TAG, "addAlertTimeItem mCurrentHour : " + calendar.get(Calendar.HOUR_OF_DAY) + ", mEndTime : " + endTime);
            if (endTime > 0 && endTime <= calendar.get(Calendar.HOUR_OF_DAY)) {
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                currentDate = calendar.getTimeInMillis();
            }
            onceDay = AppDateUtil.formatDateSlash(currentDate);
        }
        // Accepted only when start is before end or end is 0 (midnight). For example, 9-9 and
        // 14-10 are rejected, while 22-0 is accepted.
        if (startTime < endTime || endTime <= 0) {
            if (index == -1) {
                addAlertTimeInfo(startTime, endTime, onceDay, repeatDay);
                addCustomizeAlarm.setVisibility(alertTimeInfos.size() != CUSTOMIZED_ITEM_SIZE ? View.VISIBLE : View.GONE);
            } else {
                // Editing overwrites the row in place, re-enabling it and clearing overdue, since
                // the new date was just computed.
                AlertTimeInfo alertTimeInfo1 = alertTimeInfos.get(index);
                alertTimeInfo1.startTime = startTime;
                alertTimeInfo1.endTime = endTime;
                alertTimeInfo1.dateText = onceDay;
                alertTimeInfo1.repeatDay = repeatDay;
                alertTimeInfo1.enable = true;
                alertTimeInfo1.overdue = false;
            }
            adapter.notifyDataSetChanged();
        } else {
            // Confirming the dialog reopens the popup with the wheels reset to start and end, not
            // the rejected choice.
            getHelper().showMessageDialog(R.string.camera_alarm_customize_exceed_max, R.string.ok, new DialogButtonListener() {
                @Override
                public void onConfirm(SimpleDialogFragment fragment) {
                    showPopupWindow();
                }

                @Override
                public void onCancel(SimpleDialogFragment fragment) {

                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2010 matches the repeat-day request in onClick. A cancelled chooser leaves the previous
        // days and label as they were.
        if (requestCode == 2010 && resultCode == RESULT_OK) {
            if (data != null) {
                currentAlertIndex = data.getStringExtra("CustomizeAlertDateIndex");
                popAlertDateText.setText(getCurrentAlertDateText());
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Sets up the shared edit state for a new entry before the popup reads it.
            case R.id.addCustomizeAlarm:
                currentPos = -1;
                start = 8;
                end = 18;
                currentAlertIndex = CUSTOMIZED_ALERT_DATE_INDEX;
                showPopupWindow();
                break;
            case R.id.customizeSave:
                sureAlarmTime();
                break;
            case R.id.customizeCancel:
                if (popupWindow.isShowing()) popupWindow.dismiss();
                break;
            case R.id.custormRepeat:
                Intent intent = new Intent(CameraTimerVideoCustomActivity.this, CameraAlarmDateChooseActivity.class);
                intent.putExtra("CustomizeAlertDateIndex", currentAlertIndex);
                startActivityForResult(intent, 2010);
                break;
            case R.id.popDeleteAlertBtn:
                // Removes the row currently open in the popup.
                deleteItem(currentPos);
                break;
        }
    }

    /**
     * The wheel indexes are the hours, thanks to the 24 ordered labels. For repeating periods the
     * label text passed here is stored as-is.
     */
    private void sureAlarmTime() {
        if (popupWindow.isShowing()) popupWindow.dismiss();
        int startTime = wvStartTime.getCurrentItem();
        int endTime = wvEndTime.getCurrentItem();
        String onceDay = popAlertDateText.getText().toString();
        addOrUpdateAlertTimeItem(currentPos, startTime, endTime, onceDay, currentAlertIndex);
    }

    @Override
    public void onBackPressed() {
        // Back takes the same serialise-and-return path, so edits are always handed back.
        onNavigationIconClick(null);
    }

    /**
     * Hours are 0-23, and endTime 0 stands for 24. repeatDay is empty for one-time periods, and
     * dateText then holds the date; otherwise it holds the weekday label.
     */
    private class AlertTimeInfo {
        public int startTime;
        public int endTime;
        public boolean enable;
        public String dateText;
        public String repeatDay;
        public boolean overdue;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Loads the tapped row into the shared edit state that the popup and save use.
        currentPos = position;
        AlertTimeInfo alertTimeInfo = alertTimeInfos.get(position);
        start = alertTimeInfo.startTime;
        end = alertTimeInfo.endTime;
        currentAlertIndex = alertTimeInfo.repeatDay;
        showPopupWindow();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        getHelper().showConfirmDialog(R.string.camera_alarm_customize_delete, new DialogButtonListener() {
            @Override
            public void onConfirm(SimpleDialogFragment fragment) {
                deleteItem(position);
            }

            @Override
            public void onCancel(SimpleDialogFragment fragment) {

            }
        });
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    /**
     * Caches the row views so recycled rows skip the lookups.
     */
    private final class ViewHolder {
        public TextView titleView;
        public TextView subtitleView;
        public zjSwitch switchView;
        public LabelLayout labelLayout;
    }

    private final class AlertTimeAdapter extends BaseAdapter {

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

        /**
         * Recycled rows reuse their holder, but the switch listener is replaced on every bind so
         * it refers to the current info and position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final AlertTimeInfo info = alertTimeInfos.get(position);
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getApplication()).inflate(R.layout.item_camera_customize_alarm, null);
                holder.labelLayout = (LabelLayout) convertView.findViewById(R.id.alertTimeLayout);
                holder.titleView = holder.labelLayout.getTitleView();
                holder.subtitleView = holder.labelLayout.getSubtitleView();
                holder.switchView = (zjSwitch) holder.labelLayout.getIndicatorView();
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            boolean enable = info.enable;
            // Overdue rows display as off, but the stored enable flag is left unchanged.
            if (info.overdue) enable = false;
            String onceDay = info.dateText;
            if (TextUtils.isEmpty(info.repeatDay)) {
                // One-time dates are shortened: outside test mode by dropping the first five
                // characters, in test mode (for strings over ten characters) by joining characters
                // 8-9 with characters 4-6.
                if (!RuntimeFlags.testModeEnabled && info.dateText.length() > 5) {
                    onceDay = info.dateText.substring(5);
                } else if (info.dateText.length() > 10) {
                    onceDay = info.dateText.substring(8, 10) + info.dateText.substring(4, 7);
                }
            }
            holder.titleView.setText(AppDateUtil.formatHourLabelShort(info.startTime) + " - " + AppDateUtil.formatHourLabelShort(info.endTime));
            holder.subtitleView.setText(onceDay);
            holder.switchView.setChecked(enable);
            holder.labelLayout.setSelected(enable);
            final LabelLayout labelLayout = holder.labelLayout;
            holder.switchView.setOnSwitchChangedListener(new com.dorvania.yicamera.view.OnSwitchChangedListener() {
                @Override
                public void onSwitchChanged(zjSwitch v, boolean isOpen) {
                    info.enable = isOpen;
                    labelLayout.setSelected(isOpen);
                    // Turning an overdue row on re-saves it, which computes a fresh date and
                    // clears overdue; any other toggle only flips the flag.
                    if (info.overdue && isOpen) {
                        addOrUpdateAlertTimeItem(position, info.startTime, info.endTime, info.dateText, info.repeatDay);
                    }
                }
            });
            return convertView;
        }

    }

    /**
     * Writes times as strings, turning end 0 back into 24 (the reverse of initData). onceday is
     * empty for repeating entries. The result goes under the same "Timeperiods" key that initData
     * reads.
     */
    @Override
    public void onNavigationIconClick(View v) {
        JSONArray jsonArray = new JSONArray();
        for (AlertTimeInfo alertTimeInfo: alertTimeInfos) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.accumulate("starttime", String.valueOf(alertTimeInfo.startTime));
                int endTime = alertTimeInfo.endTime;
                if (endTime == 0) {
                    endTime = 24;
                }
                jsonObject.accumulate("endtime", String.valueOf(endTime));
                jsonObject.accumulate("enable", alertTimeInfo.enable);
                jsonObject.accumulate("repeatday", alertTimeInfo.repeatDay);
                if (TextUtils.isEmpty(alertTimeInfo.repeatDay)) {
                    jsonObject.accumulate("onceday", alertTimeInfo.dateText);
                } else {
                    jsonObject.accumulate("onceday", "");
                }
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        AntsLog.i("TAG", "array:" + jsonArray.toString());
        Intent data = new Intent();
        data.putExtra("Timeperiods", jsonArray.toString());
        setResult(RESULT_OK, data);
        this.finish();
    }
}
