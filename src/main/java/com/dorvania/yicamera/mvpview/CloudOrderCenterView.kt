package com.dorvania.yicamera.mvpview

import com.dorvania.yicamera.bean.CloudOrderInfo
import com.dorvania.yicamera.bean.DeviceListItem

/**
 * The order center (`CloudCenterFragment`): the user's orders, whether the user has a paid plan,
 * and the user's cloud cameras.
 */
interface CloudOrderCenterView : MvpView {
    fun showCloudOrders(infos: List<CloudOrderInfo>)

    fun updateUserState(isVipUser: Boolean)

    fun showDeviceInfos(infos: List<DeviceListItem>)

    fun showLoading()

    fun hideLoading()
}
