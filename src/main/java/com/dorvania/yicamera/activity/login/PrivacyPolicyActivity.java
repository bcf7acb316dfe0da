/*
 * Shows the privacy policy text, read from a fixed asset file, in the shared agreement layout
 * under the privacy policy title.
 */
package com.dorvania.yicamera.activity.login;

import android.os.Bundle;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;

import java.io.IOException;
import java.io.InputStream;

public class PrivacyPolicyActivity extends SimpleBarRootActivity {

    private TextView agreementView;
    private String policyFileName = "policy_chn.txt";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        setTitle(R.string.privacy_policy);
        setBaseLineTitleBarColor(getResources().getColor(R.color.windowBackground));
        agreementView = (TextView) findViewById(R.id.agreementTV);
        InputStream is = null;
        try {
            is = getAssets().open(policyFileName);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            String text = new String(buffer);
            agreementView.setText(text);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block also closes the stream when open succeeded but the read threw.
            try {
                if (is != null)
                    is.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }
}
