/*
 * Shows one baby's detail screen: name and age, counts of voice clips, diary entries and recent
 * reports, the camera bound to the baby, and two service switches for the smart diary and sleep
 * video. The baby id arrives in the fragment arguments; onCreate injects the managers and builds
 * the diary and report managers for that account and baby. Each onResume starts fresh asynchronous
 * loads whose results are applied on the main thread and disposed at ON_PAUSE through
 * mScopeProvider. Toggling a switch either saves both switch states through babyInfoManager and
 * asks the camera to sync, or, when the service is not available, opens a renew or activate dialog
 * and flips the switch back.
 */
package com.syvolin.babycam.mybaby

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.Lifecycle
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.syvolin.babycam.BabyDiaryManager
import com.syvolin.babycam.BabyInfo
import com.syvolin.babycam.BabyInfoEditActivity
import com.syvolin.babycam.BabyReportManager
import com.syvolin.babycam.BabyServiceManager
import com.syvolin.babycam.BabyServiceStatus
import com.syvolin.babycam.CameraProvider
import com.syvolin.babycam.R
import com.syvolin.babycam.AppComponentHolder
import com.syvolin.babycam.babyinfo.BabyInfoManager
import com.syvolin.babycam.diary.BabyDiaryActivity
import com.syvolin.babycam.voice.BabyVoiceActivity
import com.syvolin.babycam.voice.BabyVoiceManager
import com.syvolin.base.bean.DeviceInfo2
import com.syvolin.base.bean.IDeviceDataSource
import com.syvolin.base.ui.BaseActivity
import com.syvolin.base.ui.BaseFragment
import com.syvolin.base.util.ScreenUtil2
import com.syvolin.base.util.DateUtil2
import com.dorvania.yicamera.view.LabelLayout
import com.dorvania.yicamera.view.zjSwitch
import com.syvolin.cloud.newCloud.manager.CloudManager
import com.syvolin.log.AntsLog
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Calendar
import java.util.GregorianCalendar
import javax.inject.Inject

/**
 * Listens to its own clicks and switch changes; it must be created through getInstance, because
 * onCreate reads the baby id with requireArguments, which throws when no arguments are set.
 */
class BabyDetailFragment : BaseFragment(), View.OnClickListener, zjSwitch.OnSwitchChangedListener {
    val TAG = "BabyDetailFragment"

    /**
     * Stays BABYID_NOTSET only until onCreate reads the "baby_id" argument; that same default is
     * used when the key is missing.
     */
    private var babyId: Long = BabyInfo.BABYID_NOTSET
    /**
     * Null until the getBabyById callback in onResume fills it, so any code that reads it must
     * handle the not-yet-loaded case.
     */
    private var babyInfo: BabyInfo? = null
    /**
     * The first camera bound to this baby that deviceManager can resolve; null means the no-device
     * panel is shown.
     */
    private var bindedDevice: DeviceInfo2? = null
    /**
     * Local copy of the two switch states; both the save calls and the switch redraws read from
     * it, so it must match what the server last accepted.
     */
    private var babySwith: BabySwitch = BabySwitch()
    lateinit var babyDiaryManager: BabyDiaryManager
    lateinit var babyReportManager: BabyReportManager

    @Inject
    lateinit var babyInfoManager: BabyInfoManager

    @Inject
    lateinit var antsManager: CameraProvider

    @Inject
    lateinit var babyVoiceManager: BabyVoiceManager

    @Inject
    lateinit var deviceManager: IDeviceDataSource


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to come before the next lines, which read babyInfoManager to get the
        // account.
        AppComponentHolder.component.injectBabyDetailFragment(this)
        val bundle = requireArguments()
        babyId = bundle.getLong("baby_id", BabyInfo.BABYID_NOTSET)
        babySwith.id = babyId
        // Both managers are tied to the current account and this baby id, so they are built once
        // per fragment instance.
        babyDiaryManager = BabyDiaryManager.instance(
                babyInfoManager.userManager.userInfo.geAccount(),
                babyId
        )
        babyReportManager = BabyReportManager.instance(babyInfoManager.userManager.userInfo.geAccount(), babyId, "")
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflates with no parent, so layout params from the container are not applied to the root
        // view.
        return inflater.inflate(R.layout.fragment_baby_detail, null)
    }

    override fun onResume() {
        super.onResume()


        Log.i(TAG, "baby info id is $babyId")
        // The three loads below run independently and can finish in any order; each one updates
        // only its own part of the screen.
        babyInfoManager.getBabyById(babyId)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(mScopeProvider))
            .subscribe { t ->
                babyInfo = t

                Log.i(TAG, "baby info is $babyInfo")
                updateBabyNameAndBirth()
            }

        babyInfoManager.getDeviceOnBaby(babyId)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(mScopeProvider))
            .subscribe({ idList ->
                AntsLog.d("BabyDetailFragment", "device on baby $babyId : $idList")
                // Cleared before the scan so that an empty id list, or ids that deviceManager
                // cannot resolve, show the no-device panel and do not keep a stale device.
                bindedDevice = null
                // Picks the first id that resolves to a known device; any later ids are ignored.
                for (id in idList) {
                    if (idList.isNotEmpty()) {
                        bindedDevice = deviceManager.getDeviceByUid(id)
                        if (bindedDevice != null) {
                            break
                        }
                    }
                }

                updateBabyServiceSettings()
            }, { e ->
                Log.e(TAG, "device on baby $babyId failed", e)
                (activity as? BaseActivity)?.helper?.showMessage("load device failed")
            })

        // A null service status makes the comparison false, so the expiry hint is hidden until a
        // status exists.
        showServiceExpireHint(babyInfoManager.babyServiceStatus?.subscribeStatus == BabyServiceStatus.SERVICE_EXPIRED)

        updateDataSummary()
    }


    fun updateBabyNameAndBirth() {
        // Only called from the getBabyById callback right after babyInfo is assigned, which is why
        // the non-null assertions hold.
        requireView().findViewById<TextView>(R.id.baby_name).text = babyInfo!!.nickName
        // A birthday of 0 counts as not set, and the age line then shows the prompt string in its
        // place.
        if (0L != babyInfo!!.birthDay) {
            requireView().findViewById<TextView>(R.id.baby_age)
                .text = getAgeString(getAge(babyInfo!!.birthDay))
        } else {
            requireView().findViewById<TextView>(R.id.baby_age)
                .setText(R.string.baby_entrance_baby_info)
        }
    }

    fun updateBabyServiceSettings() {
        // The device callback may arrive when the fragment is no longer resumed; in that case the
        // panels are left as they are and no switch load starts.
        if (!isResumed) {
            return
        }
        // 设备
        if (bindedDevice == null) {
            AntsLog.d("BabyDetailFragment", "bindedDevice is null")
            requireView().findViewById<LinearLayout>(R.id.noDevicePannel).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.settingPannel).visibility = View.GONE
            return
        }

        AntsLog.d("BabyDetailFragment", "bindedDevice is not null")
        requireView().findViewById<LinearLayout>(R.id.noDevicePannel).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.settingPannel).visibility = View.VISIBLE
        // Reached only with a bound device, so the settings panel, and with it both switches, is
        // visible only when bindedDevice is non-null.
        requireView().findViewById<LabelLayout>(R.id.cameraInUse).titleView.text =
            bindedDevice!!.nickName
        // 设置开关
        babyInfoManager.getBabySwitch(babyId)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(mScopeProvider))
            .subscribe { result ->
                babySwith.sleepState = result.sleepState
                // Only the two states are copied; the id set in onCreate is kept.
                babySwith.diaryState = result.diaryState
                // Redraws both switches from the local copy, which is also how a failed save is
                // rolled back on screen.
                updateBabySwitch(babySwith)
            }

    }

    /**
     * A state of 1 means on; any other value shows the switch as off.
     */
    fun updateBabySwitch(t: BabySwitch) {
        (requireView().findViewById<LabelLayout>(R.id.diarySetting)
            .indicatorView as zjSwitch).setChecked(t.diaryState == 1)
        (requireView().findViewById<LabelLayout>(R.id.sleepVideoSetting)
            .indicatorView as zjSwitch).setChecked(t.sleepState == 1)

    }


    fun updateDataSummary() {
        // The voice count is read at once, with no wait, unlike the diary and report counts below.
        requireView().findViewById<TextView>(R.id.baby_voice_amount)
            .text = babyVoiceManager.getBabyVoiceCount().toString()

        babyDiaryManager.getDiaryCalendar(babyId)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(mScopeProvider))
            .subscribe { result ->
                var diaryCellCount = 0
                for (cell in result) {
                    // Adds up the per-day counts of all calendar cells returned for this baby; an
                    // empty result shows 0.
                    diaryCellCount += cell.count
                }
                requireView().findViewById<TextView>(R.id.baby_diary_amount)
                    .text = diaryCellCount.toString()
            }

        // from six days before today up to the end of today
        babyReportManager.getReportCalendar(
            DateUtil2.getTodayStartTime() - 518400000L,
            DateUtil2.getTodayStartTime() + 86400000L
        )
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(mScopeProvider))
            .subscribe { result ->
                var reportCellCount = 0
                for (cell in result) {
                    // Worked window: 6 × 86400000 = 518400000 ms, so the range runs from the start
                    // of the day six days ago to the start of tomorrow, seven days in all.
                    reportCellCount += cell.dataCount
                }
                requireView().findViewById<TextView>(R.id.baby_report_amount)
                    .text = reportCellCount.toString()
            }

    }

    /**
     * The argument is used as epoch milliseconds, despite the parameter name. The result is
     * [years, months, days] from that date to now, borrowing a day count from the month before the
     * current one when days go negative. Example: born 20 Aug 2020, today 5 Mar 2023 gives day
     * −15, month −6, day 13 after adding February's 28, then month 6 and year 2, so [2, 6, 13].
     */
    fun getAge(birthDayInSeconds: Long): IntArray {
        var birthdate = GregorianCalendar()
        birthdate.timeInMillis = birthDayInSeconds
        val current = Calendar.getInstance()
        var day: Int = current[Calendar.DATE] - birthdate[Calendar.DATE]
        var month: Int =
            current[Calendar.MONTH] + 1 - (birthdate[Calendar.MONTH] + 1)
        var year: Int =
            current[Calendar.YEAR] - birthdate[Calendar.YEAR]
        if (day < 0) {
            month--
            current.add(Calendar.MONTH, -1)
            // current was just moved back one month, so the borrowed days are the length of the
            // month before today's month.
            day += current.getActualMaximum(Calendar.DAY_OF_MONTH)
        }
        // A month borrow across a year boundary, e.g. born 31 Dec and today 1 Jan, gives month
        // −12, which becomes 0 with year reduced by one, so [0, 0, 1].
        if (month < 0) {
            month = month + 12
            month %= 12
            year--
        }
        println("年龄：$year" + "年" + month + "月" + day + "天")
        return intArrayOf(year, month, day)
    }

    fun getAgeString(ageArry: IntArray): String {
        var year = ageArry[0]
        var month = ageArry[1]
        var day = ageArry[2]
        // Under one year, the format string without a year part is used and only months and days
        // are filled in.
        var ageStrString = if (0 == year) {
            getString(R.string.baby_service_info_birthday_blank, month, day)
        } else {
            getString(R.string.baby_service_info_birthday_blank_year, year, month, day)
        }
        return ageStrString
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each row and card sends its clicks to onClick, which tells them apart by comparing the
        // view with a fresh lookup by id.
        requireView().findViewById<RelativeLayout>(R.id.babyInfoPannel).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.diaryData).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.reportData).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.voiceData).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.selectDevice).setOnClickListener(this)
        requireView().findViewById<LabelLayout>(R.id.cameraInUse).setOnClickListener(this)
        requireView().findViewById<LabelLayout>(R.id.diarySetting).setOnClickListener(this)
        requireView().findViewById<LabelLayout>(R.id.sleepVideoSetting).setOnClickListener(this)

        (requireView().findViewById<LabelLayout>(R.id.diarySetting).indicatorView as zjSwitch).setOnSwitchChangedListener(
            this
        )
        (requireView().findViewById<LabelLayout>(R.id.sleepVideoSetting).indicatorView as zjSwitch).setOnSwitchChangedListener(
            this
        )
    }

    /**
     * With the service available, the new state is saved. With any other known status, a dialog
     * opens and the switch is set back to its old state: unavailable opens the activate variant
     * (2), and expired or any other status opens the renew variant (1). With no status at all,
     * nothing is saved and the switch keeps the new position.
     */
    override fun onSwitchChanged(zs: zjSwitch?, onOff: Boolean) {
        if (zs == requireView().findViewById<LabelLayout>(R.id.diarySetting).indicatorView) {
            val info = babyInfoManager.babyServiceStatus
            if (info != null && info.subscribeStatus == BabyServiceStatus.SERVICE_AVAILABLE) {
                syncDiarySetting()
            } else if (info != null) {

                var from: Int = if (info.subscribeStatus == BabyServiceStatus.SERVICE_EXPIRED) {
                    1
                } else if (info.subscribeStatus == BabyServiceStatus.SERVICE_UNAVAILABLE) {
                    2
                } else {
                    1
                }
                openDialogRenewOrActive(from)
                (requireView().findViewById<LabelLayout>(R.id.diarySetting).indicatorView as zjSwitch).setChecked(
                    !onOff
                )
            }

        } else if (zs == requireView().findViewById<LabelLayout>(R.id.sleepVideoSetting).indicatorView) {
            // Same flow as the diary branch, but the sleep video state is saved.
            var info = babyInfoManager.babyServiceStatus
            if (info != null && info.subscribeStatus == BabyServiceStatus.SERVICE_AVAILABLE) {
                syncSleepVideoSetting()
            } else if (info != null) {
                var from: Int
                if (info.subscribeStatus == BabyServiceStatus.SERVICE_EXPIRED) {
                    from = 1
                } else if (info.subscribeStatus == BabyServiceStatus.SERVICE_UNAVAILABLE) {
                    from = 2
                } else {
                    from = 1
                }
                openDialogRenewOrActive(from)
                (requireView().findViewById<LabelLayout>(R.id.sleepVideoSetting).indicatorView as zjSwitch).setChecked(
                    !onOff
                )
            }
        }
    }

    /**
     * Reads the switch's current position, not the onOff value passed to the listener, and sends
     * it with the unchanged sleep state, since one update carries both switches.
     */
    private fun syncDiarySetting() {
        // 智能日记
        var onOFf =
            (requireView().findViewById<LabelLayout>(R.id.diarySetting).indicatorView as zjSwitch).isChecked()
        babyInfoManager.updateBabySwith(
            babySwith.id,
            if (onOFf) 1 else 0,
            babySwith.sleepState
        )
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(mScopeProvider))
            .subscribe { result ->
                if (result) {
                    babySwith.diaryState = if (onOFf) 1 else 0
                    // Relies on a bound device, which holds because the switches live in the panel
                    // shown only when bindedDevice is set.
                    triggerDeviceSync(bindedDevice!!.uid)
                } else {
                    (activity as BaseActivity).helper.showMessage("update switch failed")
                }
                // Runs on success and on failure; after a failure the local state was not changed,
                // so this puts the switch back to its last saved position.
                updateBabySwitch(babySwith)
            }
    }

    private fun syncSleepVideoSetting() {
        //  睡眠录像
        var onOFf =
            (requireView().findViewById<LabelLayout>(R.id.sleepVideoSetting).indicatorView as zjSwitch).isChecked()
        // Mirror of syncDiarySetting: the diary state goes unchanged and only the sleep state
        // takes the switch's position.
        babyInfoManager.updateBabySwith(
            babySwith.id,
            babySwith.diaryState,
            if (onOFf) 1 else 0
        )
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(mScopeProvider))
            .subscribe { result ->
                if (result) {
                    babySwith.sleepState = if (onOFf) 1 else 0
                    triggerDeviceSync(bindedDevice!!.uid)
                } else {
                    (activity as BaseActivity).helper.showMessage("update switch failed")
                }
                updateBabySwitch(babySwith)
            }
    }


    override fun onClick(v: View?) {
        if (v == requireView().findViewById<RelativeLayout>(R.id.babyInfoPannel)) {
            var intent = Intent(activity, BabyInfoEditActivity::class.java)
            intent.putExtra("baby_id", babyId)
            intent.putExtra("babyinfo_action", BabyInfoEditActivity.ACTION_SHOWDELETE)
            startActivity(intent)
        } else if (v == requireView().findViewById<TextView>(R.id.selectDevice)) {
            var intent = Intent(activity, BabyDeviceManageActivity::class.java)
            intent.putExtra("baby_id", babyId)
            startActivity(intent)
        } else if (v == requireView().findViewById<CardView>(R.id.diaryData)) {
            // babyInfo is filled in asynchronously in onResume; a tap before that load completes
            // is ignored.
            if (babyInfo == null) return
            var intent = Intent(activity, BabyDiaryActivity::class.java)
            intent.putExtra("baby_info", babyInfo!!)
            intent.putExtra("baby_id", babyInfo!!.babyId)
            intent.putExtra("baby_show_fragment", BabyDiaryActivity.fragmentDiary())
            startActivity(intent)

        } else if (v == requireView().findViewById<CardView>(R.id.reportData)) {
            if (babyInfo == null) return
            var intent = Intent(activity, BabyDiaryActivity::class.java)
            intent.putExtra("baby_info", babyInfo!!)
            intent.putExtra("baby_id", babyInfo!!.babyId)
            intent.putExtra("baby_show_fragment", BabyDiaryActivity.fragmentReport())
            startActivity(intent)
        } else if (v == requireView().findViewById<CardView>(R.id.voiceData)) {
            var intent = Intent(activity, BabyVoiceActivity::class.java)
            // SINGLE_TOP reuses an instance that is already at the top of the task and does not
            // stack a second one.
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(intent)
        } else if (v == requireView().findViewById<LabelLayout>(R.id.cameraInUse)) {
            var intent = Intent(activity, BabyDeviceManageActivity::class.java)
            intent.putExtra("baby_id", babyId)
            startActivity(intent)
        } else if (v == requireView().findViewById<LabelLayout>(R.id.diarySetting)) {

        } else if (v == requireView().findViewById<LabelLayout>(R.id.sleepVideoSetting)) {

        }
    }

    /**
     * Ties each subscription to the fragment lifecycle, disposing it at ON_PAUSE; together with
     * onResume this means every resume starts its loads again and no callback runs while paused.
     */
    var mScopeProvider = AndroidLifecycleScopeProvider.from(
        this,
        Lifecycle.Event.ON_PAUSE
    )
    /**
     * Type 2 switches the texts to the popup0 set and makes the action button activate the
     * service; any other type keeps the default texts and opens the renew page.
     */
    fun openDialogRenewOrActive(type: Int) {
        var serviceSettingPopupContent = R.string.baby_service_setting_diary_switch_popup_content
        var serviceSettingPopupConfirmAction =
            R.string.baby_service_setting_diary_switch_popup_button1
        var serviceSettingPopupCancelAction =
            R.string.baby_service_setting_diary_switch_popup_button2
        if (type == 2) {
            serviceSettingPopupContent = R.string.baby_service_setting_diary_switch_popup0_content
            serviceSettingPopupConfirmAction =
                R.string.baby_service_setting_diary_switch_popup0_button1
            serviceSettingPopupCancelAction =
                R.string.baby_service_setting_diary_switch_popup0_button2
        }
        var dialog = Dialog(requireContext())
        var inflater = requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater;
        var dialogView = inflater.inflate(R.layout.dialog_to_renewactive_babyservice, null)

        var description = dialogView.findViewById<TextView>(R.id.description)
        var cancel = dialogView.findViewById<TextView>(R.id.cancel)
        var action = dialogView.findViewById<TextView>(R.id.action)
        var reminder = dialogView.findViewById<ImageView>(R.id.reminder)
        description.setText(serviceSettingPopupContent)
        // The cancel label is wrapped in an underline tag and parsed as HTML, so it shows as
        // underlined text.
        cancel.text = Html.fromHtml("<u>" + getString(serviceSettingPopupCancelAction) + "</u>")
        action.setText(serviceSettingPopupConfirmAction)
        cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        })
        action.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (type == 1) {
                    CloudManager.getInstance().openRenewPage()
                } else {
                    BabyServiceManager.activeService(requireContext(), deviceManager)
                }
                dialog.dismiss()
            }
        })
        dialog.setContentView(dialogView)

        var dialogWindow = dialog.window
        // The window exists once setContentView has run, which is why the non-null assertion is
        // placed after it.
        var lp: WindowManager.LayoutParams = dialogWindow!!.getAttributes();
        lp.gravity = Gravity.CENTER
        // The width is 250 dp converted to pixels for this screen; the height follows the content.
        lp.width = (ScreenUtil2.helper.dip2px(250f, requireContext())) //设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT

        lp.horizontalMargin = 0f
        dialogWindow.attributes = lp
        dialogWindow.setBackgroundDrawableResource(R.drawable.bg_corner8_ffffffff)

        dialog.show()
    }

    fun showServiceExpireHint(show: Boolean) {
        // The hint is only updated in onResume, so a status change while resumed is not shown
        // until the next resume.
        requireView().findViewById<LinearLayout>(R.id.expireHint).visibility =
            if (show) View.VISIBLE else View.GONE
    }

    companion object {
        fun getInstance(babyId: Long): BabyDetailFragment {
            val fragment = BabyDetailFragment()
            val bundle = Bundle()
            // Stored under the same "baby_id" key that onCreate reads back.
            bundle.putLong("baby_id", babyId)
            fragment.arguments = bundle
            return fragment
        }
    }

    fun triggerDeviceSync(uid: String) {
        // Looks up the device by uid, builds a camera for it through antsManager, and asks it to
        // pull its sync info from the server so the new switch states reach the camera.
        antsManager.createCamera(antsManager.getDevice(uid)).commandHelper.triggerDeviceSyncInfoFromServer(
            2,
            null
        )
    }
}
