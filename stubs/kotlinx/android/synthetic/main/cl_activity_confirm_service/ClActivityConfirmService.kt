// Stands for the view accessors that the kotlin-android-extensions compiler plugin would generate for
// the layout cl_activity_confirm_service (the plugin can't run from this build): each property finds its view by id
// in the activity.
package kotlinx.android.synthetic.main.cl_activity_confirm_service

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvolin.cloud.R

/**
 * Unlike the plugin, which caches views per activity, this stub looks each view up on every read.
 * It throws NullPointerException for an id missing from the layout, where the plugin gives null.
 */
val Activity.tvServiceName: TextView
    get() = findViewById<TextView>(R.id.tvServiceName)!!

val Activity.tvServiceDevice: TextView
    get() = findViewById<TextView>(R.id.tvServiceDevice)!!

val Activity.tvServiceTime: TextView
    get() = findViewById<TextView>(R.id.tvServiceTime)!!

val Activity.tvExtend: TextView
    get() = findViewById<TextView>(R.id.tvExtend)!!

val Activity.tvExtendTime: TextView
    get() = findViewById<TextView>(R.id.tvExtendTime)!!

val Activity.rlCreate: RelativeLayout
    get() = findViewById<RelativeLayout>(R.id.rlCreate)!!

val Activity.ivSelect: ImageView
    get() = findViewById<ImageView>(R.id.ivSelect)!!

val Activity.autoLayout: LinearLayout
    get() = findViewById<LinearLayout>(R.id.autoLayout)!!

val Activity.tv_autoPrice: TextView
    get() = findViewById<TextView>(R.id.tv_autoPrice)!!

val Activity.ivAutoSelect: ImageView
    get() = findViewById<ImageView>(R.id.ivAutoSelect)!!

val Activity.tvService: TextView
    get() = findViewById<TextView>(R.id.tvService)!!

val Activity.recyclerView: RecyclerView
    get() = findViewById<RecyclerView>(R.id.recyclerView)!!

val Activity.rlConfirm: RelativeLayout
    get() = findViewById<RelativeLayout>(R.id.rlConfirm)!!

val Activity.tvSelectConfirm: TextView
    get() = findViewById<TextView>(R.id.tvSelectConfirm)!!

val Activity.tvConfirm: TextView
    get() = findViewById<TextView>(R.id.tvConfirm)!!
