// Stands for the view accessors that the kotlin-android-extensions compiler plugin would generate for
// the layout cl_activity_pending_service (the plugin can't run from this build): each property finds its view by id
// in the activity.
package kotlinx.android.synthetic.main.cl_activity_pending_service

import android.app.Activity
import android.widget.RelativeLayout
import android.widget.TextView
import com.syvolin.cloud.R

val Activity.tvValidTime: TextView
    get() = findViewById<TextView>(R.id.tvValidTime)!!

val Activity.tvServiceTime: TextView
    get() = findViewById<TextView>(R.id.tvServiceTime)!!

val Activity.tvServiceContent: TextView
    get() = findViewById<TextView>(R.id.tvServiceContent)!!

val Activity.rlDeviceTip: RelativeLayout
    get() = findViewById<RelativeLayout>(R.id.rlDeviceTip)!!

val Activity.tvPendingTip: TextView
    get() = findViewById<TextView>(R.id.tvPendingTip)!!
