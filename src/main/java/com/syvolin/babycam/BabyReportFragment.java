/*
 * Builds the report page from separate requests to BabyReportManager. loadCalendar fills the day
 * strip and picks the newest day. showDay then stores that day in reportDay and starts the in-bed,
 * night chart, environment and video requests. loadBreathing fills the trend once, on its own.
 * Every result is observed on the main thread and disposed with the fragment's scope. reportDay is
 * the shared state: the night window, motion slots, environment slots and video filter are all
 * measured from it.
 */
package com.syvolin.babycam;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvolin.babycam.babyinfo.BabyInfoManager;
import com.syvolin.babycam.babyinfo.BabyTrendBean;
import com.syvolin.babycam.report.ActiveDot;
import com.syvolin.babycam.report.BabyVideoData;
import com.syvolin.babycam.report.EnvironmentReportData;
import com.syvolin.babycam.report.GeneralDot;
import com.syvolin.babycam.report.HowitWorksActivity;
import com.syvolin.babycam.report.NightReportData;
import com.syvolin.babycam.util.VideoInfo;
import com.syvolin.babycam.view.BabyBreathingView;
import com.syvolin.babycam.view.BabyChartSlideCursorView;
import com.syvolin.babycam.view.BabyChartView;
import com.syvolin.babycam.view.BabyHumidityView;
import com.syvolin.babycam.view.BabyTemperatureView;
import com.syvolin.babycam.view.MotionLogView;
import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.base.ui.BaseFragment;
import com.syvolin.base.util.DateUtil2;
import com.syvolin.base.util.PreferenceHelper;
import com.uber.autodispose.AutoDispose;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The baby's report page, shown by BabyDiaryActivity: the days of the last week that have a
 * report, and for the day chosen the time the baby went to bed, the night's chart (crying, rest,
 * away and active spells from 18:00 the evening before), the motion log, the room's temperature
 * and humidity through the day, the sleep videos, and the breathing trend of the baby's camera.
 * Its managers are set by BabyComponent.injectBabyReportFragment.
 */
public class BabyReportFragment extends BaseFragment {
    /**
     * Package-private so the injector call in onCreate can write it; it is null before that call.
     */
    BabyInfoManager mBabyInfoManager;
    IDeviceDataSource deviceManager;
    IUserDataSource userManager;

    private static final long HOUR = 3600000L;
    /**
     * 86,400,000 ms. Every report time on this page is in ms and is divided down to seconds only
     * for the chart.
     */
    private static final long DAY = 24 * HOUR;
    private static final int REPORT_DAYS = 7;
    /** The motion log's points: one for each ten minutes of the day. */
    private static final int MOTION_SLOTS = 144;

    private long babyId;
    /**
     * -1 until a day is shown. It then holds the start of the chosen day from
     * DateUtil2.getStartOfDayMillis.
     */
    private long reportDay = -1;
    private BabyReportManager reportManager;
    private LinearLayout reportDays;
    private LinearLayout reportVideos;
    private TextView reportDate;
    private TextView reportInBed;
    private BabyChartView nightChart;
    private MotionLogView motionLog;
    private BabyTemperatureView temperatureView;
    private BabyHumidityView humidityView;
    private BabyBreathingView breathingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppComponentHolder.component.injectBabyReportFragment(this);
        // A missing baby_id falls back to the not-set id; requireArguments throws if the fragment
        // has no arguments at all.
        babyId = requireArguments().getLong("baby_id", BabyInfo.getBABYID_NOTSET());
        // Uses userManager, so this must come after the injection line.
        reportManager = BabyReportManager.Companion.instance(userManager.getUserInfo().geAccount(), babyId, "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_baby_report, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        reportDays = view.findViewById(R.id.reportDays);
        reportVideos = view.findViewById(R.id.reportVideos);
        reportDate = view.findViewById(R.id.reportDate);
        reportInBed = view.findViewById(R.id.reportInBed);
        nightChart = view.findViewById(R.id.reportNightChart);
        motionLog = view.findViewById(R.id.reportMotion);
        temperatureView = view.findViewById(R.id.reportTemperature);
        humidityView = view.findViewById(R.id.reportHumidity);
        breathingView = view.findViewById(R.id.reportBreathing);
        view.findViewById(R.id.reportHowItWorks).setOnClickListener(
                v -> startActivity(new Intent(getActivity(), HowitWorksActivity.class)));
        // Both loads start together and do not wait for each other; the day's detail only loads
        // once the calendar answers.
        loadCalendar();
        loadBreathing();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A sleep video deleted in the player leaves the list.
        if (reportDay >= 0) {
            loadVideos();
        }
    }

    /** The days of the last week on which the server has a report; the latest is shown. */
    private void loadCalendar() {
        // end is a day after getTodayStartTime, so the window is the seven 24 h days that end
        // there, today included.
        long end = DateUtil2.getTodayStartTime() + DAY;
        reportManager.getReportCalendar(end - REPORT_DAYS * DAY, end)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(days -> {
                    // Clearing first stops a repeat load from doubling the strip.
                    reportDays.removeAllViews();
                    long latest = -1;
                    for (BabyReportCalendar day : days) {
                        // Days the server reports with no data get no entry and cannot be picked.
                        if (day.getDataCount() <= 0) {
                            continue;
                        }
                        final long time = day.getDataTime();
                        TextView dayView = new TextView(getContext());
                        dayView.setText(DateUtil2.formatMonthDaySimple(time));
                        dayView.setPadding(24, 16, 24, 16);
                        dayView.setOnClickListener(v -> showDay(time));
                        reportDays.addView(dayView);
                        // Tracks the newest day with data whatever the server's order; if it stays
                        // -1, no day is shown.
                        latest = Math.max(latest, time);
                    }
                    if (latest >= 0) {
                        showDay(latest);
                    }
                }, Throwable::printStackTrace);
    }

    private void showDay(long time) {
        // The tapped time is reduced to its day's start, and every range below counts from that
        // value.
        reportDay = DateUtil2.getStartOfDayMillis(time);
        reportDate.setText(DateUtil2.formatDateDmyOrYmd(reportDay));
        reportManager.getBabyInBed(reportDay)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(minutes -> reportInBed.setText(minutes <= 0 ? ""
                        : getString(R.string.baby_report_inbed, minutes / 60, minutes % 60)), Throwable::printStackTrace);
        // Six hours before the day's start. With reportDay at 00:00 this is 18:00, so the night
        // request spans 30 h up to the next day's start.
        final long nightStart = reportDay - 6 * HOUR;
        reportManager.getNightReportGraphData(nightStart, reportDay + DAY)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(night -> showNight(night, nightStart), Throwable::printStackTrace);
        // The environment covers only the 24 h of the day itself.
        reportManager.getEnvironmentReportData(reportDay, reportDay + DAY)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(environment -> showEnvironment(environment.getReportData()), Throwable::printStackTrace);
        loadVideos();
    }

    /**
     * The chart counts seconds from 18:00 of the evening before; the motion log takes the active
     * spells' values in the ten minutes of the day each began in.
     */
    private void showNight(NightReportData night, long nightStart) {
        // The active spells are copied, so sorting leaves the report's own list untouched; null
        // becomes an empty list.
        List<ActiveDot> actives = night.getActives() == null ? new ArrayList<>() : new ArrayList<>(night.getActives());
        // ActiveDot serves as its own comparator here.
        Collections.sort(actives, new ActiveDot());
        List<Pair<Long, Long>> activeRanges = new ArrayList<>();
        // 144 zeros, so a slot with no active spell stays at 0.
        List<Integer> motion = new ArrayList<>(Collections.nCopies(MOTION_SLOTS, 0));
        for (ActiveDot dot : actives) {
            // Chart positions are seconds from nightStart, and activeTime is added as is, so it is
            // read in seconds. For example, a spell at 19:00 lasting 600 becomes (3600, 4200).
            long start = (dot.getTimestamp() - nightStart) / 1000;
            activeRanges.add(new Pair<>(start, start + dot.getActiveTime()));
            // Slots are DAY / 144 = 600,000 ms wide, so a spell at 01:25 falls in slot 5,100,000 /
            // 600,000 = 8. The range check drops any slot outside 0..143. If two spells share a
            // slot, the later one in sort order wins.
            long slot = (dot.getTimestamp() - reportDay) / (DAY / MOTION_SLOTS);
            if (slot >= 0 && slot < MOTION_SLOTS) {
                motion.set((int) slot, dot.getActiveValue());
            }
        }
        // Crying, rest and away spells use the same seconds-from-nightStart scale as the active
        // ranges.
        nightChart.setData(ranges(night.getCrys(), nightStart), ranges(night.getRests(), nightStart),
                ranges(night.getAways(), nightStart), activeRanges);
        motionLog.setData(motion);
    }

    /**
     * Turns dots into (start, start + time) pairs in seconds from nightStart, sorted by
     * GeneralDot. The input is copied before sorting, and null gives an empty list.
     */
    private static List<Pair<Long, Long>> ranges(List<GeneralDot> dots, long nightStart) {
        List<Pair<Long, Long>> ranges = new ArrayList<>();
        if (dots == null) {
            return ranges;
        }
        List<GeneralDot> sorted = new ArrayList<>(dots);
        Collections.sort(sorted, new GeneralDot());
        for (GeneralDot dot : sorted) {
            long start = (dot.getTimestamp() - nightStart) / 1000;
            ranges.add(new Pair<>(start, start + dot.getTime()));
        }
        return ranges;
    }

    /**
     * The day's readings, one slot a cursor step (five minutes); a slot without a reading is kept
     * as missing. Temperatures are shown in the unit chosen in the camera's settings.
     */
    private void showEnvironment(EnvironmentReportData data) {
        int slots = BabyChartSlideCursorView.maxProgress;
        // For example, 288 slots give 300,000 ms each, and a reading at 01:07 (4,020,000 ms into
        // the day) lands in slot 13.
        long slotLength = DAY / slots;
        // The unit is stored per baby under babyId followed by _TEMP_UNIT. A value of 1, or no
        // value, means Celsius; any other value means Fahrenheit.
        boolean celsius = PreferenceHelper.getInstance().getInt(babyId + "_TEMP_UNIT", 1) == 1;
        Map<Integer, EnvironmentReportData.TemperatureData> temperatures = new HashMap<>();
        if (data != null && data.getTemperatureData() != null) {
            for (EnvironmentReportData.TemperatureData reading : data.getTemperatureData()) {
                // Integer arithmetic truncates: 25 gives 9*25/5+32 = 77, while 21 gives 189/5 =
                // 37, then 69.
                int value = celsius ? reading.getTemperature() : 9 * reading.getTemperature() / 5 + 32;
                // A later reading in the same slot replaces an earlier one. Keys outside
                // 0..slots-1 are never read by the fill loop below.
                temperatures.put((int) ((reading.getTimestamp() - reportDay) / slotLength),
                        new EnvironmentReportData.TemperatureData(value, reading.getTimestamp(), true));
            }
        }
        Map<Integer, EnvironmentReportData.HumidityData> humidities = new HashMap<>();
        if (data != null && data.getHumidityData() != null) {
            for (EnvironmentReportData.HumidityData reading : data.getHumidityData()) {
                humidities.put((int) ((reading.getTimestamp() - reportDay) / slotLength),
                        new EnvironmentReportData.HumidityData(reading.getHumidity(), reading.getTimestamp(), true));
            }
        }
        List<EnvironmentReportData.TemperatureData> temperatureSlots = new ArrayList<>();
        List<EnvironmentReportData.HumidityData> humiditySlots = new ArrayList<>();
        // Each slot gets its reading or a 0 placeholder marked false and stamped at the slot's
        // start, so both views receive exactly slots entries in time order.
        for (int i = 0; i < slots; i++) {
            long slotStart = reportDay + i * slotLength;
            EnvironmentReportData.TemperatureData temperature = temperatures.get(i);
            temperatureSlots.add(temperature != null ? temperature : new EnvironmentReportData.TemperatureData(0, slotStart, false));
            EnvironmentReportData.HumidityData humidity = humidities.get(i);
            humiditySlots.add(humidity != null ? humidity : new EnvironmentReportData.HumidityData(0, slotStart, false));
        }
        // Passes 1 for Celsius and 0 otherwise, matching the unit the values were converted to.
        temperatureView.setData(temperatureSlots, celsius ? 1 : 0);
        humidityView.setHumidityData(humiditySlots);
    }

    /** The sleep videos of the night and day shown; a tap plays one. */
    private void loadVideos() {
        // The same 30 h window as the night chart. The manager is asked by day, and videos
        // starting outside the window are dropped below.
        final long from = reportDay - 6 * HOUR;
        final long to = reportDay + DAY;
        reportManager.getBabyVideoList(reportDay)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(videos -> {
                    // Clearing first lets the reload from onResume replace the list rather than
                    // add to it.
                    reportVideos.removeAllViews();
                    for (final BabyVideoData video : videos) {
                        // The window is half-open: a start equal to from is kept, and a start
                        // equal to to is dropped.
                        if (video.getStartTime() < from || video.getStartTime() >= to) {
                            continue;
                        }
                        TextView item = new TextView(getContext());
                        item.setText(getString(R.string.baby_report_video, DateUtil2.formatHourMinute(video.getStartTime()),
                                DateUtil2.formatHourMinute(video.getEndTime())));
                        item.setPadding(24, 16, 24, 16);
                        item.setOnClickListener(v -> playVideo(video));
                        reportVideos.addView(item);
                    }
                }, Throwable::printStackTrace);
    }

    /** The player takes the video's address, and deletes a video by its id (kept as the size). */
    private void playVideo(BabyVideoData video) {
        VideoInfo info = new VideoInfo();
        info.filePath = video.getVideoSummaryUrl();
        info.fileSize = video.getVideoSummaryId();
        info.createTime = video.getStartTime();
        info.fileName = VideoInfo.UNKNOWN_TYPE;
        // Whole seconds, truncated: 90,500 ms gives 90.
        info.duration = (int) ((video.getEndTime() - video.getStartTime()) / 1000);
        BabyVideoPlayerActivity.startVideoPlayActivity(getActivity(), info);
    }

    /** The breathing trend that the camera bound to the baby reports. */
    private void loadBreathing() {
        // Uses the first device bound to the baby; with none, the trend is requested for an empty
        // id.
        mBabyInfoManager.getDeviceOnBaby(babyId)
                .flatMap(uids -> mBabyInfoManager.getBreatheTrend(uids.isEmpty() ? "" : uids.get(0)))
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(trend -> {
                    // Points are added in the server's order, and the view is refreshed once after
                    // all of them rather than once per point.
                    for (BabyTrendBean point : trend) {
                        breathingView.addValue((float) point.getBreatheRate());
                    }
                    breathingView.scheduleRefresh();
                }, Throwable::printStackTrace);
    }
}
