/*
 * Handles cloud orders in three groups (paid, unpaid and cancelled), each backed by an
 * OrderListFragment page of a ViewPager. refreshOrders resets the retry counter, shows loading and
 * calls queryOrders. When an order code is given and that order still shows as unpaid, queryOrders
 * waits two seconds and queries once more before dispatchOrders sorts the result into the
 * fragments. The radio group switches pages and hands the cached list back to that page's
 * fragment. On creation, though, the activity starts CloudMyOrderV2Activity with the
 * cloudOrderIsSuccess flag and finishes itself.
 */
package com.dorvania.yicamera.activity.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.CloudOrderRepository;
import com.dorvania.yicamera.bean.CloudOrderInfo;
import com.dorvania.yicamera.fragment.OrderListFragment;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.List;

public class CloudMyOrderActivity extends SimpleBarRootActivity implements RadioGroup.OnCheckedChangeListener {

    private ViewPager viewPager;
    private List<CloudOrderInfo> paidOrders;
    private OrderListFragment paidFragment;
    private List<CloudOrderInfo> unpaidOrders;
    private OrderListFragment unpaidFragment;
    private List<CloudOrderInfo> cancelledOrders;
    private OrderListFragment cancelledFragment;
    /**
     * Counts delayed re-queries in the current refresh; refreshOrders resets it to 0, so each
     * refresh retries at most once.
     */
    private int queryCount = 0;

    private void queryOrderDelayed(final String orderCode, long delay) {
        AntsLog.d("CloudMyOrderActivity", "refreshQueryCloudUserOrderInfos  orderCode : " + orderCode);
        // A Handler made with no arguments uses the Looper of the calling thread, so the delayed
        // query runs on that same thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                queryOrders(orderCode);
            }
        }, delay);
    }

    /**
     * Splits orders by status: -1 cancelled, 1 unpaid, 2 paid; any other status is dropped.
     */
    private void dispatchOrders(List<CloudOrderInfo> orders) {
        // Fresh lists on each call, so each fragment gets a new list rather than one appended to
        // the previous result.
        List<CloudOrderInfo> paidOrders = new ArrayList<>();
        List<CloudOrderInfo> unpaidOrders = new ArrayList<>();
        List<CloudOrderInfo> cancelledOrders = new ArrayList<>();
        for (CloudOrderInfo orderInfo : orders) {
            if (orderInfo.status == -1) {
                cancelledOrders.add(orderInfo);
            } else if (orderInfo.status == 1) {
                unpaidOrders.add(orderInfo);
            } else if (orderInfo.status == 2) {
                paidOrders.add(orderInfo);
            }
        }
        // Example: statuses [2, 1, 2, 0] give the paid fragment two orders and the unpaid fragment
        // one; the order with status 0 is shown in none.
        paidFragment.setOrders(paidOrders);
        unpaidFragment.setOrders(unpaidOrders);
        cancelledFragment.setOrders(cancelledOrders);

        // Cached so onCheckedChanged can refill a page without another query.
        this.paidOrders = paidOrders;
        this.unpaidOrders = unpaidOrders;
        this.cancelledOrders = cancelledOrders;
    }

    private void queryOrders(final String orderCode) {
        AntsLog.d("CloudMyOrderActivity", "queryCloudInfo orderCode: " + orderCode);
        CloudOrderRepository.queryOrders("", false, new CloudOrderRepository.ResultCallback<List<CloudOrderInfo>>() {
            public void onResult(boolean isSuccess, int errorCode, List<CloudOrderInfo> result) {
                if (isSuccess) {
                    // Example: on the first result for orderCode "A", if "A" has status 1,
                    // queryCount goes from 0 to 1 and a retry is posted after 2000 ms. The early
                    // return skips dispatch and dismissLoading, so loading stays shown. The second
                    // result is dispatched whatever its status.
                    if (!TextUtils.isEmpty(orderCode) && queryCount < 1) {
                        queryCount++;
                        // an order that is still unpaid right after paying is queried once more a bit later
                        for (CloudOrderInfo orderInfo : result) {
                            if (orderInfo.orderNo.equals(orderCode) && orderInfo.status == 1) {
                                queryOrderDelayed(orderCode, 2000L);
                                return;
                            }
                        }
                    }
                    dispatchOrders(result);
                } else {
                    // On failure the fragments keep the lists from the previous dispatch.
                    getHelper().showMessage(R.string.request_failure);
                }
                dismissLoading();
            }
        });
    }

    public void refreshOrders(String orderCode) {
        // Reset before querying so the one-time retry is available again for this refresh.
        queryCount = 0;
        showLoading();
        queryOrders(orderCode);
    }

    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        switch (id) {
            case R.id.rbOrderCancelPayment:
                // Page indexes are 0 paid, 1 unpaid and 2 cancelled; they must match the order of
                // the ViewPager's pages.
                viewPager.setCurrentItem(2);
                cancelledFragment.setOrders(cancelledOrders);
                break;
            case R.id.rbOrderNotPayment:
                viewPager.setCurrentItem(1);
                unpaidFragment.setOrders(unpaidOrders);
                break;
            case R.id.rbOrderPayment:
                viewPager.setCurrentItem(0);
                paidFragment.setOrders(paidOrders);
                break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_my_order);
        hideBaseLine(true);
        setTitle(R.string.cloud_my_order);
        Intent intent = new Intent(this, CloudMyOrderV2Activity.class);
        // Passed through with true as the value when the extra is absent.
        intent.putExtra("cloudOrderIsSuccess", getIntent().getBooleanExtra("cloudOrderIsSuccess", true));
        startActivity(intent);
        finish();
    }
}
