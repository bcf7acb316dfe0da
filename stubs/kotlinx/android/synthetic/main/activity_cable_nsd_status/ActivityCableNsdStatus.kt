// Stands for the view accessors that the kotlin-android-extensions compiler plugin would generate for
// the layout activity_cable_nsd_status (the plugin can't run from this build): each property finds
// its view by id in the activity.
package kotlinx.android.synthetic.main.activity_cable_nsd_status

import android.app.Activity
import android.widget.Button
import android.widget.TextView
import com.dorvania.yicamera.R

val Activity.tvDeviceSn: TextView
    get() = findViewById<TextView>(R.id.tvDeviceSn)!!

val Activity.btn_back: Button
    get() = findViewById<Button>(R.id.btn_back)!!
