/*
 * Shows a three-page help screen for a failed pairing, in a ViewPager with one button. The button
 * moves to the next page, and on the last page it closes the screen with RESULT_OK. initView
 * inflates the page views once, before the adapter is set, and the same list feeds both the
 * adapter and the last-page checks. On the last page the button stays disabled until the
 * power-light text is tapped to selected; onPageSelected and onClick both restyle the button from
 * that selected flag. The third page's image animation starts when its view is created and stops
 * when that page is destroyed or the activity ends.
 */
package com.dorvania.yicamera.activity.n10.bind

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dorvania.yicamera.R
import com.syvolin.base.ui.SimpleBarRootActivity

class GatewayConnectHelpActivity : SimpleBarRootActivity() {
    private var TAG = GatewayConnectHelpActivity::class.java.simpleName
    /**
     * Holds the button label for each page, read by position, so it needs at least as many entries
     * as views.
     */
    private var mButtonText: IntArray? = null
    private lateinit var btnNext: Button
    private var mViewPager: ViewPager? = null
    private var ivPowerLight: ImageView? = null
    private var tvPowerLight: TextView? = null
    private var views: MutableList<View>? = null
    /**
     * Holds the power-light animation so that destroyItem and onDestroy can stop it.
     */
    private var drawable: AnimationDrawable? = null

    private val mOnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageSelected(position: Int) {
            btnNext.setText(mButtonText!![position])
            // The last page reads tvPowerLight's selected flag, which stays set across swipes. For
            // example, select it on page 3, swipe to page 2, then swipe back: the button is
            // enabled again without another tap.
            if (views!!.size - 1 == position) {
                tvPowerLight!!.visibility = View.VISIBLE
                if (tvPowerLight!!.isSelected) {
                    btnNext.setBackgroundResource(R.drawable.btn_camera_green_default_style)
                    btnNext.setTextColor(resources.getColor(R.color.white))
                    btnNext.isEnabled = true
                } else {
                    btnNext.isEnabled = false
                    btnNext.setBackgroundResource(R.drawable.btn_camera_green_stroke_style)
                    btnNext.setTextColor(resources.getColor(R.color.gray_bg))
                }
            } else {
                // Leaving the last page hides the power-light toggle and re-enables the button
                // with the stroke style.
                tvPowerLight!!.visibility = View.GONE
                btnNext.setBackgroundResource(R.drawable.btn_camera_green_stroke_style)
                btnNext.setTextColor(resources.getColor(R.color.button_green_style_normal_state_color_default))
                btnNext.isEnabled = true
            }
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageScrollStateChanged(state: Int) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gateway_connect_help)
        setTitle(R.string.pairing_failed_help)
        // The three labels match the three pages built in initView, and the last page shows the
        // retry label.
        mButtonText = intArrayOf(R.string.system_next, R.string.system_next, R.string.system_retry2)
        btnNext = findView(R.id.btn_next) as Button
        btnNext.setText(R.string.system_next)
        // The button and tvPowerLight both go to onClick, with this activity as their click
        // listener.
        btnNext.setOnClickListener(this)
        tvPowerLight = findView(R.id.tvPowerLight) as TextView
        tvPowerLight!!.visibility = View.GONE
        tvPowerLight!!.setOnClickListener(this)
        mViewPager = findView(R.id.viewPager) as ViewPager
        mViewPager!!.addOnPageChangeListener(mOnPageChangeListener)
        // This must run before the adapter is assigned, because getCount and instantiateItem read
        // views.
        initView()
        mViewPager!!.adapter = HelpPager()
    }

    private fun initView() {
        views = ArrayList()
        val view1: View = View.inflate(this, R.layout.activity_gateway_connect_help_item_1, null)
        val bingFailHelp1 = view1.findViewById<TextView>(R.id.bing_fail_help_1)!!
        bingFailHelp1.text = Html.fromHtml(getString(R.string.pairing_step_light02))
        val view2 = View.inflate(this, R.layout.activity_gateway_connect_help_item_2, null)
        val bingFailHelp2 = view2.findViewById<TextView>(R.id.bing_fail_help_2)!!
        bingFailHelp2.text = Html.fromHtml(getString(R.string.pairing_step_devicePhoneRouter))
        val view3 = View.inflate(this, R.layout.activity_gateway_connect_help_item_3, null)
        val bingFailHelp3 = view3.findViewById<TextView>(R.id.bing_fail_help_3)!!
        bingFailHelp3.text = Html.fromHtml(getString(R.string.pairing_step_light01))
        // Only the third page holds this image, and instantiateItem needs it set to start the
        // animation.
        ivPowerLight = view3.findViewById(R.id.ivPowerLight)
        views!!.add(view1)
        views!!.add(view2)
        views!!.add(view3)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.btn_next) {
            nextPage()
        } else if (v.id == R.id.tvPowerLight) {
            // Tapping toggles the selected flag. This only happens while tvPowerLight is visible,
            // which is on the last page, and the button is enabled only while the flag is
            // selected.
            if (tvPowerLight!!.isSelected) {
                tvPowerLight!!.isSelected = false
                btnNext.isEnabled = false
                btnNext.setBackgroundResource(R.drawable.btn_camera_green_stroke_style)
                btnNext.setTextColor(resources.getColor(R.color.gray_bg))
            } else {
                tvPowerLight!!.isSelected = true
                btnNext.setBackgroundResource(R.drawable.btn_camera_green_default_style)
                btnNext.setTextColor(resources.getColor(R.color.white))
                btnNext.isEnabled = true
            }
        }
    }

    /**
     * Going back from the first page closes the screen without setting a result; on any other page
     * it moves one page left.
     */
    private fun backPage() {
        if (mViewPager!!.currentItem == 0) {
            finish()
        } else {
            mViewPager!!.currentItem = mViewPager!!.currentItem - 1
        }
    }

    private fun nextPage() {
        val index: Int = mViewPager!!.currentItem
        // With three views, index 2 finishes with RESULT_OK. A lower index moves one page right,
        // which makes onPageSelected restyle the button.
        if (index == views!!.size - 1) {
            setResult(RESULT_OK)
            finish()
        } else {
            mViewPager!!.currentItem = mViewPager!!.currentItem + 1
        }
    }

    override fun onNavigationIconClick(v: View) {
        backPage()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (drawable != null) {
            drawable!!.stop()
            drawable = null
        }
    }

    override fun onBackPressed() {
        backPage()
    }

    private inner class HelpPager : PagerAdapter() {
        override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
            container.removeView(any as View)
            // Position 2 is the page that holds ivPowerLight, so removing it stops the animation
            // and drops the reference.
            if (drawable != null && position == 2) {
                drawable!!.stop()
                drawable = null
            }
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(views!![position])
            if (ivPowerLight != null && position == 2) {
                // The drawable is fetched again each time page 3 is built, so a page rebuilt after
                // destroyItem restarts its animation.
                drawable = ivPowerLight!!.drawable as AnimationDrawable
                if (drawable != null) {
                    drawable!!.start()
                }
            }
            return views!![position]
        }

        override fun getCount(): Int {
            // This returns 0 until initView has filled the list.
            return if (views == null) 0 else views!!.size
        }

        override fun isViewFromObject(view: View, any: Any): Boolean {
            // The page views themselves are the adapter keys, so an identity check is enough.
            return view === any
        }
    }
}
