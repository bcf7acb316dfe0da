// Stands for the view accessors that the kotlin-android-extensions compiler plugin would generate for
// the layout activity_multi_player (the plugin can't run from this build): each property finds its view by id
// in the activity.
package kotlinx.android.synthetic.main.activity_multi_player

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.syvolin.yiplayer.R

val Activity.rlMultiTitle: RelativeLayout
    get() = findViewById<RelativeLayout>(R.id.rlMultiTitle)!!

val Activity.ivBack: ImageView
    get() = findViewById<ImageView>(R.id.ivBack)!!

val Activity.tvTiming: TextView
    get() = findViewById<TextView>(R.id.tvTiming)!!

val Activity.tvSelect: TextView
    get() = findViewById<TextView>(R.id.tvSelect)!!

val Activity.llLiveTime: LinearLayout
    get() = findViewById<LinearLayout>(R.id.llLiveTime)!!

val Activity.tvLive: TextView
    get() = findViewById<TextView>(R.id.tvLive)!!

val Activity.tvTime: TextView
    get() = findViewById<TextView>(R.id.tvTime)!!
