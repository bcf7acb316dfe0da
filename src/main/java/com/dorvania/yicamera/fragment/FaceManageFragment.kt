/*
 * Shows a three-column grid of face crops taken from stored alerts, for one device or, when no uid
 * argument is given, for every device in DevicesManager. initInfo expands each alert into one
 * FaceInfo per face, fills infoList, and the adapter reads infoList directly by position. In edit
 * mode, taps toggle selection and the running count goes to the hosting FaceManageActivity.
 * downloadFile then copies the selected crops into the user media folder on an io worker. Alert
 * images that are missing are fetched in the background, and the grid is refreshed through the
 * debounced updateView.
 */
package com.dorvania.yicamera.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorvania.yicamera.R
import com.dorvania.yicamera.activity.album.FaceManageActivity
import com.dorvania.yicamera.activity.album.FaceViewerActivity
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter
import com.dorvania.yicamera.alert.Alert
import com.dorvania.yicamera.alert.AlertRepo
import com.dorvania.yicamera.base.StatisticHelper
import com.dorvania.yicamera.base.UserManager
import com.dorvania.yicamera.db.DevicesManager
import com.dorvania.yicamera.task.ImageDownloader
import com.dorvania.yicamera.util.AlbumUtil
import com.dorvania.yicamera.util.AppDateUtil
import com.dorvania.yicamera.util.FileUtils2
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.uber.autodispose.AutoDispose

import com.syvolin.base.bean.CommonObserver
import com.syvolin.base.ui.BaseFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit

class FaceManageFragment : BaseFragment(), BaseRecyclerAdapter.OnItemClickListener {

    /**
     * One grid entry per face: pId is the face index within its alert, filePath is the crop file,
     * and sourcePath is the full alert image it was derived from.
     */
    class FaceInfo {
        var uid: String? = null
        var pId = 0
        var time: Long = 0
        var filePath: String? = null
        var sourcePath: String? = null
        var isSelect = false
        var timeText: String? = null
        var alert: Alert? = null
    }

    /**
     * Adapter positions map one-to-one onto this list, so it must only be changed on the main
     * thread and followed by a refresh.
     */
    private val infoList: MutableList<FaceInfo> = ArrayList()
    private var isEdit = false

    private var currentUid: String? = null

    private var recyclerView: RecyclerView? = null
    private var recyclerAdapter: FaceRecyclerAdapter? = null

    /**
     * Kept in step with the isSelect flags by hand: onItemClick adds or subtracts one, while
     * clearEdit and selectAll set it outright.
     */
    private var chooseNum = 0
    val listSize: Int
        get() = infoList.size

    private var photoEmptyLayout: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing uid argument is later turned into an empty string, which initInfo treats as
        // "all devices".
        currentUid = arguments?.getString("uid")
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_face, null)
        recyclerView = view.findViewById<View>(com.syvolin.babycam.R.id.recyclerView) as RecyclerView?
        recyclerView?.layoutManager = GridLayoutManager(activity, 3)
        recyclerAdapter = FaceRecyclerAdapter(R.layout.fragment_face_item)
        recyclerAdapter?.setItemClickListener(this)
        recyclerView?.adapter = recyclerAdapter
        photoEmptyLayout = view.findViewById(R.id.photoEmptyLayout)
        return view
    }

    override fun onResume() {
        super.onResume()
        // Skips reloading while editing a non-empty list, because rebuilding infoList would drop
        // the user's current selection.
        if (!isEdit || infoList.size <= 0) {
            initInfo(currentUid ?: "")
        }
    }

    override fun onItemClick(view: View?, position: Int) {
        // Guards against a negative adapter position, such as a click on an item that is being
        // removed.
        if (position < 0) return
        val info = infoList[position]
        if (isEdit) {
            info.isSelect = !info.isSelect
            // Example: selecting two faces and then unselecting one leaves chooseNum at 1, which
            // is passed to the activity on the next line.
            if (info.isSelect) chooseNum++ else chooseNum--;
            (activity as FaceManageActivity).selectedData(chooseNum)
            recyclerAdapter?.notifyDataSetChanged()
        } else {
            StatisticHelper.reportEvent(activity, "Message_facemanage_face_Click", HashMap<String, String>())
            val intent = Intent(activity, FaceViewerActivity::class.java)
            // The viewer receives the crop path, not the full alert image.
            intent.putExtra("photopath", info.filePath)
            intent.putExtra("uid", info.uid)
            intent.putExtra("alert_time", info.timeText)
            startActivity(intent)
        }
    }

    /**
     * Selections are cleared on entering and on leaving edit mode alike.
     */
    fun setEdit(edit: Boolean) {
        isEdit = edit
        clearEdit()
        recyclerAdapter?.notifyDataSetChanged()
    }

    fun clearEdit() {
        for (item in infoList) {
            item.isSelect = false
        }
        chooseNum = 0
    }

    fun getChooseNum(): Int {
        return chooseNum
    }

    /**
     * For example, with 12 faces listed, selecting all sets chooseNum to 12.
     */
    fun selectAll(isSelectAll: Boolean) {
        for (item in infoList) {
            item.isSelect = isSelectAll
        }
        if (isSelectAll)
            chooseNum = infoList.size
        else
            chooseNum = 0
        recyclerAdapter?.notifyDataSetChanged()
    }

    fun downloadFile() {
        showLoading()
        // The copy runs on an io worker 100 ms after the call, and the worker disposes itself once
        // the loop finishes.
        val worker = Schedulers.io().createWorker()
        worker.schedule({
            for (item in infoList) {
                if (item.isSelect) {
                    try {
                        val timestamp = item.time
                        val sourceFilePath = item.filePath!!
                        val pId = item.pId
                        saveAlertImage(timestamp, sourceFilePath, pId)
                    } catch (ignored: Exception) {
                        ignored.printStackTrace()
                    }
                }
            }
            // The UI steps are posted back through the handler because this block runs on the
            // worker thread.
            handler.post {
                (activity as FaceManageActivity).hideEdit()
                dismissLoading()
                helper.showMessage(R.string.profile_album_save_success)
            }
            worker.dispose()
        }, 100, TimeUnit.MILLISECONDS)
    }


    /**
     * A single shared instance, so removeCallbacks in updateView can cancel a refresh that is
     * still pending.
     */
    private val runnable = Runnable { recyclerAdapter?.notifyDataSetChanged() }

    /**
     * Debounces refreshes: several calls within 500 ms, such as a burst of image downloads
     * finishing, collapse into one notifyDataSetChanged.
     */
    fun updateView() {
        handler.removeCallbacks(runnable)
        handler.postDelayed(runnable, 500)
    }

    fun initInfo(uid: String) {
        // An empty uid queries alerts for every known device; otherwise only the given device is
        // queried.
        val uids = if (uid.isEmpty()) {
            DevicesManager.getInstance().deviceList.map { it.UID }
        } else {
            arrayListOf(uid)
        }
        // Alerts up to the end of today
        val alerts = AlertRepo.alertDao?.selectAlertListByCategoryAndDevice(
            UserManager.getInstance().user.userAccount, uids.toTypedArray(),
            Alert.AlertStatus.isEqual(),
            AppDateUtil.getTodayStartMillis() + 24 * 60 * 60 * 1000,
            intArrayOf(
                Alert.AlertStatus.getVideoDownloadTaskProgress()
            ), System.currentTimeMillis()
        )
        // The list is rebuilt from scratch on each call.
        infoList.clear()
        alerts?.forEach { alert ->
            val alertPath = alert.getLocalImagePath(activity!!.applicationContext)!!
            // Takes the text before the first ".png", so ".../a.png" gives ".../a" and the crops
            // are expected at ".../a_0.jpg", ".../a_1.jpg", and so on.
            val fileName = alertPath.split(".png")[0]
            // This is the last face index: a count of 3 gives indices 0..2, while a count of 0
            // gives the empty range 0..-1 and adds no entries.
            val faceCount = alert.getFaceCount2() - 1
            ((0..faceCount).forEach { i ->
                val faceInfo = FaceInfo()
                faceInfo.timeText = alert.getTimeText(activity!!)
                faceInfo.filePath = "${fileName}_$i.jpg"
                faceInfo.isSelect = false
                faceInfo.time = alert.time
                faceInfo.pId = i
                faceInfo.uid = alert.uid
                faceInfo.sourcePath = alertPath
                infoList.add(faceInfo)

            })
            // Downloads the missing alert image only in the all-devices mode; in single-device
            // mode, entries whose crops are absent simply show blank tiles.
            if (!File(alertPath).exists() && TextUtils.isEmpty(currentUid)) {
                this.loadAlertImageFromServer(alert, this.loadCallback)
            }
        }
        // Switches between the empty placeholder and the grid; this requires onCreateView to have
        // run already.
        if (infoList.size == 0) {
            photoEmptyLayout!!.visibility = View.VISIBLE
        } else {
            photoEmptyLayout!!.visibility = View.GONE
        }
        updateView()
    }

    /**
     * Does nothing when the alert has no wifiInfo. For a recording alert, it first refreshes the
     * alert from the server and the observer then prefetches the image; otherwise it prefetches
     * straight into the alert's local image path.
     */
    private fun loadAlertImageFromServer(alert: Alert, callback: ImageDownloader.ImageCallback) {
        alert.wifiInfo?.let {
            val did = it.first
            val dsk = it.second
            val cachePath = alert.getLocalImagePath(activity!!.applicationContext)
            if (alert.isRecording) {
                AlertRepo.updateAlertFromServer(alert)
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`(AutoDispose.autoDisposable<Alert>(scopeProvider))
                    .subscribe(AlertImageObserver(alert, this, callback))
            } else {
                val imageDownloader = ImageDownloader()
                imageDownloader.prefetchImage(activity!!.applicationContext, did, dsk,
                    cachePath, callback)
            }
        }

    }

    /**
     * A successful download triggers a debounced grid refresh, while failures are silently
     * ignored.
     */
    private val loadCallback: ImageDownloader.ImageCallback = object : ImageDownloader.ImageCallback {
        override fun onSuccess() {
            updateView()
        }

        override fun onFailure() {
        }
    }

    /**
     * On each emission, prefetches the image using the wifiInfo of the alert passed in at
     * construction rather than the emitted result, and skips the work if the fragment is no longer
     * attached.
     */
    private class AlertImageObserver(
        val alert: Alert?,
        val fragment: FaceManageFragment,
        val callback: ImageDownloader.ImageCallback
    ) : CommonObserver<Alert?>() {

        override fun onNext(t: Alert) {
            handleAlert(t)
        }


        private fun handleAlert(result: Alert) {
            alert?.let { alert ->
                alert.wifiInfo?.let {
                    if (fragment.activity != null) {
                        val did = it.first
                        val dsk = it.second
                        val filePath = alert.getLocalImagePath(fragment.activity!!.applicationContext)
                        val imageDownloader = ImageDownloader()
                        imageDownloader.prefetchImage(fragment.activity!!.applicationContext, did, dsk,
                            filePath, callback)
                    }
                }
            }
        }

    }

    /**
     * Copies a crop to "<compact timestamp>_<index>.jpg" in the user media folder. It skips files
     * that AlbumUtil already reports as saved, and after a successful copy it broadcasts a media
     * scan so the gallery lists the file.
     */
    private fun saveAlertImage(timestamp: Long, sourceFilePath: String, index: Int) {
        val userDir = FileUtils2.getUserMediaDir() + "/"
        val dir = File(userDir)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val targetFilePath = userDir + AppDateUtil.formatCompactTimestamp(timestamp) + "_$index.jpg"
        if (!AlbumUtil.getInstance().isPhotoSaved(targetFilePath)) {
            val saveSuccess = FileUtils2.copyFile(sourceFilePath, targetFilePath)
            if (saveSuccess) {
                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                intent.data = Uri.fromFile(File(targetFilePath))
                if (activity != null) {
                    activity!!.sendBroadcast(intent)
                }

            }
        }
    }

    /**
     * Binds each cell from infoList at the same position and sizes itself from infoList, so the
     * grid always mirrors the list.
     */
    internal inner class FaceRecyclerAdapter(resourceId: Int) : BaseRecyclerAdapter(resourceId) {
        override fun onBindViewData(holder: BaseRecyclerAdapter.AntsViewHolder?, position: Int) {

            val info = infoList[position]
            val faceImageView = holder!!.getImageView(R.id.faceImage)

            // Loads the crop only if it exists on disk; otherwise it clears the view so a recycled
            // cell does not keep showing another face.
            if (!TextUtils.isEmpty(info.filePath) && File(info.filePath!!).exists()) {
                Glide.with(this@FaceManageFragment).asBitmap().load(info.filePath).thumbnail(0.5f).apply(RequestOptions().centerCrop()).into(faceImageView)
            } else {
                Glide.with(this@FaceManageFragment).clear(faceImageView)
            }

            val faceTextView = holder.getTextView(R.id.faceText)
            faceTextView?.text = info.timeText

            // The selection marker is shown only in edit mode and reflects each entry's isSelect
            // flag.
            if (isEdit) {
                holder.getImageView(R.id.select)?.visibility = View.VISIBLE
                if (info.isSelect) {
                    holder.getImageView(R.id.select)?.setImageResource(R.drawable.alarm_select)
                } else {
                    holder.getImageView(R.id.select)?.setImageResource(R.drawable.alarm_unselect)
                }
            } else {
                holder.getImageView(R.id.select)?.visibility = View.GONE
            }
        }

        override fun getItemCount(): Int {
            return infoList.size
        }
    }

}
