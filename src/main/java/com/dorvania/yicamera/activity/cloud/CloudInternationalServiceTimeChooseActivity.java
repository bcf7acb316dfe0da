/*
 * Lets the user pick one of three subscription lengths for an international cloud storage
 * purchase, accept the service agreement, and continue to a payment web page. onCreate binds the
 * three LabelLayout rows and the agreement icon, reads the service type and free-use flag from the
 * launching intent, and starts the product-list request and, when free use is not already set, the
 * free-use status request, each behind a loading indicator. onClick keeps selectedIndex in step
 * with whichever row's icon is selected, and on Next forwards the product at that index with the
 * uid, free-use flag and cloudEndTime to CloudInternationalWebActivity.
 */
package com.dorvania.yicamera.activity.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.CloudApi;
import com.dorvania.yicamera.bean.CloudStorageInfo;
import com.dorvania.yicamera.view.LabelLayout;

import java.util.ArrayList;
import java.util.List;

public class CloudInternationalServiceTimeChooseActivity extends CloudInternationalBuyBaseActivity {
    private LabelLayout oneMonthLayout;
    TextView oneMonthTitleView;
    ImageView oneMonthIconView;
    private LabelLayout threeMonthLayout;
    TextView threeMonthTitleView;
    ImageView threeMonthIconView;
    private LabelLayout oneYearLayout;
    TextView oneYearTitleView;
    ImageView oneYearIconView;
    private ImageView serviceAgreementImage;
    /**
     * Position in productList of the chosen duration: 0 for one month, 1 for three months, 2 for
     * one year, as set by onClick; it is 0 before any row is tapped.
     */
    private int selectedIndex;
    /**
     * Starts empty in onCreate; Next reads it by selectedIndex, so it must hold at least
     * selectedIndex + 1 entries by then or get throws IndexOutOfBoundsException.
     */
    List<CloudStorageInfo> productList;
    int cloudServiceType;
    private boolean isFreeUse;
    long cloudEndTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_international_service_time_choose);
        setTitle(R.string.cloud_international_service_time_title);
        productList = new ArrayList<>();
        oneMonthLayout = findView(R.id.oneMonthLayout);
        threeMonthLayout = findView(R.id.threeMonthLayout);
        oneYearLayout = findView(R.id.oneYearLayout);
        oneMonthTitleView = oneMonthLayout.getTitleView();
        threeMonthTitleView = threeMonthLayout.getTitleView();
        oneYearTitleView = oneYearLayout.getTitleView();
        oneMonthIconView = oneMonthLayout.getIconView();
        threeMonthIconView = threeMonthLayout.getIconView();
        oneYearIconView = oneYearLayout.getIconView();
        serviceAgreementImage = findView(R.id.serviceAgreementImage);
        serviceAgreementImage.setOnClickListener(this);
        // The agreement starts unaccepted, and this icon's selected state is the only acceptance
        // flag that Next checks.
        serviceAgreementImage.setSelected(false);
        TextView serviceAgreementView = findView(R.id.serviceAgreement);
        serviceAgreementView.setMovementMethod(LinkMovementMethod.getInstance());
        // Falls back to 0 when the previous screen did not supply the extra.
        cloudServiceType = getIntent().getIntExtra("cloudServiceType", 0);
        isFreeUse = getIntent().getBooleanExtra("is_free_use", false);
        loadProductList();
        // Free-use status is requested only when the caller did not already pass is_free_use as
        // true.
        if (!isFreeUse) {
            loadFreeUseStatus();
        }
        oneMonthLayout.setOnClickListener(this);
        threeMonthLayout.setOnClickListener(this);
        oneYearLayout.setOnClickListener(this);
        findView(R.id.btnNext).setOnClickListener(this);
    }

    private void loadProductList() {
        showLoading();
        // showLoading runs before the request so the indicator covers it; the product query is
        // scoped to the region CloudApi reports.
        CloudApi.getProductList(CloudApi.getRegion(), new ProductListCallback(this));
    }

    private void loadFreeUseStatus() {
        showLoading();
        // The uid is read from the launching intent each time and is null if that extra was not
        // supplied.
        String uid = getIntent().getStringExtra("uid");
        CloudApi.getFreeUseStatus(uid, new FreeUseStatusCallback(this));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnNext:
                // The service agreement must be accepted before continuing to payment
                if (!serviceAgreementImage.isSelected()) {
                    getHelper().showToast(R.string.cloud_international_servcer_not_agree_toast);
                    return;
                }
                // Uses whatever index was last chosen, so pressing Next without tapping a row buys
                // the first product in the list.
                CloudStorageInfo productInfo = productList.get(selectedIndex);
                String uid = getIntent().getStringExtra("uid");
                Intent intent = new Intent(this, CloudInternationalWebActivity.class);
                intent.putExtra("uid", uid);
                intent.putExtra("is_free_use", isFreeUse);
                intent.putExtra("product_id", productInfo.productId);
                intent.putExtra("product_price", productInfo.productPrice);
                intent.putExtra("chooseServiceTime", productInfo.serviceTime);
                intent.putExtra("cloud_end_time", cloudEndTime);
                // The device's current language code is appended as the lang query parameter, for
                // example lang=en for an English locale.
                intent.putExtra("path", "https://api.us.camera-vendor.example/page/paypal/index.jsp?lang=" + java.util.Locale.getDefault().getLanguage());
                startActivityForResult(intent, 4007);
                break;
            case R.id.oneMonthLayout:
                // Each duration row selects its own icon and clears the other two, so only one
                // icon shows as selected at a time.
                selectedIndex = 0;
                oneMonthIconView.setSelected(true);
                threeMonthIconView.setSelected(false);
                oneYearIconView.setSelected(false);
                break;
            case R.id.threeMonthLayout:
                selectedIndex = 1;
                oneMonthIconView.setSelected(false);
                threeMonthIconView.setSelected(true);
                oneYearIconView.setSelected(false);
                break;
            case R.id.oneYearLayout:
                selectedIndex = 2;
                oneMonthIconView.setSelected(false);
                threeMonthIconView.setSelected(false);
                oneYearIconView.setSelected(true);
                break;
            case R.id.serviceAgreementImage:
                // Tapping the agreement icon toggles acceptance on and off.
                serviceAgreementImage.setSelected(!serviceAgreementImage.isSelected());
                break;
        }
    }

}
