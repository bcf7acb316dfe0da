/*
 * Runs a dialog that asks the user to confirm switching a camera's alarm voice to a chosen
 * language, then carries out the switch on the device. On creation it resolves the device and
 * camera for the uid. It also loads the server's voice package list and keeps the entry whose key
 * equals the language ordinal. Confirm either sends the switch command at once, or first fetches a
 * voice file, pushes its URL and MD5 to the camera, polls the install state and switches only
 * after success. A successful switch binds the package on the server, and the downloading flag
 * blocks closing or re-confirming while any step is in flight.
 */
package com.syvolin.yiplayer.ui

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.launcher.ARouter
import com.dorvania.yicamera.bean.AlarmVoiceLanguage
import com.dorvania.yicamera.bean.CameraVoicePackage
import com.dorvania.yicamera.bean.VoicePackage
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tutk.IOTC.AVIOCTRLDEFs
import com.uber.autodispose.AutoDispose
import com.syvolin.base.BaseApplication
import com.syvolin.base.bean.BaseObserver
import com.syvolin.base.bean.IDeviceDataSource
import com.syvolin.base.bean.IDeviceInfo
import com.syvolin.base.ui.BaseDialogFragment
import com.syvolin.base.util.ScreenUtil2
import com.syvolin.camera.sdk.AntsCamera
import com.syvolin.camera.sdk.CameraCommandHelper
import com.syvolin.camera.sdk.LanguageType
import com.syvolin.yiplayer.PlayerModuleManager
import com.syvolin.yiplayer.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import org.json.JSONObject

class VoicePackageDialogFragment : BaseDialogFragment(), View.OnClickListener {

    @Inject
    lateinit var deviceDataSource: IDeviceDataSource

    /**
     * Set by showLoading and cleared by dismissLoading, so it stays true for the whole command
     * chain, including every polling round.
     */
    private var downloading = false

    /**
     * These are held only in fields, not in the fragment arguments, so the setters must run before
     * the fragment is created. onCreate reads uid to resolve the device.
     */
    private var uid: String? = null
    private var alarmVoiceLanguage: AlarmVoiceLanguage? = null
    /**
     * This is a display text only, formatted into the title and description; the device command
     * uses alarmVoiceLanguage instead.
     */
    private var language: String? = null

    /**
     * The spinner currently attached to rlVoicePackage, kept so dismissLoading can remove that
     * exact view.
     */
    private var loadingView: View? = null

    /**
     * This is the handle of the install-status polling interval, disposed and nulled once the
     * device reports a final state or a query fails.
     */
    private var disposable: Disposable? = null

    private var mAntsCamera: AntsCamera? = null
    private var mDeviceInfo: IDeviceInfo? = null
    /**
     * Filled asynchronously by getVoicePackages. It stays null until that reply arrives, or when
     * no package matches, and then bindVoicePackage does nothing.
     */
    private var mVoicePackage: VoicePackage? = null

    companion object {
        private const val TAG = "VoicePackageDialogFragment"

        /**
         * Creates the dialog and sets its state through the setters rather than a Bundle.
         */
        fun newInstance(uid: String?, alarmVoiceLanguage: AlarmVoiceLanguage?, language: String?): VoicePackageDialogFragment {
            val dialog = VoicePackageDialogFragment()
            dialog.setUid(uid)
            dialog.setAlarmVoiceLanguage(alarmVoiceLanguage)
            dialog.setLanguage(language)
            return dialog
        }
    }

    fun setUid(uid: String?) {
        this.uid = uid
    }

    fun setAlarmVoiceLanguage(alarmVoiceLanguage: AlarmVoiceLanguage?) {
        this.alarmVoiceLanguage = alarmVoiceLanguage
    }

    fun setLanguage(language: String?) {
        this.language = language
    }

    override fun inflaterView(): Int {
        return R.layout.fragment_dialog_voice_package_download_tip
    }

    override fun layoutGravity(): Int {
        return Gravity.CENTER
    }

    /**
     * Close and cancel are ignored while downloading, so the dialog cannot vanish mid-command. The
     * tvOther button opens the voice package settings route for the same uid. Confirm needs a
     * device, a camera and a language; otherwise it only shows the failure toast.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.ivClose || v?.id == R.id.tvCancel) {
            if (!downloading) {
                dismissAllowingStateLoss()
            }
        } else if (v?.id == R.id.tvOther) {
            ARouter.getInstance().build("/system/camera_voice_package_setting").withString("uid", uid).navigation()
            dismissAllowingStateLoss()
        } else if (v?.id == R.id.tvConfirm) {
            if (downloading) return
            if (mDeviceInfo != null && mAntsCamera != null && alarmVoiceLanguage != null) {
                showLoading()
                // Chinese and English switch directly; other languages fetch a voice file first
                if (alarmVoiceLanguage!!.ordinal == AlarmVoiceLanguage.Language_CN.ordinal ||
                        alarmVoiceLanguage!!.ordinal == AlarmVoiceLanguage.Language_EN.ordinal) {
                    switchDeviceLanguage()
                } else {
                    getAlarmVoiceFile()
                }
            } else {
                showToast(false)
            }
        }
    }

    /**
     * Injection must come first, because deviceDataSource is lateinit and reading it earlier
     * throws. An empty uid leaves the device and camera null, so confirm later shows the failure
     * toast.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PlayerModuleManager.playerComponent.inject(this)
        if (!TextUtils.isEmpty(uid)) {
            mDeviceInfo = deviceDataSource.getDeviceInfo(uid!!)
            if (mDeviceInfo != null) {
                mAntsCamera = PlayerModuleManager.cameraInterface.getAntsCamera(mDeviceInfo!!)
            }
            getVoicePackages()
        }
    }

    override fun onStart() {
        super.onStart()
        // The dialog!! assertion throws if the fragment has no dialog, for example when it is
        // embedded as a plain fragment.
        dialog!!.setCanceledOnTouchOutside(false)
        val window = dialog?.window
        window?.setBackgroundDrawable(ContextCompat.getDrawable(requireContext(), R.color.transparent))
        window?.decorView?.setPadding(0, 0, 0, 0)
        val params = window?.attributes
        params?.gravity = layoutGravity()
        // The width is the screen's long side minus the margin on both edges. With a 1920 px long
        // side and a margin resolving to 90 px, the width is 1920 - 180 = 1740 px.
        params?.width = ScreenUtil2.getLongSide(BaseApplication.instance) - resources.getDimensionPixelSize(R.dimen.layout_margin_30dp) * 2
        if (layoutAnimation() != 0 && params != null){
            params.windowAnimations = layoutAnimation()
        }
        window?.attributes = params
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both strings take language as a format argument. Any formatting failure is only printed,
        // leaving the layout's default texts.
        try {
            requireView().findViewById<TextView>(R.id.tvDesc)?.text = getString(R.string.camerasetting_voice_package_hint42, language)
            requireView().findViewById<TextView>(R.id.tvTitle)?.text = getString(R.string.camerasetting_voice_package_pop, language)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        requireView().findViewById<ImageView>(R.id.ivClose)?.setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvCancel)?.setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvConfirm)?.setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvOther)?.setOnClickListener(this)
    }

    /**
     * The "data" field holds a JSON array given as a string, parsed by Gson. When several packages
     * share the key, the last one in the list wins.
     */
    private fun getVoicePackages() {
        if (mDeviceInfo != null && alarmVoiceLanguage != null) {
            deviceDataSource.getVoicePackageList(mDeviceInfo!!.showDid, object : BaseObserver<JSONObject>() {
                override fun onSuccess(t: JSONObject) {
                    val voicePackageStr = t.optString("data")
                    val packages: ArrayList<VoicePackage>? = Gson().fromJson(voicePackageStr, object : TypeToken<ArrayList<VoicePackage>>() {}.type)
                    if (packages != null) {
                        for (pack in packages) {
                            if (pack.vaKey == alarmVoiceLanguage!!.ordinal) {
                                mVoicePackage = pack
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * Asks the server for the language's voice file by the language's ordinal and its language
     * value.
     */
    private fun getAlarmVoiceFile() {
        if (mDeviceInfo != null && mAntsCamera != null && alarmVoiceLanguage != null) {
            deviceDataSource.getVoiceFile(mDeviceInfo!!.showDid, alarmVoiceLanguage!!.ordinal, alarmVoiceLanguage!!.language, object : BaseObserver<JSONObject>() {
                override fun onSuccess(t: JSONObject) {
                    val cameraVoicePackage = Gson().fromJson<CameraVoicePackage>(t.toString(), CameraVoicePackage::class.java)
                    // A missing URL or MD5 counts as "no file needed", so the code falls back to a
                    // direct language switch instead of failing.
                    if (cameraVoicePackage == null || TextUtils.isEmpty(cameraVoicePackage.uploadUrl) || TextUtils.isEmpty(cameraVoicePackage.md5Code)) {
                        switchDeviceLanguage()
                    } else {
                        Log.d("getAlarmVoiceFile2", "--------------------- cameraVoicePackage.md5Code = ${cameraVoicePackage.md5Code}")
                        Log.d("getAlarmVoiceFile2", "--------------------- cameraVoicePackage.uploadUrl = ${cameraVoicePackage.uploadUrl}")
                        setDeviceLanguage(cameraVoicePackage.uploadUrl, cameraVoicePackage.md5Code)
                    }
                }
            })
        }
    }

    /**
     * On success the package is bound, the spinner is removed, a success toast is shown and the
     * dialog closes. On error the dialog stays open with downloading cleared, so the user can
     * confirm again.
     */
    private fun switchDeviceLanguage() {
        if (mAntsCamera != null && alarmVoiceLanguage != null && mAntsCamera != null) {
            mAntsCamera?.commandHelper?.switchDeviceLanguage(alarmVoiceLanguage!!.languageType, object : CameraCommandHelper.OnCommandResponse<LanguageType> {
                override fun onResult(result: LanguageType) {
                    bindVoicePackage()
                    dismissLoading()
                    showToast(true)
                    dismissAllowingStateLoss()
                }

                override fun onError(code: Int) {
                    dismissLoading()
                    showToast(false)
                }
            })
        }
    }

    /**
     * The response body is not read. Success only means the device took the download request, so
     * installation progress is learned by polling.
     */
    private fun setDeviceLanguage(url: String, md5Code: String) {
        if (mAntsCamera != null) {
            mAntsCamera?.commandHelper?.setDeviceLanguage(url, md5Code, alarmVoiceLanguage!!.languageType, object: CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp?> {
                override fun onResult(file: AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp?) {
                    checkAccessStatus()
                }

                override fun onError(code: Int) {
                    dismissLoading()
                    showToast(false)
                }
            })
        }
    }

    // Polls the install status on the device every two seconds
    private fun checkAccessStatus() {
        // The first tick fires after 2000 ms and then every 2000 ms. AutoDispose ends the
        // subscription with the fragment's scope, so polling does not outlive the dialog.
        disposable = Observable.interval(2000, 2000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe {
                    getLanguageAccessStatus()
                }
    }

    /**
     * Each tick sends one status query. Any state other than the two final ones leaves the
     * interval running for the next tick.
     */
    private fun getLanguageAccessStatus() {
        if (mAntsCamera != null) {
            mAntsCamera?.commandHelper?.getLanguageAccessStatus(object : CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlGetDeviceLanguageStatusResp> {
                override fun onResult(result: AVIOCTRLDEFs.SMsgAVIoctrlGetDeviceLanguageStatusResp) {
                    val state = result.installState
                    // 3: install finished, 4: install failed
                    if (state == 3 || state == 4) {
                        // Polling is stopped before acting on a final state, so later ticks do not
                        // start a second switch or a second toast.
                        if (disposable != null) {
                            if (!disposable!!.isDisposed) {
                                disposable?.dispose()
                            }
                            disposable = null
                        }
                        if (state == 3) {
                            switchDeviceLanguage()
                        } else {
                            dismissLoading()
                            showToast(false)
                        }
                    }
                }

                // A single failed query ends polling and reports failure; it is not retried on the
                // next tick.
                override fun onError(code: Int) {
                    if (disposable != null) {
                        if (!disposable!!.isDisposed) {
                            disposable?.dispose()
                        }
                        disposable = null
                    }
                    dismissLoading()
                    showToast(false)
                }
            })
        }
    }

    /**
     * This call is fire-and-forget, and its result is ignored. mDeviceInfo is non-null here
     * because the confirm path checked it before any switch could start.
     */
    private fun bindVoicePackage() {
        if (mVoicePackage != null) {
            deviceDataSource.bindVoicePackage(mDeviceInfo!!.showDid, mVoicePackage!!.vaKey, mVoicePackage!!.vaName, object : BaseObserver<JSONObject>() {
                override fun onSuccess(t: JSONObject) {
                }
            })
        }
    }

    private fun showToast(result: Boolean) {
        // The toast may come from an async callback after the fragment is detached, where
        // requireActivity throws. The catch keeps that from crashing.
        try {
            val toastRes = if (result) R.string.camerasetting_voice_package_success else R.string.camerasetting_voice_package_fail
            Toast.makeText(requireActivity(), toastRes, Toast.LENGTH_SHORT).show()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Inflates a new spinner on each call and centres it in rlVoicePackage. requireView throws if
     * the view is already destroyed.
     */
    override fun showLoading() {
        downloading = true
        loadingView = layoutInflater.inflate(R.layout.progress_loading, null)
        if (loadingView != null) {
            val lp = RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            lp.addRule(RelativeLayout.CENTER_IN_PARENT)
            requireView().findViewById<RelativeLayout>(R.id.rlVoicePackage).addView(loadingView, lp)
        }
    }

    /**
     * Uses the nullable view, so a callback that arrives after the view is gone only clears the
     * flag.
     */
    override fun dismissLoading() {
        downloading = false
        if (loadingView != null) {
            view?.findViewById<RelativeLayout>(R.id.rlVoicePackage)?.removeView(loadingView)
        }
    }
}
