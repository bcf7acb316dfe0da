/*
 * Shows a non-cancelable dialog where the user picks an address and sends an E911 alert for a
 * given uid. Callers build it with newInstance, then chain setBundle, setListener and
 * setDialogClickListener before show. onViewCreated either hides the list, when the bundle carries
 * a "GOOGLE_ADDRESS", or fills addressList from E911Manager and binds the inner Adapter, which
 * reads addressList and selectIndex directly. Row taps move selectIndex and rebind; Send notifies
 * the click listener, starts the request and dismisses. The request result reaches
 * e911AlertListener on the main thread.
 */
package com.syvolin.cloud.e911.fragment

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter
import com.syvolin.base.bean.BaseObserver
import com.syvolin.base.common.AppLog
import com.syvolin.base.ui.BaseActivity
import com.dorvania.yicamera.listener.SimpleDialogClickListener
import com.syvolin.base.view.MaxHeightRecyclerView
import com.syvolin.cloud.R
import com.syvolin.cloud.e911.E911Manager
import com.syvolin.cloud.e911.E911ModuleManager
import com.syvolin.cloud.e911.bean.AddressInfo
import com.syvolin.cloud.e911.service.E911Service
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject
import kotlin.jvm.JvmStatic

class E911DialogFragment : DialogFragment(), View.OnClickListener, BaseRecyclerAdapter.OnItemClickListener {

    /**
     * Filled by the injection in onCreate, so it cannot be read before onCreate has run.
     */
    @Inject
    lateinit var e911Service : E911Service
    private var simpleDialogClickListener: SimpleDialogClickListener? = null
    /**
     * The inner adapter holds no copy of the data, so every change to addressList or selectIndex
     * needs a notifyDataSetChanged to show.
     */
    private val adapter = Adapter(R.layout.cl_item_address)
    private val addressList = mutableListOf<AddressInfo>()
    /**
     * Index into addressList of the chosen address; it starts at the first entry, so Send with an
     * empty list sends nothing in sendAlert.
     */
    private var selectIndex: Int = 0
    /**
     * Assigned only in sendAlert, from either the bundle or the list selection.
     */
    private var addressInfo : AddressInfo ?= null
    private var e911AlertListener : E911Manager.E911AlertListener ?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection runs before any view or click code, so e911Service is ready by the time Send
        // can be pressed.
        E911ModuleManager.e911Component.inject(this)
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Clears the window background, so only the inflated layout's own background is visible.
        if (dialog != null && dialog!!.window != null) {
            dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        }
        val view = inflater.inflate(R.layout.cl_fragment_e911_dialog, container)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tvCancel).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tvSend).setOnClickListener(this)
        // arguments is dereferenced with !!, so setBundle must be called before the view is
        // created or this throws.
        if(arguments!!.containsKey("GOOGLE_ADDRESS")){
            view.findViewById<MaxHeightRecyclerView>(R.id.recyclerView).visibility = View.GONE
        }else {
            view.findViewById<MaxHeightRecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
            view.findViewById<MaxHeightRecyclerView>(R.id.recyclerView).adapter = adapter
            adapter.setItemClickListener(this)
            // Clearing before addAll keeps a re-created view from holding duplicate entries.
            addressList.clear()
            addressList.addAll(E911Manager.instance.getAddressList())
            adapter.notifyDataSetChanged()
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tvCancel ->{
                simpleDialogClickListener?.onCancel(null)
                dismiss()
            }

            R.id.tvSend ->{
                // The confirm callback fires before the alert is sent, and dismiss follows at
                // once, so the request outcome is reported only through e911AlertListener.
                simpleDialogClickListener?.onConfirm(null)
                sendAlert()
                dismiss()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        val dm = DisplayMetrics()
        val windowManager = activity?.windowManager
        windowManager?.defaultDisplay?.getMetrics(dm)
        // With cancel disabled, back presses and outside taps do nothing, and only Cancel or Send
        // close the dialog.
        dialog?.setCancelable(false)
        // Width is 80% of the screen width, for example 1080 px gives 864 px; height follows the
        // content.
        dialog?.window?.setLayout((dm.widthPixels * 0.8).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Each setter returns this so the calls can be chained before show.
     */
    fun setDialogClickListener(simpleDialogClickListener: SimpleDialogClickListener): E911DialogFragment {
        this.simpleDialogClickListener = simpleDialogClickListener
        return this
    }

    fun setListener(e911AlertListener: E911Manager.E911AlertListener?): E911DialogFragment {
        this.e911AlertListener = e911AlertListener
        return this
    }

    /**
     * Supplies the "uid" and optional "GOOGLE_ADDRESS" that onViewCreated and sendAlert read.
     */
    fun setBundle(bundle: Bundle): E911DialogFragment {
        arguments = bundle
        return this
    }

    fun show(manager: FragmentManager) {
        show(manager, "E911Dialog")
    }

    /**
     * 显示
     *
     * @param manager FragmentManager
     * @param tag     Fragment tag
     */
    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
        // Running pending transactions commits the show at once, so the dialog is attached when
        // show returns.
        fragmentManager?.executePendingTransactions()
    }

    override fun onItemClick(itemView: View?, index: Int) {
        // A full rebind refreshes both the old and the new row's selection icon.
        this.selectIndex = index
        adapter.notifyDataSetChanged()
    }

    private  fun sendAlert(){
        // Without a "uid" argument nothing is sent, no loading indicator is shown,
        // and the dialog is still dismissed by onClick.
        val uid = arguments!!.getString("uid") ?: return
        // The "GOOGLE_ADDRESS" argument overrides the list selection; its presence alone decides
        // which source is used, and when no address is found nothing is sent.
        if(arguments!!.containsKey("GOOGLE_ADDRESS")){
            addressInfo = arguments!!.getSerializable("GOOGLE_ADDRESS") as AddressInfo?
        }else{
            addressInfo = addressList.getOrNull(selectIndex)
        }
        if (addressInfo == null) return
        (activity as BaseActivity).showLoading()
        AppLog.logger.debugSafe("start send e911 alert $e911Service")
        // Only the chosen address's addressId is sent; the result is observed on the main thread,
        // and AutoDispose ties the subscription to the activity's lifecycle.
        e911Service.sendE911Alert(uid ,addressInfo!!.addressId)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity)))
            .subscribe(object : BaseObserver<String>() {
                override fun onSuccess(data: String) {
                    AppLog.logger.debugSafe("send e911 alert result $data")
                    e911AlertListener?.alertSuccess()
                }

                override fun onError(throwable: Throwable) {
                    // BaseObserver's own error handling runs before the failure is logged and
                    // reported.
                    super.onError(throwable)
                    AppLog.logger.errorSafe("send e911 alert error $throwable")
                    e911AlertListener?.alertFail()
                }
            })
    }

    inner class Adapter(adapterLayout: Int) : BaseRecyclerAdapter(adapterLayout) {
        override fun onBindViewData(holder: AntsViewHolder?, position: Int) {
            val addressInfo = addressList[position]
            val line1 = addressInfo.line1
            val line2 = addressInfo.line2
            val state = addressInfo.state
            val zip = addressInfo.zip
            // Fields are joined with single spaces, e.g. "1 Main St", "Apt 2", "CA", "94000" gives
            // "1 Main St Apt 2 CA 94000".
            holder!!.getTextView(R.id.tvAddress).text = "$line1 $line2 $state $zip"
            // Only the row whose position equals selectIndex gets the selected icon.
            holder.getImageView(R.id.ivSelect).setImageResource(if (selectIndex == position) R.drawable.ic_blue_selected else R.drawable.ic_blue_select)
        }

        override fun getItemCount(): Int {
            // When the list is hidden, addressList stays empty and no rows are bound.
            return addressList.size
        }
    }

    companion object {
        // Returns a new dialog instance
        @JvmStatic
        fun newInstance(): E911DialogFragment {
            return E911DialogFragment()
        }
    }

}
