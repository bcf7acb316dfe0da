package com.syvolin.cloud.e911.bean

/**
 * A place offered while choosing an address: the place id to look its details up by, and the text
 * shown for it.
 */
class GoogleAddress {
    var placeId: String = ""
    var description: String = ""
}
