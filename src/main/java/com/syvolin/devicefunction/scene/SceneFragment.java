/*
 * Shows the camera's scene modes as a list, lets the user pick one or edit a custom schedule, and
 * drives an always-recording switch. onViewCreated fills the list from resource arrays, then
 * getDeviceInfo takes the camera's cached info or requests it, and updateState spreads the reply
 * into the schedule label, the repeatDays JSON, the selected mode and the switch. Picking a mode,
 * or returning from the schedule editor, sends a command to the camera and refreshes the view from
 * its reply. The switch and the warning views start two checks, battery through the camera and
 * cloud plan through CloudManager, and act only once both flags in isCheckStatus are set.
 */
package com.syvolin.devicefunction.scene;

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

import com.alibaba.android.arouter.launcher.ARouter;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsAVIoctrlGetRealtimeStateResp;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp;
import com.tutk.IOTC.AVIOCTRLDEFs.SceneTimePlan;
import com.syvolin.base.BaseApplication;
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter;
import com.syvolin.base.bean.DeviceInfo2;
import com.syvolin.base.ui.BaseFragment;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.view.RecyclerViewDivider;
import com.syvolin.base.view.zjSwitch;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper.OnCommandResponse;
import com.syvolin.camera.sdk.P2PDevice;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.log.AntsLog;
import com.syvolin.yiplayer.R;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SceneFragment extends BaseFragment implements BaseRecyclerAdapter.OnItemClickListener, zjSwitch.OnSwitchChangedListener {
    public static final String TAG = " SceneFragment";
    private RecyclerView rvSceneMode;
    private zjSwitch swhAlwaysRecording;
    private ImageView ivMonitoringWarn;
    /**
     * Filled once in onViewCreated, with one entry per title in the resource array; the adapter
     * reads it by position, and refreshView always writes the schedule label to index 0.
     */
    private List<SceneMode> sceneModeList = new ArrayList<>();
    private String uid;


    private AntsCamera antsCamera;
    private DeviceInfo2 deviceInfo;

    private SMsgAVIoctrlDeviceInfoResp deviceInfoResp;

    Disposable refreshSubscribe;

    /**
     * JSON array text of the device's time plans, built by generateRepeatDays or taken from the
     * schedule editor's result. It is "" when the device has no plans and null before any info
     * arrives; onItemClick treats both as "no schedule set".
     */
    private String repeatDays;

    private boolean isSupportAllDay = false;

    private boolean isPower = false;

    /**
     * Marks the latest battery check; each callback compares it with its own runnable and returns
     * early if a newer check has replaced it, so a late reply from an older round cannot finish
     * the current one.
     */
    private Runnable mCheckBatteryTimeOutRun = null;

    /**
     * Completion flags, [0] for the battery check and [1] for the cloud check;
     * doneCheckDeviceStatus acts only when both are true and then clears them.
     */
    private boolean[] isCheckStatus = {false, false};

    /**
     * Only rows whose mode is 2 show the schedule row, its label and the click handler; other rows
     * hide it and drop the listener so a recycled view keeps no stale handler.
     */
    private BaseRecyclerAdapter adapter = new BaseRecyclerAdapter(R.layout.devfun_item_scene_mode) {
        @Override
        public int getItemCount() {
            return sceneModeList.size();
        }

        @Override
        public void onBindViewData(AntsViewHolder holder, int position) {
            SceneMode item = sceneModeList.get(position);
            holder.getTextView(R.id.tvSelect).setSelected(item.selected);
            holder.getTextView(R.id.tvSelect).setText(item.title);
            if (item.mode == 2) { // Custom time period
                holder.getView(R.id.llMyTime).setVisibility(View.VISIBLE);
                holder.getView(R.id.llMyTime).setOnClickListener(listener);
                holder.getTextView(R.id.tvMySchedule).setText(item.label);
            } else {
                holder.getView(R.id.llMyTime).setVisibility(View.GONE);
                holder.getView(R.id.llMyTime).setOnClickListener(null);
            }
        }
    };

    /**
     * Stores uid in the arguments; onViewCreated reads it back, so without this factory uid stays
     * null.
     */
    public static SceneFragment newInstance(String uid){
        Bundle args = new Bundle();
        args.putString("uid",uid);
        SceneFragment fragment = new SceneFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.devfun_fragment_scene,container,false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2023 is the request code used when the schedule editor is opened from onItemClick or the
        // click listener; only a RESULT_OK reply is applied, and its "Timeperiods" text goes to
        // generateTimePlan.
        if (requestCode == 2023 && resultCode == Activity.RESULT_OK) {
            String repeats = data.getStringExtra("Timeperiods");
            AntsLog.d(TAG, " onActivityResult repeatDays: " + repeats);
            generateTimePlan(repeats);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because the subscription may never have been set.
        if (refreshSubscribe != null) {
            refreshSubscribe.dispose();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        SceneMode sceneMode = sceneModeList.get(position);
        // Choosing the custom mode with no stored schedule asks the user to set one first;
        // confirming opens the editor with request code 2023, and the mode itself is not sent in
        // this branch.
        if (sceneMode.mode == 2 && TextUtils.isEmpty(repeatDays)) {
            getHelper().showDialog(R.string.camera_w10_setPeriod, R.string.system_cancel, R.string.system_goSet, true,
                    new DialogButtonListener() {
                        @Override
                        public void onNegativeClick(SimpleDialogFragment dialog) {

                        }

                        @Override
                        public void onPositiveClick(SimpleDialogFragment dialog) {
                            ARouter.getInstance().build("/system/alarm_customize")
                                    .withString("uid", uid).withString("Timeperiods", repeatDays)
                                    .withInt("INTENT_FROM", 1)
                                    .navigation(getActivity(), 2023);
                        }
                    });
        } else {
            // Tapping the already selected mode sends no command.
            if (sceneMode.selected) {
                return;
            }

            setSceneMode(sceneMode.mode);
        }
    }
    /**
     * Shared click handler for the about link, the schedule row inside list items, and the battery
     * and warning views.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tvAbout) {
                ARouter.getInstance().build("/system/kamih5activity")
                        .withString("did", "UID")
                        .withString("DEVICE_MODEL", "MODEL")
                        .withString("DEVICE_NAME", "")
                        .withString("page", "Scene").navigation();
            } else if (id == R.id.llMyTime) {
                ARouter.getInstance().build("/system/alarm_customize")
                        .withString("uid", uid).withString("Timeperiods", repeatDays)
                        .withInt("INTENT_FROM", 1)
                        .navigation(getActivity(), 2023);
            } else if (id == R.id.ivMonitoringWarn || id == R.id.tvBattery) {
                // With isNeedDialog true, doneCheckDeviceStatus opens the monitoring-condition
                // screen once both checks finish, and changes no setting.
                startCheckDeviceStatus(true, false);
            }
        }
    };

    @Override
    public void onSwitchChanged(zjSwitch varSwitch, boolean isChecked) {
        // The switch is reset to off at once; it is turned on again only when updateState sees
        // run_always == 1. Example: the user turns it on, it shows off, and if isPower and
        // isSupportAllDay are both true, setMonitoringCondition(true) runs and its reply checks
        // the switch.
        swhAlwaysRecording.setChecked(false);
        startCheckDeviceStatus(false, isChecked);
    }

    private void startCheckDeviceStatus(boolean isNeedDialog, boolean isOpen) {
        // Clears both flags so a new round never counts completions from an earlier one.
        isCheckStatus[0] = false;
        isCheckStatus[1] = false;
        showLoading();
        // checkCloudStatus sets its flag synchronously, so when getRealtimeState answers later,
        // the battery callback or its timeout is what finally calls doneCheckDeviceStatus with
        // both flags set.
        checkDeviceBattery(isNeedDialog, isOpen);
        checkCloudStatus(isNeedDialog, isOpen);
    }

    private void checkDeviceBattery(boolean isNeedDialog, boolean isOpen) {
        // Fallback that runs after 5000 ms: it takes the charger state from the cached
        // deviceInfoResp, leaving isPower unchanged if there is none, and marks the battery check
        // done.
        final Runnable timeOutRun = new Runnable() {
            @Override
            public void run() {
                if (deviceInfoResp != null) {
                    isPower = deviceInfoResp.charger_plugin == 1;
                }
                isCheckStatus[0] = true;
                doneCheckDeviceStatus(isNeedDialog, isOpen);
            }
        };
        mCheckBatteryTimeOutRun = timeOutRun;
        getHandler().postDelayed(mCheckBatteryTimeOutRun, 5000);
        antsCamera.getCommandHelper().getRealtimeState(new OnCommandResponse<SMsAVIoctrlGetRealtimeStateResp>() {
            @Override
            public void onResult(SMsAVIoctrlGetRealtimeStateResp result) {
                // Ignores the reply if a newer check has replaced mCheckBatteryTimeOutRun.
                if (mCheckBatteryTimeOutRun != timeOutRun) {
                    return;
                }
                // Prefers the live charger state and falls back to the cached device info; if both
                // are missing, isPower keeps its previous value.
                if (result != null) {

                    isPower = result.charger_plugin == 1;
                } else if(deviceInfoResp != null){

                    isPower = deviceInfoResp.charger_plugin == 1;

                }
                isCheckStatus[0] = true;
                // Cancels the timeout so it cannot mark the battery check done a second time.
                getHandler().removeCallbacks(mCheckBatteryTimeOutRun);
                doneCheckDeviceStatus(isNeedDialog, isOpen);
            }

            @Override
            public void onError(int error) {
                if (mCheckBatteryTimeOutRun != timeOutRun) {
                    return;
                }
                // Same fallback as the timeout: the cached charger state, if any.
                if(deviceInfoResp != null){

                    isPower = deviceInfoResp.charger_plugin == 1;

                }
                isCheckStatus[0] = true;
                doneCheckDeviceStatus(isNeedDialog, isOpen);
                getHandler().removeCallbacks(mCheckBatteryTimeOutRun);
            }
        });
    }

    private void checkCloudStatus(boolean isNeedDialog, boolean isOpen) {
        // 查询是否云套餐用户
        isSupportAllDay = CloudManager.getInstance().getDeviceCloudInfo(uid).isSupportAllDay();
        // The cloud plan is read synchronously from CloudManager, so this flag is set before the
        // battery result arrives in the asynchronous case.
        isCheckStatus[1] = true;
        doneCheckDeviceStatus(isNeedDialog, isOpen);
    }

    private void doneCheckDeviceStatus(boolean isNeedDialog, boolean isOpen) {
        // Example without the dialog: isOpen false always sends setMonitoringCondition(false);
        // isOpen true with isPower true but isSupportAllDay false keeps the switch off and opens
        // the condition screen instead.
        if (isCheckStatus[0] && isCheckStatus[1]) {
            isCheckStatus[0] = false;
            isCheckStatus[1] = false;
            dismissLoading();
            if (isNeedDialog) {
                toMonitoringCondition();
            } else {
                if ((isPower && isSupportAllDay) || !isOpen) {

                    setMonitoringCondition(isOpen);
                } else {
                    swhAlwaysRecording.setChecked(false);
                    toMonitoringCondition();
                }
            }
        }
    }

    private void toMonitoringCondition() {
        // Passes both check results and the device uid; deviceInfo is set in getDeviceInfo.
        ARouter.getInstance().build("/system/monitor_condition")
                .withBoolean("DEVICE_POWER", isPower)
                .withBoolean("DEVICE_CLOUD", isSupportAllDay)
                .withString("DEVICE_UID", deviceInfo.getUid())
                .navigation();
    }

    /**
     * Parses the editor's JSON array into SceneTimePlan entries and sends them to the camera.
     * starttime and endtime are cast to byte and missing keys read as 0 or false. Malformed JSON
     * is only logged and nothing is sent.
     */
    private void generateTimePlan(String repeats) {
        try {
            List<SceneTimePlan> timePlans = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(repeats);
            int index = 0;
            JSONObject jsonObject;
            while (index < jsonArray.length()) {
                jsonObject = jsonArray.optJSONObject(index);
                SceneTimePlan timePlan = new SceneTimePlan();
                timePlan.starttime = (byte) jsonObject.optInt("starttime");
                timePlan.endtime = (byte) jsonObject.optInt("endtime");
                timePlan.enable = jsonObject.optBoolean("enable");
                timePlan.repeatday = jsonObject.optString("repeatday");
                timePlans.add(timePlan);
                index++;
            }

            AntsLog.d(TAG , " onActivityResult repeats: " + repeats);
            showLoading();
            antsCamera.getCommandHelper().setSceneModeCustomTimeperiod(timePlans,
                    new OnCommandResponse<SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(SMsgAVIoctrlDeviceInfoResp result) {
                    dismissLoading();
                    // The label is rebuilt from the plans in the camera's reply, not from the list
                    // sent.
                    refreshView(result.work_mode_plan_time);
                    deviceInfoResp = result;
                    // repeatDays changes only on success, so after a failed send the editor
                    // reopens with the previous schedule.
                    repeatDays = repeats;
                    AntsLog.d(TAG , " generateTimePlan setSceneModeCustomTimeperiod: repeats = " + repeats);
                    AntsLog.d(TAG , " generateTimePlan setSceneModeCustomTimeperiod: repeatDays = " + repeatDays);
                }

                @Override
                public void onError(int error) {
                    dismissLoading();
                    AntsLog.d(TAG, " generateTimePlan setSceneModeCustomTimeperiod: errorCode " + error);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * One plan gives a label in the form "HH:00-HH:00" from its hours; for example, starttime 8
     * and endtime 18 gives "08:00-18:00". Several plans give the multi-period text, and null or no
     * plans give the close text.
     */
    private void refreshView(List<SceneTimePlan> timePlans) {
        if (null != timePlans && !timePlans.isEmpty()) {
            if (timePlans.size() == 1) {
                SceneTimePlan timePlan = timePlans.get(0);
                sceneModeList.get(0).label =
                        String.format("%02d:00-%02d:00", timePlan.starttime, timePlan.endtime);
            } else {
                sceneModeList.get(0).label = getString(R.string.camera_w10_PIR_schedule_multiPeriod);
            }
        } else {
            if (sceneModeList != null && sceneModeList.size() > 0) {
                sceneModeList.get(0).label = getString(R.string.system_close);
            }
        }
    }

    /**
     * Resolves the device, then its P2P device, then its camera. Cached info is used at once;
     * otherwise the camera reconnects with a new nonce and requests the info. On error it only
     * hides the loading indicator, so no mode is selected.
     */
    public void getDeviceInfo() {
        deviceInfo=    BaseApplication.Companion.getInstance().appComponent.deviceManager().getDeviceByUid(uid);

        P2PDevice device = BaseApplication.Companion.getInstance().appComponent.deviceManager().getP2PDevice(deviceInfo);
        antsCamera = BaseApplication.Companion.getInstance().appComponent.deviceManager().getAntsCamera(device);
        deviceInfoResp = antsCamera.getCameraInfo().deviceInfo;
        if (deviceInfoResp != null) {
            updateState(deviceInfoResp);
        } else {
            showLoading();
            antsCamera.connectWithUpdateNonce();
            antsCamera.getCommandHelper().getDeviceInfo(new OnCommandResponse<SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(SMsgAVIoctrlDeviceInfoResp result) {
                    dismissLoading();
                    AntsLog.d(TAG,  " getDeviceInfo: " + result);
                    deviceInfoResp = result;
                    updateState(deviceInfoResp);
                }

                @Override
                public void onError(int error) {
                    dismissLoading();
                }
            });
        }
    }

    /**
     * Sends 1 or 0; on success updateState refreshes everything, including the switch from
     * run_always.
     */
    private void setMonitoringCondition(boolean isRun) {
        antsCamera.getCommandHelper().setSceneModeMonitoringState(isRun ? 1 : 0, new OnCommandResponse<SMsgAVIoctrlDeviceInfoResp>() {
            @Override
            public void onResult(SMsgAVIoctrlDeviceInfoResp result) {
                updateState(result);
            }

            @Override
            public void onError(int error) {
                getHelper().showMessage(R.string.system_settingFailed);
            }
        });
    }
    /**
     * Ignores a null reply, then updates the label, the repeatDays text, the selected mode and the
     * switch. The null check on the switch covers calls that come before onViewCreated has found
     * it.
     */
    public void updateState(SMsgAVIoctrlDeviceInfoResp resp) {
        AntsLog.d(TAG,  " updateState: " + resp);
        if (resp != null) {
            refreshView(resp.work_mode_plan_time);
            generateRepeatDays(resp.work_mode_plan_time);
            updateDataSet(resp.work_mode);
            if (swhAlwaysRecording != null) {
                swhAlwaysRecording.setChecked(resp.run_always == 1);
            }
        }
    }
    /**
     * Selects every entry whose mode equals the given value; if none match, no row is selected.
     */
    private void updateDataSet(int mode) {
        for (SceneMode sceneMode : sceneModeList) {
            sceneMode.selected = sceneMode.mode == mode;
        }
        adapter.notifyDataSetChanged();
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvSceneMode = (RecyclerView)  findView(R.id.rvSceneMode);
        findView(R.id.tvAbout).setOnClickListener(listener);
        findView(R.id.tvBattery).setOnClickListener(listener);
        // uid must be read here, before getDeviceInfo at the end of this method uses it.
        if(getArguments() != null){
            uid = getArguments() .getString("uid");

        }
        String[] titles = getResources().getStringArray(R.array.devfun_array_scene_mode);
        int[] modes = getResources().getIntArray(R.array.devfun_array_scene_mode_int);
        // The titles and modes arrays are paired by index, so the modes array needs at least as
        // many items as titles.
        for (int i = 0; i < titles.length; i++) {
            sceneModeList.add(new SceneMode(titles[i], modes[i]));
        }
        adapter.setItemClickListener(this);
        rvSceneMode.setAdapter(adapter);
        rvSceneMode.setHasFixedSize(true);
        rvSceneMode.setLayoutManager(new LinearLayoutManager(getContext()));
        rvSceneMode.addItemDecoration(
                new RecyclerViewDivider(getContext(), getResources().getColor(R.color.line_color)));
        adapter.notifyDataSetChanged();
        swhAlwaysRecording = (zjSwitch) findView(R.id.swhAlwaysRecording);
        swhAlwaysRecording.setOnSwitchChangedListener(this);
        ivMonitoringWarn = (ImageView) findView(R.id.ivMonitoringWarn);
        ivMonitoringWarn.setOnClickListener(listener);
        // Called last so that updateState finds the list and the switch already set up.
        getDeviceInfo();
    }

    /**
     * The inverse of generateTimePlan's parsing: it writes the same keys so the editor receives
     * the current schedule. A null or empty list gives "", and a JSONException leaves repeatDays
     * unchanged.
     */
    private void generateRepeatDays(List<SceneTimePlan> timePlans) {
        JSONArray array = new JSONArray();

        try {
            JSONObject jsonObject;
            if (null != timePlans) {
                for (SceneTimePlan timePlan : timePlans) {
                    jsonObject = new JSONObject();
                    jsonObject.put("starttime", timePlan.starttime);
                    jsonObject.put("endtime", timePlan.endtime);
                    jsonObject.put("enable", timePlan.enable);
                    jsonObject.put("repeatday", timePlan.repeatday);
                    array.put(jsonObject);
                }
            } else {
                AntsLog.d(TAG,  " generateRepeatDays: timePlans == null");
            }
            if (array.length() > 0) {
                repeatDays = array.toString();
            } else {
                repeatDays = "";
            }
            AntsLog.d(TAG,  " generateRepeatDays: " + repeatDays);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On success only the local selection changes; the label and repeatDays are not refreshed from
     * the reply.
     */
    private void setSceneMode(final int mode) {
        showLoading();
        antsCamera.getCommandHelper().setSceneMode(mode, new OnCommandResponse<SMsgAVIoctrlDeviceInfoResp>() {
            @Override
            public void onResult(SMsgAVIoctrlDeviceInfoResp result) {
                dismissLoading();
                getHelper().showMessage(R.string.system_settingSuccess);
                updateDataSet(mode);
            }

            @Override
            public void onError(int error) {
                dismissLoading();
                getHelper().showMessage(R.string.system_settingFailed);
            }
        });
    }
}
