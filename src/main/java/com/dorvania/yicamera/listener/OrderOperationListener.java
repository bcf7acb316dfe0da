package com.dorvania.yicamera.listener;

import com.dorvania.yicamera.bean.CloudOrderInfo;

/**
 * The pay and cancel buttons of an unpaid order's row.
 */
public interface OrderOperationListener {
    void onPaymentClick(CloudOrderInfo orderInfo);

    void onCancelClick(CloudOrderInfo orderInfo);
}
