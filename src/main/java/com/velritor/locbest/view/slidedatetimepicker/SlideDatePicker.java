/*
 * Holds the picker's settings, which the Builder fills in, and show() hands this object to a new
 * DatePickerFragment that reads them when it builds its dialog. The fragment builds a platform
 * DatePickerDialog that opens on the initial date or today, is limited by the optional min and max
 * dates and is themed dark or light, then colours its buttons in onStart. A chosen date or a
 * cancel is reported to the listener, which is why show() demands one first.
 */
package com.velritor.locbest.view.slidedatetimepicker;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.Button;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * 选日期的对话框（滑动的年月日），确定时把所选日期交给 SlideDateTimeListener.onDateTimeSet，
 * 取消时调 onDateTimeCancel。用 Builder 建：
 * new SlideDatePicker.Builder(fm).setListener(l).setInitialDate(d).build().show()。
 */
public class SlideDatePicker {

	private static final String TAG = "tagSlideDatePicker";
	/** setTheme 的取值：1 深色，其他浅色 */
	private static final int THEME_DARK = 1;

	private final FragmentManager fragmentManager;
	private SlideDateTimeListener listener;
	private Date initialDate;
	private Date minDate;
	private Date maxDate;
	private int theme;
	private int indicatorColor;

	private SlideDatePicker(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	public void show() {
		// Both the date-set and the cancel callbacks call the listener directly, so it is checked
		// here, before anything is shown.
		if (listener == null) {
			throw new NullPointerException("Attempting to show the picker without a SlideDateTimeListener");
		}
		DatePickerFragment fragment = new DatePickerFragment();
		// Only this field carries the settings, not the fragment's arguments, so a fragment the
		// system recreates starts with a null picker.
		fragment.picker = this;
		fragment.show(fragmentManager, TAG);
	}

	public static class Builder {

		private final SlideDatePicker picker;

		/**
		 * Each setter writes into the single SlideDatePicker made here, so build() returns that
		 * same object every time it is called.
		 */
		public Builder(FragmentManager fm) {
			picker = new SlideDatePicker(fm);
		}

		public Builder setListener(SlideDateTimeListener listener) {
			picker.listener = listener;
			return this;
		}

		public Builder setInitialDate(Date initialDate) {
			picker.initialDate = initialDate;
			return this;
		}

		public Builder setMinDate(Date minDate) {
			picker.minDate = minDate;
			return this;
		}

		public Builder setMaxDate(Date maxDate) {
			picker.maxDate = maxDate;
			return this;
		}

		public Builder setTheme(int theme) {
			picker.theme = theme;
			return this;
		}

		/**
		 * Text colour of the dialog's buttons.
		 */
		public Builder setIndicatorColor(int indicatorColor) {
			picker.indicatorColor = indicatorColor;
			return this;
		}

		public SlideDatePicker build() {
			return picker;
		}
	}

	/**
	 * The dialog itself. Re-created by the system it has no settings and closes.
	 */
	public static class DatePickerFragment extends DialogFragment {

		private SlideDatePicker picker;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (picker == null) {
				// Turning off showsDialog before the removal means no dialog is built for a
				// fragment without settings.
				setShowsDialog(false);
				getFragmentManager().beginTransaction().remove(this).commit();
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The Calendar starts at the current moment, so with no initial date the dialog opens
			// on today.
			final Calendar calendar = Calendar.getInstance();
			if (picker.initialDate != null) {
				calendar.setTime(picker.initialDate);
			}
			int style = picker.theme == THEME_DARK ? android.R.style.Theme_Holo_Dialog
					: android.R.style.Theme_Holo_Light_Dialog;
			DatePickerDialog dialog = new DatePickerDialog(getActivity(), style,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
							// Only year, month and day change, so the time of day comes from the
							// initial date or from when the dialog was built; the month is
							// zero-based in both DatePicker and Calendar.
							calendar.set(year, month, dayOfMonth);
							picker.listener.onDateTimeSet(calendar.getTime());
						}
					}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			if (picker.minDate != null) {
				dialog.getDatePicker().setMinDate(picker.minDate.getTime());
			}
			if (picker.maxDate != null) {
				dialog.getDatePicker().setMaxDate(picker.maxDate.getTime());
			}
			return dialog;
		}

		@Override
		public void onStart() {
			super.onStart();
			// Zero means no colour was set, and the platform's button colours are then left alone.
			if (picker != null && picker.indicatorColor != 0 && getDialog() != null) {
				AlertDialog dialog = (AlertDialog) getDialog();
				Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
				Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
				if (positive != null) {
					positive.setTextColor(picker.indicatorColor);
				}
				if (negative != null) {
					negative.setTextColor(picker.indicatorColor);
				}
			}
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			super.onCancel(dialog);
			picker.listener.onDateTimeCancel();
		}
	}
}
