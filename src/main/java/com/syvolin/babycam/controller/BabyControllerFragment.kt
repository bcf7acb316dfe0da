/*
 * Drives a baby camera dashboard screen: the baby's profile header, temperature, humidity, light
 * and speaker levels, the voice playback digest, the sleep report, the diary and the breathing
 * monitor. It is the View half of a presenter contract. Taps reach onClick, which either forwards
 * them to the presenter or opens another screen, and the presenter answers through the update and
 * get callbacks, most of which post their view work with runOnUiThread. The fragment keeps a few
 * pieces of shared state: the cached camera config, the last light and speaker levels, and the
 * last non-null baby info. The uid must arrive in the arguments bundle before onCreate, and
 * setPresenter must run before onViewCreated, because that method already calls the presenter.
 */
package com.syvolin.babycam.controller

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.syvolin.babycam.BabyInfo
import com.syvolin.babycam.BabyInfoEditActivity
import com.syvolin.babycam.BabyVoicePlayListFragment
import com.syvolin.babycam.BooleanFlag
import com.syvolin.babycam.R
import com.syvolin.babycam.babyinfo.BabyTrendBean
import com.syvolin.babycam.diary.BabyDiaryActivity
import com.syvolin.babycam.mybaby.BabyCamConfig
import com.syvolin.babycam.util.LogUtil
import com.syvolin.babycam.voice.BabyVoiceActivity
import com.syvolin.base.RxBus
import com.syvolin.base.glide.ImageLoader2
import com.syvolin.base.ui.BaseFragment
import com.syvolin.base.ui.DialogButtonListener
import com.syvolin.base.util.DateUtil2
import com.syvolin.base.util.PreferenceHelper
import com.syvolin.base.util.ScreenUtil
import com.syvolin.base.view.RoundImageView2
import java.io.BufferedReader
import java.io.InputStreamReader
import java.text.DecimalFormat
import java.util.Calendar
import java.util.GregorianCalendar
import kotlin.math.roundToInt

@Suppress("DEPRECATION", "NOT_IMPLEMENTED")
open class BabyControllerFragment() : BaseFragment(), View.OnClickListener, BabyControllerContract.View {

    companion object {
        /**
         * Stores the uid under "uid" in the arguments bundle, and onCreate reads it back with
         * uid!!. A null uid therefore fails later, in onCreate, rather than here.
         */
        fun getInstance(uid: String?): BabyControllerFragment? {
            val fragment = BabyControllerFragment()
            val args = Bundle()
            args.putString("uid", uid)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Null until onCreate copies it from the arguments.
     */
    private var uid: String? = null
    /**
     * Filled only through setPresenter. Reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var presenter: BabyControllerContract.Presenter
    /**
     * Set only when updateBabyInfo receives a non-null value, and a later null does not clear it.
     * Taps on the diary panel are ignored while it is null.
     */
    private var babyInfo: BabyInfo? = null
    /**
     * Last light level from updateLightStatus, handed to setDeviceLights when lightsLayout is
     * tapped. It stays 0 until the first update arrives.
     */
    private var value1 = 0
    /**
     * Last speaker level from updateSpeakerStatus, handed to setDeviceVoice when speakerpannel is
     * tapped.
     */
    private var value2 = 0
    /**
     * Pads to at least two digits, so 5 becomes "05". getProgress relies on this for its mm:ss
     * text.
     */
    private val format = DecimalFormat("00")
    /**
     * The edit and create request codes let onActivityResult tell the two edit-screen outcomes
     * apart.
     */
    private val REQUESTCODE_BABYEDIT = 1101
    private val REQUESTCODE_BABYCREATE = 1102
    private val TAG = "BabyControllerFragment"
    /**
     * Null until getBabySwitch delivers a config. While it is null, respiration toggles only flip
     * the icon and nothing is saved.
     */
    private var mBabyCamConfig: BabyCamConfig? = null
    /**
     * The same id is passed to showLoading and dismissLoading, so the loading dialog opened on a
     * play/pause tap is closed by updateVoiceDigest.
     */
    private var voiceDialogId: Int = 10101

    override fun setPresenter(presenter: BabyControllerContract.Presenter) {
        this.presenter = presenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        uid = arguments?.getString("uid")
        val babyId = BabyInfo.BABYID_NOTSET
        // The presenter built here lives only in this local variable. The lateinit field is filled
        // only when setPresenter is called.
        val presenter = BabyControllerPresenter(uid!!, babyId)
        presenter.setView(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_baby_controller, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Every listener is this fragment, so onClick tells the sources apart by view identity.
        this.view!!.findViewById<RoundImageView2>(R.id.babyAvatar).setOnClickListener(this)
        this.view!!.findViewById<TextView>(R.id.babyNickname).setOnClickListener(this)
        this.view!!.findViewById<TextView>(R.id.babyAge).setOnClickListener(this)

        this.view!!.findViewById<TextView>(R.id.babyNotBind).setOnClickListener(this)
        this.view!!.findViewById<ImageView>(R.id.lightSwitch).setOnClickListener(this)
        this.view!!.findViewById<ImageView>(R.id.speakerSwitch).setOnClickListener(this)
        this.view!!.findViewById<RelativeLayout>(R.id.speakerpannel).setOnClickListener(this)
        this.view!!.findViewById<RelativeLayout>(R.id.lightsLayout).setOnClickListener(this)
        this.view!!.findViewById<TextView>(R.id.btnKnown).setOnClickListener(this)

        this.view!!.findViewById<TextView>(R.id.reportPanel).setOnClickListener(this)
        this.view!!.findViewById<TextView>(R.id.voiceName).setOnClickListener(this)
        this.view!!.findViewById<TextView>(R.id.hintRecord).setOnClickListener(this)
        this.view!!.findViewById<ImageView>(R.id.voicePlayPause).setOnClickListener(this)
        this.view!!.findViewById<RelativeLayout>(R.id.diaryPanel).setOnClickListener(this)
        this.view!!.findViewById<RoundImageView2>(R.id.heartButton).setOnClickListener(this)
        this.view!!.findViewById<TextView>(R.id.diaryBabyNotSet).setOnClickListener(this)
        this.view!!.findViewById<ImageView>(R.id.respirationMonitor).setOnClickListener(this)
        this.view!!.findViewById<RelativeLayout>(R.id.reportLayout).setOnClickListener(this)

        // Asks for the current camera config. The answer arrives in getBabySwitch.
        presenter.getBabySwitch()
    }

    override fun onStart() {
        super.onStart()
        // The breathing trend is fetched on each start once a uid is known. getBabySwitch and
        // updateBabyInfo request it again.
        if (!uid.isNullOrEmpty()) {
            presenter.getBreatheTrend(uid!!)
        }
    }

    override fun onResume() {
        super.onResume()
        presenter.start()
        // The heart button is cleared on every resume. onHiddenChanged broadcasts whatever state
        // it holds.
        this.view!!.findViewById<RoundImageView2>(R.id.heartButton).setSelected(false)

    }

    override fun onPause() {
        super.onPause()
        presenter.pause()

    }

    /**
     * Presenter confirmation of a config save. On true, the current respiration icon state is
     * copied into the cached config and the panel is redrawn. False changes nothing, so the icon
     * keeps its toggled state.
     */
    override fun setBabySwitch(isOn: Boolean) {
        Log.i("TAG", "setBabySwitch：$isOn")
        if (isOn) {
            mBabyCamConfig?.let {
                it.respirationMonitor = if (this.view!!.findViewById<ImageView>(R.id.respirationMonitor).isSelected) 1 else 0
                setBabyDataUI(it)
            }
        }
    }

    override fun getBabySwitch(babyCamConfig: BabyCamConfig) {
        Log.i("TAG", "getBabySwitch：" + Gson().toJson(babyCamConfig))
        mBabyCamConfig = babyCamConfig
        // The cache holds the clone() result in place of the argument, so the edits made later in
        // onClick and setBabySwitch go to that copy. The assignment just above is overwritten at
        // once.
        mBabyCamConfig = babyCamConfig.clone()
        setBabyDataUI(babyCamConfig)
        if (!uid.isNullOrEmpty()) {
            presenter.getBreatheTrend(uid!!)
        }
    }

    /**
     * A respirationMonitor value of 1 selects the icon and shows refreshBreathe. Any other value,
     * 0 for example, hides it and shows tvExamineClose.
     */
    private fun setBabyDataUI(babyCamConfig: BabyCamConfig) {
        this.view!!.findViewById<ImageView>(R.id.respirationMonitor).isSelected = babyCamConfig.respirationMonitor == 1
        if (this.view!!.findViewById<ImageView>(R.id.respirationMonitor).isSelected) {
            this.view!!.findViewById<RelativeLayout>(R.id.refreshBreathe).visibility = View.VISIBLE
            this.view!!.findViewById<TextView>(R.id.tvExamineClose).visibility = View.GONE
        } else {
            this.view!!.findViewById<RelativeLayout>(R.id.refreshBreathe).visibility = View.GONE
            this.view!!.findViewById<TextView>(R.id.tvExamineClose).visibility = View.VISIBLE
        }
    }

    /**
     * Runs the getprop shell command for ro.product.cpu.abi and returns true when its first output
     * line contains "armeabi-v7a". Any exception gives false, and the process is destroyed in
     * finally on every path.
     */
    private fun isArmv7(): Boolean {
        var process: Process? = null
        try {
            process = Runtime.getRuntime().exec("getprop ro.product.cpu.abi")
            val inputStream = process.inputStream
            val reader = BufferedReader(InputStreamReader(inputStream))
            val str = reader.use { it.readLine() }
            return str.contains("armeabi-v7a")
        } catch (e: Exception) {
            return false
        } finally {
            process?.destroy()
        }
    }

    /**
     * Compares v by identity with views looked up fresh on each call. The first match wins, and an
     * unmatched view is ignored.
     */
    override fun onClick(v: View?) {
        if (v === this.view!!.findViewById<TextView>(R.id.babyAge) || v === this.view!!.findViewById<RoundImageView2>(
                R.id.babyAvatar
            ) || v === this.view!!.findViewById<TextView>(R.id.babyNickname) || v === this.view!!.findViewById<TextView>(
                R.id.diaryBabyNotSet
            )
        ) {
            // The avatar, nickname, age and diaryBabyNotSet all lead to the same presenter call as
            // babyNotBind.
            presenter.onBabyInfoClicked()
        } else if (v === this.view!!.findViewById<TextView>(R.id.babyNotBind)) {
            presenter.onBabyInfoClicked()
        } else if (v === this.view!!.findViewById<ImageView>(R.id.lightSwitch)) {
            // Both views are flipped locally first, then the switch's new state is sent.
            // updateLightStatus later sets both from the presenter's values.
            this.view!!.findViewById<ImageView>(R.id.lightIcon).setSelected(!this.view!!.findViewById<ImageView>(R.id.lightIcon).isSelected())
            this.view!!.findViewById<ImageView>(R.id.lightSwitch).setSelected(!this.view!!.findViewById<ImageView>(R.id.lightSwitch).isSelected())
            presenter.setLightStatus(this.view!!.findViewById<ImageView>(R.id.lightSwitch).isSelected)
        } else if (v === this.view!!.findViewById<ImageView>(R.id.speakerSwitch)) {
            // The speaker switch does not toggle anything here. It opens the camera settings route
            // for this uid.
            ARouter.getInstance().build("/system/camera_setting")
                .withString("uid", uid)
                .navigation()
        } else if (v === this.view!!.findViewById<RelativeLayout>(R.id.lightsLayout)) {
            // Passes the last level stored by updateLightStatus.
            setDeviceLights(value1)
        } else if (v === this.view!!.findViewById<RelativeLayout>(R.id.speakerpannel)) {
            setDeviceVoice(value2)
        } else if (v === this.view!!.findViewById<TextView>(R.id.reportPanel)) {
            goBreatheReort()
        } else if (v === this.view!!.findViewById<RelativeLayout>(R.id.reportLayout)) {
            presenter.onReportClicked()
        } else if (v === this.view!!.findViewById<TextView>(R.id.voiceName)) {
            presenter.onVoiceNameClicked()
        } else if (v === this.view!!.findViewById<TextView>(R.id.hintRecord)) {
            presenter.onVoiceRecordClicked()
        } else if (v === this.view!!.findViewById<RelativeLayout>(R.id.diaryPanel)) {
            // The diary opens only once a baby profile has been received, and both the whole
            // object and its id travel as extras.
            if (babyInfo != null) {
                val intent = Intent(activity, BabyDiaryActivity::class.java)
                LogUtil.debugWithTag(
                    "onDiaryDigestClicked",
                    "-----babyInfo?.babyId" + babyInfo?.babyId
                )

                intent.putExtra("baby_info", babyInfo)
                intent.putExtra("baby_id", babyInfo?.babyId)
                startActivity(intent)
            }
        } else if (v === this.view!!.findViewById<ImageView>(R.id.voicePlayPause)) {
            // The icon is flipped at once and a loading dialog is shown. updateVoiceDigest
            // dismisses the dialog and sets the icon to the real playing state.
            this.view!!.findViewById<ImageView>(R.id.voicePlayPause).isSelected =
                !this.view!!.findViewById<ImageView>(R.id.voicePlayPause).isSelected
            showLoading(voiceDialogId)
            presenter.onVoicePlayPauseClicked()
        } else if (v === this.view!!.findViewById<RoundImageView2>(R.id.heartButton)) {
            // On an armeabi-v7a device the heart button only shows an error dialog. Otherwise it
            // toggles and posts its new state as a BooleanFlag on RxBus.
            if (isArmv7()) {
                helper.showMessageDialog(R.string.baby_entrance_breatherror_popup, R.string.system_confirm, null as DialogButtonListener?)
            } else {
                this.view!!.findViewById<RoundImageView2>(R.id.heartButton).isSelected =
                    !this.view!!.findViewById<RoundImageView2>(R.id.heartButton).isSelected
                RxBus.getInstance()
                    .post(BooleanFlag(this.view!!.findViewById<RoundImageView2>(R.id.heartButton).isSelected))
            }
        } else if (v === this.view!!.findViewById<ImageView>(R.id.respirationMonitor)) {
            // The icon flips first, and its new state becomes 1 or 0 in the cached config, which
            // is then saved. The result returns through setBabySwitch.
            this.view!!.findViewById<ImageView>(R.id.respirationMonitor).isSelected =
                !this.view!!.findViewById<ImageView>(R.id.respirationMonitor).isSelected
            mBabyCamConfig?.let {
                it.respirationMonitor = if (this.view!!.findViewById<ImageView>(R.id.respirationMonitor).isSelected) 1 else 0
                presenter.saveBabyCamConfig(it)
            }
        } else if (v === this.view!!.findViewById<TextView>(R.id.btnKnown)) {
            goKnowBreathe()
        }
    }

    /**
     * The config and trend requests are sent even when the fragment is not resumed. Only the
     * header refresh below is skipped in that case.
     */
    override fun updateBabyInfo(babyInfo: BabyInfo?) {
        presenter.getBabySwitch()
        if (!uid.isNullOrEmpty()) {
            presenter.getBreatheTrend(uid!!)
        }

        if (!isResumed) {
            return
        }


        // A null profile shows the not-bound label and a placeholder avatar. The babyInfo field
        // keeps its previous value.
        if (babyInfo == null) {
            this.view!!.findViewById<TextView>(R.id.babyNickname).visibility = View.GONE
            this.view!!.findViewById<TextView>(R.id.babyAge).visibility = View.GONE
            this.view!!.findViewById<TextView>(R.id.babyNotBind).visibility = View.VISIBLE
            ImageLoader2.load(
                activity, R.drawable.baby_entrence_babyinfo_notset,
                this.view!!.findViewById<RoundImageView2>(R.id.babyAvatar)
            )
        } else {
            this.babyInfo = babyInfo
            this.view!!.findViewById<TextView>(R.id.babyNickname).visibility = View.VISIBLE
            this.view!!.findViewById<TextView>(R.id.babyAge).visibility = View.VISIBLE
            this.view!!.findViewById<TextView>(R.id.babyNotBind).visibility = View.GONE
            babyInfo.loadAvatar(
                activity!!.baseContext, this.view!!.findViewById<RoundImageView2>(R.id.babyAvatar), true
            )
            this.view!!.findViewById<TextView>(R.id.babyNickname).text = babyInfo.nickName
            // A birthDay of 0 counts as not set, so a generic label is shown in place of an age.
            if (babyInfo.birthDay != 0L) {
                this.view!!.findViewById<TextView>(R.id.babyAge).text =
                    getAgeString(getAge(babyInfo.birthDay))
            } else {
                this.view!!.findViewById<TextView>(R.id.babyAge).setText(R.string.baby_entrance_baby_info)
            }
        }
    }

    override fun updateHumidity(humidity: Int) {
        runOnUiThread {
            // The humidity is shown as the raw integer, with no unit or formatting.
            this.view!!.findViewById<TextView>(R.id.humidValue).text = "$humidity"
        }
    }

    override fun updateLightStatus(isOn: Boolean, value: Int) {
        runOnUiThread {
            this.view!!.findViewById<ImageView>(R.id.lightIcon).isSelected = isOn
            this.view!!.findViewById<ImageView>(R.id.lightSwitch).isSelected = isOn
            // value1 is written inside the posted runnable, so a tap on lightsLayout sees the new
            // level only after that runnable has run.
            value1 = value
            this.view!!.findViewById<TextView>(R.id.lightValue).text = "$value%"
        }
    }

    override fun updateSpeakerStatus(isOn: Boolean, value: Int) {
        runOnUiThread {
            this.view!!.findViewById<ImageView>(R.id.speakerSwitch).isSelected = isOn
            value2 = value
            this.view!!.findViewById<TextView>(R.id.speakerValue).text = "$value%"
        }
    }

    override fun updateTemprature(temperature: Int) {
        runOnUiThread {
            // The unit is read from the preference keyed by uid plus "_TEMP_UNIT", defaulting to
            // 1. Any other stored unit leaves both views unchanged.
            var value = temperature
            // unit 0 shows the value converted to Fahrenheit, unit 1 shows it unchanged
            when (PreferenceHelper.getInstance().getInt(uid!! + "_TEMP_UNIT", 1)) {
                0 -> {
                    // Integer arithmetic truncates. For example, 25 gives 225/5+32 = 77, and 21
                    // gives 189/5+32 = 37+32 = 69, not 69.8.
                    value = 9 * value / 5 + 32
                    this.view!!.findViewById<TextView>(R.id.tempValue).text = "$value"
                    this.view!!.findViewById<TextView>(R.id.tempUnit).text =
                        getString(R.string.baby_camerasetting_temperatureunit_adjust_value1)
                }
                1 -> {
                    this.view!!.findViewById<TextView>(R.id.tempUnit).text =
                        getString(R.string.baby_camerasetting_temperatureunit_adjust_value2)
                    this.view!!.findViewById<TextView>(R.id.tempValue).text = "$value"
                }
            }
        }
    }

    override fun updateVoiceDigest(
        hasVoice: Boolean,
        playing: Boolean,
        currentPlaying: String,
        currentTime: Int,
        totalTime: Int
    ) {
        runOnUiThread {
            // The loading dialog from a play/pause tap is dismissed on every digest, whether or
            // not a voice exists.
            dismissLoading(voiceDialogId)
            // With a voice, the record hint is replaced by the name, the progress and the
            // play/pause control. Without one, the reverse is shown.
            if (hasVoice) {
                this.view!!.findViewById<TextView>(R.id.hintRecord).visibility = View.GONE
                this.view!!.findViewById<ImageView>(R.id.hintRecordBtn).visibility = View.GONE
                this.view!!.findViewById<TextView>(R.id.voiceProgress).visibility = View.VISIBLE
                this.view!!.findViewById<TextView>(R.id.voiceName).visibility = View.VISIBLE
                this.view!!.findViewById<TextView>(R.id.voiceName).text = currentPlaying
                // A position of 75 and a total of 200 seconds show "01:15/03:20".
                this.view!!.findViewById<TextView>(R.id.voiceProgress).text =
                    getProgress(currentTime, totalTime)
                this.view!!.findViewById<ImageView>(R.id.voicePlayPause).isSelected = playing
                this.view!!.findViewById<ImageView>(R.id.voicePlayPause).visibility = View.VISIBLE
            } else {
                this.view!!.findViewById<TextView>(R.id.hintRecord).visibility = View.VISIBLE
                this.view!!.findViewById<ImageView>(R.id.hintRecordBtn).visibility = View.VISIBLE
                this.view!!.findViewById<TextView>(R.id.voiceProgress).visibility = View.GONE
                this.view!!.findViewById<TextView>(R.id.voiceName).visibility = View.GONE
                this.view!!.findViewById<ImageView>(R.id.voicePlayPause).visibility = View.GONE
            }
        }
    }

    override fun updateReportDigest(hour: Int, minute: Int) {
        runOnUiThread {
            // The hour and minute appear unpadded, so 7 and 5 show as "7" and "5".
            this.view!!.findViewById<TextView>(R.id.bedHour).text = "$hour"
            this.view!!.findViewById<TextView>(R.id.bedMinute).text = "$minute"
        }
    }

    override fun updateDiaryDigest(newDiary: Int, totalDiary: Int) {
        runOnUiThread {
            // A total of 0 clears the count and shows the blank-diary text. Any other total puts
            // totalDiary in the count.
            if (totalDiary == 0) {
                this.view!!.findViewById<TextView>(R.id.newDiaryCount).text = ""
                this.view!!.findViewById<TextView>(R.id.diaryDigest).text =
                    getString(R.string.baby_entrance_diary_blank)
            } else {
                this.view!!.findViewById<TextView>(R.id.newDiaryCount).text = "" + totalDiary
                this.view!!.findViewById<TextView>(R.id.diaryDigest).text =
                    getString(R.string.baby_entrance_diary_new_descritpion)
            }
        }
    }

    /**
     * Opens the diary screen on its report view, chosen by the showReport extra, and starts it in
     * a new task.
     */
    override fun openReport(babyInfo: BabyInfo, deviceId: String) {
        val intent = Intent(activity, BabyDiaryActivity::class.java)
        intent.putExtra("baby_id", babyInfo.babyId)
        intent.putExtra("baby_show_fragment", BabyDiaryActivity.showReport)
        intent.putExtra("baby_info", babyInfo)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    override fun openDiary(babyInfo: BabyInfo, deviceId: String) {
        throw NotImplementedError("An operation is not implemented: not implemented")
    }


    /**
     * The play list gets this fragment's own arguments bundle, so it sees the same "uid", and it
     * is shown as a child of this fragment.
     */
    override fun openVoice(userId: String, currentPlayingId: String) {
        val fragment = BabyVoicePlayListFragment()
        fragment.arguments = arguments
        fragment.show(childFragmentManager)
    }

    override fun openVoiceRecord(userId: String, currentPlayingId: String) {
        // The record screen is started with no extras.
        startActivity(Intent(activity, BabyVoiceActivity::class.java))
    }

    /**
     * BABYID_NOTSET starts a creation flow. Any other id adds the edit action, and the request code
     * tells onActivityResult which case came back.
     */
    override fun openBabyEdit(babyId: Long) {
        val intent = Intent(activity, BabyInfoEditActivity::class.java)
        intent.putExtra("baby_id", babyId)
        // The uid travels with the baby id, so the editor has both the device and the profile it
        // applies to.
        intent.putExtra("uid", uid)
        if (babyId != BabyInfo.BABYID_NOTSET) {
            intent.putExtra("babyinfo_action", BabyInfoEditActivity.ACTION_EDIT)
        }
        startActivityForResult(
            intent,
            if (babyId == BabyInfo.BABYID_NOTSET) REQUESTCODE_BABYCREATE else REQUESTCODE_BABYEDIT
        )
    }

    /**
     * Only RESULT_OK is handled. The baby_id extra defaults to 0. The create request code binds
     * the new baby to the device, and any other code passes the id to setBabyId.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtil.debugWithTag(TAG, "onActivityResult !!!")
        if (resultCode == Activity.RESULT_OK) {
            val babyId = data?.getLongExtra("baby_id", 0)
            LogUtil.errorWithTag(TAG, "save baby info " + babyId + " !!!")
            if (requestCode == REQUESTCODE_BABYCREATE) {
                presenter.bindBabyToDevice(babyId!!)
            } else {
                presenter.setBabyId(babyId!!)
                LogUtil.errorWithTag(TAG, "create or bind baby failed !!!")
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Works out years, months and days since the given time (set as timeInMillis) by subtracting
     * calendar fields and borrowing. For example, born 20 March 2020 and today 5 January 2024: day
     * = 5-20 = -15, so month = 0-2-1 = -3 and day = -15+31 = 16, using December's 31 days. Then
     * month becomes -3+12 = 9 and year = 4-1 = 3, giving [3, 9, 16].
     */
    fun getAge(birthDayInSeconds: Long): IntArray {
        val cal = GregorianCalendar()
        cal.timeInMillis = birthDayInSeconds
        val currentCal = Calendar.getInstance()
        var day = currentCal[Calendar.DAY_OF_MONTH] - cal[Calendar.DAY_OF_MONTH]
        var month = currentCal[Calendar.MONTH] - cal[Calendar.MONTH]
        var year = currentCal[Calendar.YEAR] - cal[Calendar.YEAR]
        if (day < 0) {
            month--
            currentCal.add(Calendar.MONTH, -1)
            // The borrow uses the length of the month before the current one, because currentCal
            // was moved back one month just above.
            day += currentCal.getActualMaximum(Calendar.DAY_OF_MONTH)
        }
        if (month < 0) {
            month += 12
            // The modulo keeps the month in the range 0 to 11 after the +12 correction.
            month %= 12
            year--
        }
        // Prints the computed age to standard output.
        System.out.println("年龄：" + year + "年" + month + "月" + day + "天")
        return intArrayOf(year, month, day)
    }

    /**
     * Empty hooks. A subclass must override them for the lightsLayout and speakerpannel taps to
     * act.
     */
    protected open fun setDeviceLights(value: Int) { }

    protected open fun setDeviceVoice(value: Int) { }

    protected open fun getBabyMusicFragment() { }

    /**
     * Expects [years, months, days] from getAge. A year of 0 uses the months-and-days string, so
     * [0, 4, 2] formats 4 and 2. Any other year uses the string that also takes the year.
     */
    fun getAgeString(ageArry: IntArray): String {
        val year = ageArry[0]
        val month = ageArry[1]
        val day = ageArry[2]
        val formatAgeString: String
        if (year == 0) {
            formatAgeString = getString(R.string.baby_service_info_birthday_blank, month, day)
        } else {
            formatAgeString =
                getString(R.string.baby_service_info_birthday_blank_year, year, month, day)
        }
        return formatAgeString
    }

    /**
     * Splits each second count into zero-padded minutes and seconds. For example, 59 and 61 give
     * "00:59/01:01".
     */
    fun getProgress(progressTime: Int, totalTime: Int): String {
        return format.format((progressTime / 60).toLong()) + ":" + format.format((progressTime % 60).toLong()) + "/" + format.format(
            (totalTime / 60).toLong()
        ) + ":" + format.format((totalTime % 60).toLong())
    }

    /**
     * Empty hook behind the btnKnown tap.
     */
    protected open fun goKnowBreathe() { }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Broadcasts the heart button's state on both hide and show, so RxBus listeners follow
        // visibility changes too.
        RxBus.getInstance().post(BooleanFlag(this.view!!.findViewById<RoundImageView2>(R.id.heartButton).isSelected))
    }

    /**
     * Empty hook behind the reportPanel tap.
     */
    protected open fun goBreatheReort() { }

    override fun getBreatheTrend(babyTrendBean: List<BabyTrendBean>) {
        // An empty list leaves the views unchanged. Otherwise only the last entry is shown, its
        // rate rounded so that 23.6 displays as 24, and its updateTime formatted as a 12-hour
        // time.
        if (babyTrendBean.isNotEmpty()) {
            val lastRespirationRate = babyTrendBean.last().breatheRate.roundToInt()
            val date = babyTrendBean.last().updateTime
            runOnUiThread {
                this.view!!.findViewById<TextView>(R.id.tvFrequency).text =
                    getString(
                        R.string.baby_entrance_BreathDetection_cpm,
                        lastRespirationRate
                    )

                this.view!!.findViewById<TextView>(R.id.tvRefreshDate).text =
                    DateUtil2.formatTimeOfDay12h(date)
            }
        }
    }

    /**
     * Builds a centred 270 by 198 dp dialog with the reminder preselected. Confirm stores
     * "alert_when_play_music" as the inverse of the reminder, so a selected reminder saves false.
     * It then acts like a play/pause tap, flipping the icon, calling the presenter and showing the
     * loading dialog.
     */
    fun playMusicConfirmDialog() {
        val context = context!!
        val dialog = Dialog(context)
        val service = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
        // A missing inflater service throws explicitly before the cast below.
        if (service == null) {
            throw NullPointerException("null cannot be cast to non-null type android.view.LayoutInflater")
        }
        val inflater = service as LayoutInflater
        val confirmDialog = inflater.inflate(R.layout.dialog_play_music, null)
        val cancel = confirmDialog.findViewById<View>(R.id.cancel) as TextView
        val confirm = confirmDialog.findViewById<View>(R.id.confirm) as TextView
        val reminder = confirmDialog.findViewById<View>(R.id.reminder) as ImageView
        reminder.isSelected = true
        // Each tap on the reminder only flips its selection. The value is read when confirm is
        // pressed.
        reminder.setOnClickListener { reminder.isSelected = !reminder.isSelected }

        cancel.setOnClickListener { dialog.dismiss() }

        confirm.setOnClickListener {
            PreferenceHelper.getInstance().putBoolean("alert_when_play_music", !reminder.isSelected)
            this.view!!.findViewById<ImageView>(R.id.voicePlayPause).isSelected =
                !this.view!!.findViewById<ImageView>(R.id.voicePlayPause).isSelected
            presenter.onVoicePlayPauseClicked()
            dialog.dismiss()
            showLoading(voiceDialogId)
        }

        dialog.setContentView(confirmDialog)
        val window = dialog.window!!
        val params = window.attributes
        params.gravity = Gravity.CENTER
        params.width = ScreenUtil.helper.dip2px(270f, context)
        params.height = ScreenUtil.helper.dip2px(198f, context)
        params.horizontalMargin = 0f
        window.attributes = params
        window.setBackgroundDrawableResource(R.drawable.bg_corner14_ffffffff_frame)
        dialog.show()
    }

}
