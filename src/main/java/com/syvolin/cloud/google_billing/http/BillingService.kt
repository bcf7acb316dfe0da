/*
 * Builds request parameters for the billing endpoints from the current user held by httpEngine and
 * sends them through billingApi. Both public calls pass their Observable of Response through the
 * same transformer, so subscribers get the unwrapped payload.
 */
package com.syvolin.cloud.google_billing.http

import com.google.gson.JsonElement
import com.syvolin.base.di.HttpEngine
import com.syvolin.base.http.Response
import com.syvolin.base.http.RetrofitUtil
import com.syvolin.cloud.google_billing.bean.SkuListInfo
import io.reactivex.Observable
import io.reactivex.ObservableTransformer

class BillingService (
        private val billingApi: BillingApi,
        private val httpEngine: HttpEngine
) {
    /**
     * Each call creates a new map holding the account and a fixed seq of "1", so callers can add
     * their own keys without affecting other requests.
     */
    private fun getMap(): HashMap<String, String> {
        val map = HashMap<String, String>()
        map["userid"] = httpEngine.getUser().geAccount()
        map["seq"] = "1"
        return map
    }
    /**
     * Only fixes the type parameter, so compose turns an Observable<Response<T>> into an
     * Observable<T>.
     */
    private  fun <T> applySchedulers(): ObservableTransformer<Response<T>, T> {
        return RetrofitUtil.responseTransformer()
    }

    fun getSkuList(channel: String): Observable<SkuListInfo> {
        val map = getMap()
        map["channel"] = channel
        map["country"] = httpEngine.getUser().getCountry()
        map["region"] = httpEngine.getUser().getRegion()
        // The timestamp is read at call time, so two calls for the same channel still send
        // different maps.
        map["timestamp"] = System.currentTimeMillis().toString()
        map["type"] = "1"
        return billingApi.getSkuList(map)
                .compose(applySchedulers())
    }

    fun googlePlayAck(               orderCode: String,
                                     productId: String,
                                     packageName: String,
                                     userPurchaseToken: String):Observable<JsonElement> {
        // Arguments are positional: packageName goes before productId to match the body
        // constructor, not this method's parameter order.
        val googlePlayAckBody = googlePlayAckBody(
                orderCode,
                packageName,
                productId,
                httpEngine.getUser().getRegion(),
                userPurchaseToken,
                httpEngine.getUser().geAccount(),
                httpEngine.getUser().getToken(),
                httpEngine.getUser().getTokenSecret()
        )
        return billingApi.googlePlayAck(googlePlayAckBody)
                .compose(applySchedulers())
    }
}
