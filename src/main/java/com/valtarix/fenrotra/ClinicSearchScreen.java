/*
 * Clinic search form on the shared basic_search_screen layout: the connector it builds is a
 * ClinicsSearchServletConnector, and its results go to ClinicListScreen.
 */
package com.valtarix.fenrotra;

import com.valtarix.fenrotra.connectivity.ClinicsSearchServletConnector;
import com.valtarix.fenrotra.connectivity.SearchServletConnector;

public class ClinicSearchScreen extends BasicSearchScreen
{
	protected static class ClinicSearchScreen_SaveData extends BasicSearchScreen.BasicSearchScreen_SaveData
	{

	}

	@Override
	protected ClinicSearchScreen_SaveData getSaveData()
	{
		return new ClinicSearchScreen_SaveData();
	}
	
	@Override
	public int getLayoutId()
	{
		return R.layout.basic_search_screen;
	}
	
	@Override
	public int getSecondaryTitleId()
	{
		return R.string.clinic_search_secondary_title_text;
	}

	@Override
	public int getIconId()
	{
		return R.drawable.clinics_icon;
	}
	
	@Override
	public SearchServletConnector createServletConnector()
	{
		ClinicsSearchServletConnector cssc = new ClinicsSearchServletConnector(); 
		// The base class fills the connector's time and location arguments from this screen before
		// the connector is returned.
		super.initTimeAndLocationArgs(this, cssc);
		
		return cssc;
	}
	
	@Override
	public Class<?> getNextActivity()
	{
		return ClinicListScreen.class;
	}
}
