/*
 * Screen for a camera's light and motion-sensor settings: the lighting duration, the lighting
 * plan, the PIR human-body switch and the PIR sensitivity. onCreate looks up the device by the
 * "uid" extra, opens and connects its camera, and shows only the rows the device supports. It then
 * queries the device for duration, switch and sensitivity, seeding the last two queries with
 * values cached in PreferenceHelper under the device UID plus a region suffix. Row taps open a
 * wheel picker for duration, start the plan screen, toggle the switch through onSwitchChanged, or
 * start the sensitivity screen for a result. Replies arrive through OnCommandResponse callbacks
 * that dismiss the loading indicator, update the labels and, for switch and sensitivity, write the
 * cache back.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.activity.camera.setting.alarm.CameraPirSensitivityActivity;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.constants.AppConstants;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.fragment.WheelPickerDialogFragment;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.util.ToastUtil;
import com.dorvania.yicamera.view.LabelLayout;
import com.dorvania.yicamera.view.zjSwitch;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles row taps as View.OnClickListener and switch flips as OnSwitchChangedListener for
 * swPirHumanBody; every device command below goes through the one mAntsCamera opened in onCreate.
 */
public class LightSettingActivity extends SimpleBarRootActivity implements View.OnClickListener, com.dorvania.yicamera.view.OnSwitchChangedListener {
    private static final String TAG = "LightSettingActivity";
    private DeviceInfo mDevice;
    private String uid;
    private TextView tvLigthDuration;
    private AntsCamera mAntsCamera;
    private WheelPickerDialogFragment mPickerDialogDuration;
    private zjSwitch swPirHumanBody; //人体感应
    private LabelLayout llLightingDuration; //照明时长的控件
    private LabelLayout llLightingPlan; //照明计划控件
    private LabelLayout llPirHumanBodyInduction; //P人体感应
    private LabelLayout llPirSensitivity;
    private TextView pirSensitivityText;
    /**
     * Duration in seconds last read from the device; it stays 0 until the query returns a positive
     * value, and onClick maps it to a picker position.
     */
    private int mLightDuration;

    /**
     * Holds the wheel picker's choices as a single column, filled by generateDataSetAndLabel
     * before any tap can open the picker.
     */
    private List<String[]> wheelDataSet = null;
    private List<String> wheelLabels = null;

    /**
     * Sensitivity code where 2 shows low, 1 middle and 0 high; it is set from the cache, from
     * device replies and from the sensitivity screen's result.
     */
    private int pirSensitivity;

    private void generateDataSetAndLabel() {
        // Index i holds the text of i + 15, so the 46 entries run from "15" to "60"; position 0
        // means 15 s and position 45 means 60 s.
        String[] nums = new String[46]; //15~60秒
        for (int i = 0; i < nums.length; i++) {
            nums[i] = String.valueOf(i + 15);
        }

        wheelDataSet = new ArrayList<>();
        wheelDataSet.add(nums);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light_setting);
        setTitle(R.string.camerasetting_light_set);
        uid = getIntent().getStringExtra("uid");
        mDevice = DevicesManager.getInstance().getDeviceByUid(uid);
        // Without a matching device the screen closes at once, and the return keeps the rest of
        // onCreate from touching the null device.
        if (null == mDevice) {
            finish();
            return;
        }

        // Opening and connecting are wrapped so an exception is printed instead of being thrown
        // out of onCreate.
        try {
            mAntsCamera = AntsCameraManagerProxy.openCamera(mDevice.toP2PDevice());
            mAntsCamera.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        llLightingDuration = (LabelLayout) findView(R.id.llLightingDuration);
        tvLigthDuration = (TextView) llLightingDuration.getDescriptionView();
        llLightingDuration.setOnClickListener(this);
        //修改指示子的参数，增下距
        TextView subV = llLightingDuration.getSubtitleView();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The top margin is 8 raw pixels, while the right margin is converted from 20 dp for the
        // screen density.
        layoutParams.topMargin = 8;
        layoutParams.rightMargin = DensityUtil.dp2px(20.0F);
        subV.setLayoutParams(layoutParams);

        llPirHumanBodyInduction = (LabelLayout) findView(R.id.llPirHumanBodyInduction);
        llPirHumanBodyInduction.setOnClickListener(this);
        swPirHumanBody = (zjSwitch) llPirHumanBodyInduction.getIndicatorView();
        swPirHumanBody.setOnSwitchChangedListener(this);

        llPirSensitivity = (LabelLayout) findView(R.id.llPirSensitivity);
        pirSensitivityText = (TextView) llPirSensitivity.getDescriptionView();
        llPirSensitivity.setOnClickListener(this);

        llLightingPlan = (LabelLayout) findView(R.id.llLightingPlan);
        llLightingPlan.setOnClickListener(this);

        // Each block below is shown only if DeviceInfo reports the matching capability; otherwise
        // it is set to GONE so it takes no space.
        if (mDevice != null && mDevice.isSupportLightPlan()) {
            findView(R.id.llPlan).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.llPlan).setVisibility(View.GONE);
        }

        if (mDevice != null && mDevice.isSupportPirSetting()) {
            findView(R.id.llPirSwitch).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.llPirSwitch).setVisibility(View.GONE);
        }

        if (mDevice != null && mDevice.isSupportLightTime()) {
            findView(R.id.llLightingTime).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.llLightingTime).setVisibility(View.GONE);
        }

        // Asks the device for its lighting duration; a null or non-positive reply empties the
        // label and leaves mLightDuration unchanged.
        mAntsCamera.getCommandHelper().getAlertLightingPlanDuration(new CameraCommandHelper.OnCommandResponse<Integer>() {

            @Override
            public void onResult(Integer value) {
                onLightDurationGet(value);
            }

            private void onLightDurationGet(Integer value) {
                dismissLoading();
                if (null != value && value > 0) {
                    mLightDuration = value;
                    tvLigthDuration.setText(value + getResources().getString(R.string.system_time_second));
                } else {
                    tvLigthDuration.setText("");
                }
            }

            @Override
            public void onError(int error) {
                dismissLoading();
            }
        });
        generateDataSetAndLabel();
        // The cached switch defaults to 1, meaning on, when nothing is stored for this UID and
        // region.
        int humanSwitch = PreferenceHelper.getInstance().getInt(mDevice.UID + AppConstants.appendRegionSuffix("PIR_HUMANBODY_SWITCH"), 1);
        swPirHumanBody.setChecked(humanSwitch == 1);
        // This checks llPirHumanBodyInduction's own visibility flag, not that of its llPirSwitch
        // container, and the query is passed the cached state as its argument.
        if (llPirHumanBodyInduction.getVisibility() == View.VISIBLE) {
            swPirHumanBody.setChecked(humanSwitch == 1);
            mAntsCamera.getCommandHelper().getPirHumanBodyInductionSwitch((swPirHumanBody.isChecked() ? 1 : 0), new CameraCommandHelper.OnCommandResponse<Integer>() {
                @Override
                public void onResult(Integer value) {
                    onPirSwitchGet(value);
                }

                private void onPirSwitchGet(Integer value) {
                    dismissLoading();
                    AntsLog.d(TAG, "onResult:" + value);
                    // Only a reply of exactly 1 checks the switch and shows the sub-items; any
                    // other value unchecks it and hides them.
                    setPirHumanBodyInductionSubItemsVisibility(value == 1);
                    AntsLog.d(TAG, "PirHumanBodyInduction switch open");

                }

                @Override
                public void onError(int error) {
                    AntsLog.d(TAG, "PirHumanBodyInduction switch onError");
                    dismissLoading();
                    // The cached switch state decides whether the sub-items are shown.
                    setPirHumanBodyInductionSubItemsVisibility(humanSwitch == 1);
                }
            });

        }

        // The cached sensitivity defaults to 0, the code shown as high, and is passed along with
        // the query.
        pirSensitivity = PreferenceHelper.getInstance().getInt(mDevice.UID + AppConstants.appendRegionSuffix("PIR_SENSITIVITY_VALUE"), 0);
        AntsLog.d(TAG, "pirSensitivity initView Value:" + pirSensitivity);
        mAntsCamera.getCommandHelper().getPirAlarmSensitivity(pirSensitivity, new CameraCommandHelper.OnCommandResponse<Integer>() {
            @Override
            public void onResult(Integer value) {
                onPirSensitivityInit(value);
            }

            private void onPirSensitivityInit(Integer value) {
                dismissLoading();
                // The reply overwrites pirSensitivity; a code other than 0, 1 or 2 leaves the
                // label text as it was.
                pirSensitivity = value;
                if (pirSensitivity == 2) {
                    pirSensitivityText.setText(R.string.low);
                } else if (pirSensitivity == 1) {
                    pirSensitivityText.setText(R.string.middle);
                } else if (pirSensitivity == 0) {
                    pirSensitivityText.setText(R.string.high);
                }
            }

            @Override
            public void onError(int error) {
                dismissLoading();
            }
        });
    }

    /**
     * Called after a successful set: it queries the sensitivity again with the set reply as
     * argument, then caches the returned code under the key onCreate reads and updates the label.
     */
    private void handlePirSensitivity(Integer pirSensitivityValue) {
        AntsLog.d(TAG, "pirSensitivityValue:" + pirSensitivityValue);
        mAntsCamera.getCommandHelper().getPirAlarmSensitivity(pirSensitivityValue, new CameraCommandHelper.OnCommandResponse<Integer>() {
            @Override
            public void onResult(Integer value) {
                onPirSensitivityGet(value);
            }

            private void onPirSensitivityGet(Integer value) {
                AntsLog.d(TAG, "getDeviceInfo back data" + value);
                pirSensitivity = value;
                // Writing the cache here lets the next onCreate seed its query and label logic
                // from this value.
                PreferenceHelper.getInstance().putInt(mDevice.UID + AppConstants.appendRegionSuffix("PIR_SENSITIVITY_VALUE"), pirSensitivity);
                if (pirSensitivity == 2) {
                    pirSensitivityText.setText(R.string.low);
                } else if (pirSensitivity == 1) {
                    pirSensitivityText.setText(R.string.middle);
                } else if (pirSensitivity == 0) {
                    pirSensitivityText.setText(R.string.high);
                }
            }

            @Override
            public void onError(int error) {
                // A failed read only logs, so the cache and the label keep their earlier values.
                AntsLog.e(TAG, "onError" + error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The launching intent, still holding its "uid" extra, is reused with a new target class
        // to start the plan and sensitivity screens.
        Intent intent = getIntent();
        super.onClick(v);
        switch (v.getId()) {
            case R.id.llLightingDuration: //灯光时长

                List<Integer> defaultSelectedPositions = new ArrayList<>();
                // Seconds map to a wheel position by subtracting 15, so 30 s selects position 15;
                // with no stored value of at least 15 the picker opens at position 5, which is 20
                // s.
                if (mLightDuration >= 15) {
                    defaultSelectedPositions.add(mLightDuration - 15);
                } else {
                    defaultSelectedPositions.add(5);
                }

                mPickerDialogDuration = new WheelPickerDialogFragment();
                mPickerDialogDuration.setDataSet(wheelDataSet)
                        .setLabels(wheelLabels)
                        .setRepeatDayShow(true)
                        .setCyclic(true)
                        .setDefaultSelectedPositions(defaultSelectedPositions)
                        .setExtraText(getResources().getString(R.string.system_time_second))
                        .setOnSelectListener(new WheelPickerDialogFragment.OnSelectListener() {
                            @Override
                            public void onSelected(WheelPickerDialogFragment dialog, List<Integer> selectedPositions, String extra) {

                                showLoading();
                                // The chosen position turns back into seconds by adding 15, so
                                // position 0 sends 15 and position 45 sends 60.
                                mAntsCamera.getCommandHelper().setAlertLightingPlanDuration(selectedPositions.get(0) + 15, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {

                                    @Override
                                    public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp value) {
                                        onDurationSet(value);
                                    }

                                    private void onDurationSet(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp value) {
                                        dismissLoading();
                                        // The label text is built from the chosen position, not
                                        // from the reply value.
                                        tvLigthDuration.setText((selectedPositions.get(0) + 15) + getResources().getString(R.string.system_time_second));
                                        ToastUtil.showToast(getResources().getString(R.string.set_success));

                                    }

                                    @Override
                                    public void onError(int error) {
                                        dismissLoading();
                                        ToastUtil.showToast(getResources().getString(R.string.system_settingFailed));
                                    }
                                });
                            }
                        });
                // Called after the chained setRepeatDayShow(true), so false is the last value set
                // before show.
                mPickerDialogDuration.setRepeatDayShow(false);
                mPickerDialogDuration.setCenterText(getResources().getString(R.string.camerasetting_light_setting_time_select));
                mPickerDialogDuration.setCenterTextColor(getResources().getColor(R.color.color_323643));
                mPickerDialogDuration.setCenterTextSize(16);
                mPickerDialogDuration.show(getSupportFragmentManager(), "mPickerDialogDuration");
                break;
            case R.id.llLightingPlan:  //照明计划控件
                intent.setClass(this, LightPlanActivity.class);
                startActivity(intent);
                break;
            case R.id.llPirHumanBodyInduction: //人体传感
                // Tapping the row works like flipping the switch and passes the opposite of the
                // current state. The request then sends this argument.
                onSwitchChanged(swPirHumanBody, !swPirHumanBody.isChecked());
                break;
            case R.id.llPirSensitivity: //PIR灵敏度
                intent.setClass(this, CameraPirSensitivityActivity.class);
                // The current code goes to the sensitivity screen, and request code 2035 is
                // matched again in onActivityResult.
                intent.putExtra("PirSensitivityID", pirSensitivity);
                startActivityForResult(intent, 2035);
                break;
        }
    }

    /**
     * Runs the view changes through runOnUiThread so command callbacks can call it directly. true
     * checks the switch and shows the sub-items, the switch row and the sensitivity row; false
     * unchecks the switch and hides the sub-items.
     */
    private void setPirHumanBodyInductionSubItemsVisibility(boolean visibility) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visibility) {
                    swPirHumanBody.setChecked(visibility);
                    findView(R.id.llPirHumanBodyInductionSubItems).setVisibility(View.VISIBLE);
                    findView(R.id.llPirHumanBodyInduction).setVisibility(View.VISIBLE);
                    findView(R.id.llPirSensitivity).setVisibility(View.VISIBLE);
                } else {
                    findView(R.id.llPirHumanBodyInductionSubItems).setVisibility(View.GONE);
                    swPirHumanBody.setChecked(false);
                    // The switch container and the sensitivity row are hidden only when
                    // llPirHumanBodyInduction is already GONE; otherwise they keep their current
                    // visibility.
                    if (findView(R.id.llPirHumanBodyInduction).getVisibility() == View.GONE) {
                        findView(R.id.llPirHumanBodyInduction).setVisibility(View.GONE);
                        findView(R.id.llPirSwitch).setVisibility(View.GONE);
                        findView(R.id.llPirSensitivity).setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result from the sensitivity screen started with 2035 and confirmed with RESULT_OK
        // is handled.
        if (requestCode == 2035 && resultCode == RESULT_OK) {
            // A missing extra yields -1, which skips the request, though pirSensitivity itself
            // still holds -1 afterwards.
            pirSensitivity = data.getIntExtra("PirSensitivityID", -1);
            if (pirSensitivity != -1) {
                showLoading();
                mAntsCamera.getCommandHelper().setPirAlarmSensitivity(pirSensitivity, new CameraCommandHelper.OnCommandResponse<Integer>() {
                    @Override
                    public void onResult(Integer value) {
                        onPirSensitivitySet(value);
                    }

                    private void onPirSensitivitySet(Integer value) {
                        AntsLog.d(TAG, "pir sensitivity value:" + value);
                        dismissLoading();
                        // Rather than using the set reply directly, the value is read back through
                        // handlePirSensitivity, which also caches it and updates the label.
                        handlePirSensitivity(value);
                    }

                    @Override
                    public void onError(int error) {
                        dismissLoading();
                    }
                });
            }
        }
    }

    @Override
    public void onSwitchChanged(zjSwitch switchView, final boolean checked) {
        // With no connection the switch is flipped back to its earlier state and a message is
        // shown; no command is sent.
        if (!mAntsCamera.isConnected()) {
            switchView.setChecked(!checked);
            getHelper().showMessage(R.string.camera_status_disconnected);
            return;
        }

        if (switchView == swPirHumanBody) {
            showLoading();
            // The value sent is taken from the checked argument.
            // The device's reply value, not checked, is what gets cached.
            mAntsCamera.getCommandHelper().setPirHumanBodyInductionSwitch(checked ? 1 : 0, new CameraCommandHelper.OnCommandResponse<Integer>() { //人体感应
                @Override
                public void onResult(Integer value) {
                    onPirSwitchSet(value);
                }

                private void onPirSwitchSet(Integer value) {
                    dismissLoading();
                    // Visibility follows the requested state, checked, while the cache stores the
                    // device's reply value.
                    setPirHumanBodyInductionSubItemsVisibility(checked);
                    PreferenceHelper.getInstance().putInt(mDevice.UID + AppConstants.appendRegionSuffix("PIR_HUMANBODY_SWITCH"), value);
                    AntsLog.d(TAG, "setPirSwitch onResult, pirSwitchStatus:" + checked + "integer:" + value);
                }

                @Override
                public void onError(int error) {
                    // On failure the switch is set to the state before the request so it again
                    // shows the last state the device accepted.
                    switchView.setChecked(!checked);
                    dismissLoading();
                    AntsLog.d(TAG, "setPirSwitch onError" + error);
                }
            });
            // Reported right after the request is sent and before any reply, so it records the
            // switch's state at that moment.
            StatisticHelper.reportStringBoolEvent(this, "HumanSettingResult", swPirHumanBody.isChecked());
        }
    }
}
