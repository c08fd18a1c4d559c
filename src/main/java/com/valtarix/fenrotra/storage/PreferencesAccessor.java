/*
 * Caches app preferences from the default SharedPreferences in one lazily created instance and
 * writes changes back. Preference keys are read from string resources when the class loads, and
 * each value is read once when the instance is built, so getters return the cached field. Each
 * setter updates the field and then stores the value with apply. setBooleanPref, setStringPref,
 * getBooleanPref and getStringPref dispatch by key name to the typed accessors.
 */
package com.valtarix.fenrotra.storage;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.valtarix.fenrotra.FenrotraApplication;
import com.valtarix.fenrotra.Preferences;
import com.valtarix.fenrotra.lib.R;
import com.valtarix.fenrotra.views.MeuhedetPreference;

public class PreferencesAccessor {
    /**
     * These static initializers run when the class is first loaded.
     * FenrotraApplication._applicationContext must already be set by then.
     */
    private static final String SHOW_HIDE_PASSWORD_PREF = FenrotraApplication._applicationContext.getResources().getString(R.string.preferences_show_password);
    private static final String DISPLAY_GPS_RECOMMEND_PREF = FenrotraApplication._applicationContext.getResources().getString(R.string.preferences_redisplay_gps_recommendation);
    private static final String SWAP_LANG_DIRECTION_PREF = FenrotraApplication._applicationContext.getResources().getString(R.string.preferences_swap_language_direction);
    private static final String SHABBAT_OBSERVANCE_PREF = FenrotraApplication._applicationContext.getResources().getString(R.string.preferences_shabbat_observance);
    private static final String PHONE_PREFIX_PREF = FenrotraApplication._applicationContext.getResources().getString(R.string.preferences_phone_prefix);
    private static final String SHOW_NAVIGATE_INTENT_CHOOSER_PREF = FenrotraApplication._applicationContext.getResources().getString(R.string.preferences_show_navigate_intent_chooser);
    private static final String SMS_RECEIVER_USING_PREF = FenrotraApplication._applicationContext.getResources().getString(R.string.preferences_sms_using_receiver);
    /**
     * Declared before the fields that read from it, because field initializers run in textual
     * order and would otherwise see prefs as null.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FenrotraApplication._applicationContext);

    /**
     * Defaults when no value is stored: the password is hidden, and the GPS recommendation is
     * shown again.
     */
    private boolean _showPassword = prefs.getBoolean(SHOW_HIDE_PASSWORD_PREF, false);
    private boolean _redisplayGPSRecommendation = prefs.getBoolean(DISPLAY_GPS_RECOMMEND_PREF, true);
    private boolean _swapLanguageDirectionSet;
    private boolean _swapLanguageDirection;
    private boolean _shabbatObservance;
    private boolean _showNavigateIntentChooser;
    private String _phonePrefix;
    private boolean _smsReceiverUsing;

    private static PreferencesAccessor instance = null;
    /**
     * Creates the instance on the first call. The application context must already be set, because
     * loading the class reads resources.
     */
    public static PreferencesAccessor getInstance() {
        if(instance == null) {
            instance = new PreferencesAccessor();
        }
        return instance;
    }
    /**
     * From Jelly Bean on, any stored swap value is ignored: swapping starts off and counts as
     * already set. Older versions read the stored value and mark it set only if the key exists.
     */
    private PreferencesAccessor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            _swapLanguageDirectionSet = true;
            _swapLanguageDirection = false;

        } else {
            _swapLanguageDirectionSet = prefs.contains(SWAP_LANG_DIRECTION_PREF);
            _swapLanguageDirection = prefs.getBoolean(SWAP_LANG_DIRECTION_PREF, false);
        }

        _shabbatObservance = prefs.getBoolean(SHABBAT_OBSERVANCE_PREF, false);
        _showNavigateIntentChooser = prefs.getBoolean(SHOW_NAVIGATE_INTENT_CHOOSER_PREF, false);
        _phonePrefix = prefs.getString(PHONE_PREFIX_PREF, "");
        // Remaining defaults when nothing is stored: no shabbat observance, no chooser, an empty
        // prefix, and the SMS receiver in use.
        _smsReceiverUsing = prefs.getBoolean(SMS_RECEIVER_USING_PREF, true);

    }

    public void setShowPassword(final boolean showPassword) {
        this._showPassword = showPassword;
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SHOW_HIDE_PASSWORD_PREF, showPassword);
        // apply writes asynchronously and reports no result, so the cached field is updated before
        // the write completes.
        editor.apply();
    }
    public boolean getShowPassword() {
        return _showPassword;
    }

    public void setShowNavigateIntentChooser(final boolean showNavigateIntentChooser) {
        this._showNavigateIntentChooser = showNavigateIntentChooser;
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SHOW_NAVIGATE_INTENT_CHOOSER_PREF, showNavigateIntentChooser);
        editor.apply();
    }
    public boolean getShowNavigateIntentChooser() {
        return _showNavigateIntentChooser;
    }


    public void setRedisplayGPSRecommendation(final boolean redisplayGPSRecommendation) {
        this._redisplayGPSRecommendation = redisplayGPSRecommendation;
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(DISPLAY_GPS_RECOMMEND_PREF, redisplayGPSRecommendation);
        editor.apply();
    }

    public void setSmsReceiverUsing(final boolean smsUsing) {
        this._smsReceiverUsing = smsUsing;
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SMS_RECEIVER_USING_PREF, smsUsing);
        editor.apply();
    }

    public boolean getRedisplayGPSRecommendation() {
        return _redisplayGPSRecommendation;
    }

    public boolean getSmsReceiverUsing() {
        return  _smsReceiverUsing;
    }

    public void setSwapLanguageDirection(boolean swapLanguageDirection) {
        _swapLanguageDirection = swapLanguageDirection;
        // Any explicit set marks the direction as chosen, which getSwapLanguageDirectionSet then
        // reports.
        _swapLanguageDirectionSet = true;
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SWAP_LANG_DIRECTION_PREF, swapLanguageDirection);
        editor.apply();
    }
    public void flipLanguageDirection(){
        // Negates the cached value and persists it, so two calls restore the original setting.
        setSwapLanguageDirection(!_swapLanguageDirection);
    }
    public boolean getSwapLanguageDirection() {
        return _swapLanguageDirection;
    }
    /**
     * True on Jelly Bean and later, when the key was already stored, or after a setter has run.
     */
    public boolean getSwapLanguageDirectionSet() {
        return _swapLanguageDirectionSet;
    }

    public void setShabbatObservance(boolean shabbatObservance) {
        this._shabbatObservance = shabbatObservance;
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SHABBAT_OBSERVANCE_PREF, shabbatObservance);
        editor.apply();
    }

    public boolean getShabbatObservance() {
        return _shabbatObservance;
    }

    public void setPhonePrefix(final String phonePrefix) {

        this._phonePrefix = phonePrefix;
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PHONE_PREFIX_PREF, phonePrefix);
        editor.apply();
    }
    public String getPhonePrefix() {
        return  _phonePrefix;
    }

    public void invalidateAll(MeuhedetPreference preferences) {
    }

    /**
     * Compares prefName with the resource-resolved keys; a name matching none of them is ignored.
     */
    public void setBooleanPref(String prefName, boolean value) {
        if (prefName.equals(SHOW_HIDE_PASSWORD_PREF)) {
            setShowPassword(value);
        } else
        if (prefName.equals(DISPLAY_GPS_RECOMMEND_PREF)) {
            setRedisplayGPSRecommendation(value);
        } else
        if (prefName.equals(SWAP_LANG_DIRECTION_PREF)) {
            setSwapLanguageDirection(value);
        } else
        if (prefName.equals(SHABBAT_OBSERVANCE_PREF)) {
            // The comparison runs before the setter, so the static flag is raised only on a real
            // change, and this method never clears it.
            if (value != getShabbatObservance()){
                Preferences.shabbathObservanceChanged=true;
            }
            setShabbatObservance(value);
        } else
        if (prefName.equals(SHOW_NAVIGATE_INTENT_CHOOSER_PREF)) {
            setShowNavigateIntentChooser(value);
        } else
        if (prefName.equals(SMS_RECEIVER_USING_PREF)) {
            setSmsReceiverUsing(value);
        }
    }
    public void setStringPref(String prefName, String value) {
        if (prefName.equals(PHONE_PREFIX_PREF)) {
            setPhonePrefix(value);
        }
    }
    /**
     * Returns the cached value for a known key and false for any other name, which cannot be told
     * apart from a stored false.
     */
    public boolean getBooleanPref(String prefName) {
        if (prefName.equals(SHOW_HIDE_PASSWORD_PREF)) {
            return getShowPassword();
        }
        if (prefName.equals(DISPLAY_GPS_RECOMMEND_PREF)) {
            return getRedisplayGPSRecommendation();
        }
        if (prefName.equals(SWAP_LANG_DIRECTION_PREF)) {
            return getSwapLanguageDirection();
        }
        if (prefName.equals(SHABBAT_OBSERVANCE_PREF)) {
            return getShabbatObservance();
        }
        if (prefName.equals(SHOW_NAVIGATE_INTENT_CHOOSER_PREF)) {
            return getShowNavigateIntentChooser();
        }
        if (prefName.equals(SMS_RECEIVER_USING_PREF)) {
            return getSmsReceiverUsing();
        }
        return false;
    }
    /**
     * Unknown names give the empty string, the same result as an unset prefix.
     */
    public String getStringPref(String prefName) {
        if (prefName.equals(PHONE_PREFIX_PREF)) {
            return getPhonePrefix();
        }
        return "";
    }
}
