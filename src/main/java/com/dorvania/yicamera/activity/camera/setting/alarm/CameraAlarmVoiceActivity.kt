/*
 * Lets the user turn a camera's alarm voice on or off, browse the alarm voice packages held in the
 * cloud, preview one, and make one the camera's alarm sound. onCreate finds the device from the
 * "uid" extra and opens its camera. It then reads the camera's double-bip setting into the switch
 * and loads the package list into mAlarms, which VoiceAdapter renders. Selecting a row fetches a
 * file URL and MD5 from the cloud and sends them to the camera, then polls the camera's access
 * status every 2 s; on state 3 the in-memory device record is updated and the choice is bound in
 * the cloud. The fields currentAlarmVoice, selectedAlarmVoice, uploadedFlag and cameraVoicePackage
 * carry state between these async callbacks and the row binding.
 */
package com.dorvania.yicamera.activity.camera.setting.alarm

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorvania.yicamera.R
import com.dorvania.yicamera.base.AntsCameraManagerProxy
import com.dorvania.yicamera.bean.AlarmVoiceLanguage
import com.dorvania.yicamera.bean.CameraVoicePackage
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.bean.VoicePackage
import com.dorvania.yicamera.db.DevicesManager
import com.dorvania.yicamera.http.okhttp.CloudApi
import com.dorvania.yicamera.view.RecyclerViewNoLastDivider
import com.dorvania.yicamera.view.zjSwitch
import com.dorvania.yicamera.voicerecorder.VoiceRecordManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tutk.IOTC.AVIOCTRLDEFs
import com.uber.autodispose.AutoDispose
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter
import com.syvolin.base.ui.SimpleBarRootActivity
import com.syvolin.camera.sdk.AlarmType
import com.syvolin.camera.sdk.AntsCamera
import com.syvolin.camera.sdk.CameraCommandHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.Serializable
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_camera_alarm_voice.*

class CameraAlarmVoiceActivity : SimpleBarRootActivity(), com.dorvania.yicamera.view.OnSwitchChangedListener {

    private val TAG = "CameraVoicePackage"

    // Indicator view of llAlarmVoice, assigned in onCreate; onSwitchChanged matches it by
    // reference, and onClick force-unwraps it.
    var swVoiceWarning: zjSwitch? = null

    // Rows shown by the adapter; null until the first cloud load parses, which gives an item count
    // of 0.
    private var mAlarms: ArrayList<VoicePackage>? = null
    var mDeviceInfo: DeviceInfo? = null
    var uid: String? = null
    // Package whose preview is playing; the adapter lights the play icon of any row with the same
    // vaKey. It is cleared by playback completion, a playback error, the 6 s fallback or a second
    // tap on the same row.
    var currentAlarmVoice: VoicePackage? = null
    // When false, the user-defined row can be neither played nor selected, and its label shows the
    // hint6 text.
    private var uploadedFlag = false
    // Cloud details of the user-defined file, reloaded on every onResume; the adapter needs it
    // non-null with both md5Code and uploadUrl to show the hint7 label.
    var cameraVoicePackage: CameraVoicePackage? = null
    // Status-poll timer; checkVoiceStatus disposes any earlier one, so at most one runs at a time.
    private var disposable: Disposable? = null
    // Row last tapped with the select icon; it is cleared only when bindAlarmVoice succeeds, so a
    // failed bind leaves it set.
    private var selectedAlarmVoice: VoicePackage? = null

    var antsCamera: AntsCamera? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera_alarm_voice)
        setTitle(R.string.camerasetting_siren_voice_package_hint4)

        uid = intent?.getStringExtra("uid")
        mDeviceInfo = DevicesManager.getInstance().getDeviceByUid(this.uid)
        // A missing device ends the activity before any view is wired, which is why later methods
        // use !! on mDeviceInfo.
        if (mDeviceInfo == null) {
            Log.e(TAG, "onCreate: uid is null")
            finish()
            return
        }
        antsCamera = AntsCameraManagerProxy.openCamera(mDeviceInfo!!.toP2PDevice())
        llAlarmVoice.setOnClickListener(this)
        swVoiceWarning = llAlarmVoice.getIndicatorView() as zjSwitch
        swVoiceWarning?.setOnSwitchChangedListener(this)

        rvVoice.layoutManager = LinearLayoutManager(this)
        rvVoice.addItemDecoration(RecyclerViewNoLastDivider(2, this.resources.getColor(R.color.color_F7F9FD)))
        rvVoice.adapter = VoiceAdapter()

        // The two loads do not depend on each other and run in parallel.
        getAntsCameraInfo()
        getAlarmVoices()
    }

    fun getAntsCameraInfo() {
        showLoading()
        antsCamera?.commandHelper?.getDeviceInfo(object : CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp> {
            override fun onResult(info: AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp?) {
                dismissLoading()
                if (info != null) {
                    // Only a value of 1 counts as on; with any other value the switch is unchecked
                    // and tvVoice and llVoice are hidden.
                    val designate_alarm_flag_add = info.double_bip_playback == 1
                    runOnUiThread {
                        swVoiceWarning?.setChecked(designate_alarm_flag_add)
                        tvVoice?.visibility = if (designate_alarm_flag_add) View.VISIBLE else View.GONE
                        llVoice?.visibility = if (designate_alarm_flag_add) View.VISIBLE else View.GONE
                    }
                }
            }

            // On error the switch and the list keep their layout defaults.
            override fun onError(error: Int) {
                dismissLoading()
            }

        })
    }

    private fun getAlarmVoices() {
        showLoading()
        CloudApi.getAlarmPackages(mDeviceInfo!!.showDid)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe({
                // A null response or a missing field gives false.
                uploadedFlag = it?.optBoolean("uploadedFlag") ?: false
                // If "data" is missing, optString gives "", Gson returns null for empty input, and
                // mAlarms stays null, so the local entry below is never added.
                mAlarms = Gson().fromJson<ArrayList<VoicePackage>>(it?.optString("data"), object : TypeToken<ArrayList<VoicePackage>>() {}.type)
                // Local entry that carries only a display name; all other fields keep
                // VoicePackage's defaults.
                val voice = VoicePackage()
                voice.vaName = getString(R.string.camerasetting_voice_package_hint43)
                mAlarms?.add(voice)
                // sort() uses VoicePackage's own ordering, which decides where the local entry
                // lands.
                mAlarms?.let { it.sort() }
                try {
                    // vaKey indexes alarm_voice_title. For example, with 5 titles a vaKey of 7
                    // throws, the catch ends the loop, and that entry and every later one keep
                    // their old resName, so the adapter may fall back to vaName.
                    val alarm_voice_tile = this.resources.getStringArray(R.array.alarm_voice_title)
                    mAlarms?.forEach {
                        it.resName = alarm_voice_tile[it.vaKey]
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                rvVoice?.adapter?.notifyDataSetChanged()
                dismissLoading()
            }, {
                it?.printStackTrace()
                dismissLoading()
            })
    }

    private fun getAlarmVoiceCustomFile() {
        // The last enum entry whose languageType ordinal equals the device's voice_package wins;
        // if none matches, Language_NONE's language is sent.
        var language: String = AlarmVoiceLanguage.Language_NONE.language
        AlarmVoiceLanguage.values().forEach {
            if (it.languageType.ordinal == this.mDeviceInfo!!.voice_package) {
                language = it.language
            }
        }
        // Asks for the user-defined type's file. On error the previous cameraVoicePackage is kept.
        CloudApi.getPackageFileUrl(mDeviceInfo!!.showDid, AlarmType.L_user_defined.ordinal, language, 2)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe({
                val data = it?.optString("data")
                // An empty "data" parses to null, which makes the adapter show the hint6 label.
                val cameraVoicePackage = Gson().fromJson<CameraVoicePackage>(data, CameraVoicePackage::class.java)
                this.cameraVoicePackage = cameraVoicePackage
                rvVoice?.adapter?.notifyDataSetChanged()
            }, {
                it?.printStackTrace()
            })
    }

    // Used for every select except the default type.
    private fun getAlarmVoiceFile(alarmVoice: VoicePackage) {
        showLoading()
        var language: String = AlarmVoiceLanguage.Language_NONE.language
        AlarmVoiceLanguage.values().forEach {
            if (it.languageType.ordinal == this.mDeviceInfo!!.voice_package) {
                language = it.language
            }
        }
        CloudApi.getPackageFileUrl(mDeviceInfo!!.showDid, alarmVoice.vaKey, language, 2)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe({
                val data = it?.optString("data")
                val cameraVoicePackage = Gson().fromJson<CameraVoicePackage>(data, CameraVoicePackage::class.java)
                // A missing URL or MD5 ends quietly: the loader is dismissed, no message appears,
                // and selectedAlarmVoice stays set.
                if (cameraVoicePackage == null || TextUtils.isEmpty(cameraVoicePackage.uploadUrl) || TextUtils.isEmpty(cameraVoicePackage.md5Code)) {
                    dismissLoading()
                    return@subscribe
                }
                val url = cameraVoicePackage.uploadUrl
                val md5Code = cameraVoicePackage.md5Code
                // vaKey is used as an index into AlarmType.values(), so it must equal an AlarmType
                // ordinal.
                setAlarmVoice(url!!, md5Code!!, AlarmType.values()[alarmVoice.vaKey])
            }, {
                it?.printStackTrace()
                dismissLoading()
            })
    }

    // The loader stays up after this call. A reply from the camera only starts polling, because
    // the voice counts as applied only when the status reaches state 3.
    private fun setAlarmVoice(url: String, md5Code: String, alarmType: AlarmType) {
        antsCamera?.commandHelper?.setDeviceAlarmVoice(url, md5Code, alarmType, object : CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp> {
            override fun onResult(info: AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp?) {
                checkVoiceStatus()
            }

            override fun onError(error: Int) {
                dismissLoading()
            }

        })
    }

    // Polls the camera every 2 s until it reports the result of the voice update
    private fun checkVoiceStatus() {
        // The first poll fires 2 s after the command is accepted, not at once. The timer keeps
        // running until a state of 2 or 3 disposes it in getAlarmVoiceStatus, or a newer poll
        // replaces it. The same happens when the activity's scope ends.
        disposable?.dispose()
        disposable = Observable.interval(2000, 2000, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                getAlarmVoiceStatus()
            }
    }

    private fun getAlarmVoiceStatus() {
        antsCamera?.commandHelper?.getAlarmVoiceAccessStatus(object : CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlGetAlarmVoiceAccessStatusResp> {
            override fun onResult(info: AVIOCTRLDEFs.SMsgAVIoctrlGetAlarmVoiceAccessStatusResp?) {
                // Null info or any other state leaves the loader and the timer running, so the
                // next tick asks again; the poll has no tick limit of its own.
                if (info != null && (info.state == 2 || info.state == 3)) {
                    dismissLoading()
                    if (info.state == 3) {
                        // Writing alarm_voice into the device record is what moves the select
                        // mark, because the adapter compares each row's vaKey with it.
                        mDeviceInfo?.alarm_voice_state = info.state
                        mDeviceInfo?.alarm_voice = info.currentAlarmType
                        runOnUiThread {
                            getHelper()?.showMessage(R.string.camerasetting_siren_voice_package_hint15)
                            rvVoice?.adapter?.notifyDataSetChanged()
                        }
                        // This syncs the voice last chosen with the select icon to the cloud.
                        bindAlarmVoice()
                    } else {
                        // State 2 leaves the device record and selectedAlarmVoice unchanged.
                        getHelper()?.showMessage(R.string.system_settingFailed)
                    }
                    // Stops the poll after either final state, so the message is shown only once.
                    disposable?.let {
                        if (!it.isDisposed) {
                            it.dispose()
                        }
                        disposable = null
                    }
                }
            }

            override fun onError(error: Int) {
                dismissLoading()
            }

        })
    }

    // Because selectedAlarmVoice is cleared on success, a later state-3 result without a new tap
    // does not bind again.
    private fun bindAlarmVoice() {
        val deviceInfo: DeviceInfo = mDeviceInfo ?: return
        val alarmVoice: VoicePackage = selectedAlarmVoice ?: return
        // The cloud always receives vaName, even for rows the adapter shows by resName.
        CloudApi.setDeviceLanguage(deviceInfo.showDid, alarmVoice.vaKey, alarmVoice.vaName)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe({
                selectedAlarmVoice = null
            }, {
                it?.printStackTrace()
            })
    }

    // Follows the same lookup as getAlarmVoiceFile but ends in startPlay instead of setAlarmVoice.
    private fun playAlarmVoiceFile(alarmVoice: VoicePackage) {
        showLoading()
        var language: String = AlarmVoiceLanguage.Language_NONE.language
        AlarmVoiceLanguage.values().forEach {
            if (it.languageType.ordinal == this.mDeviceInfo!!.voice_package) {
                language = it.language
            }
        }
        CloudApi.getPackageFileUrl(mDeviceInfo!!.showDid, alarmVoice.vaKey, language, 2)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe({
                val data = it?.optString("data")
                val cameraVoicePackage = Gson().fromJson<CameraVoicePackage>(data, CameraVoicePackage::class.java)
                if (cameraVoicePackage == null || TextUtils.isEmpty(cameraVoicePackage.uploadUrl) || TextUtils.isEmpty(cameraVoicePackage.md5Code)) {
                    dismissLoading()
                    return@subscribe
                }
                val url = cameraVoicePackage.uploadUrl
                val md5Code = cameraVoicePackage.md5Code
                startPlay(url!!, md5Code!!, alarmVoice)
            }, {
                it?.printStackTrace()
                dismissLoading()
            })
    }

    // The preview plays in two places: the camera is told to play, and the phone also plays the
    // URL through VoiceRecordManager when the URL is non-empty.
    private fun startPlay(url: String, md5Code: String, alarmVoice: VoicePackage) {
        // This is set before playback so the row shows its playing icon.
        currentAlarmVoice = alarmVoice
        runOnUiThread {
            rvVoice?.adapter?.notifyDataSetChanged()
        }
        // Sent without a response listener, so camera-side failures go unseen here.
        antsCamera?.commandHelper?.playDeviceAlarmVoice(url, md5Code, AlarmType.values()[alarmVoice.vaKey])
        // Fallback that clears the playing icon and the loader after 6000 ms. With an empty URL
        // (the default type) it is the only thing that ends the playing state; if handler is null
        // there is no fallback.
        handler?.postDelayed({
            currentAlarmVoice = null
            rvVoice?.adapter?.notifyDataSetChanged()
            dismissLoading()
        }, 6000)
        if (!TextUtils.isEmpty(url)) {
            VoiceRecordManager.playAlarmVoice(url, MediaPlayer.OnPreparedListener {
                runOnUiThread {
                    rvVoice?.adapter?.notifyDataSetChanged()
                }
            }, MediaPlayer.OnCompletionListener {
                currentAlarmVoice = null
                runOnUiThread {
                    rvVoice?.adapter?.notifyDataSetChanged()
                    dismissLoading()
                    // Passing null removes every pending callback on the handler, not just the 6 s
                    // fallback.
                    handler?.removeCallbacksAndMessages(null)
                }
            }, MediaPlayer.OnErrorListener { _, _, _ ->
                currentAlarmVoice = null
                runOnUiThread {
                    rvVoice?.adapter?.notifyDataSetChanged()
                    dismissLoading()
                    handler?.removeCallbacksAndMessages(null)
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return@OnErrorListener true
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 10004 is the request code that onClick uses for the custom-voice screen. On OK only
        // uploadedFlag is refreshed, not mAlarms; cameraVoicePackage is reloaded by onResume,
        // which runs after this method.
        if (requestCode == 10004 && resultCode == Activity.RESULT_OK) {
            CloudApi.getAlarmPackages(mDeviceInfo!!.showDid)
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe({
                    uploadedFlag = it?.optBoolean("uploadedFlag") ?: false
                    rvVoice?.adapter?.notifyDataSetChanged()
                }, {
                    it?.printStackTrace()
                })
        }
    }


    override fun onResume() {
        super.onResume()
        // Runs on the first start and on every return to the screen, so the custom row's label
        // reflects files uploaded on the custom screen.
        getAlarmVoiceCustomFile()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the poll so that no further ticks reach the destroyed activity.
        disposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
            disposable = null
        }
    }

    // Reads the activity's fields directly, so any change to them shows only after
    // notifyDataSetChanged.
    private inner class VoiceAdapter : BaseRecyclerAdapter(R.layout.item_camera_alarm_voice) {
        override fun getItemCount(): Int = mAlarms?.size ?: 0

        override fun onBindViewData(vh: BaseRecyclerAdapter.AntsViewHolder?, position: Int) {
            val alarmVoice: VoicePackage? = mAlarms?.get(position)
            // Views are recycled, so the else branch must hide tvCustom explicitly on rows that
            // are not user-defined.
            if (alarmVoice != null && alarmVoice.vaKey == AlarmType.L_user_defined.ordinal) {
                if (!uploadedFlag || cameraVoicePackage == null || TextUtils.isEmpty(cameraVoicePackage?.md5Code) || TextUtils.isEmpty(cameraVoicePackage?.uploadUrl)) {
                    vh?.getTextView(R.id.tvCustom)?.text = getString(R.string.camerasetting_siren_voice_package_hint6)
                } else {
                    vh?.getTextView(R.id.tvCustom)?.text = getString(R.string.camerasetting_siren_voice_package_hint7)
                }
                vh?.getTextView(R.id.tvCustom)?.visibility = View.VISIBLE
                vh?.getTextView(R.id.tvCustom)?.setOnClickListener(this@CameraAlarmVoiceActivity)
            } else {
                vh?.getTextView(R.id.tvCustom)?.visibility = View.GONE
            }
            if (!TextUtils.isEmpty(alarmVoice?.resName)) {
                vh?.getTextView(R.id.tvTitle)?.text = alarmVoice?.resName
            } else {
                vh?.getTextView(R.id.tvTitle)?.text = alarmVoice?.vaName
            }
            // Follows the camera's confirmed alarm_voice, not the last tap, so the mark moves only
            // after a state-3 poll.
            vh?.getView(com.syvolin.babycam.R.id.ivSelect)?.isSelected = mDeviceInfo != null && alarmVoice != null && (alarmVoice.vaKey == mDeviceInfo!!.alarm_voice)
            (vh?.getView(R.id.ivPlay) as ImageView?)?.isSelected = currentAlarmVoice != null && alarmVoice != null && (currentAlarmVoice?.vaKey == alarmVoice.vaKey)
            vh?.getView(R.id.ivPlay)?.setOnClickListener { view ->
                handlePlayClick(this@CameraAlarmVoiceActivity, alarmVoice, view)
            }
            vh?.getView(com.syvolin.babycam.R.id.ivSelect)?.setOnClickListener { view ->
                handleSelectClick(alarmVoice, this@CameraAlarmVoiceActivity, view)
            }
        }

        /**
         * 播放按钮事件
         */
        private fun handlePlayClick(activity: CameraAlarmVoiceActivity, alarmVoice: VoicePackage?, view: View?) {
            // A second tap on the playing row pauses local playback only; the camera command and
            // the 6 s fallback still run, so the loader stays until that fallback fires.
            if (activity.currentAlarmVoice != null && activity.currentAlarmVoice?.vaKey == alarmVoice?.vaKey) {
                VoiceRecordManager.pauseAlarmVoice()
                activity.currentAlarmVoice = null
                activity.rvVoice?.adapter?.notifyDataSetChanged()
                return
            }
            if (alarmVoice != null) {
                // The default type uses an empty URL and MD5, so only the camera plays it and
                // nothing is fetched from the cloud.
                if (alarmVoice.vaKey == AlarmType.L_DEFAULT.ordinal) {
                    activity.startPlay("", "", alarmVoice)
                } else {
                    // The user-defined row needs an uploaded file before it can play; every other
                    // type fetches its URL from the cloud.
                    if (!activity.uploadedFlag && alarmVoice.vaKey == AlarmType.L_user_defined.ordinal) {
                        activity.getHelper()?.showMessage(R.string.camerasetting_siren_voice_package_hint14)
                        return
                    }
                    activity.playAlarmVoiceFile(alarmVoice)
                }
            }
        }

        /**
         * 处理选择点击事件
         */
        private fun handleSelectClick(alarmVoice: VoicePackage?, activity: CameraAlarmVoiceActivity, view: View?) {
            // Stored before any check, so even a refused tap replaces the pending selection.
            activity.selectedAlarmVoice = alarmVoice
            if (alarmVoice != null && alarmVoice.vaKey == AlarmType.L_user_defined.ordinal) {
                if (activity.uploadedFlag) {
                    activity.getAlarmVoiceFile(alarmVoice)
                } else {
                    activity.getHelper()?.showMessage(R.string.camerasetting_siren_voice_package_hint14)
                }

            } else {
                if (alarmVoice != null && alarmVoice.vaKey == AlarmType.L_DEFAULT.ordinal) {
                    activity.showLoading()
                    // showLoading is called here because setAlarmVoice does not show it itself,
                    // whereas getAlarmVoiceFile does.
                    activity.setAlarmVoice("", "", AlarmType.values()[alarmVoice.vaKey])
                } else {
                    activity.getAlarmVoiceFile(alarmVoice!!)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.tvCustom -> {
                // cameraVoicePackage is passed even when it is null, for example before the first
                // onResume load finishes.
                startActivityForResult(Intent(this, CameraAlarmVoiceCustomActivity::class.java).apply {
                    putExtra("uid", uid)
                    putExtra("model", cameraVoicePackage as Serializable?)
                }, 10004)
            }
            R.id.llAlarmVoice -> {
                // Tapping anywhere on the row flips the switch and applies the change the same way
                // a direct switch tap does.
                val checked = !swVoiceWarning!!.isChecked()
                swVoiceWarning!!.setChecked(checked)
                onSwitchChanged(swVoiceWarning!!, checked)
            }
            else -> {}
        }
    }

    override fun onSwitchChanged(switchView: zjSwitch?, status: Boolean) {
        if (switchView == swVoiceWarning) {
            // Sent with a null callback, so the list is shown or hidden at once whatever the
            // camera replies.
            antsCamera?.commandHelper?.setDoubleBipPlayback(if (status) 1 else 0, null)
            tvVoice?.visibility = if (status) View.VISIBLE else View.GONE
            llVoice?.visibility = if (status) View.VISIBLE else View.GONE
        }
    }
}
