/*
 * Inflates a layout holding the humidity chart and its slide cursor, then connects them so the
 * cursor takes its positions and labels from the chart. New readings go to the chart first, and
 * then the cursor is asked to redraw so it picks up the updated points.
 */
package com.syvolin.babycam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.syvolin.babycam.R;
import com.syvolin.babycam.report.EnvironmentReportData;

import java.util.List;

public class BabyHumidityView extends LinearLayout {

    private BabyHumidityChartView chartView;
    private BabyChartSlideCursorView cursorView;

    public BabyHumidityView(Context context) {
        this(context, null);
    }

    public BabyHumidityView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BabyHumidityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.layout_baby_humidity_chart, this, true);
        chartView = (BabyHumidityChartView) findViewById(R.id.babyHumidityChartView);
        cursorView = (BabyChartSlideCursorView) findViewById(R.id.babyChartSlideCursorView);

        // Registers the chart as the cursor's source of points and labels. Both views must already
        // have been found in the inflated layout.
        cursorView.setChartSlideProgressListener(chartView);
    }

    public void setHumidityData(List<EnvironmentReportData.HumidityData> humidityData) {
        chartView.setHumidityData(humidityData);
        cursorView.postInvalidate();
    }
}
