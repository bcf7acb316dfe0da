/*
 * Shows a list of TypedData entries in a RecyclerView as two kinds of row: header rows whose data
 * is a String, and alert rows whose data is an Alert, showing time, type, camera name, preview
 * image and a play marker. The row kind comes from each entry's type via getItemViewType.
 * onCreateViewHolder inflates a layout for that kind, and onBindViewData sends each position to
 * bindHeader or bindAlert. When no local file exists, preview images are fetched through
 * loadAlertImageFromServer. That method finishes asynchronously, then checks a tag on the image
 * view so that a recycled row keeps its current content. The play index and picture flag are read
 * only at bind time, so callers must notify the adapter after setting them.
 */
package com.dorvania.yicamera.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.yicamera.R;
import com.syvolin.base.ui.BaseActivity;
import com.dorvania.yicamera.alert.Alert;
import com.dorvania.yicamera.alert.AlertRepo;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.TypedData;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.task.ImageDownloader;
import com.dorvania.yicamera.util.AppDateUtil;
import com.dorvania.yicamera.util.GlideUtils;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter;
import com.syvolin.base.bean.BaseObserver;
import com.syvolin.base.view.RoundImageView2;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MessageAlertPlayAdapter extends BaseRecyclerAdapter {
    /**
     * Used for string lookups, Glide loads and runOnUiThread, and also checked for null in async
     * callbacks before views are touched.
     */
    private BaseActivity context;
    /**
     * Positions index directly into this list; it is refilled only by setAlertList.
     */
    private List<TypedData> alertList = new ArrayList<>();
    /**
     * Read only for the playing row: when false and that row is a face alert outside category 1,
     * the animated play marker is loaded.
     */
    private boolean planIsPic = true;   //播放阶段 当前是图片格式或视频格式
    /**
     * Starts at -1, which matches no position, so no row is marked as playing until a real index
     * is set.
     */
    private int playIndex = -1; //正在播放的

    public MessageAlertPlayAdapter(BaseActivity context) {
        super(R.layout.alert_message_item_new2);
        this.context = context;
    }

    /**
     * Does not refresh any rows, so the caller must notify the adapter for the change to show.
     */
    public void setPlayIndex(int playIndex) {
        this.playIndex = playIndex;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder rc;
        // Type 0 is a header row and type 1 an alert row; any other type is left to the base
        // adapter.
        switch (viewType) {
            case 0:
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_message_play_title, parent, false);
                AntsViewHolder titleViewHolder = new AntsViewHolder(headerView);
                rc = titleViewHolder;
                break;
            case 1:
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.alert_message_item_new2, parent, false);
                CameraAlertHolder cameraAlertHolder = new CameraAlertHolder(itemView);
                rc = cameraAlertHolder;
                break;
            default:
                rc = super.onCreateViewHolder(parent, viewType);
                break;
        }
        return rc;
    }

    @Override
    public void onBindViewData(AntsViewHolder holder, int position) {
        // Uses the same type that chose the holder at creation, which is what makes the
        // CameraAlertHolder cast below hold.
        int type = getItemViewType(position);
        switch (type) {
            case 0:
                bindHeader(holder, position);
                break;
            case 1:
                bindAlert((CameraAlertHolder) holder, position);
                break;
            default:
                break;
        }
    }

    @Override
    public Object getItemData(int position) {
        // Unlike getItem, this has no bounds check, so an out-of-range position throws instead of
        // returning null.
        return alertList.get(position).getData();
    }

    @Override
    public int getItemCount() {
        return alertList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // An out-of-range position yields a null item and is therefore treated as a header row
        // (type 0).
        return getItem(position) == null ? 0 : getItem(position).getType();
    }

    /**
     * Returns null for any index outside the list, for example -1 or the list size.
     */
    public TypedData getItem(int position) {
        if (position < 0 || position >= alertList.size()) {
            return null;
        }
        return alertList.get(position);
    }

    public void setAlertList(List<TypedData> dataList) {
        // Copies the given entries into the adapter's own list, so later changes to the caller's
        // list are not seen here.
        alertList.clear();
        alertList.addAll(dataList);
        notifyDataSetChanged();
    }

    private void bindHeader(AntsViewHolder holder, int position) {
        TypedData typedData = getItem(position);
        // Skips binding when the entry is missing or its data is not text, leaving whatever the
        // recycled view showed.
        if (typedData == null || !(typedData.data instanceof String)) {
            return;
        }
        String content = (String) typedData.data;
        holder.getTextView(R.id.txtMessageHeader).setText(content);
    }

    private void bindAlert(final CameraAlertHolder vh, int position) {
        TypedData typedData = getItem(position);
        if (typedData == null || !(typedData.data instanceof Alert)) {
            return;
        }

        final Alert alert = (Alert) typedData.data;
        // Records which alert this row now shows; isRebound compares against this tag after async
        // loads finish.
        vh.imgAlert.setTag(R.id.messageItemAlertImg, alert);

        vh.txtAlertTime.setText(AppDateUtil.formatTimeAmPm(alert.getMTime()));

        // The first element is used as the label's string resource and the second as the type
        // icon's drawable.
        int[] types = alert.getTypeIcons(alert.getCategory());
        vh.txtAlertType.setText(types[0]);
        vh.imgAlertType.setImageResource(types[1]);
        // Reset on every bind because holders are recycled; only the face-type branch below shows
        // it again.
        vh.ivFaceDefault.setVisibility(View.GONE);

        // Falls back to a generic camera name when no known device matches the alert's uid.
        DeviceInfo deviceInfo = DevicesManager.getInstance().getDeviceByUid(alert.getUid());
        if (deviceInfo != null) {
            vh.txtCameraName.setText(deviceInfo.nickName);
        } else {
            vh.txtCameraName.setText(context.getString(R.string.system_YiCamera));
        }

        // Real preview images are loaded only for face alerts, category 1, or a battery level
        // equal to the default status; every other alert gets placeholders only.
        if (alert.isFaceAlert() || alert.getCategory() == 1 || alert.getBatteryLevel()
                == Alert.STATUS.getDefaultStatus()) {
            String imgPath = alert.getImagePath(context);
            // Local alerts hide the type label and icon and show a face thumbnail instead.
            if (alert.isLocal()) {
                vh.txtAlertType.setVisibility(View.GONE);
                vh.imgAlertType.setVisibility(View.GONE);
                String url = alert.getServerImageUrl(context);
                if (!TextUtils.isEmpty(imgPath) && new File(imgPath).exists()) {
                    if (alert.getStatus() == Alert.AlertStatus.getLocalReadyStatus()) {
                        // A local-ready alert shows a sibling file whose name swaps ".png" for
                        // "_all.png", e.g. "a.png" becomes "a_all.png"; every ".png" in the path
                        // is replaced.
                        GlideUtils.loadWithOptions(context, imgPath.replace(".png", "_all.png"), vh.ivFaces,
                                new RequestOptions(), null);
                    } else {
                        // Otherwise the face thumbnail is taken from the alert's server image URL.
                        GlideUtils.loadWithOptions(context, url, vh.ivFaces,
                                new RequestOptions().centerCrop().dontAnimate().placeholder(R.drawable.ic_message_pic), null);
                    }
                    GlideUtils.loadWithOptions(context, imgPath, vh.imgAlert,
                            new RequestOptions().centerCrop().dontAnimate().placeholder(R.drawable.ic_message_pic), null);
                    vh.ivFaces.setVisibility(View.VISIBLE);
                } else {
                    // With no local file, both views get placeholders first and the server fetch
                    // may replace them later.
                    vh.ivFaces.setVisibility(View.GONE);
                    GlideUtils.loadWithOptions(context,
                            R.drawable.ic_message_pic, vh.imgAlert,
                            new RequestOptions().centerCrop().dontAnimate(), null);
                    GlideUtils.loadWithOptions(context,
                            R.drawable.ic_message_pic, vh.ivFaces,
                            new RequestOptions().centerCrop().dontAnimate().dontTransform(), null);
                    loadAlertImageFromServer(alert, vh.imgAlert, vh.ivFaces);
                }
            } else {
                vh.ivFaces.setVisibility(View.GONE);
                vh.txtAlertType.setVisibility(View.VISIBLE);
                vh.imgAlertType.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(imgPath) && new File(imgPath).exists()) {
                    GlideUtils.loadWithOptions(context, imgPath, vh.imgAlert,
                            new RequestOptions().centerCrop().dontAnimate().placeholder(R.drawable.ic_message_pic), null);
                } else {
                    GlideUtils.loadWithOptions(context,
                            R.drawable.ic_message_pic, vh.imgAlert,
                            new RequestOptions().centerCrop().dontAnimate(), null);
                    // Passes no face view, so a non-local alert only ever updates its main
                    // preview.
                    loadAlertImageFromServer(alert, vh.imgAlert, null);
                }
            }
        } else {
            // Face-type alerts without a loaded image show a default face icon and hide the type
            // label and icon.
            if (alert.isFaceType()){
                GlideUtils.loadWithPlaceholderOnly(context, R.drawable.ic_message_pic,
                        vh.imgAlert, R.drawable.ic_message_pic);
                GlideUtils.loadWithPlaceholderOnly(context, R.drawable.icon_face_default,
                        vh.ivFaceDefault, R.drawable.ic_message_pic);
                vh.ivFaceDefault.setVisibility(View.VISIBLE);
                vh.ivFaces.setVisibility(View.GONE);
                vh.txtAlertType.setVisibility(View.GONE);
                vh.imgAlertType.setVisibility(View.GONE);
            }else {
                GlideUtils.loadWithPlaceholderOnly(context, R.drawable.ic_message_pic, vh.imgAlert, R.drawable.ic_message_pic);
                vh.ivFaces.setVisibility(View.GONE);
                vh.txtAlertType.setVisibility(View.VISIBLE);
                vh.imgAlertType.setVisibility(View.VISIBLE);
            }
        }
        // 判断是否已读
        if (!alert.isRead()) {
            vh.txtCameraName.setTextColor(AntsApplication.getAntsApplication().getResources().getColor(R.color.color_4286FE));
            vh.txtCameraName.setAlpha(1.0f);
        } else {
            vh.txtCameraName.setTextColor(AntsApplication.getAntsApplication().getResources().getColor(R.color.color_768299));
            vh.txtCameraName.setAlpha(0.5f);
        }

        //正在播放的消息
        if (playIndex == position) {
            vh.ivAlertImgBg.setVisibility(View.VISIBLE);
            if (alert.isFaceAlert() && alert.getCategory() != 1) {
                vh.ivPlayStatus.setVisibility(View.VISIBLE);
                // When planIsPic is true, the marker is made visible without loading anything, so
                // it keeps whatever drawable the view already had.
                if (!planIsPic) {
                    GlideUtils.loadResourceWithListener(context, R.drawable.gif_alert_play_status, new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false lets Glide handle the failure its usual way.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // The GIF is set and started by hand; returning true tells Glide the
                            // resource was handled, so Glide does not deliver it to the target
                            // itself.
                            if (context != null) {
                                if (resource != null && resource instanceof GifDrawable) {
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            vh.ivPlayStatus.setImageDrawable(resource);
                                            ((GifDrawable) resource).start();
                                        }
                                    });
                                }
                            }
                            return true;
                        }
                    });
                }
            }else {
                vh.ivPlayStatus.setVisibility(View.GONE);
                // Stops a running GIF so a hidden marker does not keep animating.
                if (vh.ivPlayStatus.getDrawable() != null && vh.ivPlayStatus.getDrawable() instanceof GifDrawable) {
                    ((GifDrawable) vh.ivPlayStatus.getDrawable()).stop();
                }
            }
        } else {
            vh.ivAlertImgBg.setVisibility(View.GONE);
            vh.ivPlayStatus.setVisibility(View.GONE);
            if (vh.ivPlayStatus.getDrawable() != null && vh.ivPlayStatus.getDrawable() instanceof GifDrawable) {
                ((GifDrawable) vh.ivPlayStatus.getDrawable()).stop();
            }
        }
    }

    /**
     * Needs the alert's wifiInfo pair, first a preview URL and second a fallback URL, and does
     * nothing without it. A recording alert is first refreshed from the server, and the refreshed
     * details drive the download. Any other alert downloads straight from its own pair. On
     * success, faceImg, when given, gets the face thumbnail and is shown.
     */
    public void loadAlertImageFromServer(Alert item, RoundImageView2 alertImg, ImageView faceImg) {
        Pair<String, String> wifiInfo = item.getWifiInfo();
        if (wifiInfo == null) {
            return;
        }

        if (item.isRecording()) {
            Log.d("AlertViewHolder", " update alert: + " + item.getAlertId());
            // Results are observed on the main thread so handleAlert can touch views directly.
            AlertRepo.Companion.updateAlertFromServer(item)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver() {
                        @Override
                        public void onNext(Object t) {
                            handleAlert((Alert) t);
                        }

                        public void handleAlert(Alert alertDetail) {
                            // Drops the result if the refresh returned nothing, the context is
                            // gone, or the row now shows a different alert.
                            if (alertDetail == null || context == null || isRebound(alertImg, item)) {
                                return;
                            }
                            Pair<String, String> wifiInfo = alertDetail.getWifiInfo();
                            if (wifiInfo != null) {
                                String astPreviewUrl = wifiInfo.first;
                                String defaultPreviewUrl = wifiInfo.second;
                                // The local target path comes from the original item, while the
                                // URLs and the alert passed to the downloader come from the
                                // refreshed details.
                                String imagePath = item.getImagePath(context);
                                new ImageDownloader(item.getCacheDir()).loadImageOrFallback(context, astPreviewUrl, defaultPreviewUrl, imagePath, alertImg, alertDetail, new ImageDownloader.ImageCallback() {
                                    @Override
                                    public void onSuccess() {
                                        // Checked again because the download also finishes later,
                                        // by which time the row may have been rebound.
                                        if (faceImg != null && context != null && !isRebound(alertImg, item)) {
                                            // Mirrors the bind logic: local-ready alerts use the
                                            // "_all.png" file, others the server image URL.
                                            if (item.getStatus() == Alert.AlertStatus.getLocalReadyStatus()) {
                                                GlideUtils.loadWithOptions(context, imagePath.replace(".png", "_all.png"), faceImg,
                                                        new RequestOptions(), null);
                                            } else {
                                                String faceImgPath = item.getServerImageUrl(context);
                                                GlideUtils.loadWithOptions(context, faceImgPath, faceImg,
                                                        new RequestOptions(), null);
                                            }
                                            faceImg.setVisibility(View.VISIBLE);
                                        }
                                    }

                                    @Override
                                    public void onFailure() {

                                    }
                                });

                            }
                        }
                    });
        } else {
            // Uses the alert's own URLs with no server refresh first.
            String astPreviewUrl = wifiInfo.first;
            String defaultPreviewUrl = wifiInfo.second;
            String imagePath = item.getImagePath(context);
            new ImageDownloader(item.getCacheDir()).loadImageOrFallback(context, astPreviewUrl, defaultPreviewUrl, imagePath, alertImg, item, new ImageDownloader.ImageCallback() {
                @Override
                public void onSuccess() {
                    if (faceImg != null && context != null) {
                        if (item.getStatus() == Alert.AlertStatus.getLocalReadyStatus()) {
                            GlideUtils.loadWithOptions(context, imagePath.replace(".png", "_all.png"), faceImg,
                                    new RequestOptions(), null);
                        } else {
                            String faceImgPath = item.getServerImageUrl(context);
                            GlideUtils.loadWithOptions(context, faceImgPath, faceImg,
                                    new RequestOptions(), null);
                        }
                        faceImg.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    /**
     * Compares by identity: true only when the view carries a tag that is a different object; an
     * untagged view counts as not rebound.
     */
    private boolean isRebound(View view, Alert item) {
        Object tag = view.getTag(R.id.messageItemAlertImg);
        return tag != null && tag != item;
    }

    /**
     * Like setPlayIndex, this refreshes nothing on its own.
     */
    public void setPlanIsPic(boolean planIsPic) {
        this.planIsPic = planIsPic;
    }

    /**
     * Finds each alert row's child views once so that binds do not search the layout again.
     */
    public class CameraAlertHolder extends AntsViewHolder {
        public ImageView ivAlertImgBg = null;
        public ImageView ivPlayStatus = null;

        public RoundImageView2 imgAlert = null;
        public TextView txtCameraName = null;
        public ImageView imgAlertType = null;
        public TextView txtAlertType = null;
        public TextView txtAlertTime = null;
        public ImageView ivFaces = null;
        public ImageView ivFaceDefault=null;

        public CameraAlertHolder(View itemView) {
            super(itemView);
            ivAlertImgBg = itemView.findViewById(R.id.ivAlertImgBg);
            ivPlayStatus = itemView.findViewById(R.id.ivPlayStatus);
            // The main preview uses the same id that bindAlert uses as the tag key for the bound
            // alert.
            imgAlert = itemView.findViewById(R.id.messageItemAlertImg);
            txtCameraName = (TextView) itemView.findViewById(R.id.messageNickname);
            imgAlertType = (ImageView) itemView.findViewById(R.id.messageTypeAlertImg);
            txtAlertType = (TextView) itemView.findViewById(R.id.messageItemSmg);
            txtAlertTime = (TextView) itemView.findViewById(R.id.messageItemTime);
            ivFaces = itemView.findViewById(R.id.ivFaces);
            ivFaceDefault=itemView.findViewById(R.id.ivFaceDefault);
        }
    }
}
