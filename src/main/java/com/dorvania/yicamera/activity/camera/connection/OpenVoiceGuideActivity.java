/*
 * Voice-control guide step, reusing the shared guide layout with voice texts. Either button starts
 * ActivateCloudGuideActivity with a new intent that carries the voice choice, the AI choice
 * received from the previous step, and the uid. Unlike the AI guide, this screen stays on the back
 * stack and keeps its navigation icon, which acts as back.
 */
package com.dorvania.yicamera.activity.camera.connection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;

public class OpenVoiceGuideActivity extends SimpleBarRootActivity implements View.OnClickListener {
    private View openButton, closeButton;
    private View navigationIcon;
    private ImageView hintImage;
    private TextView titleText;
    private TextView subTitleText;

    private boolean aiOpen;
    private boolean voiceControlOpen = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_open:
            case R.id.btn_close:
                // True only for the open button; close sends false.
                voiceControlOpen = v.getId() == R.id.btn_open;
                // A new intent carries only these three extras; other extras of the received
                // intent are not forwarded.
                Intent intent = new Intent(this, ActivateCloudGuideActivity.class);
                intent.putExtra("isVoiceControlOpen", voiceControlOpen);
                intent.putExtra("isAiopen", aiOpen);
                intent.putExtra("uid", getIntent().getStringExtra("uid"));
                startActivity(intent);
                break;
            case R.id.ivNavigation:
                // The navigation icon acts like the system back key, which this screen does not
                // block.
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_ai_guide);
        openButton = findView(R.id.btn_open);
        closeButton = findView(R.id.btn_close);
        navigationIcon = findView(R.id.ivNavigation);
        hintImage = (ImageView) findView(R.id.iv_hint);
        titleText = (TextView) findView(R.id.tv_title);
        subTitleText = (TextView) findView(R.id.tv_sub_title);
        findView(R.id.baseLine).setVisibility(View.GONE);
        hintImage.setImageResource(R.drawable.ic_voice_control_hint);
        titleText.setText(R.string.bind_guide_voice_title);
        subTitleText.setText(R.string.bind_guide_voice_subtitle);
        navigationIcon.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        openButton.setOnClickListener(this);

        Intent intent = getIntent();
        // The value is read once here and passed on unchanged when either button is tapped; it
        // defaults to false when the extra is missing.
        aiOpen = intent.getBooleanExtra("isAiopen", false);
    }
}
