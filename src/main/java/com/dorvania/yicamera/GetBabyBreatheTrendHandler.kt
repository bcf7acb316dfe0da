/*
 * Converts a breathing-trend JSON reply into a list for the observer, emitting an empty list for
 * any unusable reply instead of an error.
 */
package com.dorvania.yicamera

import android.text.TextUtils
import android.util.Log
import com.dorvania.yicamera.http.JsonResponseHandler
import com.google.gson.Gson
import com.syvolin.babycam.babyinfo.BabyCurveInfo
import com.syvolin.base.bean.BaseObserver
import org.json.JSONObject

class GetBabyBreatheTrendHandler(private val observer: BaseObserver<List<Any>>) :
    JsonResponseHandler() {
    override fun onResult(statusCode: Int, response: String) {
        observer.onNext(listOf())
    }

    override fun onJsonResult(statusCode: Int, response: JSONObject) {
        Log.i("TAG", " response ${response}")
        if (!TextUtils.isEmpty(response.toString())) {

            // The JSONObject is turned back into a string so Gson can map it onto BabyCurveInfo.
            val fromJson = Gson().fromJson(response.toString(), BabyCurveInfo::class.java)
            // Success needs a parsed object, non-null data and code 20000; a reply with code 500
            // gives an empty list.
            if (fromJson != null && fromJson.data != null && fromJson.code == 20000) {
                observer.onNext(fromJson.data)
            } else {
                observer.onNext(listOf())
            }
        } else {
            observer.onNext(listOf())
        }
    }
}
