/*
 * Lets the user choose which cameras are bound to one cloud subscription order, which arrives as
 * the "chooseOrder" intent extra. onCreate reads the order, seeds the set of uids bound to it,
 * builds the header, the camera list and the remaining-time ring. onResume rebuilds the selection
 * from CloudManager's per-device status. The adapter greys out cameras that cannot join this order
 * and toggles selection within the order's device cap. Save asks for confirmation, and requestData
 * then sends the selected uids, refreshes device data and resets the baseline. The Save button is
 * shown only while the working selection differs from that baseline.
 */
package com.syvolin.cloud.newCloud.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.uber.autodispose.AutoDispose;
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter;
import com.syvolin.base.bean.BaseObserver;
import com.syvolin.base.bean.CloudServiceStatus;
import com.syvolin.base.bean.DeviceFeature;
import com.syvolin.base.bean.DeviceInfo2;
import com.syvolin.base.util.DateUtil2;
import com.syvolin.base.util.ScreenUtil2;
import com.syvolin.base.ui.CustomViewDialogFragment;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.view.GridSpacingItemDecoration;
import com.syvolin.base.view.RoundProgressBar;
import com.syvolin.cloud.R;
import com.syvolin.cloud.config.ParamsConst;
import com.syvolin.cloud.newCloud.CloudActivityHelper;
import com.syvolin.cloud.newCloud.CloudEnvironment;
import com.syvolin.cloud.newCloud.bean.CloudDeviceInfo;
import com.syvolin.cloud.newCloud.bean.ServiceInfo;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.cloud.newCloud.http.CloudService;
import com.syvolin.cloud.newCloud.viewmodel.CloudDeviceViewModel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 实现订阅管理的功能
 */
public class CloudManagementServiceManageActivity extends SimpleBarRootActivity {

    /**
     * Style codes for the camera list. mCurrentLayoutStyle picks the item layout in
     * onCreateViewHolder and the item background in onBindViewData, and changeLayoutStyle flips
     * it.
     */
    public static final int LAYOUT_STYLE_LINEAR = 1;
    public static final int LAYOUT_STYLE_GRID = 2;
    private int mCurrentLayoutStyle = LAYOUT_STYLE_LINEAR;

    /**
     * The order being managed, read from the intent in onCreate. It is dereferenced by binding,
     * clicks, initUI and fillCloudProgress, so it must be set before any of them run.
     */
    private ServiceInfo mCloudOrderInfo;

    /**
     * Cameras shown in the list and the adapter's item count. It is filled once in initUI from the
     * view model's camera list.
     */
    private List<DeviceInfo2> deviceInfoList = new ArrayList<>();

    /**
     * Working selection of uids. Item taps toggle it, adding stays within getDeviceMaxCnt, and it
     * is the set sent to the server on save.
     */
    protected Set<String> mSelectedUidMap = new HashSet<>();
    /**
     * Selection as last loaded by initCameraList. checkSelectedChanged compares it with
     * mSelectedUidMap to decide whether Save is shown.
     */
    private Set<String> mLastSelectedUidMap = new HashSet<>();
    /**
     * Uids bound to this order: first from the order's uid list, then replaced by the saved
     * selection after a successful request. A device that is in service but missing from this set
     * is treated as used by another order.
     */
    private Set<String> mCurrentOrderUidDevicesList = new HashSet<>();

    /**
     * Kept so that switching back to the linear style removes the same decoration instance that
     * the grid switch added.
     */
    private GridSpacingItemDecoration mItemDecoration;

    private TextView mSelectNumTitleTv;
    private TextView tvSave;


    private RecyclerView mRecyclerView;

    /**
     * Injected by CloudActivityHelper.inject in onCreate and used only by requestData.
     */
    @Inject
    CloudService cloudService;


    /**
     * The layout id given here is not what decides the item view: onCreateViewHolder inflates the
     * list or grid item according to mCurrentLayoutStyle.
     */
    BaseRecyclerAdapter mAdapter = new BaseRecyclerAdapter(R.layout.cl_item_service_manage_camera_list) {
        @Override
        public int getItemCount() {
            return deviceInfoList.size();
        }

        @Override
        public void onBindViewData(AntsViewHolder holder, int position) {
            // Linear rows have no background, while grid cells get the rounded-corner drawable.
            holder.itemView.setBackgroundResource(mCurrentLayoutStyle == LAYOUT_STYLE_LINEAR ? 0 : R.drawable.bg_round_corners);
            DeviceInfo2 device = deviceInfoList.get(position);
            holder.getImageView(R.id.iv_camera).setImageResource(device == null ?
                    R.drawable.choose_camera_type_g1 : device.getDeviceIconRes());
            holder.getTextView(R.id.tv_camera_name).setText(device == null ? getString(R.string.system_camera) : device.getNickName());
            ImageView mSelectedIv = holder.getImageView(R.id.iv_in_service);

            // The icon mirrors the working set, so rebinding after initCameraList or a style
            // switch restores each tick.
            mSelectedIv.setSelected(mSelectedUidMap.contains(device.getUid()));
            // Captured once per bind. The click listener below reuses this value, so a tap judges
            // the device by its status at bind time.
            CloudServiceStatus cloudServiceStatus = CloudManager.getInstance().getDeviceCloudInfo(device.getUid());

            TextView tv_cloud_state_using = (TextView) holder.getView(R.id.tv_cloud_state_using);
            // An empty listener makes the mask take taps that land on it.
            holder.getView(R.id.mask).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // Flavours other than neutral and YISMART judge "used by another order" only from the
            // device's cloud status.
            if(CloudEnvironment.getAppFlavor() != ParamsConst.INSTANCE.getNEUTRAL()
                    && !CloudEnvironment.getAppFlavor().equals(ParamsConst.INSTANCE.getYISMART())
            ){
                boolean inService = cloudServiceStatus != null && cloudServiceStatus.isInService();
                // A device counts as taken by another order when it is in service but not bound to
                // this one. For example, a camera in service whose uid is absent from
                // mCurrentOrderUidDevicesList gets the "in use" label and a disabled icon.
                boolean isOtherOrderUsed = !mCurrentOrderUidDevicesList.contains(device.getUid()) && inService;

                // The mask is hidden only when three things hold: the device supports cloud, it is
                // not used elsewhere, and it is not a battery-only camera under an all-day order.
                // A battery-only camera viewed under an all-day order is therefore always masked.
                holder.getView(R.id.mask).setVisibility(
                        (device.isSupportFeature(DeviceFeature.cloudSupport) && !isOtherOrderUsed &&
                                (!device.isSupportFeature(DeviceFeature.batteryOnly) || !mCloudOrderInfo.isSupportAllDay())) ? View.GONE : View.VISIBLE);
                holder.getView(R.id.tv_4g_tip).setVisibility(View.GONE);
                if(!device.isSupportFeature(DeviceFeature.cloudSupport)) {
                    holder.getTextView(R.id.tv_4g_tip).setText("（" + getString(R.string.cloud_subscription_unsupported4G) + "）");
                    holder.getView(R.id.tv_4g_tip).setVisibility(View.VISIBLE);
                }

                // The icon is enabled only for cloud-capable devices that are free for this order.
                // The battery-only case is still refused by the tap handler.
                mSelectedIv.setEnabled(!isOtherOrderUsed && device.isSupportFeature(DeviceFeature.cloudSupport) );
                tv_cloud_state_using.setVisibility(isOtherOrderUsed ? View.VISIBLE : View.GONE);
            }else {
                // Neutral and YISMART flavours also consult the per-device ServiceInfo from
                // CloudManager.getServiceInfo, and the rule depends on the kind of order.
                boolean inService = cloudServiceStatus != null && cloudServiceStatus.isInService();
                boolean inServiceMyTeam = mCurrentOrderUidDevicesList.contains(device.getUid());
                boolean isOtherOrderUsed = false;
                // Face-service order: the device counts as taken only if its ServiceInfo is in
                // service and it is not bound here; the plain cloud status is ignored.
                if(mCloudOrderInfo.isFaceService()){
                    ServiceInfo cloudServiceStatusMyTeam = CloudManager.getInstance().getServiceInfo(device.getUid());
                    //是否在订阅中
                    inServiceMyTeam = mCurrentOrderUidDevicesList.contains(device.getUid());
                    if(!inServiceMyTeam && cloudServiceStatusMyTeam != null && cloudServiceStatusMyTeam.isInService()){
                        isOtherOrderUsed = true;
                    }
                }else if(mCloudOrderInfo.isFaceCloudService()){
                    ServiceInfo cloudServiceStatusMyTeam = CloudManager.getInstance().getServiceInfo(device.getUid());
                    if(!inServiceMyTeam &&( inService || (cloudServiceStatusMyTeam != null && cloudServiceStatusMyTeam.isInService())) ){
                        isOtherOrderUsed = true;
                    }
                }else {
                    // Plain cloud order: same rule as the other flavours.
                    isOtherOrderUsed = !inServiceMyTeam && inService;
                }

                // Same mask rule as above, plus the mask is also shown when a face-service order
                // meets a camera without face detection.
                holder.getView(R.id.mask).setVisibility(
                        ((mCloudOrderInfo.isFaceService() && !device.isSupportFeature(DeviceFeature.faceDetectionSupport)) || !(device.isSupportFeature(DeviceFeature.cloudSupport) && !isOtherOrderUsed &&
                                (!device.isSupportFeature(DeviceFeature.batteryOnly) || !mCloudOrderInfo.isSupportAllDay()))) ? View.VISIBLE : View.GONE);

                holder.getView(R.id.tv_4g_tip).setVisibility(View.GONE);
                // The face-detection hint takes precedence over the "unsupported" hint, so at most
                // one text is written into tv_4g_tip.
                if(mCloudOrderInfo.isFaceService() && !device.isSupportFeature(DeviceFeature.faceDetectionSupport)) {
                    holder.getTextView(R.id.tv_4g_tip).setText("（" + getString(R.string.cloud_setting_hint) + "）");
                    holder.getView(R.id.tv_4g_tip).setVisibility(View.VISIBLE);
                }else if( !device.isSupportFeature(DeviceFeature.cloudSupport) ) {
                    holder.getTextView(R.id.tv_4g_tip).setText("（" + getString(R.string.cloud_subscription_unsupported4G) + "）");
                    holder.getView(R.id.tv_4g_tip).setVisibility(View.VISIBLE);
                }

                mSelectedIv.setEnabled(!isOtherOrderUsed && device.isSupportFeature(DeviceFeature.cloudSupport) );
                tv_cloud_state_using.setVisibility(isOtherOrderUsed ? View.VISIBLE : View.GONE);
            }

            // 在线状态
            if(tv_cloud_state_using.getVisibility() == View.GONE) {
                if (!device.isOnline()) {
                    holder.getView(R.id.tvOffline).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.tvOffline).setVisibility(View.GONE);
                }
            }else {
                holder.getView(R.id.tvOffline).setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Eligibility is recomputed on tap with the same flavour-specific rules as
                    // binding, starting from the status captured at bind time.
                    boolean inService = cloudServiceStatus != null && cloudServiceStatus.isInService();
                    boolean isOtherOrderUsed = !mCurrentOrderUidDevicesList.contains(device.getUid()) && inService;
                    if(CloudEnvironment.getAppFlavor() == ParamsConst.INSTANCE.getNEUTRAL()
                            ||CloudEnvironment.getAppFlavor().equals(ParamsConst.INSTANCE.getYISMART())
                    ){
                        if(mCloudOrderInfo.isFaceService()){
                            ServiceInfo cloudServiceStatusMyTeam = CloudManager.getInstance().getServiceInfo(device.getUid());
                            //是否在订阅中
                            boolean inServiceMyTeam = mCurrentOrderUidDevicesList.contains(device.getUid());
                            if(!inServiceMyTeam && cloudServiceStatusMyTeam != null && cloudServiceStatusMyTeam.isInService()){
                                isOtherOrderUsed = true;
                            }
                        }else if(mCloudOrderInfo.isFaceCloudService()){
                            ServiceInfo cloudServiceStatusMyTeam = CloudManager.getInstance().getServiceInfo(device.getUid());
                            //是否在订阅中
                            boolean inServiceMyTeam = mCurrentOrderUidDevicesList.contains(device.getUid());
                            if(!inServiceMyTeam &&( inService || (cloudServiceStatusMyTeam != null && cloudServiceStatusMyTeam.isInService())) ){
                                isOtherOrderUsed = true;
                            }
                        }
                        else {
                            //是否在订阅中
                            boolean inServiceMyTeam = mCurrentOrderUidDevicesList.contains(device.getUid());
                            isOtherOrderUsed = !inServiceMyTeam && inService;
                        }
                    }

                    // Taps are ignored for devices without cloud support, devices used by another
                    // order, and battery-only cameras under an all-day order.
                    if (!device.isSupportFeature(DeviceFeature.cloudSupport) || isOtherOrderUsed
                            || (device.isSupportFeature(DeviceFeature.batteryOnly) && mCloudOrderInfo.isSupportAllDay())) {
                        return;
                    }
                    // The icon is flipped first, and its new state then decides whether the uid is
                    // added or removed.
                    mSelectedIv.setSelected(!mSelectedIv.isSelected());
                    if (mSelectedIv.isSelected()) {
                        // Adding is refused when it would pass the order's cap. With a cap of 2
                        // and two already selected, 2 + 1 > 2, so the icon is flipped back and a
                        // warning is shown.
                        if ((mSelectedUidMap.size() + 1) > mCloudOrderInfo.getDeviceMaxCnt()) {
                            mSelectedIv.setSelected(!mSelectedIv.isSelected());
                            showMaxNumDeviceWarnDialog();
                        } else {
                            mSelectedUidMap.add(device.getUid());
                            // Devices with the powerSupplyType feature get an information dialog
                            // under an all-day order. Both buttons do nothing, so the device stays
                            // selected.
                            if (device.isSupportFeature(DeviceFeature.powerSupplyType) && mCloudOrderInfo.isSupportAllDay()) {
                                getHelper().showDialog(getString(R.string.cloud_service_cvr_manage_pop_w101_title),
                                        getString(R.string.cloud_service_cvr_manage_pop_w101_content), null,
                                        getString(R.string.system_confirm2), false, new DialogButtonListener() {
                                            @Override
                                            public void onLeftClick(SimpleDialogFragment fragment) {

                                            }

                                            @Override
                                            public void onRightClick(SimpleDialogFragment fragment) {

                                            }
                                        });
                            }
                        }
                    } else {
                        mSelectedUidMap.remove(device.getUid());
                    }

                    // The counter title is refreshed first, then the Save button visibility is
                    // recomputed against the baseline.
                    updateSelectedNumTitle();
                    checkSelectedChanged();
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType is ignored and the layout follows the current style, which is why
            // changeLayoutStyle sets the adapter again to get fresh holders.
            int itemLayoutId = mCurrentLayoutStyle == LAYOUT_STYLE_LINEAR ? R.layout.cl_item_service_manage_camera_list
                    : R.layout.cl_item_service_manage_camera_grid;
            View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
            return new AntsViewHolder(view);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cl_activity_cloud_management_service_manage);
        setTitle(R.string.cloud_manage);
        // Injection must happen before requestData can use cloudService.
        CloudActivityHelper.inject(this);

        // The extra is required here, since mCloudOrderInfo is dereferenced right away. A null uid
        // list is tolerated by updateManagerDetailList.
        mCloudOrderInfo = (ServiceInfo) getIntent().getSerializableExtra("chooseOrder");
        updateManagerDetailList(mCloudOrderInfo.getUidList());

        // initUI assigns the views and fills deviceInfoList, which onResume relies on, so it has
        // to run in onCreate.
        initUI();
        fillCloudProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume reloads the selection from CloudManager, discarding any unsaved toggles.
        initCameraList();
        updateSelectedNumTitle();
    }

    @Override
    public void onMenuItemClick(View itemTitle) {
        super.onMenuItemClick(itemTitle);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.iv_switch) {
            changeLayoutStyle();
        } else if (view.getId() == R.id.tv_save) {
            // Nothing is sent when there was and is no selection at all; otherwise the user must
            // confirm before saving.
            if (mSelectedUidMap.isEmpty() && mLastSelectedUidMap.isEmpty()) {
                return;
            }

            showSaveWarnDialog();
        }
    }

    /**
     * Toggles between the list and a 3-column grid. Both layout managers refuse vertical
     * scrolling, so the RecyclerView does not scroll on its own.
     */
    private void changeLayoutStyle() {
        if (mCurrentLayoutStyle == LAYOUT_STYLE_LINEAR) {
            findView(R.id.rl_switch_root).setBackgroundResource(0);
            findView(R.id.rl_switch).setBackgroundResource(R.drawable.bg_round_corners);
            mCurrentLayoutStyle = LAYOUT_STYLE_GRID;
            mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            // Three columns with 10dp spacing converted to pixels, without edge spacing.
            mItemDecoration = new GridSpacingItemDecoration(3, ScreenUtil2.dip2px(10, this), false);
            mRecyclerView.addItemDecoration(mItemDecoration);
        } else {
            findView(R.id.rl_switch).setBackgroundResource(0);
            findView(R.id.rl_switch_root).setBackgroundResource(R.drawable.bg_round_corners);
            mCurrentLayoutStyle = LAYOUT_STYLE_LINEAR;

            mRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            mRecyclerView.removeItemDecoration(mItemDecoration);
        }

        // Setting the adapter again drops the existing holders, so onCreateViewHolder inflates
        // items in the new style.
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Shows the selected count against the order's cap.
     */
    private void updateSelectedNumTitle() {
        mSelectNumTitleTv.setText(getString(R.string.cloud_selected_camera_in_service_num_title,
                mSelectedUidMap.size(), mCloudOrderInfo.getDeviceMaxCnt()));
    }

    private void checkSelectedChanged() {
        // Menu items are cleared each time before the Save button state is set.
        removeAllMenu();
        // The save button is shown only while the selection differs from the loaded
        // state, and hidden otherwise.
        if (!mSelectedUidMap.equals(mLastSelectedUidMap)) {
            tvSave.setVisibility(View.VISIBLE);
        } else {
            tvSave.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the working selection to the server as the order's bound devices, then refreshes
     * device data before the UI updates.
     */
    private void requestData() {
        showLoading();
        StringBuilder uids = new StringBuilder();
        // Joins uids with commas and trims the trailing comma: {a, b} gives "a,b" in HashSet
        // order. An empty selection sends an empty string.
        for (String uid : mSelectedUidMap) {
            uids.append(uid).append(",");
        }
        if (uids.length() > 0) {
            uids.deleteCharAt(uids.length() - 1);
        }
        // After the binding call, queryCloudDeviceInfo is reduced from an empty list keeping only
        // the latest emission. onNext therefore fires only once that refresh completes, so
        // initCameraList reads updated statuses.
        cloudService.setDeviceBind(mCloudOrderInfo.getBusinessOrderCode(), uids.toString(), true)
                //修改订阅绑定关系之后，触发刷新device数据
                .flatMapSingle(resultInfoList -> CloudManager.getInstance().queryCloudDeviceInfo().reduce(Collections.<CloudDeviceInfo>emptyList(), (v1, v2) -> v2))
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(new BaseObserver<Object>() {

                    // On failure the selection is left as is, so the user can retry.
                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        dismissLoading();
                        getHelper().showToast(R.string.cloud_subscription_manager_modify_device_fail);
                    }

                    @Override
                    public void onNext(Object resultInfo) {
                        // The caller receives RESULT_OK, and the bound set becomes the saved
                        // selection.
                        setResult(RESULT_OK);
                        getHelper().showToast(R.string.cloud_subscription_manager_modify_device_success);
                        updateManagerDetailList(mSelectedUidMap);
                        // Each selected device known to the view model is asked to sync from the
                        // server.
                        for (String uid : mSelectedUidMap) {
                            DeviceInfo2 deviceInfo = CloudDeviceViewModel.getInstance().getDeviceByUid(uid);
                            if (deviceInfo != null) {
                                deviceInfo.triggerCameraSyncFromServer();
                            }
                        }
                        // Rebuilding both sets from the refreshed status makes them equal, so Save
                        // is hidden again.
                        initCameraList();
                        checkSelectedChanged();

                        // The loading indicator is dismissed through requestSuccess, a protected
                        // hook.
                        requestSuccess();
                    }
                });
    }


    /**
     * Shows the share of the service period still remaining as a ring and a percentage. It stays 0
     * when the order is not in service or the period has zero length. For example, start 0, end
     * 1000 and now 250 give (1000 - 250) * 100 / 1000 = 75, shown as "75%".
     */
    private void fillCloudProgress() {
        long progress = 0;
        if (mCloudOrderInfo.isInService() && (mCloudOrderInfo.getEndTime() - mCloudOrderInfo.getStartTime() != 0)) {
            progress = (mCloudOrderInfo.getEndTime() -
                    System.currentTimeMillis()) * 100 / (mCloudOrderInfo.getEndTime() - mCloudOrderInfo.getStartTime());
        }
        String text = "";
        // The division is integral, so progress is already a whole number. A period that has ended
        // gives a negative value, which falls to the else branch and shows "0%".
        if (progress > 1) {
            text = "" + Long.valueOf(progress).intValue();
        } else if (progress > 0) {
            BigDecimal b = new BigDecimal(progress);
            progress = b.setScale(1, BigDecimal.ROUND_DOWN).longValue();
            text = "" + progress;
        } else {
            progress = 0;
            text = "0";
        }
        text += "%";

        RoundProgressBar roundProgressBar = ((RoundProgressBar) findView(R.id.rpb));
        // At 15% or less, the ring and text take the color_FF910C resource; above it, they take
        // the manage colour.
        if (progress <= 15) {
            ((RoundProgressBar) findView(R.id.rpb)).setCircleProgressColor(getResources().getColor(R.color.color_FF910C));
            ((TextView) findView(R.id.tv_progress)).setTextColor(getResources().getColor(R.color.color_FF910C));
        } else {
            ((RoundProgressBar) findView(R.id.rpb)).setCircleProgressColor(getResources().getColor(R.color.color_cloud_manage));
            ((TextView) findView(R.id.tv_progress)).setTextColor(getResources().getColor(R.color.color_cloud_manage));
        }
        roundProgressBar.setProgress(Long.valueOf(progress).intValue());

        SpannableString spannableString = new SpannableString(text);
        // Only the final "%" character is sized to 8dp; the number keeps the TextView's size.
        spannableString.setSpan(new AbsoluteSizeSpan(8, true), spannableString.length() - 1, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ((TextView) findView(R.id.tv_progress)).setText(spannableString);
    }

    /**
     * Rebuilds the selection and the baseline together, so they start equal and Save stays hidden
     * until a tap changes something.
     */
    private void initCameraList() {
        mSelectedUidMap.clear();
        mLastSelectedUidMap.clear();
        for (DeviceInfo2 deviceInfo : deviceInfoList) {
            CloudServiceStatus cloudServiceStatus = CloudManager.getInstance().getDeviceCloudInfo(deviceInfo.getUid());
            // A device counts as selected when its cloud status carries this order's business
            // order code and is in service.
            if (cloudServiceStatus != null && mCloudOrderInfo.getBusinessOrderCode().equals(cloudServiceStatus.businessOrderCode())
                    && cloudServiceStatus.isInService()) {
                mSelectedUidMap.add(deviceInfo.getUid());
                mLastSelectedUidMap.add(deviceInfo.getUid());
            }
            // Neutral and YISMART also count a device whose ServiceInfo is in service, without
            // matching the order code.
            if(CloudEnvironment.getAppFlavor() == ParamsConst.INSTANCE.getNEUTRAL()
                    ||CloudEnvironment.getAppFlavor().equals(ParamsConst.INSTANCE.getYISMART())
            ) {
                ServiceInfo cloudServiceStatusMyTeam = CloudManager.getInstance().getServiceInfo(deviceInfo.getUid());
                if(cloudServiceStatusMyTeam != null && cloudServiceStatusMyTeam.isInService()){
                    mSelectedUidMap.add(deviceInfo.getUid());
                    mLastSelectedUidMap.add(deviceInfo.getUid());
                }
            }
        }
        // Rebinding all rows applies the new selection to the icons.
        mAdapter.notifyDataSetChanged();
    }

    private void initUI() {
        ((TextView) findView(R.id.tv_cloud_order_title)).setText(getCloudServiceTypeNoTime(this,
                mCloudOrderInfo.getSubtype()));
        ((TextView) findView(R.id.tv_expire_time)).setText(getString(R.string.cloud_expire_date,
                DateUtil2.formatMonthDayYearTime(mCloudOrderInfo.getEndTime())));

        // These views are used later by updateSelectedNumTitle, checkSelectedChanged and onClick.
        mSelectNumTitleTv = (TextView) findView(R.id.tv_service_list_num_title);
        tvSave = (TextView) findView(R.id.tv_save);
        findView(R.id.iv_switch).setOnClickListener(this);
        tvSave.setOnClickListener(this);

        mRecyclerView = (RecyclerView) findView(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Nested scrolling is disabled and the layout managers do not scroll, so the list does not
        // scroll itself.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setHasFixedSize(true);

        // A snapshot of the view model's camera list taken at creation. onResume does not refresh
        // it.
        deviceInfoList.clear();
        deviceInfoList.addAll(CloudDeviceViewModel.getInstance().getMyCameraList());
        mRecyclerView.setAdapter(mAdapter);

        // The CVR tip appears for an all-day order if at least one camera has the powerSupplyType
        // feature.
        if(mCloudOrderInfo.isSupportAllDay()) {
            for (DeviceInfo2 deviceInfo2 : deviceInfoList) {
                if(deviceInfo2.isSupportFeature(DeviceFeature.powerSupplyType)){
                    findView(R.id.tvCvrTip).setVisibility(View.VISIBLE);
                    break;
                }
            }
        }

        // The general tip is hidden for neutral and YISMART flavours.
        if(ParamsConst.INSTANCE.getNEUTRAL().equals(CloudEnvironment.getAppFlavor())
                ||CloudEnvironment.getAppFlavor().equals(ParamsConst.INSTANCE.getYISMART())
        ){
            findView(R.id.tvTip).setVisibility(View.GONE);
        }
    }


    private void showMaxNumDeviceWarnDialog() {
        getHelper()
                .showMessage(R.string.camera_max_num_device_warn);
    }

    /**
     * Confirmation before saving: the right button calls requestData, while the left button has no
     * action of its own.
     */
    private void showSaveWarnDialog() {
        CustomViewDialogFragment.newInstance()
                .setContentViewRes(R.layout.cl_dialog_save_subscription_management_layout)
                .setDismissDialog(true)
                .setLeftBtnId(R.id.btnAntsDialogLeft)
                .setRightBtnId(R.id.btnAntsDialogRight)
                .setDialogClickListener(new CustomViewDialogFragment.DialogClickListener() {
                    @Override
                    public void onLeftClick(DialogFragment fragment) {

                    }

                    @Override
                    public void onRightClick(DialogFragment fragment) {
                        requestData(); // 保存
                    }
                })
                .show(getSupportFragmentManager());
    }

    /**
     * Replaces the bound-uid set with the given collection; null leaves it empty.
     */
    private void updateManagerDetailList(Collection<String> list) {
        mCurrentOrderUidDevicesList.clear();
        if(list != null) {
            mCurrentOrderUidDevicesList.addAll(list);
        }
    }

    protected void requestSuccess(){
        dismissLoading();
    }

    /**
     * Builds the order title: the face-service or face-cloud name when the order is one of those,
     * otherwise the type number, a dash and the loop-recording text. For example, type 7 gives
     * "7-" followed by that text.
     */
    public String getCloudServiceTypeNoTime(Context context, int type) {
        if (mCloudOrderInfo != null) {
            if (mCloudOrderInfo.isFaceService())
                return context.getString(R.string.cloud_myCloud_AIfacedetection);
            else if (mCloudOrderInfo.isFaceCloudService())
                return context.getString(R.string.cloud_myCloud_AIfacedetectionCloud);
            else
                return (new StringBuffer())
                        .append(type)
                        .append("-")
                        .append(context.getString(R.string.cloud_subscription_record_loop_fuction)).toString();
        } else {
            return (new StringBuffer())
                    .append(type)
                    .append("-")
                    .append(context.getString(R.string.cloud_subscription_record_loop_fuction)).toString();
        }

    }


}
