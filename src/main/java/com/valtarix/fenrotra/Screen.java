/*
 * Provides the abstract base activity for the app's screens, handling layout, navigation, runtime
 * permissions, the side drawer and location callbacks in one place. onCreate picks window features
 * and layout, registers a receiver for a close action named after the class, and records the
 * screen in the application's activity stack. onStart then asks for the permissions the subclass
 * declares, and the answers reach overridable granted callbacks through
 * onRequestPermissionsResult. Explicit starts pass through startActivity, which picks a request
 * code from manifest meta-data, so finishing one screen also finishes children sharing its code.
 * Static fields such as _currentContext and _shutDown are shared by all screens.
 */
package com.valtarix.fenrotra;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valtarix.fenrotra.adapters.DrawerNavigateAdapter;
import com.valtarix.fenrotra.connectivity.ServletConnector;
import com.valtarix.fenrotra.entities.ActionBarButtons;
import com.valtarix.fenrotra.entities.DrawerNavigateItem;
import com.valtarix.fenrotra.interfaces.LoginDialogInterface;
import com.valtarix.fenrotra.lib.R;
import com.valtarix.fenrotra.storage.DatabaseHelper;
import com.valtarix.fenrotra.storage.DeviceSettingsStorage;
import com.valtarix.fenrotra.utilities.LocationRetriever;
import com.valtarix.fenrotra.utilities.LocationRetrieverListener;
import com.valtarix.fenrotra.utilities.PermissionUtil;
import com.valtarix.fenrotra.utilities.Utilities;
import com.valtarix.fenrotra.views.ComboBoxDialog;
import com.valtarix.fenrotra.views.LocationSelector;
import com.valtarix.fenrotra.views.LoginDialog;
import com.valtarix.fenrotra.views.MessageDialog;
import com.valtarix.fenrotra.views.ScrollDisabledListView;
import com.valtarix.fenrotra.views.SelectedInsuredDialog;
import com.valtarix.fenrotra.views.TextFieldElement;
import com.valtarix.fenrotra.views.TimeSelectorDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class Screen extends Activity implements LocationRetrieverListener, LoginDialogInterface {
    private static final String TAG = "xx Screen xx";
    /**
     * Prefix of the broadcast action that closes a screen. The target screen's simple class name
     * is appended, in onCreate for receiving and in startActivity for sending.
     */
    public static final String ACTION_CLOSE = "com.valtarix.fenrotra.ACTION_CLOSE.";
    /**
     * Set in onCreate when static data was not initialised and a restart of the application was
     * requested. No code in this class sets it back to false.
     */
    public static boolean _restarting = false;
    /**
     * The screen most recently created or resumed. getContext exposes it to code that has no
     * context of its own, such as the background tasks at the end of this class.
     */
    protected static Activity _currentContext;
    /**
     * Simple class name of the last level-1 screen to resume, written in onResume.
     */
    protected static String _currentLevel1;
    /**
     * Intent extra read with a default of true. Only an explicit false keeps onCreate from adding
     * the new screen to the application's activity stack.
     */
    public static final String ADD_TO_STACK = "notAddToActivitiesStack";
    /**
     * Intent extra that startActivity fills with this screen's _isChangeUser, so the next screen
     * knows whether its parent was in change-user mode.
     */
    public static final String PREVIOUS_ACTIVITY_CHANGE_USER = "changeUser";
    public static final String CONNECTIVITY_ESTABLISHED = "connectionEstablished";
    public static final String IS_RECONNECT = "isReconnect";
    protected static CloseSplashScreenHandler _closeSplashHandler = null;
    /**
     * Last result of isGooglePlayServicesAvailable. It is kept static so the dialog button can
     * build the fix intent for the same status the check found.
     */
    public static int _googlePlayServicesStatus;
    public final static int START_FOR_RESULT_ID_UPDATE_MEMBER_DETAILS =  R.id.start_for_result_id_update_member_details;
    public final static int START_FOR_RESULT_GOOGLE_UTILS_FIX = R.id.start_for_result_id_google_utils_fix;
    public final static String EXTRA_IS_RECOVERY = "IsRecovery";
    /**
     * Values for the returnType argument of returnToMainScreenActivity, which passes them on to
     * Utilities unchanged.
     */
    public final static int RETURN_TO_MAINSCREEN_TYPE_NORMAL = 0;
    public final static int RETURN_TO_MAINSCREEN_TYPE_RECOVER = 1;
    public final static int RETURN_TO_MAINSCREEN_TYPE_RECONNECT = 2;
    public static final int TITLE_MAX_WIDTH = 360;
    public static final int ANIM_DEFAULT = 0;
    public static final int ANIM_ABOUT = 1;

    //----------------------------------------
    //        Permission Constants
    //----------------------------------------
    public static final int REQUEST_CONTACTS = 1;
    public static final int REQUEST_LOCATION = 2;
    public static final int REQUEST_CALENDAR = 3;
    public static final int REQUEST_EXTERNAL_STORAGE = 4;
    /**
     * A combined request for more than one permission group uses this code. Its results are then
     * sorted by permission name instead of by group.
     */
    public static final int REQUEST_MULTIPLE_PERMISSIONS = 5;
    /**
     * Status passed to the xPermissionGranted callbacks. NEWLY_GRANTED comes from a dialog result,
     * PREVIOUSLY_GRANTED from an isXAccessPermitted check that found the permission already held,
     * and NOT_GRANTED from a denied single-group request.
     */
    public static final int PERMISSION_GRANT_STATUS_NEWLY_GRANTED = 1;
    public static final int PERMISSION_GRANT_STATUS_NOT_GRANTED = 0;
    public static final int PERMISSION_GRANT_STATUS_PREVIOUSLY_GRANTED = 2;
    /**
     * Each group pairs a read and a write permission, and every check and request below treats the
     * pair as one unit.
     */
    private static final String[] PERMISSIONS_CONTACT = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
    private static final String[] PERMISSIONS_LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final String[] PERMISSIONS_CALENDAR = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
    private static final String[] PERMISSIONS_EXTERNAL_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

	//================================================================================
	//  Inner classes
	//================================================================================
    protected static class CloseSplashScreenHandler extends Handler implements Serializable
    {
        private static final long serialVersionUID = 1L;
        /**
         * Held weakly so a pending message doesn't keep a finished screen in memory. If the screen
         * has already been collected, the message is dropped.
         */
        private final WeakReference<Screen> mActivity;
        public CloseSplashScreenHandler(Screen activity)
        {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            // Only this message id finishes the screen; any other message is ignored.
            if (msg.what == R.id.main_activity_handler_finish) {
                Screen s = mActivity.get();
                if (s != null) {
                    s.finish();
                }
            }
        }
    }


    /*
     * Saved screen state.
     * Sub-classes that override these methods must call the super method,
     * which marks the _superCalled flag.
     */
    protected static abstract class Screen_SaveData implements Serializable
    {

        /*
         * Called before the screen state is saved.
         */
        public void preSave(Screen activity) {
            // Sets the flag on the screen so a caller can tell whether an override reached the
            // base method.
            activity._superCalled = true;
        }

        /*
         * Called after the screen state was restored.
         */
        public void postRestore(Screen activity) {
            Log.d("postRestore", "Class = " + getClass());
            activity._superCalled = true;
            // Marks that this screen was rebuilt from saved data rather than created fresh.
            activity._restartedWithData = true;
        }

    }


	//================================================================================
	//  Members
	//================================================================================
    protected transient BroadcastReceiver _br;
    /**
     * True between starting a child screen and the next onPause. That pause then keeps open
     * combo-box and time dialogs instead of closing them.
     */
    private boolean _didStartActivity = false;
    protected boolean _refreshScreen;

    protected boolean _restartedWithData = false;
    protected boolean _isRestore;
    /** Change Screen - the saved data object */
    protected Screen_SaveData _saveData;

    public final int MAIN_TITLE_IMAGE = R.id.title_logo;

    protected DrawerLayout _drawerNavigationsLayout;
    protected ScrollDisabledListView _permanentDrawerListView;
    protected ScrollDisabledListView _dynamicDrawerListView;
    protected ScrollDisabledListView _genericDrawerListView;
    protected DrawerNavigateItem _drawerNavigateItem;
    public boolean useDrawerNavigationFeature;
    protected boolean useRemoveScreensFeature;
    /**
     * Set when onPause closes the drawer, so onDrawerClosed can tell that close apart from one the
     * user made and skip the change-user refresh. onResume clears it.
     */
    private boolean _drawerClosedAfterOnPause;

    /**
     * True from onCreate until the first onStart, so permissions are requested once per creation
     * and not on every restart.
     */
    private boolean _fromOnCreate;
    /**
     * Set by onRequestPermissionsResult; the isXAccessPermitted checks only call the callbacks and
     * don't write these flags.
     */
    public boolean _contactsPermissionGranted = false;
    public boolean _locationPermissionGranted = false;
    public boolean _calendarPermissionGranted = false;
    public boolean _externalStoragePermissionGranted = false;

    /**
     * Static, so once a mandatory-update exit sets it, every screen that resumes finishes itself.
     * onCreate resets it for a newly created screen.
     */
    private static boolean _shutDown = false;
    /**
     * Written by Screen_SaveData.preSave and postRestore.
     */
    private boolean _superCalled = false;
    protected ListResults _results;
    protected Serializable _selectedItem = null;
    protected boolean _useTitleFeature;
    protected LinearLayout _leftButtonsContainer;
    protected LinearLayout _rightButtonsContainer;
    protected ServletConnector _servletConnector = null;
    private String _fullActionCloseName;
    /**
     * Set from EXTRA_CLOSE_ACTIVITY_ON_START when a new intent arrives. True makes onNewIntent
     * finish the screen instead of reusing it.
     */
    protected boolean closeActivityOnStart;
    private static final String EXTRA_CLOSE_ACTIVITY_ON_START = "close_activity_on_start";

    /** Start Activity For Result Id */
    protected int _nextFinishActivityId = 0;
    /**
     * True when the last child returned RESULT_CANCELED, which onBackPressed sets. Here it is only
     * logged.
     */
    private boolean _cameFromBackButton;

    private CloseReceiver _closeReceiver;

    /**
     * When true, onResume starts the shared location retriever and onPause stops it, so updates
     * only run while this screen is in front.
     */
    private boolean _isSearchByCurrentLocationSelected = false;
    /**
     * Set by onBackPressed and cleared by the next onPause, which then leaves the application's
     * start-at-onCreate flag as onBackPressed set it.
     */
    private boolean _isBackPress = false;
    /**
     * Nanosecond timestamp taken at the start of onCreate, before super.onCreate.
     */
    protected long _startTime;

    //////////////////////////////////////////////////////////////////
    //          Drawer navigation members
    //////////////////////////////////////////////////////////////////
    protected boolean _isChangeUser = false;
    protected boolean _needToRefreshScreenAfterUpdate = false;
    protected boolean _previousActivityChangeUser = false;
    /**
     * Intent extra carrying the request code a screen was started with. onResume reads it into
     * _nextFinishActivityId.
     */
    private static final String START_ACTIVITY_REQUEST_CODE = "startActivityRequestCode";
    protected ActionBarDrawerToggle _drawerToggle;
    /**
     * Name of the member selected when the drawer last closed. onDrawerClosed compares it with the
     * current selection to detect a user change.
     */
    protected String _currentUser;
    /**
     * The selected member's name when the screen was created, or an empty string when nobody is
     * logged in.
     */
    protected String _defaultUser;
    public static final String RESULTS_INSTANCE_ID = "results_instance_id";
    protected boolean _isRTL = false;
    /**
     * Read from this activity's level1 meta-data. Level-1 screens show the drawer indicator and
     * start new request-code chains for their children.
     */
    protected boolean _isLevel1 = false;
    public static final String ONSAVE_LISTSCREEN_RESULTS_ARRAY = "resultsArr";

    public static Activity getContext() {
        return _currentContext;
    }
    public Boolean canChangeUserFromFragment = null;
    //================================================================================
	//  Methods
	//================================================================================

	//================================================================================
	//  Methods - onSomething(...) : Activity life cycle handlers
	//================================================================================
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Checked before super.onCreate. When the static data manager is not initialised, the
        // restart flag is set and the application is asked to restart before anything below reads
        // that data.
        if(!StaticDataManager.isInitialised()) {
            _restarting = true;
            FenrotraApplication ma = FenrotraApplication.getInstance();
            ma.restartApplication();
        }
        _startTime = System.nanoTime();
        super.onCreate(savedInstanceState);

        _fromOnCreate = true;

        StaticDataManager sdm = StaticDataManager.getInstance();

        // The doctor application uses neither the drawer nor the counting of screen navigations;
        // every other variant uses both.
        useDrawerNavigationFeature = !sdm.isDoctorApplication();
        useRemoveScreensFeature = !sdm.isDoctorApplication();
        // Right-to-left layout is used only from Jelly Bean onward, where the platform supports a
        // layout direction.
        _isRTL = isRTL(Locale.getDefault()) && Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;

        _shutDown = false;

        _isRestore = false;

        _currentContext = this;

        try
        {
            // A missing extras bundle makes getExtras return null, so this line throws and the
            // connector stays null. That exception is caught and ignored.
            _servletConnector = (ServletConnector) getIntent().getExtras().getSerializable("ServletConnector");
        } catch (NullPointerException e) {
            // Ignore
        }

        // Subclasses returning false from shouldSetContent get no window feature, no layout and no
        // title from this class.
        if (shouldSetContent()) {
            setInitialLayout();
        }
        ((FenrotraApplication) getApplication()).setActivityStartAtOnCreate(true);
        ((FenrotraApplication) getApplication()).setStartingTimeForTimeoutCheck(-1L);

        ActivityChange.goToActivityAnimation(this);

        // For example, "com.valtarix.fenrotra.ACTION_CLOSE." plus "MenuScreenActivity". Only
        // instances of this class react, and the receiver is unregistered in onDestroy.
        _fullActionCloseName = ACTION_CLOSE + getClass().getSimpleName();
        IntentFilter filter = new IntentFilter(_fullActionCloseName);
        _closeReceiver = new CloseReceiver();
        registerReceiver(_closeReceiver, filter);

        // Reads this activity's own level1 meta-data; an activity without meta-data counts as not
        // level 1.
        _isLevel1 = getBooleanMetaData(getResources().getString(R.string.level1), false, null);


        if (getIntent().getBooleanExtra(ADD_TO_STACK, true)) {
            ((FenrotraApplication) getApplication()).addActivityToActivitiesStack(getClass().getSimpleName(), _isLevel1);
        }

        // True when the parent screen was in change-user mode. Together with level 1, it makes a
        // back press return to the main screen.
        _previousActivityChangeUser = getIntent().getBooleanExtra(PREVIOUS_ACTIVITY_CHANGE_USER, false);
        if(useDrawerNavigationFeature) {
            ActionBar actionBar = getActionBar();
            if(actionBar != null) {
                // The home icon gets a 35-pixel right margin. The home button then acts as the
                // drawer toggle or the up button in onOptionsItemSelected.
                ImageView icon = (ImageView )findViewById(android.R.id.home);
                FrameLayout.LayoutParams iconLp = (FrameLayout.LayoutParams) icon.getLayoutParams();
                iconLp.rightMargin = 35;
                icon.setLayoutParams(iconLp);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }
        }

        _drawerNavigateItem = StaticDataManager.getInstance().getDrawerNavigateList();

        // Without a successful login or a selected member, the default user is the empty string,
        // never null, so later equals calls on it don't fail.
        _defaultUser = sdm._logInPerformedSuccessfully && sdm.currentlySelectedMemberInfo != null ? sdm.currentlySelectedMemberInfo.name : "";
        _currentUser = _defaultUser;
        _currentContext = this;

        // A screen-view hit is sent only when the activity declares a screen_name meta-data entry.
        // A missing package name is caught and printed.
        Tracker tracker = ((FenrotraApplication) getApplication()).getDefaultTracker();
        if (tracker != null)
        {
            try {
                ActivityInfo actMetaData = getPackageManager().getActivityInfo(new ComponentName(getPackageName(), getClass().getName()), PackageManager.GET_META_DATA);
                if (actMetaData.metaData.getString(getResources().getString(R.string.screen_name)) != null) {
                    tracker.setScreenName(actMetaData.metaData.getString(getResources().getString(R.string.screen_name)));

                    // Set the app version to enable version filtering in reports.
                    String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    tracker.setAppVersion(version);

                    tracker.send(new HitBuilders.ScreenViewBuilder().build());
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Runs once per creation. Coming back from another activity calls onStart again but skips
        // this block, because onStart clears the flag.
        if(_fromOnCreate)
        {
            _fromOnCreate = false;
            // requestCode ends up holding the last group that matched and is used only when
            // exactly one group is needed. Example: a screen requiring contacts and location gives
            // count 2, four permission names in the list, and one combined request.
            int requestCode = 0;
            int count = 0;
            ArrayList<String> permissions = new ArrayList<>();
            if (requiresContactsAccess())
            {
                ++ count;
                requestCode = REQUEST_CONTACTS;
                permissions.add(PERMISSIONS_CONTACT[0]);
                permissions.add(PERMISSIONS_CONTACT[1]);
            }
            if (requiresLocationAccess())
            {
                ++ count;
                requestCode = REQUEST_LOCATION;
                permissions.add(PERMISSIONS_LOCATION[0]);
                permissions.add(PERMISSIONS_LOCATION[1]);
            }
            if (requiresCalendarAccess())
            {
                ++ count;
                requestCode = REQUEST_CALENDAR;
                permissions.add(PERMISSIONS_CALENDAR[0]);
                permissions.add(PERMISSIONS_CALENDAR[1]);
            }
            if (requiresExternalStorageAccess())
            {
                ++ count;
                requestCode = REQUEST_EXTERNAL_STORAGE;
                permissions.add(PERMISSIONS_EXTERNAL_STORAGE[0]);
                permissions.add(PERMISSIONS_EXTERNAL_STORAGE[1]);
            }
            if (count > 0)
            {
                // A single group goes through its isXAccessPermitted(true) check. That check
                // reports PREVIOUSLY_GRANTED when the permission is held and otherwise asks only
                // for that group.
                if (count == 1)
                {
                    switch (requestCode) {
                        case REQUEST_CONTACTS: isContactsAccessPermitted(true); break;
                        case REQUEST_LOCATION: isLocationAccessPermitted(true); break;
                        case REQUEST_CALENDAR: isCalendarAccessPermitted(true); break;
                        case REQUEST_EXTERNAL_STORAGE: isExternalStorageAccessPermitted(true); break;
                    }
                }
                else if (PermissionUtil.isMNC()) {
                    requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_MULTIPLE_PERMISSIONS);
                }
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The static-data check is repeated here because a resumed screen does not pass through
        // onCreate.
        if(!StaticDataManager.isInitialised())
        {
            FenrotraApplication ma = FenrotraApplication.getInstance();
            ma.restartApplication();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);

        // The request code this screen was started with, which startActivityForResult put into the
        // intent. onPause, onDestroy and startActivity use it.
        _nextFinishActivityId = getIntent().getIntExtra(START_ACTIVITY_REQUEST_CODE, 0);

		Log.d(TAG, getPaddedClassName() + "onResume    - isFinishing()/islevel1/isbackpress/_cameFromBackButton = " + isFinishing() + "/" + _isLevel1+ "/"+ _isBackPress + "/" + _cameFromBackButton);

         // A mandatory-update exit sets the static _shutDown flag, so each screen finishes as it
         // comes back to the front.
         if(_shutDown)
            finish();

        if (_isLevel1) {
            _currentLevel1 = getClass().getSimpleName();
        }
        _refreshScreen = false;
        _drawerClosedAfterOnPause = false;
        // The drawer is rebuilt here only after a first initializeDrawerNavigator call has set the
        // layout field. The rebuild picks up the current login and member.
        if(_drawerNavigationsLayout != null)
            initializeDrawerNavigator();
        _currentContext = this;

        // A progress dialog left open elsewhere is force-closed unless it should still be shown.
        if(!FenrotraProgressDialog.shouldDisplayProgressDialog())
            FenrotraProgressDialog.closeDialogForce();

        Utilities.onResume(this);
        if (_isSearchByCurrentLocationSelected){
            LocationRetriever.getInstance(this).startLocationRetriever();
        }
        StaticDataManager sdm = StaticDataManager.getInstance();
        // Contact cleanup runs only when the application flag says this resume followed neither an
        // onCreate nor a back press, outside the doctor application, and with contacts permission.
        // The permission check itself also calls contactsPermissionGranted with
        // PREVIOUSLY_GRANTED.
        if (!((FenrotraApplication) getApplication()).getActivityStartAtOnCreate() && !sdm.isDoctorApplication() && isContactsAccessPermitted(false))
            ContactsManagement.getInstance(this).deleteFromDBIfContactNotExist(Screen.this);
    }

    protected void setTitleButtons(Activity currentScreen, LinearLayout _leftButtonsContainer, LinearLayout _rightButtonsContainer) {
        ((FenrotraApplication)getApplication()).setTitleButtons(this, _leftButtonsContainer, _rightButtonsContainer);
	}

	@Override
    public void onPause()
    {
        super.onPause();
        // Closing the drawer here sets _drawerClosedAfterOnPause first, so the resulting
        // onDrawerClosed doesn't treat the close as a user change.
        if(_drawerNavigationsLayout != null) {
            _drawerClosedAfterOnPause = true;
            _drawerNavigationsLayout.closeDrawers();
        }

        // A pause caused by this screen starting another keeps its open dialogs; any other pause
        // closes them. The flag is consumed either way.
        if(!_didStartActivity) {
            ComboBoxDialog.closeCurrentDialog();
            TimeSelectorDialog.closeCurrentDialog();
        }
        else
            _didStartActivity = false;
		Log.d(TAG, getPaddedClassName() + "onPause     - isFinishing()/islevel1/isbackpress/_cameFromBackButton = " + isFinishing() + "/" + _isLevel1 + "/"+ _isBackPress + "/" + _cameFromBackButton);
		// A finishing screen also finishes any child it started with its own request code;
		// finishActivity ignores code 0.
		if(isFinishing()) {
            finishActivity(_nextFinishActivityId);
        }

        // Any pause except one after the back button clears the application's start flag. After a
        // back press, the true that onBackPressed set is kept.
        if(!_isBackPress)
            ((FenrotraApplication) getApplication()).setActivityStartAtOnCreate(false);
        else
            _isBackPress = false;

        Utilities.onPause(this);
        // Unless a subclass returns false from clearTitleButtons, both title containers are
        // emptied. The null check on the right container stands for both, as setTitleLayout looks
        // them up together.
        if(_rightButtonsContainer != null && clearTitleButtons())
        {
            _rightButtonsContainer.removeAllViews();
            _leftButtonsContainer.removeAllViews();
        }

        if (_isSearchByCurrentLocationSelected)
            LocationRetriever.getInstance(this).stopLocationRetriever(this);
    }

	/**
	 * Releases the shared results instance, if any, and drops the reference so a later call does
	 * nothing.
	 */
	protected void clearListResults() {
		if (_results != null) {
			_results.destroyInstance();
			_results = null;
		}
	}

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

		Log.d(TAG, getPaddedClassName() + "onDestroy    - _isFinishing()/islevel1/isbackpress/_cameFromBackButton = " + isFinishing() + "/" + _isLevel1 + "/"+ _isBackPress + "/" + _cameFromBackButton);
        // Finishes children started with this screen's request code; the finishActivity override
        // below ignores a code of 0.
        finishActivity(_nextFinishActivityId);
        // Results are kept while Utilities is returning to the main screen.
        if (!Utilities._returningToMainScreenActivity) {
            clearListResults();
        }

        // Pairs with the registration in onCreate. The receiver belongs to this instance, so it
        // must be released with it.
        unregisterReceiver(_closeReceiver);
    }

    @Override
	public void finishActivity(int requestCode)
	{
		// Request code 0 marks a start with no chain, so nothing is finished for it. startActivity
		// uses 0 for level-1 targets.
		if (requestCode != 0)
		{
			super.finishActivity(requestCode);
			Log.d(TAG, getPaddedClassName() + "finishActivity - requestCode = " + requestCode);
		}
	}
    @Override
    public void onBackPressed() {
        // Set before any early return, so the parent sees RESULT_CANCELED and records
        // _cameFromBackButton.
        setResult(RESULT_CANCELED);
        // A drawer open on the reading-start side is closed, and the back press goes no further.
        if (_drawerNavigationsLayout != null && _drawerNavigationsLayout.isDrawerOpen(_isRTL ? Gravity.END : Gravity.START))
        {
            _drawerNavigationsLayout.closeDrawers();
            return;
        }

		// Tells the next onPause to keep the application's start flag, which is set to true after
		// the branch below. The revealed screen's onResume then skips the contacts cleanup.
		_isBackPress = true;

        String activityName = "MenuScreenActivity";
        FenrotraApplication app = ((FenrotraApplication) getApplication());
        String name = app.getPreviousActivityNameFromStack(getClass().getSimpleName());
        boolean previousActivityMenuScreen = activityName.equals(name) && app._menuScreen.needToRemoveMenuScreen;
        // Re-read from this activity's meta-data before the decision below.
        _isLevel1 = getBooleanMetaData(getResources().getString(R.string.level1), false, null);
        // && binds tighter than ||, so any of three cases returns to the main screen: change-user
        // mode with a different member now selected, a level-1 screen whose parent was in
        // change-user mode, or a menu screen below this one that the application marks for
        // removal. Otherwise the screen just finishes.
        if(_isChangeUser && !_defaultUser.equals(_currentUser) || _previousActivityChangeUser && _isLevel1 || previousActivityMenuScreen) {
            returnToMainScreenActivity(true);
        } else {
            finish();
        }
        ((FenrotraApplication) getApplication()).setActivityStartAtOnCreate(true);

        ActivityChange.returnFromActivityAnimation(this);
    }

	//================================================================================
	//  Methods - protected
	//================================================================================
    protected abstract Screen_SaveData getSaveData();

    /**
     * When true, every start from this screen is refused with a connection error while
     * StaticDataManager holds no data.
     */
    protected abstract boolean needsStaticData();

    /**
     * Shows or hides both title button containers, which setTitleLayout looks up when the custom
     * title is in use.
     */
    public void setTitleButtonsVisibility(int state)
    {
        if (shouldSetContent())
        {
            _rightButtonsContainer.setVisibility(state);
            _leftButtonsContainer.setVisibility(state);
        }
    }

    /**
     * The window feature must be requested before setContentView, and the custom title layout can
     * only be set after it; this order keeps both valid.
     */
    protected void setInitialLayout()
    {
        setWindowFeature();
        // The drawer layout is used when the drawer feature is on; the doctor application gets its
        // own content layout.
        setContentView(useDrawerNavigationFeature ? R.layout.content_screen : R.layout.doctors_content_screen);
        if (_useTitleFeature)
        {
            setTitleLayout();
        }
    }

    protected void setWindowFeature() {
        Window window = getWindow();
        // requestFeature is allowed only before the window has content, so it is tried only while
        // the window has no container, and any exception it throws is ignored.
        if (window.getContainer() == null)
        {
            try {
                window.requestFeature(useDrawerNavigationFeature ? Window.FEATURE_ACTION_BAR : Window.FEATURE_CUSTOM_TITLE);
                // The custom title is used only when the drawer is off, that is, in the doctor
                // application.
                _useTitleFeature = !useDrawerNavigationFeature;
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    public void setTitleLayout() {
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        // Change title depending on the current application
        ImageView logoView = ((ImageView) findViewById(MAIN_TITLE_IMAGE));
        // The button containers are looked up only when the title logo exists; without it, both
        // container fields stay unset.
        if (logoView != null)
        {

            FenrotraApplication.getInstance().setLogoBackground(logoView);

            logoView.setBackgroundResource(R.drawable.doctors_title_logo);

            _leftButtonsContainer = (LinearLayout) findViewById(R.id.left_buttons_container);
            _rightButtonsContainer = (LinearLayout) findViewById(R.id.right_buttons_container);

        }
    }

	/**
	 * Returns null, and shows the given error message, when the field yields no text.
	 */
	protected String getFieldValue(TextFieldElement field, int errorMessageResource) {
        String result = field.getEditTextTextOrNull();
        if (result == null) { // Notify the user that the field has no value
            MessageDialog.createMessageDialog(this, getResources().getString(errorMessageResource), -1, new int[0]);
        }
        return result;
	}

	@Override
	public void startActivity(Intent intent)
	{
		// Intents without an explicit component, such as implicit actions, go straight to the
		// platform and skip the stack and request-code handling.
		if (intent.getComponent() == null) {
			super.startActivity(intent);
		}
		else
		{
            // Reads the level1 meta-data of the target activity, not of this one.
            boolean nextIsLevel1 = getBooleanMetaData(getResources().getString(R.string.level1), true, intent);
            FenrotraApplication app = (FenrotraApplication) getApplication();

            // When a new level-1 screen would overflow the application's stack and isn't already
            // in it, the oldest set of screens is dropped, and its first screen is told to close
            // by broadcast unless it is the main screen. Example: the class name a.b.FooActivity
            // gives FooActivity through lastIndexOf('.').
            if (nextIsLevel1 && app.reachedMaxStackSize()) {
                String nextActivityName = intent.getComponent().getClassName().substring(intent.getComponent().getClassName().lastIndexOf('.') + 1);
                if (!app._activitiesStack.contains(nextActivityName)) {
                    String firstActivityInStack = app.getFirstActivityInStack();
                    app.removeFirstActivitySetFromStack();
                    if (!firstActivityInStack.equals(app.getMainScreenClass().getSimpleName())) {
                        String fullActionCloseName = ACTION_CLOSE + firstActivityInStack;
                        Intent myIntent = new Intent(fullActionCloseName);
                        sendBroadcast(myIntent);
                    }
                }
            }

            // In the Mevutachim application, a screen that needs static data refuses to navigate
            // while none is loaded and shows a connection error instead.
            if (StaticDataManager.getInstance().isMevutachimApplication() && needsStaticData() && !StaticDataManager.getInstance().hasData()) {
                String errorMessage = getString(R.string.error_connection_unavailable);
                FenrotraProgressDialog.closeDialogForce();
                MessageDialog.createMessageDialog(this, errorMessage, -1, new int[0]);
            } else {
                _didStartActivity = true;
                // A subclass may finish itself before the child starts; the intent is still sent
                // below.
                if(needFinishActivityWhenNavigate())
                {
                    finish();
                    ActivityChange.returnFromActivityAnimation(this);
                }

                intent.putExtra(PREVIOUS_ACTIVITY_CHANGE_USER, _isChangeUser);
                // A basic start uses request code 0, so no chain ties the child to this screen.
                if (startBasicActivity())
                {
                    startActivityForResult(intent, 0);
                } else {
                    int nextFinishActivityId;
                    // A level-1 target starts a new chain with code 0. From a level-1 screen, the
                    // child gets this screen's finish_activity_id meta-data; otherwise it inherits
                    // this screen's own code. Example: level-1 A with finish_activity_id 7 starts
                    // B with 7, B starts C with 7, and finishing B finishes C through
                    // finishActivity(7).
                    if (getBooleanMetaData(getResources().getString(R.string.level1), true, intent))
                        nextFinishActivityId = 0;
                    else if (_isLevel1)
                       nextFinishActivityId = getIntMetaData(getResources().getString(R.string.finish_activity_id), false, null);
                    else
                        nextFinishActivityId = _nextFinishActivityId;
                    startActivityForResult(intent, nextFinishActivityId);
                    }
			    }
            }
	}
    protected boolean startBasicActivity() {
        return false;
    }
    /**
     * Subclasses return true to finish this screen, with the return animation, whenever it starts
     * another.
     */
    protected boolean needFinishActivityWhenNavigate()
    {
        return false;
    }

	@Override
	public void startActivityForResult(Intent intent, int requestCode)
	{
        // The code travels in the intent, so the child learns it in onResume and can pass it on to
        // its own children.
        intent.putExtra(START_ACTIVITY_REQUEST_CODE, requestCode);
		Log.d(TAG, getPaddedClassName() + "startActivity(Intent intent)  intent = " + intent+ "    requestCode = " + requestCode);
        // Checked for every start, including those coming from startActivity. When a start is
        // refused, nothing is started, and this method leaves _didStartActivity untouched.
        if (needsStaticData() && !StaticDataManager.getInstance().hasData()) {
            String errorMessage = getString(R.string.error_connection_unavailable);
            MessageDialog.createMessageDialog(this, errorMessage, -1, new int[0]);
            FenrotraProgressDialog.closeDialogForce();
        } else {
            _didStartActivity = true;
            super.startActivityForResult(intent, requestCode);
            ActivityChange.goToActivityAnimation(this);
        }
	}

	public void startActivity(Intent intent, int resultsInstanceId)
	{
		intent.putExtra(RESULTS_INSTANCE_ID, resultsInstanceId);
		startActivity(intent);
	}

	public void startActivityForResult(Intent intent, int requestCode, int resultsInstanceId)
	{
		intent.putExtra(RESULTS_INSTANCE_ID, resultsInstanceId);
		startActivityForResult(intent, requestCode);
	}

	protected void startSwipeableActivity(Class<?> nextActivity, int resultsInstanceId)
	{
		Intent intent = new Intent(this, nextActivity);
		startSwipeableActivity(intent, resultsInstanceId);
	}

    /**
     * The id goes into a bundle that is merged into the intent's extras, and then the normal start
     * path runs.
     */
    public void startSwipeableActivity(Intent intent, int resultsInstanceId)
	{
		Bundle bundle = new Bundle();
		bundle.putInt(RESULTS_INSTANCE_ID, resultsInstanceId);
		intent.putExtras(bundle);
		startActivity(intent);
	}

    public void startSwipeableActivity(Intent intent, int selectedItemPosition, int resultsInstanceId)
	{
		Bundle bundle = new Bundle();
		bundle.putInt(RESULTS_INSTANCE_ID, resultsInstanceId);
		intent.putExtras(bundle);
		startActivity(intent);
	}


    /**
     * Remembers whether the child activity returned without a result (e.g. by the back button).
     */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        _cameFromBackButton = resultCode == RESULT_CANCELED;
    }



    @Override
	protected void onNewIntent(Intent intent)
	{
		// An intent without extras counts as not closing.
		closeActivityOnStart = intent.getExtras() == null ? false : intent.getExtras().getBoolean(EXTRA_CLOSE_ACTIVITY_ON_START, false);
		if (closeActivityOnStart)
		{
			finish();
		}
		else
		{
			clearListResults();
			// Passes this screen's name with addNewActivity true, so it is first added again with
			// its level1 meta-data and then handed to removeActivitiesFromStack.
			removeFromActivitiesStack(getClass().getSimpleName(),true);
            Log.d(TAG, getPaddedClassName() + "onNewIntent      _nextFinishActivityId" + _nextFinishActivityId);
			// Children started under this screen's finish_activity_id meta-data are finished as
			// the screen comes back to the front.
			int nextFinishActivityId = getIntMetaData(getResources().getString(R.string.finish_activity_id), false, null);
            finishActivity(nextFinishActivityId);
            ActivityChange.goToActivityAnimation(this);
		}
    }

	public String getPaddedClassName()
	{
		// Left-aligns the class name in 35 characters so log columns line up. For example, Screen
		// becomes Screen followed by 29 spaces; longer names are not cut.
		return String.format("%1$-35s",getClass().getSimpleName());
	}

	public void removeFromActivitiesStack(String activityName, boolean addNewActivity) {
        FenrotraApplication app = ((FenrotraApplication) getApplication());
        if(addNewActivity)
        {
            try {
                ActivityInfo act = getPackageManager().getActivityInfo(new ComponentName(getPackageName(), getClass().getName()), PackageManager.GET_META_DATA);
                // Any failure while reading the meta-data skips the add, but the removal below
                // still runs.
                app.addActivityToActivitiesStack(activityName, act.metaData.getBoolean(getResources().getString(R.string.level1)));
            } catch (Exception e) {
                // Ignore
            }
        }
        app.removeActivitiesFromStack(activityName);
    }

    protected void returnToMainScreenActivity(boolean connectionEstablished) {
        returnToMainScreenActivity(connectionEstablished, RETURN_TO_MAINSCREEN_TYPE_NORMAL);
    }

    protected void returnToMainScreenActivity(boolean connectionEstablished, int returnType) {
        Utilities.returnToMainScreenActivity(this, connectionEstablished, returnType);
    }
    public void setLogoImage(int imageId)
    {
        // Subclasses with a logo selection override this
    }



	/**
	 * Creates a Border for a View acording to the way it recieves based on dimensions R.dimen.rounding_radius (corner radius) and R.dimen.content_screen_scroll_view_border (View padding (not tilte height!))
	 *
	 * @param context
	 * @param contentViewId
	 */
	public void setBorder(Activity context, int contentViewId) {
		setBorder( context.findViewById( contentViewId ) );
	}
	public void setBorder(View contentView) {
		setBorder(contentView, 17, 17);
	}
	public void setBorder(View contentView, int bottomLeftXRadius, int bottomLeftYRadius) {
		GradientDrawable gd = null;
		try {
			// A background that is not a GradientDrawable throws here, and below it is replaced by
			// the bordered resource drawable.
			gd = (GradientDrawable) contentView.getBackground();
		} catch (ClassCastException cce) {
			// This view was previously defined with different background and therefore cannot cast it to GradientDrawable.
		}

		if(gd == null) {
			// The resource drawable is used as loaded; only an existing gradient background gets
			// its corners reset.
			gd = (GradientDrawable) contentView.getContext().getResources().getDrawable(R.drawable.content_screen_borders_with_rounding);
		} else {
			setRoundedCorner(gd);
		}

		FenrotraApplication.setBackgroundDrawable(contentView, gd);
		assert gd != null;
		contentView.invalidateDrawable(gd);
	}

    protected boolean shouldSetContent() {
        return true;
    }

    @Override
    public void setContentView(int contentId) {
        super.setContentView(contentId);
    }

    public void setGravity (int gravity, TextView... textViews) {
		for (TextView textView : textViews) {
			textView.setGravity(gravity);
		}
	}

	public void setGravity (int gravity, EditText... editTexts) {
		for (EditText editText : editTexts) {
			editText.setGravity(gravity);
		}
	}
	protected void setRoundedCorner(GradientDrawable gd) {
		// The bottom-left radius is the rounding radius plus the border padding, both in pixels;
		// for example, 8 px and 4 px give 12 px.
		float radii = getResources().getDimension(R.dimen.rounding_radius)+ getResources().getDimension(R.dimen.content_screen_scroll_view_border);
		setRoundedCorner(gd, radii, radii);
	}

	protected void setRoundedCorner(GradientDrawable gd, float bottomLeftXRadius, float bottomLeftYRadius) {
		// GradientDrawable reads the eight values as x,y pairs for top-left, top-right,
		// bottom-right and bottom-left, so only the bottom-left corner is rounded.
		gd.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, bottomLeftXRadius, bottomLeftYRadius});
	}

    public static void setTextToTextView(int textViewId, View container, String text)
    {
        // A view id that isn't found is skipped without error.
        TextView textView = (TextView) container.findViewById(textViewId);
        if (textView != null)
            textView.setText(text);
    }

	public static void setTextToTextView(int textViewId, Dialog container, String text)
	{
		TextView textView = (TextView) container.findViewById(textViewId);
		if (textView != null)
			textView.setText(text);
	}


    protected void goToAncestorScreen(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the back key acts. The ancestor activity is brought forward, screens above it
            // in the task are cleared, and an existing instance on top is reused.
            Intent intent = new Intent(this, Utilities.getAncestorActivity());
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
    protected void startMenuActivity(String menuType) {
        Intent intent = new Intent(this, MenuScreenActivity.class);
        intent.putExtra("menuType", menuType);
        startActivity(intent);
    }

    protected boolean clearTitleButtons()
    {
        return true;
    }


	@Override
	public boolean onCreateOptionsMenu(Menu menu1) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.options, menu1);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int itemId = item.getItemId();
        Object actionBarButtons = null;
        // Only the Mevutachim application names a button class. For any other application, loading
        // fails, the stack trace is printed and actionBarButtons stays null, so the favorites item
        // then only returns true.
        String className = StaticDataManager.getInstance().isMevutachimApplication() ? "com.valtarix.fenrotra.entities.MevutachimActionBarButtons" : "";
        try {
            Class<?> clazz = Class.forName(className);
            Constructor<?> constructor = clazz.getConstructor();
            actionBarButtons = constructor.newInstance();

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (itemId == android.R.id.home) {
            // With the drawer indicator showing, which means a level-1 screen, home toggles the
            // drawer on the reading-start side. Otherwise it finishes this screen and those below
            // it with the same affinity.
            if(_drawerToggle != null && _drawerToggle.isDrawerIndicatorEnabled()) {
                    if (_drawerNavigationsLayout != null && _drawerNavigationsLayout.isDrawerOpen(_isRTL ? Gravity.END : Gravity.START))
                        _drawerNavigationsLayout.closeDrawers();
                    else if (_drawerNavigationsLayout != null)
                    {
                        _drawerNavigationsLayout.openDrawer(!_isRTL ? Gravity.START : Gravity.END);

                    }
            }
            else {
                ActivityCompat.finishAffinity(this);
                ActivityChange.returnFromActivityAnimation(this);
                result = true;
            }
        }  else if (itemId == R.id.home_menu_option) {
            returnToMainScreenActivity(true);

            result = true;
        } else if (itemId == R.id.favorites_menu_option
                ) {

            if (actionBarButtons != null)
                ((ActionBarButtons) actionBarButtons).getAction(item, this);
            result = true;
        } else if (itemId == R.id.preferences_menu_option) {
            startActivity(new Intent(this, Preferences.class));
            ActivityChange.goToAboutActivityAnimation(this);
            result = true;
        }
        else {
            Log.d(getClass().getName(),
                    "onOptionsItemSelected() : Unidentified menu item selected. Make sure the selected item has a case clause in this switch statement");
            result = super.onOptionsItemSelected(item);
        }
        return result;
	}

    /**
     * afterSuccessfulLogin
     * Method to be called after successful login.
     * Default implementation doesn't start any new activity
     */
    @Override
    public boolean afterSuccessfulLogin(Context context, boolean wasAlreadyLoggedIn, Class<?> nextActivityToStart,
                                        Map<String, ?> extras)
    {
        return wasAlreadyLoggedIn;
    }

	//================================================================================
	//  Methods - public methods
	//================================================================================

    /**
     * Checks (and alerts user) if the Google Play Services are up to date and operational.
     *
     * @param installOrUpdate Indicates whether an alert dialog should pop if the Google Play Services are not up to date and available
     * @param cancelListener Currently not used.
     * @return True if the Google Play Services are operational and ready to use.
     */
    public boolean checkGooglePlayServicesStatus(boolean installOrUpdate) {
        return checkGooglePlayServicesStatus(installOrUpdate, null);
    }
    public boolean checkGooglePlayServicesStatus(boolean installOrUpdate, DialogInterface.OnCancelListener cancelListener) {
        boolean readyForUse = false;
        try {
            _googlePlayServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
            readyForUse = (_googlePlayServicesStatus == ConnectionResult.SUCCESS);
            // A dialog appears only when services are not ready and the caller asked for it.
            // Button 1 opens the platform fix flow, and button 0 only closes the dialog.
            if (!readyForUse && installOrUpdate) {
                int messageStringId = 0;
                int buttonStringId = 0;
                switch (_googlePlayServicesStatus) {
                    case ConnectionResult.SERVICE_MISSING: // Google Play services is missing on this device.
                        messageStringId = R.string.google_play_services_need_to_install;
                        buttonStringId = R.string.google_play_services_need_to_install_button;
                        break;
                    case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED: // The installed version of Google Play services is out of date.
                        messageStringId = R.string.google_play_services_need_to_update;
                        buttonStringId = R.string.google_play_services_need_to_update_button;
                        break;
                    case ConnectionResult.SERVICE_DISABLED: // The installed version of Google Play services has been disabled.
                        messageStringId = R.string.google_play_services_need_to_enable;
                        buttonStringId = R.string.google_play_services_need_to_enable_button;
                        break;
                }

                final MessageDialog md = MessageDialog.createMessageDialog(this, messageStringId, 0, new int[]{R.string.cancel_2, buttonStringId});
                md.setButtonListener(1, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        md.closeDialog();
                        // The fix flow is launched with START_FOR_RESULT_GOOGLE_UTILS_FIX as its
                        // request code; a cancelled or null pending intent is ignored.
                        PendingIntent pendingIntent = GooglePlayServicesUtil.getErrorPendingIntent(_googlePlayServicesStatus, Screen.this, START_FOR_RESULT_GOOGLE_UTILS_FIX);
                        try {
                            pendingIntent.send();
                        } catch (PendingIntent.CanceledException | NullPointerException e) {
                            // Ignore
                        }
                    }
                });
                md.setButtonListener(0, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        md.closeDialog();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reports the state at the time of the check. The dialog does not change it, and an
        // exception leaves it false.
        return readyForUse;
    }

    public void updateApplication() {
        final StaticDataManager sdm = StaticDataManager.getInstance();
		// Clearing updateAvailable first makes the prompt appear once per server report, even if
		// another screen calls this again.
		if (sdm.serverSettings != null && sdm.serverSettings.updateAvailable) {
			sdm.serverSettings.updateAvailable = false;

			// Posted to the UI thread, so the method can be called from other threads.
			runOnUiThread(new Runnable() {

				public void run() {
                    // A mandatory update offers only exit or update and consumes every key,
                    // including back, so the dialog can't be dismissed any other way.
                    if (sdm.serverSettings.mustUpdate) {
                        final MessageDialog md = MessageDialog.createMessageDialog(Screen.this, R.string.update_mandatory_message, -1, new int[] {R.string.exit, R.string.update_now});
                        md.setButtonListener(0, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                md.closeDialog();
                                // Setting the static flag makes each other screen finish in its
                                // onResume, so the app closes screen by screen.
                                _shutDown = true;
                                Screen.this.finish(); // Close current activity
                            }
                        });
                        md.setButtonListener(1, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Utilities.displayUpdateScreen(Screen.this);
                            }
                        });
                        md.setOnKeyListener(new DialogInterface.OnKeyListener() {

                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                return true;
                            }
                        });
                    } else {
                        // An optional update can be ignored, which just closes the dialog.
                        final MessageDialog md = MessageDialog.createMessageDialog(Screen.this, R.string.update_optional_message, -1, new int[] {R.string.ignore, R.string.update_now});
                        md.setButtonListener(0, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                md.closeDialog();
                            }
                        });
                        md.setButtonListener(1, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Utilities.displayUpdateScreen(Screen.this);
                            }
                        });
                    }
				}
			});
		}
	}

    protected static void displayInvalidPhoneNumberMessage(Context ctx, String fieldName) {
        // Each xxx in the message resource is replaced by the field name.
        String errorMessage = ctx.getString(R.string.invalid_phone_number).replace("xxx", fieldName);
        MessageDialog.createMessageDialog(ctx, errorMessage, -1, new int[0]);
    }
    public void setIsSearchByCurLoc(boolean isSearchByCurrentLocation){
        _isSearchByCurrentLocationSelected = isSearchByCurrentLocation;
    }
    public float getTitleHeight() {
        return Utilities.convertDipToPixels(getResources(), R.dimen.title_height);
    }
	public boolean isRTL(Locale locale) {
		// Decides from the first character of the locale's display name. A right-to-left letter,
		// such as Hebrew or Arabic, makes it right-to-left; a Latin name such as English does not.
		final int directionality = Character.getDirectionality(locale.getDisplayName().charAt(0));
		return directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
	}

    protected void initializeDrawerNavigator() {
        if(useDrawerNavigationFeature) {

            _drawerNavigationsLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            _permanentDrawerListView = (ScrollDisabledListView) findViewById(R.id.permanent_activities_list_view);
            _dynamicDrawerListView = (ScrollDisabledListView) findViewById(R.id.dynamic_activities_list_view);
            _genericDrawerListView = (ScrollDisabledListView) findViewById(R.id.general_activities_list_view);
            ScrollView drawerScroll = (ScrollView) findViewById(R.id.drawer_scroll_view);
            // The drawer panel is 250 dp wide; at a density of 2.0 that is 500 pixels.
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics());

            DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams((int) px, ViewGroup.LayoutParams.MATCH_PARENT);

            // The panel sits at the end edge in right-to-left layouts, matching the side that
            // openDrawer and isDrawerOpen use elsewhere.
            params.gravity = _isRTL ? Gravity.END : Gravity.START;
            drawerScroll.setLayoutParams(params);

            if(!_isRTL)
                drawerScroll.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);

            initializeHeaderDrawerNavigator();

            _drawerToggle = new ActionBarDrawerToggle(this, _drawerNavigationsLayout,
                    R.drawable.ic_drawer, R.string.drawer_navigation_open_text, R.string.drawer_navigation_close_text) {

                /** Called when a drawer has finished closing. */
                @Override
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                    // onDrawerChangeState lets subclasses react before the change-user check runs.
                    onDrawerChangeState(false);
                    StaticDataManager sdm = StaticDataManager.getInstance();
                    // A refresh follows only a user's close in change-user mode that ended with a
                    // different member selected; a close from onPause is skipped through
                    // _drawerClosedAfterOnPause. _currentUser is then updated, so the next close
                    // compares against the new member.
                    if(_isChangeUser && !_drawerClosedAfterOnPause && !_currentUser.equals(sdm.currentlySelectedMemberInfo.name)) {
                        refreshScreen();
                        _refreshScreen = true;
                    }
                    _currentUser = sdm._logInPerformedSuccessfully ? sdm.currentlySelectedMemberInfo.name : "";
                    invalidateOptionsMenu();
                }

                /** Called when a drawer has finished opening. */
                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    onDrawerChangeState(true);
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard when the drawer opens, using the window token of the
                    // permanent list.
                    imm.hideSoftInputFromWindow(_permanentDrawerListView.getWindowToken(), 0);
                    invalidateOptionsMenu();
                }
            };
            try {
                ActivityInfo act = getPackageManager().getActivityInfo(new ComponentName(getPackageName(), getClass().getName()), PackageManager.GET_META_DATA);
                // Only level-1 screens show the drawer indicator. onOptionsItemSelected uses it to
                // choose between toggling the drawer and finishing.
                _drawerToggle.setDrawerIndicatorEnabled(act.metaData.getBoolean(getResources().getString(R.string.level1)));

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            _drawerNavigationsLayout.setDrawerListener(_drawerToggle);

            // apply the arrow - open / close
            _drawerToggle.syncState();

            ImageView dynamicImageView = (ImageView) findViewById(R.id.dynamic_footer_view);
            // The dynamic header and footer are made visible only when there are dynamic entries;
            // otherwise they keep the visibility the layout gives them.
            if (_drawerNavigateItem.getDynamicActivities().size() > 0) {
                ((LinearLayout)findViewById(R.id.dynamic_header_layout)).setVisibility(View.VISIBLE);
                dynamicImageView.setVisibility(View.VISIBLE);
            }

            // From Lollipop on, all three footer images get zero height.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ImageView permanentImageView = (ImageView) findViewById(R.id.permanent_footer_view);
                ImageView generalImageView = (ImageView) findViewById(R.id.general_footer_view);
                ViewGroup.LayoutParams par = permanentImageView.getLayoutParams();
                par.height = 0;
                permanentImageView.setLayoutParams(par);
                par = generalImageView.getLayoutParams();
                par.height = 0;
                generalImageView.setLayoutParams(par);
                par = dynamicImageView.getLayoutParams();
                par.height = 0;
                dynamicImageView.setLayoutParams(par);
            }

            _permanentDrawerListView
                    .setAdapter(new DrawerNavigateAdapter(this,
                            _drawerNavigateItem.getBasicActivities(), _permanentDrawerListView,
                            _drawerNavigationsLayout));
            _dynamicDrawerListView
                    .setAdapter(new DrawerNavigateAdapter(this,
                            _drawerNavigateItem.getDynamicActivities(), _dynamicDrawerListView,
                            _drawerNavigationsLayout));
            _genericDrawerListView
                    .setAdapter(new DrawerNavigateAdapter(this,
                            _drawerNavigateItem.getGenericActivities(), _genericDrawerListView,
                            _drawerNavigationsLayout));

            // Each list is sized to the full height of its rows, so the surrounding drawer
            // ScrollView does all the scrolling.
            setListViewHeightBasedOnChildren(_permanentDrawerListView);
            setListViewHeightBasedOnChildren(_dynamicDrawerListView);
            setListViewHeightBasedOnChildren(_genericDrawerListView);

        }

    }

    /**
     * Subclasses override this to reload content after the selected member changes in the drawer.
     */
    public void refreshScreen() {
    }

    protected void onDrawerChangeState(boolean isOpen) {
    }

    public void initializeHeaderDrawerNavigator() {
        if(useDrawerNavigationFeature) {
            TextView drawerHeaderText = (TextView) findViewById(R.id.drawer_header_text);
            ImageView drawerHeaderIcon = (ImageView) findViewById(R.id.change_user_button);

            StaticDataManager sdm = StaticDataManager.getInstance();

            // When user change is allowed, a logged-in header shows name and id, with the switch
            // icon only when relatives exist, and a logged-out header shows default text with the
            // login icon. Both states stay clickable.
            if(canChangeUser()) {
                if(sdm._logInPerformedSuccessfully) {
                    drawerHeaderText.setText(sdm.currentlySelectedMemberInfo.name + " "
                            + sdm.currentlySelectedMemberInfo.id);
                    if(!sdm._userInfo.relatives.isEmpty())
                        drawerHeaderIcon.setImageDrawable(getResources()
                                .getDrawable(R.drawable.drawer_navigation_login));
                    else
                        drawerHeaderIcon.setImageDrawable(getResources()
                                .getDrawable(R.drawable.transparent_icon));

                } else {
                    drawerHeaderText.setText(R.string.drawer_navigation_default_header_text);
                    drawerHeaderIcon.setImageDrawable(getResources()
                            .getDrawable(R.drawable.drawer_navigation_not_login));
                }

                enabledHeaderDrawerNavigationClick(true);

            } else {
                // Without user change, a logged-in header is shown but not clickable, while a
                // logged-out header stays clickable so the user can still log in.
                if(sdm._logInPerformedSuccessfully) {
                    drawerHeaderText.setText(sdm.currentlySelectedMemberInfo.name + " "
                            + sdm.currentlySelectedMemberInfo.id);
                    drawerHeaderIcon.setImageDrawable(getResources().getDrawable(R.drawable.transparent_icon));

                    enabledHeaderDrawerNavigationClick(false);
                } else {
                    drawerHeaderText.setText(R.string.drawer_navigation_default_header_text);
                    drawerHeaderIcon.setImageDrawable(getResources()
                            .getDrawable(R.drawable.drawer_navigation_not_login));

                    enabledHeaderDrawerNavigationClick(true);
                }

            }
        }
    }

    /**
     * nextComponent true reads the target activity named by the intent, which must then have a
     * component; false reads this activity. Missing meta-data or an unknown activity gives false.
     */
    protected boolean getBooleanMetaData(String metaData, boolean nextComponent, Intent intent) {
        boolean result = false;
        try {
            ActivityInfo act = getPackageManager().getActivityInfo(new ComponentName(getPackageName(), nextComponent ? intent.getComponent().getClassName() : getClass().getName()), PackageManager.GET_META_DATA);
            result = act.metaData != null && act.metaData.getBoolean(metaData);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    protected int getIntMetaData(String metaData, boolean nextComponent, Intent intent)
    {
        int result = 0;
        try
        {
            ActivityInfo act = getPackageManager().getActivityInfo(new ComponentName(
                    getPackageName(),
                    nextComponent? intent.getComponent().getClassName() : getClass().getName()),
                    PackageManager.GET_META_DATA);
            // An absent key reads as 0, which finishActivity treats as no chain.
            result = (act.metaData == null) ? 0 : act.metaData.getInt(metaData);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    private void enabledHeaderDrawerNavigationClick(boolean isEnabled) {
        LinearLayout headerDrawerUserId = (LinearLayout) findViewById(R.id.drawer_user_name_id);
        headerDrawerUserId.setClickable(isEnabled);

        if(isEnabled)
            headerDrawerUserId.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    // The header's screen position goes to the member dialog as XYLocation, an
                    // array of x then y.
                    int[] values = new int[2];
                    v.getLocationOnScreen(values);
                    StaticDataManager sdm = StaticDataManager.getInstance();
                    // A logged-in user with relatives gets the member chooser, one without
                    // relatives gets nothing, and a logged-out user gets the full login dialog on
                    // the current screen.
                    if(sdm._logInPerformedSuccessfully) {
                            if (!sdm._userInfo.relatives.isEmpty()) {
                                SelectedInsuredDialog dialog = new SelectedInsuredDialog();
                                Bundle bundle = new Bundle();
                                bundle.putIntArray("XYLocation", values);
                                dialog.setArguments(bundle);
                                dialog.show(getFragmentManager(), "selected_insured_fragment");
                            }
                    } else {
                        ((FenrotraApplication) getApplication()).createLoginDialog(Screen.getContext(), LoginDialog.FULL_LOGIN_WITHOUT_FOOTER, null, null);
                    }
                }
            });
    }

    /**
     * Subclasses return true to let the drawer header switch between members.
     */
    protected boolean canChangeUser() {
        return false;
    }

    /**
     * Turns change-user mode on or off; onBackPressed, startActivity and the drawer close handler
     * read it.
     */
    public void setIsChangeUser(boolean isChangeUser) {
        _isChangeUser = isChangeUser;
    }

    public void countUserNavigateCalls(final String screenIdentifier) {
        {
            if(useRemoveScreensFeature) {
                synchronized (this) {
                    // When the feature is on, each call saves one navigation record in the
                    // background. The lock covers only the submission of the task.
                    new SaveNavigationsAtDB().execute(screenIdentifier);
                }
            }
        }
    }

    public void changeUser(boolean isChangedUser) {
    }


    /**
     * Measures every row with unspecified height and sets the list height to the rows' total, plus
     * the dividers between rows, minus one. Example: three rows of 48 px with 2 px dividers give
     * 144 - 1 + 4 = 147 px. Without an adapter, nothing changes.
     */
    protected void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int desiredWidth = MeasureSpec.makeMeasureSpec(listView.getWidth(), MeasureSpec.UNSPECIFIED);
            int totalHeight = 0;
            View view = null;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                // Each row view is passed back in as the recycled view, so the adapter may reuse
                // one view for every measurement.
                view = listAdapter.getView(i, view, listView);
                if (i == 0)
                    view.setLayoutParams(new ViewGroup.LayoutParams(
                            desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

                view.measure(desiredWidth, MeasureSpec.UNSPECIFIED);
                totalHeight += view.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight- 1 + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
            listView.requestLayout();
        }
    }

    /**
     *
     * LocationRetrieverListener methods
     *
     */
    @Override
    public void handleLocationError(Exception e) {
        if(!StaticDataManager.hasCoordinates())
            LocationRetriever.getInstance(this).stopLocationRetriever(this);
        // With stored coordinates, the last known location is offered, and a "Data is irrelevant"
        // error also switches the selector to manual choice. Without coordinates, the location is
        // shown as unavailable and manual choice opens.
        if(StaticDataManager.hasCoordinates() && "Data is irrelevant".equals(e.getMessage())) {
            LocationSelector.changeCurrentLocationText(this, getString(R.string.search_by_current_location_last_known_text));
            LocationSelector.onManualSelectionButtonClick(this);
        } else if(StaticDataManager.hasCoordinates() && !"Data is irrelevant".equals(e.getMessage())) {
            LocationSelector.changeCurrentLocationText(this, getString(R.string.search_by_current_location_last_known_text));
        } else {
            LocationSelector.changeCurrentLocationText(this, getString(R.string.search_by_current_location_unavailable));
            LocationSelector.onManualSelectionButtonClick(this);
        }
        // A "No provider is available" error also asks the selector to show its no-provider
        // notice, whichever branch ran above.
        if ("No provider is available".equals(e.getMessage()))
            LocationSelector.displayNoLocationProviderAvailableWhenNecessary();
    }

    @Override
    public void handleLocationUpdate(double latitude, double longitude) {
        // The check runs before setLocation, so it sees whether coordinates existed before this
        // update.
        if(!StaticDataManager.hasCoordinates())
            LocationRetriever.getInstance(this).stopLocationRetriever(this);
        LocationSelector.setLocation(latitude, longitude);
        LocationSelector.changeCurrentLocationText(this, getResources().getString(R.string.search_by_current_location_text));
    }

    /*********************************************************************************************************************************
     *********************************************  Android 6.0 Runtime Permission Checks ********************************************
     *********************************************    Handled by re-implementing this      ********************************************
     *********************************************      behaviour in screen classes        *********************************************
     *********************************************************************************************************************************/

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode)
        {
            case REQUEST_CONTACTS:
            {
                // For single-group results, the flag comes from PermissionUtil.verifyPermissions
                // over the grant results, and the callback gets NEWLY_GRANTED or NOT_GRANTED to
                // match.
                _contactsPermissionGranted = PermissionUtil.verifyPermissions(grantResults);
                contactsPermissionGranted(_contactsPermissionGranted ? PERMISSION_GRANT_STATUS_NEWLY_GRANTED : PERMISSION_GRANT_STATUS_NOT_GRANTED);
                break;
            }
            case REQUEST_LOCATION:
            {
                _locationPermissionGranted = PermissionUtil.verifyPermissions(grantResults);
                locationPermissionGranted(!_locationPermissionGranted ? PERMISSION_GRANT_STATUS_NOT_GRANTED : PERMISSION_GRANT_STATUS_NEWLY_GRANTED);
                break;
            }
            case REQUEST_CALENDAR:
            {
                _calendarPermissionGranted = PermissionUtil.verifyPermissions(grantResults);
                calendarPermissionGranted(!_calendarPermissionGranted ? PERMISSION_GRANT_STATUS_NOT_GRANTED : PERMISSION_GRANT_STATUS_NEWLY_GRANTED);
                break;
            }
            case REQUEST_EXTERNAL_STORAGE:
            {
                _externalStoragePermissionGranted = PermissionUtil.verifyPermissions(grantResults);
                externalStoragePermissionGranted(!_externalStoragePermissionGranted ? PERMISSION_GRANT_STATUS_NOT_GRANTED : PERMISSION_GRANT_STATUS_NEWLY_GRANTED);
                break;
            }
            // The combined request reports a group only when both of its permissions appear in the
            // results and were granted. A denied group gets no callback, and its flag keeps its
            // previous value. For a reported group, the flag is set and the status is
            // NEWLY_GRANTED.
            case REQUEST_MULTIPLE_PERMISSIONS: {
                // Maps each permission name to its result, so groups can be checked by name
                // whatever order the platform returns them in.
                Map<String, Integer> perms = new HashMap<String, Integer>();

                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }

                if (perms.get(Manifest.permission.READ_CONTACTS) != null && perms.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
                        perms.get(Manifest.permission.WRITE_CONTACTS) != null && perms.get(Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    _contactsPermissionGranted = true;
                    contactsPermissionGranted(PERMISSION_GRANT_STATUS_NEWLY_GRANTED);
                }

                if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) != null && perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) != null && perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    _locationPermissionGranted = true;
                    locationPermissionGranted(PERMISSION_GRANT_STATUS_NEWLY_GRANTED);
                }

                if (perms.get(Manifest.permission.READ_CALENDAR) != null && perms.get(Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED &&
                        perms.get(Manifest.permission.WRITE_CALENDAR) != null && perms.get(Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                    _calendarPermissionGranted = true;
                    calendarPermissionGranted(PERMISSION_GRANT_STATUS_NEWLY_GRANTED);
                }

                if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) != null && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != null && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    _externalStoragePermissionGranted = true;
                    externalStoragePermissionGranted(PERMISSION_GRANT_STATUS_NEWLY_GRANTED);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    public boolean requiresContactsAccess() { return false; }
    /**
     * With NEWLY_GRANTED or PREVIOUSLY_GRANTED, makes sure the contacts manager instance exists; a
     * denial does nothing.
     */
    protected void contactsPermissionGranted(int permissionStatus)
    {
        switch (permissionStatus)
        {
            case PERMISSION_GRANT_STATUS_NEWLY_GRANTED:
            case PERMISSION_GRANT_STATUS_PREVIOUSLY_GRANTED:
            {
                ContactsManagement.getInstance(Screen.this);
                break;
            }
        }
    }

    public boolean requiresLocationAccess() { return false; }
    protected void locationPermissionGranted(int permissionStatus)
    {
        LocationSelector locationSelector = getLocationSelector();
        switch (permissionStatus)
        {
            case PERMISSION_GRANT_STATUS_NEWLY_GRANTED:
            case PERMISSION_GRANT_STATUS_PREVIOUSLY_GRANTED:
            {
                LocationSelector.changeCurrentLocationText(Screen.this, getString(R.string.search_by_current_location_pending_text));
                // A retriever is created and started only if none exists yet, so repeated grants
                // don't start a second one.
                if(!LocationRetriever.initialised())
                {
                    LocationRetriever retriever = LocationRetriever.getInstance(this, this);
                    retriever.startLocationRetriever();
                    retriever.setListener(this);
                }
                // The on-screen selector state is updated only for screens that return one from
                // getLocationSelector.
                if (locationSelector != null)
                {
                    LocationSelector.setSearchByCurLocEnabled();
                    LocationSelector.changeCurrentLocationText(this, getString(R.string.search_by_current_location_pending_text));
                    locationSelector.invalidate();
                }
                break;
            }
            default:
            {
                if (locationSelector != null)
                {
                    LocationSelector.setSearchByCurLocDisabled();
                    LocationSelector.changeCurrentLocationText(this, getString(R.string.search_by_current_location_not_permitted));
                    locationSelector.invalidate();
                }
                break;
            }
        }
    }
    /**
     * Subclasses with a location selector return it, so permission changes update it.
     */
    protected LocationSelector getLocationSelector() { return null; }
    public boolean requiresCalendarAccess() { return false; }
    protected void calendarPermissionGranted(int permissionStatus) {}
    public boolean requiresExternalStorageAccess() { return false; }
    protected void externalStoragePermissionGranted(int permissionStatus)
    {
        switch (permissionStatus)
        {
            case PERMISSION_GRANT_STATUS_NEWLY_GRANTED:
            case PERMISSION_GRANT_STATUS_PREVIOUSLY_GRANTED:
            {
                // The calendar database check runs once, guarded by a flag in StaticDataManager,
                // and only when calendar access is also held. The flag is set before the task
                // starts, so a second grant can't start it again.
                if (!StaticDataManager.getInstance()._checkCalendarDatabasePerformed && isCalendarAccessPermitted(false))
                {
                    StaticDataManager.getInstance()._checkCalendarDatabasePerformed = true;
                    new CheckDatabaseTask().execute();
                }
                break;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean isContactsAccessPermitted(boolean requestIfNot) {
        // When the permission is already held, the granted callback runs at once with
        // PREVIOUSLY_GRANTED, so even a plain check has that side effect. Otherwise, if asked, the
        // request is made, and its answer arrives in onRequestPermissionsResult.
        boolean granted = PermissionUtil.hasSelfPermission(this, PERMISSIONS_CONTACT);
        if (granted)
            contactsPermissionGranted(PERMISSION_GRANT_STATUS_PREVIOUSLY_GRANTED);
        else if (requestIfNot)
            requestPermissions(PERMISSIONS_CONTACT, REQUEST_CONTACTS);
        return granted;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean isLocationAccessPermitted(boolean requestIfNot) {
        // Same pattern for location: a held permission calls locationPermissionGranted, which can
        // start the location retriever.
        boolean granted = PermissionUtil.hasSelfPermission(this, PERMISSIONS_LOCATION);
        if (granted)
            locationPermissionGranted(PERMISSION_GRANT_STATUS_PREVIOUSLY_GRANTED);
        else if (requestIfNot)
            requestPermissions(PERMISSIONS_LOCATION, REQUEST_LOCATION);
        return granted;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean isCalendarAccessPermitted(boolean requestIfNot) {
        boolean granted = PermissionUtil.hasSelfPermission(this, PERMISSIONS_CALENDAR);
        if (granted)
            calendarPermissionGranted(PERMISSION_GRANT_STATUS_PREVIOUSLY_GRANTED);
        else if (requestIfNot)
            requestPermissions(PERMISSIONS_CALENDAR, REQUEST_CALENDAR);
        return granted;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean isExternalStorageAccessPermitted(boolean requestIfNot) {
        // Same pattern for storage: a held permission can start the one-time calendar database
        // check.
        boolean granted = PermissionUtil.hasSelfPermission(this, PERMISSIONS_EXTERNAL_STORAGE);
        if (granted)
            externalStoragePermissionGranted(PERMISSION_GRANT_STATUS_PREVIOUSLY_GRANTED);
        else if (requestIfNot)
            requestPermissions(PERMISSIONS_EXTERNAL_STORAGE, REQUEST_EXTERNAL_STORAGE);
        return granted;
    }

    public boolean needToCheckExternalStorage() {
        // True below KitKat and from Marshmallow on; false for API levels 19 to 22.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
	//================================================================================
	//  Nested Data Structures
	//================================================================================
    public static class SerializableArrayHolder implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Wraps an array so it travels as one Serializable value.
         */
        public final Serializable[] _myArray;

        public SerializableArrayHolder(Serializable[] myArray) {
            _myArray = myArray;
        }

    }

    private class SaveNavigationsAtDB extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... screenIdentifiers) {
            // Runs off the UI thread with the current screen as context. The screen's value is
            // looked up in the drawer list by the same identifier.
            DatabaseHelper helper = new DatabaseHelper(Screen.getContext());
            return helper.saveScreenNavigations(screenIdentifiers[0],
                    StaticDataManager.getInstance().getDrawerNavigateList().getScreenValueByScreenName(screenIdentifiers[0]));
        }
    }

    protected static class CheckDatabaseTask extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(Void... args)
        {
            // Uses whichever screen is current when the task runs, not necessarily the one that
            // started it.
            DeviceSettingsStorage.getInstance(Screen.getContext()).checkDatabaseVsCalendar(Screen.getContext());
            return true;
        }
    }

    class CloseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("FirstReceiver", "FirstReceiver");

            // Only this instance's own close action finishes it.
            if (intent.getAction().equals(_fullActionCloseName)) {
                finish();
            }
        }

    }
}
