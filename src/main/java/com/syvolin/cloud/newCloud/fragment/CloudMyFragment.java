/*
 * Shows and edits the cloud-storage state of one camera, chosen by the uid passed in the fragment
 * arguments. onViewCreated binds the labels and switches and applies texts for the server region;
 * each time the fragment becomes visible, resume queries the device's cloud info, updateCloudState
 * redraws the labels from it, and queryFreeCharge then decides whether the free-service activation
 * panel appears. Taps go through onClick to the purchase, order, management and help pages. Both
 * switches feed onSwitchChanged, which calls setCloudSwitch to post the change to the server and
 * redraw from the result. The server location from ServerInfo picks many texts and branches.
 */
package com.syvolin.cloud.newCloud.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.uber.autodispose.AutoDispose;
import com.syvolin.base.bean.BaseObserver;
import com.syvolin.base.bean.DeviceInfo2;
import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.bean.IYiStatistic;
import com.syvolin.base.RxBus;
import com.syvolin.base.common.AppLog;
import com.syvolin.base.util.DateUtil2;
import com.syvolin.base.util.ScreenUtil2;
import com.syvolin.base.h5.H5Activity;
import com.syvolin.base.http.ServerInfo;
import com.syvolin.base.ui.SimpleBarRootFragment;
import com.dorvania.yicamera.view.LabelLayout;
import com.dorvania.yicamera.view.zjSwitch;
import com.syvolin.cloud.R;
import com.syvolin.cloud.model.CloudPlan;
import com.syvolin.cloud.newCloud.activity.CloudManagementActivity;
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo;
import com.syvolin.cloud.newCloud.bean.FreeCloudInfo;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.cloud.newCloud.CloudActivityHelper;
import com.syvolin.cloud.newCloud.CloudEnvironment;
import com.syvolin.cloud.newCloud.http.CloudService;
import com.syvolin.cloud.newCloud.model.CloudTask;

import io.reactivex.android.schedulers.AndroidSchedulers;

import javax.inject.Inject;

/**
 * Acts as its own click listener and as the listener for both zjSwitch controls; subclasses can
 * override checkRouteBackupState, isH18SupportCloud, setCloudSwitch and toCloudBuyPage to change
 * the upload, model-specific and purchase flows.
 */
public class CloudMyFragment extends SimpleBarRootFragment implements View.OnClickListener, zjSwitch.OnSwitchChangedListener {
    public static final String CLOUD_EXPLAIN_URL = "https://app.cloudcam.example/common/faq/";
    public static final String CLOUD_EXPLAIN_URL_NEW = "https://app.cloudcam.example/cnApph5/homeFaq/";
    public static final String CLOUD_EXPLAIN_EU_URL = "https://api.cloudcam.example/homecamera/cloud_euro.html";
    public static final String CLOUD_EXPLAIN_US_URL = "https://api.cloudcam.example/homecamera/cloud.html";
    public static final String TAG = "CloudMyFragment";

    //云存储页面的请求码
    public static final int CLOUD_STORAGE_REQUEST_CODE = 4001;
    /**
     * The injected fields are filled when injectLayoutId calls CloudActivityHelper.inject;
     * serverInfo drives every region branch through useChinaServer and useEUServer.
     */
    @Inject
    ServerInfo serverInfo;

    @Inject
    IYiStatistic yiStatistic;

    @Inject
    IDeviceDataSource deviceDataSource;

    @Inject
    CloudService cloudService;

    /**
     * Compared in onViewCreated against one literal value to hide the service explanation entry.
     */
    @Inject
    String platform;

    //已开通的云视频时间段
    private long cloudEndTime = 0;
    /**
     * Both times are copied from each DeviceCloudInfo in updateCloudState before its zero check,
     * so they hold the latest server values even when the labels are reset.
     */
    private long cloudStartTime = 0;

    //免费云服务待激活时显示该布局
    private View freeChargeLayout;

    //免费云服务的服务时间
    private TextView serviceTimeText;

    //免费云服务激活截止时间
    private TextView expireTimeText;

    //上传视频时长
    private TextView cloudUploadVideoText;

    //云服务开通到期时间
    private TextView cloudDueDateText;

    //云设备名
    private TextView mCloudCameraNameText;

    //我的云-检测模式控件
    protected zjSwitch myCloudMode;
    /**
     * Visible only when showCloudModel finds a non-China server, upload on and all-day recording
     * supported.
     */
    private LabelLayout myCloudModeLabel;

    //我的云-上传开关控件
    protected zjSwitch myCloudSwitch;
    /**
     * Enabled by updateCloudState only while the service is in use and the user owns the device;
     * initLabel and the expired branch disable it.
     */
    private LabelLayout myCloudSwitchLabel;
    //我的云-云视频下载
    private LabelLayout myCloudVideoDownloadLabel;
    //我的云-人流量统计 (只有htwo1型号显示)
    private LabelLayout myCloudPeopleStatisticsLabel;

    //上传开关的副标题提示
    private TextView myCloudTip;
    //我的云入口的副标题
    private TextView enterMyCloudSubtitle;

    //进入我的云的入口
    private LabelLayout enterMyCloudLabel;

    //我的云-服务开关状态描述
    private TextView enterMyCloudDescription;

    //上传开关下方的提示
    private TextView myCloudSwitchSubtitle;

    //我的订单标签
    private LabelLayout myOrderLabel;

    //我的购买标签
    private LabelLayout buyMyCloudLabel;

    //我的购买描述
    private TextView buyMyCloudDescription;

    //我的购买 子描述(服务到期时间)
    private TextView buyMyCloudSubtitle;

    /**
     * Built lazily by getIntent and then reused, so it keeps the uid, model and pin-code flag
     * present at its first use.
     */
    private Intent intent;

    //当前设备的uid、型号和昵称
    private String uid;
    private String model;
    /**
     * model receives whatever newInstance stored under the "model" key, which is its nickname
     * argument; nickname itself is set only from the device record in onViewCreated and stays null
     * when no device is found.
     */
    private String nickname;

    //当前设备
    protected DeviceInfo2 mDevice;
    //是否需要输入pin code
    private boolean needPincode;

    /**
     * Close button of the expiry reminder; its listener is attached in showExpireReminder.
     */
    private ImageView ivClose;

    //云服务是否已过期
    private boolean isExpire = true;
    /**
     * Null until the first successful query; onClick then falls back to the purchase page and the
     * order list. It is assigned only after updateCloudState has run, so during that call it still
     * holds the previous result.
     */
    protected DeviceCloudInfo deviceCloudInfo;
    /**
     * When false, setCloudSwitch forces detection mode and showCloudModel keeps the mode label
     * hidden.
     */
    private boolean isSupportAllDay;
    private static final int GET_VIDEO_BACKUP_SERVER = 1;


    //判断当前设备是否是设备拥有人
    private boolean isMyDevice;

    //初始化不同label状态
    private void initLabel() {
        // Puts the screen into its neutral state: upload switch off, mode label hidden, switch,
        // download and statistics labels disabled, buy label enabled only for the owner, and the
        // entry label disabled when the device lacks view permission. It is used at the end of
        // onViewCreated and when the cloud info has a zero start or end time.
        showCloudModel(false);
        buyMyCloudLabel.setLayoutEnable(isMyDevice);
        myCloudSwitchLabel.setLayoutEnable(false);
        myCloudVideoDownloadLabel.setLayoutEnable(false);
        myCloudPeopleStatisticsLabel.setLayoutEnable(false);
        if (mDevice!= null && !mDevice.hasViewPermission()){
            enterMyCloudLabel.setLayoutEnable(false);
        }
    }

    /**
     * onViewCreated reads these argument keys back, so the key strings must match there; the
     * nickname parameter is stored under the "model" key.
     */
    public static CloudMyFragment newInstance(String uid, String nickname, boolean isNeedPinCode) {
        CloudMyFragment fragment = new CloudMyFragment();
        Bundle args = new Bundle();
        args.putString("uid", uid);
        args.putString("model", nickname);
        args.putBoolean("is_need_pin_code", isNeedPinCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int injectLayoutId() {
        // Injection runs here so the injected fields are set before onViewCreated reads them.
        CloudActivityHelper.inject(this);
        return R.layout.cl_fragment_cloud_my;
    }

    @Override
    public void onNavigationIconClick(View v) {
        // Returns a "cloudDeviceState" extra to the caller, then finishes the host activity. The
        // extra is the entry label's current description text, or the to-experience string when a
        // free service still awaits activation. onBackPressed calls this with a null view, so v
        // must not be used.
        String cloudState = enterMyCloudDescription.getText().toString();
        Intent intent = new Intent();
        FreeCloudInfo freeCloud = null;
        if (mDevice != null) {
            freeCloud = CloudManager.getInstance().getFreeCloudInfo(mDevice.getUid());
        }
        if (freeCloud != null && freeCloud.shouldActive()) {
            intent.putExtra("cloudDeviceState", getString(R.string.cloud_to_experience));
        } else {
            intent.putExtra("cloudDeviceState", cloudState);
        }
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    // 由子类实现
    protected void checkRouteBackupState(boolean shouldSetCvr) {
    }

    /**
     * Empty here. onClick calls it instead of the purchase flow on the China server for one
     * specific model string, so with no override that tap does nothing and reports no statistic.
     */
    protected void isH18SupportCloud() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // The cached intent is used only by the device-management branch below.
        Intent intent = this.getIntent();
        if (v.getId() == R.id.enterMyCloud) {
            // Entering the cloud view is done by posting a CloudPlan on RxBus with the nickname,
            // uid, -1 and false, rather than by starting an activity here.
            RxBus.getInstance().post(new CloudPlan(nickname, uid, Long.valueOf(-1), false));
            yiStatistic
                    .with(getActivity())
                    .event("EnterCloud")
                    .param("result", "UserpageCloud")
                    .report();
        } else if (v.getId() == R.id.buyMyCloudLabel) {
            // This model check comes first, so for that model the purchase statistic below is
            // skipped.
            if (useChinaServer() && mDevice != null && "yunyi.camera.v1".equals(mDevice.getModel())) {
                isH18SupportCloud();
                return;
            }
            //点击菜单栏购买云服务
            yiStatistic
                    .with(getActivity())
                    .event("cloudChannel_cloudSetting")
                    .report();
            // With an active service, a China-server owner renews the existing order by its order
            // code and sku id when neither isFreeService nor isFromApple is true; every other
            // in-service case opens the order detail. With no info loaded, or no active service,
            // the purchase page opens.
            if (deviceCloudInfo != null && deviceCloudInfo.isInService()) {
                if (useChinaServer() && isMyDevice && !deviceCloudInfo.isFreeService() && !deviceCloudInfo.isFromApple()) {
                    CloudManager.getInstance().renewOrder(deviceCloudInfo.getOrderCode(), String.valueOf(deviceCloudInfo.getSkuId()), null);
                } else {
                    CloudManager.getInstance().openOrderDetail(deviceCloudInfo.getOrderCode());
                }
            } else {
                toCloudBuyPage();
            }
        } else if (v.getId() == R.id.myCloudSwitch) {
            //我的云-上传开关
            onSwitchChanged(myCloudSwitch, !myCloudSwitch.isChecked());
            // The flip happens after onSwitchChanged has been given the new value; the server
            // response later sets the final state through showCloudModel.
            myCloudSwitch.setChecked(!myCloudSwitch.isChecked());
        } else if (v.getId() == R.id.myCloudMode) {
            //我的云-检测模式
            onSwitchChanged(myCloudMode, !myCloudMode.isChecked());
            // setCloudSwitch reads myCloudSwitch for the upload value, so only the detection value
            // changes for a mode tap.
            myCloudMode.setChecked(!myCloudMode.isChecked());
        } else if (v.getId() == R.id.myCloudPeopleStatistics) {
            //我的云-人流量统计
            //跳转到人流量统计界面
            ARouter.getInstance().build("/app/people_statistics")
                    .withBoolean("chooseIsOpenCloud", myCloudSwitch.isChecked())
                    .navigation();
            yiStatistic
                    .with(getActivity())
                    .event("CloudSetting_passengerFlow_click")
                    .report();
        } else if (v.getId() == R.id.myCloudVideoDownload) {
            //我的云-云录像下载
            //跳转到云视频下载界面
            ARouter.getInstance().build("/cloud/videodownload").navigation();
        } else if (v.getId() == R.id.myOrderLabel) {
            //我的订单入口跳转
            if (deviceCloudInfo != null) {
                // A loaded cloud info opens its own order; without one, the full order list opens.
                CloudManager.getInstance().openOrderDetail(deviceCloudInfo.getOrderCode());
            } else {
                CloudManager.getInstance().openOrderList();
            }
        } else if (v.getId() == R.id.myDeviceManager) {
            //我的设备
            //kamihome或海外的yihome跳转到云服务的设备列表
            if (getActivity().getPackageName().equals("com.yitechnology.kamihome") || (!useChinaServer() && CloudEnvironment.getAppFlavor().equals("yihome"))) {
                // The specific package name, or a non-China server with the named app flavor,
                // opens management through CloudManager; on the China server the branch below does
                // the same. Only the remaining non-China case starts CloudManagementActivity
                // directly, using the cached intent with uid, model and pin-code flag.
                CloudManager.getInstance().openCloudManagement();
            } else {
                if (useChinaServer()) {
                    //国内我的设备入口跳转
                    CloudManager.getInstance().openCloudManagement();
                } else {
                    intent.setClass(getActivity(), CloudManagementActivity.class);
                    startActivity(intent);
                }
            }
        } else if (v.getId() == R.id.freeChargeBtn) {
            //跳转到免费云服务领取界面
            CloudManager.getInstance().activateFreeCloud(uid, nickname);
        } else if (v.getId() == R.id.myCloudExplain) {
            //服务说明
            yiStatistic
                    .with(getActivity())
                    .event("CloudSetting_faq_click")
                    .report();
            // The initial value is overwritten on every path: China uses the new FAQ page, Europe
            // the EU page, and any other location the US page.
            String h5Url = CLOUD_EXPLAIN_URL_NEW;
            if (useChinaServer()) {
                h5Url = CLOUD_EXPLAIN_URL_NEW;
            }
            else if (useEUServer()){
                h5Url = CLOUD_EXPLAIN_EU_URL;
            }
            else {
                h5Url = CLOUD_EXPLAIN_US_URL;
            }
            H5Activity.launch(getActivity(), h5Url);
        }
    }

    /**
     * Extras are copied from the fields only on the first call; later calls return the same
     * instance even if uid, model or needPincode have changed since.
     */
    private Intent getIntent() {
        if (this.intent == null) {
            intent = new Intent();
            intent.putExtra("uid", uid);
            intent.putExtra("model", model);
            intent.putExtra("is_need_pin_code", needPincode);
        }
        return this.intent;
    }


    @Override
    public void onSwitchChanged(zjSwitch switchBtn, boolean newChecked) {

        // Turning upload on with the China server goes to checkRouteBackupState, which is empty
        // here, so no request is sent unless a subclass sends one. Turning it off, or any change
        // on another server, goes straight to setCloudSwitch with the current mode. The statistic
        // is reported in both cases.
        if (switchBtn == myCloudSwitch) {
            //上传功能开关
            if (useChinaServer() && newChecked) {
                //需要检查设备的cvr开关是否打开
                checkRouteBackupState(newChecked);
            } else {
                // modeChanged is false, so a failure here makes onError show the opposite of the
                // requested upload state.
                setCloudSwitch(newChecked, myCloudMode.isChecked(), false);
            }
            yiStatistic
                    .with(getActivity())
                    .event("CloudSetting_uploadswitch_click")
                    .param("attach1", newChecked ? "on" : "off")
                    .report();

        } else if (switchBtn == myCloudMode) {
            //模式切换开关
            setCloudSwitch(myCloudSwitch.isChecked(), newChecked, true);
        }
    }

    protected void setCloudSwitch(boolean isCloudEnable, boolean isCloudDetection, boolean modeChanged) {
        // The motion-only statistic is reported on every call, including plain upload toggles,
        // with the requested detection value.
        yiStatistic
                .with(getActivity())
                .event("CloudSetting_motionOnly_click")
                .param("attach1", isCloudDetection ? "on" : "off")
                .report();

        // Detection is sent as "0" and continuous recording as "1". Example: detection off on a
        // device without all-day support becomes detection on and "0" is sent; with all-day
        // support "1" is sent.
        boolean currentDetect = isCloudDetection;
        //如果用户没有连续录像功能
        if (!isCloudDetection && !isSupportAllDay) {
            currentDetect = true;
        }
        // Every showLoading here is paired with dismissLoading in both onNext and onError.
        showLoading();
        // AutoDispose ties the request to the fragment's scope provider, so the callbacks stop
        // once that scope ends.
        CloudManager.getInstance().updateCloudSwitch(isCloudEnable, uid, currentDetect ? "0" : "1")
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(new BaseObserver<String>() {
                    @Override
                    public void onNext(String cloudStateInfo) {
                        dismissLoading();
                        // On success the switch shows the requested upload state, a CloudTask
                        // event goes out on RxBus, and the device is asked to resync from the
                        // server.
                        showCloudModel(isCloudEnable);
                        RxBus.getInstance().post(new CloudTask());
                        if(mDevice != null) {
                            mDevice.triggerCameraSyncFromServer();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        dismissLoading();
                        // On failure after an upload toggle, the upload switch is put back to the
                        // opposite of the requested state; after a mode change it keeps its state.
                        showCloudModel(modeChanged ? isCloudEnable : !isCloudEnable);
                    }
                });

    }

    private void getCloudStateInfo() {
        // On success the labels are redrawn first, the free-service query starts next, and the
        // info is stored last. On error the free-service query still runs, so that panel updates
        // even when the main query fails.
        showLoading();
        CloudManager.getInstance().queryDeviceCloudInfo(uid).observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(getScopeProvider())).subscribe(new BaseObserver<DeviceCloudInfo>() {
            @Override
            public void onNext(DeviceCloudInfo cloudInfo) {
                dismissLoading();
                updateCloudState(cloudInfo);
                //获取云状态成功后再去获取免费云服务状态信息
                queryFreeCharge();
                // Stored after updateCloudState, which therefore cannot read the new value through
                // this field.
                deviceCloudInfo = cloudInfo;
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                dismissLoading();
                queryFreeCharge();
            }
        });
    }

    private void queryFreeCharge() {
        // If shouldActive is true, the panel shows the activation deadline and a title built from
        // the service cycle; otherwise it is hidden. On error the panel keeps its previous
        // visibility.
        showLoading();
        CloudManager.getInstance().queryFreeCloudInfo(uid).observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(getScopeProvider())).subscribe(new BaseObserver<FreeCloudInfo>() {
            @Override
            public void onNext(FreeCloudInfo freeCloudInfo) {
                dismissLoading();
                if (freeCloudInfo.shouldActive()) {
                    String expireTimePrefix = getString(R.string.cloud_activateDeadline);
                    String expireTimeSuffix = DateUtil2.formatStandardDateTime(freeCloudInfo.getExpiredTime());
                    String expireTime = expireTimePrefix + expireTimeSuffix;
                    String popTitle = String.format(getString(R.string.cloud_activate), getServiceType(getContext(), freeCloudInfo.getServiceCycle()));
                    //判断是否临近到期时间,需要显示红字醒目提示
                    if (DateUtil2.getDayDifference(System.currentTimeMillis(), freeCloudInfo.getExpiredTime()) < 30) {
                        expireTimeText.setTextColor(getResources().getColor(R.color.cloud_free_charge_text));
                    }
                    expireTimeText.setText(expireTime);
                    serviceTimeText.setText(popTitle);
                    freeChargeLayout.setVisibility(View.VISIBLE);
                } else {
                    freeChargeLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                dismissLoading();
            }
        });
    }

    /**
     * Public entry to the full refresh chain: cloud info, label redraw, then free-service status.
     */
    public void resume() {
        getCloudStateInfo();
    }

    public static String getServiceType(Context context, int serviceCycle) {

        // Cycles of 1, 3, 6 and 12 get named strings; any other value, including 0 or negative, is
        // formatted into the generic months string, so 24 gives that string with 24.
        if (serviceCycle == 1) {
            return context.getString(R.string.system_oneMonth);
        } else if (serviceCycle == 3) {
            return context.getString(R.string.system_quarter);
        } else if (serviceCycle == 6) {
            return context.getString(R.string.system_sixMonths);
        } else if (serviceCycle == 12) {
            return context.getString(R.string.system_oneYear);
        } else {
            return String.format(context.getString(R.string.system_months), serviceCycle);
        }


    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Together with onResume this refreshes once each time the fragment becomes visible: here
        // when it is shown again, there when it resumes while not hidden.
        AppLog.debug(TAG, " onHiddenChanged: " + hidden);
        if (!hidden) {
            resume();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            resume();
        }
    }

    private void updateCloudState(DeviceCloudInfo cloudInfo) {

        // Callbacks can arrive after the fragment has left its activity; getString and
        // getResources below need an attached activity.
        if (getActivity() == null) {
            return;
        }

        // The subtype value is used in two ways: as the first argument of the total-upload
        // strings, and as days added to expiredDays for the deletion hint.
        int cloudPictureCount = cloudInfo.getSubtype();

        isSupportAllDay = cloudInfo.isSupportAllDay();
        cloudStartTime = cloudInfo.getStartTime();
        cloudEndTime = cloudInfo.getEndTime();
        //上传的视频时长
        long sumDuration = cloudInfo.getSumVideoDuration();
        long todayDuration = cloudInfo.getTodayVideoDuration();
        // A zero start or end time resets the labels and returns early, so the texts, colors and
        // download label below stay as they were.
        if (cloudInfo != null && (cloudInfo.getStartTime() == 0 || cloudInfo.getEndTime() == 0)) {
            this.initLabel();
            return;
        }

        // The upload-switch subtitle is changed to the CVR hint only for all-day devices; this
        // method never changes it back.
        if (isSupportAllDay) {
            int resId = R.string.cloud_my_cloud_upload_CVR;
            myCloudTip.setText(resId);
        }

        //调整云设备名在高度上的对齐
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mCloudCameraNameText.getLayoutParams();
        // The name text is pinned to the top of its parent once real service data is present.
        if (lp != null) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            mCloudCameraNameText.setLayoutParams(lp);
        }
        // Days from now to the service end. It feeds the due-date text, the red threshold below 10
        // days, and the deletion hint in the expired branch.
        int expiredDays = DateUtil2.getDayDifference(System.currentTimeMillis(), cloudInfo.getEndTime());

        // In service: a non-owner sees the upload switch off; an owner sees the server's upload
        // and detection states. showCloudModel must run first, since it also decides whether the
        // mode label is visible.
        if (cloudInfo.isInService()) {
            isExpire = false;
            if (!isMyDevice) {
                showCloudModel(false);
            } else {
                showCloudModel(cloudInfo.isOpenCloud());
                myCloudMode.setChecked(cloudInfo.isOpenDetection());
            }
            enterMyCloudDescription.setText(R.string.cloud_serviceUsing);
            myCloudSwitchSubtitle.setText(R.string.cloud_videoUpload_switch_hint);
            myCloudSwitchLabel.setLayoutEnable(isMyDevice);
            // Passenger-flow statistics are enabled only when the device grants view permission.
            if (mDevice != null && mDevice.hasViewPermission()) {
                myCloudPeopleStatisticsLabel.setLayoutEnable(true);
            } else {
                myCloudPeopleStatisticsLabel.setLayoutEnable(false);
            }

            // Colors are set back to black60 on every in-service refresh, so red from an earlier
            // near-expiry or expired state does not carry over.
            cloudDueDateText.setTextColor(getResources().getColor(R.color.black60));
            cloudUploadVideoText.setTextColor(getResources().getColor(R.color.black60));
            buyMyCloudSubtitle.setTextColor(getResources().getColor(R.color.black60));
            cloudDueDateText.setText(String.format(getString(R.string.cloud_expiredHint), expiredDays));

            updateCloudUpTime(sumDuration, todayDuration, cloudPictureCount);
            // The China server labels the buy entry as repurchase or in-service with a validity
            // range. Other servers check for the expiry reminder and describe the subscription by
            // its auto-renew state.
            if (useChinaServer()) {
                if (cloudInfo.isFreeService() || cloudInfo.isFromApple()) {
                    buyMyCloudDescription.setText(R.string.cloud_subscription_inService);
                } else {
                    buyMyCloudDescription.setText(R.string.cloud_repurchase);
                }
                buyMyCloudSubtitle.setText(getString(R.string.cloud_serviceValidity) + DateUtil2.formatDateRange(cloudInfo.getStartTime(), cloudInfo.getEndTime()));
            } else {
                showExpireReminder(cloudInfo.getEndTime(), cloudInfo.getStartTime());
                buyMyCloudDescription.setTag(cloudInfo.getPayType());
                // With auto-renew the subtitle shows the next payment date in slash format;
                // without it, the subtitle shows the end date.
                if (cloudInfo.isAutoRenew()) {
                    if (!cloudInfo.isInService()) {
                        buyMyCloudDescription.setText(R.string.cloud_goToBuy);
                        buyMyCloudSubtitle.setText(getString(R.string.payment_order_end_time) + DateUtil2.formatStandardDateTime(cloudInfo.getEndTime()));
                    } else {
                        buyMyCloudDescription.setText(R.string.cloud_subscription_in);
                        buyMyCloudSubtitle.setText(getString(R.string.cloud_international_subscription_order_next_payment_time) + DateUtil2.formatSlashDate(cloudInfo.getEndTime()));
                    }

                } else {
                    buyMyCloudDescription.setText(R.string.cloud_subscription_inService);
                    buyMyCloudSubtitle.setText(getString(R.string.payment_endTime) + DateUtil2.formatStandardDateTime(cloudInfo.getEndTime()));
                }
            }

            //判断是否即将云服务到期,需要显示红字醒目提示
            if (expiredDays < 10) {
                // Below 10 remaining days the due date turns red, and the buy subtitle also turns
                // red when enabled.
                cloudDueDateText.setTextColor(getResources().getColor(R.color.cloud_free_charge_text));
                if (buyMyCloudSubtitle.isEnabled()) {
                    buyMyCloudSubtitle.setTextColor(getResources().getColor(R.color.cloud_free_charge_text));
                }
            }
        } else {
            // Not in service: upload shown off, switch and statistics labels disabled, and the
            // entry subtitle made visible for the deletion hint.
            isExpire = true;
            showCloudModel(false);
            myCloudSwitchLabel.setLayoutEnable(false);
            myCloudPeopleStatisticsLabel.setLayoutEnable(false);
            // Example: expiredDays -3 and a subtype of 7 give 4, which is formatted into the
            // deletion hint; a sum below zero shows the no-video text instead.
            int deleteHintDays = expiredDays + cloudPictureCount;
            enterMyCloudSubtitle.setVisibility(View.VISIBLE);
            if (useChinaServer()) {
                buyMyCloudDescription.setText(R.string.cloud_purchase);
            } else {
                buyMyCloudDescription.setText(R.string.cloud_goToBuy);
            }
            if (deleteHintDays < 0) {
                enterMyCloudSubtitle.setText(R.string.cloud_noVideo_Upload);
            } else {
                enterMyCloudSubtitle.setText(String.format(getString(R.string.cloud_videoDeleteHint), deleteHintDays));
            }

            // A device never bound to a plan shows no-subscription wording. A bound but expired
            // one shows expired texts, with the due date and upload texts in red.
            if (!cloudInfo.hasBind()) {
                enterMyCloudDescription.setText(R.string.cloud_noSubscription);
                buyMyCloudDescription.setText(R.string.cloud_goToBuy);
            } else {
                enterMyCloudDescription.setText(R.string.cloud_serviceExpired);
                myCloudSwitchSubtitle.setText(R.string.cloud_videoUpload_switch_hint2);
                cloudDueDateText.setText(R.string.cloud_expired);
                cloudUploadVideoText.setText(R.string.cloud_videoUpload_stop);

                cloudDueDateText.setTextColor(getResources().getColor(R.color.cloud_free_charge_text));
                cloudUploadVideoText.setTextColor(getResources().getColor(R.color.cloud_free_charge_text));
                buyMyCloudSubtitle.setText(R.string.cloud_serviceExpired);
            }
            if (buyMyCloudSubtitle.isEnabled()) {
                buyMyCloudSubtitle.setTextColor(getResources().getColor(R.color.cloud_free_charge_text));
            }
        }
        // Download is enabled in both branches; only the zero-time early return leaves it
        // disabled.
        myCloudVideoDownloadLabel.setLayoutEnable(true);

        // Applied after both branches, so on the China server it overrides any earlier enabling of
        // the buy label for non-owners.
        if (!isMyDevice && useChinaServer()) {
            //国内服务器下非设备拥有者不可使用我的购买label
            buyMyCloudLabel.setLayoutEnable(false);
        }

        // The due date is hidden only for an in-service device off the China server; every other
        // case shows it.
        if (!useChinaServer() && cloudInfo.isInService()){
            cloudDueDateText.setVisibility(View.GONE);
        }
        else {
            cloudDueDateText.setVisibility(View.VISIBLE);
        }
    }

    //更新云视频上传时长
    private void updateCloudUpTime(long sumDuration, long todayDuration, int cloudPictureCount) {
        // Durations are split by 60 into a larger and a smaller unit. Example: a total of 135
        // gives 2 and 15 for the hour string; a today value of 45 stays in the minute string.
        String totalUploadStr, cloudUploadVideoStr;
        //上传的总视频时间
        if (sumDuration < 60) {
            totalUploadStr = String.format(getString(R.string.cloud_videoUpload_totalMinute), cloudPictureCount, sumDuration);
        } else {
            long hour = sumDuration / 60;
            long minute = sumDuration % 60;
            totalUploadStr = String.format(getString(R.string.cloud_videoUpload_totalHour), cloudPictureCount, hour, minute);

        }
        //今日上传的视频时间
        if (todayDuration < 60) {
            cloudUploadVideoStr = String.format(getString(R.string.cloud_videoUploaded_minute), todayDuration);
        } else {
            cloudUploadVideoStr = String.format(getString(R.string.cloud_videoUploaded_hour), todayDuration / 60, todayDuration % 60);
        }


        //针对不同的地区显示不同值
        if (useChinaServer()) {
            enterMyCloudSubtitle.setText(totalUploadStr);
            cloudUploadVideoText.setText(cloudUploadVideoStr);
            enterMyCloudSubtitle.setVisibility(View.VISIBLE);
        } else {
            cloudUploadVideoText.setText(totalUploadStr);
            enterMyCloudSubtitle.setVisibility(View.GONE);
        }

    }

    /**
     * 剩余天数为7、3、1、0天时显示到期提醒
     *
     * @param endTime   服务到期时间
     * @param startTime 服务开始时间
     */
    private void showExpireReminder(long endTime, long startTime) {
        // The panel is made visible only when exactly 7, 3, 1 or 0 days remain, the service spans
        // more than 2 days, and no close time is stored for this uid, or the stored time is more
        // than zero days before now. Example: 3 days left on a 30-day service, never closed, shows
        // the panel with 3 and the slash-format end date.
        long currentTimeInMillis = System.currentTimeMillis();
        int dayDifference = DateUtil2.getDayDifference(System.currentTimeMillis(), endTime);
        if (dayDifference == 7 || dayDifference == 3 || dayDifference == 1 || dayDifference == 0) {
            long shownDays = getHelper().getLong("CLOUD_SHOWN_DAYS" + uid, 0L);
            int days = DateUtil2.getDayDifference(startTime, endTime);
            //服务时长不超过2天时不显示提醒
            if (days <= 2) {
                return;
            }
            if (shownDays != 0 && DateUtil2.getDayDifference(shownDays, currentTimeInMillis) <= 0) {
                return;
            }

            findView(R.id.llCloudExpireReminder).setVisibility(View.VISIBLE);
        }

        // The message and the close listener are set on every call, even when the panel stays
        // hidden.
        String expiredDate = DateUtil2.formatSlashDate(endTime);
        ((TextView) findView(R.id.popMessage)).setText(String.format(getString(R.string.payment_hint_deductionTime), dayDifference, expiredDate));
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findView(R.id.llCloudExpireReminder).setVisibility(View.GONE);
                // The stored value is the time captured when showExpireReminder ran, not the
                // moment of the click; it is kept per uid under the prefixed key.
                getHelper().putLong("CLOUD_SHOWN_DAYS" + uid, currentTimeInMillis);
            }
        });
    }


    /**
     * 显示云视频模式
     *
     * @param isOpenedCloud 是否开启了云上传
     */
    private void showCloudModel(boolean isOpenedCloud) {
        // The mode label is visible only when the server is not China, upload is on and all-day
        // recording is supported; otherwise it is hidden.
        myCloudSwitch.setChecked(isOpenedCloud);

        if (!useChinaServer() && isOpenedCloud && isSupportAllDay) {
            myCloudModeLabel.setVisibility(View.VISIBLE);
        } else {
            myCloudModeLabel.setVisibility(View.GONE);
        }
    }

    private boolean useChinaServer() {
        // Both helpers compare the injected location, so a location that is neither China nor
        // Europe takes the default branches.
        return serverInfo.getServerLocation() == ServerInfo.ServerLocation.CHINA;
    }

    private boolean useEUServer() {
        return serverInfo.getServerLocation() == ServerInfo.ServerLocation.EUROPE;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.cloud_myCloud);

        hideBaseLine(true);
        // Without arguments uid stays null, and the device lookup and every request below use that
        // null uid.
        if (getArguments() != null) {
            uid = getArguments().getString("uid");
            model = getArguments().getString("model");
            needPincode = getArguments().getBoolean("is_need_pin_code");
        }

        // mDevice may be null; later code checks it before each use and falls back to a default
        // icon.
        mDevice = deviceDataSource.getDevice(uid);
        //免费云服务界面或者设备即将到期的提醒界面
        this.ivClose = view.findViewById(R.id.ivPopClose);
        this.freeChargeLayout = view.findViewById(R.id.freeChargeLayout);
        this.serviceTimeText = view.findViewById(R.id.serviceTimeText);
        this.expireTimeText = view.findViewById(R.id.expireTimeText);

        this.cloudUploadVideoText = view.findViewById(R.id.cloudUploadVideoText);
        this.cloudDueDateText = view.findViewById(R.id.cloudDueDateText);
        this.mCloudCameraNameText = view.findViewById(R.id.cloudCameraNameText);
        ImageView mCloudCameraSnapImg = view.findViewById(R.id.cloudCameraSnapImg);

        this.myCloudVideoDownloadLabel = view.findViewById(R.id.myCloudVideoDownload);
        this.myCloudPeopleStatisticsLabel = view.findViewById(R.id.myCloudPeopleStatistics);
        this.myCloudSwitchLabel = view.findViewById(R.id.myCloudSwitch);
        this.myCloudTip = myCloudSwitchLabel.getSubtitleView();
        // The upload switch is the label's indicator view cast to zjSwitch, so the layout must put
        // a zjSwitch there.
        this.myCloudSwitch = (zjSwitch) myCloudSwitchLabel.getIndicatorView();
        this.myCloudSwitchSubtitle = view.findViewById(R.id.switchhint);
        myCloudSwitch.setOnSwitchChangedListener(this);
        if (mDevice != null) {
            mDevice.getLastDeviceSnapPath();
            // The passenger-flow label stays visible only for one model string.
            if (!"yunyi.camera.htwo1".equals(mDevice.getModel())) {
                this.myCloudPeopleStatisticsLabel.setVisibility(View.GONE);
            }
            // isMyDevice starts false and is set only here, so without a device record every
            // owner-only control stays disabled.
            if (mDevice.isMyDevice()) {
                isMyDevice = true;
            }
            nickname = mDevice.getNickName();
            this.mCloudCameraNameText.setText(nickname);
        }

        this.myCloudModeLabel = view.findViewById(R.id.myCloudMode);
        this.myCloudMode = (zjSwitch) myCloudModeLabel.getIndicatorView();
        myCloudMode.setOnSwitchChangedListener(this);
        // Called only after both myCloudSwitch and myCloudModeLabel are bound, since
        // showCloudModel touches both.
        showCloudModel(false);
        this.enterMyCloudLabel = view.findViewById(R.id.enterMyCloud);
        this.enterMyCloudDescription = (TextView) enterMyCloudLabel.getDescriptionView();
        this.enterMyCloudSubtitle = enterMyCloudLabel.getSubtitleView();
        this.myOrderLabel = view.findViewById(R.id.myOrderLabel);
        TextView myOrderTitleTxt = myOrderLabel.getTitleView();
        TextView myOrderSubtitleTxt = myOrderLabel.getSubtitleView();

        this.buyMyCloudLabel = view.findViewById(R.id.buyMyCloudLabel);
        this.buyMyCloudDescription = (TextView) this.buyMyCloudLabel.getDescriptionView();
        this.buyMyCloudSubtitle = buyMyCloudLabel.getSubtitleView();
        TextView buyMyCloudTitleTxt = this.buyMyCloudLabel.getTitleView();

        // On the China server the buy description is styled as a centered rounded green button
        // with 5 dp padding and a 48 dp minimum width, and the arrow indicator is hidden.
        // Elsewhere, subscription wording is used and the ctvUrl view is hidden.
        if (useChinaServer()) {
            myOrderTitleTxt.setText(R.string.payment_myOrder);
            buyMyCloudLabel.getIndicatorView().setVisibility(View.GONE);
            int padding = 5;
            padding = ScreenUtil2.dip2px(padding, getActivity());
            buyMyCloudDescription.setPadding(padding, padding, padding, padding);
            buyMyCloudDescription.setMinWidth(ScreenUtil2.dip2px(48, getActivity()));
            buyMyCloudDescription.setGravity(Gravity.CENTER);
            buyMyCloudDescription.setBackgroundResource(R.drawable.btn_round_green);
            buyMyCloudDescription.setTextColor(getResources().getColor(R.color.buy_cloud_text_color));
        } else {
            myOrderTitleTxt.setText(R.string.cloud_subscription);
            buyMyCloudDescription.setText(R.string.cloud_goToBuy);
            enterMyCloudDescription.setText(R.string.cloud_noSubscription);
            buyMyCloudTitleTxt.setText(R.string.cloud_subscription);
            buyMyCloudSubtitle.setText(R.string.cloud_goToBuy);
            myOrderSubtitleTxt.setText(R.string.cloud_subscriptionRecord);
            findView(R.id.ctvUrl).setVisibility(View.GONE);

        }

        // Label taps go through onClick, which flips the switch itself. Direct switch changes
        // reach onSwitchChanged through the zjSwitch listeners set above.
        myOrderLabel.setOnClickListener(this);
        buyMyCloudLabel.setOnClickListener(this);
        enterMyCloudLabel.setOnClickListener(this);
        myCloudModeLabel.setOnClickListener(this);
        myCloudSwitchLabel.setOnClickListener(this);
        myCloudVideoDownloadLabel.setOnClickListener(this);
        myCloudPeopleStatisticsLabel.setOnClickListener(this);
        findView(R.id.myCloudExplain).setOnClickListener(this);
        if ("kuke".equals(platform)) {
            findView(R.id.myCloudExplain).setVisibility(View.GONE);
        }
        findView(R.id.freeChargeBtn).setOnClickListener(this);

        // Runs last because it touches labels found above and needs isMyDevice and mDevice already
        // set.
        this.initLabel();

        // Falls back to a default camera drawable when no device record exists.
        mCloudCameraSnapImg.setImageResource(mDevice != null ? mDevice.getDeviceIconRes() : R.drawable.choose_camera_type_g1);
        yiStatistic
                .with(getActivity())
                .event("PageMyCloud")
                .report();
    }


    protected void toCloudBuyPage() {
        // Opens the purchase page with no preset arguments, then reports the purchase-again click.
        CloudManager.getInstance().openCloudPurchase(null, null);
        yiStatistic
                .with(getActivity())
                .event("PurchaseAgain")
                .param("result", "Click")
                .report();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result for request code 4001 hides the free-service activation panel.
        if (requestCode == CLOUD_STORAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            freeChargeLayout.setVisibility(View.GONE);
        }
    }

    public void onBackPressed() {
        // The back key passes the same cloudDeviceState result as the navigation icon.
        onNavigationIconClick(null);
    }
}
