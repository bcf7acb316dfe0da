package com.dorvania.yicamera.mvpview

/**
 * A view of an MVP activity (`BaseMVPActivity`).
 */
interface BaseView : MvpView
