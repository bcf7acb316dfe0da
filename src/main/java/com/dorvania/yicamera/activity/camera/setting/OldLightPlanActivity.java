/*
 * Shows and edits a camera's alert lighting schedule as a list of whole-hour periods. On create it
 * looks up the device by the "uid" extra, opens and connects the camera, then reads the plan
 * asynchronously into lightingPlanInfos. That list is shared by the adapter, the picker dialogs
 * and every write. Each change (a switch toggle, or an added, edited or deleted period) first
 * changes that list and then sends the whole list back to the camera through setLightingPlan. The
 * add button is shown only while fewer than three periods exist.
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
import com.dorvania.yicamera.bean.LightPlanItem;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.fragment.WheelPickerDialogFragment;
import com.dorvania.yicamera.util.AppDateUtil;
import com.dorvania.yicamera.util.CameraUtil;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.util.ToastUtil;
import com.dorvania.yicamera.view.RecyclerViewNoLastDivider;
import com.dorvania.yicamera.view.zjSwitch;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class OldLightPlanActivity extends SimpleBarRootActivity implements View.OnClickListener {

    private static final String TAG = "LightPlanActivity";
    private RecyclerView rvLightingPlan;
    private TextView tvAddRecordPeriod;
    /**
     * Rows in display order; a row's index here is the position used by the adapter,
     * showUpdateDialog, onItemDelete and onSelect.
     */
    private ArrayList<LightPlanItem> lightingPlanInfos = new ArrayList<>();
    private BaseRecyclerAdapter adapter;
    private String uid;
    private DeviceInfo mDeviceInfo;
    private AntsCamera mAntsCamera;
    private WheelPickerDialogFragment mPickerDialogRecordPeriod;
    private List<String> wheelLabels = null;
    /**
     * Two wheel columns, start hour and end hour, each the same 24 labels "0:00" to "23:00"; wheel
     * index i is hour i, and onSelect parses the hour back out of the chosen label.
     */
    private List<String[]> wheelDataSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light_plan);
        setTitle(R.string.camerasetting_light_setting_plan);
        uid = getIntent().getStringExtra("uid");
        mDeviceInfo = DevicesManager.getInstance().getDeviceByUid(uid);
        // An unknown uid ends the activity before any camera is opened.
        if (mDeviceInfo == null) {
            finish();
            return;
        }
        mAntsCamera = AntsCameraManagerProxy.openCamera(mDeviceInfo.toP2PDevice());
        mAntsCamera.connect();
        // The adapter is created before the fetch and before setAdapter, so both the response
        // callback and the RecyclerView get a non-null adapter.
        initAdapt();
        getLightingPlan();
        rvLightingPlan = (RecyclerView) findView(R.id.rvLightingPlan);
        rvLightingPlan.setLayoutManager(new LinearLayoutManager(this));
        rvLightingPlan.addItemDecoration(new RecyclerViewNoLastDivider(DensityUtil.dpToPx(1.0F), getResources().getColor(R.color.color_F7F9FD)));
        rvLightingPlan.setAdapter(adapter);
        tvAddRecordPeriod = (TextView) findView(R.id.tvAddRecordPeriod);
        tvAddRecordPeriod.setOnClickListener(this);

        // The wheel data is read only by the add and update dialogs, which open on user clicks
        // after onCreate has finished.
        generateDataSetAndLabel();

    }

    private void generateDataSetAndLabel() {
        String[] label = new String[24];

        for (int i = 0; i < 24; i++) {
            // For example, i = 7 gives "7:00".
            label[i] = String.format(Locale.getDefault(), "%d:00", i);
        }

        // The same label array backs both columns, so start and end offer identical choices.
        wheelDataSet = Arrays.asList(
                label,
                label
        );
    }

    /**
     * Shows loading and asks the camera for the plan; on success it rebuilds the list with one
     * LightPlanItem per received RecordTime, in the received order.
     */
    private void getLightingPlan() {
        showLoading();
        mAntsCamera.getCommandHelper().getAlertLightingPlan(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.RecordPlan>() {

            @Override
            public void onResult(AVIOCTRLDEFs.RecordPlan result) {
                dismissLoading();
                // A null result or a null list leaves the current rows unchanged.
                if (result == null) return;
                List<AVIOCTRLDEFs.RecordPlan.RecordTime> mRecordTimes = result.recordTimeList;
                if (mRecordTimes == null) return;

                // Clearing first makes a repeated fetch replace the rows instead of appending to
                // them.
                lightingPlanInfos.clear();
                for (int i = 0; i < mRecordTimes.size(); i++) {
                    AVIOCTRLDEFs.RecordPlan.RecordTime recordTime = mRecordTimes.get(i);
                    lightingPlanInfos.add(new LightPlanItem(recordTime.starttime, recordTime.endtime, recordTime.enable, recordTime.repeatday));
                }

                // The add button is hidden once three periods exist
                if (lightingPlanInfos.size() < 3) {
                    tvAddRecordPeriod.setVisibility(View.VISIBLE);
                } else {
                    tvAddRecordPeriod.setVisibility(View.GONE);
                }

                adapter.notifyDataSetChanged();
            }


            @Override
            public void onError(int error) {
                dismissLoading();
                // A failed read only shows a toast; the rows already shown stay as they are.
                ToastUtil.show(getResources().getString(R.string.failed_to_connect_camera));
            }
        });
    }

    /**
     * The adapter reads lightingPlanInfos directly, so every change to the list must be followed
     * by notifyDataSetChanged.
     */
    private void initAdapt() {
        adapter = new BaseRecyclerAdapter(R.layout.item_lighting_plan) {

            @Override
            public int getItemCount() {
                return lightingPlanInfos.size();
            }

            @Override
            public void onBindViewData(AntsViewHolder holder, int position) {
                LightPlanItem lightingPlanInfo = lightingPlanInfos.get(position);
                // Periods are shown as whole hours; start 18 and end 0 display as "18:00-0:00".
                holder.getTextView(R.id.tvRecordPeriodTime).setText(String.format(Locale.getDefault(), "%d:00-%d:00", lightingPlanInfo.getStartTime(), lightingPlanInfo.getEndTime()));
                String repeatDayText = CameraUtil.getCycleText(OldLightPlanActivity.this, lightingPlanInfo.getRepeatDay());

                // When the repeat text equals the "only once" string, today's short date is shown
                // in its place.
                repeatDayText = getBaseContext().getResources().getString(R.string.camerasetting_cycle_onlyonce).equals(repeatDayText) ? AppDateUtil.getTodayShortDate() : repeatDayText;

                holder.getTextView(R.id.tvRepeat).setText(repeatDayText);
                zjSwitch mSwitch = (zjSwitch) holder.getView(R.id.zjSwitch);
                mSwitch.setChecked(lightingPlanInfo.isEnabled());
                // A new listener is attached on each bind and captures this bind's position; a
                // toggle changes only the enabled flag and then pushes the whole plan.
                mSwitch.setOnSwitchChangedListener(new com.dorvania.yicamera.view.OnSwitchChangedListener() {
                    @Override
                    public void onSwitchChanged(zjSwitch view, boolean isChecked) {
                        // The bounds check keeps a toggle from writing to a row that no longer
                        // exists at the captured position.
                        if (lightingPlanInfos.size() > 0 && position >= 0 && position < lightingPlanInfos.size()) {
                            lightingPlanInfos.get(position).setEnabled(isChecked);
                            setLightingPlan();
                        }
                    }
                });
            }
        };

        adapter.setItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                showUpdateDialog(position);
            }
        });
    }

    /**
     * Builds a RecordPlan from every row in list order and sends it to the camera. Success only
     * dismisses loading, and an error shows a toast. In both cases the list keeps the edited
     * values.
     */
    private void setLightingPlan() {
        AVIOCTRLDEFs.RecordPlan recordPlan = new AVIOCTRLDEFs.RecordPlan();
        List<AVIOCTRLDEFs.RecordPlan.RecordTime> recordTimeList = new ArrayList<>();
        for (int i = 0; i < lightingPlanInfos.size(); i++) {
            AVIOCTRLDEFs.RecordPlan.RecordTime mRecordTime = new AVIOCTRLDEFs.RecordPlan.RecordTime();
            mRecordTime.enable = lightingPlanInfos.get(i).isEnabled();
            mRecordTime.endtime = lightingPlanInfos.get(i).getEndTime();
            mRecordTime.starttime = lightingPlanInfos.get(i).getStartTime();
            mRecordTime.repeatday = lightingPlanInfos.get(i).getRepeatDay();
            recordTimeList.add(mRecordTime);
        }
        recordPlan.recordTimeList = recordTimeList;
        showLoading();
        mAntsCamera.getCommandHelper().setAlertLightingPlan(recordPlan, new CameraCommandHelper.OnCommandResponse<Integer>() {

            @Override
            public void onResult(Integer result) {
                dismissLoading();
            }

            @Override
            public void onError(int error) {
                dismissLoading();
                ToastUtil.show(getResources().getString(R.string.system_settingFailed));
            }
        });
    }

    private void showAddDialog() {
        // The add dialog preselects 18:00 to 0:00 with no repeat days, and it passes -1 to
        // onSelect to mark an addition.
        mPickerDialogRecordPeriod = new WheelPickerDialogFragment()
                .setDataSet(wheelDataSet)
                .setLabels(wheelLabels)
                .setRepeatDayShow(true)
                .setCyclic(true)
                .setExtraText("一")
                .setDefaultSelectedPositions(Arrays.asList(18, 0))
                .setSelectedDays("")
                .setOnSelectListener(new WheelPickerDialogFragment.OnSelectListener() {
                    @Override
                    public void onSelected(WheelPickerDialogFragment wheelPickerDialogFragment, List<Integer> selectedIndex, String selectedRepeatDay) {
                        onSelect(wheelPickerDialogFragment, selectedIndex, selectedRepeatDay, -1);
                    }
                });


        mPickerDialogRecordPeriod.setCenterText(
                getResources().getString(R.string.camerasetting_light_setting_plan_select));

        mPickerDialogRecordPeriod.setCenterTextColor(getResources().getColor(R.color.color_323643));

        mPickerDialogRecordPeriod.setCenterTextSize(16.0F);

        mPickerDialogRecordPeriod.show(getSupportFragmentManager(), "mPickerDialogRecordPeriod");
    }


    /**
     * Returns without a dialog when the position is outside the list.
     */
    private void showUpdateDialog(final int position) {
        if (lightingPlanInfos.size() <= 0) {
            return;
        }

        if (position < 0 || position >= lightingPlanInfos.size()) {
            return;
        }

        LightPlanItem item = lightingPlanInfos.get(position);

        // The item's start and end hours serve directly as wheel indexes because index i is hour
        // i. Here the dialog also offers delete, and its delete callback removes the row at the
        // same position.
        mPickerDialogRecordPeriod = new WheelPickerDialogFragment()
                .setDataSet(wheelDataSet)
                .setLabels(wheelLabels)
                .setRepeatDayShow(true)
                .setCyclic(true)
                .setExtraText("一")
                .setIsShowDelete(true)
                .setDefaultSelectedPositions(Arrays.asList(item.getStartTime(), item.getEndTime()))
                .setSelectedDays(item.getRepeatDay())
                .setOnSelectListener(new WheelPickerDialogFragment.OnSelectListener() {
                    @Override
                    public void onSelected(WheelPickerDialogFragment wheelPickerDialogFragment, List<Integer> selectedIndex, String selectedRepeatDay) {
                        onSelect(wheelPickerDialogFragment, selectedIndex, selectedRepeatDay, position);
                    }
                })
                .setOnDeleteListener(new WheelPickerDialogFragment.OnDeleteListener() {
                    @Override
                    public void onDelete3(WheelPickerDialogFragment wheelPickerDialogFragment, List<Integer> selectedIndex, String selectedRepeatDay) {
                        onItemDelete(position);
                    }
                });


        mPickerDialogRecordPeriod.setCenterText(
                getResources().getString(R.string.camerasetting_light_setting_plan_select));

        mPickerDialogRecordPeriod.setCenterTextColor(getResources().getColor(R.color.color_323643));

        mPickerDialogRecordPeriod.setCenterTextSize(16.0F);

        mPickerDialogRecordPeriod.show(getSupportFragmentManager(), "mPickerDialogRecordPeriod");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvAddRecordPeriod:
                showAddDialog();

                break;
        }
    }

    /**
     * selectedDate is a row index; an out-of-range value is ignored. Otherwise the row is removed,
     * the list refreshed, the reduced plan sent to the camera and the add button re-evaluated.
     */
    public void onItemDelete(int selectedDate) {
        if (lightingPlanInfos.size() <= 0) {
            return;
        }

        if (selectedDate < 0 || selectedDate >= lightingPlanInfos.size()) {
            return;
        }


        lightingPlanInfos.remove(selectedDate);
        adapter.notifyDataSetChanged();
        setLightingPlan();
        if (lightingPlanInfos.size() < 3)
            tvAddRecordPeriod.setVisibility(View.VISIBLE);
        else
            tvAddRecordPeriod.setVisibility(View.GONE);

    }

    /**
     * Shared by the add dialog (selectedDate -1, append) and the update dialog (selectedDate is
     * the row index to replace).
     */
    public void onSelect(WheelPickerDialogFragment wheelPickerDialogFragment, List<Integer> selectedIndex, String selectedRepeatDay, int selectedDate) {
        if (selectedIndex == null) {
            return;
        }

        if (wheelDataSet == null || wheelDataSet.get(0) == null || wheelDataSet.get(1) == null) {
            return;
        }

        // selectedIndex is expected to hold two entries: the start wheel index, then the end wheel
        // index.
        String mStartTime = wheelDataSet.get(0)[selectedIndex.get(0)];
        String mEndTime = wheelDataSet.get(1)[selectedIndex.get(1)];

        // For example, "18:00" has ":00" at index 2, so substring gives "18" and the hour is 18.
        int mStartHour = Integer.parseInt(mStartTime.substring(0, mStartTime.indexOf(":00")));
        int mEndHour = Integer.parseInt(mEndTime.substring(0, mEndTime.indexOf(":00")));

        // A period has to end after it starts, unless it ends at 0:00
        if (mStartHour >= mEndHour && mEndHour > 0) {
            // Rejected examples: 20 to 8 and 8 to 8. Accepted: 18 to 0, because an end of 0 is
            // allowed. Confirming the message reopens the same dialog (add, or update for the same
            // row) so the user can choose again; nothing is saved.
            getHelper().showMessageDialog(R.string.cameraSetting_light_period_notSupport, R.string.ok, new DialogButtonListener() {
                @Override
                public void onConfirm(SimpleDialogFragment dialog) {


                    if (selectedDate == -1) {
                        showAddDialog();
                    } else {
                        showUpdateDialog(selectedDate);
                    }


                }

                @Override
                public void onCancel(SimpleDialogFragment dialog) {

                }
            });

            return;
        }


        // A saved period is always enabled, so editing a disabled row turns it back on.
        LightPlanItem newItem = new LightPlanItem(
                mStartHour, mEndHour,
                true,
                selectedRepeatDay);

        if (selectedDate == -1) {
            lightingPlanInfos.add(newItem);
        } else {
            lightingPlanInfos.set(selectedDate, newItem);
        }
        adapter.notifyDataSetChanged();
        setLightingPlan();
        if (lightingPlanInfos.size() < 3)
            tvAddRecordPeriod.setVisibility(View.VISIBLE);
        else
            tvAddRecordPeriod.setVisibility(View.GONE);
    }
}
