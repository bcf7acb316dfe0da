/*
 * Base activity that builds a presenter, attaches a model and a view to it when the activity is
 * created, and detaches it when the activity is destroyed. Subclasses supply the layout id and the
 * objects passed to the presenter. By default the subclass layout is inflated into a stub inside a
 * shared title-bar root layout. Title text and menu items are written into views of that root
 * layout, which are found through a lazily built id-to-view cache.
 */
package com.dorvania.yicamera.activity

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.dorvania.yicamera.R
import com.dorvania.yicamera.model.CloudDeviceModel
import com.dorvania.yicamera.mvp.ICloudDevicePresenter
import com.dorvania.yicamera.mvp.MvpView
import com.dorvania.yicamera.mvpview.BaseView
import com.dorvania.yicamera.util.DensityUtil
import com.syvolin.base.ui.BaseActivity

abstract class BaseMVPActivity<P : ICloudDevicePresenter<M, V>, M : CloudDeviceModel, V : BaseView> : BaseActivity(), MvpView<P, M, V> {
    /**
     * Assigned only in onCreate, so it is null before then; detach in onDestroy does not clear it.
     */
    var presenter: P? = null
        private set

    // When true, the content layout is inflated inside the simple title bar root layout
    private var simpleBarEnabled: Boolean = true

    /**
     * Created on first lookup. getOrPut treats a stored null as absent, so an id with no matching
     * view is searched again on each call.
     */
    private var viewCache: HashMap<Int, View?>? = null

    fun findCachedView(id: Int): View? {
        val viewCache = viewCache ?: HashMap<Int, View?>().also { this.viewCache = it }
        return viewCache.getOrPut(id) { findViewById<View?>(id) }
    }
    abstract fun getLayoutId(): Int

    /**
     * The presenter, model and view are created and attached before any content view is set, so
     * those factory methods cannot rely on views from the layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = createPresenter()
        presenter?.attachModel(createModel())
        presenter?.attachView(createView())

        if (simpleBarEnabled) {
            super.setContentView(R.layout.activity_simple_bar_root)
            (findCachedView(R.id.ivNavigation) as ImageView).setOnClickListener { onNavigationIconClick(it) }
            this.setSupportActionBar(findCachedView(R.id.barTitle) as Toolbar)
            (findViewById<ViewStub?>(R.id.layout_root_content))?.setLayoutResource(getLayoutId())
            findViewById<ViewStub?>(R.id.layout_root_content)?.inflate()
        } else {
            setContentView(getLayoutId())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detach()
    }

    /**
     * Both setTitle overrides write into the title bar's tvTitle view instead of the default
     * activity title, and they do nothing if that view is not found.
     */
    override fun setTitle(titleId: Int) {
        (findCachedView(R.id.tvTitle) as TextView?)?.setText(titleId)
    }

    override fun setTitle(title: CharSequence) {
        (findCachedView(R.id.tvTitle) as TextView?)?.text = title
    }

    fun onNavigationIconClick(v: View) {
        finish()
    }

    fun onRightTextClick(v: View) {
    }

    /**
     * Each call appends another text item to llMenu, 10dp to the right of the previous one.
     * Duplicate ids are not checked, and every click is routed to onMenuItemClick.
     */
    fun addMenuItem(id: Int, textId: Int) {
        val textView = TextView(this)
        textView.id = id
        textView.setOnClickListener { onMenuItemClick(it) }
        textView.setText(textId)
        textView.setTextColor(resources.getColor(R.color.activity_title_bar_text_color70))
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f)
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.leftMargin = DensityUtil.dpToPx(10f)
        (findCachedView(R.id.llMenu) as LinearLayout?)?.addView(textView, layoutParams)
    }

    open fun onMenuItemClick(item: View) {
    }
}
