/*
 * Downloads a firmware package, checks it against a checksum from the update service and unlocks
 * the next step once they match. checkUpdateInfo asks the service for a download URL and checksum.
 * If the file path stored in ConfigStore already has that checksum, it skips the download;
 * otherwise it calls downloadPackage, which writes the response to a cache file, verifies it and
 * stores the path. showDownloadFailed, the retry button and the downloadFinished flag link the
 * failure path to the back and navigation handlers, which leave at once only after a failure and
 * otherwise ask for confirmation.
 */
package com.dorvania.yicamera.activity.user;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.region.ConfigStore;
import com.dorvania.yicamera.bean.DeviceUpdateInfo;
import com.dorvania.yicamera.http.api.HttpClientFactory;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.dorvania.yicamera.util.FileHashUtil;
import com.dorvania.yicamera.util.PackageUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.syvolin.base.ui.DialogClickListener;
import com.syvolin.base.ui.DialogView;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.log.AntsLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cz.msebera.android.httpclient.Header;

public class UserBrushDownloadActivity extends SimpleBarRootActivity {

    private Button nextButton;
    private Button retryButton;
    private ImageView animImage;
    private AnimationDrawable animDrawable;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView tipsText;
    private ImageView picImage;

    /**
     * Set true by showDownloadFailed and false on retry or after a verified download; while it is
     * false, back and the navigation icon show the exit dialog instead of leaving.
     */
    private boolean downloadFinished = false;

    private void goToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity and removes the screens
        // above it, and finish closes this one as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    private void showExitDialog() {
        getHelper().showConfirmDialog(R.string.user_brush_update_cancel,
                new DialogClickListener() {
                    @Override
                    public void onDialogLeftBtnClick(final DialogView dialog) {
                        // Do nothing.
                    }

                    @Override
                    public void onDialogRightBtnClick(DialogView dialog) {
                        goToMainActivity();
                    }
                }
        );
    }

    private void checkUpdateInfo() {
        HttpClientFactory.getClient(false).checkDeviceUpdate(null, null, null, PackageUtil.getVersionName(this), "micn", "000000000000000", "old", new ResultCallback<DeviceUpdateInfo>() {
            @Override
            public void onResult(int returnCode, Bundle bundle) {
                showDownloadFailed();
                getHelper().showMessage(R.string.user_brush_acquire_file_path_fail);
            }
            @Override
            public void onResult(int returnCode, DeviceUpdateInfo data) {
                // Only return code 20000 with non-null data counts as success; anything else shows
                // the failure message and state.
                if ((20000 == returnCode) && (null != data)) {
                    String downloadUrl = data.downloadPath;
                    // The release note field is read as the expected checksum and compared as an
                    // exact string with the result of FileHashUtil.getFileMd5.
                    String md5 = data.releaseNote;
                    AntsLog.d("UserBrushDownloadActivity", "downloadUrl=" + downloadUrl);
                    if (!TextUtils.isEmpty(downloadUrl) && !TextUtils.isEmpty(md5)) {
                        boolean download = true;
                        String origUpFile = ConfigStore.getFirmwareUpdatePath();
                        if (!TextUtils.isEmpty(origUpFile)) {
                            File origUpFileObj = new File(origUpFile);
                            if (origUpFileObj.exists()) {
                                String origUpFileMD5 = FileHashUtil.getFileMd5(origUpFileObj);
                                // A saved file with a matching checksum is reused, and the screen
                                // jumps straight to the finished state without downloading.
                                if (origUpFileMD5.equals(md5)) {
                                    download = false;
                                }
                            }
                        }
                        if (download) {
                            // downloadUrl acts as a prefix; downloadPackage appends restore.zip to
                            // it.
                            downloadPackage(downloadUrl, "restore.zip", md5);
                        } else {
                            progressBar.setProgress(100);
                            progressText.setText("100%");
                            stopLoadingAnimation();
                            nextButton.setEnabled(true);
                            tipsText.setText(R.string.user_brush_download_loaded);
                        }
                    } else {
                        getHelper().showMessage(R.string.user_brush_acquire_file_path_fail);
                        showDownloadFailed();
                    }
                } else {
                    getHelper().showMessage(R.string.user_brush_acquire_file_path_fail);
                    showDownloadFailed();
                }
            }
        });
    }

    private void startLoadingAnimation() {
        animImage.setScaleX(1.0f);
        animImage.setScaleY(1.0f);
        animImage.requestFocus();

        if (null == animDrawable) {
            // The drawable is taken from the image view on first use and reused on later starts.
            animDrawable = (AnimationDrawable) animImage.getDrawable();
        }
        animDrawable.start();
    }

    private void stopLoadingAnimation() {
        if ((null != animDrawable) && (animDrawable.isRunning())) {
            animDrawable.stop();
        }
    }

    private void showDownloadFailed() {
        downloadFinished = true;
        retryButton.setEnabled(true);
        // Switches to the failure picture; the retry handler puts the normal picture back.
        picImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_user_brush_download_fail));
        tipsText.setText(R.string.user_brush_download_fail);
        stopLoadingAnimation();
    }

    public File getDownloadFile(String subDirectory, String filename) {
        File downloadFile;
        try {
            String pathStr = getDownloadDirPath(subDirectory, filename);
            downloadFile = new File(pathStr);
        } catch (Exception e1) {
            e1.printStackTrace();
            // Returning null makes downloadPackage return without showing any failure state.
            return null;
        }
        return downloadFile;
    }

    public void downloadPackage(String url, String fileName, final String md5) {
        File apkFile = getDownloadFile("update", fileName);
        if (apkFile == null) {
            return;
        }
        final String filePath = apkFile.getAbsolutePath();
        AntsLog.d("UserBrushDownloadActivity", "downloadUpdatePkg filePath=" + filePath);
        if (apkFile.exists()) {
            AntsLog.d("UserBrushDownloadActivity", "file exists will delete");
            // Any old file at the same path is deleted before the new download is written.
            apkFile.delete();
        }
        url += fileName;
        AntsLog.d("UserBrushDownloadActivity", "downloadUpdatePkg start download picture, url:" + url);
        AsyncHttpClient c = new AsyncHttpClient();
        // With URL encoding off, the concatenated URL is sent exactly as built.
        c.setURLEncodingEnabled(false);
        // The handler accepts only responses typed application/zip; any other content type is
        // reported through onFailure.
        c.get(url, new BinaryHttpResponseHandler(new String[]{"application/zip"}) {
            @Override
            public void onStart() {
                super.onStart();
                progressBar.setProgress(0);
                startLoadingAnimation();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] payload) {
                AntsLog.d("UserBrushDownloadActivity", "downloadUpdatePkg onSuccess");
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(filePath);
                    // The whole body arrives in memory as payload and is written in a single call.
                    fos.write(payload);
                    AntsLog.d("UserBrushDownloadActivity", "Finish download downloadUpdatePkg path:" + filePath);
                } catch (Exception e) {
                    e.printStackTrace();
                    showDownloadFailed();
                    return;
                } finally {
                    // the checksum is only verified when the file could be opened
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                        String md5Dest = FileHashUtil.getFileMd5(new File(filePath));
                        AntsLog.d("UserBrushDownloadActivity", "md5=" + md5Dest);
                        // On a match the path is saved in ConfigStore, which checkUpdateInfo reads
                        // on a later run to skip a matching download.
                        if (md5.equals(md5Dest)) {
                            stopLoadingAnimation();
                            nextButton.setEnabled(true);
                            tipsText.setText(R.string.user_brush_download_loaded);
                            ConfigStore.saveFirmwareUpdatePath(filePath);
                            downloadFinished = false;
                        } else {
                            getHelper().showMessage(R.string.user_brush_download_md5_fail);
                            showDownloadFailed();
                        }
                    }
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // A zero or unknown total size skips the update, which also avoids dividing by
                // zero.
                if (totalSize <= 0) {
                    return;
                }
                // Multiplying in long before dividing keeps the percentage exact; for example 512
                // of 2048 bytes gives 51200 / 2048 = 25.
                int count = (int) ((bytesWritten * 100L) / totalSize);
                progressBar.setProgress(count);
                progressText.setText(count + "%");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                showDownloadFailed();
            }
        });
    }

    public String getDownloadDirPath(String subDirectory, String filename) {
        String cachePath;
        // Uses the external cache when storage is mounted or not removable and the directory
        // exists; otherwise it uses the internal cache.
        if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) && getExternalCacheDir() != null) {
            cachePath = getExternalCacheDir().getAbsolutePath();
        } else {
            cachePath = getCacheDir().getAbsolutePath();
        }
        if (TextUtils.isEmpty(subDirectory) && TextUtils.isEmpty(filename)) {
            return cachePath;
        }
        // Builds a flat file name, not a subdirectory: update and restore.zip give
        // cachePath/update_restore.zip. If only one part is empty they are still joined, so an
        // empty filename gives update_.
        return cachePath + "/" + subDirectory + "_" + filename;
    }

    @Override
    public void onBackPressed() {
        if (downloadFinished) {
            super.onBackPressed();
        } else {
            showExitDialog();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnNext:
                Intent intent = new Intent(this, UserBrushStartHotspotActivity.class);
                startActivity(intent);
                break;
            case R.id.btnRetry:
                // Puts the screen back into the loading state before querying again, so a second
                // failure can show its state afresh.
                downloadFinished = false;
                retryButton.setEnabled(false);

                startLoadingAnimation();
                progressBar.setProgress(0);
                progressText.setText("0%");
                tipsText.setText(R.string.user_brush_download_loading);
                picImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_user_brush_download));

                checkUpdateInfo();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_brush_download);
        setTitle(R.string.user_brush);
        hideBaseLine(true);
        setBackground(R.color.white);

        nextButton = (Button) findView(R.id.btnNext);
        retryButton = (Button) findView(R.id.btnRetry);
        animImage = (ImageView) findView(R.id.ivAnimDownload);
        progressBar = (ProgressBar) findView(R.id.pbDownload);
        progressText = (TextView) findView(R.id.tvProgress);
        tipsText = (TextView) findView(R.id.tvDownloadTips);
        picImage = (ImageView) findView(R.id.ivPic);

        nextButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);

        nextButton.setEnabled(false); // Enabled after download finished.
        retryButton.setEnabled(false);
        // The query runs once at creation; any later attempt comes only from the retry button.
        checkUpdateInfo();
    }

    @Override
    public void onNavigationIconClick(View view) {
        if (downloadFinished) {
            super.onNavigationIconClick(view);
        } else {
            showExitDialog();
        }
    }
}
