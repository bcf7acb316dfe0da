/*
 * Lets a user attach a phone number to an account by SMS code, either for the signed-in user or,
 * when opened with an "auth_refresh_token" extra, as part of a WeChat login. The screen starts on
 * the phone-input group; a successful code request from doGetSmsValidationCode saves the number in
 * phone, switches to the code-entry group through showBindPhoneView and starts the resend
 * countdown. Submitting the code goes to weChatLogin when authRefreshToken is non-empty, else to
 * bindPhone. A successful WeChat login fills the shared user in setUserData, then leaves through
 * startMainActivity and reports app info in setConfig. isBindPhoneView, phone and timer are the
 * state shared by these steps, and back navigation uses isBindPhoneView to return from code entry
 * to phone input.
 */
package com.dorvania.yicamera.login

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.dorvania.yicamera.AppStateManager
import com.dorvania.yicamera.R
import com.dorvania.yicamera.activity.MainActivity
import com.syvolin.base.ui.SimpleBarRootActivity
import com.dorvania.yicamera.activity.login.WelcomeGuideActivity
import com.dorvania.yicamera.base.UserManager
import com.dorvania.yicamera.bean.WeChatLoginInfo
import com.dorvania.yicamera.event.login.LoginSuccessEvent
import com.dorvania.yicamera.http.AccountApi
import com.dorvania.yicamera.http.CloudApiClient
import com.dorvania.yicamera.http.YiJsonHttpResponseHandler
import com.dorvania.yicamera.region.RegionConfig
import com.dorvania.yicamera.util.ClickFilter
import com.dorvania.yicamera.util.ValidatorUtil
import com.google.gson.Gson
import com.uber.autodispose.AutoDispose
import com.syvolin.base.RxBus
import com.syvolin.base.ui.DialogButtonListener
import com.syvolin.base.ui.SimpleDialogFragment
import com.syvolin.base.util.PreferenceHelper
import com.syvolin.base.bean.CommonObserver
import com.syvolin.cloud.config.ParamsConst
import com.syvolin.cloud.newCloud.manager.CloudManager
import com.syvolin.log.AntsLog

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.activity_bind_phone.*

import org.json.JSONException
import org.json.JSONObject

/**
 * The activity is its own click listener for the three buttons and its own text watcher for both
 * inputs, so one afterTextChanged handles edits in either field.
 */
class BindingPhoneActivity : SimpleBarRootActivity(), View.OnClickListener, TextWatcher {
    /**
     * Read from the intent in onCreate; a non-empty value sends code submission to weChatLogin and
     * lets the dialog's left button retry the login with no phone.
     */
    var authRefreshToken: String? = null
    /**
     * True only while the code-entry group is showing; onBackPressed and the SMS success branch
     * both test it.
     */
    var isBindPhoneView = false
    /**
     * Set only when a code request succeeds from the phone-input view; submission and resend then
     * use this value, not the hidden etPhone field.
     */
    var phone: String? = null
    /**
     * Holds the current resend countdown; it is cancelled before a new one is made and again in
     * onDestroy.
     */
    private var timer: CountDownTimer? = null
    /**
     * Signs the request with the current user's token and secret, so a user must already be logged
     * in; onClick calls this only when authRefreshToken is empty.
     */
    private fun bindPhone(mobile: String?, smsCode: String?) {
        showLoading()
        val api = AccountApi(
            UserManager.getInstance().user.userToken,
            UserManager.getInstance().user.userTokenSecret
        )
        api.bindMobile(mobile, smsCode, object : YiJsonHttpResponseHandler() {
            override fun onYiSuccess(statusCode: Int, response: JSONObject) {
                dismissLoading()
                try {
                    // getString throws JSONException when "code" is absent, which the catch below
                    // handles; only "20000" closes the screen, and every other code toasts and
                    // leaves the user on the code-entry view to retry.
                    when (response.getString("code")) {
                        "20000" -> {
                            helper!!.showToast(getString(R.string.camera_bind_success))
                            finish()
                        }
                        "40120" -> helper!!.showToast(
                            getString(
                                R.string.account_login_failed_hint11
                            )
                        )
                        "40124" -> helper!!.showToast(
                            getString(
                                R.string.account_login_enter_UnableToAssociate
                            )
                        )
                        "20272" -> helper!!.showToast(
                            getString(
                                R.string.account_login_failed_hint9
                            )
                        )
                        "41503" -> helper!!.showToast(
                            getString(
                                R.string.account_login_failed_hint10
                            )
                        )
                        else -> helper!!.showToast(getString(R.string.pairing_failed))
                    }
                } catch (e: JSONException) {
                    dismissLoading()
                    e.printStackTrace()
                }
            }

            // Transport or non-success failures only hide the spinner; no message is shown.
            override fun onYiFailure(statusCode: Int, responseString: String?) {
                dismissLoading()
            }
        })
    }

    /**
     * Must run after setUserData has written userAccount. Any difference from the stored
     * "LAST_USER_ID", including nothing stored, drops the "deviceShareRecentContacts" preference.
     */
    private fun checkLastUser() {
        val lastUserAccount = PreferenceHelper.getInstance().getString("LAST_USER_ID")
        if (lastUserAccount != UserManager.getInstance().user.userAccount) {
            // 1、清除上一个用户的最近联系人数据
            PreferenceHelper.getInstance().remove("deviceShareRecentContacts")
        }
    }

    /**
     * Every caller passes "" as clientCode and "1" as type.
     */
    private fun doGetSmsValidationCode(mobile: String?, clientCode: String?, type: String?) {
        showLoading()
        val api = CloudApiClient(mobile, clientCode)
        api.callApi(mobile, clientCode, type, object : YiJsonHttpResponseHandler() {
            override fun onYiSuccess(statusCode: Int, response: JSONObject) {
                dismissLoading()
                AntsLog.i("TAG", "验证码发送成功$response")
                // optInt falls back to -1 when the code is missing, which lands in the
                // unknown-error branch.
                when (response.optInt("code", -1)) {
                    20000 -> {
                        // The first success switches views and keeps mobile; a resend happens with
                        // the view already switched, so phone is left as it is.
                        if (!isBindPhoneView) {
                            phone = mobile
                            showBindPhoneView()
                        }
                        // Cancelling first stops an older countdown from writing to tvResentCode
                        // alongside the new one.
                        timer?.cancel()
                        initTimer()
                    }
                    20264 -> helper!!.showToast(
                        resources.getString(R.string.account_phone_login_sms_limit)
                    )
                    40120 -> helper!!.showToast(
                        resources.getString(R.string.yi_user_error_sms_validation_code)
                    )
                    41502 -> helper!!.showToast(
                        resources.getString(R.string.yi_user_error_sms_send_failed)
                    )
                    else -> helper!!.showToast(resources.getString(R.string.yi_user_error_unknown))
                }
            }

            // Unlike bindPhone, a failed request here also shows the unknown-error toast.
            override fun onYiFailure(statusCode: Int, responseString: String?) {
                dismissLoading()
                AntsLog.e("===", "statusCode:$statusCode")
                AntsLog.e("===", "response:$responseString")
                helper!!.showToast(resources.getString(R.string.yi_user_error_unknown))
            }
        })
    }

    /**
     * A 60 s countdown with 1 s ticks that keeps tvResentCode disabled and shows the remaining
     * seconds, then re-enables it.
     */
    private fun initTimer() {
        timer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates: 59400 ms gives 59, shown as "(59s)"; a last tick
                // under 1000 ms gives 0 and is skipped, and onFinish then restores the text.
                val seconds = millisUntilFinished / 1000
                if (seconds > 0) {
                    tvResentCode.isEnabled = false
                    tvResentCode.text =
                        getString(R.string.profile_delete_account_pop_unbind_SMS_resend) + " （" + seconds + "s）"
                    tvResentCode.setTextColor(resources.getColor(R.color.color_B1B1BE))
                }
            }

            // Restores the plain label, the enabled state and the other colour, so the user can
            // tap to resend.
            override fun onFinish() {
                tvResentCode.isEnabled = true
                tvResentCode.text =
                    getString(R.string.profile_delete_account_pop_unbind_SMS_resend)
                tvResentCode.setTextColor(resources.getColor(R.color.color_2C78FA))
            }
        }
        timer!!.start()
    }

    /**
     * Both fields share this activity's watcher, so the button states are checked after every edit
     * in either field.
     */
    private fun initView() {
        etPhone?.addTextChangedListener(this)
        etVerifyCode?.addTextChangedListener(this)
        tvSendVerifyCode.setOnClickListener(this)
        ivBindPhone.setOnClickListener(this)
        tvResentCode.setOnClickListener(this)
    }

    /**
     * Reports version, build flag, server, locale tag and stored city code for the current user;
     * both callbacks are empty, so the result is ignored.
     */
    private fun setConfig() {
        var versionName: String? = null
        try {
            val manager = this.packageManager
            val info = manager.getPackageInfo(this.packageName, 0)
            versionName = info.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // With no version name, nothing is reported.
        if (TextUtils.isEmpty(versionName)) return
        // "1" for dogfood builds, otherwise "0".
        val is_develop = if (RegionConfig.dogfoodBuild) "1" else "0"
        val cityCode =
            PreferenceHelper.getInstance().getString("KEY_CITY_CODE", "")
        // Built without token arguments, unlike the instance in bindPhone.
        val api = AccountApi()
        api.reportAppInfo(
            UserManager.getInstance().user.userAccount,
            versionName,
            is_develop,
            RegionConfig.getSelectedServer(),
            RegionConfig.resolveLocaleTag(),
            cityCode,
            object : YiJsonHttpResponseHandler() {
                override fun onYiSuccess(statusCode: Int, response: JSONObject) {}
                override fun onYiFailure(statusCode: Int, responseString: String?) {}
            })
    }

    /**
     * Order matters: the user fields are filled first, so that checkLastUser compares the new
     * userAccount, before the login-success, push-token and cloud-state steps. A null response or
     * null data returns without change.
     */
    private fun setUserData(data: WeChatLoginInfo?) {
        if (data == null || data.data == null) return
        AntsLog.i("TAG", data.data.name + "登录成功")
        val user = UserManager.getInstance().user
        user.userAccount = data.data.userid.toString()
        user.userEmail = data.data.email
        user.userNickName = data.data.name
        user.userIcon = data.data.img
        user.userMobile = data.data.mobile
        user.userToken = data.data.token
        user.userTokenSecret = data.data.token_secret
        // Every WeChat login sets the user type to "20".
        user.setUserType("20")
        checkLastUser()
        AppStateManager.getInstance().onLoginSuccess()
        UserManager.getInstance().registerPushToken(this)
        // The emitted value is ignored; the subscription is bound to scopeProvider so it is
        // disposed with this screen's scope.
        CloudManager.getInstance().queryCloudState(ParamsConst.NEUTRAL)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe(object : CommonObserver<Boolean?>() {
                override fun onNext(aBoolean: Boolean) {}
            })
        // finish() inside startMainActivity does not stop this method, so setConfig still runs
        // afterwards.
        startMainActivity()
        setConfig()
    }

    /**
     * Puts the screen into code-entry mode and shows the masked number that the code was sent to.
     */
    private fun showBindPhoneView() {
        isBindPhoneView = true
        setTitle(getString(R.string.account_login_enter_smscode))
        tvSendCode.text = getString(R.string.profile_delete_account_pop_unbind_SMS_sent) + '\t' +
                phone?.replace(Regex("(\\d{3})\\d{4}(\\d{4})"), "$1****$2")
        // The two groups are always toggled in opposite ways, so only one mode is visible.
        groupBindPhone.visibility = View.VISIBLE
        groupInputPhone.visibility = View.GONE
    }

    /**
     * An empty leftText gives a single-button dialog. The left button retries the WeChat login
     * with no phone or code, and the right button goes back to phone input; tvGuide opens
     * LoginGuideActivity.
     */
    private fun showDialog(
        content: String?,
        leftText: String?,
        rightText: String?
    ) {
        val contentView = LayoutInflater.from(this)
            .inflate(R.layout.dialog_common_notice, null)
        val tvContext = contentView.findViewById<TextView>(R.id.tvMsg)
        tvContext?.text = content
        val tvGuide = contentView.findViewById<View>(R.id.tvGuide)
        tvGuide?.setOnClickListener { startActivity(Intent(this, LoginGuideActivity::class.java)) }
        SimpleDialogFragment.newInstance()
            .setContentView(contentView)
            .setSingleButton(TextUtils.isEmpty(leftText))
            .setLeftButtonText(leftText)
            .setRightButtonText(rightText)
            .setLeftButtonTextColor(R.color.btn_simple_dialog_left)
            .setRightButtonTextColor(R.color.color_61ADFD)
            .setDialogClickListener(object : DialogButtonListener {
                override fun onLeftClick(dialogFragment: SimpleDialogFragment) {
                    // Empty phone and code make weChatLogin log the skip path; nothing happens
                    // when authRefreshToken is empty.
                    if (!TextUtils.isEmpty(authRefreshToken)) weChatLogin(
                        "1",
                        authRefreshToken,
                        "",
                        ""
                    )
                }

                override fun onRightClick(dialogFragment: SimpleDialogFragment) {
                    showInputPhoneView()
                }
            }).show(supportFragmentManager)
    }

    /**
     * Clearing both fields triggers afterTextChanged, which disables the send and bind buttons; a
     * running countdown is not cancelled here.
     */
    private fun showInputPhoneView() {
        isBindPhoneView = false
        setTitle(getString(R.string.account_login_bind_phone))
        groupInputPhone.visibility = View.VISIBLE
        groupBindPhone.visibility = View.GONE
        etVerifyCode.setText("")
        etPhone.setText("")
    }

    private fun startMainActivity() {
        //记录使用的手机号
        PreferenceHelper.getInstance().put(RegionConfig.getSelectedCountry(), phone)
        //进入到主界面
        if (helper!!.getBoolean("FIRST_LOGIN_FLAG", true)) {
            val guideActivity = Intent(this, WelcomeGuideActivity::class.java)
            startActivity(guideActivity)
        } else {
            val intent = Intent(this, MainActivity::class.java)
            // CLEAR_TASK with NEW_TASK starts MainActivity as the only activity of a fresh task.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
        // The event is posted whichever screen was opened, before this activity finishes.
        RxBus.getInstance().post(LoginSuccessEvent())
        finish()
    }

    /**
     * The authRefreshToken and phone parameters shadow the fields, so the callback reads the
     * arguments; an empty phone marks a skip login. "13" and optType are passed through as given.
     */
    private fun weChatLogin(optType: String?, authRefreshToken: String?, phone: String?, smsCode: String?) {
        showLoading()
        val api = AccountApi()
        api.wechatLogin(
            "",
            authRefreshToken,
            phone,
            smsCode,
            "13",
            optType,
            object : YiJsonHttpResponseHandler() {
                override fun onYiSuccess(statusCode: Int, response: JSONObject) {
                    dismissLoading()
                    val isSkip = TextUtils.isEmpty(phone)
                    AntsLog.i("TAG", if (isSkip) "跳过直接登录" else "绑定手机号登录")
                    if (TextUtils.isEmpty(response.toString())) {
                        helper!!.showToast(getString(R.string.account_login_failed))
                        return
                    }
                    val loginInfo = Gson().fromJson(
                        response.toString(),
                        WeChatLoginInfo::class.java
                    )
                    // A null parse result shows nothing beyond the dismissed spinner.
                    if (loginInfo != null) {
                        val code = loginInfo.code
                        AntsLog.i("TAG", "code：$code")
                        // TextUtils.equals handles a null code, which then falls through to the
                        // generic failure toast.
                        if (TextUtils.equals(code, "20000")) {
                            setUserData(loginInfo)
                        } else if (TextUtils.equals(
                                code,
                                "40111"
                            ) || TextUtils.equals(code, "40120")
                        ) {
                            helper!!.showToast(resources.getString(R.string.account_err_verifyCode))
                        } else if (TextUtils.equals(
                                code,
                                "20213"
                            )
                        ) {
                            helper!!.showToast(getString(R.string.account_login_failed_hint2))
                        } else if (TextUtils.equals(code, "20264")) {
                            helper!!.showToast(resources.getString(R.string.account_phone_login_sms_limit))
                        } else if (TextUtils.equals(
                                code,
                                "20315"
                            )
                        ) {
                            //输入手机号异常
                            val msg = getString(R.string.account_login_enter_UnableToAssociate)
                            val tvLeft = getString(R.string.system_skip)
                            val tvRight = getString(R.string.account_login_bindingphone_reset_input)
                            // Offers skip on the left and re-enter on the right, both handled in
                            // showDialog.
                            showDialog(msg, tvLeft, tvRight)
                        } else if (TextUtils.equals(
                                code,
                                "20314"
                            )
                        ) {
                            helper!!.showToast(resources.getString(R.string.account_have_bind_thrid_account))
                        } else if (TextUtils.equals(
                                code,
                                "20313"
                            )
                        ) {
                            helper!!.showToast(resources.getString(R.string.account_have_bind_yiaccount))
                        } else if (TextUtils.equals(
                                code,
                                "20303"
                            )
                        ) {
                            helper!!.showToast(resources.getString(R.string.account_fail_catch_wechat))
                        } else if (TextUtils.equals(
                                code,
                                "20304"
                            )
                        ) {
                            helper!!.showToast(getString(R.string.account_login_failed_hint3))
                        } else if (TextUtils.equals(
                                code,
                                "20305"
                            )
                        ) {
                            //手机号不可用
                            val msg = getString(R.string.account_login_enter_NumberNotAvailable)
                            val tvRight = getString(R.string.ok)
                            // The empty left text makes this a single-button dialog, whose button
                            // returns to phone input.
                            showDialog(msg, "", tvRight)
                        } else if (TextUtils.equals(
                                code,
                                "20306"
                            )
                        ) {
                            helper!!.showToast(getString(R.string.account_login_failed_hint4))
                        } else if (TextUtils.equals(
                                code,
                                "20311"
                            )
                        ) {
                            helper!!.showToast(getString(R.string.account_login_failed_hint5))
                        } else if (TextUtils.equals(
                                code,
                                "20309"
                            )
                        ) {
                            helper!!.showToast(getString(R.string.account_login_failed_hint6))
                        } else if (TextUtils.equals(
                                code,
                                "20310"
                            )
                        ) {
                            helper!!.showToast(getString(R.string.account_login_failed_hint7))
                        } else if (TextUtils.equals(
                                code,
                                "20318"
                            )
                        ) {
                            helper!!.showToast(getString(R.string.account_login_failed_hint8))
                        } else {
                            helper!!.showToast(getString(R.string.account_login_failed))
                        }
                    }
                }

                // Only the spinner is hidden on failure.
                override fun onYiFailure(statusCode: Int, responseString: String?) {
                    dismissLoading()
                }
            })
    }

    /**
     * Reads both fields whatever changed: with an empty phone the send button is disabled, and
     * with any code text the bind button is enabled.
     */
    override fun afterTextChanged(s: Editable?) {
        tvSendVerifyCode.isEnabled = !TextUtils.isEmpty(etPhone.editableText.toString())
        ivBindPhone.isEnabled = !TextUtils.isEmpty(etVerifyCode.editableText.toString())
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    /**
     * From code entry, back returns to phone input instead of closing the activity.
     */
    override fun onBackPressed() {
        if (isBindPhoneView) showInputPhoneView() else super.onBackPressed()
    }

    override fun onClick(v: View) {
        // Lets the base activity handle the click first, then dispatches by view id.
        super.onClick(v)
        when (v.id) {
            R.id.tvSendVerifyCode -> {//发送验证码
                // Clicks that ClickFilter.isAllowed() rejects are dropped.
                if (!ClickFilter.isAllowed()) return
                // The typed number is checked before any request; an invalid one only gets the
                // format toast.
                if (ValidatorUtil.isValidPhone(etPhone.editableText.toString())) {
                    doGetSmsValidationCode(etPhone.editableText.toString(), "", "1")
                } else {
                    helper!!.showToast(getString(R.string.yi_user_error_mobile_format))
                }
            }
            R.id.ivBindPhone -> {//绑定手机号
                if (!ClickFilter.isAllowed()) return
                // Trimming means a whitespace-only code is rejected, even though afterTextChanged
                // enabled the button for it.
                val verifyCode = etVerifyCode.text.toString().trim()
                if (TextUtils.isEmpty(verifyCode)) {
                    helper!!.showToast(getString(R.string.yi_user_error_validation_code_empty))
                    return
                }
                // Chooses WeChat login or direct binding by whether a refresh token came with the
                // intent; both use the phone stored at the switch.
                if (!TextUtils.isEmpty(authRefreshToken)) {
                    weChatLogin("1", authRefreshToken, phone, verifyCode)
                } else bindPhone(phone, verifyCode)
            }
            R.id.tvResentCode -> {//重新发送验证码
                if (!ClickFilter.isAllowed()) return
                // A resend uses the stored phone, since the input field is hidden in this mode.
                doGetSmsValidationCode(phone, "", "1")
            }
            else -> {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_phone)
        // The extra is null when absent, which selects the bindPhone path later.
        authRefreshToken = intent.getStringExtra("auth_refresh_token")
        setTitle(getString(R.string.account_login_bind_phone))
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops later ticks from updating views after destruction.
        if (timer != null) timer!!.cancel()
    }

    /**
     * Sends the toolbar icon through onBackPressed so it also steps back from code entry.
     */
    override fun onNavigationIconClick(v: View?) {
        onBackPressed()
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

}
