/*
 * Shows one tab of cloud orders in a ListView, or an empty text when the tab has none. The host
 * activity pushes lists in through setOrders, which may happen before the view exists;
 * onViewCreated then shows what was stored. Tapping a row opens the order's detail, and the
 * adapter's pay and cancel buttons call back here. A cancel is confirmed in a dialog, sent to the
 * server, and on success the host reloads its orders.
 */
package com.dorvania.yicamera.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.cloud.CloudMyOrderV2Activity;
import com.dorvania.yicamera.activity.cloud.CloudOrderDetailV2Activity;
import com.dorvania.yicamera.activity.cloud.CloudPaymentOrderActivity;
import com.dorvania.yicamera.adapter.OrderStatusAdapter;
import com.dorvania.yicamera.base.CloudOrderRepository;
import com.dorvania.yicamera.bean.CloudOrderInfo;
import com.dorvania.yicamera.listener.OrderOperationListener;
import com.syvolin.base.ui.DialogClickListener;
import com.syvolin.base.ui.DialogView;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab of the order list (CloudMyOrderV2Activity): the orders of one state; an order opens its
 * detail, an unpaid one's buttons pay or cancel it.
 */
public class OrderListFragment extends BaseFragment implements AdapterView.OnItemClickListener, OrderOperationListener {

    /**
     * Starts as an empty list so onViewCreated has something to show even if setOrders was never
     * called.
     */
    private List<CloudOrderInfo> orders = new ArrayList<>();
    private OrderStatusAdapter adapter;
    private TextView emptyText;
    private ListView orderList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyText = findView(R.id.noOrderText);
        orderList = findView(R.id.allOrderListView);
        orderList.setOnItemClickListener(this);
        // The adapter gets the current list object; later lists reach it through
        // resetOrderInfoList.
        adapter = new OrderStatusAdapter(getActivity(), orders);
        adapter.setSimpleOrderListener(this);
        orderList.setAdapter(adapter);
        // Applies the stored list once the views exist, so the empty text and list visibility
        // match it from the start.
        setOrders(orders);
    }

    /**
     * Before onViewCreated builds the adapter, only stores the list. The list must not be null
     * once the view exists, since isEmpty is called on it; an empty list hides the ListView and
     * shows noOrderText.
     */
    public void setOrders(List<CloudOrderInfo> list) {
        orders = list;
        if (adapter == null) {
            return;
        }
        emptyText.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        orderList.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
        adapter.resetOrderInfoList(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The order is taken from the adapter at the tapped position and passed to the detail
        // screen under "chooseOrder".
        startActivity(new Intent(getActivity(), CloudOrderDetailV2Activity.class)
                .putExtra("chooseOrder", (CloudOrderInfo) adapter.getItem(position)));
    }

    @Override
    public void onPaymentClick(CloudOrderInfo orderInfo) {
        startActivity(new Intent(getActivity(), CloudPaymentOrderActivity.class).putExtra("chooseOrder", orderInfo));
    }

    @Override
    public void onCancelClick(final CloudOrderInfo orderInfo) {
        getHelper().showConfirmDialog(R.string.cloud_order_cancel_prompt, new DialogClickListener() {
            @Override
            public void onDialogLeftBtnClick(DialogView dialog) {
            }

            @Override
            public void onDialogRightBtnClick(DialogView dialog) {
                // Runs only after the user confirms with the right button; the left button does
                // nothing but close the dialog.
                CloudOrderRepository.cancelOrder(orderInfo.accountId, orderInfo.orderNo, false, new CloudOrderRepository.ResultCallback<Object>() {
                    @Override
                    public void onResult(boolean success, int responseCode, Object result) {
                        // The reply can arrive after the fragment has left its activity; the
                        // result is then dropped.
                        if (getActivity() == null) {
                            return;
                        }
                        getHelper().showMessage(success ? R.string.cloud_order_cancel_succcess : R.string.cloud_order_cancel_failure);
                        // The cast requires this fragment to be hosted by CloudMyOrderV2Activity,
                        // which reloads the orders; a failed cancel only shows the failure
                        // message.
                        if (success) {
                            ((CloudMyOrderV2Activity) getActivity()).reloadOrders("");
                        }
                    }
                });
            }
        });
    }
}
