/*
 * Feeds a sticky-header grid of cloud image thumbnails, where each cell shows only an image and
 * headers group cells by headerId. The grid asks getHeaderId for each position and getHeaderView
 * to draw the header. headerId divided by 10 decides whether the month-day title appears, and
 * headerId modulo 10 picks one of four six-hour periods for the subtitles. Thumbnails come from a
 * local file when it exists and otherwise through loadCloudImageFromServer.
 */
package com.syvolin.cloud.newCloud.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvolin.base.common.AppLog;
import com.syvolin.base.glide.ImageLoader2;
import com.syvolin.base.util.DateUtil2;
import com.syvolin.base.util.ImageDownloader;
import com.dorvania.yicamera.sticky.gridview.StickyGridHeadersSimpleAdapter;
import com.syvolin.cloud.R;
import com.syvolin.cloud.newCloud.bean.CloudImageInfo;

import java.io.File;
import java.util.List;

public class CloudImageIndexAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    private Context mContext;
    private List<CloudImageInfo> cloudImageInfoList;

    public CloudImageIndexAdapter(Context context, List<CloudImageInfo> cloudImageInfoList) {
        this.mContext = context;
        this.cloudImageInfoList = cloudImageInfoList;
    }

    @Override
    public int getCount() {
        return cloudImageInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return cloudImageInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CloudImageInfo item = cloudImageInfoList.get(position);
        ImageHolder holder;
        // Cells are inflated without a parent and store their holder as the tag, so later binds
        // skip the view lookup.
        if (convertView == null) {
            holder = new ImageHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.cl_grid_item_cloud_image, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.ivImage);
            convertView.setTag(holder);
        } else {
            holder = (ImageHolder) convertView.getTag();
        }
        String absolutePath = item.getVideoThumbnailLocalPath(mContext);
        if (!TextUtils.isEmpty(absolutePath) && new File(absolutePath).exists()) {
            ImageLoader2.loadWithPlaceholderOnly(mContext, absolutePath, holder.imageView, R.drawable.ic_message_pic);
        } else {
            loadCloudImageFromServer(item, holder.imageView);
        }
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        CloudImageInfo currentImageItem = cloudImageInfoList.get(position);
        HeaderHolder holder;
        if (convertView == null) {
            holder = new HeaderHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.cl_grid_item_cloud_title, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.cloudImageTitle);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.cloudImageSubtitle);
            holder.subtitle2View = (TextView) convertView.findViewById(R.id.cloudImageSubtitle2);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }
        // The first position always shows the title. Later positions show it only when the group
        // value headerId / 10 differs from the previous item's. Titles therefore appear once per
        // run of equal values, so equal values need to be adjacent to get one title per group.
        if (position > 0) {
            CloudImageInfo prevImageItem = cloudImageInfoList.get(position - 1);
            // Example: headerIds 123 and 122 both give 12, so the second header hides its title. A
            // headerId of 130 after 123 gives 13, so the title shows again.
            if ((currentImageItem.headerId / 10) == (prevImageItem.headerId / 10)) {
                holder.titleView.setVisibility(View.GONE);
            } else {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setText(DateUtil2.formatMonthDay(currentImageItem.createTime));
            }
        } else {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(DateUtil2.formatMonthDay(currentImageItem.createTime));
        }
        // The remainder selects the period: 0 is midnight to 06:00, 1 is morning, 2 is afternoon
        // and 3 is evening. For example, 123 gives 3 and so shows 18:00 -- 24:00. Other remainders
        // set no subtitle text.
        long diff = currentImageItem.headerId % 10;
        if (diff == 0) {
            holder.subtitleView.setText(R.string.system_date_midnight);
            holder.subtitle2View.setText("00:00 -- 06:00");
        } else if (diff == 1) {
            holder.subtitleView.setText(R.string.system_date_morning);
            holder.subtitle2View.setText("06:00 -- 12:00");
        } else if (diff == 2) {
            holder.subtitleView.setText(R.string.system_date_afternoon);
            holder.subtitle2View.setText("12:00 -- 18:00");
        } else if (diff == 3) {
            holder.subtitleView.setText(R.string.system_date_evening);
            holder.subtitle2View.setText("18:00 -- 24:00");
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Cells with an equal headerId share one header, so both the date grouping and the period
        // labels come from this one value.
        return cloudImageInfoList.get(position).headerId;
    }

    /**
     * Fetches with the item's URL and password and gives the local thumbnail path as the cache
     * argument. An empty URL shows only the placeholder, and any exception is logged without being
     * rethrown.
     */
    private void loadCloudImageFromServer(CloudImageInfo itemData, ImageView imageView) {
        try {
            if (!TextUtils.isEmpty(itemData.imageUrl)) {
                String videoThumbnailCache = itemData.getVideoThumbnailLocalPath(mContext.getApplicationContext());
                ImageDownloader downloader = new ImageDownloader();
                downloader.loadImage(mContext.getApplicationContext(), itemData.imageUrl, itemData.imagePassword, videoThumbnailCache, imageView, null);
            } else {
                ImageLoader2.loadWithPlaceholderOnly(mContext, "", imageView, R.drawable.ic_message_pic);
            }
        } catch (Exception ex) {
            AppLog.errorSafe("load cloud image error " + ex.toString());
        }
    }

    private final class ImageHolder {
        public ImageView imageView;
    }

    private final class HeaderHolder {
        public TextView titleView;
        public TextView subtitleView;
        public TextView subtitle2View;
    }
}
