/*
 * Shows the alarm voice packages the cloud offers for one camera. The user can switch the camera
 * to a package it already holds or download and install another. A download asks the cloud for the
 * file URL and MD5 in getVoicePackagesFile and hands them to the camera in setDeviceLanguage.
 * checkAccessStatus then polls the install state every two seconds until it reaches 3 or 4. On 3,
 * switchDeviceLanguage activates the language and bindVoicePackage records the choice in the
 * cloud. isSwitching, downloadLanguage and downloadState are shared between these callbacks and
 * VoiceAdapter, which redraws each row from them after every step.
 */
package com.dorvania.yicamera.activity.camera.setting.alarm

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvania.yicamera.R
import com.dorvania.yicamera.base.AntsCameraManagerProxy
import com.dorvania.yicamera.bean.AlarmVoiceLanguage
import com.dorvania.yicamera.bean.CameraVoicePackage
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.bean.VoicePackage
import com.dorvania.yicamera.db.DevicesManager
import com.dorvania.yicamera.http.okhttp.CloudApi
import com.dorvania.yicamera.region.RegionConfig
import com.dorvania.yicamera.view.RecyclerViewNoLastDivider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tutk.IOTC.AVIOCTRLDEFs
import com.uber.autodispose.AutoDispose
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter
import com.syvolin.base.ui.SimpleBarRootActivity
import com.syvolin.camera.sdk.AntsCamera
import com.syvolin.camera.sdk.CameraCommandHelper
import com.syvolin.camera.sdk.LanguageType
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class CameraVoicePackageActivity : SimpleBarRootActivity() {
    private val TAG = "CameraVoicePackage"

    /**
     * Opened in onCreate from the stored device; lateinit, so any command sent before that
     * assignment throws.
     */
    lateinit var mAntsCamera: AntsCamera
    var mDeviceInfo: DeviceInfo? = null

    /**
     * Null until the cloud list arrives, so the adapter reports zero rows until then.
     */
    private var aPackages: ArrayList<VoicePackage>? = null
    /**
     * Holds the polling subscription from checkAccessStatus; it is disposed and nulled when the
     * install state reaches 3 or 4, or when the status query fails.
     */
    private var disposable: Disposable? = null
    /**
     * Set by either click handler and blocks further clicks. The completion and failure callbacks
     * clear it, but if commandHelper is null no callback runs and it stays set.
     */
    private var isSwitching = false

    var uid: String? = null
    /**
     * Package chosen by the last click; bindVoicePackage uploads it and sets it back to null only
     * when the upload succeeds.
     */
    private var mVoicePackage: VoicePackage? = null
    /**
     * Kept as an ordinal because the adapter compares it against LanguageType ordinals.
     */
    private var currentLanguage = LanguageType.L_NONE.ordinal // 当前设备语言类型
    private var downloadLanguage = LanguageType.L_NONE // 当前切换数据包类型
    /**
     * Read from the device record and set to 3 after a successful switch, then written back to
     * mDeviceInfo.
     */
    private var installState = 0
    /**
     * Values seen here: 1 while the cloud URL is requested, 2 while an installed package is
     * switched, and otherwise the camera's reported installState (3 done, 4 failed). The adapter
     * shows the installing view only for 1 or 2.
     */
    private var downloadState = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera_voice_package)
        setTitle(R.string.camerasetting_siren_voice_package_hint1)

        // Without a known device for this uid the screen cannot work, so it closes before the
        // camera is opened.
        uid = intent?.getStringExtra("uid")
        mDeviceInfo = DevicesManager.getInstance().getDeviceByUid(uid)
        if (mDeviceInfo == null) {
            Log.e(TAG, "onCreate: uid is null")
            finish()
            return
        }
        mAntsCamera = AntsCameraManagerProxy.openCamera(mDeviceInfo!!.toP2PDevice())
        installState = mDeviceInfo!!.voice_package_state
        currentLanguage = mDeviceInfo!!.voice_package
        // L_NONE means the device has no recorded package, so the default depends on the server
        // region: L_CN on the China server, L_EN elsewhere.
        if (currentLanguage == LanguageType.L_NONE.ordinal) {
            currentLanguage = if (RegionConfig.isChinaServer()) {
                LanguageType.L_CN.ordinal
            } else {
                LanguageType.L_EN.ordinal
            }
        }

        findViewById<RecyclerView>(R.id.rvVoice).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvVoice).addItemDecoration(RecyclerViewNoLastDivider(2, resources.getColor(R.color.color_F7F9FD)))
        // The adapter reads aPackages directly; getVoicePackages fills it and then triggers a
        // refresh.
        findViewById<RecyclerView>(R.id.rvVoice).adapter = VoiceAdapter()
        getVoicePackages()
    }

    /**
     * Always returns RESULT_OK, whether or not a switch happened.
     */
    override fun onNavigationIconClick(v: View?) {
        setResult(Activity.RESULT_OK)
        this.finish()
    }

    /**
     * Back is routed through the same path so the result is set either way.
     */
    override fun onBackPressed() {
        onNavigationIconClick(null)
    }

    override fun onResume() {
        super.onResume()
    }

    private fun getVoicePackages() {
        // The "data" field of the response is parsed with Gson as a JSON array of VoicePackage.
        // Any failure only prints its stack trace.
        CloudApi.getVoicePackages(mDeviceInfo!!.showDid)
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe(Consumer<JSONObject> { t ->
                    val aPackagesStr = t?.optString("data")
                    aPackages = Gson().fromJson(aPackagesStr, object : TypeToken<ArrayList<VoicePackage>>() {}.type)
                    try {
                        var voicePackageTitle: Array<String> = resources.getStringArray(R.array.voice_package_title);
                        val languageArray = resources.getStringArray(R.array.voice_language)

                        // vaKey is one-based here: vaKey 3 takes index 2 of both string arrays. A
                        // vaKey past the array end throws, the catch ends the loop, and the
                        // remaining packages are left unlabeled.
                        aPackages?.forEach {
                            it.resName = voicePackageTitle[it.vaKey - 1]
                            it.resDescription = getString(R.string.camerasetting_voice_package_hint42, languageArray[it.vaKey - 1])
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }


                    // Refreshes the list even if labeling failed, so whatever parsed still
                    // appears.
                    findViewById<RecyclerView>(R.id.rvVoice)?.adapter?.notifyDataSetChanged()
                }, Consumer<Throwable> {
                    it?.printStackTrace()
                })
    }

    /**
     * Download path: asks the cloud for the package file, then hands it to the camera or switches
     * directly.
     */
    private fun getVoicePackagesFile(languageType: LanguageType) {
        showLoading()
        var languageTemp = AlarmVoiceLanguage.Language_NONE.language
        // Finds the AlarmVoiceLanguage whose languageType has the same ordinal. With no match, the
        // Language_NONE string is sent; with several, the last one wins.
        AlarmVoiceLanguage.values().forEach { alarmVoiceLanguage ->
            if(alarmVoiceLanguage.languageType.ordinal == languageType.ordinal) {
                languageTemp = alarmVoiceLanguage.language
            }
        }

        // Setting downloadLanguage with downloadState 1 makes this row show the installing view on
        // the next redraw.
        downloadLanguage = languageType
        downloadState = 1
        CloudApi.getPackageFileUrl(mDeviceInfo!!.showDid, languageType.ordinal, languageTemp, 1)
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe(Consumer<JSONObject> { t ->
                    Log.d("getAlarmVoiceFile2", "--------------------- t = ${t}")
                    val voiceFileStr = t?.optString("data")
                    val cameraVoicePackage = Gson().fromJson(voiceFileStr, CameraVoicePackage::class.java)
                    // Both uploadUrl and md5Code must be present to start a camera download.
                    // Otherwise the language is switched as if the camera already held it.
                    if (cameraVoicePackage != null && !TextUtils.isEmpty(cameraVoicePackage?.uploadUrl) && !TextUtils.isEmpty(cameraVoicePackage?.md5Code)) {
                        Log.d("getAlarmVoiceFile2", "--------------------- cameraVoicePackage.md5Code = ${cameraVoicePackage?.md5Code}")
                        Log.d("getAlarmVoiceFile2", "--------------------- cameraVoicePackage.uploadUrl = ${cameraVoicePackage?.uploadUrl}")
                        setDeviceLanguage(cameraVoicePackage.uploadUrl, cameraVoicePackage.md5Code, downloadLanguage)
                    } else {
                        switchDeviceLanguage(languageType)
                    }
                }, Consumer<Throwable> {
                    // A cloud failure ends the switch: loading is hidden, the click guard is
                    // released and the rows are redrawn.
                    it?.printStackTrace()
                    dismissLoading()
                    runOnUiThread {
                        isSwitching = false
                        findViewById<RecyclerView>(R.id.rvVoice)?.adapter?.notifyDataSetChanged()
                    }
                })
    }

    /**
     * Runs after a successful switch to store the chosen vaKey and vaName for the device in the
     * cloud. A failure is only printed, and mVoicePackage stays set.
     */
    private fun bindVoicePackage() {
        if (mDeviceInfo != null && mVoicePackage != null) {
            CloudApi.setDeviceLanguage(mDeviceInfo!!.showDid, mVoicePackage!!.vaKey, mVoicePackage!!.vaName)
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                    .subscribe(Consumer<JSONObject> {
                        mVoicePackage = null
                    }, Consumer<Throwable> {
                        it?.printStackTrace()
                    })
        }
    }

    private fun checkAccessStatus() {
        // The first tick fires 2000 ms after subscribing and then every 2000 ms. Each tick queries
        // the camera on the main thread, and AutoDispose ends it with the screen's scope.
        disposable = Observable.interval(2000, 2000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe(Consumer<Long> {
                    getLanguageAccessStatus()
                })
    }

    /**
     * 取设备语言下载状态
     */
    private fun getLanguageAccessStatus() {
        // If commandHelper is null nothing is sent and the interval keeps ticking.
        mAntsCamera.commandHelper?.getLanguageAccessStatus(object :
            CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlGetDeviceLanguageStatusResp> {
            override fun onResult(t: AVIOCTRLDEFs.SMsgAVIoctrlGetDeviceLanguageStatusResp) {
                // Copying the camera's installState into downloadState lets the adapter show
                // progress for downloadLanguage.
                downloadState = t.installState

                //3、安装完成，4安装失败
                if (downloadState == 3 || downloadState == 4) {
                    // Polling stops before the follow-up step so later ticks cannot start a second
                    // switch.
                    if (disposable != null && !disposable!!.isDisposed) {
                        disposable!!.dispose()
                    }
                    disposable = null

                    if (downloadState == 3) {
                        // Install finished, so the downloaded language is activated. That call
                        // clears isSwitching and shows the result.
                        switchDeviceLanguage(downloadLanguage)
                    } else {
                        dismissLoading()
                        runOnUiThread {
                            isSwitching = false
                            findViewById<RecyclerView>(R.id.rvVoice)?.adapter?.notifyDataSetChanged()
                        }
                    }
                } else {
                    // Any other state keeps polling and just redraws. A state other than 1, 2 or 3
                    // makes the switching row show the Use button.
                    runOnUiThread {
                        findViewById<RecyclerView>(R.id.rvVoice)?.adapter?.notifyDataSetChanged()
                    }
                }
            }

            // A failed status query stops polling and releases the click guard.
            override fun onError(errorCode: Int) {
                dismissLoading()
                if (disposable != null && !disposable!!.isDisposed) {
                    disposable!!.dispose()
                }
                disposable = null
                runOnUiThread {
                    isSwitching = false
                    findViewById<RecyclerView>(R.id.rvVoice)?.adapter?.notifyDataSetChanged()
                }

            }

        })
    }

    /**
     * 设置设备语言
     */
    private fun setDeviceLanguage(uploadUrl: String, md5: String, type: LanguageType) {

        // Sends the cloud URL and MD5 to the camera. A successful reply starts the status polling;
        // an error ends the switch.
        mAntsCamera.commandHelper?.setDeviceLanguage(uploadUrl, md5, type, object :
            CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp?> {
            override fun onResult(t: AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp?) {
                checkAccessStatus()
            }

            override fun onError(errorCode: Int) {
                dismissLoading()
                runOnUiThread {
                    isSwitching = false
                    findViewById<RecyclerView>(R.id.rvVoice)?.adapter?.notifyDataSetChanged()
                }

            }

        })
    }

    /**
     * 切换设备语言
     */
    private fun switchDeviceLanguage(type: LanguageType) {
        // On success the camera reports the active language, which becomes currentLanguage.
        mAntsCamera.commandHelper?.switchDeviceLanguage(type, object :
            CameraCommandHelper.OnCommandResponse<LanguageType> {
            override fun onResult(t: LanguageType) {
                currentLanguage = t.ordinal
                // 3 matches the install-complete state used by the polling.
                installState = 3

                // Updates the in-memory device record so its voice_package fields match the
                // camera.
                mDeviceInfo?.voice_package = currentLanguage
                mDeviceInfo?.voice_package_state = installState
                dismissLoading()
                runOnUiThread {
                    isSwitching = false
                    findViewById<RecyclerView>(R.id.rvVoice)?.adapter?.notifyDataSetChanged()
                    helper?.showMessage(R.string.camerasetting_siren_voice_package_hint16)
                }
                // Called after the UI update, so the cloud binding uses the package stored in
                // mVoicePackage at click time.
                bindVoicePackage()
            }

            // The error path releases the guard and shows a failure message, but currentLanguage
            // is left unchanged.
            override fun onError(errorCode: Int) {
                runOnUiThread {
                    isSwitching = false
                    findViewById<RecyclerView>(R.id.rvVoice)?.adapter?.notifyDataSetChanged()
                    helper?.showMessage(R.string.system_settingFailed)
                }
                dismissLoading()
            }

        })
    }

    /**
     * Row buttons call back into the activity. Each row shows exactly one of: using, installing,
     * Use or Download.
     */
    private inner class VoiceAdapter: BaseRecyclerAdapter(R.layout.item_camera_voice_package) {

        /**
         * Used for packages already on the camera: no download, straight to switchDeviceLanguage.
         * downloadState 2 shows the installing view meanwhile.
         */
        private fun onUseClick(v: View) {
            if (isSwitching || v.tag == null) {
                return
            }

            mVoicePackage = v.tag as VoicePackage
            if (mVoicePackage != null) {
                isSwitching = true
                // Here vaKey is used directly as the LanguageType ordinal, while the titles use
                // vaKey - 1. For example, vaKey 2 selects the constant with ordinal 2.
                var type = LanguageType.values()[mVoicePackage!!.vaKey]
                downloadLanguage = type
                downloadState = 2
                this@CameraVoicePackageActivity.showLoading()
                this@CameraVoicePackageActivity.switchDeviceLanguage(type)
            }
        }

        /**
         * Unlike onUseClick, downloadLanguage and downloadState are set inside
         * getVoicePackagesFile.
         */
        private fun onDownloadClick(v: View) {
            if (isSwitching || v.tag == null) {
                return
            }

            mVoicePackage = v.tag as VoicePackage
            if (mVoicePackage != null) {
                isSwitching = true
                var type = LanguageType.values()[mVoicePackage!!.vaKey]
                this@CameraVoicePackageActivity.getVoicePackagesFile(type)
            }
        }

        override fun getItemCount(): Int {
            return aPackages?.size ?: 0
        }

        /**
         * Every view is hidden and re-tagged first, because recycled holders keep the visibility
         * and tag of the row they showed before.
         */
        override fun onBindViewData(holder: AntsViewHolder?, position: Int) {
            val voicePackage = aPackages?.get(position)

            holder?.getTextView(R.id.tvTitle)?.text = voicePackage?.title
            holder?.getTextView(R.id.tvDesc)?.text = voicePackage?.description

            holder?.getView(R.id.rlUseing)?.visibility = View.GONE
            holder?.getView(R.id.llInstall)?.visibility = View.GONE

            holder?.getView(R.id.rlUse)?.visibility = View.GONE
            // The click handlers read the package back from the tag, so each bind must refresh it.
            holder?.getView(R.id.rlUse)?.tag = voicePackage
            holder?.getView(R.id.rlUse)?.setOnClickListener { onUseClick(it) }

            holder?.getView(R.id.rlDownload)?.visibility = View.GONE
            holder?.getView(R.id.rlDownload)?.tag = voicePackage
            holder?.getView(R.id.rlDownload)?.setOnClickListener { onDownloadClick(it) }

            // A null package at this position throws here.
            var type = LanguageType.values()[voicePackage!!.vaKey]
            // Checked first, so the active language shows "using" even while it is the one being
            // switched.
            if (currentLanguage == type.ordinal) { // 当前正在使用的语言
                holder?.getView(R.id.rlUse)?.visibility = View.GONE
                holder?.getView(R.id.rlUseing)?.visibility = View.VISIBLE
                holder?.getView(R.id.rlDownload)?.visibility = View.GONE
                holder?.getView(R.id.llInstall)?.visibility = View.GONE
            } else if (isSwitching && downloadLanguage.ordinal == type.ordinal) { // 正在切换数据包
                // State 3 shows "using" until switchDeviceLanguage updates currentLanguage.
                if (downloadState == 3) { // 已下载完成
                    holder?.getView(R.id.rlUse)?.visibility = View.GONE
                    holder?.getView(R.id.rlUseing)?.visibility = View.VISIBLE
                    holder?.getView(R.id.rlDownload)?.visibility = View.GONE
                    holder?.getView(R.id.llInstall)?.visibility = View.GONE
                }else if(downloadState == 2 || downloadState == 1) { // 正在下载
                    holder?.getView(R.id.rlUse)?.visibility = View.GONE
                    holder?.getView(R.id.rlUseing)?.visibility = View.GONE
                    holder?.getView(R.id.rlDownload)?.visibility = View.GONE
                    holder?.getView(R.id.llInstall)?.visibility = View.VISIBLE
                } else {
                    holder?.getView(R.id.rlUse)?.visibility = View.VISIBLE
                    holder?.getView(R.id.rlUseing)?.visibility = View.GONE
                    holder?.getView(R.id.rlDownload)?.visibility = View.GONE
                    holder?.getView(R.id.llInstall)?.visibility = View.GONE
                }
            } else if (type.ordinal == LanguageType.L_CN.ordinal || type.ordinal == LanguageType.L_EN.ordinal) { // 相机自带的数据包
                holder?.getView(R.id.rlUse)?.visibility = View.VISIBLE
                holder?.getView(R.id.rlUseing)?.visibility = View.GONE
                holder?.getView(R.id.rlDownload)?.visibility = View.GONE
                holder?.getView(R.id.llInstall)?.visibility = View.GONE
            } else {    // 可升级的数据包
                holder?.getView(R.id.rlUse)?.visibility = View.GONE
                holder?.getView(R.id.rlUseing)?.visibility = View.GONE
                holder?.getView(R.id.rlDownload)?.visibility = View.VISIBLE
                holder?.getView(R.id.llInstall)?.visibility = View.GONE
            }
        }
    }
}
