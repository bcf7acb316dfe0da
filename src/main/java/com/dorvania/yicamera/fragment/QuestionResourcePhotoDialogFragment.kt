/*
 * Shows a photo full screen in a dialog, loaded from a path passed in the fragment arguments, and
 * lets the user save it or close it. onViewCreated starts an asynchronous image load whose
 * callback stores the bitmap in bm and puts it into the image view on the UI thread. The save
 * button reads that same field, so a tap does nothing until the load has finished. A completed
 * save posts a refresh event and requests a media scan. The show overloads run the transaction at
 * once, so the dialog is attached when show returns.
 */
package com.dorvania.yicamera.fragment

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.dorvania.yicamera.R
import com.dorvania.yicamera.util.DensityUtil
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.syvolin.base.RxBus
import com.syvolin.base.event.RefreshCloudEvent
import com.syvolin.base.glide.ImageLoader2
import com.dorvania.yicamera.util.FileUtils2
import com.syvolin.log.AntsLog
import java.io.File

/**
 * The fragment is its own click listener, so a single onClick handles the save button, the image
 * and its container.
 */
class QuestionResourcePhotoDialogFragment : BaseDialogFragment(), View.OnClickListener {
    var ivResourceImg: ImageView? = null
    /**
     * Shared bitmap state: it is written by the load callback, read by the save handler and
     * cleared in onDestroy. It stays null until the image has loaded.
     */
    var bm: Bitmap? = null

    // Lets the media scanner pick up the saved image so it shows in the gallery
    private fun onSaveImageCompleted(result: String?) {
        if (!TextUtils.isEmpty(result)) {
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            val uri = Uri.fromFile(File(result))
            intent.data = uri
            requireActivity().sendBroadcast(intent)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.alertSave -> {
                // Only exceptions thrown while the save is being started are caught here; they are
                // printed and the dialog stays open.
                try {
                    bm?.let {
                        if (!it.isRecycled) {
                            // Saving only starts while the bitmap is unrecycled. The callback
                            // posts a cloud refresh and, while still attached, triggers a media
                            // scan and shows a toast.
                            FileUtils2.saveBitmapAsync(it, false, requireActivity()) { path ->
                                RxBus.getInstance().post(RefreshCloudEvent())
                                // The save callback can arrive after the dialog has been
                                // dismissed. requireActivity() would throw once the fragment is
                                // detached, so the scan and the toast run only while it is still
                                // added.
                                if (isAdded) {
                                    onSaveImageCompleted(path)
                                    Toast.makeText(requireActivity(), R.string.camera_playback_saved, Toast.LENGTH_SHORT)
                                        .show()
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // A tap anywhere on the photo or its surrounding layout closes the dialog, with no
            // confirmation.
            R.id.ivResource, R.id.llResource -> {
                dismissAllowingStateLoss()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dialog_question_resource_photo, container)
    }

    override fun onDestroy() {
        super.onDestroy()
        bm?.let {
            if (!it.isRecycled) {
                // The bitmap is released once the dialog is destroyed; the image loader owns it,
                // so it is not recycled here. Any later use must check isRecycled first, as the
                // save handler does.
                bm = null
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The window is configured in onStart because the dialog and its window exist by then. It
        // gets a transparent background, the full screen width and the full height, and is
        // centered.
        val window = dialog?.window!!
        val context = context!!
        window.setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.transparent))
        window.setLayout(DensityUtil.screenWidth, ViewGroup.LayoutParams.MATCH_PARENT)
        val layoutParams = window.attributes
        layoutParams.gravity = Gravity.CENTER
        layoutParams.width = DensityUtil.screenWidth
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        window.attributes = layoutParams
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ivResourceImg = view.findViewById(R.id.ivResource)
        // The "photopath" argument can be missing or empty. In that case no image is loaded, but
        // the click and key listeners below are still installed.
        val url = arguments?.getString("photopath")
        AntsLog.e("===", "url:$url")
        if (!TextUtils.isEmpty(url)) {
            AntsLog.e("===", "url 111:$url")
            activity?.let {
                // No load is started for a finishing or destroyed activity, so no callback arrives
                // and bm stays null.
                if (!it.isFinishing && !it.isDestroyed) {
                    ImageLoader2.loadTarget(it, url, object : SimpleTarget<BitmapDrawable>() {

                        private fun showBitmap(
                            resource: BitmapDrawable,
                            fragment: QuestionResourcePhotoDialogFragment
                        ) {
                            fragment.bm = resource.bitmap
                            // bm is assigned before this check. A recycled bitmap is therefore
                            // stored but never displayed.
                            if (fragment.bm != null && !fragment.bm!!.isRecycled) {
                                fragment.ivResourceImg?.setImageBitmap(fragment.bm)
                                // The image's layout params are replaced with RelativeLayout
                                // params that fill the parent, so the loaded photo takes the whole
                                // container.
                                fragment.ivResourceImg?.layoutParams =
                                    RelativeLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT
                                    )
                            }
                        }

                        override fun onResourceReady(
                            resource: BitmapDrawable,
                            transition: Transition<in BitmapDrawable>?
                        ) {
                            // The bitmap is handed to the view through the activity's UI thread.
                            // If the activity is gone by then, the image is never shown.
                            activity?.runOnUiThread {
                                showBitmap(resource, this@QuestionResourcePhotoDialogFragment)
                            }
                        }
                    })
                }
            }
        }
        requireView().findViewById<ImageView>(R.id.alertSave)?.setOnClickListener(this)

        ivResourceImg?.setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.llResource)?.setOnClickListener(this)
        // Only the ACTION_UP event of the back key is consumed and closes the dialog. Every other
        // key event returns false and goes to the dialog's default handling.
        dialog?.setOnKeyListener { dialog, keyCode, event ->
            if (event != null && event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                dismissAllowingStateLoss()
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
    }

    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        var show = super.show(transaction, tag)
        // executePendingTransactions commits the show synchronously, so the dialog is attached
        // before this returns. The returned value is the identifier from the superclass call.
        fragmentManager?.executePendingTransactions()
        return show
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // This overload builds its own transaction and routes it through the overload above, so
        // the immediate execution applies here as well.
        val beginTransaction: FragmentTransaction = manager.beginTransaction()
        show(beginTransaction, tag)
    }

    fun show(manager: FragmentManager) {
        show(manager, TAG)
    }

    companion object {
        private const val TAG = "QuestionResourcePhotoDialogFragment"
    }
}
