/*
 * Alarm settings screen for the device named by the "uid" extra. onCreate takes that device's tag
 * bean from DevicesManager's tag map, opens and connects the camera, and fills every row through
 * refreshSwitches. Row taps either flip a switch or open a sub-screen under request codes 2013,
 * 2014, 2015, 2016 or 2020, and onActivityResult writes the chosen value back into deviceTag and
 * alertSwitchInfo, the state every handler shares. Confirm first posts the push settings to the
 * cloud. After a success, or after a failed save is skipped, saveAlarmSettings sends three
 * commands to the camera and returns to MainActivity.
 */
package com.dorvania.yicamera.activity.camera.setting.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.AlertSwitchInfo;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.DeviceTagInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.dialog.AlarmHelpDialog;
import com.dorvania.yicamera.dialog.RetryDialogFragment;
import com.dorvania.yicamera.http.CloudApiClient2;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.util.TimeUtils;
import com.dorvania.yicamera.bingdevicesuccess.CameraAlarmNotifyGuideHeaderView;
import com.dorvania.yicamera.view.LabelLayout;
import com.dorvania.yicamera.view.zjSwitch;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.log.AntsLog;

import org.json.JSONObject;

public class CameraAlarmNotifyGuideActivity extends SimpleBarRootActivity implements com.dorvania.yicamera.view.OnSwitchChangedListener {
    private CameraAlarmNotifyGuideHeaderView headerView;
    private LabelLayout alarmTimeLayout, movingDetectLayout, abnormalSoundLayout, alarmFrequencyLayout, soundSensitivityLayout, alarmSensitivityLayout, alarmPersonLayout;
    private TextView learnMoreView, confirmView, alarmTimeText, alarmFrequencyText, alarmSensitivityText;
    private zjSwitch movingDetectSwitch, alarmPersonSwitch, abnormalSoundSwitch;
    /**
     * Holds 1 or 0 for the latest person-switch change; only onSwitchChanged writes it.
     */
    private  int personSwitchValue;
    /**
     * Last id returned by the sensitivity sub-screen, or -1 when that result lacks the extra.
     */
    private int sensitivityId;
    private RetryDialogFragment retryDialog;
    private View alarmPersonBottomLine;
    private String uid;
    /**
     * Settings bean for this uid from the tag map. Toggles and sub-screen results write into it,
     * and both save paths read from it. It stays null when the uid is empty or no tag is stored,
     * and most handlers assume it is set.
     */
    private DeviceTagInfo.DeviceTagBean deviceTag;
    protected AntsCamera camera;
    protected DeviceInfo deviceInfo;
    /**
     * Carries the alarm-time mode as a string flag, the start and end hours, the push interval and
     * the time periods sent in the cloud request.
     */
    protected AlertSwitchInfo alertSwitchInfo;
    private boolean hasPendingChange ;
    private final int noneValue ;
    private final int firstValue ;
    private final int secondValue ;
    protected final int thirdValue ;
    private final int fourthValue ;
    protected int alarmFrequencyId ;
    private int loadingTimeout ;

    public CameraAlarmNotifyGuideActivity()
    {
        this.alertSwitchInfo = new AlertSwitchInfo();
        this.hasPendingChange = false;
        this.noneValue = -1;
        this.firstValue = 1;
        this.secondValue = 2;
        this.thirdValue = 3;
        this.fourthValue = 4;
        this.alarmFrequencyId = -1;
        // Passed to showLoading as the timeout of the indicator that saveAlarmSettings shows.
        this.loadingTimeout = 10000;
    }

    /**
     * Must run after setContentView, because every view comes from the inflated layout. Each
     * LabelLayout row sends its clicks to onClick, and its indicator switch reports to
     * onSwitchChanged.
     */
    private void bindViews() {
        learnMoreView = (TextView) findView(R.id.tv_learn_more);
        // The method reference sends the click to the same onClick that the other rows reach by
        // passing this.
        learnMoreView.setOnClickListener(this::onClick);
        confirmView = (TextView) findView(R.id.tv_confirm);
        confirmView.setOnClickListener(this);

        //Alarm
        alarmSensitivityLayout = (LabelLayout) findView(R.id.llAlarmSensitivity);
        // The description view of each row is the text that shows the current value, which the
        // refresh and update methods rewrite.
        alarmSensitivityText = (TextView) alarmSensitivityLayout.getDescriptionView();
        alarmSensitivityLayout.setOnClickListener(this);
        alarmFrequencyLayout = (LabelLayout) findView(R.id.llAlarmFrequency);
        alarmFrequencyText = (TextView) alarmFrequencyLayout.getDescriptionView();
        alarmFrequencyLayout.setOnClickListener(this);
        alarmPersonLayout = (LabelLayout) findView(R.id.llAlarmPerson);
        alarmPersonLayout.setOnClickListener(this);
        alarmPersonSwitch = (zjSwitch) alarmPersonLayout.getIndicatorView();
        alarmPersonSwitch.setOnSwitchChangedListener(this);
        alarmPersonBottomLine = findView(R.id.alarmPersonBottomLine);

        //Sound
        abnormalSoundLayout = (LabelLayout) findView(R.id.llAbnormalSound);
        abnormalSoundLayout.setOnClickListener(this);
        abnormalSoundSwitch = (zjSwitch) abnormalSoundLayout.getIndicatorView();
        abnormalSoundSwitch.setOnSwitchChangedListener(this);
        soundSensitivityLayout = (LabelLayout) findView(R.id.llSoundSensitivity);
        soundSensitivityLayout.setOnClickListener(this);

        // Moving detect
        movingDetectLayout = (LabelLayout) findView(R.id.llMovingDetect);
        movingDetectLayout.setOnClickListener(this);
        movingDetectSwitch = (zjSwitch) movingDetectLayout.getIndicatorView();
        movingDetectSwitch.setOnSwitchChangedListener(this);
        // Assigns alarmTimeLayout and takes its description view in a single expression.
        alarmTimeText = (TextView) (alarmTimeLayout = (LabelLayout) findView(R.id.llAlarmTime)).getDescriptionView();
        alarmTimeLayout.setOnClickListener(this);
    }

    /**
     * Maps 0 to high, 1 to middle and 2 to low. Any other id, such as -1 from a missing extra,
     * leaves the current text in place.
     */
    private void updateSensitivityText(int sensitivityId) {
        if(sensitivityId == 2) {
            alarmSensitivityText.setText(R.string.low);
        } else if(sensitivityId == 1) {
            alarmSensitivityText.setText(R.string.middle);
        } else if(sensitivityId == 0) {
            alarmSensitivityText.setText(R.string.high);
        }

    }

    /**
     * Shows the loading indicator, then sends person mode, sound decibel and alarm sensitivity to
     * the camera. Each command goes out only when both camera and deviceTag exist, and its
     * callbacks only log.
     */
    private void saveAlarmSettings() {
        showLoading(loadingTimeout, "设置中,请耐心等待...");
        if (camera != null && deviceTag != null){
            // The person flag, 1 or 0 from the person switch, is sent as the alarm mode.
            int type = deviceTag.getHumanFlag();

            camera.getCommandHelper().setAlarmMode(type, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp data) {
                    AntsLog.e("===","==1111=");

                }

                @Override
                public void onError(int error) {
                    AntsLog.e("===","==2222="+error);

                }
            });

        } else {
            AntsLog.e("===","==数据为空=");
        }

        if (camera != null && deviceTag != null) {
            camera.getCommandHelper().adjustSoundSensitivity(deviceTag.getAudioDecibel(), new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp data) {
                    AntsLog.e("===","==333=");

                }

                @Override
                public void onError(int error) {
                    AntsLog.e("===","==444="+error);

                }
            });
        } else {
            AntsLog.e("===","==数据为空=");
        }

        if (camera != null && deviceTag != null) {
            camera.getCommandHelper().setAlarmSensitivity(deviceTag.getPushSensitivity(), new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp data) {
                    AntsLog.e("===","==555=");

                }

                @Override
                public void onError(int error) {
                    AntsLog.e("===","==6666="+error);

                }
            });
        }

        // Runs as soon as the commands have been sent, without waiting for any response, so the
        // screen closes whatever the camera replies.
        returnToMain();
    }

    /**
     * Same mapping as the sensitivity text: 0 is high, 1 is middle and 2 is low, and any other
     * value leaves the text as it is.
     */
    private void updateFrequencyText(int frequencyID) {
        AntsLog.e("===","=onActivityResult=eeee=");

        if(frequencyID == 0) {
            alarmFrequencyText.setText(R.string.high);
        } else if(frequencyID == 1) {
            alarmFrequencyText.setText(R.string.middle);
        } else if(frequencyID == 2) {
            alarmFrequencyText.setText(R.string.low);
        }
    }

    private void showSaveFailedDialog() {
        // The dialog is posted to the UI thread because this method is called from the cloud
        // response handler.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                retryDialog = new RetryDialogFragment("保存失败");
                retryDialog.setListener(new RetryDialogFragment.RetryListener() {
                    @Override
                    public void onRetry() {
                        // Retry sends the same cloud request again with the current deviceTag and
                        // alertSwitchInfo.
                        requestSaveSettings();
                    }

                    @Override
                    public void onSkip() {
                        // Skip goes on to the camera commands and the return to MainActivity even
                        // though the cloud save failed.
                        saveAlarmSettings();
                    }
                });
                retryDialog.show(getSupportFragmentManager(), "TAG");
            }
        });
    }

    /**
     * Finishes this screen after starting MainActivity, so it does not remain in the back stack.
     */
    private void returnToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // With these two flags an existing
        // MainActivity is brought to the front and the screens above it are closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Builds a cloud client from the current user's token and secret. It sends the time-mode flag,
     * the move and audio flags as strings, the push interval and the time periods for this uid.
     * onResult is the failure path and opens the retry dialog, and onJsonResult goes on to the
     * camera save. deviceTag must be non-null here.
     */
    private void requestSaveSettings() {
        String token = UserManager.getInstance().getUser().getToken();
        String tokenSecret = UserManager.getInstance().getUser().getTokenSecret();
        new CloudApiClient2(token, tokenSecret).updatePushProp(uid, UserManager.getInstance().getUser().geAccount(), alertSwitchInfo.mFlag, deviceTag.getMoveFlag() +"", deviceTag.getAudioFlag() +"",  "", "0", "", "",deviceTag.getPushInterval(), alertSwitchInfo.timePeriods, new JsonResponseHandler() {
            @Override
            public void onResult(int requestCode, String errMsg) {
                dismissLoading();
                AntsLog.e("===","requestData error:" + errMsg);
                showSaveFailedDialog();
            }

            @Override
            public void onJsonResult(int requestCode, JSONObject json) {
                dismissLoading();
                AntsLog.e("===","requestData success:" + json.toString());
                saveAlarmSettings();
            }
        });
    }

    /**
     * Copies deviceTag into every row and makes the rows visible; with no tag the rows keep the
     * visibility the layout gives them.
     */
    private void refreshSwitches() {
        AntsLog.e("===","=refreshSwitch==");

        if (deviceTag != null) {
            AntsLog.e("===","=refreshSwitch=111="+deviceTag.getPushType());
            movingDetectSwitch.setChecked(deviceTag.getMoveFlag() == 1);
            movingDetectLayout.setVisibility( View.VISIBLE);
            alarmPersonSwitch.setChecked(deviceTag.getHumanFlag() == 1);
            alarmPersonLayout.setVisibility(View.VISIBLE);
            abnormalSoundSwitch.setChecked(deviceTag.getAudioFlag() == 1);
            abnormalSoundLayout.setVisibility(View.VISIBLE);
            ((TextView) soundSensitivityLayout.getDescriptionView()).setText(deviceTag.getAudioDecibel() + "分贝");
            soundSensitivityLayout.setVisibility(View.VISIBLE);
            // An interval of 0 shows high and 1 shows middle; every other value, for example 5,
            // shows low.
            if(deviceTag.getPushInterval()==0)
            {
                ((TextView) alarmFrequencyLayout.getDescriptionView()).setText(R.string.high);
            }
            else if(deviceTag.getPushInterval()==1){
                ((TextView) alarmFrequencyLayout.getDescriptionView()).setText(R.string.middle);
            }
            else {
                ((TextView) alarmFrequencyLayout.getDescriptionView()).setText(R.string.low);
            }
            // Seeds alertSwitchInfo from the tag so the time row and the cloud request start from
            // the stored values. For example, push type 2 becomes the flag "2".
            alertSwitchInfo.pushinterval = deviceTag.getPushInterval();
            alarmFrequencyLayout.setVisibility(View.VISIBLE);
            alertSwitchInfo.mFlag = deviceTag.getPushType()+"";
            refreshAlarmTime();
            alarmTimeLayout.setVisibility(View.VISIBLE);
            // Sensitivity 2 shows low and 1 shows middle; any other value, for example -1, falls
            // through to high, whereas updateSensitivityText would leave the text unchanged.
            if(deviceTag.getPushSensitivity()==2)
            {
                alarmSensitivityText.setText(R.string.low);
            }
            else if(deviceTag.getPushSensitivity()==1){
                alarmSensitivityText.setText(R.string.middle);
            }
            else {
                alarmSensitivityText.setText(R.string.high);
            }
        }
    }

    /**
     * Flag "1" shows the full-time label and also resets the hours to 8 and 18. Flag "2" shows the
     * stored range, for example 8 and 18 formatted and joined by a dash. Flag "3" shows the custom
     * label, and any other flag leaves the text untouched.
     */
    private void refreshAlarmTime() {
        AntsLog.e("===","==setAlarmTime="+alertSwitchInfo.mFlag);
        if ("1".equals(alertSwitchInfo.mFlag)) {
            alarmTimeText.setText(R.string.full_time_alarm);
            alertSwitchInfo.mStart = 8;
            alertSwitchInfo.mEnd = 18;
        } else if ("2".equals(alertSwitchInfo.mFlag)) {
            String timeText = TimeUtils.formatHour(alertSwitchInfo.mStart) + "-" + TimeUtils.formatHour(alertSwitchInfo.mEnd);
            alarmTimeText.setText(timeText);
        } else if ("3".equals(alertSwitchInfo.mFlag)) {
            alarmTimeText.setText(R.string.custom_alarm);
        }
    }

    /**
     * Reached both from a switch's own listener and from a row click that passes the inverted
     * state. It writes 1 or 0 into deviceTag, and setChecked keeps the switch in step when the
     * call comes from a row click.
     */
    @Override
    public void onSwitchChanged(final zjSwitch switchView, final boolean isChecked) {
        if (switchView == alarmPersonSwitch) {
            AntsLog.e("===","=onSwitchChanged=swPerson");
            this.personSwitchValue = (isChecked ?  1 : 0);
            deviceTag.setHumanFlag(isChecked ? 1 : 0);
            alarmPersonSwitch.setChecked(deviceTag.getHumanFlag() == 1);
        }
        else if (switchView == abnormalSoundSwitch) {
            AntsLog.e("===","==swAbnormalSound="+isChecked);
            abnormalSoundSwitch.setChecked( isChecked);
            deviceTag.setAudioFlag( isChecked ? 1 : 0);
        } else {
            if (switchView == movingDetectSwitch) {
                AntsLog.e("===","==swMovingDetect="+isChecked);
                movingDetectSwitch.setChecked( isChecked);
                deviceTag.setMoveFlag( isChecked ? 1 : 0);
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AntsLog.e("===","=onActivityResult==");

        // -1 is Activity.RESULT_OK. A missing extra stores -1 as the push sensitivity while the
        // text stays as it was.
        if (requestCode == 2013 && resultCode == -1) {
            AntsLog.e("===","=onActivityResult=222=");
            this.sensitivityId = data.getIntExtra("AlarmSensitivityID", -1);
            updateSensitivityText(sensitivityId);
            deviceTag.setPushSensitivity(sensitivityId);
        }
        if ((requestCode == 2015 || requestCode == 2014 || requestCode == 2016) && resultCode == -1) {
            if(requestCode==2016)
            { AntsLog.e("===","=onActivityResult=4444="+data.getStringExtra("alertFlag"));
                alertSwitchInfo.mFlag = data.getStringExtra("alertFlag");
                deviceTag.setPushType(!TextUtils.isEmpty(alertSwitchInfo.mFlag) ? Integer.parseInt(alertSwitchInfo.mFlag) : 0);
                alertSwitchInfo.timePeriods = data.getStringExtra("Timeperiods");
                this.refreshAlarmTime();
            } else if (requestCode == 2015) {
                // Request 2015 reads nothing from the returned intent; it only redraws the time
                // row from the current alertSwitchInfo.
                AntsLog.e("===","=onActivityResult=555=");
                this.refreshAlarmTime();
            } else if (requestCode == 2014) {
                AntsLog.e("===","=onActivityResult=666=");
                // A missing extra counts as 0, which shows as high.
                deviceTag.setPushInterval(data.getIntExtra("AlarmFrequencyID", 0));
                updateFrequencyText(data.getIntExtra("AlarmFrequencyID", 0));
            }
        }
        if(requestCode == 2020)
        {
            AntsLog.e("===","=onActivityResult=777=");
            if(resultCode == -1){
                // The decibel arrives as a float, with 80 as the default, and is truncated, so
                // 72.9 becomes 72 in both the row text and the tag.
                float value = data.getFloatExtra("intent_alarm_sound_sensitivity", 80);
                int sensitivity = (int) value;
                AntsLog.e("===","=onActivityResult=777="+sensitivity);
                ((TextView) soundSensitivityLayout.getDescriptionView()).setText(sensitivity + "分贝");
                deviceTag.setAudioDecibel(sensitivity);
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // The intent that started this screen is reused as the launch intent for every sub-screen.
        // Its original extras, such as uid, go along with it, and extras added on earlier taps
        // build up on it.
        final Intent intent = this.getIntent();
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.tv_learn_more:
                new AlarmHelpDialog().show(getSupportFragmentManager(), "TAG");
                break;
            case R.id.tv_confirm:
                requestSaveSettings();
                break;
            case R.id.llAlarmSensitivity:
                intent.setClass(this, CameraAlarmSensitivityActivity.class);
                intent.putExtra("AlarmSensitivityID", deviceTag.getPushSensitivity());
                this.startActivityForResult(intent, 2013);
                break;
            case R.id.llAlarmFrequency:
                intent.setClass(this, CameraAlarmFrequencyActivity.class);
                intent.putExtra("AlarmFrequencyID", deviceTag.getPushInterval());
                this.startActivityForResult(intent, 2014);
                break;
            case R.id.llAlarmPerson:
                onSwitchChanged(alarmPersonSwitch, !alarmPersonSwitch.isChecked());
                break;
            case R.id.llMovingDetect:
                onSwitchChanged(movingDetectSwitch, !movingDetectSwitch.isChecked());
                break;
            case R.id.llAbnormalSound:
                onSwitchChanged(abnormalSoundSwitch, !abnormalSoundSwitch.isChecked());
                break;
            case R.id.llSoundSensitivity:
                // getIntent returns the same object already held in intent, so this adds to the
                // same extras.
                Intent start = getIntent();
                start.putExtra("intent_alarm_sound_sensitivity",deviceTag.getAudioDecibel());
                start.setClass(this, CameraSoundSensitivityActivity.class);
                startActivityForResult(start,2020);
                break;
            case R.id.llAlarmTime:
                // H18 or M20 devices open the simpler time screen under 2015 without time periods.
                // Every other device, including when deviceInfo is null, opens the international
                // screen under 2016, which takes and returns Timeperiods.
                if(deviceInfo!=null && deviceInfo.isH18OrM20Mi())
                {
                    intent.setClass(this, CameraAlarmTimeSettingActivity.class);
                    intent.putExtra("alertFlag", alertSwitchInfo.mFlag);
                    intent.putExtra("alertStartTime", alertSwitchInfo.mStart);
                    intent.putExtra("alertEndTime", alertSwitchInfo.mEnd);
                    startActivityForResult(intent, 2015);
                }
                else
                {
                    intent.setClass(this, CameraAlarmInternationalTimeSettingActiivty.class);
                    intent.putExtra("alertFlag", alertSwitchInfo.mFlag);
                    intent.putExtra("alertStartTime", alertSwitchInfo.mStart);
                    intent.putExtra("alertEndTime", alertSwitchInfo.mEnd);
                    intent.putExtra("Timeperiods", alertSwitchInfo.timePeriods);
                    this.startActivityForResult(intent, 2016);
                }
                break;
        }
    }

    @Override
    public void onNavigationIconClick(View v) {
        onBackPressed();
    }

    /**
     * The layout is set before bindViews, and the uid is read after it. deviceInfo and camera are
     * set only when a tag exists for the uid; otherwise they stay null and saveAlarmSettings skips
     * every camera command.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_alarm_notify_guide);
        setTitle(R.string.camera_setting_alarm_setting);
        bindViews();
        uid = getIntent().getStringExtra("uid");
        AntsLog.e("===","2222 uid:" + uid);

        if (!TextUtils.isEmpty(this.uid)) {
            deviceTag = (DeviceTagInfo.DeviceTagBean)DevicesManager.getInstance().getTagMap().get(this.uid);
            AntsLog.e("===","1111:" + (deviceTag == null));
            if (deviceTag != null) {
                deviceInfo = DevicesManager.getInstance().getDeviceByUid(uid);
                AntsLog.e("===","sss:" + (deviceTag == null));
                // Opens a camera for this device's peer-to-peer descriptor and starts connecting
                // so the save commands can be sent later.
                camera = AntsCameraManagerProxy.openCamera(deviceInfo.toP2PDevice());
                camera.connect();
                headerView = (CameraAlarmNotifyGuideHeaderView) findView(R.id.ll_header);
                headerView.setData(deviceTag.getTagName());
                // Runs last, once the header is filled, and loads the stored values into the bound
                // rows.
                refreshSwitches();
            }
            AntsLog.e("===","2222:" + (deviceInfo == null));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops this uid's tag once the screen is closed for good; a screen recreated after a
        // configuration change still finds it.
        if (isFinishing()) {
            DevicesManager.getInstance().getTagMap().remove(uid);
        }
    }

}
