/*
 * Provides the E911Service for E911Scope, using an E911Api proxy made by the shared HttpEngine's
 * Retrofit, and passes that engine along too.
 */
package com.syvolin.cloud.e911

import com.syvolin.base.di.HttpEngine
import com.syvolin.cloud.e911.service.E911Api
import com.syvolin.cloud.e911.service.E911Service
import dagger.Module
import dagger.Provides

@Module
class E911Module {

    @E911Scope
    @Provides
    fun provideE911Service(httpEngine: HttpEngine): E911Service {
        return E911Service(
            httpEngine.retrofit.create(E911Api::class.java),
            httpEngine
        )
    }
}
