/*
 * Holds a dd/MM/yyyy date picked through a platform DatePickerDialog. The constructor seeds
 * today's date through setInitialDate. That method builds a dialog, hands it to the field with
 * setEditTextDialog, and on every show resets the picker to the stored day, month and year. A
 * picked date goes first to the optional listener; if there is none or it returns false, the field
 * text and stored fields are updated. The static dialog is the one most recently built by any
 * instance, which is the one dismissCurrentlyDisplayedDialog closes.
 */
package com.valtarix.fenrotra.views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerElement extends TextFieldElement implements DatePickerDialog.OnDateSetListener {

	public interface OnDateSetListener {

		boolean onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);

	}

	private static android.app.DatePickerDialog dialog;

	private android.app.DatePickerDialog ownDialog;

	private int day;
	private int month;
	private int year;
	OnDateSetListener _onDateSetListener = null;

	public DatePickerElement(Context context, AttributeSet attrs) {
		super(context, attrs);
		Calendar c = Calendar.getInstance();
		int day = c.get(Calendar.DAY_OF_MONTH);
		int month = c.get(Calendar.MONTH);
		int year = c.get(Calendar.YEAR);
		setInitialDate(day, month, year);
	}


	public void onDateSet(android.widget.DatePicker view, int year,int monthOfYear, int dayOfMonth) {
		boolean set = false;
		if(_onDateSetListener != null)
			set = _onDateSetListener.onDateSet(view, year, monthOfYear, dayOfMonth);

		if(!set) {
			// The picker's month is 0-based: day 5 with month index 2 gives "05/03/" followed by
			// the year, and month is stored back as 2.
			monthOfYear++;
			setEditTextText("" + (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth) + "/" + (monthOfYear < 10 ? "0" + monthOfYear : monthOfYear) + "/" + year);
			this.year = year;
			month = monthOfYear - 1;
			day = dayOfMonth;
		}

	}

	public void setInitialDate(int day, int month, int year){
		this.day = day;
		this.month = month;
		this.year = year;
		dialog = new android.app.DatePickerDialog(getContext(),
				this, year, month, day){
			// The empty override skips DatePickerDialog's own onStop handling.
			@Override
			protected void onStop() {
			}
		};
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface di) {
				((android.app.DatePickerDialog) di).updateDate(DatePickerElement.this.year, DatePickerElement.this.month, DatePickerElement.this.day);

			}
		});
		ownDialog = dialog;
		setEditTextDialog(dialog);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Clears the shared reference only when it is still this element's dialog and not showing.
		if(dialog == ownDialog && !dialog.isShowing())
			dialog = null;
	}

	public void setOnDateSetListener(OnDateSetListener listener) {
		_onDateSetListener  = listener;
	}

	public static void dismissCurrentlyDisplayedDialog() {
		if(dialog != null)
			dialog.dismiss();
	}
}
