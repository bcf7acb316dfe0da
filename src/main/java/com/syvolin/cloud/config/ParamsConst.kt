/*
 * Holds the string keys for cloud requests. These cover purchase IDs, page and feature keys, and
 * app flavor names. It also has two lookups. getRouteGroup compares the app flavor with the flavor
 * names here, and for yihome or yilife builds it also checks the server location. CloudConfig
 * passes the app platform through as the cloud query parameter.
 */
package com.syvolin.cloud.config

/**
 * 请求参数
 */
object ParamsConst {

    /**
     * Each purchase ID's value is its bare code, such as "C20", not the constant's name. C20 to
     * C39 come first here, and C1 to C19 follow further down.
     */
    const val CLOUD_BUY_ID_C20 = "C20"

    const val CLOUD_BUY_ID_C21 = "C21"

    const val CLOUD_BUY_ID_C22 = "C22"

    const val CLOUD_BUY_ID_C23 = "C23"

    const val CLOUD_BUY_ID_C24 = "C24"

    const val CLOUD_BUY_ID_C25 = "C25"

    const val CLOUD_BUY_ID_C26 = "C26"

    const val CLOUD_BUY_ID_C27 = "C27"

    const val CLOUD_BUY_ID_C28 = "C28"

    const val CLOUD_BUY_ID_C29 = "C29"

    const val CLOUD_BUY_ID_C30 = "C30"

    const val CLOUD_BUY_ID_C31 = "C31"

    const val CLOUD_BUY_ID_C32 = "C32"

    const val CLOUD_BUY_ID_C33 = "C33"

    const val CLOUD_BUY_ID_C34 = "C34"

    const val CLOUD_BUY_ID_C35 = "C35"

    const val CLOUD_BUY_ID_C36 = "C36"

    const val CLOUD_BUY_ID_C37 = "C37"

    const val CLOUD_BUY_ID_C38 = "C38"

    const val CLOUD_BUY_ID_C39 = "C39"

    const val CLOUD_BUY_ID_B1 = "B1"

    const val CLOUD_BUY_ID_B2 = "B2"

    const val CLOUD_BUY_ID_B3 = "B3"

    const val CLOUD_BUY_ID_B4 = "B4"

    const val CLOUD_BUY_ID_B5 = "B5"

    const val CLOUD_BUY_ID_A1 = "A1"

    const val CLOUD_BUY_ID_A2 = "A2"

    const val CLOUD_BUY_ID_A3 = "A3"

    /**
     * From here on, each key's value is its own name, such as "CARD_SN".
     */
    const val CARD_SN = "CARD_SN"

    const val ALARM_VIDEO = "ALARM_VIDEO"

    const val CLOUD_ONE_KEY_RENEW = "CLOUD_ONE_KEY_RENEW"

    const val CLOUD_INFORMLETTER = "CLOUD_INFORMLETTER"

    const val USER_SUGGEST = "USER_SUGGEST"

    const val CLOUD_SMARTSERVICES = "CLOUD_SMARTSERVICES"

    const val CLOUD_BUY_ID_C1 = "C1"
    const val CLOUD_BUY_ID_C2 = "C2"
    const val CLOUD_BUY_ID_C3 = "C3"
    const val CLOUD_BUY_ID_C4 = "C4"
    const val CLOUD_BUY_ID_C5 = "C5"
    const val CLOUD_BUY_ID_C6 = "C6"
    const val CLOUD_BUY_ID_C7 = "C7"
    const val CLOUD_BUY_ID_C8 = "C8"
    const val CLOUD_BUY_ID_C9 = "C9"
    const val CLOUD_BUY_ID_C10 = "C10"
    const val CLOUD_BUY_ID_C11 = "C11"
    const val CLOUD_BUY_ID_C12 = "C12"
    const val CLOUD_BUY_ID_C13 = "C13"
    const val CLOUD_BUY_ID_C14 = "C14"
    const val CLOUD_BUY_ID_C15 = "C15"
    const val CLOUD_BUY_ID_C16 = "C16"
    const val CLOUD_BUY_ID_C17 = "C17"
    const val CLOUD_BUY_ID_C18 = "C18"
    const val CLOUD_BUY_ID_C19 = "C19"


    /**
     * These keys are plain val, not const val. Java reads them through getters on
     * ParamsConst.INSTANCE, and they cannot serve as compile-time constants.
     */
    val CLOUD_BUY_NEW_PERSON_URL = "CLOUD_BUY_NEW_PERSON_URL"

    val CLOUD_BUY_OLD_PERSON_URL = "CLOUD_BUY_OLD_PERSON_URL"

    val CLOUD_BUY_OLD_PERSON_URL2 = "CLOUD_BUY_OLD_PERSON_URL2"

    val CLOUD_HOST = "CLOUD_HOST"

    val CLOUD_BUY_URL = "CLOUD_BUY_URL"

    val CLOUD_ORDERS_URL = "CLOUD_ORDERS_URL"
    val CLOUD_ORDER_DETAIL_URL = "CLOUD_ORDER_DETAIL_URL"
    val CLOUD_ACTIVATE_URL = "CLOUD_ACTIVATE_URL"
    val CLOUD_PENDING_FAQ = "CLOUD_PENDING_FAQ"
    val CLOUD_SERVICE_LIST = "CLOUD_SERVICE_LIST"
    val CLOUD_INTRO_URL = "CLOUD_INTRO_URL"
    val E911_BUY_URL = "E911_BUY_URL"
    val E911_FAQ = "E911_FAQ"
    val E911_DISCONNECT = "E911_DISCONNECT"
    val CLOUD_RENEW = "CLOUD_RENEW"
    val CLOUD_AUTO_RENEW = "CLOUD_AUTO_RENEW"
    val CLOUD_BUY_BABY_SERVICE = "CLOUD_BUY_BABY_SERVICE"
    val CLOUD_BUY_BABY_SERVICE_NEW = "CLOUD_BUY_BABY_SERVICE_NEW"
    val CLOUD_BUY_BABY_SERVICE_HELP = "CLOUD_BUY_BABY_SERVICE_HELP"
    val CLOUD_BUY_URL_NEW = "CLOUD_BUY_URL_NEW"
    val CLOUD_MANAGER = "CLOUD_MANAGER"

    val CLOUD_4G_SERVICE = "CLOUD_4G_SERVICE"


    /**
     * These three are var, so any caller can reassign them at runtime. Every later read then sees
     * the new value.
     */
    var CLOUD_BUY_NEW_YEAR = "CLOUD_BUY_NEW_YEAR"

    var CLOUD_BUY_NEW_YEAR2 = "CLOUD_BUY_NEW_YEAR2"

    var CLOUD_GUIDE_NOTICE = "CLOUD_GUIDE_NOTICE"

    val CLOUD_BIND_DEVICE = "CLOUD_BIND_DEVICE"

    val CLOUD_WILL_EXPIRE = "CLOUD_WILL_EXPIRE"

    /**
     * getRouteGroup compares the app flavor with YIHOME and YILIFE, and it returns NEUTRAL for any
     * other flavor.
     */
    val YIHOME = "yihome"
    val KAMI = "kami"
    val NEUTRAL = "neutral"
    val YISMART = "yismart"
    val YILIFE = "yilife"
    val NEUTRAL_APE = "neutral_ape"

    /**
     * The value "TASK_URL" differs from this constant's name.
     */
    val TASK_ATTEND = "TASK_URL"

    val CLOUD_RECEIVER_LEGAL_RIGHT = "CLOUD_RECEIVER_LEGAL_RIGHT"

    /**
     * The ARouter group of the cloud pages (e.g. "/cloud/my"): yihome and yilife builds use the
     * yihome group, or "yihome_china" on the China server; any other build uses neutral.
     */
    @JvmStatic
    fun getRouteGroup(): String {
        // The flavor is checked first, so other builds return neutral without reaching the
        // application component.
        val flavor = com.syvolin.cloud.newCloud.CloudEnvironment.getAppFlavor()
        if (flavor != YIHOME && flavor != YILIFE) {
            return NEUTRAL
        }
        // If getInstance or appComponent throws a RuntimeException, serverInfo becomes null. The
        // result then falls back to "yihome" instead of failing.
        val serverInfo = try {
            com.syvolin.base.BaseApplication.getInstance().appComponent.serverInfo
        } catch (e: RuntimeException) {
            null
        }
        // A null serverInfo or any location other than CHINA gives "yihome". For example, a yilife
        // build on the China server gives "yihome_china".
        return if (serverInfo?.serverLocation == com.syvolin.base.http.ServerInfo.ServerLocation.CHINA) "yihome_china" else YIHOME
    }

    /**
     * The parameter of the cloud state query made at sign-in: the app's platform.
     */
    object CloudConfig {
        @JvmStatic
        fun getCloudParam(): String = com.syvolin.cloud.newCloud.CloudEnvironment.getAppPlatform()
    }
}
