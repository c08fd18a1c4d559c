/*
 * Supplies the blood-taking-point variant of the swipeable details screen. The screen returns its
 * title and icon resources and an adapter. The adapter names each page from the shared results
 * list and creates one fragment per page. The fragment chooses the prompt resources and contact
 * text for the entry it shows.
 */
package com.valtarix.fenrotra;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.valtarix.fenrotra.entities.BloodTakingPoint;
import com.valtarix.fenrotra.entities.Searchable;

public class BloodTakingPointsSwipeableDetailsScreen extends
		BasicSwipeableDetailsScreen 
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public int getSecondaryTitleId()
	{
		return R.string.blood_taking_points_details_screen_secondary_title_text;
	}

	@Override
	public int getIconId()
	{
		return R.drawable.blood_taking_points_icon;
	}
	
	@Override
	protected SwipeableFragmentAdapter getPagerAdapter(ViewPager pager)
	{
		// Hands the adapter this screen's fragment manager together with the pager it will feed.
		return new BloodTakingPointsSwipeableFragmentAdapter(
				super.getFragmentManager(), pager);
	}
	
	public static class BloodTakingPointsSwipeableFragment extends BasicSwipeableFragment
	{	
		@Override
		protected int getBasicDetailsHeaderText()
		{
			return R.string.blood_taking_points_details_screen_blood_taking_points_details_prompt;
		}
		
		/**
		 * Chooses the type prompt when the entry has a non-empty type and the name prompt
		 * otherwise, so a null type and a zero-length type both lead to the name prompt.
		 */
		@Override
		protected int getBasicDetailsTypeText(Searchable currentlyDisplayedData)
		{
			String currentType = currentlyDisplayedData.getType();
			
			if(currentType != null && !"".equals(currentType))
			{
				return R.string.blood_taking_points_details_screen_service_type_prompt;
			}
			else
			{
				return R.string.blood_taking_points_details_screen_service_name_prompt;
			}
		}
		
		@Override
		protected int getBasicDetailsAvailabilityPrompt()
		{
			return R.string.availability_prompt;
		}

		@Override
		protected void changeDetailsDescription(Searchable currentlyDisplayedData, View basicDetailsView) 
		{
			super.setDetails(currentlyDisplayedData.getDisplayName(), basicDetailsView);
		}

		@Override
		protected String getContactKey() 
		{
			return "7";
		}

		@Override
		protected String getContactName(Searchable con) 
		{
			// Appends the name in parentheses, falls back to the city when name is null, and
			// appends nothing when both are null; for example type "Lab", name null, city "Town"
			// yields "Lab(Town)". A null type is concatenated as the text "null".
			return con.type + 
				(con.name == null ? (con.city == null) ? "" : ("(" + con.city + ")") : ("(" + con.name + ")"));
		}
	}

	protected class BloodTakingPointsSwipeableFragmentAdapter extends
			SwipeableFragmentAdapter 
	{
		public BloodTakingPointsSwipeableFragmentAdapter(FragmentManager fm, ViewPager vp) 
		{
			super(fm, vp);
		}
	
		@Override
		public CharSequence getName(int position) 
		{
			// Looks up the entry at the page position in the results list selected by
			// _listResultsInstanceId. The cast throws if that entry is not a BloodTakingPoint, and
			// the page name is null when the point has no name.
			BloodTakingPoint currentData = (BloodTakingPoint) ListResults.getInstance(_listResultsInstanceId)._resultsList.get(position);
			
			return currentData.name;
		}

		@Override
		public SwipeableFragment getFragment() 
		{
			return new BloodTakingPointsSwipeableFragment();
		}
	}
}
