/*
 * Matches the unlogged alert image callback: face video alerts load the derived local faces file
 * and others load the server image URL, both through Glide, and the view is then made visible. The
 * only difference is a debug line written when the download fails.
 */
package com.dorvania.yicamera.fragment

import android.view.View
import android.widget.ImageView
import com.dorvania.yicamera.alert.Alert
import com.dorvania.yicamera.task.ImageDownloader
import com.dorvania.yicamera.util.GlideUtils
import com.bumptech.glide.request.RequestOptions
import com.syvolin.base.view.RoundImageView2
import com.syvolin.log.AntsLog

internal class AlertImageLoadCallbackLogged(private val imageView: ImageView?, private val ivImage: RoundImageView2, private val alert: Alert, private val path: String?) : ImageDownloader.ImageCallback {
    override fun onSuccess() {
        if (imageView == null || ivImage.context == null) {
            return
        }
        if (alert.category == Alert.AlertStatus.TYPE_FACE_VIDEO) {
            // Face video alerts load the combined faces file with the _all suffix, so path must be
            // non-null here.
            GlideUtils.loadWithOptions(ivImage.context, path!!.replace(".png", "_all.png"), imageView, RequestOptions(), null)
        } else {
            GlideUtils.loadWithOptions(ivImage.context, alert.getServerImageUrl(ivImage.context!!.applicationContext), imageView, RequestOptions(), null)
        }
        // Visibility is set as soon as the load is requested, not when Glide finishes drawing.
        imageView.visibility = View.VISIBLE
    }

    override fun onFailure() {
        // Logs a fixed separator at debug level; this is the only failure handling.
        AntsLog.d("", "------------")
    }
}
