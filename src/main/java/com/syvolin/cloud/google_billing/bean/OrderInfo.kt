package com.syvolin.cloud.google_billing.bean

/**
 * The order the purchase page asks Google Play to pay: the server's order code and the Google Play
 * product id.
 */
class OrderInfo {
    var orderCode: String = ""
    var productID: String = ""
}
