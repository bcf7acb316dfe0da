/*
 * Shows the face photos for the uid passed in the intent through a FaceListFragment, and switches
 * between a browse header and an edit header where photos can be selected, all selected, or saved.
 * onCreate creates the fragment and inflates the download bar once, without attaching it.
 * showEditMode attaches the bar to the bottom of albumLayout and exitEditMode removes it, so the
 * two calls must alternate. imageEdit is disabled while in edit mode, which stops showEditMode
 * from adding the already attached bar a second time. The allChosen flag is shared by the
 * all-choose click and updateSelectedCount, and it keeps the all-choose label in step with the
 * selection.
 */
package com.dorvania.yicamera.activity.album

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.RelativeLayout

import com.dorvania.yicamera.R
import com.dorvania.yicamera.base.StatisticHelper
import com.dorvania.yicamera.fragment.FaceListFragment
import com.dorvania.yicamera.util.AlbumConfig
import com.dorvania.yicamera.util.DensityUtil
import com.syvolin.base.ui.SimpleBarRootActivity

import kotlinx.android.synthetic.main.activity_faces_album.*

class FaceAlbumActivity : SimpleBarRootActivity(), View.OnClickListener {

    // Download bar, inflated with no parent and attached to albumLayout only while edit mode is
    // shown.
    private var downloadLayout: View? = null
    private var downloadButton: View? = null

    // True while every photo is selected; it picks the albumAllChoose label and the argument
    // passed to selectAllPhotos.
    private var allChosen = false
    private lateinit var albumFragment: FaceListFragment


    private fun showEditMode() {
        StatisticHelper.reportEvent(this, "Message_facemanage_choose_Click", HashMap())

        imageEdit.isEnabled = false
        albumAllChoose.isEnabled = true

        titleLayoutShow.visibility = View.GONE
        titleLayoutEdit.visibility = View.VISIBLE
        // translationY(0) slides the edit header back to its laid-out position over 500 ms.
        titleLayoutEdit.animate().setStartDelay(0).translationY(0f).setInterpolator(DecelerateInterpolator(3f)).setDuration(500).start()

        // The bar's 45 dp height is converted to pixels for the layout params.
        val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(45f))
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        albumLayout.addView(downloadLayout, layoutParams)

        albumFragment.setSelectMode(true)
        // Stays disabled until updateSelectedCount reports at least one selected photo.
        downloadButton?.isEnabled = false

    }

    fun exitEditMode() {
        // Reset so that the first all-choose click in the next edit session selects everything.
        allChosen = false
        albumTitle.setText(R.string.album_choose)
        albumAllChoose.setText(R.string.alert_all_choose)

        imageEdit.isEnabled = true
        albumAllChoose.isEnabled = false

        titleLayoutShow.visibility = View.VISIBLE
        titleLayoutEdit.visibility = View.GONE
        // Detaching here lets showEditMode add the same bar again next time.
        albumLayout.removeView(downloadLayout)

        albumFragment.setSelectMode(false)

    }


    // Negative counts are clamped to 0. For example, with totalCount 10, num 10 sets the "all
    // chosen" title and the "choose none" label and makes allChosen true. A later num 9 clears
    // allChosen, restores the all-choose label and shows the formatted count 9.
    fun updateSelectedCount(num: Int) {
        var chooseNum = 0
        if (num >= 0) {
            chooseNum = num
        }

        var title: String = getString(R.string.album_choose)
        val total: Int
        if (chooseNum > 0) {
            total = AlbumConfig.getInstance().totalCount
            title = String.format(getString(R.string.album_choose_photo_num), chooseNum)
            downloadButton?.isEnabled = true
        } else {
            // With nothing selected, total is forced to 0 so the all-chosen branch below cannot
            // match.
            total = 0
            downloadButton?.isEnabled = false
            title = getString(R.string.album_choose)
        }

        if (chooseNum > 0 && chooseNum == total) {
            albumTitle.setText(R.string.alert_choosed_all)
            albumAllChoose.setText(R.string.alert_no_choose)
            allChosen = true
        } else {
            // The label is rewritten only when leaving the all-chosen state, not on every count
            // change.
            if (allChosen) {
                allChosen = false
                albumAllChoose.setText(R.string.alert_all_choose)
            }
            albumTitle.text = title
        }
    }


    override fun onClick(v: View) {
        if (v === imageBack) {
            onBackPressed()
        } else if (v === imageEdit) {
            showEditMode()
        } else if (v === albumCancel) {
            exitEditMode()
        } else if (v === downloadButton) {
            StatisticHelper.reportEvent(this, "Message_facemanage_facedownload_Click", HashMap())
            albumFragment.saveSelectedPhotos()
        } else if (v === albumAllChoose) {
            // The flag is flipped before the call, so the first click selects all and the next one
            // clears the selection.
            allChosen = !allChosen
            albumFragment.selectAllPhotos(allChosen)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faces_album)

        hideTitleBar(true)

        val isVideo = intent.getBooleanExtra("IS_VIDEO", false)
        val uid = intent.getStringExtra("uid")

        albumFragment = FaceListFragment()
        val args = Bundle()
        args.putString("uid", uid)
        albumFragment.arguments = args

        supportFragmentManager.beginTransaction().replace(R.id.albumFrame, albumFragment).commit()


        // No parent is given here because the layout params are supplied later in showEditMode.
        downloadLayout = LayoutInflater.from(this).inflate(R.layout.album_download, null)
        downloadButton = downloadLayout?.findViewById(R.id.albumDownload)


        imageBack.setOnClickListener(this)
        imageEdit.setOnClickListener(this)
        albumCancel.setOnClickListener(this)
        downloadButton?.setOnClickListener(this)
        downloadButton?.isEnabled = false
        albumAllChoose.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
    }


}
