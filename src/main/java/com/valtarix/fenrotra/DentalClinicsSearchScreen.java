/*
 * Search form for dental clinics. It wires a clinic-type picker that turns current-location search
 * off or on depending on the chosen type, builds a DentalClinicsSearchServletConnector from the
 * picked type plus the base class's time and location arguments, and names DentalClinicsListScreen
 * as the results screen. The layout, title, icon and control ids are supplied to the base search
 * screen through the getter overrides.
 */
package com.valtarix.fenrotra;

import android.content.DialogInterface;

import com.valtarix.fenrotra.connectivity.DentalClinicsSearchServletConnector;
import com.valtarix.fenrotra.connectivity.SearchServletConnector;
import com.valtarix.fenrotra.views.LocationSelector;
import com.valtarix.fenrotra.views.StaticDataDialog;
import com.valtarix.fenrotra.views.TextFieldElement;

public class DentalClinicsSearchScreen extends SearchableSearchScreen {

    /**
     * Assigned in setAdditionalTextFieldsListeners and read in createServletConnector, so the
     * listeners must be set up before a connector is built.
     */
    TextFieldElement _clinic_type_selector;

    @Override
	protected DentalClinicsSearchScreen_SaveData getSaveData() {
		return new DentalClinicsSearchScreen_SaveData();
	}

	@Override
	public int getLayoutId() {
		return R.layout.dental_clinics_search_screen;
	}

	@Override
	public int getSecondaryTitleId() {

		return R.string.dental_clinics_search_screen_secondary_title_text;
	}

	@Override
	public int getIconId() {

		return R.drawable.dental_clinics_icon;
	}

	@Override
	public int getTimeSelectorId() {

		return R.id.dental_clinics_time_selector;
	}

	@Override
	public int getLocationSelectorId() {

		return R.id.dental_clinics_location_selector;
	}

	@Override
	public int getSearchButtonId() {

		return R.id.dental_clinics_search_screen_search_button;
	}

	@Override
	public void setAdditionalTextFieldsListeners() {
		_clinic_type_selector = (TextFieldElement)findViewById(R.id.dental_clinics_search_screen_clinic_type_selector);

		// The same string array feeds both the dialog's choices and the index comparisons on
		// dismiss, so their order must stay in step.
		StaticDataDialog sdd = new StaticDataDialog(
				this,
				getResources().getStringArray(R.array.dental_clinic_type_static_dialog_contents),
				getString(R.string.dental_clinic_type_dialog_header),
				_clinic_type_selector);

		_clinic_type_selector.setEditTextDialog(sdd);

		// The check runs on every dismissal, so picking a different type later undoes the previous
		// enable or disable.
		sdd.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

				//TODO: Refactor these if statements to not use hardcoded array index values
				// Disable search by current location for the clinic types at index 2 and 3
				if(_clinic_type_selector.getEditTextText().equals(
						getResources().getStringArray(R.array.dental_clinic_type_static_dialog_contents)[2]) ||

				   _clinic_type_selector.getEditTextText().equals(
						   getResources().getStringArray(R.array.dental_clinic_type_static_dialog_contents)[3])){


					LocationSelector.setSearchByCurLocDisabled();

					// With current-location search now disabled, a selector in location type MANUAL_SELECTION is
					// moved to manual selection.
					if(LocationSelector.locationType == LocationSelector.MANUAL_SELECTION){
						LocationSelector.setSearchByManualSelect();
					}
				}
				else{
					// Any other type, including an empty field, turns current-location search back
					// on.
					LocationSelector.setSearchByCurLocEnabled();
				}
			}
		});
	}


	@Override
	public SearchServletConnector createServletConnector() {

		DentalClinicsSearchServletConnector dcssc = new DentalClinicsSearchServletConnector();

		// Converts the displayed choice back into the request argument using the same array the
		// dialog was built from.
		dcssc.inpType = ((StaticDataDialog)_clinic_type_selector.getEditTextDialog())
					.getSelectionArgument(_clinic_type_selector.getEditTextText(),R.array.dental_clinic_type_static_dialog_contents);


		// Time and location fields are filled by the base class after the type.
		super.initTimeAndLocationArgs(this, dcssc);

		return dcssc;
	}

	@Override
	public Class<?> getNextActivity() {

		return DentalClinicsListScreen.class;
	}



	protected static class DentalClinicsSearchScreen_SaveData
	extends SearchableSearchScreen.SearchableSearchScreen_SaveData {



	}

}
