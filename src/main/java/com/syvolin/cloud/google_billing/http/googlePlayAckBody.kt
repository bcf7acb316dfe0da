/*
 * Request body for acknowledging a Google Play purchase. The constructor copies the purchase and
 * user fields, fixes seq to "1", and collects them in a TreeMap. HttpSigner.sign then turns that
 * map and a key built from the user's token into hmac.
 */
package com.syvolin.cloud.google_billing.http

import com.google.gson.annotations.Expose
import com.syvolin.base.http.HttpSigner
import java.util.TreeMap

class googlePlayAckBody(                     orderCode: String,
                                             packageName: String,
                                             productId: String,
                                             region: String,
                                             userPurchaseToken: String,
                        userAccount: String,
                                             userToken: String,
                                             userTokenSecret: String
) {

    @Expose
    lateinit var hmac: String
    @Expose
    var orderCode: String
    @Expose
    var packageName: String
    @Expose
    var productId: String
    @Expose
    var region: String
    @Expose
    var userPurchaseToken: String
    @Expose
    lateinit var userid: String
    @Expose
    var seq: String
    /**
     * hmac is assigned last and is never put in the map, so it is not part of what it signs.
     * userToken and userTokenSecret build the key but are not stored.
     */
    init {
        val treeMap = TreeMap<String, String>()
        this.orderCode = orderCode
        this.packageName = packageName
        this.productId = productId
        this.region = region
        this.userPurchaseToken = userPurchaseToken
        this.userid = userAccount
        this.seq = "1"
        // Insertion order does not matter: TreeMap sorts by key, giving orderCode, packageName,
        // productId, region, seq, userPurchaseToken, userid ('P' sorts before 'i').
        treeMap["orderCode"] = this.orderCode
        treeMap["packageName"] = this.packageName
        treeMap["productId"] = this.productId
        treeMap["region"] = this.region
        treeMap["userPurchaseToken"] = this.userPurchaseToken
        treeMap["userid"] = this.userid
        treeMap["seq"] = this.seq
        // the sorted parameters are signed with "token&tokenSecret" as the key
        val hmac = userToken + "&" +  userTokenSecret
        this.hmac = HttpSigner.sign(treeMap, hmac)
    }
}
