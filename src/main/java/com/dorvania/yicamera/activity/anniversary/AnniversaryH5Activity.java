/*
 * Bridges an H5 page to image saving: the page's JavaScript passes an image as a data URL, which
 * is decoded and written to storage only if read and write storage permissions are already
 * granted. On success a toast is shown, loading is dismissed and the media scanner is told about
 * the new file; without permissions it only dismisses loading and shows a message, without
 * requesting them.
 */
package com.dorvania.yicamera.activity.anniversary;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.permission.PermissionUtil;
import com.dorvania.yicamera.util.ImageSaver;
import com.syvolin.base.h5.H5Activity;
import com.syvolin.base.jsapi.JsBridgeApi;

import java.io.File;

public class AnniversaryH5Activity extends H5Activity {

    /**
     * Created during construction with this activity as its context.
     */
    private PermissionUtil permissionChecker = PermissionUtil.newInstance(this);
    private String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * getJsApi returns this single instance on every call.
     */
    private final JsBridge jsBridge = new JsBridge();

    @Override
    protected JsBridgeApi getJsApi() {
        return jsBridge;
    }

    public class JsBridge extends JsApi {
        @JavascriptInterface
        public void yi6thYearUserInfoImage(Object info) {
            if (!permissionChecker.hasPermissions(storagePermissions)) {
                dismissLoading("");
                // Methods annotated with JavascriptInterface run off the main thread, so the UI
                // message is posted to it.
                AnniversaryH5Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AnniversaryH5Activity.this.getHelper().showMessage(R.string.permission_set_storage);
                    }
                });
            } else {
                // The page must pass a String; null or empty input is skipped without any
                // feedback.
                String userInfo = (String) info;
                if (!TextUtils.isEmpty(userInfo)) {
                    // The image arrives as a data URL; the encoded payload follows the comma.
                    String[] baseStr = userInfo.split("\\,");
                    // For input like "data:image/png;base64,XYZ", index 1 is "XYZ"; input without
                    // a comma has no index 1.
                    Bitmap bitmap = ImageSaver.decode(baseStr[1]);
                    ImageSaver.save(bitmap, false, AnniversaryH5Activity.this, new ImageSaver.SaveCallback() {
                        @Override
                        public void onSaved(final String path) {
                            AnniversaryH5Activity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AnniversaryH5Activity.this.getHelper().showToast("图片保存成功");
                                    Uri uri = Uri.fromFile(new File(path));
                                    JsBridge.this.dismissLoading("");
                                    // Broadcasting the file Uri lets gallery apps find the saved
                                    // image.
                                    AnniversaryH5Activity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                                }
                            });
                        }
                    });
                }
            }
        }
    }
}
