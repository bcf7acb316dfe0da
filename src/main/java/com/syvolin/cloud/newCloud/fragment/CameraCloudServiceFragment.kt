/*
 * Bottom dialog that lets the user pick one cloud-service SKU from a list, or pick none. The
 * caller passes in the SKUs, the preselected SKU and the bought count with setData, and a listener
 * with setServiceListener, before the view is created. onViewCreated reads that state once to
 * build the list, size it and label the buttons. defaultCloudSku is shared by the adapter, which
 * highlights rows, and by the click handlers. Each choice, including cancel and buy, is sent
 * through ServiceListener.refreshView before the dialog closes.
 */
package com.syvolin.cloud.newCloud.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvania.yicamera.util.DensityUtil as ScreenUtil
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter
import com.syvolin.base.ui.BaseDialogFragment
import com.syvolin.cloud.R
import com.syvolin.cloud.newCloud.bean.CloudServiceSku
import com.syvolin.cloud.newCloud.manager.CloudManager

/**
 * 云服务套餐选择弹框
 */
class CameraCloudServiceFragment : BaseDialogFragment(), View.OnClickListener {

    /**
     * Filled by setData in place, so the adapter always reads this same list by position.
     */
    private var cloudServiceSkus: ArrayList<CloudServiceSku> = arrayListOf()
    /**
     * The current selection, matched to rows by skuId when binding; null means the cancel row is
     * the selected option.
     */
    private var defaultCloudSku: CloudServiceSku? = null
    /**
     * Read only when the view is created, to build the buy button text.
     */
    private var buyCount = 0
    private var serviceListener: ServiceListener? = null

    override fun inflaterView(): Int {
        return  R.layout.dialog_cloud_service
    }

    /**
     * Cancel and buy both clear the selection and report null to the listener; only buy also
     * tracks event "A1".
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.llCancel -> {
                defaultCloudSku = null
                requireView().findViewById<RecyclerView>(R.id.rvServiceList)?.adapter?.notifyDataSetChanged()
                serviceListener?.refreshView(defaultCloudSku)
                dismissAllowingStateLoss()
            }
            R.id.tvBuyService -> {
                defaultCloudSku = null
                requireView().findViewById<RecyclerView>(R.id.rvServiceList)?.adapter?.notifyDataSetChanged()
                serviceListener?.refreshView(defaultCloudSku)
                dismissAllowingStateLoss()
                CloudManager.getInstance().trackEvent("A1")
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Lets a tap outside the dialog close it.
        dialog!!.setCanceledOnTouchOutside(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<LinearLayout>(R.id.llCancel).setOnClickListener(this)

        requireView().findViewById<RecyclerView>(R.id.rvServiceList)
            .layoutManager = LinearLayoutManager(activity)
        val adapter = CloudServiceAdapter()
        // A row tap unselects cancel, takes the SKU at that position and rebinds the rows so the
        // highlight moves. It then reports the SKU and closes the dialog.
        adapter.setItemClickListener { view, position ->
            requireView().findViewById<LinearLayout>(R.id.llCancel).isSelected = false
            defaultCloudSku = cloudServiceSkus[position]
            adapter.notifyDataSetChanged()
            serviceListener?.refreshView(defaultCloudSku)
            dismissAllowingStateLoss()
        }
        requireView().findViewById<RecyclerView>(R.id.rvServiceList).adapter = adapter
        // 最多显示三项的高度
        val layoutParams = requireView().findViewById<RecyclerView>(R.id.rvServiceList).layoutParams
        // The height is 121dp per row, capped at three rows: 5 SKUs give 363dp with scrolling, 2
        // give 242dp, and an empty list gives 0.
        if (cloudServiceSkus.size > 3){
            layoutParams.height = ScreenUtil.dip2px(activity,121f) * 3
        }else{
            layoutParams.height = ScreenUtil.dip2px(activity,121f) * cloudServiceSkus.size
        }
        requireView().findViewById<RecyclerView>(R.id.rvServiceList).layoutParams = layoutParams

        requireView().findViewById<TextView>(R.id.tvBuyService).text = getString(R.string.cloud_service_already_buy, buyCount)
        requireView().findViewById<TextView>(R.id.tvBuyService).setOnClickListener(this)
        // The cancel row starts highlighted only when no SKU was passed in as the default.
        requireView().findViewById<LinearLayout>(R.id.llCancel).isSelected = defaultCloudSku == null
    }

    /**
     * Must run before the view is created, because nothing here rebinds the list or the buy text.
     */
    fun setData(cloudServiceSkus: List<CloudServiceSku>, defaultCloudSku: CloudServiceSku?, buyCount: Int){
        this.cloudServiceSkus.clear()
        this.cloudServiceSkus.addAll(cloudServiceSkus)
        this.defaultCloudSku = defaultCloudSku
        this.buyCount = buyCount
    }

    fun setServiceListener(serviceListener: ServiceListener?) {
        this.serviceListener = serviceListener
    }

    private inner class CloudServiceAdapter : BaseRecyclerAdapter(R.layout.dialog_cloud_service_item) {
        override fun getItemCount(): Int {
            return cloudServiceSkus.size
        }

        override fun onBindViewData(holder: AntsViewHolder, position: Int) {
            val sku = cloudServiceSkus[position]
            // Matching by skuId rather than by object lets a default SKU that was built elsewhere
            // still highlight its row.
            holder.itemView.findViewById<LinearLayout>(R.id.llServiceItem).isSelected = defaultCloudSku?.skuId == sku.skuId
            holder.itemView.findViewById<TextView>(R.id.tvTitle).text = sku.title.toString()

            // 价格以分为单位，去掉多余的小数位
            if (sku.activePrice % 100 == 0){
                // activePrice is in cents: 2000 shows "20".
                holder.itemView.findViewById<TextView>(R.id.tvPrice).text = "${sku.activePrice / 100}"
            }else if (sku.activePrice % 10 == 0){
                // 1990 shows "19.9". String.format uses the default locale, so the decimal mark
                // can be a comma.
                holder.itemView.findViewById<TextView>(R.id.tvPrice).text = String.format("%.1f", sku.activePrice * 1.0 / 100)
            }else{
                // 1999 shows "19.99".
                holder.itemView.findViewById<TextView>(R.id.tvPrice).text = String.format("%.2f", sku.activePrice * 1.0 / 100)
            }

            // fullPrice goes into the string resource as it is, without the cents conversion used
            // for activePrice.
            holder.itemView.findViewById<TextView>(R.id.tvFullPrice).text = getString(R.string.cloud_service_xufei_price, sku.fullPrice)
            holder.itemView.findViewById<TextView>(R.id.tvType1).text = sku.type1.toString()
            holder.itemView.findViewById<TextView>(R.id.tvType2).text = sku.type2.toString()
            holder.itemView.findViewById<TextView>(R.id.tvType3).text = sku.type3.toString()
        }
    }

    /**
     * Gets the chosen SKU, or null when the user cancels or taps the buy button.
     */
    interface ServiceListener {
        fun refreshView(cloudServiceSku: CloudServiceSku?)
    }
}
