/*
 * Shows a bottom-anchored dialog that records a short microphone clip, plays it back, and uploads
 * it under a name the user types. A three-value State drives the dialog: onClick and a timer
 * change state first, then startRecording or stopRecording act on the MediaRecorder, and
 * updateView switches the layout to match. A recording stops by itself after MAX_LENGTH. Saving
 * first uploads the audio file, then uploads the Voice metadata with the returned URL, and
 * UploadResultConsumer closes the dialog. All views are bound in onCreateDialog, so any code that
 * touches a view must run after that.
 */
package com.dorvania.yicamera.soundfile

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Paint
import android.media.MediaMetadataRetriever
import android.media.MediaRecorder
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import com.dorvania.yicamera.R
import com.dorvania.yicamera.base.UserManager
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.syvolin.babycam.view.CustomMediaController
import com.syvolin.base.permission.PermissionListener
import com.syvolin.base.permission.PermissionUtil
import com.syvolin.base.ui.BaseActivity
import com.syvolin.base.ui.DialogButtonListener
import com.syvolin.base.ui.SimpleDialogFragment
import com.dorvania.yicamera.util.FileUtils2
import com.syvolin.base.util.ScreenUtil2
import com.syvolin.log.AntsLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.io.File
import java.io.FileInputStream
import java.text.DecimalFormat
import java.util.Timer
import java.util.TimerTask

class VoiceRecordingFragment : DialogFragment(), View.OnClickListener {

    /**
     * Public so that UploadResultConsumer logs under the same tag.
     */
    val TAG = "VoiceRecordingFragment"

    lateinit var voiceManager: VoiceManager

    lateinit var userManager : UserManager

    /**
     * Set by the host. It is called only after a metadata upload completes, just before the dialog
     * dismisses.
     */
    var callback: Callback? = null

    /**
     * Only onClick, onPause, the permission listener and the auto-stop timer assign this. Each one
     * sets it before calling startRecording or stopRecording, because both methods check it first.
     */
    private var state = State.RECORD_NONE

    /**
     * These are bound in onCreateDialog from the inflated dialog layout. The updateView in
     * onResume depends on that binding having already happened.
     */
    private lateinit var title: TextView
    private lateinit var description: TextView
    private lateinit var recordingHint: TextView
    private lateinit var recording: RelativeLayout
    private lateinit var slider: RecordingTimeSlider
    private lateinit var recordStatus: ImageView
    private lateinit var saveRecord: TextView
    private lateinit var recordAgain: TextView
    private lateinit var close: ImageView

    private lateinit var recordName: EditText
    private lateinit var totalProgress: TextView
    private lateinit var playControl: ImageView
    private lateinit var playProgress : SeekBar
    private lateinit var currentProgress: TextView

    private lateinit var recordDetail: RelativeLayout

    /**
     * Subscriptions tied to this scope are disposed when the fragment reaches ON_PAUSE, so upload
     * results that arrive after a pause are not delivered.
     */
    protected val scopeProvider: AndroidLifecycleScopeProvider by lazy { AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_PAUSE) }

    private var filename = ""

    private var recorder : MediaRecorder? = null

    /**
     * Also stored as the clip's createTime.
     */
    private var startRecordTimestamp = 0L

    /**
     * A cancelled Timer cannot schedule again. So onPause cancels it and sets it to null, and
     * either onResume or startRecording creates a new one.
     */
    private var maxRecordTimeTimer:Timer? = null

    // Recording is stopped automatically after this many milliseconds
    private val MAX_LENGTH = 10200L

    /**
     * Holds the current clip's metadata from startRecording through stopRecording to the upload.
     * Each recording replaces it with a new instance.
     */
    private var voice : Voice? = null
    private var mediaController : CustomMediaController? = null

    /**
     * Turns a count of seconds into mm:ss. For example, 75 gives 01:15. The "00" pattern only sets
     * a minimum of two digits, so 6000 seconds gives 100:00.
     */
    private fun getProgress(progress: Int): String {
        val formatter = DecimalFormat("00")
        val min = progress / 60
        val sec = progress % 60
        return formatter.format(min) + ":" + formatter.format(sec)
    }

    private fun startRecording(){
        // Callers set state to RECORDING before calling this.
        if (state != State.RECORDING){
            return
        }
        voice = Voice()
        voice?.name = "doorbell_audio_${System.currentTimeMillis()}"
        // The timestamped name keeps each clip's file separate. activity!! requires the fragment
        // to be attached.
        filename = FileUtils2.getAudioCachePath(activity!!.baseContext, "${voice?.name}.aac")
        val parentFile = File(filename).parentFile
        // Creates the cache directory so the recorder can create the output file in it.
        if (!parentFile.exists()){
            parentFile.mkdirs()
        }
        AntsLog.d(TAG, "recording file $filename")
        recorder = MediaRecorder()
        // MediaRecorder requires this order: source, then output format, then encoder and output
        // file, then prepare, then start. Calling these out of order throws IllegalStateException.
        recorder?.let {
            it.setAudioSource(MediaRecorder.AudioSource.MIC)
            // 16 kHz mono AAC in an ADTS stream matches the .aac extension of the file.
            it.setAudioSamplingRate(16000)
            it.setAudioChannels(1)
            it.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS)
            it.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            it.setOutputFile(filename)
            it.prepare()
            it.start()
        }
        slider.startProgressAnimation()
        startRecordTimestamp = System.currentTimeMillis()

        // The clip's creation time, path and owning account are recorded now, so they are already
        // set if stopRecording or the upload runs later.
        voice?.createTime = startRecordTimestamp
        voice?.path = filename
        voice?.userid = userManager.user.geAccount()

        // The timer is created here if recording starts before onResume has run. It fires on the
        // timer thread, so the state, recorder and views are all handled on the UI thread, and a
        // task left over from an earlier clip does nothing.
        val scheduledRecorder = recorder
        if (maxRecordTimeTimer == null) maxRecordTimeTimer = Timer()
        maxRecordTimeTimer!!.schedule(object: TimerTask(){
            override fun run() {
                activity!!.runOnUiThread {
                    if (state == State.RECORDING && recorder === scheduledRecorder) {
                        state = State.RECORD_DONE
                        stopRecording()
                        updateView(state)
                    }
                }
            }
        }, MAX_LENGTH)
    }

    private fun stopRecording(){
        // Callers set RECORD_DONE first. A call in any other state does nothing.
        if (state != State.RECORD_DONE){
            return
        }
        recorder?.let {
            try {
                // stop() throws a RuntimeException when no valid audio was captured, for example
                // when it is called right after start.
                it.stop()
            } catch (e: RuntimeException) {
                AntsLog.e(TAG, "recorder stop failed, no audio captured")
                it.reset()
                it.release()
                recorder = null
                slider.stopProgressAnimation()
                // Returns to the initial state. The callers' following updateView(state) then
                // shows the record button again rather than the playback layout.
                state = State.RECORD_NONE
                return
            }
        }
        slider.stopProgressAnimation()

        voice?.let {
            // The size comes from available() on a freshly opened stream of the finished file.
            val length = FileInputStream(File(it.path)).use { stream -> stream.available() }
            it.fileSize = length
        }

        val metaRetriver = MediaMetadataRetriever()
        metaRetriver.setDataSource(voice!!.path)
        voice?.let {
            // Converts the duration from milliseconds to whole seconds, rounding down. A full
            // 10200 ms clip gives 10, and 900 ms gives 0.
            it.length = Integer.parseInt(metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!) / 1000
        }

        metaRetriver.release()

        // Reset and release free the microphone. Setting the field to null also makes any pending
        // timer task's identity check fail.
        recorder?.let {
            it.reset()
            it.release()
        }

        recorder = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The user manager is a shared instance. The voice manager is obtained for the current
        // account.
        userManager = UserManager.getInstance()
        voiceManager = VoiceManager.instance(userManager.user.userAccount)
    }

    /**
     * The layout is inflated into an AlertDialog rather than through onCreateView. This is why
     * every view lookup and click listener is set up here.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        val inflater = activity!!.layoutInflater
        val dialogView = inflater.inflate(R.layout.fragment_voice_recording, null)
        builder.setView(dialogView)
        saveRecord = dialogView.findViewById(R.id.saveRecord)
        recordAgain = dialogView.findViewById(R.id.recordAgain)
        recordStatus = dialogView.findViewById(R.id.recordStatus)
        playControl = dialogView.findViewById(R.id.playControl)
        totalProgress = dialogView.findViewById(R.id.totalProgress)
        playProgress = dialogView.findViewById(R.id.playProgress)
        close = dialogView.findViewById(R.id.close)
        currentProgress = dialogView.findViewById(R.id.currentProgress)
        recordName = dialogView.findViewById(R.id.recordName)
        recordDetail = dialogView.findViewById(R.id.recordDetail)
        title = dialogView.findViewById(R.id.title)
        recordingHint = dialogView.findViewById(R.id.recordingHint)
        recording = dialogView.findViewById(R.id.recording)
        description = dialogView.findViewById(R.id.description)
        slider = dialogView.findViewById(R.id.slider)

        recordStatus.setOnClickListener(this)
        playControl.setOnClickListener(this)
        saveRecord.setOnClickListener(this)
        recordAgain.setOnClickListener(this)
        close.setOnClickListener(this)

        // Underline the "record again" link
        recordAgain.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        recordAgain.paint.isAntiAlias = true
        recordAgain.invalidate()

        return builder.create()
    }

    override fun onStart() {
        super.onStart()
        // Turns the dialog into a full-width sheet at the bottom of the screen, 470 dp tall, with
        // a background drawable supplied.
        val window = dialog!!.window!!
        val params = window.attributes
        params.gravity = Gravity.BOTTOM
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = ScreenUtil2.dip2px(470F, context!!)
        params.horizontalMargin = 0f
        dialog!!.window!!.attributes = params
        dialog!!.window!!.setBackgroundDrawableResource(R.drawable.bg_upside_corner16_white)

        // A tap outside cannot close the dialog, so it cannot skip the close button's prompt to
        // delete a finished clip.
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        AntsLog.d(TAG, "onHiddenChanged $hidden")
    }

    override fun onPause() {
        super.onPause()

        // Leaving the screen during a recording keeps what was captured as a finished clip. The
        // view is not refreshed here; the updateView in onResume shows the finished layout.
        if (state == State.RECORDING){
            state = State.RECORD_DONE
            stopRecording()
        }

        // Drops any pending auto-stop. A new timer is created on resume.
        maxRecordTimeTimer?.cancel()
        maxRecordTimeTimer = null

        // Releases the playback controller built by showRecordDone.
        mediaController?.release()
    }

    override fun onResume() {
        super.onResume()
        updateView(state)
        // Recreates the timer that onPause cancelled.
        if (maxRecordTimeTimer == null) maxRecordTimeTimer = Timer()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onClick(v: View?) {
        if (v == recordStatus){
            // The selection is toggled before the branches read it. Any combination not handled
            // below only flips it, and the updateView at the end sets it again from state.
            recordStatus.isSelected = !recordStatus.isSelected
            if (recordStatus.isSelected && state == State.RECORD_NONE){
                // Without RECORD_AUDIO granted, recording waits for the permission request. On
                // versions before runtime permissions, the user only sees a toast.
                if (!PermissionUtil.hasPermissions(context, Manifest.permission.RECORD_AUDIO)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        val listener = object : PermissionListener {
                            // Recording begins only after the asynchronous grant. The updateView
                            // below has already run with the old state, so the view is refreshed
                            // here.
                            override fun onPermissionGranted(requestCode: Int) {
                                state = State.RECORDING
                                startRecording()
                                updateView(state)
                            }

                            override fun onPermissionDenied(requestCode: Int, deniedPermission: MutableList<String>?) {
                                Toast.makeText(context, "Has no permission", Toast.LENGTH_LONG).show()
                            }
                        }
                        PermissionUtil.of(activity).requestPermissions(activity, 11, listener, Manifest.permission.RECORD_AUDIO)
                    } else {
                        Toast.makeText(context, "Has no permission", Toast.LENGTH_LONG).show()
                    }
                } else {
                    // When permission is already held, recording starts at once, and the
                    // updateView below shows the recording layout.
                    state = State.RECORDING
                    startRecording()
                }
            }else if (!recordStatus.isSelected && state == State.RECORDING){
                state = State.RECORD_DONE
                stopRecording()
            }
            // The show methods reset isSelected from state. For example, while a permission
            // request is pending the state is still RECORD_NONE, so showInitView clears the
            // selection.
            updateView(state)
        } else if (v == recordAgain){
            // The previous clip's file is not touched here. The next startRecording writes a new
            // timestamped file.
            state = State.RECORD_NONE
            updateView(state)
        } else if (v == saveRecord){
            // Saving does nothing until the user has entered a name.
            if (TextUtils.isEmpty(recordName.text.toString())) return

            voice?.let {
                it.name = recordName.text.toString()
            }

            // Disabled so that repeated taps cannot start a second upload.
            saveRecord.isEnabled = false

            // The upload has two steps. The audio file goes up first, and its result string is
            // used as the URL. An empty result stops the upload. Otherwise the Voice with that URL
            // is uploaded, and UploadResultConsumer handles the result on the main thread.
            voiceManager.uploadVoiceData(voice!!.path)
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`(AutoDispose.autoDisposable(scopeProvider))
                    .subscribe(Consumer { data ->
                        if (data.isEmpty()){
                            return@Consumer
                        }
                        voice!!.url = data
                        voiceManager.uploadVoice(voice!!)
                            .observeOn(AndroidSchedulers.mainThread())
                            .`as`(AutoDispose.autoDisposable(scopeProvider))
                            .subscribe(UploadResultConsumer(this))
                    })

        } else if (v == close){
            // The user is asked for confirmation only when a finished clip exists and the host is
            // a BaseActivity. In every other case the dialog closes straight away, and the file is
            // left as it is.
            if (state == State.RECORD_DONE && activity is BaseActivity){
                (activity as BaseActivity).helper.showDialog(R.string.baby_voice_manage_save_popup_head, R.string.baby_voice_manage_save_popup_content, R.string.baby_voice_manage_save_popup_button1, R.string.baby_voice_manage_save_popup_button2, object : DialogButtonListener {
                    override fun onPositiveClick(fragment: SimpleDialogFragment?) {
                        try {
                            // On confirmation the clip file is deleted, ignoring any error, and
                            // the dialog closes. Choosing the negative button keeps the dialog
                            // open.
                            val file = File(voice!!.path)
                            if (file.exists()){
                                file.delete()
                            }
                        } catch (e: Exception) {
                        }
                        dismiss()
                    }

                    override fun onNegativeClick(fragment: SimpleDialogFragment?) {

                    }
                })
            }else{
                dismiss()
            }
        }
    }

    /**
     * The single place that maps a State to a layout. It is called from onResume, onClick, the
     * permission grant and the auto-stop timer.
     */
    fun updateView(state: State) {
        when (state) {
            State.RECORD_NONE -> {
                showInitView()
            }
            State.RECORD_DONE -> {
                showRecordDone()
            }
            State.RECORDING -> {
                showRecordingView()
            }
        }
    }

    /**
     * Clears the name field so that a new recording starts with an empty name.
     */
    fun showInitView() {
        description.visibility = View.VISIBLE
        description.setText(R.string.baby_voice_manage_record_content)
        recordingHint.visibility = View.GONE
        recordDetail.visibility = View.GONE
        recordStatus.visibility = View.VISIBLE
        recordStatus.isSelected = false
        saveRecord.visibility = View.GONE
        recording.visibility = View.GONE
        close.visibility = View.VISIBLE
        recordName.setText("")
    }

    /**
     * Each call builds a new playback controller, prepared with the clip's path and given the
     * progress and play views. onPause releases it.
     */
    fun showRecordDone(){
        description.visibility = View.VISIBLE
        title.setText(R.string.baby_info_select_button_save)
        description.setText(R.string.baby_voice_manage_save_content1)
        recordingHint.visibility = View.GONE
        recording.visibility = View.GONE
        recordDetail.visibility = View.VISIBLE
        recordStatus.visibility = View.GONE
        recordStatus.isSelected = false
        saveRecord.visibility = View.VISIBLE
        close.visibility = View.VISIBLE

        voice?.let {
            mediaController = CustomMediaController(currentProgress, totalProgress, playProgress, playControl)
            mediaController!!.prepare(it.path)
        }?:run{
            AntsLog.e(TAG, "record stop but baby voice is null!!!")
        }
    }

    /**
     * The close button is hidden so the dialog cannot be closed through it while recording.
     */
    fun showRecordingView(){
        title.setText(R.string.baby_voice_manage_record_head)
        description.visibility = View.GONE
        recordingHint.visibility = View.VISIBLE
        recordDetail.visibility = View.GONE
        recording.visibility = View.VISIBLE
        recordStatus.visibility = View.VISIBLE
        recordStatus.isSelected = true
        saveRecord.visibility = View.GONE
        close.visibility = View.GONE

        slider.resetProgress()
    }

    /**
     * Implemented by the host to learn that the dialog is closing after a save.
     */
    interface Callback{
        fun onDismiss()
    }

    /**
     * States move from RECORD_NONE to RECORDING to RECORD_DONE. "Record again" returns to
     * RECORD_NONE, and so does a failed stop.
     */
    enum class State {
        RECORD_NONE, RECORDING, RECORD_DONE
    }
}
