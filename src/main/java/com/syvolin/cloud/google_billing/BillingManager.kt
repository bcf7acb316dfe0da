/*
 * Runs Google Play purchases: it gets the product list from the backend, asks Play for matching
 * SkuDetails through BillingClientLifecycle, turns them into price records, starts the purchase
 * flow and sends finished purchases to the backend for acknowledgement. launchBillingFlow stores
 * the order JSON and callback. The purchase-update observer from setOnPurchaseUpdateEvent reads
 * them later and calls startGooglePlayAck. inject must run before the injected fields are used,
 * and init before billingClientLifecycle is used. Purchases waiting for acknowledgement are saved
 * in BillingDbManager by token and deleted once the backend accepts them, so startSupplementary
 * can retry the rest.
 */
package com.syvolin.cloud.google_billing

import android.app.Activity
import android.app.Application
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.SkuDetails
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.syvolin.base.bean.CommonObserver
import com.syvolin.base.bean.IYiStatistic
import com.syvolin.base.common.AppLog
import com.syvolin.base.http.RetrofitUtil
import com.syvolin.base.ui.BaseActivity
import com.dorvania.yicamera.listener.SimpleDialogClickListener
import com.syvolin.base.ui.SimpleDialogFragment
import com.syvolin.cloud.R
import com.syvolin.cloud.google_billing.bean.GooglePriceInfo
import com.syvolin.cloud.google_billing.bean.OrderInfo
import com.syvolin.cloud.google_billing.bean.SkuListInfo
import com.syvolin.cloud.google_billing.db.BillingData
import com.syvolin.cloud.google_billing.db.BillingDbManager
import com.syvolin.cloud.google_billing.http.BillingService
import com.syvolin.cloud.google_billing.sdk.BillingClientLifecycle
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.regex.Matcher
import java.util.regex.Pattern
import javax.inject.Inject
import wendu.dsbridge.CompletionHandler

/**
 * Used through the shared instance, so channel, skuList, orderString and the callback are shared
 * by every caller.
 */
class BillingManager {

    @Inject
    lateinit var billingService: BillingService

    /**
     * Product IDs last sent to Play; queryAllSkuDetails reuses them when the cache is empty, so
     * the backend is not asked again.
     */
    private var skuList: ArrayList<SkuListInfo.PaymentProductIdsBean> = arrayListOf()

    @Inject
    lateinit var yiStatistic: IYiStatistic

    private lateinit var billingClientLifecycle: BillingClientLifecycle
    /**
     * Callback stored by launchBillingFlow and handed to startGooglePlayAck when the matching
     * purchase arrives.
     */
    private var billingMethod: CompletionHandler<String>? = null
    /**
     * Empty until querySkuList runs; queryAllSkuDetails uses it when it must fetch the product
     * list itself.
     */
    private var channel = ""
    /**
     * Raw order JSON from the last launchBillingFlow, parsed again on every purchase update to
     * find the ordered productID; a new launch replaces it, so only one order is matched at a
     * time.
     */
    private var orderString = ""

    companion object {

        const val V8_GOOGLE_ORDER_HAS_BEEN_ACKNOWLEDGED = 60311 //谷歌订单已经被全清了
        const val V8_GOOGLE_ORDER_HAS_BEEN_CANCELLED = 60312 //谷歌订单已经被回滚了
        /**
         * Exposed as a plain static field so Java callers can read BillingManager.instance.
         */
        @JvmField
        val instance = SingletonHolder.holder
    }

    /**
     * Holds the single instance the class creates for itself.
     */
    private object SingletonHolder {
        val holder = BillingManager()
    }

    /**
     * 获取谷歌相关商品的包名等信息
     */
    fun querySkuList(channel: String): Observable<SkuListInfo> {
        // Saved before the request so later product-list refetches use the same channel.
        this.channel = channel
        return billingService.getSkuList(channel)
            .observeOn(Schedulers.io())
            .map { result -> result }
    }

    /**
     * 向google Play请求该APP具有的所有商品
     */
    fun queryGoogleSku(skuList: ArrayList<SkuListInfo.PaymentProductIdsBean>): Observable<List<SkuDetails>> {
        // Replaces the remembered list even if the Play query later fails.
        this.skuList = skuList
        return billingClientLifecycle.querySkuList(skuList)
    }

    /**
     * Entries with an empty price are skipped; country and language codes are left empty. Example:
     * price "$4.99" gives currencySymbol "$" and price "4.99".
     */
    private fun skuDetailToPriceInfo(source: List<SkuDetails>?): List<GooglePriceInfo> {
        val result: ArrayList<GooglePriceInfo> = ArrayList()
        source?.let {
            source.forEach { skuDetail ->
                if (!TextUtils.isEmpty(skuDetail.price)) {
                    val info = GooglePriceInfo()
                    info.countryCode = ""
                    info.currencyCode = skuDetail.priceCurrencyCode
                    info.currencySymbol = subString(skuDetail.price)
                    info.price = skuDetail.price?.replace(info.currencySymbol, "")
                    info.languageCode = ""
                    info.tripartiteProductIdentifier = skuDetail.sku
                    result.add(info)
                }
            }
        }

        return result
    }

    /**
     * Finds the currency symbol by removing every dot and then every run of digits. The pattern
     * \d* also matches empty strings between characters, and those empty matches are skipped.
     * Example: "€12.50" becomes "€1250", the match "1250" is removed, and "€" is returned.
     */
    private fun subString(initStr: String): String {
        val price = initStr.replace(".", "")
        val p: Pattern = Pattern.compile("\\d*")
        val m: Matcher = p.matcher(price)
        var priceStr = price
        while (m.find()) {
            if ("" != m.group()) {
                priceStr = priceStr.replace(m.group(), "")
            }
        }
        return priceStr
    }

    /**
     * 查询所有价格信息
     */
    private fun queryAllSkuDetails(): Observable<List<SkuDetails>> {
        // Tries three sources in order: the cache, a Play query with the remembered skuList, or
        // the backend product list followed by a Play query. It emits only non-empty lists and
        // never calls onComplete or onError, so a subscriber gets nothing when every source comes
        // back empty.
        return Observable.create { skuInfo ->
            var skuDetails: List<SkuDetails>? = billingClientLifecycle.skuListFromCache
            if (!skuDetails.isNullOrEmpty()) {
                skuInfo.onNext(skuDetails!!)
            } else {
                if (skuList.isNotEmpty()) {
                    // The query's own value is ignored; after the query emits, the cache is read
                    // again and emitted.
                    queryGoogleSku(skuList).subscribe {
                        skuDetails = billingClientLifecycle.skuListFromCache
                        skuDetails?.let {
                            if (it.isNotEmpty()) {
                                skuInfo.onNext(it)
                            }
                        }
                    }
                } else {
                    // No remembered IDs, so the product list for the stored channel is fetched
                    // first.
                    querySkuList(channel)
                        .observeOn(Schedulers.io())
                        .subscribe(object : CommonObserver<SkuListInfo>() {
                            override fun onNext(t: SkuListInfo) {
                                // An empty product list, or products without paymentProductIds,
                                // ends here with nothing emitted.
                                if (t.productsDtos.isNullOrEmpty()) {
                                    return
                                }
                                val skuList = arrayListOf<SkuListInfo.PaymentProductIdsBean>()
                                t.productsDtos?.forEach {
                                    it?.paymentProductIds?.let { paymentProductIdsBean ->
                                        skuList.add(paymentProductIdsBean)
                                    }
                                }

                                if (skuList.isEmpty()) {
                                    return
                                }
                                // Remembered so later lookups can go straight to Play.
                                this@BillingManager.skuList = skuList
                                queryGoogleSku(this@BillingManager.skuList).subscribe {
                                    skuDetails =
                                            billingClientLifecycle.skuListFromCache
                                    skuDetails?.let {
                                        if (it.isNotEmpty()) {
                                            skuInfo.onNext(it)
                                        }
                                    }
                                }
                            }

                            // Errors go only to CommonObserver's handling; the outer observable
                            // gets no error.
                            override fun onError(e: Throwable) {
                                super.onError(e)
                            }
                        })

                }
            }
        }
    }

    /**
     * 查询所有价格信息
     */
    fun queryPriceInfo(): Observable<List<GooglePriceInfo>> {
        // Emits one list of price records for each list queryAllSkuDetails emits.
        return Observable.create { googlePrices ->
            queryAllSkuDetails().subscribe { skus ->
                if (skus.isNullOrEmpty()) {
                    googlePrices.onNext(emptyList())
                } else {
                    googlePrices.onNext(skuDetailToPriceInfo(skus))
                }
            }
        }
    }

    /**
     * 查询指定产品的OriginalJson
     */
    fun querySkuOriginalJsonInfo(skuId: String): Observable<String> {
        // Emits the original JSON of the first SkuDetails whose sku equals skuId.
        return Observable.create { googlePrices ->
            querySkuDetails(skuId).subscribe { skus ->
                run {
                    if (skus == null) {
                        googlePrices.onNext("")
                    } else {
                        googlePrices.onNext(skus.originalJson)
                    }
                }
            }
        }
    }


    /**
     * 查询指定产品的详情
     */
    fun querySkuDetails(skuId: String): Observable<SkuDetails> {
        // Emits the first SkuDetails whose sku equals skuId and stops searching; nothing is
        // emitted when no sku matches.
        return Observable.create { skuInfo ->
            queryAllSkuDetails().subscribe { skus ->
                if (!skus.isNullOrEmpty()) {
                    for (sku in skus) {
                        if (sku?.sku == skuId) {
                            skuInfo.onNext(sku)
                            break
                        }
                    }
                }
            }
        }
    }


    /**
     * 从本地缓存查询指定产品的OriginalJson
     */
    fun querySkuOriginalJsonInfoFormLocal(skuId: String): String {
        // Reads only the cache and makes no query. The match is passed through Gson.toJson, so the
        // JSON comes back as a quoted and escaped string literal; "" means an empty cache or no
        // match.
        val skuDetails: List<SkuDetails>? = billingClientLifecycle.skuListFromCache
        if (skuDetails.isNullOrEmpty()) {
            return ""
        }
        for (sku in skuDetails) {
            if (sku.sku == skuId) {
                return Gson().toJson(sku.originalJson)
            }
        }
        return ""
    }

    /**
     * 从本地缓存查询谷歌products和prices
     */
    fun queryPriceInfoFromLocal(): String {
        // Starts a lookup without waiting for it; the value returned comes from the cache as it is
        // now, so an early call can return "[]" while later calls see the filled cache.
        queryAllSkuDetails().observeOn(Schedulers.io()).subscribe()
        val skuDetails: List<SkuDetails>? = billingClientLifecycle.skuListFromCache
        if (skuDetails.isNullOrEmpty()) {
            return "[]"
        }
        return Gson().toJson(skuDetailToPriceInfo(skuDetails))
    }

    //补单
    fun startSupplementary(userId: String) {
        // Retries every purchase stored for this user with isFromPurchase false, so no loading
        // dialog or callback is involved; each success deletes its row.
        val list = BillingDbManager.instance.getBillings(userId)
        list?.forEach {
            it?.let {
                startGooglePlayAck(null, it.orderCode, it.productID, it.packageName, it.token, false, null)
            }
        }
        // Purchases reported by Play come back through the observer set up in init.
        billingClientLifecycle.queryPurchases()
    }

    fun inject() {
        // Fills billingService and yiStatistic; using them before this throws, because they are
        // lateinit.
        BillingModuleManager.billingComponent.inject(this)
    }

    /**
     * When Play is not ready, the activity must be a BaseActivity for the dialog cast; both dialog
     * buttons do nothing, so the dialog only informs the user.
     */
    fun launchBillingFlow(activity: Activity, order: String, callback: CompletionHandler<String>) {
        try {
            if (!billingClientLifecycle.googleReady()) {
                (activity as BaseActivity).helper.showMessageDialog(
                    R.string.google_tip, R.string.system_confirm,
                    object : SimpleDialogClickListener {
                        override fun onDialogRightBtnClick(dialog: SimpleDialogFragment?) {

                        }

                        override fun onDialogLeftBtnClick(dialog: SimpleDialogFragment?) {

                        }
                    }
                )
                return
            }
            val orderInfo = Gson().fromJson(order, OrderInfo::class.java)
            // Gson gives null for an empty string; then no flow starts and the callback is never
            // called.
            if (orderInfo == null) {
                return
            }
            // Stored before the flow starts, so the purchase-update observer can match the result
            // to this order.
            orderString = order
            this.billingMethod = callback
            // The flow starts only after the SKU details are found; if no SKU matches, nothing is
            // launched.
            querySkuDetails(orderInfo.productID).subscribe { skuInfo ->
                if (skuInfo == null) {
                    return@subscribe
                }
                val flowParams =
                    BillingFlowParams.newBuilder()
                        .setSkuDetails(skuInfo).build()
                billingClientLifecycle.launchBillingFlow(activity, flowParams)
            }
        } catch (e: Exception) {
            // Any failure, such as a bad cast or bad JSON, is printed and swallowed, and the
            // callback is not called.
            e.printStackTrace()
        }

    }

    fun init(application: Application) {
        // Must run before every other method here that uses billingClientLifecycle; only
        // setOnPurchaseUpdateEvent checks for that.
        billingClientLifecycle = BillingClientLifecycle.getInstance(application)
        // The observer is never removed. For each purchase where l() returns false, a
        // googleSupplementary event is reported; nothing is acknowledged here.
        billingClientLifecycle.purchases.observeForever {

            for (purchase in it) {
                if (!purchase.l()) {//未处理单
                    val products = StringBuilder()
                    // SKUs are joined with a trailing comma, for example "a,b,".
                    purchase.skus.forEach {products.append(it).append(",")}

                    yiStatistic.builder(application)
                        .event("googleSupplementary")
                        .param("orderId", purchase.orderId)
                        .param("packageName", purchase.packageName)
                        .param("purchaseToken", purchase.purchaseToken)
                        .param("purchaseState", purchase.purchaseState.toString())
                        .param("sku", products.toString())
                        .param("purchaseTime", purchase.purchaseTime.toString())
                        .param("originalJson", purchase.originalJson)
                        .setRealTime(true)
                        .report()
                }
            }
        }
    }

    fun registerObserver(activity: AppCompatActivity) {
        // Ties the billing client to this activity's lifecycle; unregisterObserver must be given
        // the same activity.
        activity.lifecycle.addObserver(billingClientLifecycle)
    }

    fun unregisterObserver(activity: AppCompatActivity) {
        activity.lifecycle.removeObserver(billingClientLifecycle)
    }


    fun setOnPurchaseUpdateEvent(activity: BaseActivity, userId: String) {
        // Logs and returns instead of throwing when init has not run yet.
        if (!this::billingClientLifecycle.isInitialized) {
            AppLog.logger.debug("not init")
            return
        }
        billingClientLifecycle.purchaseUpdateEvent?.observe(
            activity,
            Observer { purchaseResponse ->
                purchaseResponse?.let {
                    try {
                        AppLog.logger.debug("PurchaseUpdateEvent $it")

                        // Code 0: the ordered productID is looked up in each purchase for which
                        // l() returns false. Code 5: the callback gets "0". Other codes are
                        // ignored, and exceptions inside are swallowed.
                        if (it.responseCode == 0) {
                            // With no earlier launchBillingFlow, orderString is empty, the parse
                            // gives null, and the event is dropped.
                            val orderInfo = Gson().fromJson(orderString, OrderInfo::class.java)
                            if (orderInfo == null) {
                                return@Observer
                            }
                            purchases@ for (purchase in it.purchases) {
                                if (!purchase.l()) {
                                    if (purchase.skus == null || purchase.skus.isEmpty()) {
                                        continue
                                    }
                                    for (s in purchase.skus) {
                                        if (s == null || s != orderInfo.productID) {
                                            continue
                                        }
                                        // The row is saved before the acknowledgement, so a failed
                                        // acknowledgement can be retried by startSupplementary.
                                        val billingData = BillingData()
                                        billingData.userId = userId
                                        billingData.token = purchase.purchaseToken
                                        // token and purchaseToken hold the same value;
                                        // deleteByToken later removes the row by it.
                                        billingData.purchaseToken = purchase.purchaseToken
                                        billingData.packageName = purchase.packageName
                                        billingData.purchaseTime = purchase.purchaseTime
                                        billingData.orderCode = orderInfo.orderCode
                                        billingData.productID = orderInfo.productID
                                        BillingDbManager.instance.insert(billingData)
                                        activity.showLoading()
                                        startGooglePlayAck(
                                            activity,
                                            orderInfo.orderCode,
                                            orderInfo.productID,
                                            purchase.packageName,
                                            purchase.purchaseToken,
                                            true,
                                            billingMethod
                                        )
                                        // Only the first matching purchase in an event is
                                        // acknowledged.
                                        break@purchases
                                    }
                                }
                            }
                        } else if (it.responseCode == 5) {
                            billingMethod?.a("0")
                        }
                    } catch (e: Exception) {
                    }
                }
            })
    }

    /**
     *isFromPurchase 是否从购买事件调用过来（否则就是补单调用过来）
     */
    fun startGooglePlayAck(
        activity: BaseActivity?, orderCode: String, productID: String,
        packageName: String, purchaseToken: String, isFromPurchase: Boolean,
        billingMethod: CompletionHandler<String>?
    ) {
        // Reports googleAck, then posts the purchase to the backend and handles the result on the
        // main thread. With isFromPurchase true, the loading dialog is closed and the callback
        // gets the result; a supplementary call leaves the UI and callback alone.
        AppLog.logger.debug("startGooglePlayAck")
        yiStatistic
            .builder(activity)
            .event("googleAck")
            .param("orderCode", orderCode)
            .param("productID", productID)
            .param("purchaseToken", purchaseToken)
            .param("isFromPurchase", isFromPurchase.toString())
            .setRealTime(true).report()
        billingService.googlePlayAck(orderCode, productID, packageName, purchaseToken)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CommonObserver<JsonElement>() {
                override fun onNext(t: JsonElement) {

                    AppLog.logger.debug("google ack success $t")
                    if (isFromPurchase) {
                        activity?.dismissLoading()
                        billingMethod?.a(t.toString())
                    }
                    //把本地数据删除token对应成功了的订单
                    BillingDbManager.instance.deleteByToken(purchaseToken)

                    // The stored row is deleted before the success event is reported, so a failure
                    // while reporting does not bring the order back.
                    yiStatistic
                        .builder(activity)
                        .event("googleAckSuccess")
                        .param("msg", t.toString())
                        .param("orderCode", orderCode)
                        .param("productID", productID)
                        .param("purchaseToken", purchaseToken)
                        .param("isFromPurchase", isFromPurchase.toString())
                        .setRealTime(true)
                        .report()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    AppLog.logger.debug("google ack failed ")

                    // A failed purchase acknowledgement gives the caller "0"; the stored row stays
                    // for the next startSupplementary.
                    if (isFromPurchase) {
                        activity?.dismissLoading()
                        billingMethod?.a("0")
                    }

                    yiStatistic
                        .builder(activity)
                        .event("googleAckFail")
                        .param("msg", e.toString())
                        .param("orderCode", orderCode)
                        .param("productID", productID)
                        .param("purchaseToken", purchaseToken)
                        .param("isFromPurchase", isFromPurchase.toString())
                        .setRealTime(true)
                        .report()

                    //订单已被确认或已被取消时，删除本地对应的token数据
                    if (e is RetrofitUtil.APIException) {
                        // Only these two backend codes delete the row; any other failure keeps it
                        // to be retried.
                        if (e.code == V8_GOOGLE_ORDER_HAS_BEEN_ACKNOWLEDGED
                            || e.code == V8_GOOGLE_ORDER_HAS_BEEN_CANCELLED
                        ) {
                            BillingDbManager.instance.deleteByToken(purchaseToken)
                        }
                    }
                }
            })
    }
}
