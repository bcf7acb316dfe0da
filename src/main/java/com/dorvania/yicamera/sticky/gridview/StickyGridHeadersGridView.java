package com.dorvania.yicamera.sticky.gridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid whose items are grouped under headers (items that share a header id, see
 * {@link StickyHeaderIdAdapter}). Each header takes a whole row; the header of the group at the top
 * stays pinned while its items scroll under it, and the next header pushes it out.
 * <p>
 * Item positions handed to the click listener are those of the caller's adapter. With
 * {@link #setShowItemCount(boolean)} on, the last group is the count row at the end of the grid
 * (not a date group), so it is never pinned.
 */
public class StickyGridHeadersGridView extends GridView {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_FILLER = 1;
    private static final int TYPE_ITEM = 2;
    private static final int TYPE_PADDING = 3;

    private StickyHeaderIdAdapter mAdapter;
    private final WrapperAdapter mWrapper = new WrapperAdapter();
    private boolean mShowItemCount;
    private View mStickyHeader;
    private int mStickyGroup = -1;
    /** Set from the layout while GridView's constructor runs, so it has no initializer. */
    private int mRequestedColumns;

    /** One row of the flat list: what it shows and which position of the caller's adapter. */
    private static final class Cell {
        final int type;
        final int group;
        final int position;

        Cell(int type, int group, int position) {
            this.type = type;
            this.group = group;
            this.position = position;
        }
    }

    private final List<Cell> mCells = new ArrayList<>();
    /** First position of the caller's adapter in each group. */
    private final List<Integer> mGroupStarts = new ArrayList<>();

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mStickyGroup = -1;
            rebuild();
            mWrapper.notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            mCells.clear();
            mGroupStarts.clear();
            mWrapper.notifyDataSetInvalidated();
        }
    };

    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setShowItemCount(boolean showItemCount) {
        mShowItemCount = showItemCount;
        invalidate();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = (StickyHeaderIdAdapter) adapter;
        mStickyHeader = null;
        mStickyGroup = -1;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        rebuild();
        super.setAdapter(mAdapter == null ? null : mWrapper);
    }

    @Override
    public void setNumColumns(int numColumns) {
        mRequestedColumns = numColumns;
        super.setNumColumns(numColumns);
        if (mAdapter != null) {
            rebuild();
            mWrapper.notifyDataSetChanged();
        }
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cell cell = position < mCells.size() ? mCells.get(position) : null;
                if (cell != null && cell.type == TYPE_ITEM) {
                    View child = view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0
                            ? ((ViewGroup) view).getChildAt(0) : view;
                    listener.onItemClick(parent, child, cell.position, mAdapter.getItemId(cell.position));
                } else if (cell != null && cell.type == TYPE_HEADER && mHeaderClickListener != null) {
                    mHeaderClickListener.onHeaderClick(parent, view, mAdapter.getHeaderId(cell.position));
                }
            }
        });
    }

    /** Told when a header row is tapped (with an item click listener set), with the group's header id. */
    public interface OnHeaderClickListener {
        void onHeaderClick(AdapterView<?> parent, View view, long headerId);
    }

    private OnHeaderClickListener mHeaderClickListener;

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        mHeaderClickListener = listener;
    }

    /** Told with the first position of the group whose header is pinned, each time another group's is. */
    public interface OnHeaderSwapListener {
        void onHeaderSwap(int pos);
    }

    private OnHeaderSwapListener mHeaderSwapListener;

    public void setOnHeaderSwapListener(OnHeaderSwapListener listener) {
        mHeaderSwapListener = listener;
    }

    /** The header pinned at the top, or null when none is drawn. */
    public View getStickiedHeader() {
        return mStickyHeader;
    }

    /** The grid works its column count out only when measured; the asked-for count holds before that. */
    private int columns() {
        int n = mRequestedColumns > 0 ? mRequestedColumns : getNumColumns();
        return n > 0 ? n : 1;
    }

    /** Lays the caller's items out as rows: a header row per group, then its items padded to whole rows. */
    private void rebuild() {
        mCells.clear();
        mGroupStarts.clear();
        if (mAdapter == null) {
            return;
        }
        int columns = columns();
        int count = mAdapter.getCount();
        int group = -1;
        int inRow = 0;
        long lastId = 0;
        for (int i = 0; i < count; i++) {
            long id = mAdapter.getHeaderId(i);
            if (group < 0 || id != lastId) {
                if (group >= 0) {
                    for (; inRow % columns != 0; inRow++) {
                        mCells.add(new Cell(TYPE_PADDING, group, i - 1));
                    }
                }
                group++;
                lastId = id;
                mGroupStarts.add(i);
                mCells.add(new Cell(TYPE_HEADER, group, i));
                for (int c = 1; c < columns; c++) {
                    mCells.add(new Cell(TYPE_FILLER, group, i));
                }
                inRow = 0;
            }
            mCells.add(new Cell(TYPE_ITEM, group, i));
            inRow++;
        }
        if (group >= 0) {
            for (; inRow % columns != 0; inRow++) {
                mCells.add(new Cell(TYPE_PADDING, group, count - 1));
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mAdapter == null || mCells.isEmpty() || getChildCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition();
        if (first < 0 || first >= mCells.size()) {
            return;
        }
        int group = mCells.get(first).group;
        boolean countRow = mShowItemCount && group == mGroupStarts.size() - 1;
        // The group's own header is still in full view: nothing to pin.
        if (countRow || (mCells.get(first).type == TYPE_HEADER && getChildAt(0).getTop() >= getPaddingTop())) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (mStickyHeader == null || mStickyGroup != group) {
            if (mStickyGroup != group && mHeaderSwapListener != null) {
                mHeaderSwapListener.onHeaderSwap(mGroupStarts.get(group));
            }
            mStickyHeader = mAdapter.getHeaderView(mGroupStarts.get(group), mStickyHeader, this);
            mStickyGroup = group;
        }
        mStickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = mStickyHeader.getMeasuredHeight();
        mStickyHeader.layout(0, 0, width, height);
        // The next group's header pushes the pinned one up as it reaches it.
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            int pos = first + i;
            if (pos < mCells.size() && mCells.get(pos).type == TYPE_HEADER && mCells.get(pos).group > group) {
                top = Math.min(top, getChildAt(i).getTop() - height);
                break;
            }
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), top);
        canvas.clipRect(0, 0, width, height);
        mStickyHeader.draw(canvas);
        canvas.restore();
    }

    /** The header cell: takes the grid's whole width, so it spans its row. */
    private final class HeaderCell extends FrameLayout {
        HeaderCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = StickyGridHeadersGridView.this.getWidth() - StickyGridHeadersGridView.this.getPaddingLeft()
                    - StickyGridHeadersGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /** An item cell holding the caller's view. */
    private final class ItemCell extends FrameLayout {
        ItemCell(Context context) {
            super(context);
        }
    }

    /**
     * An empty cell as tall as the first cell of its row: the grid places the next row below the
     * last cell of a row, and a row's cells are laid out from its first one on.
     */
    private final class SpaceCell extends View {
        int position;

        SpaceCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = 0;
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                int first = parent.indexOfChild(this) - position % columns();
                if (first >= 0 && first < parent.getChildCount()) {
                    height = parent.getChildAt(first).getMeasuredHeight();
                }
            }
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    private final class WrapperAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mCells.size();
        }

        @Override
        public Object getItem(int position) {
            Cell cell = mCells.get(position);
            return cell.type == TYPE_ITEM ? mAdapter.getItem(cell.position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            return mCells.get(position).type;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            if (position >= mCells.size()) {
                return false;
            }
            int type = mCells.get(position).type;
            return type == TYPE_ITEM || (type == TYPE_HEADER && mHeaderClickListener != null);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Cell cell = mCells.get(position);
            switch (cell.type) {
                case TYPE_HEADER: {
                    HeaderCell holder = convertView instanceof HeaderCell ? (HeaderCell) convertView : new HeaderCell(getContext());
                    View old = holder.getChildCount() > 0 ? holder.getChildAt(0) : null;
                    View header = mAdapter.getHeaderView(cell.position, old, holder);
                    if (header != old) {
                        holder.removeAllViews();
                        holder.addView(header);
                    }
                    holder.forceLayout();
                    return holder;
                }
                case TYPE_ITEM: {
                    ItemCell holder = convertView instanceof ItemCell ? (ItemCell) convertView : new ItemCell(getContext());
                    View old = holder.getChildCount() > 0 ? holder.getChildAt(0) : null;
                    View item = mAdapter.getView(cell.position, old, holder);
                    if (item != old) {
                        holder.removeAllViews();
                        holder.addView(item);
                    }
                    holder.forceLayout();
                    return holder;
                }
                default: {
                    SpaceCell space = convertView instanceof SpaceCell ? (SpaceCell) convertView : new SpaceCell(getContext());
                    space.position = position;
                    space.forceLayout();
                    return space;
                }
            }
        }
    }
}
