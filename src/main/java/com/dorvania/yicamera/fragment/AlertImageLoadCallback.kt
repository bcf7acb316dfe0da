/*
 * Acts as the callback an ImageDownloader invokes once an alert thumbnail is ready, passing the
 * image to Glide and showing the target view. Face video alerts use a local file name derived from
 * path, and all other alerts use the server image URL. Failures are ignored.
 */
package com.dorvania.yicamera.fragment

import android.view.View
import android.widget.ImageView
import com.dorvania.yicamera.alert.Alert
import com.dorvania.yicamera.task.ImageDownloader
import com.dorvania.yicamera.util.GlideUtils
import com.bumptech.glide.request.RequestOptions
import com.syvolin.base.view.RoundImageView2

/**
 * 加载报警消息时的回调
 */
internal class AlertImageLoadCallback(
    private val imageView: ImageView?,
    private val ivImage: RoundImageView2,
    private val alert: Alert,
    private val path: String?,
) : ImageDownloader.ImageCallback {
    override fun onSuccess() {
        // Glide needs both the target view and a context; without either, the callback does
        // nothing.
        if (imageView == null || ivImage.context == null) {
            return
        }
        // Face video alerts show the combined faces file, e.g. a.png becomes a_all.png; path must
        // be non-null then.
        if (alert.category == Alert.AlertStatus.TYPE_FACE_VIDEO) {
            GlideUtils.loadWithOptions(ivImage.context, path!!.replace(".png", "_all.png"), imageView, RequestOptions(), null)
        } else {
            GlideUtils.loadWithOptions(ivImage.context, alert.getServerImageUrl(ivImage.context!!.applicationContext), imageView, RequestOptions(), null)
        }
        imageView.visibility = View.VISIBLE
    }

    /**
     * On failure the view keeps whatever visibility it already had.
     */
    override fun onFailure() {}
}
