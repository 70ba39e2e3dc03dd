package com.velritor.locbest.common.callback;

import android.view.View;

/**
 * Told when a quantity stepper has changed its number (v is the stepper).
 */
public interface OnNumChangeListener {

	void onNumChange(View v);
}
