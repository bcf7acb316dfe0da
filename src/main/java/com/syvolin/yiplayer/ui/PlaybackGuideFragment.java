/*
 * Shows a full-screen overlay of tips above the multi-player playback screen, picking which tip to
 * show from stored preference flags and two fragment arguments. onCreate reads the player view
 * size from the activity-scoped MultiPlayerViewModel. onViewCreated reads the screen size and the
 * arguments, lays out every tip from those pixel values, and then shows the first tip, or pair of
 * tips, still pending. Clicks walk the user through the tips, set the matching preference flag to
 * false so the tip is not shown again, and dismiss the dialog. The layout methods depend on
 * screenWidth, screenHeight and playerWidth, so they run only after those fields are filled.
 */
package com.syvolin.yiplayer.ui;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.syvolin.base.ui.BaseDialogFragment;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.yiplayer.R;
import com.syvolin.yiplayer.viewmodel.MultiPlayerViewModel;

/**
 * Each tip is a RelativeLayout group of an icon, an arrow and a text, placed with margins computed
 * in code, so positions follow the current screen size rather than fixed layout values.
 */
public class PlaybackGuideFragment extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Argument key for an int choosing among four live tip positions, 0 to 3. A negative value
     * suppresses the live tip, and any other value leaves its views with zero margins and no
     * rules.
     */
    public static final String SHOW_BACK_LIVE_TIP_INDEX = "SHOW_BACK_LIVE_TIP_INDEX";
    /**
     * Argument key for a boolean that must be true for the timing support tip to show.
     */
    public static final String TIMING_SELECT_CLICK = "TIMING_SELECT_CLICK";
    private RelativeLayout rlTimingIcon, rlTimingTip, rlCloudTip, rlLiveTip, rlTimingSupportTip;
    private ImageView ivTimingArrow, ivCloudIcon, ivCloudArrow, ivLiveIcon, ivLiveArrow;
    private LinearLayout llTimingText, llCloudText;
    private TextView tvLiveText;
    /**
     * Defaults to 0, the first layout case, when the argument is absent.
     */
    private int show_back_live_tip_index = 0;
    private boolean timing_select_click = false;

    @Override
    public int inflaterView() {
        return R.layout.fragment_playback_guide_dialog;
    }

    /**
     * Full-screen width and height matter because every margin is measured from display pixels, so
     * the dialog must span the display for the tips to line up.
     */
    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    private MultiPlayerViewModel multiPlayerViewModel;
    /**
     * playerWidth shifts the live tip for positions 1 and 3; screenWidth and screenHeight are
     * filled in onViewCreated before any layout method runs.
     */
    private int screenWidth, screenHeight, playerWidth, playerHeight;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created, which is why it sits in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.YiDialogFullscreenStyle);
        // The ViewModel is scoped to the host activity, so this fragment shares the same instance
        // as other code in that activity; getActivity() is non-null here because the fragment is
        // attached while it is being created.
        multiPlayerViewModel = new ViewModelProvider(getActivity()).get(MultiPlayerViewModel.class);
        playerWidth = multiPlayerViewModel.getViewWidth();
        playerHeight = multiPlayerViewModel.getViewHeight();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each argument is read only when its key is present; otherwise the field keeps its
        // default.
        if (getArguments() != null && getArguments().containsKey(SHOW_BACK_LIVE_TIP_INDEX)) {
            show_back_live_tip_index = getArguments().getInt(SHOW_BACK_LIVE_TIP_INDEX, 0);
        }
        if (getArguments() != null && getArguments().containsKey(TIMING_SELECT_CLICK)) {
            timing_select_click = getArguments().getBoolean(TIMING_SELECT_CLICK, false);
        }
        // Raw display pixels are used, not the dialog's measured size, so positions can be
        // computed before layout runs.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        rlTimingTip = view.findViewById(R.id.rlTimingTip);
        rlTimingTip.setOnClickListener(this);
        rlTimingIcon = view.findViewById(R.id.rlTimingIcon);
        ivTimingArrow = view.findViewById(R.id.ivTimingArrow);
        llTimingText = view.findViewById(R.id.llTimingText);
        rlCloudTip = view.findViewById(R.id.rlCloudTip);
        rlCloudTip.setOnClickListener(this);
        ivCloudIcon = view.findViewById(R.id.ivCloudIcon);
        ivCloudArrow = view.findViewById(R.id.ivCloudArrow);
        llCloudText = view.findViewById(R.id.llCloudText);
        rlLiveTip = view.findViewById(R.id.rlLiveTip);
        rlLiveTip.setOnClickListener(this);
        ivLiveIcon = view.findViewById(R.id.ivLiveIcon);
        ivLiveArrow = view.findViewById(R.id.ivLiveArrow);
        tvLiveText = view.findViewById(R.id.tvLiveText);
        rlTimingSupportTip = view.findViewById(R.id.rlTimingSupportTip);
        rlTimingSupportTip.setOnClickListener(this);
        // Every tip group is positioned here whether or not it will be shown, so moving from one
        // tip to the next in onClick only needs a visibility change.
        resetTimingTipLocation();
        resetCloudTipLocation();
        resetLiveTipLocation(show_back_live_tip_index);

        // The flags all default to true, so on first use the timing/cloud sequence comes first.
        // The live tip comes next, then the timing support tip alone. If every flag is cleared, or
        // the live and support tips don't apply, the dialog dismisses at once with nothing shown.
        if (PreferenceHelper.getInstance().getBoolean("PREF_KEY_MULTI_CLOUD_TIP", true)) {
            resetTimingTipLocation();
            resetCloudTipLocation();
            rlTimingTip.setVisibility(View.VISIBLE);
        } else if (PreferenceHelper.getInstance().getBoolean("PREF_KEY_MULTI_LIVE_TIP", true)
                && show_back_live_tip_index >= 0) {
            resetLiveTipLocation(show_back_live_tip_index);
            rlLiveTip.setVisibility(View.VISIBLE);
            // The support tip can appear together with the live tip; a single click on the live
            // tip then hides both.
            if (PreferenceHelper.getInstance().getBoolean("PREF_KEY_MULTI_TIMING_TIP", true) && timing_select_click) {
                rlTimingSupportTip.setVisibility(View.VISIBLE);
            }
        } else if (PreferenceHelper.getInstance().getBoolean("PREF_KEY_MULTI_TIMING_TIP", true) && timing_select_click) {
            rlTimingSupportTip.setVisibility(View.VISIBLE);
        } else {
            // dismissAllowingStateLoss avoids an exception if the host state has already been
            // saved; here it closes a dialog that has nothing to show.
            dismissAllowingStateLoss();
        }
    }

    /**
     * Each click hides the tapped tip and sets its preference flag to false, so that tip does not
     * come back on later launches.
     */
    @Override
    public void onClick(View view) {
        // The timing tip is step one of a two-step sequence that ends with the cloud tip. The
        // cloud flag is cleared at this first step, so leaving the dialog now still skips the
        // whole sequence next time.
        if (view.getId() == R.id.rlTimingTip) {
            rlTimingTip.setVisibility(View.GONE);
            rlCloudTip.setVisibility(View.VISIBLE);
            PreferenceHelper.getInstance().putBoolean("PREF_KEY_MULTI_CLOUD_TIP", false);
        } else if (view.getId() == R.id.rlCloudTip) {
            rlCloudTip.setVisibility(View.GONE);
            dismissAllowingStateLoss();
            PreferenceHelper.getInstance().putBoolean("PREF_KEY_MULTI_CLOUD_TIP", false);
        } else if (view.getId() == R.id.rlLiveTip) {
            rlLiveTip.setVisibility(View.GONE);
            PreferenceHelper.getInstance().putBoolean("PREF_KEY_MULTI_LIVE_TIP", false);
            // The timing flag is cleared only if the support tip was actually visible, so a
            // support tip that was never shown stays pending.
            if (rlTimingSupportTip.getVisibility() == View.VISIBLE) {
                rlTimingSupportTip.setVisibility(View.GONE);
                PreferenceHelper.getInstance().putBoolean("PREF_KEY_MULTI_TIMING_TIP", false);
            }
            dismissAllowingStateLoss();
        } else if (view.getId() == R.id.rlTimingSupportTip) {
            rlTimingSupportTip.setVisibility(View.GONE);
            PreferenceHelper.getInstance().putBoolean("PREF_KEY_MULTI_TIMING_TIP", false);
            dismissAllowingStateLoss();
        }
    }

    /**
     * Places the live tip's icon, arrow and text for position pos. Positions 0 and 1 use half the
     * screen height as the vertical anchor, while 2 and 3 use the full height. Positions 0 and 2
     * anchor horizontally at the screen centre, while 1 and 3 move right by half the player width.
     * The icon uses left and top margins, while the arrow and text use ALIGN_PARENT_RIGHT with a
     * right margin, so they end a fixed distance left of the anchor. A pos outside 0 to 3 matches
     * no case and keeps default params.
     */
    private void resetLiveTipLocation(int pos) {
        RelativeLayout.LayoutParams layoutParamsLiveIcon = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams layoutParamsLiveArrow = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams layoutParamsLiveText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        switch (pos) {
            case 0:
                // Worked example: if height_30dp is 60 px, height_50dp is 100 px and the screen is
                // 1920 px tall, topMargin = 960 - 60 + (60 - 100) / 2 = 880. The negative
                // half-difference uses integer division, which truncates toward zero.
                layoutParamsLiveIcon.topMargin = screenHeight / 2 - getResources().getDimensionPixelSize(R.dimen.height_30dp)
                        + (getResources().getDimensionPixelSize(R.dimen.height_30dp) - getResources().getDimensionPixelSize(R.dimen.height_50dp)) / 2;
                // With a 1080 px wide screen and the same sizes, leftMargin = 540 - 120 - 20 =
                // 400.
                layoutParamsLiveIcon.leftMargin = screenWidth / 2 - getResources().getDimensionPixelSize(R.dimen.height_30dp) * 2
                        + (getResources().getDimensionPixelSize(R.dimen.height_30dp) - getResources().getDimensionPixelSize(R.dimen.height_50dp)) / 2;
                layoutParamsLiveArrow.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // A right margin of 540 + 120 = 660 puts the arrow's right edge at 1080 - 660 =
                // 420 px, 20 px past the icon's left edge at 400 px.
                layoutParamsLiveArrow.rightMargin = screenWidth / 2 + getResources().getDimensionPixelSize(R.dimen.height_30dp) * 2;
                // With the same numbers, the arrow top is 960 - (60 + 100 - 20) = 820, which is 60
                // px above the icon's top at 880.
                layoutParamsLiveArrow.topMargin = screenHeight / 2 - (getResources().getDimensionPixelSize(R.dimen.height_30dp) +
                        getResources().getDimensionPixelSize(R.dimen.height_50dp) -
                        (getResources().getDimensionPixelSize(R.dimen.height_50dp) - getResources().getDimensionPixelSize(R.dimen.height_30dp)) / 2);
                layoutParamsLiveText.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // The text sits above the arrow at 960 - 60 - 100 - layout_height_10dp, for
                // example 780 if that dimension is 20 px.
                layoutParamsLiveText.topMargin = screenHeight / 2
                        - getResources().getDimensionPixelSize(R.dimen.height_30dp) - getResources().getDimensionPixelSize(R.dimen.height_50dp)
                        - getResources().getDimensionPixelSize(R.dimen.layout_height_10dp);
                // The right margin is 540 + 60 - 20 = 580, so the text ends 500 px from the left.
                layoutParamsLiveText.rightMargin = screenWidth / 2 + getResources().getDimensionPixelSize(R.dimen.height_30dp)
                        + (getResources().getDimensionPixelSize(R.dimen.height_30dp) - getResources().getDimensionPixelSize(R.dimen.height_50dp)) / 2;
                break;
            case 1:
                layoutParamsLiveIcon.topMargin = screenHeight / 2 - getResources().getDimensionPixelSize(R.dimen.height_30dp)
                        + (getResources().getDimensionPixelSize(R.dimen.height_30dp) - getResources().getDimensionPixelSize(R.dimen.height_50dp)) / 2;
                // Same as case 0 but moved right by playerWidth / 2; for a 1000 px player,
                // leftMargin = 540 + 500 - 120 - 20 = 900.
                layoutParamsLiveIcon.leftMargin = screenWidth / 2 + playerWidth / 2 - getResources().getDimensionPixelSize(R.dimen.height_30dp) * 2
                        + (getResources().getDimensionPixelSize(R.dimen.height_30dp) - getResources().getDimensionPixelSize(R.dimen.height_50dp)) / 2;
                layoutParamsLiveArrow.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // The right margins shrink by the same playerWidth / 2, keeping the arrow and text
                // in line with the shifted icon.
                layoutParamsLiveArrow.rightMargin = screenWidth / 2 - playerWidth / 2 + getResources().getDimensionPixelSize(R.dimen.height_30dp) * 2;
                layoutParamsLiveArrow.topMargin = screenHeight / 2 - (getResources().getDimensionPixelSize(R.dimen.height_30dp) +
                        getResources().getDimensionPixelSize(R.dimen.height_50dp) -
                        (getResources().getDimensionPixelSize(R.dimen.height_50dp) - getResources().getDimensionPixelSize(R.dimen.height_30dp)) / 2);
                layoutParamsLiveText.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParamsLiveText.topMargin = screenHeight / 2
                        - getResources().getDimensionPixelSize(R.dimen.height_30dp) - getResources().getDimensionPixelSize(R.dimen.height_50dp)
                        - getResources().getDimensionPixelSize(R.dimen.layout_height_10dp);
                layoutParamsLiveText.rightMargin = screenWidth / 2 - playerWidth / 2 + getResources().getDimensionPixelSize(R.dimen.height_30dp)
                        + (getResources().getDimensionPixelSize(R.dimen.height_30dp) - getResources().getDimensionPixelSize(R.dimen.height_50dp)) / 2;
                break;
            case 2:
                // Cases 2 and 3 use the full screen height instead of half, so with the example
                // sizes the icon top is 1920 - 60 - 20 = 1840.
                layoutParamsLiveIcon.topMargin = screenHeight - getResources().getDimensionPixelSize(R.dimen.height_30dp)
                        + (getResources().getDimensionPixelSize(R.dimen.height_30dp) - getResources().getDimensionPixelSize(R.dimen.height_50dp)) / 2;
                layoutParamsLiveIcon.leftMargin = screenWidth / 2 - getResources().getDimensionPixelSize(R.dimen.height_30dp) * 2
                        + (getResources().getDimensionPixelSize(R.dimen.height_30dp) - getResources().getDimensionPixelSize(R.dimen.height_50dp)) / 2;
                layoutParamsLiveArrow.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParamsLiveArrow.rightMargin = screenWidth / 2 + getResources().getDimensionPixelSize(R.dimen.height_30dp) * 2;
                layoutParamsLiveArrow.topMargin = screenHeight - (getResources().getDimensionPixelSize(R.dimen.height_30dp) +
                        getResources().getDimensionPixelSize(R.dimen.height_50dp) -
                        (getResources().getDimensionPixelSize(R.dimen.height_50dp) - getResources().getDimensionPixelSize(R.dimen.height_30dp)) / 2);
                layoutParamsLiveText.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParamsLiveText.topMargin = screenHeight
                        - getResources().getDimensionPixelSize(R.dimen.height_30dp) - getResources().getDimensionPixelSize(R.dimen.height_50dp)
                        - getResources().getDimensionPixelSize(R.dimen.layout_height_10dp);
                layoutParamsLiveText.rightMargin = screenWidth / 2 + getResources().getDimensionPixelSize(R.dimen.height_30dp)
                        + (getResources().getDimensionPixelSize(R.dimen.height_30dp) - getResources().getDimensionPixelSize(R.dimen.height_50dp)) / 2;
                break;
            case 3:
                layoutParamsLiveIcon.topMargin = screenHeight - getResources().getDimensionPixelSize(R.dimen.height_30dp)
                        + (getResources().getDimensionPixelSize(R.dimen.height_30dp) - getResources().getDimensionPixelSize(R.dimen.height_50dp)) / 2;
                layoutParamsLiveIcon.leftMargin = screenWidth / 2 + playerWidth / 2 - getResources().getDimensionPixelSize(R.dimen.height_30dp) * 2
                        + (getResources().getDimensionPixelSize(R.dimen.height_30dp) - getResources().getDimensionPixelSize(R.dimen.height_50dp)) / 2;
                layoutParamsLiveArrow.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParamsLiveArrow.rightMargin = screenWidth / 2 - playerWidth / 2 + getResources().getDimensionPixelSize(R.dimen.height_30dp) * 2;
                layoutParamsLiveArrow.topMargin = screenHeight - (getResources().getDimensionPixelSize(R.dimen.height_30dp) +
                        getResources().getDimensionPixelSize(R.dimen.height_50dp) -
                        (getResources().getDimensionPixelSize(R.dimen.height_50dp) - getResources().getDimensionPixelSize(R.dimen.height_30dp)) / 2);
                layoutParamsLiveText.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParamsLiveText.topMargin = screenHeight
                        - getResources().getDimensionPixelSize(R.dimen.height_30dp) - getResources().getDimensionPixelSize(R.dimen.height_50dp)
                        - getResources().getDimensionPixelSize(R.dimen.layout_height_10dp);
                layoutParamsLiveText.rightMargin = screenWidth / 2 - playerWidth / 2 + getResources().getDimensionPixelSize(R.dimen.height_30dp)
                        + (getResources().getDimensionPixelSize(R.dimen.height_30dp) - getResources().getDimensionPixelSize(R.dimen.height_50dp)) / 2;
                break;
        }
        // The new params replace whatever the layout file set, so any rule or margin not set above
        // is dropped.
        ivLiveIcon.setLayoutParams(layoutParamsLiveIcon);
        ivLiveArrow.setLayoutParams(layoutParamsLiveArrow);
        tvLiveText.setLayoutParams(layoutParamsLiveText);
    }

    /**
     * Places the timing tip against the right edge, independent of screen size: a 60dp square
     * icon, an arrow to its left at half the icon height, and text below the arrow sharing the
     * icon's right margin.
     */
    private void resetTimingTipLocation() {
        RelativeLayout.LayoutParams layoutParamsTimingIcon = new RelativeLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.height_60dp),
                getResources().getDimensionPixelSize(R.dimen.height_60dp));
        layoutParamsTimingIcon.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Adds half the difference between 78dp and 60dp to 78dp; with 156 px and 120 px,
        // rightMargin = 156 + 18 = 174.
        layoutParamsTimingIcon.rightMargin = getResources().getDimensionPixelSize(R.dimen.height_78dp)
                + (getResources().getDimensionPixelSize(R.dimen.height_78dp) - getResources().getDimensionPixelSize(R.dimen.height_60dp)) / 2;
        rlTimingIcon.setLayoutParams(layoutParamsTimingIcon);
        RelativeLayout.LayoutParams layoutParamsTimingArrow = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // LEFT_OF and BELOW refer to sibling ids, so the icon and arrow must sit in the same
        // RelativeLayout as the views placed against them.
        layoutParamsTimingArrow.addRule(RelativeLayout.LEFT_OF, R.id.rlTimingIcon);
        layoutParamsTimingArrow.topMargin = getResources().getDimensionPixelSize(R.dimen.height_60dp) / 2;
        ivTimingArrow.setLayoutParams(layoutParamsTimingArrow);
        RelativeLayout.LayoutParams layoutParamsTimingText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsTimingText.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParamsTimingText.addRule(RelativeLayout.BELOW, R.id.ivTimingArrow);
        layoutParamsTimingText.rightMargin = layoutParamsTimingIcon.rightMargin;
        llTimingText.setLayoutParams(layoutParamsTimingText);
    }

    /**
     * Places the cloud tip with the same icon and arrow geometry as live tip position 0. Only the
     * text top differs, at screenHeight / 2 - 2 × height_30dp - height_50dp, for example 960 - 120
     * - 100 = 740 with the sample sizes.
     */
    private void resetCloudTipLocation() {
        RelativeLayout.LayoutParams layoutParamsCloudIcon = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsCloudIcon.topMargin = screenHeight / 2 - getResources().getDimensionPixelSize(R.dimen.height_30dp)
                + (getResources().getDimensionPixelSize(R.dimen.height_30dp) - getResources().getDimensionPixelSize(R.dimen.height_50dp)) / 2;
        layoutParamsCloudIcon.leftMargin = screenWidth / 2 - getResources().getDimensionPixelSize(R.dimen.height_30dp) * 2
                + (getResources().getDimensionPixelSize(R.dimen.height_30dp) - getResources().getDimensionPixelSize(R.dimen.height_50dp)) / 2;
        ivCloudIcon.setLayoutParams(layoutParamsCloudIcon);
        RelativeLayout.LayoutParams layoutParamsCloudArrow = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsCloudArrow.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParamsCloudArrow.rightMargin = screenWidth / 2 + getResources().getDimensionPixelSize(R.dimen.height_30dp) * 2;
        layoutParamsCloudArrow.topMargin = screenHeight / 2 - (getResources().getDimensionPixelSize(R.dimen.height_30dp) +
                getResources().getDimensionPixelSize(R.dimen.height_50dp) -
                (getResources().getDimensionPixelSize(R.dimen.height_50dp) - getResources().getDimensionPixelSize(R.dimen.height_30dp)) / 2);
        ivCloudArrow.setLayoutParams(layoutParamsCloudArrow);
        RelativeLayout.LayoutParams layoutParamsCloudText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsCloudText.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParamsCloudText.topMargin = screenHeight / 2
                - getResources().getDimensionPixelSize(R.dimen.height_30dp) * 2 - getResources().getDimensionPixelSize(R.dimen.height_50dp);
        layoutParamsCloudText.rightMargin = screenWidth / 2 + getResources().getDimensionPixelSize(R.dimen.height_30dp)
                + (getResources().getDimensionPixelSize(R.dimen.height_30dp) - getResources().getDimensionPixelSize(R.dimen.height_50dp)) / 2;
        llCloudText.setLayoutParams(layoutParamsCloudText);
    }
}
