// Stands for the view accessors that the kotlin-android-extensions compiler plugin would generate for
// the layout activity_cloud_order_detail_2 (the plugin can't run from this build): each property finds its view by id
// in the activity.
package kotlinx.android.synthetic.main.activity_cloud_order_detail_2

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dorvania.yicamera.R

/**
 * Every read here searches the view tree again, while the plugin's accessors cache found views per
 * activity. If the id is not in the current layout, the !! throws NullPointerException at once;
 * the plugin's accessor gives null instead.
 */
val Activity.ivOrderStatus: ImageView
    get() = findViewById<ImageView>(R.id.ivOrderStatus)!!

val Activity.tvOrderStatus1: TextView
    get() = findViewById<TextView>(R.id.tvOrderStatus1)!!

val Activity.tvOrderStatus2: TextView
    get() = findViewById<TextView>(R.id.tvOrderStatus2)!!

val Activity.tvOrderPrice1: TextView
    get() = findViewById<TextView>(R.id.tvOrderPrice1)!!

val Activity.llPayNote: LinearLayout
    get() = findViewById<LinearLayout>(R.id.llPayNote)!!

val Activity.llPayNoteTitle: LinearLayout
    get() = findViewById<LinearLayout>(R.id.llPayNoteTitle)!!

val Activity.ivPayNote: ImageView
    get() = findViewById<ImageView>(R.id.ivPayNote)!!

val Activity.vLine: View
    get() = findViewById<View>(R.id.vLine)!!

val Activity.llPayPrice: LinearLayout
    get() = findViewById<LinearLayout>(R.id.llPayPrice)!!

val Activity.tvOrderPrice2: TextView
    get() = findViewById<TextView>(R.id.tvOrderPrice2)!!

val Activity.tvOrderPrice3: TextView
    get() = findViewById<TextView>(R.id.tvOrderPrice3)!!

val Activity.tvServiceName: TextView
    get() = findViewById<TextView>(R.id.tvServiceName)!!

val Activity.tvServiceName2: TextView
    get() = findViewById<TextView>(R.id.tvServiceName2)!!

val Activity.tvServiceType: TextView
    get() = findViewById<TextView>(R.id.tvServiceType)!!

val Activity.tvServiceTime: TextView
    get() = findViewById<TextView>(R.id.tvServiceTime)!!

val Activity.tvOrderNo: TextView
    get() = findViewById<TextView>(R.id.tvOrderNo)!!

val Activity.tvOrderTime: TextView
    get() = findViewById<TextView>(R.id.tvOrderTime)!!

val Activity.tvPayTime: TextView
    get() = findViewById<TextView>(R.id.tvPayTime)!!

val Activity.llOperatLayout: LinearLayout
    get() = findViewById<LinearLayout>(R.id.llOperatLayout)!!

val Activity.orderDetailCancel: TextView
    get() = findViewById<TextView>(R.id.orderDetailCancel)!!

val Activity.orderDetailPayment: TextView
    get() = findViewById<TextView>(R.id.orderDetailPayment)!!
