package com.velritor.locbest.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关：一条圆角底和一个圆钮，开时底为绿色、钮在右。点一下切换并通知 SlideListener；
 * setState 也通知。默认是开（android:checked="false" 可改）。
 */
public class SlideSwitch extends View {

	private static final int COLOR_ON = 0xFF40C169;
	private static final int COLOR_OFF = 0xFFDDDDDD;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private final float density;
	private boolean isOpen = true;
	private SlideListener slideListener;

	public interface SlideListener {
		void open();

		void close();
	}

	public SlideSwitch(Context context) {
		this(context, null);
	}

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.checked });
			isOpen = a.getBoolean(0, true);
			a.recycle();
		}
		setClickable(true);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setState(!isOpen);
			}
		});
	}

	public void setSlideListener(SlideListener listener) {
		this.slideListener = listener;
	}

	public void setState(boolean open) {
		isOpen = open;
		invalidate();
		if (slideListener != null) {
			if (open) {
				slideListener.open();
			} else {
				slideListener.close();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		float r = h / 2;
		paint.setColor(isOpen ? COLOR_ON : COLOR_OFF);
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		float knob = r - 2 * density;
		canvas.drawCircle(isOpen ? w - r : r, r, knob, paint);
	}
}
