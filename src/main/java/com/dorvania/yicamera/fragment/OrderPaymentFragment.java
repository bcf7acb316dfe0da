/*
 * Lists one group of orders in a ListView and opens CloudOrderDetailActivity when a row is tapped.
 * The host supplies orders through updateOrders, which switches between the empty text and the
 * list. It builds the OrderAdapter once and afterwards only resets its list. The adapter field
 * survives view recreation, so onViewCreated sets it back on the new ListView.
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
import com.dorvania.yicamera.activity.cloud.CloudOrderDetailActivity;
import com.dorvania.yicamera.adapter.OrderAdapter;
import com.dorvania.yicamera.bean.CloudOrderInfo;

import java.util.List;

public class OrderPaymentFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private OrderAdapter adapter;
    private TextView emptyText;
    private ListView orderList;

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
     * Returns without keeping the list if the views are not bound yet; the list must not be null.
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
            orderList.setAdapter(adapter);
        } else {
            adapter.resetOrderInfoList(list);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // adapter is non-null here, because rows exist only after updateOrders has built it.
        CloudOrderInfo orderInfo = (CloudOrderInfo) adapter.getItem(position);
        Intent intent = new Intent(getActivity(), CloudOrderDetailActivity.class);
        intent.putExtra("chooseOrder", orderInfo);
        startActivity(intent);
    }
}
