/*
 * Lets the user redeem a charge card as a new cloud service or as an extension of an existing
 * service, optionally adding an automatic-renewal plan paid through WeChat. onCreate reads the
 * card from the intent, computes the new-service expiry and, when autoSkuData is present, the
 * auto-renewal end date; requestData then loads the user's existing services into a selectable
 * list. Row clicks and the rlCreate and autoLayout toggles rewrite shared selection state
 * (selectIndex, ivSelect, lengthenAuto) and the wxStartTime/wxEndTime range shown in the pay
 * popup. Confirm either calls cardActivate directly or goes through the pay popup first. When the
 * server returns an order with a plan, autoRenew opens WeChat, onRestart polls queryOrder for that
 * order, and goCloudManagement leaves the screen once the order is paid or a retry still reports
 * another status.
 */
package com.syvolin.cloud.newCloud.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.uber.autodispose.AutoDispose.autoDisposable
import com.syvolin.base.AppConstants
import com.syvolin.base.BaseApplication
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter
import com.syvolin.base.bean.BaseObserver
import com.syvolin.base.bean.IDeviceInfo
import com.syvolin.base.common.AppLog
import com.syvolin.base.http.RetrofitUtil
import com.syvolin.base.ui.SimpleBarRootActivity
import com.dorvania.yicamera.listener.SimpleDialogClickListener
import com.syvolin.base.ui.SimpleDialogFragment
import com.syvolin.base.util.DateUtil2
import com.syvolin.base.view.RoundProgressBar
import com.syvolin.cloud.R
import com.syvolin.cloud.config.ParamsConst
import com.syvolin.cloud.newCloud.bean.CardActivationCodeInfo
import com.syvolin.cloud.newCloud.bean.ChargeCardInfo
import com.syvolin.cloud.newCloud.bean.ServiceInfo
import com.syvolin.cloud.newCloud.CloudEnv
import com.syvolin.cloud.newCloud.CloudEnvironment
import com.syvolin.cloud.newCloud.manager.CloudManager
import com.syvolin.cloud.newCloud.viewmodel.CloudDeviceViewModel

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.cl_activity_confirm_service.*

import java.math.BigDecimal
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

/**
 * Serves as its own click listener for the confirm buttons and toggle rows, and as the item
 * listener for the service list adapter.
 */
open class ChargeCodeConfirmActivity : SimpleBarRootActivity(), View.OnClickListener,
        BaseRecyclerAdapter.OnItemClickListener {

    /**
     * Card being redeemed, taken from the "cschargeinfo" extra; its serviceCycle and serviceDay
     * give the added period, and a non-null autoSkuData enables every auto-renewal path.
     */
    private lateinit var chargeCardInfo: ChargeCardInfo
    /**
     * Position in serviceList of the service being extended; -1 means the new-service option is
     * chosen. Rows compare their position with it when bound to set their select icon.
     */
    private var selectIndex = -1
    /**
     * Row whose auto-renew icon is drawn selected; a row click sets it together with selectIndex,
     * and the toggles reset it to -1.
     */
    private var selectAutoIndex = -1
    private val serviceList = ArrayList<ServiceInfo>()
    private lateinit var api: IWXAPI
    /**
     * Start date shown in the pay popup: the new-service expiry, or the extended expiry of the
     * service a row click selected.
     */
    private var wxStartTime : Long? = null
    /**
     * End of the auto-renewal period shown in the pay popup, computed as wxStartTime plus the auto
     * SKU's cycle and days.
     */
    private var wxEndTime : Long? = null
    /**
     * Auto-renew price text, reused by the top-level label and by every row's auto label.
     */
    private var autoPrice : String? = null
    /**
     * New-service expiry from onCreate, kept apart from wxStartTime so the rlCreate and autoLayout
     * toggles can restore it after a row click overwrote wxStartTime.
     */
    private var newStartTime : Long ? = null
    /**
     * The selected service's endTime plus the card period; base date for the row-level auto
     * toggle. Null until a row is clicked.
     */
    private var lengthenTime : Long? = null
    /**
     * Whether an extension goes through the auto-renewal pay popup; when a row is selected,
     * confirm uses it to choose showWeChatPay over cardActivate.
     */
    private var lengthenAuto = false
    private var lengthenData : Calendar? = null
    private var uid = ""
    /**
     * Order returned by cardActivate for auto-renewal; once set, onRestart and reQueryOrderStatus
     * poll its status.
     */
    private var orderCode : String ? = null
    /**
     * Set after the first poll that does not report status 30, so the next such result ends
     * polling instead of scheduling another check.
     */
    private var orderStatus = false
    private var popupWindow : PopupWindow ? = null


    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cl_activity_confirm_service)
        // The "uid" extra is required; if it is missing, the non-null assertion throws here.
        uid = intent.getStringExtra("uid")!!
        chargeCardInfo = intent.getSerializableExtra("cschargeinfo") as ChargeCardInfo
        // Registers the app with the WeChat SDK so autoRenew's sendReq can reach WeChat; onDestroy
        // detaches the same api.
        api = WXAPIFactory.createWXAPI(this, AppConstants.WECHAT_APP_ID, true)
        api.registerApp(AppConstants.WECHAT_APP_ID)
        // Both icons start selected, so confirming without touching anything takes the auto-renew
        // pay path whenever autoSkuData exists.
        ivSelect.isSelected = true
        ivAutoSelect.isSelected = true

        tvConfirm.setOnClickListener(this)
        tvSelectConfirm.setOnClickListener(this)
        rlCreate.setOnClickListener(this)
        autoLayout.setOnClickListener(this)
        tvServiceName.text = getCloudServiceTypeNoTime(this, chargeCardInfo.serviceLoop)
        tvServiceDevice.text = getString(
                R.string.camera_max_camera_in_order, chargeCardInfo.serviceMax)
        val calendar = Calendar.getInstance()

        // A cycle of 12 is added as one calendar year and any other value as that many months,
        // then serviceDay days; for example, cycle 3 with day 7 gives today plus three months plus
        // seven days.
        if (chargeCardInfo.serviceCycle == 12) {
            calendar.add(Calendar.YEAR, 1)
        } else {
            calendar.add(Calendar.MONTH, chargeCardInfo.serviceCycle)
        }
        calendar.add(Calendar.DAY_OF_YEAR, chargeCardInfo.serviceDay)
        tvServiceTime.text = getString(R.string.cloud_expire_date,
                DateUtil2.formatSlashDateAlways(calendar.timeInMillis))
        // Both fields start with the same value; newStartTime stays fixed while wxStartTime
        // follows the current selection.
        wxStartTime = calendar.timeInMillis
        newStartTime = wxStartTime

        if (chargeCardInfo.autoSkuData != null) {
            autoLayout.visibility = View.VISIBLE
            autoPrice = ((chargeCardInfo.autoSkuData!!.price - chargeCardInfo.autoSkuData!!.discount) / 100).toString()
            // Cycles of 12 or more use the yearly label and shorter cycles the monthly one.
            tv_autoPrice.text = getString(if (chargeCardInfo.autoSkuData!!.serviceCycle >= 12) R.string.cloud_CardAutoRenew_Year
            else R.string.cloud_CardAutoRenew_Month, autoPrice)
            // The auto period begins where the card period ends, so wxEndTime is the new-service
            // expiry plus the auto SKU's cycle and days, following the same 12-means-a-year rule.
            val calendarTime = Calendar.getInstance()
            calendarTime.timeInMillis = wxStartTime!!
            if (chargeCardInfo.autoSkuData?.serviceCycle != null &&
                    chargeCardInfo.autoSkuData?.serviceCycle == 12) calendarTime.add(Calendar.YEAR, 1)
            else calendarTime.add(Calendar.MONTH, chargeCardInfo.autoSkuData?.serviceCycle!!)
            calendarTime.add(Calendar.DAY_OF_YEAR, chargeCardInfo.autoSkuData?.serviceDay!!)
            wxEndTime = calendarTime.timeInMillis
        } else {
            // Hiding autoLayout also hides every row's auto option, because rows copy this
            // visibility when they are bound.
            autoLayout.visibility = View.GONE
        }

        requestData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses a popup that is still open so its window does not outlive the activity; detach
        // then releases the WeChat api registered in onCreate.
        if (popupWindow != null) {
            if (popupWindow!!.isShowing) {
                popupWindow?.dismiss()
            }
        }
        api.detach()
    }

    /**
     * Runs when the user returns to this screen, for example after autoRenew opened WeChat. If an
     * order exists, its status is checked after 3000 ms, with the loading indicator shown during
     * the wait.
     */
    override fun onRestart() {
        super.onRestart()
        if (!orderCode.isNullOrEmpty()) {
            showLoading()
            Handler().postDelayed({
                dismissLoading()
                queryOrder(orderCode!!)
            }, 3000)
        }
    }

    /**
     * Asks the server for the order status and parses the reply as an integer.
     */
    fun queryOrder(code : String) {
        showLoading()
        CloudEnv.getCloudService().queryOrder(code)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(autoDisposable(scopeProvider))
            .subscribe(object : BaseObserver<String>() {
                override fun onNext(t: String) {
                    dismissLoading()

                    val status : Int = Integer.parseInt(t)

                    // Only status 30 counts as paid. Any other status first schedules one more
                    // check through reQueryOrderStatus, and a later non-30 result goes to
                    // management with the "unconnected" message. Because orderStatus is never
                    // reset, every non-30 result after the first retry leaves the screen directly.
                    if (status == 30) {
                        goCloudManagement()
                        helper.showMessage(R.string.cloud_hint_PaidSuccess)
                    } else {
                        if (orderStatus) {
                            goCloudManagement()
                            helper.showMessage(R.string.cloud_hint_PaidSuccess_unconnected)
                        } else {
                            reQueryOrderStatus()
                        }
                    }
                }

                // A network failure shows an error message and schedules no retry.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    dismissLoading()
                    helper.showMessage(R.string.network_failed_request)
                }
            })
    }

    /**
     * Records that the retry has been used, then queries the same order again after 5000 ms.
     */
    fun reQueryOrderStatus() {
        orderStatus = true
        if (!orderCode.isNullOrEmpty()) {
            showLoading()
            Handler().postDelayed({
                dismissLoading()
                queryOrder(orderCode!!)
            }, 5000)
        }
    }

    /**
     * Loads the existing services for the card's skuId. An empty list and an error both fall back
     * to the single confirm button with the plain title; otherwise list mode shows tvService,
     * rlConfirm and the recycler.
     */
    @SuppressLint("SetTextI18n")
    private fun requestData() {
        showLoading()
        CloudManager.getInstance().getSkuServices(chargeCardInfo.skuId)
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(autoDisposable(scopeProvider))
                .subscribe(object : BaseObserver<List<ServiceInfo>>() {
                    override fun onNext(t: List<ServiceInfo>) {
                        dismissLoading()
                        if (t.isEmpty()) {
                            tvConfirm.visibility = View.VISIBLE
                            title = getString(R.string.cloud_card_confirm_title)
                        } else {
                            // Replaces the contents instead of appending, so a repeated load does
                            // not duplicate rows.
                            serviceList.clear()
                            serviceList.addAll(t)
                            title = getString(R.string.cloud_card_confirm_select_serve)
                            tvConfirm.visibility = View.GONE
                            tvService.visibility = View.VISIBLE
                            rlConfirm.visibility = View.VISIBLE
                            recyclerView.visibility = View.VISIBLE
                            recyclerView.layoutManager = LinearLayoutManager(baseContext, LinearLayoutManager.VERTICAL, false)
                            // The adapter reads serviceList directly, so the list is filled before
                            // the adapter is attached.
                            recyclerView.adapter = adapter
                            adapter.setItemClickListener(this@ChargeCodeConfirmActivity)
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        dismissLoading()
                        tvConfirm.visibility = View.VISIBLE
                        title = getString(R.string.cloud_card_confirm_title)
                    }
                })
    }

    /**
     * Binds one row per existing service: subtype label, device limit, remaining-time ring, expiry
     * date, bound cameras in a nested list, and a per-row auto-renew toggle.
     */
    private val adapter = object : BaseRecyclerAdapter(R.layout.cl_layout_renew_service) {

        override fun getItemCount(): Int {
            return serviceList.size
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewData(holder: AntsViewHolder, position: Int) {
            val ivSelect = holder.getImageView(R.id.ivSelect)
            // The indices drive the icons, so notifyDataSetChanged after a selection change
            // redraws every row consistently.
            ivSelect?.isSelected = selectIndex == position
            val ivAutoSelect = holder.getImageView(R.id.ivAutoSelect)
            ivAutoSelect?.isSelected = selectAutoIndex == position
            val item = serviceList[position]

            // Each bind creates a new layout manager and nested adapter for the row's camera list;
            // nested scrolling is off so the inner list moves with the outer one.
            val rv = holder.getView(R.id.rv_camera) as RecyclerView
            rv.layoutManager = LinearLayoutManager(baseContext, LinearLayoutManager.VERTICAL, false)
            rv.setHasFixedSize(true)
            rv.isNestedScrollingEnabled = false

            holder.getTextView(R.id.tv_max_camera_num_title)
                    .text = getString(R.string.camera_max_camera_in_order, item.deviceMaxCnt)

            holder.getTextView(R.id.tv_cloud_order_title).text =
                    getCloudServiceTypeNoTime(holder.itemView.context, item.subtype)

            fillCloudProgress(holder, item)

            holder.getTextView(R.id.tv_expire_time)
                    .text = getString(R.string.cloud_expire_date,
                    DateUtil2.formatSlashDateAlways(item.endTime))

            // The expiry text turns the warning colour when fewer than 7 days (604,800,000 ms)
            // remain, which includes already-expired services where the difference is negative.
            if (item.endTime - System.currentTimeMillis() < 7 * 24 * 3600 * 1000L) {
                holder.getTextView(R.id.tv_expire_time)
                        .setTextColor(resources.getColor(R.color.tip_expire))
            } else {
                holder.getTextView(R.id.tv_expire_time)
                        .setTextColor(resources.getColor(R.color.color_242424))
            }

            // The nested adapter below captures this list, so the inner rows show exactly the
            // filtered devices.
            val list = filterUnbindDevices(item)
            if (list.isEmpty()) {
                holder.getView(R.id.tvEmpty).visibility = View.VISIBLE
                holder.getView(R.id.rv_camera).visibility = View.GONE
            } else {
                holder.getView(R.id.tvEmpty).visibility = View.GONE
                holder.getView(R.id.rv_camera).visibility = View.VISIBLE
            }

            // Rows mirror the top-level autoLayout visibility, which onCreate set from
            // autoSkuData.
            if (autoLayout.visibility == View.GONE) {
                holder.getView(R.id.autoLayout).visibility = View.GONE
            } else {
                holder.getView(R.id.autoLayout).visibility = View.VISIBLE
                // The assertion holds because autoLayout is visible only when autoSkuData is
                // non-null.
                holder.getTextView(R.id.tvAutoPrice).text = getString(if (chargeCardInfo.autoSkuData?.serviceCycle!! >= 12) R.string.cloud_CardAutoRenew_Year
                else R.string.cloud_CardAutoRenew_Month, autoPrice)
            }

            // Only the selected row flips its auto icon. lengthenAuto is then read from the icon's
            // state, and tvExtendTime shows lengthenTime plus the auto period when it is on, or
            // lengthenTime alone when it is off.
            holder.getView(R.id.autoLayout).setOnClickListener {
                selectAutoIndex = -1
                if (selectIndex == position) {
                    holder.getImageView(R.id.ivAutoSelect)?.isSelected =
                            !holder.getImageView(R.id.ivAutoSelect)!!.isSelected
                }
                lengthenAuto = holder.getImageView(R.id.ivAutoSelect)?.isSelected!!
                lengthenData = Calendar.getInstance()

                if (chargeCardInfo.autoSkuData != null) {
                    if (lengthenAuto) {
                        // Uses the same cycle rule as onCreate: 12 adds a year, any other value
                        // adds months, then the auto SKU's days are added.
                        lengthenData?.timeInMillis = lengthenTime!!
                        if (chargeCardInfo.autoSkuData?.serviceCycle != null &&
                                chargeCardInfo.autoSkuData?.serviceCycle!! == 12) lengthenData?.add(Calendar.YEAR, 1)
                        else lengthenData?.add(Calendar.MONTH, chargeCardInfo.autoSkuData?.serviceCycle!!)
                        lengthenData?.add(Calendar.DAY_OF_YEAR, chargeCardInfo.autoSkuData?.serviceDay!!)
                        tvExtendTime.text =  DateUtil2.formatSlashDateAlways(lengthenData?.timeInMillis!!)
                    } else {
                        tvExtendTime.text = DateUtil2.formatSlashDateAlways(lengthenTime!!)
                    }
                }
            }

            // The inner adapter binds a name and icon for each device; a null deviceIconRes falls
            // back to a default drawable.
            rv.adapter = object : BaseRecyclerAdapter(R.layout.cl_item_camera_in_service) {
                override fun getItemCount(): Int {
                    return list.size
                }

                @SuppressLint("SetTextI18n")
                override fun onBindViewData(holder: AntsViewHolder, position: Int) {
                    val d = list[position]
                    val cameraName = d.nickName
                    holder.getTextView(R.id.tv_camera_name).text = cameraName
                    val iv = holder.getImageView(R.id.iv_camera)
                    iv.setImageResource(d?.deviceIconRes ?: R.drawable.choose_camera_type_g1)
                }

            }
        }
    }

    /**
     * Computes the remaining share of the service period as a whole percentage in Long arithmetic.
     * For example, a 100-day service with 30 days left gives 30 * 100 / 100 = 30. Services that
     * are not in service, or whose span is not positive, get 0.
     */
    private fun fillCloudProgress(holder: BaseRecyclerAdapter.AntsViewHolder, item: ServiceInfo) {
        val percent: Long = if (item.isInService && (item.endTime - item.startTime) > 0) {
            (item.endTime - System.currentTimeMillis()) * 100 / (item.endTime - item.startTime)
        } else {
            0
        }

        // stays 0 when the remaining percentage is not positive
        var progress = 0L

        val sb = StringBuilder()

        // Values above 1 print as an integer, exactly 1 goes through BigDecimal and prints as 1,
        // and zero or negative values print "0".
        if (percent > 1) {
            sb.append(percent.toInt())
            progress = percent
        } else if (percent <= 0) {
            sb.append("0")
        } else {
            sb.append(BigDecimal(percent).setScale(1, BigDecimal.ROUND_DOWN).toLong())
            progress = percent
        }

        sb.append("%")

        val rpb = holder.getView(R.id.rpb) as RoundProgressBar

        // At 15% or less, including 0, both the ring and the text use the warning colour.
        if (progress <= 15) {
            rpb.setCircleProgressColor(resources.getColor(R.color.color_FF910C))
            holder.getTextView(R.id.tv_progress).setTextColor(resources.getColor(R.color.color_FF910C))
        } else {
            rpb.setCircleProgressColor(resources.getColor(R.color.color_cloud_manage))
            holder.getTextView(R.id.tv_progress).setTextColor(resources.getColor(R.color.color_cloud_manage))
        }

        rpb.setProgress(progress.toFloat())
        // Shrinks only the trailing "%" to 8dp.
        val span1 = AbsoluteSizeSpan(8, true)

        val spannable = SpannableString(sb.toString())
        spannable.setSpan(span1, spannable.length - 1,
                spannable.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        holder.getTextView(R.id.tv_progress).text = spannable
    }

    /**
     * Resolves each bound uid through CloudDeviceViewModel, keeps only devices that are found and
     * have isMyDevice set, then applies the view model's sort. A null uidList gives an empty list,
     * which makes the row show tvEmpty.
     */
    private fun filterUnbindDevices(item: ServiceInfo): List<IDeviceInfo> {
        if (item.uidList == null) {
            return ArrayList()
        }
        val list: MutableList<IDeviceInfo> = ArrayList(item.uidList!!.size)
        for (deviceUid in item.uidList!!) {
            val d: IDeviceInfo? = CloudDeviceViewModel.getInstance().getDeviceByUid(deviceUid)
            if (d != null && d.isMyDevice) {
                list.add(d)
            }
        }

        CloudDeviceViewModel.getInstance().sort(list)
        return list
    }

    /**
     * Builds "<subtype>-<loop text>"; for example, subtype 7 becomes "7-" followed by the
     * localized string. The result is never null even though the return type allows it.
     */
    private fun getCloudServiceTypeNoTime(context: Context, productSubType: Int): String? {
        return StringBuffer()
                .append(productSubType)
                .append("-")
                .append(context.getString(R.string.cloud_subscription_record_loop_fuction))
                .toString()
    }

    /**
     * Switches from new-service mode to extending the tapped service. Clearing ivSelect makes the
     * confirm branch use the selected service's orderCode.
     */
    override fun onItemClick(view: View, position: Int) {
        ivSelect.isSelected = false
        ivAutoSelect.isSelected = false
        selectIndex = position
        selectAutoIndex = position
        tvExtend.visibility = View.VISIBLE
        tvExtendTime.visibility = View.VISIBLE
        val calendarTime = Calendar.getInstance()
        // The extension date is the service's own endTime plus the card period; for example, cycle
        // 1 with day 0 gives one month after that end date.
        calendarTime.timeInMillis = serviceList[position].endTime
        if (chargeCardInfo.serviceCycle == 12) calendarTime.add(Calendar.YEAR, 1)
        else calendarTime.add(Calendar.MONTH, chargeCardInfo.serviceCycle)
        calendarTime.add(Calendar.DAY_OF_YEAR, chargeCardInfo.serviceDay)
        lengthenTime = calendarTime.timeInMillis
        wxStartTime = calendarTime.timeInMillis
        tvExtendTime.text = DateUtil2.formatSlashDateAlways(calendarTime.timeInMillis)
        // With an auto SKU, an extension defaults to auto-renewal: wxEndTime becomes the extension
        // date plus the auto period, and tvExtendTime shows that later date instead of
        // lengthenTime.
        if (chargeCardInfo.autoSkuData != null) {
            lengthenAuto = true
            val calendarAuto = Calendar.getInstance()
            calendarAuto.timeInMillis = calendarTime.timeInMillis
            if (chargeCardInfo.autoSkuData?.serviceCycle != null &&
                    chargeCardInfo.autoSkuData?.serviceCycle!! == 12) calendarAuto.add(Calendar.YEAR, 1)
            else calendarAuto.add(Calendar.MONTH, chargeCardInfo.autoSkuData?.serviceCycle!!)
            calendarAuto.add(Calendar.DAY_OF_YEAR, chargeCardInfo.autoSkuData?.serviceDay!!)
            tvExtendTime.text = DateUtil2.formatSlashDateAlways(calendarAuto.timeInMillis)
            wxEndTime = calendarAuto.timeInMillis
        }
        adapter.notifyDataSetChanged()
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when(v.id) {
            // Returns to new-service mode and flips the auto icon. lengthenAuto is cleared because
            // it applies only to extensions, and wxStartTime/wxEndTime are rebuilt from
            // newStartTime so the popup shows the new-service range.
            R.id.rlCreate -> {
                selectIndex = -1
                selectAutoIndex = -1
                ivSelect.isSelected = true
                lengthenAuto = false
                ivAutoSelect.isSelected = !ivAutoSelect.isSelected
                if (ivSelect.isSelected) {
                    if (chargeCardInfo.autoSkuData != null) {
                        val calendarTime = Calendar.getInstance()
                        calendarTime.timeInMillis = newStartTime!!
                        wxStartTime = newStartTime
                        if (chargeCardInfo.autoSkuData?.serviceCycle != null &&
                                chargeCardInfo.autoSkuData?.serviceCycle == 12) calendarTime.add(Calendar.YEAR, 1)
                        else calendarTime.add(Calendar.MONTH, chargeCardInfo.autoSkuData?.serviceCycle!!)
                        calendarTime.add(Calendar.DAY_OF_YEAR, chargeCardInfo.autoSkuData?.serviceDay!!)
                        wxEndTime = calendarTime.timeInMillis
                    }
                }
                tvExtend.visibility = View.GONE
                tvExtendTime.visibility = View.GONE
                adapter.notifyDataSetChanged()
            }

            // Does the same as rlCreate but skips the autoSkuData check, since this row is visible
            // only when autoSkuData exists.
            R.id.autoLayout -> {
                selectIndex = -1
                selectAutoIndex = -1
                ivSelect.isSelected = true
                ivAutoSelect.isSelected = !ivAutoSelect.isSelected
                val calendarTime = Calendar.getInstance()
                calendarTime.timeInMillis = newStartTime!!
                wxStartTime = newStartTime
                if (chargeCardInfo.autoSkuData?.serviceCycle != null &&
                        chargeCardInfo.autoSkuData?.serviceCycle == 12) calendarTime.add(Calendar.YEAR, 1)
                else calendarTime.add(Calendar.MONTH, chargeCardInfo.autoSkuData?.serviceCycle!!)
                calendarTime.add(Calendar.DAY_OF_YEAR, chargeCardInfo.autoSkuData?.serviceDay!!)
                wxEndTime = calendarTime.timeInMillis
                tvExtend.visibility = View.GONE
                tvExtendTime.visibility = View.GONE
                adapter.notifyDataSetChanged()
            }

            // New-service mode passes an empty code and uses the pay popup when auto is selected,
            // otherwise direct activation. Extension mode passes the selected service's orderCode;
            // if lengthenAuto is set but autoSkuData is null, nothing happens.
            R.id.tvSelectConfirm, R.id.tvConfirm -> {
                if (ivSelect.isSelected) {
                    if (chargeCardInfo.autoSkuData != null) {
                        if (ivAutoSelect.isSelected) showWeChatPay(chargeCardInfo.autoSkuData?.id!!,
                                "", chargeCardInfo.autoSkuData?.serviceDay!!)
                        else cardActivate(0, 0, "")
                    } else cardActivate(0, 0, "")
                } else {
                    // code is null only when selectIndex is -1. That cannot happen here, because
                    // ivSelect is cleared only in onItemClick, which also sets selectIndex.
                    val code = if (selectIndex >= 0) serviceList[selectIndex].orderCode else null
                    if (lengthenAuto) {
                        if (chargeCardInfo.autoSkuData != null)
                            showWeChatPay(chargeCardInfo.autoSkuData?.id!!, code!!,
                                    chargeCardInfo.autoSkuData?.serviceDay!!)
                    } else {
                        cardActivate(0, 0, code!!)
                    }
                }
            }
        }
    }

    /**
     * Builds a bottom popup with the struck-through original price, the discounted price, the
     * wxStartTime–wxEndTime range and a plan name. For example, price 1999 with discount 500 shows
     * "￥ 19.99" crossed out and "￥ 14.99". Tapping pay calls cardActivate with payType 22, the
     * auto SKU id and the code.
     */
    private fun showWeChatPay(skuId: Int, code : String, serviceDay: Int) {
        val v: View = LayoutInflater.from(this).inflate(R.layout.layout_selected_pay_pop, null)
        val wechatPay : RelativeLayout = v.findViewById(R.id.tv_wechatPay)
        val servicePrice : TextView = v.findViewById(R.id.tv_servicePrice)
        val serviceOldPrice : TextView = v.findViewById(R.id.tv_serviceOldPrice)
        val serviceName : TextView = v.findViewById(R.id.tv_serviceName)
        val serviceDate : TextView = v.findViewById(R.id.tv_serviceDate)
        val ivClose : ImageView = v.findViewById(R.id.iv_close)

        // Creates a full-screen, focusable popup that also closes on touches outside its content.
        popupWindow = PopupWindow(v)
        popupWindow?.width = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow?.height = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow?.isFocusable = true
        popupWindow?.isOutsideTouchable = true
        serviceOldPrice.text = "￥ ${chargeCardInfo.autoSkuData!!.price / 100.0}"
        if (!DateUtil2.formatSlashDateAlways(wxStartTime!!).isNullOrEmpty() &&
                !DateUtil2.formatSlashDateAlways(wxEndTime!!).isNullOrEmpty()) {
            serviceDate.text = DateUtil2.formatSlashDateAlways(wxStartTime!!) +
                    "-" + DateUtil2.formatSlashDateAlways(wxEndTime!!)
        }
        // serviceDay 0 selects the yearly hint; any other value selects the monthly one.
        serviceName.text = getString(
                if (serviceDay == 0) R.string.cloud_AutoRenew_Year_hint else R.string.cloud_AutoRenew_Month_hint,
                chargeCardInfo.autoSkuData!!.serviceLoop.toString())
        servicePrice.text = "￥ ${(chargeCardInfo.autoSkuData!!.price - chargeCardInfo.autoSkuData!!.discount) / 100.0}"
        serviceOldPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        // 显示PopupWindow
        if (!(popupWindow?.isShowing)!!) {
            popupWindow?.showAtLocation(v, Gravity.BOTTOM, 0, 0)
        }

        ivClose.setOnClickListener {
            if (popupWindow != null) {
                if (popupWindow!!.isShowing) {
                    popupWindow?.dismiss()
                }
            }
        }
        wechatPay.setOnClickListener {
            if (chargeCardInfo.autoSkuData != null)
                cardActivate(22, skuId, code)
        }
    }

    /**
     * Sends chargeCardInfo.pw, the code (empty for a new service), payType, skuId and uid. A reply
     * without orderCode means activation is finished; a reply with both orderCode and planId
     * starts auto-renewal; an orderCode without planId leaves the screen unchanged.
     */
    private fun cardActivate(payType : Int, skuId: Int, code: String) {
        showLoading()
        CloudEnv.getCloudService().cardActivate(chargeCardInfo.pw, code, payType, skuId, uid)
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(autoDisposable(scopeProvider))
                .subscribe(object : BaseObserver<CardActivationCodeInfo>() {
                    override fun onNext(t: CardActivationCodeInfo) {
                        dismissLoading()
                        if (t.orderCode.isNullOrEmpty()) {
                            helper.showMessage(R.string.cloud_hint_activateSuccess)
                            goCloudManagement()
                        } else {
                            if (!t.orderCode.isNullOrEmpty() && !t.planId.isNullOrEmpty()) {
                                // Stored before WeChat opens so onRestart can poll this order when
                                // the user returns.
                                orderCode = t.orderCode
                                autoRenew(
                                    t.orderCode!!,
                                    BaseApplication.getInstance().appComponent.userManager.getUser().geAccount(),
                                    t.planId!!
                                )
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        dismissLoading()
                        helper.showMessage(R.string.network_failed_request)
                    }
                })
    }

    /**
     * Requests a pre-signing id for the order and plan, then passes it to WeChat.
     */
    private fun autoRenew(orderCode: String, account: String, planId: String) {
        showLoading()
        CloudEnv.getCloudService().getWechatAutoRenew(orderCode, account, planId)
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(autoDisposable(scopeProvider))
                .subscribe(object : BaseObserver<String>() {
                    override fun onNext(t: String) {
                        dismissLoading()

                        if (popupWindow != null) {
                            if (popupWindow!!.isShowing) {
                                popupWindow?.dismiss()
                            }
                        }
                        try {
                            // If launching WeChat fails, the not-installed toast is shown, but the
                            // request below is still sent.
                            val launchIntent: Intent? = packageManager.getLaunchIntentForPackage("com.tencent.mm")
                            val resolveIntent = Intent(Intent.ACTION_MAIN)
                            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER)
                            resolveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            resolveIntent.component = launchIntent?.component
                            startActivity(launchIntent)
                        } catch (e: Exception){
                            Toast.makeText(this@ChargeCodeConfirmActivity, R.string.cloud_order_pay_no_install_weixin, Toast.LENGTH_SHORT).show()
                        }
                        // Opens the WeChat business webview, passing the returned id under
                        // pre_entrustweb_id.
                        val req = WXOpenBusinessWebview.Req()
                        req.businessType = 12

                        val params: HashMap<String, String> = HashMap<String, String>()
                        params["pre_entrustweb_id"] = t
                        req.queryInfo = params
                        api.sendReq(req)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        dismissLoading()
                        AppLog.logger.errorSafe("wechat auto pay info error $e")
                        if (e is RetrofitUtil.APIException) {
                            AppLog.logger.errorSafe("wechat auto error ${e.code}")
                            // Error 60021 shows a dialog whose right button treats activation as
                            // done and goes to management, while the left button only closes it.
                            // Other errors are logged and show no message.
                            if (e.code == 60021) {
                                helper.showDialog(R.string.cloud_subscription_wechat_repeat, object : SimpleDialogClickListener {
                                    override fun onDialogLeftBtnClick(dialogFragment: SimpleDialogFragment?) {
                                        dialogFragment?.dismiss()
                                    }

                                    override fun onDialogRightBtnClick(dialogFragment: SimpleDialogFragment?) {
                                        dialogFragment?.dismiss()
                                        goCloudManagement()
                                        helper.showMessage(R.string.cloud_hint_activateSuccess)
                                    }
                                })
                            }
                        }
                    }
                })
    }

    /**
     * Dismisses the popup, opens the management screen for the current flavor and finishes this
     * activity, so Back does not return to the confirmation. For the YIHOME flavor it calls
     * goCloudFlutterManagement, which does nothing in this class unless a subclass overrides it.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private fun goCloudManagement() {
        if (popupWindow != null) {
            if (popupWindow!!.isShowing) {
                popupWindow?.dismiss()
            }
        }
        if (CloudEnvironment.getAppFlavor() == ParamsConst.YIHOME) {
            goCloudFlutterManagement()
        } else {
            val intent = Intent(baseContext, CloudManagementActivity::class.java)
            startActivity(intent)
        }
        finish()
    }

    //跳转云存储flutter首页
    open fun goCloudFlutterManagement() {
    }
}
