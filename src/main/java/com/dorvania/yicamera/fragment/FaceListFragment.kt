/*
 * Shows face snapshots taken from recent face alerts in a grid with sticky day headers, filtered
 * by a camera picked from a popup list. onCreateView builds the camera list from devices that
 * support face detection, with an all-cameras entry first, and preselects a camera from the "uid"
 * argument. onResume and popup picks call loadPhotos, which queries AlertRepo, turns each alert
 * into one PhotoItem per face, and appends a placeholder item with headerId 0 that carries the
 * photo-count header. The shared photoList, selectMode and selectedCount are read by the grid
 * adapter and the click listener, and FaceAlbumActivity drives them through setSelectMode,
 * selectAllPhotos and saveSelectedPhotos.
 */
package com.dorvania.yicamera.fragment

import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import com.dorvania.yicamera.R
import com.dorvania.yicamera.activity.album.FaceAlbumActivity
import com.dorvania.yicamera.activity.album.FaceViewerActivity
import com.dorvania.yicamera.base.StatisticHelper
import com.dorvania.yicamera.base.UserManager
import com.dorvania.yicamera.bean.AlertInfo
import com.dorvania.yicamera.bean.PhotoBean
import com.dorvania.yicamera.db.DevicesManager
import com.dorvania.yicamera.loader.AlertImageLoader
import com.dorvania.yicamera.sticky.gridview.StickyGridHeadersGridView
import com.dorvania.yicamera.sticky.gridview.StickyHeaderIdAdapter
import com.dorvania.yicamera.util.AlbumConfig
import com.dorvania.yicamera.util.DensityUtil
import com.dorvania.yicamera.util.ImageSaver
import com.dorvania.yicamera.util.TimeUtils
import com.dorvania.yicamera.view.CameraPopupWindow
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.uber.autodispose.AutoDispose
import com.dorvania.yicamera.alert.Alert
import com.dorvania.yicamera.alert.AlertRepo
import com.syvolin.base.bean.SimpleObserver
import com.syvolin.base.ui.BaseFragment
import com.syvolin.log.AntsLog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.Date
import java.util.concurrent.TimeUnit

class FaceListFragment : BaseFragment(), View.OnClickListener {
    private var gridView: StickyGridHeadersGridView? = null

    private var emptyView: View? = null
    private var photoAdapter: PhotoAdapter? = null

    /**
     * Stays null until the first alert query returns, and the adapter and selection helpers
     * dereference it with !!, so they must not run before loadPhotos delivers. When it is not
     * empty, its last element is the headerId 0 placeholder.
     */
    private var photoList: MutableList<PhotoItem>? = null
    /**
     * Number of selected real photos, sent to FaceAlbumActivity. Item clicks raise or lower it by
     * one, selectAllPhotos sets it outright, and setSelectMode(false) resets it.
     */
    private var selectedCount = 0
    private var selectMode = false
    private var refreshing = false
    private lateinit var popupDevices: CameraPopupWindow
    private lateinit var devicesList: ListView
    /**
     * Position in cameraNameList of the camera being shown; 0 is the all-cameras entry.
     */
    private var selectedIndex = 0
    private lateinit var anchor: View
    private lateinit var cameraNickName: TextView
    /**
     * Pairs of (nickname, UID). Element 0 is the all-cameras entry with an empty UID, which
     * loadPhotos expands to every device.
     */
    private lateinit var cameraNameList: MutableList<Pair<String, String>>
    /**
     * Optional camera UID from the fragment arguments; it is only used to preselect a camera in
     * onCreateView.
     */
    private var uid: String? = null
    private val TAG = "FaceListFragment"
    private val requestCodeDelete = 1001
    private val requestCodeShare = 1002
    /**
     * Chooses how selectAllPhotos counts and whether clicks update the placeholder's selected
     * flag. loadPhotos sets it to false before each query and passes it on to the grid.
     */
    private var showItemCount = true

    /**
     * Builds a full-screen focusable popup around the camera list. The touch listener on its
     * content view dismisses it on any touch, including the touch that picks an item.
     */
    private fun createPopupWindow(view: View): CameraPopupWindow {
        val popupWindow = CameraPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        popupWindow.isFocusable = true
        popupWindow.setBackgroundDrawable(BitmapDrawable())
        popupWindow.animationStyle = R.style.popAlertAnimation
        view.setOnTouchListener(PopupDismissListener(popupWindow))
        return popupWindow
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        uid = args?.getString("uid")
    }

    /**
     * loadCameraNames has to run before the list adapter is set and before the preselection loop,
     * because both read cameraNameList. Photos are not loaded here; onResume loads them for the
     * chosen camera.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val photoView = inflater.inflate(R.layout.fragment_photo_face, null)
        gridView = photoView.findViewById(R.id.photoGridView) as StickyGridHeadersGridView
        cameraNickName = photoView.findViewById(R.id.cameraNickName)
        emptyView = photoView.findViewById(R.id.photoEmptyLayout)
        gridView!!.onItemClickListener = PhotoItemClickListener()
        // Glide requests pause while the grid is moving and resume once scrolling goes idle, so
        // images are not fetched for cells that scroll past.
        gridView!!.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                val picasso = Glide.with(this@FaceListFragment)
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    picasso.resumeRequests()
                } else {
                    picasso.pauseRequests()
                }
            }

            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int,
                                  totalItemCount: Int) {
            }
        })
        anchor = photoView.findViewById(R.id.anchor)
        photoView.findViewById<View>(R.id.cameraSelect).setOnClickListener(this)
        val cameraTypeView = LayoutInflater.from(activity).inflate(R.layout.alert_message_popupwindow, null)
        val contentView = cameraTypeView.findViewById<View>(R.id.content_ll) as LinearLayout
        val params = contentView.layoutParams as RelativeLayout.LayoutParams
        params.setMargins(0,0,0, DensityUtil.bottomMargin)
        contentView.layoutParams = params
        devicesList = cameraTypeView.findViewById(R.id.cameraTypeList)
        popupDevices = createPopupWindow(cameraTypeView!!)
        loadCameraNames()
        devicesList.adapter = CameraAlertTypeAdapter(activity)
        // Picking a camera reloads the photos for its UID, shows its nickname and closes the
        // popup. The all-cameras entry passes an empty UID.
        devicesList.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            selectedIndex = position
            loadPhotos(cameraNameList[selectedIndex].second)
            cameraNickName.text = cameraNameList[selectedIndex].first
            popupDevices.dismiss()
        }
        // If several entries share the argument UID, the last match wins. If none matches,
        // selectedIndex keeps its current value, which starts at 0.
        if (uid == null) {
            selectedIndex = 0
        } else {
            for ((index, pair) in cameraNameList.withIndex()) {
                if (pair.second == uid) {
                    selectedIndex = index
                }
            }
        }
        devicesList.setSelection(selectedIndex)
        cameraNickName.text = cameraNameList[selectedIndex].first
        return photoView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Tapping the camera selector toggles the popup, dropping it down below the anchor view.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.cameraSelect -> {
                if (popupDevices.isShowing) {
                    popupDevices.dismiss()
                } else {
                    popupDevices.showAsDropDown(anchor)
                }
            }
        }
    }

    /**
     * Copies one face image into the save directory as "<formatted time>_<index>.jpg", for example
     * index 2 gives a name ending in "_2.jpg". It skips files that AlbumConfig reports as saved,
     * and after a successful copy it broadcasts a media scan so the gallery lists the file.
     */
    private fun saveImage(time: Long, url: String, index: Int) {
        val albumPath = ImageSaver.getSaveDir() + "/"
        val dirFile = File(albumPath)
        if (!dirFile.exists()) {
            dirFile.mkdirs()
        }
        val filePath = albumPath + TimeUtils.formatFileTime(time) + "_" + index + ".jpg"
        if (!AlbumConfig.getInstance().isSaved(filePath)) {
            if (ImageSaver.copyFile(url, filePath)) {
                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                intent.data = Uri.fromFile(File(filePath))
                activity?.sendBroadcast(intent)
            }
        }
    }

    /**
     * When a missing thumbnail finishes downloading, the whole grid is redrawn so getView loads
     * the new files again. Failures are ignored, so the placeholder drawable stays.
     */
    private val imageLoadListener = object : AlertImageLoader.AlertImageCallback {
        override fun onImageLoaded() {
            photoAdapter!!.notifyDataSetChanged()
        }

        override fun onImageFailed() {
        }
    }

    /**
     * Does nothing when the alert has no URL/password pair. An expired alert is first refreshed
     * through AlertRepo and the fresh URL and password are used. The subscription is tied to the
     * fragment's scope, and the local path is always taken from the original alert.
     */
    private fun loadAlertImageFromServer(info: Alert, imageCallback: AlertImageLoader.AlertImageCallback) {
        AntsLog.d(TAG, "loadAlertImageFromServer " + info.toString())
        val callback = imageCallback
        val alertVideoThumbnailUrlPasswordInfo = info.videoThumbnailUrlPassword
        if (alertVideoThumbnailUrlPasswordInfo != null) {
            AntsLog.d(TAG, "loadAlertImageFromServer alertVideoThumbnailUrlPasswordInfo not null")
            val url = alertVideoThumbnailUrlPasswordInfo.first
            val password = alertVideoThumbnailUrlPasswordInfo.second
            val localPath = info.getVideoThumbnailLocalPath(activity!!.applicationContext)
            if (info.isExpire()) {
                AntsLog.d(TAG, "loadAlertImageFromServer info expired")
                AlertRepo.updateAlertFromServer(info).observeOn(AndroidSchedulers.mainThread())
                        .`as`(AutoDispose.autoDisposable(scopeProvider))
                        .subscribe(object : SimpleObserver<Alert>() {
                            override fun onNext(result: Alert) {
                                val aInfo = result.videoThumbnailUrlPassword
                                if (aInfo != null) {
                                    val url = aInfo.first
                                    val password = aInfo.second
                                    val localPath = info.getVideoThumbnailLocalPath(activity!!.applicationContext)
                                    AlertImageLoader().loadImage(activity!!.applicationContext, url, password, localPath, callback)
                                }
                            }
                        })
            } else {
                AntsLog.d(TAG, "loadAlertImageFromServer alertVideoThumbnailUrlPasswordInfo null")
                AlertImageLoader().loadImage(activity!!.applicationContext, url, password, localPath, callback)
            }
        }
    }

    /**
     * Rebuilds the popup's camera list. Index 0 is the all-cameras entry, followed by each
     * face-detecting device in DevicesManager order.
     */
    private fun loadCameraNames() {
        cameraNameList = ArrayList()
        cameraNameList.clear()
        val allCameraName = getString(R.string.alert_all_camera)
        cameraNameList.add(0, Pair(allCameraName,""))
        DevicesManager.getInstance().getDeviceList().filter {
            it.isSupportFaceDetect()
        }.run {
            for (camera in this) {
                cameraNameList.add(Pair(camera.nickName, camera.UID))
            }
        }
    }

    fun resetSelectedCount() {
        selectedCount = 0
    }

    /**
     * Turning select mode off clears every item's selected flag, redraws and zeroes the count.
     * Turning it on only sets the flag. Both photoList and the adapter must already exist.
     */
    fun setSelectMode(value: Boolean) {
        selectMode = value
        if (!value) {
            for (photo in photoList!!) {
                photo.isSelected = false
            }
            photoAdapter!!.notifyDataSetChanged()
            resetSelectedCount()
        }
    }

    /**
     * The copy loop runs on the RxJava io scheduler after a 100 ms delay. Loading UI, the success
     * message and leaving edit mode are posted to FaceAlbumActivity's handler so they run on the
     * main thread. The host activity must be FaceAlbumActivity, or the casts throw.
     */
    fun saveSelectedPhotos() {
        AntsLog.e(TAG, "save data")
        Schedulers.io().scheduleDirect(
                {
                    (activity as FaceAlbumActivity).handler.post(
                            object : Runnable {
                                override fun run() {
                                    showLoading()
                                }
                            }
                    )
                    AntsLog.e(TAG, "save data started")
                    for (info in photoList!!) {
                        if (!info.isSelected) {
                            continue
                        }
                        // Parsing or copy failures are caught per item, so one bad item does not
                        // stop the others from being saved.
                        try {
                            val time = info.createDate.toLong()
                            val url = info.filePath
                            val index = info.index
                            saveImage(time, url, index)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    AntsLog.d(TAG, "save data finished")
                    (activity as FaceAlbumActivity).handler.post(
                            object : Runnable {
                                override fun run() {
                                    AntsLog.d(TAG, "save data UI update")
                                    dismissLoading()
                                    helper.showMessage(R.string.save_success)
                                    (activity as FaceAlbumActivity).exitEditMode()
                                }
                            }
                    )
                }, 100, TimeUnit.MILLISECONDS
        )
    }

    /**
     * Marks every item, including the trailing placeholder. Both counting branches leave the
     * placeholder out. For example, 5 faces plus the placeholder make 6 items, and both size - 1
     * and the headerId > 0 count give 5.
     */
    fun selectAllPhotos(selected: Boolean) {
        for (photo in photoList!!) {
            photo.isSelected = selected
        }
        selectedCount = if (selected) {
            if (showItemCount) {
                photoList!!.size - 1
            } else {
                photoList!!.count { it.headerId > 0 }
            }
        } else {
            0
        }
        photoAdapter!!.notifyDataSetChanged()
        (activity as FaceAlbumActivity).updateSelectedCount(selectedCount)
        AntsLog.d(TAG, "photoAllChoose size :" + selectedCount)
    }

    /**
     * An empty uid queries every device in DevicesManager; otherwise only that camera is queried.
     * Only the two face alert categories are requested, from AlertInfo's week-ago time onward.
     * Results arrive on the main thread and are dropped once the fragment's scope ends.
     */
    fun loadPhotos(uid: String) {
        showItemCount = false
        refreshing = false
        val idlist = if (uid.isEmpty()) {
            DevicesManager.getInstance().getDeviceList().map { it.UID }
        } else {
            listOf(uid)
        }
        // query window ends one day (in milliseconds) after the current time
        AlertRepo.selectAlertListByCategoryAndDevice(UserManager.getInstance().getUser().geAccount(),
                idlist.toTypedArray(), AlertInfo.getWeekAgoTime(), TimeUtils.getCurrentTime() + 86400000L,
                intArrayOf(Alert.CATEGORY_FACE_ALERT_MESSAGE, Alert.CATEGORY_FACE_ALERT_VIDEO))
                .observeOn(AndroidSchedulers.mainThread()).`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe(object : Consumer<List<Alert>> {
                    override fun accept(t: List<Alert>) {
                        // Each result replaces the list object. The adapter reads the field on
                        // every call, so notifyDataSetChanged is enough to show the new data.
                        photoList = arrayListOf()
                        for (alert in t) {
                            val videoThumbnailLocalPath = alert.getVideoThumbnailLocalPath(activity!!.baseContext)!!
                            var index = 0;
                            // Face images share the thumbnail's path up to ".png", plus
                            // "_<index>.jpg". For example, ".../a.png" with two faces gives
                            // ".../a_0.jpg" and ".../a_1.jpg".
                            val faceImageLocalPath = videoThumbnailLocalPath.split(".png")[0]
                            // The loop runs from index 0 up to faceCount - 1. An alert with a face
                            // count of 0 adds no items, but its thumbnail can still be downloaded
                            // below.
                            val maxFaceCount = alert.getFaceCount() - 1
                            if(maxFaceCount >= 0) {
                                while (true) {
                                    val info = PhotoItem()
                                    info.createDate = alert.mTime.toString()
                                    info.filePath = faceImageLocalPath + "_" + index + ".jpg"
                                    info.isSelected = false
                                    // The start of the alert's day becomes the header id, so faces
                                    // from the same day share a sticky header.
                                    info.headerId = TimeUtils.getDayStart(alert.mTime)
                                    info.thumbnailUrl = info.filePath
                                    info.index = index
                                    info.uid = alert.mDid
                                    photoList!!.add(info)
                                    if (index == maxFaceCount) {
                                        break
                                    }
                                    index++
                                }
                            }
                            // If the thumbnail file is absent, it is fetched from the server, and
                            // imageLoadListener redraws the grid when it lands.
                            if (!File(videoThumbnailLocalPath).exists()) {
                                loadAlertImageFromServer(alert, imageLoadListener)
                            }
                        }
                        // An empty result shows the empty view and adds no placeholder. Otherwise
                        // a headerId 0 item is appended: getView hides it, and getHeaderView turns
                        // it into the photo-count header.
                        if (photoList!!.size == 0) {
                            emptyView!!.visibility = View.VISIBLE
                        } else {
                            val info = PhotoItem()
                            info.headerId = 0
                            photoList!!.add(info)
                            emptyView!!.visibility = View.GONE
                        }
                        // The first result creates the adapter and attaches it; later results only
                        // notify it.
                        if (photoAdapter != null) {
                            photoAdapter!!.notifyDataSetChanged()
                        } else {
                            photoAdapter = PhotoAdapter(activity)
                            gridView!!.adapter = photoAdapter
                        }
                        gridView!!.setShowItemCount(showItemCount);
                    }
                })
    }

    /**
     * Serves photoList to the sticky-header grid. It relies on the fragment's list having been
     * loaded before the grid asks for items.
     */
    inner class PhotoAdapter(private val context: Context?) : BaseAdapter(), StickyHeaderIdAdapter {

        override fun getCount(): Int {
            return photoList!!.size
        }

        override fun getItem(position: Int): Any {
            return photoList!![position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Cells are recycled through the view tag holder, so every visible property is set
            // again for each position.
            val item = photoList!![position]
            var view: View
            var holder: GridViewHolder
            if (convertView == null) {
                holder = GridViewHolder()
                view = LayoutInflater.from(context).inflate(R.layout.grid_item_photo, null)
                holder.ivImage = view.findViewById<View>(R.id.ivImage) as ImageView
                holder.selectView = view.findViewById(R.id.select)
                view.tag = holder
            } else {
                holder = convertView.tag as GridViewHolder
                view = convertView
            }
            // Real photos have a positive headerId and show their selection overlay and image. The
            // placeholder cell is hidden instead.
            if (item.headerId > 0) {
                if (item.isSelected) {
                    holder.selectView!!.visibility = View.VISIBLE
                } else {
                    holder.selectView!!.visibility = View.GONE
                }
                view.visibility = View.VISIBLE
                // Falls back to filePath when no thumbnail URL is set. loadPhotos sets both fields
                // to the same local path.
                var url:String? = item.thumbnailUrl
                if (TextUtils.isEmpty(url)) {
                    url = item.filePath
                }

                // Glide draws a half-size thumbnail first, then the cropped image, with the
                // default camera picture shown while loading.
                Glide.with(this@FaceListFragment)
                        .asDrawable()
                        .load(url)
                        .thumbnail(0.5f)
                        .apply(RequestOptions().placeholder(R.drawable.img_camera_pic_def).centerCrop())
                        .into(holder.ivImage!!)

            } else {
                view.visibility = View.GONE
            }
            return view
        }

        /**
         * Items next to each other with equal ids share one header. The placeholder's id 0 gives
         * it a separate header at the end.
         */
        override fun getHeaderId(position: Int): Long {
            return photoList?.get(position)!!.headerId
        }

        override fun getHeaderView(position: Int, convertView: View?, parent: ViewGroup): View {
            val date = photoList!![position]
            val holder: HeadViewHolder
            val view: View
            if (convertView == null) {
                holder = HeadViewHolder()
                view = LayoutInflater.from(context).inflate(R.layout.album_title, parent, false)
                holder.textView = view.findViewById<View>(R.id.album_day_week) as TextView
                view.tag = holder
            } else {
                holder = convertView.tag as HeadViewHolder
                view = convertView
            }
            var titleContent: String?
            val gravity: Int
            // Day headers use TimeUtils' today or yesterday label, or month/day when that label is
            // empty. Date.month counts from 0, so March gives 2 + 1 = 3.
            if (date.headerId > 0) {
                Log.d("FaceListFragment", "info headerID :" + date.headerId)
                titleContent = TimeUtils.getDayLabel(getString(R.string.album_today), getString(R.string.album_yesterday), TimeUtils.getDayOffset(date.headerId))
                if (TextUtils.isEmpty(titleContent)) {
                    val calendar = Date(date.headerId)
                    val month = calendar.month + 1
                    val day = calendar.date
                    titleContent = getString(R.string.camera_device_message_share_data, month, day)
                }
                gravity = Gravity.CENTER_VERTICAL
            } else {
                // The count header leaves out the placeholder, so 5 faces plus the placeholder
                // show 5.
                titleContent = String.format(getString(R.string.album_photo_count), photoList!!.size - 1)
                gravity = Gravity.CENTER
            }
            holder.textView!!.gravity = gravity
            holder.textView!!.text = titleContent
            return view
        }
    }

    private class HeadViewHolder {
        var textView: TextView? = null
    }

    private class GridViewHolder {
        var ivImage: ImageView? = null
        var selectView: View? = null
    }

    /**
     * Handles taps in the grid: it toggles selection in select mode, and otherwise opens the face
     * viewer.
     */
    inner class PhotoItemClickListener : AdapterView.OnItemClickListener {

        override fun onItemClick(adapterView: AdapterView<*>?, view: View, position: Int, id: Long) {
            // Negative positions are ignored; they never index into photoList.
            if (position < 0) {
                return
            }
            val item = photoList!![position]
            if (selectMode) {
                item.isSelected = !item.isSelected
                if (item.isSelected) {
                    selectedCount++
                } else {
                    selectedCount--
                }
                // With the item count shown, the placeholder's selected flag mirrors whether every
                // real photo is selected. For example, with 6 items it is true only when
                // selectedCount reaches 5.
                if (showItemCount) {
                    photoList!![photoList!!.size - 1].isSelected = selectedCount == photoList!!.size - 1
                }
                (activity as FaceAlbumActivity).updateSelectedCount(selectedCount)
                photoAdapter!!.notifyDataSetChanged()
            } else {
                // Outside select mode, a tap reports a statistic and opens FaceViewerActivity with
                // the face file path and the camera UID.
                StatisticHelper.reportEvent(activity, "Message_facemanage_face_Click", HashMap<String, String>())
                val intent = Intent(this@FaceListFragment.activity, FaceViewerActivity::class.java)
                intent.putExtra("photopath", item.filePath)
                intent.putExtra("uid", item.uid)
                this@FaceListFragment.startActivity(intent)
            }
        }
    }

    /**
     * Adds the UID of the source camera to PhotoBean, so the viewer knows which device the face
     * came from.
     */
    inner class PhotoItem : PhotoBean() {
        var uid: String? = null
    }

    /**
     * Lists the camera nicknames in the popup. The row at selectedIndex gets the highlight color
     * and a visible arrow; other rows get the default color and a hidden arrow.
     */
    inner class CameraAlertTypeAdapter(mContext: Context?) : BaseAdapter() {
        private val inflater: LayoutInflater = LayoutInflater.from(mContext)

        override fun getCount(): Int {
            return cameraNameList.size
        }

        override fun getItem(position: Int): Any {
            return cameraNameList[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val nickName = cameraNameList[position].first
            val cameraTypeViewHolder: ViewHolderType
            var view: View
            if (convertView == null) {
                cameraTypeViewHolder = ViewHolderType()
                view = inflater.inflate(R.layout.alert_dynamic_item, null)
                cameraTypeViewHolder.nicknameView = view.findViewById<View>(R.id.itemNickname) as TextView
                cameraTypeViewHolder.arrowView = view.findViewById<View>(R.id.itemSelectedArrow) as ImageView
                view.tag = cameraTypeViewHolder
            } else {
                cameraTypeViewHolder = convertView.tag as ViewHolderType
                view = convertView
            }
            cameraTypeViewHolder.nicknameView!!.text = nickName
            val visibility: Int
            if (selectedIndex == position) {
                cameraTypeViewHolder.nicknameView!!.setTextColor(resources.getColor(R.color.alert_filter_selected_bg))
                visibility = View.VISIBLE
            } else {
                cameraTypeViewHolder.nicknameView!!.setTextColor(resources.getColor(R.color.black80))
                visibility = View.INVISIBLE
            }
            cameraTypeViewHolder.arrowView!!.visibility = visibility
            return view
        }

    }

    inner class ViewHolderType {
        var nicknameView: TextView? = null
        var arrowView: ImageView? = null
    }

    /**
     * Reloads the photos for the current camera each time the fragment resumes, unless selection
     * is in progress, because a reload would replace the list and drop the selection flags.
     * cameraNameList must already have been built in onCreateView.
     */
    override fun onResume() {
        super.onResume()
        AntsLog.d(TAG, "FaceListFragment onResume");
        if (!selectMode) {
            loadPhotos(cameraNameList[selectedIndex].second)
        }
    }

}
