/*
 * Shows either a baby-info list or an edit screen for one baby in a single content container,
 * choosing which from intent extras once the injected manager's baby list first loads on resume.
 * onCreate must inject before the manager is used and reads the extras; onResume then subscribes
 * until the next pause. The showed flag lets only the first emission, or a fragment restored after
 * recreation, decide the opening screen. Later screens are swapped in through the two public
 * methods.
 */
package com.syvolin.babycam

import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.syvolin.babycam.babyinfo.BabyInfoManager
import com.syvolin.base.ui.BaseActivity
import com.syvolin.log.AntsLog
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject

class BabyInfoEditActivity : BaseActivity() {
    @Inject
    lateinit var babyInfoManager: BabyInfoManager
    private var babyid: Long = BabyInfo.BABYID_NOTSET
    /**
     * The default of -1 matches neither action constant, so a missing extra falls through to the
     * uid check in onResume.
     */
    private var action = -1
    private var uid: String? = null
    private var showed = false
    protected val scopeProvider: AndroidLifecycleScopeProvider by lazy {
        AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_PAUSE)
    }

    private val TAG = "BabyInfoEditActivity"

    override fun onBackPressed() {
        // With no babies, back closes the activity instead of popping back to an earlier fragment.
        if (babyInfoManager.babylist.size == 0) {
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AntsLog.d(TAG, "onCreate")
        setContentView(R.layout.activity_baby_info_edit)
        AppComponentHolder.component.injectBabyInfoEditActivity(this)
        babyid = intent.getLongExtra("baby_id", BabyInfo.BABYID_NOTSET)
        action = intent.getIntExtra("babyinfo_action", -1)
        uid = intent.getStringExtra("uid")
        // After recreation the fragment manager restores the content fragment, so the loading
        // indicator and the first-screen choice are skipped.
        showed = supportFragmentManager.findFragmentById(R.id.flContent) != null
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (!showed) {
            showLoading()
        }
        // The subscription is disposed at ON_PAUSE and made again on the next resume, so no
        // emissions arrive while the activity is in the background.
        babyInfoManager.getBabyList().observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                dismissLoading()
                // Pick the first fragment only once, after the baby list has loaded
                if (!showed) {
                    // For example, action 1 opens the edit fragment with its delete flag true, and
                    // action 0 opens it with the flag false.
                    if (action == ACTION_EDIT || action == ACTION_SHOWDELETE) {
                        updateBabyInfo(action == ACTION_SHOWDELETE)
                    } else {
                        // Any other action opens the list when a uid is present; otherwise it
                        // opens an edit screen for babyid, which may still be BABYID_NOTSET.
                        if (!TextUtils.isEmpty(uid)) {
                            showBabyInfoList()
                        } else {
                            updateBabyInfo(false)
                        }
                    }
                    showed = true
                }
            }
    }

    fun showBabyInfoList() {
        val info = BabyInfoListFragment()
        val bundle1 = Bundle()
        bundle1.putString("uid", intent.getStringExtra("uid"))
        info.arguments = bundle1
        val transaction1 = supportFragmentManager.beginTransaction()
        transaction1.replace(R.id.flContent, info)
        // The transaction joins the back stack only when a fragment already exists, so the first
        // screen is the root and back cannot pop to an empty container.
        if (supportFragmentManager.getFragments() != null) {
            val fragmentLists: List<Fragment> = supportFragmentManager.getFragments()
            if (!fragmentLists.isEmpty()) {
                transaction1.addToBackStack("babyList")
            }
        }
        transaction1.commit()
    }

    fun updateBabyInfo(delete: Boolean) {
        val fra = BabyInfoEditFragment()
        val bundle = Bundle()
        bundle.putLong("baby_id", babyid)
        bundle.putString("uid", intent.getStringExtra("uid"))
        bundle.putBoolean("baby_info_delete", delete)
        fra.arguments = bundle
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.flContent, fra)
        if (supportFragmentManager.getFragments() != null) {
            val fragmentLists: List<Fragment> = supportFragmentManager.getFragments()
            if (!fragmentLists.isEmpty()) {
                transaction.addToBackStack("babyInfo")
            }
        }
        transaction.commit()
    }

    /**
     * These values are compared against the babyinfo_action extra read in onCreate.
     */
    companion object {
        @JvmStatic
        var ACTION_EDIT = 0

        @JvmStatic
        var ACTION_SHOWDELETE = 1
    }
}
