package com.syvolin.cloud.google_billing.bean

/**
 * A Google Play price as handed to the purchase page: the product id, the amount and its currency.
 */
class GooglePriceInfo {
    var countryCode: String? = null
    var currencyCode: String? = null
    var currencySymbol: String = ""
    var price: String? = null
    var languageCode: String? = null
    var tripartiteProductIdentifier: String? = null
}
