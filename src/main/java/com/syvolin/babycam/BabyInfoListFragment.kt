/*
 * Shows the stored baby profiles as a selectable list inside BabyInfoEditActivity and returns the
 * chosen baby id to the caller under "baby_id". When the view is created it injects
 * BabyInfoManager, reads an optional "uid" argument, wires the adapter and buttons, then loads the
 * list off the main thread, asking the manager for each baby whether it is already bound. The
 * adapter reports a selection through onRelation, which keeps Next disabled for a null or bound
 * entry. On Next, when a uid is present the baby is bound to that device first and the result is
 * set only on success; otherwise the result is set at once.
 */
package com.syvolin.babycam

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.AutoDispose.autoDisposable
import com.syvolin.babycam.babyinfo.BabyInfoManager
import com.syvolin.log.AntsLog
import com.syvolin.base.ui.BaseFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class BabyInfoListFragment : BaseFragment() , View.OnClickListener, BabyInfoAdapter.OnItemClickListener,BabyInfoAdapter.OnRelationListener {
    @Inject
    lateinit var babyInfoManager :BabyInfoManager
    private var rvBabyInfo: RecyclerView?=null
    private var tvSave: TextView?=null
    private var uid: String?=null
    private var TAG = "BabyInfoListFragment"
    /**
     * All babies from the last load, in the order the manager returned them; indexes here are the
     * adapter positions used for preselection.
     */
    private val infos  = ArrayList<BabyInfo>()
    /**
     * Babies the manager reported as bound; onRelation refuses to let any of these be chosen.
     */
    private val bindedInfos  = ArrayList<BabyInfo>()
    override fun onClick(v: View) {
        if (v.id==R.id.tvNext){
            // Next starts disabled and onRelation enables it only for a non-null item that is not
            // in bindedInfos.
            var info = babyDiaryAdapter?.getSelectedItem()
            if(uid!=null)
            // With a uid, the activity result is set and the screen closed only when the bind
            // emits true; false or an error only logs, leaving the screen open.
            babyInfoManager.bindBabyIdToDevice(info!!.babyId,uid!!)
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe({ it ->
                    if(it){
                        val intent = Intent()
                        intent.putExtra("baby_id", info!!.babyId)
                        AntsLog.e(TAG, "save baby info ${info!!.babyId} !!!")
                        activity?.setResult(Activity.RESULT_OK, intent)
                        activity?.finish()
                    }else{
                        AntsLog.e(TAG, "bind baby failed ")
                    }
                }, { err ->
                    AntsLog.e(TAG, "bind baby failed ")
                })
            else{
                // Without a uid no binding is attempted, so the selected id is returned directly.
                val intent = Intent()
                intent.putExtra("baby_id", info!!.babyId)
                AntsLog.e(TAG, "save baby info ${info!!.babyId} !!!")
                activity?.setResult(Activity.RESULT_OK, intent)
                activity?.finish()
            }
        }
        // Hands control back to the host to create a new baby; the cast requires the host to be
        // BabyInfoEditActivity.
        if (v.id==R.id.addNew){
            (activity as BabyInfoEditActivity).updateBabyInfo(false)
        }
        if (v.id== R.id.cancel){
            activity?.finish()
        }
    }

    private fun getBabyInfoList(){
        showLoading()
        infos.clear()
        babyInfoManager.getBabyList()
            .observeOn(Schedulers.io())
            .map { it->
                infos.clear()
                for (info in it) {
                    try {
                        // The baby is added before its check, so if the check throws it stays
                        // listed and is treated as unbound.
                        infos.add(info)
                        val binded = babyInfoManager.getBabyBinded(info.babyId).blockingGet()
                        if (binded) {
                            bindedInfos.add(info)
                        } }catch(e :Exception){
                        e.printStackTrace()
                    }
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(autoDisposable(scopeProvider))
            .subscribe({
                dismissLoading()
                // With no babies at all the user is sent straight to creating one.
                if (infos.size==0){
                    (activity as BabyInfoEditActivity).updateBabyInfo(false)
                    return@subscribe
                }
                // Preselect the baby that was just edited, then clear the marker
                if (BabyInfoEditFragment.babyid!=BabyInfo.BABYID_NOTSET){
                    // If ids repeat the last match wins: ids [3, 7, 7] with babyid 7 give pos 2.
                    var pos = -1
                    infos.forEachIndexed{i,it ->
                        if (it.babyId==BabyInfoEditFragment.babyid){
                            pos = i
                        }
                    }
                    if (pos!=-1){
                        babyDiaryAdapter?.setSelectedItem(pos)
                        // Runs the same check as a tap, so a preselected bound baby is deselected
                        // and Next stays off.
                        onRelation(infos[pos])
                    }
                    // Cleared so a later reload does not preselect the same baby again.
                    BabyInfoEditFragment.babyid= BabyInfo.BABYID_NOTSET
                }
                babyDiaryAdapter?.setData(infos)
                babyDiaryAdapter?.setBindedBabies(bindedInfos)
            },
            {t-> dismissLoading() })
    }
    private var babyDiaryAdapter : BabyInfoAdapter?=null

    /**
     * Inflated with a null parent, so the layout root's own layout parameters are not applied
     * against the container.
     */
    override  fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_baby_info_list, null)
    override fun onItemClick(view: View?, position: Int) {
        Log.i("BabyInfoListFragment", "onItemClick")
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before getBabyInfoList, which uses babyInfoManager; touching it earlier throws
        // for an uninitialized lateinit.
        AppComponentHolder.component.injectBabyInfoListFragment(this)
        uid = arguments?.getString("uid")
        rvBabyInfo = findView(R.id.babylist)
        requireView().findViewById<TextView>(R.id.tvNext).setOnClickListener(this)
        // Disabled until a valid selection arrives through onRelation.
        requireView().findViewById<TextView>(R.id.tvNext).isEnabled = false
        rvBabyInfo!!.layoutManager = LinearLayoutManager(activity!!.applicationContext)
        babyDiaryAdapter = BabyInfoAdapter()
        babyDiaryAdapter?.mItemClickListener = this
        babyDiaryAdapter?.onRelationListener = this
        rvBabyInfo!!.adapter = babyDiaryAdapter
        rvBabyInfo!!.itemAnimator = null
        view.findViewById<View>(R.id.tvNext).setOnClickListener(this)
        view.findViewById<View>(R.id.addNew).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.cancel).setOnClickListener(this)
        getBabyInfoList()
    }

    override fun onRelation(info: BabyInfo?) {
        // Membership uses BabyInfo equality; a bound baby gets a message, the selection is reset
        // to -1 and redrawn, and Next is turned off.
        if (bindedInfos.contains(info)){
            getHelper().showMessage(R.string.system_binded)
            babyDiaryAdapter!!.setSelectedItem(-1)
            babyDiaryAdapter!!.notifyDataSetChanged()
            requireView().findViewById<TextView>(R.id.tvNext).isEnabled = false
        }else{
            requireView().findViewById<TextView>(R.id.tvNext).isEnabled = info != null
        }

    }




    /**
     * Like the Next path, but it also observes on the main thread.
     */
    fun bindBabyToDevice(uid: String, babyId: Long) {
        // Binds the given id rather than the adapter selection; on true it returns babyId as the
        // result, on false or error it only logs.
        babyInfoManager.bindBabyIdToDevice(babyId,uid)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(autoDisposable(scopeProvider))
            .subscribe({ result->
                if (result){
                    AntsLog.e(TAG,"bindBabyInfo success")
                    val intent = Intent()
                    intent.putExtra("baby_id", babyId)
                    activity!!.setResult(Activity.RESULT_OK, intent)
                    activity!!.finish()
                }else{
                    AntsLog.e(TAG,"bindBabyInfo error")
                }
            },{err->
                AntsLog.e(TAG,"bindBabyInfo error")
            })
    }
}
