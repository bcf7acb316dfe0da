/*
 * Models a baby diary entry and its server forms. Fields marked @Expose come from the server,
 * while type and headId only arrange the diary list rows. toBean builds the edit request for an
 * entry, with an hmac over its sorted parameters, and BabyDiaryCalendar carries one day's entry
 * count.
 */
package com.syvolin.babycam.diary

import android.content.Context
import com.dorvania.yicamera.util.FileUtils2
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.syvolin.babycam.BabyInfo
import com.syvolin.base.http.HmacSigner
import java.io.File
import java.io.Serializable
import java.util.TreeMap

/**
 * One entry of the baby diary list (a captured picture with its text). type is the row kind that
 * BabyDiaryAdapter shows (0 until 4); headId is the start of the creation day that groups the rows.
 */
class BabyDiary : Serializable {
    @Expose
    var id: Long = 0
    @Expose
    var createTime: Long = 0
    @Expose
    var description: String? = ""
    @Expose
    var sourceType: Int = 0
    @Expose
    var imageUrl: String = ""
    @Expose
    var nonce: String = ""
    var type: Int = TYPE_DIARY
    var headId: Long = 0

    companion object {
        const val TYPE_DIARY = 0
        const val TYPE_PLACEHOLDER = 1
        const val TYPE_ACTIVATE = 2
        const val TYPE_RENEW = 3

        @JvmStatic
        fun defaultType(): Int = TYPE_DIARY
    }

    fun getThumbnailLocalPath(context: Context?): String {
        // The cached thumbnail is named by the entry id, such as 42.jpg for id 42, in a "diary"
        // folder under the baby cache directory.
        return FileUtils2.createFilePath(context, BabyInfo.CACHE_DIR + File.separator + "diary", "$id.jpg")
    }

    fun toBean(userAccount: String, userToken: String, userTokenSecret: String): BabyDiaryBean {
        // A TreeMap keeps the keys sorted, so the signed parameters always come in the same order.
        val map = TreeMap<String, String>()
        val time = System.currentTimeMillis().toString()
        map["id"] = id.toString()
        map["description"] = description ?: ""
        map["userid"] = userAccount
        map["seq"] = "1"
        map["timestamp"] = time
        // The same timestamp string and the same null-to-empty description go into both the
        // signature and the bean, so the two match.
        val hmac = HmacSigner.sign(map, "$userToken&$userTokenSecret")
        return BabyDiaryBean(id.toString(), description ?: "", userAccount, "1", time, hmac)
    }

    class BabyDiaryBean(@Expose var id: String, @Expose var description: String, @Expose var userid: String, @Expose var seq: String, @Expose var timestamp: String, @Expose var hmac: String)

    class BabyDiaryCalendar {
        @Expose
        @SerializedName("dataCount")
        var count: Int = 0
    }
}
