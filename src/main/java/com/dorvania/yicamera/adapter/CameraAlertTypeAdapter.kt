package com.dorvania.yicamera.adapter

import android.content.Context
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.dorvania.yicamera.R

/**
 * The rows of the alert list's pick list: the cameras, or the alert types, each a pair of its name
 * and its key (a camera's uid, a type's categories); the current one is marked.
 */
class CameraAlertTypeAdapter(private val context: Context) : BaseAdapter() {
    private val typeList = ArrayList<Pair<String, String>>()
    private var currentIndex = 0

    fun setTypeList(list: List<Pair<String, String>>) {
        typeList.clear()
        typeList.addAll(list)
    }

    fun setCurrentIndex(index: Int) {
        currentIndex = index
    }

    override fun getCount(): Int = typeList.size

    override fun getItem(position: Int): Any = typeList[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.alert_dynamic_item, parent, false)
        val name = view.findViewById<TextView>(R.id.itemNickname)
        name.text = typeList[position].first
        val current = position == currentIndex
        name.setTextColor(context.resources.getColor(if (current) R.color.alert_filter_selected_bg else R.color.black80))
        view.findViewById<ImageView>(R.id.itemSelectedArrow).visibility = if (current) View.VISIBLE else View.INVISIBLE
        return view
    }
}
