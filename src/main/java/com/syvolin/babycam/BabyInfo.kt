/*
 * Holds one baby's profile and manages its avatar image. Gson maps the @Expose fields to JSON
 * keys. The avatar has two sources: a remote URL, and a local cache file whose path is built from
 * CACHE_DIR and babyId. loadAvatar uses the local file unless a sync is asked for. Otherwise it
 * loads the URL through Glide and writes the downloaded bitmap back to the cache path with
 * ImageDownloadTask. A local file that fails to decode is deleted, so the next load goes remote.
 * toBean turns the profile into a request bean signed over a sorted parameter map.
 */
package com.syvolin.babycam

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.Log
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.syvolin.base.http.HttpSigner
import com.dorvania.yicamera.util.FileUtils2
import com.syvolin.babycam.util.RoundedCornersTransformation
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.Serializable
import java.util.TreeMap
import java.util.concurrent.ExecutionException

class BabyInfo : Serializable {
    @Expose
    @SerializedName("headImg")
    var avatarUrl: String = ""
    var avatarPath: String = ""
    @Expose
    @SerializedName("name")
    var nickName: String = ""
    @Expose
    var gender: Int = 0
    @Expose
    @SerializedName("birth")
    var birthDay: Long = 0
    @Expose
    @SerializedName("id")
    var babyId: Long = 0
    @Expose
    @SerializedName("userId")
    var userId: String = ""
    /**
     * These four fields are not exposed, and updateBasicInfo does not copy them.
     */
    var diarySwitch: Int = 0
    var sleepVideoSwitch: Int = 0
    var recordStartTime: String = ""
    var recordEndTime: String = ""

    companion object {
        @JvmStatic
        var MALE: Int = 0
        @JvmStatic
        var FEMALE: Int = 1
        @JvmStatic
        val BABYID_NOTSET: Long = -1L
        @JvmStatic
        var CACHE_DIR: String = "baby"
    }

    /**
     * A new profile starts with birthDay set to now and babyId set to BABYID_NOTSET (-1). A path
     * generated before a real id is assigned therefore falls under "baby/-1".
     */
    init {
        birthDay = System.currentTimeMillis()
        babyId = BABYID_NOTSET
    }

    fun generateAvatarPath(context: Context) {
        // For example, babyId 42 gives the relative directory "baby" + separator + "42" and the
        // file "avatar.jpg". The root folder comes from FileUtils2.
        avatarPath = FileUtils2.createFilePath(context, CACHE_DIR + File.separator + babyId, "avatar.jpg")
    }

    @Throws(InterruptedException::class, ExecutionException::class)
    fun getAvatarDrawable(context: Context, height: Int, widith: Int): Drawable {
        val file = File(avatarPath)
        return if (file.exists() || avatarUrl.isEmpty()) {
            Glide.with(context).asDrawable()
                .load(avatarPath)
                .apply(
                    RequestOptions()
                        .error(R.drawable.baby_default_avatar)
                        .placeholder(R.drawable.baby_default_avatar)
                        .dontAnimate()
                )
                .submit(widith, height)
                .get()
        } else {
            Glide.with(context).asDrawable()
                .load(avatarUrl)
                .apply(
                    RequestOptions()
                        .error(R.drawable.baby_default_avatar)
                        .placeholder(R.drawable.baby_default_avatar)
                        .dontAnimate()
                )
                .submit(widith, height)
                .get()
        }
    }

    fun loadAvatar(context: Context, view: ImageView) {
        loadAvatar(context, view, false)
    }

    /**
     * With sync false, an existing cache file is shown without any network call. With sync true,
     * the remote URL is reloaded. If the URL is empty in that case, the default avatar is shown
     * even when a cached file exists.
     */
    fun loadAvatar(context: Context, view: ImageView, sync: Boolean) {
        var file: File
        var load = true

        if (TextUtils.isEmpty(avatarPath)) {
            generateAvatarPath(context)
        }
        file = File(avatarPath)
        if (file.exists() && !sync) {
            load = false
        }
        Log.i("BabyInfo", "load avatar $nickName avatar path $avatarPath remote is $load")
        if (load) {
            if (!TextUtils.isEmpty(avatarUrl)) {
                Log.i("BabyInfo", "load avatar from url $avatarUrl")
                Glide.with(context).asBitmap()
                    .load(avatarUrl)
                    .apply(
                        RequestOptions()
                            .error(R.drawable.baby_default_avatar)
                            .placeholder(R.drawable.baby_default_avatar)
                            .transform(RoundedCornersTransformation())
                    )
                    .thumbnail(
                        Glide.with(context).asBitmap().load(avatarPath)
                    )
                    .listener(object : RequestListener<Bitmap> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Bitmap>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            return false
                        }

                        override fun onResourceReady(
                            resource: Bitmap?,
                            model: Any?,
                            target: Target<Bitmap>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            if (resource != null) {
                                // Store the downloaded avatar in the local cache file
                                var task = ImageDownloadTask()
                                // The path is regenerated before writing so that it matches the
                                // current babyId, which may have changed since the load started.
                                generateAvatarPath(context)
                                task.execute(avatarPath, resource)
                            }
                            return false
                        }
                    })
                    .into(view)
            } else {
                Glide.with(context).asBitmap()
                    .load(R.drawable.baby_default_avatar)
                    .apply(RequestOptions().transform(RoundedCornersTransformation()))
                    .into(view)
            }
        } else {
            // Skipping the memory cache means a cache file rewritten at the same path is decoded
            // again rather than served stale. RESOURCE keeps only the transformed result on disk.
            Glide.with(context).asBitmap()
                .load(avatarPath)
                .apply(
                    RequestOptions()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .error(R.drawable.baby_default_avatar)
                        .placeholder(R.drawable.baby_default_avatar)
                        .transform(RoundedCornersTransformation())
                )
                .listener(object : RequestListener<Bitmap> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Drop a cached file that could not be loaded
                        val file = File(avatarPath)
                        // Once the file is removed, the next loadAvatar call finds no file and
                        // fetches from the URL.
                        if (file.exists()) {
                            file.delete()
                        }
                        return false
                    }

                    override fun onResourceReady(
                        resource: Bitmap?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        return false
                    }

                })
                .into(view)
        }
    }

    /**
     * TreeMap keeps the keys sorted, so HttpSigner always receives the parameters in the same
     * order. The same timestamp goes into both the signature and the bean.
     */
    fun toBean(userToken: String, userTokenSecret: String, headImageEmpty: Boolean): BabyInfoBean {
        val params = TreeMap<String, String>()
        val timestamp =
            System.currentTimeMillis()

        // Gson can write null into this non-null property when the JSON value is null, and this
        // check turns that into an empty string.
        if (avatarUrl == null) {
            avatarUrl = ""
        }

        // headImg is sent when a URL exists, or when headImageEmpty is true. In the second case an
        // empty value goes in, which lets a caller send a blank avatar.
        if (!TextUtils.isEmpty(avatarUrl) || headImageEmpty) {
            params.put("headImg", avatarUrl)
        }

        params.put("name", nickName)
        params.put("gender", gender.toString())
        params.put("birth", birthDay.toString())
        params.put("id", babyId.toString())
        // TreeMap keys are case-sensitive, so "userid" and "userId" are two separate entries, and
        // both are signed.
        params.put("userid", userId)
        params.put("userId", userId)
        params.put("seq", "1")
        params.put("timestamp", timestamp.toString())
        // The signing secret is the token and token secret joined by "&", for example "abc&xyz".
        val secret = "${userToken}&${userTokenSecret}"
        val sign = HttpSigner.sign(params, secret)
        return BabyInfoBean(
            babyId,
            nickName,
            avatarUrl,
            gender,
            userId,
            birthDay,
            timestamp,
            sign
        )
    }

    override fun toString(): String {
        // Includes every field, including the local avatarPath and the unexposed switches.
        return "BabyInfo(avatarUrl='$avatarUrl', avatarPath='$avatarPath', nickName='$nickName', gender=$gender, " +
                "birthDay=$birthDay, babyId=$babyId, userId='$userId', diarySwitch=$diarySwitch, " +
                "sleepVideoSwitch=$sleepVideoSwitch, recordStartTime='$recordStartTime', recordEndTime='$recordEndTime')"
    }

    /**
     * The copy runs later on the IO scheduler, so this returns before the file is written. Nothing
     * is copied while avatarPath is empty, and no path is generated here.
     */
    fun updateAvatarCache(file: String) {
        Schedulers.io().scheduleDirect {
            if (this.avatarPath.isNotEmpty()) {
                FileUtils2.copyFile(file, this.avatarPath)
            }
        }
    }

    /**
     * Copies only the URL, name, gender and birthday. Ids, avatarPath and the switches keep their
     * current values. The cached file may not match the new URL until a sync load runs.
     */
    fun updateBasicInfo(babyInfo: BabyInfo) {
        avatarUrl = babyInfo.avatarUrl
        nickName = babyInfo.nickName
        gender = babyInfo.gender
        birthDay = babyInfo.birthDay
    }


}
