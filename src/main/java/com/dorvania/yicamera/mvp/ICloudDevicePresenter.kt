package com.dorvania.yicamera.mvp

import com.dorvania.yicamera.model.CloudDeviceModel
import com.dorvania.yicamera.mvpview.BaseView
import com.dorvania.yicamera.presenter.MvpPresenter

/**
 * The presenter of an MVP activity (`BaseMVPActivity`), over a cloud device model.
 */
interface ICloudDevicePresenter<in M : CloudDeviceModel, in V : BaseView> : MvpPresenter<M, V>
