/*
 * Shows total mobile-data and Wi-Fi traffic and a chart for each, built from the daily lists
 * TrafficManager returns, and lets the user wipe the stored traffic after a confirm dialog.
 * initDatas runs once from onCreate: it sums both lists, picks MB or GB per series, scales the
 * list values in place when GB is chosen, rounds each chart's top value and builds three axis
 * labels and three date labels for StatisticsView. allUtilMB keeps the combined total so the
 * delete action knows whether there is anything to clear.
 */
package com.dorvania.yicamera.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.db.TrafficManager;
import com.dorvania.yicamera.util.AppDateUtil;
import com.dorvania.yicamera.view.StatisticsView;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.List;

public class TrafficStatisticsActivity extends SimpleBarRootActivity{
    private final static String TAG = "TrafficStatisticsActivity";
    /**
     * Type codes passed to getDailyTrafficList to pick the mobile-data or Wi-Fi series.
     */
    private static final int NET_FLOW = 0;
    private static final int WIFI_FLOW = 1;
    private static final int GB1024 = 1024;
    /**
     * Floor for a chart's top value, so a series with little or no traffic still gets a 0 to 10 MB
     * axis.
     */
    private static final float MIN_TRAFFIC = 10.0f;
    /**
     * Unit suffix per series; switched to GB in initDatas when that series' peak reaches 1024 MB.
     */
    private String wifiUtilMB = "MB";
    private String netUtilMB = "MB";
    private double allUtilMB = 0;

    private TextView tStatisticsTime;
    private TextView tStatisticsNetFlow;
    private TextView tStatisticsWifiFlow;
    private StatisticsView netFlowStatisticsView;
    private StatisticsView wifiFlowStatisticsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traffic_statistics);
        setTitle(R.string.traffic_statistics);
        addMenu(R.id.delete, R.drawable.traffic_delete);
        tStatisticsTime = (TextView)findView(R.id.tStatisticsTime);
        tStatisticsNetFlow = (TextView)findView(R.id.tStatisticsNetFlow);
        tStatisticsWifiFlow = (TextView)findView(R.id.tStatisticsWifiFlow);
        netFlowStatisticsView = (StatisticsView) findViewById(R.id.netFlowStatisticsView);
        wifiFlowStatisticsView = (StatisticsView) findViewById(R.id.wifiFlowStatisticsView);

        // Start of the period shown, the same date that heads each chart's date axis.
        String timeTxt = AppDateUtil.formatDateDaysAgo(14);
        String text = String.format(getString(R.string.traffic_statistics_time), timeTxt);
        tStatisticsTime.setText(text);
        initDatas();
    }

    @Override
    public void onMenuItemClick(View v) {
        super.onMenuItemClick(v);
        switch (v.getId()) {
            case R.id.delete:
               trafficDelete();
                break;
            default:
                break;
        }
    }

    /**
     * 拉取流量统计数据
     */
    private void initDatas() {
        List<Double> wifiTraffic = TrafficManager.getInstance().getDailyTrafficList(WIFI_FLOW);
        List<Double> netTraffic = TrafficManager.getInstance().getDailyTrafficList(NET_FLOW);

        double wifiAllTraffic = 0;
        double netAllTraffic = 0;
        // Both lists are indexed up to the Wi-Fi list's length, so they must be the same length.
        for (int i = 0; i < wifiTraffic.size(); i++) {
            wifiAllTraffic += wifiTraffic.get(i);
            netAllTraffic += netTraffic.get(i);
            AntsLog.d(TAG,"initDatas wifiAllTraffic : "+wifiAllTraffic+",netAllTraffic : "+netAllTraffic);
        }
        // Combined total in MB, taken before any GB conversion; trafficDelete does nothing while
        // it is 0.
        allUtilMB = wifiAllTraffic+netAllTraffic;

        double maxWifiTraffic = getMaxValue(wifiTraffic);
        double maxNetTraffic = getMaxValue(netTraffic);
        maxWifiTraffic = maxWifiTraffic>MIN_TRAFFIC?maxWifiTraffic:MIN_TRAFFIC;
        maxNetTraffic = maxNetTraffic>MIN_TRAFFIC?maxNetTraffic:MIN_TRAFFIC;

        if (maxWifiTraffic >= GB1024) {
            wifiUtilMB = "GB";
            maxWifiTraffic = maxWifiTraffic/GB1024;
            wifiAllTraffic = wifiAllTraffic/GB1024;
            // Also converts the list handed to the chart, so the plotted points match the GB axis.
            setGBData(wifiTraffic);
        }
        if (maxNetTraffic >= GB1024) {
            netUtilMB = "GB";
            maxNetTraffic = maxNetTraffic/GB1024;
            netAllTraffic = netAllTraffic/GB1024;
            setGBData(netTraffic);
        }

        // round the axis maximum up to the next multiple of ten when the remainder exceeds 2
        double wifiMod = maxWifiTraffic % 10;
        // The cast binds before the division, so 23.7 gives 23 / 10 = 2 tens; its remainder 3.7
        // exceeds 2, giving an axis top of 30, while 21.5 leaves remainder 1.5 and gives 20.
        int wifiTens = (int) maxWifiTraffic / 10;
        int netTens = (int) maxNetTraffic / 10;
        float wifiMax = (wifiMod > 2 ? wifiTens + 1 : wifiTens) * 10;
        float netMax = (maxNetTraffic % 10 > 2 ? netTens + 1 : netTens) * 10;
        // In GB a peak of 1.5 has 0 tens and a remainder under 2, so the rounded top is 0 and the
        // raw peak is used instead.
        if(wifiMax == 0 && wifiUtilMB.equals("GB")) {
            wifiMax = (float) maxWifiTraffic;
        }
        if(netMax == 0 && netUtilMB.equals("GB")) {
            netMax = (float) maxNetTraffic;
        }

        // The middle axis label is half the top; the bottom label is a fixed 0.0.
        float wifiAverageMax = wifiMax/2;
        float netAverageMax = netMax/2;
        if (netAllTraffic == 0) {
            tStatisticsNetFlow.setText("0" + netUtilMB);
        } else {
            // A non-zero total shows one decimal, such as 12.3MB, while zero shows as plain 0MB.
            String netText = String.format("%.1f", netAllTraffic);
            tStatisticsNetFlow.setText(netText + netUtilMB);
        }
        if (wifiAllTraffic == 0) {
            tStatisticsWifiFlow.setText("0" + wifiUtilMB);
        } else {
            String wifiText = String.format("%.1f", wifiAllTraffic);
            tStatisticsWifiFlow.setText(wifiText + wifiUtilMB);
        }

        String wifiMaxTxt = String.format("%.1f", wifiMax);
        String netMaxTxt = String.format("%.1f", netMax);
        String wifiAverMaxTxt = String.format("%.1f", wifiAverageMax);
        String netAverMaxTxt = String.format("%.1f", netAverageMax);
        List<String> dateList = new ArrayList<>();
        // Three date ticks, five days apart, from 14 to 4 days ago.
        dateList.add(AppDateUtil.formatDateDaysAgo(14));
        dateList.add(AppDateUtil.formatDateDaysAgo(9));
        dateList.add(AppDateUtil.formatDateDaysAgo(4));

        List<String> wifiList = new ArrayList<>();
        List<String> netList = new ArrayList<>();
        wifiList.add(wifiMaxTxt + wifiUtilMB);
        wifiList.add(wifiAverMaxTxt + wifiUtilMB);
        wifiList.add(0 + "." + 0 + wifiUtilMB);
        netList.add(netMaxTxt + netUtilMB);
        netList.add(netAverMaxTxt + netUtilMB);
        netList.add(0 + "." + 0 + netUtilMB);
        wifiFlowStatisticsView.setData(wifiMax, wifiTraffic, dateList, wifiList);
        netFlowStatisticsView.setData(netMax,netTraffic,dateList,netList);
    }

    /**
     * Starts from 0, so an empty list or one with no positive values yields 0, which the caller
     * then lifts to MIN_TRAFFIC.
     */
    private double getMaxValue(List<Double> mList){
        double maxValue = 0;
        for(Double mDouble:mList){
            if(maxValue < mDouble)
                maxValue = mDouble;
        }
        return maxValue;
    }

    /**
     * Divides each entry by 1024 in place, removing and reinserting at the same index so the order
     * is kept; the list must be mutable.
     */
    private void setGBData(List<Double> mList){
        double mDouble;
        int size = mList.size();
        for(int i=0;i<size;i++){
            mDouble = mList.get(i)/GB1024;
            mList.remove(i);
            mList.add(i,mDouble);
        }
    }

    /**
     * On confirm, the on-screen totals and both charts are cleared only when deleteOldTraffic
     * returns true; otherwise a failure message is shown and the display is left as it was.
     */
    private void trafficDelete() {
        if (allUtilMB > 0) {
            getHelper().showConfirmDialog(R.string.traffic_statistics_delete, new DialogButtonListener() {
                @Override
                public void onNegativeButtonClick(SimpleDialogFragment fragment) {

                }

                @Override
                public void onPositiveButtonClick(SimpleDialogFragment fragment) {
                    if (TrafficManager.getInstance().deleteOldTraffic()) {
                        tStatisticsNetFlow.setText("0MB");
                        tStatisticsWifiFlow.setText("0MB");
                        wifiFlowStatisticsView.clearValues();
                        netFlowStatisticsView.clearValues();
                        getHelper().showMessage(R.string.delete_success);
                    } else {
                        getHelper().showMessage(R.string.delete_failed);
                    }
                }
            });
        }
    }
}
