/*
 * Shows a bottom-anchored dialog that pages through eight cloud-feature tabs, each backed by its
 * own DevFunTabFragment. onCreate reads the uid, window height and starting tab from the
 * arguments. onStart sizes the window, and onViewCreated builds the fragments, binds the TabLayout
 * to the ViewPager and preselects a tab. Selecting a tab or tapping the ad area sends a statistics
 * event, and the close icon dismisses the dialog.
 */
package com.syvolin.devicefunction.widget

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.syvolin.base.BaseApplication
import com.syvolin.yiplayer.R

class DevfunCloudADDialog : DialogFragment(), View.OnClickListener {

    companion object {

        /**
         * Holds eight entries, the same count as titles, so any tab index is valid in both arrays.
         */
        private val icon =  arrayOf(
                R.drawable.icon_cloud_playback,
                R.drawable.icon_cloud_unlimited,
                R.drawable.icon_cloud_encryupload,
                R.drawable.icon_video_download,
                R.drawable.icon_cloud_multiscreen,
                R.drawable.icon_cloud_aisearch,
                R.drawable.icon_cloud_pcdownload,
                R.drawable.icon_cloud_adfree
        )

        /**
         * Tab labels, in tab order; its size sets how many fragments and tabs onViewCreated
         * creates.
         */
        private val titles = arrayOf(
                R.string.h5_cloud_buy_Plan_New_30,
                R.string.h5_cloud_buy_Plan_18,
                R.string.h5_cloud_buy_Plan_20,
                R.string.h5_cloud_buy_Plan_New_31,
                R.string.h5_cloud_buy_Plan_23,
                R.string.h5_cloud_buy_Plan_21,
                R.string.h5_cloud_buy_Plan_New_32,
                R.string.h5_cloud_buy_Plan_19
        )

        fun getIcon() = icon
        fun getTitles() = titles

        const val KEY_HEIGHT = "KEY_HEIGHT"
        const val KEY_INDEX = "KEY_INDEX"
    }

    /**
     * Window height in pixels from KEY_HEIGHT; it stays 0 when the argument is absent, and onStart
     * applies it unchanged.
     */
    private var height = 0
    /**
     * Tab to open first; it is 0 (the first tab) when the argument is absent.
     */
    private var selectIndex = 0
    /**
     * Passed into every tab fragment's arguments; it is null when the arguments lack "uid".
     */
    private var uid:String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.YiDialogStyle)
        uid = arguments?.getString("uid")
        // The default 0 and the ?: 0 together give 0 whether the key or the whole arguments bundle
        // is missing.
        height = arguments?.getInt(KEY_HEIGHT,0)?:0
        selectIndex = arguments?.getInt(KEY_INDEX,0)?:0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.devfun_layout_cloud_ad, container)
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        dialog!!.setCanceledOnTouchOutside(true)
        val window = dialog!!.window
        window?.setGravity(Gravity.BOTTOM)

        // The window takes the full screen width and the passed height; for example, a height of
        // 800 gives an 800-pixel strip at the bottom. A dimAmount of 0 leaves the content behind
        // it undimmed.
        window!!.attributes.apply {
            width = activity!!.resources.displayMetrics.widthPixels
            height = this@DevfunCloudADDialog.height
            dimAmount = 0.0f
            windowAnimations = R.style.cloud_ad_anim
        }?.let {
            // Writing the attributes back is what makes the window apply the changed size and
            // animation.
            window?.attributes = it
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }


    /**
     * The adapter reads from this list, so it must be filled before the adapter is set.
     */
    private val fragments = arrayListOf<Fragment>()
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Creates one fragment per title, carrying its index and the uid, plus a matching empty
        // tab.
        titles.forEachIndexed { index, value ->
            DevFunTabFragment().apply {
                arguments = Bundle().apply {
                    putInt("KEY_INDEX", index)
                    putString("uid", uid)
                }
            }.let {
                fragments.add(it)
            }

            requireView().findViewById<TabLayout>(R.id.tabLayout)?.addTab(
                    requireView().findViewById<TabLayout>(R.id.tabLayout).newTab())
        }

            requireView().findViewById<TabLayout>(R.id.tabLayout)?.setupWithViewPager(
                    requireView().findViewById<ViewPager>(R.id.viewPager))



        requireView().findViewById<ViewPager>(R.id.viewPager)?.adapter = object : FragmentStatePagerAdapter(childFragmentManager) {
            override fun getCount() = fragments.size
            override fun getItem(position: Int) = fragments[position]
            // Page titles come from the same titles array, so tab labels match the page order.
            override fun getPageTitle(position: Int) = getString(titles[position])
            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                super.destroyItem(container, position, `object`)
            }
        }


        // Labels each tab by index from titles, after the adapter is in place.
        titles.forEachIndexed { index, value ->
            requireView().findViewById<TabLayout>(R.id.tabLayout)?.getTabAt(index)?.text = getString(value)
        }

        // An out-of-range selectIndex yields a null tab, so no selection is made here.
        requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(selectIndex)?.select()

        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llCloudAd).setOnClickListener(this)
        requireView().findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object :
                TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
               // Reports which privilege tab was opened
               val name = when(tab.position){
                    0 ->    "Tip1"
                    1 ->    "Tip2"
                    2 ->    "Tip3"
                    3 ->    "Tip4"
                    4 ->    "Tip5"
                    5 ->    "Tip6"
                    6 ->    "Tip7"
                    7 ->    "Tip8"
                    else -> null
                }

                name?.let {
                    BaseApplication.getInstance().appComponent.yiStatistic.create(context)
                            .event("yiiot_camera_playback_privilege_click")
                            .param("privilege",it).report()
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }
        })
    }

    /**
     * The close icon dismisses the dialog. A tap on the ad area sends the same click event as a
     * tab selection but without the privilege parameter.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivClose ->
                dismiss()

            R.id.llCloudAd -> {
                BaseApplication.getInstance().appComponent.yiStatistic.create(context)
                        .event("yiiot_camera_playback_privilege_click").report()
            }
        }
    }
}
