/*
 * Configures app-wide behaviour for this build of the application: menu, preferences, click
 * handling, analytics, the server address, the login-dialog factories and which screens serve as
 * splash and main screen. onCreate also sets up a one-shot intent that relaunches MainActivity,
 * starts the Facebook SDK and records activity lifecycle events. It also wraps the crash handler
 * that was installed before it. A shared navigation stack of ActivityData entries is kept in
 * _activitiesStack. Level-1 entries mark the start of each section, and the stack methods trim it
 * section by section.
 */
package com.valtarix.fenrotra;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valtarix.fenrotra.connectivity.FavoritesManagementServletConnector;
import com.valtarix.fenrotra.exceptions.CustomExceptionHandler;
import com.valtarix.fenrotra.interfaces.LoginDialogInterface;
import com.valtarix.fenrotra.views.DoctorSearchElement;
import com.valtarix.fenrotra.views.MevutachimLoginDialog;
import com.valtarix.fenrotra.views.OnClickVisitCell;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

public class MevutachimApplication extends FenrotraApplication {
    private final static String TAG = "FenrotraApplication";
    /**
     * reachedMaxStackSize compares this with the total stack size, not just the level-1 entries,
     * and tests for equality, so a stack that grows past 6 no longer reports as full.
     */
    private final static int MAX_NUMBER_OF_LEVEL1 = 6;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("MevutachimApplication", "onCreate");

        // FLAG_ONE_SHOT lets restartActivity be sent only once; it relaunches MainActivity, which
        // is also the splash screen class.
        restartActivity = PendingIntent.getActivity(this, 192837, new Intent(this, MainActivity.class), PendingIntent.FLAG_ONE_SHOT);

        _menuScreen = new MevutachimMenuScreen();
        Preferences.pref = new MevutachimPreferencesScreenDefiner();
        _click = new OnClickVisitCell();

        // The SDK is initialized before activateApp because app-event logging relies on an
        // initialized SDK.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        //Check if activities closed either by using back key or finish method
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Log.d(TAG, "onActivityCreated " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Log.d(TAG, "onActivityStarted " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.d(TAG, "onActivityResumed " + activity.getClass().getSimpleName());
                _activityHistoryStack.push("Resumed    " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.d(TAG, "onActivityPaused " + activity.getClass().getSimpleName());
                if (activity.isFinishing()) {
                    // A finishing activity is popped only when it is on top by simple name and
                    // more than one entry remains. For example, [Main, Search] with Search
                    // finishing becomes [Main], while [Main] alone is kept.
                    if (_activitiesStack.size() > 1 &&
                            activity.getClass().getSimpleName().equals(_activitiesStack.get(_activitiesStack.size() - 1).activityName)) {
                        _activitiesStack.remove(_activitiesStack.size() - 1);
                    }
                    // The history stack gets an entry on every pause, marked as either finishing
                    // or plain paused, alongside the resume entries.
                    _activityHistoryStack.push("Finishing  " + activity.getClass().getSimpleName());
                } else {
                    _activityHistoryStack.push("Paused     " + activity.getClass().getSimpleName());
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Log.d(TAG, "onActivityStopped " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.d(TAG, "onActivityDestroyed " + activity.getClass().getSimpleName());
            }
        });

        // The previous default handler is read before it is replaced, so CustomExceptionHandler
        // receives it. In the reverse order it would be given itself.
        Thread.UncaughtExceptionHandler _defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this, "מבוטחים", _defaultUEH));
    }

    @Override
    synchronized protected Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }

    @Override
    public String getURL() {
        // The fenrotra.server.url system property points the app at another server, such as the stand-in in stubs/.
        return System.getProperty("fenrotra.server.url", "https://mobile.health-fund.example/cell/");
    }

    @Override
    public boolean getShowDetailsInAboutScreen() {
        return false;
    }

    @Override
    public String getBuildType() {
        return "release";
    }

    @Override
    public MevutachimLoginDialog createLoginDialog(Activity ctx, int loginTypeRequired, Class<?> nextActivity, Map<String, ?> additionalExtras) {
        return new MevutachimLoginDialog(ctx, loginTypeRequired, nextActivity, additionalExtras);
    }

    @Override
    public MevutachimLoginDialog createLoginDialog(Activity ctx, int loginTypeRequired, Class<?> nextActivity, Map<String, ?> additionalExtras, boolean leaveProgressDialogOpen) {
        return new MevutachimLoginDialog(ctx, loginTypeRequired, nextActivity, additionalExtras, leaveProgressDialogOpen);
    }

    @Override
    public MevutachimLoginDialog createLoginDialog(Activity ctx, int loginTypeRequired, Class<?> nextActivity, Map<String, ?> additionalExtras, LoginDialogInterface loginDialogInterface) {
        return new MevutachimLoginDialog(ctx, loginTypeRequired, nextActivity, additionalExtras, loginDialogInterface);
    }

    @Override
    public MevutachimLoginDialog createLoginDialog(Activity ctx, int loginTypeRequired, Class<?> nextActivity, Map<String, ?> additionalExtras, LoginDialogInterface loginDialogInterface, boolean leaveProgressDialogOpen) {
        return new MevutachimLoginDialog(ctx, loginTypeRequired, nextActivity, additionalExtras, loginDialogInterface, leaveProgressDialogOpen);
    }

    @Override
    public Class<?> getMainScreenClass() {
        return MainScreenActivity.class;
    }

    @Override
    protected StaticDataManager instantiateStaticDataManager() {
        return new MevutachimStaticDataManager(_applicationContext);
    }

    @Override
    protected void setTitleButtons(Activity currentScreen, LinearLayout _leftButtonsContainer, LinearLayout _rightButtonsContainer) {
        // Both containers are emptied and nothing is added, so no title buttons appear on any
        // screen.
        _leftButtonsContainer.removeAllViews();
        _rightButtonsContainer.removeAllViews();
    }

    @Override
    protected void setLogoBackground(ImageView logoView) {
        logoView.setImageResource(R.drawable.title_logo);
    }

    @Override
    public boolean hasNoListViewOrTabHost(View element) {
        // DoctorSearchElement counts as having no list view or tab host, in addition to whatever
        // the base class accepts.
        return element instanceof DoctorSearchElement || super.hasNoListViewOrTabHost(element);
    }

    @Override
    public Class<?> getSplashScreenClass() {
        return MainActivity.class;
    }

    @Override
    public boolean alignArrowToRight() {
        return false;
    }

    /**
     * Logout the member from the app.
     */
    @Override
    public void logOut() {
        // Base logout runs first, then the selected insured member and the favorites data are
        // reset, so nothing from the session remains.
        super.logOut();
        SelectInsuredMemberScreen.resetSelectedMember();
        FavoritesManagementServletConnector.initData();
    }

    @Override
    public void resetActivitiesStack() {
        // The stack is replaced with a new list rather than cleared, so any earlier reference to
        // it keeps the old entries.
        _activitiesStack = new ActivityArrayList();
    }

    @Override
    public void removeActivitiesFromStack(String activityName) {
        int index = _activitiesStack.indexOf(activityName);
        int nextLevel1Index = -1;
        // The search for a boundary starts after index, so the named entry is never its own
        // boundary. Given [A(L1), B, C, D(L1)], removing "A" finds D at 3 and calls
        // removeActivityArrayRange(0, 3). If no later level-1 entry exists, nothing is removed.
        if (index != -1) {
            for (int i = index + 1; i < _activitiesStack.size(); i++) {
                if (_activitiesStack.get(i).isLevel1) {
                    nextLevel1Index = i;
                    break;
                }
            }
            if (nextLevel1Index != -1) {
                _activitiesStack.removeActivityArrayRange(index, nextLevel1Index);
            }
        }
    }

    @Override
    public void addActivityToActivitiesStack(String activityName, boolean isLevel1) {
        _activitiesStack.add(new ActivityData(activityName, isLevel1));
    }

    @Override
    public boolean activityExistAtStack(String activityName) {
        return _activitiesStack.contains(activityName);
    }

    @Override
    public String getPreviousActivityNameFromStack(String activityName) {
        int index = _activitiesStack.indexOf(activityName);
        // Returns the name just below the given one, or the given name itself when it is first
        // (index 0) or absent (index -1).
        return (index >= 1) ? _activitiesStack.get(index - 1).activityName : activityName;
    }

    @Override
    public boolean reachedMaxStackSize() {
        return _activitiesStack.size() == MAX_NUMBER_OF_LEVEL1;
    }

    @Override
    public void removeFirstActivitySetFromStack() {
        // Requires a non-empty stack, since get(0) fails on an empty list. It trims from the
        // bottom entry up to the next level-1 entry.
        removeActivitiesFromStack(_activitiesStack.get(0).activityName);
    }

    @Override
    public String getFirstActivityInStack() {
        // Requires a non-empty stack for the same reason.
        return _activitiesStack.get(0).activityName;
    }
}
