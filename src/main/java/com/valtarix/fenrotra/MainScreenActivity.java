/*
 * Drives the app's main grid menu screen, with nine buttons routed by position. Positions 0 and 1
 * go through a login dialog, and the rest open MenuScreenActivity with a menu type string.
 * onCreate measures the screen and starts a connection when the launching intent did not report
 * one. It then registers connectivity and screen-off receivers, rebuilds the navigation drawer
 * from usage dates kept in the database, and stamps the entrance time in shared preferences. Login
 * results return through afterSuccessfulLogin, which refreshes the headers and starts the
 * requested activity. The header and member spinner read the shared StaticDataManager singleton
 * for the user, relatives and selected member, and onDestroy unregisters both receivers and logs
 * out.
 */
package com.valtarix.fenrotra;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.valtarix.fenrotra.connectivity.AvailableDoctorsOnlineServletConnector;
import com.valtarix.fenrotra.connectivity.ConnectionInitiator;
import com.valtarix.fenrotra.connectivity.ConnectionListener;
import com.valtarix.fenrotra.connectivity.ConnectivityReceiver;
import com.valtarix.fenrotra.connectivity.MeuhedetServletConnector;
import com.valtarix.fenrotra.connectivity.ServletConnector;
import com.valtarix.fenrotra.entities.PatientsDrawerNavigateItem;
import com.valtarix.fenrotra.entities.RelativeInfo;
import com.valtarix.fenrotra.fragments.StatusDialog;
import com.valtarix.fenrotra.interfaces.LoginDialogInterface;
import com.valtarix.fenrotra.interfaces.UpdateScreenWithCurrentInsured;
import com.valtarix.fenrotra.storage.DatabaseHelper;
import com.valtarix.fenrotra.storage.DeviceSettingsStorage;
import com.valtarix.fenrotra.storage.PreferencesAccessor;
import com.valtarix.fenrotra.utilities.LocationRetriever;
import com.valtarix.fenrotra.views.ButtonElement;
import com.valtarix.fenrotra.views.LoginDialog;
import com.valtarix.fenrotra.views.MessageDialog;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Reads and writes drawer and header state inherited from GridMenuScreen
 * (_drawerNavigationsLayout, _isRTL, _drawerNavigateItem, _currentUser), and is passed as the
 * callback to the login dialog so its afterSuccessfulLogin override receives login results.
 */
public class MainScreenActivity extends GridMenuScreen implements View.OnClickListener,
        LoginDialogInterface, UpdateScreenWithCurrentInsured, StatusDialog.onDismissDialog {
    /**
     * Names the preferences file and, below, the key that hold the last entrance time in
     * milliseconds; both onCreate and doLogin read the old value and then overwrite it with the
     * current time.
     */
    public static final String PREFS_NAME = "Last_Sign_Application";
    public static final String LAST_TIME = "Last_Time";
    /**
     * Set to Build.VERSION.SDK_INT in onCreate, so it reads 0 until the first instance of this
     * screen has been created.
     */
    public static int apiLevel;
    /**
     * Returned by needsStaticData(); doLogin sets it true only while it shows the login dialog or
     * the connection error, then resets it to false before returning.
     */
    public static boolean needsStaticData = false;
    private static final String TAG = "MainScreenActivity";
    double _height; //screen diagonal in inches, rounded to one decimal
    /**
     * Registered for CONNECTIVITY_ACTION in onCreate and unregistered in onDestroy; the two calls
     * must stay paired or the unregister call fails.
     */
    private transient ConnectivityReceiver _cr;
    private transient BroadcastReceiver brPower;

    /**
     * Returns the size category of the device screen
     *
     * @return the size category of the device screen
     */
    public static int getScreenSizeCategory() {
        // Only reads the category from the StaticDataManager singleton; this class never assigns
        // it.
        return StaticDataManager.getInstance().screenSizeCategory;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // calculates the diameter in inches
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);
        // Worked example: a 1080x1920 display at 480 dpi on both axes gives 2.25 and 4 inches, so
        // sqrt(5.0625 + 16) is about 4.589, and rounding 45.89 to 46 and dividing by 10 stores
        // 4.6.
        _height = Math.round(screenInches * 10) * 1.0 / 10;

        getIntent().getBooleanExtra("IsRecovery", false);

        // The indices passed here must match the cases in itemClicked; reordering one without the
        // other sends taps to the wrong screen.
        createMainScreenButton(0, R.drawable.main_button_online_request_image, R.string.main_menu_online_request);
        createMainScreenButton(1, R.drawable.main_button_appointments_image, R.string.main_menu_appointments);
        createMainScreenButton(2, R.drawable.main_button_search_image, R.string.main_menu_search);
        createMainScreenButton(3, R.drawable.main_button_tests_image, R.string.new_main_menu_test_results_text);
        createMainScreenButton(4, R.drawable.main_button_medication_image, R.string.main_menu_medication);
        createMainScreenButton(5, R.drawable.main_button_visits_image, R.string.main_menu_visits);
        createMainScreenButton(6, R.drawable.main_button_medinfo_image, R.string.main_menu_medical_info);
        createMainScreenButton(7, R.drawable.main_button_more_image, R.string.main_menu_more);
        createMainScreenButton(8, R.drawable.main_button_profile_image, R.string.main_menu_profile);
        // A missing extra reads as false, so the block below then starts a ConnectionInitiator;
        // doLogin later checks this same flag before it offers the login dialog.
        StaticDataManager.getInstance().connectivityEstablished = getIntent().getBooleanExtra("connectionEstablished", false);

        if (!StaticDataManager.getInstance().connectivityEstablished) {
            try {
                // The type is recover when the intent carries "IsRecovery" set to true and normal otherwise.
                new ConnectionInitiator(this, getIntent().getBooleanExtra("IsRecovery", false) ? Screen.RETURN_TO_MAINSCREEN_TYPE_RECOVER : Screen.RETURN_TO_MAINSCREEN_TYPE_NORMAL);
                // For a digital reference deep link, whose scheme and host come from string
                // resources, an answer parameter of exactly "0" picks the success text and icon
                // state, and any other value picks the error text. Any exception in this try block
                // is printed and swallowed, so onCreate still goes on to register the receivers.
                if (getIntent() != null && getIntent().getScheme().equals(getString(R.string.digital_reference_scheme_name_text))
                        && getIntent().getData().getHost().equals(getString(R.string.digital_reference_host_name_text))) {

                    boolean success = getIntent().getData().getQueryParameter(getString(R.string.digital_reference_query_ans_text)).equals("0");

                    ShowStatusDialog(success ? R.string.digital_reference_from_dip_success_text :
                            R.string.digital_reference_from_dip_error_text, R.drawable.refrence_digital_send, success);

                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        // register connection status listener

        _cr = new ConnectivityReceiver();
        IntentFilter inf = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(_cr, inf);

        // register power button receiver for device standby
        IntentFilter off = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // On each screen-off broadcast it asks PowerManager whether the device is interactive,
        // using isInteractive from API 20 and isScreenOn below that, and resets the application's
        // timeout start only when that check reports the screen on.
        brPower = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                PowerManager powermanager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                boolean screenOn;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                    screenOn = powermanager.isInteractive();
                }
                else {
                    screenOn = powermanager.isScreenOn();
                }


                if (screenOn) {//device was wakened
                    ((MevutachimApplication) Screen.getContext().getApplication()).setStartingTimeForTimeoutCheck(System.currentTimeMillis());//next timeout should occur only from this moment on
                }

            }
        };
        registerReceiver(brPower, off);

        // Runs only below API 16. A stored align-left value is copied into PreferencesAccessor and
        // then deleted, so the copy happens once. With no stored value and the swap flag never
        // set, the direction defaults to not swapped and the user is asked. From API 16 upward
        // this block is skipped entirely.
        DeviceSettingsStorage storage = DeviceSettingsStorage.getInstance(this);
        String alignLeftVal = storage.getAlignLeft();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) { //compatibility version
            if (alignLeftVal == null) {//fresh app install
                if (!PreferencesAccessor.getInstance().getSwapLanguageDirectionSet()) {//we have not yet used the flipping feature

                    PreferencesAccessor.getInstance().setSwapLanguageDirection(false); //default setting
                    showSwapTextDirectionDialog();
                }
            }
            else { //copy value
                // Only the exact string "true" turns swapping on; any other stored text turns it
                // off.
                PreferencesAccessor.getInstance().setSwapLanguageDirection(alignLeftVal.equals("true"));
                storage.deleteAlignLeft();
            }
        }


        StaticDataManager sdm = StaticDataManager.getInstance();
        // Dialing is allowed only when the SIM state is READY; an absent, locked or unknown SIM
        // leaves canDial false.
        sdm.canDial = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSimState() == TelephonyManager.SIM_STATE_READY;

        apiLevel = Build.VERSION.SDK_INT;

        // Warns only on non-debuggable builds whose server URL differs from the production
        // constant; debug builds never show this dialog.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0 && !ServletConnector.SERVER_URL.equals(ServletConnector.SERVER_URL_PROD)) {
            MessageDialog.createMessageDialog(this, "WARNING! Connected to QA. Is this what you want?", 0);
        }

        // The button can be absent from the inflated layout, hence the null check; its target is
        // this class, so after login afterSuccessfulLogin only refreshes the header and drawer
        // here.
        ButtonElement loginButton = (ButtonElement) findViewById(R.id.log_in_button);
        if (loginButton != null) {
            loginButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    doLogin(MainScreenActivity.class, false);
                }
            });
        }

        // restore the last entrance time to check how long ago the application was used;
        // the screens navigation values are recalculated when more than one day has passed
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        // A missing key reads as 0, so on the first run the elapsed time is the whole epoch, the
        // day count is very large, and recalculation runs.
        long timeFromLastEntrance = settings.getLong(LAST_TIME, 0);
        _drawerNavigateItem = new PatientsDrawerNavigateItem();
        sdm.setDrawerNavigateList(_drawerNavigateItem);

        DatabaseHelper dbh = new DatabaseHelper(this);
        // DAYS.convert truncates toward zero: 47 hours gives 1, which fails the test below, while
        // 48 hours gives 2 and recalculates with 2.
        long lastEntranceValue = TimeUnit.DAYS.convert(System.currentTimeMillis() - timeFromLastEntrance, TimeUnit.MILLISECONDS);

        // inserting all the screens navigation dates to calculate the time hierarchy //
        _drawerNavigateItem.setScreenValuesMap(dbh.getScreenNavigationsDatesValues());
        if (lastEntranceValue > 1) {
            dbh.reCalculateScreenNavigationsValuesByRecentDate((int) lastEntranceValue);
        }
        // getting the patient navigation values for present in the drawer side screens //
        ArrayList<Map.Entry<String, Double>> values = dbh.getUsingScreenNavigations();
        _drawerNavigateItem.updateDynamicActivitiesList(values, this);
        // init drawer layout //

        initializeDrawerNavigator();
        // store the current time into settings for later check when the application will be opened again //
        SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, 0).edit();
        // The current time is stored only after the elapsed-day check, so the next launch measures
        // from this entrance.
        editor.putLong(LAST_TIME, System.currentTimeMillis());
        editor.apply();
    }

    @Override
    public void itemClicked(View view, int pos) {
        // Position 0 logs in without a footer and position 1 with one. Positions 2 to 8 open
        // MenuScreenActivity with a menu type string, and any other position does nothing.
        switch (pos) {
            case 0:
                doLogin(OnlineRequestsTabScreen.class, false);
                break;

            case 1:
                doLogin(ScheduleAppointmentsScreen.class, true);
                break;

            case 2:
                startNextActivity("search");
                break;

            case 3:
                startNextActivity("testsResults");
                break;

            case 4:
                startNextActivity("medication");
                break;

            case 5:
                startNextActivity("visits");
                break;

            case 6:
                startNextActivity("medicalInfo");
                break;

            case 7:
                startNextActivity("more");
                break;

            case 8:
                startNextActivity("profile");
                break;
        }
    }

    /**
     * Shows the login dialog only when connectivity is established and an error dialog otherwise.
     * It then rebinds the login button and repeats onCreate's drawer rebuild and entrance-time
     * stamp, so each tap on a login-requiring button also counts as an entrance.
     */
    private void doLogin(Class<?> nextActivity, boolean shouldDisplayFooter) {
        needsStaticData = true;
        StaticDataManager sdm = StaticDataManager.getInstance();
        if (sdm.connectivityEstablished) {
            displayLoginDialog(nextActivity, shouldDisplayFooter);
        }
        else {
            MessageDialog.createMessageDialog(this, getString(R.string.error_connection_unavailable), -1);
        }
        needsStaticData = false;
        ButtonElement loginButton = (ButtonElement) findViewById(R.id.log_in_button);
        if (loginButton != null) {
            loginButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    doLogin(MainScreenActivity.class, false);
                }
            });
        }


        // restore the last entrance time to check how long ago the application was used;
        // the screens navigation values are recalculated when more than one day has passed
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        long timeFromLastEntrance = settings.getLong(LAST_TIME, 0);
        _drawerNavigateItem = new PatientsDrawerNavigateItem();
        sdm.setDrawerNavigateList(_drawerNavigateItem);

        DatabaseHelper dbh = new DatabaseHelper(this);
        // Because onCreate and every doLogin call store the current time, this day count measures
        // from the most recent of those calls, not from the last app launch.
        long lastEntranceValue = TimeUnit.DAYS.convert(System.currentTimeMillis() - timeFromLastEntrance, TimeUnit.MILLISECONDS);

        // inserting all the screens navigation dates to calculate the time hierarchy //
        _drawerNavigateItem.setScreenValuesMap(dbh.getScreenNavigationsDatesValues());
        if (lastEntranceValue > 1) {
            dbh.reCalculateScreenNavigationsValuesByRecentDate((int) lastEntranceValue);
        }
        // getting the patient navigation values for present in the drawer side screens //
        ArrayList<Map.Entry<String, Double>> values = dbh.getUsingScreenNavigations();
        _drawerNavigateItem.updateDynamicActivitiesList(values, this);
        // init drawer layout //

        initializeDrawerNavigator();
        // store the current time into settings for later check when the application will be opened again //
        SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, 0).edit();
        editor.putLong(LAST_TIME, System.currentTimeMillis());
        editor.apply();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (_drawerNavigationsLayout != null && _drawerNavigationsLayout.isDrawerOpen(_isRTL ? Gravity.END : Gravity.START)) {
            _drawerNavigationsLayout.closeDrawers();
        }

        try {
            if (intent != null && intent.getScheme() != null && intent.getData() != null && intent.getScheme().equals(getString(R.string.digital_reference_scheme_name_text))
                    && intent.getData().getHost().equals(getString(R.string.digital_reference_host_name_text))
                    && getIntent() != null) {

                Log.d("AA", "data is = " + intent.getData().getQueryParameter("ans"));
                boolean success = intent.getData().getQueryParameter(getString(R.string.digital_reference_query_ans_text)).equals("0");
                ShowStatusDialog(success ? R.string.digital_reference_from_dip_success_text :
                        R.string.digital_reference_from_dip_error_text, R.drawable.refrence_digital_send, success);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Packs the resolved text, icon resource id and success flag into the fragment's arguments
     * under the keys statusText, statusImage and statusSuccess; a failure while building or
     * showing the dialog is printed and ignored.
     */
    private void ShowStatusDialog(int textId, int iconId, boolean success) {
        try {

            StatusDialog fragment = new StatusDialog();
            Bundle args = new Bundle();
            args.putString("statusText", getString(textId));
            args.putInt("statusImage", iconId);
            args.putBoolean("statusSuccess", success);
            fragment.setArguments(args);
            fragment.show(getFragmentManager(), "");
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The home item is hidden and preferences shown only if the inherited menu contains them;
        // returning true keeps the menu displayed.
        super.onCreateOptionsMenu(menu);

        MenuItem home = menu.findItem(R.id.home_menu_option);
        MenuItem preferences = menu.findItem(R.id.preferences_menu_option);

        if(home != null) {
            home.setVisible(false);
        }

        if(preferences != null){
            preferences.setVisible(true);
        }

        return true;
    }
    @Override
    public void onResume() {
        super.onResume();

        // Clears the application's activity stack and pushes this screen with its level1 metadata
        // flag, so this screen is the stack's only entry; if the activity lookup throws, neither
        // the reset nor the push happens.
        FenrotraApplication app = (FenrotraApplication) getApplication();
        try {
            ActivityInfo act = getPackageManager().getActivityInfo(new ComponentName(getPackageName(), getClass().getName()), PackageManager.GET_META_DATA);
            app = (FenrotraApplication) getApplication();
            app.resetActivitiesStack();
            app.addActivityToActivitiesStack(getClass().getSimpleName(), act.metaData.getBoolean(getResources().getString(R.string.level1)));
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Cleared on every resume, whether or not the stack update above succeeded.
        app._menuScreen.needToRemoveMenuScreen = false;

        // The calendar permission check runs only when the launching intent carries isReconnect
        // set to true.
        if (getIntent().getBooleanExtra("isReconnect", false) == true) {
            isCalendarAccessPermitted(true);

        }
        // Application state is updated before the header and drawer header are rebuilt, and
        // ListResults.clearAll empties its stored lists each time this screen resumes.
        super.updateApplication();
        initialiseHeader();
        setHeader();

        initializeHeaderDrawerNavigator();
        ListResults.clearAll();
    }

    private void initialiseHeader() {
        // Posted to the UI thread and acts only after a successful login. With no relatives the
        // member container is hidden; otherwise the spinner is selected at 0 for the account
        // holder or at the relative's index plus 1. For example, the relative at index 2 maps to
        // position 3, and a selected member not found in the list gives -1 + 1 = 0, the account
        // holder.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                StaticDataManager sdm = StaticDataManager.getInstance();
                if (sdm._logInPerformedSuccessfully) {
                    //set visible original select member combo box and put data to it
                    final LinearLayout selectMemberContainer = ((LinearLayout) findViewById(R.id.select_member_container));

                    if (sdm._userInfo.relatives.isEmpty()) { //user has no relatives - hide combo box
                        selectMemberContainer.setVisibility(View.GONE);
                    }
                    else {
                        selectMemberContainer.setVisibility(View.VISIBLE);

                        final Spinner selectMemberSpn = (Spinner) findViewById(R.id.select_member_field);
                        // The adapter and listener are attached on the first call only; later
                        // calls reuse them and just move the selection, which fires onItemSelected
                        // when the position changes.
                        if (sa == null) {
                            sa = new MySpinnerAdapter();
                            selectMemberSpn.setAdapter(sa);


                            //noinspection ConstantConditions
                            selectMemberSpn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    StaticDataManager sdm = StaticDataManager.getInstance();
                                    // Stores the chosen member in the singleton before refreshing
                                    // the collapsed label, because updateMemberName reads the
                                    // selected member from there.
                                    sdm.currentlySelectedMemberInfo = sa.getItem(position);
                                    sa.updateMemberName();
                                    _currentUser = sdm._logInPerformedSuccessfully ? sdm.currentlySelectedMemberInfo.name : "";
                                    initializeHeaderDrawerNavigator();
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                }
                            });
                        }
                        int selectedMemberPos;
                        if (sdm.currentlySelectedMemberInfo.equals(sdm._userInfo)) {
                            selectedMemberPos = 0;
                        }
                        else {
                            selectedMemberPos = sdm._userInfo.relatives.indexOf(sdm.currentlySelectedMemberInfo) + 1;
                        }
                        selectMemberSpn.setSelection(selectedMemberPos);
                    }
                }
            }
        });
    }

    /**
     * Does nothing on small screens. Otherwise the signed-in header with the account holder's name
     * appears only after a successful login that was not a SHORT_LOGIN, and every other case shows
     * the unsigned header.
     */
    private void setHeader() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                StaticDataManager sdm = StaticDataManager.getInstance();


                if (!sdm.isSmallSizeScreen(MainScreenActivity.this)) {
                    LinearLayout unsignedHeader = (LinearLayout) findViewById(R.id.main_screen_unsigned_header);
                    LinearLayout signedInHeader = (LinearLayout) findViewById(R.id.main_screen_signed_in_header);

                    // The signed-in header is shown only after a successful login whose type is
                    // not SHORT_LOGIN.
                    if (sdm._logInPerformedSuccessfully && sdm._loginTypePerformed != LoginDialog.SHORT_LOGIN) {//user logged in
                        signedInHeader.setVisibility(View.VISIBLE);
                        unsignedHeader.setVisibility(View.GONE);
                        TextView welcomeMessage = (TextView) findViewById(R.id.signed_in_name);
                        welcomeMessage.setText(sdm._userInfo.name);


                        // The adapter field exists only after initialiseHeader has run for a
                        // logged-in user with relatives, so without relatives the label and
                        // _currentUser are not touched here.
                        if (sa != null) {
                            sa.updateMemberName();
                            _currentUser = sdm._logInPerformedSuccessfully ? sdm.currentlySelectedMemberInfo.name : "";
                        }

                    }
                    else {
                        signedInHeader.setVisibility(View.GONE);
                        unsignedHeader.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Button 1 flips the stored text direction through PreferencesAccessor and button 0 only
     * closes the dialog; both close it.
     */
    private void showSwapTextDirectionDialog() {
        final String messageText = getString(R.string.text_alignment_dialog_message);
        final int txtId = R.string.text_alignment_dialog_header;
        final MessageDialog md = MessageDialog.createMessageDialog(MainScreenActivity.this, messageText, txtId, R.string.ignore, R.string.text_alignment_dialog_swap_direction_button_text);
        //noinspection ConstantConditions
        md.setButtonListener(1, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PreferencesAccessor.getInstance().flipLanguageDirection();
                md.closeDialog();
            }
        });
        md.setButtonListener(0, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                md.closeDialog();
            }
        });
    }

    /**
     * Every non-login menu button opens the same activity, and the buttons differ only in the
     * menuType string extra.
     */
    private void startNextActivity(String menuType) {
        Intent intent = new Intent(this, MenuScreenActivity.class);
        intent.putExtra("menuType", menuType);
        startActivity(intent);
    }

    /**
     * Appointments pass true and get the full login with a footer, while other callers get it
     * without one; this activity is passed as the callback, so results come back to
     * afterSuccessfulLogin here.
     */
    private void displayLoginDialog(Class<?> nextActivity, boolean shouldDisplayFooter) {

        ((MevutachimApplication) getApplication()).createLoginDialog(this, shouldDisplayFooter ? LoginDialog.FULL_LOGIN_WITH_FOOTER : LoginDialog.FULL_LOGIN_WITHOUT_FOOTER, nextActivity, null, this);
    }


    /**
     * Back first closes an open drawer. Otherwise it shows an exit confirmation whose button 1
     * closes the dialog and finishes the activity. The method returns false for every key and
     * never calls the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (_drawerNavigationsLayout != null && _drawerNavigationsLayout.isDrawerOpen(_isRTL ? Gravity.END : Gravity.START)) {
                _drawerNavigationsLayout.closeDrawers();
            }
            else {
                final MessageDialog md = MessageDialog.createMessageDialog(MainScreenActivity.this, getResources().getString(R.string.main_screen_exit_message), R.string.exit, R.string.cancel, R.string.exit);
                //noinspection ConstantConditions
                md.setButtonListener(1, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        md.closeDialog();
                        finish();
                    }
                });
            }
        }
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop. isFinishing() = " + isFinishing());
    }


    /**
     * Stops location updates and unregisters both receivers registered in onCreate, then logs the
     * user out, so destroying this screen ends the session.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        LocationRetriever.getInstance(this).stopLocationRetriever(this);
        unregisterReceiver(_cr);
        unregisterReceiver(brPower);
        ((FenrotraApplication) getApplication()).logOut();
    }


    /**
     * Created lazily by initialiseHeader and null until a logged-in user with at least one
     * relative has been shown.
     */
    private MySpinnerAdapter sa;

    @Override
    protected boolean needsStaticData() {
        return needsStaticData;
    }

    @Override
    public boolean afterSuccessfulLogin(final Context context, final boolean wasAlreadyLoggedIn, final Class<?> nextActivityToStart, Map<String, ?> extras) {

        setHeader();


        if (nextActivityToStart == getClass()) {
            initialiseHeader();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initializeHeaderDrawerNavigator();
                }
            });
        }
        else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initializeHeaderDrawerNavigator();
                }
            });
            if (nextActivityToStart == OnlineRequestsTabScreen.class) {
                AvailableDoctorsOnlineServletConnector connector = new AvailableDoctorsOnlineServletConnector("2");
                connector.addListener(new ConnectionListener() {
                    @Override
                    public void connectionFinished(ServletConnector connector, boolean success, Object data) {
                        if (((MeuhedetServletConnector) connector).isResponseOK()) {
                            Intent intent = new Intent(MainScreenActivity.this, nextActivityToStart);
                            startActivity(intent);
                        }
                        else {

                            MessageDialog.createMessageDialog(MainScreenActivity.this, new DialogInterface.OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            }, ((MeuhedetServletConnector) connector).getErrorMessage(), R.string.header_online_request_tab_text, R.string.confirm);
                        }
                    }
                });
                connector.connect();
            }
            else {
                // Uses the context passed in by the login flow, whereas the online requests branch
                // builds its intent from this activity.
                Intent intent = new Intent(context, nextActivityToStart);
                startActivity(intent);
            }

        }
        return false;
    }

    @Override
    protected boolean canChangeUser() {
        return true;
    }

    @Override
    public void refreshScreen() {

        initialiseHeader();
        setHeader();
        initializeHeaderDrawerNavigator();
    }


    /**
     * Position 0 is the account holder and position n is relatives[n - 1], so two relatives give a
     * count of 3. Observer registration is ignored, so changes reach the spinner only through
     * initialiseHeader setting the selection again.
     */
    private class MySpinnerAdapter implements SpinnerAdapter {

        private TextView selectedMemberName;


        @Override
        public int getCount() {
            StaticDataManager sdm = StaticDataManager.getInstance();
            return sdm._userInfo.relatives.size() + 1;
        }

        @Override
        public RelativeInfo getItem(int position) {
            StaticDataManager sdm = StaticDataManager.getInstance();
            RelativeInfo ri;
            if (position == 0) {
                ri = sdm._userInfo;
            }
            else {
                ri = sdm._userInfo.relatives.get(position - 1);
            }
            return ri;
        }


        @Override
        public long getItemId(int position) {
            // Every item reports id 0, and hasStableIds below returns false to match.
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new collapsed view on every call, ignoring convertView. It keeps the new
            // view's label in selectedMemberName so updateMemberName can later retarget its text,
            // and it shows the selected member whatever the position.
            View result = getLayoutInflater().inflate(R.layout.select_member_field_item, null);

            selectedMemberName = (TextView) result.findViewById(R.id.member_name);


            updateMemberName();
            return result;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
        }

        /**
         * Reuses convertView through the tagged holder. The first row gets the top background, the
         * last row the bottom one and the rest the middle one, each with a selected variant. With
         * one relative the count is 2, so only top and bottom are used. The row whose name equals
         * the selected member's name is bold and shows the indicator.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View result = convertView;

            SelectMemberFieldDropDownViewHolder vh;
            if (result == null) {
                result = getLayoutInflater().inflate(R.layout.drop_down_select_member_field_item, null);
                vh = createViewHolder(result);
                result.setTag(vh);
            }
            else {
                vh = (SelectMemberFieldDropDownViewHolder) result.getTag();
            }

            String memberName = getItem(position).name;
            vh.memberName.setText(memberName);
            int background;

            // backgrounds for first and last element in the select member drop down box
            if (position == 0) {
                background = R.drawable.select_member_drop_down_item_top_selector;
            }
            else if (position == getCount() - 1) {
                background = R.drawable.select_member_drop_down_item_bottom_selector;
            }
            else {
                background = R.drawable.main_screen_header_item_background;
            }

            StaticDataManager sdm = StaticDataManager.getInstance();

            if (memberName.equals(sdm.currentlySelectedMemberInfo.name)) {
                // backgrounds for first and last element in the select member drop down box for selected items
                if (position == 0) {
                    background = R.drawable.select_member_drop_down_item_top_selector_new;
                }
                else if (position == getCount() - 1) {
                    background = R.drawable.select_member_drop_down_selected_item_bottom_new;
                }
                else {
                    background = R.drawable.select_member_drop_down_selected_item_middle;
                }

                vh.selectedIndicator.setVisibility(View.VISIBLE);
                vh.memberName.setTypeface(null, Typeface.BOLD);
            }
            else {
                vh.selectedIndicator.setVisibility(View.INVISIBLE);
                vh.memberName.setTypeface(null, Typeface.NORMAL);
            }

            vh.root.setBackgroundResource(background);
            return result;
        }

        private class SelectMemberFieldDropDownViewHolder {

            private LinearLayout root;
            private ImageView selectedIndicator;
            private TextView memberName;
        }

        private SelectMemberFieldDropDownViewHolder createViewHolder(View convertView) {
            SelectMemberFieldDropDownViewHolder vh = new SelectMemberFieldDropDownViewHolder();
            vh.root = (LinearLayout) convertView.findViewById(R.id.root);
            vh.selectedIndicator = (ImageView) convertView.findViewById(R.id.is_selected_icon);
            vh.memberName = (TextView) convertView.findViewById(R.id.member_name);
            return vh;
        }

        /**
         * Reads the selected member from the singleton; a NullPointerException, such as when no
         * collapsed view has been inflated yet or no member is selected, is swallowed and leaves
         * the label unchanged.
         */
        private void updateMemberName() {
            try {
                StaticDataManager sdm = StaticDataManager.getInstance();
                selectedMemberName.setText(sdm.currentlySelectedMemberInfo.name);
            }
            catch (NullPointerException ignored) {
            }
        }


    }

    @Override
    protected void onDrawerChangeState(boolean open) {
        if (!open) {
            initialiseHeader();
            setHeader();
        }
    }

    @Override
    public void dismiss(boolean success) {

    }

}
