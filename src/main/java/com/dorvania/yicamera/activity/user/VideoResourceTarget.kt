package com.dorvania.yicamera.activity.user

import android.graphics.drawable.BitmapDrawable
import com.dorvania.yicamera.R
import com.dorvania.yicamera.view.BitmapRecyclerImageView
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter

/**
 * Glide target for a video's preview frame. It writes into the video item's image view and follows
 * the same lifetime rules as JpgResourceTarget.
 */
open class VideoResourceTarget constructor(private var activity: MyCustomerServiceActivity, private var holder: BaseRecyclerAdapter.AntsViewHolder?) : SimpleTarget<BitmapDrawable>() {
    init {
        // Marks the image view as owned by this target until the holder is bound again.
        holder?.itemView?.findViewById<BitmapRecyclerImageView>(R.id.ivResourceVideo)?.setTag(R.id.ivResourceVideo, this)
    }

    override fun onResourceReady(resource: BitmapDrawable, transition: Transition<in BitmapDrawable>?) {
        // Results that arrive after the activity is finishing or destroyed are dropped, so views
        // are not touched after teardown.
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        // A result for a holder that has since been bound to another target is dropped.
        val imageView = holder?.itemView?.findViewById<BitmapRecyclerImageView>(R.id.ivResourceVideo)
        if (imageView?.getTag(R.id.ivResourceVideo) !== this) {
            return
        }
        // A recycled bitmap would throw when drawn, so it is skipped.
        if (resource.bitmap != null && !resource.bitmap.isRecycled()) {
            imageView.setImageBitmap(resource.bitmap)
        }
    }
}
