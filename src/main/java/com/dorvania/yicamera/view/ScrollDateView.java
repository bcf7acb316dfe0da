/*
 * Horizontal date strip built on a RecyclerView in which every cell is one seventh of the screen
 * width. Three blank cells pad each end, so adapter positions run three ahead of indices into
 * mVideoDays and the first and last days can still sit in the middle cell. mCurrentPosition is
 * kept in adapter positions. Taps, scroll-idle snapping and setPosition all end in
 * setDateViewPosition, which scrolls and re-binds so the centre cell is highlighted. Listeners are
 * given data indices, which are adapter positions minus three.
 */
package com.dorvania.yicamera.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter;
import com.syvolin.cloud.widget.ScrollDateViewLLManager;
import com.dorvania.yicamera.bean.ClipInfo;
import com.dorvania.yicamera.util.AppDateUtil;
import com.dorvania.yicamera.util.DensityUtil;

import java.util.ArrayList;

public class ScrollDateView extends RecyclerView {

    private OnPositionChangeListener mOnPositionChangeListener;
    private ScrollDateViewLLManager mLayoutManger;
    private static final int MAX_VISIBLE_ITEM = 7;

    private int mCurrentPosition;
    private Activity mActivity;
    private ArrayList<ClipInfo> mVideoDays = new ArrayList<>();

    public ScrollDateView(Context context) {
        super(context);
        init(context);
    }

    public ScrollDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScrollDateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The context must be an Activity or this cast throws; the layout manager is built from
        // it.
        mActivity = (Activity) context;

        this.setHasFixedSize(true);
        mLayoutManger = new ScrollDateViewLLManager(mActivity);
        mLayoutManger.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.setLayoutManager(mLayoutManger);
        this.setAdapter(mRecAdapter);
        this.addOnScrollListener(mOnScrollListener);
        mRecAdapter.setItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A tap scrolls the tapped cell to the centre, then reports its data index:
                // tapping adapter position 5 reports day 2.
                setDateViewPosition(position);
                if (mOnPositionChangeListener != null) {
                    mOnPositionChangeListener.onPositionChanged(position - MAX_VISIBLE_ITEM / 2);
                }
            }
        });
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    /**
     * Does nothing while disabled. With seven cells per screen, bringing position+3 in at the
     * right edge, or position-3 in at the left edge, leaves position in the middle cell. The
     * direction is chosen by comparing against the old centre.
     */
    public void setDateViewPosition(final int position) {
        if (!isEnabled()) {//不做响应
            return;
        }
        // Same position again: the first child's left offset picks the edge. With a 1080 px screen
        // a cell is 154 px, so an offset of -60 gives 120 < 154 and counts as nearly aligned.
        if (position == mCurrentPosition) {
            View childAt = mLayoutManger.getChildAt(0);
            if (null == childAt) {
                return;
            }
            int[] location = new int[2];
            childAt.getLocationInWindow(location);
            if (Math.abs(location[0] * 2) < DensityUtil.screenWidth / MAX_VISIBLE_ITEM) {
                scrollToPosition(position - MAX_VISIBLE_ITEM / 2);
            } else {
                scrollToPosition(position + MAX_VISIBLE_ITEM / 2);
            }
        } else if (position > mCurrentPosition) {
            scrollToPosition(position + MAX_VISIBLE_ITEM / 2);
        } else {
            scrollToPosition(position - MAX_VISIBLE_ITEM / 2);
        }
        mCurrentPosition = position;
        // A full re-bind is needed because the white highlight depends on mCurrentPosition, not on
        // any data change.
        mRecAdapter.notifyDataSetChanged();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // mLayoutManger is null until init runs, so an earlier call only reaches super; otherwise
        // both scroll flags follow the enabled state.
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

    /**
     * Takes a data index, shifts it by three into adapter space, and reports the same data index
     * back.
     */
    public void setPosition(final int position) {
        if (!isEnabled()) {//不做响应
            return;
        }
        setDateViewPosition(position + MAX_VISIBLE_ITEM / 2);
        if (mOnPositionChangeListener != null) {
            mOnPositionChangeListener.onPositionChanged(position);
        }
    }

    public void setPositionChangeListener(OnPositionChangeListener listener) {
        mOnPositionChangeListener = listener;
    }

    /**
     * Keeps the list by reference and centres the last day: a list of 10 centres adapter position
     * 12. An empty list targets position 2.
     */
    public void setVideoDays(ArrayList<ClipInfo> videoDays) {
        mVideoDays = videoDays;
        mRecAdapter.notifyDataSetChanged();
        setDateViewPosition(mVideoDays.size() - 1 + MAX_VISIBLE_ITEM / 2);
    }

    public interface OnPositionChangeListener {
        void onPositionChanged(int position);
    }

    private BaseRecyclerAdapter mRecAdapter = new BaseRecyclerAdapter(R.layout.item_seek_date_list) {
        @Override
        public int getItemCount() {
            // Data size plus six padding cells, three on each side; an empty list still yields six
            // blank cells.
            return mVideoDays.size() + MAX_VISIBLE_ITEM - 1;
        }

        @Override
        public void onBindViewData(BaseRecyclerAdapter.AntsViewHolder holder, final int position) {
            ViewGroup.LayoutParams layoutParams = holder.getView(R.id.llItem).getLayoutParams();
            layoutParams.width = DensityUtil.screenWidth / MAX_VISIBLE_ITEM;
            holder.getView(R.id.llItem).setLayoutParams(layoutParams);
            // Only positions 3 through size+2 map to data (index = position - 3); padding cells
            // stay INVISIBLE so they keep their width.
            if (position >= MAX_VISIBLE_ITEM / 2 && position < mVideoDays.size() + MAX_VISIBLE_ITEM / 2) {
                ClipInfo clipInfo = mVideoDays.get(position - MAX_VISIBLE_ITEM / 2);
                holder.getView(R.id.llItem).setVisibility(View.VISIBLE);
                // The timestamp is in seconds and is scaled to milliseconds before formatting.
                String day = AppDateUtil.formatMonthDaySlash(clipInfo.timestamp * 1000L);
                holder.getTextView(R.id.tvDate).setText(day);
                // The dot shows whether the day is flagged as selected, independent of which cell
                // is centred.
                if (clipInfo.selected) {
                    holder.getImageView(R.id.ivDot).setVisibility(View.VISIBLE);
                } else {
                    holder.getImageView(R.id.ivDot).setVisibility(View.INVISIBLE);
                }
                if (position == mCurrentPosition) {
                    holder.getTextView(R.id.tvDate).setTextColor(getResources().getColor(R.color.white));
                } else {
                    holder.getTextView(R.id.tvDate).setTextColor(getResources().getColor(R.color.white50));
                }
            } else {
                holder.getView(R.id.llItem).setVisibility(View.INVISIBLE);
            }
        }
    };

    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (!isEnabled()) {//不做响应
                return;
            }
            // When scrolling stops, the centre cell is derived from the last visible item: with
            // cell p centred, the last visible is p+3.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int index = mLayoutManger.findLastVisibleItemPosition();
                View childAt = mLayoutManger.getChildAt(0);
                int[] location = new int[2];
                if (null == childAt) {
                    return;
                }
                childAt.getLocationInWindow(location);
                // If the first child is within half a cell of the left edge, the last visible
                // index is reduced by one, but only when it is at least 7.
                if (Math.abs(location[0] * 2) < DensityUtil.screenWidth / MAX_VISIBLE_ITEM) {
                    if (index >= MAX_VISIBLE_ITEM) {
                        index = index - 1;
                    }
                }
                // Converts to the centre adapter position, snaps to it, and reports that position
                // minus three as the data index.
                mCurrentPosition = index - MAX_VISIBLE_ITEM / 2;
                setDateViewPosition(mCurrentPosition);
                if (null != mOnPositionChangeListener) {
                    mOnPositionChangeListener.onPositionChanged(mCurrentPosition - MAX_VISIBLE_ITEM / 2);
                }
            }
        }
    };
}
