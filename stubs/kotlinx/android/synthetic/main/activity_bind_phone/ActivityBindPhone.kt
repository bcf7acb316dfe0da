// Stands for the view accessors that the kotlin-android-extensions compiler plugin would generate for
// the layout activity_bind_phone (the plugin can't run from this build): each property finds its view by id
// in the activity.
package kotlinx.android.synthetic.main.activity_bind_phone

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.dorvania.yicamera.R

val Activity.etPhone: EditText
    get() = findViewById<EditText>(R.id.etPhone)!!

val Activity.tvSendVerifyCode: TextView
    get() = findViewById<TextView>(R.id.tvSendVerifyCode)!!

val Activity.tvSendCode: TextView
    get() = findViewById<TextView>(R.id.tvSendCode)!!

val Activity.etVerifyCode: EditText
    get() = findViewById<EditText>(R.id.etVerifyCode)!!

val Activity.tvResentCode: TextView
    get() = findViewById<TextView>(R.id.tvResentCode)!!

val Activity.ivBindPhone: ImageView
    get() = findViewById<ImageView>(R.id.ivBindPhone)!!

val Activity.groupInputPhone: Group
    get() = findViewById<Group>(R.id.groupInputPhone)!!

val Activity.groupBindPhone: Group
    get() = findViewById<Group>(R.id.groupBindPhone)!!
