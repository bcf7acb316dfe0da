/*
 * Shows a guide screen with a next button and an underlined reset link. onClick sends the next
 * button to the hotspot-connect screen and the link to the how-to-reset screen, each started as a
 * new activity on top of this one, which stays in the back stack.
 */
package com.dorvania.yicamera.activity.user;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;

//开启热点引导页
public class UserBrushStartHotspotActivity extends SimpleBarRootActivity {

    private TextView howResetText;
    private TextView noteText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_brush_start_hotspot);
        setTitle(R.string.user_brush_start_hotspot_title);
        hideBaseLine(true);
        setBackground(R.color.white);
        findView(R.id.btnNext).setOnClickListener(this);
        howResetText = (TextView)findView(R.id.tvHowReset);
        noteText = (TextView)findView(R.id.tvNote);
        howResetText.setOnClickListener(this);
        // setFlags replaces the whole flag set of the text's paint with just the underline flag,
        // which is what draws the reset link underlined.
        howResetText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        noteText.setText(Html.fromHtml(String.format(getString(R.string.user_brush_start_hotspot_note))));
    }

    @Override
    public void onClick(View v) {
        // Stays null for any id other than the two handled, so the check below starts nothing for
        // them.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.btnNext:
                intent = new Intent(this, UserBrushConnectHotspotActivity.class);
                break;
            case R.id.tvHowReset:
                intent = new Intent(this, UserBrushHowResetActivity.class);
                break;
            default:
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }
}
