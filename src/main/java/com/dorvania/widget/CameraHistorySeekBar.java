/*
 * Draws a scrolling horizontal time axis with a background, thin ticks, labelled half-hour marks,
 * event ranges and a fixed center pointer, and lets the user drag it to choose a time. setProgress
 * anchors drawing at the start of the hour that holds the given time and computes a pixel offset,
 * mMoveX, that puts that time under the center. The draw methods place ticks and events from that
 * anchor and offset. Dragging shifts mMoveX live. On release, the pixel shift becomes milliseconds
 * through mOnePointTime, is capped at the touch-down time plus the server offset, and is reported
 * to the listener. Touch is ignored until setEvents has run, and only works while the view is
 * enabled.
 */
package com.dorvania.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.dorvania.yicamera.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class CameraHistorySeekBar extends View {
	public static final int ACTION_POINTER_INDEX_MASK = 0xff00;
	public static final int ACTION_POINTER_INDEX_SHIFT = 8;
	public static final int ACTION_POINTER_UP = 6;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static final int PROGRESS_COLOR = 0xffEB2D0E;

	private static final long ONE_HOUR = 60L * 60L * 1000L;
	/**
	 * Time between two labelled big marks; drawBigScale steps its labels by this amount.
	 */
	private static final long HALF_HOUR = 30L * 60L * 1000L;
	private static final int TOP_BG_COLOR = 0x7f000000;
	private static final int BUTTOM_BG_COLOR = 0xff1F1F1F;
	private static final int PROGRESS_WDITH = 6;
	private static final int LINE_HEIGHT = 3;
	/**
	 * Small ticks are inset this many pixels from the top and bottom, while big ticks run from 10
	 * px down to the full height.
	 */
	private static final int BUTTOM_MARGIN = 60;

	private static final int LINE_COLOR = 0xff191919;
	private static final int SMALL_SCALE_WIDTH = 2;
	private static final int BIG_SCALE_HEIGHT = 50;
	private static final int SMALL_SCALE_DIFF_HEIGHT = 60;

	private Drawable centerProgressImage;
	private Drawable bgImage;
	private Drawable eventImage;

	private int mWidgetWidth;
	private long mProgress;
	private long mStartDrawTime;

	private int mCenterProgressWidth;
	private float FONT_SIZE = 30;

	private int mFontColor;
	private int mEventColor;

	// 一格刻度代表的时间
	private int ONE_BIG_SCALE_TIME = 10;
	/**
	 * Milliseconds per pixel of mWidgetWidth; a drag distance in pixels times this gives the time
	 * shift.
	 */
	private double mOnePointTime;
	private OnProgressChangeListener progresslistener;

	private List<Event> mEvents;

	private float mMoveProgress = 0;
	private int mScaledTouchSlop;
	/**
	 * Small ticks per big interval; init multiplies it by bigScaleCount to get
	 * totalSmallScaleCount.
	 */
	private int smallScaleCount = 5;
	private int bigScaleCount = 4;

	public static final int V_MODE = 0;
	public static final int H_MODE = 1;

	private int mode = V_MODE;

	/**
	 * Pixels per second of axis time, used to turn event times and setProgress offsets into x
	 * positions.
	 */
	private float mOneSecondWidth;

	private double mTotalTime;
	private int totalSmallScaleCount;

	// 是否拖拽View
	private boolean mIsViewDraging;
	// 按下的横坐标
	private float mDownMotionX;
	/**
	 * Current pixel offset of the hour anchor; it changes on every move event.
	 */
	private float mMoveX;
	/**
	 * Offset at the last committed position; move events add the finger displacement to it, and
	 * cancel restores it.
	 */
	private float mOldMoveX;
	// 按下触摸事件
	private long mDownTime;

	private double normalizedProgressValue = 0.5d;

	/**
	 * 是否移动
	 */
	private boolean isMoveable = false;

	private int mActivePointerId;

	public CameraHistorySeekBar(Context context, int mode) {
		super(context);
		this.mode = mode;
		init();
	}

	private void init() {
		mScaledTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		centerProgressImage = getResources().getDrawable(R.drawable.camera_pointer);
		mCenterProgressWidth = centerProgressImage.getMinimumWidth();
		bgImage = getResources().getDrawable(R.drawable.time_axis_bg);
		eventImage = getResources().getDrawable(R.drawable.camera_time_axis);
		mFontColor = 0xff585858;
		mEventColor = Color.argb(0x7f, 0xd1, 0x34, 0x51);

		WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);

		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();

		// Swapping makes width the shorter side in either orientation, so each mode gets the same
		// span after rotation.
		if (width > height) {
			int tmp = width;
			width = height;
			height = tmp;
		}

		if (mode == V_MODE) {
			bigScaleCount = 4;
			mWidgetWidth = width;
		} else if (mode == H_MODE) {
			bigScaleCount = 7;
			mWidgetWidth = height;
		}

		totalSmallScaleCount = smallScaleCount * bigScaleCount;
		// Example: V_MODE on a 1080 px short side with 4 big intervals spans 7,200,000 ms, giving
		// about 6666.67 ms per pixel, 0.15 px per second and mTotalTime of 7,200,000 ms.
		mOnePointTime = (double) HALF_HOUR * bigScaleCount / mWidgetWidth;
		mOneSecondWidth = (float) (mWidgetWidth * 1.0d / (HALF_HOUR / 1000 * bigScaleCount));
		mTotalTime = mOnePointTime * mWidgetWidth;
	}

	public void setProgress(long progress) {
		Calendar cal = new GregorianCalendar();
		cal.setTimeInMillis(progress);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		mProgress = progress;
		// The anchor is the start of the hour, and every drawn time is measured from it.
		mStartDrawTime = cal.getTimeInMillis();
		// Half the visible span minus the time since the hour start. Example: progress 12:20 with
		// 4 intervals gives 3,600,000 - 1,200,000 = 2,400,000 ms, so mMoveX = 2400 s * 0.15 = 360
		// px, and 12:20 lands at 360 + 180 = 540, the middle of a 1080 px view.
		int diff = (int) ((HALF_HOUR * bigScaleCount / 2) - (mProgress - mStartDrawTime));
		// diff / 1000 is integer division, so the offset is rounded down to whole seconds.
		mMoveX = (diff / 1000) * mOneSecondWidth;
		mOldMoveX = mMoveX;

		// The listener gets the unrounded progress later on the UI thread, while invalidate
		// happens at once.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (progresslistener != null) {
					progresslistener.onProgressChanging(progress);
				}
			}
		});
		invalidate();
	}

	public long getProgress() {
		return mProgress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		drawBG(canvas);

		drawSmallScale(canvas);

		drawBigScale(canvas);

		drawEvents(canvas);

		drawCenterProgress(canvas);
	}

	private void drawBG(Canvas canvas) {
		bgImage.setBounds(0, 0, getWidth(), getHeight());
		bgImage.draw(canvas);
	}

	private int getBaseLine() {
		return getHeight();
	}

	private void drawSmallScale(Canvas canvas) {
		// Spacing comes from the actual view width. The loop starts one full width of ticks before
		// the one at -mOldMoveX and covers three widths, so ticks stay visible while a drag shifts
		// mMoveX by up to a width either way.
		float scaleSize = (float) getWidth() / totalSmallScaleCount;
		float moveStep = mMoveX;
		int first = (int) (-mOldMoveX / scaleSize);
		first -= totalSmallScaleCount;
		for (int i = first; i <= (first + totalSmallScaleCount * 3); i++) {
			float left = i * scaleSize + moveStep;
			float top = BUTTOM_MARGIN;
			float right = left + SMALL_SCALE_WIDTH;
			float buttom = getHeight() - BUTTOM_MARGIN;
			// Ticks falling partly or fully off the left edge are skipped, and the loop ends at
			// the first one past the right edge.
			if (left < 0) {
				continue;
			}
			if (right > getWidth()) {
				break;
			}
			RectF rect = new RectF(left, top, right, buttom);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(LINE_COLOR);
			paint.setAntiAlias(true);
			canvas.drawRect(rect, paint);
		}
	}

	private void drawBigScale(Canvas canvas) {
		float scaleSize = (float) getWidth() / bigScaleCount;
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(FONT_SIZE);
		getFontHeight();
		float moveStep = mMoveX;
		paint.setAntiAlias(true);
		int first = (int) (-mOldMoveX / scaleSize);
		first -= bigScaleCount;
		for (int i = first; i <= (first + bigScaleCount * 3); i++) {
			float left = i * scaleSize + moveStep;
			float top = 10;
			float right = left + SMALL_SCALE_WIDTH;
			float buttom = getHeight();
			if (left < 0) {
				continue;
			}
			if (right > getWidth()) {
				break;
			}
			paint.setColor(LINE_COLOR);
			RectF rect = new RectF(left, top, right, buttom);
			canvas.drawRect(rect, paint);
			Calendar cal = new GregorianCalendar();
			// Index 0 is the hour anchor and each step adds half an hour, so i = 3 from 12:00 is
			// labelled 13:30.
			cal.setTimeInMillis(mStartDrawTime + i * HALF_HOUR);
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int minute = cal.get(Calendar.MINUTE);

			// Pads each field to two digits, so hour 9 and minute 5 give "09:05".
			String text = "";
			if (hour < 10) {
				text += ("0" + hour);
			} else {
				text += hour;
			}
			text += ":";
			if (minute < 10) {
				text += ("0" + minute);
			} else {
				text += minute;
			}

			getStringWidth(text);
			// 文字右移10个像素
			left = i * scaleSize + moveStep + 10;
			paint.setColor(mFontColor);
			// The text baseline sits 10 px above the bottom edge.
			canvas.drawText(text, left, getBaseLine() - 10, paint);

		}
	}

	private void drawCenterProgress(Canvas canvas) {
		// The pointer image keeps its own minimum width, is centered horizontally and spans the
		// full height; it is drawn last, over everything else.
		Rect rect = new Rect(getWidth() / 2 - mCenterProgressWidth / 2, 0, getWidth() / 2 + mCenterProgressWidth / 2,
				getBaseLine());
		centerProgressImage.setBounds(rect);
		centerProgressImage.draw(canvas);
	}

	private void drawEvents(Canvas canvas) {
		if (mEvents != null) {
			for (Event event : mEvents) {
				drawEvent(canvas, event);
			}
		}
	}

	private void drawEvent(Canvas canvas, Event event) {
		long start = event.startTime;
		long end = event.endTime;
		start -= mStartDrawTime;
		end -= mStartDrawTime;

		// Example: an event at 12:10 with a 12:00 anchor and mMoveX of 360 starts at 600 s * 0.15
		// + 360 = 450 px.
		int left = (int) (start * 1.0f / 1000.0f * mOneSecondWidth + mMoveX);
		int right = (int) (end * 1.0f / 1000.0f * mOneSecondWidth + mMoveX);
		// An event is skipped only when both edges are off the same side; one that spans the whole
		// view is still drawn.
		if ((left < 0 && right < 0) || (left > getWidth() && right > getWidth())) {
			return;
		}
		int buttom = getHeight();
		int top = 0;
		Rect rect = new Rect(left, top, right, buttom);
		eventImage.setBounds(rect);
		eventImage.draw(canvas);
	}

	private int getStringWidth(String text) {
		return (int) (paint.measureText(text));
	}

	/**
	 * 字符高度
	 */

	private int getFontHeight() {
		// Uses a fresh Paint so the shared paint's settings are neither read nor changed.
		Paint paint = new Paint();
		paint.setTextSize(FONT_SIZE);
		Paint.FontMetrics fm = paint.getFontMetrics();
		return (int) (Math.ceil(fm.descent - fm.top) + 2);
	}

	public void setOnProgressChangeListener(OnProgressChangeListener listener) {
		progresslistener = listener;
	}

	public interface OnProgressChangeListener {
		public void onProgressChanging(long progress);

		public void onProgressChanged(long progress, long lServerTimeSpan);

		public void onDragingStateChanged(boolean isDraging);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || !isMoveable) {
			// 禁止点击
			return false;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			// On ACTION_DOWN there is one pointer, so this tracks the finger that touched.
			mActivePointerId = event.getPointerId(event.getPointerCount() - 1);
			final int pointerIndex = event.findPointerIndex(mActivePointerId);
			mDownMotionX = event.getX(pointerIndex);
			// 取当前时间,先保存起来
			now = new Date().getTime();
			onStartViewTouch();
			attemptClaimDrag();
			break;
		}
		case MotionEvent.ACTION_UP: {
			if (mIsViewDraging) {
				onStopViewTouch();
				final int pointerIndex = event.findPointerIndex(mActivePointerId);
				final float x = event.getX(pointerIndex);
				final float moveSize = x - mDownMotionX;
				// Dragging right gives a positive moveSize and an earlier time. With 6666.67 ms
				// per px, a 100 px drag goes back about 666,667 ms.
				long progress = mProgress - (long) (moveSize * mOnePointTime);
				// Past the bound, setProgress recomputes the anchor and snaps the axis. Otherwise
				// resetCalender keeps the dragged offset and only moves mProgress.
				if ((progress > now + mlTimeSpanWithDevice)) {
					setProgress(now + mlTimeSpanWithDevice);
				} else {
					resetCalender(moveSize);
				}

				if (progresslistener != null) {
					progresslistener.onProgressChanged(getProgress(), mlTimeSpanWithDevice);
				}
			}
			invalidate();
			break;
		}

		case MotionEvent.ACTION_CANCEL:
			if (mIsViewDraging) {
				onStopViewTouch();
				// Restores the committed offset and leaves mProgress unchanged.
				mMoveX = mOldMoveX;
				invalidate();
			}
			break;

		case MotionEvent.ACTION_MOVE: {
			if (mIsViewDraging) {
				// Any exception in this block is swallowed and that move event is skipped.
				try {
					final int pointerIndex = event.findPointerIndex(mActivePointerId);
					final float x = event.getX(pointerIndex);
					final float moveSize = x - mDownMotionX;
					// Only the drawn offset moves here; mProgress stays the same until the gesture
					// ends.
					mMoveX = (float) (mOldMoveX + moveSize);
					invalidate();
					onStartViewTouch();
					attemptClaimDrag();

					if (progresslistener != null) {
						long progress = mProgress - (long) (moveSize * mOnePointTime);
						// Previews past the upper bound are not reported.
						if (progress <= now + mlTimeSpanWithDevice) {
							progresslistener.onProgressChanging(progress);
						}
					}
				} catch (Exception e) {

				}
			}
			break;
		}

		case MotionEvent.ACTION_POINTER_UP:
			onSecondaryPointerUp(event);
			invalidate();
			break;

		// Commits the displacement so far and rebases on the new finger, so the next move does not
		// jump.
		case MotionEvent.ACTION_POINTER_DOWN: {
			final int index = event.getPointerCount() - 1;
			resetCalender(mMoveX - mOldMoveX);
			mDownMotionX = event.getX(index);
			mActivePointerId = event.getPointerId(index);
			invalidate();
			break;
		}
		}

		return true;
	}

	/**
	 * Commits the current offset and shifts progress by the matching time, keeping mStartDrawTime,
	 * so later drags measure from here.
	 */
	private void resetCalender(float moveSize) {
		mOldMoveX = mMoveX;
		mProgress = (long) (mProgress - (moveSize * mOnePointTime));
	}

	private final void onSecondaryPointerUp(MotionEvent ev) {
		// The index of the pointer that went up is packed into the action's upper bits.
		final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		final int pointerId = ev.getPointerId(pointerIndex);
		if (pointerId == mActivePointerId) {
			// This was our active pointer going up. Choose a new
			// active pointer and adjust accordingly.
			final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
			resetCalender(mMoveX - mOldMoveX);
			mDownMotionX = ev.getX(newPointerIndex);
			mActivePointerId = ev.getPointerId(newPointerIndex);
		}
	}

	private void onStartViewTouch() {
		mIsViewDraging = true;
		if (progresslistener != null) {
			progresslistener.onDragingStateChanged(mIsViewDraging);
		}
	}

	private void onStopViewTouch() {
		mIsViewDraging = false;
		if (progresslistener != null) {
			progresslistener.onDragingStateChanged(mIsViewDraging);
		}
	}

	private void attemptClaimDrag() {
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	/**
	 * Stores a copy of the list. A null or empty list clears the events and disables the view, but
	 * isMoveable still becomes true.
	 */
	public void setEvents(List<Event> events) {
		if (events != null && events.size() > 0) {
			mEvents = new ArrayList<Event>(events);
			setEnabled(true);
		} else {
			mEvents = null;
			setEnabled(false);
		}
		isMoveable = true;
		invalidate();
	}

	/**
	 * Start and end are epoch milliseconds, measured against the hour anchor when drawn.
	 */
	public static class Event implements Serializable {
		private static final long serialVersionUID = 1L;

		public long startTime;
		public long endTime;
		public String type;
		public String fileName;
		public String fileUrl;
	}

	private long now;

	// 服务器和设备的校准时间
	private long mlTimeSpanWithDevice = 0;

	public void updateTimeSpanWithDevice(long lTimeSpan) {
		// Zero or negative values are ignored and the previous offset is kept.
		if (lTimeSpan > 0) {
			mlTimeSpanWithDevice = lTimeSpan;
		}
	}
}
