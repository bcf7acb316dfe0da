/*
 * Fills a grid with one cell per ShareItem, showing its label and logo drawable from the list
 * given at construction. getView reuses convertView when it has one and keeps the two child views
 * in a ViewHolder stored as its tag, so lookups happen only on first inflation.
 */
package com.dorvania.yicamera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.ShareItem;
import com.syvolin.log.AntsLog;

import java.util.List;

public class ShareGridAdapter extends BaseAdapter {
    public static final String TAG = "ShareGridAdapter";
    private Context context;
    /**
     * The list is kept by reference, not copied, so changes to it appear after
     * notifyDataSetChanged.
     */
    private List<ShareItem> dataList;

    public ShareGridAdapter(Context context, List<ShareItem> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public ShareItem getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ShareItem item = getItem(position);
        // Logs each bind at warning level; the item's toString is called, so a null entry would
        // throw here.
        AntsLog.w(TAG, "position: " + position + " item: " + item.toString());
        ViewHolder vh;
        if (convertView == null) {
            // Inflated with a null parent, so the layout's root parameters are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_item_share, null);
            vh = new ViewHolder();
            vh.label = (TextView) convertView.findViewById(R.id.share_label);
            vh.logo = (ImageView) convertView.findViewById(R.id.share_logo);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.label.setText(item.getLabel());
        vh.logo.setImageResource(item.getLogo());
        return convertView;
    }

    class ViewHolder {
        TextView label;
        ImageView logo;
    }
}
