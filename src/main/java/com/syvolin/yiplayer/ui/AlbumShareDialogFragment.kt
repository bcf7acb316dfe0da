/*
 * Shows a bottom dialog that shares one local photo or video, or a time-lapse video URL, through
 * WeChat, QQ, Weibo or the system share intent. The newInstance factories call setShareParams to
 * set the share target, and onSaveInstanceState and onCreate carry those three fields across
 * recreation. onClick matches the tapped button and, for the three chat apps, first checks that
 * the app answers a generic send intent. It then runs the matching share method, dismisses the
 * dialog and reports one statistics event. Photos mostly go through each SDK's message API, while
 * videos are handed over as URIs from getFileUri inside ACTION_SEND intents.
 */
package com.syvolin.yiplayer.ui

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.dorvania.yicamera.util.FileUriUtils
import com.sina.weibo.sdk.api.ImageObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.auth.AuthInfo
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXVideoObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.DefaultUiListener
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.syvolin.base.BaseApplication
import com.syvolin.base.bean.IYiStatistic
import com.syvolin.base.ui.BaseDialogFragment
import com.syvolin.log.AntsLog
import com.syvolin.yiplayer.Constant
import com.syvolin.yiplayer.PlayerModuleManager
import com.syvolin.yiplayer.R
import java.io.ByteArrayOutputStream
import java.io.File
import javax.inject.Inject

/**
 * Share parameters are plain fields set by newInstance/setShareParams and kept in the saved
 * instance state, so a fragment recreated by the system restores them in onCreate.
 */
class AlbumShareDialogFragment : BaseDialogFragment(), View.OnClickListener{
    /**
     * Local path of the photo or video. It stays null until setShareParams runs or state is
     * restored; getFileUri casts it to String, so a null here ends in a caught exception there.
     */
    private var mPath: String? = null
    private var isVideo = false
    /**
     * When non-empty, the WeChat button shares this value as a video URL instead of the local
     * file. Only the three-argument factory sets it.
     */
    private var mTimelapsedPath: String? = null

    override fun inflaterView(): Int {
        return R.layout.dialog_share_popwindow
    }

    override fun layoutGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun layoutAnimation(): Int {
        return R.style.BottomDialogAnimation
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Returns false for every key, so no key event is consumed here and the dialog's own key
        // handling still runs.
        dialog?.setOnKeyListener { _, _, _ -> false }
        // All five buttons route to onClick, which tells them apart by comparing the clicked view
        // with each button looked up again from the root view.
        view.findViewById<TextView>(R.id.llWeChat).setOnClickListener(this)
        view.findViewById<TextView>(R.id.llQQ).setOnClickListener(this)
        view.findViewById<TextView>(R.id.llWB).setOnClickListener(this)
        view.findViewById<TextView>(R.id.llSys).setOnClickListener(this)
        view.findViewById<TextView>(R.id.share_cancel).setOnClickListener(this)
    }


    /**
     * Filled by the inject call in onCreate and read in onClick for each share choice, so clicks
     * rely on onCreate having run first.
     */
    @Inject
    lateinit var yiStatistic: IYiStatistic

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PlayerModuleManager.playerComponent.inject(this)
        // Only a recreated fragment gets a bundle; on first creation the values already set by
        // setShareParams are left untouched.
        if (savedInstanceState != null) {
            mPath = savedInstanceState.getString(KEY_PATH)
            isVideo = savedInstanceState.getBoolean(KEY_IS_VIDEO, false)
            mTimelapsedPath = savedInstanceState.getString(KEY_TIMELAPSED_PATH)
        }
    }

    /**
     * Saves all three share fields under the companion keys so onCreate can restore them after the
     * system recreates the fragment.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_PATH, mPath)
        outState.putBoolean(KEY_IS_VIDEO, isVideo)
        outState.putString(KEY_TIMELAPSED_PATH, mTimelapsedPath)
    }

    override fun onClick(v: View) {
        when (v) {
            requireView().findViewById<TextView>(R.id.llWeChat) -> {
                if (checkInstalled("com.tencent.mm")) {
                    // With newInstance(true, path, url) and a non-empty url, the URL message is
                    // sent; the two-argument factory leaves this null, so shareToWeChat shares the
                    // local file instead.
                    if (!TextUtils.isEmpty(mTimelapsedPath)) {
                        shareToWeChatTimelapsed()
                    } else {
                        shareToWeChat()
                    }
                    // Dismissal and the report follow the share call whatever it did, including
                    // the early returns inside shareToWeChat. The state-loss variant avoids an
                    // exception if state was already saved while another app was starting.
                    dismissAllowingStateLoss()
                    yiStatistic.from(requireActivity())
                        .event("yiiot_invitation_photoVideos_WeChat_click")
                        .report()
                } else {
                    showNoInstalledTip(R.string.wechat_client_inavailable)
                }
            }
            requireView().findViewById<TextView>(R.id.llQQ) -> {
                if (checkInstalled("com.tencent.mobileqq")) {
                    shareToQQ()
                    dismissAllowingStateLoss()
                    yiStatistic.from(requireActivity())
                        .event("yiiot_invitation_photoVideos_QQ_click")
                        .report()
                } else {
                    showNoInstalledTip(R.string.qq_client_inavailable)
                }
            }
            requireView().findViewById<TextView>(R.id.llWB) -> {
                if (checkInstalled("com.sina.weibo")) {
                    shareToWeiBo()
                    dismissAllowingStateLoss()
                    yiStatistic.from(requireActivity())
                        .event("yiiot_invitation_photoVideos_Weibo_click")
                        .report()
                } else {
                    showNoInstalledTip(R.string.sinaweibo_client_inavailable)
                }
            }
            // No install check here: the intent goes to whatever activity the system resolves, and
            // shareScreenShot does nothing when there is no path or URI.
            requireView().findViewById<TextView>(R.id.llSys) -> {
                shareScreenShot()
                dismissAllowingStateLoss()
                yiStatistic.from(requireActivity())
                    .event("yiiot_invitation_photoVideos_System_click")
                    .report()
            }
            // Cancel only closes the dialog and reports no statistics event.
            requireView().findViewById<TextView>(R.id.share_cancel) -> {
                dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Compresses to PNG, which ignores the quality value, to fill the SDK thumbnail byte field.
     * With needRecycle the bitmap is recycled after compressing, so callers must not draw it
     * afterwards.
     */
    private fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray? {
        val output = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        if (needRecycle) {
            bmp.recycle()
        }
        val result = output.toByteArray()
        try {
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * Videos go straight to a named Weibo composer activity in an ACTION_SEND intent carrying the
     * file URI. For photos, the method builds an AuthInfo from the app key, the authorize URL and
     * a scope list. It passes that and a callback object to the SDK client, then hands the client
     * a WeiboMultiMessage holding the decoded image.
     */
    private fun shareToWeiBo() {
        if (isVideo) {
            val intent = Intent()
            val componetName = ComponentName(
                "com.sina.weibo",
                "com.sina.weibo.composerinde.ComposerDispatchActivity"
            )
            intent.component = componetName
            intent.action = Intent.ACTION_SEND
            // NEW_TASK starts the composer activity in its own task.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            val type = "video/*"
            intent.type = type

            // Carries the content or file URI from getFileUri; when that method returns null, the
            // extra is null.
            intent.putExtra(Intent.EXTRA_STREAM, getFileUri())
            startActivity(intent)
        } else {
            val authInfo = AuthInfo(
                requireActivity(),
                Constant.AppKeys.getWeiboAppKey(),
                "https://api.weibo.com/oauth2/authorize",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"
            )
            // The client returned here is reused for the callback registration and for the final
            // image send below.
            val authClient = com.sina.weibo.sdk.e.b_2.a(requireContext())
            authClient?.a(requireContext(), authInfo)
            authClient?.a(true)
            // Each of the three overrides logs its own marker and shows a short toast; the SDK
            // client decides which override runs for which outcome.
            authClient?.b(object : com.sina.weibo.sdk.auth.c {
                override fun a(token: com.sina.weibo.sdk.auth.b_2) {
                    Log.d("authorizeClient", "-------------------1-")
                    Toast.makeText(requireContext(), "微博授权成功", Toast.LENGTH_SHORT).show()

                }

                override fun a() {
                    Log.d("authorizeClient", "-------------------3-")
                    Toast.makeText(requireContext(), "微博授权取消", Toast.LENGTH_SHORT).show()
                }

                override fun a(e: com.sina.weibo.sdk.d.a_2) {
                    Log.d("authorizeClient", "-------------------2-")
                    Toast.makeText(requireContext(), "微博授权出错", Toast.LENGTH_SHORT).show()
                }
            })
            val message = WeiboMultiMessage()
            if (isVideo) {
                val intent = Intent()
                val componetName = ComponentName(
                    "com.sina.weibo",
                    "com.sina.weibo.composerinde.ComposerDispatchActivity"
                )
                intent.component = componetName
                intent.action = Intent.ACTION_SEND
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                val type = "video/*"
                intent.type = type

                intent.putExtra(Intent.EXTRA_STREAM, getFileUri())
                startActivity(intent)
            } else {
                val imageObject = ImageObject()
                imageObject.description = getString(R.string.share_device_photoVideos_title)
                // Decodes the whole image from mPath at full size; no scaling is applied before it
                // is handed to the SDK.
                imageObject.setImageData(BitmapFactory.decodeFile(mPath))
                message.imageObject = imageObject
                authClient!!.a(message, true)
            }
        }
    }

    private fun shareToQQ() {
        if (isVideo) {
            val intent = Intent(Intent.ACTION_SEND)
            intent.component =
                ComponentName(
                    "com.tencent.mobileqq",
                    "com.tencent.mobileqq.activity.JumpActivity"
                )
            intent.putExtra(Intent.EXTRA_STREAM, getFileUri())
            intent.type = "*/*"//此处可发送多种文件
            requireActivity().startActivity(Intent.createChooser(intent, "发送"))
        } else {
            val mTencent =
                Tencent.createInstance(
                    Constant.AppKeys.getQQAppId(), requireActivity(),
                    requireActivity().packageName + ".android7.fileprovider"
                )
            val bundle = Bundle()
            bundle.putString("imageLocalUrl", mPath)
            bundle.putString(
                "title",
                getString(R.string.share_device_photoVideos_title)
            )
            bundle.putString("appName", this.getString(R.string.app_name))
            bundle.putInt("req_type", 5)
            bundle.putInt("cflag", 0)
            // Every callback is empty, so the result of the QQ share never reaches this dialog.
            val listener: IUiListener = object : DefaultUiListener() {
                override fun onComplete(response: Any?) {

                }

                override fun onError(error: UiError?) {

                }

                override fun onCancel() {

                }

                override fun onWarning(code: Int) {

                }
            }
            mTencent.shareToQQ(requireActivity(), bundle, listener)
        }
    }

    private fun shareToWeChatTimelapsed() {
        // Unlike shareToWeChat, this call passes true as the third argument. The message is a
        // video URL taken from mTimelapsedPath, not a local file.
        val api = WXAPIFactory.createWXAPI(requireActivity(), Constant.AppKeys.getWeChatAppId(), true)
        api.registerApp(Constant.AppKeys.getWeChatAppId())
        // 初始化一个WXVideoObject，填写url
        val video = WXVideoObject()
        video.videoUrl = mTimelapsedPath // 视频的网络地址

        // 用WXVideoObject对象初始化一个WXMediaMessage对象
        val msg = WXMediaMessage(video)
        msg.title = getString(R.string.timelapsed_share_title)
        msg.description = getString(R.string.timelapsed_share_des)
        // The thumbnail is the launcher icon, not a frame of the video.
        val thumb: Bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_launcher)
        msg.setThumbImage(thumb)

        val pictureObject =  msg.mediaObject
        // 构造一个Req
        val req = SendMessageToWX.Req()
        // The transaction id is just the current millis, the same value buildTransaction(null)
        // would produce.
        req.transaction = System.currentTimeMillis().toString()
        req.message = msg
        // WXSceneSession sends the message to a chat session rather than to a timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession
        // 调用api接口，发送数据到微信
        val ret = api.sendReq(req)
        // sendReq's return value is only logged; the dialog is dismissed either way.
        AntsLog.d(TAG, "shareWeixin ret=$ret")
    }

    private fun shareToWeChat() {
        val api = WXAPIFactory.createWXAPI(requireContext(), Constant.AppKeys.getWeChatAppId())
        api!!.registerApp(Constant.AppKeys.getWeChatAppId())
        if (isVideo) {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "video/*"
            val resInfo: List<ResolveInfo> = requireContext().packageManager
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            var isBreak = false
            if (resInfo.isNotEmpty()) {
                for (resolveInfo in resInfo) {
                    val activityInfo = resolveInfo.activityInfo
                    if (activityInfo.name.contains("com.tencent.mm.ui.tools.ShareImgUI")) {
                        isBreak = true
                        intent.putExtra(Intent.EXTRA_STREAM, getFileUri())
                        intent.setPackage(activityInfo.packageName)
                        intent.setClassName(activityInfo.packageName, activityInfo.name)
                        break
                    }
                }
                // If no listed activity matches, nothing is started; if the list is empty, the
                // method falls through to the log line without sharing.
                if (!isBreak) return
                startActivity(intent)
            }
        } else {
            var file: File? = null
            if (!TextUtils.isEmpty(mPath)) {
                file = File(mPath)
            }
            // An empty path and a path to a missing file both end the share silently before any
            // SDK message is built.
            if (file == null || !file.exists()) return
            val uri = getWeChatFileUri(file)
            // An empty result means FileUriUtils produced no URI, so no message is sent.
            if (TextUtils.isEmpty(uri)) return
            val imgObj = WXImageObject()
            imgObj.setImagePath(uri)
            val msg = WXMediaMessage()
            msg.mediaObject = imgObj

            // 设置缩略图
            val bmp = BitmapFactory.decodeFile(mPath)
            try {
                val thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 150, true)
                bmp.recycle()
                msg.thumbData = bmpToByteArray(thumbBmp, true)
            } catch (e: Exception) {
            }
            val req = SendMessageToWX.Req()
            // For example, type img at time 1234 ms gives the id img1234.
            req.transaction = buildTransaction("img")
            req.message = msg
            req.scene = SendMessageToWX.Req.WXSceneSession
            api.sendReq(req)
        }
        // Reached after a sent photo message and after the video branch; the early returns above
        // skip it.
        AntsLog.d(TAG, "Wechat")
    }

    /**
     * Grants WeChat's package read access to the provider URI before returning its string form, so
     * WeChat can open a file this app owns. Returns null when FileUriUtils yields no URI.
     */
    fun getWeChatFileUri(file: File): String? {
        if(requireActivity() != null){
            val uri = FileUriUtils.getShareUri(requireActivity(), file)
            if (uri != null) {
                requireActivity().grantUriPermission(
                    "com.tencent.mm",
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
                return uri.toString()
            }
        }
        return null
    }

    /**
     * Appends the current millis to the prefix; a null type yields the millis alone.
     */
    private fun buildTransaction(type: String?): String {
        return if (type == null) System.currentTimeMillis()
            .toString() else type + System.currentTimeMillis()
    }

    private fun checkInstalled(name: String): Boolean {
        var haveInstalled = false
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "*/*"//此处可发送多种文件
        val resInfo: List<ResolveInfo> =
            BaseApplication.getInstance().packageManager
                .queryIntentActivities(intent, 0)
        if (resInfo != null && !resInfo.isEmpty()) {
            for (ri in resInfo) {
                if (ri.activityInfo.packageName.toLowerCase().contains(name)
                    || ri.activityInfo.name.toLowerCase().contains(name)
                ) {
                    haveInstalled = true
                    break
                }
            }
        }
        return haveInstalled
    }

    /**
     * Shows the string resource as a short toast on the hosting activity.
     */
    private fun showNoInstalledTip(tipId: Int) {
        Toast.makeText(requireActivity(), tipId, Toast.LENGTH_SHORT).show()
    }

    private fun getFileUri(): Uri? {
        var uri: Uri? = null
        try {
            uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileUriUtils.getShareUri(
                    requireActivity(),
                    File(mPath as String)
                )
            } else {
                Uri.fromFile(File(mPath as String))
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return uri
    }

    private fun shareScreenShot() {
        if (!TextUtils.isEmpty(mPath)) {
            val uri: Uri? = getFileUri()
            if (uri != null) {
                try {
                    val intent = Intent()
                    intent.action = Intent.ACTION_SEND
                    intent.putExtra(Intent.EXTRA_STREAM, uri)
                    intent.type = if (isVideo) "video/*" else "image/*"
                    activity?.startActivity(intent)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    companion object {
        /**
         * The three KEY constants are the bundle keys shared by onSaveInstanceState and onCreate,
         * so renaming one breaks restoring the fields saved under the old key.
         */
        private const val TAG = "AlbumShareDialogFragment"
        private const val KEY_PATH = "share_path"
        private const val KEY_IS_VIDEO = "share_is_video"
        private const val KEY_TIMELAPSED_PATH = "share_timelapsed_path"
        /**
         * Leaves mTimelapsedPath null, so the WeChat button shares the local file.
         */
        fun newInstance(isVideo: Boolean, path: String): AlbumShareDialogFragment {
            val f = AlbumShareDialogFragment()
            f.setShareParams(isVideo, path)
            return f
        }

        /**
         * Also sets the time-lapse URL, which switches the WeChat button to a video-URL message.
         */
        fun newInstance(
            isVideo: Boolean,
            path: String,
            timelapsedPath: String
        ): AlbumShareDialogFragment {
            val f = AlbumShareDialogFragment()
            f.setShareParams(isVideo, path, timelapsedPath)
            return f
        }
    }

    /**
     * Called on the new fragment before it is shown. The values survive recreation only through
     * onSaveInstanceState.
     */
    fun setShareParams(isVideo: Boolean, path: String) {
        this.isVideo = isVideo
        this.mPath = path
    }

    /**
     * Same as the two-argument form, but also stores the time-lapse URL checked in onClick.
     */
    fun setShareParams(isVideo: Boolean, path: String, timelapsedPath: String) {
        this.isVideo = isVideo
        this.mPath = path
        this.mTimelapsedPath = timelapsedPath
    }
}
