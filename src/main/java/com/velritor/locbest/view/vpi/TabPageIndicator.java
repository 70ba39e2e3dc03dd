/*
 * Builds a row of equal-width TextView tabs from the attached ViewPager's adapter each time
 * notifyDataSetChanged runs. selectedIndex records the highlighted tab and is updated by
 * setCurrentItem and by the page-selected events this view receives as the pager's listener. Other
 * page events are only passed on to an optional outer listener, and dispatchDraw paints the
 * underline after the tabs so that it lies on top of them.
 */
package com.velritor.locbest.view.vpi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 页签指示器：ViewPager 每页一个等宽页签，文字取适配器的 getPageTitle（IconPagerAdapter 给出
 * 图标时放在文字左边）。当前页签为绿色并带下划线，点页签翻到那一页。
 */
public class TabPageIndicator extends LinearLayout implements PageIndicator {

	private static final int COLOR_SELECTED = 0xFF40C169;
	private static final int COLOR_NORMAL = 0xFF333333;

	private final Paint linePaint = new Paint();
	private final float density;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int selectedIndex;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setWillNotDraw(false);
		density = context.getResources().getDisplayMetrics().density;
		linePaint.setColor(COLOR_SELECTED);
	}

	@Override
	public void setViewPager(ViewPager view) {
		viewPager = view;
		viewPager.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (viewPager != null) {
			viewPager.setCurrentItem(item);
		}
		// select runs even without a pager, so the highlight still moves.
		select(item);
	}

	@Override
	public void notifyDataSetChanged() {
		// Old tabs are removed first, so repeated calls never duplicate them; with no pager or no
		// adapter the row ends up empty.
		removeAllViews();
		PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		int padding = (int) (10 * density);
		for (int i = 0; i < count; i++) {
			TextView tab = new TextView(getContext());
			CharSequence title = adapter.getPageTitle(i);
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setPadding(0, padding, 0, padding);
			if (adapter instanceof IconPagerAdapter) {
				int icon = ((IconPagerAdapter) adapter).getIconResId(i);
				if (icon != 0) {
					tab.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
				}
			}
			final int index = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A click only moves the pager, and the highlight follows through
					// onPageSelected when the page actually changes.
					viewPager.setCurrentItem(index);
				}
			});
			// Width 0 with weight 1 splits the row equally; for example, 4 tabs in a 360-pixel row
			// get 90 pixels each, whatever their text length.
			addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		}
		// The selection is applied again because the new tabs start out unstyled.
		select(viewPager == null ? 0 : viewPager.getCurrentItem());
	}

	private void select(int index) {
		selectedIndex = index;
		for (int i = 0; i < getChildCount(); i++) {
			TextView tab = (TextView) getChildAt(i);
			tab.setSelected(i == index);
			tab.setTextColor(i == index ? COLOR_SELECTED : COLOR_NORMAL);
		}
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		select(position);
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// getChildAt gives null for an index beyond the tabs, and no underline is drawn then.
		View tab = getChildAt(selectedIndex);
		if (tab != null) {
			// underline of the selected tab
			canvas.drawRect(tab.getLeft(), getHeight() - 2 * density, tab.getRight(), getHeight(), linePaint);
		}
	}
}
