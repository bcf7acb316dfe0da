/*
 * Fills a list view with Wi-Fi scan results, one row per network showing its SSID and a selection
 * mark. The caller supplies the list through setData and the marked row through
 * setCurrentPosition. Neither call refreshes the view, so the list must be notified separately.
 * getView reuses rows through a ViewHolder tag and shows the selected or normal icon by comparing
 * each position with the stored index.
 */
package com.dorvania.yicamera.activity.ap;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;

import java.util.List;

public class HotSearchAdapter extends BaseAdapter {
    private static final String TAG = "HotSearchAdapter";
    private Context mContext;
    private List<ScanResult> mHostWifiResults;

    /**
     * Index of the marked row. It defaults to 0, so the first row is marked until
     * setCurrentPosition is called.
     */
    private int currentPosition;

    public HotSearchAdapter(Context mContext) {

        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        // A null or empty list gives 0 rows, so no items are requested before setData supplies
        // results.
        if (null != mHostWifiResults && mHostWifiResults.size() > 0) {
            return mHostWifiResults.size();

        } else {

            return 0;
        }

    }


    @Override
    public ScanResult getItem(int position) {
        return mHostWifiResults.size() == 0 ? null : mHostWifiResults.get(position);

    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the adapter has no stable ids.
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // New rows are inflated and their views looked up once; recycled rows carry their holder
        // in the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_hot_search, null);
            viewHolder.wifiName = (TextView) convertView.findViewById(R.id.tv_wifi_name);
            viewHolder.wifiChoose = (ImageView) convertView.findViewById(R.id.wifiImageChoose);
            viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_hot_search);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (mHostWifiResults.size() == 0 && position == 0) {
            viewHolder.wifiChoose.setImageResource(R.drawable.message_select_pre);
        } else {
            // Each bound row sets its icon explicitly, because a recycled row may still show the
            // mark from an earlier position.
            if (currentPosition == position) {
                viewHolder.wifiChoose.setImageResource(R.drawable.message_select_pre);
            } else {
                viewHolder.wifiChoose.setImageResource(R.drawable.message_select_nor);
            }
        }

        viewHolder.wifiName.setText(getItem(position).SSID);
        return convertView;
    }

    private class ViewHolder {
        TextView wifiName;
        ImageView wifiChoose;
        RelativeLayout itemLayout;
    }

    public void setData(List<ScanResult> scanResults) {
        // Keeps the caller's list itself, so later changes to it appear on the next redraw.
        mHostWifiResults = scanResults;
    }

    public void setCurrentPosition(int position) {

        currentPosition = position;

    }

}
