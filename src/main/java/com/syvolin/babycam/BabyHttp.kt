/*
 * Builds the OkHttpClient and Retrofit from which API interfaces are created, storing them in
 * companion fields. These fields are set only when a BabyHttp is constructed, so construction must
 * come before any read of retrofit, and each new instance replaces both. Every request passes
 * through authInterceptor, which refreshes the token on the shared HttpConfig and signs non-POST
 * query strings. It then passes through authInterceptor2, which adds app-id headers. Gson converts
 * only @Expose fields, and calls subscribe on the IO scheduler by default.
 */
package com.syvolin.babycam

import android.util.Log
import com.google.gson.GsonBuilder
import com.syvolin.base.BaseApplication
import com.syvolin.base.bean.IUserDataSource
import com.syvolin.base.bean.UserInfo
import com.syvolin.base.http.HttpConfig
import com.syvolin.base.http.HttpSigner
import com.syvolin.base.http.ServerDns
import com.syvolin.base.http.ServerInfo
import com.syvolin.base.http.digest.HmacSha1Util
import com.syvolin.log.AntsLog
import io.reactivex.schedulers.Schedulers
import java.util.TreeMap
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class BabyHttp {

    private val TAG = "BabyHttp"

    private val METHOD_POST = "POST"

    companion object {
        private lateinit var okHttpClient : OkHttpClient
        lateinit var retrofit: Retrofit
    }

    lateinit var UserManager: IUserDataSource

    lateinit var serverInfo: ServerInfo

    init {
        UserManager = BaseApplication.getInstance().appComponent.getUserDataSource()
        serverInfo = BaseApplication.getInstance().appComponent.getServerInfo()
        UserManager.getUserInfo()



        val httpConfig: HttpConfig = serverInfo.getHttpConfig()

        val authInterceptor = Interceptor { chain ->
            var request = chain.request()


            val user :UserInfo = UserManager.getUserInfo()
            httpConfig.setToken(user.token+"&"+user.tokenSecret)

            // Only non-POST requests are signed here, using an exact, case-sensitive comparison of
            // the method name. POST requests leave this interceptor with their URL unchanged.
            if(!request.method().equals(METHOD_POST)){
                val oldUrl = chain.request().url()
                val queryNames = oldUrl.queryParameterNames()
                // TreeMap keeps the keys sorted, so the signed string does not depend on the order
                // of parameters in the URL. queryParameter returns only the first value of a
                // repeated name, so duplicates collapse to one entry.
                val map = TreeMap<String,String>()
                queryNames.forEach {
                    val value = oldUrl.queryParameter(it)
                    map[it] = value!!
                }
                // These three values override any caller parameters with the same names before
                // signing.
                map["seq"]  = "1"
                map["timestamp"] = System.currentTimeMillis().toString()
                map["userid"] = user.geAccount()

                AntsLog.d(TAG , "secret is "+ if (httpConfig.getSecret().isNullOrEmpty()) "empty" else "set")
                val hmac =  HttpSigner.sign(map, httpConfig.getSecret()!!)
                // hmac is added after signing, so it is sent but not covered by its own signature.
                map["hmac"] = hmac

                val queryString = HttpSigner.buildQuery(map)

                // The query is replaced wholesale with the rebuilt, signed parameter set, whose
                // values are already encoded.
                val newUrl =
                    oldUrl.newBuilder()
                        .encodedQuery(queryString)
                        .build()

                request = request.newBuilder()
                    .url(newUrl)
                    .build()
            }

            chain.proceed(request)
        }

        val loggingInterceptor = Interceptor { chain ->
            val request = chain.request()
            val t1 = System.nanoTime()
            val requestContent = String.format("Sending request %s on %s%n%s %s", request.url(), chain.connection(), request.headers(), request.body().toString())
            Log.d("OkhttpClient", requestContent)
            val response = chain.proceed(request)
            val t2 = System.nanoTime()
            val responseContent = String.format("Received response for %s in %.1fms%n%s", response.request().url(), (t2 - t1) / 1e6, response.headers())
            Log.d("OkhttpClient", responseContent)
            response
        }

        // Added after authInterceptor, so it receives the already re-signed URL and only appends
        // the headers that HttpSigner.addAuthHeaders builds from the app id and key. A null id or
        // key throws here.
        val authInterceptor2: Interceptor = object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                val request = chain.request()
                val newBuilder: Request.Builder = request.newBuilder()
                val newRequest: Request.Builder = HttpSigner.addAuthHeaders(newBuilder, httpConfig.getAppId()!!, httpConfig.getAppKey()!!)
                return chain.proceed(newRequest.build())
            }
        }

        // Connect, write and read each time out after ten seconds, and host names resolve through
        // ServerDns for the configured server.
        val okHttpBuilder = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .addInterceptor(authInterceptor)

        okHttpBuilder.addInterceptor(authInterceptor2)
        okHttpBuilder.dns(ServerDns(serverInfo))

        okHttpClient = okHttpBuilder.build()



        // serializeNulls makes request bodies carry null fields rather than omit them.
        retrofit = Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(serverInfo.getServer().value)
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().excludeFieldsWithoutExposeAnnotation().serializeNulls().create()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .build()
    }

    /**
     * Joins the entries in key order as key=value pairs separated by &, so {a=1, b=2} gives
     * a=1&b=2, then signs the result with HmacSha1Util.signWithSalt. A null or empty map signs an
     * empty string.
     */
    fun getHmac(map: TreeMap<String, String>?, tokenStr: String?): String? {
        var content = ""
        if (map != null) {
            for (key in map.keys) {
                content = content + "&" + key + "=" + map[key].toString()
            }
        }
        if (content.length > 0) {
            content = content.substring(1)
        }
        return HmacSha1Util.signWithSalt(content, tokenStr)
    }
}
