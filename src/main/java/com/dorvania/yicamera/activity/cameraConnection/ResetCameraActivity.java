/*
 * Shows reset instructions with a looping animation. Once the user confirms the reset, it forwards
 * the incoming intent, with its extras, to WaitConnectionActivity.
 */
package com.dorvania.yicamera.activity.cameraConnection;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.yicamera.R;

/**
 *　重置摄像机
 */
public class ResetCameraActivity extends CameraConnectionRootActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_camera);

        setTitle(R.string.connection_reset_camera);

        TextView tvResetHint = (TextView)findView(R.id.tvResetHint);
        // Reparses the layout's text as HTML so markup in the string resource shows as styled text
        // rather than raw tags.
        tvResetHint.setText(Html.fromHtml(tvResetHint.getText().toString()));
        findViewById(R.id.btnResetSucess).setOnClickListener(this);

        final ImageView ivResetAnim = (ImageView)findView(R.id.ivResetAnim);
        // Started through post so the drawable runs once the view is attached.
        ivResetAnim.post(new Runnable() {
            @Override
            public void run() {
                AnimationDrawable anim = (AnimationDrawable)ivResetAnim.getDrawable();
                if (!anim.isRunning()) {
                    anim.start();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnResetSucess:
                // Reuses the received intent and changes only its target, so extras such as
                // isBarcode reach WaitConnectionActivity.
                Intent waitConnection = getIntent();
                waitConnection.setClass(ResetCameraActivity.this, WaitConnectionActivity.class);
                startActivity(waitConnection);
                finish();
                break;

            default:
                break;
        }
    }
}
