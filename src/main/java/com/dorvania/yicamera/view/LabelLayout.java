/*
 * Builds the whole row in code from the styled attributes, which are read once at construction.
 * The children are added in a fixed order: icon, a weighted text column, the description and the
 * indicator. Callers fill or change those parts later through the getters, and the type attributes
 * decide which view classes the description and indicator getters return. setLayoutEnable sets
 * every view in the tree, nested ones included, to the same state.
 */
package com.dorvania.yicamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;

/**
 * A row of a settings or menu list: an optional icon, a title with an optional subtitle under it,
 * a description on the right (a text, or a round picture), and an indicator at the end (an arrow,
 * a {@link zjSwitch}, or none). The parts are set with the LabelLayout attributes.
 */
public class LabelLayout extends LinearLayout {

    /**
     * These match values of the description-type and indicator-type attributes; any other value,
     * including the default 0, gives a text description and an arrow indicator.
     */
    private static final int DESCRIPTION_IMAGE = 1;
    private static final int INDICATOR_SWITCH = 1;
    private static final int INDICATOR_NONE = 2;

    private ImageView iconView;
    private TextView titleView;
    private TextView subtitleView;
    private View descriptionView;
    private View indicatorView;

    public LabelLayout(Context context) {
        this(context, null);
    }

    public LabelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LabelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private int dp(float value) {
        // Converts dp to pixels, rounded to the nearest pixel: 12dp at density 2.625 is 31.5, plus
        // 0.5 gives 32.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(dp(56));
        // The 16dp side padding applies only when the XML sets neither left nor right padding; top
        // and bottom padding are kept as they are.
        if (getPaddingLeft() == 0 && getPaddingRight() == 0) {
            setPadding(dp(16), getPaddingTop(), dp(16), getPaddingBottom());
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LabelLayout);
        int icon = a.getResourceId(R.styleable.LabelLayout_labelIcon, 0);
        String title = a.getString(R.styleable.LabelLayout_labelTitle);
        String subtitle = a.getString(R.styleable.LabelLayout_labelSubtitle);
        String description = a.getString(R.styleable.LabelLayout_labelDescription);
        int descriptionType = a.getInt(R.styleable.LabelLayout_labelDescriptionType, 0);
        int indicatorType = a.getInt(R.styleable.LabelLayout_labelIndicatorType, 0);
        // The array is recycled right away, so later steps use only the local copies.
        a.recycle();

        iconView = new ImageView(context);
        LayoutParams iconParams = new LayoutParams(dp(24), dp(24));
        iconParams.rightMargin = dp(12);
        if (icon != 0) {
            iconView.setImageResource(icon);
        } else {
            // The icon view is added even without an icon, but GONE, so it and its 12dp margin
            // take no room until a caller sets an image and shows it through getIconView.
            iconView.setVisibility(GONE);
        }
        addView(iconView, iconParams);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setTextColor(getResources().getColor(R.color.label_layout_title_color));
        if (title != null) {
            titleView.setText(title);
        }
        texts.addView(titleView);
        subtitleView = new TextView(context);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        subtitleView.setTextColor(getResources().getColor(R.color.label_layout_subtitle_color));
        // The subtitle starts hidden when the attribute is missing or empty; the watcher below
        // then shows or hides it as its text changes.
        if (TextUtils.isEmpty(subtitle)) {
            subtitleView.setVisibility(GONE);
        } else {
            subtitleView.setText(subtitle);
        }
        // Callers give most subtitles later (getSubtitleView().setText): it shows while it has text.
        subtitleView.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
                subtitleView.setVisibility(TextUtils.isEmpty(s) ? GONE : VISIBLE);
            }
        });
        texts.addView(subtitleView);
        // With width 0 and weight 1, the text column takes all the width the other parts leave,
        // which pushes the description and the indicator to the right edge.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        LayoutParams descriptionParams;
        // The image description is a 40dp circle with no picture in it; callers set the picture
        // through getDescriptionView.
        if (descriptionType == DESCRIPTION_IMAGE) {
            descriptionView = new CircularImageView(context);
            descriptionParams = new LayoutParams(dp(40), dp(40));
        } else {
            TextView text = new TextView(context);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            text.setTextColor(getResources().getColor(R.color.label_layout_description_color));
            text.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            // Long descriptions stay on one line, cut with an ellipsis at the end.
            text.setSingleLine(true);
            text.setEllipsize(TextUtils.TruncateAt.END);
            if (description != null) {
                text.setText(description);
            }
            descriptionView = text;
            descriptionParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        descriptionParams.leftMargin = dp(8);
        addView(descriptionView, descriptionParams);

        LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        indicatorParams.leftMargin = dp(8);
        if (indicatorType == INDICATOR_SWITCH) {
            indicatorView = new zjSwitch(context);
        } else {
            ImageView arrow = new ImageView(context);
            arrow.setImageResource(R.drawable.label_layout_arrow);
            // The "none" type still builds the arrow, only GONE, so getIndicatorView is an
            // ImageView for every type except the switch.
            if (indicatorType == INDICATOR_NONE) {
                arrow.setVisibility(GONE);
            }
            indicatorView = arrow;
        }
        addView(indicatorView, indicatorParams);
    }

    public ImageView getIconView() {
        return iconView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getSubtitleView() {
        return subtitleView;
    }

    /** A TextView, or a {@link CircularImageView} for the "image" description type. */
    public View getDescriptionView() {
        return descriptionView;
    }

    /** An ImageView arrow, or a {@link zjSwitch} for the "switcher" indicator type. */
    public View getIndicatorView() {
        return indicatorView;
    }

    /** Enables or disables the row with all its parts; a disabled row is shown faded. */
    public void setLayoutEnable(boolean enable) {
        setEnabled(enable);
        for (int i = 0; i < getChildCount(); i++) {
            setEnabledDeep(getChildAt(i), enable);
        }
        // The alpha is the only visible sign: a disabled row draws at 40% opacity.
        setAlpha(enable ? 1f : 0.4f);
    }

    /**
     * Recursion reaches nested groups such as the text column, so the title and subtitle change
     * state with the row.
     */
    private static void setEnabledDeep(View view, boolean enable) {
        view.setEnabled(enable);
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabledDeep(group.getChildAt(i), enable);
            }
        }
    }
}
