package com.dorvania.yicamera.model

import com.dorvania.yicamera.base.CloudOrderRepository
import com.dorvania.yicamera.bean.CloudOrderInfo
import com.dorvania.yicamera.bean.DeviceListItem
import com.dorvania.yicamera.db.DevicesManager
import com.syvolin.cloud.newCloud.CloudEnv
import com.syvolin.cloud.newCloud.manager.CloudManager
import io.reactivex.Observable

/**
 * The cloud cameras of the user as the server holds them: the user's orders, each camera's plan,
 * and the binding of cameras to a plan.
 */
open class CloudDeviceModel : CloudModel {

    /** The user's orders (all cameras). */
    fun queryOrders(callback: CloudOrderRepository.ResultCallback<List<CloudOrderInfo>>) {
        CloudOrderRepository.queryOrders("", false, callback)
    }

    /**
     * The user's own cloud cameras, each marked by the plan the server has it on: type 2 on a
     * plan in service (checked when the plan is the order's), else type 0.
     */
    fun queryDeviceItems(orderCode: String?): Observable<List<DeviceListItem>> {
        return CloudManager.getInstance().queryCloudDeviceInfo().map {
            DevicesManager.getInstance().myCloudDevices.map { device ->
                val plan = CloudManager.getInstance().getDeviceCloudInfo(device.UID)
                DeviceListItem().apply {
                    uid = device.UID
                    nickName = device.nickName
                    type = if (plan != null && plan.hasBind() && plan.isInService) 2 else 0
                    checked = type == 2 && plan?.orderCode == orderCode
                }
            }
        }
    }

    /** Puts the cameras (uids, comma-separated) on the plan of the order, in place of its earlier ones. */
    fun bindDevices(orderCode: String, uids: String): Observable<String> {
        return CloudEnv.getCloudService().setDeviceBind(orderCode, uids, true)
    }
}
