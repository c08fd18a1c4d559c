/*
 * A text field that shows a summary of the chosen days and time of day, and opens a regular or an
 * advanced selection dialog picked by the dialog_type attribute. Two static TimeSelectorData
 * objects are shared by all instances. confirmedTimeData is what the dialog edits and the field
 * displays; searchedTimeData is what readyForSearch last handed to SearchServletConnector. A
 * global-layout listener builds or restores this state and the dialog on first layout, and again
 * whenever the observance flag in Preferences is set.
 */
package com.valtarix.fenrotra.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewTreeObserver;

import com.valtarix.fenrotra.Preferences;
import com.valtarix.fenrotra.connectivity.SearchServletConnector;
import com.valtarix.fenrotra.entities.TimeSelectorData;
import com.valtarix.fenrotra.interfaces.IClearComponent;
import com.valtarix.fenrotra.lib.R;
import com.valtarix.fenrotra.storage.PreferencesAccessor;

public class TimeSelector extends TextFieldElement implements IClearComponent {

	/**
	 * These values match the dialog_type attribute, which defaults to the regular dialog.
	 */
	public static final int DIALOG_TYPE_REGULAR = 1;
	public static final int DIALOG_TYPE_ADVANCED = 2;
	
	/**
	 * Static, so it records the type of the dialog built most recently by any instance.
	 */
	public static boolean advancedTimeSelectorUsedLastly = false;

	private final int dialogType;

	private TimeSelectorDialog _tsd;

	/**
	 * Both objects are created once by the first instance to lay out and kept for the life of the
	 * process.
	 */
	private static TimeSelectorData confirmedTimeData = null;
	private static TimeSelectorData searchedTimeData = null;

	public static final String SERVLET_DATE_FORMAT = "dd/MM/yyyy";

	private boolean isInitialized = false;

	public TimeSelector(Context context, AttributeSet attrs){
		super(context, attrs);
		TypedArray attrArr = context.obtainStyledAttributes(attrs,R.styleable.timeSelectorAttributes,0,0);
		dialogType = attrArr.getInteger(R.styleable.timeSelectorAttributes_dialog_type, DIALOG_TYPE_REGULAR);
		setPromptText(context.getString(R.string.time_selection_prompt));
		_emptyHeaderText = context.getString(R.string.time_selection_initial);
		attrArr.recycle();
		// The listener stays registered and fires on every layout pass. The guard makes it act
		// only on this instance's first pass, or when the global flag is set.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (!isInitialized || Preferences.shabbathObservanceChanged) {
					// Later instances restore confirmedTimeData from searchedTimeData, so the
					// selection last sent to search reappears and unsearched edits are dropped.
					if (confirmedTimeData == null) {
						confirmedTimeData = new TimeSelectorData();
						searchedTimeData = new TimeSelectorData();
					}
					else {
						confirmedTimeData.override(searchedTimeData);
						if (PreferencesAccessor.getInstance().getShabbatObservance()) {
							confirmedTimeData.setShabbathObservance();
							searchedTimeData.setShabbathObservance();
						}
					}
					initComponent(searchedTimeData);
					isInitialized = true;
					// The flag is global, so only the first instance to lay out after the change
					// reacts to it.
					Preferences.shabbathObservanceChanged = false;
				}
			}
		});
	}

	@Override
	public void initComponent() {
		initComponent(new TimeSelectorData());
	}

	/**
	 * Requires confirmedTimeData to exist, which the layout listener ensures before its first
	 * call.
	 */
	private void initComponent(TimeSelectorData tsd)
	{
		confirmedTimeData.override(tsd);

		// The regular dialog offers only day boxes and three time ranges, so any other time
		// option, such as by hours, is forced to all day.
		if (dialogType == DIALOG_TYPE_REGULAR) {
			confirmedTimeData.selectedDaysSearchOption = TimeSelectorData.SEARCH_BY_DAYS_OPTION;
			if (confirmedTimeData.selectedTimesSearchOption != TimeSelectorData.SEARCH_BY_ALL_DAY &&
					confirmedTimeData.selectedTimesSearchOption != TimeSelectorData.SEARCH_BY_BEFORE_NOON &&
					confirmedTimeData.selectedTimesSearchOption != TimeSelectorData.SEARCH_BY_AFTER_NOON)
				confirmedTimeData.selectedTimesSearchOption = TimeSelectorData.SEARCH_BY_ALL_DAY;
		}

		// _tsd still holds the previous dialog here, or null on the first call, so
		// setTextFieldText tests dialogType.
		setTextFieldText();

		Context ctx = getContext();

		// A new dialog is built on each call and receives confirmedTimeData itself, so confirming
		// the dialog writes straight into the shared object.
		if (dialogType == DIALOG_TYPE_ADVANCED) {
			advancedTimeSelectorUsedLastly = true;
			_tsd = new AdvancedTimeSelectorDialog(ctx,this,confirmedTimeData);
		}
		else if (dialogType == DIALOG_TYPE_REGULAR) {
			advancedTimeSelectorUsedLastly = false;
			_tsd = new TimeSelectorDialog(ctx,this,confirmedTimeData);
		}
		else
			Log.d(getClass().getName(), "Constructor : The dialog type provided does not match any existing type. Use 1 for regular dialog and 2 for advanced dialog");

		setEditTextDialog(_tsd);
	}

	/**
	 * Overrides searchedTimeData with the confirmed values and publishes it through the static
	 * SearchServletConnector.timeData field.
	 */
	public void readyForSearch(SearchServletConnector ssc)
	{
		searchedTimeData.override(confirmedTimeData);
		SearchServletConnector.timeData = searchedTimeData;
	}

	public void setTextFieldText()
	{
		String textToSet = "";
		Resources rsc = getContext().getResources();
		String days = confirmedTimeData.obtainDays(rsc);
		String timeOfDay = "";
		boolean textTooLong = false;

		// When the day text holds a dash it is shown alone, with no time of day.
		if (days.contains("-"))
		{
			textToSet = days;
		}			
		else
		{
			if (confirmedTimeData.selectedTimesSearchOption == TimeSelectorData.SEARCH_BY_ALL_DAY)
				timeOfDay = rsc.getString(R.string.time_all_day);
			else if (confirmedTimeData.selectedTimesSearchOption == TimeSelectorData.SEARCH_BY_BEFORE_NOON)
				timeOfDay = rsc.getString(R.string.time_before_noon);
			else if (confirmedTimeData.selectedTimesSearchOption == TimeSelectorData.SEARCH_BY_AFTER_NOON)
				timeOfDay = rsc.getString(R.string.time_after_noon);
			else if (confirmedTimeData.selectedTimesSearchOption == TimeSelectorData.SEARCH_BY_HOURS) {
				// Hours appear as "start-end" except in the advanced dialog with 5 or 6 checked
				// days, where the text becomes the days followed by "...". For example, the
				// advanced type with 5 days by hours gives "days...".
				if (!(confirmedTimeData.numOfCheckedDays == 5 || confirmedTimeData.numOfCheckedDays == 6) 
						|| dialogType != DIALOG_TYPE_ADVANCED) {
					timeOfDay = confirmedTimeData.startHour + "-" + confirmedTimeData.endHour;
				}
				else {
					textToSet = days + "...";
					textTooLong = true;
				}
			}
			else
				Log.d(getClass().getName(), "setTimeSelectorDialog() : Unidentified radio button selected!");
			if (!textTooLong)
				textToSet = days + ", " + timeOfDay;
		}

		super.setEditTextText(textToSet);
		// The cursor moves to the start only after initialization, so the first call, made before
		// isInitialized is set, leaves it alone.
		if (isInitialized)
			setCursorPosition(0);
	}
}
