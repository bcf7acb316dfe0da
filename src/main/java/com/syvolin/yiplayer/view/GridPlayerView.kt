/*
 * Lays out one FrameLayout cell per item of a BaseRecyclerAdapter inside a GridLayout, creating
 * and binding view holders directly instead of using a RecyclerView. setCellSize has to come
 * before setAdapter, because cell sizes are read when the cells are built. holderList and typeList
 * are indexed in step with the child cells. updateView rebinds cells and replaces a cell's holder
 * only when the adapter reports a different view type for it.
 */
package com.syvolin.yiplayer.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.LinearLayout
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter.AntsViewHolder
import com.syvolin.base.util.ScreenUtil2
import com.syvolin.log.AntsLog

class GridPlayerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : GridLayout(context, attrs, defStyleAttr) {

    /**
     * Rebinds every item, and does nothing before an adapter is set.
     */
    fun updateView() {
        adapter?.let {
            AntsLog.d("MutiPlayerFragment", "-------------adapter!!.itemCount = ${it.itemCount}")
            for (i in 0 until it.itemCount) {
                updateView(i)
            }
        }
    }

    /**
     * Requires setAdapter to have been called and position to be an existing cell; when the stored
     * view type differs, the cell's content is rebuilt with a fresh holder before binding.
     */
    fun updateView(position: Int) {
        if (adapter!!.getItemViewType(position) != typeList[position]) {
            typeList[position] = adapter!!.getItemViewType(position)
            val frameLayout = getChildAt(position) as FrameLayout
            frameLayout.removeAllViews()
            val viewHolder = adapter!!.onCreateViewHolder(
                frameLayout,
                adapter!!.getItemViewType(position)
            ) as AntsViewHolder
            viewHolder.itemView.layoutParams.width = cellWidth
            viewHolder.itemView.layoutParams.height = cellHeight
            frameLayout.addView(
                viewHolder.itemView, FrameLayout.LayoutParams(
                    cellWidth,
                    cellHeight
                )
            )
            holderList[position] = viewHolder
        }
        // This runs whether or not the holder was replaced, so data is refreshed on every call.
        adapter!!.onBindViewData(holderList[position], position)
    }

    /**
     * Both lists use the child index as position, so entry i belongs to getChildAt(i).
     */
    private val holderList = arrayListOf<AntsViewHolder>()
    private val typeList = arrayListOf<Int>()
    private var cellWidth = 0
    private var cellHeight = 0

    /**
     * A 1dp gap converted to pixels, used between cells.
     */
    private var margin =
        ScreenUtil2.dip2px(1f, context)

    private var adapter: BaseRecyclerAdapter? = null

    fun getAdapter(): BaseRecyclerAdapter? = adapter

    fun setAdapter(adapter: BaseRecyclerAdapter) {
        this.adapter = adapter
        removeAllViews()
        // Both lists are rebuilt from the new adapter's items.
        typeList.clear()
        holderList.clear()

        // The cell size is read here, so a later setCellSize does not resize cells that are
        // already built.
        val itemLayoutParams = LinearLayout.LayoutParams(cellWidth, cellHeight)
        for (i in 0 until adapter.itemCount) {
            val frameLayout = FrameLayout(context)
            // Only the inner edges between cells get a margin
            when (i) {
                0 -> {
                    itemLayoutParams.bottomMargin = margin
                    itemLayoutParams.rightMargin = margin
                }
                1 -> {
                    itemLayoutParams.bottomMargin = margin
                    itemLayoutParams.rightMargin = 0
                }
                2 -> {
                    itemLayoutParams.bottomMargin = 0
                    itemLayoutParams.rightMargin = margin
                }
                3 -> {
                    itemLayoutParams.bottomMargin = 0
                    itemLayoutParams.rightMargin = 0
                }
            }
            addView(frameLayout, itemLayoutParams)
            frameLayout.removeAllViews()
            val viewHolder = adapter.onCreateViewHolder(frameLayout, adapter.getItemViewType(i)) as AntsViewHolder
            holderList.add(viewHolder)
            frameLayout.addView(viewHolder.itemView)
            adapter.onBindViewData(viewHolder, i)
            // The type is recorded so that updateView can later detect a change of view type.
            typeList.add(adapter.getItemViewType(i))
        }
    }

    /**
     * Only stores the size; it takes effect at the next setAdapter or the next holder replacement
     * in updateView.
     */
    fun setCellSize(width: Int, height: Int) {
        this.cellWidth = width
        this.cellHeight = height
    }
}
