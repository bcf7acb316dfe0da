/*
 * Shows a tabbed pager of face-management pages: one page for all cameras, plus one for each
 * device that supports face detection. getCameraList builds title/UID pairs. onCreate turns each
 * pair into a FaceManageFragment and a custom tab. The pager and tab listeners keep the
 * highlighted tab and currentItem in step. An edit mode, entered through showEdit and left through
 * hideEdit or back, locks paging and tab switching. In edit mode, select-all and download act on
 * the fragment at currentItem, and selectedData refreshes the title, the download button and the
 * select-all label from a selection count.
 */
package com.dorvania.yicamera.activity.album

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dorvania.yicamera.R
import com.dorvania.yicamera.base.StatisticHelper
import com.dorvania.yicamera.db.DevicesManager
import com.dorvania.yicamera.fragment.FaceManageFragment
import com.dorvania.yicamera.view.ScrollableViewPager
import com.google.android.material.tabs.TabLayout
import com.syvolin.base.bean.DeviceFeature
import com.syvolin.base.ui.BaseActivity
import kotlinx.android.synthetic.main.activity_face_manage.*

class FaceManageActivity : BaseActivity(), View.OnClickListener {
    // Pairs of tab title and device UID. Index 0 is the "all" entry with an empty UID, and each
    // index matches the same index in fragments and in the tab strip.
    private var cameraNameList: MutableList<Pair<String, String>> = ArrayList()

    // Index of the highlighted page. onPageSelected reads it before overwriting it, so it can
    // un-highlight the previous tab.
    private var currentItem = 0
    private var viewPager: ScrollableViewPager? = null

    // While true, page and tab selection changes are ignored.
    private var isEdit = false

    private var fragments: MutableList<FaceManageFragment> = ArrayList()

    // Whether the current page counts as fully selected. clickAll toggles it, and selectedData
    // clears it whenever the count differs from the page size.
    private var isAllChoose = false


    // Clears the list first, so calling this again rebuilds it rather than appending duplicates.
    private fun getCameraList() {
        cameraNameList.clear()
        cameraNameList.add(0, Pair(getString(R.string.cloud_aisearch_all), ""))

        DevicesManager.getInstance().getDeviceList().forEach {
            if (it.isSupportFeature(DeviceFeature.faceDetectionSupport)) {
                cameraNameList.add(Pair(it.nickName, it.UID))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_face_manage)

        // If no pair carries this UID, including when the extra is null, currentItem stays 0 and
        // the "all" page opens.
        val uid = intent.getStringExtra("uid")

        getCameraList()

        imageBack.setOnClickListener(this)
        imageEdit.setOnClickListener(this)
        albumCancel.setOnClickListener(this)
        albumAllChoose.setOnClickListener(this)
        albumDownload.setOnClickListener(this)

        viewPager = findView(R.id.scrollableViewPager)

        isEdit = false

        // Cleared so that fragment indices stay aligned with cameraNameList and the tabs built in
        // the same loop.
        fragments.clear()
        cameraNameList.forEachIndexed { index, it ->
            val fragment = FaceManageFragment()
            fragment.arguments = Bundle().apply {
                putString("uid", it.second)
            }
            fragments.add(fragment)

            val newTab: TabLayout.Tab = tabLayout.newTab()
            val view = LayoutInflater.from(this).inflate(R.layout.face_tab, null)
            view.findViewById<TextView>(R.id.face_tab_title).text = it.first
            newTab.customView = view
            tabLayout.addTab(newTab)

            // For a list of [all, A, B] and an intent UID equal to B's UID, currentItem becomes 2.
            if (it.second == uid) {
                currentItem = index
            }
        }

        viewPager?.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getPageTitle(position: Int): CharSequence {
                return cameraNameList[position].first
            }

            override fun getCount(): Int {
                return fragments.size
            }

            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            // Returning POSITION_NONE makes the pager treat every page as gone when the data set
            // changes, so the pages are rebuilt.
            override fun getItemPosition(`object`: Any): Int {
                return POSITION_NONE
            }
        }

        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // The old tab is reset before currentItem is overwritten, and the new tab is
            // highlighted after, so exactly one tab shows the indicator.
            override fun onPageSelected(position: Int) {
                if (isEdit) {
                    return
                }

                if (position < 0 || position >= fragments.size) {
                    return
                }

                tabLayout.getTabAt(currentItem)?.customView?.findViewById<View>(R.id.face_tab_indicate)?.visibility = View.INVISIBLE
                tabLayout.getTabAt(currentItem)?.customView?.findViewById<TextView>(R.id.face_tab_title)?.setTextColor(resources.getColor(R.color.color_ADB2B9))

                fragments[position].updateView()

                currentItem = position

                if (titleLayoutEdit.visibility == View.VISIBLE) {
                    selectedData(fragments[position].getChooseNum())
                }

                tabLayout.getTabAt(currentItem)?.customView?.findViewById<View>(R.id.face_tab_indicate)?.visibility = View.VISIBLE
                tabLayout.getTabAt(currentItem)?.customView?.findViewById<TextView>(R.id.face_tab_title)?.setTextColor(resources.getColor(R.color.color_474A4E))
                // Moves the tab strip's position to the selected page, so the new tab is scrolled
                // into reach.
                tabLayout.setScrollPosition(position, 0.0f, false)
            }
        })

        // Tab taps go through selectTab, which only moves the pager; the highlighting then happens
        // in onPageSelected.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                selectTab(tab)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                selectTab(tab)
            }
        })

        tabLayout.tabMode = TabLayout.MODE_SCROLLABLE

        viewPager?.setScrollable(true)
        // The starting tab is highlighted directly below instead of relying on the page listener.
        viewPager?.currentItem = currentItem
        tabLayout.getTabAt(currentItem)?.customView?.findViewById<View>(R.id.face_tab_indicate)?.visibility = View.VISIBLE
        tabLayout.getTabAt(currentItem)?.customView?.findViewById<TextView>(R.id.face_tab_title)?.setTextColor(resources.getColor(R.color.color_474A4E))
    }

    // A null tab falls back to currentItem and so returns early, as does reselecting the page
    // already shown.
    fun selectTab(tabTmp: TabLayout.Tab?) {
        if (isEdit) {
            return
        }

        val index = tabTmp?.position ?: currentItem

        if (index == currentItem) {
            return
        }

        viewPager?.currentItem = index
    }

    // Negative counts are clamped to 0. With a page of 3 items, a count of 3 shows the select-none
    // label and sets isAllChoose, while a count of 2 shows select-all and clears it. A count of 0
    // disables download and restores the plain title.
    fun selectedData(chooseNum: Int) {
        var num = chooseNum
        var allItemSize = 0
        var str: String = getString(R.string.album_choose)
        if (num < 0) {
            num = 0
        }

        if (num > 0) {
            allItemSize = fragments[currentItem].listSize
            str = String.format(getString(R.string.album_choose_photo_num), num)
            albumDownload.isEnabled = true
        } else {
            albumDownload.isEnabled = false
            str = getString(R.string.album_choose)
        }
        if (num <= 0 || num != allItemSize) {
            if (isAllChoose) {
                isAllChoose = false
            }
            albumAllChoose.setText(R.string.alert_select_all)
        } else {
            albumAllChoose.setText(R.string.alert_select_none)
            isAllChoose = true
        }
        albumTitle.text = str
    }

    // If the page has 0 items, selectedData(0) clears isAllChoose right after the toggle, so
    // selectAll receives false.
    fun clickAll() {
        isAllChoose = !isAllChoose
        if (isAllChoose) {
            albumAllChoose.setText(R.string.alert_select_none)
            this.selectedData(fragments[currentItem].listSize)
        } else {
            albumAllChoose.setText(R.string.alert_select_all)
            selectedData(0)
        }

        fragments[currentItem].selectAll(isAllChoose)
    }

    // Download acts only on the fragment of the current page.
    fun clickDownload() {
        StatisticHelper.reportEvent(this, "Message_facemanage_download_Click", hashMapOf<String, String>())
        fragments[currentItem].downloadFile()
    }

    // Paging is disabled and every fragment, not just the visible one, enters edit mode. The count
    // starts at 0.
    fun showEdit() {
        StatisticHelper.reportEvent(this, "Message_facemanage_choose_Click", hashMapOf<String, String>())
        isEdit = true

        viewPager?.setScrollable(false)
        titleLayoutShow.visibility = View.GONE
        titleLayoutEdit.visibility = View.VISIBLE
        faceDownload.visibility = View.VISIBLE

        selectedData(0)

        fragments.forEach {
            it.setEdit(true)
        }
    }

    // Reverses showEdit: paging comes back, the normal title shows, and all fragments leave edit
    // mode.
    fun hideEdit() {
        isEdit = false


        viewPager?.setScrollable(true)
        titleLayoutShow.visibility = View.VISIBLE
        titleLayoutEdit.visibility = View.GONE
        faceDownload.visibility = View.GONE

        fragments.forEach {
            it.setEdit(false)
        }
    }

    // Back first closes edit mode; only when not editing does it close the screen.
    override fun onBackPressed() {
        if (titleLayoutEdit?.visibility == View.VISIBLE) {
            hideEdit()
            return
        }
        super.onBackPressed()
    }

    // Dispatches by view identity, so imageBack shares the back-button logic.
    override fun onClick(v: View?) {
        when (v) {
            imageBack -> {
                onBackPressed()
            }
            imageEdit -> {
                showEdit()
            }
            albumCancel -> {
                hideEdit()
            }
            albumAllChoose -> {
                clickAll()
            }
            albumDownload -> {
                clickDownload()
            }
        }
    }
}
