/*
 * Binds each CloudOrderInfo in orders to a row and routes its three taps to one
 * CloudOrderListener: the row itself through the base item click, and the manage and buy-again
 * views through their own listeners. The row title comes from CloudOrderRepository.getServiceText.
 * The state text and which button shows both depend on status and serviceUsed. refreshData swaps
 * the list and redraws. The listener can be set before or after, since each tap reads it when it
 * fires.
 */
package com.dorvania.yicamera.adapter;

import android.content.Context;
import android.view.View;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.CloudOrderRepository;
import com.dorvania.yicamera.bean.CloudOrderInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's orders in the order center (`CloudServiceFragment`): each row names the order's
 * service and state; a paid plan in service offers to manage its cameras, one that has run out to
 * buy it again; the row opens the order.
 */
public class CloudServiceAdapter extends ItemClickAdapter {

    /** What a row's taps ask for. */
    public interface CloudOrderListener {
        void onOrderDetail(CloudOrderInfo cloudOrderInfo);

        void onOrderManage(CloudOrderInfo cloudOrderInfo);

        void onBuyAgain(CloudOrderInfo cloudOrderInfo);
    }

    private List<CloudOrderInfo> orders = new ArrayList<>();
    private CloudOrderListener listener;

    public CloudServiceAdapter() {
        super(R.layout.item_cloud_order_center_service);
        // Set once here and reads orders at tap time, so it always sees the list from the latest
        // refreshData.
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (listener != null) {
                    listener.onOrderDetail(orders.get(position));
                }
            }
        });
    }

    public void setListener(CloudOrderListener listener) {
        this.listener = listener;
    }

    public void refreshData(List<CloudOrderInfo> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(ViewHolder holder, int position) {
        final CloudOrderInfo order = orders.get(position);
        Context context = holder.itemView.getContext();
        holder.getTextView(R.id.tvServiceName).setText(CloudOrderRepository.getServiceText(context,
                order.serviceType, order.servicePeriod, order.serviceUnit));
        // Status 2 picks used or in service depending on serviceUsed, 1 means unpaid and -1
        // cancelled. Any other value keeps the payment-finished text.
        int state = R.string.cloud_my_order_payment_finish;
        if (order.status == 2) {
            state = order.serviceUsed ? R.string.cloud_order_service_used : R.string.cloud_order_service_using;
        } else if (order.status == 1) {
            state = R.string.cloud_my_order_not_payment;
        } else if (order.status == -1) {
            state = R.string.cloud_my_order_cancel_payment;
        }
        holder.getTextView(R.id.tvOrderState).setText(state);
        View manage = holder.getView(R.id.tvManage);
        // Manage and buy again never show together. Both need status 2; serviceUsed false shows
        // manage and true shows buy again, and any other status hides both.
        manage.setVisibility(order.status == 2 && !order.serviceUsed ? View.VISIBLE : View.GONE);
        // Listeners are set on every bind, even on hidden views, so a recycled row's buttons act
        // on the order bound last.
        manage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOrderManage(order);
                }
            }
        });
        View buyAgain = holder.getView(R.id.tvBuyAgain);
        buyAgain.setVisibility(order.status == 2 && order.serviceUsed ? View.VISIBLE : View.GONE);
        buyAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBuyAgain(order);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }
}
