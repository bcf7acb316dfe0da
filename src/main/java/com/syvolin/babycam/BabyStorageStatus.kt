/*
 * Storage record whose @Expose fields Gson serializes; count, size and userid default to -1, and
 * babyId to BabyInfo's BABYID_NOTSET.
 */
package com.syvolin.babycam

import com.google.gson.annotations.Expose

data class BabyStorageStatus(
    @Expose
    var babyId: Long = BabyInfo.Companion.BABYID_NOTSET,
    @Expose
    var imageCount: Int = -1,
    @Expose
    var storageSize: Long = -1,
    @Expose
    var updateTime: Long = 0,
    @Expose
    var userid: Long = -1,
)
