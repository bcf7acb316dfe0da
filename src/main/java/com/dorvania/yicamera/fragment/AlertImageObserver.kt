/*
 * Observes an Rx stream that re-emits an alert and turns each emission into an image download for
 * a list row. It first checks that the alert carries Wi-Fi info and that the row still shows this
 * alert. It then starts an ImageDownloader whose AlertImageLoadCallback fills the optional view.
 */
package com.dorvania.yicamera.fragment

import android.widget.ImageView
import com.dorvania.yicamera.R
import com.dorvania.yicamera.alert.Alert
import com.dorvania.yicamera.task.ImageDownloader
import com.syvolin.base.bean.CommonObserver
import com.syvolin.base.view.RoundImageView2

/**
 * 加载报警消息img的rxjava
 */
internal class AlertImageObserver(
    private val ivImage: RoundImageView2,
    private val alert: Alert,
    private val imageView: ImageView?
) : CommonObserver<Alert?>() {
    override fun onNext(info: Alert) {
        loadImage(info)
    }

    /**
     * 根据回调的alert参数加载图片，成功后显示到imageView
     */
    private fun loadImage(info: Alert) {
        // The pair gives the BSSID as first and the SSID as second, and both are passed to the
        // downloader.
        val wifiInfo = info.getWifiInfo()
        if (wifiInfo == null || ivImage.context == null) {
            return
        }
        // The row was rebound to another alert while the refresh ran.
        if (ivImage.getTag(R.id.messageItemAlertImg).let { it != null && it !== alert }) {
            return
        }
        val bssid = wifiInfo.first
        val ssid = wifiInfo.second
        val path = alert.getLocalImagePath(ivImage.context!!.applicationContext)
        // A new downloader is created for each emission, using the alert's cache directory. The
        // downloader receives the emitted alert, while the callback keeps the original one.
        val imageLoadTask = ImageDownloader(alert.getCacheDir())
        imageLoadTask.loadImageOrFallback(
            ivImage.context!!.applicationContext,
            bssid,
            ssid,
            path,
            ivImage,
            info,
            AlertImageLoadCallback(imageView, ivImage, alert, path)
        )
    }
}
