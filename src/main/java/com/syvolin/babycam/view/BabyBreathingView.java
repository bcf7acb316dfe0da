/*
 * Hosts the grid and chart views from a layout, sizes both to the same pixel box, and feeds the
 * chart a rolling window of breathing percentages. addValue scales raw readings into a list that
 * the chart reads, while a Handler runnable pushes that list to the chart once a second as long as
 * the view is attached. Detaching stops the loop and reattaching restarts it if it was ever
 * scheduled. setData skips the loop and draws a supplied list at once.
 */
package com.syvolin.babycam.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.syvolin.babycam.R;

import java.util.ArrayList;
import java.util.List;

public class BabyBreathingView extends RelativeLayout {


    private List<Integer> dataValues = new ArrayList<>();
    /**
     * List handed to the chart; addValue and getData point it at dataValues itself, so later
     * additions show on the next refresh.
     */
    private List<Integer> chartData = new ArrayList<>();
    private BabyBreathingChartView chartView;
    private final Handler refreshHandler = new Handler();
    /**
     * Set once scheduleRefresh has run, so onAttachedToWindow knows to restart the loop.
     */
    private boolean refreshScheduled;
    private final Runnable refreshRunnable = new Runnable() {
        public void run() {
            //refresh ui
            chartView.setBreathingData(chartData);
            // Reposts itself every second while the view is attached to a window.
            if (getWindowToken() != null) {
                // Reposting only while attached, with onDetachedFromWindow removing the callback,
                // keeps the loop from outliving the window.
                refreshHandler.postDelayed(this, 1 * 1000);
            }
        }
    };


    public BabyBreathingView(Context context) {
        this(context, null);
    }

    public BabyBreathingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BabyBreathingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_baby_breathing_chart, this, true);
        int chartWidth;
        int chartHeight;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        chartWidth = 86 * displayMetrics.widthPixels / 375;
        chartHeight = 60 * displayMetrics.widthPixels / 375;
        // Adds two 1 dp strips to match the extra height each child view reserves for its strokes.
        chartHeight = chartHeight + 2 * getResources().getDimensionPixelSize(R.dimen.height_1dp);
        // One params object is shared by both children, so they occupy the same box and overlap.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(chartWidth, chartHeight);
        findViewById(R.id.babyBreathingGridView).setLayoutParams(params);
        chartView = (BabyBreathingChartView) findViewById(R.id.babyBreathingChartView);
        chartView.setLayoutParams(params);
    }

    public void scheduleInitialRefresh() {
        // First refresh after 5 s; scheduleRefresh then repeats every second while attached.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                //refresh ui
                scheduleRefresh();
            }
        }, 5 * 1000);
    }

    public void addValue(float value) {
        //取样上限是80 否则表示爆表
        if (value > 80) {
            value = 80;
        }
        // Scales 0..80 to 0..100, e.g. 60 gives round(6000/80) = 75 and any capped value gives
        // 100; negative values are not clamped.
        int percent = Math.round((float) 100 * value / 80);
        dataValues.add(percent);
        // Keeps the 11 newest samples, which fill columns 0..10 of the chart.
        if (dataValues.size() > 11) {
            dataValues.remove(0);
        }
        chartData = dataValues;
    }

    public void scheduleRefresh() {
        refreshScheduled = true;
        // Removing any pending run first keeps a single loop even if this is called repeatedly.
        refreshHandler.removeCallbacks(refreshRunnable);
        refreshHandler.postDelayed(refreshRunnable, 1 * 1000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (refreshScheduled) {
            scheduleRefresh();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        refreshHandler.removeCallbacks(refreshRunnable);
        super.onDetachedFromWindow();
    }

    public void getData() {
        // Seeds ten fixed sample percentages; the loop below trims only if earlier values were
        // already in the list.
        dataValues.add(Math.round(42));
        dataValues.add(Math.round(40));
        dataValues.add(Math.round(52));
        dataValues.add(Math.round(47));
        dataValues.add(Math.round(30));
        dataValues.add(Math.round(37));
        dataValues.add(Math.round(40));
        dataValues.add(Math.round(45));
        dataValues.add(Math.round(42));
        dataValues.add(Math.round(55));

        // Removes the oldest values until at most 11 remain.
        while (dataValues.size() > 11) {
            dataValues.remove(0);
        }
        chartData = dataValues;
    }


    public void setData(List<Integer> percents) {
        // Replaces chartData with the caller's list and draws it now; a later addValue points
        // chartData back at dataValues.
        chartData = percents;
        chartView.setBreathingData(chartData);
    }
}
