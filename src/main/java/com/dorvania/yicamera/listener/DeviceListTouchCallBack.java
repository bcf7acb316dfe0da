/*
 * Limits drag-and-drop in the device list's RecyclerView to items of view types 2 and 8.
 * getMovementFlags lets only those items be picked up, and onMove only accepts drops onto those
 * types. Accepted moves pass the adapter positions to the inherited onItemTouchListener.
 */
package com.dorvania.yicamera.listener;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.adapter.DeviceListAdapter;
import com.syvolin.base.view.ItemTouchCallBack;

public class DeviceListTouchCallBack extends ItemTouchCallBack {

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        DeviceListAdapter deviceListAdapter = (DeviceListAdapter) recyclerView.getAdapter();
        int currentPos = viewHolder.getLayoutPosition();
        // 只有类型为2和8的item可以拖动
        if (deviceListAdapter == null || deviceListAdapter.getItemViewType(currentPos) == 2
                || deviceListAdapter.getItemViewType(currentPos) == 8)
        {
            // Allows dragging in all four directions; the swipe flags are 0, so swiping is off. A
            // null adapter also allows dragging.
            return makeMovementFlags(ItemTouchHelper.UP|ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        }
        else
        {
            return 0;
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder fromViewHolder, RecyclerView.ViewHolder toViewHolder) {
        int fromPosition = fromViewHolder.getAdapterPosition();
        int toPosition = toViewHolder.getAdapterPosition();
        int layoutFromPosition = fromViewHolder.getLayoutPosition();
        int layoutToPosition = toViewHolder.getLayoutPosition();
        DeviceListAdapter deviceListAdapter = (DeviceListAdapter) recyclerView.getAdapter();
        // The view type is checked by layout position, but the listener gets adapter positions.
        // Returning false when the target type differs or no listener is set tells ItemTouchHelper
        // to leave the item where it is.
        if (deviceListAdapter == null || deviceListAdapter.getItemViewType(layoutToPosition) == 8
                || deviceListAdapter.getItemViewType(layoutToPosition) == 2)
        {
            if (onItemTouchListener != null)
            {
                onItemTouchListener.onMove(fromPosition,toPosition);
                return true;
            }
        }
        return false;
    }

}
