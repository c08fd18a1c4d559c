/*
 * Pages through mother and baby center details with a ViewPager. The adapter takes each page title
 * from the shared ListResults instance named by the outer screen's _listResultsInstanceId. Each
 * page is a new MotherAndBabyCentersSwipeableFragment, which only supplies the string resources
 * and contact key that BasicSwipeableFragment displays.
 */
package com.valtarix.fenrotra;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.valtarix.fenrotra.entities.MotherAndBabyCenter;
import com.valtarix.fenrotra.entities.Searchable;

public class MotherAndBabyCentersSwipeableDetailsScreen extends BasicSwipeableDetailsScreen
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public int getSecondaryTitleId()
	{
		return R.string.mother_and_baby_centers_details_screen_secondary_title_text;
	}
	
	@Override
	public int getIconId()
	{
		return R.drawable.mother_and_baby_center_icon;
	}
	
	@Override
	protected SwipeableFragmentAdapter getPagerAdapter(ViewPager pager)
	{
		return new MotherAndBabyCentersSwipeableFragmentAdapter(getFragmentManager(), pager);
	}
	
	
	protected class MotherAndBabyCentersSwipeableFragmentAdapter extends SwipeableFragmentAdapter
	{

		public MotherAndBabyCentersSwipeableFragmentAdapter(FragmentManager fragmentManager, ViewPager pager)
		{
			super(fragmentManager, pager);
		}

		@Override
		public CharSequence getName(int position)
		{
			// Reads the list at call time, so position must lie within that list and its items
			// must be MotherAndBabyCenter objects.
			return ((MotherAndBabyCenter) ListResults.getInstance(MotherAndBabyCentersSwipeableDetailsScreen.this._listResultsInstanceId)._resultsList.get(position)).name;
		}

		@Override
		public SwipeableFragment getFragment()
		{
			// Returns a new fragment on every call.
			return new MotherAndBabyCentersSwipeableFragment();
		}
		
	}
	
	public static class MotherAndBabyCentersSwipeableFragment extends BasicSwipeableFragment
	{

		@Override
		protected int getBasicDetailsHeaderText()
		{
			return R.string.mother_and_baby_centers_details_screen_mother_and_baby_centers_prompt;
		}
		
		@Override
		protected int getBasicDetailsTypeText(Searchable searchable)
		{
			return R.string.clinic_details_clinic_type;
		}
		
		@Override
		protected int getBasicDetailsAvailabilityPrompt()
		{
			return R.string.availability_prompt;
		}

		@Override
		protected String getContactKey()
		{
			return "2";
		}
		
	}

}
