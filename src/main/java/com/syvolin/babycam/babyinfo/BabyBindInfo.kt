/*
 * Builds a record of string fields from the constructor arguments, and Gson serializes those
 * fields through @Expose; seq stays "1" unless changed later.
 */
package com.syvolin.babycam.babyinfo

import com.google.gson.annotations.Expose

class BabyBindInfo(babyId: Long, did: String, userid: String,  timstamp:String, hmac: String) {
    @Expose
    var babyId: String = ""

    @Expose
    var uid: String = ""

    @Expose
    var userid: String = ""

    @Expose
    var hmac: String = ""

    @Expose
    var seq: String = "1"

    @Expose
    var timestamp: String = ""

    /**
     * Numeric babyId is stored as text (42 becomes "42"), and did is stored under uid.
     */
    init {
        this.hmac = hmac
        this.timestamp = timstamp
        this.babyId = babyId.toString()
        this.uid = did
        this.userid = userid
    }
}
