package com.dorvania.yicamera.presenter

import com.dorvania.yicamera.model.CloudModel
import com.dorvania.yicamera.mvpview.MvpView

/**
 * A presenter: it is given its model and its view by the screen that hosts it, and let go of them
 * when the screen is destroyed.
 */
interface MvpPresenter<in M : CloudModel, in V : MvpView> {
    fun attachModel(model: M)

    fun attachView(view: V)

    fun detach()
}
