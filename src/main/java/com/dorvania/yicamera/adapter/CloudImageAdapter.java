/*
 * Backs a list of cached cloud pictures, each row showing an event title, a thumbnail and a clock
 * time. getView recycles rows through a ViewHolder stored in the view tag, maps the picture's
 * status code to a title, and loads the thumbnail from the local cache file when that file exists.
 * Otherwise loadCloudImageFromServer hands the picture's cache key, cache path and cache file path
 * to ImageDownloader, or shows only the placeholder when there is no key.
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
import com.dorvania.yicamera.task.ImageDownloader;
import com.dorvania.yicamera.util.AppDateUtil;
import com.bumptech.glide.Glide;
import com.syvolin.base.glide.ImageLoader2;
import com.syvolin.log.AntsLog;

import java.io.File;
import java.util.List;

public class CloudImageAdapter extends BaseAdapter {
    private final class ViewHolder {
        public ImageView imageView;
        public TextView titleView;
        public TextView timeView;
    }

    private List<CachedPicture> imageInfoList;
    private LayoutInflater inflater;
    private Context context;

    public CloudImageAdapter(Context context, List<CachedPicture> imageInfoList) {
        this.context = context;
        this.imageInfoList = imageInfoList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The list must not be null; it is used as given, not copied.
        return imageInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return imageInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        CachedPicture cloudImageInfo = imageInfoList.get(position);

        if (convertView == null) {
            holder = new ViewHolder();

            // Inflated with a null parent, so the layout_* attributes on the row's root element
            // are not applied.
            convertView = inflater.inflate(R.layout.item_cloud_image, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.itemTypeInfo);
            holder.timeView = (TextView) convertView.findViewById(R.id.itemCloudImageTime);
            holder.imageView = (ImageView) convertView.findViewById(R.id.itemCloudImageSrc);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Status codes 1 and 100 to 103 each pick a title string; any other code sets no title.
        if (cloudImageInfo.status == 1) {
            holder.titleView.setText(R.string.alert_detected_human);
        } else if (cloudImageInfo.status == 100) {
            holder.titleView.setText(R.string.alert_detected_motion);
        } else if (cloudImageInfo.status == 101) {
            holder.titleView.setText(R.string.alert_detected_trackMotion);
        } else if (cloudImageInfo.status == 102) {
            holder.titleView.setText(R.string.checked_baby_crying);
        } else if (cloudImageInfo.status == 103) {
            holder.titleView.setText(R.string.checked_abnormal_sound);
        }

        String fullPath = cloudImageInfo.getCacheFile(context);
        // An empty path, or a file that is not on disk yet, falls through to the server load.
        if (!TextUtils.isEmpty(fullPath) && new File(fullPath).exists()) {
            Glide.with(context).asBitmap().load(fullPath).placeholder(R.drawable.ic_message_pic).dontAnimate().into(holder.imageView);
        } else {
            loadCloudImageFromServer(cloudImageInfo, holder.imageView);
        }
        holder.timeView.setText(AppDateUtil.formatClockTime(cloudImageInfo.timestamp));
        return convertView;
    }

    private void loadCloudImageFromServer(CachedPicture cloudImageInfo, ImageView imageView) {
        try {
            if (!TextUtils.isEmpty(cloudImageInfo.cacheKey)) {
                String fullPath = cloudImageInfo.getCacheFile(context.getApplicationContext());
                new ImageDownloader().loadFaceOrImage(context.getApplicationContext(), cloudImageInfo.cacheKey, cloudImageInfo.cachePath, fullPath, imageView, null);
            } else {
                // With no cache key there is nothing to fetch, so only the placeholder drawable is
                // shown.
                ImageLoader2.loadWithPlaceholderOnly(context, "", imageView, R.drawable.ic_message_pic);
            }
        } catch (Exception e) {
            AntsLog.E("load cloud image error " + e.toString());
        }
    }
}
