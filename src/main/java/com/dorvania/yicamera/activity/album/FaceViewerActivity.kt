/*
 * Shows one or more face photos of a camera in a swipeable pager and saves the visible photo to
 * the user's media folder. onCreate reads the intent extras and looks up the device nickname. It
 * then builds mList: a single path when count is 0, otherwise numbered names derived from
 * photopath. Finally it attaches PhotoPagerAdapter and registers this activity as the page
 * listener. onPageSelected keeps currentPos and the title in step with the pager. A tap on the
 * download button reports a statistic event and hands mList[currentPos] to saveAlertImage, which
 * copies the file under a timestamp name and asks the media scanner to index it.
 */
package com.dorvania.yicamera.activity.album

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dorvania.yicamera.R
import com.dorvania.yicamera.base.StatisticHelper
import com.dorvania.yicamera.db.DevicesManager
import com.dorvania.yicamera.util.AlbumUtil
import com.dorvania.yicamera.util.BitmapUtil
import com.dorvania.yicamera.util.DensityUtil
import com.dorvania.yicamera.util.FileUtils2
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.syvolin.base.ui.SimpleBarRootActivity
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

class FaceViewerActivity : SimpleBarRootActivity(), ViewPager.OnPageChangeListener {
    private lateinit var mViewPager: ViewPager
    private lateinit var adapter: PhotoPagerAdapter
    private lateinit var mList: Array<String?>
    private var currentPos: Int = 0
    /**
     * A count of 0 means single-photo mode; it changes how mList is built, which event name is
     * reported and whether the title shows a counter.
     */
    private var totalcount: Int = 1
    private var cameraName: String = ""
    private var animation: ScaleAnimation? = null

    /**
     * When true, the next page created by the adapter plays the scale animation once and then
     * clears the flag.
     */
    private var isDelete = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photoface_viewer)
        setNavigationIcon(R.drawable.ic_back_player)
        setTitleTextColor(resources.getColor(R.color.white))
        setBaseLineTitleBarColor(resources.getColor(R.color.activity_title_bar_text_color))

        val position = intent.getIntExtra("position", 0)
        val photopath = intent.getStringExtra("photopath")
        val uid = intent.getStringExtra("uid")
        cameraName = if (uid == null) {
            ""
        } else {
            val device = DevicesManager.getInstance().getDeviceByUid(uid)
            device.nickName
        }

        // Names of 14 or more characters keep their first 13 characters plus "...", so a
        // 15-character nickname becomes 16 characters long.
        if (cameraName.length >= 14) {
            val subStr = cameraName.substring(0, 13)
            cameraName = "$subStr..."
        }

        totalcount = intent.getIntExtra("count", 0)
        // In list mode photopath must be non-null and contain '_', because getPhotoList cuts the
        // path at its first underscore.
        mList = if(totalcount == 0){
            arrayOf(photopath)
        }else{
            getPhotoList(photopath!!, totalcount)
        }
        mViewPager = findViewById<View>(R.id.mViewPager) as ViewPager
        adapter = PhotoPagerAdapter()
        mViewPager.adapter = adapter
        // The listener is added after currentItem is set, so the initial position is stored here
        // rather than through onPageSelected.
        currentPos = position
        mViewPager.currentItem = position
        mViewPager.addOnPageChangeListener(this)
        setPhotoViewTitle(position)

        // Grows the view from zero to full size around its centre over 300 ms.
        animation = ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        animation!!.duration = 300

        findView<View>(com.syvolin.cloud.R.id.albumDownload)!!.setOnClickListener(this)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        setPhotoViewTitle(position)
        currentPos = position
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onClick(v: View) {
        super.onClick(v)
        val position = mViewPager.currentItem
        // Guards against a pager index past the end of the list.
        if (position >= mList.size) return
        val filePath = mList[position]

        when (v.id) {
            com.syvolin.cloud.R.id.albumDownload -> {
                // The event name depends on the mode: list mode reports the face download event,
                // single mode the face-manage one.
                if (totalcount > 0) {
                    StatisticHelper.reportEvent(this, "Message_face_download_Click",
                            HashMap<String, String>())
                } else {
                    StatisticHelper.reportEvent(this, "Message_facemanage_facedownload_Click",
                            HashMap<String, String>())
                }
                // currentPos matches the visible page because onPageSelected updates it on every
                // page change.
                saveAlertImage(mList[currentPos])
            }
        }
    }

    // Builds the names "<prefix>_0.jpg" .. "<prefix>_<count-1>.jpg" from the part of the path before the first '_'
    private fun getPhotoList(path: String, count: Int): Array<String?> {
        // indexOf searches the whole path, directories included, for the first underscore. For
        // example, "/a/face_3.jpg" with count 2 gives "/a/face_0.jpg" and "/a/face_1.jpg". A path
        // without '_' gives index -1, and subSequence then throws.
        val index = path.indexOf('_')
        val prefix = path.subSequence(0, index).toString()
        val n = count
        val names = arrayOfNulls<String>(n)
        for (i in 0 until n)
            names[i] = prefix + "_" + i + ".jpg"
        return names
    }

    private fun saveAlertImage(alertPhoto: String?) {
        val savePhotoDir = FileUtils2.getUserMediaDir() + "/"

        val dir = File(savePhotoDir)
        if (!dir.exists()) {
            dir.mkdirs()
        }

        val fileName = File(alertPhoto).name
        // The file name must look like "<x>_<number>.<ext>"; the number is read as epoch
        // milliseconds. For example, "p_1000.jpg" gives Date(1000).
        val mStringName = java.lang.Long.parseLong(fileName.split("_")[1].substringBefore('.'))
        val date = Date(mStringName)
        // The extension is the segment after the first '.', so "a.b.jpg" yields "b".
        val lastName = fileName.split(".")[1]
        val format = SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US)
        val saveFile = savePhotoDir + format.format(date) + "." + lastName

        // An existing copy under the same timestamp name is reported instead of being copied
        // again.
        if (AlbumUtil.getInstance().isPhotoSaved(saveFile)) {
            getHelper()!!.showMessage(R.string.image_is_saved)
        } else {
            if (FileUtils2.copyFile(alertPhoto, saveFile)) {
                // The scan broadcast lets gallery apps see the new file.
                val scannerIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                scannerIntent.data = Uri.fromFile(File(saveFile))
                this.sendBroadcast(scannerIntent)
                getHelper()!!.showMessage(R.string.save_success)
            } else
                getHelper()!!.showMessage(R.string.save_failed)
        }
    }

    inner class PhotoPagerAdapter : PagerAdapter() {

        override fun getCount(): Int {
            return mList.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // Each page's key object is its ImageView itself.
            return view === `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // A null entry in mList throws here.
            val imgpath = mList[position]!!
            val image = ImageView(this@FaceViewerActivity)
            if (isDelete) {
                isDelete = false
                image.setAnimation(animation)
                animation?.startNow()
            }
            // Add the image view to the pager and return it
            val lp = LinearLayout.LayoutParams(DensityUtil.dipToPx(210f), DensityUtil.dipToPx(210f))
            lp.gravity = Gravity.CENTER
            image.layoutParams = lp
            BitmapUtil.getImageSize(imgpath)

            Glide.with(this@FaceViewerActivity).asDrawable().load(imgpath).apply(RequestOptions().placeholder(R.drawable.img_camera_pic_def)).into(image)
            container.addView(image)

            return image
        }

        override fun getItemPosition(`object`: Any): Int {
            // Returning POSITION_NONE makes the pager rebuild every page whenever the adapter
            // reports a data change.
            return POSITION_NONE
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }

    private fun setPhotoViewTitle(index: Int) {
        if (totalcount > 0) {
            // For example, cameraName "Door" on the first of 3 photos gives "Door(1/3)". The name
            // is drawn at 17dp and the counter at 10dp.
            val pre = "$cameraName(" + (index + 1) + "/" + mList.size + ")"
            val micount = cameraName.length

            val ssb = SpannableString(pre)
            ssb.setSpan(AbsoluteSizeSpan(17, true), 0, micount, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            ssb.setSpan(AbsoluteSizeSpan(10, true), micount, pre.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setTitle(ssb)
        } else {
            setTitle(cameraName)
        }
    }
}
