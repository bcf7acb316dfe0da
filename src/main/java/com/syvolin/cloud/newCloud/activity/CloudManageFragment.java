/*
 * Shows the cloud-service management screen, with the signed-in user's header, a subscription
 * status summary, and two tabs: service orders and the user's cameras. Each onResume reloads the
 * camera list from CloudDeviceViewModel. When needRefresh is set, requestData starts two queries
 * and a shared AtomicInteger holds the UI until both finish. The last query to finish hides the
 * loading indicator and calls judgeNeedShowEmptyView, which picks the empty, new-user or list view
 * for the checked tab. Clicks on orders and devices lead to purchase, renewal, management or
 * detail screens, and they set needRefresh so the data reloads on return.
 */
package com.syvolin.cloud.newCloud.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.uber.autodispose.AutoDispose;
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter;
import com.syvolin.base.bean.BaseObserver;
import com.syvolin.base.bean.CloudServiceStatus;
import com.syvolin.base.bean.DeviceFeature;
import com.syvolin.base.bean.DeviceInfo2;
import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.base.bean.IYiStatistic;
import com.syvolin.base.bean.UserInfo;
import com.syvolin.base.common.AppLog;
import com.syvolin.base.di.HttpEngine;
import com.syvolin.base.glide.ImageLoader2;
import com.syvolin.base.http.ServerInfo;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleBarRootFragment;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.util.DateUtil2;
import com.syvolin.base.util.ScreenUtil2;
import com.syvolin.base.view.GridSpacingItemDecoration;
import com.syvolin.cloud.R;
import com.syvolin.cloud.config.ParamsConst;
import com.syvolin.cloud.newCloud.adapter.CloudManagementDeviceAdapter;
import com.syvolin.cloud.newCloud.adapter.CloudManagementServiceAdapter;
import com.syvolin.cloud.newCloud.bean.CloudDeviceInfo;
import com.syvolin.cloud.newCloud.bean.ServiceInfo;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.cloud.newCloud.CloudEnv;
import com.syvolin.cloud.newCloud.CloudEnv.AppConfig;
import com.syvolin.cloud.newCloud.CloudActivityHelper;
import com.syvolin.cloud.newCloud.CloudEnvironment;
import com.syvolin.cloud.newCloud.viewmodel.CloudDeviceViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class CloudManageFragment extends SimpleBarRootFragment implements View.OnClickListener, BaseRecyclerAdapter.OnItemClickListener {

    /**
     * Backing list shared with the service adapter: it is cleared and refilled in place, so the
     * adapter sees new data after a notifyDataSetChanged.
     */
    private List<ServiceInfo> mCloudOrderInfoList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private TextView mServiceStateTv, mTipTv, mAlertMsgTimesTv, mUploadHoursTv, mServiceRatioTv;
    private ImageView mUserIconIv, mCrownIv;
    private TextView mUserNameTv;
    private TextView mCloudServiceTipsTv;
    private View mCloudServiceUseState;
    private ScrollView mScrollView;
    private CloudManagementServiceAdapter mCloudManagementServiceAdapter;
    private CloudManagementDeviceAdapter mCloudManagementDeviceAdapter;
    private GridSpacingItemDecoration mGridSpacingItemDecoration;
    /**
     * Backing list shared with the device adapter, refilled from CloudDeviceViewModel in onResume
     * and onHiddenChanged.
     */
    private List<DeviceInfo2> mCloudDeviceInfoList = new ArrayList<>();
    private PopupWindow latestPopupWindow;
    private RadioGroup mRadioGroup;
    private ImageView mSwitchIv;
    /**
     * Device tab layout: 1 is a vertical list, 2 is a three-column grid, toggled by iv_switch and
     * applied in switchLayoutStyle.
     */
    private int layout_style = 1;
    /**
     * Counts checked-tab changes; judgeNeedShowEmptyView runs from the listener only once this
     * passes 2.
     */
    private int firstCount = 0;
    /**
     * One-shot flag set through setJumpNewFlag and cleared the first time judgeNeedShowEmptyView
     * reads it.
     */
    private boolean jumpToNew;
    private boolean isNeverSubscribeCloud;
    /**
     * Starts true so the first onResume loads data; set again before leaving for any screen that
     * can change orders.
     */
    private boolean needRefresh = true;

    @Inject
    HttpEngine httpEngine;

    @Inject
    IYiStatistic yiStatistic;

    @Inject
    IUserDataSource userDataSource;
    /**
     * Number of outstanding queries, recreated at 2 by requestData; the callback that brings it to
     * 0 or below finishes the refresh.
     */
    private AtomicInteger counter;

    @Override
    protected int injectLayoutId() {
        // Injection runs here, before the layout id is returned, so the @Inject fields are set
        // before onViewCreated uses httpEngine and yiStatistic.
        CloudActivityHelper.inject(this);
        return R.layout.cl_fragment_cloud_management;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4007 is the request code passed to ARouter navigation for the manage screen, so an OK
        // result from that screen reloads the data on the next onResume.
        if (requestCode == 4007 && resultCode == Activity.RESULT_OK) {
            needRefresh = true;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.iv_switch) {
            // Flips between 1 and 2, then rebuilds the device RecyclerView for the new style.
            if (layout_style == 1) {
                layout_style = 2;
            } else {
                layout_style = 1;
            }
            switchLayoutStyle();
        } else if (id == R.id.ll_new_user || id == R.id.tv_subscribe || id == R.id.iot_tv_empty_service) {
            needRefresh = true;
            if (id == R.id.ll_new_user) {
                yiStatistic.with(getContext()).event("cloudChannel_cloudManagement").param("new", "success").report();
            } else {
                yiStatistic.with(getContext()).event("cloudChannel_cloudManagement").param("regular", "success").report();
            }
            // Each purchase entry passes its own entry code string; needRefresh is set first so
            // the order list reloads when the user returns.
            CloudManager.getInstance().openCloudPurchase("C6", null);
        } else if (id == R.id.tv_buy_device) {
            CloudManager.getInstance().goBuyDevice();
        } else if (id == R.id.rl_ratio) {
            // Only the ratio tile sets the tip text; the event and upload tiles show the tip view
            // with whatever text it already holds.
            mTipTv.setText(R.string.service_ratio_explain);
            mTipTv.setVisibility(View.VISIBLE);
            startCountdownDismissTask();
        } else if (id == R.id.rl_event) {
            mTipTv.setVisibility(View.VISIBLE);
            startCountdownDismissTask();
        } else if (id == R.id.rl_upload) {
            mTipTv.setVisibility(View.VISIBLE);
            startCountdownDismissTask();
        } else if (id == R.id.tvBuy){
            needRefresh = true;
            CloudManager.getInstance().openCloudPurchase("C7", null);
            yiStatistic.with(getContext()).event("CloudSettings_FreeTrial").setRealTime(true).report();
            yiStatistic.with(getContext()).event("CloudManage_subscribe_Click").param("new", "success").report();
        }
    }

    /**
     * Applies the loaded data to the screen; it is called when both queries in requestData have
     * finished, or on a tab change after the first two.
     */
    private void judgeNeedShowEmptyView() {
        // When flagged and at least one order exists, it opens the manage screen once for the
        // first order, using the same route rule and request code as onItemClick.
        if (jumpToNew) {
            AppLog.errorSafe("payment jump to new");
            jumpToNew = false;
            if (!mCloudOrderInfoList.isEmpty()) {
                // Route choice: the YIHOME flavor on a China server gives "/china/manage"; any
                // other flavor, or YIHOME on another server location, gives "/cloud/manage".
                String router = (CloudEnvironment.getAppFlavor().equals(ParamsConst.INSTANCE.getYIHOME())
                        && httpEngine.serverInfo.getServerLocation() == ServerInfo.ServerLocation.CHINA) ? "/china/manage" : "/cloud/manage";
                ARouter.getInstance().build(router).withSerializable("chooseOrder", mCloudOrderInfoList.get(0)).navigation(getActivity(), 4007);
            }
        }
        // All four placeholder views are hidden first, so each branch below only needs to show the
        // ones that apply.
        findView(R.id.iot_tv_empty_service).setVisibility(View.GONE);
        findView(R.id.rl_empty_service).setVisibility(View.GONE);
        findView(R.id.rl_empty_device).setVisibility(View.GONE);
        findView(R.id.ll_new_user).setVisibility(View.GONE);
        if (mRadioGroup.getCheckedRadioButtonId() == R.id.rb_service) {
            mCloudManagementServiceAdapter.notifyDataSetChanged();
            findView(R.id.rl_switch).setVisibility(View.GONE);
            // NEUTRAL and YISMART flavors show a plain clickable empty view when there are no
            // orders and never show the new-user banner.
            if (CloudEnvironment.getAppFlavor().equals(ParamsConst.INSTANCE.getNEUTRAL()) ||
                    CloudEnvironment.getAppFlavor().equals(ParamsConst.INSTANCE.getYISMART())) {
                if (mCloudOrderInfoList.isEmpty()) {
                    findView(R.id.iot_tv_empty_service).setVisibility(View.VISIBLE);
                    findView(R.id.iot_tv_empty_service).setOnClickListener(this);
                }
            } else {
                // A new user sees the banner. With orders, the list sits 30dp below the banner and
                // the tip is hidden. With no orders, the list goes back under rl_switch and the
                // tip is shown.
                if (CloudManager.getInstance().isNewUser()) {
                    findView(R.id.ll_new_user).setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRecyclerView.getLayoutParams();
                    if (!mCloudOrderInfoList.isEmpty()) {
                        layoutParams.topMargin = ScreenUtil2.dip2px(30, getContext());
                        layoutParams.addRule(RelativeLayout.BELOW, R.id.ll_new_user);
                        findView(R.id.tvNewTip).setVisibility(View.GONE);
                    } else {
                        layoutParams.topMargin = 0;
                        layoutParams.addRule(RelativeLayout.BELOW, R.id.rl_switch);
                        findView(R.id.tvNewTip).setVisibility(View.VISIBLE);
                    }
                } else {
                    // Existing users always get the list directly under rl_switch; the
                    // empty-service view shows only when the order list is empty.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRecyclerView.getLayoutParams();
                    layoutParams.topMargin = 0;
                    layoutParams.addRule(RelativeLayout.BELOW, R.id.rl_switch);
                    findView(R.id.rl_empty_service).setVisibility(mCloudOrderInfoList.isEmpty() ? View.VISIBLE : View.GONE);
                }
            }
        } else if (mRadioGroup.getCheckedRadioButtonId() == R.id.rb_device) {
            // On the device tab, the empty view and the layout switch are mutually exclusive: an
            // empty camera list shows rl_empty_device and hides rl_switch.
            mCloudManagementDeviceAdapter.notifyDataSetChanged();
            findView(R.id.rl_empty_device).setVisibility(mCloudDeviceInfoList.isEmpty() ? View.VISIBLE : View.GONE);
            findView(R.id.rl_switch).setVisibility(mCloudDeviceInfoList.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs on both hide and show, refilling the list from the view model without notifying the
        // adapter; onResume notifies it.
        mCloudDeviceInfoList.clear();
        mCloudDeviceInfoList.addAll(CloudDeviceViewModel.getInstance().getMyCameraList());
    }

    @Override
    public void onItemClick(View view, int position) {

        // The checked tab decides which list the position indexes: service orders on rb_service,
        // cameras otherwise.
        if (mRadioGroup.getCheckedRadioButtonId() == R.id.rb_service) {
            ServiceInfo serviceInfo = mCloudOrderInfoList.get(position);
            if (serviceInfo == null) {
                return;
            }
            int id = view.getId();
            // Renew passes the order code and the sku id converted to a string; needRefresh makes
            // the list reload after the renewal flow.
            if (id == R.id.tv_state) {
                needRefresh = true;
                yiStatistic.with(getContext()).event("CloudManage_deviceRenewal_Click").param("result", "Click").report();
                CloudManager.getInstance().renewOrder(serviceInfo.getOrderCode(), serviceInfo.getSkuId() + "", "C9");
            } else if (id == R.id.rv_camera || id == R.id.llEmpty || id == R.id.rl_camera) {
                if (serviceInfo.isInService()) {
                    needRefresh = true;
                    yiStatistic.with(getContext()).event("CloudSetting__Manage_Click").param("result", "success").report();
                    String router = (CloudEnvironment.getAppFlavor().equals(ParamsConst.INSTANCE.getYIHOME())
                            && httpEngine.serverInfo.getServerLocation() == ServerInfo.ServerLocation.CHINA) ? "/china/manage" : "/cloud/manage";
                    ARouter.getInstance().build(router).withSerializable("chooseOrder", serviceInfo).navigation(getActivity(), 4007);
                }
            } else if (id == R.id.rl_pb) {
                CloudManager.getInstance().openPendingBill(serviceInfo.getOrderCode());
            } else if (id == R.id.tvChangeServiceTip) {
                // The chosen order is passed under the same "chooseOrder" key that the manage
                // routes use.
                Intent intent = new Intent(getContext(), PendingServiceActivity.class);
                intent.putExtra("chooseOrder", serviceInfo);
                startActivity(intent);
            }
        } else {
            DeviceInfo2 deviceInfo = mCloudDeviceInfoList.get(position);
            CloudServiceStatus status = CloudManager.getInstance().getDeviceCloudInfo(deviceInfo.getUid());
            // A device counts as subscribed only when CloudManager has a status for its uid and
            // that status is in service; no status means not subscribed.
            boolean isSubscribe = status != null && status.isInService();
            // Unsubscribed own devices lead to a purchase. Subscribed devices and devices the user
            // does not own both open the device's cloud page below.
            if (!isSubscribe && deviceInfo.isMyDevice()) {
                DeviceInfo2 currentDeviceInfo2 = mCloudDeviceInfoList.get(position);
                // Devices without the cloudSupport feature are ignored here, and needRefresh stays
                // unchanged.
                if(currentDeviceInfo2 != null && !currentDeviceInfo2.isSupportFeature(DeviceFeature.cloudSupport)){
                    AppLog.debug("ignore click device");
                    return;
                }
                needRefresh = true;
                // 自己的设备支持人脸识别且没有人脸配置时，直接订阅该设备
                if(deviceInfo.isMyDevice() && deviceInfo.isSupportFeature(DeviceFeature.faceDetectionSupport) && CloudManager.getInstance().getFaceServiceInfo(deviceInfo.getUid()) == null){
                    CloudManager.getInstance().openFaceDetectionPurchase(deviceInfo.getUid(), false);
                }else{
                    CloudManager.getInstance().openCloudPurchase("C8", null);
                    yiStatistic.with(getContext()).event("CloudManage_devicesubscribe_Click").param("result", "Click").report();
                }

                // This statistic is reported for both purchase paths above.
                yiStatistic.with(getContext()).event("PurchaseAgain").param("result", "Click").report();
            } else {
                // Picks the ARouter group for "/cloud/my". YIHOME and YILIFE flavors use
                // "yihome_china" on a China server and the YIHOME value elsewhere. All other
                // flavors keep the NEUTRAL value.
                String serviceRouter = ParamsConst.INSTANCE.getNEUTRAL();
                if(CloudEnvironment.getAppFlavor().equals(ParamsConst.INSTANCE.getYIHOME()) || CloudEnvironment.getAppFlavor().equals(ParamsConst.INSTANCE.getYILIFE())){
                    if (httpEngine.serverInfo.getServerLocation() == ServerInfo.ServerLocation.CHINA) {
                        serviceRouter = "yihome_china";
                    } else {
                        serviceRouter = ParamsConst.INSTANCE.getYIHOME();
                    }
                }
                ARouter.getInstance().build("/cloud/my", serviceRouter).withString("uid", deviceInfo.getUid()).withString("model", deviceInfo.getModel()).withBoolean("is_need_pin_code", true).navigation();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera list is refreshed on every resume, while the network queries run only when
        // needRefresh was set.
        mCloudDeviceInfoList.clear();
        mCloudDeviceInfoList.addAll(CloudDeviceViewModel.getInstance().getMyCameraList());
        mCloudManagementDeviceAdapter.notifyDataSetChanged();
        if (needRefresh) {
            // Cleared before requestData so the flag only counts events that happen after this
            // load starts.
            needRefresh = false;
            requestData();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.cloud_title_cloud_management);
        // initUI must run before refreshUserInfoLocal, because that method writes into the user
        // views initUI looks up.
        initUI();
        refreshUserInfoLocal();
        if (!AppConfig.isBuyDeviceEnabled()) {
            findView(R.id.tv_buy_device).setVisibility(View.GONE);
        }
        // With free trial enabled, the trial button is shown and the user-info block gets a 95dp
        // right margin to leave room for it.
        if(AppConfig.isFreeTrialEnabled()){
            findView(R.id.tvBuy).setVisibility(View.VISIBLE);
            findView(R.id.tvBuy).setOnClickListener(this);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findView(R.id.rl_user_info).getLayoutParams();
            params.rightMargin = ScreenUtil2.dip2px(95, getContext());
        }
    }

    private void getCloudDeviceInfo() {
        // Results come back on the main thread and the subscription is tied to this fragment's
        // scope. Success and error both count down the shared counter.
        CloudManager.getInstance().queryCloudDeviceInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(new BaseObserver<List<CloudDeviceInfo>>() {
                    @Override
                    public void onSuccess(List<CloudDeviceInfo> cloudDeviceInfos) {
                        counter.decrementAndGet();
                        // If this query finishes first, the counter drops from 2 to 1 and nothing
                        // happens. If the order query finished first, it drops to 0 and the screen
                        // is finalized.
                        if (counter.get() <= 0) {
                            dismissLoading();
                            judgeNeedShowEmptyView();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        counter.decrementAndGet();
                        if (counter.get() <= 0) {
                            dismissLoading();
                            judgeNeedShowEmptyView();
                        }
                    }
                });
    }

    /**
     * 初始化UI
     */
    private void initUI() {
        // Views are looked up first; the listeners set below assume these fields are already
        // assigned.
        mUserIconIv = findView(R.id.ivUserIcon);
        mUserNameTv = findView(R.id.tv_name);
        mCrownIv = findView(R.id.iv_crown);
        mServiceStateTv = findView(R.id.tv_service_state);
        mCloudServiceTipsTv = findView(R.id.tv_cloud_service_tips);
        mUploadHoursTv = findView(R.id.tv_upload_hours);
        mAlertMsgTimesTv = findView(R.id.tv_alert_msg_times);
        mServiceRatioTv = findView(R.id.tv_service_ratio);
        mCloudServiceUseState = findView(R.id.rl_cloud_service_state);
        findView(R.id.rl_ratio).setOnClickListener(this);
        findView(R.id.rl_upload).setOnClickListener(this);
        findView(R.id.rl_event).setOnClickListener(this);
        findView(R.id.ll_new_user).setOnClickListener(this);
        mTipTv = findView(R.id.tv_tip);

        TextView mSubscribeTv = findView(R.id.tv_subscribe);
        mSubscribeTv.setOnClickListener(this);

        TextView mBuyDeviceTv = findView(R.id.tv_buy_device);
        mBuyDeviceTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mBuyDeviceTv.getPaint().setAntiAlias(true);
        mBuyDeviceTv.setOnClickListener(this);

        mSwitchIv = findView(R.id.iv_switch);
        mSwitchIv.setOnClickListener(this);

        mScrollView = findView(R.id.scrollView);

        mRadioGroup = findView(R.id.rg_title);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The service tab uses a non-scrolling vertical list with no padding or grid
                // spacing, because the outer ScrollView does the scrolling.
                if (checkedId == R.id.rb_service) {
                    yiStatistic.with(getContext()).event("CloudManage__ServiceList_Click").param("result", "success").report();
                    mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
                        @Override
                        public boolean canScrollVertically() {
                            return false;
                        }
                    });
                    mRecyclerView.setPadding(0, 0, 0, 0);
                    mRecyclerView.removeItemDecoration(mGridSpacingItemDecoration);
                    mRecyclerView.setAdapter(mCloudManagementServiceAdapter);
                } else if (checkedId == R.id.rb_device) {
                    yiStatistic.with(getContext()).event("CloudManage__DeviceList_Click").param("result", "success").report();
                    // The device tab reuses switchLayoutStyle to apply the current layout_style,
                    // then scrolls the outer ScrollView back to the top.
                    switchLayoutStyle();
                    mScrollView.scrollTo(0, 0);
                }
                firstCount++;
                // The first two tab changes do not refresh the placeholders; from the third change
                // onward, every switch reapplies them for the newly checked tab.
                if (firstCount > 2) {
                    judgeNeedShowEmptyView();
                }
            }
        });

        mRecyclerView = findView(R.id.recyclerView);
        // Nested scrolling is off so the RecyclerView inside the ScrollView does not scroll on its
        // own.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mCloudManagementServiceAdapter);

        // Both adapters wrap the fragment's own lists, so later clear and addAll calls change what
        // they show.
        mCloudManagementServiceAdapter = new CloudManagementServiceAdapter(getContext(), mCloudOrderInfoList);
        mCloudManagementDeviceAdapter = new CloudManagementDeviceAdapter(R.layout.cl_item_cloud_management_device_list_linear, getContext(), mCloudDeviceInfoList);

        // The grid decoration is kept in a field so switchLayoutStyle and the service tab can
        // remove the exact instance that was added.
        mGridSpacingItemDecoration = new GridSpacingItemDecoration(3, ScreenUtil2.dip2px(10, getContext()), false);

        // Checking rb_service fires the listener above, which installs the service adapter and
        // list layout.
        mRadioGroup.check(R.id.rb_service);

        mCloudManagementServiceAdapter.setItemClickListener(this);
        mCloudManagementDeviceAdapter.setItemClickListener(this);

        // Long-press deletion is offered only for orders no longer in service; in-service orders
        // ignore the long press.
        mCloudManagementServiceAdapter.setItemLongClickListener((view, position) -> {

            // Any exception while reading the item or building the dialog is logged, and the long
            // press is dropped.
            try {
                ServiceInfo info = mCloudOrderInfoList.get(position);
                if (!info.isInService()) {
                    SimpleDialogFragment
                            .newInstance().setTitle(getString(R.string.cloud_serviceDelete_confirm))
                            .setMessage(getString(R.string.cloud_serviceDelete_remain))
                            .setLeftButtonText(getString(R.string.system_cancel))
                            .setRightButtonText(getString(R.string.system_delete2))
                            .setContentGravity(Gravity.CENTER_HORIZONTAL).
                            cancelable(true).setDialogClickListener(new DialogButtonListener() {
                        @Override
                        public void onLeftButtonClick(SimpleDialogFragment fragment) {
                        }

                        @Override
                        public void onRightButtonClick(SimpleDialogFragment fragment) {
                            showLoading();
                            // Deletion uses the business order code, not the order code used by
                            // renew and pending bill. Success runs requestData again to reload
                            // both lists; failure only shows a message.
                            CloudEnv.getCloudService().deleteService(info.getBusinessOrderCode()).as(AutoDispose.autoDisposable(CloudManageFragment.this.getScopeProvider())).subscribe(new BaseObserver<String>() {


                                @Override
                                public void onSuccess(String abstractMQTTServerResponse) {
                                    dismissLoading();
                                    requestData();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    dismissLoading();
                                    getHelper().showMessage(R.string.network_failed_request);
                                }
                            });
                        }
                    }).show(mActivity.getSupportFragmentManager());
                }
            } catch (Exception e) {
                AppLog.errorSafe("on service long click error " + e.toString());
                return;
            }


        });


    }

    /**
     * Shows loading, then replaces the order list with the server result and updates the status
     * header. On error, it keeps the previous list and still refreshes the header from
     * CloudManager.
     */
    private void queryInternationalCloudUserOrderInfos() {
        showLoading();
        CloudManager.getInstance().queryServiceInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(new BaseObserver<List<ServiceInfo>>() {
                    @Override
                    public void onSuccess(List<ServiceInfo> serviceInfos) {
                        mCloudOrderInfoList.clear();
                        mCloudOrderInfoList.addAll(serviceInfos);
                        // The header is updated as soon as orders arrive, without waiting for the
                        // device query to finish.
                        updateLayoutFromCloudState();
                        counter.decrementAndGet();
                        // Same countdown as the device query: only the second of the two callbacks
                        // dismisses the loading indicator and applies the placeholders.
                        if (counter.get() <= 0) {
                            dismissLoading();
                            judgeNeedShowEmptyView();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        getHelper().showMessage(R.string.network_getDataFailed);
                        updateLayoutFromCloudState();
                        counter.decrementAndGet();
                        if (counter.get() <= 0) {
                            dismissLoading();
                            judgeNeedShowEmptyView();
                        }
                    }
                });
    }

    void requestData() {
        // The counter must be replaced before either query starts, since each callback decrements
        // this instance. A count of 2 matches the two calls below.
        counter = new AtomicInteger(2);
        queryInternationalCloudUserOrderInfos();
        getCloudDeviceInfo();

    }

    private void refreshUserInfoLocal() {
        // The avatar falls back to the default drawable when the icon URL is empty, and also uses
        // it as the placeholder while loading.
        UserInfo myInfo = httpEngine.userInfo;
        String icon = myInfo.getUserIcon();
        if (!TextUtils.isEmpty(icon)) {
            ImageLoader2.loadWithPlaceholderOnly(getContext(), icon, mUserIconIv, R.drawable.ic_user_def);
        } else {
            mUserIconIv.setImageResource(R.drawable.ic_user_def);
        }
        String nickName = myInfo.getUserNickName();
        String firstName = myInfo.getUserFirstName();
        String secondName = myInfo.getUserLastName();
        // The full name replaces the nickname only when both parts are non-empty; a first name X
        // and last name Y become "X Y".
        if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(secondName)) {
            nickName = firstName + " " + secondName;
        }
        mUserNameTv.setText(nickName);
    }

    private void startCountdownDismissTask() {
        // Hides the tip 3000 ms later. Repeated taps post one task each, so the tip hides 3
        // seconds after the earliest tap still pending.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mTipTv.setVisibility(View.GONE);
            }
        }, 3000);
    }

    private void switchLayoutStyle() {
        // Grid style swaps the rounded background from rl_switch_root to rl_switch, adds 10dp top
        // padding, and uses a non-scrolling three-column grid.
        if (layout_style == 2) {
            findView(R.id.rl_switch_root).setBackgroundResource(0);
            findView(R.id.rl_switch).setBackgroundResource(R.drawable.bg_round_corners);
            mCloudManagementDeviceAdapter.setCurrentLayoutStyle(layout_style);
            mSwitchIv.setImageResource(R.drawable.list_style_linear);
            // The decoration is removed before it is added, so repeated switches keep a single
            // spacing decoration.
            mRecyclerView.removeItemDecoration(mGridSpacingItemDecoration);
            mRecyclerView.addItemDecoration(mGridSpacingItemDecoration);
            mRecyclerView.setPadding(0, ScreenUtil2.dip2px(10, getContext()), 0, 0);
            mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3, LinearLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
        } else {
            // List style reverses the backgrounds, removes the padding and grid spacing, and goes
            // back to a non-scrolling vertical list.
            findView(R.id.rl_switch).setBackgroundResource(0);
            findView(R.id.rl_switch_root).setBackgroundResource(R.drawable.bg_round_corners);
            mCloudManagementDeviceAdapter.setCurrentLayoutStyle(layout_style);
            mSwitchIv.setImageResource(R.drawable.list_style_grid);
            mRecyclerView.setPadding(0, 0, 0, 0);
            mRecyclerView.removeItemDecoration(mGridSpacingItemDecoration);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
        }
        // The device adapter is always installed last, after the layout manager is set, so the
        // adapter lays out with the new style.
        mRecyclerView.setAdapter(mCloudManagementDeviceAdapter);
    }

    private void updateLayoutFromCloudState() {
        // Subscription state comes from CloudManager, not from the order list; the list only
        // supplies the earliest start time.
        boolean isServiceActivated = CloudManager.getInstance().hasCloudSubscription();
        // minTime starts at now, so with no orders it stays at now and counts as starting today.
        long minTime = System.currentTimeMillis();
        for (ServiceInfo serviceInfo : mCloudOrderInfoList) {
            // Orders starting today at 08:00 and three days ago give a minTime of three days ago,
            // so the usage statistics block is shown.
            minTime = Math.min(minTime, serviceInfo.getStartTime());
        }
        mCrownIv.setImageResource(isServiceActivated ? R.drawable.icon_crown_colorful : R.drawable.icon_crown_grey);
        // Without an active subscription, the tip tells users with no orders apart from users
        // whose orders have all expired, and the usage block is hidden.
        if (!isServiceActivated) {
            mCloudServiceTipsTv.setVisibility(View.VISIBLE);
            if (!CloudManager.getInstance().hasCloudOrders()) {
                mCloudServiceTipsTv.setText(R.string.cloud_no_cloud_state_warn);
            } else {
                mCloudServiceTipsTv.setText(R.string.cloud_expired_cloud_state_warn);
            }
            mServiceStateTv.setText(getString(R.string.cloud_yi_cloud_status,
                    getString(R.string.cloud_activate_not)));
            mCloudServiceUseState.setVisibility(View.GONE);
        } else {
            //如果从今日开始
            if (DateUtil2.isSameDay(System.currentTimeMillis(), minTime)) {
                // An active service whose earliest order began today shows the tomorrow tip in
                // place of the usage statistics.
                mCloudServiceTipsTv.setVisibility(View.VISIBLE);
                mCloudServiceTipsTv.setText(R.string.cloud_cloud_use_date_temorrow);
                mCloudServiceUseState.setVisibility(View.GONE);
            } else {
                mCloudServiceTipsTv.setVisibility(View.GONE);
                mCloudServiceUseState.setVisibility(View.VISIBLE);
            }
            mServiceStateTv.setText(getString(R.string.cloud_yi_cloud_status,
                    getString(R.string.cloud_state_subcribed)));
        }
    }

    /**
     * Read only in judgeNeedShowEmptyView, so setting it takes effect after the next data load
     * completes.
     */
    public void setJumpNewFlag(boolean flag) {
        jumpToNew = flag;
    }
}
