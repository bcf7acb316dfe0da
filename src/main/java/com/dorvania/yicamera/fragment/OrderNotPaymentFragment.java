/*
 * Lists orders that await payment and handles three actions on them: tapping a row opens the
 * detail screen for a result, the pay action opens the payment screen, and the cancel action asks
 * for confirmation and then cancels through DeviceManager. updateOrders fills the list as the
 * other order fragments do, but also registers this fragment as the adapter's order action
 * listener. The host must be a CloudMyOrderActivity, because loading indicators and order
 * refreshes are sent to it through a cast.
 */
package com.dorvania.yicamera.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.cloud.CloudMyOrderActivity;
import com.dorvania.yicamera.activity.cloud.CloudOrderDetailActivity;
import com.dorvania.yicamera.activity.cloud.CloudPaymentOrderActivity;
import com.dorvania.yicamera.adapter.OrderAdapter;
import com.dorvania.yicamera.base.DeviceManager;
import com.dorvania.yicamera.bean.CloudOrderInfo;
import com.dorvania.yicamera.listener.DialogCallback;
import com.dorvania.yicamera.listener.OrderActionListener;

import java.util.List;

public class OrderNotPaymentFragment extends BaseFragment implements AdapterView.OnItemClickListener, OrderActionListener {

    private OrderAdapter adapter;
    private TextView emptyText;
    private ListView orderList;
    /**
     * Order code of the row last opened in detail; it is passed to the activity when that screen
     * returns RESULT_OK.
     */
    private String selectedOrderNo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order, null);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyText = (TextView) findView(R.id.noOrderText);
        orderList = (ListView) findView(R.id.allOrderListView);
        orderList.setOnItemClickListener(this);
        if (adapter != null) {
            orderList.setAdapter(adapter);
        }
    }

    /**
     * Returns without keeping the list if the views are not bound yet; the list must be non-null.
     */
    public void updateOrders(List<CloudOrderInfo> list) {
        if (orderList == null || emptyText == null) {
            return;
        }

        if (list.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            orderList.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            orderList.setVisibility(View.VISIBLE);
        }

        if (adapter == null) {
            adapter = new OrderAdapter(getActivity(), list);
            // The listener is set only when the adapter is first built; later calls reuse that
            // adapter, so the listener stays registered.
            adapter.setSimpleOrderListener(this);
            orderList.setAdapter(adapter);
        } else {
            adapter.resetOrderInfoList(list);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CloudOrderInfo orderInfo = (CloudOrderInfo) adapter.getItem(position);
        selectedOrderNo = orderInfo.orderCode;
        Intent intent = new Intent(getActivity(), CloudOrderDetailActivity.class);
        intent.putExtra("chooseOrder", orderInfo);
        // Request code 4005 must match the check in onActivityResult.
        startActivityForResult(intent, 4005);
    }

    @Override
    public void onPayOrder(CloudOrderInfo orderInfo) {
        Intent intent = new Intent(getActivity(), CloudPaymentOrderActivity.class);
        intent.putExtra("chooseOrder", orderInfo);
        startActivity(intent);
    }

    @Override
    public void onCancelOrder(final CloudOrderInfo orderInfo) {
        // Nothing is cancelled until the user confirms, and the negative branch takes no action.
        getHelper().showConfirmDialog(
                R.string.cloud_order_cancel_prompt,
                new DialogCallback() {
                    @Override
                    public void onPositiveClick(SimpleDialogFragment dialog) {
                        // showLoading here is paired with dismissLoading in the result callback,
                        // and both first check that the activity is still present.
                        if (((CloudMyOrderActivity) getActivity()) != null) {
                            ((CloudMyOrderActivity) getActivity()).showLoading();
                        }
                        // A cancellation reply can arrive after the fragment is detached; the
                        // success branch refreshes only while the activity is still present.
                        DeviceManager.cancelOrder(orderInfo.userId, orderInfo.orderCode, false, new DeviceManager.Callback() {
                            @Override
                            public void onResult(boolean success, int error, Object result) {
                                if (((CloudMyOrderActivity) getActivity()) != null) {
                                    ((CloudMyOrderActivity) getActivity()).dismissLoading();
                                }
                                // On success a toast appears and the activity is asked to refresh
                                // with a null order code; on failure only the failure toast
                                // appears.
                                if (success) {
                                    getHelper().showToast(R.string.cloud_order_cancel_succcess);
                                    if (((CloudMyOrderActivity) getActivity()) != null) {
                                        ((CloudMyOrderActivity) getActivity()).refreshOrders(null);
                                    }
                                } else {
                                    getHelper().showToast(R.string.cloud_order_cancel_failure);
                                }
                            }
                        });

                    }

                    @Override
                    public void onNegativeClick(SimpleDialogFragment dialog) {

                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK is the static Activity constant read through the instance. getActivity() must
        // be non-null here, and selectedOrderNo, set when the detail screen was opened, goes to
        // the refresh.
        if (requestCode == 4005 && resultCode == getActivity().RESULT_OK) {
            ((CloudMyOrderActivity) getActivity()).refreshOrders(selectedOrderNo);
        }
    }
}
