/*
 * Walks the user through two tutorial pages for cabled camera pairing, swapping the texts and
 * image of one layout in place. The step field records which page is shown. The first next click
 * moves from page 0 to page 1, and the second opens CableNSDActivity and finishes this screen, so
 * back from discovery does not return here.
 */
package com.dorvania.yicamera.activity.cable;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.camera.connection.CameraConnectionRootActivity;

/**
 * 网关配对教程
 */
public class CableBindTutorialActivity extends CameraConnectionRootActivity {

    private TextView guideText;
    private TextView guideSubText;
    private ImageView guideImage;

    /**
     * 0 is the first page and 1 the second; no other value is ever set.
     */
    private int step = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cable_bind_tutorial);

        setTitle(R.string.pairing_step_setupCamera);
        setBaseLineTitleBarColor(getResources().getColor(R.color.color_F8F7F6));

        guideText = (TextView) findView(R.id.tvGuide);
        guideSubText = (TextView) findView(R.id.tvGuide_1);
        guideImage = (ImageView) findView(R.id.ivGuide);
        guideText.setText(R.string.camera_cable_connection_tutorial_1);
        guideSubText.setText(R.string.camera_cable_connection_tutorial_1_1);
        guideImage.setImageResource(R.drawable.camera_cable_connection_3);

        // Clicks go to this activity's onClick override, which first passes them to the parent.
        findView(R.id.btn_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_next) {
            if (step == 0) {
                step = 1;

                guideText.setText(R.string.camera_cable_connection_tutorial_2);
                guideSubText.setText(R.string.camera_cable_connection_tutorial_1_1);
                // The second page hides the sub-text with INVISIBLE, which keeps its space, so the
                // layout does not shift.
                guideSubText.setVisibility(View.INVISIBLE);
                guideImage.setImageResource(R.drawable.camera_cable_connection_2);
            } else if (step == 1) {
                toActivity(CableNSDActivity.class);
                finish();
            }
        }
    }
}
