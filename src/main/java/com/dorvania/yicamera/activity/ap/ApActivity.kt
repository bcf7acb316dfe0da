/*
 * Lets the user view and change a camera's access-point name and password, then waits until the
 * camera reports that it is in AP mode. onCreate finds the device from the "uid" intent extra,
 * opens the camera, and fills the fields from the camera's current AP settings. Two text watchers
 * cap the input length and turn the save button on or off. save sends the new settings with
 * setApMode; on success it restarts timeStamp and starts getDeviceInfo. getDeviceInfo re-fetches
 * the device list every 2 s until that device shows isApMode, or until 60 s have passed since
 * timeStamp.
 */
package com.dorvania.yicamera.activity.ap

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import com.dorvania.yicamera.R
import com.syvolin.base.ui.SimpleBarRootActivity
import com.dorvania.yicamera.base.AntsCameraManagerProxy
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.db.DevicesManager
import com.dorvania.yicamera.event.StatusConfig
import com.dorvania.yicamera.http.api.ResultCallback
import com.tutk.IOTC.AVIOCTRLDEFs
import com.syvolin.base.RxBus
import com.syvolin.camera.sdk.AntsCamera
import com.syvolin.camera.sdk.CameraCommandHelper
import com.syvolin.log.AntsLog

/**
 * Handles clicks itself; only the save button is registered with this listener.
 */
class ApActivity : SimpleBarRootActivity(), View.OnClickListener {
    private lateinit var mAntsCamera: AntsCamera
    private lateinit var etSsid: EditText
    private lateinit var etPwd: EditText
    private lateinit var saveButton: Button
    private lateinit var rlSsid: RelativeLayout

    /**
     * The SSID (without its six-character prefix) and password last read from the camera; they are
     * compared against the fields by checkChanged.
     */
    private var ssid: String = ""
    private var password: String = ""

    //当前字符
    private var editStart = 0

    /**
     * The cursor bounds are shared by both text watchers and are overwritten at the start of each
     * afterTextChanged.
     */
    private var editEnd = 0

    /**
     * The limit is in UTF-8 bytes, not characters.
     */
    private val maxLength = 16
    /**
     * Start of the 60 s polling window; save resets it once the camera accepts the new settings.
     */
    private var timeStamp = System.currentTimeMillis()
    private val interval = 60_000


    private fun changeButtonState() {
        saveButton.isEnabled = checkResult()
    }

    private fun checkChanged(): Boolean {
        return ssid != etSsid.editableText.toString().trim() ||
                password != etPwd.editableText.toString()
    }

    /**
     * Enables saving only for a non-blank SSID and a trimmed password of at least 8 characters.
     * For example, "abc" plus "1234567" gives false, and "abc" plus "12345678" gives true.
     */
    private fun checkResult(): Boolean {
        if (TextUtils.isEmpty(etSsid.editableText.toString().trim())) {
            return false
        }
        val inputPassword = etPwd.editableText.toString().trim()
        return if (TextUtils.isEmpty(inputPassword)) {
            false
        } else inputPassword.length >= 8
    }

    /**
     * Repeats the checkResult rules so each failure can show its own message before anything is
     * sent to the camera.
     */
    private fun save() {
        if (TextUtils.isEmpty(etSsid.editableText.toString().trim())) {
            helper.showMessage(R.string.camera_add_hint22)
            return
        }
        if (TextUtils.isEmpty(etPwd.editableText.toString().trim())) {
            helper.showMessage(R.string.camera_add_hint20)
            return
        }
        if (etPwd.editableText.toString().trim().length < 8) {
            helper.showMessage(R.string.pwd_require)
            return
        }
        showLoading()
        val apInfo = AVIOCTRLDEFs.ApInfo().apply {
            apEnable = 1
            // Adds the six-character prefix that onApInfo strips off when reading, so the user
            // only ever edits the part after it.
            apSsid = "yiiot_" + etSsid.editableText.toString().trim()
            apPwd = etPwd.editableText.toString()
        }
        mAntsCamera.commandHelper
                .setApMode(apInfo, object : CameraCommandHelper.OnCommandResponse<Int> {
                    override fun onError(errId: Int) {
                        dismissLoading(-1)
                        helper.showMessage(R.string.connection_failed)
                    }

                    override fun onResult(data: Int?) {
                        onApModeSet(data)
                    }

                    fun onApModeSet(integer: Int?) {
                        // Starts the 60 s polling window only after the camera accepts the
                        // command, not when the screen opened.
                        timeStamp = System.currentTimeMillis()
                        getDeviceInfo()
                    }
                })
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.btnSave -> {
                save()
            }
        }
    }


    /**
     * Polls through DevicesManager. Each reply either finishes the screen, giving up after
     * interval, or schedules itself again 2 s later on handler.
     */
    fun getDeviceInfo() {
        DevicesManager.getInstance().fetchDeviceList(this, object : ResultCallback<List<DeviceInfo>>() {
            override fun onResult(errno: Int, res: List<DeviceInfo>?) {
                var isModeChanged = false
                for (deviceInfo in res!!) {
                    // Only the device whose UID matches the "uid" extra counts. Other devices in
                    // AP mode are ignored.
                    if (deviceInfo.UID == intent.getStringExtra("uid")) {
                        if (deviceInfo.isApMode) {
                            isModeChanged = true
                            break
                        }
                    }
                }
                if (isModeChanged) {
                    dismissLoading(-1)
                    // The caller gets RESULT_OK, the app moves on to ApConnectActivity, and a
                    // StatusConfig event is posted so listeners can refresh.
                    setResult(Activity.RESULT_OK)
                    val intent = Intent(baseContext, ApConnectActivity::class.java)
                    startActivity(intent)
                    finish()
                    RxBus.getInstance().post(StatusConfig())
                } else {
                    if ((System.currentTimeMillis() - timeStamp) > interval) {
                        dismissLoading(-1)
                        helper.showMessage(R.string.connection_failed)
                        this@ApActivity.finish()
                        return
                    }
                    handler.postDelayed({
                        getDeviceInfo()
                    }, 2000)
                }
            }

            // This Bundle callback follows the same timeout-or-retry rule without looking at any
            // data. For example, a reply 61 s after timeStamp ends the screen, while one after 30
            // s tries again in 2 s.
            override fun onResult(errno: Int, bundle: Bundle?) {
                if ((System.currentTimeMillis() - timeStamp) > interval) {
                    dismissLoading(-1)
                    helper.showMessage(R.string.connection_failed)
                    this@ApActivity.finish()
                    return
                }
                handler.postDelayed({
                    getDeviceInfo()
                }, 2000)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_ap_mode)
        setTitle(getString(R.string.camera_add_hint18))

        etSsid = findView(R.id.etSsid)
        etPwd = findView(R.id.etPwd)
        // Shows the password as plain text while typing.
        etPwd.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT

        var deviceInfo: DeviceInfo? = DevicesManager.getInstance().getDeviceByUid(intent.getStringExtra("uid"))
        // With no device stored for this uid there is no camera to talk to, so the screen closes
        // at once.
        if (deviceInfo == null) {
            this@ApActivity.finish()
            return
        }

        mAntsCamera = AntsCameraManagerProxy.openCamera(deviceInfo.toP2PDevice())


        saveButton = findView(R.id.btnSave)
        saveButton.setOnClickListener(this)

        rlSsid = findView(R.id.rlSsid)

        // The loading indicator stays up until getApMode answers, either with data or with an
        // error.
        showLoading()
        mAntsCamera.commandHelper.getApMode(object : CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.ApInfo> {
            override fun onError(errId: Int) {
                this@ApActivity.dismissLoading()
                helper.showMessage(R.string.connection_failed)
            }

            override fun onResult(data: AVIOCTRLDEFs.ApInfo?) {
                onApInfo(data)
            }

            fun onApInfo(info: AVIOCTRLDEFs.ApInfo?) {
                this@ApActivity.dismissLoading()
                val slength = info?.apSsid?.length ?: 0
                // The fields are only filled when the SSID is longer than the six-character
                // prefix. A null or too-short SSID leaves them empty.
                if (info?.apSsid != null && slength > 6) {
                    ssid = info.apSsid.substring(6, info.apSsid.length)
                    password = info.apPwd
                    etSsid.setText(ssid)
                    etPwd.setText(password)
                }
            }

        })

        etSsid.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                editStart = etSsid.selectionStart;
                editEnd = etSsid.selectionEnd;
                // 先去掉监听器，否则会出现栈溢出
                etSsid.removeTextChangedListener(this);
                //                .如果输入的字符不为空
                if (!TextUtils.isEmpty(etSsid.text)) {
                    // 注意这里只能每次都对整个EditText的内容求长度，不能对删除的单个字符求长度
                    while (("yiiot_$s").toByteArray(charset = Charsets.UTF_8).size > maxLength) { // 当输入字符个数超过限制的大小时，进行截断操作
                        // With a collapsed selection, this removes the one character just before
                        // the cursor, so the newest input is dropped first.
                        s?.delete(editStart - 1, editEnd)
                        editStart--;
                        editEnd--;
                        AntsLog.d("TextChanged", "editStart = $editStart editEnd = $editEnd")
                    }
                }
                // Writing the shortened text back moves the cursor, so it is put back at the
                // adjusted editStart. The watcher is re-attached only after that, so these edits
                // do not trigger it again.
                etSsid.setText(s);
                etSsid.setSelection(editStart)
                etSsid.addTextChangedListener(this)
                changeButtonState()
            }
        })
        etPwd.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                editStart = etPwd.selectionStart;
                editEnd = etPwd.selectionEnd;
                // 先去掉监听器，否则会出现栈溢出
                etPwd.removeTextChangedListener(this);
                // Works like the SSID watcher, but with no prefix, so the password may use the
                // full 16 UTF-8 bytes.
                if (!TextUtils.isEmpty(etPwd.text)) {
                    // 注意这里只能每次都对整个EditText的内容求长度，不能对删除的单个字符求长度
                    while (("$s").toByteArray(charset = Charsets.UTF_8).size > maxLength) { // 当输入字符个数超过限制的大小时，进行截断操作
                        s?.delete(editStart - 1, editEnd)
                        editStart--;
                        editEnd--;
                        AntsLog.d("TextChangedpwd", "pwd editStart = $editStart editEnd = $editEnd")
                    }
                }
                etPwd.setText(s);
                etPwd.setSelection(editStart)
                etPwd.addTextChangedListener(this)
                changeButtonState()
            }
        })
        // Sets the button's starting state before the user has typed anything.
        changeButtonState()
    }

    override fun onNavigationIconClick(view: View?) {
        onBackPressed()
    }

}
