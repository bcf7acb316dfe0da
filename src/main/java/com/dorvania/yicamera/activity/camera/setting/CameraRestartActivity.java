/*
 * Lets the user view and change how a camera restarts on its own (smart, scheduled at a time on
 * chosen days, or off), and lets them reboot it at once. On create it finds the device from the
 * "uid" extra, opens a camera connection, binds the views and fetches the current setting from the
 * cloud into restartInfo, which updateScheduleTime renders. Choosing smart, toggling the switch or
 * saving the popup first changes the shared restartInfo, then re-renders it, then posts the whole
 * object back through setRestartInfo. The popup's hour and minute wheels edit the scheduled time,
 * and the repeat days come from a separate activity under request code 2010. Leaving returns
 * restartInfo to the caller as "RESTART_INFO".
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.activity.camera.setting.alarm.CameraAlarmDateChooseActivity;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.RestartInfo;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.http.CloudApiClient2;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.view.LabelLayout;
import com.dorvania.yicamera.view.zjSwitch;
import com.uber.autodispose.AutoDispose;
import com.syvolin.base.event.DeviceListEvent;
import com.syvolin.base.bean.BaseObserver;
import com.syvolin.base.RxBus;
import com.syvolin.base.http.RetrofitUtil;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.log.AntsLog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONObject;

public class CameraRestartActivity extends SimpleBarRootActivity implements View.OnClickListener, com.dorvania.yicamera.view.OnSwitchChangedListener {

    private static final String TAG = "CameraRestartActivity";
    /**
     * Taken from the "uid" intent extra and used only to look up mDevice.
     */
    private String uid;
    private DeviceInfo mDevice;

    private ImageView ivAI, ivSchedule;
    private LabelLayout llAI, llSchedule;
    private WheelView wvHour, wvMinute;

    private TextView restartTimeText;
    private LabelLayout llRestart2;
    private LinearLayout llRestartWay;

    private PopupWindow popupWindow;
    private String[] alertDates;
    private Button popDeleteAlertBtn;
    private TextView customizeSave, popAlertDateText, tvTimeTitle, addCustomizeAlarm;
    private ListView customizeListView;
    private zjSwitch zjRestart;
    private AntsCamera mAntsCamera;

    /**
     * Shared state for the whole screen: it starts empty, is replaced wholesale by the fetch
     * result and is otherwise changed in place, sent whole to the cloud on each save and handed
     * back on exit.
     */
    private RestartInfo restartInfo = new RestartInfo();
    /**
     * Filled by setAramTimeAdapter with zero-padded labels whose index equals their value, so a
     * wheel index maps straight to an hour or minute.
     */
    private List<String> hourList = new ArrayList<>();
    private List<String> minuteList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_restart);
        setTitle(R.string.cameraSetting_device_restart);

        uid = getIntent().getStringExtra("uid");
        AntsLog.d(TAG, "uid:" + uid);
        mDevice = DevicesManager.getInstance().getDeviceByUid(uid);
        // Returning right after finish keeps the steps below from dereferencing a null mDevice.
        if (mDevice == null) {
            finish();
            return;
        }

        // Day labels, read in getCurrentAlertDateText at index day number minus one.
        alertDates = getResources().getStringArray(R.array.alert_calendar_time);

        // Builds the popup and its wheels once; showPopupWindow reuses them on every open.
        initPopupWindow();

        try {
            // A failed open or connect is only logged, which can leave mAntsCamera null; the manual
            // restart button then reports a failed request.
            mAntsCamera = AntsCameraManagerProxy.openCamera(mDevice.toP2PDevice());
            mAntsCamera.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }

        llRestart2 = (LabelLayout) findView(R.id.llRestart2);
        zjRestart = (zjSwitch) llRestart2.getIndicatorView();
        zjRestart.setOnSwitchChangedListener(this);
        // The switch shows only when the device's firmware supports turning restart off.
        zjRestart.setVisibility(mDevice.isSupportDeviceRestartOff(mDevice.firmwareVersion) ? View.VISIBLE : View.GONE);

        llRestartWay = (LinearLayout) findView(R.id.llRestartWay);
        llAI = (LabelLayout) findView(R.id.llAI);
        llAI.setOnClickListener(this);
        ivAI = llAI.getIconView();
        llSchedule = (LabelLayout) findView(R.id.llSchedule);
        llSchedule.setOnClickListener(this);
        ivSchedule = llSchedule.getIconView();

        // The schedule icon, the row and its description text all open the same popup.
        ivSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow();
            }
        });

        // setOnClickListener replaces the listener set a few lines above, so tapping this row
        // opens the popup instead of reaching onClick.
        llSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow();
            }
        });

        restartTimeText = (TextView) llSchedule.getDescriptionView();
        restartTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow();
            }
        });

        findView(R.id.tvManual).setOnClickListener(this);

        // The fetch runs last because its result handler calls updateScheduleTime, which touches
        // the views bound above.
        getRestartInfo();
    }

    private void initPopupWindow() {
        View popView = getLayoutInflater().inflate(R.layout.pop_settting_restart_time, null);
        // The minute wheel is bound to wwEndTime and the hour wheel to wwStartTime.
        wvMinute = (WheelView) popView.findViewById(R.id.wwEndTime);
        wvHour = (WheelView) popView.findViewById(R.id.wwStartTime);
        View customizeCancel = popView.findViewById(R.id.customizeCancel);
        customizeCancel.setOnClickListener(this);
        View custormRepeat = popView.findViewById(R.id.custormRepeat);
        custormRepeat.setOnClickListener(this);

        popDeleteAlertBtn = (Button) popView.findViewById(R.id.popDeleteAlertBtn);
        popView.findViewById(R.id.popDeleteAlertBtn).setOnClickListener(this);


        customizeSave = (TextView) popView.findViewById(R.id.customizeSave);
        popAlertDateText = (TextView) popView.findViewById(R.id.popAlertDateText);
        customizeSave.setOnClickListener(this);

        setAramTimeAdapter();
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.popAlarmAnimation);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set together with outside-touchable so that a tap outside the
        // popup can dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // showPopupWindow dims the screen to 0.5; this restores full alpha whichever way the popup
        // closes.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                getHelper().setBackgroundAlpha(1.0f, false);
            }
        });

    }

    /**
     * Builds 24 hour labels "00" to "23" and 60 minute labels "00" to "59", so index 7 shows "07".
     * Both wheels are cyclic, so scrolling past 23 wraps to 00.
     */
    private void setAramTimeAdapter() {
        int i, j;
        hourList.clear();
        for (i = 0; i < 24; i++) {
            if (i < 10) {
                hourList.add("0" + i);
            } else {
                hourList.add(String.valueOf(i));
            }
        }
        minuteList.clear();
        for (j = 0; j < 60; j++) {
            if (j < 10) {
                minuteList.add("0" + j);
            } else {
                minuteList.add(String.valueOf(j));
            }
        }

        ArrayWheelAdapter<Object> timeAdapter1 = new ArrayWheelAdapter<>(this, hourList.toArray());
        ArrayWheelAdapter<Object> timeAdapter2 = new ArrayWheelAdapter<>(this, minuteList.toArray());
        wvMinute.setViewAdapter(timeAdapter2);
        wvHour.setViewAdapter(timeAdapter1);
        wvMinute.setCyclic(true);
        wvHour.setCyclic(true);
        // These defaults (12 and 30) are overwritten by setCurrentAlarmTime each time the popup
        // opens.
        wvMinute.setCurrentItem(minuteList.size() / 2);
        wvHour.setCurrentItem(hourList.size() / 2);
    }

    /**
     * Parses restartInfo.restartTime as "HH:mm" and uses each number directly as a wheel index, so
     * "02:00" selects hour 2 and minute 0. An empty value leaves both at 0. A value like "7" sets
     * the hour to 7, then throws on time[1], so the wheels show 07:00.
     */
    private void setCurrentAlarmTime() {
        int startHour = 0, startMinute = 0;
        if (!TextUtils.isEmpty(restartInfo.restartTime)) {
            try {
                String[] time = restartInfo.restartTime.split(":");
                startHour = Integer.parseInt(time[0]);
                startMinute = Integer.parseInt(time[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        wvHour.setCurrentItem(startHour);
        wvMinute.setCurrentItem(startMinute);
    }


    /**
     * Wraps the callback-based cloud client in an Observable. onResult becomes an APIException
     * error and onJsonResult emits the JSON, which the map parses on the io scheduler. AutoDispose
     * ties the subscription to the activity's lifetime.
     */
    private void getRestartInfo() {
        Observable.create(new ObservableOnSubscribe<JSONObject>() {
            @Override
            public void subscribe(final ObservableEmitter<JSONObject> e) throws Exception {
                User user = UserManager.getInstance().getUser();
                CloudApiClient2 client = new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret());
                client.restartDevice(mDevice.showDid, new JsonResponseHandler() {
                    @Override
                    public void onResult(int resultCode, String resultDesc) {
                        e.onError(new RetrofitUtil.APIException(resultCode, resultDesc));
                    }

                    @Override
                    public void onJsonResult(int resultCode, JSONObject resultJsonObj) {
                        e.onNext(resultJsonObj);
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).map(new Function<Object, Object>() {
            @Override
            public Object apply(Object o) throws Exception {
                return parseRestartInfo((JSONObject) o);
            }

            // Runs on the io scheduler and fills a new RestartInfo that replaces restartInfo on the
            // main thread. A missing type counts as 1 (smart restart), but a missing repeatCycle or
            // restartTime throws and ends the stream with an error.
            public Object parseRestartInfo(JSONObject obj) throws Exception {
                JSONObject data = obj.getJSONObject("data");
                RestartInfo info = new RestartInfo();
                info.type = data.optInt("type", 1);
                info.repeatCycle = data.getString("repeatCycle");
                info.restartTime = data.getString("restartTime");
                return info;
            }
        }).observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        restartInfo = (RestartInfo) o;
                        updateScheduleTime();
                    }
                });
    }

    /**
     * restartInfo.repeatCycle is a comma-separated list of day numbers 1 to 7. Seven entries read
     * as every day, five entries from "2" to "6" as workdays, exactly "1,7" as weekend, and empty
     * as never. Any other list joins the matching alertDates labels, so "3,5" gives alertDates[2]
     * + "," + alertDates[4]. Empty entries such as the middle of "3,,5" are skipped.
     */
    private String getCurrentAlertDateText() {
        if (TextUtils.isEmpty(restartInfo.repeatCycle)) {
            return getString(R.string.camera_alarm_customize_never);
        } else {
            String[] indexs = restartInfo.repeatCycle.split(",");
            if (indexs.length == 7) {
                return getString(R.string.camera_alarm_customize_everyday);
            } else if (indexs.length == 5 && indexs[0].equals("2") && indexs[4].equals("6")) {
                return getString(R.string.camera_alarm_customize_workday);
            } else if (indexs.length == 2 && indexs[0].equals("1") && indexs[1].equals("7")) {
                return getString(R.string.camera_alarm_customize_weekend);
            } else {
                StringBuffer text = new StringBuffer();
                for (String index : indexs) {
                    if (!TextUtils.isEmpty(index)) {
                        int i = Integer.valueOf(index);
                        text.append(alertDates[i - 1]);
                        text.append(",");
                    }
                }
                // Drops the trailing comma left by the loop, and does nothing when no label was
                // added.
                if (text.length() > 0) {
                    text.deleteCharAt(text.length() - 1);
                }
                return text.toString();
            }
        }
    }

    /**
     * Posts the current restartInfo to the cloud. The loading indicator is dismissed on both the
     * success path and the error path.
     */
    private void setRestartInfo() {
        if (mDevice == null) {
            return;
        }
        showLoading();
        Observable.create(new ObservableOnSubscribe<JSONObject>() {
            @Override
            public void subscribe(final ObservableEmitter<JSONObject> e) throws Exception {
                User user = UserManager.getInstance().getUser();
                CloudApiClient2 client = new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret());
                // restartInfo was already changed before this request, and nothing here restores
                // it if the request fails.
                client.setDeviceRestart(mDevice.showDid, restartInfo, new JsonResponseHandler() {
                    @Override
                    public void onResult(int resultCode, String resultDesc) {
                        e.onError(new RetrofitUtil.APIException(resultCode, resultDesc));
                    }

                    @Override
                    public void onJsonResult(int resultCode, JSONObject resultJsonObj) {
                        e.onNext(resultJsonObj);
                    }
                });
            }
        }).observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        dismissLoading();
                        if (e instanceof RetrofitUtil.APIException) {
                            // An API failure shows the request-failed text with the numeric code
                            // appended directly, so code 500 adds "500" to the end.
                            getHelper().showTextMessage(getString(R.string.request_failed) + ((RetrofitUtil.APIException) e).code);
                        } else {
                            getHelper().showTextMessage(getString(R.string.request_failed));
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        dismissLoading();
                        // After a successful save, asks DevicesManager to sync this device by its
                        // UID.
                        DevicesManager.getInstance().triggerSyncByUid(mDevice.UID);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same path as the navigation icon, so a result is set on both ways
        // out.
        onNavigationIconClick(null);
    }

    private void showPopupWindow() {
        // With no schedule saved yet, the popup opens with a default of 02:00 on day "1"; the type
        // changes to scheduled only when the user saves.
        if (TextUtils.isEmpty(restartInfo.repeatCycle)) {
            restartInfo.restartTime = "02:00";
            restartInfo.repeatCycle = "1";
        }
        customizeSave.setText(R.string.camera_alarm_customize_save);
        popAlertDateText.setText(getCurrentAlertDateText());
        getHelper().setBackgroundAlpha(0.5f, true);
        // The wheels are reset from restartInfo on every open, so reopening after cancel shows the
        // stored time and not where the wheels were left.
        setCurrentAlarmTime();
        // Focusable must be set before showAtLocation for it to apply to this showing.
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2010 matches the request code used when opening the day chooser. Only repeatCycle and
        // its label change here; nothing is sent until the user saves. A missing extra leaves
        // repeatCycle null, which reads as never.
        if (requestCode == 2010 && resultCode == RESULT_OK) {
            if (data != null) {
                restartInfo.repeatCycle = data.getStringExtra("CustomizeAlertDateIndex");
                popAlertDateText.setText(getCurrentAlertDateText());
            }
        }

    }

    /**
     * Turns wheel indexes back into labels, so hour index 7 and minute index 5 give "07:05". It
     * then re-renders and posts the new setting.
     */
    private void sureAlarmTime() {
        if (popupWindow.isShowing()) popupWindow.dismiss();
        restartInfo.type = 2;
        restartInfo.restartTime = hourList.get(wvHour.getCurrentItem()) + ":"
                + minuteList.get(wvMinute.getCurrentItem());
        updateScheduleTime();

        setRestartInfo();
    }

    // type 1: smart restart, 2: scheduled restart, 3: restart turned off
    private void updateScheduleTime() {
        // Off hides the row of restart ways and clears both selections.
        if (restartInfo.type == 3) {
            restartTimeText.setText("");
            ivAI.setSelected(false);
            ivSchedule.setSelected(false);
            zjRestart.setChecked(false);
            llRestartWay.setVisibility(View.GONE);
        } else {
            if (restartInfo.type == 1) {
                zjRestart.setChecked(true);
                llRestartWay.setVisibility(View.VISIBLE);
                restartTimeText.setText("");
                ivAI.setSelected(true);
                ivSchedule.setSelected(false);
            } else {
                zjRestart.setChecked(true);
                llRestartWay.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(restartInfo.repeatCycle)) {
                    restartInfo.type = 2;
                    restartInfo.restartTime = "02:00";
                    restartInfo.repeatCycle = "1";
                }
                // Days text and time are joined with no separator, so "1,7" with "02:00" shows the
                // weekend label followed directly by "02:00".
                restartTimeText.setText(getCurrentAlertDateText() + restartInfo.restartTime);
                ivAI.setSelected(false);
                ivSchedule.setSelected(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The base class gets the click first, before the cases below.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.llAI:
                // Smart restart carries no time or days, so both are cleared before rendering and
                // saving.
                restartInfo.type = 1;
                restartInfo.restartTime = "";
                restartInfo.repeatCycle = "";

                updateScheduleTime();
                setRestartInfo();
                break;
            case R.id.llRestart2:
                // Passes the inverse of the current state, the same as the switch itself being
                // toggled.
                onSwitchChanged(zjRestart, !zjRestart.isChecked());
                break;
            case R.id.tvManual:
                if (mAntsCamera == null) {
                    getHelper().showMessage(R.string.request_failed);
                    break;
                }
                // The loading dialog is keyed by the hint string id, and both reboot callbacks
                // dismiss it with the same id.
                showLoading(R.string.cameraSetting_device_restart_hint1, getString(R.string.cameraSetting_device_restart_hint1));

                // A successful reboot command posts a DeviceListEvent and closes this screen with
                // finish alone, so no result is set on this path.
                mAntsCamera.getCommandHelper().rebootDevice(new CameraCommandHelper.OnCommandResponse<Integer>() {
                    @Override
                    public void onResult(Integer error) {
                        dismissLoading(R.string.cameraSetting_device_restart_hint1);
                        RxBus.getInstance().post(new DeviceListEvent());
                        finish();
                    }

                    @Override
                    public void onError(int error) {
                        dismissLoading(R.string.cameraSetting_device_restart_hint1);
                        getHelper().showMessage(R.string.request_failed);
                    }
                });
                break;
            case R.id.customizeCancel:
                if (popupWindow.isShowing()) popupWindow.dismiss();
                break;

            case R.id.customizeSave:
                restartInfo.type = 2;
                sureAlarmTime();
                break;
            case R.id.custormRepeat: {
                Intent intent = new Intent(this, CameraAlarmDateChooseActivity.class);
                // Passes the current repeat days so the chooser opens with them. The reply arrives
                // in onActivityResult under 2010.
                intent.putExtra("CustomizeAlertDateIndex", restartInfo.repeatCycle);
                intent.putExtra("NEED_UPDATE", true);
                startActivityForResult(intent, 2010);
                break;
            }
            default:
                break;
        }
    }


    /**
     * Returns restartInfo under RESULT_OK even when nothing changed or a save failed.
     */
    @Override
    public void onNavigationIconClick(View view) {
        Intent intent = new Intent();
        intent.putExtra("RESTART_INFO", restartInfo);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onSwitchChanged(zjSwitch view, boolean isChecked) {
        if (view == zjRestart) {
            if (isChecked) {
                restartInfo.type = 1;
                restartInfo.restartTime = "";
                restartInfo.repeatCycle = "";

                updateScheduleTime();
                setRestartInfo();
            } else {
                restartInfo.type = 3;
                restartInfo.restartTime = "";
                restartInfo.repeatCycle = "";

                updateScheduleTime();
                setRestartInfo();
            }
        }
    }

}
