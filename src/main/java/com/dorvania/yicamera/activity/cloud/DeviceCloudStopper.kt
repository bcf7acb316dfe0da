/*
 * Zip combiner that ignores the zipped results and stops cloud service on each constructor uid
 * whose device DeviceManager returns.
 */
package com.dorvania.yicamera.activity.cloud

import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.device.DeviceManager
import io.reactivex.functions.Function

internal class DeviceCloudStopper(private val uids: List<String>) : Function<Array<Any>, Unit> {

    override fun apply(results: Array<Any>) {
        for (uid in uids) {
            val device: DeviceInfo? = DeviceManager.getInstance().getDeviceInfo(uid)
            device?.stopCloudService()
        }
    }
}
