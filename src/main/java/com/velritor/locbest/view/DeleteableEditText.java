/*
 * A single-line text box built in code from an EditText and a gray "×" label side by side. A
 * watcher on the box shows the label only while there is text, then calls the optional
 * MyTextWatcher. Tapping the label empties the box, which runs the same watcher. Size, hint,
 * length and input type from the layout are read once in the constructor.
 */
package com.velritor.locbest.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 带清除按钮的输入框：一个 EditText 加一个“×”，有内容时显示“×”，点它清空。
 * getText() 返回 String。布局里写在本标签上的 android:textSize、hint、maxLength、inputType
 * 交给里面的 EditText；android:background 留给外框。
 */
public class DeleteableEditText extends LinearLayout {

	// ascending, as obtainStyledAttributes wants
	private static final int[] EDIT_ATTRS = { android.R.attr.textSize, android.R.attr.hint,
			android.R.attr.maxLength, android.R.attr.inputType };

	private EditText editText;
	private TextView clearView;
	private MyTextWatcher myTextWatcher;

	/**
	 * 文字变化后回调。
	 */
	public interface MyTextWatcher {
		void afterTextChanged();
	}

	public DeleteableEditText(Context context) {
		this(context, null);
	}

	public DeleteableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		editText = new EditText(context);
		editText.setBackground(null);
		editText.setSingleLine(true);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, EDIT_ATTRS);
			// Indices 0 to 3 follow the order of EDIT_ATTRS, and only attributes the layout sets
			// are applied.
			if (a.hasValue(0)) {
				// The dimension is already in pixels, so the pixel unit keeps it from being scaled
				// twice.
				editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimensionPixelSize(0, 0));
			}
			if (a.hasValue(1)) {
				editText.setHint(a.getText(1));
			}
			if (a.hasValue(2)) {
				// This replaces any other filters of the box with the one length limit.
				editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(a.getInt(2, 0)) });
			}
			if (a.hasValue(3)) {
				editText.setInputType(a.getInt(3, InputType.TYPE_CLASS_TEXT));
			}
			a.recycle();
		}
		// Width 0 with weight 1 lets the box take all the room the label leaves.
		addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

		clearView = new TextView(context);
		clearView.setText("×");
		clearView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		clearView.setTextColor(Color.GRAY);
		// 8 dp in whole pixels for the display's density.
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		clearView.setPadding(padding, 0, padding, 0);
		// Hidden at first, since the box starts empty; GONE also frees its room.
		clearView.setVisibility(View.GONE);
		clearView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.setText("");
			}
		});
		addView(clearView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				clearView.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
				if (myTextWatcher != null) {
					myTextWatcher.afterTextChanged();
				}
			}
		});
	}

	public String getText() {
		return editText.getText().toString();
	}

	public void setText(String text) {
		editText.setText(text);
		// Puts the cursor after the last character, e.g. at 3 for "abc".
		editText.setSelection(editText.length());
	}

	public void setMyTextWatcher(MyTextWatcher watcher) {
		this.myTextWatcher = watcher;
	}
}
