/*
 * Shows clinic details as swipeable pages, one per entry in the shared result list. The adapter
 * takes each page's name from the Clinic at that position in ListResults for
 * _listResultsInstanceId and creates a fresh ClinicSwipeableFragment for each page. Each fragment
 * fills its own view group the way ClinicDetailsScreen fills the whole activity: clinic type
 * label, common fields, then the clinic and doctor services sections, hiding any that come out
 * empty.
 */
package com.valtarix.fenrotra;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtarix.fenrotra.entities.Clinic;
import com.valtarix.fenrotra.entities.Searchable;
import com.valtarix.fenrotra.utilities.Utilities;
import com.valtarix.fenrotra.views.SearchDetailsElement;
import com.valtarix.fenrotra.views.TextViewElement;

import java.util.ArrayList;
import java.util.Iterator;

public class ClinicSwipeableDetailsScreen extends SearchableSwipeableDetailsScreen
{
	/**
	 * Returned by the fragment's getContactKey.
	 */
	private static final String Clinic_CONTACT_ID = "1";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getSecondaryTitleId()
	{
		return R.string.clinic_list_secondary_title_text;
	}

	@Override
	public int getIconId()
	{
		return R.drawable.clinics_icon;
	}

	@Override
	protected SwipeableDetailsScreen.SwipeableFragmentAdapter getPagerAdapter(ViewPager pager)
	{
		return new ClinicSwipeableFragmentAdapter(getFragmentManager(), pager);
	}

	protected class ClinicSwipeableFragmentAdapter extends SwipeableDetailsScreen.SwipeableFragmentAdapter
	{

		public ClinicSwipeableFragmentAdapter(FragmentManager fragmentManager, ViewPager pager)
		{
			super(fragmentManager, pager);
		}

		@Override
		public CharSequence getName(int position)
		{
			// position must be a valid index into the results list, and the entry there must be a
			// Clinic or the cast fails.
			return ((Clinic)ListResults.getInstance(_listResultsInstanceId)._resultsList.get(position)).name;
		}

		@Override
		public SwipeableFragment getFragment()
		{
			return new ClinicSwipeableFragment();
		}

	}

	/**
	 * Being static, it holds no reference to the enclosing screen, which the framework needs in
	 * order to recreate fragments.
	 */
	public static class ClinicSwipeableFragment extends SearchableSwipeableDetailsScreen.SearchableSwipeableFragment
	{
		@Override
		public void setSelectedItemDetails(ViewGroup vg, Searchable selectedItem)
		{
			// Every lookup goes through vg, not the activity, so each page fills only the views it
			// inflated.
			TextViewElement type = ((TextViewElement)((SearchDetailsElement) vg.findViewById(R.id.clinic_details_element)).findViewById(R.id.details_type));
			type.setDescription(R.string.clinic_details_clinic_type);
			
			super.setCommonComponentsData(vg,
										selectedItem, 
										R.id.clinic_details_element, 
										R.id.clinic_details_availability_element,
										R.id.clinic_details_notes_container);

			setServicesComponent(vg,
								((Clinic)selectedItem).clinicServices, 
								R.id.clinic_details_clinic_services_container, 
								R.id.clinic_details_clinic_services);

			setServicesComponent(vg,
					((Clinic)selectedItem).doctorServices, 
					R.id.clinic_details_doctor_services_container, 
					R.id.clinic_details_doctor_services);

		}

		private void setServicesComponent(ViewGroup vg, ArrayList<String> Services, int containerId, int textViewId)
		{
			String services = getServices(Services);
			// A null list, an empty list or a single empty entry hides the whole section.
			if (services.equals(""))
			{
				RelativeLayout tcsContainer = (RelativeLayout) vg.findViewById(containerId);
				tcsContainer.setVisibility(View.GONE);
			}
			else
			{
				TextView tv = (TextView) vg.findViewById(textViewId);
				tv.setText(services);
				Utilities.rightAlignText(tv);
			}
		}

		private String getServices(ArrayList<String> list)
		{
			// Same joining as in ClinicDetailsScreen: ["Lab"] gives "Lab", and ["Lab", "X-ray"]
			// gives "Lab, X-ray".
			String ret = "";
			if(list != null)
			{
				StringBuilder services = new StringBuilder("");
				Iterator<String> iter = list.iterator();
				while(iter.hasNext())
				{
					services.append(iter.next());
					if(iter.hasNext())
					{
						services.append(", ");
					}
				}
				ret = services.toString();
			}

			return ret;
		}
		
		@Override
		protected int getLayoutId()
		{
			// Pages reuse the single-clinic details layout, so the view ids used above come from
			// it.
			return R.layout.clinic_details_screen;
		}

		@Override
		protected String getContactKey()
		{
			return Clinic_CONTACT_ID;
		}
	}

}
