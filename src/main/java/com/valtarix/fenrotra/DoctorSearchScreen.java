/*
 * Doctor search form whose fields live inside a DoctorSearchElement. createServletConnector fills
 * a DoctorsSearchServletConnector with the name, the specialty, the clinic type and the base
 * class's time and location arguments. The results go to DoctorListScreen. This screen adds no
 * extra field listeners.
 */
package com.valtarix.fenrotra;

import com.valtarix.fenrotra.connectivity.DoctorsSearchServletConnector;
import com.valtarix.fenrotra.connectivity.SearchServletConnector;
import com.valtarix.fenrotra.views.DoctorSearchElement;
import com.valtarix.fenrotra.views.LocationSelector;
import com.valtarix.fenrotra.views.StaticDataDialog;
import com.valtarix.fenrotra.views.TextFieldElement;

public class DoctorSearchScreen extends SearchableSearchScreen {

	@Override
	protected DoctorSearchScreen_SaveData getSaveData() {
		return new DoctorSearchScreen_SaveData();
	}

	@Override
	public int getLayoutId() {

		return R.layout.doctor_search_screen;
	}

	@Override
	public int getSecondaryTitleId() {

		return R.string.doctor_search_secondary_title_text; 
	}

	@Override
	public int getIconId() {

		return R.drawable.doctors_icon;
	}

	@Override
	public int getTimeSelectorId() {

		return R.id.doctor_search_element_time_selector;
	}

	@Override
	public int getLocationSelectorId() {

		return R.id.doctor_search_element_location_selector;
	}

    //The location selector lives inside the DoctorSearchElement, so it is looked up there.
    @Override
    protected LocationSelector getLocationSelector() {
        
        DoctorSearchElement dse = (DoctorSearchElement)findViewById(R.id.doctor_search_element);
        return (LocationSelector)dse.
                    findViewById(R.id.doctor_search_element_location_selector);
    }

	@Override
	public int getSearchButtonId() {

		return R.id.doctor_search_search_button;
	}
	
	@Override
	public void setAdditionalTextFieldsListeners() {

		//Currently, there aren't any additional text fields which need listeners 
		//in this screen
	}

	@Override
	public SearchServletConnector createServletConnector() {

		DoctorsSearchServletConnector ssc = new DoctorsSearchServletConnector();
		
		// InitArgs fills name, specialty and clinic type first, then the time and location
		// arguments.
		InitArgs(ssc);
		
		return ssc;
	}

	@Override
	public Class<?> getNextActivity() {

		return DoctorListScreen.class;
	}
	
	private void InitArgs(DoctorsSearchServletConnector dssc){
		
		dssc.inpName = 
				getSimpleTextAttribute(getTextFieldElement(R.id.doctor_search_element_doctor_name));
        
        String specialty = getSimpleTextAttribute(
                getTextFieldElement(R.id.doctor_search_element_specialty_selector));

        // A specialty equal to the initial prompt text means nothing was chosen and is sent as
        // null. For example, leaving the prompt in place gives inpType null, while any other text
        // is sent unchanged.
        dssc.inpType = (specialty != null && 
                        specialty.equals(getResources().getString(R.string.doctor_search_service_type_initial)))?
                           null :
                           specialty;
		
		TextFieldElement clinicTypeSelector = 
				getTextFieldElement(R.id.doctor_search_element_clinic_type_selector);
		
		// The displayed clinic type is mapped back to its request argument through
		// R.array.clinic_types.
		dssc.inpClinicType = 
				((StaticDataDialog)clinicTypeSelector.getEditTextDialog()).
					getSelectionArgument(clinicTypeSelector.getEditTextText(), R.array.clinic_types);
		
		super.initTimeAndLocationArgs(this, dssc);
	}
	
	/**
	 * Looks the DoctorSearchElement up again on each call and then finds the field inside it,
	 * since ids are resolved within that element.
	 */
	private TextFieldElement getTextFieldElement(int id){
		
		DoctorSearchElement dse = 
				(DoctorSearchElement)findViewById(R.id.doctor_search_element);
		return (TextFieldElement)dse.findViewById(id);
	}

	
	protected static class DoctorSearchScreen_SaveData
	extends SearchableSearchScreen.SearchableSearchScreen_SaveData {


	}

}
