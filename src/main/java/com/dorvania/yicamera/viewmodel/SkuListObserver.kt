/*
 * Handles the product list from BillingManager.querySkuList by collecting each product's payment
 * ids, tagging them with that product's auto flag, and passing the collected list to
 * queryGoogleSku.
 */
package com.dorvania.yicamera.viewmodel

import com.syvolin.base.bean.CommonObserver
import com.syvolin.base.common.AppLog
import com.syvolin.cloud.google_billing.BillingManager
import com.syvolin.cloud.google_billing.bean.SkuListInfo

class SkuListObserver : CommonObserver<SkuListInfo>() {

    override fun onNext(t: SkuListInfo) {
        if (t.productsDtos != null && t.productsDtos.isNotEmpty()) {
            val list = ArrayList<SkuListInfo.PaymentProductIdsBean>()
            for (bean in t.productsDtos) {
                // Null products and products without payment ids are skipped; if none remain, no
                // Google query is made.
                if (bean?.paymentProductIds == null) {
                    continue
                }

                bean.paymentProductIds.setType(bean.isAutoFlag)
                AppLog.log(
                    "first google id " + bean.paymentProductIds!!.googlePlayId
                )
                list.add(bean.paymentProductIds!!)
            }

            if (!list.isNullOrEmpty()) {
                // The result is not observed here; subscribe() only starts the query.
                BillingManager.instance.queryGoogleSku(list).subscribe()
            }
        }
    }

    override fun onError(e: Throwable) {
        super.onError(e)
    }
}
