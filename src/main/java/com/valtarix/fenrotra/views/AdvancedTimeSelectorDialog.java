/*
 * Extends the base time selector with two choices: weekday checkboxes or an explicit date range,
 * and time-of-day presets or an explicit hours range. Touching a date or time field remembers it
 * in _selectedView, seeds a platform picker from the field's text, and the picker callback writes
 * formatted text back into that same field. performCheckDaysDatesSelector enables the controls for
 * the chosen mode, checkValidity parses the field text back into numbers to compare it, and
 * updateDialogDataStructure copies the text into dialogData. The radio buttons and radio group sit
 * in static fields, so static helpers act on the views of the most recently constructed dialog.
 */
package com.valtarix.fenrotra.views;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.valtarix.fenrotra.entities.TimeSelectorData;
import com.valtarix.fenrotra.lib.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Extension of the TimeSelectorDialog which is more complex, providing additional search capabilities which are based on a date or list of date
 */
public class AdvancedTimeSelectorDialog extends TimeSelectorDialog implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

	/**
	 * Day, month, two-digit year, split on "/". onDateSet writes this shape and
	 * checkDaysDatesValidity parses it in this order.
	 */
	static final String DATE_FORMAT = "dd/MM/yy";
	static final String STARTING_TIME = "00:00";
	static final String ENDING_TIME = "23:59";
	
	/**
	 * Static, so once any instance finishes its constructor this stays true for every later
	 * instance as well.
	 */
	private static boolean _isInitialized = false;
	
	/**
	 * Formats today's date in the same shape as the date fields, so obtainDataFractions can split
	 * it like user input.
	 */
	public static final DateFormat _dateFormat = new SimpleDateFormat(DATE_FORMAT);
	
	/**
	 * The field last touched. It is set before a picker opens and is read by the picker callbacks
	 * and by obtainDataFractions(String). It is null until the first touch.
	 */
	private EditText _selectedView;
	/**
	 * Reassigned by each constructor, so these static buttons belong to the latest dialog.
	 */
	private static RadioButton daysRadioButton;
	private static RadioButton datesRadioButton;

	private static RadioButton _hoursRadioButton;
	private static RadioGroup _timesOfDayHoursSelectorRadioGroup;
	
	private final TextView _endingTimePrompt;
	private final EditText _startingDate;
	private final EditText _endingDate;
	private final EditText _startingTime;
	private final EditText _endingTime;
	
	public AdvancedTimeSelectorDialog(final Context ctx, TimeSelector tfe, TimeSelectorData tsd) {
		super(ctx, tfe, TimeSelector.DIALOG_TYPE_ADVANCED, tsd);
		
		daysRadioButton = (RadioButton) findViewById(R.id.time_selector_days_selector);
		datesRadioButton = (RadioButton) findViewById(R.id.time_selector_dates_selector);
		
		_timesOfDayHoursSelectorRadioGroup = (RadioGroup) findViewById(R.id.time_selector_radio_group);
		_hoursRadioButton = (RadioButton) findViewById(R.id.time_selector_hours_radio);
		_hoursRadioButton.setVisibility(View.INVISIBLE);
		
		_endingTimePrompt = (TextView) findViewById(R.id.time_selector_ending_time_prompt);
		_endingTimePrompt.setVisibility(View.INVISIBLE);
		_startingDate = (EditText) findViewById(R.id.time_selector_starting_date);
		_endingDate = (EditText) findViewById(R.id.time_selector_ending_date);
		_startingTime = (EditText) findViewById(R.id.time_selector_starting_time);
		_startingTime.setVisibility(View.INVISIBLE);
		_endingTime = (EditText) findViewById(R.id.time_selector_ending_time);
		_endingTime.setVisibility(View.INVISIBLE);
		
		// Mutual exclusion between days and dates is done by hand: checking one unchecks the other
		// and then applies that mode. The unchecked button's listener then fires with false and
		// does nothing.
		daysRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked){
					datesRadioButton.setChecked(false);
					
					performCheckDaysDatesSelector(ctx, R.id.time_selector_days_selector);
				}
				
			}
			
		});
		
		datesRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked){
					daysRadioButton.setChecked(false);
					
					performCheckDaysDatesSelector(ctx, R.id.time_selector_dates_selector);
				}
				
			}
			
		});
		
		// Choosing any preset drops the hours option. clearCheck reports -1, which is ignored
		// here.
		final RadioGroup.OnCheckedChangeListener timesOfDayHoursSelectorRadioGroupListener = new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId != -1){
					_hoursRadioButton.setChecked(false);
				}
			}
			
		};
		_timesOfDayHoursSelectorRadioGroup.setOnCheckedChangeListener(timesOfDayHoursSelectorRadioGroupListener);
		
		_hoursRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if (isChecked){
					// The group listener is detached around clearCheck so that clearing does not
					// run it, then it is reattached.
					_timesOfDayHoursSelectorRadioGroup.setOnCheckedChangeListener(null);
					_timesOfDayHoursSelectorRadioGroup.clearCheck();
					_timesOfDayHoursSelectorRadioGroup.setOnCheckedChangeListener(timesOfDayHoursSelectorRadioGroupListener);
				}
				
			}
			
		});

		// On release, switches to dates mode and seeds the picker from the field's current text.
		// For example, "05/03/24" gives [5,3,24], which becomes year 2024, month index 2 (months
		// are zero-based) and day 5. The text must already hold three numbers, or Integer.parseInt
		// throws.
		View.OnTouchListener dateSelectorListener = new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent me) {
				if (me.getAction() == MotionEvent.ACTION_UP){
					datesRadioButton.setChecked(true);
					_selectedView = (EditText) v;
					int[] dayMonthYear = obtainDataFractions("/");
					
					DatePickerDialog dpd = new DatePickerDialog(ctx, AdvancedTimeSelectorDialog.this, dayMonthYear[2] + 2000, dayMonthYear[1] - 1, dayMonthYear[0]){

							@Override
							protected void onStop() {}
						
					};
					dpd.show();
					
					// Returning false lets the field still handle the event, but now as a cancel
					// rather than a tap.
					me.setAction(MotionEvent.ACTION_CANCEL);
				}
				return false;
			}

			
		};
		
		_startingDate.setOnTouchListener(dateSelectorListener);
		_endingDate.setOnTouchListener(dateSelectorListener);
		
		// On release, switches to the hours option, clears any preset, and seeds a 24-hour picker.
		// For example, "09:30" gives [9,30].
		View.OnTouchListener timeSelectorListener = new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent me) {
				if (me.getAction() == MotionEvent.ACTION_UP){
					_hoursRadioButton.setChecked(true);
					_timesOfDayHoursSelectorRadioGroup.setOnCheckedChangeListener(null);
					_timesOfDayHoursSelectorRadioGroup.clearCheck();
					_timesOfDayHoursSelectorRadioGroup.setOnCheckedChangeListener(timesOfDayHoursSelectorRadioGroupListener);
					_selectedView = (EditText) v;
					int[] hourMinute = obtainDataFractions(":");
					
					TimePickerDialog tpd = new TimePickerDialog(ctx, AdvancedTimeSelectorDialog.this, hourMinute[0], hourMinute[1], true){
						
						@Override
						protected void onStop() {}
					};
					tpd.show();
					
					me.setAction(MotionEvent.ACTION_CANCEL);
				}
				return false;
			}

		};
		
		_startingTime.setOnTouchListener(timeSelectorListener);
		_endingTime.setOnTouchListener(timeSelectorListener);
		
		_isInitialized = true;
	}

	@Override
	protected void onStop() {}
	
	/**
	 * Splits the remembered field's text on the separator and parses each piece. Both separators
	 * used here are literal under String.split's regex rules. A non-numeric piece throws
	 * NumberFormatException.
	 */
	private int[] obtainDataFractions(String separator){
		String[] fractions = _selectedView.getEditableText().toString().split(separator);
		int[] ret = new int[fractions.length];
		
		for (int i = 0; i < fractions.length; i++)
			ret[i] = Integer.parseInt(fractions[i]);
		
		return ret;
	}
	
	/**
	 * Same parsing as above, but for a given string such as today's formatted date.
	 */
	private int[] obtainDataFractions(String separator, String data){
		String[] fractions = data.split(separator);
		int[] ret = new int[fractions.length];
		
		for (int i = 0; i < fractions.length; i++)
			ret[i] = Integer.parseInt(fractions[i]);
		
		return ret;
	}
	
	/**
	 * In dates mode, the date fields and hours controls are on and the weekday boxes are off. Days
	 * mode reverses this, and if hours was selected it falls back to the all-day preset, so that
	 * disabled hours fields are never the active choice. Any other id is only logged.
	 */
	private void performCheckDaysDatesSelector(Context ctx, int checkedId){
		if (checkedId == R.id.time_selector_dates_selector){
			_startingDate.setEnabled(true);
			_endingDate.setEnabled(true);
			
			_sundayCBE.setEnabled(false);
			_mondayCBE.setEnabled(false);
			_tuesdayCBE.setEnabled(false);
			_wednesdayCBE.setEnabled(false);
			_thursdayCBE.setEnabled(false);
			_fridayCBE.setEnabled(false);
			_saturdayCBE.setEnabled(false);
			
			setEnabled(_hoursRadioButton, true);
			setEnabled(_startingTime, null, true);
			setEnabled(_endingTime, _endingTimePrompt, true);
		}else if (checkedId == R.id.time_selector_days_selector){
			
			_sundayCBE.setEnabled(true);
			_mondayCBE.setEnabled(true);
			_tuesdayCBE.setEnabled(true);
			_wednesdayCBE.setEnabled(true);
			_thursdayCBE.setEnabled(true);
			_fridayCBE.setEnabled(true);
			_saturdayCBE.setEnabled(true);
			
			setEnabled(_hoursRadioButton, false);
			setEnabled(_startingTime, null, false);
			setEnabled(_endingTime, _endingTimePrompt, false);
			
			if (isHoursRadioButtonSelected()){
				_timesOfDayHoursSelectorRadioGroup.check(R.id.time_selector_all_day_radio);
				_hoursRadioButton.setChecked(false);
			}
				
		}else{
			Log.d(AdvancedTimeSelectorDialog.class.toString(), "onCheckedChanged() : Unidentified radio button. Make sure you have an if statement in this method to deal with this radio button");
		}
		
		// Confirm is allowed in dates mode, or in days mode when at least one weekday is counted
		// in dialogData.
		_confirmButton.setEnabled(ctx, (dialogData.numOfCheckedDays > 0 || checkedId == R.id.time_selector_dates_selector ? true : false));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// The picker's month is zero-based and the year is cut to its last digits. For example,
		// day 7, month index 2, year 2024 becomes "07/03/24".
		monthOfYear++;
		year %= 1000;
		_selectedView.setText(new StringBuilder().append("").append((dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth)).append("/").
				append(monthOfYear < 10 ? "0" + monthOfYear : monthOfYear).append("/").append((year < 10 ? "0" + year : year)));
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// Zero-padding keeps "HH:mm" a fixed width, so the string comparison in
		// checkTimesHoursValidity follows clock order. For example, 9:05 becomes "09:05".
		_selectedView.setText(new StringBuilder().append("").append((hourOfDay < 10 ? "0" + hourOfDay : hourOfDay)).append(":").
				append(minute < 10 ? "0" + minute : minute));
	}

	@Override
	protected boolean shouldSaveDay() {
		// Weekday selections are saved only in days mode.
		return dialogData.selectedDaysSearchOption == TimeSelectorData.SEARCH_BY_DAYS_OPTION;
	}

	@Override
	protected void setSelectedRadioButton() {
		// The stored option is used as a child index into _timesRG.
		_timesRG.check(_timesRG.getChildAt(dialogData.selectedTimesSearchOption).getId());
	}

	@Override
	protected boolean checkValidity(Context ctx) {
		return (checkDaysDatesValidity(ctx) && checkTimesHoursValidity(ctx));
	}
	
	/**
	 * Only the dates mode is checked. Today, the start and the end are each split into day, month
	 * and year and passed to Calendar.set in the same way, with the time zeroed. A start before
	 * today fails first. Otherwise, a start after the end fails. A start equal to the end passes.
	 * Each failure shows one message dialog.
	 */
	private boolean checkDaysDatesValidity(Context ctx){
		boolean isValid = true;
		
		if (datesRadioButton.isChecked()){
			String startDateStr = _startingDate.getEditableText().toString();
			String endDateStr = _endingDate.getEditableText().toString();
			String currentDateStr = _dateFormat.format(Calendar.getInstance().getTime());
			Calendar currentDate = Calendar.getInstance();
			Calendar startDate = Calendar.getInstance();
			Calendar endDate = Calendar.getInstance();
			int[] dateFractions = obtainDataFractions("/", currentDateStr);
			
			currentDate.set(dateFractions[2], dateFractions[1], dateFractions[0], 0, 0, 0);
			
			dateFractions = obtainDataFractions("/", startDateStr);
			startDate.set(dateFractions[2], dateFractions[1], dateFractions[0], 0, 0, 0);
			
			dateFractions = obtainDataFractions("/", endDateStr);
			endDate.set(dateFractions[2], dateFractions[1], dateFractions[0], 0, 0, 0);
			
			if (startDate.compareTo(currentDate) < 0){
				MessageDialog.createMessageDialog(ctx, ctx.getString(R.string.advanced_time_selector_old_date_error_message), -1, new int[0]);
				isValid = false;
			}
			else if (startDate.compareTo(endDate) > 0){
				MessageDialog.createMessageDialog(ctx, ctx.getString(R.string.advanced_time_selector_invalid_date_selection_error_message), 
						-1, new int[0]);
				isValid = false;
			}
		}
		
		return isValid;
	}
	
	private boolean checkTimesHoursValidity(Context ctx){
		boolean isValid = true;
		
		// The comparison is lexical on "HH:mm", so "09:00" sorts before "17:30". Equal times pass,
		// and the check applies only when hours is selected.
		if (isHoursRadioButtonSelected() && _startingTime.getEditableText().toString().compareTo(_endingTime.getEditableText().toString()) > 0){
			MessageDialog.createMessageDialog(ctx, ctx.getString(R.string.advanced_time_selector_invalid_time_selection_error_message), 
					-1, new int[0]);
			isValid = false;
		}
		
		return isValid;
	}

	/**
	 * The static button is null until the first constructor has run.
	 */
	private static boolean isHoursRadioButtonSelected(){
		return _hoursRadioButton != null && AdvancedTimeSelectorDialog._hoursRadioButton.isChecked();
	}
	
	/**
	 * Acts on the latest dialog's button. Its listener then applies days mode if the state
	 * changed.
	 */
	public static void checkDaysRadioButton(){
		daysRadioButton.setChecked(true);
	}

	@Override
	protected void initViews() {
		super.initViews();
		
		// Restores the saved choices into the views. The preset option is used as a child index
		// into the group.
		if (_isInitialized){
			if (dialogData.selectedDaysSearchOption == TimeSelectorData.SEARCH_BY_DAYS_OPTION)
				daysRadioButton.setChecked(true);
			else
				datesRadioButton.setChecked(true);
			_startingDate.setText(dialogData.startDate);
			_endingDate.setText(dialogData.endDate);
			
			if (dialogData.selectedTimesSearchOption == TimeSelectorData.SEARCH_BY_HOURS)
				_hoursRadioButton.setChecked(true);
			else
				_timesOfDayHoursSelectorRadioGroup.check(_timesOfDayHoursSelectorRadioGroup.getChildAt(dialogData.selectedTimesSearchOption).getId());
			_startingTime.setText(dialogData.startHour);
			_endingTime.setText(dialogData.endHour);
			
			// Applied explicitly because setChecked on a button that is already checked does not
			// fire its listener, so the enable states would otherwise not be refreshed.
			performCheckDaysDatesSelector(getContext(), 
					(dialogData.selectedDaysSearchOption == TimeSelectorData.SEARCH_BY_DAYS_OPTION ? daysRadioButton.getId() : datesRadioButton.getId()));
		}
	}

	@Override
	protected void updateDialogDataStructure() {
		super.updateDialogDataStructure();
		
		// In days mode, the stored date strings are left as they were.
		if (daysRadioButton.isChecked())
			dialogData.selectedDaysSearchOption = TimeSelectorData.SEARCH_BY_DAYS_OPTION;
		else{
			dialogData.selectedDaysSearchOption = TimeSelectorData.SEARCH_BY_DATES_OPTION;
			dialogData.startDate = _startingDate.getEditableText().toString();
			dialogData.endDate = _endingDate.getEditableText().toString();
			// Copies seven entries, one per weekday, from textFieldData along with their count.
			System.arraycopy(textFieldData.checkedDays, 0, dialogData.checkedDays, 0, 7);
			dialogData.numOfCheckedDays = textFieldData.numOfCheckedDays;
		}
		
		// Hour strings are stored only when the hours option is checked.
		if (_hoursRadioButton.isChecked()){
			dialogData.selectedTimesSearchOption = TimeSelectorData.SEARCH_BY_HOURS;
			dialogData.startHour = _startingTime.getEditableText().toString();
			dialogData.endHour = _endingTime.getEditableText().toString();
		}
	}

}
