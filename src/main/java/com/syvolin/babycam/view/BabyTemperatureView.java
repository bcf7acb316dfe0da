/*
 * Wraps the temperature chart and a slide cursor inflated from one layout. It registers the chart
 * as the cursor's listener, so the cursor takes its positions and labels from the chart's points.
 * setData forwards the samples and scale mode to the chart.
 */
package com.syvolin.babycam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.syvolin.babycam.R;
import com.syvolin.babycam.report.EnvironmentReportData;

import java.util.List;

public class BabyTemperatureView extends LinearLayout {
    private BabyChartSlideCursorView slideCursorView;
    private BabyTemperatureChartView chartView;

    public BabyTemperatureView(Context context) {
        this(context, null);
    }

    public BabyTemperatureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BabyTemperatureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.layout_baby_temperature_chart, this, true);

        chartView = (BabyTemperatureChartView) findViewById(R.id.babyTemperatureChartView);
        slideCursorView = (BabyChartSlideCursorView) findViewById(R.id.babyChartSlideCursorView);
        slideCursorView.setChartSlideProgressListener(chartView);
    }

    public void setData(List<EnvironmentReportData.TemperatureData> samples, int scaleMode) {
        chartView.setData(samples, scaleMode);
        // The chart invalidates itself in setData; the cursor also needs a redraw because its
        // position and labels come from the chart's rebuilt points.
        slideCursorView.postInvalidate();
    }

}
