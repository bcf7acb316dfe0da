package com.dorvania.yicamera.activity.cloud;

import android.widget.TextView;

import com.dorvania.yicamera.base.CloudOrderRepository;
import com.dorvania.yicamera.bean.CloudStorageInfo;

import java.util.List;

/**
 * The products on sale for the service time screen: those of the chosen type (0: 7 days of
 * recording, 1: 30 days) in order of term, each term's row showing
 * its term and price.
 */
class ProductListCallback implements CloudOrderRepository.ResultCallback<List<CloudStorageInfo>> {
    private final CloudInternationalServiceTimeChooseActivity activity;

    ProductListCallback(CloudInternationalServiceTimeChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean success, int responseCode, List<CloudStorageInfo> products) {
        activity.dismissLoading();
        int days = activity.cloudServiceType == 0 ? 7 : 30;
        activity.productList.clear();
        for (CloudStorageInfo product : products) {
            if (product.productSubtype == days) {
                activity.productList.add(product);
            }
        }
        TextView[] titles = {activity.oneMonthTitleView, activity.threeMonthTitleView, activity.oneYearTitleView};
        for (int i = 0; i < titles.length && i < activity.productList.size(); i++) {
            CloudStorageInfo product = activity.productList.get(i);
            titles[i].setText(CloudOrderRepository.getServicePeriodText(activity, product.serviceTime) + "  "
                    + CloudOrderRepository.getCurrencySymbol() + String.format("%.2f", product.productPrice));
        }
    }
}
