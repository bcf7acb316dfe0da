/*
 * Shows the doorbell voice clips available to one camera, and tapping a row tells that camera to
 * play the clip. onCreate injects the device source, reads the uid argument, resolves the camera
 * and builds the adapter with an empty list. onViewCreated attaches that adapter to the
 * RecyclerView, and onResume fetches the voice list again each time, replacing the adapter's data.
 * A loading indicator is shown before each play command and dismissed when the command either
 * fails or returns a result. A text link routes to the voice page.
 */
package com.syvolin.yiplayer.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.tutk.IOTC.AVIOCTRLDEFs
import com.syvolin.base.bean.IDeviceDataSource
import com.syvolin.base.ui.BaseFragment
import com.syvolin.camera.sdk.AntsCamera
import com.syvolin.camera.sdk.CameraCommandHelper
import com.syvolin.cloud.newCloud.util.ResultCallback
import com.syvolin.yiplayer.VoiceInfo as IVoice
import com.syvolin.yiplayer.PlayerModuleManager
import com.syvolin.yiplayer.R
import com.syvolin.yiplayer.adapter.SimpleRecyclerAdapter
import javax.inject.Inject
import kotlin.jvm.JvmStatic

// 门铃语音播报Fragment
class VoiceResponseListFragment: BaseFragment() {
    @Inject
    lateinit var deviceDataSource: IDeviceDataSource
    lateinit var uid: String
    lateinit var antsCamera: AntsCamera
    lateinit var adapter: SimpleRecyclerAdapter<VoiceViewHolder, IVoice>

    companion object {
        @JvmStatic
        fun getInstance(uid: String): VoiceResponseListFragment {
            // The uid goes into the arguments Bundle so it survives fragment recreation; onCreate
            // reads it back under the same "uid" key.
            val fragment = VoiceResponseListFragment()
            val b = Bundle()
            b.putString("uid", uid)
            fragment.arguments = b
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PlayerModuleManager.getPlayerComponent().inject(this)
        // Throws if the fragment has no arguments. A missing key yields an empty uid, and the next
        // line then throws if no device info exists for that uid.
        uid = arguments!!.getString("uid", "")
        antsCamera = PlayerModuleManager.getCameraInterface().getAntsCamera(deviceDataSource.getDeviceInfo(uid)!!)
        // The adapter is built here with an empty list because onViewCreated, which runs later,
        // attaches it. The list is filled only in onResume.
        adapter = object : SimpleRecyclerAdapter<VoiceViewHolder, IVoice>(
            context, ArrayList<IVoice>(), R.layout.item_voice_resp
        ) {
            override fun buildViewHolder(itemView: View?): VoiceViewHolder {
                return VoiceViewHolder(itemView!!)
            }

            override fun bindView(holder: VoiceViewHolder?, item: IVoice?) {
                // A new listener replaces the old one on every bind, so a recycled holder always
                // plays the item it currently shows.
                holder?.itemView?.setOnClickListener {
                    // 私有协议发送自定义播放语音
                    showLoading()
                    // The play request carries the item's voiceId, which is null if the bound item
                    // is null.
                    antsCamera.commandHelper.setDoorbellVoiceResp(
                        AVIOCTRLDEFs.SMsgAVIoctrlDoorBellPlayVoiceResp(
                            item?.voiceId), object :
                        CameraCommandHelper.OnCommandResponse<String> {
                        override fun onError(errorCode: Int) {
                            dismissLoading()
                        }

                        override fun onResult(jsonObj: String?) {
                            dismissLoading()
                        }

                    })
                }
                holder?.bindItem(item)
            }

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_voice_resp_list, container, false)
    }

    override fun onResume() {
        super.onResume()
        PlayerModuleManager.getCameraInterface().getVoiceList(object : ResultCallback<List<IVoice>> {
            override fun onResult(result: List<IVoice>?) {

                // A null result keeps the previous data, but the list is still redrawn below.
                result?.let {
                    adapter.setData(it.toMutableList())
                }
                adapter.notifyDataSetChanged()
            }

            override fun onDone() {
            }

        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view is already created here, so requireView() returns the inflated layout.
        requireView().findViewById<TextView>(R.id.toVoiceList).setOnClickListener {
            ARouter.getInstance()
                .build("/player/voice")
                .navigation()
        }
        requireView().findViewById<RecyclerView>(R.id.voiceRespList).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.voiceRespList).layoutManager = LinearLayoutManager(context)
    }


    inner class VoiceViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        private val name: TextView = itemView.findViewById(R.id.voiceRespName)

        fun bindItem(item: IVoice?) {
            // A null item shows empty text.
            name.text = item?.voiceName
        }
    }

}
