/*
 * Sets itself as its own scroll listener and passes each event on to the listener a caller sets.
 * On every scroll it finds the section of the first visible adapter row, gets that section's
 * header view from the adapter, measures it, and works out how far the next header pushes it up.
 * dispatchDraw paints that header over the rows at that offset. dispatchTouchEvent keeps any
 * gesture that starts on the painted header away from the list and reports a tap there. Without an
 * adapter that implements PinnedSectionedHeaderAdapter, no header is pinned.
 */
package com.dorvania.yicamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list of sections (see {@link com.dorvania.yicamera.adapter.SectionedBaseAdapter}) whose current
 * section's header stays pinned at the top while its rows scroll under it, pushed up by the next
 * header. Taps on the pinned header go to the {@link HeaderClickListener} with their x position.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    /** The adapter side: where the headers are among the rows, and their views. */
    public interface PinnedSectionedHeaderAdapter {
        boolean isSectionHeader(int position);

        int getSectionForPosition(int position);

        View getSectionHeaderView(int section, View convertView, ViewGroup parent);

        int getSectionHeaderViewType(int section);

        int getCount();
    }

    /** A tap on the pinned header, at x within it, of the given section. */
    public interface HeaderClickListener {
        void onHeaderClick(View view, float x, int section);
    }

    /** A tap on a row: an item of a section, or a section's header row. */
    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int section, int position, long id);

        void onHeaderClick(AdapterView<?> parent, View view, int section, long id, float x);
    }

    public interface ItemClickListener extends OnItemClickListener {
    }

    private PinnedSectionedHeaderAdapter mAdapter;
    private OnScrollListener mOnScrollListener;
    private HeaderClickListener mHeaderClickListener;
    private View mCurrentHeader;
    /**
     * -1 means no section is pinned.
     */
    private int mCurrentSection = -1;
    /**
     * The view type of the pinned header; a header view is reused only when the new section's type
     * matches it.
     */
    private int mCurrentHeaderViewType;
    /**
     * The y at which the pinned header is drawn: 0, or negative while the next header pushes it
     * up.
     */
    private float mHeaderOffset;
    /**
     * The x of the latest touch event, handed on with header-row taps, since the framework's item
     * click carries no coordinates.
     */
    private float mLastTouchX;
    /**
     * Set from a down event on the pinned header until the gesture's up or cancel event.
     */
    private boolean mHeaderTouched;

    public PinnedHeaderListView(Context context) {
        super(context);
        // The superclass setter is called because this class's own override only stores the
        // caller's listener.
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter's header is dropped so that it is not reused as a view from the new
        // adapter.
        mCurrentHeader = null;
        mCurrentSection = -1;
        // Adapters of any other type turn pinning off.
        mAdapter = adapter instanceof PinnedSectionedHeaderAdapter ? (PinnedSectionedHeaderAdapter) adapter : null;
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mOnScrollListener = l;
    }

    public void setHeaderClickListener(HeaderClickListener listener) {
        mHeaderClickListener = listener;
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int rawPosition, long id) {
                // List header views added with addHeaderView come before the adapter rows, so they
                // are subtracted to get the adapter position.
                int position = rawPosition - getHeaderViewsCount();
                if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
                    return;
                }
                int section = mAdapter.getSectionForPosition(position);
                if (mAdapter.isSectionHeader(position)) {
                    listener.onHeaderClick(parent, view, section, id, mLastTouchX);
                } else {
                    int first = position;
                    // Walks back to the section's header row; the item's index in its section is
                    // the count of rows after that header. With a header at 5, a tap at 8 gives
                    // item 2.
                    while (first > 0 && !mAdapter.isSectionHeader(first)) {
                        first--;
                    }
                    listener.onItemClick(parent, view, section, position - first - 1, id);
                }
            }
        });
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // The caller's listener hears of the scroll first, then the pinned header is brought up to
        // date.
        updatePinnedHeader(firstVisibleItem, visibleItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    private void updatePinnedHeader(int firstVisibleItem, int visibleItemCount) {
        int first = firstVisibleItem - getHeaderViewsCount();
        // With no adapter rows, or with a list header view still at the top, nothing is pinned.
        // Every row is made visible again, undoing any row an earlier pass had hidden.
        if (mAdapter == null || mAdapter.getCount() == 0 || first < 0) {
            mCurrentHeader = null;
            mCurrentSection = -1;
            mHeaderOffset = 0;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setVisibility(VISIBLE);
            }
            return;
        }
        int section = mAdapter.getSectionForPosition(first);
        int viewType = mAdapter.getSectionHeaderViewType(section);
        // The old header view is passed back for reuse only when its type matches, as with a
        // list's convertView.
        View reuse = viewType == mCurrentHeaderViewType ? mCurrentHeader : null;
        mCurrentHeader = mAdapter.getSectionHeaderView(section, reuse, this);
        mCurrentHeaderViewType = viewType;
        mCurrentSection = section;
        measureHeader(mCurrentHeader);

        // The next header pushes the pinned one up as it reaches it; a row's own header that is
        // under the pinned one is hidden.
        mHeaderOffset = 0;
        // Child index 0 is adapter position first, so child i - first is the row at adapter
        // position i.
        for (int i = first; i < first + visibleItemCount && i < mAdapter.getCount(); i++) {
            if (!mAdapter.isSectionHeader(i)) {
                continue;
            }
            View header = getChildAt(i - first);
            if (header == null) {
                continue;
            }
            float headerTop = header.getTop();
            header.setVisibility(VISIBLE);
            // A header that has come within one pinned-header height of the top sets the offset.
            // With a pinned height of 40 and the next header at top 25 with height 40, the offset
            // is -15, so the pinned header's bottom meets it. A header at or above the top is
            // hidden, since the pinned copy is drawn in its place.
            if (headerTop > 0 && headerTop <= mCurrentHeader.getMeasuredHeight()) {
                mHeaderOffset = headerTop - header.getHeight();
            } else if (headerTop <= 0) {
                header.setVisibility(INVISIBLE);
            }
        }
        // The pinned header is drawn in dispatchDraw, so the list must be redrawn for a new offset
        // or section to show.
        invalidate();
    }

    private void measureHeader(View header) {
        // Measuring is skipped when the header asks for no layout and already spans the list's
        // inner width.
        if (!header.isLayoutRequested() && header.getWidth() == getWidth() - getPaddingLeft() - getPaddingRight()) {
            return;
        }
        int width = Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        ViewGroup.LayoutParams params = header.getLayoutParams();
        // A positive fixed height in the header's params is used as given; otherwise the header
        // takes its natural height.
        int heightSpec = params != null && params.height > 0
                ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        header.measure(widthSpec, heightSpec);
        // The header is laid out at 0,0 because it is never added as a child; it is drawn through
        // a translated canvas instead.
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mAdapter == null || mCurrentHeader == null) {
            return;
        }
        int saved = canvas.save();
        // The canvas shifts by the left padding and the push offset, then clips to the header's
        // height so the header draws only in its own band.
        canvas.translate(getPaddingLeft(), mHeaderOffset);
        canvas.clipRect(0, 0, getWidth(), mCurrentHeader.getMeasuredHeight());
        mCurrentHeader.draw(canvas);
        canvas.restoreToCount(saved);
    }

    /**
     * The hit test checks only y, so a touch anywhere across the band counts.
     */
    private boolean isOnPinnedHeader(MotionEvent ev) {
        return mCurrentHeader != null && ev.getY() >= mHeaderOffset
                && ev.getY() <= mHeaderOffset + mCurrentHeader.getMeasuredHeight();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The x is stored for every event, so a row click, which fires after the finger lifts,
        // sees the x of the up event.
        mLastTouchX = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mHeaderTouched = isOnPinnedHeader(ev);
                if (mHeaderTouched) {
                    // Returning true without calling super keeps the list from getting the
                    // gesture, so it neither scrolls nor clicks the row under the header.
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mHeaderTouched) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mHeaderTouched) {
                    mHeaderTouched = false;
                    // A tap is reported only when the finger lifts over the pinned header; a lift
                    // anywhere else ends the gesture silently.
                    if (isOnPinnedHeader(ev) && mHeaderClickListener != null) {
                        mHeaderClickListener.onHeaderClick(mCurrentHeader, ev.getX(), mCurrentSection);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mHeaderTouched) {
                    mHeaderTouched = false;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
