/*
 * Shows swipeable detail pages for doctors, one page per entry in a shared ListResults list. The
 * activity reads an optional ScheduledAppointment from its launch intent in onCreate. Each page's
 * fragment fills doctor-specific fields, then hands the shared clinic, availability and notes
 * parts to the base class. The fragment also wires the schedule button from the hosting activity's
 * appointment. With an appointment, the button is bound to that appointment; without one, it is
 * bound to the doctor's allowsSchedule flag.
 */
package com.valtarix.fenrotra;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.valtarix.fenrotra.entities.Doctor;
import com.valtarix.fenrotra.entities.ScheduledAppointment;
import com.valtarix.fenrotra.entities.Searchable;
import com.valtarix.fenrotra.views.ScheduleAppointmentButtonElement;
import com.valtarix.fenrotra.views.TextViewElement;

public class DoctorSwipeableDetailsScreen extends SearchableSwipeableDetailsScreen
{
	/**
	 * Contact key returned by the fragment's getContactKey, so every doctor page uses the same
	 * key.
	 */
	private static final String DOCTORS_CONTACT_ID = "1";

	/**
	 * Null unless the launch intent carried a "currentAppointment" extra; getSerializable returns
	 * null when the key is absent.
	 */
	private ScheduledAppointment _currentAppointment = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		_currentAppointment = (ScheduledAppointment)getIntent().getExtras().getSerializable("currentAppointment");
	}
	
	@Override
	public int getSecondaryTitleId() 
	{
		return R.string.doctor_details_secondary_title_text;
	}
	
	@Override
	public int getIconId() 
	{
		return R.drawable.doctors_icon;
	}
	
	protected void setScheduleAppointmentListener(Searchable selectedItem, ScheduleAppointmentButtonElement sabe)
	{
		// The cast assumes the list behind this screen holds only Doctor entries.
		Doctor doctor = (Doctor)selectedItem;
		
		// The appointment-based overload is used when an existing appointment was passed in;
		// otherwise the doctor's own allowsSchedule flag drives the button.
		if (_currentAppointment != null)
		{
			sabe.setOnClickListener(this, doctor, _currentAppointment, false);
		}
		else
		{
			sabe.setOnClickListener(this, doctor, doctor.allowsSchedule ,false, null, true);
		}
	}

	@Override
	protected SwipeableFragmentAdapter getPagerAdapter(ViewPager pager) 
	{
		return new DoctorsSwipeableFragmentAdapter(getFragmentManager(), pager);
	}

    public ScheduledAppointment getCurrentAppointment()
    {
        return _currentAppointment;
    }

	@Override
	public boolean requiresLocationAccess()
	{
		return false;
	}

	protected class DoctorsSwipeableFragmentAdapter extends SwipeableDetailsScreen.SwipeableFragmentAdapter
	{
		public DoctorsSwipeableFragmentAdapter(FragmentManager fragmentManager, ViewPager pager) 
		{
			super(fragmentManager, pager);
		}

		@Override
		public CharSequence getName(int position)
		{
			// The page title is the doctor's name at this position in the list named by
			// _listResultsInstanceId, the same list the pages are built from.
			return ((Doctor)(ListResults.getInstance(_listResultsInstanceId)._resultsList.get(position))).name;
		}

		@Override
		public SwipeableFragment getFragment() 
		{
			return new DoctorsSwipeableFragment();
		}
	}

	public static class DoctorsSwipeableFragment extends SearchableSwipeableFragment {

		@Override
		public void setSelectedItemDetails(ViewGroup container, Searchable selectedItem) 
		{
			Doctor selectedDoctor = (Doctor)selectedItem;
			
			TextViewElement tve = (TextViewElement)container.findViewById(R.id.doctor_details_service_type);
			tve.setText(selectedDoctor.type);
			
			StringBuilder details = new StringBuilder("");
			
			// Joins languages with a trailing space each and stops at the first empty entry, so
			// ["Hebrew", "English", "", "French"] yields "Hebrew English ".
			for (String language: selectedDoctor.languages)
			{
				if ("".equals(language))
				{
					break;
				}
				
				details.append(language).append(" ");
			}
			
			TextViewElement languagesView = (TextViewElement)container.findViewById(R.id.doctor_details_languages);
			languagesView.setText(details.toString());
			
			TextViewElement substitutorView = (TextViewElement)container.findViewById(R.id.doctor_details_substitutor);
			substitutorView.setText(selectedDoctor.substituter);
			
			// Runs after the doctor-specific fields, passing this layout's ids for the shared
			// clinic, availability and notes sections.
			super.setCommonComponentsData(container, selectedItem, R.id.doctor_clinic_details_element, R.id.doctor_details_availability_element, R.id.doctor_details_notes_container);
		}

		@Override
		protected void setScheduleAppointmentListener(Searchable selectedItem, ScheduleAppointmentButtonElement sabe) 
		{
			Doctor doctor = (Doctor)selectedItem;

            // Reads the appointment from the hosting activity rather than from fragment arguments,
            // so this cast requires the fragment to be hosted by DoctorSwipeableDetailsScreen.
            DoctorSwipeableDetailsScreen screen = (DoctorSwipeableDetailsScreen)getActivity();
            if (screen.getCurrentAppointment() != null)
            {
                sabe.setOnClickListener(screen, doctor, screen.getCurrentAppointment(), false);
            }
            else
            {
                sabe.setOnClickListener(screen, doctor, doctor.allowsSchedule ,false, null, true);
            }
		}

		@Override
		protected int getLayoutId() 
		{
			return R.layout.doctor_details_screen;
		}

		@Override
		protected String getContactKey() 
		{
			return DOCTORS_CONTACT_ID;
		}
	}
}
