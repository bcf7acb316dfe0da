// Stands for the view accessors that the kotlin-android-extensions compiler plugin would generate for
// the layout activity_faces_album (the plugin can't run from this build): each property finds its view by id
// in the activity.
package kotlinx.android.synthetic.main.activity_faces_album

import android.app.Activity
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dorvania.yicamera.R

val Activity.albumLayout: RelativeLayout
    get() = findViewById<RelativeLayout>(R.id.albumLayout)!!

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
