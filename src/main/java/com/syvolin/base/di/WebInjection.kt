/*
 * Copies four of the app component's values, its HTTP engine and its device, user and statistics
 * sources, into a web page screen, a script bridge or a web view. Each overload reads the
 * component's getters at the moment it is called. For the bridge, injectPresenter takes the HTTP
 * engine, injectDeviceInfo the device source, injectConfig the user source and injectSession the
 * statistics.
 */
package com.syvolin.base.di

import com.syvolin.base.h5.H5Activity
import com.syvolin.base.h5.H5ActivityMembersInjector
import com.syvolin.base.jsapi.ActivityMembersFactory
import com.syvolin.base.jsapi.JsBridgeApi
import com.syvolin.base.view.YIWebView

/**
 * Members injection of the web page classes (the page screen, its script bridge and its web view)
 * from the app component's sources.
 */
fun AppComponent.inject(activity: H5Activity) {
    H5ActivityMembersInjector.injectHttpEngine(activity, httpEngine)
    H5ActivityMembersInjector.injectDeviceDataSource(activity, deviceDataSource)
    H5ActivityMembersInjector.injectUserDataSource(activity, userDataSource)
    H5ActivityMembersInjector.injectYiStatistic(activity, yiStatistic)
}

fun AppComponent.inject(api: JsBridgeApi) {
    ActivityMembersFactory.injectPresenter(api, httpEngine)
    ActivityMembersFactory.injectDeviceInfo(api, deviceDataSource)
    ActivityMembersFactory.injectConfig(api, userDataSource)
    ActivityMembersFactory.injectSession(api, yiStatistic)
}

fun AppComponent.inject(view: YIWebView) {
    view.userDataSource = userDataSource
    view.deviceDataSource = deviceDataSource
    view.yiStatistic = yiStatistic
    view.httpEngine = httpEngine
}
