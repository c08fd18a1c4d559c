/*
 * Lab version of the test result history screen: it shows the lab icon and does no server refresh.
 */
package com.valtarix.fenrotra;

import com.valtarix.fenrotra.lib.R;

public class LabTestResultHistoryScreen extends TestResultHistoryScreen {

	@Override
	public int getIconId() {
		return R.drawable.labs_icon;
	}
	
	@Override
	public void updateListAdapterIfNecessaryFromServer() {
	}

}
