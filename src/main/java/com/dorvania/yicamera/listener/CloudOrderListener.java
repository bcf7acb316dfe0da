/*
 * Notified when a cloud order is selected or cancelled, receiving that order's info.
 */
package com.dorvania.yicamera.listener;

import com.dorvania.yicamera.bean.CloudOrderInfo;

public interface CloudOrderListener {
    void onOrderSelected(CloudOrderInfo orderInfo);
    void onOrderCancelled(CloudOrderInfo orderInfo);
}
