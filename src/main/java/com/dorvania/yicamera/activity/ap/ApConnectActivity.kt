/*
 * Walks the user through joining the phone to the camera's Wi-Fi hotspot, then asks
 * ConnectPresenter to connect and shows a success or failure panel. A single button drives the
 * flow, and what it does depends on `type`: 0 starts the checks, 1 opens ApPlayerActivity, and any
 * other value goes back. On API 27 and later, the location service and location permissions are
 * checked before Wi-Fi. The goToSettings and goToWifi flags record a trip to a system screen so
 * that onResume can pick the flow up again. The presenter's results arrive through connectSuccess
 * and connectFailed, and RxBus events can close the camera or finish the screen.
 */
package com.dorvania.yicamera.activity.ap

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.dorvania.yicamera.R
import com.syvolin.base.ui.SimpleBarRootActivity
import com.dorvania.yicamera.bus.event.CloseCameraEvent
import com.dorvania.yicamera.bus.event.QuitPlayEvent
import com.dorvania.yicamera.db.DevicesManager
import com.dorvania.yicamera.permission.PermissionCallback
import com.dorvania.yicamera.permission.PermissionUtil
import com.dorvania.yicamera.util.WifiAdmin
import com.uber.autodispose.AutoDispose
import com.syvolin.base.RxBus
import com.syvolin.base.ui.DialogButtonListener
import com.syvolin.base.ui.SimpleDialogFragment
import com.syvolin.log.AntsLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

class ApConnectActivity : SimpleBarRootActivity(), View.OnClickListener, ConnectContract.View {
    private lateinit var llConnect: LinearLayout
    private lateinit var llConnectSuccess: LinearLayout
    private lateinit var llConnectFailed: LinearLayout
    private lateinit var tvName: TextView
    private lateinit var button: Button
    private lateinit var tvFail: TextView
    private var did: String? = null
    /**
     * The presenter is built during construction with this view, so it exists before onCreate and
     * every callback can use it.
     */
    private val presenter = ConnectPresenter(this)
    /**
     * Set only after the Wi-Fi settings screen opens. onResume then starts a connection attempt
     * without re-checking which network was chosen.
     */
    private var goToWifi = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ap_connect)
        llConnect = findView(R.id.llConnect)
        llConnectSuccess = findView(R.id.llConnectSuccess)
        llConnectFailed = findView(R.id.llConnectFail)
        tvName = findView(com.syvolin.babycam.R.id.tvDeviceName)
        button = findView(R.id.button)
        button.setOnClickListener(this)
        title = getString(R.string.connect_hotspot)
        tvFail = findView(R.id.tvFail)
        registerRx()
    }

    /**
     * AutoDispose ties both subscriptions to scopeProvider so they end with the screen's
     * lifecycle. observeOn(main) lets the handlers touch the presenter and call finish on the UI
     * thread.
     */
    private fun registerRx() {
        RxBus.getDefault().toObservable(CloseCameraEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable<CloseCameraEvent>(scopeProvider))
            .subscribe(Consumer<CloseCameraEvent> { presenter.closeCamera() })
        RxBus.getDefault().toObservable(QuitPlayEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable<QuitPlayEvent>(scopeProvider))
            .subscribe(Consumer<QuitPlayEvent> { AntsLog.E("quit play event");finish() })
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestory()
    }

    override fun onNavigationIconClick(v: View?) {
        onBackPressed()
    }

    /**
     * Holds the last state passed to connectResult. It stays 0 until a result arrives, so the
     * first tap always runs the checks.
     */
    private var type = 0

    override fun onClick(v: View?) {
        super.onClick(v)
        if (v == null) return
        if (v.id == R.id.button) {
            when (type) {
                0 -> {
                    // From API 27 (O_MR1) on, location service and permission are checked first.
                    // Older versions go straight to the Wi-Fi check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                        checkLocation()
                    } else {
                        checkWifi()
                    }
                }
                1 -> {
                    // Request code 2024 is matched in onActivityResult to close this screen when
                    // the player returns RESULT_OK.
                    startActivityForResult(Intent(this, ApPlayerActivity::class.java), 2024);
                }
                else -> {
                    onBackPressed();
                }
            }
        }
    }

    private var locationFlag = false

    private var permissionFlag = false

    private var goToSettings = false

    /**
     * Three outcomes follow. If location is off, a dialog offers location settings, with the
     * message depending on whether permission is held. If location is on but permission is
     * missing, the warning dialog runs. If both are fine, the Wi-Fi check runs.
     */
    private fun checkLocation() {
        locationFlag = false
        val permissionUtil = PermissionUtil.newInstance(this)
        this.permissionFlag = permissionUtil.hasPermissions(*this.locationPermissions)
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager

        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            AntsLog.D("location service enabled")
            locationFlag = true
        } else {
            locationFlag = false
        }

        // Both location-off dialogs open the location source settings and set goToSettings, so
        // onResume re-runs validLocation after the user comes back.
        if (!locationFlag && this.permissionFlag) {
            helper.showDialog(R.string.open_location_message,
                    R.string.cancel,
                    R.string.permission_to_set, object : DialogButtonListener {
                override fun onCancel(dialog: SimpleDialogFragment) {}
                override fun onConfirm(dialog: SimpleDialogFragment) {
                    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    startActivity(intent)
                    goToSettings = true
                }
            })
        } else if (!locationFlag && !this.permissionFlag) {
            helper.showDialog(R.string.open_location_permission_message,
                    R.string.cancel,
                    R.string.permission_to_set, object : DialogButtonListener {
                override fun onCancel(dialog: SimpleDialogFragment) {}
                override fun onConfirm(dialog: SimpleDialogFragment) {
                    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    startActivity(intent)
                    goToSettings = true
                }
            })
        } else {
            // Reached only when GPS is enabled, so the remaining question is the permission.
            if (!this.permissionFlag) {
                showPermissionWarnDialog()
            } else {
                checkWifi()
            }
        }
    }

    private fun checkWifi() {
        val wifiAdmin = WifiAdmin(this)
        val wifiState = wifiAdmin.getWifiState(this)
        var flag = false
        // Only connect when the phone is already on the camera's hotspot
        if (1 == wifiState) {
            // The SSID counts only if it is wrapped in quotes and longer than two characters. The
            // inner text must then start with yiiot_. For example, "\"yiiot_ab12\"" becomes
            // yiiot_ab12 and passes. An unquoted SSID fails even if it has the prefix.
            val ssid = wifiAdmin.connectionInfo?.ssid
            if (ssid != null) {
                if (ssid.startsWith("\"") && ssid.length > 2) {
                    val ss = ssid.substring(1, ssid.length - 1)
                    if (ss.startsWith("yiiot_")) {
                        flag = true
                    }
                }
            }
        }
        // Otherwise the user is sent to Wi-Fi settings. If startActivity throws, the error is only
        // printed and goToWifi stays false, so returning starts nothing.
        if (flag) {
            showLoading()
            presenter.start()
        } else {
            try {
                val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
                startActivity(intent)
                goToWifi = true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result from the player leaves this screen open. The presenter is torn down
        // before finish.
        if (requestCode == 2024 && resultCode == Activity.RESULT_OK) {
            AntsLog.E("quit play activity")
            presenter.onDestory()
            finish()
        }

    }


    override fun connectFailed(code: Int) {
        dismissLoading()
        connectResult(code)
    }

    /**
     * did is stored before connectResult because the success branch looks up the device by it.
     */
    override fun connectSuccess(did: String) {
        dismissLoading()
        this.did = did
        connectResult(1)
    }

    /**
     * Switches the visible panel, button label and title, and saves state into type for the next
     * tap. For example, connectFailed(3) shows the live-video-off message, connectFailed(2) shows
     * the generic failure text, and connectSuccess shows the success panel.
     */
    private fun connectResult(state: Int) {
        type = state
        when (state) {
            1 -> {
                llConnect.visibility = View.GONE
                llConnectFailed.visibility = View.GONE
                llConnectSuccess.visibility = View.VISIBLE
                button.text = getString(R.string.camera_add_hint27)
                val device = DevicesManager.getInstance().getDeviceByShowDid(did)
                val name = device?.nickName
                // Falls back to the current hotspot SSID when the device is not found or has no
                // nickname.
                tvName.text = if (TextUtils.isEmpty(name)) getSsid() else name
                AntsLog.E("device name = $name")
                title = getString(R.string.connection_succeeded)
            }
            3 -> {
                llConnect.visibility = View.GONE
                llConnectFailed.visibility = View.VISIBLE
                llConnectSuccess.visibility = View.GONE
                button.text = getString(R.string.my_return)
                title = getString(R.string.connection_failed)
                tvFail.text = getString(R.string.user_own_groups_live_video_off)
            }
            else -> {
                llConnect.visibility = View.GONE
                llConnectFailed.visibility = View.VISIBLE
                llConnectSuccess.visibility = View.GONE
                button.text = getString(R.string.my_return)
                title = getString(R.string.connection_failed)
                tvFail.text = getString(R.string.connection_failed)
            }
        }
    }

    /**
     * Uses the same quote stripping as checkWifi but skips the prefix check. It returns an empty
     * string when getWifiState is not 1 or the SSID is missing or unquoted.
     */
    private fun getSsid(): String {
        val wifiAdmin = WifiAdmin(this)
        if (1 == wifiAdmin.getWifiState(this)) {
            val ssid = wifiAdmin.connectionInfo?.ssid
            if (ssid != null) {
                if (ssid.startsWith("\"") && ssid.length > 2) {
                    return ssid.substring(1, ssid.length - 1)
                }
            }
        }

        return ""
    }

    /**
     * Both the fine and coarse location permissions must be held for hasPermissions to pass. The
     * array is initialised at construction, before any dialog callback can use it.
     */
    private val locationPermissions = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    )

    override fun onResume() {
        super.onResume()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // goToSettings is set both after opening location settings and after requesting
            // permissions; the permission result clears it, so only a return from location settings
            // re-runs validLocation once and then clears the flag.
            if (goToSettings) {
                validLocation()
                goToSettings = false
            }
        }
        // The flag is cleared before starting, so later resumes do not start the connection again.
        if (goToWifi) {
            goToWifi = false
            showLoading()
            presenter.start()
        }
    }

    /**
     * Confirming requests the location permissions with request code 110 and sets goToSettings.
     * The permission callback then clears goToSettings whichever way the user answers.
     */
    private fun showPermissionWarnDialog() {
        helper.showDialog(R.string.bind_location_warn, R.string.cancel, R.string.area_select_continue_button,
                object : DialogButtonListener {
                    override fun onCancel(dialog: SimpleDialogFragment) {
                        dialog.dismiss()
                    }

                    override fun onConfirm(dialog: SimpleDialogFragment) {
                        dialog.dismiss()
                        val permissionUtil = PermissionUtil.newInstance(this@ApConnectActivity)
                        permissionUtil.requestPermissions(null, 110, permissionRequestListener, *locationPermissions)
                        goToSettings = true
                    }
                })
    }

    /**
     * Repeats checkLocation's checks after a return from settings but shows no dialog. If GPS is
     * still off it only logs, and the user must tap the button again. If GPS is on, it either
     * requests permission or moves on to the Wi-Fi check.
     */
    private fun validLocation() {
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager

        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            AntsLog.D("location service enabled")
            locationFlag = true
        } else {
            locationFlag = false
        }

        if (!locationFlag) {
            AntsLog.D("location service disabled")
            return
        }

        val permissionUtil = PermissionUtil.newInstance(this@ApConnectActivity)
        this.permissionFlag = permissionUtil.hasPermissions(*this.locationPermissions)

        if (!permissionFlag) {
            val permissionUtil2 = PermissionUtil.newInstance(this@ApConnectActivity)
            permissionUtil2.requestPermissions(null, 110, permissionRequestListener, *locationPermissions)
        } else {
            checkWifi()
        }
    }

    /**
     * Both outcomes clear goToSettings so onResume does not re-run validLocation. Only request
     * code 110 continues to checkWifi, and a denial simply stops the flow.
     */
    private val permissionRequestListener = object : PermissionCallback {
        override fun onPermissionDenied(requestCode: Int, deniedList: MutableList<String>) {
            goToSettings = false
        }

        override fun onPermissionGranted(requestCode: Int) {
            goToSettings = false
            if (requestCode == 110) {
                checkWifi()
            }
        }
    }
}
