/*
 * Shows the camera-reset instructions with a looping camera animation, then sends the user on. The
 * reset-done button goes to Wi-Fi setup or connection-type choice, depending on the intent and
 * region; the no-voice link goes to the reset help screen.
 */
package com.dorvania.yicamera.activity.cameraConnection;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.config.YiConfig;

public class WaitConnectionActivity extends CameraConnectionRootActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait_connection);
        setTitle(R.string.connection_reset_camera);

        TextView tvResetHint = (TextView) findView(R.id.tvResetHint);
        // The string resource holds HTML markup, which is rendered as styled text.
        tvResetHint.setText(Html.fromHtml(tvResetHint.getText().toString()));

        TextView tvNoVoice = (TextView) findView(R.id.tvNOVoice);
        // Adds the underline flag and keeps the existing paint flags, so the link looks clickable.
        tvNoVoice.getPaint().setFlags(tvNoVoice.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvNoVoice.setOnClickListener(this);
        findViewById(R.id.btnResetSucess).setOnClickListener(this);

        final ImageView ivCameraAnim = (ImageView) findView(R.id.ivCameraAnim);
        // Started in a posted runnable because the frame animation may not run if started in
        // onCreate, before the view is attached.
        ivCameraAnim.post(new Runnable() {
            @Override
            public void run() {
                AnimationDrawable anim = (AnimationDrawable) ivCameraAnim.getDrawable();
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
                Intent intent;
                // An intent that arrived with isBarcode is reused with all its extras and only
                // sent to the Wi-Fi setup screen. Otherwise China builds choose the connection
                // type, and other builds go to Wi-Fi setup with isBarcode set.
                if(getIntent().hasExtra("isBarcode")){
                    intent = getIntent();
                    intent.setClass(this, ConfigWifiActivity.class);
                }else if(YiConfig.isChina){
                    intent = new Intent(this, ChooseConnectionTypeActivity.class);
                }else{
                    intent = new Intent(this, ConfigWifiActivity.class);
                    intent.putExtra("isBarcode", true);
                }
                startActivity(intent);
                finish();
                break;
            // Both choices finish this screen, so Back skips it.
            case R.id.tvNOVoice:
                toActivity(ResetCameraActivity.class);
                finish();
                break;
        }
    }
}
