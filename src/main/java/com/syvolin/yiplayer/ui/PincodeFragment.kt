/*
 * Shows a four-digit PIN pad for one device, sends each completed entry for remote verification,
 * and locks the pad for 30 minutes after five wrong tries. The device uid comes from the fragment
 * arguments, and number key taps fill a shared StringBuilder that the dot adapter reads to light
 * its dots. A full PIN goes through checkPincode, whose result lands in
 * checkPinCodeAndUpdatePasswordSuccess: success notifies the CloseListener, and failure counts the
 * try. The try count and the lock start time are kept per uid in PreferenceHelper, so the lock
 * outlasts the screen, and onResume reads them back to restore the tip or the locked pad.
 */
package com.syvolin.yiplayer.ui

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter
import com.syvolin.base.bean.IDeviceDataSource
import com.syvolin.base.bean.IDeviceInfo
import com.syvolin.base.ui.BaseFragment
import com.syvolin.base.util.PreferenceHelper
import com.syvolin.base.util.ScreenUtil2
import com.syvolin.yiplayer.PlayerModuleManager
import com.syvolin.yiplayer.R
import com.syvolin.yiplayer.ResponseCallback
import javax.inject.Inject
import org.json.JSONObject

/// <summary>
/// 五次密码错误，冻结密码功能
/// </summary>
class PincodeFragment : BaseFragment(), BaseRecyclerAdapter.OnItemClickListener {

    /**
     * Argument key; when true, initView rearranges the layout for entry from the doorbell screen.
     */
    companion object {
        const val FROM_DOORBELL = "FROM_DOORBELL"
    }

    /**
     * The host receives the outcome here; this fragment only ever calls it with true, after a
     * verified PIN.
     */
    fun interface CloseListener {
        fun onClose(verifySuccess: Boolean)
    }

    @Inject
    lateinit var deviceDataSource: IDeviceDataSource

    /**
     * Looked up by uid in initData; its uid suffixes both preference keys, and its nickName is
     * shown as the title.
     */
    private lateinit var deviceInfo: IDeviceInfo

    private var closeListener: CloseListener? = null

    /**
     * Read from the FROM_DOORBELL argument in initView and used there only to change the layout.
     */
    private var fromDoorbell = false

    fun setCloseListener(closeListener: CloseListener) {
        this.closeListener = closeListener
    }

    private var vibrator: Vibrator? = null

    private val TYPE_NUM = 0
    private val TYPE_DEL = 1
    private val TYPE_EMPTY = 2
    private val FREEZE_TIME = 30 //30分钟
    /**
     * Number of the try in progress, counted from 1: 1 means no wrong entries yet, and 6 means
     * five wrong entries and a freeze. It is reloaded from preferences on every resume.
     */
    private var times = 1 //密码错误次数，默认输入一次
    /**
     * Android pattern of alternating off and on times in ms: wait 100, buzz 400, pause 100, buzz
     * 400, played once because vibrate gets repeat -1.
     */
    private val pattern = longArrayOf(100, 400, 100, 400)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Injection must run before initData, which uses deviceDataSource.
        PlayerModuleManager.getPlayerComponent().inject(this)
        //震动
        vibrator = context?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        initData()
        initView()
    }

    override fun onResume() {
        super.onResume()
        // onResume follows onViewCreated, so deviceInfo and the view already exist when the stored
        // state is applied.
        checkFreezeTime()
    }

    /// <summary>
    /// 上次错误输入密码时间，根据时间判断是否解除冻结
    /// </summary>
    private fun checkFreezeTime() {
        times = PreferenceHelper.getInstance().getInt("freeze_try_times" + deviceInfo.uid, 1)
        val startTime = PreferenceHelper.getInstance().getLong("freeze_time_start" + deviceInfo.uid, -1L)
        // A value of -1 marks no active freeze; any other value is the moment the fifth wrong try
        // was stored.
        if (startTime != -1L) {
            freezePasswordView(System.currentTimeMillis() - startTime)
        } else if (times < 6 && times != 1){
            // Repeats the tip shown after the last wrong try. For example, times 3 shows 2 used
            // and 3 left, while times 1 shows nothing.
            requireView().findViewById<TextView>(R.id.tvTip).text = String.format(resources.getString(R.string.pincode_protect_input_times), times - 1, 6 - times)
            requireView().findViewById<TextView>(R.id.tvTip).setTextColor(resources.getColor(R.color.text_error))
        }
    }

    private fun initData() {
        // Both the uid argument and the device lookup are asserted non-null, so a missing uid or
        // an unknown device throws here.
        val uid = requireArguments().getString("uid")!!
        deviceInfo = deviceDataSource.getDeviceInfo(uid)!!
    }

    private fun initView() {
        requireView().findViewById<TextView>(R.id.tvDeviceName).text = deviceInfo.nickName

        requireView().findViewById<RecyclerView>(R.id.rvPass).layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvPass).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rvPass).adapter = passAdapter

        requireView().findViewById<RecyclerView>(R.id.rvKeyboard).layoutManager = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvKeyboard).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rvKeyboard).addItemDecoration(SpaceItemDecoration())
        requireView().findViewById<RecyclerView>(R.id.rvKeyboard).adapter = keyboardAdapter
        keyboardAdapter.setItemClickListener(this)

        // With the flag set, the device name is hidden and the dot row is re-anchored directly
        // below the tip, centred, with the layout_margin_5dp top margin.
        fromDoorbell = requireArguments().getBoolean(FROM_DOORBELL, false)
        //门铃修改进入时UI要更改
        if (fromDoorbell) {
            requireView().findViewById<TextView>(R.id.tvDeviceName).visibility = View.GONE
            val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            layoutParams.topMargin = resources.getDimensionPixelSize(R.dimen.layout_margin_5dp)
            layoutParams.addRule(RelativeLayout.BELOW, requireView().findViewById<TextView>(R.id.tvTip).id)
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            requireView().findViewById<RecyclerView>(R.id.rvPass).layoutParams = layoutParams
        }
    }

    inner class SpaceItemDecoration : RecyclerView.ItemDecoration() {
        /**
         * The margin is applied on all four sides, so neighbouring keys sit two margins apart. The
         * context must be attached, which holds because the decoration is only built in initView.
         */
        private val margin = ScreenUtil2.dip2px(2.5f, context!!)
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.left = margin
            outRect.top = margin
            outRect.right = margin
            outRect.bottom = margin
        }
    }

    // KeyboardAdapter
    private val keyboardAdapter: BaseRecyclerAdapter = object: BaseRecyclerAdapter(R.layout.item_keyboard_number) {

        // Empty and delete cells get their own layouts; number keys fall back to the
        // item_keyboard_number layout given to the constructor.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == TYPE_EMPTY) {
                return AntsViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_keyboard_empty, parent, false))
            } else if (viewType == TYPE_DEL) {
                return AntsViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_keyboard_delete, parent, false))
            }
            return super.onCreateViewHolder(parent, viewType)
        }

        override fun getItemCount(): Int {
            return 12
        }

        // The grid has 12 cells in 3 columns: positions 0 to 8 are keys 1 to 9, 9 is empty, 10 is
        // key 0 and 11 is delete. onItemClick relies on this same mapping.
        override fun getItemViewType(position: Int): Int {
            return when (position) {
                9 -> TYPE_EMPTY
                11 -> TYPE_DEL
                else -> TYPE_NUM
            }
        }

        override fun onBindViewData(holder: AntsViewHolder, position: Int) {
            if (getItemViewType(position) == TYPE_NUM) {
                if (position == 10) {
                    holder.getTextView(R.id.tvNumber).text = "0"
                } else {
                    holder.getTextView(R.id.tvNumber).text = (position + 1).toString()
                }
            }
        }
    }

    //password adapter
    private val passAdapter: BaseRecyclerAdapter = object: BaseRecyclerAdapter(R.layout.item_password) {

        override fun getItemCount(): Int {
            return 4
        }

        override fun onBindViewData(holder: AntsViewHolder, position: Int) {
            val imageView = holder.getImageView(R.id.item)
            // Dot i is filled once more than i digits are typed. For example, with "47" typed,
            // dots 0 and 1 are selected.
            imageView.isSelected = password.length > position
            // The last dot drops its right margin so the row ends without trailing space.
            if (position == 3) {
                (imageView.layoutParams as RecyclerView.LayoutParams).rightMargin = 0
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_pincode, container, false)
    }

    /**
     * Holds the digits typed so far, at most 4. It is shared by onItemClick, the dot adapter and
     * clearPassword.
     */
    private val password = StringBuilder()

    override fun onItemClick(view: View, position: Int) {
        val currentType = keyboardAdapter.getItemViewType(position)
        if (currentType == TYPE_NUM) {
            if (password.length >= 4) {
                return
            }
            // Position 10 appends 0, and any other number position appends position+1; for
            // example, position 4 appends 5.
            password.append(if(position == 10) 0 else position + 1)
            passAdapter.notifyDataSetChanged()
            if (password.length == 4) {
                //网络连接状态检查
                if (helper.isNetworkAvailable()){
                    // With times above 5 the pad is frozen, so a full entry is not sent.
                    if (times <= 5) {
                        checkPincode(password.toString())
                    }
                } else {
                    // Without a network the entry is discarded and not counted as a wrong try.
                    requireView().findViewById<TextView>(R.id.tvTip).text = getString(R.string.no_wifi_network)
                    clearPassword()
                    vibratorOn()
                }
            }
        } else if (currentType == TYPE_DEL) {
            if (password.length > 0) {
                password.deleteCharAt(password.length - 1)
                passAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun checkPincode(pincode: String) {
        showLoading()
        PlayerModuleManager.getCameraInterface().verifyPincode(deviceInfo, pincode, object : ResponseCallback<JSONObject> {
            // A failed request shows the no-network tip and clears the entry, but it does not
            // count a wrong try. The catch absorbs the exception that requireView throws if the
            // view is gone when the callback arrives.
            override fun onError(code: Int, msg: String?) {
                try {
                    dismissLoading()
                    vibratorOn()
                    clearPassword()
                    requireView().findViewById<TextView>(R.id.tvTip).setTextColor(resources.getColor(R.color.text_error))
                    requireView().findViewById<TextView>(R.id.tvTip).setText(R.string.no_wifi_network)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onSuccess(data: JSONObject) {
                try {
                    dismissLoading()
                    // Only a response code of 20000 counts as correct; a missing code reads as 0
                    // and counts as wrong.
                    val code = data.optInt("code")
                    val success = code == 20000
                    checkPinCodeAndUpdatePasswordSuccess(success)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /// <summary>
    ///处理密码检查结果，success：密码正确与否
    /// </summary>
    private fun checkPinCodeAndUpdatePasswordSuccess(success: Boolean) {
        if (success) {
            // Both stored keys go back to their unfrozen defaults before the listener is told, so
            // the next visit starts from try 1.
            PreferenceHelper.getInstance().putLong("freeze_time_start" + deviceInfo.uid, -1L)
            PreferenceHelper.getInstance().putInt("freeze_try_times" + deviceInfo.uid, 1)
            times = 1
            closeListener?.onClose(true)
        } else {
            vibratorOn()
            clearPassword()
            checkTryTimes()
        }
    }

    /// <summary>
    ///校验用户密码次数，输入错误达5次时冻结密码功能
    /// </summary>
    private fun checkTryTimes() {
        // times is checked before it is raised. On tries 1 to 4 the tip shows tries used and left;
        // for example, times 2 gives 2 used and 3 left. On try 5 the freeze start is stored and
        // the keyboard is hidden. After that, times is raised and stored again, reaching 6 when
        // frozen, which both checkFreezeTime and the times <= 5 guard read.
        PreferenceHelper.getInstance().putInt("freeze_try_times" + deviceInfo.uid, times + 1)
        if (times == 5) {
            //密码错误5次，冻结密码功能30分钟
            PreferenceHelper.getInstance().putLong("freeze_time_start" + deviceInfo.uid, System.currentTimeMillis())
            requireView().findViewById<TextView>(R.id.tvTip).text = String.format(resources.getString(R.string.pincode_protect_freeze_time), FREEZE_TIME)
            requireView().findViewById<TextView>(R.id.tvTip).setTextColor(resources.getColor(R.color.text_error))
            clearPassword()
            requireView().findViewById<RecyclerView>(R.id.rvKeyboard).visibility = View.GONE
        } else if (times < 5){
            requireView().findViewById<TextView>(R.id.tvTip).text = String.format(resources.getString(R.string.pincode_protect_input_times), times , 5 - times)
            requireView().findViewById<TextView>(R.id.tvTip).setTextColor(resources.getColor(R.color.text_error))
        }
        times++
        PreferenceHelper.getInstance().putInt("freeze_try_times" + deviceInfo.uid, times)
    }

    private fun clearPassword() {
        password.clear()
        passAdapter.notifyDataSetChanged()
    }

    /// <summary>
    /// 上次错误输入密码时间，根据时间判断是否解除冻结
    /// </summary>
    private fun freezePasswordView(freezeTime: Long) {
        // Elapsed whole minutes, rounded down. For example, 12 min 30 s gives 12, and the tip then
        // shows 18 minutes left.
        val minute = freezeTime / (1000 * 60)
        // Once 30 minutes have passed, both keys are reset to their unfrozen defaults. The
        // keyboard is shown again and the locked tip is cleared.
        if (minute >= FREEZE_TIME) {
            // Once the freeze has lasted FREEZE_TIME minutes, both keys are reset here, on the
            // next resume, rather than when the time runs out on screen.
            PreferenceHelper.getInstance().putLong("freeze_time_start" + deviceInfo.uid, -1L)
            PreferenceHelper.getInstance().putInt("freeze_try_times" + deviceInfo.uid, 1)
            times = 1
            requireView().findViewById<RecyclerView>(R.id.rvKeyboard).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvTip).text = ""
        } else {
            //密码功能冻结
            password.clear()
            passAdapter.notifyDataSetChanged()
            requireView().findViewById<RecyclerView>(R.id.rvKeyboard).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvTip).text = String.format(resources.getString(R.string.pincode_protect_locked), FREEZE_TIME - minute)
            requireView().findViewById<TextView>(R.id.tvTip).setTextColor(resources.getColor(R.color.text_error))
        }
    }

    private fun vibratorOn() {
        // Vibration is skipped once the fragment is detached.
        if (!isDetached) {
            vibrator?.vibrate(pattern, - 1)
        }
    }
}
