/*
 * Search screen for blood taking points. It builds a BloodTakingPointsSearchServletConnector,
 * fills its time and location arguments through the parent, and names BloodTakingPointsListScreen
 * as the next screen.
 */
package com.valtarix.fenrotra;

import com.valtarix.fenrotra.connectivity.BloodTakingPointsSearchServletConnector;
import com.valtarix.fenrotra.connectivity.SearchServletConnector;

public class BloodTakingPointsSearchScreen extends BasicSearchScreen
{
    @SuppressWarnings("unused")
    protected static class BloodTakingPointsSearchScreen_SaveData extends BasicSearchScreen_SaveData
    {
    }

    @Override
    protected BloodTakingPointsSearchScreen_SaveData getSaveData()
    {
        return new BloodTakingPointsSearchScreen_SaveData();
    }

	/**
	 * Returns the same layout as BasicSearchScreen.
	 */
	@Override
	public int getLayoutId() {
		return R.layout.basic_search_screen;
	}

	@Override
	public int getSecondaryTitleId() {
		return R.string.blood_taking_points_search_screen_secondary_title_text;
	}

	@Override
	public int getIconId() {
        return R.drawable.blood_taking_points_icon;
	}

	/**
	 * The time and location arguments are set on the connector before it is returned to the
	 * caller.
	 */
	@Override
	public SearchServletConnector createServletConnector()
	{
		BloodTakingPointsSearchServletConnector btpssc = new BloodTakingPointsSearchServletConnector();
		super.initTimeAndLocationArgs(this, btpssc);
		return btpssc;
	}

	@Override
	public Class<?> getNextActivity() {
        return BloodTakingPointsListScreen.class;
	}
}
