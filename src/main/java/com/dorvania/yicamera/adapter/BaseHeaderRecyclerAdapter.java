/*
 * Adds an optional header row at adapter position 0 on top of BaseRecyclerAdapter. When a header
 * view is set, position 0 reports TYPE_HEADER and gets a holder wrapping that exact view; other
 * positions go through the superclass for creation and binding.
 */
package com.dorvania.yicamera.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseHeaderRecyclerAdapter extends BaseRecyclerAdapter {

    public View mHeaderView;
    /**
     * 头部View
     */
    public static final int TYPE_HEADER = 0;
    /**
     * 普通View
     */
    public static final int TYPE_NORMAL = 1;

    /**
     * 广告的View
     * */
    public static final int TYPE_AD = 2;

    public BaseHeaderRecyclerAdapter(int layoutId) {
        super(layoutId);
    }

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        // Tells the RecyclerView a row appeared at 0, so existing rows shift down by one.
        notifyItemInserted(0);
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    @Override
    public int getItemViewType(int position) {
        if (mHeaderView == null){
            return TYPE_NORMAL;
        }
        if (position == 0) {
            return TYPE_HEADER;
        } else {
            return TYPE_NORMAL;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Position 0 returns here without calling the superclass; the header view is shown as
        // supplied and needs no binding.
        if (position == 0) {
            return;
        }
        super.onBindViewHolder(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            // The supplied header view itself becomes the row; nothing is inflated for it.
            return new BaseRecyclerAdapter.AntsViewHolder(mHeaderView);
        }
        return super.onCreateViewHolder(parent, viewType);
    }


}
