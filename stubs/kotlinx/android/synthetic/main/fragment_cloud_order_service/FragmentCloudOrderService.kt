// Stands for the view accessors that the kotlin-android-extensions compiler plugin would generate for
// the layout fragment_cloud_order_service (the plugin can't run from this build): each property finds its view by id
// in the fragment's view.
package kotlinx.android.synthetic.main.fragment_cloud_order_service

import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dorvania.yicamera.R
import com.dorvania.yicamera.view.RecyclerViewPullToRefresh

val Fragment.recyclerRefresh: RecyclerViewPullToRefresh
    get() = view!!.findViewById<RecyclerViewPullToRefresh>(R.id.recyclerRefresh)!!

val Fragment.rvCloudService: RecyclerView
    get() = view!!.findViewById<RecyclerView>(R.id.rvCloudService)!!

val Fragment.svNoOrder: ScrollView
    get() = view!!.findViewById<ScrollView>(R.id.svNoOrder)!!

val Fragment.llNoOrder: LinearLayout
    get() = view!!.findViewById<LinearLayout>(R.id.llNoOrder)!!

val Fragment.tvGotoBuy: TextView
    get() = view!!.findViewById<TextView>(R.id.tvGotoBuy)!!
