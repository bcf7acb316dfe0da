/*
 * Lets the user pick cameras for an international cloud subscription, with an optional free trial
 * or coupon, and then sends the picks to the server for a service check. onCreate reads the upload
 * type and free-use flag from the intent, wires the views, and requests the device list through
 * CloudOrderRepository with a DeviceListCallback holding this activity. Taps on the horizontal
 * device list flip each CloudDeviceInfo.selected flag and keep selectedCount in step, within a cap
 * set by the upload type. The coupon popup is built on its first opening, and that is also when
 * coupons are requested. Next goes ahead only with at least one device picked and the agreement
 * ticked.
 */
package com.dorvania.yicamera.activity.cloud;

import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.WebViewActivity;
import com.dorvania.yicamera.adapter.CouponAdapter;
import com.dorvania.yicamera.adapter.ItemClickAdapter;
import com.dorvania.yicamera.base.CloudOrderRepository;
import com.dorvania.yicamera.bean.CloudDeviceInfo;
import com.dorvania.yicamera.bean.UserCouponInfo;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.view.LabelLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 国际云存储服务，选择设备
 */
public class CloudInternationalChooseDeviceActivity extends CloudInternationalBuyBaseActivity implements AdapterView.OnItemClickListener, ItemClickAdapter.OnItemClickListener {
    /**
     * With upload type 0 at most five devices may be picked, with type 1 only one; any other value
     * sets no cap.
     */
    int productUploadType;

    int couponAmount;//优惠金额
    boolean isFreeUse;//是否可用免费使用
    /**
     * Kept equal to the number of devices whose selected flag is true; it gates the Next button
     * and feeds the count label.
     */
    private int selectedCount;

    List<CloudDeviceInfo> deviceList;
    List<UserCouponInfo> couponList;
    CouponAdapter couponAdapter;
    ItemClickAdapter deviceAdapter;
    private TextView selectedCountText;
    private TextView couponDescription;
    private ImageView agreementImage;

    TextView freeTrailTitle;
    TextView couponTitle;

    private PopupWindow trailRulePopup;
    private PopupWindow couponPopup;

    /**
     * Empty when no coupon is chosen; onItemClick(AdapterView...) sets it from the picked coupon's
     * code.
     */
    String couponId = "";//优惠卷id

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_international_choose_device);
        setTitle(R.string.cloud_international_service_type_title);

        productUploadType = getIntent().getIntExtra("product_upload_type", 0);
        isFreeUse = getIntent().getBooleanExtra("is_free_use", false);

        LabelLayout freeTrailLayout = (LabelLayout) findView(R.id.freeTrailLabel);
        LabelLayout couponLayout = (LabelLayout) findView(R.id.couponLabel);
        freeTrailLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        freeTrailTitle = freeTrailLayout.getTitleView();
        couponTitle = couponLayout.getTitleView();
        couponDescription = (TextView) couponLayout.getDescriptionView();
        TextView freeTrailRuleText = (TextView) freeTrailLayout.getDescriptionView();
        // Giving the description view its own id lets onClick tell taps on the rule text, which
        // toggle the rule popup, apart from taps on the label itself.
        freeTrailRuleText.setId(R.id.freeTrail);
        freeTrailRuleText.setOnClickListener(this);

        // Only the free-use path shows the trial label; both titles get the cloud icon, and the
        // trial starts as the selected option.
        if (isFreeUse) {
            styleTitleIcon(freeTrailTitle);
            styleTitleIcon(couponTitle);
            freeTrailTitle.setSelected(true);
            couponTitle.setSelected(false);
        } else {
            freeTrailLayout.setVisibility(View.GONE);
        }

        selectedCountText = (TextView) findView(R.id.selectDeviceCountText);
        agreementImage = (ImageView) findView(R.id.serviceAgreementImage);
        agreementImage.setOnClickListener(this);
        agreementImage.setSelected(false);
        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        TextView textView = (TextView) findView(R.id.serviceAgreement);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // selectedCount is still 0 here, so the label starts at zero.
        selectedCountText.setText(String.format(getString(R.string.cloud_international_subscription_choose_device_count), selectedCount));
        findView(R.id.btnNext).setOnClickListener(this);

        TextView descriptionLinkText = (TextView) findView(R.id.serviceDescriptionLink);
        descriptionLinkText.setOnClickListener(this);
        descriptionLinkText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        descriptionLinkText.getPaint().setAntiAlias(true);

        deviceList = new ArrayList<>();
        couponList = new ArrayList<>();

        deviceAdapter = new ChooseDeviceAdapter(this, R.layout.item_cloud_choose_device);
        recyclerView.setAdapter(deviceAdapter);
        // Taps on device items come back to onItemClick(View, int).
        deviceAdapter.setOnItemClickListener(this);

        loadDevices();
    }


    private void loadDevices() {
        showLoading();
        CloudOrderRepository.loadCloudDevices(new DeviceListCallback(this));
    }

    @Override
    public void onClick(View view) {
        // The base activity handles its own clicks first; the switch only adds this screen's ids.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.freeTrail:
                toggleTrailRule();
                break;
            case R.id.btnNext:
                // The device count is checked before the agreement, so with neither done the user
                // sees only the choose-device toast.
                if (selectedCount == 0) {
                    getHelper().showToast(R.string.cloud_international_subscription_choose_device_please);
                } else if (!agreementImage.isSelected()) {
                    getHelper().showToast(R.string.cloud_international_servcer_not_agree_toast);
                } else {
                    submitDevices();
                }
                break;
            case R.id.couponLabel:
                showCouponPopup();
                break;
            case R.id.freeTrailLabel:
                freeTrailTitle.setSelected(true);
                couponTitle.setSelected(false);
                break;
            case R.id.serviceAgreementImage:
                agreementImage.setSelected(!agreementImage.isSelected());
                break;
            case R.id.serviceDescriptionLink:
                WebViewActivity.launch(this, "", "http://www.vendor.example/homecamera/cloud.html");
                break;
            case R.id.closePopWindow:
                // The close button exists only in the coupon popup's view, so couponPopup is
                // already built when this id arrives.
                couponPopup.dismiss();
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        CloudDeviceInfo item = deviceList.get(position);
        // Taps on devices in service (state 2), that don't support the cloud, or that had a plan (no
        // free trial) while the free-use path is active are ignored. Their selected flag and
        // selectedCount stay untouched.
        if (item.serviceState == 2 || !item.cloudSupported || (isFreeUse && item.serviceState != 0)) {
            return;
        }

        // 不同上传类型可选择的设备数量有上限
        if (!item.selected && ((productUploadType == 0 && selectedCount >= 5) || (productUploadType == 1 && selectedCount >= 1))) {
            getHelper().showToast(R.string.cloud_international_subscription_manager_add_device_over);
            return;
        }

        item.selected = !item.selected;
        if (item.selected) {
            selectedCount++;
        } else {
            selectedCount--;
        }
        // Floor at zero so the label never shows a negative count.
        if (selectedCount < 0) {
            selectedCount = 0;
        }

        selectedCountText.setText(String.format(getString(R.string.cloud_international_subscription_choose_device_count), selectedCount));
        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // Clearing every flag first makes the coupon list single-choice.
        for (UserCouponInfo item : couponList) {
            item.isSelect = false;
        }
        UserCouponInfo item = couponList.get(position);
        item.isSelect = true;
        // The entry with skuGroupId -1 means no coupon, so the id and amount are reset and the
        // matching text is shown.
        if (item.skuGroupId == -1) { //不使用优惠券
            couponId = "";
            couponAmount = 0;
            couponDescription.setText(R.string.coupon_not_use_coupons);
        } else { //使用优惠券
            // couponAmount takes the coupon's couponTime, and the description shows the same
            // number.
            couponAmount = item.couponTime;
            couponId = item.CouponCode;
            couponDescription.setText(String.format(getString(R.string.coupon_gift_cloud), item.couponTime));
        }
        couponAdapter.notifyDataSetChanged();
    }

    private void styleTitleIcon(TextView textView) {
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cloud_pay, 0, 0, 0);
        textView.setCompoundDrawablePadding(DensityUtil.dpToPx(10.0f));
    }


    private void toggleTrailRule() {
        // The popup is built once and then reused; later calls only show or hide it.
        if (trailRulePopup == null) {
            View view = getLayoutInflater().inflate(R.layout.pop_trail_rule, null);
            trailRulePopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            trailRulePopup.setOutsideTouchable(true);// 设置同意在外点击消失
            // A background together with outside touch lets taps outside the popup dismiss it.
            trailRulePopup.setBackgroundDrawable(new BitmapDrawable());
            trailRulePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            trailRulePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // However the popup closes, the dismiss listener puts the background dimming
                    // back to full.
                    getHelper().dimBackground(1f, false);
                }
            });
        }

        if (trailRulePopup.isShowing()) {
            trailRulePopup.dismiss();
        } else {
            getHelper().dimBackground(0.5f, true);
            trailRulePopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }


    private void showCouponPopup() {
        // Coupons are requested only on the first opening; later openings reuse the popup and do
        // not fetch again.
        if (couponPopup == null) {
            loadCoupons();
            View view = getLayoutInflater().inflate(R.layout.pop_use_coupon, null);
            view.findViewById(R.id.closePopWindow).setOnClickListener(this);
            // The adapter is given couponList, and onItemClick(AdapterView...) reads and flags
            // items in that same list by position.
            couponAdapter = new CouponAdapter(this, true, couponList);
            ListView listView = (ListView) view.findViewById(R.id.popCouponListView);
            listView.setOnItemClickListener(this);
            listView.setAdapter(couponAdapter);
            couponPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            couponPopup.setAnimationStyle(R.style.popAlarmAnimation);
            couponPopup.setOutsideTouchable(true);// 设置同意在外点击消失
            couponPopup.setBackgroundDrawable(new BitmapDrawable());
            couponPopup.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            couponPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    getHelper().dimBackground(1f, false);
                }
            });
        }

        if (couponPopup.isShowing()) {
            couponPopup.dismiss();
        } else {
            getHelper().dimBackground(0.5f, true);
            couponPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    private void loadCoupons() {
        showLoading();
        CloudOrderRepository.getUserCoupons(new CouponListCallback(this));
    }

    private void submitDevices() {
        // Builds two forms of the same selection: for uids "a" and "b", the joined text is "a,b"
        // and the JSON text is ["a","b"].
        StringBuffer stringBuffer = new StringBuffer();
        JSONArray array = new JSONArray();
        for (CloudDeviceInfo item : deviceList) {
            if (item.selected) {
                stringBuffer.append(item.uid).append(",");
                array.put(item.uid);
            }
        }
        // Removes the trailing comma; the length check keeps this from failing when nothing is
        // selected.
        if (stringBuffer.length() > 0) {
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        }
        String uids = stringBuffer.toString();
        String deviceIds = array.toString();

        showLoading();
        // Only the joined uids go to the service check; the callback also receives both forms.
        CloudOrderRepository.checkDeviceService(uids, new ChooseDevicesCallback(this, uids, deviceIds));
    }

    @Override
    public void onBackPressed() {
        // Back closes the coupon popup first, then the trial-rule popup, and only leaves the
        // screen when neither is showing.
        if (couponPopup != null && couponPopup.isShowing()) {
            couponPopup.dismiss();
        } else if (trailRulePopup != null && trailRulePopup.isShowing()) {
            trailRulePopup.dismiss();
        } else {
            super.onBackPressed();
        }
    }
}
