/*
 * Dagger module for the cloud scope that supplies the image manager, built from the user and
 * device data sources, and the cloud service, whose CloudApi is created from the injected
 * HttpEngine's Retrofit instance.
 */
package com.syvolin.cloud.newCloud

import com.syvolin.base.bean.IDeviceDataSource
import com.syvolin.base.bean.IUserDataSource
import com.syvolin.base.di.HttpEngine
import com.syvolin.cloud.newCloud.manager.CloudImageManager
import com.syvolin.cloud.newCloud.http.CloudApi
import com.syvolin.cloud.newCloud.http.CloudService

import dagger.Module
import dagger.Provides

@Module
class CloudModule {

    @Provides
    @CloudScope
    fun provideCloudImageManager(userDataSource: IUserDataSource, deviceDataSource: IDeviceDataSource): CloudImageManager {
        return CloudImageManager(userDataSource, deviceDataSource)
    }

    @Provides
    @CloudScope
    fun provideCloudService(httpEngine: HttpEngine): CloudService {
        return CloudService(httpEngine.getRetrofit().create(CloudApi::class.java), httpEngine)
    }
}
