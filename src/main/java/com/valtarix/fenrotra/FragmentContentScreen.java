/*
 * Base activity for content screens. It sets the layout on the UI thread, finds header views by ID
 * to show a secondary title, an icon and a user's name and ID, and lets subclasses opt in to
 * behaviour through small overridable methods. onCreate() posts setContent() and
 * setGlobalLayoutListener() in a single runnable, so the layout exists before the root view is
 * looked up. User details appear only when login succeeded and setUserDetailsIfNecessary() returns
 * true, which it does not by default. clearActivitiesAndRestartSelf() replaces the current
 * instance with a new one that carries the same extras.
 */
package com.valtarix.fenrotra;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtarix.fenrotra.lib.R;
import com.valtarix.fenrotra.utilities.Utilities;
import com.valtarix.fenrotra.views.MessageDialog;

public abstract class FragmentContentScreen extends Screen implements ViewTreeObserver.OnGlobalLayoutListener
{

    public static final int SOFTWARE_KEYBOARD_HIDDEN = 1;

    /**
     * The root view is looked up once per instance. Each instance registers its listener on its
     * own root view.
     */
    private View _activityRootView = null;

    /**
     * Delay in milliseconds that ShowDialogTask sleeps before it calls performAdditionalChores().
     */
    public static final int TIME_IN_MILLISECONDS_UNTIL_DIALOG_SHOULD_BE_DISPLAYED = 250;

    public ViewGroup _specificScreenRoot;

    /**
     * Holds bundled information, which is given to an instance of this class when the Activity is created.
     *
     */
    protected static class ContentScreen_SaveData extends Screen_SaveData
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // shouldSetContent() lets a subclass skip this layout; when it does, no global layout
        // listener is registered either.
        if(shouldSetContent())
        {
            runOnUiThread(new Runnable()
            {

                public void run()
                {
                    setContent();

                    setGlobalLayoutListener();
                }
            });
        }

    }

    protected void clearActivitiesAndRestartSelf(Intent intent)
    {
        // The order is: drop this class from the activities stack, finish the activity whose
        // request code is stored in this activity's manifest meta-data, start a new instance of
        // the same class with the old extras, then finish this one.
        removeFromActivitiesStack(getClass().getSimpleName(), true);
        try
        {
            ActivityInfo actInfo;

            // The meta-data key is itself read from a string resource, and finishActivity()
            // finishes an activity this one started with that request code. If the activity info
            // is not found, the stack trace is printed and the restart still goes ahead.
            actInfo = getPackageManager().getActivityInfo(new ComponentName(getPackageName(), getClass().getName()),
                    PackageManager.GET_META_DATA);

            // What is the ID of the activity that this activity should finish.
            finishActivity(actInfo.metaData.getInt(getResources().getString(R.string.finish_activity_id)));
        }
        catch(PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        // The new intent targets this same class and copies all extras of the given intent before
        // notAddToActivitiesStack is set to false.
        Intent newIntent = new Intent(this, this.getClass()).putExtras(intent.getExtras());
        newIntent.putExtra("notAddToActivitiesStack", false);

        startActivity(newIntent);
        ActivityChange.goToActivityAnimation(this);
        // finish() comes after startActivity() and the animation, so this instance remains until
        // the new one has been requested.
        finish();
    }

    @Override
    protected boolean needsStaticData()
    {
        return false;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    public boolean navigateUpTo(Intent upIntent)
    {

        return super.navigateUpTo(upIntent);
    }

    @Override
    public void onPause()
    {
        // If the current layout has the imm_edit_text view, the soft keyboard bound to its window
        // is hidden before the activity pauses.
        if(findViewById(R.id.imm_edit_text) != null)
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(findViewById(R.id.imm_edit_text).getWindowToken(), 0);
        }
        super.onPause();
    }

    private void setGlobalLayoutListener()
    {
        if(_activityRootView == null)
        {
            _activityRootView = findViewById(R.id.content_screen_root);
        }
        // Each call adds this activity to the observer again; onCreate() calls it once, inside the
        // posted runnable.
        _activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void onGlobalLayout()
    {
        Rect r = new Rect();
        // r will be populated with the coordinates of your view that area still visible.
        _activityRootView.getWindowVisibleDisplayFrame(r);

        // heightDiff is the full root view height minus the visible frame height. For example, a
        // 1920-pixel root with a visible frame from top 75 to bottom 1000 gives 1920 - 925 = 995.
        int heightDiff = _activityRootView.getRootView().getHeight() - (r.bottom - r.top);
    }

    /**
     * Sleeps for TIME_IN_MILLISECONDS_UNTIL_DIALOG_SHOULD_BE_DISPLAYED and then calls
     * performAdditionalChores() on the background thread, so overrides must not touch views
     * directly. An interrupted sleep only prints its stack trace, and the chores still run.
     */
    private class ShowDialogTask extends AsyncTask<Void, Void, Void>
    {

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                Thread.sleep(TIME_IN_MILLISECONDS_UNTIL_DIALOG_SHOULD_BE_DISPLAYED);
            }
            catch(InterruptedException e)
            {
                e.printStackTrace();
            }
            performAdditionalChores();
            return null;
        }
    }

    /**
     * Empty hook for subclasses, called from ShowDialogTask's background thread after the delay.
     */
    protected void performAdditionalChores()
    {

    }

    protected void showDialogOnStart(final int messageId, final int headerId, final int... buttonsText)
    {
        // Posted to the UI thread so it can be called from any thread; headerId and buttonsText
        // are passed to the dialog as given.
        runOnUiThread(new Runnable(){

            public void run()
            {
                MessageDialog md = MessageDialog.createMessageDialog(FragmentContentScreen.this,
                        getString(messageId), headerId, buttonsText);
                android.view.WindowManager.LayoutParams params = md.getWindow().getAttributes();
                // The window behind the dialog is dimmed at 0.65 on the 0 (none) to 1 (black)
                // scale.
                params.dimAmount = 0.65f;
                md.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        });

    }

    protected void setContent()
    {
        // The drawer layout is used when useDrawerNavigationFeature is set, otherwise the doctors
        // layout. User details are hidden when the title feature is off, before
        // initializeDrawerNavigator() runs.
        setContentView(useDrawerNavigationFeature ? R.layout.fragment_content_screen
                : R.layout.doctors_content_screen);
        if(!_useTitleFeature)
        {
            hideUserDetails();
        }

        initializeDrawerNavigator();

    }

    protected boolean displaysDialogOnStart()
    {
        return false;//We generally do not want dialogs to be displayed - only in very specific cases will we want it.
    }

    public void setSecondaryTitleIcon(int icon)
    {
        ImageView secondaryTitleIcon = (ImageView) findViewById(R.id.content_screen_icon);
        secondaryTitleIcon.setImageResource(icon);
    }

    public void setSecondaryTitleText(int secondaryTitleTextId)
    {
        TextView secondaryTitleTextView = (TextView) findViewById(R.id.content_screen_title_text);
        String text = getString(secondaryTitleTextId);
        secondaryTitleTextView.setText(text);
        Utilities.rightAlignText(secondaryTitleTextView);
    }

    /**
     * Display the name of the currently selected insured, and his/her ID.
     */
    public void setUserDetails()
    {
        StaticDataManager sdm = StaticDataManager.getInstance();
        try {
            // If the selected member info is null, the NullPointerException is caught and the
            // whole application is restarted through FenrotraApplication.
            this.setUserDetails(sdm.currentlySelectedMemberInfo.name,
                    sdm.currentlySelectedMemberInfo.id);
        }
        catch(NullPointerException e)
        {
            FenrotraApplication ma = FenrotraApplication.getInstance();
            ma.restartApplication();
        }
    }

    public void refreshScreen()
    {
         // User details are redrawn only in subclasses that override setUserDetailsIfNecessary()
         // to return true.
         if(setUserDetailsIfNecessary())
         {
             setUserDetails();
         }
    }

    /**
     * Should the username and ID be set.
     * @return false if they should not be set.
     */
    protected boolean setUserDetailsIfNecessary()
    {
        return false;
    }

    public void setLoggedInUserDetails()
    {
        StaticDataManager sdm = StaticDataManager.getInstance();
        // Uses the logged-in user's own name and ID instead of those of the currently selected
        // member.
        setUserDetails(sdm._userInfo.name, sdm._userInfo.id);
    }

    /**
     * Display the name of the user and his/her ID.
     * @param name The username.
     * @param userId The ID of the user.
     */
    private void setUserDetails(String name, String userId)
    {
        // Both checks must pass; otherwise the views keep their earlier visibility and text, so a
        // hidden details block stays hidden.
        if (StaticDataManager.getInstance()._logInPerformedSuccessfully && setUserDetailsIfNecessary())
        {
            this.changeUserDetailsVisibility(View.VISIBLE);
            TextView userNameTextView = (TextView) findViewById(R.id.content_screen_user_name);

            userNameTextView.setText(name);

            TextView userIdTextView = (TextView) findViewById(R.id.content_screen_user_id);

            userIdTextView.setText(userId);
        }
    }

    public void hideUserDetails()
    {
        changeUserDetailsVisibility(View.GONE);
    }

    private void changeUserDetailsVisibility(int visibility)
    {
        RelativeLayout userDetails = (RelativeLayout) this.findViewById(R.id.content_screen_user_details);
        userDetails.setVisibility(visibility);
    }

    protected int getNoResultsId()
    {
        // Subclasses can override this and getTextNoResultsFound() to supply their own
        // empty-result layout and text.
        return R.layout.no_results_found;
    }

    protected String getTextNoResultsFound()
    {
        Resources res = getResources();
        return res.getString(R.string.no_results_found);
    }

    public int getSecondaryTitleHeight()
    {
        ViewGroup secondaryTitle = (ViewGroup) this.findViewById(R.id.content_screen_secondary_title);
        // getBottom() gives the title view's bottom edge in pixels relative to its parent, and it
        // is 0 before layout.
        return secondaryTitle.getBottom();
    }
}
