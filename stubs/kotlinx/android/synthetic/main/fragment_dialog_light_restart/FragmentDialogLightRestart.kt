// Stands for the view accessors that the kotlin-android-extensions compiler plugin would generate for
// the layout fragment_dialog_light_restart (the plugin can't run from this build): each property finds its view by id
// in the fragment's view.
package kotlinx.android.synthetic.main.fragment_dialog_light_restart

import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.syvolin.yiplayer.R

val Fragment.mIv_White_Light: ImageView
    get() = view!!.findViewById<ImageView>(R.id.mIv_White_Light)!!

val Fragment.llCb_no_remind: LinearLayout
    get() = view!!.findViewById<LinearLayout>(R.id.llCb_no_remind)!!

val Fragment.mCb_no_remind: CheckBox
    get() = view!!.findViewById<CheckBox>(R.id.mCb_no_remind)!!

val Fragment.mTv_Goto_System: TextView
    get() = view!!.findViewById<TextView>(R.id.mTv_Goto_System)!!

val Fragment.mTv_Know: TextView
    get() = view!!.findViewById<TextView>(R.id.mTv_Know)!!
