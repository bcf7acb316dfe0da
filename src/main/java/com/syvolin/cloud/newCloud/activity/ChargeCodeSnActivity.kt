/*
 * Redeems a card from a serial number in the CARD_SN extra and closes at once if none is passed.
 * The serial is first exchanged for the card password through the cloud helper's queryCardPassword
 * callback. On success, that password goes through the same CloudManager.chargeCard check as the
 * typed-password screen. Unlike that screen, no uid is forwarded, every outcome ends by finishing
 * this activity, and errors are shown only as toasts.
 */
package com.syvolin.cloud.newCloud.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.uber.autodispose.AutoDispose
import com.syvolin.base.http.RetrofitUtil
import com.syvolin.base.ui.SimpleBarRootActivity
import com.syvolin.cloud.R
import com.syvolin.cloud.config.ParamsConst
import com.syvolin.cloud.newCloud.CloudEnv
import com.syvolin.cloud.newCloud.CloudEnvironment
import com.syvolin.cloud.newCloud.bean.ChargeCardInfo
import com.syvolin.cloud.newCloud.manager.CloudManager
import com.syvolin.cloud.newCloud.util.ResultCallback

import io.reactivex.android.schedulers.AndroidSchedulers

import org.json.JSONObject

class ChargeCodeSnActivity : SimpleBarRootActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cl_activity_charge_code_sn)
        setTitle(getString(R.string.cloud_card_input_title))
        val cardSn = intent.getStringExtra("CARD_SN")
        // An empty or missing serial finishes without any network call.
        if(!TextUtils.isEmpty(cardSn)){
            chargeCardSn(cardSn)
        }else{
            finish()
        }
    }

    private fun chargeCardSn(sn: String) {
        showLoading()
        // The query result arrives through a plain callback rather than Rx, so unlike chargeCardPw
        // it is not tied to the AutoDispose scope.
        CloudEnv.AppConfig.getCloudHelper()?.queryCardPassword(sn, object : ResultCallback<JSONObject> {
            override fun onResult(result: JSONObject?) {
                if(result != null) {
                    val code = result.optInt("code")
                    val pw = result.optString("data")
                    // Only code 20000 with a non-empty password continues. The early return skips
                    // dismissLoading and finish, so loading stays up until chargeCardPw's
                    // subscriber dismisses it.
                    if (!TextUtils.isEmpty(pw) && code == 20000) {
                        chargeCardPw(pw)
                        return
                    } else if (code == 60044) {
                        helper.showMessage(R.string.cloud_card_input_sub_invalid_none)
                    } else if (code == 60009) {
                        helper.showMessage(R.string.cloud_card_input_sub_invalid_outdate)
                    } else if (code == 60407) {
                        helper.showMessage(R.string.cloud_card_input_sub_jinyong)
                    } else if (code == 60406) {
                        helper.showMessage(R.string.cloud_card_input_sub_invalid)
                    } else {
                        helper.showMessage(R.string.network_failed_request)
                    }
                }else{
                    helper.showMessage(R.string.network_failed_request)
                }
                dismissLoading()
                finish()
            }

            override fun onDone() {
                dismissLoading()
                helper.showMessage(R.string.network_failed_request)
                finish()
            }
        })
    }

    /**
     * Expects the loading indicator still shown from chargeCardSn; both the success and error
     * lambdas dismiss it first.
     */
    private fun chargeCardPw(pw: String) {
        CloudManager.getInstance()
                .chargeCard(pw)
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable<JsonElement>(scopeProvider))
                .subscribe({ t ->
                    dismissLoading()
                    // Null or JSON-null results count as a failed request, and a Gson parse
                    // exception is caught the same way.
                    if (t != null && "null" != t.toString()) {
                        try {
                            val cardInfo = Gson().fromJson<ChargeCardInfo>(t, ChargeCardInfo::class.java)
                            if (cardInfo != null) {
                                // As on the password screen, status 1 is checked before used 1, so
                                // a card with both shows the outdated message.
                                if (cardInfo.status == 1) {
                                    helper.showMessage(R.string.cloud_card_input_sub_invalid_outdate)
                                } else if (cardInfo.used == 1) {
                                    helper.showMessage(R.string.cloud_card_input_sub_invalid_used)
                                } else {
                                    // Only the card info is passed to the confirmation screen, by
                                    // ARouter path for the YIHOME flavor and by explicit intent
                                    // otherwise.
                                    if (CloudEnvironment.getAppFlavor() == ParamsConst.YIHOME) {
                                        ARouter.getInstance().build("/system/charge_code_confirm")
                                                .withSerializable("cschargeinfo", cardInfo)
                                                .navigation()
                                    } else {
                                        val intent = Intent(baseContext, ChargeCodeConfirmActivity::class.java)
                                        intent.putExtra("cschargeinfo", cardInfo)
                                        startActivity(intent)
                                    }
                                }
                            } else {
                                helper.showMessage(R.string.network_failed_request)
                            }

                        } catch (e: Exception) {
                            e.printStackTrace()
                            helper.showMessage(R.string.network_failed_request)
                        }
                    } else {
                        helper.showMessage(R.string.network_failed_request)
                    }
                    // Runs after every branch of the success lambda, including rejected cards and
                    // parse failures, so this screen never stays open after a result.
                    finish()
                }, { e ->
                    dismissLoading()
                    // The same four API codes as the password screen map to messages, shown here
                    // as toasts; anything else gives the generic failure before finishing.
                    if (e is RetrofitUtil.APIException && e.code == 60044) {
                        helper.showMessage(R.string.cloud_card_input_sub_invalid_none)
                    } else if (e is RetrofitUtil.APIException && e.code == 60009) {
                        helper.showMessage(R.string.cloud_card_input_sub_invalid_outdate)
                    } else if (e is RetrofitUtil.APIException && e.code == 60407) {
                        helper.showMessage(R.string.cloud_card_input_sub_jinyong)
                    } else if (e is RetrofitUtil.APIException && e.code == 60406) {
                        helper.showMessage(R.string.cloud_card_input_sub_invalid)
                    } else {
                        helper.showMessage(R.string.network_failed_request)
                    }
                    finish()
                })
    }

}
