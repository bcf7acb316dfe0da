/*
 * Fills list rows for cloud image records: each row shows a label picked from the record's numeric
 * type, a time of day built from its creation time and, unless images are hidden, a thumbnail. A
 * thumbnail is read from a local file when one exists at the record's thumbnail path. Otherwise it
 * is downloaded from the record's image URL with its password and saved to that same path, so
 * later binds of the row can find it locally. The hideImage flag is shared by every getView call,
 * and rows already bound keep their state until getView runs for them again.
 */
package com.syvolin.yiplayer.adapter;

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
import com.syvolin.cloud.newCloud.bean.CloudImageInfo;
import com.syvolin.yiplayer.R;

import java.io.File;
import java.util.List;

public class CloudImageAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, so changes the caller makes to this list show up on the next getCount and
     * getView.
     */
    private List<CloudImageInfo> imageInfoList;  // 图片数据列表
    /**
     * Defaults to false, so thumbnails are shown until hideImage(true) is called.
     */
    private boolean hideImage;  // 是否不需要加载图片

    public CloudImageAdapter(Context context, List<CloudImageInfo> imageInfoList) {
        this.context = context;
        this.imageInfoList = imageInfoList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return imageInfoList.size();
    }

    @Override
    public Object getItem(int pos) {
        return imageInfoList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    /**
     * Stored on each inflated row through setTag, so a recycled row reuses its looked-up views
     * instead of calling findViewById again.
     */
    private final class ViewHolder {
        public TextView typeInfoView;
        public TextView timeView;
        public ImageView srcImageView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final CloudImageInfo info = imageInfoList.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            // attachToRoot is false because the list adds the returned row to its parent itself.
            convertView = inflater.inflate(R.layout.cl_item_cloud_image, parent, false);
            holder.typeInfoView = convertView.findViewById(R.id.itemTypeInfo);
            holder.timeView = convertView.findViewById(R.id.itemCloudImageTime);
            holder.srcImageView = convertView.findViewById(R.id.itemCloudImageSrc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 设置图片的类型(人形、移动、人脸...)
        if (info.type == 1) {
            holder.typeInfoView.setText(R.string.alert_detected_human);
        } else if (info.type == 100) {
            holder.typeInfoView.setText(R.string.alert_detected_motion);
        } else if (info.type == 101) {
            holder.typeInfoView.setText(R.string.alert_detected_trackMotion);
        } else if (info.type == 102) {
            holder.typeInfoView.setText(R.string.checked_baby_crying);
        } else if (info.type == 103) {
            holder.typeInfoView.setText(R.string.alert_detetcted_sound);
        } else if (info.type == 104) {
            holder.typeInfoView.setText(R.string.alert_detected_face);
        } else if (info.type == 105) {
            holder.typeInfoView.setText(R.string.alert_detected_pir);
        } else if (info.type == 106) {
            holder.typeInfoView.setText(R.string.alert_detected_face);
        } else if (info.type == 107) {
            holder.typeInfoView.setText(R.string.alert_detected_doorbell);
        } else if (info.type == 108) {
            holder.typeInfoView.setText(R.string.alert_detected_gsensor);
        }

        if (!hideImage) {
            // 首先尝试加载已经存在本地的缩略图，如果本地不存在则尝试从服务器获取
            String imagePath = info.getVideoThumbnailLocalPath(context);
            // Falls back to the server when no local path is known or the file at that path is
            // missing.
            if (TextUtils.isEmpty(imagePath) || !new File(imagePath).exists()) {
                loadCloudImageFromServer(info, holder.srcImageView);
            } else {
                ImageLoader2.loadWithPlaceholderOnly(context, imagePath, holder.srcImageView, R.drawable.ic_message_pic);
            }
            // Visibility is set in both branches because a recycled row may have been hidden by an
            // earlier bind.
            holder.srcImageView.setVisibility(View.VISIBLE);
        } else {
            holder.srcImageView.setVisibility(View.GONE);
        }
        holder.timeView.setText(DateUtil2.formatTimeOfDay(info.createTime));
        return convertView;
    }

    /**
     * 从服务器加载图片
     */
    private void loadCloudImageFromServer(CloudImageInfo info, ImageView srcImageView) {
        try {
            if (TextUtils.isEmpty(info.imageUrl)) {
                ImageLoader2.loadWithPlaceholderOnly(context, "", srcImageView, R.drawable.ic_message_pic);
            } else {
                // The error image is set through a static call on ImageLoader2 rather than per
                // request.
                ImageLoader2.setErrorResourceId(R.drawable.ic_message_pic);
                // 从服务器加载图片时，保存在此路径
                String filePath = info.getVideoThumbnailLocalPath(context.getApplicationContext());
                ImageDownloader loader = new ImageDownloader();
                loader.loadImage(context.getApplicationContext(), info.imageUrl, info.imagePassword, filePath, srcImageView, null);
            }
        } catch (Exception e) {
            AppLog.errorSafe("load cloud image error " + e.toString());
        }
    }

    /**
     * Only stores the flag and does not notify the list.
     */
    public void hideImage(boolean hideImage) {
        this.hideImage = hideImage;
    }
}
