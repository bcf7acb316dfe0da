/*
 * Fills a recycler list with rows that each show a title and a left-hand icon. Both are read by
 * position from the arrays that DevfunCloudADDialog exposes through its companion object.
 */
package com.syvolin.devicefunction.adapter;

import android.widget.TextView;

import com.dorvania.yicamera.adapter.BaseRecyclerAdapter;
import com.syvolin.devicefunction.widget.DevfunCloudADDialog;
import com.syvolin.yiplayer.R;

public class CloudAdTitleAdapter extends BaseRecyclerAdapter {
    public CloudAdTitleAdapter() {
        super(R.layout.devfun_cloud_ad_title);
    }

    @Override
    public int getItemCount() {
        // The row count comes from the icon array. The titles array must therefore be at least as
        // long, or binding a row past its end throws ArrayIndexOutOfBoundsException.
        return DevfunCloudADDialog.Companion.getIcon().length;
    }

    @Override
    public void onBindViewData(AntsViewHolder holder, int position) {
        if (holder != null && holder.itemView != null) {
            TextView textView = holder.itemView.findViewById(R.id.tvTitle);
            if (textView != null) {
                textView.setText(DevfunCloudADDialog.Companion.getTitles()[position]);
            }
        }
        if (holder != null && holder.itemView != null) {
            TextView textView = holder.itemView.findViewById(R.id.tvTitle);
            if (textView != null) {
                // The icon becomes the left compound drawable at its intrinsic size. The three
                // zeros leave the top, right and bottom slots empty.
                textView.setCompoundDrawablesWithIntrinsicBounds(DevfunCloudADDialog.Companion.getIcon()[position], 0, 0, 0);
            }
        }
    }

}
