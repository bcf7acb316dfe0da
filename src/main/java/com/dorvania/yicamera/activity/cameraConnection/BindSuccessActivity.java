/*
 * Final confirmation after binding: it reuses the barcode connection layout, plays the
 * bind-success voice clip, replaces the hint text and image, and shows a Next button that only
 * closes this screen.
 */
package com.dorvania.yicamera.activity.cameraConnection;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.yicamera.R;

public class BindSuccessActivity extends CameraConnectionRootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_for_barcode);
        // Uses the shared SoundPool built in super.onCreate; SoundPool.load is asynchronous, so on
        // a fresh pool the clip may not be ready yet and play stays silent.
        playSound(R.raw.voice_bind_success);
        setTitle(R.string.bind_success);
        TextView tvBindHint = (TextView) findView(R.id.tvBindHint);
        tvBindHint.setText(R.string.welcome_using);

        Button next = (Button) findView(R.id.next);
        next.setVisibility(View.VISIBLE);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only finishes; unlike the base class exit dialog, this does not release the
                // shared sounds.
                finish();
            }
        });

        final ImageView ivBind = (ImageView) findView(R.id.ivBind);
        ivBind.setImageResource(R.drawable.img_camera_front_blue);
    }
}
