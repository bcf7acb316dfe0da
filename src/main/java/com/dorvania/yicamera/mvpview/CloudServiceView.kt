package com.dorvania.yicamera.mvpview

/**
 * The order center's order page (`CloudServiceFragment`), whose orders its center hands on.
 */
interface CloudServiceView : MvpView {
    fun onDataLoaded()

    fun onDataEmpty()
}
