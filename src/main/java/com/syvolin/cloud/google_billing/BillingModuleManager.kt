/*
 * Builds the billing Dagger component from the app component, then has BillingManager inject.
 */
package com.syvolin.cloud.google_billing

import com.syvolin.base.di.AppComponent

object BillingModuleManager {

    @JvmStatic
    lateinit var billingComponent: BillingComponent


    /**
     * Must run before billingComponent is read, because the lateinit property throws otherwise.
     */
    fun init(appComponent: AppComponent) {
        billingComponent = DaggerBillingComponent.factory().create(appComponent)
        BillingManager.instance.inject()
    }
}
