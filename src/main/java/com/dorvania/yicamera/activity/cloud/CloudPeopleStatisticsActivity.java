/*
 * Shows a camera's people-counting settings and charts of its counts. onCreate reads the device
 * uid from the intent, connects the camera and starts two server requests. One loads the device's
 * settings into algoInfo and refreshes the switch and rows through updateViews. The other stores
 * timestamped counts in the static algoData, folds them into daily totals in dayMonthDate and
 * draws hourly, weekly and monthly charts through updateCharts. Turning the feature on or changing
 * its time window goes through other screens (requests 4002 and 4003), and every change ends in
 * setAlgoParamToServerAndTriggerDevice, which adopts new settings only after the server accepts
 * them.
 */
package com.dorvania.yicamera.activity.cloud;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.activity.WebViewActivity;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.DeviceServerInfo;
import com.dorvania.yicamera.bean.ServerDeviceInfoPeopleStatistics;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.util.AppDateUtil;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.view.LabelLayout;
import com.dorvania.yicamera.view.ScrollableViewPager;
import com.dorvania.yicamera.view.zjSwitch;
import com.github.mikephil.charting.b.j;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.d.b.a_2;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.b_2;
import com.github.mikephil.charting.data.l;
import com.github.mikephil.charting.h.i;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Acts as its own click, radio-group and switch listener; initViews attaches all three, and the
 * two popup buttons also route their clicks into onClick.
 */
public class CloudPeopleStatisticsActivity extends SimpleBarRootActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, com.dorvania.yicamera.view.OnSwitchChangedListener {
    private static final String TAG = "CloudPeopleStatisticsActivity";
    /**
     * Sent as the string "1" to queryDeviceMetadata to choose which metadata the server returns.
     */
    private static final int ALGO_TYPE_PEOPLE_STATISTICS = 1;
    /**
     * Loading ids are paired: each request shows its own id and dismisses it in both its success
     * and failure callbacks, so overlapping requests do not close each other's indicator.
     */
    private static final int LOADING_SET_ALGO_PARAM = 1;
    private static final int LOADING_GET_ALGO_PARAM = 2;
    /**
     * Read only by the three chart builders, and only when the chart's largest value is 0.
     */
    private final float DefaultMaxYAxis = 100; //Y轴默认最大值

    private static final int LOADING_GET_ALGO_DATA = 3;

    private LabelLayout llCloudPeopleStatisticsSwitchOpen;
    private LabelLayout llCloudPeopleStatisticsMonitorArea;
    private LabelLayout llCloudPeopleStatisticsTimeDuration;
    private LabelLayout llCloudPeopleStatisticsShowData;
    private RadioGroup peopleStatisticsRadioGroup;
    private TextView peopleStatisticsDescription1;
    private TextView peopleStatisticsDescription2;
    private TextView peopleStatisticsValue1;
    private TextView peopleStatisticsValue2;
    private TextView peopleStatisticsTimeDescription;
    private ScrollableViewPager peopleStatisticsViewPager;
    private zjSwitch swCloudPeopleStatisticsSwitchOpen;
    /**
     * Comes from the "chooseIsOpenCloud" extra, default true; when false the switch row is
     * disabled in onCreate and updateViews always shows the feature as off.
     */
    private boolean isOpenCloud;
    private View vLineBelowTextDay;
    private View vLineBelowTextWeek;
    private View vLineBelowTextMonth;
    private LineChart mChart1;
    private BarChart mChart2;
    private LineChart mChart3;
    private String uid;
    private DeviceInfo mDevice;
    private AntsCamera mAntsCamera;
    private PopupWindow popupWindow;

    /**
     * Chart keys are built by adding multiples of these fixed lengths to a day start, so an hour
     * slot matches a sample only when its key equals that exact millisecond value.
     */
    private final long HourInMilliSeconds = 3600 * 1000L; //1小时的毫秒数
    private final long DayInMilliSeconds = 24 * 3600 * 1000L; //1天的毫秒数
    /**
     * Static, so it outlives this instance until onDestroy clears it. It is null until the
     * metadata request succeeds, and the show-data row checks for null before opening the next
     * screen.
     */
    public static SortedMap<Long, Integer> algoData; //保存摄像机上传的算法数据
    /**
     * Built by getDayMonthData from algoData, with one zero-filled slot per day for the last 31
     * days; the week and month charts read it, so it must exist before updateCharts runs.
     */
    private SortedMap<Long, Integer> dayMonthDate = null; //以天为key，保存1个月，共31天的算法数据，填充没有数据的天
    private DeviceServerInfo mServerDeviceInfo = null;
    /**
     * Settings as last loaded or saved; null until getServerDeviceInfo succeeds. It is replaced
     * only after a load or a successful save, so code that edits settings clones it or builds a
     * new object first.
     */
    private ServerDeviceInfoPeopleStatistics algoInfo = null;
    /**
     * Day labels for the week chart, indexed by getDayOfWeekIndex modulo the array length so an
     * index past the end wraps around.
     */
    private String[] mWeeks;

    /**
     * Pages in the order day, week, month; the index matches both the pager position and the radio
     * button position.
     */
    private View[] mChartViews = new View[3];

    /**
     * 0 is day, 1 week, 2 month; each chart builder writes the summary text views only when its
     * own index is selected, and onCheckedChanged shows the stored strings for the others.
     */
    private int selectedRadio = 0; //默认选中日的控件
    /**
     * "--" is the value shown before data arrives or while a chart's total is zero; the chart
     * builders overwrite these and onCheckedChanged reads them.
     */
    private String totalDay = "--";
    private String totalWeek = "--";
    private String totalMonth = "--";
    private String maxDay = "--";
    private String maxWeek = "--";
    private String maxMonth = "--";

    /**
     * 获取算法数据后，根据算法数据生成一个1个月31天的数据集，方便后续生成日，周，月的数据表
     * 没有监测到客流时，设置为0 人
     */
    private SortedMap<Long, Integer> getDayMonthData(SortedMap<Long, Integer> algoData) {
        // TreeMap keeps day keys in ascending order, which updateChartMonth relies on for its
        // x-axis order.
        SortedMap<Long, Integer> result = new TreeMap<>();
        long currentTime = System.currentTimeMillis();
        // Start is today's midnight minus 30 days, so the window holds 31 days including today.
        long StartMilliSeconds = AppDateUtil.getTodayStartMillis() - 30 * DayInMilliSeconds; //当前日期对应的30天前的时间

        // Pre-fills keys start + i days for i from 0 to 30, the last being today's start, so days
        // without samples still appear with 0.
        for (int i = 0; i < 31; i++) {
            result.put(StartMilliSeconds + DayInMilliSeconds * i, 0);
        }
        Set<Long> keySets = algoData.keySet();

        for (long key : keySets) {
            int value = algoData.get(key);
            // Lower bound inclusive, upper bound the current time, so samples older than the
            // window or timestamped in the future are dropped.
            if (key >= StartMilliSeconds && key < currentTime) {
                long dayStart = AppDateUtil.getStartOfDay(key);
                // Several samples on one day add up: hourly samples of 5 at 09:00 and 3 at 14:00
                // today give 8 under today's start. A day start that is not among the pre-filled
                // keys begins at 0 and becomes a new key.
                int oldValue = result.containsKey(dayStart) ? result.get(dayStart) : 0;
                result.put(dayStart, oldValue + value);
            }
        }
        return result;
    }

    private void gotoCloudPeopleStatisticsHelp() {
        String url;
        // The page opened depends only on whether the region is China; the title passed to
        // WebViewActivity is empty in both cases.
        boolean chinaServer = RegionConfig.isChinaCountry();
        if (chinaServer) {
            url = "http://www.help-cn.example/cong/count.html";
        } else {
            RegionConfig.resolveLocaleTag();
            url = "https://api.help-intl.example/homecamera/yut_2_count.html";
        }
        WebViewActivity.launch(this, "", url);
    }

    /**
     * Shared setup applied to all three charts by initCharts.
     */
    private void initChartParameters(BarLineChartBase mChart) {
        // Minimum height keeps a 16:9 shape against screen width; for example a 1080-pixel-wide
        // screen gives 1080 * 9 / 16 = 607 after integer division.
        mChart.setMinimumHeight(DensityUtil.screenWidth * 9 / 16);

        mChart.setDrawGridBackground(false);
        mChart.setDescription("");
        mChart.setNoDataText(getResources().getString(R.string.cloud_people_statistics_chart_no_data));
        mChart.a(7).setColor(getResources().getColor(R.color.black70));

        // Drag, pinch, double-tap zoom and touch are all disabled, so each chart only displays
        // data.
        mChart.setDragEnabled(false);
        mChart.setPinchZoom(false);
        mChart.setDoubleTapToZoomEnabled(false);
        mChart.setTouchEnabled(false);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.c(0); //设置最小起始值
        leftAxis.h();
        leftAxis.a(10, 10, 0);
        leftAxis.k(false); //不显示轴线

        mChart.getXAxis().a(XAxis.XAxisPosition.BOTTOM);
        mChart.getAxisRight().e(false); //不绘制y轴上右侧的数据
        mChart.getXAxis().a(false);
        mChart.getLegend().e(false); //不绘制图例和类型

    }

    /**
     * Inflates the three chart pages without a parent; the pager adapter adds them to the
     * container in instantiateItem. mChartViews must be filled before the pager first asks for a
     * page, since the adapter returns these entries directly.
     */
    private void initCharts() {
        //日
        View childView1 = getLayoutInflater().inflate(R.layout.view_chart_people_statistics_day, null, false);
        mChart1 = (LineChart) childView1.findViewById(R.id.peopleStatisticsChartDay);

        //周
        View childView2 = getLayoutInflater().inflate(R.layout.view_chart_people_statistics_week, null, false);
        mChart2 = (BarChart) childView2.findViewById(R.id.peopleStatisticsChartWeek);

        //月
        View childView3 = getLayoutInflater().inflate(R.layout.view_chart_people_statistics_month, null, false);
        mChart3 = (LineChart) childView3.findViewById(R.id.peopleStatisticsChartMonth);

        initChartParameters(mChart1);
        initChartParameters(mChart2);
        initChartParameters(mChart3);

        // Array order must stay day, week, month to match the radio buttons and selectedRadio.
        mChartViews[0] = childView1;
        mChartViews[1] = childView2;
        mChartViews[2] = childView3;
    }


    /**
     * Binds views and listeners and selects the day tab. It runs before initCharts, so chart
     * fields are still null here.
     */
    private void initViews() {
        peopleStatisticsViewPager = (ScrollableViewPager) findViewById(R.id.peopleStatisticsViewPager);
        peopleStatisticsRadioGroup = (RadioGroup) findViewById(R.id.peopleStatisticsRadioGroup);
        peopleStatisticsDescription1 = (TextView) findViewById(R.id.peopleStatisticsDescription1);
        peopleStatisticsDescription2 = (TextView) findViewById(R.id.peopleStatisticsDescription2);
        peopleStatisticsValue1 = (TextView) findViewById(R.id.peopleStatisticsValue1);
        peopleStatisticsValue2 = (TextView) findViewById(R.id.peopleStatisticsValue2);
        vLineBelowTextDay = findView(R.id.line_below_text_day);
        vLineBelowTextWeek = findView(R.id.line_below_text_week);
        vLineBelowTextMonth = findView(R.id.line_below_text_month);

        peopleStatisticsViewPager.setAdapter(mViewPagerAdapter);
        peopleStatisticsViewPager.addOnPageChangeListener(mViewPagerChangeListener);

        // The listener is attached before the day button is checked, so the check below runs
        // onCheckedChanged, which moves the pager to page 0 and fills the summary with the "--"
        // defaults.
        peopleStatisticsRadioGroup.setOnCheckedChangeListener(this);
        RadioButton radioButton1 = (RadioButton) findViewById(R.id.peopleStatisticsRadioDay);
        radioButton1.setChecked(true);

        vLineBelowTextDay.setVisibility(View.VISIBLE);
        vLineBelowTextWeek.setVisibility(View.INVISIBLE);
        vLineBelowTextMonth.setVisibility(View.INVISIBLE);

        llCloudPeopleStatisticsSwitchOpen = (LabelLayout) findViewById(R.id.llCloudPeopleStatisticsSwitchOpen);
        llCloudPeopleStatisticsSwitchOpen.setOnClickListener(this);
        swCloudPeopleStatisticsSwitchOpen = (zjSwitch) llCloudPeopleStatisticsSwitchOpen.getIndicatorView();
        // Starts off; updateViews sets the real state once settings load.
        swCloudPeopleStatisticsSwitchOpen.setChecked(false);
        swCloudPeopleStatisticsSwitchOpen.setOnSwitchChangedListener(this);

        llCloudPeopleStatisticsMonitorArea = (LabelLayout) findViewById(R.id.llCloudPeopleStatisticsMonitorArea);
        llCloudPeopleStatisticsMonitorArea.setOnClickListener(this);
        llCloudPeopleStatisticsTimeDuration = (LabelLayout) findViewById(R.id.llCloudPeopleStatisticsTimeSetting);
        llCloudPeopleStatisticsTimeDuration.setOnClickListener(this);
        // This description view shows the time window text that updateViews writes.
        peopleStatisticsTimeDescription = (TextView) llCloudPeopleStatisticsTimeDuration.getDescriptionView();

        llCloudPeopleStatisticsShowData = (LabelLayout) findViewById(R.id.llCloudPeopleStatisticsShowData);
        llCloudPeopleStatisticsShowData.setOnClickListener(this);

        findViewById(R.id.llCloudPeopleStatisticsHelp).setOnClickListener(this);

        mWeeks = getResources().getStringArray(R.array.alert_calendar_time);
    }

    /**
     * True only when settings have loaded and are enabled; isOpenCloud is checked separately in
     * updateViews.
     */
    private boolean isCloudPeopleStatisticsFunctionOn() {
        return algoInfo != null && algoInfo.isEnabled;
    }

    /**
     * Saves a candidate settings object. On success it adopts the candidate, refreshes the views
     * and asks DevicesManager to sync the device by uid. On failure algoInfo is unchanged,
     * updateViews puts the switch and rows back to the old state, and failMsg is shown.
     */
    private void setAlgoParamToServerAndTriggerDevice(ServerDeviceInfoPeopleStatistics algoInfo, String failMsg) {
        // Without server info (load not finished or failed) nothing is saved; the views just
        // return to the current state, which undoes any optimistic switch change.
        if (mServerDeviceInfo == null) {
            updateViews();
            return;
        }

        showLoading(LOADING_SET_ALGO_PARAM);
        DevicesManager.getInstance().saveDeviceStatistics(mServerDeviceInfo, algoInfo, new ResultCallback() {
            @Override
            public void onResult(int resultCode, Object result) {
                AntsLog.d(TAG, "setPeopleStatisticsAlgoParams succeed.");
                dismissLoading(LOADING_SET_ALGO_PARAM);
                // The only place besides the initial load where algoInfo is replaced, which is why
                // callers pass a clone or a new object.
                CloudPeopleStatisticsActivity.this.algoInfo = algoInfo;
                updateViews();
                // Sync is triggered only after the server has accepted the new settings.
                DevicesManager.getInstance().triggerSyncByUid(uid);
            }

            @Override
            public void onResult(int i, Bundle bundle) {
                dismissLoading(LOADING_SET_ALGO_PARAM);
                updateViews();
                getHelper().showMessage(failMsg);
            }
        });
    }

    /**
     * Opens the guide pager when popup is true, otherwise the area editor; both get the current
     * corners (0 when no settings are loaded) and report back under request 4002.
     */
    private void setCloudPeopleStatisticsMonitorArea(boolean popup) {
        int cropTopLeftX = 0;
        int cropTopLeftY = 0;
        int cropBottomRightX = 0;
        int cropBottomRightY = 0;
        if (algoInfo != null) {
            cropTopLeftX = algoInfo.areaTopLeftX;
            cropTopLeftY = algoInfo.areaTopLeftY;
            cropBottomRightX = algoInfo.areaBottomRightX;
            cropBottomRightY = algoInfo.areaBottomRightY;

            AntsLog.d(TAG, "algoInfo.areaTopLeftX=" + algoInfo.areaTopLeftX);
            AntsLog.d(TAG, "algoInfo.areaTopLeftY=" + algoInfo.areaTopLeftY);
            AntsLog.d(TAG, "algoInfo.areaBottomRightX=" + algoInfo.areaBottomRightX);
            AntsLog.d(TAG, "algoInfo.areaBottomRightY=" + algoInfo.areaBottomRightY);
        }
        Intent intent;

        if (popup) {
            intent = new Intent(CloudPeopleStatisticsActivity.this, CloudPeopleStatisticsGuidePagerActivity.class);
        } else {
            intent = new Intent(CloudPeopleStatisticsActivity.this, CloudPeopleStatisticsMonitorAreaActivity.class);

        }
        intent.putExtra("uid", mDevice.UID);
        intent.putExtra("alarm_region_crop_top_left_x", cropTopLeftX);
        intent.putExtra("alarm_region_crop_top_left_y", cropTopLeftY);
        intent.putExtra("alarm_region_crop_bottom_right_x", cropBottomRightX);
        intent.putExtra("alarm_region_crop_bottom_right_y", cropBottomRightY);

        // Request code 4002 is handled in onActivityResult, which turns the returned corners into
        // new enabled settings.
        startActivityForResult(intent, 4002);

    }

    /**
     * Does nothing while the feature is off. The hours become epoch seconds for today's date at
     * that hour: start 8 and end 20 give today 08:00:00 and 20:00:00 divided by 1000.
     */
    private void setCloudPeopleStatisticsTime(int flag, int start, int end) {
        if (isCloudPeopleStatisticsFunctionOn()) {
            // Works on a clone so algoInfo changes only if the save succeeds.
            ServerDeviceInfoPeopleStatistics algoInfo = (ServerDeviceInfoPeopleStatistics)this.algoInfo.clone();
            algoInfo.timePeriodFlag = flag;
            Calendar c = Calendar.getInstance();
            c.set(Calendar.MINUTE, 0);
            // Milliseconds are not reset, but the division by 1000 drops them.
            c.set(Calendar.SECOND, 0);

            c.set(Calendar.HOUR_OF_DAY, start);
            algoInfo.timePeriodStart = c.getTimeInMillis() / 1000;
            c.set(Calendar.HOUR_OF_DAY, end);
            algoInfo.timePeriodEnd = c.getTimeInMillis() / 1000;
            setAlgoParamToServerAndTriggerDevice(algoInfo, getString(R.string.cloud_people_statistics_time_set_failed));
        }
    }

    /**
     * The switch and the area and time rows are enabled only when the feature is on and
     * isOpenCloud is true. Flag 0 shows the full-day text; any other flag shows start and end,
     * which are stored in seconds and multiplied by 1000 for formatting.
     */
    private void updateViews() {
        if (isCloudPeopleStatisticsFunctionOn() && isOpenCloud) {
            swCloudPeopleStatisticsSwitchOpen.setChecked(true);
            llCloudPeopleStatisticsMonitorArea.setLayoutEnable(true);
            llCloudPeopleStatisticsTimeDuration.setLayoutEnable(true);
        } else {
            swCloudPeopleStatisticsSwitchOpen.setChecked(false);
            llCloudPeopleStatisticsMonitorArea.setLayoutEnable(false);
            llCloudPeopleStatisticsTimeDuration.setLayoutEnable(false);
        }
        // With no settings loaded, the time text keeps whatever it showed before.
        if (algoInfo != null) {
            if (algoInfo.timePeriodFlag == 0) {
                peopleStatisticsTimeDescription.setText(R.string.cloud_my_cloud_people_statistics_timespan_fullday);
            } else {
                String timeSpan = AppDateUtil.formatTimeAmPm(algoInfo.timePeriodStart * 1000L) + "-" + AppDateUtil.formatTimeAmPm(algoInfo.timePeriodEnd * 1000L);
                peopleStatisticsTimeDescription.setText(timeSpan);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4002) {
            if (resultCode == RESULT_OK) {

                // Missing corners default to 0.
                int cropTopLeftX = data.getIntExtra("alarm_region_crop_top_left_x", 0);
                int cropTopLeftY = data.getIntExtra("alarm_region_crop_top_left_y", 0);
                int cropBottomRightX = data.getIntExtra("alarm_region_crop_bottom_right_x", 0);
                int cropBottomRightY = data.getIntExtra("alarm_region_crop_bottom_right_y", 0);

                // A new object rather than a clone, so only the fields set here carry the area,
                // enabled flag and time window into the save.
                ServerDeviceInfoPeopleStatistics algoInfo = new ServerDeviceInfoPeopleStatistics();
                algoInfo.isEnabled = true;

                algoInfo.videoResolution = 5;
                algoInfo.areaTopLeftX = cropTopLeftX;
                algoInfo.areaTopLeftY = cropTopLeftY;
                algoInfo.areaBottomRightX = cropBottomRightX;
                algoInfo.areaBottomRightY = cropBottomRightY;

                // When the feature was off the window becomes full day (flag 0, start and end 0);
                // when it was on the existing window is kept.
                if (!isCloudPeopleStatisticsFunctionOn()) {
                    algoInfo.timePeriodFlag = 0;
                    algoInfo.timePeriodStart = 0;
                    algoInfo.timePeriodEnd = 0;
                } else {
                    algoInfo.timePeriodFlag = CloudPeopleStatisticsActivity.this.algoInfo.timePeriodFlag;
                    algoInfo.timePeriodStart = CloudPeopleStatisticsActivity.this.algoInfo.timePeriodStart;
                    algoInfo.timePeriodEnd = CloudPeopleStatisticsActivity.this.algoInfo.timePeriodEnd;
                }
                // The switch shows on while saving; setAlgoParamToServerAndTriggerDevice calls
                // updateViews afterwards, which sets it from the adopted or unchanged settings.
                swCloudPeopleStatisticsSwitchOpen.setChecked(true);

                setAlgoParamToServerAndTriggerDevice(algoInfo, getString(R.string.cloud_people_statistics_switch_failed));
            } else {
                // A cancelled area screen leaves the switch off unless the feature was already on.
                if (!isCloudPeopleStatisticsFunctionOn())
                    swCloudPeopleStatisticsSwitchOpen.setChecked(false);
            }
        }

        else if (requestCode == 4003) {
            if (resultCode == RESULT_OK) {
                // Defaults 0, 8 and 20 match the values onClick sends when no window is stored.
                int alertFlag = data.getIntExtra("alertFlag", 0);
                int alertStartTime = data.getIntExtra("alertStartTime", 8);
                int alertEndTime = data.getIntExtra("alertEndTime", 20);
                setCloudPeopleStatisticsTime(alertFlag, alertStartTime, alertEndTime);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.peopleStatisticsRadioDay:
                selectedRadio = 0;
                vLineBelowTextDay.setVisibility(View.VISIBLE);
                vLineBelowTextWeek.setVisibility(View.INVISIBLE);
                vLineBelowTextMonth.setVisibility(View.INVISIBLE);

                peopleStatisticsViewPager.setCurrentItem(0);
                peopleStatisticsDescription1.setText(R.string.cloud_people_statistics_day_description1);
                peopleStatisticsDescription2.setText(R.string.cloud_people_statistics_day_description2);
                peopleStatisticsValue1.setText(totalDay);
                peopleStatisticsValue2.setText(maxDay);
                break;

            case R.id.peopleStatisticsRadioWeek:
                selectedRadio = 1;
                vLineBelowTextDay.setVisibility(View.INVISIBLE);
                vLineBelowTextWeek.setVisibility(View.VISIBLE);
                vLineBelowTextMonth.setVisibility(View.INVISIBLE);

                peopleStatisticsViewPager.setCurrentItem(1);
                peopleStatisticsDescription1.setText(R.string.cloud_people_statistics_week_description1);
                peopleStatisticsDescription2.setText(R.string.cloud_people_statistics_week_description2);
                peopleStatisticsValue1.setText(totalWeek);
                peopleStatisticsValue2.setText(maxWeek);
                break;

            case R.id.peopleStatisticsRadioMonth:
                selectedRadio = 2;
                vLineBelowTextDay.setVisibility(View.INVISIBLE);
                vLineBelowTextWeek.setVisibility(View.INVISIBLE);
                vLineBelowTextMonth.setVisibility(View.VISIBLE);

                peopleStatisticsViewPager.setCurrentItem(2);
                peopleStatisticsDescription1.setText(R.string.cloud_people_statistics_month_description1);
                peopleStatisticsDescription2.setText(R.string.cloud_people_statistics_month_description2);
                peopleStatisticsValue1.setText(totalMonth);
                peopleStatisticsValue2.setText(maxMonth);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The time-setting screen reuses this activity's own intent, so the extras it was started
        // with, such as uid, travel along with the new ones.
        Intent intent = getIntent();
        switch (v.getId()) {
            case R.id.llCloudPeopleStatisticsSwitchOpen:
                // A tap on the row acts like toggling the switch: the switch flips first, then
                // the handler gets the new state, and onSwitchChanged may set it again.
                swCloudPeopleStatisticsSwitchOpen.setChecked(!swCloudPeopleStatisticsSwitchOpen.isChecked());
                onSwitchChanged(swCloudPeopleStatisticsSwitchOpen, swCloudPeopleStatisticsSwitchOpen.isChecked());
                break;

            case R.id.llCloudPeopleStatisticsMonitorArea:
                setCloudPeopleStatisticsMonitorArea(false);
                break;

            case R.id.llCloudPeopleStatisticsTimeSetting:
                intent.setClass(this, CloudPeopleStatisticsTimeSettingActivity.class);
                if (isCloudPeopleStatisticsFunctionOn()) {
                    intent.putExtra("alertFlag", algoInfo.timePeriodFlag);
                    // Start and end both 0 means no window is stored, so the 8-to-20 defaults are
                    // offered instead of midnight.
                    if (algoInfo.timePeriodStart == 0l && algoInfo.timePeriodEnd == 0) {
                        intent.putExtra("alertStartTime", 8);
                        intent.putExtra("alertEndTime", 20);
                    } else {
                        // Stored values are seconds; multiplying by 1000 gives the milliseconds
                        // getHourOfDay takes.
                        intent.putExtra("alertStartTime", AppDateUtil.getHourOfDay(algoInfo.timePeriodStart * 1000));
                        intent.putExtra("alertEndTime", AppDateUtil.getHourOfDay(algoInfo.timePeriodEnd * 1000));
                    }
                } else {
                    intent.putExtra("alertFlag", 0);
                    intent.putExtra("alertStartTime", 8);
                    intent.putExtra("alertEndTime", 20);
                }
                startActivityForResult(intent, 4003);
                break;

            case R.id.llCloudPeopleStatisticsShowData:
                // algoData is null until the metadata request succeeds and again after onDestroy.
                if(algoData != null) {
                    Intent showDataIntent = new Intent(this, CloudPeopleStatisticsShowDataActivity.class);
                    startActivity(showDataIntent);
                } else {
                    getHelper().showMessage(getString(R.string.cloud_people_statistics_data_not_exist));
                }
                break;

            case R.id.llCloudPeopleStatisticsHelp:
                gotoCloudPeopleStatisticsHelp();
                break;

            // These two ids belong to the popup layout, so popupWindow has been created by
            // showGuidePopupWindow before either can be clicked.
            case R.id.settingCancel:
                popupWindow.dismiss();
                break;

            case R.id.btnSetting:
                popupWindow.dismiss();
                // The popup's setting button leads to the guide pager, the first step of turning
                // the feature on.
                setCloudPeopleStatisticsMonitorArea(true);
                break;

        }
    }

    /**
     * Serves the three fixed views in mChartViews; isViewFromObject compares by identity because
     * instantiateItem returns the view itself.
     */
    private PagerAdapter mViewPagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return mChartViews.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mChartViews[position]);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mChartViews[position], position);
            return mChartViews[position];
        }
    };

    /**
     * A swipe checks the matching radio button, which runs onCheckedChanged. It relies on the
     * radio group's children being the three buttons in page order.
     */
    private ViewPager.OnPageChangeListener mViewPagerChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            RadioButton radioButton = (RadioButton) peopleStatisticsRadioGroup.getChildAt(position);
            radioButton.setChecked(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_people_statistics);
        setTitle(R.string.cloud_people_statistics_title);
        setBaseLineTitleBarColor(getResources().getColor(R.color.white));
        initViews();
        initCharts();

        // Missing extra counts as true.
        isOpenCloud = getIntent().getBooleanExtra("chooseIsOpenCloud", true);
        if (!isOpenCloud) {
            llCloudPeopleStatisticsSwitchOpen.setLayoutEnable(false);
            swCloudPeopleStatisticsSwitchOpen.setEnabled(false);
        }

        uid = getIntent().getStringExtra("uid");
        // mDevice is looked up once here and later supplies the UID for the camera, the area
        // screens and the metadata query.
        mDevice = DevicesManager.getInstance().getDeviceByUid(uid);
        mAntsCamera = AntsCameraManagerProxy.openCamera(mDevice.toP2PDevice());
        mAntsCamera.connect();
        showLoading(LOADING_GET_ALGO_PARAM);

        // The settings load and the metadata load run at the same time under separate loading ids,
        // so either may finish first.
        DevicesManager.getInstance().getServerDeviceInfo(uid, new ResultCallback<DeviceServerInfo>() {
            @Override
            public void onResult(int errorCode, DeviceServerInfo deviceServerInfo) {
                dismissLoading(LOADING_GET_ALGO_PARAM);
                mServerDeviceInfo = deviceServerInfo;

                // algoInfo may still be null afterwards if the response has no people-counting
                // part; updateViews then shows the feature as off.
                CloudPeopleStatisticsActivity.this.algoInfo = deviceServerInfo.peopleStatistics;
                updateViews();
            }

            @Override
            public void onResult(int errorCode, Bundle errorBundle) {
                // On failure mServerDeviceInfo stays null, so later saves only refresh the views.
                dismissLoading(LOADING_GET_ALGO_PARAM);
            }
        });

        showLoading(LOADING_GET_ALGO_DATA);
        DevicesManager.getInstance().queryDeviceMetadata(mDevice.UID, String.valueOf(ALGO_TYPE_PEOPLE_STATISTICS), new ResultCallback<SortedMap<Long, Integer>>() {
            @Override
            public void onResult(int errorCode, SortedMap<Long, Integer> stringSortedMap) {
                dismissLoading(LOADING_GET_ALGO_DATA);
                // dayMonthDate is built before updateCharts because the week and month charts read
                // it.
                algoData = stringSortedMap;
                dayMonthDate = getDayMonthData(algoData);
                updateCharts();
            }

            @Override
            public void onResult(int errorCode, Bundle errorBundle) {
                dismissLoading(LOADING_GET_ALGO_DATA);
            }
        });
    }

    /**
     * Returns early when there are no samples or they sum to 0, leaving each chart's no-data text
     * and the "--" summaries. Otherwise it draws the day chart from raw algoData and the week and
     * month charts from the daily totals.
     */
    private void updateCharts() {
        if(algoData == null || algoData.size()==0) {
            return;
        }
        int allData = 0;
        Set<Map.Entry<Long, Integer>> entrySet = algoData.entrySet();
        for (Map.Entry<Long, Integer> e : entrySet) {
            allData += e.getValue();
        }
        if (allData == 0) {
            return;
        }
        updateChartDay(algoData, mChart1);
        updateChartWeek(dayMonthDate, mChart2);
        updateChartMonth(dayMonthDate, mChart3);

    }

    /**
     * 生成每小时的数据及表
     */
    private void updateChartDay(SortedMap<Long, Integer> algoData, BarLineChartBase mChart) {
        ArrayList<String> xValues = new ArrayList<>();//设置x轴的数值
        ArrayList<Entry> yNowValues = new ArrayList<Entry>();//y轴的数值
        ArrayList<Entry> yLineValues = new ArrayList<Entry>();
        ArrayList<Entry> yNullValues = new ArrayList<Entry>();

        long start = AppDateUtil.getTodayStartMillis();
        int specialIndex = AppDateUtil.getHourOfDay(new Date().getTime()) - 1; //当前时间对应的小时数减1
        int maxValue = 0;
        String maxData = "";
        int totalData = 0;

        for (int i = 0; i < 24; i++) {
            long currentTime = start + HourInMilliSeconds * (long) i;
            String currentTimeText;
            currentTimeText = AppDateUtil.formatTimeAmPm(currentTime);
            if (i <= specialIndex) {
                int currentValue = 0;
                // A sample counts here only if its key equals the hour start exactly, unlike
                // getDayMonthData, which groups any timestamp by day.
                if (algoData.containsKey(currentTime)) {
                    currentValue = algoData.get(currentTime);
                }
                // The first hour seeds the maximum even when it is 0; a strictly greater value is
                // needed to replace it, so ties keep the earliest hour.
                if (i == 0 || currentValue > maxValue) {
                    maxValue = currentValue;
                    maxData = currentTimeText;
                }
                totalData += currentValue;
                yNowValues.add(new Entry((float) currentValue, i));

                if (i == specialIndex) {
                    yLineValues.add(new Entry((float) currentValue, i));
                    yNullValues.add(new Entry((float) currentValue, i));
                }
            } else {
                if (i > specialIndex) {
                    // Key is the same hour one day earlier, 0 when absent.
                    int value = algoData.containsKey(currentTime - DayInMilliSeconds) ? algoData.get(currentTime - DayInMilliSeconds) : 0;
                    yNullValues.add(new Entry((float) value, i));
                }
            }
            xValues.add(currentTimeText);
        }

        com.github.mikephil.charting.data.m set1;
        set1 = new com.github.mikephil.charting.data.m(yNowValues, "DataSet");
        set1.f(getResources().getColor(R.color.people_statistics_line_blue));//设置线条颜色
        set1.b(9F);
        set1.b(false);
        set1.h(true); //显示每个点的数值
        set1.d(false); //线条不平滑

        //判断版本设置背景的颜色
        if (i.c() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

            set1.a(ContextCompat.getDrawable(this, R.drawable.shape_people_statistics_blue));
        } else {
            set1.l(getResources().getColor(R.color.people_statistics_line_blue));
        }

        com.github.mikephil.charting.data.m set2;
        set2 = new com.github.mikephil.charting.data.m(yLineValues, "DataSet2");
        set2.f(getResources().getColor(R.color.people_statistics_line_blue));//设置为蓝色
        set2.d(true);
        set2.b(false);
        set2.h(false);

        com.github.mikephil.charting.data.m set3;
        set3 = new com.github.mikephil.charting.data.m(yNullValues, "DataSet3");

        set3.f(getResources().getColor(R.color.people_statistics_line_blue));//设置为蓝色
        //设置线型为虚线
        set3.a(5, 5, 0);
        set3.b(5, 5, 0);

        set3.d(false);
        set3.b(false);
        set3.h(false);


        // Set order is today's line, the current-hour point, then the point plus yesterday's
        // values.
        ArrayList<com.github.mikephil.charting.d.b.f> dataSets = new ArrayList<com.github.mikephil.charting.d.b.f>();//dataSets 是所有的 line的总和
        dataSets.add(set1); // add the datasets
        dataSets.add(set2);
        dataSets.add(set3);
        l data = new l(xValues, dataSets);

        // With an all-zero chart the left axis uses DefaultMaxYAxis; otherwise it takes the other
        // setting.
        if (maxValue==0) {
            mChart.getAxisLeft().d(DefaultMaxYAxis);
        } else {
            mChart.getAxisLeft().q();
        }

        // set data
        mChart.setData(data);
        // The chart is redrawn only when the total is non-zero; a zero total keeps the summaries
        // at "--".
        if(totalData == 0) {
            totalDay = "--";
            maxDay = "--";
        } else {
            mChart.invalidate();
            totalDay = String.valueOf(totalData);
            maxDay = maxData;
        }

        // The summary views change only when the day tab is showing; otherwise onCheckedChanged
        // shows the stored strings when the user switches tabs.
        if(selectedRadio == 0) {
            peopleStatisticsValue1.setText(totalDay + "");
            peopleStatisticsValue2.setText(maxDay);
        }
    }

    /**
     * 生成每个月的数据及表
     */
    private void updateChartMonth(SortedMap<Long, Integer> algoData, BarLineChartBase mChart) {
        ArrayList<String> xValues = new ArrayList<>();//设置x轴的数值
        ArrayList<Entry> yNowValues = new ArrayList<Entry>();//y轴的数值

        int maxValue = 0;
        String maxData = "";
        int i = 0;
        int totalData = 0;

        Set<Long> keySet = algoData.keySet();
        Iterator<Long> entryIterator = keySet.iterator();
        while (entryIterator.hasNext()) {
            Long key = entryIterator.next();
            int currentValue = algoData.get(key);
            String currentTimeText = AppDateUtil.formatMonthDayAlt(key);

            if (i == 0 || currentValue > maxValue) {
                maxValue = currentValue;
                maxData = currentTimeText;
            }
            totalData += currentValue;
            xValues.add(currentTimeText);
            yNowValues.add(new Entry((float) currentValue, i));
            i++;
        }

        com.github.mikephil.charting.data.m set1;
        set1 = new com.github.mikephil.charting.data.m(yNowValues, "DataSet");
        set1.f(getResources().getColor(R.color.people_statistics_line_blue));//设置线条颜色
        set1.b(9F);
        set1.b(false);
        set1.h(true); //显示每个点的数值
        set1.d(true); //线条平滑

        //判断版本设置背景的颜色
        if (com.github.mikephil.charting.h.i.c() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            set1.a(ContextCompat.getDrawable(this, R.drawable.shape_people_statistics_blue));
        } else {
            set1.l(getResources().getColor(R.color.people_statistics_line_blue));
        }

        ArrayList<com.github.mikephil.charting.d.b.f> dataSets = new ArrayList<com.github.mikephil.charting.d.b.f>();//dataSets 是所有的 line的总和
        dataSets.add(set1); // add the datasets
        l data = new l(xValues, dataSets);

        if (maxValue==0) {
            mChart.getAxisLeft().d(DefaultMaxYAxis);
        } else {
            mChart.getAxisLeft().q();
        }

        // set data
        mChart.setData(data);
        if(totalData == 0) {
            totalMonth = "--";
            maxMonth = "--";
        } else {
            mChart.invalidate();
            totalMonth = String.valueOf(totalData);
            maxMonth = maxData;
        }

        if(selectedRadio == 2) {
            peopleStatisticsValue1.setText(totalMonth + "");
            peopleStatisticsValue2.setText(maxMonth);
        }
    }

    /**
     * 生成每天的数据及表
     */
    private void updateChartWeek(SortedMap<Long, Integer> algoData, BarLineChartBase mChart) {
        ArrayList<String> xValues = new ArrayList<>();//设置x轴的数值
        ArrayList<BarEntry> yValues = new ArrayList<BarEntry>();//y轴的数值

        // Six days back from today's midnight plus today gives seven days.
        long start = AppDateUtil.getTodayStartMillis() - 6 * DayInMilliSeconds; //6天前的0点的毫秒数

        int maxValue = 0;
        String maxData = "";
        int totalData = 0;

        int currentValue;
        for (int i = 0; i < 7; i++) {
            long currentTime = start + (long) i * DayInMilliSeconds;
            String currentTimeText;
            // Needs each of these day starts to be a key in the map; getDayMonthData pre-fills
            // today back to 30 days ago, which covers all seven, and a missing key would fail when
            // the null is unboxed.
            currentValue = algoData.get(currentTime);
            // The modulo keeps the index inside mWeeks even if getDayOfWeekIndex returns a value
            // past its length.
            currentTimeText = mWeeks[AppDateUtil.getDayOfWeekIndex(currentTime)%mWeeks.length];
            if (i == 0 || currentValue > maxValue) {
                maxValue = currentValue;
                maxData = currentTimeText;
            }

            totalData += currentValue;
            xValues.add(currentTimeText);
            yValues.add(new BarEntry((float) currentValue, i));
        }

        b_2 set1;
        // create a dataset and give it a type
        set1 = new b_2(yValues, "DataSet");
        set1.a((float) 35); // set the bar width
        // Bar labels are truncated to whole numbers, so a value of 12.0 is shown as 12.
        set1.a(new j() {
            @Override
            public String a(float value, Entry entry, int dataSetIndex, com.github.mikephil.charting.h.j viewPortHandler) {
                return String.valueOf((int) value);
            }
        }); //条形图显示数值的精度控制
        set1.f(getResources().getColor(R.color.people_statistics_line_blue));//设置条形图的颜色

        ArrayList<a_2> dataSets = new ArrayList<a_2>();
        dataSets.add(set1); // add the datasets
        com.github.mikephil.charting.data.a_2 data = new com.github.mikephil.charting.data.a_2(xValues, dataSets);

        data.b(10f); //文字大小
        if (maxValue==0) {
            mChart.getAxisLeft().d(DefaultMaxYAxis);
        } else {
            mChart.getAxisLeft().q();
        }

        mChart.setData(data);

        if(totalData == 0) {
            totalWeek = "--";
            maxWeek = "--";
        } else {
            mChart.invalidate();
            totalWeek = String.valueOf(totalData);
            maxWeek = maxData;
        }

        if(selectedRadio == 1) {
            peopleStatisticsValue1.setText(totalWeek + "");
            peopleStatisticsValue2.setText(maxWeek);
        }
    }

    @Override
    public void onSwitchChanged(zjSwitch zjSwitch, boolean isChecked) {
        if(zjSwitch == swCloudPeopleStatisticsSwitchOpen) {
           if(isChecked) {
               showGuidePopupWindow();
               swCloudPeopleStatisticsSwitchOpen.setChecked(false);
           } else {
               ServerDeviceInfoPeopleStatistics data = new ServerDeviceInfoPeopleStatistics();
               if(isCloudPeopleStatisticsFunctionOn()) {
                   data = (ServerDeviceInfoPeopleStatistics)algoInfo.clone();
                   data.isEnabled = false;
               }
               setAlgoParamToServerAndTriggerDevice(data, getString(R.string.cloud_people_statistics_switch_failed));
           }
            // This reports the requested state, not the switch state after the changes above.
            StatisticHelper.reportStringBoolEvent(this, "PeopleCounting", isChecked);
        }
    }

    /**
     * The popup is created once and reused. The background is dimmed to 0.5 while it shows and
     * restored to 1 by the dismiss listener; the isShowing check prevents showing and dimming
     * twice.
     */
    private void showGuidePopupWindow() {
        if (popupWindow == null) {
            View view = getLayoutInflater().inflate(R.layout.pop_cloud_people_statistics, null);
            view.findViewById(R.id.settingCancel).setOnClickListener(this);
            view.findViewById(R.id.btnSetting).setOnClickListener(this);
            popupWindow = new PopupWindow(view, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    getHelper().setBackgroundAlpha(1f, false);
                }
            });
        }

        if (!popupWindow.isShowing()) {
            getHelper().setBackgroundAlpha(0.5f, true);
            popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        algoData = null;
        System.gc();
    }
}
