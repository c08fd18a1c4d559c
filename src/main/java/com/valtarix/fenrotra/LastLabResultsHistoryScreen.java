/*
 * History screen for the most recent lab test, with its own icon and an empty server-refresh hook.
 */
package com.valtarix.fenrotra;

import com.valtarix.fenrotra.lib.R;

public class LastLabResultsHistoryScreen extends TestResultHistoryScreen {
	@Override
	public int getIconId() {
		return R.drawable.last_lab_test_icon;
	}
	@Override
	public void updateListAdapterIfNecessaryFromServer() {
		
	}
}
