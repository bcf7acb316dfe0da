/*
 * Feeds a sticky-header grid of cached cloud pictures, grouping them into buckets derived from
 * each picture's size field. getHeaderId splits that field into a high part (value / 100) and a
 * two-digit low part, and buckets the low part by headerLength; pictures with the same id share
 * one header. getHeaderView shows a date title only when the high part changes from the previous
 * item, a time-of-day label only when headerLength is 6, and a start-to-end range. getView shows
 * the thumbnail and a status icon, loading from the cache file or through the downloader.
 */
package com.dorvania.yicamera.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.CachedPicture;
import com.dorvania.yicamera.sticky.gridview.StickyHeaderIdAdapter;
import com.dorvania.yicamera.task.ImageDownloader;
import com.dorvania.yicamera.util.AppDateUtil;
import com.bumptech.glide.c_2;
import com.syvolin.base.glide.ImageLoader2;
import com.syvolin.log.AntsLog;

import java.io.File;
import java.util.List;

public class CloudImageIndexAdapter extends BaseAdapter implements StickyHeaderIdAdapter {
    private final class HeaderViewHolder {
        public TextView titleView;
        public TextView subtitleView;
        public TextView subtitle2View;
    }
    private final class ImageViewHolder {
        public ImageView imageView,aiTypeView;
    }

    private List<CachedPicture> cloudImageInfoList;
    /**
     * Width of each bucket of the low part; it must be non-zero because it is used as a divisor,
     * and updateHeaderLength can change it later.
     */
    private int headerLength;
    private Context mContext;

    public CloudImageIndexAdapter(Context context, int headerLength, List<CachedPicture> imageInfoList) {
        this.mContext = context;
        this.headerLength = headerLength;
        cloudImageInfoList = imageInfoList;
    }

    @Override
    public int getCount() {
        return cloudImageInfoList.size();
    }
    @Override
    public long getHeaderId(int position) {
        // Example with headerLength 6: a value of 2514 gives a low part of 14 and a high part of
        // 25, bucket 14 / 6 = 2, and id 25 * 100 + 2 = 2502.
        long time = cloudImageInfoList.get(position).size;
        long minutes = time % 100;
        long hours = time / 100;
        long result = hours * 100 + (int) (minutes / headerLength);
        return result;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder = null;
        CachedPicture cloudImageInfo = cloudImageInfoList.get(position);
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_cloud_title, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.cloudImageTitle);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.cloudImageSubtitle);
            holder.subtitle2View = (TextView) convertView.findViewById(R.id.cloudImageSubtitle2);

            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // The first item always shows the date title, and later items show it only when their high
        // part differs from the one before. Visibility is set on every path so a recycled header
        // keeps no stale state.
        if(position > 0){
            CachedPicture cloudImageInfoPre = cloudImageInfoList.get(position-1);
            if(cloudImageInfo.size / 100 == cloudImageInfoPre.size / 100 ){
                holder.titleView.setVisibility(View.GONE);
            }else{
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setText(AppDateUtil.formatMonthDay(cloudImageInfo.timestamp));
            }
        }else{
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(AppDateUtil.formatMonthDay(cloudImageInfo.timestamp));
        }

        int minutes = (int) (cloudImageInfo.size % 100);
        int index = minutes / headerLength;


        // The four time-of-day labels are used only with a bucket width of 6, where indexes 0 to 3
        // cover low parts 0 to 23; for other widths the label is hidden.
        int headIndexCount = 6;
        if(headerLength == headIndexCount) {
            if (index == 0) {
                holder.subtitleView.setText(R.string.time_before_down);
            } else if (index == 1) {
                holder.subtitleView.setText(R.string.time_morning);
            } else if (index == 2) {
                holder.subtitleView.setText(R.string.time_afternoon);
            } else if (index == 3) {
                holder.subtitleView.setText(R.string.time_evening);
            }
            holder.subtitleView.setVisibility(View.VISIBLE);
        }else{
            holder.subtitleView.setVisibility(View.GONE);
        }

        // Bucket bounds are written as HH:00 with a leading zero below 10; with width 6, index 0
        // gives 00:00 -- 06:00 and index 2 gives 12:00 -- 18:00.
        int start =  index * headerLength;
        int end =  (index + 1) * headerLength;
        StringBuffer time = new StringBuffer();
        if(start < 10){
            time.append("0"+start);
        }else {
            time.append(start);
        }
        time.append(":00");
        time.append(" -- ");
        if(end < 10){
            time.append("0"+end);
        }else {
            time.append(end);
        }
        time.append(":00");
        holder.subtitle2View.setText(time.toString());
        return convertView;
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
        ImageViewHolder holder = null;
        CachedPicture cloudImageInfo = cloudImageInfoList.get(position);
        if (convertView == null) {
            holder = new ImageViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.grid_item_cloud_image, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.ivImage);
            holder.aiTypeView = (ImageView) convertView.findViewById(R.id.ivAiType);
            convertView.setTag(holder);
        } else {
            holder = (ImageViewHolder) convertView.getTag();
        }
        // Status codes 1 and 100 to 103 each pick a small type icon; any other code sets no icon.
        if (cloudImageInfo.status == 1) {
            holder.aiTypeView.setImageResource(R.drawable.ai_move);
        } else if (cloudImageInfo.status == 100) {
            holder.aiTypeView.setImageResource(R.drawable.ai_ren);
        } else if (cloudImageInfo.status == 101) {
            holder.aiTypeView.setImageResource(R.drawable.ai_move_trace);
        } else if (cloudImageInfo.status == 102) {
            holder.aiTypeView.setImageResource(R.drawable.ai_baby_crying);
        }else if (cloudImageInfo.status == 103) {
            holder.aiTypeView.setImageResource(R.drawable.ai_abnormalnoise);
        }
        String fullPath = cloudImageInfo.getCacheFile(mContext);
        // Uses the cached file when it is on disk; otherwise loadCloudImageFromServer fetches the
        // picture or shows the placeholder.
        if (!TextUtils.isEmpty(fullPath) && new File(fullPath).exists()) {
            c_2.c(mContext).j().b(fullPath).q(R.drawable.ic_message_pic).E().a(holder.imageView);
        } else {
            loadCloudImageFromServer(cloudImageInfo, holder.imageView);
        }
        return convertView;
    }

    /**
     * With a cache key, ImageDownloader is given the key, the cache path and the cache file path;
     * without one only the placeholder is set. Any exception is logged and not rethrown.
     */
    private void loadCloudImageFromServer(CachedPicture cloudImageInfo, ImageView imageView) {
        try {
            if (!TextUtils.isEmpty(cloudImageInfo.cacheKey)) {
                String fullPath = cloudImageInfo.getCacheFile(mContext.getApplicationContext());
                new ImageDownloader().loadFaceOrImage(mContext.getApplicationContext(), cloudImageInfo.cacheKey, cloudImageInfo.cachePath, fullPath, imageView, null);
            } else {
                ImageLoader2.loadWithPlaceholderOnly(mContext, "", imageView, R.drawable.ic_message_pic);
            }
        } catch (Exception e) {
            AntsLog.E("load cloud image error " + e.toString());
        }
    }

    /**
     * Changes the bucket width used by both getHeaderId and getHeaderView; existing header ids and
     * views change only when the grid next queries the adapter.
     */
    public void updateHeaderLength(int length){
        this.headerLength = length;
    }
}
