/*
 * Runs the edit screen for one baby profile, keeping a single shared BabyInfo that start either
 * creates or loads and that the setters then change in place. updateBabyInfo pushes that record to
 * the view, and saveBabyInfo uploads any chosen image before adding or updating the record.
 * setView must come before start, because start checks the view with checkNotNull. pause emits
 * PAUSE, which ends any Single wrapped by lifecycle and puts back the stashed avatar URL if
 * nothing was saved.
 */
package com.syvolin.babycam

import android.text.TextUtils
import com.syvolin.babycam.babyinfo.BabyInfoManager
import com.syvolin.base.BaseApplication
import com.syvolin.base.bean.IUserDataSource
import com.syvolin.log.AntsLog
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.io.File
import javax.inject.Inject

class BabyInfoEditPresenter(babyId: Long) : BabyInfoEditContract.Presenter {

    private var babyId: Long
    private var babyInfo: BabyInfo? = null
    private var view: BabyInfoEditContract.View? = null
    @Inject
    lateinit var babyInfoManager: BabyInfoManager
    @Inject
    lateinit var userManager: IUserDataSource
    private var userId: String
    private var saved = false  //是否保存设置
    /**
     * Local image chosen through setBabyIcon that has not been uploaded yet.
     */
    private var tempAvatarPath: String = ""
    /**
     * Holds the avatarUrl that updateBabyInfo removes from babyInfo; it is written back on save,
     * or on pause when no save finished.
     */
    private var tempAvatarUrl: String = ""
    private val lifecycleSubject = PublishSubject.create<ActivityEvent>()

    init {
        AppComponentHolder.component.injectBabyInfoEditPresenter(this)
        this.babyId = babyId
        // Has to come after the injection on the line above, because reading the lateinit
        // userManager before it is set throws.
        this.userId = userManager.getUserInfo().geAccount()
    }

    private fun updateBabyInfo() {
        babyInfo?.let {
            // A repeat call leaves the stash alone, since by then the URL is already empty.
            if (!TextUtils.isEmpty(it.avatarUrl)) {
                tempAvatarUrl = it.avatarUrl
                it.avatarUrl = ""
            }
            view?.updateBabyBirthDay(it.birthDay)
            view?.updateBabyGender(it.gender)
            view?.updateBabyNickName(it.nickName)
            // Icon choice order: the pending local file, then the cached avatarPath, then the
            // stashed URL.
            if (tempAvatarPath.isNotEmpty()) {
                view?.updateBabyIcon(tempAvatarPath)
            } else view?.updateBabyIcon(if (it.avatarPath.isEmpty()) tempAvatarUrl else it.avatarPath)
            if (it.nickName.isNotEmpty()) view?.setSaveEnable(true)
            else view?.setSaveEnable(false)
            // The header is shown only for a baby that does not exist yet.
            view?.showHeader(it.babyId == BabyInfo.BABYID_NOTSET)
        }
    }

    override fun saveBabyInfo(): Single<Long> {
        if (tempAvatarPath.isNotEmpty() && File(tempAvatarPath).exists()) {
            // Both this call and the upload block the calling thread until they finish, even
            // though the URL lookup runs on the io scheduler.
            var tempUploadDest = babyInfoManager.getBabyIconUploadUrl().subscribeOn(Schedulers.io()).blockingGet()
            if (tempUploadDest.isNotEmpty()) {
                val result: Boolean = babyInfoManager.uploadImage(tempAvatarPath, tempUploadDest).blockingGet()
                AntsLog.d(TAG, "setBabyIcon upload result is $result")
                // Avatar fields change only when the upload reports success; a failed upload
                // leaves the previous avatar in place.
                if (result) {
                    babyInfo!!.generateAvatarPath(BaseApplication.getInstance().baseContext)
                    babyInfo!!.updateAvatarCache(tempAvatarPath)
                    babyInfo!!.avatarUrl = tempUploadDest
                }
            } else {
                AntsLog.d(TAG, "setBabyIcon get upload url path failed")
            }
        }
        // With no new upload, the stashed URL is restored so the saved record keeps its earlier
        // avatar.
        if (babyInfo!!.avatarUrl.isEmpty()) babyInfo!!.avatarUrl = tempAvatarUrl
        //添加新宝贝
        if (babyInfo!!.babyId == BabyInfo.BABYID_NOTSET) {
            // saved becomes true only when the result arrives; if pause cuts the stream off first,
            // saved stays false.
            return babyInfoManager.addBaby(babyInfo!!)
                    .compose(lifecycle()).map { it: Long ->
                        saved = true
                        it
                    }
        } else {
            return babyInfoManager.updateBaby(babyInfo!!)
                    .compose(lifecycle()).map { it: Boolean ->
                        saved = true
                        // The Boolean from updateBaby is mapped to the existing id whether it is
                        // true or false.
                        babyInfo!!.babyId
                    }
        }
    }

    override fun bindBabyToDevice(uid: String, babyid: Long): Single<Boolean> {
        return babyInfoManager.bindBabyIdToDevice(babyid, uid)
    }

    override fun setBabyGender(gender: Int) {
        babyInfo?.gender = gender
    }

    override fun setBabyBirthDay(birthtime: Long) {
        babyInfo?.birthDay = birthtime
    }

    override fun setView(view: BabyInfoEditContract.View) {
        this.view = view
    }

    override fun setBabyNickName(nickname: String) {
        babyInfo?.nickName = nickname
        if (babyInfo?.nickName.isNullOrEmpty()) {
            view?.setSaveEnable(false)
        } else view?.setSaveEnable(true)
    }

    override fun setBabyIcon(path: String): Single<Boolean> {
        // A path is kept only if the file exists; otherwise the result is false and any earlier
        // choice is kept.
        if (File(path).exists()) {
            tempAvatarPath = path
            return Single.just<Boolean>(true)
        }
        return Single.just<Boolean>(false)
    }

    override fun deleteBabyInfo() {
        if (babyInfo != null) {
            babyInfoManager.deleteBaby(babyInfo!!)
                    .compose(lifecycle())
                    .subscribe({ it: Boolean ->
                        if (it) view?.finish()
                    }, { e ->
                        AntsLog.d(TAG, "deleteBaby failed: ${e.message}")
                    })
        }
    }

    override fun hasDeviceBindedToBaby(): Boolean {
        // Blocks until the list of devices bound to this baby arrives.
        val devices = babyInfoManager.getDeviceOnBaby(babyId).blockingGet()
        return !devices.isEmpty()
    }

    // ends the source once the presenter is paused
    fun <T> lifecycle(): SingleTransformer<T, T> {
        // Each call subscribes to lifecycleSubject again. A PublishSubject passes on only later
        // events, so a PAUSE sent before this subscription has no effect. When PAUSE arrives,
        // takeUntil ends the source with a CancellationException error.
        return SingleTransformer { source ->
            source.takeUntil(SingleSource<ActivityEvent> { observer ->
                lifecycleSubject.subscribe { event ->
                    if (event == ActivityEvent.PAUSE) {
                        observer.onSuccess(event)
                    }
                }
            })
        }
    }

    override fun start() {
        checkNotNull(view)

        // Swaps the injected manager for the instance tied to this user.
        babyInfoManager = BabyInfoManager.instance(userId)
        if (babyId == BabyInfo.BABYID_NOTSET) {
            babyInfo = BabyInfo().apply {
                this.userId = this@BabyInfoEditPresenter.userId
            }
        } else {
            babyInfo = babyInfoManager.babylist[babyId]
            // not cached or still a placeholder: reload the baby list
            if (babyInfo == null || babyInfo!!.babyId == BabyInfo.BABYID_NOTSET) {
                // Reloads the list without waiting. The view is refreshed on the main thread only
                // if an entry matches babyId. Meanwhile the call below may find babyInfo null and
                // show nothing.
                babyInfoManager.updateBabyList().observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ it: List<BabyInfo> ->
                            for (temp in it) {
                                if (temp.babyId == babyId) {
                                    babyInfo = temp
                                    updateBabyInfo()
                                    break
                                }
                            }
                        }, { e ->
                            AntsLog.d(TAG, "updateBabyList failed: ${e.message}")
                        })
            }

        }
        updateBabyInfo()
    }

    override fun pause() {
        // PAUSE is emitted first so that pending lifecycle-bound calls end before the saved flag
        // is checked; the flag is then reset for the next session.
        lifecycleSubject.onNext(ActivityEvent.PAUSE)
        if (!saved) babyInfo?.avatarUrl = tempAvatarUrl
        saved = false
    }

    enum class ActivityEvent {
        START,
        PAUSE
    }

    companion object {

        var TAG = "BabyInfoEditPresenter"
    }
}
