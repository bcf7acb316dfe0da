/*
 * Full-screen, untitled dialog that steps through the live playback guide images. Each tap on the
 * guide image moves the step counter index forward and swaps the picture, and the dialog closes
 * itself after the last image.
 */
package com.syvolin.yiplayer.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.syvolin.base.ui.BaseDialogFragment;
import com.syvolin.yiplayer.R;

public class LivePlaybackGuideFragment extends BaseDialogFragment implements View.OnClickListener {
    private int index = 0;
    private ImageView ivGuide;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.YiDialogFullscreenStyle);
    }

    @Override
    public int getHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getWidth() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int inflaterView() {
        return R.layout.fragment_live_playback_guide_dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ivGuide = view.findViewById(R.id.ivGuide);
        ivGuide.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivGuide){
            // A tap at step 0 shows guide 2 and a tap at step 1 shows guide 3; the third tap
            // dismisses the dialog.
            if (index == 0){
                ivGuide.setImageResource(R.drawable.ic_live_playback_guide_2);
                index ++;
            } else if (index == 1){
                ivGuide.setImageResource(R.drawable.ic_live_playback_guide_3);
                index ++;
            } else {
                // dismissAllowingStateLoss avoids the exception a plain dismiss throws when the
                // host's state has already been saved.
                dismissAllowingStateLoss();
            }
        }
    }

}
