/*
 * Lets the user bind a just-paid cloud service to one or several of their cloud-capable cameras.
 * onCreate injects dependencies and calls initView, which reads orderCode and, after a 2 s delay,
 * loads the service list; the result sets mServiceInfos and isMoreSelect, then getDeviceList and
 * getDeviceInfo build one row per camera and popowinInit shows them in a full-screen popup. Row
 * taps update the shared selection fields (did, didList, businessOrderCode, deviceMaxCnt), and the
 * start button sends them to startService, whose success path refreshes cloud device info and
 * finishes the activity.
 */
package com.syvolin.cloud.newCloud.pay;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvolin.base.bean.BaseObserver;
import com.uber.autodispose.AutoDispose;

import io.reactivex.android.schedulers.AndroidSchedulers;
import com.syvolin.base.bean.DeviceFeature;
import com.syvolin.base.bean.DeviceInfo2;
import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.base.RxBus;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.cloud.R;
import com.syvolin.cloud.model.CloudNotice;
import com.syvolin.cloud.newCloud.CloudActivityHelper;
import com.syvolin.cloud.newCloud.adapter.PayResultDeviceListAdapter;
import com.syvolin.cloud.newCloud.bean.CloudDeviceInfo;
import com.syvolin.cloud.newCloud.bean.ServiceInfo;
import com.syvolin.cloud.newCloud.bean.ServiceStatusBean;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.cloud.newCloud.http.CloudService;
import com.syvolin.cloud.newCloud.viewmodel.CloudDeviceViewModel;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * 支付结果页面
 */
public class PayResultActivity extends SimpleBarRootActivity{
    /**
     * Uid of the last tapped row; written on every tap, even in multi-select mode, but only sent
     * to the server in single-select mode. Empty until the first tap.
     */
    private String did = "";
    @Inject
    CloudService cloudService;

    @Inject
    IUserDataSource userDataSource;
    /**
     * Uids chosen in multi-select mode, changed only through getDidList; the tap handler stops it
     * from growing past four entries.
     */
    List<String> didList = new ArrayList<>();//多选
    private Context mContext;
    private PayResultDeviceListAdapter mAdapter;
    private PopupWindow popupWindow;
    private RecyclerView mRecyclerView;
    private TextView tv_selectDevice;
    private LinearLayout layout_hasData;
    private LinearLayout layout_notData;
    private TextView tv_startService;
    /**
     * Read from the launching intent's "orderCode" extra; may be null, in which case no service
     * ever matches and businessOrderCode stays unset.
     */
    private String orderCode;
    /**
     * Set from the service whose orderCode matches, on each row tap; while it is empty the start
     * button reloads the service list instead of binding.
     */
    private String businessOrderCode;
    private boolean isMoreSelect = false;
    /**
     * Starts at 0 and is only overwritten when a matching service is found, so a value from an
     * earlier match survives a later miss.
     */
    private int deviceMaxCnt;
    private int mPosition = -1;
    /**
     * One row per camera that supports cloudSupport; stays null when the camera list is empty,
     * which makes the popup show its no-data layout.
     */
    private List<ServiceStatusBean> deviceList;
    private List<DeviceInfo2> deviceInfos;
    private List<String> myDeviceDidList = new ArrayList<>();
    /**
     * Uids already covered by any purchased service; appended to on each getDeviceList call and
     * never cleared.
     */
    private List<String> myServiceDidList = new ArrayList<>();
    /**
     * Latest service list from getServiceList; row taps recompute isMoreSelect and
     * businessOrderCode from it.
     */
    private List<ServiceInfo> mServiceInfos;
    private View contantView;

    /**
     * Scans for the first service whose order code equals orderCode, stores its business order
     * code and deviceMaxCnt in the fields and returns the field. With orders [B, A] and orderCode
     * A, A's values win; with no match the previous businessOrderCode is returned unchanged, and a
     * null or empty list returns null.
     */
    private String getBusinessOrderCode(List<ServiceInfo> serviceInfos) {
        if (serviceInfos == null || serviceInfos.size() == 0) {
            return null;
        }
        for (int i = 0; i < serviceInfos.size(); i++) {
            if (!TextUtils.isEmpty(orderCode) && orderCode.equals(serviceInfos.get(i).getOrderCode())) {
                businessOrderCode = serviceInfos.get(i).getBusinessOrderCode();
                deviceMaxCnt = serviceInfos.get(i).getDeviceMaxCnt();
                break;
            }
        }
        return businessOrderCode;
    }

    /**
     * Builds the popup rows from the camera list: title is the nickname, content the uid, count
     * the icon resource. Cameras whose uid is in myServiceDidList get level 1, enabled true, and
     * their end time and subtype; others get level 0, enabled false and zeros. popowinInit is
     * called even when no row was built.
     */
    private void getDeviceInfo(List<ServiceInfo> serviceInfos) {
        deviceInfos = CloudDeviceViewModel.getInstance().getMyCameraList();//获取设备列表
        if (deviceInfos != null && deviceInfos.size() != 0) {
            deviceList = new ArrayList<>();
            for (int i = 0; i < deviceInfos.size(); i++) {
                if (deviceInfos.get(i).isSupportFeature(DeviceFeature.cloudSupport)) {
                    ServiceStatusBean serviceStatusBean = new ServiceStatusBean();
                    serviceStatusBean.setTitle(deviceInfos.get(i).getNickName());
                    serviceStatusBean.setContent(deviceInfos.get(i).getUid());
                    serviceStatusBean.setCount(deviceInfos.get(i).getDeviceIconRes());
                    // Membership is checked by uid, matching the uid lists collected from the
                    // services.
                    if (myServiceDidList.contains(deviceInfos.get(i).getUid())) {//购买的
                        serviceStatusBean.setLevel(1);//设备订阅过云服务
                        serviceStatusBean.setEnabled(true);//被勾选
                        serviceStatusBean.setTimeStamp(getEndTime(serviceInfos, deviceInfos.get(i).getUid()));
                        serviceStatusBean.setState(getSubType(serviceInfos, deviceInfos.get(i).getUid()));
                    } else {//未购买的此设备
                        serviceStatusBean.setEnabled(false);//未被勾选
                        serviceStatusBean.setLevel(0);
                        serviceStatusBean.setTimeStamp(0);
                        serviceStatusBean.setState(0);
                    }

                    deviceList.add(serviceStatusBean);
                }
            }
        }
        popowinInit(deviceList);
    }

    /**
     * Gathers camera dids into myDeviceDidList and every uid bound to any service into
     * myServiceDidList, then builds the rows. Services with null or empty uid lists are skipped.
     */
    private void getDeviceList(List<ServiceInfo> serviceInfos) {
        deviceInfos = CloudDeviceViewModel.getInstance().getMyCameraList();//获取设备列表
        if (deviceInfos != null && deviceInfos.size() != 0) {
            for (int i = 0; i < deviceInfos.size(); i++) {
                myDeviceDidList.add(deviceInfos.get(i).getDid());
            }
        }
        if (serviceInfos != null && serviceInfos.size() != 0) {
            for (int j = 0; j < serviceInfos.size(); j++) {
                if (serviceInfos.get(j).getUidList() != null && serviceInfos.get(j).getUidList().size() != 0) {
                    for (int m = 0; m < serviceInfos.get(j).getUidList().size(); m++) {
                        myServiceDidList.add(serviceInfos.get(j).getUidList().get(m));
                    }
                }
            }
        }
        getDeviceInfo(serviceInfos);
    }

    /**
     * Adding appends without a duplicate check and removing drops the first equal entry; the
     * returned list is the didList field itself, not a copy.
     */
    private List<String> getDidList(String did, boolean isAdd) {
        if (isAdd) {
            didList.add(did);
        } else {
            didList.remove(did);
        }
        return didList;
    }

    /**
     * Joins the ids with commas and no trailing separator: ["a","b","c"] becomes "a,b,c". Returns
     * null for a null or empty list.
     */
    private StringBuffer getDidString(List<String> list) {
        if (list == null || list.size() == 0) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            if (i < list.size() - 1) {
                sb.append(list.get(i) + ",");
            } else {
                sb.append(list.get(i));
            }
        }
        return sb;
    }

    /**
     * Returns the end time of the last service whose uid list contains did, because the loop keeps
     * overwriting without breaking; if did is in services 1 and 3, service 3's value is returned.
     * 0 when nothing matches.
     */
    private long getEndTime(List<ServiceInfo> serviceInfos, String did) {
        long endTime = 0;
        if (serviceInfos == null || serviceInfos.size() == 0) {
            return endTime;
        }
        for (int i = 0; i < serviceInfos.size(); i++) {
            if (serviceInfos.get(i).getUidList() != null && serviceInfos.get(i).getUidList().size() != 0) {
                for (int j = 0; j < serviceInfos.get(i).getUidList().size(); j++) {
                    if (serviceInfos.get(i).getUidList().get(j).equals(did)) {
                        endTime = serviceInfos.get(i).getEndTime();
                    }
                }
            }
        }
        return endTime;
    }

    /**
     * Shows loading, queries the service list, observes on the main thread and disposes with the
     * activity scope. The flag is true only for the first load from initView, where the rows and
     * popup are built; the start button passes false, which refreshes mServiceInfos and
     * isMoreSelect but leaves businessOrderCode for the next row tap.
     */
    private void getServiceList(boolean isNeedGetDeviceList) {
        showLoading();
        CloudManager.getInstance().queryServiceInfo().observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(getScopeProvider())).subscribe(new BaseObserver() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                getHelper().showMessage(R.string.network_getDataFailed);
                dismissLoading();
            }

            @Override
            public void onNext(Object o) {
                // Assumes queryServiceInfo emits a List<ServiceInfo>; any other type throws
                // ClassCastException here.
                handleServiceList((List<ServiceInfo>) o);
            }

            private void handleServiceList(List<ServiceInfo> serviceInfos) {
                mServiceInfos = serviceInfos;
                isMoreSelect = isMoreSelect(serviceInfos);
                if (isNeedGetDeviceList) {
                    getDeviceList(serviceInfos);
                }
                dismissLoading();
            }

        });
    }

    /**
     * Same scan as getEndTime but for the subtype: the last matching service wins, 0 when there is
     * none.
     */
    private int getSubType(List<ServiceInfo> serviceInfos, String did) {
        int subType = 0;
        if (serviceInfos == null || serviceInfos.size() == 0) {
            return subType;
        }
        for (int i = 0; i < serviceInfos.size(); i++) {
            if (serviceInfos.get(i).getUidList() != null && serviceInfos.get(i).getUidList().size() != 0) {
                for (int j = 0; j < serviceInfos.get(i).getUidList().size(); j++) {
                    if (serviceInfos.get(i).getUidList().get(j).equals(did)) {
                        subType = serviceInfos.get(i).getSubtype();
                    }
                }
            }
        }
        return subType;
    }

    /**
     * Nothing loads, and no popup ever appears, unless userDataSource was injected and the user is
     * logged in or has at least one camera.
     */
    private void initView() {
        mContext = this;
        orderCode = getIntent().getStringExtra("orderCode");
        deviceInfos = CloudDeviceViewModel.getInstance().getMyCameraList();
        if (userDataSource != null) {
            if (userDataSource.isLoggedIn() || (deviceInfos != null && deviceInfos.size() > 0)) {
                showLoading();
                // The runnable hides the loading indicator and getServiceList shows it again at
                // once; onDestroy removes it if the activity dies within the 2000 ms.
                getHandler().postDelayed(() -> {
                    dismissLoading();
                    getServiceList(true);
                }, 2000);
            }
        }
    }

    /**
     * The first service whose order code matches orderCode is used. Multi-select is enabled only when
     * deviceMaxCnt is exactly 4; any other value, including a stale one left from a previous call,
     * means single select.
     */
    private boolean isMoreSelect(List<ServiceInfo> serviceInfos) {
        if (serviceInfos == null || serviceInfos.size() == 0) {
            return false;
        }

        for (int i = 0; i < serviceInfos.size(); i++) {
            if (!TextUtils.isEmpty(orderCode) && orderCode.equals(serviceInfos.get(i).getOrderCode())) {
                // Writes the shared deviceMaxCnt that getBusinessOrderCode also sets, so both
                // methods agree on the same matched service.
                deviceMaxCnt = serviceInfos.get(i).getDeviceMaxCnt();
                break;
            }
        }
        if (deviceMaxCnt == 4) {
            return true;
        }

        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, which reads the injected userDataSource; without injection the
        // field stays null and nothing loads.
        CloudActivityHelper.inject(this);
        setContentView(R.layout.cl_activity_pay_result);
        setTitle(getString(R.string.pay_result_title));
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending delayed runnables so they cannot load data or show the popup after the
        // activity is gone.
        getHandler().removeCallbacksAndMessages(null);
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Inflates a fresh content view on every call and rebinds the view fields to it, then wraps it
     * in a full-screen, focusable popup. A null or empty list shows the no-data layout; otherwise
     * an adapter with a tap listener is attached and the label reads 0 selected out of 4 or 1, the
     * later setText replacing the earlier one.
     */
    public void popowinInit(List<ServiceStatusBean> list) {
        View contentView = LayoutInflater.from(PayResultActivity.this).inflate(R.layout.layout_pay_result_pop, null);
        mRecyclerView = contentView.findViewById(R.id.recyclerView);
        tv_selectDevice = contentView.findViewById(R.id.tv_selectDevice);
        layout_hasData = contentView.findViewById(R.id.layout_pay_hasData);
        layout_notData = contentView.findViewById(R.id.layout_pay_notData);
        ImageView iv_wechat = contentView.findViewById(R.id.iv_wechat);
        TextView tv_skip = contentView.findViewById(R.id.tv_skip);
        TextView tv_goMineSetting = contentView.findViewById(R.id.tv_goMineSetting);
        TextView tv_notDataHint = contentView.findViewById(R.id.tv_notDataHint);
        tv_startService = contentView.findViewById(R.id.tv_startService);
        LinearLayoutManager layoutManager = new LinearLayoutManager(PayResultActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        popupWindow = new PopupWindow(contentView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        if (list == null || list.size() == 0) {
            layout_hasData.setVisibility(View.GONE);
            layout_notData.setVisibility(View.VISIBLE);
            tv_notDataHint.setText(Html.fromHtml(String.format(getString(R.string.pay_result_bind_device_setting_text))));
        } else {
            mAdapter = new PayResultDeviceListAdapter(mContext);
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.setOnItemClickListener(new DeviceItemClickListener());
            tv_selectDevice.setText(getString(R.string.pay_result_select_device_text, String.valueOf(list.size()), "0"));
            layout_hasData.setVisibility(View.VISIBLE);
            layout_notData.setVisibility(View.GONE);
            tv_goMineSetting.setText(Html.fromHtml(String.format(getString(R.string.pay_result_select_device_setting_text))));
            tv_selectDevice.setText(getString(R.string.pay_result_select_device_text, "0", isMoreSelect ? "4" : "1"));
        }

        // Does nothing to the server when deviceList is empty. Single-select binds did only when
        // it is non-empty; multi-select sends didList joined by commas; a missing
        // businessOrderCode triggers a service list reload instead.
        tv_startService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceList != null && deviceList.size() != 0) {
                    if (!TextUtils.isEmpty(businessOrderCode)) {
                        if (!isMoreSelect) {
                            if (!TextUtils.isEmpty(did)) {
                                startService(businessOrderCode, did, true);
                            }
                        } else {
                            StringBuffer sb = getDidString(didList);
                            startService(businessOrderCode, sb.toString(), true);
                        }
                    } else {//no business order code yet: reload the service list
                        getServiceList(false);
                    }
                }
                // Posted on every click, whether or not a bind request was sent.
                RxBus.getInstance().post(new CloudNotice());
            }
        });
        // Stays disabled until a row tap enables it.
        tv_startService.setClickable(false);

        tv_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                finish();
            }
        });

        // Closes the popup, opens the "/device/store" route and finishes this activity.
        iv_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                ARouter.getInstance().build("/device/store").navigation();
                finish();
            }
        });

        //延迟显示
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 500 ms later and only if the popup is not already showing; data goes to the
                // adapter only after showAtLocation succeeded, with position -1 meaning no single
                // row is highlighted. Exceptions from showing are printed and swallowed.
                if (popupWindow != null && !popupWindow.isShowing()) {
                    try {
                        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
                        if (list != null && list.size() != 0) {
                            if (popupWindow.isShowing()) {
                                mAdapter.setDatas(list, -1, isMoreSelect);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 500);
    }

    /**
     * Sends the business order code with either one uid or a comma-separated uid list and state
     * true. On error it closes the popup, finishes and shows the pairing-failed message; on
     * success it moves on to updateDeviceCloud.
     */
    private void startService(String businessOrderCode, String did, boolean state) {
        showLoading();
        cloudService.setPayDeviceBind(businessOrderCode, did, state).observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(getScopeProvider())).subscribe(new BaseObserver() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                dismissLoading();
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                finish();
                Toast.makeText(PayResultActivity.this, R.string.pairing_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(Object o) {
                // Assumes setPayDeviceBind emits a String; the value itself is not used.
                onServiceStarted((String) o);
            }

            private void onServiceStarted(String result) {
                dismissLoading();
                updateDeviceCloud();
            }
        });
    }

    /**
     * Refreshes cloud device info after a successful bind. Error and success both hide loading,
     * close the popup, finish the activity and show the binding-success message; the returned list
     * is not read.
     */
    private void updateDeviceCloud() {
        showLoading();
        CloudManager.getInstance().queryCloudDeviceInfo().observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(getScopeProvider())).subscribe(new BaseObserver() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                dismissLoading();
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                finish();
                Toast.makeText(PayResultActivity.this, R.string.baby_binding_success, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(Object o) {
                onDeviceCloudUpdated((List<CloudDeviceInfo>) o);
            }

            private void onDeviceCloudUpdated(List<CloudDeviceInfo> cloudDeviceInfoList) {
                dismissLoading();
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                finish();
                Toast.makeText(PayResultActivity.this, R.string.baby_binding_success, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same request and same outcomes as updateDeviceCloud.
     */
    private void updateDeviceCloud2() {
        showLoading();
        CloudManager.getInstance().queryCloudDeviceInfo().observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(getScopeProvider())).subscribe(new BaseObserver() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                dismissLoading();
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                finish();
                Toast.makeText(PayResultActivity.this, R.string.baby_binding_success, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(Object o) {
                onDeviceCloudUpdated((List<CloudDeviceInfo>) o);
            }

            private void onDeviceCloudUpdated(List<CloudDeviceInfo> cloudDeviceInfoList) {
                dismissLoading();
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                finish();
                Toast.makeText(PayResultActivity.this, R.string.baby_binding_success, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Handles row taps. Each tap recomputes isMoreSelect and businessOrderCode from mServiceInfos
     * and stores the tapped row's uid in did before choosing the single- or multi-select path.
     */
    class DeviceItemClickListener implements PayResultDeviceListAdapter.OnItemClickListener {
        @Override
        public void onItemClick(int position) {
            if (deviceList == null || deviceList.size() == 0) {
                return;
            }
            isMoreSelect = isMoreSelect(mServiceInfos);
            businessOrderCode = getBusinessOrderCode(mServiceInfos);

            did = deviceList.get(position).getContent();

            // Single select: the tapped position is handed to the adapter as the highlighted row,
            // enabled is reset so only level-1 rows are on, and the label shows 1 of 1.
            if (!isMoreSelect) {//单选

                tv_startService.setClickable(true);
                tv_startService.setBackgroundResource(R.drawable.btn_pay_result_bg);
                mPosition = position;
                for (int i = 0; i < deviceList.size(); i++) {
                    if (deviceList.get(i).getLevel() == 1) {
                        deviceList.get(i).setEnabled(true);
                    } else {
                        deviceList.get(i).setEnabled(false);
                    }
                }
                mAdapter.setDatas(deviceList, mPosition, false);
                tv_selectDevice.setText(getString(R.string.pay_result_select_device_text, "1", "1"));
            } else {
                //多选绑定
                if (deviceList.get(position).isSelected()) {
                    deviceList.get(position).setSelected(false);
                    if (deviceList.get(position).isEnabled()) {
                        deviceList.get(position).setLevel(1);
                    } else {
                        deviceList.get(position).setLevel(0);
                    }
                    getDidList(deviceList.get(position).getContent(), false);
                } else {
                    // More than three chosen means four are already picked, so a fifth is refused
                    // with a toast, matching the limit of 4 shown in the label.
                    if (didList != null && didList.size() > 3) {
                        Toast.makeText(mContext, getString(R.string.pay_result_over_the_limit), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    deviceList.get(position).setSelected(true);
                    if (deviceList.get(position).getLevel() == 1) {
                        deviceList.get(position).setEnabled(true);
                    } else {
                        deviceList.get(position).setEnabled(false);
                    }
                    // Level 2 marks a row as chosen; its earlier level is kept in enabled until
                    // deselection.
                    deviceList.get(position).setLevel(2);
                    getDidList(deviceList.get(position).getContent(), true);
                }
                mAdapter.setDatas(deviceList, -1, true);

                //获取下一步按钮状态
                if (didList != null && didList.size() > 0) {
                    tv_startService.setClickable(true);
                    tv_startService.setBackgroundResource(R.drawable.btn_pay_result_bg);
                } else {
                    tv_startService.setClickable(false);
                    tv_startService.setBackgroundResource(R.drawable.btn_pay_result_bg_nor);
                }
                // Shows how many uids are chosen out of the fixed multi-select limit of 4.
                tv_selectDevice.setText(getString(R.string.pay_result_select_device_text, String.valueOf(didList.size()), "4"));
            }
            // Runs for both paths, after the adapter has been given the updated rows.
            mAdapter.notifyDataSetChanged();
        }
    }

}
