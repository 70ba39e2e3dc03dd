package com.velritor.locbest.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView with pull to refresh; the child written inside this tag in a layout goes into the
 * ScrollView, whose scroll position is reported to an OnScrollListener.
 */
public class PullToRefreshMyScrollView extends PullToRefreshBase<ScrollView> {

	public interface OnScrollListener {
		void onScroll(int scrollY);
	}

	public PullToRefreshMyScrollView(Context context) {
		super(context);
	}

	public PullToRefreshMyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new InternalScrollViewSDK9(context);
	}

	public static class InternalScrollViewSDK9 extends ScrollView {

		private OnScrollListener onScrollListener;

		public InternalScrollViewSDK9(Context context) {
			super(context);
		}

		public InternalScrollViewSDK9(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public void setOnScrollListener(OnScrollListener listener) {
			this.onScrollListener = listener;
		}

		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			super.onScrollChanged(l, t, oldl, oldt);
			if (onScrollListener != null) {
				onScrollListener.onScroll(t);
			}
		}
	}
}
