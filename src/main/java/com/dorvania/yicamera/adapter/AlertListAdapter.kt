/*
 * Shows a list of camera alerts as RecyclerView rows, deciding for each row which thumbnail, face
 * image, type label and name to display. setAlertList fills the backing list and triggers a full
 * rebind, and onBindViewData passes each item to AlertViewHolder.bindToAlert. bindToAlert fills
 * the text, picks one of three image modes, applies read-state styling and edit-mode selection.
 * When no local image file exists, loadAlertImageFromServer downloads it through ImageDownloader,
 * first refreshing the alert from AlertRepo if it is still recording. Each holder remembers its
 * last bound alert so that late callbacks from a recycled row are dropped.
 */
package com.dorvania.yicamera.adapter

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dorvania.yicamera.AntsApplication
import com.dorvania.yicamera.R
import com.dorvania.yicamera.alert.Alert
import com.dorvania.yicamera.alert.AlertRepo
import com.dorvania.yicamera.db.DevicesManager
import com.dorvania.yicamera.task.ImageDownloader
import com.dorvania.yicamera.util.AppDateUtil
import com.dorvania.yicamera.util.GlideUtils
import com.bumptech.glide.request.RequestOptions
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter
import com.syvolin.base.bean.CommonObserver
import com.syvolin.base.view.RoundImageView2
import com.syvolin.log.AntsLog
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File

class AlertListAdapter(context: Context) : BaseRecyclerAdapter(R.layout.alert_message_item_new) {
    var context: Context
    /**
     * Sole data source for getItemCount and getItemData; setAlertList changes it in place rather
     * than replacing the reference.
     */
    var alerts = ArrayList<Alert>()
    /**
     * Both flags are read only inside bindToAlert, so setting them has no visible effect until
     * rows are rebound, for example through setAlertList or a notify call.
     */
    var mIsEdit = false
    var mIsSelectAll = false

    init {
        this.context = context
    }

    override fun getItemCount(): Int {
        return alerts.size
    }

    /**
     * Throws for a position outside alerts; this relies on RecyclerView asking only for positions
     * below getItemCount.
     */
    override fun getItemData(position: Int): Alert {
        return alerts[position]
    }

    /**
     * viewType is ignored, so every row uses the same layout; attachToRoot is false because
     * RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlertViewHolder {
        return AlertViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.alert_message_item_new, parent, false))
    }

    /**
     * The cast assumes every holder came from onCreateViewHolder above; a null holder leaves the
     * row untouched.
     */
    override fun onBindViewData(holder: BaseRecyclerAdapter.AntsViewHolder?, position: Int) {
        getItemData(position).run {
            if (holder != null) {
                (holder as AlertViewHolder).bindToAlert(this)
            }
        }
    }

    inner class AlertViewHolder(view: View) : BaseRecyclerAdapter.AntsViewHolder(view) {
        var imgChoose: ImageView? = view.findViewById(R.id.messageImageChoose)
        var imgAlert: RoundImageView2? = view.findViewById(R.id.messageItemAlertImg)
        var txtCameraName: TextView? = view.findViewById(R.id.messageNickname)
        var imgAlertType: ImageView? = view.findViewById(R.id.messageTypeAlertImg)
        var txtAlertType: TextView? = view.findViewById(R.id.messageItemSmg)
        var txtAlertTime: TextView? = view.findViewById(R.id.messageItemTime)
        var ivFaces: ImageView? = view.findViewById(R.id.ivFaces)
        var ivFaceDefault: ImageView? = view.findViewById(R.id.ivFaceDefault)
        /**
         * Compared by identity in the async callbacks, so a download that finishes after this row
         * was rebound to another alert does not draw into it.
         */
        private var boundAlert: Alert? = null

        fun bindToAlert(alert: Alert) {
            boundAlert = alert
            val time = AppDateUtil.formatTimeAmPm(alert.mTime)
            setAlertTime(time)
            // Index 0 is used as a string resource for the label and index 1 as a drawable for the
            // icon.
            val ids = alert.getTypeIcons(alert.mCategory)
            setAlertTypeText(ids[0])
            setAlertTypeImage(ids[1])
            // Reset on every bind because holders are recycled; only the face-type branch below
            // turns it back on.
            ivFaceDefault?.visibility = GONE
            val deviceInfo = DevicesManager.getInstance().getDeviceByUid(alert.uid)
            // Falls back to a generic name when the uid has no known device; the !! requires the
            // name view to exist in the layout.
            val nickName = deviceInfo?.nickName ?: txtCameraName?.context!!.getString(R.string.system_YiCamera)

            setCameraName(nickName)
            // Three-way split: alerts that carry a picture, face-type alerts without one, and all
            // others, which show only a placeholder.
            if (alert.isFaceAlert || alert.category == 1 || alert.batteryLevel == Alert.STATUS.getDefaultStatus()) {
                val str = alert.getImagePath(imgAlert!!.context)
                // Local alerts hide the type label and icon, and show a second image in ivFaces
                // next to the thumbnail.
                if (alert.isLocal) {
                    txtAlertType?.visibility = GONE
                    imgAlertType?.visibility = GONE
                    val imageUrl = alert.getServerImageUrl(imgAlert!!.context)

                    // A local image counts only if the path is non-empty and the file exists;
                    // otherwise placeholders are shown and a server download starts.
                    if (!TextUtils.isEmpty(str) && File(str).exists()) {
                        if (alert.status == Alert.AlertStatus.getLocalReadyStatus()) {
                            // In the local-ready state the full image sits beside the thumbnail
                            // with an _all suffix, e.g. /x/a1.png becomes /x/a1_all.png; replace
                            // changes every .png in the path, not just the ending.
                            GlideUtils.loadWithOptions(imgAlert!!.context,
                                    str!!.replace(".png", "_all.png"),
                                    ivFaces,
                                    RequestOptions(), null)
                            GlideUtils.loadWithOptions(imgAlert!!.context,
                                    str, imgAlert,
                                    RequestOptions().centerCrop().dontAnimate().placeholder(R.drawable.ic_message_pic), null)
                        } else {
                            // Not yet locally ready, so ivFaces takes the server URL computed
                            // above while the thumbnail still comes from the local file.
                            GlideUtils.loadWithOptions(imgAlert!!.context,
                                    imageUrl,
                                    ivFaces,
                                    RequestOptions().centerCrop().dontAnimate().placeholder(R.drawable.ic_message_pic), null)

                            GlideUtils.loadWithOptions(imgAlert!!.context,
                                    str, imgAlert,
                                    RequestOptions().centerCrop().dontAnimate().placeholder(R.drawable.ic_message_pic), null)
                        }
                        ivFaces?.visibility = VISIBLE
                    } else {
                        ivFaces?.visibility = GONE
                        // Placeholders are set first so a recycled row never keeps showing the
                        // previous alert's images while the download runs.
                        GlideUtils.loadWithOptions(imgAlert!!.context,
                                R.drawable.ic_message_pic,
                                imgAlert,
                                RequestOptions().centerCrop().dontAnimate(), null)

                        GlideUtils.loadWithOptions(imgAlert!!.context,
                                R.drawable.ic_message_pic,
                                ivFaces,
                                RequestOptions().centerCrop().dontAnimate().dontTransform(), null)
                        // ivFaces is passed so the success callback can fill it once the thumbnail
                        // has been stored.
                        loadAlertImageFromServer(alert, imgAlert!!, ivFaces)
                    }
                } else {
                    ivFaces?.visibility = GONE
                    txtAlertType?.visibility = VISIBLE
                    imgAlertType?.visibility = VISIBLE

                    if (!TextUtils.isEmpty(str) && File(str).exists()) {
                        GlideUtils.loadWithOptions(imgAlert!!.context,
                                str, imgAlert,
                                RequestOptions().centerCrop().dontAnimate().placeholder(R.drawable.ic_message_pic), null)

                    } else {
                        GlideUtils.loadWithOptions(imgAlert!!.context,
                                R.drawable.ic_message_pic, imgAlert,
                                RequestOptions().centerCrop().dontAnimate(), null)
                        // A null faceView means the download only fills the thumbnail; the
                        // callback's face step returns early.
                        loadAlertImageFromServer(alert, imgAlert!!, null)
                    }
                }
            } else if (alert.isFaceType) {
                // Face-type alerts without a picture get a generic thumbnail plus a default face
                // icon, and no download is started.
                GlideUtils.loadWithPlaceholderOnly(imgAlert!!.context,
                        R.drawable.ic_message_pic, imgAlert,
                        R.drawable.ic_message_pic)
                GlideUtils.loadWithPlaceholderOnly(imgAlert!!.context,
                        R.drawable.icon_face_default, ivFaceDefault,
                        R.drawable.ic_message_pic)
                ivFaceDefault?.visibility = VISIBLE
                ivFaces?.visibility = GONE
                txtAlertType?.visibility = GONE
                imgAlertType?.visibility = GONE
            } else {
                GlideUtils.loadWithPlaceholderOnly(imgAlert!!.context,
                        R.drawable.ic_message_pic, imgAlert,
                        R.drawable.ic_message_pic)
                ivFaces?.visibility = GONE
                txtAlertType?.visibility = VISIBLE
                imgAlertType?.visibility = VISIBLE
            }
            // readState 0 is shown as unread with the highlight color at full opacity; any other
            // value uses the muted color at half opacity.
            if (alert.readState == 0) {
                txtCameraName?.setTextColor(AntsApplication.getAntsApplication().resources.getColor(R.color.color_4286FE))
                txtCameraName?.setAlpha(1f)
            } else {
                txtCameraName?.setTextColor(AntsApplication.getAntsApplication().resources.getColor(R.color.color_768299))
                txtCameraName?.setAlpha(0.5f)
            }

            if (mIsEdit) {
                imgChoose?.visibility = VISIBLE
                // Select-all overrides the per-item flag only visually; alert.choose itself is not
                // changed here.
                imgChoose?.isSelected = alert.choose || mIsSelectAll
                // setBackgroundColor takes an ARGB int, so the first value is a translucent tint
                // and 0x0 is fully transparent.
                itemView.setBackgroundColor(if (alert.choose || mIsSelectAll) 0x384FAEA7 else 0x0)
            } else {
                imgChoose?.isSelected = false
                // Mirrors the checkbox that was just cleared, so the row is always unselected
                // outside edit mode.
                itemView.isSelected = imgChoose?.isSelected!!
                itemView.setBackgroundColor(0x00000000)
                imgChoose?.visibility = GONE
            }
        }

        fun setAlertTime(time: String) {
            txtAlertTime?.text = time
        }

        fun setAlertTypeText(textId: Int) {
            txtAlertType?.setText(textId)
        }

        fun setAlertTypeImage(imageId: Int) {
            imgAlertType?.setImageResource(imageId)
        }

        fun setCameraName(name: String) {
            txtCameraName?.text = name
        }

        private fun loadAlertImageFromServer(alert: Alert, ivImage: RoundImageView2, faceView: ImageView?) {
            // wifiInfo holds the original and thumbnail URLs as a pair; without it nothing is
            // downloaded and the placeholders set by bindToAlert remain.
            val info = alert.wifiInfo ?: return
            val imageOriUrl = info.first
            val imageThumbUrl = info.second
            // Local path handed to the downloader together with the two URLs.
            val alertImagePath = alert.getImagePath(ivImage.context.applicationContext)
            if (alert.isRecording) {
                Log.d("AlertViewHolder", " update alert: + " + alert.mDid)
                //alert还在录像中，需要重新获取一次alert信息
                AlertRepo.updateAlertFromServer(alert).observeOn(AndroidSchedulers.mainThread()).subscribe(object : CommonObserver<Alert>() {
                    override fun onNext(it: Alert) {
                        // The holder may have been rebound while the refresh was in flight; in
                        // that case the refreshed data is discarded.
                        if (boundAlert !== alert) return
                        // URLs come from the refreshed alert, and that refreshed object is what
                        // gets passed to the downloader.
                        val info = it.wifiInfo ?: return
                        if (ivImage.context == null) {
                            return
                        }
                        val imageOriUrl = info.first
                        val imageThumbUrl = info.second
                        val alertImagePath = alert.getImagePath(ivImage.context!!.applicationContext)
                        // A new downloader is created per request, using the alert's own cache
                        // directory.
                        val imageLoadTask = ImageDownloader(alert.cacheDir)
                        imageLoadTask.loadImageOrFallback(ivImage.context!!.applicationContext, imageOriUrl,
                                imageThumbUrl, alertImagePath, ivImage, it, object : ImageDownloader.ImageCallback {
                            override fun onSuccess() {
                                if (boundAlert !== alert) return
                                // Thumbnail-only rows (faceView null) stop here; the downloader
                                // was given ivImage directly.
                                if (faceView == null) {
                                    return
                                }
                                if (ivImage.context == null) {
                                    return
                                }
                                // Same local-ready rule and _all suffix as in bindToAlert, applied
                                // to the path the download was given.
                                if (alert.status == Alert.AlertStatus.getLocalReadyStatus()) {
                                    GlideUtils.loadWithOptions(ivImage.context,
                                            alertImagePath!!.replace(".png", "_all.png"),
                                            faceView,
                                            RequestOptions(), null)
                                } else {
                                    GlideUtils.loadWithOptions(ivImage.context,
                                            alert.getServerImageUrl(ivImage.context!!.applicationContext), faceView,
                                            RequestOptions(), null)
                                }
                                faceView.visibility = VISIBLE
                            }

                            // Failures are ignored, so the row keeps its placeholder.
                            override fun onFailure() {
                            }
                        })

                    }
                })
            } else {
                val imageLoadTask = ImageDownloader(alert.cacheDir)
                imageLoadTask.loadImageOrFallback(ivImage.context!!.applicationContext, imageOriUrl,
                        imageThumbUrl, alertImagePath, ivImage, alert,
                        object : ImageDownloader.ImageCallback {
                            override fun onSuccess() {
                                if (boundAlert !== alert) return
                                if (faceView == null) {
                                    return
                                }
                                if (ivImage.context == null) {
                                    return
                                }
                                if (alert.status == Alert.AlertStatus.getLocalReadyStatus()) {
                                    GlideUtils.loadWithOptions(ivImage.context,
                                            alertImagePath!!.replace(".png", "_all.png"),
                                            faceView,
                                            RequestOptions(), null)
                                } else {
                                    GlideUtils.loadWithOptions(ivImage.context,
                                            alert.getServerImageUrl(ivImage.context!!.applicationContext),
                                            faceView,
                                            RequestOptions(), null)
                                }
                                faceView.visibility = VISIBLE
                            }

                            override fun onFailure() {
                                AntsLog.d("", "------------")
                            }
                        })
            }
        }

    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list do
     * not reach the rows; an empty list clears every row. notifyDataSetChanged rebinds all visible
     * rows, which is also what applies changes to mIsEdit and mIsSelectAll.
     */
    fun setAlertList(list: List<Alert>) {
        alerts.clear()
        alerts.addAll(list)
        notifyDataSetChanged()
    }

}
