/*
 * Holds one baby's profile as string fields that all carry @Expose, so a Gson set to exclude
 * fields without that annotation still reads and writes every one of them. The constructor turns
 * the numeric id, gender, birth and timestamp into their decimal strings.
 */
package com.syvolin.babycam

import com.google.gson.annotations.Expose

/**
 * 宝贝信息实例
 */
class BabyInfoBean {
    @Expose
    var birth: String = ""
    @Expose
    var id: String = ""
    @Expose
    var headImg: String = ""
    @Expose
    var hmac: String = ""
    @Expose
    var gender: String = ""
    @Expose
    var name: String = ""
    @Expose
    var seq: String = "1"
    @Expose
    var userId: String = ""
    @Expose
    var userid: String = ""
    @Expose
    var timestamp: String = ""

    /**
     * The single userid argument fills both userId and userid. seq is not a parameter, so it keeps
     * its default of "1".
     */
    constructor(id: Long, name: String, url: String, gender: Int, userid: String, birth: Long, timestamp: Long, hmac: String) {
        this.id = id.toString()
        this.name = name
        this.headImg = url
        this.gender = gender.toString()
        this.userId = userid
        this.userid = userid
        this.hmac = hmac
        this.birth = birth.toString()
        this.timestamp = timestamp.toString()
    }

    override fun toString(): String = "BabyInfoBean(birth=$birth, id=$id, headImg='$headImg', hmac='$hmac', gender=$gender, name='$name', seq=$seq, userId='$userId', userid='$userid', timestamp=$timestamp)"
}
