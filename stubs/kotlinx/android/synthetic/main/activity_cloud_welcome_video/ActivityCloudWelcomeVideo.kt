// Stands for the view accessors that the kotlin-android-extensions compiler plugin would generate for
// the layout activity_cloud_welcome_video (the plugin can't run from this build): each property finds its view by id
// in the activity.
package kotlinx.android.synthetic.main.activity_cloud_welcome_video

import android.app.Activity
import android.widget.LinearLayout
import com.dorvania.yicamera.R

val Activity.llPlay: LinearLayout
    get() = findViewById<LinearLayout>(R.id.llPlay)!!
