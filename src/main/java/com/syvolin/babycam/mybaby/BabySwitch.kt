/*
 * Holds a baby's diary and sleep switches and turns them into a signed request body. toBean puts
 * each sent value as a string into a sorted map with userid, seq and a timestamp, signs that map
 * with HmacSigner, then builds BabySwitchBean from the same strings plus the signature.
 */
package com.syvolin.babycam.mybaby

import com.google.gson.annotations.Expose
import com.syvolin.base.http.HmacSigner
import java.util.TreeMap

/**
 * description：宝宝日记与寝眠开关
 */
class BabySwitch(
        /* 宝宝 id */
        @Expose
        var id: Long = 0,
        /* 日记开关 */
        @Expose
        var diaryState: Int = 0,
        /* 宝宝寝眠（小憩）开关*/
        @Expose
        var sleepState: Int = 0,
) {
    /**
     * Every field is a string that must match the value signed in toBean, or the hmac will not fit
     * the body.
     */
    open class BabySwitchBean(
            @Expose
            var diaryState: String,
            @Expose
            var sleepState: String,
            @Expose
            var id: String,
            @Expose
            var seq: String = "1",
            @Expose
            var timestamp: String,
            @Expose
            var hmac: String,
            @Expose
            var userid: String
    )

    fun toBean(userAccount: String, userToken: String, userTokenSecret: String): BabySwitchBean {
        /**
         * TreeMap iterates keys in sorted order, not insertion order.
         */
        val params: MutableMap<String, String> = TreeMap()
        /**
         * Read once so the signed timestamp and the bean's timestamp are the same value.
         */
        val current = System.currentTimeMillis()
        params["diaryState"] = this.diaryState.toString()
        params["id"] = this.id.toString()
        params["sleepState"] = this.sleepState.toString()
        params["userid"] = userAccount
        params["seq"] = "1"
        params["timestamp"] = current.toString()
        /**
         * The signing key is the token and secret joined by "&".
         */
        val auth = "$userToken&$userTokenSecret"
        val mHmac = HmacSigner.sign(params, auth)
        val bean = BabySwitchBean(
                this.diaryState.toString(),
                this.sleepState.toString(),
                this.id.toString(),
                "1",
                current.toString(),
                mHmac,
                userAccount,
        )
        return bean
    }
}
