/*
 * Shows an alert's image in an ImageView and saves the loaded bitmap as a JPEG at imagePath. load
 * first refreshes expired URLs through AlertManager, stores the refreshed info, then displays the
 * image URL with ImageLoadListener. A loaded bitmap is written to disk by a background
 * ImageDownTask. If the image fails, a frame from the alert video is loaded instead and saved the
 * same way by VideoCaptureListener. The shared AlertInfo.mDownImageType tracks the save: 0 not
 * saved, 1 saving, 2 saved, and failures reset it to 0 so a later load can try again.
 */
package com.dorvania.yicamera.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dorvania.yicamera.base.ActivityHelper;
import com.dorvania.yicamera.bean.AlertInfo;
import com.dorvania.yicamera.db.AlertDbManager;
import com.dorvania.yicamera.db.AlertManager;
import com.dorvania.yicamera.listener.SimpleCallback;
import com.dorvania.yicamera.util.SecurityHttpUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.syvolin.log.AntsLog;

import java.io.File;
import java.io.FileOutputStream;

public class AlertImageLoadTask {
    private final String TAG = "AlertImageLoadTask";

    /**
     * Completion handler for the video-frame fallback; it saves the frame exactly as
     * ImageLoadListener saves the image.
     */
    private final class VideoCaptureListener extends SimpleImageLoadingListener {

        AlertInfo info;
        String imagePath;

        public VideoCaptureListener(AlertInfo info, String imagePath) {
            this.info = info;
            this.imagePath = imagePath;
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            super.onLoadingComplete(imageUri, view, loadedImage);
            // The save starts only from state 0, so a save already running (1) or finished (2) is
            // not repeated; a null bitmap starts nothing.
            if (info.mDownImageType == 0 && loadedImage != null) {
                info.mDownImageType = 1;
                ImageDownTask imageDownTask = new ImageDownTask(info);
                imageDownTask.execute(imagePath, loadedImage);
            }
        }


    }

    /**
     * Expects execute(filePath, bitmap) in that order, since the parameters are cast back from
     * Object by position.
     */
    private final class ImageDownTask extends AsyncTask<Object, Void, Void> {

        private AlertInfo info;

        public ImageDownTask(AlertInfo info) {
            this.info = info;
        }

        @Override
        protected Void doInBackground(Object... params) {
            String filePath = (String) params[0];
            Bitmap loadedImage = (Bitmap) params[1];
            // With a null path nothing is written and mDownImageType stays at 1.
            if (filePath != null) {
                FileOutputStream fos = null;
                try {
                    File file = new File(filePath);
                    fos = new FileOutputStream(file);
                    // Quality 20 out of 100 keeps the saved file small at the cost of image
                    // quality.
                    loadedImage.compress(Bitmap.CompressFormat.JPEG, 20, fos);
                    fos.flush();
                    // The state becomes 2 only after compress and flush finish; any exception sets
                    // it back to 0 so the image can be saved on a later load.
                    info.mDownImageType = 2;
                } catch (Exception e) {
                    info.mDownImageType = 0;
                    e.printStackTrace();
                } finally {
                    // Closing is done in finally so the file stream is released whether or not
                    // writing succeeded.
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
            return null;
        }
    }

    private final class ImageLoadListener extends SimpleImageLoadingListener {
        /**
         * Prefix put before info.mVideoUrl to build the fallback URI passed to the ImageLoader in
         * onLoadingFailed.
         */
        String serverVideoScheme = "serverVideo://";
        private AlertInfo info;
        private String imagePath;
        private ImageLoader imageLoader;
        private DisplayImageOptions options;


        public ImageLoadListener(AlertInfo info, String imagePath, ImageLoader imageLoader, DisplayImageOptions options) {
            this.info = info;
            this.imagePath = imagePath;
            this.imageLoader = imageLoader;
            this.options = options;
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            super.onLoadingComplete(imageUri, view, loadedImage);
            if (info.mDownImageType == 0 && loadedImage != null) {
                info.mDownImageType = 1;
                ImageDownTask imageDownTask = new ImageDownTask(info);
                imageDownTask.execute(imagePath, loadedImage);
            }
        }

        /**
         * On failure the state is reset to 0, then the same view is loaded from the video URI; the
         * cast holds because load always passes an ImageView.
         */
        @Override
        public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {
            super.onLoadingFailed(imageUri, view, failReason);
            info.mDownImageType = 0;
            AntsLog.d(TAG, "ImageLoadListener onLoadingFailed");
            // fall back to a frame captured from the alert video
            imageLoader.displayImage(serverVideoScheme + info.mVideoUrl, (ImageView) view, options, new VideoCaptureListener(info, imagePath));
        }
    }

    public void load(AlertInfo info, ImageLoader imageLoader, ImageView alertImg, DisplayImageOptions options, ActivityHelper helper, String imagePath) {
        // For an expired alert the stored URL is shown at once without a listener, so nothing is
        // saved from it, while AlertManager fetches fresh URLs for the USER_NAME config value.
        if (info.isExpire()) {
            imageLoader.displayImage(info.mImageUrl, alertImg, options);
            AlertManager.getInstance().updateVideoUrl(helper.getConfig("USER_NAME"), info, new SimpleCallback<AlertInfo>() {
                @Override
                public void onSuccess(AlertInfo data) {
                    // A null result or onFailure leaves the first display as it is and saves
                    // nothing.
                    if (data != null) {
                        info.mImageUrl = data.mImageUrl;
                        info.mVideoUrl = data.mVideoUrl;
                        info.mImageOutTime = data.mImageOutTime;
                        info.mVideoOutTime = data.mVideoOutTime;
                        // The refreshed URLs and expiry times are stored before the reload, so
                        // later loads start from the new values.
                        AlertDbManager.getInstance().addAlertInfo(info);
                        String imgUrl;
                        // With a photoPassword the URL is passed through SecurityHttpUtil.wrapUrl
                        // together with that password; otherwise the plain URL is used.
                        if (!TextUtils.isEmpty(info.photoPassword)) {
                            imgUrl = SecurityHttpUtil.wrapUrl(info.mImageUrl, info.photoPassword);
                        } else {
                            imgUrl = info.mImageUrl;
                        }
                        imageLoader.displayImage(imgUrl, alertImg, options, new ImageLoadListener(info, imagePath, imageLoader, options));
                    }
                }

                @Override
                public void onFailure() {

                }

            });
        } else {
            // An alert that has not expired uses its stored URL directly, with the same password
            // handling as the refreshed path.
            String imgUrl;
            if (!TextUtils.isEmpty(info.photoPassword)) {
                imgUrl = SecurityHttpUtil.wrapUrl(info.mImageUrl, info.photoPassword);
            } else {
                imgUrl = info.mImageUrl;
            }
            imageLoader.displayImage(imgUrl, alertImg, options, new ImageLoadListener(info, imagePath, imageLoader, options));
        }
    }
}
