// Stands for the view accessors that the kotlin-android-extensions compiler plugin would generate for
// the layout dialog_change_camera_name (the plugin can't run from this build): each property finds
// its view by id in the fragment's view.
package kotlinx.android.synthetic.main.dialog_change_camera_name

import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dorvania.yicamera.R

val Fragment.etName: EditText
    get() = view!!.findViewById<EditText>(R.id.etName)!!

val Fragment.tvHint: TextView
    get() = view!!.findViewById<TextView>(R.id.tvHint)!!

val Fragment.tvCancel: TextView
    get() = view!!.findViewById<TextView>(R.id.tvCancel)!!

val Fragment.tvOK: TextView
    get() = view!!.findViewById<TextView>(R.id.tvOK)!!
