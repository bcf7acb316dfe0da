/*
 * Horizontal date strip built on RecyclerView that shows five dates at a time and keeps the
 * selected one in the middle slot. The adapter pads the list with two invisible items at each end,
 * so adapter position p shows day p - 2 and even the first and last day can be centred.
 * mCurrentPosition holds the adapter position of the centred item. A tap, the end of a scroll,
 * setPosition and setVideoDays all go through setDateViewPosition, which scrolls and
 * re-highlights, and the listener is given the day index, not the adapter position.
 */
package com.syvolin.cloud.widget;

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

import java.util.ArrayList;

public class ScrollDateView extends RecyclerView {

    /**
     * Its half, 2, serves throughout as the padding count and as the offset between adapter
     * positions and day indexes.
     */
    private static final int MAX_VISIBLE_ITEM = 5; //最多显示五个日期

    private ScrollDateViewLLManager mLayoutManger;

    private OnPositionChangeListener mOnPositionChangeListener;

    /**
     * Adapter position, not day index, of the highlighted middle item; starts at 0.
     */
    private int mCurrentPosition;

    private ArrayList<CloudVideoDay> mVideoDays = new ArrayList<>();

    private Activity mActivity;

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

    private BaseRecyclerAdapter mRecAdapter = new BaseRecyclerAdapter(R.layout.cl_item_seek_date_list){

        @Override
        public int getItemCount() {
            // Two padding items before and after the days: 7 days give 11 items.
            return mVideoDays.size() + MAX_VISIBLE_ITEM - 1;
        }

        @Override
        public void onBindViewData(AntsViewHolder holder, int position) {

            ViewGroup.LayoutParams itemParams = holder.getView(R.id.llItem).getLayoutParams();
            // E.g. (1080 - 120) / 5 = 192 px at density 3.
            itemParams.width = (ScreenUtil2.getShortSide(getContext()) - ScreenUtil2.dip2px(40, getContext())) / 5; //每一项日期占可用宽度的1/5
            holder.getView(R.id.llItem).setLayoutParams(itemParams);

            // With 7 days, positions 0, 1, 9 and 10 are padding and 2 to 8 show days 0 to 6. The
            // early return also skips the highlight below.
            if(position < MAX_VISIBLE_ITEM / 2 || position >= mVideoDays.size() + MAX_VISIBLE_ITEM / 2){ // 让第一个和最后一个日期在中间位置
                holder.getView(R.id.llItem).setVisibility(View.INVISIBLE);  //不显示空白项
                return;
            }

            CloudVideoDay videoDay = mVideoDays.get(position - MAX_VISIBLE_ITEM / 2); //数字2使ITEM在第三位

            holder.getView(R.id.llItem).setVisibility(View.VISIBLE);
            // timeStamp is scaled by 1000 before formatting.
            String dateText = DateUtil2.formatMonthDaySimple(videoDay.timeStamp * 1000L);
            holder.getTextView(R.id.tvDate).setText(dateText);
            if (videoDay.isHasVideo) {
                holder.getImageView(R.id.ivDot).setVisibility(VISIBLE);
            } else {
                holder.getImageView(R.id.ivDot).setVisibility(INVISIBLE);
            }

            if (position == mCurrentPosition) {
                holder.getTextView(R.id.tvDate).setTextColor(getResources().getColor(R.color.color_242424_80));
            } else {
                holder.getTextView(R.id.tvDate).setTextColor(getResources().getColor(R.color.color_242424_30));
            }

        }
    };

    private OnScrollListener mOnScrollListener = new OnScrollListener(){

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // Acts only once the scroll has settled and the view is enabled.
            if(isEnabled() && newState == RecyclerView.SCROLL_STATE_IDLE){

                int lastPosition = mLayoutManger.findLastVisibleItemPosition();
                View targetView = mLayoutManger.getChildAt(0);
                if(targetView == null){
                    return;
                }

                int[] location = new int[2];
                targetView.getLocationInWindow(location);
                // If the first visible child is offset by less than half an item, the last visible
                // item is taken as only partly shown and the centre moves back one. Example with
                // 192 px items: a first child at x = -50 gives 100 < 192, so with last visible 8
                // the centre becomes 7 - 2 = 5. The lastPosition check keeps this out while the
                // last visible position is below 5.
                if(Math.abs(location[0] * 2) < (ScreenUtil2.getShortSide(getContext()) - ScreenUtil2.dip2px(40, getContext())) / MAX_VISIBLE_ITEM && lastPosition >= MAX_VISIBLE_ITEM){
                    // 当正中间ITEM位置不完整时，取下一个ITEM为正中间，这样就可以解决，当无论手指滑到哪个位置，最终都落在正中间位置的情形
                    // 另外当前面未填充时，如果把目前处于最前面但是未填充的位置看作中间，那么实际中间就在目前处于中间位置的前面
                    lastPosition = lastPosition - 1;
                }

                // Five items fill the strip, so the middle one is two before the last visible.
                mCurrentPosition = lastPosition - MAX_VISIBLE_ITEM / 2;
                // Passed the value just stored, so setDateViewPosition takes its equal-position
                // branch and snaps by the first child's offset.
                setDateViewPosition(mCurrentPosition);
                if (mOnPositionChangeListener != null) {
                    // Reports the day index.
                    mOnPositionChangeListener.onPositionChanged(mCurrentPosition - MAX_VISIBLE_ITEM / 2);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

        }

    };

    private void init(Context context) {

        // The context must be an Activity; the cast fails otherwise.
        mActivity = (Activity) context;

        this.setHasFixedSize(true);
        mLayoutManger = new ScrollDateViewLLManager(mActivity);
        mLayoutManger.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(mLayoutManger);
        setAdapter(mRecAdapter);
        addOnScrollListener(mOnScrollListener);

        mRecAdapter.setItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped adapter position becomes the centre; the listener gets it as a day
                // index.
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

    public void setDateViewPosition(int position) {

        if(isEnabled()){

            if(position == mCurrentPosition){ // 如果目标位置等于当前位置，则根据第一个子项的偏移决定滚动方向
                View targetView = mLayoutManger.getChildAt(0);
                if(targetView == null){
                    return;
                }

                int[] location = new int[2];
                targetView.getLocationInWindow(location);
                // Same half-item test as in the scroll listener, choosing whether to align back or
                // forward.
                if(Math.abs(location[0] * 2) < (ScreenUtil2.getShortSide(getContext()) - ScreenUtil2.dip2px(40, getContext())) / MAX_VISIBLE_ITEM){
                    scrollToPosition(position - MAX_VISIBLE_ITEM / 2); //这里减去MAX_VISIBLE_ITEM / 2是因为真实显示项第一个日期位于第二个adapter数据上
                }else{
                    scrollToPosition(position + MAX_VISIBLE_ITEM / 2);
                }

            }else if(position > mCurrentPosition){
                // Targeting two items past p moves the strip forward so p lands in the middle
                // slot; going back, p - 2 is targeted instead.
                scrollToPosition(position + MAX_VISIBLE_ITEM / 2);
            }else{
                scrollToPosition(position - MAX_VISIBLE_ITEM / 2);
            }

            mCurrentPosition = position;
            // Rebinds every item so the highlight colour follows mCurrentPosition.
            mRecAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void setEnabled(boolean enabled) {

        // Null until init assigns it.
        if(mLayoutManger != null){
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
        if(isEnabled()){
            setDateViewPosition(position + MAX_VISIBLE_ITEM / 2); // 这里加上MAX_VISIBLE_ITEM / 2是因为真实显示项第一个日期位于第二个adapter数据上
            if (mOnPositionChangeListener != null) {
                // Reports the day index as given, right after the move.
                mOnPositionChangeListener.onPositionChanged(position);
            }
        }
    }

    public void setPositionChangeListener(OnPositionChangeListener listener) {
        mOnPositionChangeListener = listener;
    }

    public void setVideoDays(ArrayList<CloudVideoDay> videoDays) {
        // Stored by reference; later changes to the caller's list show at the next rebind.
        mVideoDays = videoDays;
        mRecAdapter.notifyDataSetChanged();
        setDateViewPosition(mVideoDays.size() - 1 + MAX_VISIBLE_ITEM / 2); //默认滚动到最后一个日期
    }

    public interface OnPositionChangeListener {
        /**
         * @param position 滚动到的位置
         */
        void onPositionChanged(int position);
    }

}
