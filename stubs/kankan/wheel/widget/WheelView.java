// Stands for the kankan "android-wheel" library's WheelView (not served by the registry): a
// vertical picker that draws its adapter's items around a centre row, follows drags and flings,
// comes to rest on an item, and tells its listeners when scrolling starts and stops and which item
// was tapped. a(...) and b(...) are the short names of a shrunk build that some callers use.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * Keeps the wheel's place as a float position in items, which drags move directly through moveBy
 * and flings and settles move through a Scroller whose frames are posted every 16 ms on the main
 * thread. Each motion calls startScrolling once, and the wheel is brought onto the nearest item by
 * settle. finishScrolling then rounds position and notifies the e listeners. onDraw asks the
 * adapter for one view per row slot around the rounded position, then offsets it by the fractional
 * rest.
 */
public class WheelView extends View {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    private static final int SETTLE_DURATION = 300;
    private static final int FRAME_DELAY = 16;
    private static final int FLING_RANGE = Integer.MAX_VALUE / 2;

    private WheelViewAdapter adapter;
    /** Item at the centre row; fractional while moving, and unbounded on a cyclic wheel. */
    private float position;
    private boolean cyclic;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    private int itemHeight;

    protected boolean drawShadows = true;
    private boolean itemTextColors;
    private int centreTextColor;
    private int otherTextColor;
    private Drawable foreground;
    private GradientDrawable topShadow;
    private GradientDrawable bottomShadow;

    /** Parent handed to the adapter; the item views are drawn by this view, one per row slot. */
    private final LinearLayout itemsParent;
    private final SparseArray<View> rowViews = new SparseArray<>();

    private final List<e> scrollingListeners = new ArrayList<>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<>();

    private final GestureDetector gestureDetector;
    private final Scroller scroller;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int lastScrollerY;
    /** True from the start of a motion until the wheel rests on an item. */
    private boolean scrolling;
    private boolean dragging;
    private boolean flung;
    /** True while the scroller brings the wheel onto an item, false while it runs a fling. */
    private boolean settling;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        itemsParent = new LinearLayout(context);
        itemsParent.setOrientation(LinearLayout.VERTICAL);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent event) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent first, MotionEvent current, float dx, float dy) {
                if (!dragging) {
                    dragging = true;
                    startScrolling();
                }
                moveBy(dy);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent first, MotionEvent current, float vx, float vy) {
                startScrolling();
                flung = true;
                settling = false;
                lastScrollerY = 0;
                scroller.fling(0, 0, 0, (int) -vy, 0, 0, -FLING_RANGE, FLING_RANGE);
                handler.post(frame);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                if (!dragging) {
                    int row = Math.round(position + (event.getY() - getHeight() / 2f) / getItemHeight());
                    int index = toItemIndex(row);
                    if (index >= 0) {
                        for (OnWheelClickedListener listener : new ArrayList<>(clickingListeners)) {
                            listener.onItemClicked(WheelView.this, index);
                        }
                    }
                }
                return true;
            }
        });
        gestureDetector.setIsLongpressEnabled(false);
        setShadowColor(0xEEFFFFFF, 0xAAFFFFFF, 0x00FFFFFF);
    }

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            boolean more = scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            moveBy(y - lastScrollerY);
            lastScrollerY = y;
            if (more && !scroller.isFinished()) {
                handler.postDelayed(this, FRAME_DELAY);
            } else if (settling) {
                finishScrolling();
            } else {
                settle();
            }
        }
    };

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        // Unlike the library's WheelView, which unregisters its DataSetObserver from the old
        // adapter and registers it with the new one, this stub never registers an observer, so the
        // adapter's change notifications do not reach the wheel.
        stopMotion();
        adapter = viewAdapter;
        itemHeight = 0;
        rowViews.clear();
        requestLayout();
        invalidate();
    }

    /** Short name of setViewAdapter. */
    public void a(WheelViewAdapter viewAdapter) {
        setViewAdapter(viewAdapter);
    }

    /** Adds a listener told when scrolling starts and when the wheel rests on an item. */
    public void a(e listener) {
        scrollingListeners.add(listener);
    }

    public void addScrollingListener(final OnWheelScrollListener listener) {
        a(new e() {
            @Override
            public void a(WheelView wheel) {
                listener.onScrollingStarted(wheel);
            }

            @Override
            public void b(WheelView wheel) {
                listener.onScrollingFinished(wheel);
            }
        });
    }

    public void setDrawShadows(boolean drawShadows) {
        this.drawShadows = drawShadows;
        invalidate();
    }

    /** Text colours of the centre row and of the other rows, where the rows are texts. */
    public void setItemTextColors(int centreColor, int otherColor) {
        this.centreTextColor = centreColor;
        this.otherTextColor = otherColor;
        itemTextColors = true;
        invalidate();
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void setWheelBackground(int resource) {
        setBackgroundResource(resource);
    }

    public void setWheelForeground(int resource) {
        foreground = getContext().getDrawable(resource);
        invalidate();
    }

    /** Colours of the fades over the top and bottom rows, from the edge towards the centre. */
    public void setShadowColor(int start, int middle, int end) {
        int[] colors = new int[] {start, middle, end};
        topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        invalidate();
    }

    public int getCurrentItem() {
        int index = toItemIndex(Math.round(position));
        return index >= 0 ? index : Math.max(0, Math.round(position));
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /** An index outside the items is wrapped on a cyclic wheel and ignored on another. */
    public void setCurrentItem(int index, boolean animated) {
        int count = getItemsCount();
        if (count == 0) {
            position = index;
            return;
        }
        if (cyclic) {
            index = Math.floorMod(index, count);
        } else if (index < 0 || index >= count) {
            return;
        }
        if (animated) {
            int steps = index - getCurrentItem();
            if (cyclic) {
                if (steps > count / 2) {
                    steps -= count;
                } else if (steps < -count / 2) {
                    steps += count;
                }
            }
            scroll(steps, SETTLE_DURATION);
        } else {
            stopMotion();
            position = index;
            invalidate();
        }
    }

    /** Scrolls by a number of items (negative: towards the first) over time milliseconds. */
    public void scroll(int items, int time) {
        if (getItemsCount() == 0) {
            return;
        }
        stopMotion();
        startScrolling();
        int height = getItemHeight();
        if (time <= 0) {
            moveBy(items * height);
            finishScrolling();
            return;
        }
        settling = true;
        lastScrollerY = 0;
        scroller.startScroll(0, 0, 0, items * height, time);
        handler.post(frame);
    }

    /** Short name of scroll. */
    public void b(int items, int time) {
        scroll(items, time);
    }

    protected int getItemHeight() {
        if (itemHeight > 0) {
            return itemHeight;
        }
        if (getItemsCount() > 0) {
            View sample = adapter.getItem(0, null, itemsParent);
            if (sample != null) {
                sample.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                itemHeight = sample.getMeasuredHeight();
            }
        }
        if (itemHeight <= 0 && getHeight() > 0) {
            itemHeight = getHeight() / visibleItems;
        }
        return Math.max(itemHeight, 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rowHeight = getItemHeight();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            int widest = 0;
            View view = null;
            for (int i = 0; i < getItemsCount(); i++) {
                view = adapter.getItem(i, view, itemsParent);
                if (view != null) {
                    view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    widest = Math.max(widest, view.getMeasuredWidth());
                }
            }
            widest += getPaddingLeft() + getPaddingRight();
            width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST
                    ? Math.min(widest, width) : widest;
        }
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int wanted = rowHeight * visibleItems + getPaddingTop() + getPaddingBottom();
            height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST
                    ? Math.min(wanted, height) : wanted;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        int rowHeight = getItemHeight();
        int rowWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float centreTop = (getHeight() - rowHeight) / 2f;
        int centre = Math.round(position);
        float shift = position - centre;
        int rows = getHeight() / (2 * rowHeight) + 2;
        for (int slot = -rows; slot <= rows; slot++) {
            View view = rowView(centre + slot, slot);
            if (view == null) {
                continue;
            }
            view.measure(MeasureSpec.makeMeasureSpec(rowWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY));
            view.layout(0, 0, rowWidth, rowHeight);
            canvas.save();
            canvas.translate(getPaddingLeft(), centreTop + (slot - shift) * rowHeight);
            view.draw(canvas);
            canvas.restore();
        }
        int top = Math.round(centreTop);
        if (foreground != null) {
            foreground.setBounds(0, top, getWidth(), top + rowHeight);
            foreground.draw(canvas);
        }
        if (drawShadows) {
            topShadow.setBounds(0, 0, getWidth(), top);
            topShadow.draw(canvas);
            bottomShadow.setBounds(0, top + rowHeight, getWidth(), getHeight());
            bottomShadow.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            stopMotion();
            dragging = false;
            flung = false;
        }
        gestureDetector.onTouchEvent(event);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && !flung && scrolling) {
            settle();
        }
        return true;
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /** The item shown on a row, or -1 for a row beyond the ends of a non-cyclic wheel. */
    private int toItemIndex(int row) {
        int count = getItemsCount();
        if (count == 0) {
            return -1;
        }
        if (cyclic) {
            return Math.floorMod(row, count);
        }
        return row >= 0 && row < count ? row : -1;
    }

    private View rowView(int row, int slot) {
        int index = toItemIndex(row);
        View cached = rowViews.get(slot);
        View view = index >= 0 ? adapter.getItem(index, cached, itemsParent)
                : adapter.getEmptyItem(cached, itemsParent);
        if (view != null) {
            rowViews.put(slot, view);
            if (itemTextColors && view instanceof android.widget.TextView) {
                ((android.widget.TextView) view).setTextColor(slot == 0 ? centreTextColor : otherTextColor);
            }
        }
        return view;
    }

    private void moveBy(float pixels) {
        position += pixels / getItemHeight();
        if (!cyclic) {
            position = Math.max(0, Math.min(position, getItemsCount() - 1));
        }
        invalidate();
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (e listener : new ArrayList<>(scrollingListeners)) {
                listener.a(this);
            }
        }
    }

    /** Brings the wheel onto the nearest item. */
    private void settle() {
        int dy = Math.round((Math.round(position) - position) * getItemHeight());
        if (dy == 0) {
            finishScrolling();
            return;
        }
        settling = true;
        lastScrollerY = 0;
        scroller.startScroll(0, 0, 0, dy, SETTLE_DURATION);
        handler.post(frame);
    }

    private void finishScrolling() {
        settling = false;
        position = getCurrentItem();
        invalidate();
        if (scrolling) {
            scrolling = false;
            for (e listener : new ArrayList<>(scrollingListeners)) {
                listener.b(this);
            }
        }
    }

    private void stopMotion() {
        scroller.forceFinished(true);
        handler.removeCallbacks(frame);
    }
}
