/*
 * Base activity that hides the window title and drives a custom title bar from the layout: it sets
 * the title text, darkens the bar and shows a back arrow that finishes the activity. Views are
 * looked up by id, so these helpers work only after a layout containing tvTitle, titleBar and
 * ivLeft is set.
 */
package com.dorvania.base;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.BaseActivity;

public class BaseTitleBarActivity extends BaseActivity implements IGetHelper {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content is added, so subclasses set their
        // layout only after calling this onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getString(titleId));
    }

    public void setTitle(String title) {
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(title);
    }

    public void setDarkTitleBar() {
        findViewById(R.id.titleBar).setBackgroundResource(R.color.title_dark_bg);
    }

    public void setUpLeftBackButton() {
        View ivLeft = findViewById(R.id.ivLeft);
        ivLeft.setVisibility(View.VISIBLE);
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
