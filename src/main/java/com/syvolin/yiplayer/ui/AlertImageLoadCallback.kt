/*
 * After ImageDownloader reports a finished download, shows an image in the optional view through
 * ImageLoader2 and makes the view visible; a failed download leaves the view as it was.
 */
package com.syvolin.yiplayer.ui

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.request.RequestOptions
import com.syvolin.yiplayer.ad.ImageDownloader
import com.syvolin.yiplayer.ad.ImageLoader2
import com.syvolin.yiplayer.PlayerStatus

class AlertImageLoadCallback(private val view: ImageView?, private val fragment: PlayerMessageFragment, private val status: PlayerStatus, private val path: String) :
    ImageDownloader.LoadCallback {
    override fun onSuccess() {
        if (view != null && fragment.activity != null) {
            // Status 24 shows the "_all" variant of the downloaded thumbnail
            if (status.batteryLevel == 24) {
                // replace rewrites every ".png", so "clip.png" becomes "clip_all.png".
                ImageLoader2.loadImageWithOptions(
                    fragment.activity, path.replace(".png", "_all.png"), view, RequestOptions(), null
                )
            } else {
                // Any other value takes its image source from the status summary, not from path.
                ImageLoader2.loadImageWithOptions(
                    fragment.activity, status.getSummary(fragment.activity), view, RequestOptions(), null
                )
            }
            view.visibility = View.VISIBLE
        }
    }

    override fun onFailure() {
    }

}
