/*
 * Holds application-wide state shared by the screens: login and session values, the last search
 * inputs, the current location, device capabilities and the static lists loaded from the server.
 * The instance is reached through the application object's _sdm field, and the constructor stores
 * the application statically before running initialise. loadStaticDataAndDisplayMainScreen resets
 * a completion counter and issues four requests through loadStaticData. connectionFinished counts
 * each reply whose connector reports no error; at the fourth it marks connectivity as established
 * and then either opens the main screen or asks the current screen to update. The logical screen
 * size is worked out from display metrics on first use and then cached.
 */
package com.valtarix.fenrotra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.valtarix.fenrotra.connectivity.ConnectionListener;
import com.valtarix.fenrotra.connectivity.MeuhedetServletConnector;
import com.valtarix.fenrotra.connectivity.ServerSettings;
import com.valtarix.fenrotra.connectivity.ServletConnector;
import com.valtarix.fenrotra.entities.Area;
import com.valtarix.fenrotra.entities.City;
import com.valtarix.fenrotra.entities.DrawerNavigateItem;
import com.valtarix.fenrotra.entities.RelativeInfo;
import com.valtarix.fenrotra.entities.StaticDataEntity;
import com.valtarix.fenrotra.entities.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class holds the static data of the application
 */
public abstract class StaticDataManager implements ConnectionListener, Serializable {

    private static final String TAG = "StaticDataManager";
    public static final String CONNECTIVITY_ESTABLISHED = "connectionEstablished";

    /**
     * Set by every constructor call; getInstance, isInitialised, hasCoordinates and reInitLocation
     * all dereference it, so calling them before any instance exists throws NullPointerException.
     */
    private static FenrotraApplication _application;
    private static final long serialVersionUID = 2835976680547693486L;
    /**
     * Equals the number of requests issued by loadStaticDataAndDisplayMainScreen; hasData and
     * connectionFinished compare the completion counter against it.
     */
    private static final int NUM_OF_STATIC_DATA_TYPES = 4;

    public static final int MIN_TIME_INTERVAL_BETWEEN_CLICK_EVENTS = 300;
    public static final String NUMBER_OF_SERVLETS_FINISHED_KEY = "number of servlets finished";

    /**
     * UNSET means not yet computed; isSmallSizeScreen computes the value on its first call and
     * reuses it afterwards.
     */
    private static final int SCREEN_LOGICAL_SIZE_UNSET = 0;
    private static final int SCREEN_LOGICAL_SIZE_SMALL = 1;
    private static final int SCREEN_LOGICAL_SIZE_NORMAL = 2;

    /**
     * -1000 lies outside every valid latitude and longitude, so it marks "no location";
     * hasCoordinates and reInitLocation rely on this value.
     */
    private static final double LATITUDE_INITIAL_VALUE = -1000;
    private static final double LONGITUDE_INITIAL_VALUE = -1000;

    public boolean isConnected;
    public boolean connectivityEstablished;
    public boolean needsStaticData = false;
    private boolean _goToMainScreen;
    private boolean _isRecovery;
    /**
     * MIN_VALUE marks the category as not yet read, which initialise checks.
     */
    public int screenSizeCategory = Integer.MIN_VALUE;

    //********** UI interaction - start **********//
    public String _lastSearchRegion;
    public String _lastSearchCity;

    public int _checkedRadioButtonId = com.valtarix.fenrotra.lib.R.id.search_by_selected_location;

    public double _latitude = LATITUDE_INITIAL_VALUE;
    public double _longitude = LONGITUDE_INITIAL_VALUE;

    public boolean canDial;
    public boolean hasHebrewSupport;

    public boolean useTimeSearchValues = false;
    
    public String usernameForLogin;
    //********** UI interaction - end **********//
    public List<String> pharmaciesNames;

    public boolean _checkCalendarDatabasePerformed = false;
    public static class StaticDataManagerUninitialisedException extends RuntimeException {}

    private int _screenLogicalSize = SCREEN_LOGICAL_SIZE_UNSET;

    /**
     * Transient, so it is not serialized; after deserialization it stays null until
     * loadStaticDataAndDisplayMainScreen sets it again.
     */
    protected transient Activity _ctx;
    public boolean _logInPerformedSuccessfully = false;
    public int _loginTypePerformed = 0;

    public boolean isLastLoginWithSms = false;

    public String _username; //post-login
    public String _password; //post- login
    public String _cardId;

    public String _receivedTimestamp = null;
    public String _receivedWsid = null;
    public String _receivedSessionId = null;

    public String _wsid; //post login
    public String _sessionId; //post login
    public String _timestamp; //post login
    public UserInfo _userInfo;
    
    public String doctorName;
    public String doctorLicense;

    public static final String VISIT_SUMMARY_PDF_FILE_NAME = "סיכום ביקור";

    public RelativeInfo currentlySelectedMemberInfo;

    protected Area[] _areas;
    /**
     * Reset to zero when a load starts and incremented only for replies without errors.
     */
    protected int _numOfServletConnectorsFinished;

    protected DrawerNavigateItem drawerNavigateItem;

    public static final String AREAS_NUM_KEY = "number of areas";
    public static final String AREAS_KEY = "areas";
    public static final String CITIES_NUM_KEY = "number of cities";
    public static final String CITIES_KEY = "cities";
    public static final String DOCTOR_SPECIALTIES_NUM_KEY = "number of doctor specialties";
    public static final String DOCTOR_SPECIALTIES_KEY = "doctor specialties";
    public static final String MEDICAL_CENTER_TYPES_NUM_KEY = "number of medical center types";
    public static final String MEDICAL_CENTER_TYPES_KEY = "medical center types";

    public ServerSettings serverSettings;

    protected StaticDataManager(FenrotraApplication context) {
        _application = context;
        initialise(context);
    }

    public static StaticDataManager getInstance() {
        return _application._sdm;
    }

    protected static boolean isInitialised() {
        return _application._sdm != null;
    }

    /**
     * Each constant carries the request name that getRequest returns; GET_FULL_CITIES is not among
     * the four requests issued at startup.
     */
    public static enum RequestType  {
        GET_AREAS("getAreas"),
        GET_CITIES("getCities"),
        GET_SPECIALTIES("getMedicalFields"),
        GET_MEDICAL_CENTER_TYPES("getMedicalCenterService"),
        GET_FULL_CITIES("getFullCities");

        private final String _req;

        private RequestType(String req) {
            _req = req;
        }

        public String getRequest() {
            return _req;
        }
    }

    ;

    /**
     * This method detects the screen size category, dialing capability and Hebrew support
     */
    protected void initialise(Context context) {
        if (screenSizeCategory == Integer.MIN_VALUE) {
            // Masking keeps only the size bits of screenLayout, giving a constant such as
            // SCREENLAYOUT_SIZE_SMALL or SCREENLAYOUT_SIZE_NORMAL.
            screenSizeCategory = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        }

        // Dialing is allowed only when the SIM state is READY; a missing or locked SIM gives
        // false.
        canDial = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimState() == TelephonyManager.SIM_STATE_READY;
        screenSizeCategory = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Hebrew support is assumed from API level 16 (Jelly Bean) upward.
        hasHebrewSupport = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
        ListResults.initialise();
    }

    public boolean hasData() {
        boolean ret = false;
        Log.d(TAG,"hasData() : StaticDataManager._numOfServletConnectorsFinished = " + _numOfServletConnectorsFinished + ", StaticDataManager.NUM_OF_STATIC_DATA_TYPES = " + NUM_OF_STATIC_DATA_TYPES);
        // Using >= means replies beyond the fourth still count as having data.
        if (_numOfServletConnectorsFinished >= NUM_OF_STATIC_DATA_TYPES ) {
            ret = true;
        }

        return ret;
    }

    public void loadStaticDataAndDisplayMainScreen(Context ctx, boolean goToMainScreen, boolean isRecovery) {
        // Throws ClassCastException if ctx is not an Activity.
        _ctx = (Activity) ctx;
        _goToMainScreen = goToMainScreen;
        _isRecovery = isRecovery;

        // Resetting first makes a repeated load, such as a reconnect, count its four replies from
        // zero.
        _numOfServletConnectorsFinished = 0;
        loadStaticData(RequestType.GET_AREAS);
        loadStaticData(RequestType.GET_CITIES);
        loadStaticData(RequestType.GET_SPECIALTIES);
        loadStaticData(RequestType.GET_MEDICAL_CENTER_TYPES);
    }

    void loadStaticData(RequestType requestType) {}

    public void connectionFinished(ServletConnector connector, boolean success, Object data) {
        // Only the connector's own status check decides; the success flag and data are not read
        // here. A reply with errors is not counted, so that load never reaches four.
        boolean hasErrors = ((MeuhedetServletConnector) connector).checkStatusAndShowError();

        if (!hasErrors) {
            _numOfServletConnectorsFinished++;

            // Equality fires once per load, on the fourth reply without errors; later replies push
            // the counter past four without repeating this step.
            if (_numOfServletConnectorsFinished == NUM_OF_STATIC_DATA_TYPES) {
                connectivityEstablished = true;
                if (_goToMainScreen) {
                    // RECOVER = reconnect flow, NORMAL = regular flow
                    displayMainScreen(_ctx, true, _isRecovery ? Screen.RETURN_TO_MAINSCREEN_TYPE_RECOVER : Screen.RETURN_TO_MAINSCREEN_TYPE_NORMAL);
                } else {
                    ((Screen) Screen.getContext()).updateApplication();
                }
            }
        }
    }

    public abstract boolean isMevutachimApplication();

    public abstract boolean isDoctorApplication();

    protected abstract DrawerNavigateItem getDrawerNavigateList();

    protected abstract void setDrawerNavigateList(DrawerNavigateItem drawerNavigateList);

    public void displayMainScreen(Context ctx, boolean connectionEstablished, int returnType) {
        // A splash handler, if one is registered, is told to finish before the main screen is
        // shown.
        if (Screen._closeSplashHandler != null) {
            Message m = Message.obtain();
            m.what = com.valtarix.fenrotra.lib.R.id.main_activity_handler_finish;
            Screen._closeSplashHandler.sendMessage(m);
        }

        try {
            ((Screen) ctx).returnToMainScreenActivity(connectionEstablished, returnType);
        } catch (ClassCastException e) {
            Intent intent = new Intent(ctx, ((FenrotraApplication) ((Activity) ctx).getApplication()).getMainScreenClass());
            intent.putExtra(CONNECTIVITY_ESTABLISHED, connectionEstablished);
            if (returnType == Screen.RETURN_TO_MAINSCREEN_TYPE_RECOVER) {
                intent.putExtra("isReconnect",true);
            }

            // CLEAR_TOP with SINGLE_TOP reuses an existing main screen instance and finishes the
            // activities above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // IsRecovery is set on every intent from this path, while isReconnect is added only
            // for the RECOVER return type.
            intent.putExtra("IsRecovery", true);
            ctx.startActivity(intent);
        }
    }

    public City[] getCitiesByAreaCode(Context ctx, String areaCode) {
        return null;
    }

    /**
     * A null array gives an empty list and null entries are skipped; for example, [a, null, b]
     * gives two strings.
     */
    public List<String> getDialogData(StaticDataEntity[] entities) {
        List<String> dialogData;
        if(entities == null) {
            dialogData = new ArrayList<String>();
        } else {
            dialogData = new ArrayList<String>();
            for (StaticDataEntity record : entities) {
                if (record != null) {
                    dialogData.add(record.getDialogData());
                }
            }
        }
        return dialogData;
    }

    public void restoreFields(Bundle savedInstanceState) {
    }

    public static boolean hasCoordinates() {
        // A location counts as set only when both values differ from the -1000 marker.
        return (_application._sdm._latitude != LATITUDE_INITIAL_VALUE && _application._sdm._longitude != LONGITUDE_INITIAL_VALUE);
    }

    public static void reInitLocation() {
        _application._sdm._latitude = LATITUDE_INITIAL_VALUE;
        _application._sdm._longitude = LONGITUDE_INITIAL_VALUE;
    }

    private void calculateLogicalScreenSize(Activity act) {
        DisplayMetrics dm = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Diagonal in inches from the pixel sizes over the densities; for example, 720x1280 at 320
        // dpi gives 2.25 and 4.0 inches, and sqrt(5.0625 + 16) is about 4.59.
        double x = Math.pow(dm.widthPixels/dm.xdpi, 2.0);
        double y = Math.pow(dm.heightPixels/dm.ydpi, 2.0);
        double screenInches = Math.sqrt(x+y);

        // Rounds to one decimal place, so 4.59 becomes 4.6.
        double screenSize = (Math.round(screenInches*10)*1.0/10);

        // NORMAL requires more than 4.3 inches and a size category other than small; 4.6 on a
        // normal-category device gives NORMAL, while exactly 4.3 gives SMALL.
        if (screenSize > 4.3 && screenSizeCategory != Configuration.SCREENLAYOUT_SIZE_SMALL) {
            _screenLogicalSize = SCREEN_LOGICAL_SIZE_NORMAL;
        } else {
            _screenLogicalSize = SCREEN_LOGICAL_SIZE_SMALL;
        }
    }

    public boolean isSmallSizeScreen(Activity act) {
        boolean isSmall = true;

        if (_screenLogicalSize == SCREEN_LOGICAL_SIZE_UNSET) {
            calculateLogicalScreenSize(act);
        }

        isSmall = _screenLogicalSize == SCREEN_LOGICAL_SIZE_SMALL;

        return isSmall;
    }

    public Area[] getAreas()
    {
        return _areas;
    }

    /**
     * Returns the code of the first area whose name equals areaName exactly, or null when none
     * matches.
     */
    public String getAreaCode(String areaName)
    {
        try
        {
            Area[] areas = getAreas();
            for (Area area : areas)
            {
                if (area.getAreaName().equals(areaName))
                {
                    return area.getCode();
                }
            }
        }
        catch(NullPointerException e) // not supposed to happen
        {
            FenrotraApplication ma = FenrotraApplication.getInstance();
            ma.restartApplication();
        }
        return null;
    }
}
