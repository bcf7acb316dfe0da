/*
 * AI-alert guide step, reusing the shared guide layout with AI texts and images. Either button
 * forwards the incoming intent to ActivateCloudGuideActivity with "isAiopen" set to whether open
 * was tapped, then finishes this screen.
 */
package com.dorvania.yicamera.activity.camera.connection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;

public class OpenAiGuideActivity extends SimpleBarRootActivity implements View.OnClickListener {
    private View openButton, closeButton;
    private ImageView hintImage;
    private TextView titleText;
    private TextView subTitleText;

    private boolean aiOpen = false;

    /**
     * The empty body swallows the back key, so the user must pick one of the two buttons.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_open:
            case R.id.btn_close:
                // True only for the open button; close sends false.
                aiOpen = v.getId() == R.id.btn_open;
                // Retargeting the received intent keeps every earlier extra, such as "uid", which
                // ActivateCloudGuideActivity reads.
                Intent intent = getIntent();
                intent.setClass(this, ActivateCloudGuideActivity.class);
                intent.putExtra("isAiopen", aiOpen);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_ai_guide);
        hideNavigationIcon(true);
        openButton = findView(R.id.btn_open);
        closeButton = findView(R.id.btn_close);
        findView(R.id.baseLine).setVisibility(View.GONE);
        hintImage = (ImageView) findView(R.id.iv_hint);
        titleText = (TextView) findView(R.id.tv_title);
        subTitleText = (TextView) findView(R.id.tv_sub_title);
        hintImage.setImageResource(R.drawable.ic_surveillance_hint);
        titleText.setText(R.string.bind_guide_ai_title);
        subTitleText.setText(R.string.bind_guide_ai_subtitle);
        closeButton.setOnClickListener(this);
        openButton.setOnClickListener(this);
    }
}
