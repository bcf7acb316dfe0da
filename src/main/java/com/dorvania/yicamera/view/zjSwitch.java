/*
 * Draws a pill-shaped track with a white round thumb and flips its checked state on each click.
 * The view registers itself as its own click listener, so a tap runs onClick, which turns the
 * state over and then tells the change listener. setChecked only changes the state and redraws. A
 * separate tap listener hears every finger lift, from onTouchEvent, before the platform's click
 * handling runs.
 */
package com.dorvania.yicamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorvania.yicamera.R;

/**
 * The app's on/off switch: a rounded track with a round thumb, on the right and in the accent
 * colour when on. A tap turns it over and tells the listener; {@link #setChecked} does not.
 */
public class zjSwitch extends View implements View.OnClickListener {

    /** The listener under the switch's own name. */
    public interface OnSwitchChangedListener extends com.dorvania.yicamera.view.OnSwitchChangedListener {
    }

    /** Hears each tap, also on a disabled switch (to say why it can't be turned). */
    public interface OnSwicthClickListener {
        void onClickListener(View v);
    }

    /**
     * Gets every ACTION_UP, including one where the finger slid off the view first.
     */
    private OnSwicthClickListener clickListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean checked;
    private com.dorvania.yicamera.view.OnSwitchChangedListener listener;

    public zjSwitch(Context context) {
        this(context, null);
    }

    public zjSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public zjSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Registering itself makes each platform click run onClick. The overload below, which
        // takes the tap listener type, fills a separate slot.
        super.setOnClickListener(this);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // If the value is unchanged there is no redraw. The change listener is never called from
        // here.
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
        }
    }

    public void setOnSwitchChangedListener(com.dorvania.yicamera.view.OnSwitchChangedListener listener) {
        this.listener = listener;
    }

    public void setOnClickListener(OnSwicthClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Checked before super handles the event, so the tap listener runs ahead of onClick for
        // the same tap.
        if (event.getAction() == MotionEvent.ACTION_UP && clickListener != null) {
            clickListener.onClickListener(this);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        // The state flips first, so the listener receives the new value.
        setChecked(!checked);
        if (listener != null) {
            listener.onSwitchChanged(this, checked);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Dimmed to 40% while disabled.
        setAlpha(enabled ? 1f : 0.4f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 46 x 26 dp plus padding; resolveSize gives way to an exact or smaller limit
        // from the parent.
        int width = resolveSize((int) (46 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (26 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        // Half the inner height. It is both the track's corner radius and the thumb's base radius,
        // so the ends are fully round.
        float radius = (bottom - top) / 2f;
        track.set(left, top, right, bottom);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(checked ? R.color.switch_on_color : R.color.switch_off_color));
        canvas.drawRoundRect(track, radius, radius, paint);
        // The thumb's radius is 15% smaller than the track's half-height, which leaves a rim of
        // track around it.
        float inset = radius * 0.15f;
        // When on, the thumb's centre sits one radius in from the right edge; when off, one radius
        // in from the left.
        float cx = checked ? right - radius : left + radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + radius, radius - inset, paint);
    }
}
