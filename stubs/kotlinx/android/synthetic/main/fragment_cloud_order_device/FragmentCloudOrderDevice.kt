// Stands for the view accessors that the kotlin-android-extensions compiler plugin would generate for
// the layout fragment_cloud_order_device (the plugin can't run from this build): each property finds its view by id
// in the fragment's view.
package kotlinx.android.synthetic.main.fragment_cloud_order_device

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dorvania.yicamera.R

val Fragment.llDevice: LinearLayout
    get() = view!!.findViewById<LinearLayout>(R.id.llDevice)!!

val Fragment.switchDevice: ImageView
    get() = view!!.findViewById<ImageView>(R.id.switchDevice)!!

val Fragment.rvCloudDevice: RecyclerView
    get() = view!!.findViewById<RecyclerView>(R.id.rvCloudDevice)!!

val Fragment.llNoDevice: LinearLayout
    get() = view!!.findViewById<LinearLayout>(R.id.llNoDevice)!!

val Fragment.tvGotoBuy: TextView
    get() = view!!.findViewById<TextView>(R.id.tvGotoBuy)!!
