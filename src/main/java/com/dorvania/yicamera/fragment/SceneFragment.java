/*
 * Shows a camera's scene-mode choices and an always-recording switch for the device whose uid
 * arrives in the arguments, and sends the user's choices to the camera. onViewCreated builds the
 * mode list, then getDeviceInfo obtains device info, and updateState copies its mode, schedule
 * plans and run_always flag into the list, repeatDays and the switch. The custom-schedule mode
 * (value 2) first needs a schedule, edited in CameraAlarmCustomizeActivity and sent through
 * onActivityResult and generateTimePlan. The switch and the warning and battery views start a
 * charger-and-cloud check whose two halves meet in doneCheckDeviceStatus.
 */
package com.dorvania.yicamera.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.camera.setting.alarm.CameraAlarmCustomizeActivity;
import com.dorvania.yicamera.activity.cloud.MonitoringConditionActivity;
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.NamedValue;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.kami_h5.KamiH5Activity;
import com.dorvania.yicamera.listener.DeviceInfoListener;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.view.RecyclerViewDivider;
import com.dorvania.yicamera.view.zjSwitch;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own item-click listener for the mode list and as the switch listener for always
 * recording; both paths end in commands sent through antsCamera.
 */
public class SceneFragment extends com.syvolin.base.ui.BaseFragment implements BaseRecyclerAdapter.OnItemClickListener, zjSwitch.OnSwitchChangedListener {
    public static final String TAG = " SceneFragment";

    private RecyclerView rvSceneMode;
    private List<NamedValue> sceneModeList = new ArrayList<>();
    /**
     * JSON array text of the camera's schedule plans, each with starttime, endtime, enable and
     * repeatday; an empty string when the camera reports none, which makes choosing mode 2 prompt
     * for a schedule first.
     */
    private String repeatDays;
    private String uid;
    private zjSwitch swhAlwaysRecording;
    private ImageView ivMonitoringWarn;

    /**
     * Latest device info from the camera; also the fallback source of charger_plugin when the
     * realtime state query fails or times out.
     */
    private AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfoResp;
    private DeviceInfo deviceInfo;

    /**
     * Filled by checkCloudStatus, while isPower is filled by checkDeviceBattery; both are passed
     * as extras to MonitoringConditionActivity.
     */
    private boolean isSupportAllDay = false;
    private boolean isPower = false;
    private AntsCamera antsCamera;
    /**
     * Identifies the current battery-check round: each reply compares its own runnable with this
     * field.
     */
    private Runnable mCheckBatteryTimeOutRun = null;

    // [0]: battery state checked, [1]: cloud state checked
    private boolean[] isCheckStatus = new boolean[]{false, false};

    /**
     * Set only when the host activity implements DeviceInfoListener; getDeviceInfo then asks the
     * host for device info instead of querying the camera here.
     */
    private DeviceInfoListener playerInteractionListener;

    private BaseRecyclerAdapter adapter = new BaseRecyclerAdapter(R.layout.item_scene_mode) {
        @Override
        public int getItemCount() {
            return sceneModeList.size();
        }

        @Override
        public void onBindViewData(AntsViewHolder holder, int position) {
            NamedValue namedValue = sceneModeList.get(position);
            holder.getTextView(R.id.tvSelect).setSelected(namedValue.selected);
            holder.getTextView(R.id.tvSelect).setText(namedValue.name);
            // Only the row whose value is 2 shows the schedule entry that opens the editor; other
            // rows clear its click listener because view holders are reused across positions.
            if (namedValue.value == 2) {
                holder.getView(R.id.llMyTime).setVisibility(View.VISIBLE);
                holder.getView(R.id.llMyTime).setOnClickListener(listener);
                holder.getTextView(R.id.tvMySchedule).setText(R.string.system_close);
            } else {
                holder.getView(R.id.llMyTime).setVisibility(View.GONE);
                holder.getView(R.id.llMyTime).setOnClickListener(null);
            }
        }
    };

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvAbout:
                    KamiH5Activity.Companion.launch(getActivity(), null, KamiH5Activity.Companion.getPageScene());
                    break;
                // The warning icon and battery text run the status check with
                // openMonitoringCondition set, so the check always ends by opening
                // MonitoringConditionActivity rather than sending a command.
                case R.id.ivMonitoringWarn:
                case R.id.tvBattery:
                    startCheckDeviceStatus(true, false);
                    break;
                case R.id.llMyTime:
                    Intent intent = new Intent(getActivity(), CameraAlarmCustomizeActivity.class);
                    intent.putExtra("uid", uid);
                    intent.putExtra("Timeperiods", repeatDays);
                    intent.putExtra("INTENT_FROM", 1);
                    // Request code 2025 is matched in onActivityResult, which sends the returned
                    // schedule to the camera.
                    startActivityForResult(intent, 2025);
                    StatisticHelper.reportYiEvent(getActivity().getApplicationContext(), YiEvent.Kami_camera_W10modeScheduleSetting);
                    break;
            }
        }
    };
    Disposable refreshSubscribe;

    public SceneFragment() {
    }

    /**
     * The uid travels in the arguments bundle so it is restored when the fragment is re-created;
     * onViewCreated reads it back.
     */
    public static SceneFragment newInstance(String uid) {
        SceneFragment fragment = new SceneFragment();

        Bundle args = new Bundle();
        args.putString("uid", uid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_scene, container, false);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof DeviceInfoListener) {
            playerInteractionListener = (DeviceInfoListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerRxBus();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rvSceneMode = (RecyclerView) findView(R.id.rvSceneMode);
        findView(R.id.tvAbout).setOnClickListener(listener);
        findView(R.id.tvBattery).setOnClickListener(listener);

        if (getArguments() != null) {
            uid = getArguments().getString("uid");
        }

        // The two arrays are parallel: names[i] pairs with values[i], so the int array needs at
        // least as many entries as the name array.
        String[] names = getResources().getStringArray(R.array.array_scene_mode);
        int[] values = getResources().getIntArray(R.array.array_scene_mode_int);
        for (int i = 0; i < names.length; i++) {
            sceneModeList.add(new NamedValue(names[i], values[i]));
        }
        adapter.setItemClickListener(this);
        rvSceneMode.setAdapter(adapter);
        rvSceneMode.setHasFixedSize(true);
        rvSceneMode.setLayoutManager(new LinearLayoutManager(getContext()));
        rvSceneMode.addItemDecoration(new RecyclerViewDivider(getContext(), getResources().getColor(R.color.line_color)));
        adapter.notifyDataSetChanged();

        swhAlwaysRecording = (zjSwitch) findView(R.id.swhAlwaysRecording);
        swhAlwaysRecording.setOnSwitchChangedListener(this);

        ivMonitoringWarn = (ImageView) findView(R.id.ivMonitoringWarn);
        ivMonitoringWarn.setOnClickListener(listener);


        // Runs after the switch has been found, because updateState returns early while
        // swhAlwaysRecording is null.
        getDeviceInfo();
    }

    private void registerRxBus() {

    }

    /**
     * Takes one of three paths: use the info already held by the camera object, ask the host
     * activity through requestDeviceInfo, or connect and query the camera directly behind a
     * loading indicator. Requires uid to match a device known to DevicesManager.
     */
    public void getDeviceInfo() {
        deviceInfo = DevicesManager.getInstance().getDeviceByUid(uid);
        antsCamera = AntsCameraManagerProxy.openCamera(deviceInfo.toP2PDevice());
        deviceInfoResp = antsCamera.getCameraInfo().deviceInfo;
        if (deviceInfoResp != null) {
            updateState(deviceInfoResp);
        } else if (playerInteractionListener != null) {
            playerInteractionListener.requestDeviceInfo();
        } else {
            showLoading();
            // Connects before sending the command; either the reply or an error dismisses the
            // loading indicator.
            antsCamera.connectWithUpdateNonce();
            antsCamera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
                    dismissLoading();
                    AntsLog.d(TAG, " getDeviceInfo: " + result);
                    deviceInfoResp = result;
                    updateState(deviceInfoResp);
                }

                @Override
                public void onError(int errorCode) {
                    dismissLoading();
                }
            });
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        final NamedValue namedValue = sceneModeList.get(position);
        // Custom-schedule mode needs a schedule first. When repeatDays is empty, the dialog offers
        // to open the editor and no mode is sent. For example, if the camera reports no plans,
        // generateRepeatDays stores "" and tapping mode 2 shows this dialog.
        if (namedValue.value == 2 && TextUtils.isEmpty(repeatDays)) {
            getHelper().showDialog(R.string.camera_w10_setPeriod, R.string.system_cancel, R.string.system_goSet, true, new DialogButtonListener() {
                @Override
                public void onNegativeClick(SimpleDialogFragment simpleDialogFragment) {

                }

                @Override
                public void onPositiveClick(SimpleDialogFragment simpleDialogFragment) {
                    Intent intent = new Intent(getActivity(), CameraAlarmCustomizeActivity.class);
                    intent.putExtra("uid", uid);
                    intent.putExtra("Timeperiods", repeatDays);
                    intent.putExtra("INTENT_FROM", 1);
                    startActivityForResult(intent, 2025);
                }
            });
            return;
        }
        // The mode is sent only when it is not already selected; the statistics event below is
        // reported either way, keyed by row position 0 to 2.
        if (!namedValue.selected) {
            setSceneMode(namedValue.value);
        }
        switch (position) {
            case 0:
                StatisticHelper.reportYiEvent(getActivity().getApplicationContext(), YiEvent.Kami_camera_W10modeSchedule);
                break;
            case 1:
                StatisticHelper.reportYiEvent(getActivity().getApplicationContext(), YiEvent.Kami_camera_W10modePIROn);
                break;
            case 2:
                StatisticHelper.reportYiEvent(getActivity().getApplicationContext(), YiEvent.Kami_camera_W10modePIROff);
                break;
        }

    }

    @Override
    public void onSwitchChanged(zjSwitch zjSwitch, boolean status) {
        // The switch turns back off at once; it shows on again only when a camera reply reaches
        // updateState with run_always equal to 1, through setMonitoringCondition.
        swhAlwaysRecording.setChecked(false);
        startCheckDeviceStatus(false, status);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result from the schedule editor is used; repeatDays changes only after
        // the camera accepts the sent schedule.
        if (requestCode == 2025 && resultCode == Activity.RESULT_OK) {
            String repeatDays = data.getStringExtra("Timeperiods");
            AntsLog.d(TAG, " onActivityResult repeatDays: " + repeatDays);
            generateTimePlan(repeatDays);
        }
    }

    /**
     * Returns early before the view is built, since the switch is still null then; the order is
     * schedule JSON, then mode selection, then the switch.
     */
    public void updateState(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
        AntsLog.d(TAG, " updateState: " + result);
        if (result == null) return;
        if (swhAlwaysRecording == null) return;
        refreshView(result.work_mode_plan_time);
        generateRepeatDays(result.work_mode_plan_time);
        updateDataSet(result.work_mode);
        swhAlwaysRecording.setChecked(result.run_always == 1);
    }

    private void refreshView(List<AVIOCTRLDEFs.SceneTimePlan> timePlans) {
        if (getActivity() == null) return;
        // Guards against a detached fragment and an empty list before touching row 0.
        if (sceneModeList.size() <= 0) return;
        sceneModeList.get(0).remark = getActivity().getString(R.string.system_close);
    }

    private void generateRepeatDays(List<AVIOCTRLDEFs.SceneTimePlan> timePlans) {
        JSONArray array = new JSONArray();
        try {
            if (timePlans != null) {
                for (AVIOCTRLDEFs.SceneTimePlan plan : timePlans) {
                    JSONObject object = new JSONObject();
                    object.put("starttime", plan.starttime);
                    object.put("endtime", plan.endtime);
                    object.put("enable", plan.enable);
                    object.put("repeatday", plan.repeatday);
                    array.put(object);
                }
            } else {
                AntsLog.d(TAG, " generateRepeatDays: timePlans == null");
            }
            // An empty array becomes "" rather than "[]", so TextUtils.isEmpty in onItemClick sees
            // that no schedule exists.
            if (array.length() > 0)
                repeatDays = array.toString();
            else
                repeatDays = "";
            AntsLog.d(TAG, " generateRepeatDays: " + repeatDays);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void generateTimePlan(final String json) {
        try {
            List<AVIOCTRLDEFs.SceneTimePlan> timePlans = new ArrayList<>();
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                AVIOCTRLDEFs.SceneTimePlan plan = new AVIOCTRLDEFs.SceneTimePlan();
                // Missing keys read as 0, false or empty text; times are narrowed to byte, so a
                // value of 300 would wrap to 44.
                plan.starttime = (byte) object.optInt("starttime");
                plan.endtime = (byte) object.optInt("endtime");
                plan.enable = object.optBoolean("enable");
                plan.repeatday = object.optString("repeatday");
                timePlans.add(plan);
            }
            // Loading stays up until the camera answers. On success, repeatDays takes the sent
            // JSON and deviceInfoResp takes the reply; on error, nothing changes.
            showLoading();
            antsCamera.getCommandHelper().setSceneModeCustomTimeperiod(timePlans, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
                    dismissLoading();
                    refreshView(result.work_mode_plan_time);
                    deviceInfoResp = result;
                    repeatDays = json;
                }

                @Override
                public void onError(int errorCode) {
                    dismissLoading();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Marks exactly the rows whose value equals workMode, so if none match, no row is selected.
     */
    private void updateDataSet(int workMode) {
        for (NamedValue item : sceneModeList) {
            item.selected = item.value == workMode;
        }
        adapter.notifyDataSetChanged();
    }

    private void setMonitoringCondition(boolean status) {
        // A true status becomes 1 and false becomes 0; the reply goes through updateState, so the
        // switch follows the camera's run_always value.
        int mode = status ? 1 : 0;
        antsCamera.getCommandHelper().setSceneModeMonitoringState(mode, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
                updateState(result);
            }

            @Override
            public void onError(int errorCode) {
                getHelper().showMessage(R.string.set_failed);
            }
        });
    }

    private void setSceneMode(final int mode) {
        showLoading();
        antsCamera.getCommandHelper().setSceneMode(mode, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
                dismissLoading();
                getHelper().showMessage(R.string.system_settingSuccess);
                // Selection is updated from the requested mode, not from the reply's work_mode.
                updateDataSet(mode);
            }

            @Override
            public void onError(int errorCode) {
                dismissLoading();
                getHelper().showMessage(R.string.system_settingFailed);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refreshSubscribe != null) {
            refreshSubscribe.dispose();
        }
    }

    private void startCheckDeviceStatus(boolean openMonitoringCondition, boolean enableAlwaysRecord) {
        // Both flags are cleared before starting so results from an earlier round do not count;
        // loading stays shown until doneCheckDeviceStatus sees both flags set.
        isCheckStatus[0] = false;
        isCheckStatus[1] = false;
        showLoading();
        checkDeviceBattery(openMonitoringCondition, enableAlwaysRecord);
        checkCloudStatus(openMonitoringCondition, enableAlwaysRecord);
    }

    private void checkDeviceBattery(final boolean openMonitoringCondition, final boolean enableAlwaysRecord) {
        // Falls back to the cached device info if the realtime state does not arrive in time
        final Runnable timeOutRun = new Runnable() {
            @Override
            public void run() {
                if (deviceInfoResp != null) {
                    isPower = (deviceInfoResp.charger_plugin == 1);
                }
                isCheckStatus[0] = true;
                doneCheckDeviceStatus(openMonitoringCondition, enableAlwaysRecord);
            }
        };
        mCheckBatteryTimeOutRun = timeOutRun;
        // After 5000 ms the timeout completes the battery half from cached device info if no reply
        // has arrived.
        getHandler().postDelayed(mCheckBatteryTimeOutRun, 5000);
        antsCamera.getCommandHelper().getRealtimeState(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsAVIoctrlGetRealtimeStateResp>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsAVIoctrlGetRealtimeStateResp result) {
                if (mCheckBatteryTimeOutRun != timeOutRun) {
                    return;
                }
                // A null result falls back to cached device info; with neither available, isPower
                // keeps its previous value.
                if (result != null) {
                    isPower = (result.charger_plugin == 1);
                } else if (deviceInfoResp != null) {
                    isPower = deviceInfoResp.charger_plugin == 1;
                }
                isCheckStatus[0] = true;
                // Removing the timeout stops a second completion. A reply from an earlier round has
                // returned above; one after this round's own timeout still acts again.
                getHandler().removeCallbacks(mCheckBatteryTimeOutRun);
                doneCheckDeviceStatus(openMonitoringCondition, enableAlwaysRecord);
            }

            @Override
            public void onError(int errorCode) {
                if (mCheckBatteryTimeOutRun != timeOutRun) {
                    return;
                }
                if (deviceInfoResp != null) {
                    isPower = deviceInfoResp.charger_plugin == 1;
                }
                isCheckStatus[0] = true;
                doneCheckDeviceStatus(openMonitoringCondition, enableAlwaysRecord);
                getHandler().removeCallbacks(mCheckBatteryTimeOutRun);
            }
        });
    }

    private void checkCloudStatus(boolean openMonitoringCondition, boolean enableAlwaysRecord) {
        // Cloud support is read directly from CloudManager for this uid, so this half completes
        // within the call.
        isSupportAllDay = CloudManager.getInstance().getDeviceCloudInfo(uid).isSupportAllDay();
        isCheckStatus[1] = true;
        doneCheckDeviceStatus(openMonitoringCondition, enableAlwaysRecord);
    }

    private void doneCheckDeviceStatus(boolean openMonitoringCondition, boolean enableAlwaysRecord) {
        // Acts only once both halves are done, resetting the flags so a later completion does
        // nothing. For example, turning the switch on with isPower false leaves it off and opens
        // MonitoringConditionActivity, while with isPower and isSupportAllDay both true it sends
        // state 1. Turning the switch off always sends 0.
        if (isCheckStatus[0] && isCheckStatus[1]) {
            isCheckStatus[0] = false;
            isCheckStatus[1] = false;
            dismissLoading();
            if (openMonitoringCondition) {
                toMonitoringCondition();
            } else {
                if ((!isPower || !isSupportAllDay) && enableAlwaysRecord) {
                    swhAlwaysRecording.setChecked(false);
                    toMonitoringCondition();
                } else {
                    setMonitoringCondition(enableAlwaysRecord);
                }
            }
        }
    }

    /**
     * Passes the checked power and cloud results plus the device UID to
     * MonitoringConditionActivity.
     */
    private void toMonitoringCondition() {
        Intent intent = new Intent(getActivity(), MonitoringConditionActivity.class);
        intent.putExtra("DEVICE_POWER", isPower);
        intent.putExtra("DEVICE_CLOUD", isSupportAllDay);
        intent.putExtra("DEVICE_UID", deviceInfo.UID);
        startActivity(intent);
    }
}
