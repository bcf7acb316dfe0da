package com.dorvania.yicamera.activity.alexa;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.EchoInfo;
import com.syvolin.base.ui.SimpleBarRootActivity;

/**
 * The smart integrations page that the Me tab's llAlexaLink opens with the Echo info ("info") it
 * fetched: its Alexa row opens the info's app link.
 */
public class SmartIntegrationsActivity extends SimpleBarRootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_integrations);
        setTitle(R.string.user_smart_integrations);
        final EchoInfo info = (EchoInfo) getIntent().getSerializableExtra("info");
        findViewById(R.id.llAlexa).setOnClickListener(v -> {
            if (info != null) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.getAppUrl())));
            }
        });
    }
}
