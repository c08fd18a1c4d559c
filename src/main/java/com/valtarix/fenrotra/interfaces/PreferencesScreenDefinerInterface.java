/*
 * A single callback that receives a PreferenceActivity in which to load a preferences screen.
 */
package com.valtarix.fenrotra.interfaces;

import android.preference.PreferenceActivity;

public interface PreferencesScreenDefinerInterface {

	public void loadPreferencesScreen(PreferenceActivity preferenceActivity);
	
}
