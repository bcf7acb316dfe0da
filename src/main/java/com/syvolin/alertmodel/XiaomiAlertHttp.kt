/*
 * Sets up a shared Retrofit client for a fixed HTTPS base URL and offers an HMAC-SHA1 signer for
 * sorted params. Each construction fetches UserManager from the application component and rebuilds
 * the companion's OkHttpClient and Retrofit. The most recently created instance therefore decides
 * the client that every user of retrofit gets. getHmac does not depend on that setup.
 */
package com.syvolin.alertmodel

import com.google.gson.GsonBuilder
import com.syvolin.base.BaseApplication
import com.syvolin.base.bean.UserManager
import com.syvolin.base.http.digest.HmacSha1Util

import io.reactivex.schedulers.Schedulers

import java.util.TreeMap
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class XiaomiAlertHttp {

    private val TAG = "BabyHttp"
    private val URL = "https://openapp.io.mi.com/"
    private val METHOD_POST = "POST"
    lateinit var UserManager: UserManager

    companion object {
        private lateinit var okHttpClient: OkHttpClient
        lateinit var retrofit: Retrofit
    }

    init {
        UserManager = BaseApplication.instance.appComponent.userManager

        // Connect, write and read each time out after 10 seconds.
        okHttpClient =
            OkHttpClient.Builder().connectTimeout(10L, TimeUnit.SECONDS)
                .writeTimeout(10L, TimeUnit.SECONDS).readTimeout(10L, TimeUnit.SECONDS)
                .build()

        // Gson here serializes only @Expose fields and writes nulls explicitly, and the RxJava
        // adapter subscribes each call on the io scheduler.
        retrofit = Retrofit.Builder().client(okHttpClient)
            .baseUrl(URL)
            .addConverterFactory(
                GsonConverterFactory.create(
                    GsonBuilder()
                        .excludeFieldsWithoutExposeAnnotation()
                        .serializeNulls()
                        .create()
                )
            )
            .addCallAdapterFactory(
                RxJava2CallAdapterFactory.createWithScheduler(
                    Schedulers.io()
                )
            )
            .build()
    }

    /**
     * TreeMap iterates keys in sorted order, so the signed string does not depend on insertion
     * order: {b=2, a=1} gives "a=1&b=2". A null or empty map signs the empty string.
     */
    fun getHmac(paramsMap: TreeMap<String, String>?, tokenStr: String?): String? {
        var urlString = ""
        if (null != paramsMap) {
            val keys: Set<String> = paramsMap.keys
            for (key in keys) {
                val `val` = paramsMap[key]
                urlString = urlString + "&" + key + "=" + `val`
            }
        }
        if (urlString.length > 0) {
            urlString = urlString.substring(1)
        }
        return HmacSha1Util.hmacSha1(tokenStr, urlString)
    }
}
