package com.dorvania.yicamera.presenter

import com.dorvania.yicamera.base.CloudOrderRepository
import com.dorvania.yicamera.bean.CloudOrderInfo
import com.dorvania.yicamera.bean.DeviceListItem
import com.dorvania.yicamera.model.CloudDeviceModel
import com.dorvania.yicamera.mvp.ICloudDevicePresenter
import com.dorvania.yicamera.mvpview.CloudDeviceView
import com.dorvania.yicamera.region.ConfigStore
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Loads an order's cameras (which are on its plan, which on another, which free) and saves the
 * cameras chosen for it, on the server.
 */
class CloudDevicePresenter : ICloudDevicePresenter<CloudDeviceModel, CloudDeviceView> {
    private var model: CloudDeviceModel? = null
    private var view: CloudDeviceView? = null
    private val disposables = CompositeDisposable()
    private var pageTurner: Disposable? = null

    override fun attachModel(model: CloudDeviceModel) {
        this.model = model
    }

    override fun attachView(view: CloudDeviceView) {
        this.view = view
    }

    override fun detach() {
        disposables.clear()
        view = null
        model = null
    }

    fun loadDeviceInfos(order: CloudOrderInfo) {
        model?.queryOrders(CloudOrderRepository.ResultCallback { success, _, orders ->
            val model = model ?: return@ResultCallback
            disposables.add(model.queryDeviceItems(order.orderNo).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ devices -> view?.onOrderInfosLoaded(if (success) orders else emptyList(), devices) },
                    { view?.onDataError() }))
        })
    }

    /** Puts the checked cameras on the order's plan (none checked: the plan keeps no camera). */
    fun saveCloudDevice(orderCode: String, devices: List<DeviceListItem>?) {
        val uids = devices.orEmpty().filter { it.type == 2 && it.checked }.joinToString(",") { it.uid }
        val model = model ?: return
        disposables.add(model.bindDevices(orderCode, uids).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view?.onSaveResult(true) }, { view?.onSaveResult(false) }))
    }

    // The China subscription page (CloudChinaSubscriptionCloudActivity): its pictures and their turning

    /**
     * The pictures of the cloud service from the app config's cloud storage pictures, else four
     * empty pages, each showing the placeholder (as the subscription page's banner does).
     */
    fun getImageUrls(): List<String> =
        ConfigStore.loadCloudStorage()?.indexes?.map { ConfigStore.getCloudStoragePic(it) }
            ?.takeIf { it.isNotEmpty() } ?: List(4) { "" }

    /** Turns the pictures every 5 s, the first 5 s after the start. */
    fun start() {
        pageTurner?.dispose()
        pageTurner = Observable.interval(5, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
            .subscribe { view?.scrollToCurrentPage() }
    }

    fun stop() {
        pageTurner?.dispose()
        pageTurner = null
    }
}
