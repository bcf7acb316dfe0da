/*
 * Shows four tappable feedback-type labels inflated from a layout and keeps one of them
 * highlighted after a tap. Tapping a label reports its index, 0 to 3, to an optional listener and
 * then restyles all four so only the tapped one uses the selected background and white text. Both
 * constructors lead into initViews, which finds the labels and registers this view as their shared
 * click handler, so onClick tells them apart by view id.
 */
package com.dorvania.yicamera.activity.user.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;

import java.util.ArrayList;

public class FeedbackSelectTypeView extends LinearLayout implements View.OnClickListener {
    private TextView tvOne;
    private TextView tvTwo;
    private TextView tvThree;
    private TextView tvFour;

    /**
     * Called on a tap, with position 0 for tvOne through 3 for tvFour.
     */
    public interface OnTypeSelectedListener {
        void onTypeSelected(int position);
    }

    private final String[] typeNames = {"咨询","建议","投诉","故障"};
    private ArrayList<FeedbackTypeItem> typeItems;
    public class FeedbackTypeItem {
        public String text;
        public boolean selected;
    }

    private RecyclerView recyclerView;

    /**
     * Code-only constructor; it passes null attrs so the same inflation and wiring runs as for XML
     * inflation.
     */
    public FeedbackSelectTypeView(Context context) {
        this(context, null);
    }

    public FeedbackSelectTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private OnTypeSelectedListener itemClickListener;

    private void initTypeItems() {
        typeItems = new ArrayList<>();
        for (int i = 0; i < typeNames.length; i++) {
            FeedbackTypeItem item = new FeedbackTypeItem();
            // Only index 0 starts out marked selected.
            item.selected = i == 0;
            item.text = typeNames[i];
        }
    }

    private void initViews(Context context) {
        initTypeItems();
        // attachToRoot is true, so the layout's children are added to this LinearLayout and the
        // returned view is this view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.feedback_select_type_view, this, true);

        tvOne = view.findViewById(R.id.tv_one);
        tvOne.setOnClickListener(this);
        tvTwo = view.findViewById(R.id.tv_two);
        tvTwo.setOnClickListener(this);
        tvThree = view.findViewById(R.id.tv_three);
        tvThree.setOnClickListener(this);
        tvFour = view.findViewById(R.id.tv_four);
        tvFour.setOnClickListener(this);
    }

    private void setTypeSelected(TextView tv,boolean isSelected) {
        // Selection here is purely visual: only the background drawable and text colour change,
        // and no selection state is stored.
        tv.setBackgroundResource(isSelected?R.drawable.bg_feedback_select_type_select:R.drawable.bg_feedback_select_type_unselect);
        tv.setTextColor(Color.parseColor(isSelected?"#ffffff":"#000000"));
    }

    @Override
    public void onClick(View v) {
        // The listener is called before the labels are restyled, so a listener that reads the
        // labels still sees the previous highlight; any other id goes to default and does nothing.
        switch (v.getId()) {
            default:
                break;
            case R.id.tv_one:
                if(itemClickListener != null) {
                    itemClickListener.onTypeSelected(0);
                }
                setTypeSelected(tvOne,true);
                setTypeSelected(tvTwo,false);
                setTypeSelected(tvThree,false);
                setTypeSelected(tvFour,false);
                break;
            case R.id.tv_two:
                if(itemClickListener != null) {
                    itemClickListener.onTypeSelected(1);
                }
                setTypeSelected(tvOne,false);
                setTypeSelected(tvTwo,true);
                setTypeSelected(tvThree,false);
                setTypeSelected(tvFour,false);
                break;
            case R.id.tv_three:
                if(itemClickListener != null) {
                    itemClickListener.onTypeSelected(2);
                }
                setTypeSelected(tvOne,false);
                setTypeSelected(tvTwo,false);
                setTypeSelected(tvThree,true);
                setTypeSelected(tvFour,false);
                break;
            case R.id.tv_four:
                if(itemClickListener != null) {
                    itemClickListener.onTypeSelected(3);
                }
                setTypeSelected(tvOne,false);
                setTypeSelected(tvTwo,false);
                setTypeSelected(tvThree,false);
                setTypeSelected(tvFour,true);
                break;
        }
    }

    /**
     * Replaces any earlier listener; passing null stops notifications, while taps still move the
     * highlight.
     */
    public void setItemClickListener(OnTypeSelectedListener listener) {
        this.itemClickListener = listener;
    }

}
