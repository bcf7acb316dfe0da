// Stands for the view accessors that the kotlin-android-extensions compiler plugin would generate for
// the layout activity_baby_device_manage (the plugin can't run from this build): each property finds its view by id
// in the activity.
package kotlinx.android.synthetic.main.activity_baby_device_manage

import android.app.Activity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.syvolin.babycam.R

val Activity.toolbar: Toolbar
    get() = findViewById<Toolbar>(R.id.toolbar)!!

val Activity.cameraInusePanel: LinearLayout
    get() = findViewById<LinearLayout>(R.id.cameraInusePanel)!!

val Activity.todisconnect: TextView
    get() = findViewById<TextView>(R.id.todisconnect)!!

val Activity.tobind: TextView
    get() = findViewById<TextView>(R.id.tobind)!!

val Activity.availableDevicePanel: LinearLayout
    get() = findViewById<LinearLayout>(R.id.availableDevicePanel)!!

val Activity.availableDevices: RecyclerView
    get() = findViewById<RecyclerView>(R.id.availableDevices)!!

val Activity.otherDevicePanel: LinearLayout
    get() = findViewById<LinearLayout>(R.id.otherDevicePanel)!!

val Activity.otherDevices: RecyclerView
    get() = findViewById<RecyclerView>(R.id.otherDevices)!!
