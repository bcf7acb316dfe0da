/*
 * Lets the user view and change a camera's alert light schedule, a list of timed periods with
 * repeat days and an on/off switch each. onCreate finds the device from the "uid" extra, opens and
 * connects the camera, and requests the current plan. The reply fills lightingPlanInfos, the list
 * shared by the adapter, the picker dialogs and the upload code. Every add, edit, toggle or delete
 * changes that list first, refreshes the adapter, and then setLightingPlan sends the whole list
 * back to the camera. The add button is hidden once the list holds three or more periods.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.LightPlanItem2;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.fragment.LightPlanPickerDialogFragment;
import com.dorvania.yicamera.util.AppDateUtil;
import com.dorvania.yicamera.util.CameraUtil;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.util.ToastUtil;
import com.dorvania.yicamera.view.RecyclerViewNoLastDivider;
import com.dorvania.yicamera.view.zjSwitch;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LightPlanActivity extends SimpleBarRootActivity implements View.OnClickListener {

    private static final String TAG = "LightPlanActivity";

    private RecyclerView rvLightingPlan;
    private TextView tvAddRecordPeriod;

    private BaseRecyclerAdapter adapter;
    private LightPlanPickerDialogFragment mPickerDialogRecordPeriod;

    /**
     * Four wheel columns in the order start hour, start minute, end hour, end minute. In each
     * column the index equals the number shown, which onSelect and showUpdateDialog rely on when
     * converting between positions and times.
     */
    private List<String[]> wheelDataSet;

    private List<String> wheelLabels = null;

    private String uid;

    private AntsCamera mAntsCamera;

    private DeviceInfo mDeviceInfo;

    /**
     * Backing list for the adapter and for every upload. A row's index here is the position passed
     * to the switch listener, the edit dialog and onItemDelete.
     */
    private ArrayList<LightPlanItem2> lightingPlanInfos = new ArrayList<LightPlanItem2>();

    /**
     * Builds zero-padded strings ("00" to "23" and "00" to "59"). The same hour and minute arrays
     * are reused for the start and end columns, so both halves of a period offer identical
     * choices.
     */
    private void generateDataSetAndLabel() {
        final String[] hours = new String[24];
        for (int i = 0; i < hours.length; i++) {
            hours[i] = String.format(Locale.getDefault(), "%02d", i);
        }
        final String[] minutes = new String[60];
        for (int i = 0; i < minutes.length; i++) {
            minutes[i] = String.format(Locale.getDefault(), "%02d", i);
        }

        wheelDataSet = Arrays.asList(
                hours,
                minutes,
                hours,
                minutes
        );
    }

    /**
     * Asks the camera for its light plan and shows a loading indicator until either callback
     * fires.
     */
    private void getLightingPlan() {
        showLoading();
        AntsLog.d(TAG, "getLightingPlan firmwareVersion:"+mDeviceInfo.firmwareVersion);
        mAntsCamera.getCommandHelper().getAlertLightingPlanNew(new CameraCommandHelper.OnCommandResponse() {
            @Override
            public void onResult(Object object) {
                handleLightPlan((AVIOCTRLDEFs.LightPlan) object);
            }

            @Override
            public void onError(int error) {
                dismissLoading();
                AntsLog.d(TAG, "getLightingPlan error:" + error);
                // After a failed load the add button is hidden, so no period can be added on top
                // of an unknown plan.
                tvAddRecordPeriod.setVisibility(View.GONE);
            }

            private void handleLightPlan(AVIOCTRLDEFs.LightPlan lightPlan) {
                dismissLoading();
                    // A null plan or a null period list leaves the current rows unchanged. The
                    // loading indicator has already been dismissed at this point.
                    if (lightPlan == null) return;
                    List<AVIOCTRLDEFs.LightPlan.RecordTime> recordTimeList = lightPlan.recordTimeList;
                    if (recordTimeList == null) return;
                // Cleared before refilling, so loading a plan again replaces the rows instead of
                // appending duplicates.
                lightingPlanInfos.clear();
                        for (int i = 0; i < recordTimeList.size(); i++) {
                            AVIOCTRLDEFs.LightPlan.RecordTime recordPeriod = recordTimeList.get(i);
                            lightingPlanInfos.add(new LightPlanItem2(recordPeriod.starttime, recordPeriod.endtime,recordPeriod.minuteStartTime,recordPeriod.minuteEndTime, recordPeriod.enable, recordPeriod.repeatday));
                        }
                        // The add button is shown only while fewer than three periods exist.
                        // onItemDelete and onSelect repeat this same check after each change.
                        if (lightingPlanInfos.size() < 3) {
                            tvAddRecordPeriod.setVisibility(View.VISIBLE);
                        } else {
                            tvAddRecordPeriod.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
            }
        });
    }

    private void initAdapt() {
        (adapter = new BaseRecyclerAdapter(R.layout.item_lighting_plan) {
            @Override
            public int getItemCount() {
                return lightingPlanInfos.size();
            }

            @Override
            public void onBindViewData(AntsViewHolder holder, final int position) {
                LightPlanItem2 model = lightingPlanInfos.get(position);


                // A start later than the end is treated as a period that wraps past midnight, and
                // the camera_lighting_plan string is placed before the end time. For example,
                // start 22:30 and end 06:15 give 22 > 6, so the row reads "22:30~", that string,
                // then "06:15". Equal start and end times use the plain format.
                if (model != null && (model.getStartHour() > model.getEndHour() || (model.getStartHour() == model.getEndHour() && model.getStartMinute() > model.getEndMinute()))) {
                    holder.getTextView(R.id.tvRecordPeriodTime)
                            .setText(
                                    String.format(Locale.getDefault(), "%02d:%02d~%s%02d:%02d",
                                            model.getStartHour(), model.getStartMinute(),
                                            getString(R.string.camera_lighting_plan),
                                            model.getEndHour(),model.getEndMinute()
                                    ));
                } else {
                    holder.getTextView(R.id.tvRecordPeriodTime)
                            .setText(
                                    String.format(Locale.getDefault(), "%02d:%02d~%02d:%02d",
                                            model.getStartHour(), model.getStartMinute(),
                                            model.getEndHour(),model.getEndMinute()
                                    ));
                }
                // The repeat-day value from the device is turned into display text. If that text
                // equals the "only once" string, today's short date is shown in its place.
                String formartReapetDays = CameraUtil.getCycleText(LightPlanActivity.this, model.getRepeatDays());
                if (getBaseContext().getResources().getString(R.string.camerasetting_cycle_onlyonce).equals(formartReapetDays)) {
                    formartReapetDays = AppDateUtil.getTodayShortDate();
                }

                holder.getTextView(R.id.tvRepeat)
                        .setText(formartReapetDays);


                zjSwitch zjSwitch = (zjSwitch) holder.getView(R.id.zjSwitch);
                zjSwitch.setChecked(model.isEnabled());
                zjSwitch.setOnSwitchChangedListener(new com.dorvania.yicamera.view.OnSwitchChangedListener() {
                    @Override
                    public void onSwitchChanged(com.dorvania.yicamera.view.zjSwitch zjSwitch, boolean isChecked) {
                        // position is fixed when the row is bound. The bounds check skips the
                        // update if the list has since shrunk below it. Each toggle uploads the
                        // whole plan.
                        if (lightingPlanInfos.size() > 0 && position >= 0 && position < lightingPlanInfos.size()) {
                            lightingPlanInfos.get(position).setEnabled(isChecked);
                            setLightingPlan();
                        }
                    }
                });
            }
        }).setItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                // Tapping a row opens the edit dialog for that row's index.
                showUpdateDialog(position);
            }
        });
    }

    /**
     * Converts every row into a RecordTime and sends the complete list, so the camera's plan is
     * replaced as a whole. After the last row is deleted, an empty list is sent.
     */
    private void setLightingPlan() {
        AVIOCTRLDEFs.LightPlan bean = new AVIOCTRLDEFs.LightPlan();
        List<AVIOCTRLDEFs.LightPlan.RecordTime> list = new ArrayList<AVIOCTRLDEFs.LightPlan.RecordTime>();
        for (int i = 0; i < lightingPlanInfos.size(); i++) {
            AVIOCTRLDEFs.LightPlan.RecordTime item = new AVIOCTRLDEFs.LightPlan.RecordTime();
            item.enable = lightingPlanInfos.get(i).isEnabled();
            item.endtime = lightingPlanInfos.get(i).getEndHour();
            item.starttime = lightingPlanInfos.get(i).getStartHour();
            item.repeatday = lightingPlanInfos.get(i).getRepeatDays();
            item.minuteStartTime = lightingPlanInfos.get(i).getStartMinute();
            item.minuteEndTime = lightingPlanInfos.get(i).getEndMinute();
            list.add(item);
        }
        bean.recordTimeList = list;
        showLoading();
        mAntsCamera.getCommandHelper().setAlertLightingPlanNew(bean, new CameraCommandHelper.OnCommandResponse<Integer>() {
            @Override
            public void onResult(Integer integer) {
                handleSetResult(integer);
            }

            @Override
            public void onError(int error) {
                dismissLoading();
                // The local list has already been changed before this call and is not restored
                // here, so the rows keep showing the unsent state.
                ToastUtil.show(getResources().getString(R.string.system_settingFailed));
            }

            // Only the loading indicator is closed. The Integer result is not inspected.
            private void handleSetResult(Integer integer) {
                dismissLoading();
            }
        });
    }


    private void showAddDialog() {


        // Add dialog: the cyclic wheels default to 18:00~00:00 with no repeat days. Saving reaches
        // onSelect with position -1, which appends a new enabled period.
        mPickerDialogRecordPeriod = new LightPlanPickerDialogFragment()
                .setDataSet(wheelDataSet)
                .setLabels(wheelLabels)
                .setRepeatDayShow(true)
                .setCyclic(true)
                .setExtraText("~")
                .setDefaultSelectedPositions(Arrays.asList(18, 0, 0, 0))
                .setSelectedDays("")
                .setOnSelectListener(new LightPlanPickerDialogFragment.OnSelectListener() {
                    @Override
                    public void onSave2(LightPlanPickerDialogFragment dialogFragment, List<Integer> selectedPositions, String days) {
                        onSelect(dialogFragment, selectedPositions, days, -1);
                    }


                });

        mPickerDialogRecordPeriod.setCenterText(getResources().getString(R.string.camerasetting_light_setting_plan_select));
        mPickerDialogRecordPeriod.setCenterTextColor(getResources().getColor(R.color.color_323643));
        mPickerDialogRecordPeriod.setCenterTextSize(16.0F);
        mPickerDialogRecordPeriod.show(getSupportFragmentManager(), "LightPlanPickerDialogFragment");
    }

    private void showUpdateDialog(final int position) {
        if (lightingPlanInfos.size() > 0 && position >= 0 && position < lightingPlanInfos.size()) {
            LightPlanItem2 model = lightingPlanInfos.get(position);

            // Edit dialog: because each wheel index equals its value, the row's own hours and
            // minutes serve directly as the preselected wheel positions. Saving replaces this row
            // through onSelect, and the delete action removes it through onItemDelete.
            mPickerDialogRecordPeriod = new LightPlanPickerDialogFragment()
                    .setDataSet(wheelDataSet)
                    .setLabels(wheelLabels)
                    .setRepeatDayShow(true)
                    .setCyclic(true)
                    .setExtraText("~")
                    .setIsShowDelete(true)
                    .setDefaultSelectedPositions(Arrays.asList(model.getStartHour(), model.getStartMinute(), model.getEndHour(), model.getEndMinute()))
                    .setSelectedDays(model.getRepeatDays())
                    .setOnSelectListener(new LightPlanPickerDialogFragment.OnSelectListener() {
                        @Override
                        public void onSave2(LightPlanPickerDialogFragment dialogFragment, List<Integer> selectedPositions, String days) {
                            onSelect(dialogFragment, selectedPositions, days, position);
                        }

                    })
                    .setOnDeleteListener(new LightPlanPickerDialogFragment.OnDeleteListener() {
                        @Override
                        public void onDelete2(LightPlanPickerDialogFragment dialogFragment, List<Integer> selectedPositions, String days) {
                            onItemDelete(position);
                        }
                    });

            mPickerDialogRecordPeriod.setCenterText(getResources().getString(R.string.camerasetting_light_setting_plan_select));
            mPickerDialogRecordPeriod.setCenterTextColor(getResources().getColor(R.color.color_323643));
            mPickerDialogRecordPeriod.setCenterTextSize(16.0F);
            mPickerDialogRecordPeriod.show(getSupportFragmentManager(), "LightPlanPickerDialogFragment");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the add button is routed through this listener.
        if (id == R.id.tvAddRecordPeriod) {
            showAddDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light_plan_new);


        setTitle(R.string.camerasetting_light_setting_plan);
        // Without a known device the screen closes before any camera is opened or any view is set
        // up.
        uid = getIntent().getStringExtra("uid");
        mDeviceInfo=DevicesManager.getInstance().getDeviceByUid(uid);
        if (mDeviceInfo==null){
            finish();
            return;
        }
         mAntsCamera= AntsCameraManagerProxy.openCamera(mDeviceInfo.toP2PDevice());
        mAntsCamera.connect();
        // The adapter is created before the plan request, because the response handler calls
        // adapter.notifyDataSetChanged.
        initAdapt();
        getLightingPlan();

        rvLightingPlan = (RecyclerView) findView(R.id.rvLightingPlan);
        rvLightingPlan.setLayoutManager(new LinearLayoutManager(this));
        rvLightingPlan.addItemDecoration(new RecyclerViewNoLastDivider(
                DensityUtil.dpToPx(1.0F), getResources().getColor(R.color.color_F7F9FD)));
        rvLightingPlan.setAdapter(adapter);

        // tvAddRecordPeriod is looked up only after getLightingPlan has been called, while that
        // request's callbacks also set its visibility.
        tvAddRecordPeriod = (TextView) findView(R.id.tvAddRecordPeriod);
        tvAddRecordPeriod.setOnClickListener(this);


        // The wheel data must exist before any picker dialog is built. Both dialogs pass
        // wheelDataSet straight to the fragment.
        generateDataSetAndLabel();
        // Opens the edit dialog for the first period, but only if the list already holds a row at
        // index 0. Otherwise the bounds check in showUpdateDialog does nothing.
        showUpdateDialog(0);
    }

    /**
     * Removes the row, refreshes the list, uploads the shortened plan, and re-evaluates the
     * three-period limit for the add button. An index outside the list is ignored.
     */
    public void onItemDelete(int position) {
        if (lightingPlanInfos.size() > 0 && position >= 0 && position < lightingPlanInfos.size()) {
            lightingPlanInfos.remove(position);
            adapter.notifyDataSetChanged();
            setLightingPlan();
            if (lightingPlanInfos.size() < 3) {
                tvAddRecordPeriod.setVisibility(View.VISIBLE);
            } else {
                tvAddRecordPeriod.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Turns the four selected wheel positions back into numbers and builds a period that is always
     * enabled. position -1 appends the period, and any other value replaces that row. The plan is
     * then uploaded and the add-button limit is checked again.
     */
    public void onSelect(LightPlanPickerDialogFragment dialogFragment, List<Integer> selectedPositions, String days, int position) {
        if (selectedPositions != null && wheelDataSet != null && wheelDataSet.get(0) != null && wheelDataSet.get(1) != null) {
            // Positions map to strings through the wheel columns and are then parsed. For example,
            // positions [22, 30, 6, 15] become "22", "30", "06", "15", which parse to start 22:30
            // and end 06:15.
            String sStartHour = wheelDataSet.get(0)[selectedPositions.get(0)];
            String sEndHour = wheelDataSet.get(2)[selectedPositions.get(2)];
            String sMin = wheelDataSet.get(1)[selectedPositions.get(1)];
            String sEndMin = wheelDataSet.get(3)[selectedPositions.get(3)];
            int startHour = Integer.parseInt(sStartHour);
            int endHour = Integer.parseInt(sEndHour);
            int startMinute = Integer.parseInt(sMin);
            int endMinute = Integer.parseInt(sEndMin);

            // The argument order is start hour, end hour, start minute, end minute, matching the
            // order getLightingPlan uses when building rows from the camera's data.
            LightPlanItem2 model = new LightPlanItem2(startHour, endHour, startMinute, endMinute, true, days);

            if (position == -1) {
                lightingPlanInfos.add(model);
            } else {
                lightingPlanInfos.set(position, model);
            }
            adapter.notifyDataSetChanged();
            setLightingPlan();
            if (lightingPlanInfos.size() < 3) {
                tvAddRecordPeriod.setVisibility(View.VISIBLE);
            } else {
                tvAddRecordPeriod.setVisibility(View.GONE);
            }
        }
    }
}
