/*
 * Shows one baby's diary entries in a sticky-header grid, loaded page by page from a per-account,
 * per-baby BabyDiaryManager and rebuilt into the shared `infos` list on each reply. onCreate reads
 * the baby id and time zone from the arguments, and onViewCreated wires the grid, starts the
 * service-status request and loads page 1 for today. When the shown day is today, the list gets a
 * synthetic first entry chosen from the subscription status (renew, activate or placeholder). Item
 * taps and the caption option open the info screen for a result, and a RESULT_OK reply reloads
 * from page 1. The options popup (caption, share, delete) acts on whichever diary was last tapped
 * through ivSet.
 */
package com.syvolin.babycam.diary

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AbsListView
import android.widget.PopupWindow
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.uber.autodispose.AutoDispose
import com.syvolin.babycam.AppComponentHolder
import com.syvolin.babycam.BabyDiaryInfoActivity
import com.syvolin.babycam.BabyDiaryManager
import com.syvolin.babycam.BabyDiaryShareFragment
import com.syvolin.babycam.BabyServiceIntroductionActivity
import com.syvolin.babycam.BabyServiceManager
import com.syvolin.babycam.BabyServiceStatus
import com.syvolin.babycam.R
import com.syvolin.babycam.babyinfo.BabyInfoManager
import com.syvolin.babycam.calendar.CalendarDay
import com.syvolin.base.util.DateUtil2
import com.syvolin.babycam.util.LogUtil
import com.syvolin.babycam.view.DeleteFileDialog
import com.syvolin.base.bean.BaseObserver
import com.syvolin.base.bean.IDeviceDataSource
import com.syvolin.base.bean.IUserDataSource
import com.syvolin.base.common.AppLog
import com.syvolin.base.ui.BaseFragment
import com.dorvania.yicamera.sticky.gridview.StickyGridHeadersGridView
import com.syvolin.cloud.newCloud.manager.CloudManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.util.TimeZone
import javax.inject.Inject

/**
 * Acts as the click listener for both the item layout's buttons and the popup's option views, so
 * onClick dispatches on view id.
 */
class BabyDiaryFragment : BaseFragment(), View.OnClickListener {

    @Inject
    lateinit var mBabyInfoManager: BabyInfoManager
    @Inject
    lateinit var deviceManager: IDeviceDataSource
    @Inject
    lateinit var userManager: IUserDataSource
    private var popupWindow: PopupWindow? = null
    /**
     * Backing list handed to the adapter; grid positions index straight into it, so synthetic
     * entries inserted at index 0 shift every real diary by one.
     */
    private val infos: ArrayList<BabyDiary> = ArrayList()
    private lateinit var mLinearLayoutManager: LinearLayoutManager
    private var babyDiaryAdapter: BabyDiaryAdapter? = null
    /**
     * Written only by mOnScrollListener; the grid's own onScroll uses its parameter of the same
     * name instead.
     */
    private var firstVisibleItem: Int = 0
    private var lastVisibleItem: Int = 0
    private var babyDiaryManager: BabyDiaryManager? = null
    private var babyId: Long = 0
    /**
     * The day being shown; getDiaryList overwrites it before each request, so the success callback
     * sees the day of the latest request.
     */
    private var selectTime: Long = 0
    /**
     * Set before a request and cleared only on success, so after a failed request the paging check
     * in mOnScrollListener stops firing.
     */
    private var loadingDiary: Boolean = false
    /**
     * False until loadDiaryForSelectTime is first called; while false, requests send -1 instead of
     * a day and placeholders use today's day start as header.
     */
    private var isSelect: Boolean = false
    private var babyServiceStatus: BabyServiceStatus? = null
    private var todayHasDiary = true
    private var babyDiary: BabyDiary? = null
    /**
     * Next page to request; callers reset it to 1 before a full reload, and each successful reply
     * increments it.
     */
    private var PAGE_NUM = 1
    private val PAGE_SIZE = 20
    val BABY_DIARY_INFO_REQUEST_CODE = 10002
    /**
     * Falls back to the phone's zone id when the arguments carry no "device_timezone_id"; used for
     * the adapter, the info screen and day comparisons.
     */
    private var gmtStr: String? = TimeZone.getDefault().id

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to run before any @Inject field is read, including in onViewCreated.
        AppComponentHolder.component.injectBabyDiaryFragment(this)
        if (arguments != null) {
            // getLong returns 0 when "baby_id" is missing, so a bundle without it loads diaries
            // for baby id 0.
            babyId = arguments?.getLong("baby_id")!!
            gmtStr = arguments?.getString("device_timezone_id", gmtStr)
        }
        // The manager is built once here with the final babyId; later changes to babyId would not
        // reach it.
        babyDiaryManager = BabyDiaryManager.instance(AppComponentHolder.appInfo.geAccount(), babyId)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_baby_diary, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mLinearLayoutManager = LinearLayoutManager(activity)
        babyDiaryAdapter = BabyDiaryAdapter(this)
        // The adapter formats times in the device's zone rather than the phone's whenever
        // "device_timezone_id" was passed.
        babyDiaryAdapter!!.timeZone = TimeZone.getTimeZone(gmtStr)
        requireView().findViewById<StickyGridHeadersGridView>(R.id.rvBabyDiary).adapter = babyDiaryAdapter
        //点击条目
        requireView().findViewById<StickyGridHeadersGridView>(R.id.rvBabyDiary).setOnItemClickListener { parent, view, i, id ->
            val dairy = infos[i]
            // Only real diary entries open the detail screen; taps on renew, activate or
            // placeholder rows do nothing.
            if (dairy.type == BabyDiary.TYPE_DIARY) {
                val intent = Intent(activity, BabyDiaryInfoActivity::class.java)
                val bundle = Bundle()
                bundle.putSerializable("baby_diary_info",dairy)
                bundle.putLong("baby_id", babyId)
                bundle.putString("device_timezone_id",gmtStr)
                intent.putExtras(bundle)
                // Shares its request code with the caption edit option, so either screen returning
                // RESULT_OK triggers a reload.
                startActivityForResult(intent,BABY_DIARY_INFO_REQUEST_CODE)
            }
        }
        requireView().findViewById<StickyGridHeadersGridView>(R.id.rvBabyDiary).setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
            }

            override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                // The stickied header view carries its BabyDiary as tag; the checks skip frames
                // where no header is pinned or its tag is something else.
                if (requireView().findViewById<StickyGridHeadersGridView>(R.id.rvBabyDiary).stickiedHeader != null && requireView().findViewById<StickyGridHeadersGridView>(R.id.rvBabyDiary).stickiedHeader.getTag() != null
                        && requireView().findViewById<StickyGridHeadersGridView>(R.id.rvBabyDiary).stickiedHeader.getTag() is BabyDiary) {
                    val dairy = requireView().findViewById<StickyGridHeadersGridView>(R.id.rvBabyDiary).stickiedHeader.tag as BabyDiary
                    // Only a BabyDiaryActivity host receives the header's day; other hosts are
                    // ignored.
                    if (activity != null && activity is BabyDiaryActivity) {
                        (activity as BabyDiaryActivity).setDiaryTime(dairy.headId)
                    }
                }
            }
        })

        ViewCompat.setNestedScrollingEnabled(requireView().findViewById<StickyGridHeadersGridView>(R.id.rvBabyDiary), true)
        //头部点击
        requireView().findViewById<StickyGridHeadersGridView>(R.id.rvBabyDiary).setOnHeaderClickListener { parent, view, headerId ->

        }
        // The status request runs in parallel with the list request below; onSuccess in
        // getDiaryList uses whatever babyServiceStatus holds when it arrives, which may still be
        // the cached value.
        loadBabyServiceStatus()
        LogUtil.debugWithTag("BabyDiaryActivity","----this.selectTime $selectTime")
        val today = CalendarDay.today()
        // Each view creation resets the fragment to today's day start and page 1.
        selectTime = today.date.time
        PAGE_NUM = 1
        getDiaryList(selectTime)
    }

    private fun loadBabyServiceStatus() {
        // Seeds the field with the manager's cached status so getDiaryList can branch on it before
        // the network reply lands.
        babyServiceStatus = mBabyInfoManager.babyServiceStatus
        mBabyInfoManager.getBabyServiceStatus(1, userManager.getUserInfo().geAccount().toLong())!!
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe(Consumer { status -> babyServiceStatus = status }, ServiceStatusErrorConsumer())
    }

    /**
     * Paging and day-tracking logic written for a LinearLayoutManager-driven RecyclerView, reading
     * positions from mLinearLayoutManager.
     */
    private val mOnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition()
            lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition()
            val totalItemCount = mLinearLayoutManager.itemCount
// 判断是否滚动到底部，并且是向下滚动
            if (!loadingDiary && babyDiaryManager!!.getNextId() != -1L && lastVisibleItem >= totalItemCount - 3 && dy > 0) {
                //获取更多数据
                getDiaryList(selectTime)
            }
            // Scrolling down reports the day of the bottom row, otherwise the top row; the size
            // checks guard against positions past the end of `infos`.
            if (dy>0){
                if (lastVisibleItem<infos.size){
                    val dairy = infos[lastVisibleItem]
                    if (activity != null && activity is BabyDiaryActivity) {
                        (activity as BabyDiaryActivity).setDiaryTime(dairy.headId)
                    }
                }
            }else{
                if (firstVisibleItem<infos.size){
                    val dairy = infos[firstVisibleItem]
                    if (activity != null && activity is BabyDiaryActivity) {
                        (activity as BabyDiaryActivity).setDiaryTime(dairy.headId)
                    }
                }
            }
        }
    }
    //加载日记列表，今天的列表会按服务状态插入提示条目
    fun getDiaryList(selectTime: Long) {
        // Marks a request in flight so the scroll listener does not start a second page load at
        // the same time.
        loadingDiary = true
        this.selectTime = selectTime
        // The day is sent only after loadDiaryForSelectTime has set isSelect; before that the
        // manager gets -1 and the chosen day is used only for the today check below.
        babyDiaryManager?.getDiaryList(babyId, PAGE_NUM, if (isSelect) selectTime else -1, PAGE_SIZE)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.`as`(AutoDispose.autoDisposable(scopeProvider))
                ?.subscribe(object : BaseObserver<List<BabyDiary>>() {
                    override fun onSuccess(list: List<BabyDiary>) {
                        loadingDiary = false
                        // Clearing happens in the callback, not before the request, so the old
                        // rows stay visible until page 1 arrives.
                        if (PAGE_NUM == 1) infos.clear()
                        PAGE_NUM++
                        infos.addAll(list)
                        // Compares the requested day's start with today's start; the synthetic
                        // status rows below are added only when they match.
                        val dayMillis = DateUtil2.getStartOfDayMillis(this@BabyDiaryFragment.selectTime)
                        val dayMillis1 = DateUtil2.getStartOfDayMillis(System.currentTimeMillis())
                        // This block runs on every successful reply for today, not only page 1,
                        // and each entry goes to index 0 ahead of the diaries.
                        if (dayMillis == dayMillis1) {
                            if (babyServiceStatus != null) {
                                when (babyServiceStatus!!.subscribeStatus) {
                                    BabyServiceStatus.SERVICE_EXPIRED -> {
                                        val babyDiary = BabyDiary()
                                        babyDiary.headId = dayMillis1
                                        babyDiary.type = BabyDiary.TYPE_RENEW
                                        babyDiary.createTime = dayMillis1
                                        infos.add(0, babyDiary)
                                    }
                                    BabyServiceStatus.SERVICE_UNAVAILABLE -> {
                                        val babyDiary = BabyDiary()
                                        babyDiary.headId = dayMillis1
                                        babyDiary.type = BabyDiary.TYPE_ACTIVATE
                                        babyDiary.createTime = dayMillis1
                                        infos.add(0, babyDiary)
                                    }
                                    BabyServiceStatus.SERVICE_AVAILABLE -> {
                                        // With an active service, a placeholder is added only when
                                        // there are no diaries; the check at 214 then sees a
                                        // non-empty list and adds no second one.
                                        if (infos.size == 0) {
                                            val babyDiary = BabyDiary()
                                            if (isSelect) {
                                                babyDiary.headId = dayMillis
                                            }else{
                                                babyDiary.headId = dayMillis1
                                            }
                                            babyDiary.type = BabyDiary.TYPE_PLACEHOLDER
                                            babyDiary.createTime = dayMillis1
                                            infos.add(0, babyDiary)
                                        }
                                    }
                                }
                            }
                        }
                        // Adds a placeholder when the list is empty on any day, or when
                        // resetTodayNoDiaryTip was called and no day has been picked; with an
                        // expired service the placeholder lands above the renew row.
                        if (infos.size == 0 || (!todayHasDiary && !isSelect)) {
                            val babyDiary = BabyDiary()
                            if (isSelect) {
                                babyDiary.headId = dayMillis
                            }else{
                                babyDiary.headId = dayMillis1
                            }
                            babyDiary.type = BabyDiary.TYPE_PLACEHOLDER
                            babyDiary.createTime = dayMillis1
                            infos.add(0, babyDiary)
                        }
                        // The adapter gets the same `infos` instance each time, so later changes
                        // to the list are visible to it too.
                        if (babyDiaryAdapter != null) babyDiaryAdapter!!.setData(infos)
                    }
                })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivSet -> {
                // The options button carries its diary as tag; this field is what the caption,
                // share and delete options act on later.
                babyDiary = v.tag as BabyDiary
                showDiarySet(v)
            }
            R.id.tvSetCaption -> {
                // Each popup option first closes the popup, which also restores the window alpha
                // through the dismiss listener.
                if (popupWindow != null) popupWindow!!.dismiss()
                val intent = Intent(activity, BabyDiaryInfoActivity::class.java)
                val bundle = Bundle()
                bundle.putSerializable("baby_diary_info",babyDiary)
                bundle.putLong("baby_id", babyId)
                bundle.putString("device_timezone_id",gmtStr)
                // The extra flag opens the info screen in edit mode, unlike the plain item tap.
                bundle.putBoolean("baby_diary_info_edit", true)
                intent.putExtras(bundle)
                startActivityForResult(intent,BABY_DIARY_INFO_REQUEST_CODE)
            }
            R.id.tvSetShare -> {
                if (popupWindow != null) popupWindow!!.dismiss()
                val fragment = BabyDiaryShareFragment.newInstance(babyDiary!!)
                fragment.show(childFragmentManager)
            }
            R.id.tvSetDelete -> {
                if (popupWindow != null) popupWindow!!.dismiss()
                showDeleteDialog()
            }
            R.id.tvLearn -> {
                //服务说明
                startActivity(Intent(activity, BabyServiceIntroductionActivity::class.java))
            }
            R.id.tvBuyBaby -> {
                //购买宝宝日记
                BabyServiceManager.activeService(activity!!, deviceManager)
            }
            R.id.tvRenew -> {
                CloudManager.getInstance().openRenewPage()
            }
        }
    }

    private fun showDeleteDialog() {
        // The third argument is false here; the listener below ignores the value passed back to
        // onConfirm either way.
        val dialog = DeleteFileDialog(getString(R.string.baby_diary_delete_pop1), getString(R.string.baby_diary_delete_pop2), false)
        dialog.setConfirmListener(DeleteConfirmListener(dialog, this@BabyDiaryFragment))
        // The dialog is shown only while attached; when detached it is built and dropped without
        // showing.
        if (activity != null) {
            dialog.show(activity!!.supportFragmentManager, "TAG")
        }
    }

    private inner class DeleteConfirmListener internal constructor(private val dialog: DeleteFileDialog,
                                                                   private val fragment: BabyDiaryFragment) : DeleteFileDialog.ConfirmListener {
        override fun onCancel() {
            dialog.dismiss()
        }

        override fun onConfirm(isSelect: Boolean) {
            dialog.dismiss()
            // Deletes the diary stored in babyDiary by the last ivSet tap.
            fragment.deleteDiary()
        }
    }

    fun deleteDiary() {
        babyDiaryManager?.deleteDiary(babyDiary!!.id)
                ?.observeOn(AndroidSchedulers.mainThread())?.`as`(AutoDispose.autoDisposable(scopeProvider))
                ?.subscribe(object : BaseObserver<Boolean>() {
                    override fun onSuccess(isSuccess: Boolean) {
                        // A false result leaves the list unchanged; on true the list is cleared at
                        // once and reloaded from page 1 for the same day.
                        if (isSuccess) {
                            infos.clear()
                            PAGE_NUM = 1
                            getDiaryList(selectTime)
                        }
                    }
                })
    }

    private fun showDiarySet(v: View) {
        // The popup and its option listeners are built once and reused for every diary.
        if (popupWindow == null) {
            val setContentView = layoutInflater.inflate(R.layout.layout_baby_diary_set, null)
            setContentView.findViewById<View>(R.id.tvSetCaption).setOnClickListener(this)
            setContentView.findViewById<View>(R.id.tvSetShare).setOnClickListener(this)
            setContentView.findViewById<View>(R.id.tvSetDelete).setOnClickListener(this)
            // Popup width and height both come from the same 120dp dimension.
            popupWindow = PopupWindow(setContentView, resources.getDimensionPixelSize(R.dimen.height_120dp), resources.getDimensionPixelSize(R.dimen.height_120dp))
            popupWindow!!.isOutsideTouchable = true
            popupWindow!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.transparent)))
            popupWindow!!.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            // Restores full opacity whenever the popup closes, whether by an option, a second tap
            // or an outside touch.
            popupWindow!!.setOnDismissListener { mActivity.helper.setWindowAlpha(1.0f, false) }
        }
        // Tapping ivSet again while the popup is open closes it, so the button toggles the menu.
        if (popupWindow!!.isShowing) {
            popupWindow!!.dismiss()
        } else {
            // Dims the window to half before showing, undone by the dismiss listener.
            mActivity.helper.setWindowAlpha(0.5f, true)
            popupWindow!!.showAsDropDown(v, 0, 0)
        }
    }

    fun resetTodayNoDiaryTip() {
        // One-way flag; nothing in this fragment sets it back to true, and it only matters while
        // isSelect is false.
        todayHasDiary = false
    }

    fun loadDiaryForSelectTime(selectTime: Long) {
        isSelect = true
        // Reloads only when the new time falls on another day in the device's zone; e.g. 09:00 and
        // 21:00 on the same device-local day give equal day starts and nothing is fetched.
        if (DateUtil2.getDayStartMillisInZone(this.selectTime,gmtStr!!) != DateUtil2.getDayStartMillisInZone(selectTime,gmtStr!!)){
            PAGE_NUM = 1
            getDiaryList(selectTime)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the detail view and the caption editor use this request code; any other result
        // leaves the list as is.
        if (resultCode == Activity.RESULT_OK && requestCode == BABY_DIARY_INFO_REQUEST_CODE){
            PAGE_NUM = 1
            getDiaryList(selectTime)
        }
    }

    /**
     * On error the status stays at its cached value, so getDiaryList keeps branching on that older
     * status.
     */
    private class ServiceStatusErrorConsumer : Consumer<Throwable?> {
        override fun accept(throwable: Throwable?) {
            logLoadError(throwable)
        }

        private fun logLoadError(throwable: Throwable?) {
            AppLog.errorNoTag("load baby status error $throwable")
        }
    }

}
