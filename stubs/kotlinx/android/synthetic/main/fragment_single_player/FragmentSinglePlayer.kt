// Stands for the view accessors that the kotlin-android-extensions compiler plugin would generate for
// the layout fragment_single_player (the plugin can't run from this build): each property finds its view by id
// in the fragment's view.
package kotlinx.android.synthetic.main.fragment_single_player

import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.syvolin.camera.sdk.AntsVideoPlayer4
import com.syvolin.yiplayer.R

val Fragment.rlContainer: RelativeLayout
    get() = view!!.findViewById<RelativeLayout>(R.id.rlContainer)!!

val Fragment.videoPlayer: AntsVideoPlayer4
    get() = view!!.findViewById<AntsVideoPlayer4>(R.id.videoPlayer)!!

val Fragment.ivCover: ImageView
    get() = view!!.findViewById<ImageView>(R.id.ivCover)!!

val Fragment.rlLoading: RelativeLayout
    get() = view!!.findViewById<RelativeLayout>(R.id.rlLoading)!!

val Fragment.rlOffline: RelativeLayout
    get() = view!!.findViewById<RelativeLayout>(R.id.rlOffline)!!

val Fragment.tvCameraStatusOffline: TextView
    get() = view!!.findViewById<TextView>(R.id.tvCameraStatusOffline)!!

val Fragment.rlPincode: RelativeLayout
    get() = view!!.findViewById<RelativeLayout>(R.id.rlPincode)!!

val Fragment.rlRetry: RelativeLayout
    get() = view!!.findViewById<RelativeLayout>(R.id.rlRetry)!!

val Fragment.tvDeviceName: TextView
    get() = view!!.findViewById<TextView>(R.id.tvDeviceName)!!

val Fragment.tvClose: TextView
    get() = view!!.findViewById<TextView>(R.id.tvClose)!!

val Fragment.ivFullscreen: ImageView
    get() = view!!.findViewById<ImageView>(R.id.ivFullscreen)!!
