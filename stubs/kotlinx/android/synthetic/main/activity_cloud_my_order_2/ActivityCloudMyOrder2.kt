// Stands for the view accessors that the kotlin-android-extensions compiler plugin would generate for
// the layout activity_cloud_my_order_2 (the plugin can't run from this build): each property finds its view by id
// in the activity.
package kotlinx.android.synthetic.main.activity_cloud_my_order_2

import android.app.Activity
import androidx.viewpager.widget.ViewPager
import com.dorvania.yicamera.R
import com.google.android.material.tabs.TabLayout

val Activity.tabLayout: TabLayout
    get() = findViewById<TabLayout>(R.id.tabLayout)!!

val Activity.orderViewPager: ViewPager
    get() = findViewById<ViewPager>(R.id.orderViewPager)!!
