/*
 * Displays up to three optional lines of text passed in the launching Intent under the TEXT1,
 * TEXT2 and TEXT3 keys, with the title bar hidden, and closes when the return button is tapped.
 */
package com.dorvania.yicamera.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;

public class ShowResultActivity extends SimpleBarRootActivity {

    public static final String TEXT1 = "text1";
    public static final String TEXT2 = "text2";
    public static final String TEXT3 = "text3";

    private TextView tv1, tv2, tv3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideTitleBar(true);
        setContentView(R.layout.activity_show_result);

        Intent intent = getIntent();
        String text1 = intent.getStringExtra(TEXT1);
        String text2 = intent.getStringExtra(TEXT2);
        String text3 = intent.getStringExtra(TEXT3);

        tv1 = (TextView) findViewById(R.id.text1);
        tv2 = (TextView) findViewById(R.id.text2);
        tv3 = (TextView) findViewById(R.id.text3);

        // Each view is filled and made visible only when its extra is present. An absent extra
        // leaves the view with whatever visibility the layout gives it, and an empty string still
        // shows an empty view.
        if (text1 != null) {
            tv1.setText(text1);
            tv1.setVisibility(View.VISIBLE);
        }
        if (text2 != null) {
            tv2.setText(text2);
            tv2.setVisibility(View.VISIBLE);
        }
        if (text3 != null) {
            tv3.setText(text3);
            tv3.setVisibility(View.VISIBLE);
        }
        findView(R.id.btnReturn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
