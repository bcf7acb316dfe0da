/*
 * Links the user's account to an Alexa skill and shows whether it is linked. Tapping connect uses
 * the stored appUrl and lwaUrl, or fetches them with getEchoInfo, then opens the Alexa app or
 * AlexaWebViewActivity. The redirect comes back through onNewIntent, onActivityResult or the
 * launching intent's data. dealData pulls code and state from it, activationSkill enables the
 * skill, and getAccountStatus updates isConnect and redraws through dealUi. The fields info,
 * isConnect and isLoginBack are shared by these callbacks, and dealUi reads them to pick the texts
 * and the one visible button.
 */
package com.dorvania.yicamera.activity.alexa

import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorvania.yicamera.R
import com.dorvania.yicamera.bean.EchoInfo
import com.dorvania.yicamera.http.okhttp.CloudApi
import com.dorvania.yicamera.http.okhttp.HttpObserver
import com.uber.autodispose.AutoDispose
import com.syvolin.base.http.okhttp.exception.OkHttpException
import com.syvolin.base.ui.SimpleBarRootActivity
import com.syvolin.log.AntsLog
import org.json.JSONObject

/**
 * Screen for one account's link to the skill; the three button fields stay null until initView
 * runs.
 */
class AmazonAlexaActivity : SimpleBarRootActivity(), View.OnClickListener {
    private var tv_disconnect: TextView? = null
    private var tv_connect: TextView? = null
    private var tv_connect_finish: TextView? = null
    private var alexa_echo_01: TextView? = null
    // 定义Info对象存放后台返回的参数信息
    private var info = EchoInfo()
    /**
     * Set only from the "IS_CONNECT" extra or from a status response.
     */
    private var isConnect: Boolean = false// 是否连接了Alexa
    /**
     * Matters only while connected: true shows the finish button, false shows the disconnect
     * button.
     */
    private var isLoginBack = true// 是否在登录后返回界面

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "Alexa"
        setContentView(R.layout.activity_amazon_alexa)
        isLoginBack = intent.getBooleanExtra("IS_LOGIN", true)
        if (intent.getSerializableExtra("INFO") != null) {
            info = intent.getSerializableExtra("INFO") as EchoInfo
        }
        // An empty appUrl means the activity was started by the redirect link, so intent.data is
        // parsed; otherwise the caller's "IS_CONNECT" extra is trusted until the status query
        // answers.
        if (TextUtils.isEmpty(info.appUrl)) {
            if (intent.data != null) {
                val url = intent.data.toString()
                //deal with code
                isLoginBack = true // 通过lwaUrl登录返回
                dealData(url)
            }
        } else {
            isConnect = intent.getBooleanExtra("IS_CONNECT", false)
            // Runs before initView, so the null button fields are skipped here; initView calls
            // dealUi again once they are bound.
            dealUi()
        }
        AntsLog.e(TAG, "isConnect$isConnect")
        initView()
    }

    /**
     * A redirect delivered to this running instance arrives here instead of onCreate, carrying the
     * same code and state query as the launch intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        //接收回调链接中的code和state,然后激活skill
        intent?.let {
            if (it.data != null) {
                val url = it.data.toString()
                showLoading()
                //deal with code
                dealData(url)
            }
        }
    }

    /**
     * 每次回到界面时查询账号与该Skill的连接状态
     */
    override fun onResume() {
        super.onResume()
        // Queried on every resume, including the first one after onCreate, so the screen follows
        // the server's link state after returning from the Alexa app or the web page.
        getAccountStatus()
    }
    /**
     * 激活该Skill
     */
    private fun activationSkill(authorizationCode: String, state: String) {
        var code = authorizationCode
        //如果手机没有安装AlexaApp,激活skill时授权码需要加上前缀"LWA-"
        //如果手机安装了AlexaApp,则直接使用该code
        if (!AlexaAppChecker.isAlexaAppInstalled(this)) {
            // Example: authorization code "abc" is sent as "LWA-abc" when the Alexa app is absent.
            code = "LWA-" + authorizationCode
        }
        AntsLog.e(TAG, "accountActivationSkill authorizationCode:" + authorizationCode)
        // The subscription is bound to scopeProvider through AutoDispose, so callbacks are dropped
        // when that scope ends.
        CloudApi.enableSkill(code, state).`as`(AutoDispose.autoDisposable<JSONObject>(scopeProvider)).subscribe(object : HttpObserver<JSONObject>() {
            override fun onFailure(e: OkHttpException?) {
                // After a failed activation the real link state is re-read, so the UI does not
                // keep a stale value.
                getAccountStatus()
                dismissLoading()
                AntsLog.e(TAG, "accountActivationSkill error:" + e?.ecode)
            }

            override fun onSuccess(response: JSONObject?) {
                AntsLog.e(TAG, "accountActivationSkill success:" + response?.toString())
                // getString throws if "code" is absent, and only "20000" counts as success. On any
                // other code nothing here dismisses the loading indicator; the status query of
                // onResume does.
                if (TextUtils.equals(response?.getString("code"), "20000"))
                //激活成功后刷新连接状态
                    getAccountStatus()
            }
        })
    }

    /**
     * 检查uri传过来的参数信息
     *
     * @param url 重定向到AmazonAlexaActivity时的参数
     */
    private fun dealData(url: String) {
        showLoading()
        AntsLog.e(TAG, "AmazonAlexaActivity:$url")
        // A url without a "?" query part is not parsed and no activation starts.
        if (!TextUtils.isEmpty(url) && url.split("?").size > 1) {
            isLoginBack = true // 通过lwaUrl登录返回
            var code = ""
            var state = ""
            //取出参数
            val params = url.split("?")[1].split("&")
            for (param in params) {
                if (param.startsWith("code")) {
                    if (param.split("=").size > 1) {
                        code = param.split("=")[1]
                    }
                }

                if (param.startsWith("state")) {
                    if (param.split("=").size > 1) {
                        state = param.split("=")[1]
                    }
                }
            }
            AntsLog.e(TAG, "code:$code")
            AntsLog.e(TAG, "state:$state")
            // 激活该Skill
            activationSkill(code, state)
        }
    }

    /**
     * 解除skill
     */
    private fun skillDisable() {
        // No loading indicator is shown for the unlink request; a success with code "20000"
        // refreshes the status, and a failure is only logged.
        CloudApi.disableSkill().`as`(AutoDispose.autoDisposable<JSONObject>(scopeProvider)).subscribe(object : HttpObserver<JSONObject>() {
            override fun onFailure(e: OkHttpException?) {
                AntsLog.e(TAG, "cancelUnlinkSkill error:" + e?.ecode)
            }

            override fun onSuccess(response: JSONObject?) {
                AntsLog.e(TAG, "cancelUnlinkSkill:" + response?.toString())
                if (TextUtils.equals(response?.getString("code"), "20000")) {
                    getAccountStatus()
                }
            }
        })
    }

    /**
     * 处理页面UI显示
     */
    private fun dealUi() {
        //动态处理文字显示
        if (isConnect) {
            findView<ImageView>(R.id.iv_small_icon).visibility = View.VISIBLE
            (findView<TextView>(R.id.connect_kam)).text = getString(R.string.alexa_is_connected)
            findView<TextView>(R.id.alexa_examp).text = getString(R.string.alexa_tip2)
            alexa_echo_01?.text = getString(R.string.alexa_unconnect_notice)
        } else {
            findView<ImageView>(R.id.iv_small_icon).visibility = View.GONE
            (findView<TextView>(R.id.connect_kam)).text = getString(R.string.connect_alexa)
            findView<TextView>(R.id.alexa_examp).text = getString(R.string.alexa_tip2)
            alexa_echo_01?.text = getString(R.string.alexa_tip1)
        }
        // Exactly one button is visible: connect when not linked, finish when linked after a login
        // redirect, and disconnect when linked otherwise.
        if (!isConnect) {
            tv_connect?.visibility = View.VISIBLE
            tv_connect_finish?.visibility = View.GONE
            tv_disconnect?.visibility = View.GONE
        } else {
            if (isLoginBack) {
                tv_connect?.visibility = View.GONE
                tv_connect_finish?.visibility = View.VISIBLE
                tv_disconnect?.visibility = View.GONE
            } else {
                tv_connect?.visibility = View.GONE
                tv_connect_finish?.visibility = View.GONE
                tv_disconnect?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 查询账号与该Skill的连接状态
     */
    private fun getAccountStatus() {
        // Shared refresh path for resume, activation and unlink; it is also the step that
        // dismisses the loading indicator.
        CloudApi.getAccountStatus().`as`(AutoDispose.autoDisposable<JSONObject>(scopeProvider)).subscribe(object : HttpObserver<JSONObject>() {
            override fun onFailure(e: OkHttpException?) {
                dismissLoading()
                AntsLog.e(TAG, "queryAlexaAccountStatus error:" + e?.ecode)
            }

            override fun onSuccess(response: JSONObject?) {
                AntsLog.e(TAG, "queryAlexaAccountStatus:" + response?.toString())
                if (TextUtils.equals(response?.getString("code"), "20000")) {
                    val data = response?.getJSONObject("data")
                    val status = data?.getString("accountLinkStatus")  //NOT_LINKED为未连接
                    // Only the exact value "NOT_LINKED" counts as unlinked; any other status
                    // string is treated as connected.
                    isConnect = !TextUtils.equals(status, "NOT_LINKED")
                    dealUi()
                }
                // Reached for every parsed success response, even one whose code is not "20000".
                dismissLoading()
            }
        })
    }

    private fun getAppToAppIntent(appUrl: String): Intent {
        return Intent(Intent.ACTION_VIEW, Uri.parse(appUrl))
    }
    private fun openAlexaAppToAppUrl(alexaAppUrl: String, lwaFallbackUrl: String) {
        // 检查是否有Alexa app App；如果是这样，打开它
        if (AlexaAppChecker.isAlexaAppInstalled(this)) {
            //在AlexaApp中打开该链接
            AntsLog.e(TAG, "alexaAppUrl:$alexaAppUrl")
            val intent = getAppToAppIntent(alexaAppUrl)
            // The explicit class name sends the link straight to that activity in the Alexa app,
            // not to a chooser.
            intent.setClassName("com.amazon.dee.app", "com.amazon.dee.app.ui.main.MainActivity")
            startActivity(intent)
        } else {
            //如果没有安装AlexaApp就启动授权页面
            val data = Intent(this, AlexaWebViewActivity::class.java)
            data.putExtra("url", lwaFallbackUrl)
            // Request code 10 is the value onActivityResult checks for before it reads the
            // returned "url".
            startActivityForResult(data, 10)
            AntsLog.e(TAG, "lwaFallbackUrl:$lwaFallbackUrl")
        }
    }

    /**
     * 请求后台，获取AppUrl
     */
    private fun getEchoInfo() {
        CloudApi.getDeviceInfo().`as`(AutoDispose.autoDisposable<JSONObject>(scopeProvider)).subscribe(object : HttpObserver<JSONObject>() {
            override fun onFailure(e: OkHttpException?) {
                AntsLog.e(TAG, "getEchoInfo:" + e?.emsg)
            }

            override fun onSuccess(response: JSONObject?) {
                AntsLog.e(TAG, "getEchoInfo:" + response?.toString())
                if (TextUtils.equals(response?.getString("code"), "20000")) {
                    val data = response?.getJSONObject("data")
                    // Nothing opens unless appUrl is non-empty. The stored fields let later
                    // connect taps skip this request.
                    if (!TextUtils.isEmpty(data?.getString("appUrl"))) {
                        info.appUrl = data?.getString("appUrl")
                        info.skillId = data?.getString("skillId")
                        info.lwaUrl = data?.getString("lwaUrl")
                        //跳转界面
                        openAlexaAppToAppUrl(info.appUrl, info.lwaUrl)
                    }
                }
            }
        })
    }

    /**
     * 初始化View
     */
    private fun initView() {
        tv_disconnect = findView(R.id.tv_disconnect)
        tv_disconnect?.setOnClickListener(this)
        tv_connect = findView(R.id.tv_connect)
        tv_connect?.setOnClickListener(this)
        tv_connect_finish = findViewById(R.id.tv_connect_finish)
        tv_connect_finish?.setOnClickListener(this)
        alexa_echo_01 = findViewById(R.id.alexa_echo_01)
        // Giving the text paint a 1.2 stroke with FILL_AND_STROKE thickens the connect_kam heading
        // beyond normal weight.
        val paint = (findView<TextView>(R.id.connect_kam))?.paint //获得画笔(TextView)
        paint?.strokeWidth = 1.2f //设置线宽
        paint?.style = Paint.Style.FILL_AND_STROKE
        dealUi()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 授权页面返回的请求码和结果码均为10
        if (requestCode == 10 && resultCode == 10) {
            showLoading()
            // The "url" extra holds the redirect address with the code and state query that
            // dealData parses.
            val url = data?.getStringExtra("url") as String
            dealData(url)
            isLoginBack = true // 通过lwaUrl登录返回
            AntsLog.e(TAG, "login back url:$url")
        }
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.tv_disconnect) {
            //自定义弹出框
            val dialog = DisConnectAlexaDialog()
            // Unlinking happens only through confirm; cancel just closes the dialog.
            val listener = object : DisConnectAlexaDialog.ConfirmListener {
                override fun cancel() {
                    dialog.dismiss()
                }

                override fun confirm(right: String) {
                    dialog.dismiss()
                    skillDisable()
                }
            }
            dialog.setConfirmListener(listener)
            dialog.show(supportFragmentManager, "TAG")
        } else if (v?.id == R.id.tv_connect) {
            // Both urls must already be known; if either is empty, a fresh fetch runs and opens
            // the link on success.
            if (!TextUtils.isEmpty(info.appUrl) && !TextUtils.isEmpty(info.lwaUrl)) {
                openAlexaAppToAppUrl(info.appUrl, info.lwaUrl)
            } else {
                //向后台请求数据
                getEchoInfo()
            }
        } else if (v?.id == R.id.tv_connect_finish) {
            // The finish button only appears after a login redirect has produced a connected
            // state.
            finish()
        }
    }
    companion object {

        const val TAG = "AmazonAlexaActivity"
    }
}
