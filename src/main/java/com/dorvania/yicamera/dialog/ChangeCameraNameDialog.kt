/*
 * Shows a centered dialog for entering a camera name, capping its length as the user types and
 * handing a non-blank result to the registered listener. The text watcher feeds every edit into
 * limitCameraNameLength, which cuts the text and shows a limit hint. After the click and watcher
 * wiring, onViewCreated asks the listener to prefill the field, usually via setPreText. The
 * isEmptyHint flag is shared by the OK, click and focus handlers.
 */
package com.dorvania.yicamera.dialog

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.dorvania.yicamera.R
import com.dorvania.yicamera.util.PackageUnpacker
import kotlinx.android.synthetic.main.dialog_change_camera_name.*

class ChangeCameraNameDialog : DialogFragment(), View.OnClickListener {
    var listener: OnDialogClickListener? = null
    // Set from outside; while true, OK shows the empty-name hint and touching the field clears its
    // text.
    var isEmptyHint = false

    interface OnDialogClickListener {
        fun fillPreText()
        fun clickOk(txt: String)
    }

    // Truncating calls setText, which fires onTextChanged again with the cut text. That second
    // pass hits the equal-length branch and shows the hint. Example: typing a 21st Latin character
    // cuts the text to 20, then the re-entry shows the limit hint.
    private fun limitCameraNameLength(s: String) {
        // Names containing Chinese characters get the shorter limit
        if (!TextUtils.isEmpty(s) && PackageUnpacker.containsChinese(s.toString())) {
            when {
                s.length > CHINA_CHAR -> {
                    etName.setText(s.subSequence(0, CHINA_CHAR))
                    // setText puts the cursor at the start, so it is moved back to the end.
                    etName.setSelection(etName.text.toString().length)
                }
                (s.length == CHINA_CHAR) -> {
                    tvHint.visibility = View.VISIBLE
                    tvHint.text = resources.getString(R.string.cameraSetting_devicename_setting_limit)
                    tvHint.setTextColor(resources.getColor(R.color.color_FF5637))
                }
                (s.length < CHINA_CHAR) -> {
                    tvHint.visibility = View.GONE
                }
            }
        } else {
            when {
                s.length > ALL_CHAR -> {
                    etName.setText(s.subSequence(0, ALL_CHAR))
                    etName.setSelection(etName.text.toString().length)
                }
                (s.length == ALL_CHAR) -> {
                    tvHint.visibility = View.VISIBLE
                    tvHint.text = resources.getString(R.string.cameraSetting_devicename_setting_limit)
                    tvHint.setTextColor(resources.getColor(R.color.color_FF5637))
                }
                (s.length < ALL_CHAR) -> {
                    tvHint.visibility = View.GONE
                }
            }
        }
    }

    // Only ids handled below have any effect; any other view id falls through.
    override fun onClick(v: View) {
        when (v.id) {
            com.syvolin.babycam.R.id.tvCancel -> {
                // Both branches dismiss; the non-empty one clears the field first.
                if (etName.text.isNullOrEmpty()) {
                    dismissAllowingStateLoss()
                } else {
                    etName.setText("")
                    dismissAllowingStateLoss()
                }
            }

            R.id.tvOK -> {
                // Trimming makes a name of only spaces count as empty, yet clickOk gets the
                // untrimmed text.
                if (isEmptyHint || etName.text.toString().trim().isEmpty()) {
                    tvHint.text = resources.getString(R.string.cameraSetting_name_hint_empty)
                    tvHint.visibility = View.VISIBLE
                    tvHint.setTextColor(resources.getColor(R.color.color_FF5637))
                    // Resetting here means a second OK press checks only the real text.
                    isEmptyHint = false
                } else {
                    tvHint.visibility = View.GONE
                    listener?.clickOk(etName.text.toString())
                    dismissAllowingStateLoss()
                }

            }

            R.id.etName -> {
                if (isEmptyHint) {
                    etName.setText("")
                    etName.setTextColor(resources.getColor(R.color.color_323643))
                    isEmptyHint = false
                }
            }
        }
    }

    // Mutable and shared by every instance, so a change applies to all later dialogs.
    companion object {
        var CHINA_CHAR = 16
        var ALL_CHAR = 20
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.YiDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_change_camera_name, container)
    }

    override fun onStart() {
        super.onStart()
        dialog!!.setCanceledOnTouchOutside(true)
        // Width is 75% of the screen, e.g. 1080 px gives 810 px.
        val dialogWindow = dialog!!.window!!
        dialogWindow.apply {
            setGravity(Gravity.CENTER)
            val lp = attributes
            lp.width = (activity!!.resources.displayMetrics.widthPixels * 0.75f).toInt() // 设置宽度 dialog width
            attributes = lp
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvCancel.setOnClickListener(this)
        tvOK.setOnClickListener(this)
        etName.setOnClickListener(this)
        etName.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int,
                                           after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int,
                                       count: Int) {
                // 监听到输入框中输入字符
                this@ChangeCameraNameDialog.limitCameraNameLength(s.toString())
            }
        })
        etName.setOnFocusChangeListener { v, hasFocus ->
            if (isEmptyHint) {
                etName.setText("")
                etName.setTextColor(resources.getColor(R.color.color_323643))
                isEmptyHint = false
            }
        }
        // Runs after the watcher is attached, so any prefilled text is also cut to the limit.
        listener?.fillPreText()
    }

    fun setOnDialogClickListener(listener: OnDialogClickListener) {
        this.listener = listener
    }

    /**
     * set name string to edittext
     */
    fun setPreText(txt: String) {
        // The safe call skips setting text if the field cannot be found.
        etName?.apply {
            setText(txt)
        }
    }
}
