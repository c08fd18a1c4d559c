/*
 * Loads the mevutachim_preferences XML resource into the given PreferenceActivity to define its
 * preferences screen.
 */
package com.valtarix.fenrotra;

import android.preference.PreferenceActivity;

import com.valtarix.fenrotra.interfaces.PreferencesScreenDefinerInterface;

/**
 * Preferences screen loader class for mevutachim users.
 *
 */
public class MevutachimPreferencesScreenDefiner implements
		PreferencesScreenDefinerInterface {

	@Override
	public void loadPreferencesScreen(PreferenceActivity pref) {
		pref.addPreferencesFromResource(R.xml.mevutachim_preferences);
	}
}
