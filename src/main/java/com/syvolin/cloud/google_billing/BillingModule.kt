/*
 * Provides a BillingService built from the HttpEngine and a Retrofit proxy of BillingApi.
 */
package com.syvolin.cloud.google_billing

import com.syvolin.base.di.HttpEngine
import com.syvolin.cloud.google_billing.http.BillingApi
import com.syvolin.cloud.google_billing.http.BillingService
import dagger.Module
import dagger.Provides

@Module
class BillingModule {
    /**
     * Scoped, so each component reuses one service.
     */
    @BillingScope
    @Provides
    fun provideBillingService(
        httpEngine: HttpEngine
    ): BillingService = BillingService(httpEngine.retrofit.create(BillingApi::class.java), httpEngine)
}
