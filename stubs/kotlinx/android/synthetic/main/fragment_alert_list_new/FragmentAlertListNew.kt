// Stands for the view accessors that the kotlin-android-extensions compiler plugin would generate for
// the layout fragment_alert_list_new (the plugin can't run from this build): each property finds its view by id
// in the fragment's view.
package kotlinx.android.synthetic.main.fragment_alert_list_new

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dorvania.yicamera.R
import com.dorvania.yicamera.view.AlertPullToRefresh
import com.syvolin.base.view.calendar.MaterialCalendarView

/**
 * view!! throws NullPointerException when the fragment has no view, such as before onCreateView or
 * after onDestroyView. The plugin's accessor returns null then. The plugin also caches found
 * views, while this stub searches again on each read.
 */
val Fragment.llType: LinearLayout
    get() = view!!.findViewById<LinearLayout>(R.id.llType)!!

val Fragment.cameraTypeText: TextView
    get() = view!!.findViewById<TextView>(R.id.cameraTypeText)!!

val Fragment.cameraDynamic: TextView
    get() = view!!.findViewById<TextView>(R.id.cameraDynamic)!!

val Fragment.rlMonth: RelativeLayout
    get() = view!!.findViewById<RelativeLayout>(R.id.rlMonth)!!

val Fragment.tvMonth: TextView
    get() = view!!.findViewById<TextView>(R.id.tvMonth)!!

val Fragment.ivMonth: ImageView
    get() = view!!.findViewById<ImageView>(R.id.ivMonth)!!

val Fragment.rvWeek: RecyclerView
    get() = view!!.findViewById<RecyclerView>(R.id.rvWeek)!!

val Fragment.tvMsgCount: TextView
    get() = view!!.findViewById<TextView>(R.id.tvMsgCount)!!

val Fragment.llNoCloudTip: LinearLayout
    get() = view!!.findViewById<LinearLayout>(R.id.llNoCloudTip)!!

val Fragment.tvNoCloudTip: TextView
    get() = view!!.findViewById<TextView>(R.id.tvNoCloudTip)!!

val Fragment.tvNoCloudBuy: TextView
    get() = view!!.findViewById<TextView>(R.id.tvNoCloudBuy)!!

val Fragment.alertNoCamera: TextView
    get() = view!!.findViewById<TextView>(R.id.alertNoCamera)!!

val Fragment.cameraAlertList: RecyclerView
    get() = view!!.findViewById<RecyclerView>(R.id.cameraAlertList)!!

val Fragment.alertPullToRefresh: AlertPullToRefresh
    get() = view!!.findViewById<AlertPullToRefresh>(R.id.alertPullToRefresh)!!

val Fragment.emuiCalendar: MaterialCalendarView
    get() = view!!.findViewById<MaterialCalendarView>(R.id.emuiCalendar)!!
