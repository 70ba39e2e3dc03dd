/*
 * Implements a quantity stepper with plus and minus buttons around an editable number field, and
 * keeps the count in `number`, from 1 up to `maxNumber`. Button clicks, typing and loss of focus
 * all write the count back through setNum, so the field text and `number` stay in step. Values
 * below 1 become 1.
 */
package com.velritor.locbest.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velritor.locbest.R;
import com.velritor.locbest.utils.AlertToast;

public class AddSubtracterEditView extends RelativeLayout {
	/**
	 * Mirrors the field text; setNum never leaves it below 1.
	 */
	private int number = 1;
	private int maxNumber = 999;
	// 上下文
	private Context mContext;

	private TextView tvAdd;
	private TextView tvSubtract;
	private EditText editNumber;

	public AddSubtracterEditView(Context context) {
		this(context, null);
	}

	public AddSubtracterEditView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AddSubtracterEditView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		setWillNotDraw(false);// 设置后才可以调用onDraw
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_edit_addsub, this);
		tvAdd = (TextView) findViewById(R.id.tv_add);
		tvSubtract = (TextView) findViewById(R.id.tv_subtract);
		editNumber = (EditText) findViewById(R.id.edit_number);
		editNumber.setText(String.valueOf(number));
		tvAdd.setOnClickListener(new OnButtonClickListener());
		tvSubtract.setOnClickListener(new OnButtonClickListener());
		editNumber.addTextChangedListener(new OnTextChangeListener());
		editNumber.setOnFocusChangeListener(new OnEditTextFocusChangeListener());

	}

	/**
	 * Values below 1, including 0 and negatives, become 1. The upper bound is applied by the click
	 * and text listeners, not here.
	 */
	public void setNum(int num) {
		if (num >= 1) {
			editNumber.setText(String.valueOf(num));
			number = num;
		} else {
			editNumber.setText(String.valueOf(1));
			number = 1;
		}
	}

	public int getNum() {
		return number;
	}

	private class OnButtonClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			String numString = editNumber.getText().toString();
			// An empty field or a count of zero or less is reset to 1 before stepping, so an empty
			// field followed by a plus tap ends at 2.
			if (TextUtils.isEmpty(numString) || number <= 0) {
				setNum(1);
			}
			if (v.getId() == R.id.tv_add) {
				if (number >= maxNumber) {
					AlertToast.alert("您购买的商品超过最大库存");
				} else {
					// Writing the new text fires afterTextChanged, but the parsed value equals
					// `number` there, so the watcher makes no further change.
					setNum(++number);
				}
			} else if (v.getId() == R.id.tv_subtract) {
				if (number <= 1) {
					AlertToast.alert("您购买的商品低于最低库存");
				} else {
					setNum(--number);
				}
			}
		}
	}

	public int getMaxNumber() {
		return maxNumber;
	}

	public void setMaxNumber(int maxNumber) {
		this.maxNumber = maxNumber;
	}

	private class OnTextChangeListener implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		/**
		 * Typed values of 1 or more that differ from `number` are clamped to maxNumber, so typing
		 * 1500 with the default max shows 999. setNum rewrites the text and re-enters this method,
		 * and that second pass stops because the value now equals `number`. The cursor is moved
		 * back to the end after the rewrite.
		 */
		public void afterTextChanged(Editable s) {
			String numString = s.toString();
			if (!TextUtils.isEmpty(numString)) {
				int numInt = Integer.parseInt(numString);
				if (numInt >= 1 && numInt != number) {
					number = numInt >= maxNumber ? maxNumber : numInt;
					setNum(number);
					editNumber.setSelection(editNumber.getText().toString()
							.length());
				}
			}
		}
	}

	private class OnEditTextFocusChangeListener implements OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// While the field has focus, empty text and "0" are left alone so the user can clear
			// it and type. Once it loses focus, either one becomes 1.
			if (!hasFocus) {
				String numString = editNumber.getText().toString();
				if (TextUtils.isEmpty(numString)
						|| TextUtils.equals(numString, "0")) {
					setNum(1);
				}
			}
		}
	}
}
