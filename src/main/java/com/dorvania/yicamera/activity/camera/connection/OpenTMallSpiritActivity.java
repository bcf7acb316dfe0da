/*
 * Setup step shown before the AI guide: the finish button forwards the received intent, with all
 * its extras, to OpenAiGuideActivity.
 */
package com.dorvania.yicamera.activity.camera.connection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;

public class OpenTMallSpiritActivity extends SimpleBarRootActivity {
    /**
     * This overrides the base class's click handler, which is why onCreate can pass this as the
     * listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnFinish:
                Intent intent = getIntent();
                intent.setClass(this, OpenAiGuideActivity.class);
                // This screen is not finished, so back from the AI guide returns here.
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_tmall_spirit);
        hideBaseLine(true);
        findView(R.id.btnFinish).setOnClickListener(this);
    }
}
