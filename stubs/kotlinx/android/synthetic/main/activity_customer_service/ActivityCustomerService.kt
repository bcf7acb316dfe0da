// Stands for the view accessors that the kotlin-android-extensions compiler plugin would generate for
// the layout activity_customer_service (the plugin can't run from this build): each property finds its view by id
// in the activity.
package kotlinx.android.synthetic.main.activity_customer_service

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvania.yicamera.R

val Activity.rvChat: RecyclerView
    get() = findViewById<RecyclerView>(R.id.rvChat)!!

val Activity.etSearch: EditText
    get() = findViewById<EditText>(R.id.etSearch)!!

val Activity.tvSend: TextView
    get() = findViewById<TextView>(R.id.tvSend)!!

val Activity.vKeyboardBg: View
    get() = findViewById<View>(R.id.vKeyboardBg)!!
