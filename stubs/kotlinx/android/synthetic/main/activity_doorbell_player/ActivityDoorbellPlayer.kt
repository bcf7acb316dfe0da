// Stands for the view accessors that the kotlin-android-extensions compiler plugin would generate for
// the layout activity_doorbell_player (the plugin can't run from this build): each property finds its view by id
// in the activity.
package kotlinx.android.synthetic.main.activity_doorbell_player

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.syvolin.yiplayer.R

/**
 * Each of these accessors calls findViewById on every read, with no cache. The plugin keeps a
 * per-activity map of the views it has found. When the layout lacks the id, this stub throws
 * NullPointerException at the read itself. The plugin returns null, so a failure shows up only
 * where the value is used.
 */
val Activity.rlPlayer: RelativeLayout
    get() = findViewById<RelativeLayout>(R.id.rlPlayer)!!

val Activity.rlTitle: RelativeLayout
    get() = findViewById<RelativeLayout>(R.id.rlTitle)!!

val Activity.llPort: LinearLayout
    get() = findViewById<LinearLayout>(R.id.llPort)!!

val Activity.portTitle: TextView
    get() = findViewById<TextView>(R.id.portTitle)!!

val Activity.portTime: TextView
    get() = findViewById<TextView>(R.id.portTime)!!

val Activity.llLand: LinearLayout
    get() = findViewById<LinearLayout>(R.id.llLand)!!

val Activity.landBack: ImageView
    get() = findViewById<ImageView>(R.id.landBack)!!

val Activity.landTitle: TextView
    get() = findViewById<TextView>(R.id.landTitle)!!

val Activity.landTime: TextView
    get() = findViewById<TextView>(R.id.landTime)!!

val Activity.tvFullScreen: TextView
    get() = findViewById<TextView>(R.id.tvFullScreen)!!

val Activity.tvOneKeyCall: TextView
    get() = findViewById<TextView>(R.id.tvOneKeyCall)!!

val Activity.llFunctionPort: LinearLayout
    get() = findViewById<LinearLayout>(R.id.llFunctionPort)!!

val Activity.llAnswer: LinearLayout
    get() = findViewById<LinearLayout>(R.id.llAnswer)!!

val Activity.llIgnore: LinearLayout
    get() = findViewById<LinearLayout>(R.id.llIgnore)!!

val Activity.ivIgnore: ImageView
    get() = findViewById<ImageView>(R.id.ivIgnore)!!

val Activity.llRecord: LinearLayout
    get() = findViewById<LinearLayout>(R.id.llRecord)!!

val Activity.ivRecord: ImageView
    get() = findViewById<ImageView>(R.id.ivRecord)!!

val Activity.llTalk: LinearLayout
    get() = findViewById<LinearLayout>(R.id.llTalk)!!

val Activity.ivTalk: ImageView
    get() = findViewById<ImageView>(R.id.ivTalk)!!

val Activity.tvTalk: TextView
    get() = findViewById<TextView>(R.id.tvTalk)!!

val Activity.llSpeak: LinearLayout
    get() = findViewById<LinearLayout>(R.id.llSpeak)!!

val Activity.ivSpeakBg: ImageView
    get() = findViewById<ImageView>(R.id.ivSpeakBg)!!

val Activity.ivSpeak: ImageView
    get() = findViewById<ImageView>(R.id.ivSpeak)!!

val Activity.llFunctionLand: LinearLayout
    get() = findViewById<LinearLayout>(R.id.llFunctionLand)!!

val Activity.ivRecordLand: ImageView
    get() = findViewById<ImageView>(R.id.ivRecordLand)!!

val Activity.ivTalkLand: ImageView
    get() = findViewById<ImageView>(R.id.ivTalkLand)!!

val Activity.llSpeakLand: LinearLayout
    get() = findViewById<LinearLayout>(R.id.llSpeakLand)!!

val Activity.ivSpeakLandBg: ImageView
    get() = findViewById<ImageView>(R.id.ivSpeakLandBg)!!

val Activity.ivSpeakLand: ImageView
    get() = findViewById<ImageView>(R.id.ivSpeakLand)!!

val Activity.ivIgnoreLand: ImageView
    get() = findViewById<ImageView>(R.id.ivIgnoreLand)!!
