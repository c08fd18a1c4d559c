/*
 * Swipeable detail pages for emergency centers, built on the basic details fragment. The adapter
 * titles each page with the center's name from the shared ListResults list. The fragment supplies
 * fixed header, type and availability strings, a contact key, and a contact name built from name
 * or type plus city.
 */
package com.valtarix.fenrotra;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.valtarix.fenrotra.entities.EmergencyCenter;
import com.valtarix.fenrotra.entities.Searchable;

public class EmergencySwipeableDetailsScreen extends BasicSwipeableDetailsScreen
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Only delegates, so all setup comes from BasicSwipeableDetailsScreen.
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public int getSecondaryTitleId() 
	{
		return R.string.emergency_details_secondary_title_text;
	}
	
	@Override
	public int getIconId() 
	{
		return R.drawable.emergency_icon;
	}
	
	@Override
	protected SwipeableFragmentAdapter getPagerAdapter(ViewPager pager) 
	{
		return new EmergencySwipeableFragmentAdapter(getFragmentManager(), pager);
	}
	
	protected class EmergencySwipeableFragmentAdapter extends SwipeableDetailsScreen.SwipeableFragmentAdapter
	{
		public EmergencySwipeableFragmentAdapter(FragmentManager fragmentManager, ViewPager pager) 
		{
			super(fragmentManager, pager);
		}

		@Override
		public CharSequence getName(int position) 
		{
			// Assumes every entry in the shared list is an EmergencyCenter.
			return ((EmergencyCenter)(ListResults.getInstance(_listResultsInstanceId)._resultsList.get(position))).name;
		}

		@Override
		public SwipeableFragment getFragment() 
		{
			return new EmergencySwipeableFragment();
		}
	}
	
	public static class EmergencySwipeableFragment extends BasicSwipeableFragment
	{
		@Override
		protected int getBasicDetailsHeaderText() 
		{
			return R.string.emergency_details_emergency_details_prompt;
		}

		@Override
		protected int getBasicDetailsTypeText(Searchable searchable) 
		{
			// Ignores the searchable, so every center shows the same type label.
			return R.string.emergency_details_emergency_type; 
		}

		@Override
		protected int getBasicDetailsAvailabilityPrompt() 
		{
			return R.string.emergency_availability_prompt;
		}

		@Override
		protected String getContactKey() 
		{
			return "5";
		}
		
		@Override
		protected String getContactName(Searchable contact) 
		{
			// Falls back to type when name is null and appends the city in parentheses with no
			// space, e.g. name null, type "ER", city "Haifa" gives "ER(Haifa)".
			return (contact.name != null ? contact.name : contact.type) + (contact.city != null? "(" + contact.city + ")" : "");
		}
	}
}
