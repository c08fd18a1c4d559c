package com.valtarix.fenrotra;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.valtarix.fenrotra.interfaces.PreferencesScreenDefinerInterface;
import com.valtarix.fenrotra.storage.PreferencesAccessor;

/**
 * The preferences screen, opened from the options menu. The rows come from the application's
 * screen definer; every change is passed on to PreferencesAccessor so its cached values follow.
 */
public class Preferences extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

	/**
	 * Set by the application before any screen opens.
	 */
	public static PreferencesScreenDefinerInterface pref;

	/**
	 * Raised by PreferencesAccessor when the Shabbat observance changes; TimeSelector reads and
	 * clears it.
	 */
	public static boolean shabbathObservanceChanged;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pref.loadPreferencesScreen(this);

		PreferenceScreen screen = getPreferenceScreen();
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			screen.getPreference(i).setOnPreferenceChangeListener(this);
		}
	}

	/**
	 * Check boxes report a Boolean and the phone prefix a String. Returning true lets the row
	 * store and show the new value.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (newValue instanceof Boolean) {
			PreferencesAccessor.getInstance().setBooleanPref(preference.getKey(), (Boolean) newValue);
		} else if (newValue instanceof String) {
			PreferencesAccessor.getInstance().setStringPref(preference.getKey(), (String) newValue);
		}
		return true;
	}
}
