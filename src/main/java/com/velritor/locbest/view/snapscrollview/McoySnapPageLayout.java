/*
 * Stacks the two pages' root views one height apart and shows one of them by scrolling this group
 * to 0 or to its own height. onInterceptTouchEvent takes over a gesture only when startsDrag sees
 * a vertical pull away from the edge the shown page has reached; onTouchEvent then follows the
 * finger and, on release, settles on a page. Until setSnapPages has been called, both handlers
 * ignore touches.
 */
package com.velritor.locbest.view.snapscrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 上下两页，各占满本视图，一次显示一页。上页滚到底后继续上拉、下页在顶部时继续下拉，
 * 拉过本视图高度的五分之一松手即换页，不够则回原页。
 */
public class McoySnapPageLayout extends ViewGroup {

	public interface McoySnapPage {
		View getRootView();

		boolean isAtTop();

		boolean isAtBottom();
	}

	private McoySnapPage topPage;
	private McoySnapPage bottomPage;
	private boolean showingBottom;
	private boolean dragging;
	private float downX;
	private float downY;
	private final int touchSlop;

	public McoySnapPageLayout(Context context) {
		this(context, null);
	}

	public McoySnapPageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSnapPages(McoySnapPage topPage, McoySnapPage bottomPage) {
		this.topPage = topPage;
		this.bottomPage = bottomPage;
		removeAllViews();
		// Child order matters: index 0 is laid out at the top and index 1 one full height below
		// it.
		addView(topPage.getRootView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(bottomPage.getRootView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		showingBottom = false;
		scrollTo(0, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidth, childHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, i * height, r - l, (i + 1) * height);
		}
		// Applying the scroll again after every layout keeps the shown page in place when the
		// height changes; for example, going from 800 to 600 pixels moves the bottom page's scroll
		// from 800 to 600.
		scrollTo(0, showingBottom ? height : 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (topPage == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true takes the gesture from the child, and its later events go to
			// onTouchEvent.
			dragging = startsDrag(ev);
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (topPage == null) {
			return false;
		}
		int base = showingBottom ? getHeight() : 0;
		float dy = ev.getY() - downY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging) {
				dragging = startsDrag(ev);
			}
			if (dragging) {
				// the top page may only go up, the bottom page only down
				float offset = showingBottom ? Math.max(0, dy) : Math.min(0, dy);
				// For example, on the bottom page of a 1000-pixel view, a 150-pixel pull down
				// scrolls to 850 and uncovers the last 150 pixels of the top page.
				scrollTo(0, (int) (base - offset));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// In a 1000-pixel view the threshold is 200, so releasing a 250-pixel pull up on the
			// top page switches to the bottom page while a 150-pixel pull snaps back; a cancel
			// never switches.
			if (dragging && ev.getActionMasked() == MotionEvent.ACTION_UP
					&& Math.abs(dy) > getHeight() / 5f
					&& (showingBottom ? dy > 0 : dy < 0)) {
				showingBottom = !showingBottom;
			}
			dragging = false;
			scrollTo(0, showingBottom ? getHeight() : 0);
			break;
		}
		return true;
	}

	// a vertical drag beyond the slop, away from the shown page's edge that it has reached
	private boolean startsDrag(MotionEvent ev) {
		float dy = ev.getY() - downY;
		// Moves within the slop, or more sideways than vertical, are left to the child.
		if (Math.abs(dy) <= touchSlop || Math.abs(dy) < Math.abs(ev.getX() - downX)) {
			return false;
		}
		if (showingBottom) {
			return dy > 0 && bottomPage.isAtTop();
		}
		return dy < 0 && topPage.isAtBottom();
	}
}
