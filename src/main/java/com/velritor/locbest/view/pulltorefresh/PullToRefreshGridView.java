/*
 * Wraps a GridView in the pull-to-refresh base; when the base asks for its refreshable view, this
 * class reads spacing and column count from the layout tag, and adapters set here go straight to
 * that grid.
 */
package com.velritor.locbest.view.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A GridView with pull to refresh. android:horizontalSpacing, verticalSpacing and numColumns
 * (2 when absent) on this tag go to the grid.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	// ascending, as obtainStyledAttributes wants
	private static final int[] GRID_ATTRS = { android.R.attr.horizontalSpacing,
			android.R.attr.verticalSpacing, android.R.attr.numColumns };

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gridView = new GridView(context);
		// Indexes 0, 1 and 2 below follow the order of GRID_ATTRS, so reordering that array means
		// changing these indexes too.
		TypedArray a = context.obtainStyledAttributes(attrs, GRID_ATTRS);
		gridView.setHorizontalSpacing(a.getDimensionPixelSize(0, 0));
		gridView.setVerticalSpacing(a.getDimensionPixelSize(1, 0));
		gridView.setNumColumns(a.getInt(2, 2));
		// The TypedArray goes back to the system once read and must not be used after this.
		a.recycle();
		return gridView;
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}
}
