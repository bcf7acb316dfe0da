package com.syvolin.base.di;

import com.syvolin.base.bean.UserInfo;
import com.syvolin.base.http.ServerInfo;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * What the modules' HTTP code needs from the app: the server and the signed-in user.
 */
public class HttpEngine {
    public final ServerInfo serverInfo;
    public final UserInfo userInfo;
    private Retrofit retrofit;

    public HttpEngine(ServerInfo serverInfo, UserInfo userInfo) {
        this.serverInfo = serverInfo;
        this.userInfo = userInfo;
    }

    public UserInfo getUser() {
        return userInfo;
    }

    /**
     * The modules' Retrofit for this server: JSON answers read by Gson, calls as RxJava 2
     * Observables. Built on first use.
     */
    public synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            String baseUrl = serverInfo.getServer().getBaseUrl();
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
