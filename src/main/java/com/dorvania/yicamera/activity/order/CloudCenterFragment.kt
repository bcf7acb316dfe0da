/*
 * Runs the cloud order-center screen: a header with the user's nickname, icon and VIP state, a buy
 * button, and two tabbed pages (service orders and devices). Each time the fragment resumes while
 * shown, it asks the presenter for orders and devices. The presenter answers through the view
 * callbacks, which post to the UI thread and forward the data to the two page fragments kept in
 * fields. The pager adapter fills those fields when it creates a page or when a page becomes
 * primary, and callbacks that arrive before then are dropped by the `?.` calls.
 */
package com.dorvania.yicamera.activity.order

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dorvania.yicamera.R
import com.dorvania.yicamera.config.VideoPathProvider
import com.dorvania.yicamera.region.RegionConfig
import com.dorvania.yicamera.activity.cloud.CloudInternationalChooseProductActivity
import com.dorvania.yicamera.activity.cloud.CloudInternationalWebActivity
import com.dorvania.yicamera.base.StatisticHelper
import com.dorvania.yicamera.base.UserManager
import com.dorvania.yicamera.bean.CloudOrderInfo
import com.dorvania.yicamera.bean.DeviceListItem
import com.dorvania.yicamera.fragment.BaseMVPFragment
import com.dorvania.yicamera.fragment.CloudDeviceFragment
import com.dorvania.yicamera.fragment.CloudServiceFragment
import com.dorvania.yicamera.model.CloudModelImpl
import com.dorvania.yicamera.presenter.CloudPresenter
import com.dorvania.yicamera.mvpview.CloudOrderCenterView
import com.dorvania.yicamera.util.DensityUtil
import com.syvolin.base.view.RoundImageView2
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.request.RequestOptions

class CloudCenterFragment : BaseMVPFragment<CloudPresenter, CloudModelImpl, CloudOrderCenterView>(), CloudOrderCenterView,View.OnClickListener {
    /**
     * Callbacks use these fields to reach the pages. Each stays null until CloudPagerAdapter
     * assigns it, and once set it is never cleared here.
     */
    var serviceFragment: CloudServiceFragment? = null
    var deviceFragment: CloudDeviceFragment? = null


    override fun createPresenter(): CloudPresenter {
        return CloudPresenter()
    }

    override fun createModel(): CloudModelImpl {
        return CloudModelImpl()
    }

    override fun createView(): CloudOrderCenterView = this

    override fun getLayoutId(): Int {
        return R.layout.activity_cloud_order_center
    }


    /**
     * Only tvBuyCloud is handled. The statistic is recorded after the activity is started,
     * whichever branch ran.
     */
    override fun onClick(v: View) {
        when(v.id) {
            R.id.tvBuyCloud ->{
                val intent: Intent
                // When isChinaServer() is true, the web activity opens with a "path" extra.
                // Otherwise the product-chooser activity opens with no extras.
                if (RegionConfig.isChinaServer()) {
                    intent = Intent(activity, CloudInternationalWebActivity::class.java)
                    intent.putExtra("path", VideoPathProvider.getInternationalCloudPagePath())
                } else {
                    intent = Intent(activity, CloudInternationalChooseProductActivity::class.java)
                }
                startActivity(intent)
                StatisticHelper.onBuyCloudClick(activity, true)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the pager and tab listeners that onViewCreated added to these same views. The
        // safe calls make this a no-op if the view is already gone.
        view?.findViewById<ViewPager>(R.id.view_pager)?.clearOnPageChangeListeners()
        view?.findViewById<TabLayout>(R.id.tabLayout)?.clearOnTabSelectedListeners()
    }

    override fun onResume() {
        super.onResume()
        // While the fragment is hidden nothing reloads, so the data refreshes on the next resume
        // during which it is shown.
        if (!isHidden) {
            refreshPresenter()
        }
    }

    /**
     * Fires both requests, orders first. Results return through showCloudOrders and
     * showDeviceInfos. Nothing happens while presenter is null.
     */
    fun refreshPresenter() {
        presenter?.loadOrders()
        presenter?.loadDevices()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout).title = " "

        requireView().findViewById<TextView>(R.id.tvBuyCloud).setOnClickListener(this)


        // Links the pager and the tabs in both directions: a swipe selects the matching tab, and a
        // tab tap switches the page.
        requireView().findViewById<ViewPager>(R.id.view_pager)
            .addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(requireView().findViewById<TabLayout>(R.id.tabLayout)))
        requireView().findViewById<TabLayout>(R.id.tabLayout)
            .addOnTabSelectedListener(object :
                TabLayout.ViewPagerOnTabSelectedListener(requireView().findViewById<ViewPager>(R.id.view_pager)) {})
        // the tab strip is the first child; draw a divider between the tabs
        val tabStrip = requireView().findViewById<TabLayout>(R.id.tabLayout).getChildAt(0)
        // If the first child is not a LinearLayout, no dividers are drawn.
        if (tabStrip is LinearLayout) {
            tabStrip.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            val drawable =
                GradientDrawable()
            drawable.setColor(resources.getColor(R.color.gray_bg))
            // The divider is 2px wide. dividerPadding trims 16dp from both its top and bottom ends
            // inside the horizontal strip.
            drawable.setSize(2, 1)
            tabStrip.dividerPadding = DensityUtil.dp2px(16f)
            tabStrip.dividerDrawable = drawable
        }
        // With exactly two pages, a limit of 2 keeps both page fragments attached, so swiping
        // never destroys the other page's view.
        requireView().findViewById<ViewPager>(R.id.view_pager).offscreenPageLimit = 2
        // childFragmentManager makes both pages children of this fragment, so they share its
        // lifecycle.
        requireView().findViewById<ViewPager>(R.id.view_pager).adapter = CloudPagerAdapter(childFragmentManager)


        // The state label stays invisible until updateUserState fills its text and shows it.
        requireView().findViewById<TextView>(R.id.ivUserState).visibility = View.INVISIBLE
        requireView().findViewById<TextView>(R.id.ivUserName).text = UserManager.getInstance().user.userNickName
        // The icon loads only when userIcon is non-empty. Otherwise ivUserIcon keeps whatever
        // image the layout gives it.
        if (UserManager.getInstance().user != null && !(TextUtils.isEmpty(UserManager.getInstance().user.userIcon))) {
            val requestOptions = RequestOptions().placeholder(R.drawable.ic_cloud_order_center_icon).centerCrop()
            Glide.with(this).load(GlideUrl(UserManager.getInstance().user.userIcon)).apply(requestOptions)
                .into(requireView().findViewById<RoundImageView2>(R.id.ivUserIcon))
        }
    }

    /**
     * Presenter callbacks are posted to the UI thread before they touch any views. Each new order
     * list also makes the device page reload its devices.
     */
    override fun showCloudOrders(infos: List<CloudOrderInfo>) {
        mActivity.runOnUiThread {
            this.serviceFragment?.showOrders(infos)
            this.deviceFragment?.reloadDevices()
        }
    }


    /**
     * The crown's selected state tracks VIP status. Both label texts use the same format string
     * and differ only in the argument inserted.
     */
    override fun updateUserState(isVipUser: Boolean) {
        mActivity.runOnUiThread {
            requireView().findViewById<ImageView>(R.id.ivUserCrown).isSelected = isVipUser
            requireView().findViewById<TextView>(R.id.ivUserState).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.ivUserState).apply {
                text = if (isVipUser) getString(
                    R.string.order_center_cloud_state,
                    getString(R.string.order_center_cloud_state_use)
                ) else getString(
                    R.string.order_center_cloud_state,
                    getString(R.string.order_center_cloud_state_no_user)
                )
            }
        }
    }

    override fun showDeviceInfos(infos: List<DeviceListItem>) {
        mActivity.runOnUiThread {
            this.deviceFragment?.showDevices(infos)
        }
    }

    override fun showLoading() {
        super.showLoading()
    }

    /**
     * Delegates to the base class's dismissLoading. showLoading above simply calls super.
     */
    override fun hideLoading() {
        dismissLoading()
    }

    internal inner class CloudPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm) {
        /**
         * The page count is fixed: position 0 is the service page and position 1 is the device
         * page.
         */
        override fun getCount(): Int {
            return 2
        }

        // a page whose fragment already exists gets that fragment again
        override fun getItem(position: Int): Fragment {
            var targetFragment: Fragment? = null
            when (position) {
                0 -> {
                    if (serviceFragment == null) {
                        targetFragment = CloudServiceFragment()
                        serviceFragment = targetFragment
                    }
                }
                1 -> {
                    if (deviceFragment == null) {
                        targetFragment = CloudDeviceFragment()
                        deviceFragment = targetFragment
                    }
                }
            }
            // targetFragment is null only when the field was already set, so the `!!` returns the
            // existing page.
            return targetFragment ?: if (position == 0) serviceFragment!! else deviceFragment!!
        }

        /**
         * FragmentPagerAdapter can reuse a fragment already in the FragmentManager, for example
         * after recreation, without calling getItem. This method then fills an empty field from
         * the fragment actually shown. Only the current page is captured, so the other page's
         * field fills once it becomes primary.
         */
        override fun setPrimaryItem(container: ViewGroup, position: Int, fragment: Any) {
            when (position) {
                0 -> {
                    if (serviceFragment == null) {
                        serviceFragment = fragment as CloudServiceFragment
                    }
                }
                1 -> {
                    if (deviceFragment == null) {
                        deviceFragment = fragment as CloudDeviceFragment
                    }
                }
            }
            super.setPrimaryItem(container, position, fragment)
        }

    }
}
