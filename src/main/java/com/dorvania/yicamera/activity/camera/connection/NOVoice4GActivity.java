/*
 * Shows a static help screen whose only action is an underlined link that saves a bundled QR code
 * image. Tapping it runs downloadQrcode, which creates the user media folder if needed, writes the
 * drawable as JPEG under the fixed name qrcode.jpg, asks the media scanner to index it and reports
 * the outcome in a toast.
 */
package com.dorvania.yicamera.activity.camera.connection;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.util.AlbumUtil;
import com.dorvania.yicamera.util.BitmapUtil;
import com.dorvania.yicamera.util.FileUtils2;

import java.io.File;

public class NOVoice4GActivity extends SimpleBarRootActivity implements View.OnClickListener{

    private TextView mDownloadQrcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the connection theme is in place when the window and
        // title bar are built.
        setTheme(R.style.CameraConnectionTheme);
        super.onCreate(savedInstanceState);
        setNavigationIcon(R.drawable.icon_back);
        // Keeps the display awake while this help screen is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        titleBar.setTitleTextColor(0xFF535353);
        setContentView(R.layout.activity_no_voice_4g);

        setTitle(R.string.hear_network_connect_fail);
        setTitleBarBackground(R.color.white);
        hideBaseLine(true);

        mDownloadQrcode = findViewById(R.id.download_qrcode);
        mDownloadQrcode.setOnClickListener(this);

        mDownloadQrcode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_qrcode:
                downloadQrcode();
                break;
        }
    }

    private void downloadQrcode() {
        String dir = FileUtils2.getUserMediaDir() + "/";
        File file = new File(dir);
        // Creates the whole folder chain on first use before the JPEG is written into it.
        if (!file.exists()) {
            file.mkdirs();
        }

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qrcode);
        String filePath = dir + "qrcode.jpg";
        // Only a successful save triggers the media scan, so the gallery can list the new image.
        if (BitmapUtil.saveBitmap(bitmap, filePath, Bitmap.CompressFormat.JPEG)) {
            AlbumUtil.getInstance().scanMediaFile(getApplicationContext(), filePath);
            getHelper().showToast(R.string.save_success);
        } else {
            getHelper().showToast(R.string.save_failed);
        }
    }
}
