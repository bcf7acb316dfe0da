// Stands for the view accessors that the kotlin-android-extensions compiler plugin would generate for
// the layout activity_cloud_device_manager (the plugin can't run from this build): each property finds its view by id
// in the activity.
package kotlinx.android.synthetic.main.activity_cloud_device_manager

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvania.yicamera.R
import com.dorvania.yicamera.view.RoundProgressView

val Activity.tvServiceName: TextView
    get() = findViewById<TextView>(R.id.tvServiceName)!!

val Activity.tvOverTime: TextView
    get() = findViewById<TextView>(R.id.tvOverTime)!!

val Activity.pbProgress: RoundProgressView
    get() = findViewById<RoundProgressView>(R.id.pbProgress)!!

val Activity.tvPregress: TextView
    get() = findViewById<TextView>(R.id.tvPregress)!!

val Activity.tvSelectDevice: TextView
    get() = findViewById<TextView>(R.id.tvSelectDevice)!!

val Activity.switchDevice: ImageView
    get() = findViewById<ImageView>(R.id.switchDevice)!!

val Activity.rvCloudDevice: RecyclerView
    get() = findViewById<RecyclerView>(R.id.rvCloudDevice)!!

val Activity.tvSave: TextView
    get() = findViewById<TextView>(R.id.tvSave)!!
