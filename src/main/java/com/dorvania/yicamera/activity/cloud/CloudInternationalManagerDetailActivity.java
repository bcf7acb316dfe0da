/*
 * Shows one cloud-storage order: the cameras bound to it, with controls to add cameras, remove
 * checked ones, and cancel the subscription. The order arrives as a serialized intent extra. Its
 * comma-separated device ids become the parallel deviceList and checkedList, which a ListView
 * adapter renders. Adding goes through a bottom popup that tracks selectedDeviceCount against the
 * order's deviceLimit. Both adding and removing call CloudOrderRepository.bindOrderDevices with
 * the complete device list the order should keep, then rebuild the local lists from those same
 * strings. After a cancellation, the screen either finishes or shows a one-time latest-package
 * popup, which is keyed per user account in preferences.
 */
package com.dorvania.yicamera.activity.cloud;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.adapter.ItemClickAdapter;
import com.dorvania.yicamera.base.CloudOrderRepository;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.CloudOrderInfo;
import com.dorvania.yicamera.bean.CloudDeviceInfo;
import com.dorvania.yicamera.bean.CloudStorageInfo;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.OrderDevice;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.config.AppConfig;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.view.CenterTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.syvolin.base.ui.DialogClickListener;
import com.syvolin.base.ui.DialogView;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.base.util.PreferenceHelper;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Is the click listener for the footer row, the buttons and both popups, and the item listener for
 * the device list (edit mode) and the chooser grid. The two onItemClick overloads are told apart
 * by their signatures.
 */
public class CloudInternationalManagerDetailActivity extends SimpleBarRootActivity implements AdapterView.OnItemClickListener, ItemClickAdapter.OnItemClickListener {

    private View bottomView;
    private ListView deviceListView;
    private ManagerDetailAdapter managerAdapter;
    /**
     * True while the title menu reads "finish". Only then are rows checkable and their select
     * icons visible.
     */
    private boolean editMode;
    private Button removeButton;
    private Button cancelButton;
    private CloudOrderInfo orderInfo;
    /**
     * The order's current devices. Index i of deviceList always pairs with index i of checkedList,
     * because setDeviceList and setEditMode rebuild both together.
     */
    private List<OrderDevice> deviceList;
    /**
     * Per-row removal marks, kept the same size as deviceList. After setDeviceList, its size
     * doubles as the device count passed to updateAddDeviceCount.
     */
    private List<Boolean> checkedList;
    private TextView titleText;
    private TextView addDeviceCountText, selectDeviceCountText;
    /**
     * Candidates shown in the add-device popup, replaced each time the popup opens. The chooser
     * adapter reads this field, not a captured copy.
     */
    private List<CloudDeviceInfo> chooseDeviceList;
    private PopupWindow chooseDevicePopup;
    private ItemClickAdapter chooseDeviceAdapter;
    /**
     * Running number of candidates marked selected in the open chooser. It is reset to 0 whenever
     * the chooser is dismissed.
     */
    private int selectedDeviceCount;
    private PopupWindow latestPackagePopup;
    /**
     * -1 means no eligible latest product was loaded, and showLatestPackagePopup then shows
     * nothing.
     */
    private int serviceMonths = -1;
    private double servicePrice;
    /**
     * Read from the intent. When true, a successful cancel decides between the package popup and
     * finishing right away, instead of opening the feedback page.
     */
    private boolean orderHadCancel = false;
    /**
     * Read from the intent. When true, the latest-package popup is never offered after a cancel.
     */
    private boolean orderHadServiceTime7 = false;

    /**
     * Back first leaves edit mode, then closes the chooser popup, and only then leaves the screen.
     * So one press undoes one layer.
     */
    @Override
    public void onBackPressed() {
        if (editMode) {
            editMode = false;
            setEditMode(editMode);
        } else if (chooseDevicePopup != null && chooseDevicePopup.isShowing()) {
            chooseDevicePopup.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Handles every registered click. cancelPopupWindow deliberately continues into
     * closePopWindow, and subscribing also dismisses the package popup, whose dismiss listener
     * finishes this activity.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cancelSubscription:
                showCancelSubscriptionDialog(orderInfo.isFreePayment, orderInfo.deviceIds, orderInfo.orderNo, orderInfo.serviceType);
                break;
            case R.id.removeDevice:
                showRemoveDeviceDialog(orderInfo.orderNo);
                break;
            case R.id.addCloudDeviceLayout:
                // The device list is fetched before the chooser opens. The chooser only opens when
                // the callback reports errorCode 20000; any other code just clears the loading
                // state. The popup then reads its candidates from getChooseDeviceList rather than
                // from the callback's result.
                showLoading();
                CloudOrderRepository.loadCloudDevices(new CloudOrderRepository.ResultCallback<List<CloudDeviceInfo>>() {
                    @Override
                    public void onResult(boolean success, int errorCode, List<CloudDeviceInfo> result) {
                        dismissLoading();
                        if (errorCode == 20000) {
                            showChooseDevicePopup();
                        }
                    }
                });
                break;
            // Confirm button inside the chooser popup.
            case R.id.btnSure:
                checkAndAddDevices(orderInfo.orderNo);
                break;
            case R.id.btnToSubscription:
                StatisticHelper.reportLatestPackageClick(this, true);
                Intent intent = new Intent(this, CloudInternationalChooseProductActivity.class);
                startActivity(intent);
                if (latestPackagePopup != null) latestPackagePopup.dismiss();
                break;
            case R.id.cancelPopupWindow:
                StatisticHelper.reportLatestPackageClick(this, false);
                // falls through: cancelling also closes the popup
            case R.id.closePopWindow:
                if (latestPackagePopup != null) latestPackagePopup.dismiss();
                break;
        }
    }

    /**
     * The title menu item toggles edit mode, and setEditMode swaps the visible controls to match.
     */
    @Override
    public void onMenuItemClick(View view) {
        super.onMenuItemClick(view);
        if (view.getId() == R.id.subscription_manager) {
            editMode = !editMode;
            setEditMode(editMode);
        }
    }

    /**
     * The steps run in a set order. The lists and bottomView must exist before setDeviceList and
     * updateAddDeviceCount use them, and the footer is added before the adapter is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_international_manager_detail);
        setTitle(R.string.cloud_international_subscription_manager_detail_title);
        addTextMenu(R.id.subscription_manager, R.string.cloud_international_subscription_manager_detail_subtitle);
        titleText = findView(R.id.subscription_manager);

        checkedList = new ArrayList<>();
        deviceList = new ArrayList<>();
        deviceListView = findView(R.id.managerListview);
        removeButton = findView(R.id.removeDevice);
        cancelButton = findView(R.id.cancelSubscription);
        bottomView = getLayoutInflater().inflate(R.layout.item_cloud_manager_detail_bottom, null);
        addDeviceCountText = bottomView.findViewById(R.id.addDeviceCountText);

        // Expects the "chooseOrder" extra. Every later step dereferences orderInfo.
        orderInfo = (CloudOrderInfo) getIntent().getSerializableExtra("chooseOrder");
        orderHadCancel = getIntent().getBooleanExtra("cloudOrderHadCancel", false);
        orderHadServiceTime7 = getIntent().getBooleanExtra("CLOUD_ORDER_HAD_SERVICE_TIME7", false);
        // The id string is passed as both uids and names, so each row's name starts as its uid.
        // Rows are labeled through getCameraName in the adapter.
        setDeviceList(orderInfo.deviceIds, orderInfo.deviceIds);
        updateAddDeviceCount(checkedList.size());
        managerAdapter = new ManagerDetailAdapter();
        deviceListView.addFooterView(bottomView);
        deviceListView.setAdapter(managerAdapter);
        removeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        bottomView.setOnClickListener(this);
        TextView serviceTypeText = findView(R.id.serviceType);
        String product = getString(R.string.cloud_international_subscription_order_service);
        // Orders of type 1 get no cancel button and no service prefix. Statuses 3 and 7 keep the
        // button visible but disabled, with the cancelled label.
        if (orderInfo.orderType == 1) {
            cancelButton.setVisibility(View.GONE);
            product = "";
        } else if (orderInfo.status == 3 || orderInfo.status == 7) {
            cancelButton.setEnabled(false);
            cancelButton.setText(R.string.cloud_international_subscription_subscription_cancelled);
        }
        // The label is the optional prefix followed by the repository's text for the type, period
        // and unit.
        product += CloudOrderRepository.getServiceText(this, orderInfo.serviceType, orderInfo.servicePeriod, orderInfo.serviceUnit);
        serviceTypeText.setText(product);

        // Product info is fetched up front only when the feature is on, so the post-cancel popup
        // has months and price ready.
        if (AppConfig.isLatestPackageEnabled()) {
            loadLatestServiceInfo();
        }
    }

    /**
     * Result of the feedback page opened after a cancel with request code 4009. It decides whether
     * to finish or to offer the latest package once.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (4009 == requestCode) {
            boolean hidePackage;
            // With the feature off, the screen closes straight away and no preference is read.
            if (!AppConfig.isLatestPackageEnabled()) {
                finish();
                return;
            }
            User user = UserManager.getInstance().getUser();
            boolean isShow = PreferenceHelper.getInstance().getBoolean("CLOUD_IS_SHOW_LATEST_PACKAGE" + user.getUserAccount());
            // The package is hidden if it was already shown for this account, or the order had the
            // time-7 flag. On RESULT_OK it is also hidden if the page did not ask for it. Example:
            // not shown yet, page returns true, flag false gives hidePackage false, so the popup
            // is offered.
            if (resultCode == RESULT_OK) {
                boolean isNeedShowPackage = data.getBooleanExtra("CLOUD_IS_NEED_SHOW_PACKAGE", false);
                hidePackage = isShow || !isNeedShowPackage || orderHadServiceTime7;
            } else {
                // A cancelled or failed page result has no data to consult, so only the stored
                // flag and the order flag count.
                hidePackage = isShow || orderHadServiceTime7;
            }
            finishAfterCancelDelayed(!hidePackage);
        }

    }

    /**
     * On destroy, the order's original id string is compared with the current device list to
     * decide whether the cloud manager should refresh.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindDevices(orderInfo.deviceIds, deviceList);
    }

    /**
     * Edit-mode row tap. It flips that row's mark in checkedList and redraws.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        boolean isChecked = checkedList.get(position);
        checkedList.remove(position);
        checkedList.add(position, !isChecked);
        managerAdapter.notifyDataSetChanged();

        // After the loop, the remove button is enabled only if some row is checked. The loop stops
        // at the first true; if none is true, the last value written is false.
        for (boolean mCheckedId : checkedList) {
            removeButton.setEnabled(mCheckedId);
            if (mCheckedId) break;
        }
    }

    /**
     * Chooser tap. Devices with serviceState 2 (the state given to devices already in this order)
     * or without cloud support ignore taps.
     */
    @Override
    public void onItemClick(View view, int position) {
        CloudDeviceInfo deviceInfo = chooseDeviceList.get(position);
        if (deviceInfo.serviceState != 2 && deviceInfo.cloudSupported) {
            // With room for several devices, a tap toggles the device and keeps a running count. A
            // new selection is refused once the count plus the devices already in the order
            // reaches the order's limit.
            if (orderInfo.deviceLimit > 1) {
                // Deselecting is always allowed. Example: limit 4, two devices already in the
                // order, two selected: 2 + 2 >= 4, so a third selection is refused with a toast.
                if (!deviceInfo.selected && selectedDeviceCount + deviceList.size() >= orderInfo.deviceLimit) {
                    getHelper().showToast(R.string.cloud_international_subscription_manager_add_device_over);
                    return;
                }
                deviceInfo.selected = !deviceInfo.selected;
                selectedDeviceCount = deviceInfo.selected ? selectedDeviceCount + 1 : selectedDeviceCount - 1;

            } else if (orderInfo.deviceLimit == 1) {
                // With a limit of 1 the chooser acts like a radio group. The tapped device
                // toggles, every other device is cleared, and the count becomes 1 or 0.
                for (int i = 0; i < chooseDeviceList.size(); i++) {
                    if (i == position) {
                        deviceInfo.selected = !deviceInfo.selected;
                        if (deviceInfo.selected) selectedDeviceCount = 1;
                        else selectedDeviceCount = 0;
                    } else {
                        chooseDeviceList.get(i).selected = false;
                    }
                }
            }
            // Keeps the count from going below zero before it is displayed.
            if (selectedDeviceCount < 0) selectedDeviceCount = 0;
            selectDeviceCountText.setText(String.format(getString(R.string.cloud_international_subscription_choose_device_count), selectedDeviceCount));
            chooseDeviceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Enables the add footer while there is room, and shows how many more devices fit. Example:
     * limit 3 with 1 device shows 2 and stays enabled. With 5 devices it shows 0 and is disabled,
     * because the remaining count is clamped at zero.
     */
    private void updateAddDeviceCount(int addedDeviceCount) {
        if (addedDeviceCount < orderInfo.deviceLimit) {
            bottomView.setEnabled(true);
        } else {
            bottomView.setEnabled(false);
        }
        bottomView.setVisibility(View.VISIBLE);
        int addCount = orderInfo.deviceLimit - addedDeviceCount;
        if (addCount < 0) addCount = 0;
        addDeviceCountText.setText(String.format(getString(R.string.cloud_international_subscription_manager_add_device_count), addCount));
    }

    /**
     * Reads only the first product of the first group of the first list. Months and price are
     * stored only when its productType is 7; otherwise serviceMonths stays -1.
     */
    private void loadLatestServiceInfo() {
        showLoading();
        CloudOrderRepository.queryProducts("", "", CloudOrderRepository.getRegion(), new CloudOrderRepository.ResultCallback<List<List<List<CloudStorageInfo>>>>() {
            @Override
            public void onResult(boolean result, int errorCode, List<List<List<CloudStorageInfo>>> data) {
                dismissLoading();
                if (result && !data.isEmpty()) {
                    CloudStorageInfo latestInfo = data.get(0).get(0).get(0);
                    if (latestInfo.productType == 7) {
                        serviceMonths = latestInfo.serviceTime;
                        servicePrice = latestInfo.productPrice;
                    }
                }
            }
        });
    }

    /**
     * Hands the runnable to doInUI with 500 as its delay argument. If showPackage is true, it
     * records that the popup was shown for this account before showing it, so it is offered only
     * once per account. Otherwise the screen finishes.
     */
    private void finishAfterCancelDelayed(final boolean showPackage) {
        doInUI(new Runnable() {
            @Override
            public void run() {
                if (showPackage) {
                    User user = UserManager.getInstance().getUser();
                    PreferenceHelper.getInstance().putBoolean("CLOUD_IS_SHOW_LATEST_PACKAGE" + user.getUserAccount(), true);
                    showLatestPackagePopup();
                } else {
                    finish();
                }
            }
        }, 500);
    }

    /**
     * Does nothing unless the feature is on and months were loaded. The popup is built once and
     * then reused.
     */
    private void showLatestPackagePopup() {
        if (AppConfig.isLatestPackageEnabled() && serviceMonths != -1) {
            if (latestPackagePopup == null) {
                View view = getLayoutInflater().inflate(R.layout.pop_cloud_latest_package, null);
                view.findViewById(R.id.closePopWindow).setOnClickListener(this);
                view.findViewById(R.id.cancelPopupWindow).setOnClickListener(this);
                view.findViewById(R.id.btnToSubscription).setOnClickListener(this);
                CenterTextView popLatestText = view.findViewById(R.id.popLatestText);
                String months;
                // Common lengths of 1, 3, 6 and 12 months use their own labels. Any other value,
                // for example 24, goes into the generic "%d months" style string.
                if (serviceMonths == 1) months = getString(R.string.cloud_service_choose_service_time_month);
                else if (serviceMonths == 3) months = getString(R.string.cloud_service_choose_service_time_quarter);
                else if (serviceMonths == 6) months = getString(R.string.cloud_service_choose_service_time_half_year);
                else if (serviceMonths == 12) months = getString(R.string.cloud_service_choose_service_time_year);
                else months = String.format(getString(R.string.cloud_service_choose_service_times_month), serviceMonths);
                // The price is the currency symbol followed by two decimals. Example: 9.5 becomes
                // "9.50".
                String price = CloudOrderRepository.getCurrencySymbol() + String.format("%.2f", servicePrice);
                popLatestText.setText(String.format(getString(R.string.cloud_international_subscription_latest_package_prompt), months, price));
                latestPackagePopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Every way of closing this popup restores the window's dimming and finishes the
                // activity.
                latestPackagePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        getHelper().setBackgroundAlpha(1.0f, false);
                        finish();
                    }
                });
            }
            // Dims the window behind the popup. The dismiss listener undoes this.
            getHelper().setBackgroundAlpha(0.5f, true);
            latestPackagePopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Asks before cancelling. The same arguments are kept so that a failure can reopen this dialog
     * for a retry.
     */
    private void showCancelSubscriptionDialog(final boolean isFreeService, final String deviceUids, final String orderId, final int serviceType) {
        // in-app purchases cannot be cancelled here
        if (7 == serviceType) {
            getHelper().showAlert(R.string.cloud_international_subscription_iap_cancel_prompt, null);
            return;
        }
        // Free orders get a different warning text in the same dialog.
        int msg = R.string.cloud_international_subscription_cancel_subscription_prompt;
        if (isFreeService) {
            msg = R.string.cloud_international_subscription_cancel_subscription_prompt_free;
        }
        getHelper().showDialog(R.string.cloud_international_subscription_cancel_subscription_prompt_title,
                msg, R.string.cancel, R.string.ok, new DialogClickListener() {
                    @Override
                    public void onDialogLeftBtnClick(DialogView dv) {

                    }

                    @Override
                    public void onDialogRightBtnClick(DialogView dv) {
                        showLoading();
                        CloudOrderRepository.cancelSubscription(deviceUids, orderId, true, new CloudOrderRepository.ResultCallback() {
                            @Override
                            public void onResult(boolean result, int errorCode, Object data) {
                                dismissLoading();
                                if (result) {
                                    CloudManager.getInstance().setNeedRefresh(true);
                                    getHelper().showMessage(R.string.cloud_international_subscription_subscription_cancelled_success);
                                    // For orders with the cancel flag, the popup is offered at
                                    // most once per account, while the feature is on and the order
                                    // lacks the time-7 flag; in every other case the screen
                                    // finishes.
                                    if (orderHadCancel) {
                                        User user = UserManager.getInstance().getUser();
                                        boolean isShow = PreferenceHelper.getInstance().getBoolean("CLOUD_IS_SHOW_LATEST_PACKAGE" + user.getUserAccount());
                                        if (!AppConfig.isLatestPackageEnabled() || isShow || orderHadServiceTime7) {
                                            finish();
                                        } else {
                                            PreferenceHelper.getInstance().putBoolean("CLOUD_IS_SHOW_LATEST_PACKAGE" + user.getUserAccount(), true);
                                            showLatestPackagePopup();
                                        }
                                    } else {
                                        // Otherwise the feedback web page opens with request code
                                        // 4009, and onActivityResult picks up from there.
                                        Intent intent = new Intent();
                                        intent.setClass(CloudInternationalManagerDetailActivity.this, CloudInternationalWebActivity.class);
                                        intent.putExtra("path", "http://www.camera-vendor.example/home/feedback.html");
                                        startActivityForResult(intent, 4009);
                                    }

                                } else {
                                    // On failure, Retry reopens the whole confirmation dialog with
                                    // the same arguments, not just the request.
                                    getHelper().showConfirmDialog(R.string.cloud_international_subscription_subscription_cancelled_fail_prompt,
                                            R.string.cancel, R.string.retry, new DialogClickListener() {
                                                @Override
                                                public void onDialogLeftBtnClick(DialogView dialogView) {
                                                }

                                                @Override
                                                public void onDialogRightBtnClick(DialogView dialogView) {
                                                    showCancelSubscriptionDialog(isFreeService, deviceUids, orderId, serviceType);
                                                }
                                            });
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Builds the candidate list fresh. Devices already in deviceList get serviceState 2 and are
     * made unselectable, so the chooser shows them as in use and ignores taps on them.
     */
    private void showChooseDevicePopup() {
        chooseDeviceList = CloudOrderRepository.getChooseDeviceList(true);
        // devices already in this order are marked as in use
        for (CloudDeviceInfo deviceInfo2 : chooseDeviceList) {
            for (OrderDevice deviceInfo : deviceList) {
                if (deviceInfo.uid.equals(deviceInfo2.uid)) {
                    deviceInfo2.serviceState = 2;
                    deviceInfo2.selectable = false;
                    break;
                }
            }
        }
        // Sorted by CloudDeviceInfo's own ordering after marking, so the order can depend on the
        // marks.
        Collections.sort(chooseDeviceList);
        // The popup and its adapter are created once. Later openings only notify the adapter,
        // which reads the replaced chooseDeviceList field.
        if (chooseDevicePopup == null) {
            View view = getLayoutInflater().inflate(R.layout.pop_cloud_choose_device, null);
            view.findViewById(R.id.btnSure).setOnClickListener(this);
            selectDeviceCountText = view.findViewById(R.id.selectDeviceCountText);
            RecyclerView recyclerView = view.findViewById(com.syvolin.alertui.R.id.recyclerView);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            chooseDeviceAdapter = new ItemClickAdapter(R.layout.item_cloud_choose_device) {
                @Override
                public int getItemCount() {
                    return chooseDeviceList.size();
                }

                @Override
                public void bindItem(ItemClickAdapter.ViewHolder viewHolder, int position) {
                    CloudDeviceInfo deviceInfo = chooseDeviceList.get(position);
                    File file = new File(deviceInfo.imagePath);
                    if (file.exists()) {
                        ImageView deviceIcon = viewHolder.getImageView(R.id.deviceIcon);
                        Glide.with(CloudInternationalManagerDetailActivity.this).asDrawable().load(deviceInfo.imagePath)
                                .thumbnail(0.5f)
                                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.drawable.img_camera_pic_def).centerCrop())
                                .into(deviceIcon);
                    } else {
                        viewHolder.getImageView(R.id.deviceIcon).setImageResource(R.drawable.img_camera_pic_def);
                    }
                    viewHolder.getImageView(R.id.deviceSelectIcon).setSelected(deviceInfo.selected);
                    TextView stateText = viewHolder.getTextView(R.id.deviceStateText);
                    int stateVisibility = View.VISIBLE;
                    // The state label is hidden only for supported devices that are not in use.
                    // Otherwise it shows either "in use" (state 2) or "not supported".
                    if (deviceInfo.cloudSupported && deviceInfo.serviceState != 2) {
                        stateVisibility = View.GONE;
                    } else {
                        stateText.setText(deviceInfo.serviceState == 2 ? R.string.cloud_order_service_using : R.string.cloud_international_subscription_device_no_support);
                    }
                    stateText.setVisibility(stateVisibility);
                    viewHolder.getTextView(R.id.deviceNickname).setText(deviceInfo.nickname);
                }
            };
            // Chooser taps go to the two-argument onItemClick overload of this activity.
            chooseDeviceAdapter.setOnItemClickListener(this);
            recyclerView.setAdapter(chooseDeviceAdapter);

            // The popup spans the full width at the bottom and closes on outside touches. The
            // dismiss listener resets the selection count and removes the dimming.
            chooseDevicePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            chooseDevicePopup.setAnimationStyle(R.style.popAlarmAnimation);
            chooseDevicePopup.setOutsideTouchable(true);
            chooseDevicePopup.setBackgroundDrawable(new BitmapDrawable());
            chooseDevicePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            chooseDevicePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    selectedDeviceCount = 0;
                    getHelper().setBackgroundAlpha(1f, false);
                }
            });
        } else {
            chooseDeviceAdapter.notifyDataSetChanged();
        }
        // Shows the current count each time the popup opens. After any dismissal this is 0.
        selectDeviceCountText.setText(String.format(getString(R.string.cloud_international_subscription_choose_device_count), selectedDeviceCount));
        getHelper().setBackgroundAlpha(0.5f, true);
        // Set just before showing so the popup takes focus while it is open.
        chooseDevicePopup.setFocusable(true);
        chooseDevicePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Builds three strings. The first is every UID (current plus selected). The second is every
     * name. The third is only the newly selected UIDs, which go to the service check.
     */
    private void checkAndAddDevices(final String orderId) {
        if (selectedDeviceCount == 0) {
            getHelper().showToast(R.string.cloud_international_subscription_choose_device_please);
            return;
        }
        StringBuffer deviceUIDBuffer = new StringBuffer();
        StringBuffer deviceNameBuffer = new StringBuffer();
        final StringBuffer addDeviceIdsBuffer = new StringBuffer();
        // Each current device is written with a trailing comma, so the new ids can be appended
        // directly. Example: current a,b plus selected c gives "a,b,c".
        for (OrderDevice deviceCloud : deviceList) {
            deviceUIDBuffer.append(deviceCloud.uid).append(",");
            deviceNameBuffer.append(deviceCloud.name).append(",");
        }
        for (CloudDeviceInfo deviceBind : chooseDeviceList) {
            if (deviceBind.selected) {
                addDeviceIdsBuffer.append(deviceBind.uid).append(",");
                deviceNameBuffer.append(deviceBind.deviceName).append(",");
            }
        }
        // Removes the single trailing comma from each list that is not empty.
        if (addDeviceIdsBuffer.length() > 0) {
            addDeviceIdsBuffer.deleteCharAt(addDeviceIdsBuffer.length() - 1);
        }
        if (deviceNameBuffer.length() > 0) {
            deviceNameBuffer.deleteCharAt(deviceNameBuffer.length() - 1);
        }
        deviceUIDBuffer.append(addDeviceIdsBuffer.toString());
        final String allDeviceUIDs = deviceUIDBuffer.toString();
        final String allDeviceName = deviceNameBuffer.toString();
        showLoading();
        // Only the new devices are checked. An empty result string allows the bind, while a
        // non-empty one is put into the "already active" message and nothing is bound.
        CloudOrderRepository.checkDeviceService(addDeviceIdsBuffer.toString(), new CloudOrderRepository.ResultCallback<String>() {
            @Override
            public void onResult(boolean result, int errorCode, String stringExpire) {
                dismissLoading();
                if (result) {
                    if (TextUtils.isEmpty(stringExpire)) {
                        addDevicesToServer(allDeviceUIDs, allDeviceName, orderId);
                    } else {
                        String message = String.format(getString(R.string.cloud_international_subscription_device_active_prompt), stringExpire);
                        getHelper().showMessageDialog(message, R.string.ok, null);
                    }
                } else {
                    getHelper().showMessage(R.string.request_load_fail);
                }
            }
        });
    }

    /**
     * Splits both strings on commas into fresh rows, each unchecked. Example: uids "a,b" with
     * names "x" gives a/x and b with no name, because the name is set only while nameArray has an
     * entry.
     */
    private void setDeviceList(String uids, String names) {
        // An empty value becomes ",", which String.split turns into an empty array, so the list
        // ends up empty rather than holding one blank row.
        if (TextUtils.isEmpty(uids)) uids = ",";
        if (TextUtils.isEmpty(names)) names = ",";
        String[] uidArray = uids.split(",");
        String[] nameArray = names.split(",");
        deviceList.clear();
        checkedList.clear();
        for (int i = 0; i < uidArray.length; i++) {
            OrderDevice deviceCloud = new OrderDevice();
            deviceCloud.uid = uidArray[i];
            if (i < nameArray.length) deviceCloud.name = nameArray[i];
            deviceList.add(deviceCloud);
            checkedList.add(false);
        }
    }

    /**
     * Sends the full device list, not only the additions. On success it closes the chooser and
     * rebuilds rows and the footer count from the same strings it sent.
     */
    private void addDevicesToServer(final String allDeviceUIDs, final String allDeviceName, String orderId) {
        showLoading();
        CloudOrderRepository.bindOrderDevices(allDeviceUIDs, orderId, new CloudOrderRepository.ResultCallback<Void>() {
            @Override
            public void onResult(boolean result, int errorCode, Void data) {
                dismissLoading();
                if (result) {
                    chooseDevicePopup.dismiss();
                    setDeviceList(allDeviceUIDs, allDeviceName);
                    managerAdapter.notifyDataSetChanged();
                    updateAddDeviceCount(checkedList.size());
                    getHelper().showToast(R.string.cloud_international_subscription_manager_add_device_success);
                } else {
                    getHelper().showToast(R.string.cloud_international_subscription_manager_add_device_fail);
                }
            }
        });
    }

    /**
     * Confirms removal, then binds the order to the devices left unchecked. Example: a,b,c with b
     * checked sends "a,c".
     */
    private void showRemoveDeviceDialog(final String orderId) {
        getHelper().showDialog(R.string.cloud_international_subscription_manager_remove_device_prompt1, R.string.cloud_international_subscription_manager_remove_device_prompt2,
                R.string.cancel, R.string.ok, new DialogClickListener() {
                    @Override
                    public void onDialogLeftBtnClick(DialogView dv) {
                    }

                    @Override
                    public void onDialogRightBtnClick(DialogView dv) {
                        showLoading();
                        // keep only the devices that were not checked for removal
                        StringBuffer deviceUIDBuffer = new StringBuffer();
                        StringBuffer deviceNameBuffer = new StringBuffer();
                        // Relies on checkedList having the same size and order as deviceList.
                        for (int i = 0; i < deviceList.size(); i++) {
                            boolean isChecked = checkedList.get(i);
                            if (!isChecked) {
                                OrderDevice deviceCloud = deviceList.get(i);
                                deviceUIDBuffer.append(deviceCloud.uid).append(",");
                                deviceNameBuffer.append(deviceCloud.name).append(",");
                            }
                        }
                        if (deviceUIDBuffer.length() > 0) {
                            deviceUIDBuffer.deleteCharAt(deviceUIDBuffer.length() - 1);
                        }
                        if (deviceNameBuffer.length() > 0) {
                            deviceNameBuffer.deleteCharAt(deviceNameBuffer.length() - 1);
                        }
                        final String allDeviceUIDs = deviceUIDBuffer.toString();
                        final String allDeviceNames = deviceNameBuffer.toString();
                        // The remaining list may be empty when every row was checked.
                        CloudOrderRepository.bindOrderDevices(allDeviceUIDs, orderId, new CloudOrderRepository.ResultCallback<Void>() {
                            @Override
                            public void onResult(boolean result, int errorCode, Void data) {
                                dismissLoading();
                                if (result) {
                                    setDeviceList(allDeviceUIDs, allDeviceNames);
                                    // With nothing left, the list is swapped for the empty-state
                                    // text.
                                    if (deviceList.size() == 0) {
                                        deviceListView.setVisibility(View.GONE);
                                        findView(R.id.cloudNoDeviceText).setVisibility(View.VISIBLE);
                                    }
                                    // The rebuilt checkedList is all false, so the button is
                                    // turned off to match.
                                    removeButton.setEnabled(false);
                                    managerAdapter.notifyDataSetChanged();
                                    getHelper().showToast(R.string.cloud_international_subscription_manager_remove_device_success);
                                } else {
                                    getHelper().showToast(R.string.cloud_international_subscription_manager_remove_device_fail);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Compares the order's original id string with the final device list. When one side is empty
     * and the other is not, the cloud manager's refresh flag is set. When both are non-empty, it
     * is set whenever some original uid differs from some current device's uid.
     */
    private void unbindDevices(String deviceIds, List<OrderDevice> deviceInfos) {
        String[] uidArray = deviceIds.split(",");
        if (uidArray.length == 0 && deviceInfos.size() > 0) {
            for (OrderDevice deviceInfo : deviceInfos) {
                CloudManager.getInstance().setNeedRefresh(true);
            }
        } else if (uidArray.length > 0 && deviceInfos.size() == 0) {
            for (final String uid : uidArray) {
                CloudManager.getInstance().setNeedRefresh(true);
            }
        } else if (uidArray.length > 0 && deviceInfos.size() > 0) {
            for (final String uid : uidArray) {
                for (OrderDevice deviceInfo : deviceInfos) {
                    if (!deviceInfo.uid.equals(uid)) {
                        CloudManager.getInstance().setNeedRefresh(true);
                    }
                }
            }
        }
    }

    /**
     * Switches the screen between viewing and checking rows. Leaving edit mode clears every mark
     * and restores the footer and its count.
     */
    private void setEditMode(boolean isEdit) {
        if (isEdit) {
            // Row clicks are handled only in edit mode, and the listener is removed again on exit.
            deviceListView.setOnItemClickListener(this);
            removeButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
            titleText.setText(R.string.finish);
            // In edit mode an empty order shows the empty-state text instead of the list.
            if (deviceList.size() == 0) {
                deviceListView.setVisibility(View.GONE);
                findView(R.id.cloudNoDeviceText).setVisibility(View.VISIBLE);
            }
        } else {
            checkedList.clear();
            for (int i = 0; i < deviceList.size(); i++) {
                checkedList.add(false);
            }
            deviceListView.setOnItemClickListener(null);
            removeButton.setVisibility(View.GONE);
            // The cancel button comes back only for orderType 2. onCreate hides it for type 1.
            if (orderInfo.orderType == 2) {
                cancelButton.setVisibility(View.VISIBLE);
            }
            titleText.setText(R.string.cloud_international_subscription_manager_detail_subtitle);
            updateAddDeviceCount(checkedList.size());
            deviceListView.setVisibility(View.VISIBLE);
            findView(R.id.cloudNoDeviceText).setVisibility(View.GONE);
        }
        managerAdapter.notifyDataSetChanged();
    }

    /**
     * Renders deviceList, with select icons driven by checkedList while in edit mode.
     */
    private final class ManagerDetailAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return deviceList.size();
        }

        @Override
        public Object getItem(int position) {
            return deviceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses row views through a holder stored in the view tag, and rebinds every field on
         * each call.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ManagerItemHolder holder;
            if (convertView == null) {
                holder = new ManagerItemHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_cloud_manager_detail, null);
                holder.deviceIcon = convertView.findViewById(R.id.deviceIcon);
                holder.deviceSelectIcon = convertView.findViewById(R.id.deviceSelectIcon);
                holder.nicknameText = convertView.findViewById(R.id.deviceNickname);
                holder.stateText = convertView.findViewById(R.id.deviceStateText);
                convertView.setTag(holder);
            } else {
                holder = (ManagerItemHolder) convertView.getTag();
            }
            OrderDevice deviceOrder = deviceList.get(position);
            String deviceIconPath = "";
            String nickname = CloudOrderRepository.getCameraName(CloudInternationalManagerDetailActivity.this, deviceOrder.uid, deviceOrder.name);
            // A uid with no local device keeps the icon path empty, which leads to the default
            // image, and shows the "removed binding" label.
            DeviceInfo deviceInfo = DevicesManager.getInstance().getDeviceByUid(deviceOrder.uid);
            if (deviceInfo != null) {
                deviceIconPath = deviceInfo.getLastDeviceSnapPath();
                holder.stateText.setVisibility(View.GONE);
            } else {
                holder.stateText.setVisibility(View.VISIBLE);
                holder.stateText.setText(R.string.cloud_international_subscription_removed_binding);
            }
            File file = new File(deviceIconPath);
            if (file.exists()) {
                ImageView deviceIcon = holder.deviceIcon;
                // Caching is turned off in both memory and disk, so the latest snapshot file is
                // read on each bind.
                Glide.with(CloudInternationalManagerDetailActivity.this).asDrawable().load(deviceIconPath)
                        .thumbnail(0.5f)
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.drawable.img_camera_pic_def).centerCrop())
                        .into(deviceIcon);
            } else {
                holder.deviceIcon.setImageResource(R.drawable.img_camera_pic_def);
            }
            holder.nicknameText.setText(nickname);

            // Outside edit mode the select icon is hidden, so stale marks in checkedList are never
            // shown.
            if (editMode) {
                boolean isChecked = checkedList.get(position);
                holder.deviceSelectIcon.setSelected(isChecked);
                holder.deviceSelectIcon.setVisibility(View.VISIBLE);
            } else {
                holder.deviceSelectIcon.setVisibility(View.GONE);
            }


            return convertView;
        }

    }

    /**
     * Holds one row's views, kept in the row's tag by getView.
     */
    private final class ManagerItemHolder {
        private ImageView deviceIcon;
        private ImageView deviceSelectIcon;
        private TextView nicknameText;
        private TextView stateText;
    }

}
