/*
 * Provides a light switch panel with On, Auto and Off options that map to modes 1, 2 and 0, and an
 * icon that shows or hides the panel. A tap on an option updates the highlight at once and sends
 * the mode to the camera through the command helper. The camera's reply then repaints the panel,
 * and an error rolls it back. setCameraCommandHelper must be called before taps can reach the
 * device.
 */
package com.dorvania.yicamera.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.log.AntsLog;

public class WhiteLightControlView extends LinearLayout implements View.OnClickListener {
    private final String logTag = "WhiteLightControlView";
    private ImageView lightImage;
    private RelativeLayout contentLayout;
    private ImageView lightBottomImage;
    /**
     * Last mode chosen by a tap (0 off, 1 on, 2 auto). Device replies repaint the panel without
     * changing this field.
     */
    public int lightMode = 0;
    private TextView onText;
    private TextView autoText;
    private TextView offText;
    private CameraCommandHelper commandHelper;

    private boolean expanded = false;
    /**
     * Mode in force before the latest tap. It is captured on every click, including taps that only
     * expand the panel.
     */
    private int previousLightMode = 0;

    public WhiteLightControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // Attaching the layout to this view with true makes the inflated children direct content
        // of the LinearLayout.
        View rootView = LayoutInflater.from(context).inflate(R.layout.white_light_control_view, this, true);
        onText = (TextView) rootView.findViewById(R.id.tv_light_on);
        onText.setOnClickListener(this);
        autoText = (TextView) rootView.findViewById(R.id.tv_light_auto);
        autoText.setOnClickListener(this);
        offText = (TextView) rootView.findViewById(R.id.tv_light_off);
        offText.setOnClickListener(this);
        lightImage = (ImageView) rootView.findViewById(R.id.iv_light);
        lightImage.setOnClickListener(this);
        lightBottomImage = (ImageView) rootView.findViewById(R.id.iv_light_bottom);
        lightBottomImage.setOnClickListener(this);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.rl_content);
    }


    /**
     * Without a command helper nothing is sent, but the optimistic UI change from the click stays
     * in place.
     */
    private void sendLightCommand(final int mode) {
        if (commandHelper != null) {
            // The prior mode is copied at send time, so a later tap cannot change which mode this
            // request rolls back to.
            final int previousMode = previousLightMode;
            commandHelper.setSwitchLight(mode, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
                    AntsLog.e(logTag, "onResult:" + result.switch_light);
                    updateLightState(result.switch_light);
                }

                @Override
                public void onError(int error) {
                    AntsLog.e(logTag, "onError:" + error);
                    // The rollback only happens if no newer tap has chosen another mode since this
                    // request was sent.
                    if (lightMode == mode) {
                        lightMode = previousMode;
                        updateLightState(previousMode);
                    }
                }
            });
        }
    }

    private void getLightStatus() {
    }

    /**
     * Repaints both icons and highlights the text of the selected mode. A value outside 0, 1 and 2
     * leaves the panel unchanged.
     */
    public void updateLightState(int lightMode) {
        switch (lightMode) {
            case 1:
                lightImage.setImageResource(R.drawable.ic_light_on);
                lightBottomImage.setImageResource(R.drawable.ic_light_on);
                autoText.setTextColor(Color.WHITE);
                offText.setTextColor(Color.WHITE);
                onText.setTextColor(Color.parseColor("#FFD50A"));
                break;
            case 2:
                lightImage.setImageResource(R.drawable.ic_light_auto);
                lightBottomImage.setImageResource(R.drawable.ic_light_auto);
                onText.setTextColor(Color.WHITE);
                offText.setTextColor(Color.WHITE);
                autoText.setTextColor(Color.parseColor("#FFD50A"));
                break;
            case 0:
                lightImage.setImageResource(R.drawable.ic_light_off);
                lightBottomImage.setImageResource(R.drawable.ic_light_off);
                autoText.setTextColor(Color.WHITE);
                onText.setTextColor(Color.WHITE);
                offText.setTextColor(Color.parseColor("#FFD50A"));
                break;
        }
    }


    @Override
    public void onClick(View view) {
        previousLightMode = lightMode;
        switch (view.getId()) {
            case R.id.tv_light_on:
                // The UI is updated at once, before the device answers; a successful reply
                // corrects it and a failed one restores the previous mode.
                lightMode = 1;
                updateLightState(lightMode);
                sendLightCommand(lightMode);
                break;
            case R.id.tv_light_off:
                lightMode = 0;
                updateLightState(lightMode);
                sendLightCommand(lightMode);
                break;
            case R.id.tv_light_auto:
                lightMode = 2;
                updateLightState(lightMode);
                sendLightCommand(lightMode);
                break;
            case R.id.iv_light:
            case R.id.iv_light_bottom:
                // Expanding shows the options and hides the bottom icon, and collapsing does the
                // reverse.
                expanded = !expanded;
                if (expanded) {
                    contentLayout.setVisibility(VISIBLE);
                    lightBottomImage.setVisibility(GONE);
                } else {
                    contentLayout.setVisibility(GONE);
                    lightBottomImage.setVisibility(VISIBLE);
                }
                break;
        }
    }

    public void setCameraCommandHelper(CameraCommandHelper commandHelper) {
        this.commandHelper = commandHelper;
    }

}
