/*
 * Shows and manages the cloud-storage state of one camera, picked by the "uid" intent extra.
 * onCreate looks up the device, connects to it, binds the label rows and sets region-specific
 * default texts. Each onResume queries the device's cloud info, and updateCloudState rewrites the
 * labels and stores the service window in cloudStartTime, cloudEndTime and isExpire. Those fields
 * decide whether an extra-ability row shows a description dialog or opens its setting screen,
 * possibly after a pin check that returns through request 1001. Both switches end in
 * setCloudSwitch, which saves them on the server and posts a CloudTask on the RxBus.
 */
package com.dorvania.yicamera.activity.cloud;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.activity.camera.CameraPlayerV2Activity;
import com.dorvania.yicamera.activity.camera.setting.Camera4GTrafficNewActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraPincodeSettingActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraSchedulePowerActivity;
import com.dorvania.yicamera.activity.camera.setting.alarm.CameraAlarmNotifyActivity;
import com.dorvania.yicamera.activity.camera.setting.alarm.CameraAlarmRegionActivity;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.CloudFreeInfo;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.DeviceServerInfo;
import com.dorvania.yicamera.bean.SimInfo;
import com.dorvania.yicamera.constants.AppUrls;
import com.dorvania.yicamera.constants.FirmwareUtil;
import com.dorvania.yicamera.constants.PlatformConst;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.http.api.HttpClientFactory;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.util.AppDateUtil;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.view.LabelLayout;
import com.syvolin.base.view.RoundImageView2;
import com.dorvania.yicamera.view.zjSwitch;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.uber.autodispose.AutoDispose;
import com.syvolin.base.RxBus;
import com.syvolin.base.bean.BaseObserver;
import com.dorvania.yicamera.bean.DeviceUpdateInfo;
import com.syvolin.base.h5.H5Activity;
import com.syvolin.base.http.RetrofitUtil;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.util.DateUtil2;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.cloud.newCloud.activity.ChinaPurchaseActivity;
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.cloud.newCloud.model.CloudTask;
import com.syvolin.log.AntsLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;

public class CloudMyActivityInternational extends SimpleBarRootActivity implements com.dorvania.yicamera.view.OnSwitchChangedListener {
    public static final String TAG = "CloudMyActivityInternational";
    /**
     * Device uid from the launching intent. It is the key for every cloud query and the suffix of
     * the preference keys for freeze counters and expiry-reminder dismissal.
     */
    private String uid;
    /**
     * Opened and connected in onCreate, and only when a device is found for the uid.
     */
    private AntsCamera mAntsCamera;
    private LabelLayout enterMyCloudLabel;
    private LabelLayout buyMyCloudLabel;
    private LabelLayout myCloudVideoDownloadLabel;
    private LabelLayout myCloudPeopleStatisticsLabel;
    private LabelLayout myOrderLabel;
    private LabelLayout myCloudSwitchLabel;
    private LabelLayout myCloudModeLabel;
    private TextView cloudUploadVideoText;
    private TextView cloudDueDateText;
    private TextView enterMyCloudDescription;
    private TextView enterMyCloudSubtitle;
    private TextView buyMyCloudDescription;
    private TextView buyMyCloudTitle;
    private TextView buyMyCloudSubtitle;
    private TextView myOrderTitle;
    private TextView myOrderSubTitle;
    /**
     * Indicator of myCloudSwitchLabel. Its checked state is the cloud upload on/off value sent to
     * the server and is passed to the people-statistics screen.
     */
    private zjSwitch myCloudSwitch;
    /**
     * Checked maps to mode "0" and unchecked to "1" in setCloudSwitch, unless all-day recording is
     * unsupported, in which case "0" is always sent.
     */
    private zjSwitch myCloudMode;
    private TextView myCloudSwitchSubtitle;
    private String nickname;
    /**
     * True only when the device's shareType is 0. It gates the buy row, the cloud switch row and
     * the server flag query.
     */
    private boolean isMyDevice;
    /**
     * Tag passed to showLoading and dismissLoading so the router-backup check has its own loading
     * state, separate from the untagged loading used by the cloud queries.
     */
    private static final int GET_VIDEO_BACKUP_SERVER = 1;
    private DeviceInfo mDevice;
    private LabelLayout mTimelapseLL;
    private LabelLayout mSchedulePowerLL;
    private LabelLayout mPersonAlarmLL;
    private LabelLayout mAbnormalVoiceLL;
    private LabelLayout mMonitorAreaLL;
    private LabelLayout mExAbilitiesTitleLL;
    private CloudFreeInfo mInfo;
    /**
     * Last clicked view. It is kept so toExActivity can still pick the target screen after the
     * pin-check activity returns, and toExActivity clears it after each use.
     */
    private View mClickedView;

    /**
     * A value of 0 means no service window is known. Together with isExpire, these two fields
     * decide whether the ability rows open settings or only explain themselves.
     */
    private long cloudEndTime = 0;
    private long cloudStartTime = 0;
    /**
     * Starts true, so every ability row shows the description dialog until an in-service state has
     * been loaded.
     */
    private boolean isExpire = true;
    /**
     * True when no pin code is set on the device, or after the pin screen returns RESULT_OK for
     * request 1001.
     */
    private boolean isCheckedPinCode = true;

    /**
     * Null until the first successful query. The buy and enter clicks treat null the same as not
     * in service.
     */
    private DeviceCloudInfo mCloudStateInfo;
    /**
     * Copied from the cloud info. When false, setCloudSwitch forces mode "0" and showCloudModel
     * keeps the mode row hidden.
     */
    private boolean isSupportAllDay;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1001 is the pin verification started by checkPinCode. On success, the flow
        // continues to the setting screen recorded in mClickedView. For 4001, an OK result only
        // hides the free-charge layout.
        if (requestCode == 4001) {
            if (resultCode == Activity.RESULT_OK) {
                findView(R.id.freeChargeLayout).setVisibility(View.GONE);
            }
        }else if (requestCode == 1001){
            if (resultCode == Activity.RESULT_OK) {
                isCheckedPinCode = true;
                toExActivity();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the navigation handler, so the caller always gets RESULT_OK with the
        // current enter-cloud description text.
        onNavigationIconClick(null);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The click is recorded before the switch, because the pin-check path resumes in
        // toExActivity only after onActivityResult. The intent is the launching one, so screens
        // started with it receive its original extras.
        mClickedView = v;
        Intent intent = getIntent();
        switch (v.getId()) {
            case R.id.buyMyCloudLabel:
                StatisticHelper
                        .reportEvent(CloudMyActivityInternational.this,
                                "cloudChannel_cloudSetting", new HashMap());
                // China-region H18 devices check their firmware first. The buy flow then goes on
                // only from the callback in isH18SupportCloud, so the break skips the rest here.
                if(RegionConfig.isChinaCountry() && null != mDevice && mDevice.isDeviceH18()){
                    isH18SupportCloud();
                    break;
                }
                StatisticHelper
                        .reportClickEvent(CloudMyActivityInternational.this, StatisticHelper.ClickEvent.CLOUD_MY_BUY_CLOUD);

                // Checks run in this order: a device with 4G and 4G cloud goes to SIM purchase. An
                // in-service plan opens its pending bill when the viewer is not the owner or the
                // plan is auto-renew, free or from the flagged store source. Otherwise the
                // in-service plan is renewed by order code and SKU. With no in-service plan,
                // including null info, the purchase page opens.
                if (null != mDevice && mDevice.isSupport4G() && mDevice.isSupport4gCloud()) {
                    buy4GService();
                } else if (mCloudStateInfo != null && mCloudStateInfo.isInService()) {
                    if (!isMyDevice || mCloudStateInfo.isAutoRenew() || mCloudStateInfo.isFreeService() || mCloudStateInfo.isFromApple()) {
                        CloudManager.getInstance().openPendingBill(mCloudStateInfo.getOrderCode());
                    } else {
                        if(!RegionConfig.isChinaCountry()) {
                            CloudManager.getInstance().renewOrder(mCloudStateInfo.getOrderCode(), String.valueOf(mCloudStateInfo.getSkuId()), null);
                        }else {
                            CloudManager.getInstance().renewOrder(mCloudStateInfo.getOrderCode(), String.valueOf(mCloudStateInfo.getSkuId()), null);
                        }
                    }
                } else {
                    toCloudBuyPage();
                }
                break;
            case R.id.my_order_tv:
            case R.id.myOrderLabel:
                CloudManager.getInstance().openOrderList();
                break;
            case R.id.enterMyCloud:
            case R.id.my_cloud_tv:
                // Shared devices without view permission ignore the tap. A null device passes this
                // check.
                if (mDevice != null && !mDevice.isMyDevice() && !mDevice.hasViewPermission()) {
                    break;
                }
                // An in-service plan returns RESULT_OK without data to the caller. Back
                // navigation, by contrast, adds cloudDeviceState.
                if(null != mCloudStateInfo && mCloudStateInfo.isInService()){
                    setResult(Activity.RESULT_OK);
                    finish();
                    StatisticHelper.reportEventResult(this, "EnterCloud", "UserpageCloud");
                }else{
                    CloudManager.getInstance().openCloudPurchase(null, uid);
                }
                break;
            case R.id.myCloudVideoDownload:
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/cloud/videodownload").navigation();
                break;
            case R.id.myCloudPeopleStatistics:
                intent.setClass(CloudMyActivityInternational.this, CloudPeopleStatisticsActivity.class);
                // The cloud switch state is sent along so the statistics screen knows whether
                // upload is on.
                intent.putExtra("chooseIsOpenCloud", myCloudSwitch.isChecked());
                startActivity(intent);
                break;
            case R.id.myCloudSwitch:
                // A tap on the row, not on the indicator, flips the value by hand. onSwitchChanged
                // gets the target value first, and the indicator is updated afterwards.
                onSwitchChanged(myCloudSwitch, !myCloudSwitch.isChecked());
                myCloudSwitch.setChecked(!myCloudSwitch.isChecked());
                break;
            case R.id.myCloudMode:
                onSwitchChanged(myCloudMode, !myCloudMode.isChecked());
                myCloudMode.setChecked(!myCloudMode.isChecked());
                break;
            case R.id.myCloudExplain2:
                // The help page depends on the server region: China first, then the EU server,
                // otherwise the default page.
                String serviceUrl = "";
                if (RegionConfig.isChinaCountry()) {
                    serviceUrl = "https://app.camera-vendor.example/cnApph5/homeFaq/";
                } else if (RegionConfig.isEuServer())
                    serviceUrl = "https://api.camera-tech.example/homecamera/yut_2_cloud_euro.html";
                else
                    serviceUrl = "https://api.camera-tech.example/homecamera/yut_2_cloud.html";
                intent = new Intent(this, H5Activity.class);
                intent.putExtra("path", serviceUrl);
                startActivity(intent);
                break;
            case R.id.my_privilege_tv:
                // The privilege page is chosen by region, with the same China and EU precedence.
                // It opens through goBuyCloudService with the privilege flag set.
                String path = "https://api-activity.camera-vendor.example/myPrivilegeIntroduction.html";
                if (RegionConfig.isChinaCountry()) {
                    path = "https://api-activity.camera-vendor.example/valueAddedServicePrivilegeInt.html";
                } else if (RegionConfig.isEuServer())
                    path = "https://api-activity.camera-vendor.example/myPrivilegeIntroduction-eu.html  ";
                goBuyCloudService(true, path);
                break;
            case R.id.person_alarm_ll:
            case R.id.monitoring_area_LL:
            case R.id.abnormal_voice_ll:
            case R.id.schedule_power_LL:
                // An offline device only gets a toast. When mDevice is null, the online check is
                // skipped.
                if (null != mDevice) {
                    if (!mDevice.online) {
                        getHelper().showToast(R.string.cloud_device_offline);
                        break;
                    }
                }
                // With no active window (expired, or either bound 0) the description dialog shows.
                // With an active window, an unverified pin is checked first; otherwise the setting
                // screen opens at once.
                if (isExpire || cloudStartTime == 0 || cloudEndTime == 0 ) {
                    showExAbilitiesDesDialog(v);
                } else {
                    if (!isCheckedPinCode) {
                        checkPinCode();
                    } else
                        toExActivity();
                }
                break;
            case R.id.timelapse_LL:
                if (null != mDevice) {
                    if (!mDevice.online) {
                        getHelper().showToast(R.string.cloud_device_offline);
                        break;
                    }
                }
                // The same gate as the rows above, except that time-lapse has no pin check.
                if (isExpire || cloudStartTime == 0 || cloudEndTime == 0) {
                    showExAbilitiesDesDialog(v);
                } else {
                    toTimelapse();
                }
                break;

        }
    }

    /**
     * Opens the web page with the device uid and the privilege flag as extras.
     */
    public void goBuyCloudService(boolean isPrivilege, String url) {
        Intent intent = new Intent(this, H5Activity.class);
        intent.putExtra("path", url);
        intent.putExtra("device_uid", uid);
        intent.putExtra("KEY_IS_PRIVILEGE", isPrivilege);
        startActivity(intent);
    }

    /**
     * Posted to the UI thread. With a pin set (isSetPincode 1), the verification screen opens for
     * request 1001. Otherwise this only resets the freeze counters stored per uid and opens no
     * setting screen.
     */
    private void checkPinCode() {
        doInUI(new Runnable() {
            @Override
            public void run() {
                if (mDevice.isSetPincode == 1) {
                    Intent intent = new Intent(CloudMyActivityInternational.this, CameraPincodeSettingActivity.class);
                    intent.putExtra("uid", mDevice.UID);
                    intent.putExtra("pincodeType", "checkPincode");
                    startActivityForResult(intent, 1001);
                } else {
                    AntsLog.d("CloudMyActivityInternational", "checkPinCode uid=" + uid);
                    int try_times = PreferenceHelper.getInstance().getInt("freeze_try_times" + uid, 1);
                    long freeze_start_time = PreferenceHelper.getInstance().getLong("freeze_time_start" + uid, -1L);
                    // The keys are written back to their defaults (tries 1, start -1) only when a
                    // freeze start is recorded or the try count is above its default.
                    if (freeze_start_time >= 0L || try_times > 1) {
                        PreferenceHelper.getInstance().putLong("freeze_time_start" + uid, -1L);
                        PreferenceHelper.getInstance().putInt("freeze_try_times" + uid, 1);
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_my2);
        setTitle(R.string.cameraSetting_myCloud_setting);
        setBackground(R.color.windowBackground);
        Intent intent = getIntent();

        // The device may not be found. In that case every device-based step below is skipped, the
        // nickname stays null and the snapshot path stays empty.
        uid = intent.getStringExtra("uid");
        mDevice = DevicesManager.getInstance().getDeviceByUid(uid);
        if (null != mDevice) {
            mAntsCamera = AntsCameraManagerProxy.openCamera(mDevice.toP2PDevice());
            mAntsCamera.connect();
        }
        String cloudCameraSnap = "";
        cloudUploadVideoText = (TextView) findView(R.id.cloudUploadVideoText);
        cloudDueDateText = (TextView) findView(R.id.cloudDueDateText);

        TextView cloudCameraNameText = (TextView) findView(R.id.cloudCameraNameText);
        RoundImageView2 cloudCameraSnapImg = (RoundImageView2) findView(R.id.cloudCameraSnapImg);

        myCloudVideoDownloadLabel = (LabelLayout) findView(R.id.myCloudVideoDownload);
        myCloudPeopleStatisticsLabel = (LabelLayout) findView(R.id.myCloudPeopleStatistics);
        myCloudSwitchLabel = (LabelLayout) findView(R.id.myCloudSwitch);
        myCloudSwitch = (zjSwitch) myCloudSwitchLabel.getIndicatorView();
        myCloudSwitchSubtitle = myCloudSwitchLabel.getSubtitleView();
        myCloudSwitch.setOnSwitchChangedListener(this);
        if (mDevice != null) {
            // Without a pin on the device, the ability rows need no verification.
            isCheckedPinCode = mDevice.isSetPincode == 0;
            cloudCameraSnap = mDevice.getLastDeviceSnapPath();

            // The people-statistics row stays visible only for H21 devices.
            if (!mDevice.isDeviceH21()) {
                myCloudPeopleStatisticsLabel.setVisibility(View.GONE);
            }
            if (mDevice.shareType == 0) {
                isMyDevice = true;
            }
            // Group-live devices have no cloud switch row.
            if (mDevice.isSupportGroupLive()) {
                myCloudSwitchLabel.setVisibility(View.GONE);
            }
            nickname = mDevice.getNickName();
        }

        cloudCameraNameText.setText(nickname);
        myCloudModeLabel = (LabelLayout) findView(R.id.myCloudMode);
        myCloudMode = (zjSwitch) myCloudModeLabel.getIndicatorView();
        myCloudMode.setOnSwitchChangedListener(this);
        // Unchecks the cloud switch and hides the mode row until the server state arrives.
        showCloudModel(false);
        enterMyCloudLabel = (LabelLayout) findView(R.id.enterMyCloud);
        enterMyCloudDescription = (TextView) enterMyCloudLabel.getDescriptionView();
        enterMyCloudSubtitle = enterMyCloudLabel.getSubtitleView();
        myOrderLabel = (LabelLayout) findView(R.id.myOrderLabel);
        myOrderTitle = (TextView) myOrderLabel.getTitleView();
        myOrderSubTitle = (TextView) myOrderLabel.getSubtitleView();
        buyMyCloudLabel = (LabelLayout) findView(R.id.buyMyCloudLabel);
        buyMyCloudDescription = (TextView) buyMyCloudLabel.getDescriptionView();
        buyMyCloudSubtitle = buyMyCloudLabel.getSubtitleView();
        buyMyCloudTitle = buyMyCloudLabel.getTitleView();
        // The label views must be bound before initLabel, because it writes their texts and
        // enabled states.
        buyMyCloudDescription.setTextColor(getResources().getColor(R.color.buy_cloud_text_color));

        myOrderLabel.setOnClickListener(this);
        buyMyCloudLabel.setOnClickListener(this);
        enterMyCloudLabel.setOnClickListener(this);
        myCloudModeLabel.setOnClickListener(this);
        myCloudSwitchLabel.setOnClickListener(this);
        myCloudVideoDownloadLabel.setOnClickListener(this);
        myCloudPeopleStatisticsLabel.setOnClickListener(this);
        findView(R.id.myCloudExplain2).setOnClickListener(this);
        findView(R.id.freeChargeBtn).setOnClickListener(this);

        initLabel();
        File file = new File(cloudCameraSnap);
        // When no snapshot file exists, the default camera image is used instead.
        if (file.exists()) {
            // Both the disk and memory caches are bypassed, so the image reflects the file's
            // current contents rather than a cached copy.
            com.bumptech.glide.Glide.with(this).asBitmap().load(cloudCameraSnap).thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).placeholder(R.drawable.img_camera_pic_def).centerCrop()
                    .into(cloudCameraSnapImg);

        } else {
            cloudCameraSnapImg.setImageResource(R.drawable.img_camera_pic_def);
        }
        StatisticHelper.reportClickEvent(this, StatisticHelper.ClickEvent.PAGE_MY_CLOUD);

        findView(R.id.my_privilege_tv).setOnClickListener(this);
        findView(R.id.my_cloud_tv).setOnClickListener(this);
        findView(R.id.my_order_tv).setOnClickListener(this);

        // Builds the ability rows last. It also hides their whole container when none of them
        // applies.
        initExAbilities();
    }

    /**
     * A row keeps its click listener only for an owned device (shareType 0) that has both the
     * support flag and the matching extended ability. Otherwise the row is hidden. For shared or
     * unknown devices isSupportAnyEx stays false, so the whole ex_ll block is hidden.
     */
    private void initExAbilities() {
        mTimelapseLL = (LabelLayout) findView(R.id.timelapse_LL);
        mSchedulePowerLL = (LabelLayout) findView(R.id.schedule_power_LL);
        mMonitorAreaLL = (LabelLayout) findView(R.id.monitoring_area_LL);
        mPersonAlarmLL = (LabelLayout) findView(R.id.person_alarm_ll);
        mAbnormalVoiceLL = (LabelLayout) findView(R.id.abnormal_voice_ll);
        mExAbilitiesTitleLL = (LabelLayout) findView(R.id.ex_abilities_title_LL);
        boolean isSupportAnyEx = false;
        if (null != mDevice && 0 == mDevice.shareType) {

            if (mDevice.isSupportLapse_video() && mDevice.isAbilityEx(PlatformConst.Abilities.LAPSE_VIDEO)) {
                mTimelapseLL.setOnClickListener(this);
                isSupportAnyEx = true;
            } else {
                mTimelapseLL.setVisibility(View.GONE);
            }

            if (mDevice.isSupportTime_poweron() && mDevice.isAbilityEx(PlatformConst.Abilities.TIME_POWERON)) {
                mSchedulePowerLL.setOnClickListener(this);
                isSupportAnyEx = true;
            } else {
                mSchedulePowerLL.setVisibility(View.GONE);
            }

            if (mDevice.isSupportMotion_area() && mDevice.isAbilityEx(PlatformConst.Abilities.MOTION_AREA)) {
                mMonitorAreaLL.setOnClickListener(this);
                isSupportAnyEx = true;
            } else {
                mMonitorAreaLL.setVisibility(View.GONE);
            }

            if (mDevice.isSupportHuman_detect() && mDevice.isAbilityEx(PlatformConst.Abilities.HUMAN_DETECT)) {
                mPersonAlarmLL.setOnClickListener(this);
                isSupportAnyEx = true;
            } else {
                mPersonAlarmLL.setVisibility(View.GONE);
            }

            if (mDevice.isSupportAbnormal_voice() && mDevice.isAbilityEx(PlatformConst.Abilities.ABNORMAL_VOICE)) {
                mAbnormalVoiceLL.setOnClickListener(this);
                isSupportAnyEx = true;
            } else {
                mAbnormalVoiceLL.setVisibility(View.GONE);
            }

        }
        if (!isSupportAnyEx) {
            findView(R.id.ex_ll).setVisibility(View.GONE);
        }
    }

    /**
     * Resets the region defaults and disables the dependent rows. updateCloudState calls it again
     * when the server reports no service window, which restores this baseline.
     */
    private void initLabel() {
        if (RegionConfig.isChinaCountry()) {
            myOrderTitle.setText(R.string.cloud_my_order);
            // In China the buy row has no indicator, and its description is centered with 5 dp
            // padding on every side.
            buyMyCloudLabel.getIndicatorView().setVisibility(View.GONE);
            int padding = DensityUtil.dp2px(5);
            buyMyCloudDescription.setPadding(padding, padding, padding, padding);
            buyMyCloudDescription.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        } else {
            myOrderTitle.setText(R.string.cloud_international_my_order);
            buyMyCloudDescription.setText(R.string.cloud_international_subscription_to_subscription);
            enterMyCloudDescription.setText(R.string.cloud_international_subscription_no_subscription);
            buyMyCloudTitle.setText(R.string.cloud_international_service_type_title);
            buyMyCloudSubtitle.setText(R.string.cloud_international_subscription_to_subscription_subtitle);
            myOrderSubTitle.setText(R.string.cloud_international_subscription_my_subscription_subtitle);
            findView(R.id.ctvUrl).setVisibility(View.GONE);
        }
        showCloudModel(false);
        // Only owners can use the buy row until server state changes it.
        buyMyCloudLabel.setLayoutEnable(isMyDevice);

        myCloudSwitchLabel.setLayoutEnable(false);//初始设置为不可用
        myCloudVideoDownloadLabel.setLayoutEnable(false);
        myCloudPeopleStatisticsLabel.setLayoutEnable(false);

        // Rows are disabled only for a known device without view permission. A null device leaves
        // the enter row enabled.
        if(null != mDevice && !mDevice.hasViewPermission()) {
            enterMyCloudLabel.setLayoutEnable(false);
        }

        cloudUploadVideoText.setText(getString(R.string.no_cloud_video));

    }

    @Override
    public void onNavigationIconClick(View v) {
        // The caller receives the enter-cloud description text as the device state, whatever the
        // last update set it to.
        String deviceState = enterMyCloudDescription.getText().toString();
        Intent data = new Intent();
        data.putExtra("cloudDeviceState", deviceState);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onSwitchChanged(zjSwitch switchView, boolean isChecked) {
        // CM devices save directly. In China, turning upload on first checks for a router-backup
        // conflict. Turning it off, or any change outside China, saves directly with the current
        // mode.
        if (switchView == myCloudSwitch) {
            if(null != mDevice && mDevice.isDeviceCM()){
                setCloudSwitch(isChecked, myCloudMode.isChecked());
            }else if(RegionConfig.isChinaCountry() && isChecked){
                checkRouteBackupState(isChecked);
            } else {
                setCloudSwitch(isChecked, myCloudMode.isChecked());
            }

            // This runs right after the asynchronous save or check is started, so it reports the
            // requested value, not a confirmed result.
            StatisticHelper.reportStringBoolEvent(this, "CloudSettingResult", isChecked);
        } else if (switchView == myCloudMode) {
            // A mode change always sends the current cloud switch value along with it.
            setCloudSwitch(myCloudSwitch.isChecked(), isChecked);
        }
    }

    /**
     * Both outcomes dismiss the tagged loading. A failed query or an enabled router backup puts
     * the switch back to its value before the request, and the backup case also shows a conflict
     * dialog. Any other reply saves the requested state.
     */
    private void checkRouteBackupState(final boolean isChecked) {
        showLoading(GET_VIDEO_BACKUP_SERVER);
        DevicesManager.getInstance().getServerDeviceInfo(uid, new ResultCallback<DeviceServerInfo>() {
            @Override
            public void onResult(int code, Bundle extras) {
                dismissLoading(GET_VIDEO_BACKUP_SERVER);
                myCloudSwitch.setChecked(!isChecked);
            }

            @Override
            public void onResult(int result, DeviceServerInfo data) {
                dismissLoading(GET_VIDEO_BACKUP_SERVER);
                if (data != null && data.routerBackup != null && data.routerBackup.enable == 1) {
                    getHelper().showMessageDialog(R.string.cloud_people_statistics_video_backup_cloud_conflict_prompt, R.string.ok, (DialogButtonListener) null);
                    myCloudSwitch.setChecked(!isChecked);
                } else {
                    setCloudSwitch(isChecked,myCloudMode.isChecked());
                }
            }
        });
    }

    private void toCloudBuyPage() {
        // Opens the purchase page without an order, then reports the repurchase click.
        CloudManager.getInstance().openCloudPurchase(null, uid);
        StatisticHelper.reportEventResult(this, "PurchaseAgain", "Click");
    }

    /**
     * Example of the mode value: with the mode unchecked and all-day unsupported, cloudMode
     * becomes true and "0" is sent; with all-day supported, "1" is sent. On success the switch and
     * mode row follow the requested value, a CloudTask is posted, and the device sync is
     * triggered. On error the switch is shown as the opposite of the request.
     */
    private void setCloudSwitch(final boolean isChecked, boolean isModeChecked) {
        showLoading();
        boolean cloudMode = isModeChecked;
        if (!cloudMode && !isSupportAllDay) {
            cloudMode = true;
        }
        // AutoDispose ties the subscription to the activity's scope provider, so its callbacks
        // stop once that scope ends.
        CloudManager.getInstance().updateCloudSwitch(isChecked, uid, cloudMode?"0":"1")
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(new BaseObserver<String>() {
                    public void onCloudSwitchSaved(String value) {
                        dismissLoading();
                        showCloudModel(isChecked);
                        RxBus.getInstance().post(new CloudTask());
                        mDevice.triggerCameraSyncFromServer();
                    }

                    @Override
                    public void onNext(String value) {
                        onCloudSwitchSaved(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        dismissLoading();
                        showCloudModel(!isChecked);
                    }
                });
    }

    @Override
    protected void onResume() {
        // The state is refreshed on every resume, so returning from purchase, order or setting
        // screens reloads the cloud info.
        super.onResume();
        getCloudStateInfo();
    }

    private void getCloudStateInfo() {
        showLoading();
        // Results are delivered on the main thread because they update views. The failure path
        // always marks the abilities as unsubscribed, using whatever isExpire holds at that time.
        CloudManager.getInstance().queryDeviceCloudInfo(uid).observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(getScopeProvider())).subscribe(new BaseObserver<DeviceCloudInfo>() {
            public void onCloudStateLoaded(DeviceCloudInfo cloudStateInfo) {
                dismissLoading();
                updateCloudState(cloudStateInfo);
            }

            @Override
            public void onNext(DeviceCloudInfo value) {
                onCloudStateLoaded(value);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                dismissLoading();
                // API error 50004 lets an owner subscribe: the buy row is enabled with the
                // subscribe text. Non-owners, and every other error, get a disabled buy row.
                if (e instanceof RetrofitUtil.APIException && ((RetrofitUtil.APIException) e).code == 50004) {
                    if (isMyDevice) {
                        buyMyCloudDescription.setText(R.string.cloud_international_subscription_to_subscription);
                        buyMyCloudLabel.setLayoutEnable(true);
                        buyMyCloudSubtitle.setTextColor(getResources().getColor(R.color.cloud_free_charge_text));
                    } else {
                        buyMyCloudLabel.setLayoutEnable(false);
                        buyMyCloudSubtitle.setTextColor(getResources().getColor(R.color.cloud_free_charge_text));
                    }
                } else {
                    buyMyCloudLabel.setLayoutEnable(false);
                    buyMyCloudSubtitle.setTextColor(getResources().getColor(R.color.cloud_free_charge_text));
                }
                initAbilitiesState(false);
            }
        });
    }

    /**
     * The info is stored first so later clicks see it. Group-live devices take their own early
     * return, a missing start or end time resets to defaults, and otherwise the in-service or
     * expired branch fills the labels.
     */
    private void updateCloudState(DeviceCloudInfo cloudStateInfo) {
        mCloudStateInfo = cloudStateInfo;

        int cloudPackage = cloudStateInfo.getSubtype();
        isSupportAllDay = cloudStateInfo.isSupportAllDay();
        cloudStartTime = cloudStateInfo.getStartTime();
        cloudEndTime = cloudStateInfo.getEndTime();
        long totalVideoDuration = cloudStateInfo.getSumVideoDuration();
        long todayVideoDuration = cloudStateInfo.getTodayVideoDuration();

        // For group-live devices, download is enabled and the buy and order rows are hidden. The
        // method returns before isExpire is updated, so the ability rows keep the gate state they
        // had before.
        if (null != mDevice && mDevice.isSupportGroupLive()) {
            myCloudVideoDownloadLabel.setLayoutEnable(true);
            enterMyCloudDescription.setText(R.string.cloud_order_service_using);
            buyMyCloudLabel.setVisibility(View.GONE);
            myOrderLabel.setVisibility(View.GONE);

            updateCloudUpTime(totalVideoDuration, todayVideoDuration, cloudPackage);

            if (cloudStateInfo.hasBind() && !cloudStateInfo.isInService()) {
                buyMyCloudSubtitle.setText(R.string.cloud_my_cloud_buy_expire);
            }

            return;
        }
        // Either bound at 0 means no usable window, so the baseline labels and unsubscribed
        // abilities are restored. isExpire is left unchanged.
        if (cloudStateInfo.getStartTime() == 0 || cloudStateInfo.getEndTime() == 0) {
            initLabel();
            initAbilitiesState(false);
            if (cloudStateInfo.hasBind() && !cloudStateInfo.isInService()) {
                buyMyCloudSubtitle.setText(R.string.cloud_my_cloud_buy_expire);
            }
            if (isMyDevice) {
                buyMyCloudSubtitle.setTextColor(getResources().getColor(R.color.color_FF9238));
            }
            return;
        } else {
            // The day difference is negative once the end time has passed. For display it is
            // clamped, so a plan that ended 3 days ago shows 0.
            int diff = AppDateUtil.getDaysBetween(System.currentTimeMillis(), cloudStateInfo.getEndTime());
            if (diff < 0) {
                diff = 0;
            }
            // The buy row is enabled again for owners, since an earlier initLabel or error path
            // may have changed it.
            buyMyCloudLabel.setLayoutEnable(isMyDevice);
            // While in service, isExpire is cleared so the ability rows open settings. Owners then
            // load the server flag, which sets the switch and mode; non-owners see the switch off.
            if (cloudStateInfo.isInService()) {
                initAbilitiesState(true);
                isExpire = false;
                if (!isMyDevice)
                    showCloudModel(false);
                else {
                    getCloudFlag();
                }
                enterMyCloudDescription.setText(R.string.cloud_order_service_using);
                myCloudSwitchSubtitle.setText(R.string.cloud_my_cloud_service_switch_subtitle);

                myCloudSwitchLabel.setLayoutEnable(isMyDevice);

                // People statistics need view permission as well as service; a null device keeps
                // the row disabled.
                if (null != mDevice && mDevice.hasViewPermission()) {
                    myCloudPeopleStatisticsLabel.setLayoutEnable(true);
                } else {
                    myCloudPeopleStatisticsLabel.setLayoutEnable(false);
                }

                cloudDueDateText.setTextColor(getResources().getColor(R.color.black60));
                cloudUploadVideoText.setTextColor(getResources().getColor(R.color.black60));
                buyMyCloudSubtitle.setTextColor(getResources().getColor(R.color.label_layout_subtitle_color));

                cloudDueDateText.setText(String.format(getString(R.string.cloud_my_cloud_due_date), diff));
                updateCloudUpTime(totalVideoDuration, todayVideoDuration, cloudPackage);
                // China shows the validity range. Other regions may show the expiry banner and
                // describe renewal by auto-renew state, with a next-payment date or an end date.
                if (RegionConfig.isChinaCountry()) {
                    buyMyCloudDescription.setText(R.string.cloud_international_subscription_in_subscription);
                    buyMyCloudSubtitle.setText(getString(R.string.cloud_my_cloud_buy_validaty) + AppDateUtil.formatDateRange(cloudStateInfo.getStartTime(),
                            cloudStateInfo.getEndTime()));
                } else {
                    showExpireReminder(cloudStateInfo.getEndTime(), cloudStateInfo.getStartTime());
                    if (cloudStateInfo.isAutoRenew()) {
                        if (!cloudStateInfo.isInService()) {
                            buyMyCloudDescription.setText(R.string.cloud_international_subscription_to_subscription);
                            buyMyCloudSubtitle.setText(getString(R.string.payment_order_end_time)
                                    + DateUtil2.instance.formatStandardDateTime(cloudStateInfo.getEndTime()));
                        } else {
                            buyMyCloudDescription.setText(R.string.cloud_international_subscription_in_subscription);
                            buyMyCloudSubtitle.setText(getString(R.string.cloud_international_subscription_order_next_payment_time)
                                    + DateUtil2.instance.formatSlashDate(cloudStateInfo.getEndTime()));
                        }
                    } else {
                        buyMyCloudDescription.setText(R.string.cloud_international_subscription_in_subscription);
                        buyMyCloudSubtitle.setText(getString(R.string.payment_endTime)
                                + DateUtil2.instance.formatStandardDateTime(cloudStateInfo.getEndTime()));
                    }
                }
                // Fewer than 7 days left, for example 5, switches to the red HTML due-date text
                // and recolors the buy subtitle, but only while that view is enabled.
                if (diff < 7) {
                    cloudDueDateText.setText(Html.fromHtml(String.format(getResources().getString(R.string.cloud_my_cloud_due_date_red), diff)));
                    if (buyMyCloudSubtitle.isEnabled()) {
                        buyMyCloudSubtitle.setTextColor(getResources().getColor(R.color.color_FF9238));
                    }
                }
            } else {
                // isExpire must be set before initAbilitiesState, which reads it to choose the
                // expired texts.
                isExpire = true;
                initAbilitiesState(false);
                showCloudModel(false);
                myCloudSwitchLabel.setLayoutEnable(false);
                myCloudPeopleStatisticsLabel.setLayoutEnable(false);

                // The package length in days plus the unclamped day difference is shown as the days
                // of video still available after expiry. A negative value shows the no-video text.
                int subTypeDay = cloudPackage + AppDateUtil.getDaysBetween(System.currentTimeMillis(), cloudStateInfo.getEndTime());

                // Example: a package of 7 that ended 3 days ago gives 7 + (-3) = 4 days. One that
                // ended 10 days ago gives -3, which selects the no-video text.
                enterMyCloudSubtitle.setVisibility(View.VISIBLE);
                buyMyCloudDescription.setText(R.string.cloud_international_subscription_to_subscription);
                if (subTypeDay < 0) {
                    enterMyCloudSubtitle.setText(R.string.cloud_my_cloud_subtitle_no_video);
                } else {
                    enterMyCloudSubtitle.setText(String.format(getString(R.string.cloud_my_cloud_subtitle_overdue), subTypeDay));
                }
                // An unbound device gets the no-subscription and go-to-buy texts. A bound device
                // gets the stopped-upload texts in the expired color.
                if (!cloudStateInfo.hasBind()) { // 从未开通得状态
                    enterMyCloudDescription.setText(R.string.cloud_international_subscription_no_subscription);
                    buyMyCloudDescription.setText(R.string.cloud_goToBuy);
                } else {
                    enterMyCloudDescription.setText(R.string.cloud_order_service_used);
                    myCloudSwitchSubtitle.setText(R.string.cloud_my_cloud_service_switch_subtitle2);
                    cloudDueDateText.setText(R.string.cloud_my_cloud_expire);
                    cloudUploadVideoText.setText(R.string.cloud_my_cloud_stop_upload);
                    cloudDueDateText.setTextColor(getResources().getColor(R.color.cloud_free_charge_text));
                    cloudUploadVideoText.setTextColor(getResources().getColor(R.color.cloud_free_charge_text));
                    buyMyCloudSubtitle.setText(R.string.cloud_my_cloud_buy_expire);
                }

                // The expired color is applied only while the subtitle view is enabled.
                if (buyMyCloudSubtitle.isEnabled()) {
                    buyMyCloudSubtitle.setTextColor(getResources().getColor(R.color.cloud_free_charge_text));
                }
            }

            // Download is enabled whenever a service window exists, active or not. Non-owners lose
            // the buy row again here.
            myCloudVideoDownloadLabel.setLayoutEnable(true);
            if (!isMyDevice) {
                buyMyCloudLabel.setLayoutEnable(false);
            }
            // Outside China an in-service plan hides the due-date line, because the buy subtitle
            // already carries the date. Every other case shows it.
            if(!RegionConfig.isChinaCountry() && cloudStateInfo.isInService()) {
                cloudDueDateText.setVisibility(View.GONE);
            } else {
                cloudDueDateText.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Sets the cloud switch itself, then shows the mode row only outside China, only when the
     * switch is on and only when all-day recording is supported. For example, a China device that
     * is on still hides the row.
     */
    private void showCloudModel(boolean isShow) {
        myCloudSwitch.setChecked(isShow);
        if(!RegionConfig.isChinaCountry() && isShow && isSupportAllDay)
            myCloudModeLabel.setVisibility(View.VISIBLE);
        else
            myCloudModeLabel.setVisibility(View.GONE);
    }

    /**
     * On 7, 3, 1 or 0 days before the end, the banner is shown unless the plan spans at most 2
     * days or it was closed on the current day. Either exception returns before the message and
     * close listener are set. On other days the message is still written, but the banner's
     * visibility is not changed.
     */
    private void showExpireReminder(final long endTime, final long startTime) {
        final long now = System.currentTimeMillis();
        int diff = AppDateUtil.getDaysBetween(System.currentTimeMillis(), endTime);
        if (diff == 7 || diff == 3 || diff == 1 || diff == 0) {
            long userLogTime = getHelper().getLong("CLOUD_SHOWN_DAYS" + uid, 0L);
            // Parsed as short span OR (dismissed before AND dismissed on the current day). For
            // example, closing the banner earlier today gives a day difference of 0 and suppresses
            // it.
            if (AppDateUtil.getDaysBetween(startTime, endTime) <= 2 || userLogTime != 0 && AppDateUtil.getDaysBetween(userLogTime, now) <= 0) {
                return;
            }
            findView(R.id.llCloudExpireReminder).setVisibility(View.VISIBLE);
        }
        String cloudEndTime = AppDateUtil.formatDate(endTime);
        TextView popMessage = (TextView) findView(R.id.popMessage);
        popMessage.setText(String.format(getString(R.string.cloud_my_cloud_expire_reminder), diff, cloudEndTime));
        int popClose = R.id.ivPopClose;
        ImageView imageView = (ImageView) findViewById(popClose);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findView(R.id.llCloudExpireReminder).setVisibility(View.GONE);
                // The load-time moment is stored as the dismissal time, which is what later
                // compares as "today".
                getHelper().putLong("CLOUD_SHOWN_DAYS" + uid, now);
            }
        });
    }

    /**
     * Three routes. A system card with a pay URL opens either the in-app payment page with iccid,
     * uid, name and package type, or the raw URL in an external viewer. A card with only an iccid
     * opens the traffic query page. Everything else opens the 4G traffic screen for the device.
     */
    private void buy4GService() {
        SimInfo simInfo = mDevice.getSimInfo();
        if (null != simInfo && 1 == simInfo.isSystemCard && !TextUtils.isEmpty(simInfo.payUrl)) {
            Intent intent;
            if (simInfo.usePaymentPage()) {
                intent = new Intent(this, ChinaPurchaseActivity.class);
                intent.putExtra("path", new StringBuilder(simInfo.payUrl).append("?iccid=").append(simInfo.iccid).append("&uid=").append(mDevice.UID)
                        .append("&name=").append(mDevice.nickName).append("&packageType=2").toString());
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(simInfo.payUrl));
            }
            startActivity(intent);
        } else if (null != simInfo && !TextUtils.isEmpty(simInfo.iccid)) {
            Intent intent = new Intent(this, ChinaPurchaseActivity.class);
            intent.putExtra("path", new StringBuilder(AppUrls.trafficQueryUrl).append("?queryCode=").append(simInfo.iccid).append("&iccidSource=")
                    .append(simInfo.iccidSource).append("&packageType=2").toString());
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, Camera4GTrafficNewActivity.class);
            intent.putExtra("uid", mDevice.getUid());
            startActivity(intent);
        }
    }

    /**
     * Reconnects the camera before opening the setting screen. The person-alarm case falls through
     * to share the alarm-notify screen with abnormal voice, adding its source extra first.
     * mClickedView is cleared afterwards, so a later pin result without a new tap opens nothing.
     */
    private void toExActivity() {
        if (null != mClickedView) {
            AntsCameraManagerProxy.openCamera(mDevice.toP2PDevice()).connect();
            Intent settingIntent = new Intent();
            settingIntent.putExtra("uid", uid);
            switch (mClickedView.getId()) {
                case R.id.schedule_power_LL:
                    settingIntent.setClass(CloudMyActivityInternational.this, CameraSchedulePowerActivity.class);
                    break;
                case R.id.person_alarm_ll:
                    settingIntent.putExtra("notify_setting_from", "cloud_human_detect");
                case R.id.abnormal_voice_ll:
                    settingIntent.setClass(CloudMyActivityInternational.this, CameraAlarmNotifyActivity.class);
                    break;
                case R.id.monitoring_area_LL:
                    settingIntent.setClass(CloudMyActivityInternational.this, CameraAlarmRegionActivity.class);
                    settingIntent.putExtra("notify_setting_from", "cloud_motion_area");
                    break;
                default:
                    break;
            }
            startActivity(settingIntent);
        }
        mClickedView = null;
    }

    /**
     * The title and text start empty and the first animation is the default. Time-lapse keeps that
     * default image and only sets its texts. The dialog's negative action dismisses it, and its
     * positive action does nothing.
     */
    private void showExAbilitiesDesDialog(View clickView) {
        String desTitle = "";
        String des = "";
        int desRes = R.drawable.ai_gif_sgsl;
        switch (clickView.getId()) {
            case R.id.timelapse_LL:
                desTitle = getString(R.string.ai_menu_item_des_timelapse_title);
                des = getString(R.string.ai_menu_item_des_timelapse);
                break;
            case R.id.schedule_power_LL:
                desTitle = getString(R.string.ai_menu_item_des_schedule_power_title);
                des = getString(R.string.ai_menu_item_des_schedule_power);
                desRes = R.drawable.ai_gif_dskgj;
                break;
            case R.id.monitoring_area_LL:
                desTitle = getString(R.string.ai_menu_item_des_monitor_area_title);
                des = getString(R.string.ai_menu_item_des_monitor_area);
                desRes = R.drawable.ai_gif_cloud;
                break;
            case R.id.person_alarm_ll:
                desTitle = getString(R.string.ai_menu_item_des_person_alarm_title);
                des = getString(R.string.ai_menu_item_des_person_alarm);
                desRes = R.drawable.ai_gif_rxzc;
                break;
            case R.id.abnormal_voice_ll:
                desTitle = getString(R.string.ai_menu_item_des_abnormal_voice_title);
                des = getString(R.string.ai_menu_item_des_abnormal_voice);
                desRes = R.drawable.ai_gif_ycsy;

                break;

        }

        View popDes = getLayoutInflater().inflate(R.layout.pop_ex_abilities_des, null);
        TextView titleTv = popDes.findViewById(R.id.title_tv);
        ImageView desIv = popDes.findViewById(R.id.des_iv);
        TextView desTv = popDes.findViewById(R.id.des_tv);
        titleTv.setText(desTitle);

        com.bumptech.glide.Glide.with(this).asDrawable().load(desRes).into(desIv);
        desTv.setText(des);

        getHelper().showCustomDialog(popDes, popDes.findViewById(R.id.closePopWindow), null, new DialogButtonListener() {
            @Override
            public void onPositiveClick(SimpleDialogFragment dialog) {

            }

            @Override
            public void onNegativeClick(SimpleDialogFragment dialog) {
                dialog.dismiss();
            }
        });

    }

    /**
     * In service, each row gets the subscribed background, a hidden icon and a visible arrow. Out
     * of service it is the reverse. The title uses the expired texts only when isExpire is set and
     * at least one bound is non-zero; otherwise it uses the plain unsubscribe texts.
     */
    private void initAbilitiesState(boolean isInService) {
        final TextView title = (TextView) mExAbilitiesTitleLL.getDescriptionView();
        TextView subtitle = mExAbilitiesTitleLL.getSubtitleView();
        mTimelapseLL.setBackgroundResource(isInService ? R.drawable.cloud_ex_ability_subcribe_bg : R.drawable.cloud_ex_ability_unsubcribe_bg);
        mSchedulePowerLL.setBackgroundResource(isInService ? R.drawable.cloud_ex_ability_subcribe_bg : R.drawable.cloud_ex_ability_unsubcribe_bg);
        mMonitorAreaLL.setBackgroundResource(isInService ? R.drawable.cloud_ex_ability_subcribe_bg : R.drawable.cloud_ex_ability_unsubcribe_bg);
        mPersonAlarmLL.setBackgroundResource(isInService ? R.drawable.cloud_ex_ability_subcribe_bg : R.drawable.cloud_ex_ability_unsubcribe_bg);
        mAbnormalVoiceLL.setBackgroundResource(isInService ? R.drawable.cloud_ex_ability_subcribe_bg : R.drawable.cloud_ex_ability_unsubcribe_bg);
        mTimelapseLL.getIconView().setVisibility(isInService ? View.GONE : View.VISIBLE);
        mSchedulePowerLL.getIconView().setVisibility(isInService ? View.GONE : View.VISIBLE);
        mMonitorAreaLL.getIconView().setVisibility(isInService ? View.GONE : View.VISIBLE);
        mPersonAlarmLL.getIconView().setVisibility(isInService ? View.GONE : View.VISIBLE);
        mAbnormalVoiceLL.getIconView().setVisibility(isInService ? View.GONE : View.VISIBLE);
        ((ImageView) mTimelapseLL.getIndicatorView()).setImageResource(R.drawable.cloud_ex_ability_arrow);
        ((ImageView) mSchedulePowerLL.getIndicatorView()).setImageResource(R.drawable.cloud_ex_ability_arrow);
        ((ImageView) mMonitorAreaLL.getIndicatorView()).setImageResource(R.drawable.cloud_ex_ability_arrow);
        ((ImageView) mPersonAlarmLL.getIndicatorView()).setImageResource(R.drawable.cloud_ex_ability_arrow);
        ((ImageView) mAbnormalVoiceLL.getIndicatorView()).setImageResource(R.drawable.cloud_ex_ability_arrow);
        mTimelapseLL.getIndicatorView().setVisibility(isInService ? View.VISIBLE : View.GONE);
        mSchedulePowerLL.getIndicatorView().setVisibility(isInService ? View.VISIBLE : View.GONE);
        mMonitorAreaLL.getIndicatorView().setVisibility(isInService ? View.VISIBLE : View.GONE);
        mPersonAlarmLL.getIndicatorView().setVisibility(isInService ? View.VISIBLE : View.GONE);
        mAbnormalVoiceLL.getIndicatorView().setVisibility(isInService ? View.VISIBLE : View.GONE);

        if (isInService) {
            title.setText(R.string.ex_abilities_subscribe);
            subtitle.setText(R.string.ex_abilities_subscribe_des);
        } else {
            if (isExpire && (cloudStartTime != 0 || cloudEndTime != 0)) {
                title.setText(R.string.ex_abilities_unsubscribe_expire);
                subtitle.setText(R.string.ex_abilities_unsubscribe_des_expire);
            } else {
                title.setText(R.string.ex_abilities_unsubscribe);
                subtitle.setText(R.string.ex_abilities_unsubscribe_des);
            }
        }

    }

    private void getCloudFlag() {
        // Fetched for the current user's account. flag 1 turns the switch on, and mode 0 checks
        // the mode switch. showCloudModel runs first because it decides the mode row's visibility.
        // Failures are only logged, leaving the switch as updateCloudState set it.
        CloudManager.getInstance().queryCloudFlag(uid, UserManager.getInstance().getUser().geAccount()).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).as(AutoDispose.autoDisposable(getScopeProvider())).subscribe(new Consumer<JsonElement>() {
            @Override
            public void accept(JsonElement jsonElement) throws Exception {
                Log.d("getCloudFlag", "url--------------jsonElement.toString() = " + jsonElement.toString());
                if (jsonElement.isJsonObject()) {
                    JsonObject result = (JsonObject) jsonElement;
                    int flag = result.get("flag").getAsInt();
                    int mode = result.get("mode").getAsInt();
                    showCloudModel(flag == 1);
                    myCloudMode.setChecked(mode == 0);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Log.e("getCloudFlag", "queryCloudFlag failed", throwable);
            }
        });
    }

    private void toTimelapse() {
        // Only owners may open time-lapse. The player opens on bottom tab 3, and the clear-top and
        // single-top flags reuse an existing player instance instead of stacking a new one.
        if(null != mDevice && mDevice.shareType == 0) {
            Intent intent = new Intent(this, CameraPlayerV2Activity.class);
            intent.putExtra("bottom_tab_show_index", 3);
            intent.putExtra("uid", mDevice.UID);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }else
        {
            getHelper().showToast(R.string.camera_player_timelapsed_no_right);
        }
    }


    /**
     * Durations below 60 are formatted as one value, longer ones as quotient and remainder of 60.
     * For example, 135 becomes 2 and 15. China puts the package text in the enter subtitle and
     * today's upload in the upload line. Other regions put the package text in the upload line and
     * hide the subtitle.
     */
    private void updateCloudUpTime(long totalVideoDuration, long todayVideoDuration, int cloudPackage) {
        String packageText;
        if (totalVideoDuration < 60) {
            packageText = String.format(getString(R.string.cloud_my_cloud_subtitle), cloudPackage, totalVideoDuration);
        } else {
            packageText = String.format(getString(R.string.cloud_my_cloud_subtitle_hour), cloudPackage, totalVideoDuration / 60,
                    totalVideoDuration % 60);
        }

        String videoUploadTime;
        if (todayVideoDuration < 60) {
            videoUploadTime = String.format(getString(R.string.cloud_my_cloud_upload_video), todayVideoDuration);
        } else {
            videoUploadTime = String.format(getString(R.string.cloud_my_cloud_upload_video_hour), todayVideoDuration / 60,
                    todayVideoDuration % 60);
        }
        if (RegionConfig.isChinaCountry()) {
            if (null != mDevice && mDevice.isSupportGroupLive()) {
                enterMyCloudSubtitle.setText(R.string.camera_list_watch_cloud);
            } else {
                enterMyCloudSubtitle.setText(packageText);
            }

            cloudUploadVideoText.setText(videoUploadTime);
            enterMyCloudSubtitle.setVisibility(View.VISIBLE);
        } else {
            cloudUploadVideoText.setText(packageText);
            enterMyCloudSubtitle.setVisibility(View.GONE);

        }
    }

    /**
     * Asks the update service for the device's current firmware. A failed request or any code
     * other than 20000 goes straight to purchase. On 20000, a supported firmware opens purchase,
     * and an unsupported one shows a dialog that only dismisses.
     */
    private void isH18SupportCloud(){
        HttpClientFactory.getClient(mDevice.isH18OrM20Mi())
                .checkDeviceUpdate(mDevice.model, mDevice.showDid, mDevice.productId,"","","","", new ResultCallback<DeviceUpdateInfo>() {
            @Override
            public void onResult(int code, Bundle extras) {
                AntsLog.d("CloudMyActivityInternational","onFailure");
                toCloudBuyPage();
            }

            @Override
            public void onResult(int code, DeviceUpdateInfo data) {
                if (code == 20000) {
                    boolean result = FirmwareUtil.isFirmwareSupported(data.currentVersion, mDevice);
                    AntsLog.d("CloudMyActivityInternational","mIsSupportCloud: " + result + " current-firmware-version: " + data.currentVersion);
                    if(result) {
                        toCloudBuyPage();
                    }else
                        getHelper().showMessageDialog(R.string.camera_not_support_cloud, R.string.ok,false, new DialogButtonListener() {
                            @Override
                            public void onPositiveClick(SimpleDialogFragment dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onNegativeClick(SimpleDialogFragment dialog) {
                                dialog.dismiss();
                            }
                        });
                }else {
                    toCloudBuyPage();
                }
            }
        });
    }
}
