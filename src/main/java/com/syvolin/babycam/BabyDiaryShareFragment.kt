/*
 * Shows a baby diary entry as a dialog and lets the user save it as a picture or send it to
 * another app. onCreate fills appInfoVos with the activities that accept ACTION_SEND, and
 * onViewCreated shows them in a horizontal list. Tapping an app renders the llShare layout to a
 * bitmap, saves it as a JPEG through BitmapSaveTask, and then launches that app's activity with
 * the file. The download button uses the same render-and-save path without a listener, so it only
 * shows a toast. setBabyDiary must be called before the view is created, because onViewCreated
 * dereferences babyDiary with !!.
 */
package com.syvolin.babycam

import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvolin.babycam.diary.BabyDiary
import com.syvolin.babycam.util.FileUriUtils
import com.syvolin.base.BaseApplication
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter
import com.syvolin.base.glide.ImageLoader2
import com.dorvania.yicamera.util.FileUtils2
import com.syvolin.base.util.UrlUtil
import com.syvolin.base.util.ScreenUtil2
import java.io.File

class BabyDiaryShareFragment : DialogFragment(), View.OnClickListener {

    companion object {

        private const val TAG = "BabyDiaryShareFragment"

        fun getTAG(): String {
            return TAG
        }

        /**
         * 获取分享的弹窗
         */
        fun newInstance(babyDiary: BabyDiary): BabyDiaryShareFragment {

            // The diary is kept only in a field set through the setter; it is not put into
            // fragment arguments.
            val babyDiaryShareFragment = BabyDiaryShareFragment()
            babyDiaryShareFragment.setBabyDiary(babyDiary)
            return babyDiaryShareFragment
        }
    }

    private var babyDiary: BabyDiary? = null
    private val appInfoVos = ArrayList<ShareAppInfo>()

    /**
     * super.show commits the transaction and returns its id. executePendingTransactions then runs
     * it at once, so the dialog is added before this call returns.
     */
    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        val result = super.show(transaction, tag)
        fragmentManager!!.executePendingTransactions()
        return result
    }

    fun show(manager: FragmentManager) {
        show(manager, TAG);
    }

    /**
     * Builds a fresh transaction and goes through the override above, so this overload also shows
     * the dialog at once.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        val ft = manager.beginTransaction()
        show(ft, tag)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A theme of 0 keeps the default dialog theme and only removes the title.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
        // The app list is filled here, before onViewCreated creates the adapter that reads it.
        getShareApps()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (dialog != null) {
            val window = dialog?.getWindow();
            if (window != null) {
                // A transparent window background lets the inflated layout's own background define
                // the dialog's visible shape.
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }
        }

        val baseView = inflater.inflate(R.layout.dialog_baby_diary_share, container)
        return baseView
    }

    override fun onResume() {
        super.onResume()
        if (babyDiary != null) {
            val localPath = babyDiary!!.getThumbnailLocalPath(context)
            // A local thumbnail file is used only if its path is non-empty and the file exists.
            // Otherwise the remote imageUrl is loaded, with the nonce added through
            // UrlUtil.buildUrl when one is present. This runs on every resume, so the image is
            // reloaded each time.
            if (!TextUtils.isEmpty(localPath) && File(localPath).exists()) {
                ImageLoader2.load(context, localPath, requireView().findViewById<ImageView>(R.id.ivDiaryPic))
            } else {
                //没有下载到本地
                var url: String? = babyDiary!!.imageUrl
                if (!TextUtils.isEmpty(babyDiary!!.nonce)) {
                    url = UrlUtil.buildUrl(babyDiary!!.imageUrl, babyDiary!!.nonce)
                }
                ImageLoader2.load(context, com.bumptech.glide.load.model.GlideUrl(url), requireView().findViewById<ImageView>(R.id.ivDiaryPic))
            }
        }
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            var window: Window? = dialog.getWindow()
            if (window != null) {
                // The window is sized short side by long side, so it gets portrait full-screen
                // dimensions in either orientation.
                val width = ScreenUtil2.getShortSide(activity!!)
                val height = ScreenUtil2.getLongSide(activity!!)
                window.setLayout(width, height)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        requireView().findViewById<RecyclerView>(R.id.rvAppList)
                .layoutManager = LinearLayoutManager(
                activity,
                LinearLayoutManager.HORIZONTAL, false)

        requireView().findViewById<RecyclerView>(R.id.rvAppList)
                .adapter = AppInfoAdapter().apply {
            // Each tap re-renders and re-saves the card, then shares it to the app at the tapped
            // position.
            setItemClickListener { view, position ->
                downloadPic(generateBitmap(requireView().findViewById<LinearLayout>(R.id.llShare)), object : GenerateFielPathListener {
                    override fun onFilePath(filePath: String) {
                        doSharePic(position, filePath)
                    }
                })
            }
        }

        // The app config decides which badge image appears on the shared card.
        if (BaseApplication.getInstance().appComponent.appConfig().isShareMarkEnabled()) {
            requireView().findViewById<ImageView>(R.id.ivShareType).setImageResource(R.drawable.baby_diary_share_mark)
        } else {
            requireView().findViewById<ImageView>(R.id.ivShareType).setImageResource(R.drawable.bg_baby_diary_share_camera_type)
        }

        // The picture width is the screen's short side minus a 30dp margin on each side. For
        // example, a 1080px short side at density 3 gives 1080 - 2*90 = 900px. The height is a
        // fixed 165dp.
        val width = ScreenUtil2.getShortSide(activity!!) - resources.getDimensionPixelSize(R.dimen.layout_margin_30dp) * 2
        val height = resources.getDimensionPixelSize(R.dimen.height_165dp)
        val params = LinearLayout.LayoutParams(width, height)
        requireView().findViewById<ImageView>(R.id.ivDiaryPic).layoutParams = params
        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivDiaryDownload).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvContent).setText(babyDiary!!.description)
        // createTime is passed to formatDateTime as epoch milliseconds and shown with the year and
        // an abbreviated month.
        requireView().findViewById<TextView>(R.id.tvTime).setText(DateUtils.formatDateTime(context!!, babyDiary!!.createTime, DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_ABBREV_MONTH))
    }

    private fun doSharePic(position: Int, filePath: String) {
        // position indexes the same appInfoVos list the adapter displays, so it matches the tapped
        // row.
        val appInfoVo = appInfoVos.get(position)

        var textIntent = Intent()
        textIntent.component = ComponentName(appInfoVo!!.packageName, appInfoVo!!.launcherName)
        textIntent.action = Intent.ACTION_SEND
        textIntent.type = "image/*"
        textIntent.putExtra(Intent.EXTRA_TEXT, babyDiary?.description)
        textIntent.putExtra("Kdescription", babyDiary?.description)
        textIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val file = File(filePath)
        // The image stream is attached only if the saved file exists; otherwise only the
        // description text is sent.
        if (file.exists()) {
            textIntent.putExtra(Intent.EXTRA_STREAM, FileUriUtils.getShareUri(activity, file))
        }

        startActivity(textIntent)
    }

    private interface GenerateFielPathListener {
        fun onFilePath(filePath: String)
    }

    /**
     * A null bitmap returns silently, so neither a share nor a toast follows.
     */
    private fun downloadPic(bitmap: Bitmap?, listener: GenerateFielPathListener?) {
        if (bitmap == null) return;
        BitmapSaveTask.BitmapSaveTaskBuilder()
                .bitmap(bitmap)
                .filePath(FileUtils2.newUserMediaFilePath(".jpg"))
                .callback(object : BitmapSaveTask.SaveCallback {
                    override fun onSuccess(filepath: String) {
                        // The scanner broadcast lets gallery apps index the newly written JPEG.
                        val scanIntent = Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE")
                        scanIntent.data = Uri.fromFile(File(filepath))
                        context?.sendBroadcast(scanIntent)
                        // A listener means a share was requested, so the path is handed on. With
                        // no listener (the download button), a non-empty path shows a toast
                        // instead.
                        if (listener != null) {
                            listener!!.onFilePath(filepath)
                        } else if (!TextUtils.isEmpty(filepath)) {
                            Toast.makeText(context, "Download Finish", Toast.LENGTH_SHORT).show()
                        }
                    }

                    // A failed save is ignored, so the user gets no share and no message.
                    override fun onFailure() {

                    }
                }).build().execute()
    }

    fun setBabyDiary(babyDiary: BabyDiary?) {
        this.babyDiary = babyDiary
    }

    /**
     * 保存View为Bitmap
     */
    private fun generateBitmap(view: View?): Bitmap? {
        // The size always comes from llShare's current width and height, not from the passed view.
        // The view is temporarily made cacheable, given no cache background colour and full
        // opacity, then measured and laid out exactly at that size. Its drawing cache is copied,
        // and the original settings are restored afterwards.
        var view = view
        val width = requireView().findViewById<LinearLayout>(R.id.llShare).width
        val height = requireView().findViewById<LinearLayout>(R.id.llShare).height
        var bitmap: Bitmap?
        if (view != null) {
            view!!.clearFocus()
            view!!.isPressed = false
            val willNotCache = view!!.willNotCacheDrawing()
            view!!.setWillNotCacheDrawing(false)
            val color = view!!.drawingCacheBackgroundColor
            view!!.drawingCacheBackgroundColor = 0
            var alpha = view!!.alpha
            view!!.alpha = 1.0f
            // When a cache background colour was set, the old cache is dropped so the rebuilt one
            // uses the cleared colour.
            if (color != 0) {
                view!!.destroyDrawingCache()
            }
            view!!.measure(View.MeasureSpec.makeMeasureSpec(width,
                    View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height,
                            View.MeasureSpec.EXACTLY))
            view!!.layout(0, 0, width, height)
            view!!.buildDrawingCache()
            if (view!!.drawingCache == null) {
                return null
            }
            // createBitmap copies the cache, so the returned bitmap stays valid after
            // destroyDrawingCache below.
            bitmap = Bitmap.createBitmap(view!!.drawingCache)
            //还原view⬆️
            view!!.alpha = alpha
            view!!.destroyDrawingCache()
            view!!.setWillNotCacheDrawing(willNotCache)
            view!!.drawingCacheBackgroundColor = color

        } else {
            bitmap = null
        }

        return bitmap
    }

    fun getAppInfoVos(): java.util.ArrayList<ShareAppInfo> {
        return appInfoVos
    }

    /**
     * Each row binds one ShareAppInfo's icon and label, and the row count follows appInfoVos.
     */
    inner class AppInfoAdapter : BaseRecyclerAdapter(R.layout.dialog_baby_diary_share_item) {
        override fun getItemCount(): Int {
            return getAppInfoVos()?.size!!
        }

        override fun onBindViewData(holder: BaseRecyclerAdapter.AntsViewHolder?, position: Int) {
            val apkInfoVo = getAppInfoVos()!![position]
            holder?.itemView?.findViewById<ImageView>(R.id.ivAppIcon).apply {
                this?.setImageDrawable(apkInfoVo.icon)
            }
            holder?.itemView?.findViewById<TextView>(R.id.tvAppName).apply {
                this?.setText(apkInfoVo.appName)
            }

        }

    }

    /**
     * The download button saves the rendered card without sharing it; the close button dismisses
     * the dialog.
     */
    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.ivDiaryDownload) {
            downloadPic(generateBitmap(requireView().findViewById<LinearLayout>(R.id.llShare)), null)
        } else if (id == R.id.ivClose) {
            dismiss()
        }
    }


    /**
     * 通过隐式意图查询可以分享的应用
     */
    private fun getShareApps() {
        // Clearing first prevents duplicate entries if this runs again on the same instance.
        appInfoVos.clear()
        val intent = Intent(Intent.ACTION_SEND, null)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        // The query matches activities that accept plain-text sends. If there is no activity,
        // pManager is null and the list stays empty.
        intent.type = "text/plain"
        val pManager = activity?.getPackageManager()
        val resolveInfos = pManager?.queryIntentActivities(intent, 0)
        if (resolveInfos != null) {
            for (reInfo in resolveInfos) {
                // The stored package and activity class names are later combined into the
                // ComponentName that doSharePic targets.
                val appInfoVo = ShareAppInfo(
                        reInfo.loadLabel(pManager).toString(),
                        reInfo.activityInfo.packageName,
                        reInfo.activityInfo.name,
                        reInfo.loadIcon(pManager))
                appInfoVos.add(appInfoVo)
            }
        }
    }

}
