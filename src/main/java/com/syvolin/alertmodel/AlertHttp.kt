/*
 * Builds one HTTP stack for alert requests: an OkHttpClient with 10-second connect, write and read
 * timeouts, a DNS resolver built from ServerInfo, and an interceptor that signs every outgoing
 * request with HmacSigner. It then wraps that client in a Retrofit instance for the server's base
 * URL. Each constructor call stores the client and the Retrofit instance in the companion object,
 * so an instance must be created before AlertHttp.retrofit is read, or the lateinit access throws.
 * getHmac is a separate helper that computes an HMAC-SHA1 over a sorted key/value map.
 */
package com.syvolin.alertmodel

import com.google.gson.GsonBuilder
import com.syvolin.base.BaseApplication
import com.syvolin.base.bean.UserManager
import com.syvolin.base.http.HmacSigner
import com.syvolin.base.http.ServerDns
import com.syvolin.base.http.ServerInfo
import com.syvolin.base.http.digest.HmacSha1Util
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.util.TreeMap
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class AlertHttp {
    companion object{
        /**
         * Shared by all instances; each new AlertHttp replaces both values, so the last
         * constructed instance wins.
         */
        private lateinit var okHttpClient: OkHttpClient
         lateinit var retrofit: Retrofit
    }
    private val TAG = "BabyHttp"
    lateinit var serverInfo : ServerInfo
    lateinit var UserManager: UserManager
   private val METHOD_POST="POST"



    init {
        UserManager = BaseApplication.getInstance().appComponent.userManager
        serverInfo = BaseApplication.getInstance().appComponent.serverInfo
        this.UserManager.getUser()
        //构建 OKHttpClient  见于Hmac 签名
        val httpConfig = serverInfo.getHttpConfig()
        // The keys are read from httpConfig on every request. The !! calls throw if either key is
        // null, so the failure happens when a request is sent, not at construction.
        val headerIntercept: Interceptor  = object : Interceptor{
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {
                val request = chain.request()
                val builder = request.newBuilder()
                // Signs a new builder copied from the original request, then proceeds with the
                // signed request in its place.
                return chain.proceed(HmacSigner.sign(builder, httpConfig.getAccessKey()!!, httpConfig.getSecretKey()!!).build())
            }
        }


        val build = OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
        build.addInterceptor(headerIntercept)
        build.dns(ServerDns(serverInfo))
        val okHttpClient = build.build()
        AlertHttp.okHttpClient = okHttpClient



        val retrofit = Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(serverInfo.getServer().getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create(GsonBuilder().excludeFieldsWithoutExposeAnnotation().serializeNulls().create()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build()

        AlertHttp.retrofit = retrofit


    }








    /**
     * 根据接口Map属性获取结果
     * @param map
     * @param secretKey
     * @return
     */
     fun getHmac(map: TreeMap<String, String>?, secretKey: String?): String? {
        // TreeMap iterates keys in ascending order, so the string is canonical. For example, {b=2,
        // a=1} becomes "&a=1&b=2", and then "a=1&b=2". A null value appears as the text "null". A
        // null or empty map signs the empty string.
        var bodyString = ""
        if (map != null) {
            for (key in map.keys) {
                val object1 = map[key]
                bodyString += "&$key=$object1"
            }
        }
        // Drops the leading '&' that the loop adds before the first pair.
        if (bodyString.length > 0) {
            bodyString = bodyString.substring(1)
        }
        return HmacSha1Util.hmacSha1(secretKey, bodyString)
    }

}
