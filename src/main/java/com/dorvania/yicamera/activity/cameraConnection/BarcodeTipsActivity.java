/*
 * Shows a tip screen with a looping scan animation. Its OK button forwards the very intent that
 * opened this screen, with all its extras, to GenerateAndScanBarcodeActivity and then finishes, so
 * back navigation skips this tip.
 */
package com.dorvania.yicamera.activity.cameraConnection;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dorvania.yicamera.R;

public class BarcodeTipsActivity extends CameraConnectionRootActivity {
    private static final String TAG = BarcodeTipsActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_tips);
        setTitle(R.string.use_barcode_tip_title);
        findView(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getIntent();
                // Only the target class changes, so the extras the caller put, such as the
                // bindkey, name and Wi-Fi values from ConfigWifiActivity, travel on unchanged.
                intent.setClass(BarcodeTipsActivity.this, GenerateAndScanBarcodeActivity.class);
                startActivity(intent);
                finish();
            }
        });

        final ImageView ivScanAnim = (ImageView) findView(R.id.ivScanAnim);
        // Posting defers start() until the view is attached to the window; an AnimationDrawable
        // started directly in onCreate may not animate.
        ivScanAnim.post(new Runnable() {
            @Override
            public void run() {
                // The cast assumes the layout gives this ImageView an animation-list drawable; any
                // other drawable throws ClassCastException.
                AnimationDrawable anim = (AnimationDrawable) ivScanAnim.getDrawable();
                if (!anim.isRunning()) {
                    anim.start();
                }
            }
        });
    }
}
