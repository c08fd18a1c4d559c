/*
 * Lists dental clinic search results; tapping a row opens the swipeable clinic details on the same
 * results instance, and refreshScreen only clears the refresh flag without reloading anything.
 */
package com.valtarix.fenrotra;

public class DentalClinicsListScreen extends SearchableListScreen {

	@Override
	protected DentalClinicsListScreen_SaveData getSaveData() {
		return new DentalClinicsListScreen_SaveData();
	}

	@Override
	public int getSecondaryTitleId() {
		return R.string.dental_clinic_list_screen_secondary_title_text;
	}

	@Override
	public int getIconId() {
		return R.drawable.dental_clinics_icon;
	}

	@Override
	public void onItemClicked() {
		// The details screen gets _listResultsInstanceId, so it pages through the same ListResults
		// this list shows.
		super.startSwipeableActivity(DentalClinicsSwipeableDetailsScreen.class, _listResultsInstanceId);
	}

	@Override
	public void refreshScreen() {
		_needToRefreshScreenAfterUpdate = false;
	}

	protected static class DentalClinicsListScreen_SaveData
			extends SearchableListScreen.SearchableListScreen_SaveData {

	}


}
