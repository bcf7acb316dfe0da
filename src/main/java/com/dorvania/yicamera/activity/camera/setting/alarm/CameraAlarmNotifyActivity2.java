/*
 * Drives the alarm and notification settings screen for one camera, looked up by the "uid" intent
 * extra. onCreate resolves the device, opens and connects the camera, binds every row in initView
 * and subscribes to two RxBus value streams; onResume then redraws rows and switches from the
 * cached DeviceInfo settings and asks the cloud for the face-detection flag. Switch toggles and
 * row taps meet in onSwitchChanged, which writes each setting through DevicesManager observables,
 * while sub-screens report back through onActivityResult by request code. In China-country regions
 * a tag panel applies a tag's preset values to the switches, pushes them together in doChange and
 * binds the tag to the device. Shared state includes mCurrentSelectTag, the settingOption marker
 * read by changeState, and the four motion-region corner fields.
 */
package com.dorvania.yicamera.activity.camera.setting.alarm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.activity.cloud.CloudWelcomeNewActivity;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.CameraUsesTag;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.bingdevicesuccess.BindCameraUsesView;
import com.dorvania.yicamera.bingdevicesuccess.CameraAlarmNotifyGuideDialog;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.constants.PlatformConst;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.event.FloatValueHolder;
import com.dorvania.yicamera.event.IntValueHolder;
import com.dorvania.yicamera.http.CloudApiClient;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.util.AppDateUtil;
import com.dorvania.yicamera.view.LabelLayout;
import com.dorvania.yicamera.view.zjSwitch;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.uber.autodispose.AutoDispose;
import com.syvolin.base.RxBus;
import com.syvolin.base.bean.BaseObserver;
import com.syvolin.base.bean.SettingInfo;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.log.AntsLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Registers itself as the listener for every zjSwitch on the screen, and onClick forwards most row
 * taps to onSwitchChanged with the inverted checked state, so a row tap and a direct switch flip
 * take the same path.
 */
public class CameraAlarmNotifyActivity2 extends SimpleBarRootActivity implements com.dorvania.yicamera.view.OnSwitchChangedListener
{
    private static final String TAG = CameraAlarmNotifyActivity2.class.getSimpleName();

    private static final int GET_ALARM_ID = 1;
    /**
     * Compared with the "notify_setting_from" intent extra, both to choose which one-time GIF tip
     * getAlarmInfo shows and to pick which preference flag the close button sets.
     */
    public static final String NOTIFY_SETTING_FROM_MOTION_AREA = "cloud_motion_area";
    public static final String NOTIFY_SETTING_FROM_HUMAN_DETECT = "cloud_human_detect";
    /**
     * Device identifier from the "uid" intent extra; it is the key for every DevicesManager write
     * and for the cloud tag and face-flag requests.
     */
    private String uid;
    /**
     * Opened and connected in onCreate; onSwitchChanged refuses any change while it is
     * disconnected, and its live deviceInfo is used to skip sound-sensitivity writes that would
     * not change anything.
     */
    private AntsCamera mAntsCamera;
    /**
     * Cached device record that supplies capability checks and stored setting values; onCreate
     * finishes the activity when it cannot be found, so the other methods read it without null
     * checks.
     */
    private DeviceInfo mDevice;

    private LabelLayout llMovingDetect;
    private LabelLayout llAbnormalSound;
    /**
     * Tip panel holding a GIF and a text line; getAlarmInfo shows it and the close button hides it
     * and records the dismissal.
     */
    private LinearLayout mNotifyTipLayout;
    private TextView mTipTv;

    private zjSwitch swMovingDetect;
    private zjSwitch swAbnormalSound;

    private LabelLayout llBabyCry;
    private zjSwitch swBabyCry;

    private LabelLayout llVoiceWarning;
    private zjSwitch swVoiceWarning;

    private LabelLayout llAlarmFrequency;
    private TextView alarmFrequencyText;

    private LabelLayout llAlarmSensitivity;
    // 侦测灵敏度文本
    private TextView alarmSensitivityText;
    // 当前侦测灵敏度
    private int alarmSensitivity;

    private LabelLayout llAlarmTime;
    private TextView tvAlarmTime;

    private LabelLayout llSoundSensitivity;

    //人形识别
    private LabelLayout llAlarmPerson;
    private zjSwitch swPerson;

    //人脸识别
    private LabelLayout llFaceDetect;
    private zjSwitch swFaceDetect;


    //移动侦测响铃
    private LabelLayout llAlarmRing;
    private zjSwitch swAlarmRing;

    //判断能否响应ROI开关
    private boolean isRoiSupport=false;
    //ROI区域侦测
    private LabelLayout llAlarmRegionRoiSetting;
    private zjSwitch swRegionRoi;

    private BindCameraUsesView bcuvTag;

    private LabelLayout llAlarmRegion;
    private zjSwitch swRegion;

    /**
     * True while the stored motion region is enabled; the cancel branch of request 2012 reads it
     * to decide whether swRegion goes back to off.
     */
    private boolean isAlarmRegionOpen;
    private LabelLayout llAlarmRegionSetting;
    /**
     * This field and the next three hold the motion-region corners; they are parsed from the
     * alarm_region_motion JSON keys x1, y1, x2, y2, sent to the region editor, refilled from its
     * result, and set to 0 when the region switch is turned on afresh or closed.
     */
    private int nTopLeftX;
    private int nTopLeftY;
    private int nBottomRightX;
    private int nBottomRightY;

    private LinearLayout llBcuvTag;
    private RelativeLayout rlDeviceTag;
    private LinearLayout llVisibleBottomBtn;
    private TextView tv_learn_more;
    private TextView tv_confirm;

    /**
     * Both RxBus subscriptions are also bound to the activity scope through AutoDispose; onDestroy
     * disposes them explicitly as well.
     */
    private Disposable subscription1;
    private Disposable subscription2;
    private LabelLayout llAlarmVoice;
    private TextView mCameraSettingDesc;
    private TextView mCameraSettingName;
    private TextView mIVEditCameraName;
    private LinearLayout llDoorbellPir;
    private zjSwitch swDoorbellPir;
    private LabelLayout doorbellPir;

    /**
     * PIR area and time-plan rows are only visible while the doorbell PIR is on, per the PIR mode
     * query and the PIR switch handler.
     */
    private LabelLayout pirDetectArea;
    private LabelLayout detectTimeplan;
    /**
     * Taken from the "SUPPORT_ALARM_SOUND" extra, defaulting to true; when false, initView shows
     * neither the alarm voice row nor the voice warning row.
     */
    private boolean isSupportAlarmSound = true;
    /**
     * Tag currently chosen in the tag panel, or null until the tag list loads (and always null
     * outside China-country regions); several handlers copy new values into it so that doChange
     * sends the latest values.
     */
    private CameraUsesTag mCurrentSelectTag;
    /**
     * Read from the "needshow" extra and passed to doChange when a tag is confirmed.
     */
    private boolean needshow = false;
    /**
     * Sorted tag list from the last successful cloud fetch; each fetch replaces it rather than
     * merging.
     */
    private List<CameraUsesTag> mTags = new ArrayList<>();
    /**
     * Markers for which switch write is pending; changeState reads settingOption to pick the
     * switch to roll back or follow up, then resets it to SETTING_OPTION_NONE.
     */
    private final int SETTING_OPTION_NONE = -1;
    private final int SETTING_OPTION_ABNORMAL_SOUND = 1;
    private final int SETTING_OPTION_MOVING_DETECT = 2;
    private final int SETTING_OPTION_BABY_CRY = 3;
    private int settingOption = SETTING_OPTION_NONE;
    private TextView tvVoiceAlarm;

    /**
     * PIR zone flags as reported by the camera's doorbell PIR mode; the PIR counts as on when any
     * one of the four is true.
     */
    private boolean[] area = {false, false, false, false};
    /**
     * PIR sensitivity from the same doorbell PIR mode response; the value written back instead
     * comes from a per-device preference.
     */
    private int pirSensitivity = 0;
    private TextView tvDoorbellPir;
    /**
     * Derived PIR state: true when at least one zone is on, recomputed both on query and when the
     * switch is changed.
     */
    private boolean doorbellPirOn;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_alarm_notify);
        setTitle(R.string.cameraSetting_alert1);
        // Missing "uid" leaves this null, and the device lookup just below then fails and finishes
        // the activity.
        uid = getIntent().getStringExtra("uid");
        needshow = getIntent().getBooleanExtra("needshow", false);
        // Defaults to true, so callers that omit the extra still get the alarm sound rows on
        // devices that support them.
        isSupportAlarmSound = this.getIntent().getBooleanExtra("SUPPORT_ALARM_SOUND", true);
        mDevice = DevicesManager.getInstance().getDeviceByUid(uid);
        // Finishing here and returning before the camera is opened keeps every later method free
        // to assume a non-null mDevice.
        if (mDevice == null)
        {
            finish();
            return;
        }

        // The connection is started now so it can be up by the time the user toggles a switch;
        // onSwitchChanged rejects toggles until it reports connected.
        mAntsCamera = AntsCameraManagerProxy.openCamera(mDevice.toP2PDevice());
        mAntsCamera.connect();

        // Views must be bound before registerRx, because the bus handlers and the async callbacks
        // started inside initView write to these views.
        initView();
        registerRx();
        StatisticHelper.reportYiEvent(this, YiEvent.Yiiot_Camerasetting_Alertsetting_Click);

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Called after super.onDestroy; it only disposes subscriptions that are still live.
        unregisterRx();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every resume, so values changed in sub-screens such as the time plan or alarm
        // voice are redrawn from mDevice.
        doGetCameraInfoLogic();
        // The face row subtitle has three cases: a face service already bound to this uid shows
        // hint8 alone; otherwise an available unbound service shows hint5 plus hint6; otherwise
        // hint1 plus hint2, with the second part rendered in orange through the HTML font tag.
        if (mDevice.isSupportFaceDetect())
        {
            llFaceDetect.setVisibility(View.VISIBLE);
            String faceString, boldString;
            if (CloudManager.getInstance().getFaceServiceInfo(uid) != null)
            {
                faceString = getString(R.string.cameraSetting_alert_Facedetection_hint8);
                llFaceDetect.getSubtitleView().setText(faceString);
            }
            else if (CloudManager.getInstance().getAvailableFaceService() != null)
            {
                faceString = getString(R.string.cameraSetting_alert_Facedetection_hint5);
                boldString = getString(R.string.cameraSetting_alert_Facedetection_hint6);
                llFaceDetect.getSubtitleView().setText(Html.fromHtml(faceString + "  <font color='#FE6F0F'>" + boldString + "</font>"));
            }
            else
            {
                faceString = getString(R.string.cameraSetting_alert_Facedetection_hint1);
                boldString = getString(R.string.cameraSetting_alert_Facedetection_hint2);
                llFaceDetect.getSubtitleView().setText(Html.fromHtml(faceString + "  <font color='#FE6F0F'>" + boldString + "</font>"));
            }

            // The switch state comes from the cloud, not from mDevice, so it is re-fetched on
            // every resume of a face-capable device.
            getCloudFlag();
        }


    }

    private void unregisterRx()
    {

        // Checks isDisposed first so a subscription already ended by the AutoDispose scope is not
        // disposed twice.
        if (subscription1 != null && !subscription1.isDisposed())
        {
            subscription1.dispose();
        }

        if (subscription2 != null && !subscription2.isDisposed())
        {
            subscription2.dispose();
        }
    }


    /**
     * Two bus streams feed this screen: IntValueHolder carries a new push interval and
     * FloatValueHolder carries a new sound-sensitivity level; both are delivered on the main
     * thread so the handlers may touch views.
     */
    private void registerRx()
    {
        subscription1 = RxBus.getInstance().toObservable(IntValueHolder.class)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this.getScopeProvider()))
                .subscribe(new Consumer<IntValueHolder>()
                {
                    @Override
                    public void accept(IntValueHolder intValueHolder) throws Exception
                    {
                        // The label is refreshed from mDevice's stored push_interval first, then
                        // the posted value is written; success or failure of the write then goes
                        // through changeState.
                        handleAlarmFrequency();
                        setAlertInfo(SettingInfo.push_interval, String.valueOf(intValueHolder.getValue()));
                    }
                });

        subscription2 = RxBus.getInstance().toObservable(FloatValueHolder.class)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this.getScopeProvider()))
                .subscribe(new Consumer<FloatValueHolder>()
                {
                    @Override
                    public void accept(FloatValueHolder floatHolder) throws Exception
                    {
                        // Without live camera info there is nothing to compare against, so the
                        // level is written unconditionally.
                        if (mAntsCamera.getCameraInfo() == null || mAntsCamera.getCameraInfo().deviceInfo == null)
                        {
                            setSoundSensitivity((int) floatHolder.getLevel());
                            return;
                        }
                        // The camera's current level is a byte and the posted level is truncated
                        // to int; for example a current 70 with a posted 70.4 writes nothing,
                        // while a posted 90.8 becomes 90 and is written.
                        byte currlevel = mAntsCamera.getCameraInfo().deviceInfo.v1_extend_abnormal_sound_sensitivity;
                        int newlevel = (int) floatHolder.getLevel();
                        if (newlevel != currlevel)
                        {
                            setSoundSensitivity(newlevel);
                        }
                    }
                });
    }

    /**
     * Applies mDevice's cached settings to the switches and labels; doGetCameraInfoLogic calls it
     * after setViewVisible on each resume.
     */
    private void handleDeviceInfo()
    {
        // A stored value of 1 means on; any other value, including a missing one returned as a
        // default, shows the switch off.
        swVoiceWarning.setChecked(mDevice.getIntSetting(SettingInfo.alarm_voice) == 1);

        handleAlarmSensitivity();

        // Maps the stored abnormal-sound sensitivity to a label using the thresholds in
        // updateSoundSensitivity.
        updateSoundSensitivity(mDevice.getIntSetting(SettingInfo.alarm_abs_sensitivity));

        swPerson.setChecked(mDevice.getIntSetting(SettingInfo.alarm_people) == 1);

        // The abnormal sound switch is only synced when mDevice supports it; otherwise its
        // previous state is left untouched.
        if(mDevice.isSupportAbnormal_voice())
        {
            swAbnormalSound.setChecked(mDevice.getIntSetting(SettingInfo.ei_push_audio) == 1);
        }
        if (mDevice.isSupportMotion_area())
        {
            handleAlarmRegion();
        }

        // Must run last because it reads the switch states set just above to enable or disable the
        // dependent rows.
        handleCommonSetting();
    }

    /**
     * Enables the frequency and time rows only while a relevant detection is on, or always when
     * the device supports alarm frequency. A camera reporting abnormal sound counts motion or
     * abnormal sound; other cameras count motion or baby cry and also tie the alarm ring row to
     * motion. Example: abnormal-sound camera, both switches off, no frequency support: both rows
     * disabled.
     */
    private void handleCommonSetting()
    {
        if (isAbnormalSoundSupport())
        {
            if (swMovingDetect.isChecked() || swAbnormalSound.isChecked() || mDevice.isSupportAlarmFreq())
            {
                llAlarmFrequency.setLayoutEnable(true);
                llAlarmTime.setLayoutEnable(true);
            }
            else
            {
                llAlarmFrequency.setLayoutEnable(false);
                llAlarmTime.setLayoutEnable(false);
            }
        }
        else
        {
            if (swMovingDetect.isChecked())
            {
                llAlarmRing.setLayoutEnable(true);
            }
            else
            {
                llAlarmRing.setLayoutEnable(false);
            }
            if (swMovingDetect.isChecked() || swBabyCry.isChecked() || mDevice.isSupportAlarmFreq())
            {
                llAlarmFrequency.setLayoutEnable(true);
                llAlarmTime.setLayoutEnable(true);
            }
            else
            {
                llAlarmFrequency.setLayoutEnable(false);
                llAlarmTime.setLayoutEnable(false);
            }
        }


    }

    private boolean isAbnormalSoundSupport()
    {
        // Relies on the live camera info rather than mDevice, so it returns false until the camera
        // has delivered its deviceInfo, with v1_extend_abnormal_sound greater than 0 meaning
        // supported.
        return mAntsCamera != null && mAntsCamera.getCameraInfo() != null && mAntsCamera.getCameraInfo().deviceInfo != null && mAntsCamera.getCameraInfo().deviceInfo.v1_extend_abnormal_sound > 0;
    }

    /**
     * Rebuilds the region switch and its child rows from the stored alarm_region_motion JSON, for
     * example {"open":1,"x1":..,"y1":..,"x2":..,"y2":..}.
     */
    private void handleAlarmRegion()
    {
        try
        {

            JSONObject jsonObject = new JSONObject(mDevice.getSetting(SettingInfo.alarm_region_motion));
            // Only 1 counts as open; any other integer is treated as closed.
            boolean motionDetect = jsonObject.getInt("open") == 1 ? true : false;//是否开启=1开启，=0关闭

            if (motionDetect)
            {
                // Corners are read only when the region is open, so a closed region keeps whatever
                // corner values the fields already held.
                nTopLeftX = jsonObject.getInt("x1");
                nTopLeftY = jsonObject.getInt("y1");
                nBottomRightX = jsonObject.getInt("x2");
                nBottomRightY = jsonObject.getInt("y2");
                AntsLog.d(TAG, "motionDetect:"+motionDetect+",getMotionDetect onResult:top_left_x=" + nTopLeftX + ",bottom_right_x=" + nBottomRightX + ",top_left_y=" + nTopLeftY + ",bottom_right_y=" + nBottomRightY);

                isAlarmRegionOpen = true;
                swRegion.setChecked(true);
                llAlarmRegionSetting.setVisibility(View.VISIBLE);
                // The ROI child row appears only when isRoiSupport is set, even with the region
                // open.
                if (isRoiSupport)
                {// 能响应ROI开关才显示
                    llAlarmRegionRoiSetting.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                isAlarmRegionOpen = false;
                swRegion.setChecked(false);
                llAlarmRegionSetting.setVisibility(View.GONE);
                llAlarmRegionRoiSetting.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
            // Any exception while parsing, such as a missing key or text that is not JSON, falls
            // back to the closed state so the screen never shows an open region it could not read.
            e.printStackTrace();
            isAlarmRegionOpen = false;
            swRegion.setChecked(false);
            llAlarmRegionSetting.setVisibility(View.GONE);
            llAlarmRegionRoiSetting.setVisibility(View.GONE);
        }
    }

    /**
     * 处理侦测灵敏度
     */
    private void handleAlarmSensitivity()
    {
        // Also copied into the selected tag so a later doChange sends this value; the scale is
        // inverted, 0 shown as high, 1 as middle and 2 as low, and any other value leaves the
        // label as it was.
        alarmSensitivity = mDevice.getIntSetting(SettingInfo.alarm_sensitivity);
        if (mCurrentSelectTag != null)
        {
            mCurrentSelectTag.pushSensitivity = alarmSensitivity;
        }
        if (alarmSensitivity == 2)
        {
            alarmSensitivityText.setText(R.string.low);

        }
        else if (alarmSensitivity == 1)
        {
            alarmSensitivityText.setText(R.string.middle);

        }
        else if (alarmSensitivity == 0)
        {
            alarmSensitivityText.setText(R.string.high);

        }

    }

    private void updateSoundSensitivity(int currentSoundSensitivity)
    {
        // Thresholds: 90 and above is high, 70 to 89 is medium, anything lower is low; for example
        // 85 shows medium and 69 shows low.
        TextView alarmSoundSettings = (TextView) llSoundSensitivity.getDescriptionView();
        if (currentSoundSensitivity >= 90)
        {
            alarmSoundSettings.setText(R.string.system_high);
        }
        else if (currentSoundSensitivity >= 70)
        {
            alarmSoundSettings.setText(R.string.cameraSetting_alert_frequency_may_update_Medium_yiiot);

        }
        else
        {
            alarmSoundSettings.setText(R.string.system_low);
        }
    }

    /**
     * 处理报警间隔描述
     */
    private void handleAlarmFrequency()
    {
        // Also copied into the selected tag; 0 shows high, 1 middle and 2 low, and any other value
        // leaves the label unchanged.
        int alarmFrequencyID = mDevice.getIntSetting(SettingInfo.push_interval);
        AntsLog.d(TAG, "alarmFrequency:" + alarmFrequencyID);
        if (mCurrentSelectTag != null)
        {
            mCurrentSelectTag.pushInterval = alarmFrequencyID;
        }
        if (alarmFrequencyID == 0)
        {
            alarmFrequencyText.setText(R.string.high);

        }
        else if (alarmFrequencyID == 1)
        {
            alarmFrequencyText.setText(R.string.middle);

        }
        else if (alarmFrequencyID == 2)
        {
            alarmFrequencyText.setText(R.string.low);

        }

    }

    /**
     * 设置报警时间描述
     */
    private void setAlarmTime()
    {
        // ei_push selects the schedule mode: 1 is all day, 2 is a single start-end hour range, 3
        // is a custom plan; any other value, such as 0, leaves the label unchanged.
        int alertID = mDevice.getIntSetting(SettingInfo.ei_push);
        switch (alertID)
        {
            case 1:
                tvAlarmTime.setText(R.string.full_time_alarm);
                break;
            case 2:
                int startTime = mDevice.getIntSetting(SettingInfo.start_time);
                int endTime = mDevice.getIntSetting(SettingInfo.end_time);
                // For example a start of 8 and end of 18 becomes the two short hour labels from
                // AppDateUtil joined by a hyphen.
                String timeText = AppDateUtil.formatHourLabelShort(startTime) + "-" + AppDateUtil.formatHourLabelShort(endTime);
                tvAlarmTime.setText(timeText);
                break;
            case 3:
                tvAlarmTime.setText(R.string.custom_alarm);

                break;
        }
    }


    /**
     * Syncs the motion switch and its sub-rows from ei_push_video, mirrors the flag into
     * mDevice.videoAlertFlag, shows a one-time tip when motion is off, then refreshes the
     * dependent rows and labels.
     */
    private void getAlarmInfo()
    {
        boolean videoFlag = mDevice.getIntSetting(SettingInfo.ei_push_video) == 1;
        AntsLog.d(TAG, "videoFlag:" + videoFlag);
        mDevice.videoAlertFlag = videoFlag;
        swMovingDetect.setChecked(videoFlag);
        setMovingDetectSubItemsVisibility(videoFlag);

        //检查用户是否需要显示移动侦测区域设置的提示
        if (!videoFlag)
        {
            // A tip is offered only while motion detection is off, only for the source named in
            // "notify_setting_from", and only until its preference flag is set by the close
            // button.
            if (!PreferenceHelper.getInstance().getBoolean("notify_show_from_motion_area", false)
                    && NOTIFY_SETTING_FROM_MOTION_AREA.equals(getIntent().getStringExtra("notify_setting_from")))
            {
                ((RequestBuilder) Glide.with(CameraAlarmNotifyActivity2.this).asGif().load(R.drawable.notify_tip_region)
                        .override(1080, 541))
                        .into((ImageView) mNotifyTipLayout.findViewById(R.id.tip_iv));
                mTipTv.setText(R.string.ex_ability_set_order_warn1);
                mNotifyTipLayout.setVisibility(View.VISIBLE);
            }
            else if (!PreferenceHelper.getInstance().getBoolean("notify_show_from_human_detect", false)
                    && NOTIFY_SETTING_FROM_HUMAN_DETECT.equals(getIntent().getStringExtra("notify_setting_from")))
            {
                ((RequestBuilder) Glide.with(CameraAlarmNotifyActivity2.this).asGif().load(R.drawable.notify_tip)
                        .override(1080, 541))
                        .into((ImageView) mNotifyTipLayout.findViewById(R.id.tip_iv));
                mTipTv.setText(R.string.ex_ability_set_order_warn2);
                mNotifyTipLayout.setVisibility(View.VISIBLE);
            }
        }

        // Baby cry is forced off only when both push flags are 0 and the camera reports no
        // abnormal sound; in every other case the switch keeps its state.
        if (mDevice.getIntSetting(SettingInfo.ei_push) == 0
                && mDevice.getIntSetting(SettingInfo.ei_push_audio) == 0
                && !isAbnormalSoundSupport())
        {
            swBabyCry.setChecked(false);
        }

        // Order matters: enabling the dependent rows uses the motion switch state set above, and
        // the time and frequency labels are redrawn last.
        handleCommonSetting();
        setAlarmTime();
        handleAlarmFrequency();
    }


    private void initView()
    {
        // The tag panel, its buttons and the tag listener exist only in China-country regions;
        // outside it these view fields stay null and mCurrentSelectTag is never set.
        if (RegionConfig.isChinaCountry())
        {
            findViewById(R.id.llDeviceTag).setVisibility(View.VISIBLE);
            rlDeviceTag = findViewById(R.id.rlDeviceTag);
            rlDeviceTag.setOnClickListener(this);
            llBcuvTag = findViewById(R.id.llBcuvTag);
            llVisibleBottomBtn = findViewById(R.id.llVisibleBottomBtn);
            tv_learn_more = findView(R.id.tv_learn_more);
            // Uses a method reference to onClick, which routes the same way as passing this.
            tv_learn_more.setOnClickListener(this::onClick);
            tv_confirm = findView(R.id.tv_confirm);
            tv_confirm.setOnClickListener(this);
            bcuvTag = findViewById(R.id.bcuvTag);
            bcuvTag.hideCameraName();
            // Selecting a tag only shows its preset values; nothing is written to the device until
            // the confirm button triggers doChange.
            bcuvTag.setOnCameraTagListener(new BindCameraUsesView.OnCameraTagListener()
            {
                @Override
                public void onTagSelected(CameraUsesTag cameraUsesTag)
                {
                    mCurrentSelectTag = cameraUsesTag;
                    mCameraSettingName.setText(mCurrentSelectTag.tagName);
                    // userFlag 0 picks the first description string, any other value the second.
                    if (mCurrentSelectTag.userFlag == 0)
                    {
                        mCameraSettingDesc.setText(R.string.cameraSetting_SmartDetection_setting_title1);
                    }
                    else
                    {
                        mCameraSettingDesc.setText(R.string.cameraSetting_SmartDetection_setting_title2);
                    }

                    // 刷新移动侦测 人形侦测 报警声音

                    if (mCurrentSelectTag != null)
                    {

                        // Each switch and label is driven from the tag's fields: flags of 1 mean
                        // on, pushSensitivity and pushInterval use the same 0, 1, 2 scales as the
                        // stored settings.
                        swMovingDetect.setChecked(mCurrentSelectTag.moveFlag == 1);//移动侦测
                        setMovingDetectSubItemsVisibility(mCurrentSelectTag.moveFlag == 1);//移动侦测子项

                        swPerson.setChecked(mCurrentSelectTag.humanFlag == 1);//人形侦测

                        swAbnormalSound.setChecked(mCurrentSelectTag.audioFlag == 1);//异常声音

                        //侦测灵敏度
                        alarmSensitivity = mCurrentSelectTag.pushSensitivity;
                        if (alarmSensitivity == 2)
                        {
                            alarmSensitivityText.setText(R.string.low);

                        }
                        else if (alarmSensitivity == 1)
                        {
                            alarmSensitivityText.setText(R.string.middle);

                        }
                        else if (alarmSensitivity == 0)
                        {
                            alarmSensitivityText.setText(R.string.high);

                        }
                        //声音灵敏度
                        TextView alarmSoundSettings = (TextView) llSoundSensitivity.getDescriptionView();

                        // Same 90 and 70 thresholds as updateSoundSensitivity, applied to the
                        // tag's audioDecibel; for example 75 shows middle.
                        if (mCurrentSelectTag.audioDecibel >= 90)
                        {
                            alarmSoundSettings.setText(R.string.high);
                        }
                        else if (mCurrentSelectTag.audioDecibel >= 70)
                        {
                            alarmSoundSettings.setText(R.string.middle);
                        }
                        else
                        {
                            alarmSoundSettings.setText(R.string.low);
                        }
                        //报警间隔
                        int alarmFrequencyID = mCurrentSelectTag.pushInterval;
                        if (alarmFrequencyID == 0)
                        {
                            alarmFrequencyText.setText(R.string.high);
                        }
                        else if (alarmFrequencyID == 1)
                        {
                            alarmFrequencyText.setText(R.string.middle);
                        }
                        else if (alarmFrequencyID == 2)
                        {
                            alarmFrequencyText.setText(R.string.low);
                        }

                        // Re-evaluated after the switches change so frequency and time rows follow
                        // the tag's motion and sound flags.
                        handleCommonSetting();
                    }


                }

                @Override
                public void onShowLoading()
                {
                    showLoading();
                }

                @Override
                public void onDismissLoading()
                {
                    dismissLoading();
                }

                @Override
                public void onRequestTags()
                {
                    // Reloads the tag list without re-reading the device's bound tag, unlike the
                    // initial call from initView.
                    requestCameraUsesData(false);
                }
            });
            mCameraSettingDesc = findViewById(R.id.mCameraSettingDesc);
            mCameraSettingName = findViewById(R.id.mCameraSettingName);
            // setCompoundDrawables draws with the drawable's own bounds, so bounds are fixed to 48
            // by 48 pixels first.
            Drawable classifygenaral = getResources().getDrawable(R.drawable.icon_camea_setting);

            classifygenaral.setBounds(0, 0, 48, 48);
            mCameraSettingName.setCompoundDrawables(classifygenaral, null, null, null);
            mCameraSettingName.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.layout_margin_10dp));
            mIVEditCameraName = findViewById(R.id.mIVEditCameraName);
            mIVEditCameraName.setOnClickListener(this);
        }

        // Each LabelLayout supplies its own description, title or indicator view; labels and
        // switches are pulled from those rather than from separate layout IDs.
        llAlarmSensitivity = findView(R.id.llAlarmSensitivity);
        alarmSensitivityText = (TextView) llAlarmSensitivity.getDescriptionView();
        llAlarmSensitivity.setOnClickListener(this);

        llAlarmFrequency = findView(R.id.llAlarmFrequency);
        alarmFrequencyText = (TextView) llAlarmFrequency.getDescriptionView();
        llAlarmFrequency.setOnClickListener(this);

        llVoiceWarning = findView(R.id.llVoiceWarning);
        llVoiceWarning.setOnClickListener(this);
        // Only the title text changes for China-server regions; the row's behavior is the same.
        if (RegionConfig.isChinaServer())
        {
            llVoiceWarning.getTitleView().setText(R.string.yiiot_camera_alarm_sound);
        }
        // The row's indicator view is the switch itself, and this activity listens to it.
        swVoiceWarning = (zjSwitch) llVoiceWarning.getIndicatorView();
        swVoiceWarning.setOnSwitchChangedListener(this);

        mNotifyTipLayout = findView(R.id.notify_tip);
        mTipTv = mNotifyTipLayout.findViewById(R.id.tip_tv);
        // The close button is handled in onClick, which also remembers the dismissal per tip
        // source.
        mNotifyTipLayout.findViewById(R.id.close_btn).setOnClickListener(this);

        //AlarmFrequency
        if (mDevice.isH18OrM20Mi() || mDevice.isSupportCloseAlarmFreq())
        {
            // For these devices the whole frequency block, heading and layout included, is hidden,
            // not just disabled.
            llAlarmFrequency.setVisibility(View.GONE);
            findViewById(R.id.tvAlarmFunction).setVisibility(View.GONE);
            findViewById(R.id.freqAlarmLayout).setVisibility(View.GONE);
        }
        else
        {
            llAlarmFrequency.setVisibility(View.VISIBLE);
        }

        //人形侦测
        llAlarmPerson = findView(R.id.llAlarmPerson);
        // Tapping the row toggles the switch through onClick, which calls onSwitchChanged with the
        // inverted state.
        llAlarmPerson.setOnClickListener(this);
        swPerson = (zjSwitch) llAlarmPerson.getIndicatorView();
        swPerson.setOnSwitchChangedListener(this);

        //移动侦测区域
        llAlarmRegion = findView(R.id.llAlarmRegion);
        llAlarmRegion.setOnClickListener(this);
        swRegion = (zjSwitch) llAlarmRegion.getIndicatorView();
        swRegion.setOnSwitchChangedListener(this);

        llAlarmRegionSetting = findView(R.id.llAlarmRegionSetting);
        // Opens the region editor directly without changing the switch.
        llAlarmRegionSetting.setOnClickListener(this);

        llAlarmRegionRoiSetting = findView(R.id.llAlarmRegionRoiSetting);
        llAlarmRegionRoiSetting.setOnClickListener(this);

        // ROI switch writes alarm_roi directly; its visibility is controlled by handleAlarmRegion
        // and the region editor result.
        swRegionRoi = (zjSwitch) llAlarmRegionRoiSetting.getIndicatorView();
        swRegionRoi.setOnSwitchChangedListener(this);

        //婴儿哭闹检测
        llBabyCry = findView(R.id.llBabyCry);
        llBabyCry.setOnClickListener(this);
        swBabyCry = (zjSwitch) llBabyCry.getIndicatorView();
        swBabyCry.setOnSwitchChangedListener(this);

        //异常声音检测
        llAbnormalSound = findView(R.id.llAbnormalSound);
        llAbnormalSound.setOnClickListener(this);
        swAbnormalSound = (zjSwitch) llAbnormalSound.getIndicatorView();
        swAbnormalSound.setOnSwitchChangedListener(this);

        //人脸识别
        llFaceDetect = findView(R.id.llFaceDetect);
        llFaceDetect.setOnClickListener(this);
        TextView textView = llFaceDetect.getTitleView();
        // Appends a star icon after the face-detection title text.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_face_star, 0);
        textView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.layout_margin_5dp));
        swFaceDetect = (zjSwitch) llFaceDetect.getIndicatorView();
        swFaceDetect.setOnSwitchChangedListener(this);


        //声音热感
        llSoundSensitivity = findView(R.id.llSoundSensitivity);
        // Opens the sound sensitivity screen; the result returns under request code 2020.
        llSoundSensitivity.setOnClickListener(this);

        //移动侦测
        llMovingDetect = findView(R.id.llMovingDetect);
        llMovingDetect.setOnClickListener(this);
        swMovingDetect = (zjSwitch) llMovingDetect.getIndicatorView();
        swMovingDetect.setOnSwitchChangedListener(this);

        //AlarmRing
        llAlarmRing = findView(R.id.llAlarmRing);
        llAlarmRing.setOnClickListener(this);

        swAlarmRing = (zjSwitch) llAlarmRing.getIndicatorView();
        swAlarmRing.setOnSwitchChangedListener(this);


        // Only this heading is hidden by setViewVisible when neither abnormal sound nor baby cry
        // is supported.
        tvVoiceAlarm = findView(R.id.tvVoiceAlarm);

        llDoorbellPir = findView(R.id.llDoorbellPir);
        tvDoorbellPir = findView(R.id.tvDoorbellPir);
        doorbellPir = findView(R.id.doorbellPir);
        doorbellPir.setOnClickListener(this);

        // PIR switch state starts from the camera query below and is pushed back through
        // setDoorBellPirMode in onSwitchChanged.
        swDoorbellPir = (zjSwitch) doorbellPir.getIndicatorView();
        swDoorbellPir.setOnSwitchChangedListener(this);

        pirDetectArea = findView(R.id.pirDetectArea);
        pirDetectArea.setOnClickListener(this);
        detectTimeplan = findView(R.id.detectTimeplan);
        detectTimeplan.setOnClickListener(this);

        //AlarmVoice
        llAlarmVoice = findView(R.id.llAlarmVoice);
        llAlarmVoice.setOnClickListener(this);
        // The alarm voice row takes precedence; the voice warning row is shown only when the
        // device lacks alarm voice but supports voice warning, and neither appears when the intent
        // disabled alarm sound.
        if (mDevice.isSupportAlarmVoice() && isSupportAlarmSound)
        {
            llAlarmVoice.setVisibility(View.VISIBLE);
        }
        else if (mDevice.isSupportVoiceWarning() && isSupportAlarmSound)
        {
            llVoiceWarning.setVisibility(View.VISIBLE);
        }

        //AlarmTime
        llAlarmTime = findView(R.id.llAlarmTime);
        llAlarmTime.setOnClickListener(this);
        tvAlarmTime = (TextView) llAlarmTime.getDescriptionView();
        llAlarmTime.setOnClickListener(this);
        // Fills the schedule label right after binding so it is never blank before the first
        // resume.
        setAlarmTime();

        // Must follow the binding of the motion, person and baby cry rows, which it reads and
        // updates.
        getAlarmInfo();

        // Battery-powered devices never show the schedule row.
        if(mDevice.poweredByBattery())
        {
            llAlarmTime.setVisibility(View.GONE);
        }

        if (RegionConfig.isChinaCountry())
        {
            // The true flag makes the tag fetch continue into getDeviceBindTag, which selects the
            // tag already bound to this device.
            requestCameraUsesData(true);
        }

        if (mDevice.isSupportPir()) {
            // Queries the camera's current PIR zones once; errors are ignored, leaving the switch
            // and PIR rows in their default state.
            mAntsCamera.getCommandHelper().getDoorBellPirMode(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDoorBellPirModeResp>()
            {
                @Override
                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDoorBellPirModeResp result)
                {
                    area = result.area;
                    pirSensitivity = result.pirSensity;
                    // The PIR counts as on when any of the four zones is enabled, and that state
                    // is stored under "DEVICE_PIR_STATUS".
                    doorbellPirOn = area[0] || area[1] || area[2] || area[3];
                    Log.d("getDoorBellPirMode", "-----------------------doorbellPirOn----------------" + doorbellPirOn);
                    PreferenceHelper.getInstance().putBoolean("DEVICE_PIR_STATUS", doorbellPirOn);
                    swDoorbellPir.setChecked(doorbellPirOn);
                    detectTimeplan.setVisibility(doorbellPirOn ? View.VISIBLE : View.GONE);
                    pirDetectArea.setVisibility(doorbellPirOn ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onError(int liveStatus)
                {
                }
            });
        }

    }

    public void jumpToCloudWelcome()
    {
        AntsLog.e("===", "==111=");
        // Opens the cloud welcome screen and closes this one so back navigation does not return
        // here.
        startActivity(new Intent(this, CloudWelcomeNewActivity.class));
        finish();
    }

    private void jumpTomain()
    {
        AntsLog.e("===", "==222=");
        Intent intent = new Intent(CameraAlarmNotifyActivity2.this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing main screen to the front and removes
        // activities above it instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 2012 is the region editor started by setAlarmRegion(true); on success the
        // returned corners replace the fields, defaulting to 0 when an extra is missing.
        if (requestCode == 2012)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                nTopLeftX = data.getIntExtra("alarm_region_crop_top_left_x", 0);
                nTopLeftY = data.getIntExtra("alarm_region_crop_top_left_y", 0);
                nBottomRightX = data.getIntExtra("alarm_region_crop_bottom_right_x", 0);
                nBottomRightY = data.getIntExtra("alarm_region_crop_bottom_right_y", 0);

                // A confirmed region from a previously closed state marks it open and shows the
                // setting row, plus the ROI row only when ROI is supported.
                if (!isAlarmRegionOpen)
                {
                    isAlarmRegionOpen = true;
                    swRegion.setChecked(true);
                    llAlarmRegionSetting.setVisibility(View.VISIBLE);
                    if (isRoiSupport)
                    {
                        llAlarmRegionRoiSetting.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        llAlarmRegionRoiSetting.setVisibility(View.GONE);
                    }
                }


                if (data != null && isRoiSupport)
                {
                    String ROISuccess = data.getStringExtra("roi_success");
                    String OpenRoi = data.getStringExtra("close_open_roi");

                    // The ROI switch is on only when the editor returned "success" together with
                    // "open_roi"; any other combination turns it off.
                    if (ROISuccess.equals("success") && OpenRoi.equals("open_roi"))
                    {
                        swRegionRoi.setChecked(true);
                    }
                    else
                    {

                        swRegionRoi.setChecked(false);
                    }
                }


            }
            else
            {
                // Cancelling leaves an already open region alone but turns the switch back off
                // when it was only tentatively on.
                if (!isAlarmRegionOpen)
                {
                    swRegion.setChecked(false);
                }

                if (data != null && isRoiSupport)
                {
                    String ROISuccess = data.getStringExtra("roi_success");
                    String OpenRoi = data.getStringExtra("close_open_roi");

                    if (ROISuccess.equals("success") && OpenRoi.equals("open_roi"))
                    {
                        swRegionRoi.setChecked(true);
                    }
                    else
                    {

                        swRegionRoi.setChecked(false);
                    }
                }

            }
        }
        else if (requestCode == 2013)
        {
            // Request 2013 is the detection sensitivity picker; -1 means no choice was returned,
            // and then nothing is written.
            if (resultCode == Activity.RESULT_OK)
            {
                alarmSensitivity = data.getIntExtra("AlarmSensitivityID", -1);
                if (alarmSensitivity != -1)
                {
                    showLoading();
                    DevicesManager.getInstance().setDeviceSettingInt(uid, SettingInfo.alarm_sensitivity, alarmSensitivity)
                            .observeOn(AndroidSchedulers.mainThread())
                            .as(AutoDispose.autoDisposable(this.getScopeProvider()))
                            .subscribe(new BaseObserver<JSONObject>()
                            {
                                @Override
                                public void onSuccess(JSONObject result)
                                {
                                    dismissLoading();

                                    // Redraws the label from mDevice's alarm_sensitivity after the
                                    // write, and copies it into the selected tag.
                                    handleAlarmSensitivity();
                                }

                                @Override
                                public void onError(Throwable throwable)
                                {
                                    super.onError(throwable);
                                    dismissLoading();
                                }
                            });
                }
            }
        }
        // Requests 2014, 2015 and 2016 share one RESULT_OK check and then branch by code.
        if (requestCode == 2015 || requestCode == 2014 || requestCode == 2016)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                if (requestCode == 2016)
                {
                    // The label is redrawn before the write from mDevice's current values; the
                    // write sends the schedule mode and time periods as returned strings.
                    setAlarmTime();
                    List<SettingInfo> settings = new ArrayList<>();
                    List<String> values = new ArrayList<>();
                    settings.add(SettingInfo.ei_push);
                    settings.add(SettingInfo.time_periods);
                    values.add(data.getStringExtra("alertFlag"));
                    values.add(data.getStringExtra("Timeperiods"));

                    DevicesManager.getInstance().setDeviceSettings(uid, settings, values)
                            .observeOn(AndroidSchedulers.mainThread())
                            .as(AutoDispose.autoDisposable(this.getScopeProvider()))
                            .subscribe(new BaseObserver<JSONObject>()
                            {

                                @Override
                                public void onSuccess(JSONObject result)
                                {

                                }

                            });
                }
                else if (requestCode == 2015)
                {
                    setAlarmTime();
                    List<SettingInfo> settings = new ArrayList<>();
                    List<String> values = new ArrayList<>();
                    settings.add(SettingInfo.ei_push);
                    settings.add(SettingInfo.start_time);
                    settings.add(SettingInfo.end_time);
                    values.add(data.getStringExtra("alertFlag"));
                    // Missing extras fall back to a start hour of 8 and an end hour of 18.
                    values.add(String.valueOf(data.getIntExtra("alertStartTime", 8)));
                    values.add(String.valueOf(data.getIntExtra("alertEndTime", 18)));

                    DevicesManager.getInstance().setDeviceSettings(uid, settings, values)
                            .observeOn(AndroidSchedulers.mainThread())
                            .as(AutoDispose.autoDisposable(this.getScopeProvider()))
                            .subscribe(new BaseObserver<JSONObject>()
                            {

                                @Override
                                public void onSuccess(JSONObject result)
                                {
                                }

                            });
                }
                else if (requestCode == 2014)
                {
                    // Missing frequency extra falls back to 2; it is stored in mDevice first so
                    // the label and the write use the same value.
                    int which = data.getIntExtra("AlarmFrequencyID", 2);
                    mDevice.setSetting(SettingInfo.push_interval, which);

                    handleAlarmFrequency();

                    DevicesManager.getInstance().setDeviceSettingInt(uid,
                            SettingInfo.push_interval, mDevice.getIntSetting(SettingInfo.push_interval))
                            .observeOn(AndroidSchedulers.mainThread())
                            .as(AutoDispose.autoDisposable(this.getScopeProvider()))
                            .subscribe(new BaseObserver<JSONObject>()
                            {

                                @Override
                                public void onSuccess(JSONObject result)
                                {

                                }
                            });

                }
            }

        }

        if (requestCode == 2020)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // Request 2020 returns the sound sensitivity, defaulting to 70; with live camera
                // info a value equal to the camera's current level is not written again.
                int intExtra = data.getIntExtra("intent_alarm_sound_sensitivity", 70);
                if (mAntsCamera.getCameraInfo() != null && mAntsCamera.getCameraInfo().deviceInfo != null)
                {
                    if (intExtra != mAntsCamera.getCameraInfo().deviceInfo.v1_extend_abnormal_sound_sensitivity)
                    {
                        setSoundSensitivity(intExtra);
                    }
                }
                else
                {
                    setSoundSensitivity(intExtra);
                }

            }
        }
    }

    /**
     * Opening does not write anything: it launches the region editor with the current corners and
     * ROI flag, and the result returns as request 2012. Closing writes a closed region straight
     * away.
     */
    private void setAlarmRegion(boolean open)
    {
        if (open)
        {
            AntsLog.d(TAG, "setAlarmRegion, open, res:5(" + nTopLeftX + "," + nTopLeftY + "," + nBottomRightX + "," + nBottomRightY + ")");
            Intent intent = new Intent(this, CameraAlarmRegionActivity.class);
            intent.putExtra("uid", mDevice.UID);
            intent.putExtra("alarm_region_crop_top_left_x", nTopLeftX);
            intent.putExtra("alarm_region_crop_top_left_y", nTopLeftY);
            intent.putExtra("alarm_region_crop_bottom_right_x", nBottomRightX);
            intent.putExtra("alarm_region_crop_bottom_right_y", nBottomRightY);
            intent.putExtra("isRoiSupport", isRoiSupport);
            startActivityForResult(intent, 2012);
        }
        else
        {
            showLoading();
            // Corners reset to 0 so a later open starts the editor with an empty region.
            nTopLeftX = 0;
            nTopLeftY = 0;
            nBottomRightX = 0;
            nBottomRightY = 0;
            JSONObject jsonObject = new JSONObject();
            try
            {
                jsonObject.accumulate("open", 0);
                // Closed region: open 0, resolution 5 as in the open-branch log line, all corners
                // 0; accumulate on a fresh object sets each key once.
                jsonObject.accumulate("resolution", 5);
                jsonObject.accumulate("x1", 0);
                jsonObject.accumulate("y1", 0);
                jsonObject.accumulate("x2", 0);
                jsonObject.accumulate("y2", 0);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            AntsLog.d(TAG, "setAlarmRegion, close, res:5(0,0,0,0)");
            DevicesManager.getInstance().setDeviceSettingString(uid, SettingInfo.alarm_region_motion, jsonObject.toString())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(this.getScopeProvider()))
                    .subscribe(new BaseObserver<JSONObject>()
                    {
                        @Override
                        public void onSuccess(JSONObject result)
                        {
                            dismissLoading();
                            // Called after success and after failure alike, so the switch ends up
                            // matching whatever alarm_region_motion then holds in mDevice.
                            handleAlarmRegion();
                        }

                        @Override
                        public void onError(Throwable throwable)
                        {
                            super.onError(throwable);
                            dismissLoading();
                            handleAlarmRegion();
                        }
                    });
        }
    }

    private void setAlertInfo(SettingInfo settingInfo, String value)
    {
        // Callers such as the person switch may already have shown the loading indicator, so it is
        // shown only if not already visible.
        if (!isLoading())
        {
            showLoading();
        }

        DevicesManager.getInstance().setDeviceSettingString(uid, settingInfo, value)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this.getScopeProvider()))
                .subscribe(new BaseObserver<JSONObject>()
                {
                    @Override
                    public void onSuccess(JSONObject result)
                    {
                        dismissLoading();
                        // The outcome is passed to changeState, which uses settingOption to decide
                        // which switch, if any, to roll back or follow up.
                        changeState(true);

                    }

                    @Override
                    public void onError(Throwable throwable)
                    {
                        super.onError(throwable);
                        dismissLoading();
                        getHelper().showToast(R.string.set_failed);
                        changeState(false);
                    }
                });
    }

    /**
     * Same flow as the single-value overload, but sends several settings in one request; the two
     * lists must be the same length and in matching order.
     */
    private void setAlertInfo(List<SettingInfo> settingInfo, List<String> values)
    {

        if (!isLoading())
        {
            showLoading();
        }
        DevicesManager.getInstance().setDeviceSettings(uid, settingInfo, values)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this.getScopeProvider()))
                .subscribe(new BaseObserver<JSONObject>()
                {
                    @Override
                    public void onSuccess(JSONObject result)
                    {
                        dismissLoading();
                        changeState(true);

                    }

                    @Override
                    public void onError(Throwable throwable)
                    {
                        super.onError(throwable);
                        dismissLoading();
                        getHelper().showToast(R.string.set_failed);
                        changeState(false);
                    }
                });
    }

    /**
     * Finishes the write tracked by settingOption. On failure the affected switch is inverted from
     * its current state, so it assumes the switch still shows the attempted value. Example: motion
     * turned on, write fails, switch goes back off.
     */
    private void changeState(boolean isSuccess)
    {
        switch (settingOption)
        {
            case SETTING_OPTION_ABNORMAL_SOUND:
                if (!isSuccess)
                {
                    swAbnormalSound.setChecked(!swAbnormalSound.isChecked());
                }
                break;
            case SETTING_OPTION_MOVING_DETECT:
                if (isSuccess)
                {
                    setMovingDetectSubItemsVisibility(swMovingDetect.isChecked());
                    // On an H21 device, turning motion on while person detection is off also turns
                    // person detection on, which starts its own alarm_people write.
                    if (mDevice.isDeviceH21() && swMovingDetect.isChecked() && !swPerson.isChecked())
                    {
                        onSwitchChanged(swPerson, true);
                    }
                }
                else
                {
                    swMovingDetect.setChecked(!swMovingDetect.isChecked());
                }
                break;
            case SETTING_OPTION_BABY_CRY:
                if (isSuccess)
                {
                    // Re-reads the stored push flags so the baby cry and motion rows reflect the
                    // saved result.
                    getAlarmInfo();
                }
                else
                {
                    swBabyCry.setChecked(!swBabyCry.isChecked());
                }
                break;
        }
        // Reset before handleCommonSetting so the next write starts with no pending option.
        settingOption = SETTING_OPTION_NONE;
        handleCommonSetting();
    }


    @Override
    public void onClick(View view)
    {
        super.onClick(view);
        // One Intent is shared by the cases below; each case sets its target class and extras
        // before starting it.
        Intent intent = new Intent();

        switch (view.getId())
        {
            case R.id.mIVEditCameraName:
            case R.id.rlDeviceTag:
                // Toggles the tag panel and its buttons together: open if either is hidden,
                // otherwise closed, swapping the arrow icon to match.
                if(llBcuvTag.getVisibility()==View.GONE||llVisibleBottomBtn.getVisibility()==View.GONE)
                {
                    llBcuvTag.setVisibility(View.VISIBLE);
                    llVisibleBottomBtn.setVisibility(View.VISIBLE);
                    mIVEditCameraName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.alert_push_next, 0);
                }
                else
                {
                    llBcuvTag.setVisibility(View.GONE);
                    llVisibleBottomBtn.setVisibility(View.GONE);
                    mIVEditCameraName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.alert_pull_next, 0);
                }
                break;
            case R.id.tv_learn_more:
                CameraAlarmNotifyGuideDialog cameraAlarmNotifyGuideDialog = new CameraAlarmNotifyGuideDialog();
                cameraAlarmNotifyGuideDialog.show(getSupportFragmentManager(), "TAG");
                break;
            case R.id.tv_confirm:
                // A custom tag needs a non-empty name; it is saved first, and the tag list reload
                // then selects it and calls doChange. An empty name only shows the hint toast.
                if (bcuvTag.isCustomTagSelected())
                {

                    String customName = bcuvTag.getCustomName();
                    if (!TextUtils.isEmpty(customName))
                    {
                        showLoading();
                        saveCustomTag(customName);

                    }
                    else
                    {
                        showNoSelectUsesTip();
                    }

                }
                else
                {
                    showLoading();
                    // For a preset tag the settings are pushed and the tag is bound straight away.
                    doChange(needshow);
                }

                break;
              case R.id.pirDetectArea:
                intent.setClass(this, CameraDetectAreaActivity.class);
                intent.putExtra("uid", mDevice.getUid());
                // Opens the PIR area screen with request code 10002.
                startActivityForResult(intent, 10002);
                break;
                case R.id.detectTimeplan:
                intent.setClass(this, CameraSceneSettingActivity.class);
                intent.putExtra("uid", mDevice.getUid());
                startActivity(intent);
                break;
            case R.id.llAlarmVoice:
                intent.setClass(this, CameraAlarmVoiceActivity.class);
                intent.putExtra("uid", mDevice.getUid());
                startActivity(intent);
                break;
            case R.id.llAlarmSensitivity:
                intent.setClass(this, CameraAlarmSensitivityActivity.class);
                // Passes the current detection sensitivity so the picker can preselect it; the
                // result comes back as request 2013.
                intent.putExtra("AlarmSensitivityID", alarmSensitivity);
                startActivityForResult(intent, 2013);
                break;
            case R.id.llAlarmFrequency:
                intent.setClass(this, CameraAlarmFrequencyActivity.class);
                intent.putExtra("uid", uid);
                intent.putExtra("AlarmFrequencyID", mDevice.getIntSetting(SettingInfo.push_interval));
                // The current push interval preselects the frequency picker; the result comes back
                // as request 2014.
                startActivityForResult(intent, 2014);
                break;
            case R.id.llAlarmPerson:
                onSwitchChanged(swPerson, !swPerson.isChecked());
                break;
            case R.id.llAbnormalSound:
                onSwitchChanged(swAbnormalSound, !swAbnormalSound.isChecked());
                break;
            case R.id.llAlarmRegion:
                onSwitchChanged(swRegion, !swRegion.isChecked());
                break;
            case R.id.llAlarmRegionRoiSetting:
                onSwitchChanged(swRegionRoi, !swRegionRoi.isChecked());
                break;
            case R.id.llAlarmRegionSetting:
                setAlarmRegion(true);
                break;
            case R.id.llBabyCry:
                onSwitchChanged(swBabyCry, !swBabyCry.isChecked());
                break;
            case R.id.llSoundSensitivity:
                // Reuses this activity's own launch intent, so its existing extras such as "uid"
                // travel to the sound screen with only the target class and the current
                // sensitivity changed.
                Intent intentSoundSensitivity = getIntent();
                try{
                    intentSoundSensitivity.putExtra("intent_alarm_sound_sensitivity", mDevice.getIntSetting(SettingInfo.alarm_abs_sensitivity));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                intentSoundSensitivity.setClass(this, CameraSoundSensitivityActivity.class);
                startActivityForResult(intentSoundSensitivity, 2020);
                break;
            case R.id.llAlarmTime:
                intent.setClass(this, CameraAlarmInternationalTimeSettingActiivty.class);
                // The schedule mode is passed as a string, alongside hours and time periods; the
                // result comes back as request 2016.
                intent.putExtra("alertFlag", String.valueOf(mDevice.getIntSetting(SettingInfo.ei_push)));
                intent.putExtra("alertStartTime", mDevice.getIntSetting(SettingInfo.start_time));
                intent.putExtra("alertEndTime", mDevice.getIntSetting(SettingInfo.end_time));
                intent.putExtra("Timeperiods", mDevice.getSetting(SettingInfo.time_periods));
                AntsLog.d("TAG", "CameraAlarmNotifyActivity2---alertSwitch.timePeriods：" + mDevice.getSetting(SettingInfo.time_periods));
                startActivityForResult(intent, 2016);
                break;
            case R.id.llFaceDetect:
                onSwitchChanged(swFaceDetect, !swFaceDetect.isChecked());
                break;
            case R.id.llMovingDetect:
                onSwitchChanged(swMovingDetect, !swMovingDetect.isChecked());
                break;
            case R.id.llAlarmRing:
                onSwitchChanged(swAlarmRing, !swAlarmRing.isChecked());
                break;
            case R.id.close_btn:
                // Records the dismissal only for the tip source named in the intent, so the other
                // tip can still appear later.
                if (NOTIFY_SETTING_FROM_MOTION_AREA.equals(getIntent().getStringExtra("notify_setting_from")))
                {
                    PreferenceHelper.getInstance().putBoolean("notify_show_from_motion_area", true);
                }
                else if (NOTIFY_SETTING_FROM_HUMAN_DETECT.equals(getIntent().getStringExtra("notify_setting_from")))
                {
                    PreferenceHelper.getInstance().putBoolean("notify_show_from_human_detect", true);
                }

                mNotifyTipLayout.setVisibility(View.GONE);
                break;

        }
    }


    /**
     * Builds parallel setting and value lists from the selected tag, sent as one write, then binds
     * the tag. Only rows that are currently visible contribute, except push_interval which is sent
     * whenever a tag exists. Example: visible motion and person rows, tag moveFlag 1, humanFlag 0
     * gives push_interval, ei_push_video "1", alarm_people "0".
     */
    private void doChange(boolean isAlarm)
    {

        List<SettingInfo> settingInfos = new ArrayList<>();
        List<String> values = new ArrayList<>();
        //报警时间间隔
        if (mCurrentSelectTag != null)
        {
            settingInfos.add(SettingInfo.push_interval);
            values.add(mCurrentSelectTag.pushInterval + "");
        }
        //移动侦测
        int visibility = llMovingDetect.getVisibility();
        if (visibility == View.VISIBLE && mCurrentSelectTag != null)
        {
            // Marks the motion write as pending so changeState updates the motion sub-rows on
            // success or inverts the motion switch on failure.
            settingOption = SETTING_OPTION_MOVING_DETECT;
            settingInfos.add(SettingInfo.ei_push_video);
            values.add(mCurrentSelectTag.moveFlag == 1 ? "1" : "0");

        }
        //人形
        visibility = llAlarmPerson.getVisibility();
        if (visibility == View.VISIBLE && mCurrentSelectTag != null)
        {
            settingInfos.add(SettingInfo.alarm_people);
            values.add(mCurrentSelectTag.humanFlag == 1 ? "1" : "0");
        }

        //灵敏度
        visibility = llAlarmSensitivity.getVisibility();
        if (visibility == View.VISIBLE && mCurrentSelectTag != null)
        {
            alarmSensitivity = mCurrentSelectTag.pushSensitivity;
            settingInfos.add(SettingInfo.alarm_sensitivity);
            values.add(String.valueOf(alarmSensitivity));
        }

        //声音热感

        visibility = llSoundSensitivity.getVisibility();
        if (visibility == View.VISIBLE && mCurrentSelectTag != null)
        {
            settingInfos.add(SettingInfo.alarm_abs_sensitivity);
            values.add(String.valueOf(mCurrentSelectTag.audioDecibel));
        }


        //异常声音
        visibility = llAbnormalSound.getVisibility();
        if (visibility == View.VISIBLE && mCurrentSelectTag != null)
        {
            settingInfos.add(SettingInfo.ei_push_audio);
            values.add(mCurrentSelectTag.audioFlag + "");
        }

        // The tag binding starts at once, without waiting for the settings write to finish.
        setAlertInfo(settingInfos, values);
        bindDeviceTag();
    }

    @Override
    public void onSwitchChanged(zjSwitch switchView, final boolean isChecked)
    {
        // Any toggle while disconnected is undone immediately and the disconnected toast shown; no
        // setting is written.
        if (!mAntsCamera.isConnected())
        {
            switchView.setChecked(!isChecked);
            getHelper().showToast(R.string.camera_status_disconnected);
            return;
        }

        else if (switchView == swVoiceWarning)
        {
            setAlertInfo(SettingInfo.alarm_voice, isChecked ? "1" : "0");
        }
        //人形开关
        else if (switchView == swPerson)
        {
            // Without the human-detect ability the switch is reverted and nothing is written.
            if (!mDevice.isDeviceExAbilityCanUse(PlatformConst.Abilities.HUMAN_DETECT))
            {
                switchView.setChecked(!isChecked);
                return;
            }
            showLoading();
            if (mCurrentSelectTag != null)
            {
                // Keeps the selected tag in sync so a later doChange sends the new person flag.
                mCurrentSelectTag.humanFlag = isChecked ? 1 : 0;
            }

            setAlertInfo(SettingInfo.alarm_people, isChecked ? "1" : "0");
            StatisticHelper.reportStringBoolEvent(CameraAlarmNotifyActivity2.this, "HumanSettingResult", swPerson.isChecked());
        }
        //区域侦测
        else if (switchView == swRegion)
        {
            if (!DevicesManager.getInstance().getDeviceByUid(uid).isDeviceExAbilityCanUse(PlatformConst.Abilities.MOTION_AREA))
            {
                switchView.setChecked(!isChecked);
                return;
            }
            // Turning the region on clears the corners so the editor starts blank; the switch
            // stays on tentatively until the editor result or its cancellation.
            if (isChecked)
            {
                nTopLeftX = 0;
                nTopLeftY = 0;
                nBottomRightX = 0;
                nBottomRightY = 0;
            }

            setAlarmRegion(isChecked);
            StatisticHelper.reportStringBoolEvent(CameraAlarmNotifyActivity2.this, "ActivityRegionSettingResult", swRegion.isChecked());
        }
        //婴儿啼哭
        else if (switchView == swBabyCry)
        {
            if (!DevicesManager.getInstance().getDeviceByUid(uid).isDeviceExAbilityCanUse(PlatformConst.Abilities.BABY_CRY))
            {
                switchView.setChecked(!isChecked);
                return;
            }
            showLoading();
            // Baby cry writes directly and only dismisses loading; a failed write does not revert
            // the switch.
            DevicesManager.getInstance().setDeviceSettingInt(uid, SettingInfo.alarm_baby_crying, isChecked ? 1 : 0)
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(this.getScopeProvider()))
                    .subscribe(new BaseObserver<JSONObject>()
                    {
                        @Override
                        public void onSuccess(JSONObject result)
                        {
                            dismissLoading();
                        }

                        @Override
                        public void onError(Throwable throwable)
                        {
                            super.onError(throwable);
                            dismissLoading();
                        }
                    });
            StatisticHelper.reportStringBoolEvent(CameraAlarmNotifyActivity2.this, "BabySettingResult", swBabyCry.isChecked());
        }
        //ROI区域开关
        else if (switchView == swRegionRoi)
        {
            showLoading();

            DevicesManager.getInstance().setDeviceSettingInt(uid, SettingInfo.alarm_roi, isChecked ? 1 : 0)
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(this.getScopeProvider()))
                    .subscribe(new BaseObserver<JSONObject>()
                    {
                        @Override
                        public void onSuccess(JSONObject result)
                        {
                            dismissLoading();
                        }

                        @Override
                        public void onError(Throwable throwable)
                        {
                            super.onError(throwable);
                            dismissLoading();
                        }
                    });
        }
        //异常声音
        else if (switchView == swAbnormalSound)
        {
            // Devices that support abnormal voice write ei_push_audio directly; others only mark
            // the option pending, to be settled by the next changeState call.
            if (mDevice.isSupportAbnormal_voice())
            {
                if (!mDevice.isDeviceExAbilityCanUse(PlatformConst.Abilities.ABNORMAL_VOICE))
                {
                    switchView.setChecked(!isChecked);
                    return;
                }
                showLoading();

                DevicesManager.getInstance().setDeviceSettingInt(uid, SettingInfo.ei_push_audio, isChecked ? 1 : 0)
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(this.getScopeProvider()))
                        .subscribe(new BaseObserver<JSONObject>()
                        {
                            @Override
                            public void onSuccess(JSONObject result)
                            {
                                dismissLoading();
                            }

                            @Override
                            public void onError(Throwable throwable)
                            {
                                super.onError(throwable);
                                dismissLoading();
                            }
                        });
            }
            else
            {
                settingOption = SETTING_OPTION_ABNORMAL_SOUND;
            }
        }
        //动态检测
        else if (switchView == swMovingDetect)
        {
            // The pending marker is set before the write so changeState, run from either callback,
            // knows to handle the motion switch.
            settingOption = SETTING_OPTION_MOVING_DETECT;
            handleCommonSetting();
            DevicesManager.getInstance().setDeviceSettingInt(uid, SettingInfo.ei_push_video, isChecked ? 1 : 0)
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(this.getScopeProvider()))
                    .subscribe(new BaseObserver<JSONObject>()
                    {
                        @Override
                        public void onSuccess(JSONObject result)
                        {
                            dismissLoading();
                            changeState(true);
                        }

                        @Override
                        public void onError(Throwable throwable)
                        {
                            super.onError(throwable);
                            dismissLoading();
                            changeState(false);
                        }
                    });

            StatisticHelper.reportStringBoolEvent(CameraAlarmNotifyActivity2.this, "MotionAlertSettingResult", swMovingDetect.isChecked());
            StatisticHelper.reportMotionDetectSetting(this, mDevice.model, swMovingDetect.isChecked());
        }
        else if (switchView == swFaceDetect)
        {
            // With no face service bound to this uid the switch cannot be enabled: it is forced
            // off and a dialog offers either the cloud management page (a service is available) or
            // the purchase page (none available), then the method returns before anything below
            // runs.
            if (CloudManager.getInstance().getFaceServiceInfo(uid) == null)
            {
                if (CloudManager.getInstance().getAvailableFaceService() != null)
                {
                    if (isChecked)
                    {
                        SimpleDialogFragment.newInstance()
                                .setTitle(getString(R.string.cameraSetting_hint1))
                                .setMessage(getString(R.string.cameraSetting_alert_Facedetection_hint7))
                                .setLeftButtonText(getString(R.string.system_cancel))
                                .setRightButtonTextColor(R.color.color_474A4E)
                                .setRightButtonText(getString(R.string.home_multiplescreen_playback_ToConnect))
                                .setRightButtonTextColor(R.color.color_0BD0C3)
                                .cancelable(false)
                                .setDialogClickListener(new DialogButtonListener()
                                {
                                    @Override
                                    public void onRightClick(SimpleDialogFragment dialog)
                                    {
                                        CloudManager.getInstance().openCloudManagement();

                                        HashMap<String, String> props = new HashMap<>();
                                        props.put(YiEvent.Yiiot_Camerasetting_Alertsetting_Facedetection_Hinttobind_Click.getValue(), "success");
                                        StatisticHelper.reportEvent(CameraAlarmNotifyActivity2.this, YiEvent.Yiiot_Camerasetting_Alertsetting_Facedetection_Click.getValue(), props);
                                    }

                                    @Override
                                    public void onLeftClick(SimpleDialogFragment dialog)
                                    {
                                        HashMap<String, String> props = new HashMap<>();
                                        props.put(YiEvent.Yiiot_Camerasetting_Alertsetting_Facedetection_Cancle2_Click.getValue(), "success");
                                        StatisticHelper.reportEvent(CameraAlarmNotifyActivity2.this, YiEvent.Yiiot_Camerasetting_Alertsetting_Facedetection_Click.getValue(), props);
                                    }
                                })
                                .show(getSupportFragmentManager());
                        switchView.setChecked(false);
                    }
                }
                else
                {
                    if (isChecked)
                    {
                        SimpleDialogFragment.newInstance()
                                .setTitle(getString(R.string.cameraSetting_hint1))
                                .setMessage(getString(R.string.cameraSetting_alert_Facedetection_hint3))
                                .setLeftButtonText(getString(R.string.system_cancel))
                                .setRightButtonTextColor(R.color.color_474A4E)
                                .setRightButtonText(getString(R.string.cameraSetting_alert_Facedetection_hint4))
                                .setRightButtonTextColor(R.color.color_FE9A5C)
                                .cancelable(false)
                                .setDialogClickListener(new DialogButtonListener()
                                {
                                    @Override
                                    public void onRightClick(SimpleDialogFragment dialog)
                                    {
                                        // Opens the face-detection purchase page for this camera.
                                        CloudManager.getInstance().openFaceDetectionPurchase(uid, true);
                                        HashMap<String, String> props = new HashMap<>();
                                        props.put(YiEvent.Yiiot_Camerasetting_Alertsetting_Facedetection_Hinttoknow_Click.getValue(), "success");
                                        StatisticHelper.reportEvent(CameraAlarmNotifyActivity2.this, YiEvent.Yiiot_Camerasetting_Alertsetting_Facedetection_Click.getValue(), props);

                                    }

                                    @Override
                                    public void onLeftClick(SimpleDialogFragment dialog)
                                    {
                                        HashMap<String, String> props = new HashMap<>();
                                        props.put(YiEvent.Yiiot_Camerasetting_Alertsetting_Facedetection_Cancle1_Click.getValue(), "success");
                                        StatisticHelper.reportEvent(CameraAlarmNotifyActivity2.this, YiEvent.Yiiot_Camerasetting_Alertsetting_Facedetection_Click.getValue(), props);
                                    }
                                })
                                .show(getSupportFragmentManager());
                        switchView.setChecked(false);
                    }
                }
                return;
            }
            // Only reached when a face service is bound; the flag is written to the cloud and the
            // switch is reverted if that fails.
            setCloudFaceFlag(isChecked);
            StatisticHelper.reportYiEvent(this, YiEvent.Yiiot_Camerasetting_Alertsetting_Facedetection_Click2);
        }
        else if (switchView == swDoorbellPir)
        {
            showLoading();
            // The PIR state is saved to preferences before the command is sent; the error callback
            // restores the opposite value.
            PreferenceHelper.getInstance().putBoolean("DEVICE_PIR_STATUS", isChecked);
            boolean[] areas = new boolean[4];
            if (isChecked) {
                // Zone flags come from per-device preferences keyed by UID and zone number 1 to 4,
                // each defaulting to true; if all four read false, all four are switched on so
                // enabling the PIR always enables at least one zone.
                areas[0] = PreferenceHelper.getInstance().getBoolean("DEVICE_AREA_STATUS_" + mDevice.UID + "_1", true);
                areas[1] = PreferenceHelper.getInstance().getBoolean("DEVICE_AREA_STATUS_" + mDevice.UID + "_2", true);
                areas[2] = PreferenceHelper.getInstance().getBoolean("DEVICE_AREA_STATUS_" + mDevice.UID + "_3", true);
                areas[3] = PreferenceHelper.getInstance().getBoolean("DEVICE_AREA_STATUS_" + mDevice.UID + "_4", true);
                // 所有区域都关闭时默认全部打开
                if (areas[0] || areas[1] || areas[2] || areas[3]) {
                } else {
                    areas[0] = true;
                    areas[1] = true;
                    areas[2] = true;
                    areas[3] = true;
                }
            } else {
                areas[0] = false;
                areas[1] = false;
                areas[2] = false;
                areas[3] = false;
            }
            doorbellPirOn = areas[0] || areas[1] || areas[2] || areas[3];
            // Sensitivity comes from the preference keyed with zone suffix 4, default 5, and is
            // masked to its low four bits; for example a stored 21 becomes 21 & 0xF = 5.
            int sensitivity = PreferenceHelper.getInstance().getInt("DEVICE_AREA_SENSITY_" + mDevice.UID + "_" + 4, 5);
            mAntsCamera.getCommandHelper().setDoorBellPirMode(areas, (byte) (sensitivity & 0xF), new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDoorBellPirModeResp>()
            {
                @Override
                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDoorBellPirModeResp result)
                {
                    dismissLoading();
                    // On success the area and time-plan rows follow the requested state; on error
                    // the switch and saved status are inverted back.
                    if (isChecked) {
                        detectTimeplan.setVisibility(View.VISIBLE);
                        pirDetectArea.setVisibility(View.VISIBLE);
                    } else {
                        detectTimeplan.setVisibility(View.GONE);
                        pirDetectArea.setVisibility(View.GONE);
                    }
                    AntsLog.d(TAG, "setDoorBellPirMode onResult");
                }

                @Override
                public void onError(int error)
                {
                    dismissLoading();
                    PreferenceHelper.getInstance().putBoolean("DEVICE_PIR_STATUS", !isChecked);
                    swDoorbellPir.setChecked(!isChecked);
                    AntsLog.d(TAG, "setDoorBellPirMode onError " + error);
                }
            });
        }
        // Applied for every branch that did not return early, confirming the switch shows the
        // requested state.
        switchView.setChecked(isChecked);
        // The alarm ring write has no branch above, so it is handled here after the switch state
        // is applied; failures only dismiss loading.
        if (switchView == swAlarmRing)
        {
            showLoading();
            DevicesManager.getInstance().setDeviceSettingInt(uid, SettingInfo.alarm_ring, isChecked ? 1 : 0)
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(this.getScopeProvider()))
                    .subscribe(new BaseObserver<JSONObject>()
                    {
                        @Override
                        public void onSuccess(JSONObject result)
                        {
                            dismissLoading();
                        }

                        @Override
                        public void onError(Throwable throwable)
                        {
                            super.onError(throwable);
                            dismissLoading();
                        }
                    });

            StatisticHelper.reportStringBoolEvent(CameraAlarmNotifyActivity2.this, "AlarmRingSettingResult", swAlarmRing.isChecked());
        }
    }

    private void setCloudFaceFlag(boolean isChecked)
    {
        // The cloud call runs on the IO scheduler and reports on the main thread; its result is
        // only logged, while an error inverts the switch back.
        CloudManager.getInstance().setCloudFaceFlag(isChecked, uid, "0", UserManager.getInstance().getUser().geAccount())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .as(AutoDispose.autoDisposable(this.getScopeProvider()))
                .subscribe(new Consumer<String>()
                {
                    @Override
                    public void accept(String jsonElement) throws Exception
                    {
                        Log.d("getCloudFlag", "jsonElement.toString() = " + jsonElement.toString());
                    }
                }, new Consumer<Throwable>()
                {
                    @Override
                    public void accept(Throwable throwable) throws Exception
                    {
                        Log.d("getCloudFlag", "throwable.toString() = " + throwable.getMessage());
                        swFaceDetect.setChecked(!isChecked);
                    }
                });
    }

    private void getCloudFlag()
    {
        // Reads faceFlag from the cloud response, where 1 means on; responses that are not JSON
        // objects leave the switch unchanged.
        CloudManager.getInstance().getCloudFaceFlag(uid, UserManager.getInstance().getUser().geAccount())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .as(AutoDispose.autoDisposable(this.getScopeProvider()))
                .subscribe(new Consumer<JsonElement>()
                {
                    @Override
                    public void accept(JsonElement jsonElement) throws Exception
                    {
                        Log.d("getCloudFlag", "jsonElement.toString() = " + jsonElement.toString());
                        if (jsonElement.isJsonObject())
                        {
                            JsonObject jsonObject = (JsonObject) jsonElement;
                            int faceFlag = jsonObject.get("faceFlag").getAsInt();
                            swFaceDetect.setChecked(faceFlag == 1);
                        }

                    }
                }, new Consumer<Throwable>()
                {
                    @Override
                    public void accept(Throwable throwable) throws Exception
                    {
                        Log.d("getCloudFlag", "throwable.toString() = " + throwable.getMessage());
                    }
                });
    }

    /**
     * Fetches every tag for the account and hands the sorted list to the tag view. With isBingTag
     * true it then reads the device's bound tag, even when the list response failed to parse.
     */
    public void requestCameraUsesData(boolean isBingTag)
    {
        CloudApiClient mCloudApiClient = new CloudApiClient(UserManager.getInstance().getUser().getUserToken(), UserManager.getInstance().getUser().getTokenSecret());
        mCloudApiClient.getIotTagAll(new JsonResponseHandler()
        {
            @Override
            public void onResult(int code, String response)
            {
                AntsLog.e("CameraAlarmNotifyActivity2", "=error==" + response);
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject response)
            {

                AntsLog.e("CameraAlarmNotifyActivity2", "===" + response.toString());
                try
                {
                    int code = response.optInt("code");
                    // Only a response code of 20000 replaces mTags; any other code keeps the
                    // previous list.
                    if (code == 20000)
                    {
                        String list = response.optString("data");
                        AntsLog.e("CameraAlarmNotifyActivity2", list);

                        mTags = new Gson().fromJson(list, new TypeToken<ArrayList<CameraUsesTag>>()
                        {
                        }.getType());
                        // Sorting relies on CameraUsesTag's own ordering so the view always
                        // receives tags in a stable order.
                        Collections.sort(mTags);
                        bcuvTag.setTags(mTags);


                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    AntsLog.e("CameraAlarmNotifyActivity2", "requestCameraUsesData error ");
                }
                if (isBingTag)
                {
                    AntsLog.d(TAG, "============getDeviceBindTag=========");

                    getDeviceBindTag();
                }
            }
        });
    }

    /**
     * Reloads tags after a custom tag is saved, selects the tag whose name matches, shows it and
     * pushes its values with doChange. Every failure path dismisses the loading indicator; on
     * success doChange's write dismisses it.
     */
    public void requestCameraUsesData(String tagName)
    {
        CloudApiClient mCloudApiClient = new CloudApiClient(UserManager.getInstance().getUser().getUserToken(), UserManager.getInstance().getUser().getTokenSecret());
        mCloudApiClient.getIotTagAll(new JsonResponseHandler()
        {
            @Override
            public void onResult(int code, String response)
            {
                AntsLog.e("CameraAlarmNotifyActivity2", "=error==" + response);
                dismissLoading();
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject response)
            {
                AntsLog.e("CameraAlarmNotifyActivity2", "===" + response.toString() + statusCode);
                try
                {
                    int code = response.optInt("code");
                    if (code == 20000)
                    {
                        String list = response.optString("data");
                        AntsLog.e("CameraAlarmNotifyActivity2", list);

                        mTags = new Gson().fromJson(list, new TypeToken<ArrayList<CameraUsesTag>>()
                        {
                        }.getType());
                        Collections.sort(mTags);
                        bcuvTag.setTags(mTags);
                        for (CameraUsesTag tag : mTags)
                        {
                            // If several tags share the name the last match wins; when none
                            // matches and no tag was selected before, the first tag is used.
                            if (tagName.equals(tag.tagName))
                            {
                                mCurrentSelectTag = tag;
                            }
                        }
                        if (mCurrentSelectTag == null)
                        {
                            mCurrentSelectTag = mTags.get(0);
                        }
                        mCameraSettingName.setText(mCurrentSelectTag.tagName);

                        bcuvTag.setCurrentTag(mTags.indexOf(mCurrentSelectTag));
                        doChange(needshow);


                    }
                    else
                    {
                        dismissLoading();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    AntsLog.e("CameraAlarmNotifyActivity2", "requestCameraUsesData error ");
                    dismissLoading();
                }

            }
        });
    }

    /**
     * Reads the tag already bound to this device from the "data" object's "id" and selects the
     * matching tag from mTags, so it must run after mTags is loaded, as
     * requestCameraUsesData(true) ensures.
     */
    public void getDeviceBindTag()
    {
        CloudApiClient mCloudApiClient = new CloudApiClient(UserManager.getInstance().getUser().getUserToken(), UserManager.getInstance().getUser().getTokenSecret());
        mCloudApiClient.getTagList(uid, new JsonResponseHandler()
        {
            @Override
            public void onResult(int code, String response)
            {
                AntsLog.e("CameraAlarmNotifyActivity2", "=error==" + response);
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject response)
            {
                AntsLog.e("CameraAlarmNotifyActivity2", "getDeviceBindTag===" + response.toString());
                AntsLog.e("CameraAlarmNotifyActivity2", "getDeviceBindTag=== statusCode " + statusCode);
                if (statusCode == 200 && response != null)
                {
                    JSONObject data = response.optJSONObject("data");
                    if (data != null)
                    {
                        String id = data.optString("id");
                        AntsLog.e("CameraAlarmNotifyActivity2", "getDeviceBindTag===" + id);
                        if (!TextUtils.isEmpty(id) && mTags != null && !mTags.isEmpty())
                        {
                            for (CameraUsesTag tag : mTags)
                            {
                                if (id.equals(tag.id))
                                {
                                    mCurrentSelectTag = tag;
                                }
                            }
                        }
                        // With no id match and no earlier selection the first tag is used; an
                        // empty list leaves the selection null and the header untouched.
                        if (mCurrentSelectTag == null && mTags != null && mTags.size() > 0)
                        {
                            mCurrentSelectTag = mTags.get(0);
                        }
                        if (mCurrentSelectTag != null)
                        {
                            mCameraSettingName.setText(mCurrentSelectTag.tagName);
                            if (mCurrentSelectTag.userFlag == 0)
                            {
                                mCameraSettingDesc.setText(R.string.cameraSetting_SmartDetection_setting_title1);
                            }
                            else
                            {
                                mCameraSettingDesc.setText(R.string.cameraSetting_SmartDetection_setting_title2);
                            }

                            // Moves the tag view's highlight to the selected tag's position in the
                            // current list.
                            bcuvTag.setCurrentTag(mTags.indexOf(mCurrentSelectTag));
                        }
                    }
                }

            }
        });
    }

    /**
     * Binds the selected tag's name and id to this device; with no tag selected nothing is sent.
     */
    public void bindDeviceTag()
    {
        if (mCurrentSelectTag != null)
        {
            CloudApiClient mCloudApiClient = new CloudApiClient(UserManager.getInstance().getUser().getUserToken(), UserManager.getInstance().getUser().getTokenSecret());
            mCloudApiClient.bindDeviceTag(mCurrentSelectTag.tagName, uid, mCurrentSelectTag.id, "", new JsonResponseHandler()
            {
                @Override
                public void onResult(int code, String response)
                {

                    AntsLog.e("CameraAlarmNotifyActivity2", "=error==" + response);
                }

                @Override
                public void onJsonResult(int statusCode, JSONObject response)
                {
                    AntsLog.e("CameraAlarmNotifyActivity2", "===" + response.toString());
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Posted to the UI thread, the simulated tap on the edit icon toggles
                            // the tag panel, closing it when it was open after confirm.
                            mIVEditCameraName.callOnClick();
                        }
                    });
                }
            });
        }

    }

    /**
     * Creates a custom tag by name; a 20000 response code continues into
     * requestCameraUsesData(tagName), which selects the new tag and pushes its values, and
     * anything else dismisses loading.
     */
    private void saveCustomTag(String tagName)
    {
        CloudApiClient mCloudApiClient = new CloudApiClient(UserManager.getInstance().getUser().getUserToken(), UserManager.getInstance().getUser().getTokenSecret());
        mCloudApiClient.saveIotTag(tagName, new JsonResponseHandler()
        {
            @Override
            public void onResult(int code, String response)
            {
                AntsLog.e("===", "==saveCustomTag=onYiFailure " + code);
                AntsLog.e("===", "==saveCustomTag=onYiFailure " + response);
                dismissLoading();

            }

            @Override
            public void onJsonResult(int statusCode, JSONObject response)
            {
                AntsLog.e("===", "==saveCustomTag=$response");
                AntsLog.e("===", "==saveCustomTag=$statusCode");
                if (response != null && response.optInt("code") == 20000)
                {
                    requestCameraUsesData(tagName);
                }
                else
                {
                    dismissLoading();
                }

            }
        });
    }


    /**
     * Shows a custom long toast near the top of the screen, 540 pixels down, with white 14sp text
     * on the prompt background, to ask for a tag name.
     */
    private void showNoSelectUsesTip()
    {
        TextView tv = new TextView(CameraAlarmNotifyActivity2.this);
        tv.setText(R.string.pairing_connect_successful_cameraname_empty_hint);
        tv.setTextColor(getResources().getColor(R.color.white));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padding20 = getResources().getDimensionPixelSize(R.dimen.layout_margin_20dp);
        int padding10 = getResources().getDimensionPixelSize(R.dimen.layout_margin_10dp);
        tv.setPadding(padding20, padding10, padding20, padding10);

        tv.setBackgroundResource(R.drawable.bg_head_shake_prompt);

        Toast ttsNotice = new Toast(CameraAlarmNotifyActivity2.this);
        ttsNotice.setView(tv);
        ttsNotice.setGravity(Gravity.TOP, 0, 540);
        ttsNotice.setDuration(Toast.LENGTH_LONG);
        ttsNotice.show();
    }

    /**
     * With a cached device record the views are redrawn directly; otherwise device info is fetched
     * from the camera and the same two steps run on success.
     */
    private void doGetCameraInfoLogic()
    {
        if (mDevice != null)
        {
            setViewVisible(mDevice);
            handleDeviceInfo();
        }
        else
        {
            showLoading();
            DevicesManager.getInstance().fetchDeviceInfoFromCamera(mAntsCamera, new DevicesManager.DeviceCallback()
            {
                @Override
                public void onFailure(int errorCode, String errorMsg)
                {
                    dismissLoading();
                    AntsLog.i(TAG, errorMsg);
                }

                @Override
                public void onSuccess(DeviceInfo deviceInfo)
                {
                    dismissLoading();
                    mDevice = deviceInfo;
                    setViewVisible(mDevice);
                    handleDeviceInfo();
                }
            });
        }
    }

    /**
     * Shows or hides each capability row from the device's support flags; it runs before
     * handleDeviceInfo so the switch sync sees the final visibility.
     */
    private void setViewVisible(DeviceInfo deviceInfo)
    {
        // The motion row needs motion support and is hidden on human-only devices, where the
        // person row stands in.
        judgeIsVisible(llMovingDetect, deviceInfo.isSupportMotion_detect() && !deviceInfo.isSupportHuman_detect_only());
        // The motion heading is hidden only when motion is unsupported, its sub-rows are hidden
        // and the device is not human-only.
        if (!deviceInfo.isSupportMotion_detect() && findView(R.id.llMovingDetectSubItems).getVisibility() == View.GONE&&!deviceInfo.isSupportHuman_detect_only())
        {
            findView(R.id.tvAlertATypeMotion).setVisibility(View.GONE);
            findView(R.id.llAlertAMotion).setVisibility(View.GONE);
        }
        judgeIsVisible(llAlarmRegion, deviceInfo.isSupportMotion_area());
        judgeIsVisible(llDoorbellPir, deviceInfo.isSupportPir());
        judgeIsVisible(tvDoorbellPir, deviceInfo.isSupportPir());
        judgeIsVisible(llAlarmPerson, deviceInfo.isSupportHuman_detect()||deviceInfo.isSupportHuman_detect_only());
        judgeIsVisible(llAlarmSensitivity, deviceInfo.isSupportMotion_sensitivity());
        judgeIsVisible(llBabyCry, deviceInfo.isSupportBaby_cry());
        judgeIsVisible(llSoundSensitivity, deviceInfo.isSupportAbnormal_voice());
        judgeIsVisible(llAbnormalSound, deviceInfo.isSupportAbnormal_voice());
        judgeIsVisible(llFaceDetect, deviceInfo.isSupportFaceDetect());
        // When abnormal sound or baby cry is supported the whole voice block is shown; otherwise
        // only its heading is hidden.
        boolean visible = deviceInfo.isSupportAbnormal_voice() || deviceInfo.isSupportBaby_cry();
        if (visible)
        {
            judgeIsVisible(findView(R.id.voiceAlarmLayout), visible);
        }
        else
        {
            judgeIsVisible(findView(R.id.tvVoiceAlarm), visible);
        }

    }

    public void judgeIsVisible(View view, boolean isVisible)
    {
        // runOnUiThread runs the change immediately when already on the UI thread and posts it
        // otherwise, so callers on any thread can use this.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (isVisible)
                {
                    view.setVisibility(View.VISIBLE);
                }
                else
                {
                    view.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Shows or hides the motion sub-rows and their headings; human-only devices keep the sub-rows
     * and the person row either way.
     */
    private void setMovingDetectSubItemsVisibility(boolean isVisibility)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (isVisibility)
                {
                    findView(R.id.llMovingDetectSubItems).setVisibility(View.VISIBLE);
                    // Re-applies the motion and person row visibility from support flags, so a
                    // previously hidden row reappears when motion is turned on.
                    judgeIsVisible(llMovingDetect, mDevice.isSupportMotion_detect()&&!mDevice.isSupportHuman_detect_only());
                    findView(R.id.tvAlertATypeMotion).setVisibility(View.VISIBLE);
                    findView(R.id.llAlertAMotion).setVisibility(View.VISIBLE);
                    judgeIsVisible(llAlarmPerson, mDevice.isSupportHuman_detect()||mDevice.isSupportHuman_detect_only());

                }
                else
                {
                    if(!mDevice.isSupportHuman_detect_only())
                    {
                        findView(R.id.llMovingDetectSubItems).setVisibility(View.GONE);

                    }
                    // Hiding the sub-rows also forces the motion switch off so the two never
                    // disagree.
                    swMovingDetect.setChecked(false);
                    if (findView(R.id.llMovingDetect).getVisibility() == View.GONE&&!mDevice.isSupportHuman_detect_only())
                    {
                        findView(R.id.tvAlertATypeMotion).setVisibility(View.GONE);
                        findView(R.id.llAlertAMotion).setVisibility(View.GONE);
                    }

                    // With motion off, the person row stays only on human-only devices.
                    judgeIsVisible(llAlarmPerson, mDevice.isSupportHuman_detect_only());
                }

            }
        });
    }

    /**
     * Records the new level in the selected tag, writes it to the device, and redraws the label
     * only after a successful write; a failed write leaves the old label.
     */
    private void setSoundSensitivity(int level)
    {
        showLoading();
        if (mCurrentSelectTag != null)
        {
            mCurrentSelectTag.audioDecibel = level;
        }
        DevicesManager.getInstance().setDeviceSettingInt(uid, SettingInfo.alarm_abs_sensitivity, level)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this.getScopeProvider()))
                .subscribe(new BaseObserver<JSONObject>()
                {
                    @Override
                    public void onSuccess(JSONObject result)
                    {
                        dismissLoading();
                        updateSoundSensitivity(level);
                    }

                    @Override
                    public void onError(Throwable throwable)
                    {
                        super.onError(throwable);
                        dismissLoading();
                    }
                });
    }
}
