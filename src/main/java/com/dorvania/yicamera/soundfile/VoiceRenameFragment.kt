/*
 * Shows a dialog for renaming a stored voice recording. onCreate reads the Voice passed under the
 * "Voice" argument key and gets a VoiceManager for the signed-in user's account. onCreateDialog
 * builds the view, fills in the current name and its length, and opens the keyboard later. onStart
 * sizes and centres the window. onClick saves the new name through updateVoiceName and only closes
 * after the update reports back. The view fields are lateinit, so onClick depends on
 * onCreateDialog having run first.
 */
package com.dorvania.yicamera.soundfile

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.dorvania.yicamera.R
import com.dorvania.yicamera.base.UserManager
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.syvolin.base.ui.BaseActivity
import com.syvolin.base.util.ScreenUtil2
import io.reactivex.functions.Consumer

class VoiceRenameFragment : DialogFragment(), View.OnClickListener {
    val TAG: String = "VoiceRecordingFragment"
    /**
     * Subscriptions bound to this provider are disposed at ON_PAUSE, so a rename still pending
     * when the dialog pauses never reaches its success handler and the callback is not fired.
     */
    protected val scopeProvider: AndroidLifecycleScopeProvider by lazy {
        AndroidLifecycleScopeProvider.from(
            this as LifecycleOwner,
            Lifecycle.Event.ON_PAUSE
        )
    }
    private var filename = ""
    var callback: Callback? = null
    private var voice: Voice? = null
    private lateinit var recordName: EditText
    private lateinit var saveRecord: TextView
    private lateinit var number: TextView
    private lateinit var reminder: TextView
    private lateinit var close: ImageView
    lateinit var voiceManager: VoiceManager//语音包管理器
    lateinit var userManager: UserManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userManager = UserManager.getInstance()
        voiceManager = VoiceManager.instance(userManager.user.userAccount)
        arguments?.let {
            // The cast expects the argument to be a Voice; it runs only when arguments were
            // supplied.
            voice = it.getSerializable("Voice") as Voice
        }

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Use the Builder class for convenient dialog construction.
        // Get the layout inflater.
        val builder = AlertDialog.Builder(activity)
        val inflater = activity!!.layoutInflater
        // Pass null as the parent view because its going in the dialog layout.
        val view = inflater.inflate(R.layout.dialog_voice_rename, null)
        builder.setView(view)
        recordName = view.findViewById(R.id.recordName)
        saveRecord = view.findViewById(R.id.saveRecord)
        number = view.findViewById(R.id.number)
        reminder = view.findViewById(R.id.reminder)
        close = view.findViewById(R.id.close)
        close.setOnClickListener(this)
        saveRecord.setOnClickListener(this)
        recordName.setText(voice?.name)
        number.text = voice?.name?.length.toString()
        recordName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // On every edit the warning text is hidden, the counter goes back to grey and shows
            // the new length, so typing "abc" shows 3.
            override fun afterTextChanged(s: Editable?) {
                val len = s!!.toString().length
                reminder.visibility = View.INVISIBLE
                number.setTextColor(Color.parseColor("#ff9b9b9b"))
                number.text = len.toString()
            }
        })
        // The keyboard request is posted on the host's handler 500 ms later instead of being made
        // right away, and the cast below requires the host activity to be a BaseActivity.
        recordName.requestFocus()
        recordName.isFocusable = true
        (activity as BaseActivity).handler.postDelayed(object : Runnable {
            override fun run() {
                showInputKeyboard(recordName)
            }

        }, 500)
        return builder.create()
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        val params = window?.attributes
        params?.gravity = Gravity.CENTER
        // The width is the screen's short side minus a 20 dp margin on each side, so if 20 dp
        // converts to 60 px, a 1080 px short side gives 960 px.
        params?.width =
            ScreenUtil2.helper.getShortSide(context!!) - ScreenUtil2.helper.dip2px(
                20f,
                context!!
            ) * 2
        params?.height = ScreenUtil2.helper.dip2px(250f, context!!)
        params?.horizontalMargin = 0f//宽度占比，0-1的中间小数点位置
        dialog?.window?.attributes = params
        dialog?.window?.setBackgroundDrawableResource(R.drawable.bg_corner8_ffffffff)
        // Tapping outside does not close the dialog, so it closes only through the close button or
        // a successful save.
        dialog?.setCanceledOnTouchOutside(false)
        // With ADJUST_PAN the window is shifted rather than resized when the keyboard opens.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onClick(v: View?) {
        // Both buttons share this listener and are told apart by reference identity.
        if (v === saveRecord) {
            // An empty name is ignored without any feedback, while a name made only of spaces
            // passes this check.
            if (TextUtils.isEmpty(recordName.text.toString())) {
                return
            }
            if (voice != null)
                voice!!.name = recordName.text.toString()
            voiceManager.updateVoiceName(voice!!.id, voice!!.name)
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe(object : Consumer<Boolean?> {
                    // Only a result from the update hides the keyboard, notifies the callback and
                    // dismisses. An error is just logged and the dialog stays open.
                    override fun accept(aBoolean: Boolean?) {
                        hideInputKeyboard(recordName)
                        if (callback != null) {
                            callback!!.onDismiss()
                        }
                        dismiss()
                    }
                }, Consumer<Throwable> { e -> Log.e(TAG, "updateVoiceName failed", e) })


        } else if (v === close) {
            hideInputKeyboard(recordName)
            dismiss()
        }
    }

    /**
     * onDismiss fires only after a save completes, and never when the close button is used.
     */
    interface Callback {
        fun onDismiss()
    }

    /**
     * A token of 0 flags hides the keyboard for the window that holds the given view. Nothing
     * happens once the fragment has no activity.
     */
    protected fun hideInputKeyboard(v: View) {
        val imm =
            activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(v.windowToken, 0)
    }

    /**
     * SHOW_IMPLICIT asks for the keyboard without forcing it, so the input method may decline to
     * open it.
     */
    protected fun showInputKeyboard(v: View?) {
        val imm =
            activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT)
    }


}
