// Stands for the view accessors that the kotlin-android-extensions compiler plugin would generate for
// the layout activity_face_manage (the plugin can't run from this build): each property finds its view by id
// in the activity.
package kotlinx.android.synthetic.main.activity_face_manage

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.dorvania.yicamera.R
import com.google.android.material.tabs.TabLayout

val Activity.titleLayoutShow: RelativeLayout
    get() = findViewById<RelativeLayout>(R.id.titleLayoutShow)!!

val Activity.imageBack: ImageView
    get() = findViewById<ImageView>(R.id.imageBack)!!

val Activity.imageEdit: ImageView
    get() = findViewById<ImageView>(R.id.imageEdit)!!

val Activity.titleLayoutEdit: RelativeLayout
    get() = findViewById<RelativeLayout>(R.id.titleLayoutEdit)!!

val Activity.albumCancel: TextView
    get() = findViewById<TextView>(R.id.albumCancel)!!

val Activity.albumTitle: TextView
    get() = findViewById<TextView>(R.id.albumTitle)!!

val Activity.albumAllChoose: TextView
    get() = findViewById<TextView>(R.id.albumAllChoose)!!

val Activity.tabLayout: TabLayout
    get() = findViewById<TabLayout>(R.id.tabLayout)!!

val Activity.faceDownload: LinearLayout
    get() = findViewById<LinearLayout>(R.id.faceDownload)!!

val Activity.albumDownload: TextView
    get() = findViewById<TextView>(R.id.albumDownload)!!
