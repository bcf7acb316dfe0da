/*
 * Models a voice recording exchanged through Gson, with serialized names mapping fileUrl and
 * playDuration onto url and length. getAvailablePath prefers a local file to the remote address.
 * updateFromRemoteItem refreshes from a server copy. toBean and NameBody build request bodies
 * signed by HmacSigner, using the user token and secret joined by an ampersand as the key.
 */
package com.syvolin.babycam.voice

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.syvolin.base.http.HmacSigner
import java.io.File
import java.util.TreeMap

class BabyVoice {
    @Expose
    @SerializedName("id")
    var id: Long = 0
    @Expose
    @SerializedName("fileUrl")
    var url: String=""
    @Expose
    @SerializedName("name")
    var name: String=""
    @Expose
    @SerializedName("playDuration")
    var length: Int=0
    @Expose
    var createTime: Long=0
    @Expose
    @SerializedName("userid")
    var userid: String=""
    var path: String=""
    var fileSize = 0

    fun checkUrlValid(): Boolean {
        // The remote address is always treated as valid.
        return true
    }

    fun getAvailablePath(): String {
        //如果本地路径不为空且有效，直接返回，否则查询是否有有效网络地址
        if (path.isNotEmpty()  && File(path).exists()) {
            return path
        } else if (checkUrlValid()) {
            return url
        }
        return ""
    }

    fun toBean(userAccount: String, userToken: String, userTokenSecret: String): BabyVoiceBean {
        // TreeMap hands the parameters to the signer in sorted key order.
        val map = TreeMap<String, String>()
        val time = System.currentTimeMillis()
        map["fileSize"] = fileSize.toString()
        map["fileUrl"] = url
        map["name"] = name.toString()
        map["playDuration"] = length.toString()
        map["sourceType"] = "20"
        map["userid"] = userAccount
        map["seq"] = "1"
        map["timestamp"] = time.toString()
        val key = "$userToken&$userTokenSecret"
        val hmac = HmacSigner.sign(map, key)
        // The bean repeats the exact signed strings, including the same timestamp, so its values
        // match the signature.
        return BabyVoiceBean(fileSize.toString(), url, name, length.toString(), "20", userAccount, "1", time.toString(), hmac)
    }

    /**
     * Only name and url change; id, length, path and fileSize are kept.
     */
    fun updateFromRemoteItem(babyvoice: BabyVoice) {
        this.name = babyvoice.name
        this.url = babyvoice.url
    }

    open class NameBody(id: String, name: String, userAccount: String, userToken: String, userTokenSecret: String) {
        @Expose
        var id: String = id
        @Expose
        var name: String = name
        @Expose
        var seq: String = "1"
        @Expose
        lateinit var userid: String
        @Expose
        lateinit var timestamp: String
        @Expose
        lateinit var hmac: String

        /**
         * The hmac is computed once here, so later edits to id or name leave it stale. seq is
         * declared above this block and is already "1" when it is read.
         */
        init {
            val map = TreeMap<String, String>()
            userid = userAccount
            timestamp = System.currentTimeMillis().toString()
            map["id"] = this.id//传入id
            map["name"] = this.name//传入入参name
            map["userid"] = userAccount
            map["seq"] = seq
            map["timestamp"] = timestamp
            val key = "$userToken&$userTokenSecret"
            hmac = HmacSigner.sign(map, key)
        }
    }

    open class BabyVoiceBean(@Expose var fileSize: String, @Expose var fileUrl: String, @Expose var name: String, @Expose var playDuration: String, @Expose var sourceType: String, @Expose var userid: String, @Expose var seq: String, @Expose var timestamp: String, @Expose var hmac: String)
}
