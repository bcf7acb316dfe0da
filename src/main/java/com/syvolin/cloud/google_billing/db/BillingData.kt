package com.syvolin.cloud.google_billing.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A Google Play purchase kept until the server has acknowledged it, so that it can be sent again.
 */
@Entity(tableName = "billing")
class BillingData {
    @PrimaryKey
    var token: String = ""
    var userId: String = ""
    var purchaseToken: String = ""
    var packageName: String = ""
    var purchaseTime: Long = 0
    var orderCode: String = ""
    var productID: String = ""
}
