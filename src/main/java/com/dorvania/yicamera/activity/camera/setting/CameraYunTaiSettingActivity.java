/*
 * Shows a wheel picker of durations in seconds and passes the chosen one back to the screen that
 * started it. The "result" extra supplies the starting value, stored both in preDuration and in
 * currentType. Only picks change currentType, along with the description text. On exit through the
 * navigation icon or the back key, a value that differs from the start is set as "result" with
 * RESULT_OK before finishing. The "position" extra decides only which title is shown.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.fragment.WheelPickerDialogFragment;
import com.dorvania.yicamera.view.LabelLayout;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.List;

public class CameraYunTaiSettingActivity extends SimpleBarRootActivity implements View.OnClickListener {

    private static final String TAG = "CameraYunTaiSettingActivity";

    private DeviceInfo mDevice;
    private AntsCamera mAntsCamera;
    private String uid;
    private static final int MAXPROCRESS_ZERO = 0;
    /**
     * Seconds currently selected; equals the incoming value until the user picks another.
     */
    private int currentType =MAXPROCRESS_ZERO;
    private LabelLayout llLightingDuration;
    private WheelPickerDialogFragment mPickerDialogDuration;// 光照关闭时间
    private List<String[]> wheelDataSet = null;// 下拉的实际数据值
    private List<String> wheelLabels = null;// 列的标签集合
    private TextView tvLigthDuration;
    /**
     * Starting value, checked against currentType on exit so an unchanged value returns no result.
     */
    private int preDuration;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera_setting_new_yuntai);
        position = getIntent().getIntExtra("position",0);
        AntsLog.d(TAG, "position:" + position);
        setTitle(getString( position == 0 ? R.string.gimbal_position_restoration :  R.string.camera_add_hint8));

        int value = getIntent().getIntExtra("result", 0);
        AntsLog.e(TAG, "=CameraYunTaiSettingActivity onCreate=result=" + value);
        preDuration = value;
        currentType=value;
        llLightingDuration = (LabelLayout) findView(R.id.llWhiteLightingDuration);
        tvLigthDuration = (TextView) llLightingDuration.getDescriptionView();
        llLightingDuration.setOnClickListener(this);
        try {
            // A positive value such as 45 is shown as "45" plus the seconds suffix; zero or less
            // leaves the text empty.
            if (value > 0) {
                tvLigthDuration.setText(value + getResources().getString(R.string.system_time_second));
            } else {
                tvLigthDuration.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        generateDataSetAndLabel();
    }

    private void generateDataSetAndLabel() {
        // Builds the single wheel column: 46 strings from "15" to "60", each index i mapping to i
        // + 15.
        String [] dataSet = new String[46];
        for(int i = 0; i < dataSet.length; i++){
            dataSet[i] = String.valueOf(i +15);
        }
        wheelDataSet = new ArrayList<>();
        wheelDataSet.add(dataSet);
    }


    @Override
    public void onBackPressed() {
        AntsLog.e(TAG, "=onBackPressed==");
        // Routes the back key through onNavigationIconClick so both exits share the result logic.
        onNavigationIconClick(null);
    }


    @Override
    public void onNavigationIconClick(View v) {
        AntsLog.e(TAG, "=preDuration==" + preDuration);
        AntsLog.e(TAG, "=currentType==" + currentType);
        // With no change setResult is skipped, leaving the Android default of RESULT_CANCELED for
        // the caller.
        if (preDuration != currentType) {
            Intent intent = getIntent();
            intent.putExtra("result", currentType);
            setResult(RESULT_OK, intent);
        }
        finish();
    }


    @Override
    public void onClick(View view) {
        getIntent();
        super.onClick(view);
        switch (view.getId()) {
            case R.id.llWhiteLightingDuration:
                List<Integer> defaultPositions = new ArrayList<>();
                // Index 5 is preselected, which is 20 seconds, independent of the value passed in.
                defaultPositions.add(5);
                mPickerDialogDuration = new WheelPickerDialogFragment()
                        .setDataSet(wheelDataSet)
                        .setLabels(wheelLabels)
                        .setRepeatDayShow(true)
                        .setCyclic(true)
                        .setDefaultSelectedPositions(defaultPositions)
                        .setExtraText(getResources().getString(R.string.system_time_second))
                        .setOnSelectListener(new WheelPickerDialogFragment.OnSelectListener() {
                            @Override
                            public void onSelected(WheelPickerDialogFragment fragment, List<Integer> selectedPositions, String selectedText) {
                                dismissLoading();
                                // Index plus 15 yields seconds, matching how the column was built;
                                // index 0 gives 15 and index 45 gives 60.
                                int duration = selectedPositions.get(0) + 15;
                                tvLigthDuration.setText(duration + getResources().getString(R.string.system_time_second));
                                currentType = duration;
                            }
                        });

                // Applied after the builder's true, so this false is the value the dialog uses.
                mPickerDialogDuration.setRepeatDayShow(false);
                mPickerDialogDuration.setCenterText(getResources().getString(R.string.camerasetting_light_setting_time_select));
                mPickerDialogDuration.setCenterTextColor(getResources().getColor(R.color.color_323643));
                mPickerDialogDuration.setCenterTextSize(16f);
                mPickerDialogDuration.show(getSupportFragmentManager(), "mPickerDialogDuration");
                break;
        }
    }
}
