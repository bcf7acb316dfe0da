package com.dorvania.yicamera.presenter

import com.dorvania.yicamera.model.CloudServiceModel
import com.dorvania.yicamera.mvpview.CloudServiceView

/**
 * The presenter of the order center's order page (`CloudServiceFragment`): the center loads the
 * orders and hands them to the page.
 */
class CloudServicePresenter : MvpPresenter<CloudServiceModel, CloudServiceView> {
    private var model: CloudServiceModel? = null
    private var view: CloudServiceView? = null

    override fun attachModel(model: CloudServiceModel) {
        this.model = model
    }

    override fun attachView(view: CloudServiceView) {
        this.view = view
    }

    override fun detach() {
        view = null
        model = null
    }
}
