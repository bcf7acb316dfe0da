/*
 * Shows one cloud order passed in the intent under chooseOrder and lets the user cancel or pay it.
 * onCreate styles the title bar and then calls bindOrderInfo, which fills the views according to
 * the order's status and price rules and registers this activity as the click listener. onClick
 * toggles the payment details, asks before cancelling, or starts CloudPaymentOrderActivity with
 * the same order. A successful cancel sets RESULT_OK and finishes.
 */
package com.dorvania.yicamera.activity.cloud

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.dorvania.yicamera.R
import com.dorvania.yicamera.base.CloudOrderRepository
import com.dorvania.yicamera.bean.CloudOrderInfo
import com.dorvania.yicamera.util.TimeUtils
import com.syvolin.base.ui.DialogClickListener
import com.syvolin.base.ui.DialogView
import com.syvolin.base.ui.SimpleBarRootActivity
import kotlinx.android.synthetic.main.activity_cloud_order_detail_2.*

class CloudOrderDetailV2Activity : SimpleBarRootActivity() {
    companion object {
        private val TAG = CloudOrderDetailV2Activity::class.java.simpleName
    }

    // Set once from the intent in bindOrderInfo; the cancel and pay actions read it later.
    private var orderInfo: CloudOrderInfo? = null

    // Must run after setContentView, because it writes to the layout's synthetic views. Status 2
    // shows the paid layout with a collapsible price note, 1 shows the unpaid price with the
    // cancel and pay buttons, and -1 shows the cancelled layout. Any other status leaves those
    // views as the layout defines them.
    private fun bindOrderInfo(){
        orderInfo = intent.getSerializableExtra("chooseOrder") as CloudOrderInfo
        orderInfo?.run {
            when(status){
                2 ->{
                    val text = getString(R.string.cloud_my_order_payment)
                    tvOrderStatus1.text = text
                    tvOrderStatus2.text = getString(R.string.cloud_my_order_payment_finish)
                    tvOrderPrice1.visibility = View.GONE
                    llPayNote.visibility = View.VISIBLE
                    llOperatLayout.visibility = View.GONE
                    ivOrderStatus.setImageResource(R.drawable.ic_order_detail_finish)
                    // The arrow follows whatever visibility llPayPrice already has, so it starts
                    // in step with the toggle in onClick.
                    if (llPayPrice.visibility == View.VISIBLE){
                        ivPayNote.setImageResource(R.drawable.drag_up)
                    }else{
                        ivPayNote.setImageResource(R.drawable.drag_down)
                    }
                }
                1 ->{
                    val text = getString(R.string.cloud_my_order_not_payment)
                    tvOrderStatus1.text = text
                    tvOrderStatus2.text = text
                    tvOrderPrice1.visibility = View.VISIBLE
                    llPayNote.visibility = View.GONE
                    llOperatLayout.visibility = View.VISIBLE
                    ivOrderStatus.setImageResource(R.drawable.ic_order_detail_info)
                }
                -1 ->{
                    val text = getString(R.string.cloud_my_order_cancel_payment)
                    tvOrderStatus1.text = text
                    tvOrderStatus2.text = text
                    tvOrderPrice1.visibility = View.GONE
                    llPayNote.visibility = View.GONE
                    llOperatLayout.visibility = View.GONE
                    ivOrderStatus.setImageResource(R.drawable.ic_order_detail_cancel)
                }

            }
            // While isFreePayment holds and the current time is before validTime, the amount is
            // recomputed. With paymentType 7 it is oldPrice; otherwise it is price minus oldPrice,
            // raised to at least 0.01. Example: price 30 and oldPrice 10 with type 3 gives 20,
            // while oldPrice 30 gives 0, shown as 0.01.
            if (isFreePayment && System.currentTimeMillis() < validTime){
                val needPayPrice = if (paymentType == 7) oldPrice else price - oldPrice
                // This local price shadows the order's price field inside the branch.
                val price = if (needPayPrice < 0.01) 0.01 else needPayPrice
                val priceOne = String.format(getString(R.string.order_detail_payment_price),price)
                tvOrderPrice1.text = priceOne
                tvOrderPrice2.text = priceOne
                tvOrderPrice3.text = priceOne
            }else{
                // Outside that window, all three labels show the order's price unchanged.
                tvOrderPrice1.text = String.format(getString(R.string.order_detail_payment_price),price)
                tvOrderPrice2.text = String.format(getString(R.string.order_detail_payment_price),price)
                tvOrderPrice3.text = String.format(getString(R.string.order_detail_payment_price),price)
            }
            tvServiceTime.text = TimeUtils.formatServiceTime(startTime,endTime)
            tvServiceName.text = getString(R.string.order_center_yi_cloud_service)
            tvServiceName2.text = getString(R.string.order_center_yi_cloud_service)
            tvServiceType.text = getString(R.string.order_detail_service_type_text,productName)
            tvOrderNo.text = orderNo
            tvOrderTime.text = TimeUtils.formatDateTime(addTime)
            // An order with no positive payTime shows its add time instead.
            tvPayTime.text = TimeUtils.formatDateTime(if (payTime > 0) payTime else addTime)

            // These are registered inside run, so they are wired only once an order has been
            // bound.
            orderDetailCancel.setOnClickListener(this@CloudOrderDetailV2Activity)
            orderDetailPayment.setOnClickListener(this@CloudOrderDetailV2Activity)
            llPayNoteTitle.setOnClickListener(this@CloudOrderDetailV2Activity)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cloud_order_detail_2)
        setTitle(R.string.cloud_order_detail_title)
        hideBaseLine(true)
        setNavigationIcon(R.drawable.ic_back_player)
        setTitleTextColor(resources.getColor(R.color.white))
        setTitleBarBackground(R.color.color_ff00baad)
        setBackgroundColor(resources.getColor(R.color.color_ff00baad))

        bindOrderInfo()
    }
    override fun onClick(v: View) {
        super.onClick(v)
        when(v.id){
            R.id.llPayNoteTitle ->{
                // Toggles the price breakdown and its divider together; drag_up marks the expanded
                // state and drag_down the collapsed one.
                if (llPayPrice.visibility == View.VISIBLE){
                    llPayPrice.visibility = View.GONE
                    vLine.visibility = View.GONE
                    ivPayNote.setImageResource(R.drawable.drag_down)
                }else{
                    llPayPrice.visibility = View.VISIBLE
                    vLine.visibility = View.VISIBLE
                    ivPayNote.setImageResource(R.drawable.drag_up)
                }
            }
            R.id.orderDetailCancel ->{
                showCancelDialog()
            }
            R.id.orderDetailPayment ->{
                // The payment screen gets the same order object under the same chooseOrder key
                // that this activity reads.
                val intent = Intent(this, CloudPaymentOrderActivity::class.java).apply {
                    putExtra("chooseOrder", orderInfo)
                }
                startActivity(intent)
            }
        }
    }

    private fun showCancelDialog(){
        helper.showConfirmDialog(R.string.cloud_order_cancel_prompt, object : DialogClickListener {
            override fun onDialogLeftBtnClick(dialog: DialogView) {
            }

            // Only the right button cancels, since the left button's handler does nothing. The
            // request is keyed by the order's accountId and orderNo.
            override fun onDialogRightBtnClick(dialog: DialogView) {
                showLoading()
                CloudOrderRepository.cancelOrder(orderInfo!!.accountId,
                    orderInfo!!.orderNo,
                    false,
                    object : CloudOrderRepository.ResultCallback<Any>{
                        override fun onResult(success: Boolean, code: Int, data: Any?) {
                            // Loading is dismissed before either outcome; on failure the screen
                            // stays open and the order is left as it was.
                            dismissLoading()
                            if (success) {
                                helper.showMessage(R.string.cloud_order_cancel_succcess)
                                finishWithResult()
                            } else {
                                helper.showMessage(R.string.cloud_order_cancel_failure)
                            }
                        }
                    })
            }
        })
    }

    // RESULT_OK is set only here, after a successful cancel, and the returned intent carries no
    // extras.
    private fun finishWithResult() {
        val intent = Intent()
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
