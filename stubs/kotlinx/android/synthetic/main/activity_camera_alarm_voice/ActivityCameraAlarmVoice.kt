// Stands for the view accessors that the kotlin-android-extensions compiler plugin would generate for
// the layout activity_camera_alarm_voice (the plugin can't run from this build): each property finds its view by id
// in the activity.
package kotlinx.android.synthetic.main.activity_camera_alarm_voice

import android.app.Activity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvania.yicamera.R
import com.dorvania.yicamera.view.LabelLayout

val Activity.llAlarmVoice: LabelLayout
    get() = findViewById<LabelLayout>(R.id.llAlarmVoice)!!

val Activity.tvVoice: TextView
    get() = findViewById<TextView>(R.id.tvVoice)!!

val Activity.llVoice: LinearLayout
    get() = findViewById<LinearLayout>(R.id.llVoice)!!

val Activity.rvVoice: RecyclerView
    get() = findViewById<RecyclerView>(R.id.rvVoice)!!
