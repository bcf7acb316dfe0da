// Stands for the view accessors that the kotlin-android-extensions compiler plugin would generate for
// the layout cl_activity_charge_code (the plugin can't run from this build): each property finds its view by id
// in the activity.
package kotlinx.android.synthetic.main.cl_activity_charge_code

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.syvolin.cloud.R

val Activity.etPassword: EditText
    get() = findViewById<EditText>(R.id.etPassword)!!

val Activity.ivCancel: ImageView
    get() = findViewById<ImageView>(R.id.ivCancel)!!

val Activity.tvTip: TextView
    get() = findViewById<TextView>(R.id.tvTip)!!

val Activity.tvConfirm: TextView
    get() = findViewById<TextView>(R.id.tvConfirm)!!
