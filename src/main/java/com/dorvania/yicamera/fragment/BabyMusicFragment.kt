/*
 * Hosts a baby-camera control screen for one device uid. On view creation it looks the device up,
 * opens and connects its camera, registers handlers on a Flutter method channel and adds a
 * playback fragment under curveLayout. Light and volume changes from the base controller open a
 * bottom dialog with a seek bar. The dialog's VoiceSeekListener sends the chosen level through
 * mAntsCamera when the drag ends. onDestroy releases the channel handler and any open dialog.
 * Arguments must come from getInstance, because the uid is read back from them with a non-null
 * assertion.
 */
package com.dorvania.yicamera.fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import com.dorvania.yicamera.R
import com.dorvania.yicamera.activity.cloud.CloudBabyOnekeyOpenActivity
import com.dorvania.yicamera.base.AntsCameraManagerProxy
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.db.DevicesManager
import com.dorvania.yicamera.flutter.fragment.PlaybackFragment
import com.idlefish.flutterboost.FlutterBoost
import com.idlefish.flutterboost.containers.FlutterBoostFragment
import com.uber.autodispose.AutoDispose
import com.syvolin.babycam.controller.BabyControllerFragment
import com.syvolin.base.bean.BaseObserver
import com.syvolin.camera.sdk.AntsCamera
import com.syvolin.cloud.newCloud.bean.ServiceInfo
import com.syvolin.cloud.newCloud.manager.CloudManager
import com.syvolin.log.AntsLog
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import io.reactivex.android.schedulers.AndroidSchedulers

class BabyMusicFragment : BabyControllerFragment() {
    private var playbackFragment: PlaybackFragment? = null
    private var uid: String? = null
    private var mDevice: DeviceInfo? = null
    /**
     * Public because VoiceSeekListener reaches the camera through the fragment to send brightness
     * and volume commands; it stays null when no device matches the uid.
     */
    var mAntsCamera: AntsCamera? = null
    private var hasBabyService: Boolean = false
    override fun goBreatheReort() {
        // A null uid is skipped by the safe call and an empty one by the check, so the call below
        // only ever receives a non-empty uid.
        uid?.run {
            if (!isNullOrEmpty()) {
                FlutterBoost.instance().a("chart", hashMapOf<String, Any>("uid" to this))
            }
        }
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        uid = arguments!!.getString("uid")
        mDevice = DevicesManager.getInstance().getDeviceByUid(uid)
        // If no device matches the uid, the camera is not opened, the channel handler is not set
        // and no playback fragment is added.
        mDevice ?: return
        mAntsCamera = AntsCameraManagerProxy.openCamera(mDevice!!.toP2PDevice())
        mAntsCamera?.connect()


        FlutterBoost.instance().d()?.let {
            // Each of the three known methods answers with the map {"result": "Success"}; any
            // other method name gets notImplemented.
            MethodChannel(it.b() as BinaryMessenger, "music_native_channel").setMethodCallHandler { call, result ->
                when (call.method) {
                    "showLoading" -> {
                        showLoading()
                        val emap = hashMapOf<String, Any>("result" to "Success")
                        result.success(emap)
                    }

                    "showToast" -> {
                        val text: String? = call.argument<String>("text")
                        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
                        val emap = hashMapOf<String, Any>("result" to "Success")
                        result.success(emap)
                    }

                    "dismissLoading" -> {
                        dismissLoading()
                        val emap = hashMapOf<String, Any>("result" to "Success")
                        result.success(emap)
                    }

                    else -> {
                        result.notImplemented()
                    }
                }
            }
        }

        getBabyMusicFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
        return super.onCreateView(inflater, group, bundle)
    }

    override fun goKnowBreathe() {
        super.goKnowBreathe()
        // Passes the "breath_check" route with an empty parameter map after the base class has
        // handled the action.
        FlutterBoost.instance().a("breath_check", java.util.HashMap())
    }

    override fun setDeviceLights(value: Int) {
        super.setDeviceLights(value)
        // Type 1 makes VoiceSeekListener send a light-brightness command; any other type, here 2,
        // sends a player-volume command.
        showSetVoiceDialog(1, value)
    }

    override fun setDeviceVoice(value: Int) {
        super.setDeviceVoice(value)
        showSetVoiceDialog(2, value)
    }


    private var dialog: Dialog? = null
    private fun showSetVoiceDialog(type: Int, value: Int) {
        // No dialog is built when the fragment is not attached to a context.
        val ctx = context ?: return

        dialog = Dialog(ctx)
        val inflater = LayoutInflater.from(ctx)
        val view = inflater.inflate(R.layout.dialog_light_panel_home, null)
        dialog?.setContentView(view)
        val window: Window = dialog?.window!!
        val params: WindowManager.LayoutParams = window.attributes
        params.gravity = Gravity.BOTTOM
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params.horizontalMargin = 0f
        window.attributes = params
        window.setBackgroundDrawableResource(R.drawable.bg_upside_corner16_white)
        val bar = view.findViewById<View>(R.id.progressBar) as SeekBar
        val currentProgress = view.findViewById<View>(R.id.currentProgress) as TextView
        val percent0 = view.findViewById<View>(R.id.percent0) as TextView
        val percent100 = view.findViewById<View>(R.id.percent100) as TextView
        currentProgress.text = "${value}%"
        // The edge labels are measured with the moving label's paint; these widths decide when the
        // 0% and 100% labels get hidden so they do not overlap it.
        val percent100Width = currentProgress.paint.measureText("100%").toInt()
        val percent0Width = currentProgress.paint.measureText("0%").toInt()
        bar.setOnSeekBarChangeListener(
            VoiceSeekListener(currentProgress, percent0Width, percent0, percent100Width, percent100, bar, type, this)
        )
        // The placement needs the parent's measured width, which is not known before show(). The
        // listener ignores non-user changes, so the show listener positions the label for the
        // starting value.
        dialog?.setOnShowListener {
            currentProgress.text = "${value}%"
            val parent = currentProgress.parent as RelativeLayout
            val width = parent.width
            // text width rounded down to an even number so its half is exact
            val textWidth = currentProgress.paint.measureText("$value%").toInt() / 2 * 2
            // Centres the label over the thumb position. For example, width 300, value 50 and a
            // measured text of 31 px (rounded to 30) give 150 - 15 = 135. That is then clamped to
            // the range 0 to 270.
            var xbet = ((value / 100F) * width).toInt() - textWidth / 2
            val layoutParams = currentProgress.layoutParams as RelativeLayout.LayoutParams
            if (xbet < 0)
                xbet = 0
            if (xbet > (width - textWidth))
                xbet = width - textWidth
            if (xbet < percent0Width) {
                percent0.visibility = View.GONE
            } else {
                percent0.visibility = View.VISIBLE
            }
            if ((xbet + textWidth) > (width - percent100Width)) {
                percent100.visibility = View.GONE
            } else {
                percent100.visibility = View.VISIBLE
            }
            layoutParams.leftMargin = xbet
            currentProgress.layoutParams = layoutParams
        }
        // This change is not from the user, so VoiceSeekListener returns early and does not move
        // the label.
        bar.progress = value
        dialog?.show()

    }

    @SuppressLint("CheckResult")
    fun getBabyService() {
        // Results are delivered on the main thread, and the subscription is disposed through the
        // fragment's scopeProvider.
        CloudManager.getInstance().queryServiceInfo().observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe(object : BaseObserver<List<ServiceInfo>>() {
                override fun onNext(t: List<ServiceInfo>) {
                    if (!t.isNullOrEmpty()) {
                        for (item in t) {
                            // Any single item matching both codes sets the flag; it is never reset
                            // to false, and an empty list leaves it unchanged without logging.
                            if (item.businessType == 9 && item.serviceStatus == 20) {
                                hasBabyService = true
                                break
                            }
                        }
                        AntsLog.i("TAG", "=hasBabyService=>${hasBabyService}")
                    }
                }
            })
    }


    override fun getBabyMusicFragment() {
        try {
            if (!uid.isNullOrEmpty()) {
                val builder = FlutterBoostFragment.CachedEngineFragmentBuilder(PlaybackFragment::class.java).a("playback")
                // The uid goes to the Flutter page as a URL parameter.
                playbackFragment = builder.urlParams(HashMap<String, Any>().apply { put("uid", uid!!) }).b() as PlaybackFragment
                // Added to this fragment's own manager rather than as a child, so its visibility
                // is not tied to this fragment's hidden state.
                fragmentManager?.beginTransaction()?.add(R.id.curveLayout, playbackFragment!!)
                    ?.commitAllowingStateLoss()
            }
        } catch (e: Exception) {
            // Any failure is only printed, leaving playbackFragment null so onHiddenChanged skips
            // it.
            e.printStackTrace()

        }

    }

    private fun goBabyOneKeyService() {
        startActivity(Intent(context, CloudBabyOnekeyOpenActivity::class.java).apply {
            putExtra("uid", uid)
        })
    }

    override fun onHiddenChanged(isHidden: Boolean) {
        super.onHiddenChanged(isHidden)
        if (!isHidden && playbackFragment != null) {
            // Re-shows the sibling playback fragment each time this fragment becomes visible
            // again.
            fragmentManager?.beginTransaction()?.show(playbackFragment!!)?.commitAllowingStateLoss();

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shared engine outlives this fragment, so its channel handler is cleared here.
        FlutterBoost.instance().d()?.let {
            // A new MethodChannel with the same name addresses the same handler slot on the
            // messenger, so passing null removes the handler set in onViewCreated.
            MethodChannel(it.b() as BinaryMessenger, "music_native_channel").setMethodCallHandler(null)
        }
        dialog?.apply {
            if (isShowing)
                dismiss()
        }
    }

    companion object {
        fun getInstance(uid: String?): BabyMusicFragment {
            val fragment = BabyMusicFragment()
            val args = Bundle()
            // Stored under "uid", the key onViewCreated reads back.
            args.putString("uid", uid)
            fragment.arguments = args
            return fragment
        }
    }
}
