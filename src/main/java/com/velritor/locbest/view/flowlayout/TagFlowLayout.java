package com.velritor.locbest.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 标签流：TagAdapter 的每一项一个标签，点标签回调 OnTagClickListener。
 */
public class TagFlowLayout extends FlowLayout {

	private TagAdapter<?> adapter;
	private OnTagClickListener onTagClickListener;

	public interface OnTagClickListener {
		boolean onTagClick(View view, int position, FlowLayout parent);
	}

	public TagFlowLayout(Context context) {
		super(context);
	}

	public TagFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(TagAdapter<?> adapter) {
		this.adapter = adapter;
		adapter.setOnDataChangedListener(new TagAdapter.OnDataChangedListener() {
			@Override
			public void onChanged() {
				addTags();
			}
		});
		addTags();
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		this.onTagClickListener = listener;
	}

	private void addTags() {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addTag(adapter, i);
		}
	}

	private <T> void addTag(TagAdapter<T> adapter, final int position) {
		final View tag = adapter.getView(this, position, adapter.getItem(position));
		tag.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onTagClickListener != null) {
					onTagClickListener.onTagClick(tag, position, TagFlowLayout.this);
				}
			}
		});
		addView(tag);
	}
}
