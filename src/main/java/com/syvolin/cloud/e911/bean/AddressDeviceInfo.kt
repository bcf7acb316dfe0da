package com.syvolin.cloud.e911.bean

import java.io.Serializable

/**
 * A camera bound to an emergency address, by its uid; selected is the screen's tick while the user
 * edits which cameras the address covers.
 */
class AddressDeviceInfo : Serializable {
    var uid: String = ""
    var selected: Boolean = false
}
