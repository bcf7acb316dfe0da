/*
 * Shows and edits a baby camera's breathing-monitor settings: an on/off switch and an alarm value
 * picked from a one-column wheel. On create it reads the config for the "uid" extra through
 * BabyInfoManager, keeps a clone in mBabyCamConfig, and fills the switch and alarm text from it.
 * The switch and the wheel both change that clone and send the whole config back through
 * setBabySwitchService. Neither sends anything until the read has produced a config. Two other
 * rows open Flutter pages.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.flutter.FlutterChannelHandler;
import com.dorvania.yicamera.fragment.WheelPickerDialogFragment;
import com.dorvania.yicamera.view.LabelLayout;
import com.dorvania.yicamera.view.zjSwitch;
import com.uber.autodispose.AutoDispose;
import com.syvolin.babycam.babyinfo.BabyInfoManager;
import com.syvolin.babycam.mybaby.BabyCamConfig;
import com.syvolin.base.ui.SimpleBarRootActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class RespiratorySettingActivity extends SimpleBarRootActivity implements WheelPickerDialogFragment.OnSelectListener, com.dorvania.yicamera.view.OnSwitchChangedListener {

    private String uid;
    public LabelLayout llRespiratoryOff;
    public LabelLayout llRespiratoryAlarm;
    private zjSwitch respiratoryOff;
    private TextView tvAlarmText;
    private WheelPickerDialogFragment scoreDialog;
    /**
     * A single wheel column built from the same string array as scoreStrings, so a wheel index
     * maps directly to an index in scoreStrings.
     */
    private List<String[]> dataRespirtory;
    private List<Integer> defaultSelectedPositionTimelapsed;
    private String ageText;
    private String scoreText;
    /**
     * The alarm value as text; showExpectionDialog matches it against scoreStrings to preselect
     * the wheel.
     */
    private String number;
    private BabyCamConfig mBabyCamConfig;
    private String[] ageStrings;
    private String[] scoreStrings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_respiratory_setting);
        setTitle(R.string.baby_smart_breathe_steward);
        initView();
    }

    private void initView() {
        uid = getIntent().getStringExtra("uid");
        llRespiratoryOff = findViewById(R.id.llRespiratoryOff);
        llRespiratoryAlarm = findViewById(R.id.llRespiratoryAlarm);
        llRespiratoryAlarm.setOnClickListener(this);
        findViewById(R.id.tv_settingAlarm).setOnClickListener(this);
        findViewById(R.id.llRespiratoryReport).setOnClickListener(this);
        respiratoryOff = (zjSwitch) llRespiratoryOff.getIndicatorView();
        respiratoryOff.setOnSwitchChangedListener(this);
        tvAlarmText = (TextView) llRespiratoryAlarm.getDescriptionView();
        dataRespirtory = Collections.singletonList(
                getResources().getStringArray(R.array.array_respiratory_rail_score)
        );
        // This default is replaced in showExpectionDialog before any dialog uses it.
        defaultSelectedPositionTimelapsed = Collections.singletonList(2);
        ageStrings = getResources().getStringArray(R.array.array_respiratory_rail_age);
        scoreStrings = getResources().getStringArray(R.array.array_respiratory_rail_score);
        // The fetch starts last because its callback writes to the switch and alarm text assigned
        // above.
        getBabySwitch();
    }

    private void getBabySwitch() {
        User mUser = UserManager.getInstance().getUser();
        new BabyInfoManager(mUser.getUserAccount()).getBabycamConfig(uid)
                .observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(this.getScopeProvider()))
                .subscribe(new Consumer<BabyCamConfig>() {
                    @Override
                    public void accept(BabyCamConfig bacyCamConfig) {
                        if (bacyCamConfig != null) {
                            mBabyCamConfig = bacyCamConfig;
                            // The clone is what the setters change and send; the received object
                            // is only used to fill the views.
                            mBabyCamConfig = mBabyCamConfig.clone();
                            respiratoryOff.setChecked(bacyCamConfig.getRespirationMonitor() == 1);
                            number = bacyCamConfig.getAlarmValue() + "";
                            // An alarm value of 0 or less shows the "go set" prompt instead of a
                            // number.
                            if (bacyCamConfig.getAlarmValue() > 0) {
                                tvAlarmText.setText(bacyCamConfig.getAlarmValue() + "");
                            } else {
                                tvAlarmText.setText(R.string.system_goSet);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Errors are ignored; mBabyCamConfig then stays null, so both setters return
                    // without sending.
                    @Override
                    public void accept(Throwable throwable) {
                    }
                });
    }

    /**
     * Stores the picked alarm value in the clone and sends the whole config.
     */
    private void setBabySwirch2(int alarmValue) {
        if (mBabyCamConfig == null) {
            return;
        }
        mBabyCamConfig.setAlarmValue(alarmValue);
        setBabySwitchService(mBabyCamConfig);
    }

    private void setBabySwitchBreathe() {
        if (mBabyCamConfig == null) {
            return;
        }
        // The switch maps to 1 or 0, matching the `== 1` check used when reading.
        mBabyCamConfig.setRespirationMonitor(respiratoryOff.isChecked() ? 1 : 0);
        setBabySwitchService(mBabyCamConfig);
    }

    private void setBabySwitchService(BabyCamConfig babyCamConfig) {
        showLoading();
        // The returned Boolean is not inspected; the clone keeps the new values whatever the
        // outcome.
        new BabyInfoManager(UserManager.getInstance().getUser().geAccount()).updateBabyCamConfig(babyCamConfig.toBean(uid, UserManager.getInstance().getUser().geAccount(), UserManager.getInstance().getUser().getUserToken(), UserManager.getInstance().getUser().getUserTokenSecret()))
                .observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(this.getScopeProvider()))
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        // Both the result and the error callbacks dismiss the loading indicator.
                        dismissLoading();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        dismissLoading();
                    }
                });
    }


    /**
     * Preselects the score entry equal to number; when none matches, for example when number is
     * "0" and no entry is "0", index 0 is used.
     */
    private void showExpectionDialog() {
        int defaultIndex = 0;
        for (int i = 0; i < scoreStrings.length; i++) {
            if (scoreStrings[i].equals(number)) {
                defaultIndex = i;
                break;
            }
        }
        defaultSelectedPositionTimelapsed = Collections.singletonList(defaultIndex);
        scoreDialog = new WheelPickerDialogFragment()
                .setDataSet(dataRespirtory)
                .setDefaultSelectedPositions(defaultSelectedPositionTimelapsed)
                .setLabels(Collections.singletonList(getString(R.string.setting_respiratory_baby_age3)))
                .setOnSelectListener(this)
                .setRepeatDayShow(false)
                .setCyclic(false)
                .setBottomButton(true);
        scoreDialog.show(getSupportFragmentManager(), "timelapsedDurationDialog");
    }

    @Override
    public void onSelected(WheelPickerDialogFragment wheelPickerDialogFragment, final List<Integer> selectedIndex, String selectedRepeatDay) {
        // The identity check handles only picks from the most recently created score dialog.
        if (wheelPickerDialogFragment == scoreDialog) {
            if (selectedIndex.size() == 0 || ageStrings.length == 0) {
                return;
            }
            // The picked entry becomes the displayed text, the stored number and the value sent.
            scoreText = scoreStrings[selectedIndex.get(0)];
            tvAlarmText.setText(scoreText);
            number = scoreText;
            // Integer.parseInt requires every score entry to be integer text.
            setBabySwirch2(Integer.parseInt(number));
        }

    }


    @Override
    public void onClick(View v) {
        // super.onClick runs before the activity's own handling of these views.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.llRespiratoryAlarm:
                showExpectionDialog();
                break;
            case R.id.tv_settingAlarm:
                FlutterChannelHandler.openFlutterPage("breath_check");
                break;
            case R.id.llRespiratoryReport:
                HashMap<String, Object> params = new HashMap<>();
                params.put("uid", uid);
                // Only the report page receives the uid.
                FlutterChannelHandler.openFlutterPageWithParams("chart", params);
        }
    }

    @Override
    public void onSwitchChanged(zjSwitch view, boolean isChecked) {
        // Only the breathing switch triggers a write.
        if (view == respiratoryOff) {
            setBabySwitchBreathe();
        }
    }
}
