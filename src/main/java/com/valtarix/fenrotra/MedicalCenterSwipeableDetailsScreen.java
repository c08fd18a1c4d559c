/*
 * Shows medical-center details as swipeable pages, one per entry in the shared ListResults
 * instance. The nested fragment gives the base fragment the same resource ids and MedicalCenter
 * fields the single-page details screen uses, and the adapter creates one such fragment per page
 * and titles each page with its supplier description. An appointment passed in the intent decides
 * how the schedule button is wired.
 */
package com.valtarix.fenrotra;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.valtarix.fenrotra.entities.Doctor;
import com.valtarix.fenrotra.entities.MedicalCenter;
import com.valtarix.fenrotra.entities.ScheduledAppointment;
import com.valtarix.fenrotra.entities.Searchable;
import com.valtarix.fenrotra.views.ScheduleAppointmentButtonElement;

public class MedicalCenterSwipeableDetailsScreen extends BasicSwipeableDetailsScreen {
	
	/**
	 * Stays null unless the intent carries a currentAppointment extra;
	 * setScheduleAppointmentListener branches on it.
	 */
	private ScheduledAppointment _currentAppointment = null;

	public static class InstituteSwipeableFragment extends BasicSwipeableFragment{
		@Override
		protected int getBasicDetailsHeaderText() {
			return R.string.institute_details_institute_details_prompt;
		}

		@Override
		protected int getBasicDetailsTypeText(Searchable selectedItem) {
			return R.string.institute_details_institute_type;
		}

		@Override
		protected int getBasicDetailsAvailabilityPrompt() {
			return R.string.institute_availability_prompt;
		}

		@Override
		protected String getContactIndex() {
			return ((MedicalCenter) _selectedItem).supplierCode;
		}

		@Override
		protected String getContactName(Searchable contactInfo) {
			// Produces the same "description(city)" form as the single-page screen, with no space
			// before the parenthesis.
			return ((MedicalCenter)contactInfo).supplierDescription + "(" + contactInfo.city + ")"; 
		}
		
		@Override
		protected String getContactKey() {
			return "3";
		}
		
		@Override
		protected void changeDetailsDescription(Searchable selectedItem, View resultView) {
			super.setDetails(((MedicalCenter)selectedItem).supplierDescription, resultView);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read after super.onCreate; a null value here selects the no-appointment branch when the
		// schedule button is wired.
		_currentAppointment = (ScheduledAppointment)getIntent().getExtras().getSerializable("currentAppointment");
	}
	
	@Override
	protected SwipeableFragmentAdapter getPagerAdapter(ViewPager pager) {
		return new InstituteSwipeableFragmentAdapter(getFragmentManager(), pager);
	}
	
	protected class InstituteSwipeableFragmentAdapter extends SwipeableFragmentAdapter{
		
		public InstituteSwipeableFragmentAdapter(FragmentManager fragmentManager, ViewPager pager) {
			super(fragmentManager, pager);
		}

		@Override
		public CharSequence getName(int position)
		{
			// The page title is the name of the entry at this position in the shared ListResults
			// instance. Every entry is cast to MedicalCenter.
			return ((MedicalCenter)ListResults.getInstance(_listResultsInstanceId)._resultsList.get(position)).supplierDescription;
		}

		@Override
		public SwipeableFragment getFragment() {
			return new InstituteSwipeableFragment();
		}
	}
	
	@Override
	public int getSecondaryTitleId() {
		return R.string.institute_details_secondary_title_text;
	}

	@Override
	public int getIconId() {
		return R.drawable.institutes_icon;
	}

	/**
	 * With an appointment, the button is bound to it; otherwise it uses the item's allowsSchedule
	 * flag and no appointment.
	 */
	protected void setScheduleAppointmentListener(Searchable selectedItem, ScheduleAppointmentButtonElement sabe) {
		Doctor doctor = (Doctor) selectedItem;
		if (_currentAppointment != null)
			sabe.setOnClickListener(this, doctor, _currentAppointment, false);
		else
			sabe.setOnClickListener(this, doctor, doctor.allowsSchedule, false, null, true);
	}
}
