/*
 * Shows the recent-visits list by plugging a VisitsAdapter, built with the argument 1, into the
 * searchable list base screen. It also supplies this screen's title, icon and empty-result text.
 * After a fetch that returned data, it shows a start-up dialog.
 */
package com.valtarix.fenrotra;

import android.os.Bundle;

import com.valtarix.fenrotra.adapters.VisitsAdapter;
import com.valtarix.fenrotra.interfaces.ListScreenAdapterInterface;

public class RecentVisitsScreen extends SearchableListScreenNew {
	protected static class RecentVisitsScreen_SaveData
			extends
			SearchableListScreenNew.SearchableListScreenNew_SaveData {
	}

	@Override
	protected RecentVisitsScreen_SaveData getSaveData() {
		return new RecentVisitsScreen_SaveData();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getSecondaryTitleId() {
		return R.string.recent_visits_screen_secondary_title_text;
	}

	@Override
	public int getIconId() {
		return R.drawable.last_visit_icon;
	}

	@Override
	public boolean setUserDetailsIfNecessary() {
		return true;
	}

	@Override
	protected ListScreenAdapterInterface getListAdapter() {
		return new VisitsAdapter(this, 1);
	}

	@Override
	protected void performAdditionalChoresAfterFetch() {
		// The dialog appears only when the fetch set _dataRetrieved, so a fetch with no data skips
		// it.
		if (_dataRetrieved)
			super.showDialogOnStart(R.string.recent_visits_pop_up_message,
					R.string.recent_visits_screen_secondary_title_text);
	}

	@Override
	protected boolean displaysDialogOnStart() {
		// Returning true only turns the feature on; performAdditionalChoresAfterFetch decides
		// whether the dialog actually shows.
		return true;
	}

	@Override
	protected String getTextNoResultsFound() {
		return getResources().getString(R.string.visits_not_found_results);
	}
}
