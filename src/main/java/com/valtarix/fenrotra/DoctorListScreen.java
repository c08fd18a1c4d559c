/*
 * Lists doctor search results; a tap records this screen as the ancestor activity and opens the
 * swipeable doctor details on the same results instance, while refreshScreen only clears the
 * refresh flag.
 */
package com.valtarix.fenrotra;

import com.valtarix.fenrotra.utilities.Utilities;

public class DoctorListScreen extends SearchableListScreen {

	@Override
	protected DoctorListScreen_SaveData getSaveData() {
		return new DoctorListScreen_SaveData();
	}

	@Override
	public int getSecondaryTitleId() {
		return R.string.doctor_list_secondary_title_text;
	}
	
	@Override
	public int getIconId() {
		return R.drawable.doctors_icon;
	}
	
	@Override
	public void onItemClicked() {
		// The ancestor is set before the details activity starts, so it is already recorded when
		// that screen runs.
		Utilities.setAncestorActivity(DoctorListScreen.class);
		super.startSwipeableActivity(DoctorSwipeableDetailsScreen.class, _listResultsInstanceId);
	}
	
	@Override
	protected int getSearchQueryHint() {
		return R.string.doctors_search_query_text;
	}

	@Override
	public void refreshScreen() {
		_needToRefreshScreenAfterUpdate = false;
	}

	protected static class DoctorListScreen_SaveData
	extends SearchableListScreen.SearchableListScreen_SaveData {

	}	
}
