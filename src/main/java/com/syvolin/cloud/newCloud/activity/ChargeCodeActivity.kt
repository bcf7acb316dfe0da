/*
 * Screen where the user types a card password and redeems it. The confirm button is enabled only
 * at exactly 18 characters. Confirming calls CloudManager.chargeCard, observes on the main thread
 * and auto-disposes with the screen's scope. A usable card is passed with the incoming uid to the
 * confirmation screen, through an ARouter path for the YIHOME flavor or an explicit intent
 * otherwise, and this screen then finishes. Rejected cards and API errors are reported by toast or
 * inline tip, and the screen stays open for another try.
 */
package com.syvolin.cloud.newCloud.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.uber.autodispose.AutoDispose
import com.syvolin.base.bean.BaseObserver
import com.syvolin.base.common.AppLog
import com.syvolin.base.http.RetrofitUtil
import com.syvolin.base.ui.SimpleBarRootActivity
import com.syvolin.cloud.R
import com.syvolin.cloud.config.ParamsConst
import com.syvolin.cloud.newCloud.CloudEnvironment
import com.syvolin.cloud.newCloud.bean.ChargeCardInfo
import com.syvolin.cloud.newCloud.manager.CloudManager

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.cl_activity_charge_code.*

class ChargeCodeActivity : SimpleBarRootActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cl_activity_charge_code)
        setTitle(getString(R.string.cloud_card_input_title))
        etPassword.requestFocus()
        etPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // The clear icon appears once there is text. The confirm button follows the length on
            // every edit, so deleting one character from 18 disables it again.
            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    ivCancel.visibility = View.VISIBLE
                }
                tvConfirm.isEnabled = s.length == 18
            }
        })
        ivCancel.setOnClickListener {
            ivCancel.visibility = View.GONE
            etPassword.setText("")
        }
        tvConfirm.setOnClickListener {
            chargeCard()
        }
    }

    // Loading is shown before subscribing and dismissed as the first step of both onNext and
    // onError, so every outcome clears it.
    private fun chargeCard() {
        showLoading()
        val proxy = CloudManager.getInstance().chargeCard(etPassword.text.toString())
                .observeOn(AndroidSchedulers.mainThread()).`as`(AutoDispose.autoDisposable<JsonElement>(scopeProvider))
        proxy.subscribe(object : BaseObserver<JsonElement>() {
            override fun onNext(t: JsonElement) {
                dismissLoading()
                // A Gson JsonNull stringifies as "null", and that case is treated like a failed
                // request instead of being parsed.
                if ("null" != t.toString()) {
                    try {
                        val cardInfo = Gson().fromJson<ChargeCardInfo>(t, ChargeCardInfo::class.java)
                        if (cardInfo != null) {
                            // status is checked before used, so a card with status 1 and used 1
                            // shows the outdated message, not the used one.
                            if (cardInfo.status == 1) {
                                helper.showMessage(R.string.cloud_card_input_sub_invalid_outdate)
                            } else if (cardInfo.used == 1) {
                                helper.showMessage(R.string.cloud_card_input_sub_invalid_used)
                            } else {
                                val uid = intent.getStringExtra("uid")
                                AppLog.logger.debug("charge uid = $uid")
                                if (CloudEnvironment.getAppFlavor() == ParamsConst.YIHOME) {
                                    ARouter.getInstance().build("/system/charge_code_confirm")
                                            .withString("uid", uid)
                                            .withSerializable("cschargeinfo", cardInfo)
                                            .navigation()
                                } else {
                                    val intent = Intent(baseContext, ChargeCodeConfirmActivity::class.java)
                                    intent.putExtra("uid", uid)
                                    intent.putExtra("cschargeinfo", cardInfo)
                                    startActivity(intent)
                                }
                                // Finishes only after navigating, so going back from the
                                // confirmation screen skips this input page; every other branch
                                // keeps the page open.
                                finish()
                            }
                        } else {
                            helper.showMessage(R.string.network_failed_request)
                        }

                    } catch (e: Exception) {
                        // A Gson parse failure is caught and reported the same way as an empty
                        // response.
                        e.printStackTrace()
                        helper.showMessage(R.string.network_failed_request)
                    }

                } else {
                    helper.showMessage(R.string.network_failed_request)
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                dismissLoading()
                // Only an APIException with one of these four codes gets an inline red tip under
                // the input. Any other error, including non-API exceptions, falls back to the
                // generic failure toast.
                if (e is RetrofitUtil.APIException && e.code == 60044) {
                    tvTip.text = getString(R.string.cloud_card_input_sub_invalid_none)
                    tvTip.setTextColor(resources.getColor(R.color.tip_red))
                } else if (e is RetrofitUtil.APIException && e.code == 60009) {
                    tvTip.text = getString(R.string.cloud_card_input_sub_invalid_outdate)
                    tvTip.setTextColor(resources.getColor(R.color.tip_red))
                } else if (e is RetrofitUtil.APIException && e.code == 60407) {
                    tvTip.text = getString(R.string.cloud_card_input_sub_jinyong)
                    tvTip.setTextColor(resources.getColor(R.color.tip_red))
                } else if (e is RetrofitUtil.APIException && e.code == 60406) {
                    tvTip.text = getString(R.string.cloud_card_input_sub_invalid)
                    tvTip.setTextColor(resources.getColor(R.color.tip_red))
                } else {
                    helper.showMessage(R.string.network_failed_request)
                }
            }

        })
    }
}
