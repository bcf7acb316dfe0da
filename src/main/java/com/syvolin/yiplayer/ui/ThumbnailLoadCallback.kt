/*
 * Once ImageDownloader reports a finished download, displays the downloaded image in the optional
 * thumbnail view and makes it visible; AlertImageCallback creates it with the alert title as path.
 */
package com.syvolin.yiplayer.ui

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.request.RequestOptions
import com.syvolin.yiplayer.ad.ImageDownloader
import com.syvolin.yiplayer.ad.ImageLoader2
import com.syvolin.yiplayer.PlayerStatus

class ThumbnailLoadCallback(private val view: ImageView?, private val fragment: PlayerMessageFragment, private val status: PlayerStatus, private val path: String) : ImageDownloader.LoadCallback {
    override fun onSuccess() {
        if (view != null && fragment.activity != null) {
            // Status 24 shows the "_all" variant of the downloaded thumbnail
            if (status.batteryLevel == 24) {
                // replace swaps every ".png", so "snap.png" is shown as "snap_all.png".
                ImageLoader2.loadImageWithOptions(
                    fragment.activity, path.replace(".png", "_all.png"), view, RequestOptions(), null
                )
            } else {
                // Other values show the file at path itself.
                ImageLoader2.loadImageWithOptions(
                    fragment.activity, path, view, RequestOptions(), null
                )
            }
            view.visibility = View.VISIBLE
        }
    }

    /**
     * A failed download changes nothing, so the view keeps its visibility.
     */
    override fun onFailure() {
    }

}
