/*
 * Process-wide singleton that answers device queries by forwarding them to an injected
 * IDeviceDataSource. The private holder object builds the one instance, and its init block has
 * CloudActivityHelper fill deviceDataSource, so every query depends on that injection having run.
 */
package com.syvolin.cloud.newCloud.viewmodel

import com.syvolin.base.bean.DeviceInfo2
import com.syvolin.base.bean.IDeviceDataSource
import com.syvolin.base.bean.IDeviceInfo
import com.syvolin.cloud.newCloud.CloudActivityHelper
import javax.inject.Inject

class CloudDeviceViewModel private constructor() {
    companion object {

        private val instance = SingleHolder.holder

        @JvmStatic
        fun getInstance(): CloudDeviceViewModel {
            return instance
        }
    }

    /**
     * Read by every query method; as a lateinit field it throws if CloudActivityHelper.inject did
     * not set it.
     */
    @Inject
    lateinit var deviceDataSource: IDeviceDataSource

    init {
        CloudActivityHelper.inject(this)
    }

    /* 根据uid查询Device*/
    fun getDeviceByUid(uid: String): DeviceInfo2? {
        return deviceDataSource.getDevice(uid)
    }

    fun sort(list: List<IDeviceInfo>) {

    }

    /*查询所有*/
    fun getCameraList(): List<IDeviceInfo> {
        return deviceDataSource.getCameraList()
    }

    fun getMyCameraList(): List<DeviceInfo2> {
        return deviceDataSource.getMyCameraList()
    }

    /**
     * Initializing this nested object runs the private constructor, and with it the injection, a
     * single time.
     */
    private object SingleHolder {
        val holder = CloudDeviceViewModel()
    }
}
