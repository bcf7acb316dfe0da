/*
 * Sets up E911 support. It builds the component from the app component, injects E911Manager's
 * singleton, then loads the test or release params file.
 */
package com.syvolin.cloud.e911

import com.syvolin.base.BaseApplication
import com.syvolin.base.di.AppComponent
import kotlin.jvm.JvmStatic

object E911ModuleManager {
    @JvmStatic
    lateinit var e911Component: E911Component

    fun init(appComponent: AppComponent, useTestServer: Boolean = false) {
        e911Component = E911ComponentImpl.builder()
            .build(appComponent)

        // e911Component is assigned before this; reading that lateinit field before init throws.
        E911Manager.instance.inject()

        appComponent.appParams.loadParams(
            BaseApplication.getInstance(), if (useTestServer) {
                "params/e911_params_test_only.json"
            } else {
                "params/e911_params_release.json"
            }
        )
    }
}
