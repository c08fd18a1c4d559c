/*
 * Search form for mother and baby centers. createServletConnector builds the search connector and
 * lets the base class fill in its time and location arguments. getNextActivity sends the results
 * to MotherAndBabyCentersListScreen.
 */
package com.valtarix.fenrotra;

import com.valtarix.fenrotra.connectivity.MotherAndBabyCentersSearchServletConnector;
import com.valtarix.fenrotra.connectivity.SearchServletConnector;

public class MotherAndBabyCentersSearchScreen extends BasicSearchScreen
{

	@Override
	protected MotherAndBabyCentersSearchScreen_SaveData getSaveData()
	{
		return new MotherAndBabyCentersSearchScreen_SaveData();
	}

	@Override
	public int getSecondaryTitleId()
	{
		return R.string.mother_and_baby_centers_search_screen_secondary_title_text;
	}

	@Override
	public int getIconId()
	{
		return R.drawable.mother_and_baby_center_icon;
	}

	@Override
	public SearchServletConnector createServletConnector()
	{
		MotherAndBabyCentersSearchServletConnector mabcssc = new MotherAndBabyCentersSearchServletConnector();
		super.initTimeAndLocationArgs(this, mabcssc);
		return mabcssc;
	}
	
	@Override
	public Class<?> getNextActivity()
	{
		return MotherAndBabyCentersListScreen.class;
	}
	
	protected static class MotherAndBabyCentersSearchScreen_SaveData extends BasicSearchScreen_SaveData
	{
		
	}

}
