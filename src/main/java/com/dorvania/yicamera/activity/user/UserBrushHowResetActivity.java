/*
 * Shows a note on a white screen without the title baseline, and opens the hotspot connection
 * screen when Next is pressed.
 */
package com.dorvania.yicamera.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;

public class UserBrushHowResetActivity extends SimpleBarRootActivity {
    TextView noteView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_brush_how_reset);
        setTitle(R.string.user_brush_start_hotspot_title);
        hideBaseLine(true);
        setBackground(R.color.white);
        // The activity itself is the click listener, so taps on Next arrive in onClick below.
        findView(R.id.btnNext).setOnClickListener(this);
        noteView = (TextView)findView(R.id.tvNote);
        noteView.setText(getString(R.string.user_brush_how_reset_note));
    }

    @Override
    public void onClick(View v) {
        // Only the Next button is registered, so any other id falls through with no action.
        switch (v.getId()) {
            case R.id.btnNext:
                startActivity(new Intent(this, UserBrushConnectHotspotActivity.class));
                break;
        }
    }
}
