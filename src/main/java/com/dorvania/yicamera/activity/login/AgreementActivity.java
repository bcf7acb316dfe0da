/*
 * Shows one of two agreement texts from the app assets in a text view under a title bar. The
 * intent extra "serviceAgreement" chooses which text. The value "cloudServiceAgreement" switches
 * both the title and the asset file to the cloud service pair. Any other value, or a missing
 * extra, keeps the terms-of-use pair.
 */
package com.dorvania.yicamera.activity.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;

import java.io.IOException;
import java.io.InputStream;

public class AgreementActivity extends SimpleBarRootActivity {

    private TextView agreementView;
    private String agreementFileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        setBaseLineTitleBarColor(getResources().getColor(R.color.windowBackground));
        // TextUtils.isEmpty also covers null, so the equals call below never runs on a missing
        // extra.
        String agreementType = getIntent().getStringExtra("serviceAgreement");
        int titleId = R.string.terms_of_use;
        agreementFileName = "agreement_chn.txt";
        if (!TextUtils.isEmpty(agreementType) && agreementType.equals("cloudServiceAgreement")) {
            titleId = R.string.cloud_service_choose_service_agreement_title;
            agreementFileName = "cloud_chn.txt";
        }
        setTitle(titleId);
        agreementView = (TextView) findViewById(R.id.agreementTV);
        InputStream is = null;
        try {
            is = getAssets().open(agreementFileName);
            // The buffer is sized from available() and filled by a single read, then decoded with
            // the platform default charset.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            String text = new String(buffer);
            agreementView.setText(text);
        } catch (IOException e) {
            // A missing or unreadable asset is rethrown unchecked, so the screen fails instead of
            // showing an empty text.
            throw new RuntimeException(e);
        } finally {
            if (is != null)
                try {
                    is.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
        }
    }

}
