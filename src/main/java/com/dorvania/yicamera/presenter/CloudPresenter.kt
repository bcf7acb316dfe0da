package com.dorvania.yicamera.presenter

import com.dorvania.yicamera.base.CloudOrderRepository
import com.dorvania.yicamera.db.DevicesManager
import com.dorvania.yicamera.model.CloudModelImpl
import com.dorvania.yicamera.mvpview.CloudOrderCenterView
import com.syvolin.cloud.newCloud.manager.CloudManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * The order center's presenter (`CloudCenterFragment`): the user's orders (a paid one makes the
 * user a cloud member) and the user's cloud cameras, each camera given its plan's time.
 */
class CloudPresenter : MvpPresenter<CloudModelImpl, CloudOrderCenterView> {
    private var model: CloudModelImpl? = null
    private var view: CloudOrderCenterView? = null
    private val disposables = CompositeDisposable()

    override fun attachModel(model: CloudModelImpl) {
        this.model = model
    }

    override fun attachView(view: CloudOrderCenterView) {
        this.view = view
    }

    override fun detach() {
        disposables.clear()
        view = null
        model = null
    }

    fun loadOrders() {
        view?.showLoading()
        model?.queryOrders(CloudOrderRepository.ResultCallback { success, _, orders ->
            view?.hideLoading()
            val infos = if (success && orders != null) orders else emptyList()
            view?.showCloudOrders(infos)
            view?.updateUserState(infos.any { it.status == 2 })
        })
    }

    fun loadDevices() {
        val model = model ?: return
        disposables.add(model.queryDeviceItems(null).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ items ->
                // The cameras' plan times, which the camera page sorts and shows by.
                for (device in DevicesManager.getInstance().deviceList) {
                    val plan = CloudManager.getInstance().getDeviceCloudInfo(device.UID)
                    device.cloudStartTime = plan?.startTime ?: 0
                    device.cloudEndTime = plan?.endTime ?: 0
                }
                view?.showDeviceInfos(items)
            }, { view?.showDeviceInfos(emptyList()) }))
    }
}
