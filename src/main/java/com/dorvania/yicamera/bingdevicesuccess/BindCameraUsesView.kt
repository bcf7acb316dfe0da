/*
 * A compound view lets the user pick how a camera is used and name the camera. It shows the usage
 * tags in a three-column grid and has a camera-name field. While fewer than 10 tags exist, the
 * grid has one extra last slot, which is an add button or a text box depending on viewType.
 * Tapping a tag fills the name field from that tag. The add slot switches the grid into edit mode,
 * and confirming the edit box saves a new tag through CloudApiClient. Deleting a custom tag goes
 * through the same client, and the local list and selection change only when the server answers
 * with code 20000.
 */
package com.dorvania.yicamera.bingdevicesuccess

import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvania.yicamera.R
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter
import com.dorvania.yicamera.base.UserManager
import com.dorvania.yicamera.bean.CameraUsesTag
import com.dorvania.yicamera.dialog.ChangeCameraNameDialog
import com.dorvania.yicamera.http.CloudApiClient
import com.dorvania.yicamera.http.JsonResponseHandler
import com.dorvania.yicamera.util.PackageUnpacker
import com.syvolin.log.AntsLog
import org.json.JSONObject
import java.util.Random

/**
 * onClick serves both the random-name button and the name field, and both are registered in
 * initView. The owner reaches the selection state through setTags, setCurrentTag and the getters.
 */
class BindCameraUsesView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, style: Int = 0) : LinearLayout(context, attrs, style), View.OnClickListener {
    private val TAG = "BingCameraUsesView"
    /**
     * Holds the tags that back the grid. Grid slot i maps to mTags[i], and slot mTags.size is the
     * add or edit slot.
     */
    private val mTags = ArrayList<CameraUsesTag>()
    private var rvUses: RecyclerView? = null
    /**
     * The edit box of the custom-tag slot, stored when that slot is bound and reset to null by
     * setTags.
     */
    private var mEditText: EditText? = null//自定义name输入框
    private var ivNameRandom: ImageView? = null//自动生成name
    private var etCameraName: EditText? = null//相机名称
    /**
     * Only ever set to true, when the user taps the name field while the hint is showing.
     */
    private var isCustomName = false
    private var tvCameraName: View? = null
    private var rlCameraName: View? = null
    /**
     * The selected grid slot, from 0 to mTags.size. It equals mTags.size while the add or edit
     * slot is active, and getUsesTag then returns null.
     */
    private var mCurrentPosition = 0
    /**
     * The slot whose delete icon was tapped last. deleteCustomTag reads it to shift
     * mCurrentPosition back after a removal.
     */
    private var mDeletePosition = 0
    /**
     * 0 shows the extra slot as the add button (item type 1), and 1 shows it as the edit box (item
     * type 2). Only a tap on the add slot sets 1, and setCurrentTag or a successful save sets it
     * back to 0.
     */
    private var viewType = 0//0默认
    private var type = 0
    /**
     * Set from outside when the name field shows placeholder text. The first focus change or tap
     * then clears the field and resets this flag to false.
     */
    var isEmptyHint = false
    /**
     * Gets loading start and stop, a refresh request after a save, and each regular tag selection.
     */
    var onCameraTagListener: OnCameraTagListener? = null

    init {
        initView(context)
    }


    private fun initView(context: Context) { // 初始化view
        // The layout is attached to this view itself (attachToRoot true), so findViewById on this
        // view later finds its children, such as tvCameraUsesHint.
        val inflate = LayoutInflater.from(context).inflate(R.layout.layout_bind_camera_uses, this, true)
        tvCameraName = inflate.findViewById<View>(R.id.tvCameraName)
        rlCameraName = inflate.findViewById<View>(R.id.rlCameraName)
        // 重置随机相机名称
        ivNameRandom = inflate.findViewById(R.id.ivNameRandom) // 刷新键
        ivNameRandom?.setOnClickListener(this)//事件添加
        // 相机名称
        etCameraName = inflate.findViewById(R.id.etCameraName) // 相机名称输入
        etCameraName?.setOnClickListener(this)//事件添加
        etCameraName?.isEnabled = true
        // 当 EditText 焦点变化时触发
        etCameraName?.onFocusChangeListener = View.OnFocusChangeListener { _, _ ->
            //点击预设名称监听
            if (isEmptyHint) {
                // This runs on every focus change, gained or lost. If the placeholder is still
                // showing, it is wiped and the text colour is set to the normal colour, so the
                // user starts from an empty field.
                etCameraName?.setText("")
                etCameraName?.setTextColor(resources.getColor(R.color.color_323643))
                isEmptyHint = false
            }
        }
        // 输入时检查名称长度
        etCameraName?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            // 输入的内容
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Each edit is checked against the length limit. The check may call setText, which
                // runs this watcher again with the shortened text.
                limitCameraNameLength(s.toString())
            }
        })
        //item模块
        rvUses = inflate.findViewById<RecyclerView>(R.id.rvUses)
        // The grid uses three columns, which matches the position % 3 column logic in
        // SpaceItemDecoration.
        rvUses?.layoutManager = GridLayoutManager(context, 3)
        rvUses?.adapter = UsesTagAdapter().apply {
            setItemClickListener { itemView, position ->
                mCurrentPosition = position
                // The slot after the tags is handled as the add slot. Setting viewType to 1 makes the
                // rebind turn it into the edit box, and mCurrentPosition then equals mTags.size.
                if (mCurrentPosition == mTags.size) {//点击了添加custom按钮
                    // This rebind turns the add slot into the edit box. The name field gets the
                    // default string, and no listener call is made because no tag is chosen.
                    viewType = 1
                    etCameraName?.setText(R.string.my_unbind_camera_name)

                } else {//点击了其他的item
                    // mEditText belongs to the custom-tag edit box, so its keyboard is closed when
                    // the user goes back to a regular tag.
                    viewType = 0
                    //收起软键盘
                    hideSoftInput(mEditText)
                    //获取预定义名称（设置相机）
                    val iotSubTagList = mTags[mCurrentPosition].iotSubTagList
                    // If the tag has sub-tags, the first one gives the default name, and otherwise
                    // the tag's own name is used. setTags and the random button follow the same
                    // rule.
                    if (iotSubTagList != null && iotSubTagList.size > 0) {
                        etCameraName?.setText(iotSubTagList[0].subTagName)
                    } else {
                        etCameraName?.setText(mTags[mCurrentPosition].tagName)
                    }
                    onCameraTagListener?.onTagSelected(mTags[mCurrentPosition])
                }
                // The whole grid is rebound, because the selected highlight, the delete icons and
                // the type of the last slot all depend on mCurrentPosition and viewType.
                rvUses?.adapter?.notifyDataSetChanged()
            }
        }
    }


    /**
     * The limit is CHINA_CHAR when the text contains Chinese, and ALL_CHAR otherwise or when the
     * text is empty. For example, with limit N, pasting N+3 characters cuts the text to N. The
     * watcher then runs again with exactly N characters and shows the red limit hint. Going below
     * N hides the hint again.
     */
    private fun limitCameraNameLength(name: String) {//名称限制
        if (TextUtils.isEmpty(name) || !PackageUnpacker.containsChinese(name)) { //当非中文
            if (name.length > ChangeCameraNameDialog.ALL_CHAR) {
                etCameraName?.setText(name.subSequence(0, ChangeCameraNameDialog.ALL_CHAR))
                // setText moves the cursor back to the start, so it is placed at the end of the
                // shortened text.
                etCameraName?.setSelection(etCameraName?.text.toString().length)//焦点方法
            } else {
                if (name.length == ChangeCameraNameDialog.ALL_CHAR) {
                    findViewById<TextView>(R.id.tvCameraUsesHint).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvCameraUsesHint).text =
                        resources.getString(R.string.cameraSetting_devicename_setting_limit)
                    findViewById<TextView>(R.id.tvCameraUsesHint).setTextColor(resources.getColor(R.color.color_FF5637))
                } else if (name.length < ChangeCameraNameDialog.ALL_CHAR) {
                    findViewById<TextView>(R.id.tvCameraUsesHint).visibility = View.GONE
                }
            }
        } else { //为中文
            if (name.length > ChangeCameraNameDialog.CHINA_CHAR) {
                etCameraName?.setText(name.subSequence(0, ChangeCameraNameDialog.CHINA_CHAR))
                etCameraName?.setSelection(etCameraName?.text.toString().length)//焦点方法
            } else {
                if (name.length == ChangeCameraNameDialog.CHINA_CHAR) {
                    findViewById<TextView>(R.id.tvCameraUsesHint).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvCameraUsesHint).text =
                        resources.getString(R.string.cameraSetting_devicename_setting_limit)
                    findViewById<TextView>(R.id.tvCameraUsesHint).setTextColor(resources.getColor(R.color.color_FF5637))
                } else if (name.length < ChangeCameraNameDialog.CHINA_CHAR) {
                    findViewById<TextView>(R.id.tvCameraUsesHint).visibility = View.GONE
                }
            }
        }
    }

    /**
     * Asks the input method to open the keyboard for the given field. A null field is ignored.
     */
    fun showSoftInput(editText: EditText?) {//焦点方法
        if (editText != null) {
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(editText, 0)
        }
    }

    /**
     * Closes the keyboard by using the window token of the given field. A null field is ignored.
     */
    fun hideSoftInput(editText: EditText?) {//焦点方法
        if (editText != null) {
            val imm = (context.getSystemService(Context.INPUT_METHOD_SERVICE)) as InputMethodManager
            // 隐藏软键盘
            imm.hideSoftInputFromWindow(editText.windowToken, 0)
        }
    }

    /**
     * Sends the delete request and shows loading right away. When the JSON reply arrives, loading
     * is always dismissed. The tag is removed locally only when the reply has code 20000.
     */
    fun deleteCustomTag(cameraUsesTag: CameraUsesTag) {
        onCameraTagListener?.onShowLoading()
        CloudApiClient(UserManager.getInstance().user.userToken, UserManager.getInstance().user.tokenSecret)
            .deleteIotTag(cameraUsesTag.id, object : JsonResponseHandler() {
                override fun onJsonResult(statusCode: Int, response: JSONObject?) {
                    AntsLog.e("===", "==deleteCustomTag=$response")
                    AntsLog.e("===", "==deleteCustomTag=$statusCode")
                    if (response != null && response.optInt("code") == 20000) {
                        mTags.remove(cameraUsesTag)
                        AntsLog.e("===", "==deleteCustomTag=${mTags.size}")
                        // The delete icon is hidden on the selected slot, so the deleted slot is
                        // never the current one. A higher selection moves down by one to keep
                        // pointing at the same tag. For example, if selected is 4 and 2 is
                        // deleted, selected becomes 3.
                        if (mCurrentPosition >= mDeletePosition) {
                            mCurrentPosition -= 1
                        }
                        rvUses?.adapter?.notifyDataSetChanged()
                    }
                    onCameraTagListener?.onDismissLoading()
                }

                override fun onResult(statusCode: Int, response: String) {
                    AntsLog.e("===", "==deleteCustomTag=response:$response")
                    onCameraTagListener?.onDismissLoading()
                }

            })
    }

    /**
     * On a reply with code 20000, the grid leaves edit mode and shows the new tag right away. Only
     * tagName and userFlag are set on it locally. onRequestTags is called after every JSON reply
     * so the owner can reload the full list. The plain-string callback only dismisses loading.
     */
    fun saveCustomTag(tagName: String) {
        onCameraTagListener?.onShowLoading()
        CloudApiClient(UserManager.getInstance().user.userToken, UserManager.getInstance().user.tokenSecret)
            .saveIotTag(tagName, object : JsonResponseHandler() {
                override fun onJsonResult(statusCode: Int, response: JSONObject?) {
                    AntsLog.e("===", "==saveCustomTag=$response")
                    AntsLog.e("===", "==saveCustomTag=$statusCode")
                    if (response != null && response.optInt("code") == 20000) {
                        viewType = 0
                        val cameraUsesTag = CameraUsesTag()
                        cameraUsesTag.tagName = tagName
                        cameraUsesTag.userFlag = 1
                        mTags.add(cameraUsesTag)
                        rvUses?.adapter?.notifyDataSetChanged()
                    }
                    onCameraTagListener?.onDismissLoading()
                    onCameraTagListener?.onRequestTags()
                }

                override fun onResult(statusCode: Int, response: String) {
                    AntsLog.e("===", "==saveCustomTag=response:$response")
                    onCameraTagListener?.onDismissLoading()
                }

            })
    }

    /**
     * Hides the name label and its input row together, leaving only the usage grid.
     */
    fun hideCameraName() {
        tvCameraName?.visibility = View.GONE
        rlCameraName?.visibility = View.GONE
    }

    /**
     * True while the add slot has been turned into the custom-tag edit box.
     */
    fun isCustomTagSelected(): Boolean {
        return viewType == 1
    }

    fun getCameraName(): String? {
        return etCameraName?.text.toString()
    }

    /**
     * Returns null when no edit box has been bound since the last setTags.
     */
    fun getCustomName(): String? {
        return mEditText?.text?.toString()
    }

    /**
     * Returns null while the add or edit slot is selected, because that slot has no entry in
     * mTags.
     */
    fun getUsesTag(): CameraUsesTag? {
        if (mCurrentPosition < mTags.size) {
            return mTags[mCurrentPosition]
        }
        return null
    }

    override fun onClick(v: View?) { // 点击事件
        when (v?.id) {
            R.id.ivNameRandom -> {// 随机相机名称
                // If a real tag is selected, a random sub-tag name is picked from it, with the tag
                // name used when it has none. With the add slot selected, the default name is
                // used.
                if (mCurrentPosition < mTags.size) { // 获取模板列表
                    val iotSubTagList = mTags[mCurrentPosition].iotSubTagList
                    if (iotSubTagList != null && iotSubTagList.size > 0) {
                        // 随机相机名称列表（设置相机）
                        etCameraName?.setText(iotSubTagList[Random().nextInt(iotSubTagList.size)].subTagName)
                    } else {
                        etCameraName?.setText(mTags[mCurrentPosition].tagName)
                    }
                } else {
                    etCameraName?.setText(R.string.my_unbind_camera_name)
                }
            }
            R.id.etCameraName -> // 相机名称输入
                if (isEmptyHint) {
                    // The field is made editable and focused, and the keyboard is opened. Then the
                    // placeholder text is cleared and the colour is set to normal. requestFocus
                    // can also run the focus listener, which clears the same placeholder.
                    isCustomName = true
                    etCameraName?.isEnabled = true
                    etCameraName?.imeOptions = EditorInfo.IME_ACTION_DONE
                    etCameraName?.isFocusable = true
                    etCameraName?.isFocusableInTouchMode = true
                    etCameraName?.requestFocus()
                    etCameraName?.setSelection(etCameraName?.text?.length!!)
                    showSoftInput(etCameraName)
                    etCameraName?.setText("")
                    etCameraName?.setTextColor(resources.getColor(R.color.color_323643))
                    isEmptyHint = false
                }
        }
    }

    /**
     * Selects a regular tag from outside and leaves edit mode. The caller must pass a position
     * within 0..mTags.size.
     */
    fun setCurrentTag(position: Int) {
        viewType = 0
        mCurrentPosition = position
        rvUses?.adapter?.notifyDataSetChanged()
    }

    /**
     * Replaces the tag list and fills the name field from the first tag. With an empty list, the
     * name field keeps its text and the grid shows only the add slot. mCurrentPosition and
     * viewType are not reset here.
     */
    fun setTags(tags: List<CameraUsesTag>) {
        mEditText = null
        mTags.clear()
        if (tags.size > 0) {
            mTags.addAll(tags)
            val iotSubTagList = mTags[0].iotSubTagList
            if (iotSubTagList != null && iotSubTagList.size > 0) {
                etCameraName?.setText(iotSubTagList[0].subTagName)
            } else {
                etCameraName?.setText(mTags[0].tagName)
            }
        }
        rvUses?.adapter?.notifyDataSetChanged()
    }

    /**
     * Builds grid slots from mTags plus the extra slot. Item types are 0 for a tag, 1 for the add
     * button and 2 for the custom-name edit box.
     */
    inner class UsesTagAdapter : BaseRecyclerAdapter(R.layout.layout_bind_camera_uses_item) {
        override fun getItemViewType(position: Int): Int { // 重写item的type
            return when (viewType) {
                0 -> {
                    // The last slot is the extra one only while fewer than 10 tags exist. At 10 or
                    // more tags, every slot shows a regular tag.
                    if (mTags.size < 10) {
                        if (position == itemCount - 1) 1 else 0
                    } else {
                        0
                    }
                }
                else -> {
                    if (mTags.size < 10) {
                        if (position == itemCount - 1) 2 else 0
                    } else {
                        0
                    }
                }
            }
        }

        /**
         * The grid is capped at 10 slots. For example, 4 tags give 5 slots (4 tags plus add), and
         * 12 tags give 10 slots, so tags past the tenth are not shown.
         */
        override fun getItemCount(): Int { // 重写个数
            return if (mTags.size < 10) {
                mTags.size + 1 // 多一个
            } else {
                10
            } // 总共10个
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                1 -> { // 一样为add-uses
                    AntsViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_bind_camera_uses_item_add, parent, false))
                }
                2 -> {// 自定义
                    AntsViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_bind_camera_uses_item_edit, parent, false))
                }
                else -> { // 为普通原型框
                    AntsViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_bind_camera_uses_item, parent, false))
                }
            }
        }

        override fun onBindViewData(holder: AntsViewHolder?, position: Int) {
            when (getItemViewType(position)) { // 获取item的type，设置背景框，UI
                0 -> {
                    val cameraUsesTag = mTags[position]
                    holder?.getTextView(R.id.tvTag)?.let {
                        it.text = mTags[position].tagName
                        // Highlights the selected tag. Any change to mCurrentPosition needs
                        // notifyDataSetChanged for this to update.
                        it.isSelected = mCurrentPosition == position
                    }
                    // Only custom tags that are not selected show a delete icon. So the selected
                    // tag can never be deleted from the grid.
                    holder?.getImageView(R.id.ivDelete)?.visibility =
                        if (cameraUsesTag.isCustom && mCurrentPosition != position)
                            View.VISIBLE
                        else
                            View.GONE
                    holder?.getImageView(R.id.ivDelete)?.setOnClickListener {
                        mDeletePosition = position
                        deleteCustomTag(cameraUsesTag)
                    }
                }
                2 -> {
                    holder?.getEditText(R.id.editName)?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                            // Only the Done action saves the tag. The box is cleared first, and an
                            // empty name does not start a request.
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                val tagName = holder?.getEditText(R.id.editName)?.text.toString()
                                holder?.getEditText(R.id.editName)?.setText("")
                                if (!TextUtils.isEmpty(tagName)) {
                                    saveCustomTag(tagName)
                                }

                            }
                            Log.d(TAG, "----------onBindViewData------- actionId: $actionId")
                            // Returning false lets the default editor action handling go on after
                            // the save starts.
                            return false
                        }
                    })
                    holder?.getEditText(R.id.editName)?.setText("")//此处设置预先内容

                    holder?.getEditText(R.id.editName)?.inputType = InputType.TYPE_CLASS_TEXT
                    holder?.getEditText(R.id.editName)?.setSingleLine(true)
                    holder?.getEditText(R.id.editName)?.isFocusable = true
                    holder?.getEditText(R.id.editName)?.isFocusableInTouchMode = true
                    holder?.getEditText(R.id.editName)?.requestFocus()
                    // Kept so that hideSoftInput and getCustomName can reach the edit box after
                    // binding.
                    mEditText = holder?.getEditText(R.id.editName)
                    // 延迟弹出软键盘，再设置完成键文字
                    Handler(Looper.getMainLooper()).postDelayed({
                        // This runs after the bind pass has finished. The Done label is set after
                        // a second delay, once the keyboard request has been made.
                        showSoftInput(mEditText)
                        Handler(Looper.getMainLooper()).postDelayed({
                            holder?.getEditText(R.id.editName)?.setImeActionLabel(
                                resources.getString(R.string.system_finish),
                                EditorInfo.IME_ACTION_DONE
                            )

                        }, 200)
                    }, 200)
                }
            }
        }
    }

    /**
     * Callbacks to the host of this view. Loading is shown and dismissed around each network call,
     * and onTagSelected fires only for regular tags.
     */
    interface OnCameraTagListener {
        fun onShowLoading()
        fun onDismissLoading()
        fun onRequestTags()
        fun onTagSelected(cameraUsesTag: CameraUsesTag)
    }

    /**
     * Spaces grid items according to their column in the three-column grid. Left-column items get
     * no left inset, right-column items get no right inset, and the middle column gets space on
     * both sides. Every item gets twice the space below it.
     */
    inner class SpaceItemDecoration constructor(private val space: Int) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // A view with no adapter position gives -1, which matches no branch, so it keeps the
            // offsets set by super.
            when (parent.getChildAdapterPosition(view) % 3) {
                0 -> {
                    outRect.left = 0
                    outRect.top = 0
                    outRect.right = space
                    outRect.bottom = space * 2
                }
                1 -> {
                    outRect.left = space
                    outRect.top = 0
                    outRect.right = space
                    outRect.bottom = space * 2
                }
                2 -> {
                    outRect.left = space
                    outRect.top = 0
                    outRect.right = 0
                    outRect.bottom = space * 2
                }
            }
        }
    }


}
