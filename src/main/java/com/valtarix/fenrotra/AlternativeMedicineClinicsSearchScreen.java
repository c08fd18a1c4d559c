/*
 * Search form for alternative medicine clinics on the basic_search_screen layout. It supplies the
 * time selector, location selector and search button ids, and turns off current-location search.
 * It gives the base class an AlternativeMedicineSearchServletConnector filled through
 * initTimeAndLocationArgs, and names AlternativeMedicineClinicsListScreen as the next activity.
 */
package com.valtarix.fenrotra;

import com.valtarix.fenrotra.connectivity.AlternativeMedicineSearchServletConnector;
import com.valtarix.fenrotra.connectivity.SearchServletConnector;
import com.valtarix.fenrotra.views.LocationSelector;

public class AlternativeMedicineClinicsSearchScreen extends SearchableSearchScreen
{
	@Override
	protected AlternativeMedicineClinicsListScreen_SaveData getSaveData()
	{
		return new AlternativeMedicineClinicsListScreen_SaveData();
	}
	
	public int getLayoutId()
	{
		return R.layout.basic_search_screen;
	}
	
	public int getSecondaryTitleId()
	{
		return R.string.alternative_medicine_clinics_search_screen_secondary_title_text;
	}
	
	public int getIconId()
	{
		return R.drawable.alternative_clinics_icon;
	}
	
	public int getTimeSelectorId()
	{
		return R.id.time_selector;
	}
	
	public int getLocationSelectorId()
	{
		return R.id.location_selector;
	}
	
	public int getSearchButtonId()
	{
		return R.id.search_button;
	}
	
	@Override
	public void setAdditionalTextFieldsListeners()
	{
		// Current-location search is turned off and the location radio buttons cannot be clicked.
		// When locationType is MANUAL_SELECTION, manual selection is set again.
		LocationSelector.setSearchByCurLocDisabled();
		LocationSelector.setLocationRadioButtonClickable(false);
		if(LocationSelector.locationType == LocationSelector.MANUAL_SELECTION)
		{
			LocationSelector.setSearchByManualSelect();
		}
	}
	
	@Override
	public SearchServletConnector createServletConnector()
	{
		AlternativeMedicineSearchServletConnector amssc = new AlternativeMedicineSearchServletConnector();
		// Passes this screen and the new connector, so the time and location arguments are set on
		// it before it is returned.
		super.initTimeAndLocationArgs(this, amssc);
		return amssc;
	}
	
	@Override
	public Class<?> getNextActivity()
	{
		return AlternativeMedicineClinicsListScreen.class;
	}
	
	/**
	 * Shares its name with the list screen's nested class but extends
	 * SearchableSearchScreen_SaveData, and getSaveData returns this one.
	 */
	protected static class AlternativeMedicineClinicsListScreen_SaveData extends SearchableSearchScreen_SaveData
	{
		
	}
}
