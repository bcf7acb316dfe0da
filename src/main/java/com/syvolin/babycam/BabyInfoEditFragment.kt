/*
 * Edits one baby profile (nickname, gender, birthday and avatar), sending each change to a
 * BabyInfoEditContract.Presenter built in onCreate from the fragment arguments, while the
 * presenter pushes stored values back through the update* view methods. Clicks reach onClick and
 * onCheckedChanged, which the fragment registers on itself in onViewCreated and onResume. Picking
 * an avatar is a chain of activity results: the popup starts the camera or a content picker,
 * onActivityResult passes the chosen file to resizeImage, which starts UserIconSelectActivity, and
 * that screen's result updates the image and the presenter. rCode remembers which source began the
 * chain, so an empty crop result reopens the same source.
 */
package com.syvolin.babycam

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.format.DateUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dorvania.yicamera.baby.dialog.ScrollDatePickerDialog
import com.uber.autodispose.AutoDispose
import com.syvolin.babycam.util.FileUriUtils
import com.dorvania.yicamera.util.FilePathUtil
import com.syvolin.base.view.RoundImageView2
import com.syvolin.base.permission.PermissionListener
import com.syvolin.base.permission.PermissionUtil
import com.syvolin.base.glide.ImageLoader2
import com.syvolin.base.ui.BaseActivity
import com.syvolin.base.ui.BaseFragment
import com.syvolin.base.ui.DialogButtonListener
import com.syvolin.base.ui.SimpleDialogFragment
import com.syvolin.base.util.DateUtil2
import com.syvolin.babycam.calendar.CalendarDay
import com.syvolin.base.view.calendar.MaterialCalendarView
import com.syvolin.base.view.calendar.OnDateChangedListener
import com.syvolin.log.AntsLog
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import java.text.SimpleDateFormat
import java.util.regex.Pattern

class BabyInfoEditFragment : BaseFragment(), View.OnClickListener, RadioGroup.OnCheckedChangeListener, BabyInfoEditContract.View {
    private val TAG = BabyInfoEditFragment::class.java.simpleName
    private lateinit var presenter: BabyInfoEditContract.Presenter
    /**
     * Request code of the last picture source started, album or camera; 0 until one is started.
     * Read only when the crop screen returns no data, to relaunch that same source.
     */
    private var rCode = 0

    private var mCalendarView: MaterialCalendarView? = null

    private val mStrPhotoSaveName = "baby_icon.jpg"
    /**
     * Set only by initUserIconDir when the SD card check passes; while null or empty, onClickPhoto
     * refuses to start the camera.
     */
    private var mStrPhotoSavePath: String? = null
    /**
     * Save path plus file name. Because USER_ICON_CAMERA_PATH ends with a slash, plain
     * concatenation gives ".../user_icon_camera/baby_icon.jpg".
     */
    private var mStrPhotoFullPath: String? = null
    private var mUserIconSetupPopupWindow: PopupWindow? = null
    private var popupCalendar: PopupWindow? = null
    private var btnPhotograph: Button? = null
    private var btnMobileAlbumForm: Button? = null
    private var btnCancel: Button? = null
    /**
     * Read from the "baby_info_delete" argument; true opens the screen with the edit panel shown,
     * the save button hidden and the inputs locked.
     */
    var showEdit = false
    /**
     * Flipped by the edit button and passed to enableEdit; false at start, so a screen opened with
     * showEdit begins read-only.
     */
    var isEditing = false
    private var putUrl = ""
    private var getUrl = ""
    /**
     * The camera permission is requested before each capture; the album path asks for none.
     */
    private val permissionArrayScan = arrayOf(
            Manifest.permission.CAMERA
    )

    /**
     * Of these codes, this fragment starts activities with the album, camera and crop codes only.
     */
    val USER_NAME_CHANGED_REQUEST_CODE = 6001
    val USER_DETAIL_REQUEST_CODE = 6002
    val USER_CAMERA_REQUEST_CODE = 6003
    val USER_ALBUM_REQUEST_CODE = 6004
    val USER_CROP_REQUEST_CODE = 6005
    val USER_EMAIL_BIND_REQUEST_CODE = 6006
    val USER_MESSAGE_WARNING_TONE = 6007
    /**
     * Appended to the external storage root to form the folder the camera writes into.
     */
    val USER_ICON_CAMERA_PATH = "/.ants/home/user_icon_camera/"
    /**
     * From the "baby_id" argument, defaulting to BABYID_NOTSET; handed to the presenter
     * constructor.
     */
    private var babyId = BabyInfo.BABYID_NOTSET
    private var uid: String?=null
    /**
     * Kept so onResume can remove the previous watcher before adding a new one; otherwise each
     * resume would stack another watcher and every keystroke would reach setBabyNickName several
     * times.
     */
    private var nickTextWatcher: TextWatcher? = null

    /**
     * Marks only the checked button as selected and reports its gender; a checkedId matching
     * neither button changes nothing.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        if (checkedId == R.id.rbMale) {
            requireView().findViewById<RadioButton>(R.id.rbMale).isSelected = true
            requireView().findViewById<RadioButton>(R.id.rbFemale).isSelected = false
            presenter.setBabyGender(BabyInfo.MALE)
        } else if (checkedId == R.id.rbFemale) {
            requireView().findViewById<RadioButton>(R.id.rbMale).isSelected = false
            requireView().findViewById<RadioButton>(R.id.rbFemale).isSelected = true
            presenter.setBabyGender(BabyInfo.FEMALE)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvSave -> {//保存
                // saveBabyInfo emits a Long id. A non-zero id goes into the shared companion
                // babyid, zero is logged as a failure, and either way the screen is left by back
                // navigation; an error finishes the whole activity. AutoDispose drops the
                // subscription once the fragment's scope ends.
                this.presenter.saveBabyInfo()
                        .observeOn(AndroidSchedulers.mainThread())
                        .`as`(AutoDispose.autoDisposable<Long>(this.scopeProvider))
                        .subscribe({
                            l ->
                            if (l != 0L) {
                                babyid = l
                            } else {
                                AntsLog.e(TAG, "save baby info failed !!!")
                            }
                            activity?.onBackPressed()
                        }, {
                            activity?.finish()
                        })
            }
            R.id.ivUserIcon -> {//选择头像
                initUserIconDir()
                showUserIconSetupPopupWindow(v)
            }
            R.id.tvBirthday -> { //出生日期弹窗
                initDatePickerDialog()
            }
            R.id.rlBirthday -> { //出生日期弹窗
                initDatePickerDialog()
            }
            R.id.delete -> {

                // With a device bound to the baby, only an information dialog is shown and nothing
                // is deleted; otherwise deletion runs only on the confirm button of the
                // confirmation dialog.
                if(presenter.hasDeviceBindedToBaby()){
                    (activity as BaseActivity).helper.showSingleButtonDialog(getString(R.string.baby_info_detial_popup_delete_head0),getString(R.string.baby_info_detial_popup_delete_content0),
                            17,getString(R.string.simple_dialog_ok),false,null)
                }else {
                    (activity as BaseActivity).helper.showConfirmDialog(R.string.baby_info_detial_popup_delete_head, R.string.baby_info_detial_popup_delete_content,
                            R.string.system_cancel, R.string.system_yes, object : DialogButtonListener {
                        override fun onCancel(fragment: SimpleDialogFragment?) {

                        }

                        override fun onConfirm(fragment: SimpleDialogFragment?) {
                            presenter.deleteBabyInfo()
                        }
                    })
                }
            }
            R.id.edit -> {
                // Switches from the view/delete panel to the save button and unlocks the inputs by
                // flipping isEditing.
                requireView().findViewById<RelativeLayout>(R.id.editPanel).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvSave).visibility = View.VISIBLE
                isEditing = !isEditing
                enableEdit(isEditing)
            }
            R.id.cancel->
                if((presenter as BabyInfoEditPresenter).babyInfoManager.babylist.size==0){
                    activity?.finish()
                }else {
                    activity?.onBackPressed()
                }
            else -> {
            }
        }
    }

    private fun addBabyInfo() {
        showLoading()
    }

    private fun bindBabyInfoToDevice(jid: String) {
    }

    /**
     * Builds the calendar popup: any touch on its root restores the background alpha and dismisses
     * it, the selectable range ends today, and picks go to CalendarDateChangedListener. The
     * PopupWindow is created once and reused, but its settings are reapplied on every call.
     */
    private fun initCalendarView() {
        val alertCalendarView = layoutInflater.inflate(R.layout.alert_calendar_popupwindow_baby, null)
        alertCalendarView.setOnTouchListener { _, _ ->
            helper.setBackgroundAlpha(1f, false)
            popupCalendar!!.dismiss()
            false
        }

        mCalendarView = alertCalendarView.findViewById<View>(R.id.calendarView) as MaterialCalendarView
        mCalendarView!!.setShowOtherDates(true)
        mCalendarView!!.setSelectedDate(DateUtil2.toCalendarDay(System.currentTimeMillis()))
        mCalendarView!!.setMaximumDate(DateUtil2.toCalendarDay(System.currentTimeMillis()))
        mCalendarView!!.setOnDateChangedListener(CalendarDateChangedListener())

        if (popupCalendar == null) {
            popupCalendar = PopupWindow(alertCalendarView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        }

        popupCalendar!!.setAnimationStyle(android.R.style.Animation_InputMethod)
        popupCalendar!!.isFocusable = true
        popupCalendar!!.isOutsideTouchable = true
        popupCalendar!!.setBackgroundDrawable(BitmapDrawable())
        popupCalendar!!.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        popupCalendar!!.setOnDismissListener { helper.setBackgroundAlpha(1.0f, false) }
    }

    /**
     * A new dialog is built on every tap. The chosen string is parsed as yyyy-MM-dd in the default
     * time zone, so "2020-03-05" becomes the epoch milliseconds of local midnight on that day; the
     * label is updated before the presenter is told, then the dialog closes.
     */
    private fun initDatePickerDialog() {
        val scrollDatePickerDialog = ScrollDatePickerDialog(context!!, 0)
        scrollDatePickerDialog.setDate(2010, 1, 1)
        scrollDatePickerDialog.setWindowPosition(Gravity.BOTTOM, 0f, 0f)
        scrollDatePickerDialog.setDateSelectedListener(object : ScrollDatePickerDialog.DateSelectListener {
            override fun onDateSelected(selectDate: String?, showDate: String?) {
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            val date = sdf.parse(selectDate)
            val times = date.time
            updateBabyBirthDay(times)

            presenter.setBabyBirthDay(times)

            scrollDatePickerDialog.dismiss()
            }
        })
        scrollDatePickerDialog.show()
    }

    /**
     * Called on every avatar tap before the popup opens, creating the folder when missing. If the
     * card check fails, mStrPhotoSavePath keeps its earlier value, which is null on first use.
     */
    private fun initUserIconDir() {
        if (helper.isSDCardValid()) {
            val userIconSaveDir = File(Environment.getExternalStorageDirectory().absolutePath + USER_ICON_CAMERA_PATH)
            if (!userIconSaveDir.exists()) {
                userIconSaveDir.mkdirs()
            }
            mStrPhotoSavePath = Environment.getExternalStorageDirectory().absolutePath + USER_ICON_CAMERA_PATH
        }
    }

    /**
     * Runs once, when the popup is first inflated, so the three button listeners are wired only
     * once.
     */
    private fun initUserIconPopupWindow(userIconSelectView: View) {
        btnPhotograph = userIconSelectView.findViewById<View>(R.id.btnPhotograph) as Button
        btnMobileAlbumForm = userIconSelectView.findViewById<View>(R.id.btnMobileAlbumForm) as Button
        btnCancel = userIconSelectView.findViewById<View>(R.id.btnCancel) as Button

        btnPhotograph!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Request code 104 ties this request to permissionRequestListener, which starts
                // the capture when the permission is granted.
                PermissionUtil.of(activity)
                        .requestPermissions(this, 104, permissionRequestListener, *permissionArrayScan)
            }
        })

        // Opens a picker for any image type and records the album as the source for a possible
        // retry.
        btnMobileAlbumForm!!.setOnClickListener { _ ->
            mUserIconSetupPopupWindow!!.dismiss()
            val albumIntent = Intent(Intent.ACTION_GET_CONTENT)
            albumIntent.addCategory(Intent.CATEGORY_OPENABLE)
            albumIntent.type = "image/*"
            startActivityForResult(albumIntent, USER_ALBUM_REQUEST_CODE)
            rCode = USER_ALBUM_REQUEST_CODE
        }

        btnCancel!!.setOnClickListener { _ -> mUserIconSetupPopupWindow!!.dismiss() }
    }

    /**
     * Only a grant for request 104 starts the camera. A denial does nothing, and the popup stays
     * open because onClickPhoto is what dismisses it.
     */
    private val permissionRequestListener = object : PermissionListener {
        override fun onPermissionGranted(requestCode: Int) {
            if (104 == requestCode) {
                onClickPhoto()
            }
        }

        override fun onPermissionDenied(requestCode: Int, deniedList: List<String>) {
        }
    }

    /**
     * Loads with the application context, so Glide ties the request to the application rather than
     * to this fragment.
     */
    private fun loadBabyIcon(url: String) {
        Glide.with(activity!!.applicationContext)
                .asBitmap()
                .load(url)
                .apply(RequestOptions().centerCrop())
                .into(requireView().findViewById<RoundImageView2>(R.id.ivUserIcon))
    }

    /**
     * Closes the avatar popup, then starts a full-size capture into the fixed file. Any earlier
     * file is deleted first, so a file found there after capture comes from this capture. The
     * photo is read back later from mStrPhotoFullPath, not from the result intent.
     */
    private fun onClickPhoto() {
        if (mUserIconSetupPopupWindow != null && mUserIconSetupPopupWindow!!.isShowing) {
            mUserIconSetupPopupWindow!!.dismiss()
        }

        if (mStrPhotoSavePath == null || mStrPhotoSavePath!!.isEmpty()) {
            helper.showMessage(R.string.account_portrait_save)
        } else {
            mStrPhotoFullPath = mStrPhotoSavePath + mStrPhotoSaveName
            val userIconCapturePath = File(mStrPhotoSavePath, mStrPhotoSaveName)
            if (userIconCapturePath.exists()) {
                userIconCapturePath.delete()
            }
            val camere_onMediumCapture_iUri = FileUriUtils.getShareUri(context, userIconCapturePath)
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, camere_onMediumCapture_iUri)
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0)
            startActivityForResult(intent, USER_CAMERA_REQUEST_CODE)
            rCode = USER_CAMERA_REQUEST_CODE
        }
    }

    /**
     * Locks or unlocks every input. The radio buttons need their own clickable flag because
     * disabling a RadioGroup does not disable its children. The edit badge shows only while
     * editing.
     */
    fun enableEdit(editing: Boolean){
        requireView().findViewById<EditText>(R.id.etNick).isEnabled = editing
        requireView().findViewById<RadioGroup>(R.id.rgGender).isEnabled = editing
        requireView().findViewById<RadioButton>(R.id.rbMale).setClickable(editing)
        requireView().findViewById<RadioButton>(R.id.rbFemale).setClickable(editing)

        requireView().findViewById<TextView>(R.id.tvBirthday).setClickable(editing)
        requireView().findViewById<TextView>(R.id.tvBirthday).isEnabled = editing
        requireView().findViewById<RelativeLayout>(R.id.rlBirthday).setClickable(editing)
        requireView().findViewById<RelativeLayout>(R.id.rlBirthday).isEnabled = editing

        requireView().findViewById<RoundImageView2>(R.id.ivUserIcon).isEnabled = editing
        if(editing){
            requireView().findViewById<ImageView>(R.id.ivEditIcon).visibility = View.VISIBLE
        }else{
            requireView().findViewById<ImageView>(R.id.ivEditIcon).visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The album branch ignores resultCode; a cancelled pick arrives with no data and is
        // skipped.
        if (requestCode == USER_ALBUM_REQUEST_CODE) {
            AntsLog.d(TAG, "USER_ALBUM_REQUEST_CODE")

            if (helper.isSDCardValid()) {
                if (data != null)
                    resizeImage(data.data!!)
            }
        } else if (requestCode == USER_CAMERA_REQUEST_CODE) {
            AntsLog.d(TAG, "USER_CAMERA_REQUEST_CODE")
            // The camera branch needs RESULT_OK and rebuilds the full path, since the camera wrote
            // to the file and returns no picture data.
            if (helper.isSDCardValid() && resultCode == Activity.RESULT_OK) {
                mStrPhotoFullPath = mStrPhotoSavePath + mStrPhotoSaveName
                resizeImage(Uri.fromFile(File(mStrPhotoFullPath)))
            }
        } else if (requestCode == USER_CROP_REQUEST_CODE) {
            if (data != null) {
                // The crop screen returns its output path in "CroppedUserIconPath"; an empty path
                // leaves the avatar and presenter unchanged.
                val croppedUserIconFullPath = data.getStringExtra("CroppedUserIconPath")
                if (!TextUtils.isEmpty(croppedUserIconFullPath)) {
                    updateBabyIcon(croppedUserIconFullPath)
                    presenter.setBabyIcon(croppedUserIconFullPath)
                }
            } else {
                // The crop screen returned nothing, so reopen the source the picture came from
                if (rCode == USER_ALBUM_REQUEST_CODE) {
                    val albumIntent = Intent(Intent.ACTION_GET_CONTENT)
                    albumIntent.addCategory(Intent.CATEGORY_OPENABLE)
                    albumIntent.type = "image/*"
                    startActivityForResult(albumIntent, USER_ALBUM_REQUEST_CODE)
                    rCode = USER_ALBUM_REQUEST_CODE
                } else if (rCode == USER_CAMERA_REQUEST_CODE) {
                    onClickPhoto()
                }
            }
        }
    }

    /**
     * Turns the content Uri into a file path with FilePathUtil. When no path can be found, nothing
     * starts and the avatar chain stops without a message.
     */
    private fun resizeImage(uri: Uri) {
        val userIconSelectIntent = Intent(activity, UserIconSelectActivity::class.java)
        val userIconFullPath = FilePathUtil.getPath(activity!!.applicationContext, uri)
        if (!TextUtils.isEmpty(userIconFullPath)) {
            userIconSelectIntent.putExtra("UserIconFullPath", userIconFullPath)

            startActivityForResult(userIconSelectIntent, USER_CROP_REQUEST_CODE)
        }
    }

    private fun showUserIconSetupPopupWindow(v: View) {
        // Dims the screen to 0.7 before showing; the dismiss listener sets it back to 1.0.
        helper.setBackgroundAlpha(0.7f, true)
        if (mUserIconSetupPopupWindow == null) {
            // Inflated once; a tap on the popup's background, outside its buttons, dismisses it.
            val userIconSelectView = LayoutInflater.from(activity!!.applicationContext).inflate(R.layout.pop_setup_user_icon, null)
            userIconSelectView.setOnClickListener {
                if (mUserIconSetupPopupWindow != null && mUserIconSetupPopupWindow!!.isShowing) {
                    mUserIconSetupPopupWindow!!.dismiss()
                }
            }

            mUserIconSetupPopupWindow = PopupWindow(userIconSelectView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
            initUserIconPopupWindow(userIconSelectView)
        }

        mUserIconSetupPopupWindow!!.setAnimationStyle(android.R.style.Animation_InputMethod)
        mUserIconSetupPopupWindow!!.isFocusable = true
        mUserIconSetupPopupWindow!!.isOutsideTouchable = true
        mUserIconSetupPopupWindow!!.setBackgroundDrawable(BitmapDrawable())
        mUserIconSetupPopupWindow!!.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        mUserIconSetupPopupWindow!!.showAtLocation(v, Gravity.CENTER, 0, 0)
        mUserIconSetupPopupWindow!!.setOnDismissListener { helper.setBackgroundAlpha(1.0f, false) }
    }

    /**
     * Keeps only ASCII letters, digits and the CJK range U+4E00 to U+9FA5, removing spaces too;
     * for example "Tom 小明!" becomes "Tom小明".
     */
    private fun stringFilter(str: String): String {
        val regEx = "[^a-zA-Z0-9\u4E00-\u9FA5]"
        val p = Pattern.compile(regEx)
        val m = p.matcher(str)
        return m.replaceAll("").trim()
    }

    private fun updateBabyInfo() {
        showLoading()
    }

    override fun finish() {
        activity?.finish()
    }

    /**
     * The presenter must exist before onStart calls start and before any click or view callback,
     * so it is built here from the arguments.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var arg = arguments
        // With no arguments the id falls back to BABYID_NOTSET through the elvis below.
        val argBabyId = if (arg == null) null else arg.getLong("baby_id", BabyInfo.BABYID_NOTSET)
        if (arguments != null) {
            showEdit = arguments!!.getBoolean("baby_info_delete", false)
        }
        babyId = argBabyId ?: BabyInfo.BABYID_NOTSET
        uid = arg?.getString("uid",null)
        this.presenter = BabyInfoEditPresenter(babyId)
        this.presenter.setView(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_baby_info_edit, null)
    }

    override fun onPause() {
        super.onPause()
        this.presenter.pause()
    }

    /**
     * Listeners are (re)attached on every resume; the old nickname watcher is removed first.
     */
    override fun onResume() {
        super.onResume()
        nickTextWatcher?.let { requireView().findViewById<EditText>(R.id.etNick).removeTextChangedListener(it) }
        val watcher = object : TextWatcher {
            // Filtering rewrites the field only when the trimmed text changes, and setText fires
            // this watcher again with text that already passes the filter, so the recursion stops
            // after one round. Example: "a b" is set back to "ab", but " a" trims to "a", equals
            // its filter, and stays " a" on screen while the presenter receives "a".
            override fun afterTextChanged(s: Editable?) {
                var nickEditText = requireView().findViewById<EditText>(R.id.etNick)
                val nickName = nickEditText.text.toString().trim()
                val nickNameAfterFilter = stringFilter(nickName)
                if (nickName != nickNameAfterFilter) {
                    nickEditText = requireView().findViewById(R.id.etNick)
                    nickEditText.setText(nickNameAfterFilter)
                }

                presenter.setBabyNickName(nickNameAfterFilter)
                AntsLog.d(TAG, "afterTextChanged:babyInfo!!.nickName=" + nickNameAfterFilter)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        }
        nickTextWatcher = watcher
        requireView().findViewById<EditText>(R.id.etNick).addTextChangedListener(watcher)

        requireView().findViewById<TextView>(R.id.tvBirthday).setOnClickListener(this)
        requireView().findViewById<RadioGroup>(R.id.rgGender).setOnCheckedChangeListener(this)
        findView<View>(R.id.rlBirthday).setOnClickListener(this)
        findView<View>(R.id.tvSave).setOnClickListener(this)
        requireView().findViewById<RoundImageView2>(R.id.ivUserIcon).setOnClickListener(this)
    }

    /**
     * Starts the presenter; onPause pauses it again.
     */
    override fun onStart() {
        super.onStart()
        this.presenter.start()
    }

    /**
     * The edit mode chosen from arguments decides which bottom controls appear. In view mode
     * enableEdit(false) locks the inputs; in create mode they keep their layout defaults.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if(showEdit){
            requireView().findViewById<RelativeLayout>(R.id.editPanel).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvSave).visibility = View.GONE
            enableEdit(isEditing)
        }else {
            requireView().findViewById<RelativeLayout>(R.id.editPanel).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvSave).visibility = View.VISIBLE
        }

        requireView().findViewById<View>(R.id.cancel).setOnClickListener(this)
        requireView().findViewById<View>(R.id.delete).setOnClickListener(this)
        requireView().findViewById<View>(R.id.edit).setOnClickListener(this)
    }

    override fun setSaveEnable(enable: Boolean) {
        requireView().findViewById<TextView>(R.id.tvSave).isEnabled = enable
    }

    override fun showHeader(show: Boolean) {
        requireView().findViewById<TextView>(R.id.header).visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Formats with an abbreviated month and the year in the device locale.
     */
    override fun updateBabyBirthDay(birthtime: Long) {
        requireView().findViewById<TextView>(R.id.tvBirthday).text = DateUtils.formatDateTime(activity, birthtime, DateUtils.FORMAT_ABBREV_MONTH or DateUtils.FORMAT_SHOW_YEAR)
    }

    /**
     * Any value other than MALE shows female. Only the selected state changes, not the checked
     * one, so onCheckedChanged does not run and the presenter is not told again.
     */
    override fun updateBabyGender(gender: Int) {
        if (gender == BabyInfo.MALE) {
            requireView().findViewById<RadioButton>(R.id.rbMale).isSelected = true
            requireView().findViewById<RadioButton>(R.id.rbFemale).isSelected = false
        } else {
            requireView().findViewById<RadioButton>(R.id.rbMale).isSelected = false
            requireView().findViewById<RadioButton>(R.id.rbFemale).isSelected = true
        }
    }

    /**
     * An empty path shows the default avatar; otherwise the default is the placeholder while the
     * file loads.
     */
    override fun updateBabyIcon(path: String) {
        if (path.isEmpty())
            ImageLoader2.loadWithPlaceholderOnly(activity, R.drawable.baby_default_avatar, requireView().findViewById(R.id.ivUserIcon), R.drawable.baby_default_avatar)
        else
            ImageLoader2.loadWithPlaceholder(activity, path, requireView().findViewById(R.id.ivUserIcon), R.drawable.baby_default_avatar)
    }

    /**
     * Once onResume has attached the watcher, this setText passes through the nickname filter and
     * back to the presenter.
     */
    override fun updateBabyNickName(nickname: String) {
        requireView().findViewById<EditText>(R.id.etNick).setText(nickname)
    }

    companion object {
        /**
         * Shared by all instances; written with the id returned from a successful save.
         */
        var babyid = BabyInfo.BABYID_NOTSET
    }

    /**
     * Handles picks in the calendar popup. Its label omits FORMAT_SHOW_YEAR, unlike
     * updateBabyBirthDay, and a null date is ignored.
     */
    private inner class CalendarDateChangedListener : OnDateChangedListener {
        override fun onDateChanged(widget: MaterialCalendarView, date: CalendarDay?) {
            if (date != null) {
                requireView().findViewById<TextView>(R.id.tvBirthday).text = DateUtils.formatDateTime(activity, date.calendar.timeInMillis, DateUtils.FORMAT_ABBREV_MONTH)
                presenter.setBabyBirthDay(date.calendar.timeInMillis)
                popupCalendar!!.dismiss()
            }
        }
    }

}
