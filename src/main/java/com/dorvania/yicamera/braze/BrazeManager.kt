/*
 * Connects the signed-in user's session to the Braze SDK through one shared instance.
 * registerBraze decides from the region and the device list whether Braze should run, then
 * configures the SDK, identifies the user by openID, registers the lifecycle listener and Firebase
 * token, and subscribes to content cards. Banner cards from that subscription become
 * BannerDetailInfo for the stored MainActivity's device list fragment. The registeredBraze flag
 * makes repeat registrations only refresh cards until unregisterBraze clears it.
 */
package com.dorvania.yicamera.braze

import android.app.Activity
import android.app.Application
import android.content.Context
import android.text.TextUtils
import com.dorvania.yicamera.AntsApplication
import com.dorvania.yicamera.R
import com.dorvania.yicamera.activity.MainActivity
import com.dorvania.yicamera.activity.SplashActivity
import com.dorvania.yicamera.base.UserManager
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.db.DevicesManager
import com.dorvania.yicamera.http.CloudApiClient
import com.dorvania.yicamera.http.JsonResponseHandler
import com.dorvania.yicamera.region.RegionConfig
import com.appboy.Appboy
import com.appboy.enums.CardType
import com.appboy.events.IEventSubscriber
import com.appboy.models.cards.BannerImageCard
import com.braze.Braze
import com.braze.BrazeActivityLifecycleCallbackListener
import com.braze.configuration.BrazeConfig
import com.braze.events.ContentCardsUpdatedEvent
import com.braze.models.outgoing.BrazeProperties
import com.braze.ui.inappmessage.BrazeInAppMessageManager
import com.google.firebase.iid.FirebaseInstanceId
import com.syvolin.base.bean.IDeviceInfo
import com.syvolin.base.common.AppLog
import com.syvolin.cloud.newCloud.bean.BannerDetailInfo
import com.syvolin.log.AntsLog
import java.math.BigDecimal
import java.util.ArrayList
import java.util.HashSet
import org.json.JSONObject

class BrazeManager {

    private val TAG = "BrazeManager"

    // boolean: is we are successfully registered for Braze
    private var registeredBraze = false

    /**
     * Stays null when the account or device checks in registerBrazeLifecycleCallbackListener fail;
     * unregisterBraze passes whatever is stored here to the application.
     */
    private var lifecycleCallbackListener: Application.ActivityLifecycleCallbacks? = null

    /**
     * Last activity passed to registerBraze; banners are delivered only when it is a MainActivity,
     * and unregisterBraze reaches the application through it.
     */
    private var activity: Activity? = null

    /**
     * Application context taken from that activity; it stays null until the first registerBraze,
     * and methods reading it with !! depend on that order.
     */
    private var context: Context? = null

    /**
     * Clearing the flag makes the next registerBraze run full configuration again; the content
     * card subscription is left in place and is removed separately by unregisterContentCard.
     */
    fun unregisterBraze() {
        registeredBraze = false
        activity?.application?.unregisterActivityLifecycleCallbacks(lifecycleCallbackListener)
        lifecycleCallbackListener = null
        changeUser("logout-iot-android")
    }

    /**
     * activity and context are replaced on every call, even when already registered, so later
     * banner updates target the newest activity.
     */
    fun registerBraze(activity: Activity, deviceList: List<DeviceInfo>) {
        this.activity = activity
        this.context = activity.applicationContext
        AntsLog.d(TAG, "User openID = ${UserManager.getInstance().user.openID}")
        // Already registered: only ask for fresh cards, without reconfiguring or re-identifying
        // the user.
        if (registeredBraze) {
            requestContentCardsRefresh()
            return
        }
        if (!shouldBrazeInstalled(deviceList)) {
            return
        }
        AntsLog.d(TAG, "registerBraze")
        // Configuration comes first because it enables the SDK that the token and content card
        // steps then reach through Braze.getInstance; the flag is set only after every step has
        // run.
        configureBrazeAtRuntime()
        if (lifecycleCallbackListener == null) {
            registerBrazeLifecycleCallbackListener(activity.application)
        }
        registerBrazeFCMToken()
        registerContentCard()
        registeredBraze = true
    }

    /**
     * Returns false for China and Sea servers regardless of devices; otherwise true only if at
     * least one device is the user's own, so an empty list gives false.
     */
    private fun shouldBrazeInstalled(deviceList: List<IDeviceInfo>): Boolean {
        if (RegionConfig.isChinaServer() || RegionConfig.isSeaServer()) {
            return false
        }
        return deviceList.any { it.isMyDevice }
    }

    // We can change user on login or logout, for anonymous or identified user
    private fun changeUser(username: String) {
        Appboy.getInstance(context).changeUser(username)
    }

    /**
     * Repeats the region and ownership check against DevicesManager's visible devices rather than
     * the list given to registerBraze, and also needs a non-empty account; if either fails no
     * listener is stored. SplashActivity is excluded from tracking.
     */
    fun registerBrazeLifecycleCallbackListener(application: Application) {
        val userAccount = UserManager.getInstance().user.userAccount
        val deviceList = DevicesManager.getInstance().allVisibleDevices
        if (!TextUtils.isEmpty(userAccount) && shouldBrazeInstalled(deviceList)) {
            val activitiesToExclude = HashSet<Class<out Activity>>()
            activitiesToExclude.add(SplashActivity::class.java)

            lifecycleCallbackListener = BrazeActivityLifecycleCallbackListener(activitiesToExclude)
            application.registerActivityLifecycleCallbacks(lifecycleCallbackListener)
        }
    }

    private fun configureBrazeAtRuntime() {
        Braze.enableSdk(context)
        // Needs the context set by registerBraze; resources turn drawable ids into the entry names
        // the builder takes for notification icons.
        val mRes = context?.resources!!
        val brazeConfigBuilder = BrazeConfig.Builder()
            .setApiKey("YOUR_BRAZE_API_KEY")
            .setIsFirebaseCloudMessagingRegistrationEnabled(true)
            .setAdmMessagingRegistrationEnabled(true)
            .setFirebaseCloudMessagingSenderIdKey("YOUR_FCM_SENDER_ID")
            .setSessionTimeout(60)
            .setHandlePushDeepLinksAutomatically(true)
        val smallIconKey: String = mRes.getResourceEntryName(R.drawable.ic_launcher)
        val largeIconKey: String = mRes.getResourceEntryName(R.drawable.ic_launcher)
        brazeConfigBuilder.setSmallNotificationIcon(smallIconKey)
            .setLargeNotificationIcon(largeIconKey)
            .setTriggerActionMinimumTimeIntervalSeconds(5)
            .setIsLocationCollectionEnabled(false)
            .setNewsfeedVisualIndicatorOn(true)
            .setDefaultNotificationAccentColor(-836034)
            .setBadNetworkDataFlushInterval(120)
            .setGoodNetworkDataFlushInterval(60)
            .setGreatNetworkDataFlushInterval(10)
            .setInAppMessageTestPushEagerDisplayEnabled(false)
            .build()

        Braze.configure(context!!, brazeConfigBuilder.build())

        sendBrazeOpenID()
    }

    /**
     * Identifies the Braze user by openID: a cached openID is used at once, otherwise it is
     * fetched from the cloud user properties, stored on the user and then applied; each success
     * also requests an immediate data flush.
     */
    private fun sendBrazeOpenID() {
        if(!TextUtils.isEmpty(UserManager.getInstance().user.openID)){
            val openID = UserManager.getInstance().user.openID
            changeUser(openID)
            Braze.getInstance(context).requestImmediateDataFlush()
            AntsLog.d(TAG, "User openID = ${UserManager.getInstance().user.openID}")
        } else {
            val apiClient = CloudApiClient(UserManager.getInstance().user.userToken, UserManager.getInstance().user.userTokenSecret)
            apiClient.getUserProp(UserManager.getInstance().user.userAccount, object : JsonResponseHandler() {
                // Failures are only logged with their code; nothing is retried and Braze keeps its
                // current user.
                override fun onResult(i: Int, s: String) {
                    AntsLog.d(TAG, "Get User openID Failed = $i")
                }

                override fun onJsonResult(i: Int, jsonObject: JSONObject) {
                    // Only a response code of 20000 is handled; a missing data object or empty
                    // openId leaves the user unchanged, since TextUtils.isEmpty is true for both
                    // null and empty strings.
                    if (jsonObject.optInt("code", -1) == 20000) {
                        val user = UserManager.getInstance().user
                        val data = jsonObject.optJSONObject("data")
                        val openID: String? = data?.optString("openId")
                        if (!TextUtils.isEmpty(openID)) {
                            user.openID = openID
                            val openID = UserManager.getInstance().user.openID
                            changeUser(openID)
                            Braze.getInstance(context).requestImmediateDataFlush()
                            AntsLog.d(TAG, "User openID = ${UserManager.getInstance().user.openID}")
                        }
                    }
                }
            })
        }
    }

    /**
     * A null or empty Firebase token skips push registration without retry.
     */
    private fun registerBrazeFCMToken() {
        val token = FirebaseInstanceId.getInstance().token
        AntsLog.d(TAG, "Firebase token = $token")
        if (!TextUtils.isEmpty(token)) {
            Braze.getInstance(context).registerAppboyPushMessages(token)
        }
    }

    private fun registerContentCard() {
        // Removing the previous subscriber before creating a new one keeps repeat calls from
        // stacking subscribers; on the first call the stored subscriber is still null.
        Braze.getInstance(context).removeSingleSubscription(mContentCardsUpdatedSubscriber, ContentCardsUpdatedEvent::class.java)
        // Builds the device list banners from Braze banner cards
        mContentCardsUpdatedSubscriber = IEventSubscriber { event ->
            val allCards = event.allCards
            AntsLog.d(TAG, "allCards = ${allCards?.size}")
            if (allCards?.size!! > 0) {
                val bannerDetailInfo = BannerDetailInfo()
                bannerDetailInfo.topBanner = ArrayList()
                // Only BANNER cards are converted; each keeps its image and target URL, and
                // category 1 marks a card that opens in a web view, 2 any other.
                allCards?.forEach { card ->
                    if (card?.cardType == CardType.BANNER) {
                        val bannerImageCard = card as BannerImageCard
                        val bannerDetailBean = BannerDetailInfo.BannerDetailBean()
                        bannerDetailBean.img = bannerImageCard.imageUrl
                        if (bannerImageCard.openUriInWebView) {
                            bannerDetailBean.category = 1
                        } else {
                            bannerDetailBean.category = 2
                        }
                        bannerDetailBean.url = bannerImageCard.url
                        bannerDetailInfo.topBanner.add(bannerDetailBean)
                    }
                }

                // Banners reach the UI only when at least one banner card exists, the stored
                // activity is a MainActivity and its fragment exists; otherwise the fragment keeps
                // the banners it had.
                if (bannerDetailInfo.topBanner?.isNotEmpty() == true) {
                    if (activity is MainActivity) {
                        val mDeviceListFragment = (activity as MainActivity).mDeviceListFragment
                        if (mDeviceListFragment != null) {
                            mDeviceListFragment.setBannerDetailInfo(bannerDetailInfo)
                        }
                    }
                }

            }
        }
        Braze.getInstance(context).subscribeToContentCardsUpdates(mContentCardsUpdatedSubscriber)
        Braze.getInstance(context).requestContentCardsRefresh(true)
    }

    /**
     * Held so that registerContentCard and unregisterContentCard can later remove the same
     * subscriber instance.
     */
    private var mContentCardsUpdatedSubscriber: IEventSubscriber<ContentCardsUpdatedEvent>? = null

    private fun registerInAppMessageManager(activity: Activity) {
        BrazeInAppMessageManager.getInstance().registerInAppMessageManager(activity)
    }

    private fun unregisterInAppMessageManager(activity: Activity) {
        BrazeInAppMessageManager.getInstance().unregisterInAppMessageManager(activity)
    }

    /**
     * Expects JSON with productId, currencyCode and an integer price in hundredths; 1999 becomes
     * 19.99 and is logged as one unit. Any parse error is caught and printed, so a bad payload
     * logs nothing.
     */
    fun onPurchaseEvent(content: String) {
        try {
            AppLog.logger.debug(TAG, " braze start purchase event $content")
            val jsonObject = JSONObject(content)
            val productId = jsonObject.getString("productId")
            val currencyCode = jsonObject.getString("currencyCode")
            val price = BigDecimal(jsonObject.getInt("price") / 100.0)
            Braze.getInstance(AntsApplication.getAntsApplication()).logPurchase(productId, currencyCode, price, 1)
            AppLog.logger.debug(TAG, " braze finish purchase event $content")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Uses the application from AntsApplication instead of the context field, so it does not rely
     * on registerBraze having run; null properties log the event without properties.
     */
    fun onEvent(event: String, properties: BrazeProperties?) {
        AppLog.logger.debug(TAG, " braze event $event")
        if (properties != null) {
            Braze.getInstance(AntsApplication.getAntsApplication()).logCustomEvent(event, properties)
        } else {
            Braze.getInstance(AntsApplication.getAntsApplication()).logCustomEvent(event)
        }
    }

    fun requestContentCardsRefresh() {
        context?.let { Braze.getInstance(it).requestContentCardsRefresh(true) }
    }

    /**
     * Removes the subscriber but keeps the reference, which the next registerContentCard replaces.
     */
    fun unregisterContentCard() {
        if (context != null && mContentCardsUpdatedSubscriber != null) {
            Braze.getInstance(context).removeSingleSubscription(mContentCardsUpdatedSubscriber, ContentCardsUpdatedEvent::class.java)
        }
    }

    /**
     * The holder gives one shared BrazeManager, so registration state and the stored activity are
     * common to all callers.
     */
    private object SingletonHolder {
        val holder = BrazeManager()
    }

    companion object {
        val instance: BrazeManager = SingletonHolder.holder
    }
}
