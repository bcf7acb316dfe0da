/*
 * Reads display settings from a JSON reply into a SubTitleInfo for the observer, falling back to a
 * default-constructed SubTitleInfo on a raw-string result, a code other than 20000, or missing
 * data. No path in this class reaches onError.
 */
package com.dorvania.yicamera

import com.dorvania.yicamera.bean.SubTitleInfo
import com.dorvania.yicamera.http.JsonResponseHandler
import com.syvolin.base.bean.BaseObserver
import org.json.JSONObject

class GetLiveAdSubTitleHandler(private val observer: BaseObserver<SubTitleInfo>) :
    JsonResponseHandler() {

    override fun onResult(statusCode: Int, response: String?) {
        run { observer.onNext(SubTitleInfo()) }
    }

    override fun onJsonResult(statusCode: Int, response: JSONObject?) {
        // A null response fails this comparison, since null is not equal to 20000.
        if (response?.optInt("code") == 20000) {
            response.optJSONObject("data")?.let {
                // Text fields missing from data come back from optString as empty strings rather
                // than null.
                val home = it.optString("home")
                val live = it.optString("live")
                val positionSpecial = it.optString("positionSpecial")
                val positionCloud = it.optString("positionCloud")
                val positionSpecial2 = it.optString("positionSpecial2")
                // A missing unAutoRenewal reads as false, and a missing showAlarmBuy or
                // showCloudDiamond as 0.
                val unAutoRenewal = it.optBoolean("unAutoRenewal")
                val showAlarmBuy = it.optInt("showAlarmBuy", 0)
                val showCloudDiamond = it.optInt("showCloudDiamond", 0)
                val positionSpecial3 = it.optString("positionSpecial3")
                val cloudDiamondText = it.optString("cloudDiamondText")
                val messageListPicUrl = it.optString("messageListPicUrl")
                // Arguments are positional, so their order must match the SubTitleInfo
                // constructor's parameter order.
                observer.onNext(
                    SubTitleInfo(
                        home,
                        live,
                        positionSpecial,
                        positionCloud,
                        positionSpecial2,
                        unAutoRenewal,
                        showAlarmBuy,
                        showCloudDiamond,
                        positionSpecial3,
                        cloudDiamondText,
                        messageListPicUrl
                    )
                )
            } ?: kotlin.run {
                observer.onNext(SubTitleInfo())
            }
        } else {
            observer.onNext(SubTitleInfo())
        }
    }


}
