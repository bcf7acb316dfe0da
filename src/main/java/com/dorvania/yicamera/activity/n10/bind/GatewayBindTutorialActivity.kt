/*
 * Runs a one- or two-page pairing tutorial in a ViewPager and picks the page set in onCreate by
 * whether the current connectivity type is Wi-Fi. Three parallel resource arrays hold each page's
 * button text, guide text and image, indexed by page position. initView turns the images into page
 * views, and TutorialPager hands those views to the pager. The next button moves forward, opens
 * the system Wi-Fi settings or moves on to NSDActivity, while back steps to the previous page or
 * closes the screen.
 */
package com.dorvania.yicamera.activity.n10.bind

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.provider.Settings
import android.text.Html
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dorvania.yicamera.R
import com.dorvania.yicamera.activity.n10.NSDActivity
import com.dorvania.yicamera.util.WifiAdmin
import com.syvolin.base.ui.SimpleBarRootActivity
import com.syvolin.log.AntsLog

/**
 * <pre>
 *     desc   : 对码引导页
 * </pre>
 */
class GatewayBindTutorialActivity : SimpleBarRootActivity() {
    private var TAG = GatewayBindTutorialActivity::class.java.simpleName
    private var mViewPager: ViewPager? = null
    private var mConnectivityManager: ConnectivityManager? = null
    private var mNetworkCallback: ConnectivityManager.NetworkCallback? = null
    private var tvGuide: TextView? = null
    private var ivConnect: ImageView? = null
    private var btnNext: Button? = null
    private var llConnect: LinearLayout? = null

    /**
     * These three arrays always have the same length, one entry per page, because onPageSelected
     * indexes the button and text arrays by the position of a page built from mGuideImg.
     */
    private var mButtonText: IntArray? = null
    private var mGuideImg: IntArray? = null
    private var mGuideText: IntArray? = null
    private var views: MutableList<View>? = null
    /**
     * The pager reports only real page changes, not the first page it shows, so onCreate sets up
     * page 0's button, text and toggle itself.
     */
    private val mOnPageChangeListener = object : ViewPager.OnPageChangeListener {

        override fun onPageSelected(position: Int) {
            //更新按钮text
            btnNext!!.setText(mButtonText!![position])
            tvGuide!!.text = Html.fromHtml(getString(mGuideText!![position]))
            // Re-enabled on every page change, so clearing the toggle on page 0 no longer blocks
            // the button once the user leaves that page and comes back.
            btnNext!!.isEnabled = true
            resetNextBtnState()
            // INVISIBLE rather than GONE keeps the toggle's space, so the layout does not shift
            // between pages.
            if (position == 0) {
                llConnect!!.visibility = View.VISIBLE
            } else {
                llConnect!!.visibility = View.INVISIBLE
            }
        }

        override fun onPageScrolled(position: Int, positionOffset: Float,
                                    positionOffsetPixels: Int) {
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gateway_bind_tutorial)
        setTitle(R.string.paring_n10_title)
        // The page set is chosen once here; a later change in connectivity does not rebuild the
        // arrays or the pager.
        if (isWifiConnect()) {//wifi连接成功，只显示一个引导页，点击直接去搜索设备
            mButtonText = intArrayOf(R.string.system_next)
            mGuideText = intArrayOf(R.string.connect_lan_port)
            mGuideImg = intArrayOf(R.drawable.ic_n10_guide_one)
        } else {
            mButtonText = intArrayOf(R.string.system_next, R.string.system_goConnectWifi)
            mGuideText = intArrayOf(R.string.connect_lan_port, R.string.pairing_failed_wifi4)
            mGuideImg = intArrayOf(R.drawable.ic_n10_guide_one, R.drawable.ic_n10_guide_two)
        }
        // The button starts with the same text as the first entry of either button array, so page
        // 0 looks right before any page change.
        btnNext = findView(R.id.btn_next) as Button
        btnNext!!.setText(R.string.system_next)
        btnNext!!.setOnClickListener(this)
        tvGuide = findView(R.id.tvW10Guide) as TextView
        tvGuide!!.setText(R.string.pairing_step_connectLAN)
        llConnect = findView(R.id.llConnect) as LinearLayout
        ivConnect = findView(R.id.ivConnect) as ImageView
        llConnect!!.setOnClickListener(this)
        // The toggle starts visible, since page 0 shows it and the pager does not report the initial page.
        llConnect?.setVisibility(View.VISIBLE)

        mViewPager = findView(R.id.viewPager) as ViewPager
        mViewPager!!.addOnPageChangeListener(mOnPageChangeListener)
        initView()
        //加载适配器
        mViewPager!!.adapter = TutorialPager()
    }

    override fun onResume() {
        super.onResume()
        // On return from the Wi-Fi settings with Wi-Fi now connected, the pager goes back to page
        // 0; the second page still exists, but nextPage checks Wi-Fi first and goes straight to
        // NSDActivity.
        if (isWifiConnect()) {
            if (mViewPager!!.currentItem != 0) {
                mViewPager!!.currentItem = 0 //链接到了wifi，只显示一个引导页，重置到第一页
            }
        }
    }

    private fun isWifiConnect(): Boolean {
        return WifiAdmin.ConnectivityType.WIFI == WifiAdmin.getConnectivityType(this)
    }

    /**
     * Each image gets its own vertically centred wrapper, added in mGuideImg order, so a page's
     * index in views equals its pager position.
     */
    private fun initView() {
        views = ArrayList<View>()
        for (i in mGuideImg!!.indices) {
            val linearLayout = LinearLayout(applicationContext)
            linearLayout.gravity = Gravity.CENTER_VERTICAL
            val imageView = ImageView(applicationContext)
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            imageView.layoutParams = layoutParams
            imageView.setImageResource(mGuideImg!![i])
            linearLayout.addView(imageView)
            views!!.add(linearLayout)
        }
    }

    private fun registerNetChange() {
        AntsLog.d(TAG, "----------registerNetChange")
    }

    override fun onPause() {
        super.onPause()
    }

    private fun resetNextBtnState() {
    }


    private fun nextPage() {
        // The Wi-Fi check comes before any page logic, so a connection made at any time skips the
        // rest of the tutorial.
        if (isWifiConnect()) {
            toActivity(NSDActivity::class.java)
            finish()
            return
        }
        // Example without Wi-Fi: two pages, so a click on page 0 moves to page 1, and a click on
        // page 1 (size - 1) opens the Wi-Fi settings. With any other page count the user goes to
        // NSDActivity.
        if (views!!.size == 2){
            if (  mViewPager!!.currentItem == views!!.size - 1) {
                // startActivity throws when no activity handles the settings action; the exception
                // is only printed, and the user stays on the page.
                try {
                    val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else {
                mViewPager!!.currentItem = mViewPager!!.currentItem + 1
            }
        }else{
            toActivity(NSDActivity::class.java)
            finish()
            return
        }


    }


    private fun backPage() {
        // On page 0, back closes the screen; on a later page it steps back one page without
        // closing.
        if (mViewPager!!.currentItem == 0) {
            finish()
        } else {
            mViewPager!!.currentItem = mViewPager!!.currentItem - 1
        }
    }

    override fun onBackPressed() {
        backPage()
    }

    override fun onNavigationIconClick(view: View) {
        backPage()
    }

    override fun onClick(view: View) {
        if (view.id == R.id.btn_next) {
            nextPage()
        } else if (view.id == R.id.llConnect) {
            // The next button's enabled state always follows the toggle's selected state, so
            // clearing the toggle disables the next button until it is selected again or the page
            // changes.
            ivConnect!!.isSelected = !ivConnect!!.isSelected
            btnNext!!.isEnabled = ivConnect!!.isSelected
        }
    }

    private inner class TutorialPager : PagerAdapter() {

        override fun getCount(): Int {
            return views?.size
                ?: 0
        }

        override fun isViewFromObject(view: View, pageObject: Any): Boolean {
            return view === pageObject
        }

        /**
         * The prebuilt view itself is the page key; isViewFromObject compares by identity and
         * destroyItem only detaches it, so the same views are reused each time a page is shown
         * again.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(views!![position])
            return views!![position]
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }

}
