/*
 * Drives a camera's virtual fence settings screen. On create it looks up the device from the "uid"
 * extra, then opens and connects the camera. It reads the fence region and open flag from the
 * camera and the two switch states from the baby-cam config service. Turning the rail switch
 * writes the open flag plus the stored region to the camera, and either switch pushes the whole
 * config to the server. The area row opens the region editor with the current coordinates and
 * re-reads the region when the editor returns RESULT_OK. The region fields and isOpen are shared
 * state, filled by handleAlarmRegion and read by setBabyRailSwitch and onClick.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.camera.setting.alarm.CameraAlarmRailRegionActivity;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.view.LabelLayout;
import com.dorvania.yicamera.view.zjSwitch;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.uber.autodispose.AutoDispose;
import com.syvolin.babycam.babyinfo.BabyInfoManager;
import com.syvolin.babycam.mybaby.BabyCamConfig;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class VirtualRailSettingActivity extends SimpleBarRootActivity implements com.dorvania.yicamera.view.OnSwitchChangedListener {

    public LabelLayout llVirtualRailoff;
    public LabelLayout llVirtualRailShow;

    public LabelLayout llVirtualRailArea;
    private zjSwitch railSwitch;
    private zjSwitch showRailSwitch;
    protected AntsCamera mAntsCamera;
    private String uid;
    private DeviceInfo mDevice;
    private BabyInfoManager babyInfoManager;
    private int nTopLeftX;
    private int nTopLeftY;
    private int nBottomRightX;
    private int nBottomRightY;
    private int isOpen;
    private BabyCamConfig mBabyCamConfig;
    /**
     * Request code for the region editor; onActivityResult matches only this value.
     */
    private final static int REQUEST_CODE_RAIL = 18;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtual_rail);
        setTitle(R.string.cameraSetting_virtualFence);
        uid = getIntent().getStringExtra("uid");
        // A missing or empty uid leaves mDevice null, so no camera is opened, initView never runs
        // and the rows get no listeners.
        if (!TextUtils.isEmpty(uid)) {
            mDevice = DevicesManager.getInstance().getDeviceByUid(uid);
        }
        if(mDevice!=null){
            // The camera is opened and connected before initView because initView calls
            // getAlarmRegion, which sends a command through mAntsCamera.
            mAntsCamera = AntsCameraManagerProxy.openCamera(mDevice.toP2PDevice());
            mAntsCamera.connect();
            initView();
        }

    }

    /**
     * 获取虚拟围栏的点的数值
     */
    private void getAlarmRegion() {
        showLoading();
        // Loading is dismissed on success and on error; on error the region fields and isOpen keep
        // whatever values they held before.
        mAntsCamera.getCommandHelper().getBabyRailDetect(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsAVIoctrlRailDetectCfg>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsAVIoctrlRailDetectCfg result) {
                dismissLoading();
                handleAlarmRegion(result);
            }

            @Override
            public void onError(int error) {
                dismissLoading();
            }
        });
    }

    /**
     * 获取后台设置信息得开关状态
     */
    private void getBabySwitch() {
        // Results are observed on the main thread because setRailData changes the switches, and
        // AutoDispose ends the subscription with this screen's scope. Errors are swallowed, so
        // mBabyCamConfig stays null and later toggles are not uploaded.
        babyInfoManager.getBabycamConfig(uid)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.<BabyCamConfig>autoDisposable(getScopeProvider()))
                .subscribe(new Consumer<BabyCamConfig>() {
                    @Override
                    public void accept(BabyCamConfig mBabyCamConfig) throws Exception {
                        if (mBabyCamConfig != null) {
                            VirtualRailSettingActivity.this.mBabyCamConfig = mBabyCamConfig;
                            // The field keeps the result of clone(), while setRailData below reads
                            // the emitted instance.
                            VirtualRailSettingActivity.this.mBabyCamConfig = VirtualRailSettingActivity.this.mBabyCamConfig.clone();
                            setRailData(mBabyCamConfig);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    /**
     * handle alarm region
     *
     * @param alarmRegion
     */
    private void handleAlarmRegion(AVIOCTRLDEFs.SMsAVIoctrlRailDetectCfg alarmRegion) {
        nTopLeftX = alarmRegion.top_left_x;
        nTopLeftY = alarmRegion.top_left_y;
        nBottomRightX = alarmRegion.bottom_right_x;
        nBottomRightY = alarmRegion.bottom_right_y;
        isOpen=alarmRegion.open;
        // An all-zero region counts as unset and is replaced by a default box. For example, a
        // camera reply of 0,0,0,0 becomes 440,-160 to 840,-560, and those values go to the editor
        // and to setBabyRailDetect.
        if (nTopLeftX == 0 && nTopLeftY == 0 && nBottomRightX == 0 && nBottomRightY == 0) {
            nTopLeftX = 440;
            nTopLeftY = -160;
            nBottomRightX = 840;
            nBottomRightY = -560;
        }
    }

    private void initView() {
        // Reads the same extra that onCreate already stored in uid.
        uid = getIntent().getStringExtra("uid");
        llVirtualRailoff = (LabelLayout) findViewById(R.id.llVirtualRailoff);
        llVirtualRailoff.setOnClickListener(this);
        llVirtualRailShow = (LabelLayout) findViewById(R.id.llVirtualRailShow);
        llVirtualRailShow.setOnClickListener(this);
        llVirtualRailArea = (LabelLayout) findViewById(R.id.llVirtualRailArea);
        llVirtualRailArea.setOnClickListener(this);
        // The layout's indicator views must be zjSwitch instances, or these casts throw.
        railSwitch = (zjSwitch) llVirtualRailoff.getIndicatorView();
        railSwitch.setOnSwitchChangedListener(this);
        showRailSwitch = (zjSwitch) llVirtualRailShow.getIndicatorView();
        showRailSwitch.setOnSwitchChangedListener(this);
        // Created before getBabySwitch, which subscribes through it.
        babyInfoManager = new BabyInfoManager(UserManager.getInstance().getUser().geAccount());
        getAlarmRegion();
        getBabySwitch();

    }

    /**
     * 设置虚拟围栏的开启与关闭
     *
     * @param isopen
     */
    private void setBabyRailSwitch(final int isopen) {
        // Sends the requested open flag with the region fields as they stand now. The camera's
        // reply then sets isOpen, which onClick passes to the editor. The loading shown by
        // setBabySwirch is dismissed both here and by the config upload.
        mAntsCamera.getCommandHelper().setBabyRailDetect(isopen, 5, nTopLeftX, nTopLeftY, nBottomRightX, nBottomRightY, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsAVIoctrlRailDetectCfg>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsAVIoctrlRailDetectCfg result) {
                VirtualRailSettingActivity.this.isOpen = result.open;
                dismissLoading();
            }

            @Override
            public void onError(int error) {
                dismissLoading();
            }
        });
    }

    /**
     * 上传后台服务器存储开关状态
     *
     * @param i 1是虚拟围栏的开关，2是显示虚拟围栏
     */
    private void setBabySwirch(final int whichSwitch) {
        // mBabyCamConfig is set only once getBabySwitch has delivered a non-null config, so a
        // toggle before that is ignored.
        if (mDevice != null && mBabyCamConfig != null) {
            showLoading();
            // Switch 1 updates both the config and the camera. Any other value updates only the
            // config's show flag. The new value comes from the switch's checked state, not from
            // the listener's argument.
            if (whichSwitch == 1) {
                mBabyCamConfig.setRailSwitch(railSwitch.isChecked() ? 1 : 0);
                setBabyRailSwitch(railSwitch.isChecked() ? 1 : 0);
            } else {
                mBabyCamConfig.setShowRail(showRailSwitch.isChecked() ? 1 : 0);
            }
            // Uploads the full config, holding both switch values, together with the signed-in
            // user's account and tokens.
            babyInfoManager.updateBabyCamConfig(mBabyCamConfig.toBean(mDevice.UID, UserManager.getInstance().getUser().geAccount(), UserManager.getInstance().getUser().getUserToken(), UserManager.getInstance().getUser().getUserTokenSecret()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.<Boolean>autoDisposable(getScopeProvider()))
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            // Loading is dismissed on a successful emission and on an error
                            // from the update.
                            dismissLoading();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            dismissLoading();
                        }
                    });
        }
    }

    @Override
    public void onSwitchChanged(zjSwitch mSwitch, boolean isChecked) {
        // Routing uses reference identity with the two switches; a change from any other switch
        // does nothing.
        if (mSwitch == railSwitch) {
            setBabySwirch(1);
        } else if (mSwitch == showRailSwitch) {
            setBabySwirch(2);
        }
    }

    /**
     * 将获取后台数据设置到zjSwitch上
     *
     * @param mBabyCamConfig
     */
    private void setRailData(BabyCamConfig mBabyCamConfig) {
        if (mBabyCamConfig != null) {
            // Only a value of 1 turns a switch on; any other value leaves it off.
            railSwitch.setChecked(mBabyCamConfig.getRailSwitch() == 1);
            showRailSwitch.setChecked(mBabyCamConfig.getShowRail() == 1);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor leaves the fields untouched. On success the region is fetched again
        // from the camera, and the returned intent's data is not read.
        if (requestCode == REQUEST_CODE_RAIL && resultCode == RESULT_OK) {
            getAlarmRegion();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llVirtualRailArea://警戒区域
                // The editor gets the current region and open flag as extras. Before the first
                // fetch completes, these are the fields' initial zeros.
                Intent intent = new Intent(this, CameraAlarmRailRegionActivity.class);
                intent.putExtra("uid", uid);
                intent.putExtra("alarm_region_crop_top_left_x", nTopLeftX);
                intent.putExtra("alarm_region_crop_top_left_y", nTopLeftY);
                intent.putExtra("alarm_region_crop_bottom_right_x", nBottomRightX);
                intent.putExtra("alarm_region_crop_bottom_right_y", nBottomRightY);
                intent.putExtra("APP_BABY_RAIL_ISOPEN", isOpen);
                startActivityForResult(intent, REQUEST_CODE_RAIL);
                break;

            default:
                break;
        }

    }

    @Override
    public void onNavigationIconClick(View v) {
        // Sets the result before the superclass handles navigation, so the caller receives
        // RESULT_OK.
        onBackActivity();
        super.onNavigationIconClick(v);
    }

    @Override
    public void onBackPressed() {
        onBackActivity();
        super.onBackPressed();
    }

    public void onBackActivity() {
        // The result carries an empty intent; callers get only RESULT_OK.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
    }
}
