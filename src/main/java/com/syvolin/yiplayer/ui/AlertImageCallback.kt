/*
 * Fetches an alert's image from the device once the alert is delivered, then hands the same path
 * to a ThumbnailLoadCallback for the thumbnail view.
 */
package com.syvolin.yiplayer.ui

import android.widget.ImageView
import com.syvolin.base.view.RoundImageView2
import com.syvolin.cloud.newCloud.util.ResultCallback
import com.syvolin.yiplayer.ad.ImageDownloader
import com.syvolin.yiplayer.PlayerStatus

class AlertImageCallback(private val fragment: PlayerMessageFragment, private val status: PlayerStatus, private val imageView: RoundImageView2, private val thumbnailView: ImageView?) : ResultCallback<PlayerStatus> {


    override fun onResult(alert: PlayerStatus) {
        val pair = alert.wifiInfo
        // Skipped when the alert has no wifiInfo or the fragment has no activity, because the
        // host/port pair and the context come from these.
        if (pair != null && fragment.activity != null) {
            val ipAddress = pair.first
            val flickPort = pair.second
            val path = alert.getTitle(fragment.activity!!.applicationContext)
            val downloader = ImageDownloader(status.deviceUid)
            downloader.loadImage(fragment.activity!!.applicationContext, ipAddress, flickPort, path, imageView, alert, ThumbnailLoadCallback(thumbnailView, fragment, status, path))
        }
    }

    override fun onDone() {
    }
}
