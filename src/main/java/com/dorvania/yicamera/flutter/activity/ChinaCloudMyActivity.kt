/*
 * Shows the Flutter route "cloud_my" for one device and passes the intent's "uid" extra to it as a
 * route parameter. onCreate builds a cached-engine fragment and puts it in the container, and back
 * presses go to that fragment once it exists.
 */
package com.dorvania.yicamera.flutter.activity

import android.os.Bundle
import com.dorvania.yicamera.R
import com.dorvania.yicamera.flutter.fragment.ChinaCloudMyFragment
import com.idlefish.flutterboost.containers.FlutterBoostFragment
import com.syvolin.base.ui.BaseActivity

class ChinaCloudMyActivity : BaseActivity() {
    private var mChinaCloudMyFragment: ChinaCloudMyFragment? = null

    @Override
    override fun onBackPressed() {
        if (null != mChinaCloudMyFragment) {
            // Back handling is left to the fragment, so super is not called on this path.
            mChinaCloudMyFragment!!.onBackPressed()
        } else {
            super.onBackPressed()
        }
    }

    @Override
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cl_activity_cloud_my)
        val uid = intent.getStringExtra("uid")
        // Without a uid the container stays empty, and back presses use the default behaviour.
        if (uid.isNullOrEmpty()) {
            return
        }
        mChinaCloudMyFragment =  FlutterBoostFragment.CachedEngineFragmentBuilder(ChinaCloudMyFragment::class.java).url("cloud_my").urlParams(
            HashMap<String, Any>().apply {
                this["uid"] = uid
            }
        ).build() as ChinaCloudMyFragment
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, mChinaCloudMyFragment!!).commit();

    }

}
