package com.dorvania.yicamera.mvpview

import com.dorvania.yicamera.bean.CloudOrderInfo
import com.dorvania.yicamera.bean.DeviceListItem

/**
 * The view of the cloud device presenter: the order's cameras (`CloudDeviceManagerActivity`), the
 * cloud cameras' list (`CloudDeviceFragment`) and the China subscription page
 * (`CloudChinaSubscriptionCloudActivity`); each screen shows what it has a place for.
 */
interface CloudDeviceView : BaseView {
    /** The user's orders and cameras, each camera marked free or on a plan (checked: on this order's). */
    fun onOrderInfosLoaded(orders: List<CloudOrderInfo>, devices: List<DeviceListItem>) {}

    /** Whether the server took the order's cameras. */
    fun onSaveResult(success: Boolean) {}

    fun showLoading2() {}

    fun hideLoading() {}

    fun onDataLoaded() {}

    fun onDataEmpty() {}

    fun onDataError() {}

    /** The page shown next (the subscription page's pictures turn by themselves). */
    fun scrollToCurrentPage() {}
}
