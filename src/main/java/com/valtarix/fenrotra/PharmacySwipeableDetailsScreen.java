/*
 * Shows pharmacy details as pages that are swiped sideways, reusing the generic swipeable details
 * screen. The adapter names each page after the pharmacy at that position in the shared result
 * list chosen by _listResultsInstanceId, and it makes a pharmacy fragment for each page. The
 * fragment supplies pharmacy string ids and a contact key to the generic details fragment.
 */
package com.valtarix.fenrotra;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.valtarix.fenrotra.entities.Pharmacy;
import com.valtarix.fenrotra.entities.Searchable;

/**
 * 
 *	Activity for displaying the swipeable pharmacy details screen.
 * 
 */
public class PharmacySwipeableDetailsScreen extends BasicSwipeableDetailsScreen {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public int getSecondaryTitleId() { return R.string.pharmacy_details_secondary_title_text; }

	@Override
	public int getIconId() { return R.drawable.pharmacy_icon; }		
	
	@Override
	protected SwipeableFragmentAdapter getPagerAdapter(ViewPager pager) {
		return new PharmacySwipeableFragmentAdapter(getFragmentManager() ,pager);
	}
	
	protected class PharmacySwipeableFragmentAdapter extends SwipeableFragmentAdapter {

		public PharmacySwipeableFragmentAdapter(FragmentManager fm,
				ViewPager mViewPager) {
			super(fm, mViewPager);
		}

		@Override
		public CharSequence getName(int position) {
			// Casts the result at this position to Pharmacy, so the result list in use must hold
			// only Pharmacy entries or a ClassCastException follows.
			Pharmacy pharmacy = (Pharmacy)(ListResults.getInstance(_listResultsInstanceId))._resultsList.get(position);
			return pharmacy.name;
		}

		@Override
		public SwipeableFragment getFragment() {			
			return new PharmacySwipeableFragment();
		}
	}
	
	/**
	 * A fragment representing a pharmacy details section of the app.
	 */
	public static class PharmacySwipeableFragment extends BasicSwipeableFragment
	{
		@Override
		protected int getBasicDetailsHeaderText() { return R.string.pharmacy_details_pharmacy_details_prompt; }
		@Override
		protected int getBasicDetailsTypeText(Searchable searchable) { return R.string.pharmacy_details_pharmacy_type; }
		@Override
		protected int getBasicDetailsAvailabilityPrompt() { return R.string.pharmacy_availability_prompt; }
		@Override
		protected String getContactKey() {return "4";}                 	
	}
}
