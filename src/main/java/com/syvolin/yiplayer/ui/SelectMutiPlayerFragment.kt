/*
 * Lets the user pick up to four cameras for a 2x2 multi-view grid, with a list of all devices on
 * one side and four slots on the other. initData fills the slots from a per-account preference
 * string, or from the first devices when nothing is saved, and builds the list with already-placed
 * devices marked. Picking takes two taps: tapping an online, unplaced list row makes it the
 * pending device, then tapping an empty slot places it there. The cancel icon on a filled slot
 * frees it again. Users who are neither VIP nor have quarterInfo.enabled get only slot 0, and the
 * other slots show an unlock cell. On destroy the slots are saved to preferences (an empty string
 * for single-slot users) and posted on RxBus as a DeviceListEvent.
 */
package com.syvolin.yiplayer.ui

import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvolin.base.BaseApplication
import com.syvolin.base.RxBus
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter
import com.syvolin.base.bean.DeviceFeature
import com.syvolin.base.bean.DeviceInfo2
import com.syvolin.base.bean.IDeviceInfo
import com.syvolin.base.bean.IDeviceDataSource
import com.syvolin.base.bean.IUserDataSource
import com.syvolin.base.glide.ImageLoader2
import com.syvolin.base.ui.BaseFragment
import com.syvolin.base.util.PreferenceHelper
import com.syvolin.base.util.ScreenUtil2
import com.syvolin.cloud.newCloud.bean.QuarterInfo
import com.syvolin.yiplayer.Device
import com.syvolin.yiplayer.DeviceListEvent
import com.syvolin.yiplayer.PlayerModuleManager
import com.syvolin.yiplayer.R
import com.syvolin.yiplayer.ad.DeviceUtils
import java.io.File
import javax.inject.Inject

class SelectMutiPlayerFragment : BaseFragment() {

    /**
     * Read from the QUARTER_INFO argument in onViewCreated. Its enabled flag, together with
     * userDataSource.isVip, decides whether slots 1 to 3 can be used.
     */
    private lateinit var quarterInfo: QuarterInfo

    /**
     * Despite the name, holds every listed device, placed or not; isSelected on each entry marks
     * those currently in a slot. On a pad, devices supporting simcardSupport are left out.
     */
    private val unSelectedDeviceList = arrayListOf<Device>()
    /**
     * Maps slot index 0 to 3 to the device shown there. An empty slot has no key, because the
     * cancel handler removes the entry instead of storing null. The map's size limits new picks.
     */
    private val selectedMap = HashMap<Int, Device?>()
    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * The device tapped in the list and waiting for an empty slot. It is cleared once it is
     * placed.
     */
    private var currentSelectDevice: Device? = null
    /**
     * Pixel size of each grid cell, computed in onCreateView and applied when selectedAdapter
     * binds a cell.
     */
    private var width = 0
    private var height = 0
    /**
     * View types returned by selectedAdapter.getItemViewType: a filled slot, an empty slot and a
     * locked slot.
     */
    private var TYPE_SELECT = 0
    private val TYPE_ADD = 1
    private val TYPE_UNLOCK = 2
    private var isPad = false

    @Inject
    lateinit var userDataSource: IUserDataSource

    @Inject
    lateinit var deviceDataSource: IDeviceDataSource
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Computed once. On a pad, devices with simcardSupport are excluded from the default slots
        // and from the list.
        isPad = DeviceUtils.isPad(BaseApplication.getInstance())

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Injection must happen here, before onViewCreated runs initData, which reads
        // userDataSource and deviceDataSource.
        PlayerModuleManager.playerComponent.inject(this)
        // Scales a 217 by 121 cell from an 812 by 375 reference screen. For example, a long side
        // of 1624 and a short side of 750 give 434 by 242 pixels. The multiplication comes first,
        // so integer division does not truncate the ratio to zero.
        width = 217 * ScreenUtil2.getLongSide(context!!) / 812
        height = 121 * ScreenUtil2.getShortSide(context!!) / 375
        return inflater.inflate(R.layout.fragment_pick_device, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before initData, which reads quarterInfo.enabled.
        quarterInfo = arguments!!.getSerializable("QUARTER_INFO") as QuarterInfo
        initData()
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // One comma-terminated uid (or an empty entry) per slot
        val stringBuffer = StringBuilder()
        // Always writes four entries, so each slot keeps its position. With slots 0 and 2 holding
        // A and C this gives "A,,C,,", which initData splits back into A, "", C, "", "".
        for (i in 0 until 4) {
            stringBuffer.append(if (selectedMap[i] != null) "${selectedMap[i]!!.uid}," else ",")
        }

        // Users limited to one slot save an empty string, so on the next open initData falls back
        // to the first device.
        if (!userDataSource.isVip && !quarterInfo.enabled) {
            stringBuffer.clear()
        }

        PreferenceHelper.getInstance().putString(
            "MUTI_PLAYER_DEVICE" + userDataSource.userInfo.geAccount(),
            stringBuffer.toString()
        )
        // Posts the live map itself, keyed by slot index.
        RxBus.getInstance().post(DeviceListEvent(selectedMap))
    }

    override fun onResume() {
        super.onResume()
        // Rebinds all four slots whenever the fragment resumes, so the cells reflect the current
        // Device state.
        selectedAdapter.notifyDataSetChanged()
    }

    // Draws a thin gap between the cells of the 2x2 grid
    inner class SpaceItemDecoration : RecyclerView.ItemDecoration() {
        /**
         * Each cell gets this half gap on every edge it shares with a neighbour, so adjacent cells
         * end up one full margin apart.
         */
        private val margin = ScreenUtil2.dip2px(0.5f, context!!)

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // Positions map to the grid as 0 top-left, 1 top-right, 2 bottom-left and 3
            // bottom-right. Outer edges get no offset.
            val index = parent.getChildAdapterPosition(view)
            if (index == 0) {
                outRect.left = 0
                outRect.top = 0
                outRect.right = margin
                outRect.bottom = margin
            } else if (index == 1) {
                outRect.left = margin
                outRect.top = 0
                outRect.right = 0
                outRect.bottom = margin

            } else if (index == 2) {
                outRect.left = 0
                outRect.top = margin
                outRect.right = margin
                outRect.bottom = 0
            } else if (index == 3) {
                outRect.left = margin
                outRect.top = margin
                outRect.right = 0
                outRect.bottom = 0
            }
        }
    }

    private fun initData() {
        val uid = PreferenceHelper.getInstance()
            .getString("MUTI_PLAYER_DEVICE" + userDataSource.userInfo.geAccount())

        // Works on a fresh copy of the device list and stores that copy back in the data source,
        // so both now refer to the same list object.
        val tempDeviceList = ArrayList<DeviceInfo2>()
        tempDeviceList.addAll(deviceDataSource.deviceList)
        deviceDataSource.deviceList = tempDeviceList


        // With nothing saved, slots are filled in list order. One-slot users get only the first
        // device and others get up to four. On a pad the loop stops at the first device supporting
        // simcardSupport instead of skipping it.
        if (TextUtils.isEmpty(uid)) {
            if (!userDataSource.isVip && !quarterInfo.enabled) {
                if (tempDeviceList.isNotEmpty()) {
                    if (!isPad || !tempDeviceList[0].isSupportFeature(DeviceFeature.simcardSupport))
                        selectedMap[0] = Device(tempDeviceList[0])
                }
            } else {
                for (i in 0 until tempDeviceList.size) {
                    if (i == 4) {
                        break
                    }
                    if (isPad && tempDeviceList[i].isSupportFeature(DeviceFeature.simcardSupport))
                        break

                    selectedMap[i] = Device(tempDeviceList[i])
                }
            }
        } else {
            // Any exception while restoring is swallowed, and whatever slots were filled before it
            // stay filled.
            try {
                // Empty entries between commas give blank uids, which are passed to getDeviceByUid
                // like any other. A null result leaves that slot empty, and later slots keep their
                // indexes.
                val deviceUids = uid.split(",")
                // One-slot users restore only the first saved uid, even when more were saved.
                if (!userDataSource.isVip && !quarterInfo.enabled) {
                    val device = deviceDataSource.getDeviceByUid(deviceUids[0])
                    if (device != null) {
                        if (!isPad || !device.isSupportFeature(DeviceFeature.simcardSupport))
                            selectedMap[0] = Device(device)
                    }
                } else {
                    for (i in 0 until deviceUids.size) {
                        if (i == 4) {
                            break
                        }
                        // This pad check reads the device at the same index in the full list, not
                        // the device named by the saved uid.
                        if (isPad && tempDeviceList.getOrNull(i)?.isSupportFeature(DeviceFeature.simcardSupport) == true)
                            break

                        val dev = deviceDataSource.getDeviceByUid(deviceUids[i])
                        if (dev != null)
                            selectedMap[i] = Device(dev)
                    }
                }
            } catch (e: Exception) {

            }


        }


        // Builds the list from all devices. Each entry is a new Device, flagged as selected when
        // its deviceInfo equals that of a device already in a slot. The slot objects and the list
        // objects are therefore different here, which is why removeDevice matches by uid.
        for (d in tempDeviceList) {
            val newDevice = Device(d)
            selectedMap.values.forEach {
                if (it?.deviceInfo == d) {
                    newDevice.isSelected = true
                }
            }
            if (!isPad || !d.isSupportFeature(DeviceFeature.simcardSupport))
                unSelectedDeviceList.add(newDevice)

        }

    }

    /**
     * The list uses a vertical LinearLayoutManager. The slots use a two-column grid, so the four
     * cells form the 2x2 layout that SpaceItemDecoration expects.
     */
    private fun initView() {

        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            activity?.onBackPressed()
        }

        linearLayoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvUnselected).layoutManager =
            linearLayoutManager

        requireView().findViewById<RecyclerView>(R.id.rvUnselected).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rvUnselected)
            .adapter = unselectAdapter

        unselectAdapter.setItemClickListener(unselecteItemClickListener)

        requireView().findViewById<RecyclerView>(R.id.rvSelected).layoutManager =
            GridLayoutManager(context, 2)
        requireView().findViewById<RecyclerView>(R.id.rvSelected).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rvSelected).adapter = selectedAdapter
        requireView().findViewById<RecyclerView>(R.id.rvSelected)
            .addItemDecoration(SpaceItemDecoration())

        selectedAdapter.setItemClickListener(selectItemClickListener)
    }

    /**
     * Only empty slots react. The pending device is stored under the tapped position and flagged
     * as selected, so its list row turns blue, and the pending pick is cleared. Tapping an empty
     * slot with nothing pending does nothing.
     */
    private val selectItemClickListener =
        BaseRecyclerAdapter.OnItemClickListener { view, position ->
            if (selectedAdapter.getItemViewType(position) == TYPE_ADD) {
                if (currentSelectDevice != null) {
                    selectedMap[position] = currentSelectDevice as Device
                    selectedAdapter.notifyItemChanged(position)
                    currentSelectDevice!!.isSelected = true
                    currentSelectDevice = null
                    unselectAdapter.notifyDataSetChanged()
                }
            } else if (selectedAdapter.getItemViewType(position) == TYPE_UNLOCK) {

            }

        }

    /**
     * Ignores devices that are already placed or offline. VIP users and quarterInfo.enabled users
     * can pick while fewer than four slots are filled; other users can pick only while no slot is
     * filled, matching their single usable slot. A pick only highlights the row, and placement
     * happens on a slot tap.
     */
    private val unselecteItemClickListener =
        BaseRecyclerAdapter.OnItemClickListener { view, position ->
            val device = unSelectedDeviceList[position]
            if (!device.isSelected && device.isOnline) {
                if (userDataSource.isVip && selectedMap.values.size < 4) {
                    currentSelectDevice = device
                    unselectAdapter.notifyDataSetChanged()
                } else if (!userDataSource.isVip) {
                    if (quarterInfo.enabled && selectedMap.values.size < 4) {
                        currentSelectDevice = device
                        unselectAdapter.notifyDataSetChanged()
                    } else if (!quarterInfo.enabled && selectedMap.values.isEmpty()) {
                        currentSelectDevice = device
                        unselectAdapter.notifyDataSetChanged()
                    }
                }
            }
        }

    private val unselectAdapter =
        object : BaseRecyclerAdapter(R.layout.item_unselected_device) {
            override fun getItemCount(): Int {
                return unSelectedDeviceList.size
            }

            override fun onBindViewData(holder: AntsViewHolder, position: Int) {
                val params = holder.itemView.layoutParams
                // Each row is 56dp tall and 272/812 of the long screen side wide, for example 544
                // pixels on a 1624-pixel long side.
                params.height = ScreenUtil2.dip2px(56f, context!!)
                params.width =
                    272 * ScreenUtil2.getLongSide(context!!) / 812
                val offlineRl = holder.getView(R.id.rlOffline)
                val pincode = holder.getImageView(R.id.ivPincode)
                val tvDeviceName = holder.getTextView(R.id.tvDeviceName)
                val device = unSelectedDeviceList[position]
                tvDeviceName.text = device.nickName

                val originUrl = device.lastDeviceSnapPath
                val blueUrl = device.lastBlurDeviceSnapPath
                val original = "file://$originUrl"
                val blur = "file://$blueUrl"
                val originFile = File(originUrl)
                val blueFile = File(blueUrl)
                // Devices with a pincode show the blurred snapshot file when it exists and a
                // default drawable otherwise. All other devices get their snapshot through
                // cameraInterface.loadSnapshot.
                if (device.isSetPincode == 1) {
                    ImageLoader2.loadWithPlaceholder(
                        context,
                        if (!blueFile.exists()) R.drawable.img_camera_blur_pic_def else blur,
                        holder.getImageView(R.id.ivCover),
                        R.drawable.img_camera_blur_pic_def
                    )
                } else {
                    PlayerModuleManager.cameraInterface
                        .loadSnapshot(context, holder.getImageView(R.id.ivCover), device.deviceInfo)
                }
                holder.getTextView(R.id.tvDeviceName).text = device.nickName
                // Offline takes priority over the pincode lock: an offline device hides the lock
                // icon even when a pincode is set.
                if (!device.isOnline) {
                    offlineRl.visibility = View.VISIBLE
                    pincode.visibility = View.GONE
                } else {
                    if (device.isSetPincode == 1) {
                        offlineRl.visibility = View.GONE
                        pincode.visibility = View.VISIBLE
                    } else {
                        offlineRl.visibility = View.GONE
                        pincode.visibility = View.GONE
                    }
                }
                // The pending device gets the highlight background and a blue name. Otherwise the
                // name is blue only for devices already placed in a slot and white for the rest.
                if (device == currentSelectDevice) {
                    holder.getView(R.id.bgSelect).visibility = View.VISIBLE
                    tvDeviceName.setTextColor(resources.getColor(R.color.color_61ADFD))
                } else {
                    holder.getView(R.id.bgSelect).visibility = View.GONE
                    tvDeviceName.setTextColor(
                        resources.getColor(if (device.isSelected) R.color.color_61ADFD else R.color.white)
                    )
                }
            }
        }

    private val selectedAdapter: BaseRecyclerAdapter =
        object : BaseRecyclerAdapter(R.layout.item_muti_select_device) {
            override fun getItemCount(): Int {
                return 4
            }

            // Slot 0 can always be used. Slots 1 to 3 can be used only by VIP or
            // quarterInfo.enabled users and are locked otherwise. For example, a non-VIP user
            // without quarter access sees slot 0 plus three unlock cells.
            override fun getItemViewType(position: Int): Int {
                if (position == 0) {
                    return if (selectedMap[0] != null) {
                        TYPE_SELECT
                    } else {
                        TYPE_ADD
                    }
                }
                if (userDataSource.isVip || quarterInfo.enabled) {
                    return if (selectedMap[position] != null) {
                        TYPE_SELECT
                    } else {
                        TYPE_ADD
                    }
                } else {
                    return TYPE_UNLOCK
                }
            }

            // Empty and locked slots inflate their own layouts. Filled slots use the base
            // adapter's holder creation.
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                return if (viewType == TYPE_ADD) {
                    AntsViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_add, parent, false))
                } else if (viewType == TYPE_UNLOCK) {
                    AntsViewHolder(
                        LayoutInflater.from(parent.context).inflate(R.layout.item_mutiplayer_unlock, parent, false)
                    )
                } else {
                    super.onCreateViewHolder(parent, viewType)
                }
            }

            override fun onBindViewData(holder: AntsViewHolder, position: Int) {
                val params = holder.itemView.layoutParams
                // Every cell, whatever its type, is sized to the width and height computed in
                // onCreateView.
                params.height = height
                params.width = width
                if (getItemViewType(position) == TYPE_SELECT) {
                    val offlineRl = holder.getView(R.id.rlOffline)
                    val pincode = holder.getImageView(R.id.ivPincode)
                    // Non-null here, because TYPE_SELECT is returned only when this slot has an
                    // entry.
                    val device = selectedMap[position]!!

                    val originUrl = device.lastDeviceSnapPath
                    val blueUrl = device.lastBlurDeviceSnapPath
                    val original = "file://$originUrl"
                    val blur = "file://$blueUrl"
                    val originFile = File(originUrl)
                    val blueFile = File(blueUrl)
                    if (device.isSetPincode == 1) {
                        ImageLoader2.loadWithPlaceholder(
                            context,
                            if (!blueFile.exists()) R.drawable.img_camera_blur_pic_def else blur,
                            holder.getImageView(R.id.ivCover),
                            R.drawable.img_camera_blur_pic_def
                        )
                    } else {
                        PlayerModuleManager.cameraInterface
                            .loadSnapshot(context, holder.getImageView(R.id.ivCover), device.deviceInfo)
                    }

                    holder.getTextView(R.id.tvDeviceName).text = device.nickName

                    if (!device.isOnline) {
                        offlineRl.visibility = View.VISIBLE
                        pincode.visibility = View.GONE
                    } else {
                        if (device.isSetPincode == 1) {
                            offlineRl.visibility = View.GONE
                            pincode.visibility = View.VISIBLE
                        } else {
                            offlineRl.visibility = View.GONE
                            pincode.visibility = View.GONE
                        }
                    }

                    // Frees the slot. The list entry with the same uid is unflagged, the key is
                    // removed, and the cell is rebound, which now reports TYPE_ADD.
                    holder.getImageView(R.id.ivCancel).setOnClickListener {
                        removeDevice(device)
                        selectedMap.remove(position)
                        notifyItemChanged(position)
                    }
                }
            }
        }


    /**
     * Matches by uid instead of by object, because slot devices restored in initData are separate
     * objects from the list entries. Every list entry with that uid is unflagged.
     */
    private fun removeDevice(device: IDeviceInfo) {
        unSelectedDeviceList.forEach {
            if (it.uid == device.uid) {
                it.isSelected = false
            }
        }
        unselectAdapter.notifyDataSetChanged()
    }
}
