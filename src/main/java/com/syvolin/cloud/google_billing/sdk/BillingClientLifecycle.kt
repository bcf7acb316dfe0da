package com.syvolin.cloud.google_billing.sdk

import android.app.Activity
import android.app.Application
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.syvolin.cloud.google_billing.bean.SkuListInfo
import io.reactivex.Observable

/**
 * The one connection to Google Play's store for the app: it connects when a screen that buys is
 * created, keeps the last product details it read, and hands out the purchases the store reports
 * (all of them in purchases, each purchase flow's outcome once in purchaseUpdateEvent).
 */
class BillingClientLifecycle private constructor(application: Application) : DefaultLifecycleObserver,
    PurchasesUpdatedListener, BillingClientStateListener {

    /** The outcome of one purchase flow: the store's response code and the purchases it made. */
    class PurchaseResponse(val responseCode: Int, val purchases: List<Purchase>)

    val purchases = MutableLiveData<List<Purchase>>()

    val purchaseUpdateEvent: SingleLiveEvent<PurchaseResponse>? = SingleLiveEvent()

    @Volatile
    var skuListFromCache: List<SkuDetails>? = null
        private set

    private val billingClient: BillingClient = BillingClient.newBuilder(application)
        .setListener(this)
        .enablePendingPurchases()
        .build()

    init {
        billingClient.startConnection(this)
    }

    fun googleReady(): Boolean = billingClient.isReady

    /**
     * Reads the details of the given products from the store (subscriptions and one-time products
     * alike) and keeps them as the cache.
     */
    fun querySkuList(skuList: ArrayList<SkuListInfo.PaymentProductIdsBean>): Observable<List<SkuDetails>> {
        return Observable.fromCallable {
            val ids = skuList.mapNotNull { it.googlePlayId }
            val details = billingClient.querySkuDetails(ids)
            skuListFromCache = details
            details
        }
    }

    fun queryPurchases() {
        if (billingClient.isReady) {
            purchases.postValue(billingClient.queryPurchases())
        }
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): Int {
        return billingClient.launchBillingFlow(activity, params).responseCode
    }

    override fun onCreate(owner: LifecycleOwner) {
        if (!billingClient.isReady) {
            billingClient.startConnection(this)
        }
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            queryPurchases()
        }
    }

    override fun onBillingServiceDisconnected() {
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        purchaseUpdateEvent?.postValue(PurchaseResponse(billingResult.responseCode, purchases ?: emptyList()))
        if (purchases != null) {
            this.purchases.postValue(purchases)
        }
    }

    companion object {
        @Volatile
        private var INSTANCE: BillingClientLifecycle? = null

        fun getInstance(application: Application): BillingClientLifecycle =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: BillingClientLifecycle(application).also { INSTANCE = it }
            }
    }
}
