/*
 * Swipeable details pages for dental clinics taken from a shared ListResults instance. The adapter
 * titles each page with the clinic's name and creates a DentalClinicsSwipeableFragment per page,
 * which supplies header strings, the description and a contact name. The schedule button is wired
 * either for an existing appointment passed in the intent or for a new booking on the selected
 * item.
 */
package com.valtarix.fenrotra;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.valtarix.fenrotra.entities.DentalClinic;
import com.valtarix.fenrotra.entities.Doctor;
import com.valtarix.fenrotra.entities.ScheduledAppointment;
import com.valtarix.fenrotra.entities.Searchable;
import com.valtarix.fenrotra.views.ScheduleAppointmentButtonElement;

public class DentalClinicsSwipeableDetailsScreen 
	extends BasicSwipeableDetailsScreen{
	
	/**
	 * Stays null when the intent has no "currentAppointment" extra, which selects the new-booking
	 * branch below.
	 */
	private ScheduledAppointment currentAppointment = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		currentAppointment = (ScheduledAppointment)getIntent().getExtras().getSerializable("currentAppointment");
	}
	
	@Override
	public int getSecondaryTitleId() {
		
		return R.string.dental_clinic_details_screen_secondary_title_text;
	}

	@Override
	public int getIconId() {
		
		return R.drawable.dental_clinics_icon;
	}
	
	/**
	 * With an appointment in hand, the button acts on that appointment; otherwise it uses the
	 * item's allowsSchedule flag for a new booking.
	 */
	protected void setScheduleAppointmentListener(Searchable selectedItem,
			ScheduleAppointmentButtonElement sabe) {

		Doctor doctor = (Doctor)selectedItem;
		
		if(currentAppointment != null){
			
			sabe.setOnClickListener(
							  this, doctor, currentAppointment, false);
		}
		else{
			sabe.setOnClickListener(
					    this, doctor, doctor.allowsSchedule, false, null, true);
		}
						  			

	}
	
	@Override
	protected SwipeableFragmentAdapter getPagerAdapter(ViewPager pager){
		
		return new DentalClinicsSwipeableFragmentAdapter(getFragmentManager(), pager);
	}

	protected class DentalClinicsSwipeableFragmentAdapter
		extends SwipeableFragmentAdapter {

		public DentalClinicsSwipeableFragmentAdapter(FragmentManager fm,
				ViewPager pager) {
			super(fm, pager);
		}
		
		@Override
		public CharSequence getName(int item) {
			
			// Page titles come from the ListResults instance identified by _listResultsInstanceId,
			// at the page's position.
			return ((DentalClinic)ListResults.getInstance(_listResultsInstanceId)._resultsList.get(item)).name;
		}
		
		@Override
		public SwipeableFragment getFragment(){
			
			return new DentalClinicsSwipeableFragment();
		}
	}
	
	public static class DentalClinicsSwipeableFragment extends BasicSwipeableFragment{
		
		@Override
		protected int getBasicDetailsHeaderText() {
			
			return R.string.dental_clinic_details_screen_dental_clinic_details_prompt;
		}

		@Override
		protected int getBasicDetailsTypeText(Searchable item) {
			
			return R.string.clinic_details_clinic_type;
		}

		@Override
		protected int getBasicDetailsAvailabilityPrompt() {
			
			return R.string.availability_prompt;
		}

		@Override
		protected void changeDetailsDescription(Searchable item, View root) {
			
			super.setDetails(((DentalClinic)item).clinicDescription, root);
		}
		
		@Override
		protected String getContactKey() {

			return "6";
		}
		
		@Override
		protected String getContactName(Searchable contact) {

			DentalClinic clinic = (DentalClinic)contact;
			
			// Builds "description(name)", falling back to the type when the name is null. For
			// example, description "A", name null and type "B" give "A(B)".
			return new StringBuilder().
					append(clinic.clinicDescription).
					append("(").
					append((clinic.name != null)? clinic.name : clinic.type).
					append(")").
					toString();
		}
	}

}
