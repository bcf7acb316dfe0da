/*
 * Shows baby profiles in a RecyclerView list where at most one profile can be checked. setData
 * swaps the list and redraws every row, and setBindedBabies supplies the profiles that count as
 * bound. Bound rows hide the check control and show a status label and a mask. Tapping a row's
 * check icon toggles it, stores that position through setSelectedItem and reports the chosen
 * BabyInfo, or null, to onRelationListener. setBindedBabies triggers no redraw, so it only shows
 * once rows are bound again, such as after setData.
 */
package com.syvolin.babycam

import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class BabyInfoAdapter : RecyclerView.Adapter<BabyInfoAdapter.BabyInfoHolder>() {

    private var infos: ArrayList<BabyInfo>? = null

    /**
     * -1 means nothing is selected. The value is a list position, so after setData it points at
     * whatever item now sits at that index.
     */
    private var selectedItem = -1

    private var bindedBabies:ArrayList<BabyInfo>? = null

    fun setBindedBabies(bindedBabies: ArrayList<BabyInfo>?) {
        this.bindedBabies = bindedBabies
    }

    fun getSelectedItem() : BabyInfo?{
        // Out-of-range positions give null instead of throwing. For example, with 3 items and
        // selectedItem 3, the check 3 <= 3 holds and null is returned.
        if(infos == null || selectedItem < 0 || infos!!.size <= selectedItem )
            return null
        return infos!![selectedItem]
    }

    fun getSelectedItemPos() :Int{
        return selectedItem
    }

    override fun getItemCount(): Int {
        return if (infos == null) 0 else infos!!.size
    }

    override fun onBindViewHolder(holder: BabyInfoHolder, position: Int) {
        val babyInfo: BabyInfo = infos!![position]
        var binded = false
        // Bound state comes from contains, which relies on BabyInfo equality. When no bound list
        // was set, every row is drawn as unbound.
        bindedBabies?.also {
            infos!![position]?.also { babyInfo ->
                binded = it.contains(babyInfo)
            }
        }
        holder.bindData(babyInfo, position == selectedItem, position, binded)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BabyInfoHolder {
        val babyInfoHolder: BabyInfoHolder
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.layout_baby_info_list_item, parent, false)
        babyInfoHolder = BabyInfoHolder(view)
        return babyInfoHolder
    }

    fun setData(infos: ArrayList<BabyInfo>?) {
        this.infos = infos
        notifyDataSetChanged()
    }

    // Only the previously selected row is refreshed; the clicked row updates its own check state.
    fun setSelectedItem(pos: Int) {
        val current = selectedItem
        selectedItem = pos
        // Nothing is refreshed when the old value is negative. For example, moving from 2 to 5
        // redraws only row 2, and the new row's icon was already flipped by its own click.
        if (current >= 0) {
            notifyItemChanged(current)
        }
    }

    var onRelationListener: OnRelationListener? = null

    /**
     * Receives the newly checked baby, or null once the check is cleared.
     */
    interface OnRelationListener {
        fun onRelation(babyInfo: BabyInfo?)
    }

    inner class BabyInfoHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        private val icIcon: ImageView = itemView.findViewById(R.id.icIcon)
        private val tvBabyNick: TextView = itemView.findViewById(R.id.tvBabyNick)
        private val tvBabyGender: TextView = itemView.findViewById(R.id.tvBabyGender)
        private val tvBabyBirthday: TextView = itemView.findViewById(R.id.tvBabyBirthday)
        private val icChecked: ImageView = itemView.findViewById(R.id.checked)
        private val statusBinded: TextView = itemView.findViewById(R.id.statusBinded)
        private val mask: View = itemView.findViewById(R.id.mask)
        /**
         * Adapter position recorded at bind time, which onClick passes to setSelectedItem.
         */
        private var index = -1

        init {
            // Only the check icon reacts to taps, so touching the rest of the row changes nothing.
            icChecked.setOnClickListener(this)
        }

        fun bindData(
            babyInfo: BabyInfo,
            checked: Boolean,
            index: Int,
            binded: Boolean
        ) {
            this.index = index
            // The tag carries the BabyInfo so onClick can hand it to the listener without looking
            // up the list.
            itemView.tag = babyInfo
            tvBabyNick.text =
                itemView.context.getString(R.string.baby_info_select_name) + babyInfo.nickName
            tvBabyGender.text =
                itemView.context.getString(R.string.baby_info_select_gender) + (if (babyInfo.gender == BabyInfo.FEMALE) itemView.context.getString(
                    R.string.baby_info_select_gender_female
                ) else itemView.context.getString(R.string.baby_info_select_gender_male))
            tvBabyBirthday.text =
                itemView.context.getString(R.string.baby_info_select_birthday) + DateUtils.formatDateTime(
                    itemView.context, babyInfo.birthDay,
                    DateUtils.FORMAT_ABBREV_MONTH
                )
            babyInfo.loadAvatar(itemView.context, icIcon)

            // Because bound rows hide the check icon, they cannot be selected from the row.
            if (binded) {
                icChecked.visibility = View.GONE
                statusBinded.visibility = View.VISIBLE
                mask.visibility = View.VISIBLE
            } else {
                icChecked.visibility = View.VISIBLE
                statusBinded.visibility = View.GONE
                mask.visibility = View.GONE
            }
            // Set on every bind because recycled holders would otherwise keep a previous row's
            // check state.
            icChecked.isSelected = checked
        }

        override fun onClick(v: View) {
            // The state is flipped before it is read, so tapping the already checked row clears
            // the selection and reports null.
            icChecked.isSelected = !icChecked.isSelected
            if (icChecked.isSelected) {
                setSelectedItem(index)
                onRelationListener?.onRelation(itemView.tag as BabyInfo)
            } else {
                setSelectedItem(-1)
                onRelationListener?.onRelation(null)
            }
        }

    }

    var mItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }

}
