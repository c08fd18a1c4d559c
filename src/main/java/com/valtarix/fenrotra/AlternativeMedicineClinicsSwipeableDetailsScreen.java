/*
 * Swipeable details pages for alternative medicine clinics. getPagerAdapter builds a fragment
 * adapter whose page names come from the ListResults list chosen by _listResultsInstanceId. Each
 * page is an AlternativeMedicineClinicsSwipeableFragment that gives the base details fragment its
 * header, type and availability string ids and its contact key.
 */
package com.valtarix.fenrotra;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.valtarix.fenrotra.entities.AlternativeMedicine;
import com.valtarix.fenrotra.entities.Searchable;

public class AlternativeMedicineClinicsSwipeableDetailsScreen extends BasicSwipeableDetailsScreen 
{
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
	
    @Override
    public int getSecondaryTitleId()
    {
        return R.string.alternative_medicine_clinics_details_screen_secondary_title_text;
    }

    @Override
    public int getIconId()
    {
        return R.drawable.alternative_clinics_icon;
    }
    
	protected SwipeableFragmentAdapter getPagerAdapter(ViewPager pager) 
    {
		return new AlternativeMedicineClinicsSwipeableFragmentAdapter(getFragmentManager(), pager);
    }
	
    protected class AlternativeMedicineClinicsSwipeableFragmentAdapter extends SwipeableFragmentAdapter
    {
        public AlternativeMedicineClinicsSwipeableFragmentAdapter(FragmentManager fragmentManager, ViewPager pager)
        {
            super(fragmentManager, pager);
        }  
        
        @Override
        public CharSequence getName(int position)
        {
            // position indexes the list chosen by _listResultsInstanceId. Each entry must be an
            // AlternativeMedicine, or the cast throws ClassCastException.
            return ((AlternativeMedicine) ListResults.getInstance(AlternativeMedicineClinicsSwipeableDetailsScreen.this._listResultsInstanceId)._resultsList.get(position)).name;
        }
        
        @Override
        public SwipeableFragment getFragment()
        {
            // Returns a new fragment on every call.
            return new AlternativeMedicineClinicsSwipeableFragment();
        }
        
    }
    
    public static class AlternativeMedicineClinicsSwipeableFragment extends com.valtarix.fenrotra.BasicSwipeableDetailsScreen.BasicSwipeableFragment 
	{	
    	
    	@Override
		protected int getBasicDetailsHeaderText()
		{
			return R.string.alternative_medicine_clinics_details_screen_alternative_medicine_clinics_details_prompt;
		}
		
    	@Override
		protected int getBasicDetailsTypeText(Searchable searchable)
		{
			// The searchable argument is ignored, so every record shows the same service type
			// prompt.
			return R.string.alternative_medicine_clinics_details_screen_service_type_prompt;
		}
		
    	@Override
		protected int getBasicDetailsAvailabilityPrompt()
		{
			return R.string.availability_prompt;
		}
		
    	@Override
		protected String getContactKey()
		{
			// A fixed key handed to the base fragment, not derived from the record.
			return "8";
		}
	}
}
