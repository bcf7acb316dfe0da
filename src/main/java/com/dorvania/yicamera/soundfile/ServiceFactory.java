package com.dorvania.yicamera.soundfile;

import com.dorvania.yicamera.constants.AppUrls;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client of the app server's JSON services (voice files, face tags); making a
 * factory sets apiClient, which the services are created from.
 */
public class ServiceFactory {

    public static Retrofit apiClient;

    public ServiceFactory() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
        String host = AppUrls.getHost();
        apiClient = new Retrofit.Builder()
                .baseUrl(host.endsWith("/") ? host : host + "/")
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }
}
