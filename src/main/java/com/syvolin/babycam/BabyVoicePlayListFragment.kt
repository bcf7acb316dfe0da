/*
 * Shows a bottom-anchored dialog that lists baby voice recordings and plays or pauses them on a
 * camera. onResume loads the list and starts a background HandlerThread. Its handler polls the
 * camera's music status every three seconds and, while a track plays, runs a one-second progress
 * tick. onPause quits that thread. The handler thread, camera callbacks and UI all share voice,
 * playingStatus, playingIndex and babyVoiceList, and every view change goes through runOnUiThread
 * or the main scheduler. Play commands report back through PlayStartResponse or
 * PlayToggleResponse, which use the handler and adapter, so onViewCreated and onResume must run
 * before these commands are sent.
 */
package com.syvolin.babycam

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tutk.IOTC.AVIOCTRLDEFs
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.syvolin.babycam.voice.BabyVoice
import com.syvolin.babycam.voice.BabyVoiceActivity
import com.syvolin.babycam.voice.BabyVoiceManager
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter
import com.syvolin.base.bean.IDeviceDataSource
import com.syvolin.base.ui.BaseActivity
import com.syvolin.base.util.DateUtil2
import com.syvolin.base.util.ScreenUtil
import com.syvolin.camera.sdk.AntsCamera
import com.syvolin.camera.sdk.CameraCommandHelper
import com.syvolin.babycam.util.LogUtil
import com.syvolin.log.AntsLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.text.DecimalFormat
import java.util.Timer
import javax.inject.Inject

class BabyVoicePlayListFragment : DialogFragment() , View.OnClickListener,
    BaseRecyclerAdapter.OnItemClickListener {
  /**
   * Also used as the fragment tag by show(manager).
   */
  private var TAG = "BabyVoicePlayListFragment"
  /**
   * Filled by the getBabyDeviceInfo callback started in onCreate; stays null until that answers.
   */
  private var deviceStatus: AVIOCTRLDEFs.SMsAVIoctrlBabyDeviceInfoResp? = null
  /**
   * Latest status from the camera. The code treats status 1 as playing. MSG_UPDATEMUSICSTATUS is
   * posted only after this has been set.
   */
  private var playingStatus: AVIOCTRLDEFs.SMsAVIoctrlBabyMusicResp? = null

  /**
   * Recording matched to playingStatus.voiceId; set back to null when the id is empty, not found
   * or 0.
   */
  private var voice: BabyVoice? = null
  private var nextId = -1

  /**
   * Position in babyVoiceList of the current track, with -1 meaning none; the adapter highlights
   * this row.
   */
  private var playingIndex = -1
  private val babyVoiceList = ArrayList<BabyVoice>()
  /**
   * Pads to two digits, e.g. 5 becomes "05", for the mm:ss labels.
   */
  private val format : DecimalFormat = DecimalFormat("00")

  /**
   * Internal so that PlayStartResponse can post a poll.
   */
  internal val MSG_GETMUSICSTATUS = 1010
  private val MSG_UPDATEMUSICSTATUS = 1011
  @Inject lateinit var voiceManager: BabyVoiceManager
  @Inject lateinit var devicesManager: IDeviceDataSource
  @Inject lateinit var antsManager: CameraProvider

  lateinit var antsCamera: AntsCamera
  lateinit var deviceCommander: CameraCommandHelper
  lateinit var playListAdapter: PlayListAdapter
  private lateinit var uid: String
  private var handlerThread: HandlerThread? = null
  lateinit var handler: Handler
  private val UPDATE_INTERVAL = 2
  private var updateTimer: Timer? = null

  /**
   * Needs a "uid" argument naming a device that devicesManager knows; the !! operators throw
   * otherwise. The camera and command helper built here are used by every later command.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    AppComponentHolder.component.injectBabyVoicePlayListFragment(this)
    setStyle(DialogFragment.STYLE_NO_TITLE, 0)
    arguments!!.let {
      uid = it.getString("uid")!!
      antsCamera = antsManager.createCamera(antsManager.getDevice(devicesManager.getDevice(uid)!!.uid))
      deviceCommander = antsCamera.getCommandHelper()


      // Only stores the reply; errors are ignored.
      deviceCommander.getBabyDeviceInfo(object : CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsAVIoctrlBabyDeviceInfoResp> {
        override fun onResult(response: AVIOCTRLDEFs.SMsAVIoctrlBabyDeviceInfoResp?) {
          deviceStatus = response

        }

        override fun onError(error: Int) {
        }
      })
    }
  }

  /**
   * Inflated with no parent; the window size and position are set in onStart.
   */
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val view: View = inflater.inflate(R.layout.fragment_baby_voice_play_list, null)

    return view
  }


  override fun onClick(v: View) {

  }

  /**
   * Starts playing the tapped item. Name and length show at once, and a command with status 1
   * carries the voice id as text. On success the list is refreshed. Through a post, the play
   * button becomes selected, and the adapter reads that to give the row its playing look.
   */
  override fun onItemClick(view: View?, position: Int) {

    val item = babyVoiceList[position]
    playingIndex = position
    requireView().findViewById<TextView>(R.id.tvPlayVoiceName).text = item.name
    // For example, length 75 gives "01:15".
    requireView().findViewById<TextView>(R.id.tvEndTime).text = getTime(item.length)
    deviceCommander.setBabyDeviceMusicStatus(AVIOCTRLDEFs.SMsAVIoctrlBabyMusic(1,
        babyVoiceList.get(playingIndex).id.toString()), object : CameraCommandHelper.OnCommandResponse<String>{
      override fun onError(error: Int) {

      }

      override fun onResult(response: String?) {
        playListAdapter.notifyDataSetChanged()
      }
    })
    requireView().findViewById<ImageView>(R.id.ivVoicePlay).post {
      requireView().findViewById<ImageView>(R.id.ivVoicePlay).isSelected = true
    }

  }

  /**
   * Called from the handler thread and does nothing while the camera is disconnected. On a reply
   * it stores the status, looks up the matching recording (blockingGet waits on the callback's
   * thread), then either starts the first track or updates the progress display.
   */
  private fun getMusicStatus() {
    if (!antsCamera.isConnected) {
      return
    }
    Log.d(TAG, "get music status")
    deviceCommander.getBabyDeviceMusicStatus(object : CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsAVIoctrlBabyMusicResp> {
      override fun onResult(response: AVIOCTRLDEFs.SMsAVIoctrlBabyMusicResp?) {
        val playingStatus = response!!
        Log.d(TAG, "get music status return " + playingStatus.voiceId + "   " + playingStatus.status )
        try {
          // Hides the loading indicator that the play button shows.
          activity?.runOnUiThread {
            (activity as BaseActivity).dismissLoading()
          }
          this@BabyVoicePlayListFragment.playingStatus = playingStatus
          if (!TextUtils.isEmpty(playingStatus.voiceId)) {
            this@BabyVoicePlayListFragment.voice = voiceManager.getBabyVoice(playingStatus.voiceId.toLong(), false)?.blockingGet()
          }
          // No playable match: stop polling and start the first list item. PlayStartResponse posts
          // the poll again on success. With an empty list, polling stays stopped.
          if (this@BabyVoicePlayListFragment.voice == null || voice!!.id == 0L) {
            this@BabyVoicePlayListFragment.voice = null
            handler.removeMessages(MSG_GETMUSICSTATUS)
            if (babyVoiceList.size > 0) {
              playingIndex = 0
              deviceCommander.setBabyDeviceMusicStatus(AVIOCTRLDEFs.SMsAVIoctrlBabyMusic(1,
                  babyVoiceList.get(playingIndex).id.toString()), PlayStartResponse(this@BabyVoicePlayListFragment))
            }
          } else {
            // Converts the reported progress to seconds, e.g. progress 500 gives 500*64/1000 = 32.
            val startTime = (playingStatus.progress * 64 / 1000.0f).toInt()
            updateMusicStatus(startTime)
            // Drops any pending tick so that only one one-second chain runs.
            handler.removeMessages(MSG_UPDATEMUSICSTATUS)
            if (this@BabyVoicePlayListFragment.playingStatus!!.status == 1) {
              // The next tick carries the elapsed seconds plus one in arg1.
              handler.sendMessageDelayed(handler.obtainMessage(MSG_UPDATEMUSICSTATUS, startTime + 1, 0), 1000 )
            }
          }
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }

      override fun onError(error: Int) {
        LogUtil.errorWithTag(TAG, "AntsCamera getBabyDeviceMusicStatus return  $error")
      }
    })
  }



  /**
   * Stops all polling and ticks and ends the thread. The handler field keeps pointing at the dead
   * looper until onResume replaces it. AutoDispose subscriptions also end here through
   * scopeProvider.
   */
  override fun onPause() {
    super.onPause()
    updateTimer?.cancel()
    updateTimer = null
    handler.removeCallbacksAndMessages(null)
    handlerThread?.let {
      it.quit()
      handlerThread = null
    }
  }

  /**
   * Reloads the list, builds a new thread and handler, then starts a poll at once.
   */
  override fun onResume() {
    super.onResume()

    getRecordingList()

    // start() is called with no check, so this depends on onPause having cleared the field;
    // starting the same thread twice throws.
    if (handlerThread == null) {
      handlerThread = HandlerThread("handler")
    }
    handlerThread!!.start()
    handler = object : Handler(handlerThread!!.looper) {
      override fun handleMessage(msg: Message) {
        // Poll message: query the camera, then repost itself after MUSIC_UPDATE_INTERVAL, so each
        // send starts a repeating chain.
        if (msg.what == MSG_GETMUSICSTATUS) {
          getMusicStatus()
          handler.sendEmptyMessageDelayed(MSG_GETMUSICSTATUS, MUSIC_UPDATE_INTERVAL)
        } else if (msg.what == MSG_UPDATEMUSICSTATUS) {
          // Tick message: show arg1 seconds, then repost with one more second while the status is
          // 1. Once the next second passes the voice length, it polls at once to pick up the track
          // change. With length 30, the tick for 30 posts 31 and a poll.
          val startTime = msg.arg1
          updateMusicStatus(startTime)
          if (playingStatus!!.status == 1) {
            handler.sendMessageDelayed(handler.obtainMessage(MSG_UPDATEMUSICSTATUS, startTime+1, 0), 1000)
            if ((this@BabyVoicePlayListFragment.voice!=null) && (startTime+1 > voice!!.length)) {
              handler.sendEmptyMessage(MSG_GETMUSICSTATUS)
            }
          }
        }
      }
    }
    handler.sendEmptyMessage(MSG_GETMUSICSTATUS)


    // Mode 2 clears the mode button and mode 1 selects it; other values leave it as it is.
    // Disposed on pause.
    voiceManager.getMode(uid, voiceManager.userManager.user.geAccount())
        .observeOn(AndroidSchedulers.mainThread())
        .`as`(AutoDispose.autoDisposable<Int>(this@BabyVoicePlayListFragment.scopeProvider))
        .subscribe(Consumer<Int> { mode ->
          if (mode == 2) {
            requireView().findViewById<ImageView>(R.id.player_mode).isSelected = false
          } else if (mode == 1) {
            requireView().findViewById<ImageView>(R.id.player_mode).isSelected = true
          }
        })
  }

  override fun onStart() {
    super.onStart()
    // Full-width, fixed-height, bottom-anchored window with a transparent background that closes
    // on an outside touch.
    dialog!!.window?.let { window ->
      dialog!!.setCanceledOnTouchOutside(true)
      window.decorView.setPadding(0, 0, 0, 0)
      // 让dialog的背景设成透明
      window.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.transparent)))
      window.attributes.apply {
        gravity = Gravity.BOTTOM
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = resources.getDimensionPixelSize(R.dimen.height_381dp)
        window.attributes = this
      }
    }
  }

  /**
   * Runs the pending transaction right away, so the dialog is attached before show returns.
   */
  override fun show(transaction: FragmentTransaction, tag: String?): Int {
    val fragmentId = super.show(transaction, tag)
    fragmentManager?.executePendingTransactions()
    return fragmentId
  }

  /**
   * Uses TAG as the fragment tag.
   */
  fun show(manager: FragmentManager) {
    show(manager, TAG)
  }

  /**
   * Goes through show(transaction, tag) so that executePendingTransactions runs.
   */
  override fun show(manager: FragmentManager, tag: String?) {
    val ft = manager.beginTransaction()
    show(ft, tag)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)


    requireView().findViewById<RecyclerView>(R.id.rvVoiceList).layoutManager = LinearLayoutManager(activity)
    // The adapter is kept in playListAdapter, which the list loader and command callbacks refresh
    // later.
    requireView().findViewById<RecyclerView>(R.id.rvVoiceList).adapter = PlayListAdapter().apply { playListAdapter = this
      this.setItemClickListener(this@BabyVoicePlayListFragment)
    }

    requireView().findViewById<ImageView>(R.id.back).setOnClickListener {
      dismiss()
    }

    // Flips the button: selected uploads mode 1 and unselected uploads mode 2, the same mapping
    // getMode uses. The upload result goes to PlayModeUploadConsumer, and the device is asked to
    // sync with argument 3.
    requireView().findViewById<ImageView>(R.id.player_mode).setOnClickListener {
      requireView().findViewById<ImageView>(R.id.player_mode).apply { isSelected = !requireView().findViewById<ImageView>(R.id.player_mode).isSelected
        val playerMode = if (!requireView().findViewById<ImageView>(R.id.player_mode).isSelected) 2 else 1

        voiceManager.uploadMode(uid, playerMode).observeOn(AndroidSchedulers.mainThread()).`as`(AutoDispose.autoDisposable<Boolean>(this@BabyVoicePlayListFragment
            .scopeProvider)).subscribe(PlayModeUploadConsumer())
        //广播改变模式下状态
        antsCamera.getCommandHelper().triggerDeviceSyncInfoFromServer(3, null)
      }


    }


    // Play/pause. Does nothing on an empty list and falls back to the first track when none is
    // current. Polling and ticks stop, then the command sends 1 when the button is unselected
    // (play) and 0 otherwise. The button flips and a poll runs at once; that poll's reply hides
    // the loading indicator.
    requireView().findViewById<ImageView>(R.id.ivVoicePlay).setOnClickListener {
      if (babyVoiceList.isEmpty()) {
        return@setOnClickListener
      }
      (activity as BaseActivity).showLoading()
      if (playingIndex == -1) {
        playingIndex = 0
      }
      handler.removeMessages(MSG_UPDATEMUSICSTATUS)
      handler.removeMessages(MSG_GETMUSICSTATUS)
      deviceCommander.setBabyDeviceMusicStatus(AVIOCTRLDEFs.SMsAVIoctrlBabyMusic(if (!it.isSelected) 1 else 0,
          babyVoiceList.get(playingIndex).id.toString()), PlayToggleResponse(this@BabyVoicePlayListFragment))
      it.isSelected = !it.isSelected
      handler.sendEmptyMessage(MSG_GETMUSICSTATUS)
    }


    // Opens BabyVoiceActivity.
    requireView().findViewById<ImageView>(R.id.ivPlaySet).setOnClickListener {
      val intent = Intent(context, BabyVoiceActivity::class.java)
      startActivity(intent)
    }

  }

  /**
   * Builds a centered 270x198 dp dialog. Its reminder starts selected and toggles on tap, cancel
   * dismisses it, and confirm saves the opposite of the reminder state through
   * AlertSettingListener.
   */
  fun playMusicConfirmDialog() {
    val dialog = Dialog(requireContext())

    val layoutInflater = requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    val view = layoutInflater.inflate(R.layout.dialog_play_music, null)

    val cancel = view.findViewById(R.id.cancel) as TextView
    val confirm = view.findViewById(R.id.confirm) as TextView
    val reminder = view.findViewById(R.id.reminder) as ImageView

    reminder.isSelected = true
    reminder.setOnClickListener(ReminderToggleListener(reminder))

    cancel.setOnClickListener(DialogDismissListener(dialog))

    confirm.setOnClickListener(AlertSettingListener(reminder))

    dialog.setContentView(view)

    val window = dialog.window!!
    val lp = window.attributes
    lp.gravity = Gravity.CENTER
    lp.width = ScreenUtil.helper.dip2px(270f, requireContext())
    lp.height = ScreenUtil.helper.dip2px(198f, requireContext())
    lp.horizontalMargin = 0f

    window.attributes = lp
    window.setBackgroundDrawableResource(R.drawable.bg_corner14_ffffffff_frame)

    dialog.show()
  }

  /**
   * Replaces the list contents on the main thread and refreshes the adapter; disposed on pause.
   */
  private fun getRecordingList() {
    voiceManager.getBabyVoiceList(false).observeOn(AndroidSchedulers.mainThread())
        .`as`(AutoDispose.autoDisposable<List<BabyVoice>>(this.scopeProvider)).subscribe { list ->
          AntsLog.d("getRecordingList", "------getRecordingList " + list.size)
          babyVoiceList.clear()
          babyVoiceList.addAll(list)
          playListAdapter.notifyDataSetChanged()
        }
  }

  /**
   * Applies the status on the UI thread and does nothing until both voice and playingStatus are
   * set. The time is capped at the voice length, e.g. length 90 and time 95 show "01:30" and
   * progress 100. When the voice's list position differs from playingIndex, the name, end time and
   * index are updated; indexOf gives -1 if the voice is not in the list.
   */
  private fun updateMusicStatus(startTime: Int) {
    activity?.runOnUiThread {
      var time = startTime

      if (voice != null && playingStatus != null) {
        if (time >= voice!!.length) {
          time = voice!!.length
        }
        Log.d(TAG, "get music " + voice!!.name + " status: " + playingStatus!!.status)
        val currentIndex = babyVoiceList.indexOf(voice!!)
        if (playingIndex != currentIndex) {
          requireView().findViewById<TextView>(R.id.tvPlayVoiceName).text = voice!!.name
          requireView().findViewById<TextView>(R.id.tvEndTime).text = format.format((voice!!.length/60).toLong()).toString() + ":" + format.format((voice!!.length%60).toLong())
          playingIndex = currentIndex
        }
        requireView().findViewById<TextView>(R.id.tvStartTime).text = format.format((time / 60).toLong()).toString() + ":" + format.format((time % 60).toLong())
        // Percent of the track played, e.g. 45 of 90 seconds gives 50.
        requireView().findViewById<SeekBar>(R.id.progressBar).progress = (time * 1.0f / voice!!.length * 100).toInt()
        requireView().findViewById<ImageView>(R.id.ivVoicePlay).isSelected = playingStatus!!.status == 1
        playListAdapter.notifyDataSetChanged()
      }
    }
  }


  /**
   * Poll period of 3000 ms.
   */
  private val MUSIC_UPDATE_INTERVAL: Long = 3 * 1000



  /**
   * Formats seconds as a "0"-prefixed minute count and two-digit seconds, e.g. 75 gives "01:15"
   * and 9 gives "00:09".
   */
  private fun getTime(voiceTimeLong_i: Int): String {
    val voiceTimeLong_t = voiceTimeLong_i / 60

    var voiceTimeLong_m = (voiceTimeLong_i % 60).toString() + ""
    if (voiceTimeLong_i % 60 > 9) {
    } else {
      voiceTimeLong_m = "0$voiceTimeLong_m"
    }
    return "0$voiceTimeLong_t:$voiceTimeLong_m"
  }


  /**
   * Binds rows from the fragment's babyVoiceList. The row at playingIndex shows a playing or
   * paused look, based on the play button's selected state. Other rows show their number and
   * length.
   */
  inner class PlayListAdapter :
      com.dorvania.yicamera.adapter.BaseRecyclerAdapter(R.layout.fragment_baby_voice_play_list_item) {


    override fun getItemCount(): Int {
      return babyVoiceList.size
    }

    override fun onBindViewData(holder: com.dorvania.yicamera.adapter.BaseRecyclerAdapter.AntsViewHolder?, position: Int) {
      val babyVoiceRecord = babyVoiceList[position]
      // One-based row number.
      holder?.getTextView(R.id.tvVoiceIndex)?.text = (position + 1).toString()
      if (position == playingIndex) {
        if (requireView().findViewById<ImageView>(R.id.ivVoicePlay).isSelected) {
          holder?.getImageView(R.id.ivSelectIng)?.visibility = View.VISIBLE
          holder?.getImageView(R.id.ivSelectPause)?.visibility = View.GONE
          holder?.getTextView(R.id.tvVoiceIndex)?.visibility = View.GONE
          holder?.getTextView(R.id.tvVoiceTimeLong)?.visibility = View.GONE
          holder?.getTextView(R.id.tvPlaying)?.visibility = View.VISIBLE
          holder?.getTextView(R.id.tvPlaying)?.setTextColor(resources.getColor(R.color.color_00BAAD))
        } else {
          holder?.getImageView(R.id.ivSelectIng)?.visibility = View.GONE
          holder?.getImageView(R.id.ivSelectPause)?.visibility = View.VISIBLE
          holder?.getTextView(R.id.tvVoiceIndex)?.visibility = View.GONE
          holder?.getTextView(R.id.tvVoiceTimeLong)?.visibility = View.GONE
          holder?.getTextView(R.id.tvPlaying)?.visibility = View.VISIBLE
          holder?.getTextView(R.id.tvPlaying)?.setTextColor(resources.getColor(R.color.color_9B9B9B))
        }
      } else {
        holder?.getImageView(R.id.ivSelectIng)?.visibility = View.GONE
        holder?.getImageView(R.id.ivSelectPause)?.visibility = View.GONE

        holder?.getTextView(R.id.tvVoiceIndex)?.visibility = View.VISIBLE
        holder?.getTextView(R.id.tvVoiceTimeLong)?.visibility = View.VISIBLE
        holder?.getTextView(R.id.tvPlaying)?.visibility = View.GONE
      }
      holder?.getTextView(R.id.tvVoiceName)?.text = babyVoiceRecord.name
      holder?.getTextView(R.id.tvVoiceTimeLong)?.text = getTime(babyVoiceRecord.length)
      holder?.getTextView(R.id.tvVoiceTime)?.text = DateUtil2.formatSlashDate(babyVoiceRecord.createTime)

    }

  }

  /**
   * Created lazily; subscriptions bound to this scope are disposed at ON_PAUSE.
   */
  protected val scopeProvider: AndroidLifecycleScopeProvider by lazy {
    com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from(this,
        Lifecycle.Event.ON_PAUSE)
  }

}
