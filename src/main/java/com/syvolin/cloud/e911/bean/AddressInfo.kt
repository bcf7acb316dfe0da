package com.syvolin.cloud.e911.bean

import java.io.Serializable

/**
 * An emergency (E911) address as the server keeps it; addressId 0 means no address. deviceList
 * holds the user's own cameras bound to it, merged in from the address device list.
 */
class AddressInfo : Serializable {
    var addressId: Int = 0
    var line1: String = ""
    var line2: String = ""
    var city: String = ""
    var state: String = ""
    var zip: String = ""
    var deviceList: MutableList<AddressDeviceInfo> = mutableListOf()
}
