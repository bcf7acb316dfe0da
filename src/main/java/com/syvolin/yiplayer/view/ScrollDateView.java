/*
 * Horizontal date strip that shows five equal slots at a time and marks the selected day. The
 * adapter pads the day list with two hidden slots at each end, so adapter position p shows day p -
 * 2, and a day can sit in the middle slot even at either end of the list. mCurrentPosition holds
 * the selected adapter position. setDateViewPosition scrolls to it and redraws, and the scroll
 * listener derives it from where scrolling stopped; item clicks, setPosition and setVideoDays also
 * go through setDateViewPosition. The OnPositionChangeListener is told day indexes, not adapter
 * positions.
 */
package com.syvolin.yiplayer.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.adapter.BaseRecyclerAdapter;
import com.syvolin.base.util.DateUtil2;
import com.syvolin.base.util.ScreenUtil2;
import com.syvolin.cloud.R;
import com.syvolin.cloud.newCloud.bean.CloudVideoDay;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.List;

public class ScrollDateView extends RecyclerView {

    private Activity mActivity;

    private List<CloudVideoDay> mVideoDays = new ArrayList<>();

    private com.syvolin.cloud.widget.ScrollDateViewLLManager mLayoutManger;
    private BaseRecyclerAdapter mRecAdapter;
    private static final int MAX_VISIBLE_ITEM = 5;
    private int mCurrentPosition;
    private RecyclerView.OnScrollListener mOnScrollListener;
    private OnPositionChangeListener mOnPositionChangeListener;


    public ScrollDateView(Context context) {
        super(context);
        init(context);
    }

    public ScrollDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScrollDateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mRecAdapter = new BaseRecyclerAdapter(R.layout.cl_item_seek_date_list) {
            @Override
            public int getItemCount() {
                // Two padding slots come before the days and two after, so 10 days give 14 items.
                return mVideoDays.size() + 5 - 1;
            }

            @Override
            public void onBindViewData(AntsViewHolder holder, int position) {
                // the first two and the last two items are empty padding
                ViewGroup.LayoutParams layoutParams = holder.getView(R.id.llItem).getLayoutParams();
                // Each slot is a fifth of the screen's short side less 40dp, so five slots fill
                // the strip; the scroll listener and setDateViewPosition use the same width.
                layoutParams.width = (ScreenUtil2.getShortSide(ScrollDateView.this.getContext()) - ScreenUtil2.dip2px(40.0F, ScrollDateView.this.getContext())) / 5;
                holder.getView(R.id.llItem).setLayoutParams(layoutParams);

                if (position < 2 || position >= mVideoDays.size() + 2) {
                    holder.getView(R.id.llItem).setVisibility(View.INVISIBLE);
                } else {
                    CloudVideoDay videoDay = mVideoDays.get(position - 2);
                    holder.getView(R.id.llItem).setVisibility(View.VISIBLE);
                    String dateString = DateUtil2.instance.formatMonthDaySimple(videoDay.timeStamp * 1000L);
                    holder.getTextView(R.id.tvDate).setText(dateString);

                    if (videoDay.isHasVideo) {
                        holder.getImageView(R.id.ivDot).setVisibility(View.VISIBLE);
                    } else {
                        holder.getImageView(R.id.ivDot).setVisibility(View.INVISIBLE);
                    }

                    // mCurrentPosition is an adapter position, so it is compared with position
                    // directly, not with the day index.
                    if (position == mCurrentPosition) {
                        holder.getTextView(R.id.tvDate).setTextColor(ScrollDateView.this.getResources().getColor(R.color.color_242424_80));
                    } else {
                        holder.getTextView(R.id.tvDate).setTextColor(ScrollDateView.this.getResources().getColor(R.color.color_242424_30));
                    }
                }
            }
        };

        mOnScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (isEnabled() && newState == SCROLL_STATE_IDLE) {
                    int lastShowPosition = mLayoutManger.findLastVisibleItemPosition();
                    View firstItemView = mLayoutManger.getChildAt(0);
                    if (firstItemView == null) return;
                    int[] locations = new int[2];
                    firstItemView.getLocationInWindow(locations);
                    // If the first child's left edge lies within half a slot width of the window's
                    // left (checked as twice the offset against the width), the last visible child
                    // is counted one earlier; this applies only once the last visible position is
                    // at least MAX_VISIBLE_ITEM.
                    if (Math.abs(locations[0] * 2) < (ScreenUtil2.getShortSide(getContext())- ScreenUtil2.dip2px(40.0F, getContext())) / 5 && lastShowPosition >= MAX_VISIBLE_ITEM) {

                        lastShowPosition = lastShowPosition - 1;
                    }

                    // The middle of five slots is two before the last: with positions 6 to 10
                    // shown, position 8 (day 6) is selected.
                    mCurrentPosition = lastShowPosition - 2;
                    // update current position
                    setDateViewPosition(mCurrentPosition);
                    if (mOnPositionChangeListener != null) {
                        mOnPositionChangeListener.onPositionChanged(mCurrentPosition - 2, true);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        };

        // The Context must be an Activity; otherwise the cast throws.
        mActivity = (Activity) context;
        setHasFixedSize(true);
        mLayoutManger = new com.syvolin.cloud.widget.ScrollDateViewLLManager(mActivity);
        mLayoutManger.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(mLayoutManger);
        setAdapter(mRecAdapter);
        addOnScrollListener(mOnScrollListener);

        mRecAdapter.setItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position is an adapter position; the listener gets the day index position - 2.
                setDateViewPosition(position);
                if (mOnPositionChangeListener != null) {
                    mOnPositionChangeListener.onPositionChanged(position - 2, true);
                }
            }
        });
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public List<CloudVideoDay> getVideoDays() {
        return mVideoDays;
    }

    /**
     * Takes a day index, not an adapter position, and returns false when it is outside the list.
     */
    public boolean hasVideo(int position) {
        AntsLog.d("tag", "------position = " + position);
        AntsLog.d("tag", "------mVideoDays.size() = " + mVideoDays.size());
        if (position < 0 || position >= mVideoDays.size()) {
            return false;
        }
        DateUtil2.instance.formatMonthDaySimple(mVideoDays.get(position).timeStamp * 1000L);
        AntsLog.d("tag", "------mVideoDays.get(position).isHasVideo = " + mVideoDays.get(position).isHasVideo);
        return mVideoDays.get(position).isHasVideo;
    }

    /**
     * Takes an adapter position and does nothing while disabled. Moving forward, it scrolls to two
     * past the target so that, with five slots shown, the target can sit mid-strip; moving back,
     * it scrolls to two before it. For example, going from 5 to 8 scrolls to 10. For the current
     * position, it picks the direction from the first child's offset. Finally it redraws all items
     * to recolor the selection.
     */
    public void setDateViewPosition(int dateViewPosition) {
        if (!isEnabled()) {
            return;
        }

        if (dateViewPosition == mCurrentPosition) {
            View firstItemView = mLayoutManger.getChildAt(0);
            if (firstItemView == null) return;
            int[] locations = new int[2];
            firstItemView.getLocationInWindow(locations);
            if (Math.abs(locations[0] * 2) < (ScreenUtil2.getShortSide(getContext())- ScreenUtil2.dip2px(40.0F, getContext())) / 5) {
                scrollToPosition(dateViewPosition - 2);
            } else {
                scrollToPosition(dateViewPosition + 2);
            }
        } else if (dateViewPosition > mCurrentPosition) {
            scrollToPosition(dateViewPosition + 2);
        } else {
            scrollToPosition(dateViewPosition - 2);
        }
        mCurrentPosition = dateViewPosition;

        mRecAdapter.notifyDataSetChanged();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Mirrors the enabled state into the layout manager's scroll flags; the null check covers
        // calls made before init assigns the manager.
        if (mLayoutManger != null) {
            if (enabled) {
                mLayoutManger.isHScrollEnabled = true;
                mLayoutManger.isVScrollEnabled = true;
            } else {
                mLayoutManger.isHScrollEnabled = false;
                mLayoutManger.isVScrollEnabled = false;
            }
        }
        super.setEnabled(enabled);
    }

    public void setPosition(int position) {
        if (!isEnabled()) {
            return;
        }
        // Converts the day index to an adapter position; the listener then gets the day index with
        // fromUser false.
        setDateViewPosition(position + 2);
        if (mOnPositionChangeListener != null) {
            mOnPositionChangeListener.onPositionChanged(position, false);
        }

    }

    public void setPositionChangeListener(OnPositionChangeListener listener) {
        mOnPositionChangeListener = listener;
    }

    public void setVideoDays(List<CloudVideoDay> videoDays) {
        // Keeps the caller's list itself, so later changes to that list show up after
        // updateVideoDays.
        mVideoDays = videoDays;
        mRecAdapter.notifyDataSetChanged();
        // Selects the last day, unless the view is disabled; with 10 days this is adapter position
        // 11.
        setDateViewPosition(videoDays.size() - 1 + 2);
    }

    public void updateVideoDays() {
        mRecAdapter.notifyDataSetChanged();
    }

    public interface OnPositionChangeListener {
        void onPositionChanged(int position, boolean fromUser);
    }
}
