/*
 * A dialog anchored to the bottom of the screen with seven day check boxes and a radio group of
 * time ranges. It edits a static dialogData shared by all instances and copies the result into its
 * selector's textFieldData only on confirm. show loads textFieldData into dialogData and the
 * views. Confirm writes the views into dialogData and then into textFieldData, while a dismiss
 * without confirm reverts dialogData. Every dismiss asks the selector to redraw its summary, and
 * the protected hooks, fixed here, can be overridden.
 */
package com.valtarix.fenrotra.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valtarix.fenrotra.entities.TimeSelectorData;
import com.valtarix.fenrotra.lib.R;
import com.valtarix.fenrotra.storage.PreferencesAccessor;
import com.valtarix.fenrotra.utilities.Utilities;

public class TimeSelectorDialog extends Dialog
{
	protected RadioGroup _timesRG;
	protected CheckBoxElement _sundayCBE;
	protected CheckBoxElement _mondayCBE;
	protected CheckBoxElement _tuesdayCBE;
	protected CheckBoxElement _wednesdayCBE; 
	protected CheckBoxElement _thursdayCBE;
	protected CheckBoxElement _fridayCBE;
	protected CheckBoxElement _saturdayCBE;
	protected ButtonElement _confirmButton;
	private final int _dialogType;

	private boolean _confirmed = false;
	private boolean _componentInitialized = false;
	/**
	 * Set by each constructor and cleared on dismiss, so closeCurrentDialog can close the latest
	 * dialog from anywhere. When it is null, the resulting exception is swallowed.
	 */
	private static TimeSelectorDialog _currentDialog;
	private final TimeSelector _tfe;

	protected final TimeSelectorData textFieldData;
	/**
	 * Static and created by the first dialog only, so day counts and selections carry over between
	 * dialog instances.
	 */
	protected static TimeSelectorData dialogData;

	public TimeSelectorDialog(Context ctx, TimeSelector tfe, int dialogType, TimeSelectorData tsd)
	{
		super(ctx);
		_currentDialog = this;
		_dialogType = dialogType;
		_tfe = tfe;
		textFieldData = tsd;

		if (dialogData == null)
			dialogData = new TimeSelectorData();
		initTimeSelectorDialog(ctx);
		
		setCancelable(true);
		// The back key cancels the dialog, but touches outside it do not.
		setCanceledOnTouchOutside(false);
	}

	public TimeSelectorDialog(Context ctx, TimeSelector tfe, TimeSelectorData tsd)
	{
		this(ctx, tfe, TimeSelector.DIALOG_TYPE_REGULAR, tsd);
	}

	public static void closeCurrentDialog() {
		try {
			_currentDialog.dismiss();
		}
		catch(Exception e) {}
	}

	private void initTimeSelectorDialog(final Context ctx)
	{
		// Window features must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (_dialogType == TimeSelector.DIALOG_TYPE_ADVANCED)
			this.setContentView(R.layout.advanced_time_selector_dialog);
		else if (_dialogType == TimeSelector.DIALOG_TYPE_REGULAR)
			this.setContentView(R.layout.time_selector_dialog);
		_sundayCBE = (CheckBoxElement)findViewById(R.id.time_selector_sunday);
		_mondayCBE = (CheckBoxElement)findViewById(R.id.time_selector_monday);
		_tuesdayCBE = (CheckBoxElement)findViewById(R.id.time_selector_tuesday);
		_wednesdayCBE = (CheckBoxElement)findViewById(R.id.time_selector_wednesday);
		_thursdayCBE = (CheckBoxElement)findViewById(R.id.time_selector_thursday);
		_fridayCBE = (CheckBoxElement)findViewById(R.id.time_selector_friday);
		_saturdayCBE = (CheckBoxElement)findViewById(R.id.time_selector_saturday);
		_confirmButton = (ButtonElement) findViewById(R.id.time_selector_confirm);
		_timesRG = (RadioGroup) findViewById(R.id.time_selector_radio_group);

		initCheckBox(ctx, _sundayCBE);
		initCheckBox(ctx, _mondayCBE);
		initCheckBox(ctx, _tuesdayCBE);
		initCheckBox(ctx, _wednesdayCBE);
		initCheckBox(ctx, _thursdayCBE);
		initCheckBox(ctx, _fridayCBE);
		initCheckBox(ctx, _saturdayCBE);
		// INVISIBLE rather than GONE keeps the space of the hidden Saturday box in the row.
		if (PreferencesAccessor.getInstance().getShabbatObservance())
			_saturdayCBE.setVisibility(View.INVISIBLE);
		
		getWindow().getAttributes().gravity = Gravity.BOTTOM;

		//Border of the dialog box is drawn as the layout's background
		getWindow().setBackgroundDrawableResource(R.drawable.bottom_of_screen_dialog_borders); 
		getWindow().getAttributes().windowAnimations = R.style.DialogAtBottomOfScreen;

		_confirmButton.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				// _confirmed must be set before dismissing, because the dismiss listener reads it
				// to decide whether to revert.
				if (checkValidity(ctx))
				{
					updateDialogDataStructure();
					textFieldData.override(dialogData);
					_confirmed = true;
					closeDialog();
				}
			}
		});

		ButtonElement btnCancel = (ButtonElement) findViewById(R.id.time_selector_cancel);
		btnCancel.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				closeDialog();
			}			
		});

		this.setOnDismissListener(new DialogInterface.OnDismissListener() {

			public void onDismiss(DialogInterface dialog) {
				_currentDialog = null;
				// On cancel, dialogData goes back to the last confirmed values. On confirm, the
				// flag is reset so the next opening starts unconfirmed.
				if (!_confirmed) {
					dialogData.override(textFieldData);
				}
				else 
					_confirmed = false;
				_tfe.setTextFieldText();
			}

		});

		Utilities.rightAlignText(this,R.id.time_selector_header);
		
		// Before any values are loaded, all day is checked and all three radios are enabled.
		RadioButton rb1 = (RadioButton)findViewById(R.id.time_selector_all_day_radio);
		setEnabled(rb1, true);
		rb1.setChecked(true);
		RadioButton rb2 = (RadioButton)findViewById(R.id.time_selector_before_noon_radio);
		setEnabled(rb2, true);
		RadioButton rb3 = (RadioButton)findViewById(R.id.time_selector_after_noon_radio);
		setEnabled(rb3, true);
		
		// Only from here on do check-box changes update the day count. show turns this off while
		// it loads values, so setChecked calls made by code don't change the count.
		_componentInitialized = true;
	}

	protected boolean checkValidity(Context ctx) {
		return true;
	}

	protected void updateDialogDataStructure() {
		dialogData.selectedDaysSearchOption = TimeSelectorData.SEARCH_BY_DAYS_OPTION;

		if (shouldSaveDay()) {
			// Indices run from 0 for Sunday to 6 for Saturday.
			dialogData.checkedDays[0] = _sundayCBE.isChecked();
			dialogData.checkedDays[1] = _mondayCBE.isChecked();
			dialogData.checkedDays[2] = _tuesdayCBE.isChecked();
			dialogData.checkedDays[3] = _wednesdayCBE.isChecked();
			dialogData.checkedDays[4] = _thursdayCBE.isChecked();
			dialogData.checkedDays[5] = _fridayCBE.isChecked();
			dialogData.checkedDays[6] = _saturdayCBE.isChecked();
		}
		// If no known radio id matches, for example when nothing is checked, the earlier time
		// option is kept.
		long checkedId = _timesRG.getCheckedRadioButtonId();
		if (checkedId == R.id.time_selector_all_day_radio)
			dialogData.selectedTimesSearchOption = TimeSelectorData.SEARCH_BY_ALL_DAY;
		else if (checkedId == R.id.time_selector_before_noon_radio) 
			dialogData.selectedTimesSearchOption = TimeSelectorData.SEARCH_BY_BEFORE_NOON;
		else if (checkedId == R.id.time_selector_after_noon_radio) 
			dialogData.selectedTimesSearchOption = TimeSelectorData.SEARCH_BY_AFTER_NOON;
	}

	protected boolean shouldSaveDay() {
		return true;
	}

	private void initCheckBox(final Context ctx, CheckBoxElement cbe)
	{
		cbe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton cb, boolean isChecked) {

				if (_componentInitialized) {
					// The count changes step by step. For example, with 2 days checked, unchecking
					// both brings it to 0 and disables confirm.
					if (isChecked)
						dialogData.numOfCheckedDays++;
					else
						dialogData.numOfCheckedDays--;
					Log.d(getClass().getName(),"onCheckedChanged() : dialogData.numOfCheckedDays = " + dialogData.numOfCheckedDays);
					setConfirmButtonState(ctx);
				}
			}
		});
	}

	protected void setConfirmButtonState(Context ctx)
	{
		_confirmButton.setEnabled(ctx, dialogData.numOfCheckedDays > 0);
	}

	protected void initializeValues()
	{
		dialogData.override(textFieldData);
		initViews();
	}

	protected void setSelectedRadioButton()
	{
		// The time option is used as a child index into the radio group. By hours has no radio
		// here, so all day is shown for it.
		int radioId;
		if (dialogData.selectedTimesSearchOption == TimeSelectorData.SEARCH_BY_HOURS)
			radioId = R.id.time_selector_all_day_radio; 
		else
			radioId = _timesRG.getChildAt(dialogData.selectedTimesSearchOption).getId();
		_timesRG.check(radioId);
	}

	public void closeDialog()
	{
		dismiss();
	}

	protected void setEnabled(EditText editTextField, TextView promptView, boolean enabled) {
		editTextField.setEnabled(enabled);
		if (promptView != null)
			promptView.setTextColor(ContextCompat.getColor(getContext(), enabled ? R.color.text_blue_color : R.color.inactive_text_color));
	}

	protected void setEnabled(RadioButton radioButton,  boolean enabled) {
		radioButton.setEnabled(enabled);
		radioButton.setTextColor(ContextCompat.getColor(getContext(), enabled ? R.color.text_blue_color : R.color.inactive_text_color));
	}

	/**
	 * The confirm button is re-enabled whatever day count was loaded, and only a later check-box
	 * change re-evaluates it.
	 */
	public void show()
	{
		super.show();
		_componentInitialized = false;
		initializeValues();
		_confirmButton.setEnabled(getContext(),true);
		_componentInitialized = true;
	}

	protected void initViews() {
		_sundayCBE.setChecked(dialogData.checkedDays[0]);
		_mondayCBE.setChecked(dialogData.checkedDays[1]);
		_tuesdayCBE.setChecked(dialogData.checkedDays[2]);
		_wednesdayCBE.setChecked(dialogData.checkedDays[3]);
		_thursdayCBE.setChecked(dialogData.checkedDays[4]);
		_fridayCBE.setChecked(dialogData.checkedDays[5]);
		_saturdayCBE.setChecked(dialogData.checkedDays[6]);

		// Only the regular layout's radio group is set here, by using the option as a child index.
		if (_dialogType == TimeSelector.DIALOG_TYPE_REGULAR)
			_timesRG.check(_timesRG.getChildAt(dialogData.selectedTimesSearchOption).getId());
	}
}
