/*
 * Shows and edits a camera's privacy settings: the indicator light, live video, and the schedule
 * for alert pushes. On create it matches the passed device to the application's device list and
 * connects to the camera. It then reads the light and live flags from the camera and, when the
 * stored firmware version string is newer than DEVICE_VERSION, reads the push settings over HTTP.
 * The alarm time range is picked in a popup with two cyclic hour wheels. The wheels, the range
 * text and the upload all share startTimeIndex and endTimeIndex. On leaving by back or the left
 * icon, the push settings are uploaded, but only if reading them succeeded first.
 */
package com.dorvania.newui.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.base.BaseCameraSettingActivity;
import com.dorvania.base.Constants;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.User;
import com.syvolin.camera.sdk.AntsCamera;
import com.dorvania.camera.sdk.AntsCameraGetDataHelper;
import com.syvolin.camera.sdk.AntsCameraManage;
import com.dorvania.yicamera.http.HttpClientV2;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.util.DeviceHelper;
import com.dorvania.widget.MyProgressBar;
import com.dorvania.yicamera.view.zjSwitch;
import com.dorvania.yicamera.R;
import com.syvolin.base.util.ScreenUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.WheelViewAdapter;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraPrivacySettingActivity extends BaseCameraSettingActivity implements View.OnClickListener, zjSwitch.OnSwitchChangedListener {
    /**
     * Limits the switch toasts to one per 2-second window; it is cleared again by the background
     * thread in SwitchClickListener.
     */
    private boolean isPromp = true;
    private AntsCamera mAntsCamera;
    private DeviceInfo mDevice;
    private ImageView fullTimeImage;
    private ImageView customAlarmImage;
    private TextView settingAlarmTimeText;
    private LinearLayout alarmSettingLayout;
    private View activityView;
    private zjSwitch swhLight, swhLive, swAlarm;
    private LinearLayout alarmLayout;
    private MyProgressBar mProgressBar;
    /**
     * True selects all-day pushes (pushflag "1"), false selects the custom hour range (pushflag
     * "2"); switchAlarmSetting turns this into pushflag and UI state.
     */
    private boolean isFullTime;
    /**
     * Indices into list, where each index equals the hour, so the defaults 8 and 18 display
     * "08:00-18:00".
     */
    private int startTimeIndex = 8;
    private int endTimeIndex = 18;

    /**
     * Message codes handled by mHandler.
     */
    private static final int SETTINGALARMTIME = 1;
    private static final int OPENALERT = 2;
    private static final int OPENALERTFULLTIME = 3;

    /**
     * Added to the end hour when the range wraps past midnight, e.g. start 22 and end 6 are
     * uploaded as 22 and 30.
     */
    private static final int ALLDAY = 24;
    /**
     * Set only when the push query succeeds; AsyncUploadAlert uploads nothing without it, so
     * settings are never sent unless they were read first.
     */
    private boolean isGetAlert;
    /**
     * Push mode sent to the server: "0" off, "1" all day, "2" custom range.
     */
    private String pushflag = "0";
    /**
     * Compared with the stored version string by String.compareTo, i.e. character by character,
     * not numerically.
     */
    private static final String DEVICE_VERSION = "1.8.5.1E" + "_" + "201504101745";

    /**
     * Set once the camera returns its device info; decides whether taps on the light and live
     * switches show the failed-connect toast.
     */
    private boolean isGetDeviceSuccessed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_privacy_setting);
        ScreenUtil.makeStatusBarTransparent(this, false);
        setTitle(R.string.privacy_config);
        mProgressBar = new MyProgressBar(this);
        // The device from the intent is swapped for the list entry with the same UID, so later
        // writes to isLightOn and isLiveOn go to that shared object; if no UID matches, the
        // intent's object is kept.
        mDevice = (DeviceInfo) getIntent().getSerializableExtra("device");
        for (DeviceInfo deviceInfo : AntsApplication.myDeviceList) {
            if (mDevice.UID.equals(deviceInfo.UID)) {
                mDevice = deviceInfo;
                break;
            }
        }

        fullTimeImage = (ImageView) findViewById(R.id.fullTimeImage);
        customAlarmImage = (ImageView) findViewById(R.id.customAlarmImage);
        settingAlarmTimeText = (TextView) findViewById(R.id.settingAlarmTimeText);
        alarmLayout = (LinearLayout) findViewById(R.id.alarmLayout);
        alarmSettingLayout = (LinearLayout) findViewById(R.id.alarmSettingLayout);
        View ivLeft = findViewById(R.id.ivLeft);
        ivLeft.setVisibility(View.VISIBLE);
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AsyncUploadAlert();
                finish();
            }
        });
        // A second, unattached inflation of the layout, used only as the parent view passed to
        // showAtLocation.
        activityView = LayoutInflater.from(this).inflate(
                R.layout.activity_camera_privacy_setting, null);
        View popAlarmTimeView = LayoutInflater.from(this).inflate(
                R.layout.pop_setting_alarm_time, null);
        wvEndTime = (WheelView) popAlarmTimeView.findViewById(R.id.endTime);
        wvStartTime = (WheelView) popAlarmTimeView.findViewById(R.id.startTime);
        sureAlarmTime = (Button) popAlarmTimeView.findViewById(R.id.sureAlarmTime);
        cancelAlarmTime = (Button) popAlarmTimeView.findViewById(R.id.cancelAlarmTime);

        // Must run before the next line, because it creates list; with the default indices the
        // text reads "08:00-18:00".
        setAramTimeAdapter();
        settingAlarmTimeText.setText(list.get(startTimeIndex) + "-" + list.get(endTimeIndex));
        popupWindow = new PopupWindow(popAlarmTimeView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        // A background drawable on a focusable PopupWindow lets touches outside it and the back
        // key dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setAnimationStyle(R.style.popAlarmAnimation);
        // The dismiss listener restores the window alpha that is dimmed to 0.5 when the popup
        // opens.
        popupWindow.setOnDismissListener(new poponDismissListener());
        backgroundAlpha(1f);

        fullTimeImage.setOnClickListener(this);
        customAlarmImage.setOnClickListener(this);
        sureAlarmTime.setOnClickListener(this);
        cancelAlarmTime.setOnClickListener(this);
        settingAlarmTimeText.setOnClickListener(this);
        // The range text only becomes clickable in custom mode, set by switchAlarmSetting.
        settingAlarmTimeText.setClickable(false);
        findViewById(R.id.fullTimeText).setOnClickListener(this);
        findViewById(R.id.customAlarmText).setOnClickListener(this);

        // Callbacks are registered before connecting, so no camera event is missed; the commands
        // sent later by the switches use this same camera object.
        mAntsCamera = AntsCameraManage.getAntsCamera(mDevice.toP2PDevice());
        registerAntsCameraCallback(mAntsCamera);
        mAntsCamera.connectToCamera();

        SwitchClickListener scl = new SwitchClickListener();
        swhLight = (zjSwitch) findViewById(R.id.swhLight);
        swhLive = (zjSwitch) findViewById(R.id.swhLive);
        swAlarm = (zjSwitch) findViewById(R.id.swAlarm);
        swhLight.setOnSwitchChangedListener(this);
        swhLive.setOnSwitchChangedListener(this);
        swAlarm.setOnSwitchChangedListener(this);

        // Each switch stays disabled until its data arrives: light and live in onData below, alarm
        // in the push query's onSuccess.
        swhLight.setEnabled(false);
        swhLive.setEnabled(false);
        swAlarm.setEnabled(false);

        swhLive.setOnClickListener(scl);
        swhLight.setOnClickListener(scl);
        swAlarm.setOnClickListener(scl);

        DeviceHelper mHelper = new DeviceHelper(this);
        String currentVersion = mHelper.getConfig(mDevice.UID);
        // A missing or empty version leaves alarmLayout as the layout declares it, and the push
        // settings are then never queried.
        if (!TextUtils.isEmpty(currentVersion)) {
            if (currentVersion.compareTo(DEVICE_VERSION) > 0) {
                alarmLayout.setVisibility(View.VISIBLE);
            }
        }

        // Dismissed by whichever callback finishes first; progressBarDismiss checks isShowing, so
        // the later calls do nothing.
        mProgressBar.show();
        if (alarmLayout.getVisibility() == View.VISIBLE) {
            // The query runs 100 ms later on the main thread, and its reply goes to
            // alertGetPushResponseHandler.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    User user = UserManager.getInstance().getUser();
                    String mAccount = user.getUserAccount();
                    HttpClientV2 clientV2 = new HttpClientV2(user.getUserToken(), user.getUserTokenSecret());
                    clientV2.alertGetPush(mDevice.UID, mAccount, alertGetPushResponseHandler);
                }
            }, 100);
        }

        AntsCameraGetDataHelper.getDeviceInfo(mAntsCamera, new AntsCameraGetDataHelper.GetDeviceInfoCallback() {
            @Override
            public void onError(int errorCode) {
                progressBarDismiss();
            }

            @Override
            public void onData(AntsCameraGetDataHelper.DeviceInfo deviceInfo) {
                progressBarDismiss();
                isGetDeviceSuccessed = true;
                swhLight.setEnabled(true);
                swhLive.setEnabled(true);
                // The mapping is inverted: a flag of 1 leaves the switch unchecked, and any other
                // value checks it. The resulting state is copied into mDevice.
                if (deviceInfo.lightFlag == 1) {
                    swhLight.setChecked(false);
                } else {
                    swhLight.setChecked(true);
                }
                mDevice.isLightOn = swhLight.isChecked();

                if (deviceInfo.liveFlag == 1) {
                    swhLive.setChecked(false);
                } else {
                    swhLive.setChecked(true);
                }
                mDevice.isLiveOn = swhLive.isChecked();
            }
        });

    }

    /**
     * Posts the upload 100 ms later on the main thread. Both exits call this just before finish,
     * so the request is sent after the activity has started closing.
     */
    private void AsyncUploadAlert() {
        if (isGetAlert) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    User user = UserManager.getInstance().getUser();
                    // Turns a wrapped range into one increasing span: start 20 and end 2 become 20
                    // and 26. This changes the field itself, which is then no longer a valid index
                    // into list.
                    if (endTimeIndex < startTimeIndex) {
                        endTimeIndex = endTimeIndex + ALLDAY;
                    }
                    String mAccount = user.getUserAccount();
                    String startTime = "";
                    // Hours are only sent for the custom mode "2"; modes "0" and "1" send empty
                    // start and end strings.
                    if (pushflag.equals("2")) {
                        startTime = startTimeIndex + "";
                    } else {
                        startTime = "";
                    }
                    String endTime = pushflag.equals("2") ? endTimeIndex + "" : "";
                    HttpClientV2 clientV2 = new HttpClientV2(user.getUserToken(), user.getUserTokenSecret());
                    clientV2.alertSetPush(mDevice.UID, mAccount, pushflag, "", startTime, endTime, alertSetPushResponseHandler);
                }
            }, 100);
        }

    }

    /**
     * The upload reply is only passed to the base handler; neither success nor failure changes any
     * state.
     */
    JsonHttpResponseHandler alertSetPushResponseHandler = new JsonHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
        }
    };
    /**
     * Handles the push-settings query sent from onCreate. On failure it only hides the progress
     * bar, so the alarm switch stays disabled and nothing is uploaded later.
     */
    JsonHttpResponseHandler alertGetPushResponseHandler = new JsonHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            progressBarDismiss();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            int code = response.optInt("code");
            progressBarDismiss();
            // Any successful HTTP reply enables the alarm switch and allows the upload, even when
            // code is not 20000 and nothing gets parsed.
            isGetAlert = true;
            swAlarm.setEnabled(true);
            if (code == 20000) {
                JSONObject jsonObject = response.optJSONObject("data");
                if (jsonObject != null) {
                    try {
                        String pFlag = jsonObject.getString("pushflag");
                        // Mode "1" only turns the alarm on and sets pushflag; the hour indices
                        // keep their defaults.
                        if (pFlag.equals("1")) {
                            pushflag = "1";
                            mHandler.sendEmptyMessage(OPENALERT);
                        }
                        if (pFlag.equals("2")) {
                            startTimeIndex = Integer.valueOf(jsonObject.getString("starttime"));
                            endTimeIndex = Integer.valueOf(jsonObject.getString("endtime"));
                            // Undoes the wrap added by AsyncUploadAlert: a stored end of 30
                            // becomes 6, a valid index into list again.
                            if (endTimeIndex >= 24) {
                                endTimeIndex = endTimeIndex - 24;
                            }
                            // OPENALERTFULLTIME selects custom mode, which also sets pushflag to
                            // "2". OPENALERT then shows the settings and checks the switch.
                            mHandler.sendEmptyMessage(OPENALERTFULLTIME);
                            mHandler.sendEmptyMessage(OPENALERT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Created during construction on the main thread, so every message is handled on the UI
     * thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SETTINGALARMTIME:
                    settingAlarmTimeText.setText(list.get(startTimeIndex) + "-"
                            + list.get(endTimeIndex));
                    break;
                case OPENALERT:
                    swAlarm.setChecked(true);
                    alarmSettingLayout.setVisibility(View.VISIBLE);
                    break;
                // Despite its name, this case clears isFullTime and shows the custom range.
                case OPENALERTFULLTIME:
                    isFullTime = false;
                    switchAlarmSetting();
                    settingAlarmTimeText.setText(list.get(startTimeIndex) + "-"
                            + list.get(endTimeIndex));
                    break;
                default:
                    break;
            }
        }
    };

    private PopupWindow popupWindow;
    private WheelView wvEndTime, wvStartTime;
    private Button sureAlarmTime, cancelAlarmTime;
    private ArrayList<String> list;

    /**
     * Sets the whole activity window's alpha: 0.5 dims it behind the popup, and 1 restores it.
     */
    private void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Builds the 24 labels "00:00" to "23:00", padding hours below 10 with a zero, so a label's
     * index is its hour. Both wheels start at index 12, but setCurrentAlarmTime repositions them
     * before the popup is shown.
     */
    private void setAramTimeAdapter() {
        list = new ArrayList<String>();
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                list.add("0" + i + ":00");
            } else {
                list.add(i + ":00");
            }
        }

        wvEndTime.setViewAdapter(new PickAdapter(this, list));
        wvStartTime.setViewAdapter(new PickAdapter(this, list));
        wvEndTime.setCyclic(true);
        wvStartTime.setCyclic(true);
        wvEndTime.setCurrentItem(list.size() / 2);
        wvStartTime.setCurrentItem(list.size() / 2);
    }

    /**
     * Reads the indices back from the displayed "HH:00-HH:00" text by matching each half against
     * the labels. A half with no matching label leaves its index unchanged; for example,
     * "21:00-05:00" gives start 21 and end 5.
     */
    private void setCurrentAlarmTime() {
        String temp = settingAlarmTimeText.getText().toString().trim();
        if (temp == null || temp == null) {
            return;
        }

        String[] alarmTimes = temp.split("-");
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equals(alarmTimes[0])) {
                startTimeIndex = i;
            }
            if (list.get(i).equals(alarmTimes[1])) {
                endTimeIndex = i;
            }
        }

        wvEndTime.setCurrentItem(endTimeIndex);
        wvStartTime.setCurrentItem(startTimeIndex);
    }


    /**
     * Restores full window alpha however the popup closes: confirm, cancel or an outside touch.
     */
    private final class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fullTimeText:
            case R.id.fullTimeImage:
                isFullTime = true;
                switchAlarmSetting();
                break;
            case R.id.customAlarmImage:
            case R.id.customAlarmText:
                isFullTime = false;
                switchAlarmSetting();
                break;
            // Dims the window, syncs the wheels with the displayed range, then shows the popup at
            // the bottom.
            case R.id.settingAlarmTimeText:
                backgroundAlpha(0.5f);
                setCurrentAlarmTime();
                popupWindow.showAtLocation(activityView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.sureAlarmTime:
                sureAlarmTime();
                break;
            // Cancel only closes the popup; the indices keep the last confirmed range.
            case R.id.cancelAlarmTime:
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
        }
    }

    /**
     * The mode images, the pushflag value and whether the range text can be clicked all follow
     * isFullTime, so these three must be changed together through this method.
     */
    private void switchAlarmSetting() {
        if (isFullTime) {
            pushflag = "1";
            fullTimeImage.setImageResource(R.drawable.alarm_select);
            customAlarmImage.setImageResource(R.drawable.alarm_unselect);
            settingAlarmTimeText.setClickable(false);
            settingAlarmTimeText.setTextColor(getResources().getColor(R.color.unselect_text_color));
        } else {
            pushflag = "2";
            customAlarmImage.setImageResource(R.drawable.alarm_select);
            fullTimeImage.setImageResource(R.drawable.alarm_unselect);
            settingAlarmTimeText.setClickable(true);
            settingAlarmTimeText.setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * The wheels' positions become the new range without any order check. An end before the start
     * is allowed and is wrapped at upload time; SETTINGALARMTIME then refreshes the displayed
     * text.
     */
    private void sureAlarmTime() {
        startTimeIndex = wvStartTime.getCurrentItem();
        endTimeIndex = wvEndTime.getCurrentItem();
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        mHandler.sendEmptyMessage(SETTINGALARMTIME);
    }

    /**
     * Each wheel gets its own adapter over the shared fixed list; the list never changes, so the
     * observer methods register nothing.
     */
    private class PickAdapter implements WheelViewAdapter {
        private Context context;
        private ArrayList<String> data;

        public PickAdapter(Context context, ArrayList<String> data) {
            this.context = context;
            this.data = data;
        }

        @Override
        public int getItemsCount() {
            return data.size();
        }

        @Override
        public View getItem(final int index, View cachedView, ViewGroup parent) {
            // A new row view is inflated on every call; cachedView is never reused.
            View view = View.inflate(context, R.layout.wheel_item_normal, null);
            TextView textView = (TextView) view.findViewById(R.id.content_txt);
            final String option = data.get(index);
            textView.setText(option);
            return view;
        }

        @Override
        public View getEmptyItem(View convertView, ViewGroup parent) {
            return null;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
        }
    }

    /**
     * Live and light changes are sent to the camera at once, and their results are ignored. Alarm
     * changes only edit local state until the upload on exit.
     */
    @Override
    public void onSwitchChanged(zjSwitch switchView, boolean isChecked) {
        switch (switchView.getId()) {
            case R.id.swhLive:
                AntsCameraGetDataHelper.doOpenOrCloseVideo(mAntsCamera, isChecked, new AntsCameraGetDataHelper.DoCommmonCallback() {
                    @Override
                    public void onError(int errorCode) {

                    }

                    @Override
                    public void onResult(boolean isSuccess) {

                    }
                });
                // The light follows the live switch: turning live off unchecks and disables the
                // light, and turning it on checks and enables it again.
                if (!isChecked) {
                    swhLight.setChecked(false);
                    swhLight.setEnabled(false);
                } else {
                    swhLight.setChecked(true);
                    swhLight.setEnabled(true);
                }
                // Keeps the shared device object in step and posts on the bus, so listeners can
                // refresh. The light-only case below does not post.
                mDevice.isLiveOn = isChecked;
                mDevice.isLightOn = swhLight.isChecked();
                AntsApplication.bus.post(Constants.DEVICE_INFO_CHNAGED);
                break;
            case R.id.swhLight:
                AntsCameraGetDataHelper.doOpenOrCloseLight(mAntsCamera, isChecked, new AntsCameraGetDataHelper.DoCommmonCallback() {
                    @Override
                    public void onError(int errorCode) {

                    }

                    @Override
                    public void onResult(boolean isSuccess) {

                    }
                });
                break;
            case R.id.swAlarm:
                // Turning the alarm on always starts in all-day mode, and turning it off sends
                // pushflag "0" on exit. INVISIBLE hides the settings but keeps their space in the
                // layout.
                isFullTime = isChecked;
                if (isChecked) {
                    pushflag = "1";
                    switchAlarmSetting();
                    alarmSettingLayout.setVisibility(View.VISIBLE);
                } else {
                    pushflag = "0";
                    alarmSettingLayout.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    private void progressBarDismiss() {
        if (mProgressBar.isShowing()) {
            mProgressBar.dismiss();
        }
    }

    /**
     * Within each 2-second window only the first tap shows a toast. Light and live taps show the
     * connect failure only if device info never arrived, while any alarm tap shows the network
     * message.
     */
    private final class SwitchClickListener implements zjSwitch.OnSwicthClickListener {
        @Override
        public void onClickListener(View v) {
            if (isPromp) {
                isPromp = false;
                if (v.getId() == R.id.swhLight || v.getId() == R.id.swhLive) {
                    if (!isGetDeviceSuccessed) {
                        Toast.makeText(CameraPrivacySettingActivity.this, getString(R.string.failed_connect_camera), 2).show();
                    }
                } else if (v.getId() == R.id.swAlarm) {
                    Toast.makeText(CameraPrivacySettingActivity.this, getString(R.string.network_invaid_msg), 2).show();
                }
                // A background thread sleeps 2000 ms, then allows the next toast.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        isPromp = true;
                    }
                }).start();
            }
        }
    }

    /**
     * The upload is posted with a delay, so it still runs after super.onBackPressed has begun
     * closing the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AsyncUploadAlert();
        finish();
    }
}
