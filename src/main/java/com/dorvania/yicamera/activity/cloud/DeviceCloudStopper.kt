package com.dorvania.yicamera.activity.cloud

import com.syvolin.base.bean.Device
import com.syvolin.cloud.newCloud.device.CloudDeviceManager
import io.reactivex.functions.Function

internal class DeviceCloudStopper(private val uids: List<String>) : Function<Array<Any>, Unit> {

    override fun apply(results: Array<Any>) {
        for (uid in uids) {
            val device: Device? = CloudDeviceManager.getInstance().getDevice(uid)
            device?.stopCloudService()
        }
    }
}
