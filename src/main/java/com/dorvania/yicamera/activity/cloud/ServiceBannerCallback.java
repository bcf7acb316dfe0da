/*
 * Turns the product list into the service type screen's two banners, writing straight into the
 * activity's title and subtitle views. onResult hides the loading indicator, then runs showType
 * twice over the same list, once for subtype 7 and once for subtype 30.
 */
package com.dorvania.yicamera.activity.cloud;

import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.CloudOrderRepository;
import com.dorvania.yicamera.bean.CloudStorageInfo;

import java.util.List;

/**
 * The products on sale for the service type screen: each type (7 and 30 days of recording) names
 * its days and its lowest monthly price.
 */
class ServiceBannerCallback implements CloudOrderRepository.ResultCallback<List<CloudStorageInfo>> {
    private final CloudInternationalServiceTypeChooseActivity activity;

    ServiceBannerCallback(CloudInternationalServiceTypeChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean success, int responseCode, List<CloudStorageInfo> products) {
        activity.dismissLoading();
        showType(products, 7, activity.type7TitleView, activity.type7SubtitleView);
        showType(products, 30, activity.type30TitleView, activity.type30SubtitleView);
    }

    /**
     * Picks the product of the given subtype with the smallest compare price. On a tie the earlier
     * product stays, because only a strictly lower price replaces it. With no match the title is
     * still set, but the subtitle keeps whatever it showed before.
     */
    private void showType(List<CloudStorageInfo> products, int days, TextView title, TextView subtitle) {
        CloudStorageInfo cheapest = null;
        for (CloudStorageInfo product : products) {
            if (product.productSubtype == days && (cheapest == null || product.getComparePrice() < cheapest.getComparePrice())) {
                cheapest = product;
            }
        }
        title.setText(CloudOrderRepository.getServiceSubtypeName(activity, days));
        if (cheapest != null) {
            subtitle.setText(String.format(activity.getString(R.string.cloud_compare_price_unit_month),
                    CloudOrderRepository.getCurrencySymbol() + String.format("%.2f", cheapest.getComparePrice())));
        }
    }
}
