/*
 * Search form for emergency centers on the basic search layout. It builds an emergency-centers
 * connector with the base class's time and location arguments, and sends results to
 * EmergencyListScreen.
 */
package com.valtarix.fenrotra;

import com.valtarix.fenrotra.connectivity.EmergencyCentersSearchServletConnector;
import com.valtarix.fenrotra.connectivity.SearchServletConnector;

public class EmergencySearchScreen extends BasicSearchScreen
{
	@Override
	protected EmergencySearchScreen_SaveData getSaveData() 
	{
		return new EmergencySearchScreen_SaveData();
	}
	
	@Override
	public int getLayoutId() 
	{
		return R.layout.basic_search_screen;
	}
	
	@Override
	public int getSecondaryTitleId() 
	{
		return R.string.emergency_search_secondary_title_text;
	}
	
	@Override
	public int getIconId() 
	{
		return R.drawable.emergency_icon;
	}

	@Override
	public SearchServletConnector createServletConnector()
	{
		EmergencyCentersSearchServletConnector essc = new EmergencyCentersSearchServletConnector();
		// Fills the connector's time and location arguments from this screen before it is returned
		// to the base class to connect.
		super.initTimeAndLocationArgs(this, essc);
		
		return essc;
	}
	
	@Override
	public Class<?> getNextActivity()
	{
		return EmergencyListScreen.class;
	}
	
	protected static class EmergencySearchScreen_SaveData extends BasicSearchScreen.BasicSearchScreen_SaveData{}
}
