/*
 * Inflates four type tabs into this layout and makes them act as a single-choice selector. Tapping
 * a tab reports its index, 0 to 3 in the order tv_one to tv_four, to the item listener, then
 * restyles all four so that only the tapped tab looks selected. The view itself is the click
 * handler for every tab, and setTypeSelected does the styling with a background drawable and white
 * or black text. The styling before the first tap comes from the inflated layout.
 */
package com.dorvania.yicamera.view;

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

    private TextView tvOne, tvTwo, tvThree, tvFour;
    private OnItemClickListener itemClickListener;

    private final String[] titles = {"咨询", "建议", "投诉", "故障"};

    public FeedbackSelectTypeView(Context context) {
        this(context, null);
    }

    public FeedbackSelectTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public class FeedbackItem {
        public String title;
        public boolean selected;
    }

    private ArrayList<FeedbackItem> items;

    private void initItems() {
        items = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            FeedbackItem item = new FeedbackItem();
            item.selected = (i == 0);
            item.title = titles[i];
        }
    }

    private RecyclerView recyclerView;

    private void initViews(Context context) {
        initItems();
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the returned view is this layout, and the tab lookups search
        // its newly inflated children.
        View view = inflater.inflate(R.layout.feedback_select_type_view, this, true);

        tvOne = view.findViewById(R.id.tv_one);
        tvOne.setOnClickListener(this);

        tvTwo = view.findViewById(R.id.tv_two);
        tvTwo.setOnClickListener(this);

        tvThree = view.findViewById(R.id.tv_three);
        tvThree.setOnClickListener(this);

        tvFour = view.findViewById(R.id.tv_four);
        tvFour.setOnClickListener(this);
    }

    /**
     * Changes appearance only; no selection state is stored, so the view itself cannot report
     * which tab is current.
     */
    private void setTypeSelected(TextView tv, boolean isSelected) {
        tv.setBackgroundResource(isSelected ? R.drawable.bg_feedback_select_type_select : R.drawable.bg_feedback_select_type_unselect);
        tv.setTextColor(Color.parseColor(isSelected ? "#ffffff" : "#000000"));
    }

    @Override
    public void onClick(View v) {
        // The listener is called before restyling, and it is also called when the already selected
        // tab is tapped again, so it can receive the same index repeatedly. Each case deselects
        // the other three tabs explicitly.
        switch (v.getId()) {
            case R.id.tv_one:
                if (itemClickListener != null) {
                    itemClickListener.onItemSelected(0);
                }
                setTypeSelected(tvOne, true);
                setTypeSelected(tvTwo, false);
                setTypeSelected(tvThree, false);
                setTypeSelected(tvFour, false);
                break;
            case R.id.tv_two:
                if (itemClickListener != null) {
                    itemClickListener.onItemSelected(1);
                }
                setTypeSelected(tvOne, false);
                setTypeSelected(tvTwo, true);
                setTypeSelected(tvThree, false);
                setTypeSelected(tvFour, false);
                break;
            case R.id.tv_three:
                if (itemClickListener != null) {
                    itemClickListener.onItemSelected(2);
                }
                setTypeSelected(tvOne, false);
                setTypeSelected(tvTwo, false);
                setTypeSelected(tvThree, true);
                setTypeSelected(tvFour, false);
                break;
            case R.id.tv_four:
                if (itemClickListener != null) {
                    itemClickListener.onItemSelected(3);
                }
                setTypeSelected(tvOne, false);
                setTypeSelected(tvTwo, false);
                setTypeSelected(tvThree, false);
                setTypeSelected(tvFour, true);
                break;
        }
    }

    /**
     * May be null or replaced at any time; while it is null, clicks only restyle the tabs.
     */
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {

        /**
         * position is the zero-based tab index, 0 for tv_one through 3 for tv_four.
         */
        void onItemSelected(int position);


    }
}
