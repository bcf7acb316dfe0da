/*
 * Holds a subscription state whose @Expose fields Gson can serialize; endTime defaults to -1 and
 * uids to an empty list.
 */
package com.syvolin.babycam

import com.google.gson.annotations.Expose

data class BabyServiceStatus(
    @Expose
    var endTime: Long = -1,
    @Expose
    var subscribeStatus: Int = 0,
    @Expose
    var uids: MutableList<String> = mutableListOf()) {
    /**
     * Service and payment codes share values such as 20 and 50, so a code is only meaningful
     * against its own family.
     */
    companion object {
        val SERVICE_UNAVAILABLE = 0
        val SERVICE_EXPIRED = 50
        val SERVICE_AVAILABLE = 20
        val PAYSTATUS_NOTPAIED = 10
        val PAYSTATUS_PAYING = 20
        val PAYSTATUS_PAIED = 30
        val PAYSTATUS_FAILED = 40
        val PAYSTATUS_OVERDUE = 50
        val PAYSTATUS_CANCELED = 60
        val PAYSTATUS_CANCELED_BY_SYS = 70
    }
}
