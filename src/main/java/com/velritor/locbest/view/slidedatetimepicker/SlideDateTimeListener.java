/*
 * Subclasses must handle a chosen date; cancelling does nothing unless overridden.
 */
package com.velritor.locbest.view.slidedatetimepicker;

import java.util.Date;

public abstract class SlideDateTimeListener {
	public abstract void onDateTimeSet(Date date);
    public void onDateTimeCancel(){}
}
