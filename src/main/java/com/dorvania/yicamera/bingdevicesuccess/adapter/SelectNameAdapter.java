/*
 * A recycler adapter that lists sub-tag names and highlights at most one of them. The selection is
 * held as a position, and -1 means none. setData and setPosition change it and redraw, and a tap
 * reports the bean and position to OnItemClickListener.
 */
package com.dorvania.yicamera.bingdevicesuccess.adapter;

import android.graphics.Color;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter;
import com.dorvania.yicamera.bean.DeviceTagInfo.DeviceTagBean;

import java.util.ArrayList;

public class SelectNameAdapter extends BaseRecyclerAdapter {
    /**
     * -1 means nothing is selected, so every row gets the unselected background and grey text.
     */
    private int selectPosition = -1;
    private ArrayList<DeviceTagBean.DeviceTagChildBean> data = new ArrayList<>();
    private OnItemClickListener itemClick;

    public void setItemClick(OnItemClickListener itemClick) {
        this.itemClick = itemClick;
    }

    public void setPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        notifyDataSetChanged();

    }

    public interface OnItemClickListener {
        void itemClick(DeviceTagBean.DeviceTagChildBean bean, int position);
    }

    public SelectNameAdapter(int itenLayoutResId) {
        super(itenLayoutResId);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewData(AntsViewHolder holder, int position) {
        if (selectPosition == -1) {
            holder.itemView.findViewById(R.id.ll_bg).setBackgroundResource(R.drawable.bg_btn_bing_success_item_unselect);
            ((TextView) holder.itemView.findViewById(R.id.tv_name)).setTextColor(Color.parseColor("#727272"));
        } else {
            if (selectPosition == position) {
                holder.itemView.findViewById(R.id.ll_bg).setBackgroundResource(R.drawable.bg_btn_bing_success_item_select);
                ((TextView) holder.itemView.findViewById(R.id.tv_name)).setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                holder.itemView.findViewById(R.id.ll_bg).setBackgroundResource(R.drawable.bg_btn_bing_success_item_unselect);
                ((TextView) holder.itemView.findViewById(R.id.tv_name)).setTextColor(Color.parseColor("#727272"));
            }
        }
        ((TextView) holder.itemView.findViewById(R.id.tv_name)).setText(data.get(position).getSubTagName());
        // The click records the position and tells the listener, but does not redraw; the
        // highlight moves only after setPosition or setData calls notifyDataSetChanged. If no
        // listener is set, the click changes nothing. The position is the one captured when the
        // row was bound.
        holder.itemView.findViewById(R.id.ll_bg).setOnClickListener(v -> {
            if (itemClick != null) {
                selectPosition = position;
                itemClick.itemClick(data.get(position), position);
            }
        });
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show up on the
     * next refresh.
     */
    public void setData(ArrayList<DeviceTagBean.DeviceTagChildBean> data, int selectPosition) {
        this.selectPosition = selectPosition;
        this.data = data;
        notifyDataSetChanged();
    }
}
