/*
 * Shows the user's recorded baby voice clips as a list, with one row at a time expanded into a
 * player. The list comes from babyVoiceManager on every resume, on pull-to-refresh and after the
 * recording dialog closes. Each load replaces the adapter with a new VoiceAdapter. The expanded
 * row hands its progress views to the single shared CustomMediaController. One PopupWindow,
 * created once, serves every row's rename and delete actions through the manager. Injection in
 * onCreate must run before onResume first uses babyVoiceManager, and onPause releases the player.
 */
package com.syvolin.babycam.voice

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.text.format.DateUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.widget.PopupWindowCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.uber.autodispose.AutoDispose
import com.syvolin.babycam.AppComponentHolder
import com.syvolin.babycam.R
import com.syvolin.babycam.SimpleRecyclerAdapter
import com.syvolin.babycam.view.CustomMediaController
import com.syvolin.base.BaseApplication
import com.syvolin.base.util.ScreenUtil2
import com.syvolin.base.ui.BaseFragment

import io.reactivex.android.schedulers.AndroidSchedulers

import java.io.File
import java.nio.charset.Charset
import java.text.DecimalFormat

import javax.inject.Inject

class BabyVoiceListFragment : BaseFragment(), View.OnClickListener {

    val TAG = "BabyVoiceListFragment"
    @Inject
    lateinit var babyVoiceManager: BabyVoiceManager
    private var userId = ""
    private var adapter: VoiceAdapter? = null
    private lateinit var recordFragment: VoiceRecordingFragment
    private var optionPopup: PopupWindow? = null
    private var mediaController: CustomMediaController = CustomMediaController()
    /**
     * Each view holder gets this listener in buildViewHolder. It writes the play state and row
     * index into the current adapter without calling notify, so rows show the change only on their
     * next bind.
     */
    private var voicelistener: VoiceListener = object : VoiceListener {

        override fun onMusicPlaying(pos: Int, playing: Boolean) {
            adapter?.playStatus!!.playing = playing
            adapter?.setPlayingItemIndex(pos)
        }

        override fun onItemExpanded(expanded: Boolean) {

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fills babyVoiceManager; the loads in onResume and onViewCreated depend on it being set
        // here first.
        AppComponentHolder.component.injectBabyVoiceListFragment(this)


    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflating with a null parent means the root's layout params are not resolved against the
        // container.
        return inflater.inflate(R.layout.fragment_baby_voice_list, null)

    }

    override fun onPause() {
        super.onPause()
        // Playback stops whenever the screen leaves the foreground. onResume then builds a new
        // adapter, so no row is expanded on return.
        mediaController.release()
    }

    override fun onResume() {
        super.onResume()

        showLoading()
        // Loads the list each time the fragment resumes. The loading indicator is dismissed on
        // both success and error, and an empty list switches to the empty-state view.
        babyVoiceManager.getBabyVoiceList( true)
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe({ list ->
                    dismissLoading()
                    if (list.size == 0) {
                        showNoVoiceView()
                    } else {
                        showVoiceList(list)
                    }
                }, { dismissLoading() })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.addNewVoice).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.back).setOnClickListener(this)
        // Pull-to-refresh runs the same load as onResume but drives the spinner instead of the
        // loading dialog, and clears it on success and on error.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh).setOnRefreshListener {
            babyVoiceManager.getBabyVoiceList( true)
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`(AutoDispose.autoDisposable(scopeProvider))
                    .subscribe({ list ->
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh).isRefreshing = false
                        if (list.size == 0) {
                            showNoVoiceView()
                        } else {
                            showVoiceList(list)
                        }
                    }, { requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh).isRefreshing = false })
        }
        // The record hint stays hidden until showNoVoiceView finds an empty list.
        requireView().findViewById<TextView>(R.id.clickToRecord).visibility = View.GONE
        val content = getString(R.string.baby_voice_manage_content3_blank)
        // The string is split at '+' and the add icon goes where the '+' was. For a string reading
        // 'A+B' the HTML becomes 'A <img src=id/> B'. Any other number of '+' signs falls back to
        // the fixed English text.
        val split = content.split("+")
        if (split.size == 2) {
            requireView().findViewById<TextView>(R.id.clickToRecord).text = Html.fromHtml(split[0] + " <img src='" + R.drawable.baby_info_list_add + "'/> " + split[1], getImageGetter(), null)

        } else {
            requireView().findViewById<TextView>(R.id.clickToRecord).text = Html.fromHtml("You can click <img src='" + R.drawable.baby_info_list_add + "'/> to start", getImageGetter(), null)

        }
        // Tapping the hint opens the recorder, the same as the add button.
        requireView().findViewById<TextView>(R.id.clickToRecord).setOnClickListener(this)

    }

    fun showAddNewVoiceView() {
        val voiceRecordingFragment = VoiceRecordingFragment()
        val ft = activity!!.supportFragmentManager.beginTransaction()
        // Any fragment already showing under the "dialog" tag is removed in the same transaction,
        // so only one recording dialog is on screen.
        val prev = activity!!.supportFragmentManager.findFragmentByTag("dialog")
        if (prev != null) {
            ft.remove(prev)
        }
        ft.addToBackStack(null)
        voiceRecordingFragment.setCallback(object : VoiceRecordingFragment.Callback2 {
            override fun onDismiss() {
                // The reload is queued on the handler rather than run inside the dismiss callback,
                // then reloads the list the same way onResume does.
                handler.post {
                    showLoading()

                    babyVoiceManager.getBabyVoiceList( true)
                            .observeOn(AndroidSchedulers.mainThread())
                            .`as`(AutoDispose.autoDisposable(scopeProvider))
                            .subscribe({ list ->
                                dismissLoading()
                                if (list.size == 0) {
                                    showNoVoiceView()
                                } else {
                                    showVoiceList(list)

                                }
                            }, { dismissLoading() })
                }
            }
        })
        voiceRecordingFragment.show(ft, "dialog")
    }

    override fun onClick(view: View?) {
        // Compares the clicked view by identity with the views looked up by id.
        if (view == requireView().findViewById<ImageView>(R.id.addNewVoice) || view == requireView().findViewById<TextView>(R.id.clickToRecord)) {
            //添加宝宝声音
            showAddNewVoiceView()
        } else if (view == requireView().findViewById<ImageView>(R.id.back)) {
            activity!!.onBackPressed()
        }
    }

    /**
     * Empty state: hides the list and shows both the no-voice text and the tappable record hint.
     */
    fun showNoVoiceView() {
        requireView().findViewById<RecyclerView>(R.id.voiceList).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.noVoiceHint).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.clickToRecord).visibility = View.VISIBLE

    }

    fun showVoiceList(voicelist: List<BabyVoice>) {
        requireView().findViewById<TextView>(R.id.noVoiceHint).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.voiceList).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.clickToRecord).visibility = View.GONE
        // The adapter gets its own ArrayList, so removeData on delete changes this copy and not
        // the list passed in. The BabyVoice objects themselves are shared.
        val voicelistCopy = ArrayList<BabyVoice>()
        voicelistCopy.addAll(voicelist)
        adapter = VoiceAdapter(activity!!.baseContext, voicelistCopy, R.layout.item_baby_voice)
        // When a different row is tapped, it becomes the expanded one and the whole list is
        // rebound, so bindView collapses the old row and prepares the player for the new one.
        // Tapping the row that is already expanded does nothing.
        adapter!!.setListener { position ->
            if (adapter!!.getPlayingItemIndex() != position) {
                adapter!!.setPlayingIndex(position)
                adapter!!.notifyDataSetChanged()
            }
        }
        requireView().findViewById<RecyclerView>(R.id.voiceList).adapter = adapter
        val layoutManager = LinearLayoutManager(activity as Context?)
        requireView().findViewById<RecyclerView>(R.id.voiceList).layoutManager = layoutManager


    }

    /**
     * Adapter that tracks which row is expanded for playback and builds each row's options popup.
     * bindView runs the player setup for the expanded row.
     */
    inner class VoiceAdapter(context: Context, data: List<BabyVoice>, resId: Int) : SimpleRecyclerAdapter<BabyVoiceViewHolder, BabyVoice>(context, data, resId) {
        /**
         * -1 means no row is expanded. Otherwise it is the adapter position whose row holds the
         * player views.
         */
        private var playingItemIndex = -1

        /**
         * Only the row at playingItemIndex receives this object on bind; every other row is bound
         * with null.
         */
        var playStatus = PlayStatus(false, 0)
        /**
         * The value appears only in the rename dialog's '/N' label. The byte checks there compare
         * against 30 either way; on the China server the count shown is bytes/2, so 30 bytes show
         * as 15.
         */
        var maxlength = 30
        var useChinaServer = BaseApplication.getInstance().appComponent.appConfig().isChinaServer()


        init {
            if (useChinaServer) {
                maxlength = 15
            }
        }

        override fun bindView(holder: BabyVoiceViewHolder, babyVoice: BabyVoice) {

        }

        /**
         * Runs for every row on each notifyDataSetChanged. The expanded row moves the shared media
         * controller onto its own views and prepares its clip; the others collapse and show the
         * clip length.
         */
        override fun bindView(holder: BabyVoiceViewHolder, voice: BabyVoice, i: Int) {
            holder!!.bindToBabyVoice(voice!!, i, if (i == playingItemIndex) playStatus else null)
            if (playingItemIndex == i) {
                //show play control
                holder.showPlayControl()
                holder.voiceDuration.text = DateUtils.formatDateTime(BaseApplication.getInstance(), voice.createTime, DateUtils.FORMAT_ABBREV_MONTH or DateUtils.FORMAT_SHOW_YEAR).toString()

                mediaController.setViews(holder.currentProgress, holder.totalProgress, holder.playProgress, holder.playControl)
                // A local copy is preferred when its path is non-empty and the file exists;
                // otherwise the clip plays from its url.
                val source = if (voice.path.isNotEmpty() && File(voice.path).exists()) voice.path else voice.url
                mediaController.prepare(source)
            } else {
                // hide play control
                holder.hidePlayControl()
                holder.voiceDuration.text = getProgress(voice.length)
            }
            // Collapsing stops playback and clears the index directly without a notify, because
            // this row's views are hidden in place.
            holder.playStatusPanelCollapse.setOnClickListener {
                holder.hidePlayControl()
                mediaController.stop()
                setPlayingItemIndex(-1)
            }
            holder.voiceOptions.setOnClickListener { view ->
                if (optionPopup == null) {
                    val inflater = if (activity == null) null else activity!!.layoutInflater
                    val rename = inflater!!.inflate(R.layout.popup_baby_voice_option, null)
                    if (rename != null) {
                        optionPopup = PopupWindow(rename, ScreenUtil2.dip2px(140f, activity!!), ScreenUtil2.dip2px(100f, activity!!))
                        optionPopup!!.isFocusable = true
                    }
                }
                if (optionPopup!!.isShowing) {
                    optionPopup!!.dismiss()
                }
                optionPopup!!.contentView.findViewById<TextView>(R.id.rename).setOnClickListener {
                    val dialog = Dialog(activity!!)
                    val view = LayoutInflater.from(activity as Context?).inflate(R.layout.dialog_baby_voice_rename, null)
                    dialog.setContentView(view)

                    val reminder: TextView = view.findViewById(R.id.reminder)
                    val number: TextView = view.findViewById(R.id.number)
                    val maxLength: TextView = view.findViewById(R.id.maxLength)

                    maxLength.text = "/" + maxlength

                    val b1 = object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                        }

                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                        }

                        override fun afterTextChanged(s: Editable?) {

                            // Length is counted in GBK bytes, where ASCII characters take 1 byte
                            // and Chinese characters take 2. For example, four Chinese characters
                            // give 8 bytes, which shows as 4 on the China server and 8 elsewhere.
                            // Above 30 bytes the reminder appears and the count turns red.
                            val len = s?.toString()?.toByteArray(Charset.forName("gbk"))?.size
                            if (len!! > 30) {
                                reminder.visibility = View.VISIBLE
                                number.setTextColor(Color.parseColor("#ffff0000"))
                            } else {
                                reminder.visibility = View.INVISIBLE
                                number.setTextColor(Color.parseColor("#ff9b9b9b"))
                            }
                            if (useChinaServer) {
                                number.setText((len / 2).toString())
                            } else {
                                number.setText(len.toString())
                            }


                        }
                    }
                    var etRemark = view.findViewById<EditText>(R.id.rename)
                    // The text is set before the watcher is attached, so the watcher does not fire
                    // for the initial name; the show listener below fills in the starting count.
                    etRemark.setText(voice?.name.toString())
                    view.findViewById<EditText>(R.id.rename).addTextChangedListener(
                            b1)

                    view.findViewById<TextView>(R.id.save).setOnClickListener {
                        val str = view.findViewById<EditText>(R.id.rename).text.toString()
                        val strLen = str.toByteArray(Charset.forName("gbk")).size
                        // Save is refused, with a toast, for an empty name or one over 30 GBK
                        // bytes.
                        if (strLen > 30 || strLen == 0) {
                            Toast.makeText(context!!, getString(R.string.baby_voice_manage_rename_over_remind), Toast.LENGTH_LONG).show()
                        } else {
                            // The name is changed on the shared BabyVoice object before the server
                            // update, so the list shows the new name right away; the old name is
                            // put back if the update fails.
                            val oldName = voice!!.name
                            voice!!.name = str

                            // The result is observed on the main thread because the error path
                            // changes the adapter. On failure the old name is restored and every
                            // row is rebound.
                            babyVoiceManager.updateBabyVoiceName(voice.id, voice.name)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe({ }, {
                                        voice.name = oldName
                                        notifyDataSetChanged()
                                    })
                            // Only this row's title is updated, with no notify, to show the new
                            // name at once.
                            holder.voiceTitle.text = voice.name.toString()

                            dialog.dismiss()
                        }
                    }
                    // Sets the starting count for the current name, using the same bytes or
                    // bytes/2 rule as the watcher.
                    dialog.setOnShowListener(DialogInterface.OnShowListener {
                        if (useChinaServer) {
                            number.setText((voice?.name?.toByteArray(Charset.forName("gbk"))!!.size / 2).toString())
                        } else {
                            number.setText(voice?.name?.toByteArray(Charset.forName("gbk"))!!.size.toString())
                        }
                    })
                    val window = dialog.window
                    var params: WindowManager.LayoutParams? = null
                    if (window != null) {
                        params = window.attributes
                    }
                    if (params != null) {
                        // The dialog sits at the bottom of the screen, at full width and content
                        // height.
                        params.gravity = Gravity.BOTTOM
                    }
                    if (params != null) {
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT
                    }
                    if (params != null) {
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    }
                    if (params != null) {
                        params.horizontalMargin = ScreenUtil2.dip2px(7f, activity!!) * 1f
                    }
                    if (window != null) {
                        window.attributes = params
                    }
                    dialog.show()
                    optionPopup!!.dismiss()
                }

                optionPopup!!.contentView.findViewById<TextView>(R.id.delete).setOnClickListener {

                    // On a successful delete, a removed row above the expanded one shifts the
                    // expanded index down so it follows the same clip. For example, if the
                    // expanded row is 3 and row 1 is deleted, the index becomes 2. Removing the
                    // last item switches to the empty-state view.
                    babyVoiceManager.deleteBabyVoice(voice)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ result ->
                                if (result) {
                                    if (i < playingItemIndex) {
                                        playingItemIndex--
                                    }
                                    adapter?.removeData(voice)
                                    adapter?.notifyDataSetChanged()
                                    if (adapter?.itemCount == 0) {
                                        showNoVoiceView()
                                    }

                                }
                            }, { })

                    optionPopup!!.dismiss()
                }
                // Anchored below the tapped options button and shifted 50 px left.
                PopupWindowCompat.showAsDropDown(optionPopup!!, view, -50, 0, Gravity.BOTTOM or Gravity.LEFT)
            }
        }

        fun getPlayingItemIndex(): Int {
            return playingItemIndex
        }

        /**
         * Both setters only store the index. A caller must notify the adapter for rows to rebind,
         * as the list click listener does.
         */
        fun setPlayingIndex(playingItemIndex: Int) {
            this.playingItemIndex = playingItemIndex
        }

        fun setPlayingItemIndex(playingItemIndex: Int) {
            this.playingItemIndex = playingItemIndex
        }

        /**
         * Updates the shared PlayStatus in place; the expanded row reads it on its next bind.
         */
        fun setPlayStatus(playing: Boolean, progress: Int) {
            playStatus.playing = playing
            playStatus.currentProgress = progress

        }

        /**
         * Turns a length in seconds into two-digit minutes and seconds. For example, 125 gives 2
         * minutes and 5 seconds, shown as "02:05". Minutes do not roll over into hours, so 3700
         * gives "61:40".
         */
        fun getProgress(duration: Int): String {
            val decimalFormat = DecimalFormat("00")
            val minutes = duration / 60
            val seconds = duration % 60
            return decimalFormat.format(minutes) + ":" + decimalFormat.format(seconds)

        }

        override fun buildViewHolder(itemView: View): BabyVoiceViewHolder {
            return BabyVoiceViewHolder(itemView!!, voicelistener)
        }


    }

    /**
     * Mutable play state that the adapter passes only to the expanded row.
     */
    class PlayStatus(var playing: Boolean, var currentProgress: Int)

    /**
     * Looks up all row views once when the holder is built. The adapter and the media controller
     * reach these views through the public fields.
     */
    class BabyVoiceViewHolder(itemView: View, var listener: VoiceListener?) : RecyclerView.ViewHolder(itemView) {
        /**
         * The position last bound to this holder, stored 0-based; the shown number is one higher.
         */
        var sequence = -1
        var sequenceNumber: TextView
        var voiceTitle: TextView
        var voiceOptions: ImageView
        var voiceDuration: TextView
        var voiceCreateTime: TextView
        var currentProgress: TextView
        var playProgress: SeekBar
        var totalProgress: TextView
        var playControl: ImageView
        var playStatusPanelCollapse: ImageView
        var playStatusPanel: LinearLayout

        init {
            sequenceNumber = itemView.findViewById(R.id.sequenceNumber)
            voiceTitle = itemView.findViewById(R.id.voiceTitle)
            voiceOptions = itemView.findViewById(R.id.voiceOptions)
            voiceDuration = itemView.findViewById(R.id.voiceDuration)
            voiceCreateTime = itemView.findViewById(R.id.voiceCreateTime)
            currentProgress = itemView.findViewById(R.id.currentProgress)
            playProgress = itemView.findViewById(R.id.playProgress)
            totalProgress = itemView.findViewById(R.id.totalProgress)
            playControl = itemView.findViewById(R.id.playControl)
            playStatusPanelCollapse = itemView.findViewById(R.id.playStatusPanelCollapse)
            playStatusPanel = itemView.findViewById(R.id.playStatusPanel)
        }

        /**
         * Fills the text fields for one clip. A non-null status that is playing also expands the
         * row and marks the play button as selected.
         */
        fun bindToBabyVoice(babyVoice: BabyVoice, sequence: Int, status: PlayStatus?) {
            this.sequence = sequence
            this.sequenceNumber.text = (sequence + 1).toString()
            this.voiceTitle.text = babyVoice.name.toString()
            this.voiceDuration.text = getProgress(babyVoice.length)
            this.voiceCreateTime.text = DateUtils.formatDateTime(BaseApplication.getInstance().baseContext, babyVoice.createTime, DateUtils.FORMAT_ABBREV_MONTH or DateUtils.FORMAT_SHOW_YEAR).toString()
            this.totalProgress.text = getProgress(babyVoice.length)

            if (status != null && status.playing) {
                showPlayControl()
                playControl.isSelected = true
                // Shows the stored progress as a bare number, not run through getProgress.
                currentProgress.text = status.currentProgress.toString()
            } else {
                hidePlayControl()
            }
        }

        /**
         * Same minutes and seconds format as the adapter's getProgress, for example 65 gives
         * "01:05".
         */
        fun getProgress(duration: Int): String {
            val decimalFormat = DecimalFormat("00")
            val minutes = duration / 60
            val seconds = duration % 60
            return decimalFormat.format(minutes) + ":" + decimalFormat.format(seconds)
        }

        /**
         * Collapsed and expanded states swap the player panel with the creation-time text, so only
         * one of them is visible.
         */
        fun hidePlayControl() {
            playStatusPanel.visibility = View.GONE
            playStatusPanelCollapse.visibility = View.GONE
            voiceCreateTime.visibility = View.VISIBLE
        }

        fun showPlayControl() {
            playStatusPanel.visibility = View.VISIBLE
            playStatusPanelCollapse.visibility = View.VISIBLE
            voiceCreateTime.visibility = View.GONE
        }
    }

    /**
     * Lets view holders report playback and expansion changes back to the fragment.
     */
    interface VoiceListener {

        fun onMusicPlaying(pos: Int, playing: Boolean)

        fun onItemExpanded(expanded: Boolean)
    }

    // The image source is a drawable resource id written into the HTML
    fun getImageGetter(): Html.ImageGetter {
        // The resource id is parsed back from the img source. Bounds are set to the image's
        // natural size because a drawable with empty bounds draws nothing inside the text.
        return Html.ImageGetter { source ->
            val drawable = resources.getDrawable(Integer.parseInt(source))
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            drawable
        }
    }
}
