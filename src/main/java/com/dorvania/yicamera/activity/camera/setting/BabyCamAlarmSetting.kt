/*
 * Adds baby-camera alarm settings to the camera alarm screen: a baby-cry switch that is sent to
 * the camera as a command, and a temperature/humidity alarm switch with four threshold rows edited
 * through wheel-picker dialogs. On resume the config is fetched, kept as camConfig and cloned into
 * newConfig, which clicks, switches and dialogs then edit, while updateBabyCamConfigView redraws
 * the rows from it. On pause an edited newConfig is uploaded, and a successful upload tells the
 * device to sync from the server. Thresholds are stored in Celsius and shown in Fahrenheit when
 * the per-device preference asks for it.
 */
package com.dorvania.yicamera.activity.camera.setting

import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import com.dorvania.yicamera.R
import com.dorvania.yicamera.activity.camera.setting.alarm.CameraAlarmNotifyActivity
import com.dorvania.yicamera.base.StatisticHelper
import com.dorvania.yicamera.base.UserManager
import com.dorvania.yicamera.view.LabelLayout
import com.dorvania.yicamera.view.zjSwitch
import com.tutk.IOTC.AVIOCTRLDEFs
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.uber.autodispose.autoDispose
import com.syvolin.babycam.babyinfo.BabyInfoManager
import com.syvolin.babycam.mybaby.BabyCamConfig
import com.syvolin.babycam.view.WheelPickerDialog
import com.syvolin.base.util.PreferenceHelper
import com.syvolin.camera.sdk.CameraCommandHelper
import com.syvolin.log.AntsLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.text.DecimalFormat
import java.util.ArrayList
import kotlin.math.abs

class BabyCamAlarmSetting : CameraAlarmNotifyActivity() {
    // Threshold edited by the open dialog: 0 temp high, 1 temp low, 2 humid high, 3 humid low
    private var valueToSet: Int = -1
    /**
     * Default unit labels, replaced in onCreate by the string resources also used for the
     * on-screen units.
     */
    private var CelsiusUnit = "℃"
    private var FahrenheitUnit = "F"
    /**
     * Cached baby-cry state, taken from device info and copied onto the switch in onResume.
     */
    private var swBabyCamBabyCryisChecked = false
    /**
     * Read in onResume; it decides whether getTemperatureValue converts Celsius to Fahrenheit.
     */
    private var showFahrenheit = false
    /**
     * Pads to two integer digits and one decimal, so 5f formats as "05.0" and 77f as "77.0".
     */
    private var format = DecimalFormat("00.0")
    private lateinit var babyInfoManager: BabyInfoManager
    private lateinit var viewStub: ViewStub
    private lateinit var llTempHumidSwith: LabelLayout
    private lateinit var swTempHumidSwitch: zjSwitch
    private lateinit var llBabyCamBabyCry: LabelLayout
    private lateinit var swBabyCamBabyCry: zjSwitch

    private lateinit var llTempHighThrehold: LabelLayout
    private lateinit var llTempLowThrehold: LabelLayout
    private lateinit var llHumidHighThrehold: LabelLayout
    private lateinit var llHumidLowThrehold: LabelLayout

    /**
     * camConfig is the fetched copy and newConfig the editable clone; onPause compares them to
     * decide whether to upload.
     */
    private var camConfig: BabyCamConfig? = null
    private var newConfig: BabyCamConfig? = null

    // Subscriptions are disposed when the activity is destroyed
    protected val scopeProvider: AndroidLifecycleScopeProvider by lazy {
        AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)
    }

    private fun getCelsiusvalueValue(Fahrenheitvalue: Int): Int {
        return ((Fahrenheitvalue - 32) * 5 / 9)
    }

    /**
     * In Fahrenheit mode the value is converted and formatted with one decimal; in Celsius mode it
     * is printed as a plain integer, so 25 gives "25" followed by the Celsius unit string.
     */
    private fun getTemperatureString(celsiusValue: Int): String {

        if (showFahrenheit) {
            return format.format(getTemperatureValue(celsiusValue)) + getString(R.string.baby_camerasetting_temperatureunit_adjust_value1)
        }
        return "" + celsiusValue + getString(R.string.baby_camerasetting_temperatureunit_adjust_value2)
    }

    /**
     * Example: 25 °C gives 25 * 1.8 + 32 = 77.0 when showFahrenheit is set, otherwise 25.0.
     */
    private fun getTemperatureValue(celsiusValue: Int): Float {
        if (showFahrenheit) {
            return celsiusValue * 1.8f + 32
        }
        return celsiusValue * 1.0f
    }

    override fun handleDeviceInfo(deviceInfo: AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp?) {
        super.handleDeviceInfo(deviceInfo)
        // A crying mode of 2 means detection is on; the same mapping is used when the switch sends
        // the mode.
        swBabyCamBabyCryisChecked = deviceInfo!!.baby_crying_mode == 2
    }

    override fun onClick(v: View?) {
        super.onClick(v)

        if (v === llTempHumidSwith && newConfig != null) {
            // abs(state - 1) flips 1 to 0 and 0 to 1.
            newConfig!!.temperatureHumidityState = abs(newConfig!!.temperatureHumidityState - 1)
            updateBabyCamConfigView(newConfig, newConfig!!.temperatureHumidityState == 1)
        } else if (v === llTempHighThrehold) {
            valueToSet = 0
            // The high threshold's range starts at the current low threshold, so a high value
            // below the low one cannot be picked.
            openDailog(
                newConfig!!.lessTemperatureThreshold, newConfig!!.temperatureThresholdMax, newConfig!!.moreTemperatureThreshold,
                true
            )
        } else if (v === llTempLowThrehold) {
            valueToSet = 1
            // The low threshold's range ends at the current high threshold.
            openDailog(
                newConfig!!.temperatureThresholdMin, newConfig!!.moreTemperatureThreshold, newConfig!!.lessTemperatureThreshold,
                true
            )
        } else if (v === llHumidHighThrehold) {
            valueToSet = 2
            openDailog(
                newConfig!!.lessHumidityThreshold, newConfig!!.humidityThresholdMax, newConfig!!.moreHumidityThreshold,
                false
            )
        } else if (v === llHumidLowThrehold) {
            valueToSet = 3
            openDailog(
                newConfig!!.humidityThresholdMin, newConfig!!.moreHumidityThreshold, newConfig!!.lessHumidityThreshold,
                false
            )
        } else if (v == llBabyCamBabyCry) {
            // A row tap goes through the same handler as a switch toggle, passing the inverted
            // state.
            onSwitchChanged(swBabyCamBabyCry, !swBabyCamBabyCry.isChecked())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CelsiusUnit=resources.getString(R.string.baby_camerasetting_temperatureunit_adjust_value2)
        FahrenheitUnit=resources.getString(R.string.baby_camerasetting_temperatureunit_adjust_value1)
        babyInfoManager = BabyInfoManager.instance(UserManager.getInstance().user.userAccount)
        viewStub = findViewById(R.id.extendSettings)
        viewStub.setLayoutResource(R.layout.activity_baby_cam_settings)
        // The threshold rows and switches live in the inflated layout, so the stub must be
        // inflated before they are looked up.
        viewStub.inflate()

        llTempHumidSwith = findView(R.id.lltemphumid) as LabelLayout
        swTempHumidSwitch = llTempHumidSwith.indicatorView as zjSwitch
        llBabyCamBabyCry = findView(R.id.llBabyDeviceCry) as LabelLayout
        swBabyCamBabyCry = llBabyCamBabyCry.indicatorView as zjSwitch

        llTempHighThrehold = findView(R.id.tempHighThrehold) as LabelLayout
        llTempLowThrehold = findView(R.id.tempLowThrehold) as LabelLayout
        llHumidHighThrehold = findView(R.id.humidHighThrehold) as LabelLayout
        llHumidLowThrehold = findView(R.id.humidLowThrehold) as LabelLayout


        llTempHumidSwith!!.setOnClickListener(this)
        swTempHumidSwitch!!.setOnSwitchChangedListener(this)
        llBabyCamBabyCry!!.setOnClickListener(this)
        swBabyCamBabyCry!!.setOnSwitchChangedListener(this)

        llTempHighThrehold.setOnClickListener(this)
        llTempLowThrehold.setOnClickListener(this)
        llHumidLowThrehold.setOnClickListener(this)
        llHumidHighThrehold.setOnClickListener(this)

    }

    override fun onPause() {
        super.onPause()
        if (newConfig != null) {
            if (!newConfig!!.equals(camConfig)) updateBabyCamConfig()
        }
    }

    override fun onResume() {
        super.onResume()
        // Per-device unit preference keyed by UID plus "_TEMP_UNIT"; 0 selects Fahrenheit, and a
        // missing value defaults to 1, meaning Celsius.
        showFahrenheit = PreferenceHelper.getInstance().getInt(
            mDevice.UID +
                    "_TEMP_UNIT", 1
        ) == 0
        // Disables the threshold rows until the config has arrived.
        updateBabyCamConfigView(null, false)
        babyInfoManager.getBabycamConfig(mDevice.UID)
            .observeOn(AndroidSchedulers.mainThread())
            .autoDispose(scopeProvider)
            .subscribe(Consumer {
                camConfig = it!!
                // The clone lets edits go to newConfig while camConfig keeps the fetched values
                // for the comparison in onPause.
                newConfig = camConfig!!.clone()
                updateBabyCamConfigView(newConfig!!, true)
            }, Consumer<Throwable> {
                AntsLog.d("BabyCamAlarmSetting", "getBabycamConfig onError=$it")
            })
        swBabyCamBabyCry!!.isChecked = swBabyCamBabyCryisChecked
    }


    override fun onSwitchChanged(switchView: zjSwitch?, status: Boolean) {
        super.onSwitchChanged(switchView, status)
        if (switchView == swTempHumidSwitch && newConfig != null) {
            // Only the local config changes here; the upload waits until onPause.
            newConfig!!.temperatureHumidityState = if (status) 1 else 0

            updateBabyCamConfigView(newConfig, status)

        } else if (switchView == swBabyCamBabyCry) {
            showLoading()
            swBabyCamBabyCryisChecked = status
            // Mode 2 turns detection on and 1 turns it off; on error both the cached flag and the
            // switch are set back to the previous state.
            mAntsCamera.commandHelper.setBabyCryingMode(
                if (status) 2 else 1,
                object : CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp> {
                    override fun onError(error: Int) {
                        AntsLog.d("BabyCamAlarmSetting", "setBabyCryingMode onError=$error")
                        swBabyCamBabyCryisChecked = !status
                        swBabyCamBabyCry.isChecked = !status
                        dismissLoading()
                    }

                    override fun onResult(result: AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp?) {
                        AntsLog.d("BabyCamAlarmSetting", "setBabyCryingMode onResult")
                        dismissLoading()
                    }
                })
            // When audio push is off, the alert setting is also switched, tagged as the baby-cry
            // option.
            if ("0" == alertSwitch.pushFlagAudio) {
                settingOption = SETTING_OPTION_BABY_CRY
                switchAlertSetting(status)
            }
            StatisticHelper.reportStringBoolEvent(
                this@BabyCamAlarmSetting, "BabySettingResult",
                swBabyCamBabyCry!!.isChecked
            )
        }
    }

    /**
     * Builds one label per integer value from the clamped start to end, so the wheel position maps
     * back to a stored value as position + min. Example: with a low threshold of 18, a maximum of
     * 40 and a high threshold of 30, the list holds 23 entries, the wheel opens at 30 - 18 = 12,
     * and choosing position 15 sets the high threshold to 33.
     */
    fun openDailog(min: Int, max: Int, initVal: Int, isTempSetting: Boolean) {
        var start = min
        var end = max
        // Negative bounds are clamped to 0, and start is pulled down to end when it would exceed
        // it.
        if (start < 0) start = 0
        if (end < 0) end = 0
        if (start > end) start = end

        val list: MutableList<String> = ArrayList()
        var unit = ""
        if (isTempSetting) {
            unit = if (showFahrenheit) FahrenheitUnit else CelsiusUnit
        }

        // Humidity values (2, 3) get a "%" suffix; temperature values (0, 1) are converted to the
        // display unit.
        when (valueToSet) {
            2, 3 -> {
                if (start <= end)
                    for (value in start..end) {
                        list.add(value.toString() + "%")
                    }
            }
            0, 1 -> {
                if (start <= end)
                    for (value in start..end) {
                        list.add(format.format(getTemperatureValue(value)) + unit)
                    }
            }
        }

        WheelPickerDialog(
            this, list, initVal - min,
            object : WheelPickerDialog.OnValueSelectedListener {
                override fun onValueSelected(position: Int) {
                    when (valueToSet) {
                        // valueToSet still holds the index set by the click that opened this
                        // dialog.
                        0 -> newConfig!!.moreTemperatureThreshold = position + min
                        1 -> newConfig!!.lessTemperatureThreshold = position + min
                        2 -> newConfig!!.moreHumidityThreshold = position + min
                        3 -> newConfig!!.lessHumidityThreshold = position + min
                    }
                    updateBabyCamConfigView(newConfig, true)
                }
            }, 250
        ).show()
    }

    fun updateBabyCamConfig() {
        // The request carries the device UID together with the user's account, token and token
        // secret.
        babyInfoManager!!.updateBabyCamConfig(
            newConfig!!.toBean(
                mDevice!!.UID,
                UserManager.getInstance().user.userAccount,
                UserManager.getInstance().user.userToken,
                UserManager.getInstance().user.userTokenSecret
            )
        )
            .observeOn(AndroidSchedulers.mainThread())
            .autoDispose(scopeProvider)
            .subscribe(Consumer {
                // Only a true result triggers the device to sync its settings from the server.
                if (it!!) mAntsCamera.commandHelper.triggerDeviceSyncInfoFromServer(
                    2,
                    TriggerSyncCallback()
                )
            }, Consumer<Throwable> {
                AntsLog.d("BabyCamAlarmSetting", "updateBabyCamConfig onError=$it")
            })
    }

    fun updateBabyCamConfigView(config: BabyCamConfig?, enable: Boolean) {
        // Rows are enabled or disabled even when config is null, which is how onResume greys them
        // out before loading.
        llHumidLowThrehold.setEnabled(enable)
        llHumidHighThrehold.setEnabled(enable)
        llTempHighThrehold.setEnabled(enable)
        llTempLowThrehold.setEnabled(enable)
        if (config == null) return
        (llHumidHighThrehold.descriptionView as TextView).text =
            "" + config!!.moreHumidityThreshold + "%"
        (llHumidLowThrehold.descriptionView as TextView)
            .setText("" + config!!.lessHumidityThreshold + "%")
        (llTempHighThrehold.descriptionView as TextView)
            .setText(getTemperatureString(config!!.moreTemperatureThreshold))
        (llTempLowThrehold.descriptionView as TextView)
            .setText(getTemperatureString(config!!.lessTemperatureThreshold))
        // The switch is redrawn from the config, so it stays in step after toggles made through
        // the row click.
        swTempHumidSwitch.setChecked(config!!.temperatureHumidityState == 1)
    }
}
