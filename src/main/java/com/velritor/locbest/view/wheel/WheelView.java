/*
 * Draws the rows around currentItem shifted by dragOffset, which is the part of a drag not yet
 * turned into whole rows. onTouchEvent moves currentItem one row per full itemHeight dragged and
 * keeps the remainder; on release it rounds to the nearest row, or for a tap it picks the row
 * under the finger. Moves made through setCurrentItem clamp or wrap the index and notify listeners
 * only on a real change.
 */
package com.velritor.locbest.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮：显示 visibleItems 行，当前项在中间、字大而深，上下两条线框住它。
 * 拖动逐行滚动、松手对齐到行；轻点上下的行即选中那一行。当前项变了就通知 OnWheelChangedListener。
 * 日期模式（setDate(true)）下首尾相接，像日、月的滚轮那样循环。
 */
public class WheelView extends View {

	private static final int COLOR_CURRENT = 0xFF333333;
	private static final int COLOR_OTHER = 0xFF999999;
	private static final int COLOR_LINE = 0xFF40C169;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final float density;
	private final int itemHeight;
	private final float textSize;
	private WheelAdapter adapter;
	private int currentItem;
	private int visibleItems = 5;
	private boolean isDate;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private float downY;
	private float lastY;
	private float dragOffset;
	private boolean dragged;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		// Rows are 40 dp tall, so at density 2 each row is 80 pixels, and all the drag arithmetic
		// below uses these units.
		itemHeight = (int) (40 * density);
		textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				context.getResources().getDisplayMetrics());
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(COLOR_LINE);
		linePaint.setStrokeWidth(density);
	}

	/**
	 * A new adapter starts at its first item, without notifying.
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		currentItem = 0;
		dragOffset = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		if (isDate) {
			// A double modulo keeps negative indexes in range in date mode; with count 12, -1
			// becomes 11 and 12 becomes 0.
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(count - 1, index));
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			invalidate();
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setDate(boolean isDate) {
		this.isDate = isDate;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = visibleItems * itemHeight + getPaddingTop() + getPaddingBottom();
		int width = (int) (100 * density);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		float cx = getWidth() / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		int count = getCount();
		// One row more than half is drawn on each side, so a row sliding in during a drag is
		// already there; with 5 visible rows, i runs from -3 to 3.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (isDate && count > 0) {
				index = ((index % count) + count) % count;
			}
			String text = adapter == null ? null : adapter.getItem(index);
			if (text == null) {
				continue;
			}
			boolean current = i == 0;
			textPaint.setColor(current ? COLOR_CURRENT : COLOR_OTHER);
			textPaint.setTextSize(current ? textSize * 1.1f : textSize);
			float rowCenter = centerY + i * itemHeight + dragOffset;
			// drawText takes a baseline, so subtracting half of ascent plus descent puts the
			// middle of the text on the row centre.
			canvas.drawText(text, cx, rowCenter - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getCount() == 0) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Keeps a scrolling parent from taking the gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
			downY = lastY = event.getY();
			dragOffset = 0;
			dragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag counts only after a quarter row, which is 20 pixels with 80-pixel rows;
			// smaller moves end as a tap.
			if (Math.abs(event.getY() - downY) > itemHeight / 4f) {
				dragged = true;
			}
			dragOffset += event.getY() - lastY;
			lastY = event.getY();
			// each whole row dragged down shows the item before, each row up the item after
			int rows = (int) (dragOffset / itemHeight);
			// With 80-pixel rows, an accumulated 170 down gives rows = 2, so the wheel moves two
			// items back with 10 pixels left over; -170 truncates toward zero to -2.
			if (rows != 0) {
				int target = currentItem - rows;
				// atEnd is worked out before setCurrentItem clamps the target, so at either end
				// the leftover pull is dropped instead of building up.
				boolean atEnd = !isDate && (target < 0 || target >= getCount());
				setCurrentItem(target);
				// at an end there is no further pull
				dragOffset = atEnd ? 0 : dragOffset - rows * itemHeight;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			if (dragged) {
				// snap to the nearest row
				setCurrentItem(currentItem - Math.round(dragOffset / itemHeight));
			} else {
				// a tap selects the row that was tapped
				float fromCenter = event.getY() - getHeight() / 2f;
				// The tap's distance from the centre is rounded to whole rows; 100 pixels below
				// centre with 80-pixel rows rounds 1.25 to 1 and selects the next item.
				setCurrentItem(currentItem + Math.round(fromCenter / itemHeight));
			}
			dragOffset = 0;
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture keeps the items it already moved through and only drops the
			// partial offset.
			dragOffset = 0;
			invalidate();
			break;
		}
		return true;
	}
}
