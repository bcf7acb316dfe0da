/*
 * Lets the user choose between all-day recording and custom time periods for a camera's timed
 * recording, sending each change to the camera at once. The starting mode comes from the
 * "timerVideo" extra, where "1" means full time. The periods come from the "Timeperiods" JSON
 * string. While in custom mode, the custom row opens CameraTimerVideoCustomActivity, and the
 * periods it returns are sent as a record plan. Leaving by back or the navigation icon hands the
 * current mode and periods back to the caller.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.view.LabelLayout;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.log.AntsLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class CameraSettingTimerVideoActivity extends SimpleBarRootActivity {
    private String flag;
    /**
     * JSON array string of period objects, replaced by whatever the custom editor returns.
     */
    private String timePeriods;
    private boolean isFullTime;
    private TextView tvFullTimeTitle, tvCustomTimeTitle;
    private AntsCamera antsCamera;
    private DeviceInfo deviceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_timer_video);
        setTitle(R.string.cameraSetting_record_timer);
        flag = getIntent().getStringExtra("timerVideo");
        timePeriods = getIntent().getStringExtra("Timeperiods");
        isFullTime = "1".equals(flag);
        LabelLayout fullTimeLayout = (LabelLayout) findView(R.id.internationalFullTime);
        LabelLayout customTimeLayout = (LabelLayout) findView(R.id.internationalCustomTime);
        tvFullTimeTitle = fullTimeLayout.getTitleView();
        tvCustomTimeTitle = customTimeLayout.getTitleView();
        // Both titles get the alarm icon. The selected mode's title is then disabled and the other
        // enabled, so the enabled state marks what can still be chosen.
        setTimeEnable(tvFullTimeTitle);
        setTimeEnable(tvCustomTimeTitle);
        tvFullTimeTitle.setEnabled(!isFullTime);
        tvCustomTimeTitle.setEnabled(isFullTime);
        fullTimeLayout.setOnClickListener(this);
        customTimeLayout.setOnClickListener(this);
        String uid = getIntent().getStringExtra("uid");
        deviceInfo = DevicesManager.getInstance().getDeviceByUid(uid);
        // The camera handle is used only for sending the record plan in setTimerVideoPlanTime.
        antsCamera = AntsCameraManagerProxy.openCamera(deviceInfo.toP2PDevice());
    }

    private void setTimeEnable(TextView tv) {
        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_alarm, 0, 0, 0);
        tv.setCompoundDrawablePadding(DensityUtil.dp2px(10f));
    }

    /**
     * onBackPressed delegates here, so both exits pass through resultData unless the activity is
     * already finishing.
     */
    @Override
    public void onNavigationIconClick(View view) {
        if (isFinishing()) {
            finish();
        } else {
            resultData();
        }
    }

    @Override
    public void onBackPressed() {
        onNavigationIconClick(null);
    }

    /**
     * Tapping the mode not in use switches to it and sends the plan immediately with the current
     * periods. Tapping custom while already in custom mode opens the editor under request code
     * 2029. Tapping full time while already in full time only logs.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.internationalCustomTime:
                if (isFullTime) {
                    isFullTime = false;
                    tvCustomTimeTitle.setEnabled(false);
                    tvFullTimeTitle.setEnabled(true);
                    setTimerVideoPlanTime(timePeriods);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("Timeperiods", timePeriods);
                    intent.setClass(this, CameraTimerVideoCustomActivity.class);
                    startActivityForResult(intent, 2029);
                }
                break;
            case R.id.internationalFullTime:
                if (!isFullTime) {
                    isFullTime = true;
                    tvFullTimeTitle.setEnabled(false);
                    tvCustomTimeTitle.setEnabled(true);
                    setTimerVideoPlanTime(timePeriods);
                }
                AntsLog.i("TAG", "--isFullTime--" + isFullTime);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 2029 with RESULT_OK and non-null data updates the periods. The editor is
        // opened only from custom mode, so isFullTime is already false when the new plan is sent.
        if (requestCode == 2029 && resultCode == RESULT_OK) {
            if (data != null) {
                timePeriods = data.getStringExtra("Timeperiods");
                AntsLog.i("TAG", "CameraSettingTimerVideoActivity--定时录像" + timePeriods);
                setTimerVideoPlanTime(timePeriods);
            }
        }
    }

    /**
     * The flag is recomputed from isFullTime so that mode changes made on this screen are
     * returned; setResult runs before finish.
     */
    private void resultData() {
        flag = isFullTime ? "1" : "0";
        getIntent().getStringExtra("alertFlag");
        getIntent().getStringExtra("Timeperiods");
        Intent i = new Intent();
        i.putExtra("timerVideo", this.flag);
        i.putExtra("Timeperiods", this.timePeriods);
        setResult(RESULT_OK, i);
        finish();
    }


    // Parses the JSON time periods and sends the resulting record plan to the camera
    private void setTimerVideoPlanTime(String timePeriods) {
        showLoading();
        AVIOCTRLDEFs.RecordPlan recordPlan = new AVIOCTRLDEFs.RecordPlan();
        JSONArray jsonArray = null;
        // A parse failure is logged and leaves jsonArray null, so the plan is still sent, with an
        // empty period list.
        try {
            jsonArray = new JSONArray(timePeriods);
        } catch (Exception e) {
            AntsLog.e("TAG", "parse repeat days error " + e.toString());
            e.printStackTrace();
        }
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.optJSONObject(i);
                AVIOCTRLDEFs.RecordPlan.RecordTime recordTime = new AVIOCTRLDEFs.RecordPlan.RecordTime();
                // The opt getters give 0, false or "" for missing keys. starttime and endtime are
                // cast to byte, which keeps only the low 8 bits, so a value such as 23 passes
                // unchanged.
                recordTime.starttime = (byte) json.optInt("starttime");
                recordTime.endtime = (byte) json.optInt("endtime");
                recordTime.enable = json.optBoolean("enable");
                recordTime.repeatday = json.optString("repeatday");
                recordPlan.recordTimeList.add(recordTime);
            }
        }
        // Periods are copied into a second plan that carries isAllDayRecord, so the custom periods
        // are sent even in full-time mode.
        AVIOCTRLDEFs.RecordPlan recordPlan2 = new AVIOCTRLDEFs.RecordPlan();
        recordPlan2.isAllDayRecord = isFullTime ? 1 : 0;
        recordPlan2.recordTimeList.addAll(recordPlan.recordTimeList);
        // The result is only logged after being cast to Integer. Both the result and the error
        // callbacks just dismiss the loading indicator; neither retries or changes the view.
        antsCamera.getCommandHelper().setAlertMessageTimerVideo(recordPlan2, new CameraCommandHelper.OnCommandResponse() {
            @Override
            public void onResult(Object o) {
                onTimerPlanSet((Integer) o);
            }

            public void onTimerPlanSet(Integer obj) {
                dismissLoading();
                AntsLog.i("TAG", "CameraSettingTimerVideoActivity-SET-obj===" + obj);
            }

            @Override
            public void onError(int errorCode) {
                dismissLoading();
            }
        });
    }

}
