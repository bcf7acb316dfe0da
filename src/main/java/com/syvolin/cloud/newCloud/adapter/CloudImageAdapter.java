/*
 * Backs a list of cloud alert images, where each row shows a label for the item's alert type, its
 * time of day and a thumbnail. getView reuses rows through a tag-held holder. It then prefers a
 * thumbnail file already on disk and otherwise falls back to loadCloudImageFromServer. That method
 * downloads with the item's URL and password, or shows the placeholder when there is no URL. The
 * adapter keeps the caller's list by reference rather than copying it.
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
import com.syvolin.cloud.R;
import com.syvolin.cloud.newCloud.bean.CloudImageInfo;

import java.io.File;
import java.util.List;

public class CloudImageAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<CloudImageInfo> imageInfoList;

    public CloudImageAdapter(Context context, List<CloudImageInfo> imageInfoList) {
        this.context = context;
        this.imageInfoList = imageInfoList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Reads the shared list live, so changes made by the caller appear after
        // notifyDataSetChanged. A null list throws here.
        return imageInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return imageInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id does not follow its item when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CloudImageInfo itemData = imageInfoList.get(position);
        ImageItemHolder holder;
        // A recycled row already carries its holder as the tag, so the findViewById lookups happen
        // only when the row is first inflated.
        if (convertView == null) {
            holder = new ImageItemHolder();
            convertView = inflater.inflate(R.layout.cl_item_cloud_image, parent, false);
            holder.typeInfoView = (TextView) convertView.findViewById(R.id.itemTypeInfo);
            holder.timeView = (TextView) convertView.findViewById(R.id.itemCloudImageTime);
            holder.imageView = (ImageView) convertView.findViewById(R.id.itemCloudImageSrc);
            convertView.setTag(holder);
        } else {
            holder = (ImageItemHolder) convertView.getTag();
        }
        // label for the alert type code
        if (itemData.type == 1) {
            holder.typeInfoView.setText(R.string.alert_detected_human);
        } else if (itemData.type == 100) {
            holder.typeInfoView.setText(R.string.alert_detected_motion);
        } else if (itemData.type == 101) {
            holder.typeInfoView.setText(R.string.alert_detected_trackMotion);
        } else if (itemData.type == 102) {
            holder.typeInfoView.setText(R.string.checked_baby_crying);
        } else if (itemData.type == 103) {
            holder.typeInfoView.setText(R.string.alert_detetcted_sound);
        } else if (itemData.type == 104) {
            holder.typeInfoView.setText(R.string.alert_detected_face);
        } else if (itemData.type == 105) {
            holder.typeInfoView.setText(R.string.alert_detected_pir);
        } else if (itemData.type == 106) {
            // Code 106 reuses the same face label as code 104.
            holder.typeInfoView.setText(R.string.alert_detected_face);
        } else if (itemData.type == 107) {
            holder.typeInfoView.setText(R.string.alert_detected_doorbell);
        } else if (itemData.type == 108) {
            holder.typeInfoView.setText(R.string.alert_detected_gsensor);
        } else {
            // Any code not listed clears the text, so a recycled row does not keep the previous
            // item's label.
            holder.typeInfoView.setText("");
        }
        String thumbnailPath = itemData.getVideoThumbnailLocalPath(context);
        // An empty path and a path whose file is missing both take the download route, so a
        // deleted cache file is fetched again.
        if (!TextUtils.isEmpty(thumbnailPath) && new File(thumbnailPath).exists()) {
            ImageLoader2.loadWithPlaceholderOnly(context, thumbnailPath, holder.imageView, R.drawable.ic_message_pic);
        } else {
            loadCloudImageFromServer(itemData, holder.imageView);
        }
        holder.timeView.setText(DateUtil2.formatTimeOfDay(itemData.createTime));
        return convertView;
    }

    /**
     * Downloads through ImageDownloader with the item's password, passing the same local thumbnail
     * path used in getView as the cache argument. Without a URL, only the placeholder drawable is
     * shown. Any exception is logged and not rethrown, so one failing row does not stop the list
     * from drawing.
     */
    private void loadCloudImageFromServer(CloudImageInfo itemData, ImageView imageView) {
        try {
            if (!TextUtils.isEmpty(itemData.imageUrl)) {
                ImageLoader2.setErrorResourceId(R.drawable.ic_message_pic);
                String videoThumbnailCache = itemData.getVideoThumbnailLocalPath(context.getApplicationContext());
                ImageDownloader downloader = new ImageDownloader();
                downloader.loadImage(context.getApplicationContext(), itemData.imageUrl, itemData.imagePassword, videoThumbnailCache, imageView, null);
            } else {
                ImageLoader2.loadWithPlaceholderOnly(context, "", imageView, R.drawable.ic_message_pic);
            }
        } catch (Exception ex) {
            AppLog.errorSafe("load cloud image error " + ex.toString());
        }
    }

    private final class ImageItemHolder {
        public TextView typeInfoView;
        public TextView timeView;
        public ImageView imageView;
    }
}
