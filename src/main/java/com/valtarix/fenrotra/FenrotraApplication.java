/*
 * Abstract Application base that keeps process-wide state for the app's screens and leaves
 * app-specific choices (server URL, splash and main screens, login dialogs, analytics tracker,
 * logo) to subclasses. onCreate publishes the instance through the static _applicationContext that
 * getInstance reads, asks the subclass for its StaticDataManager, and creates the 50-entry message
 * history that log pushes to. Until onCreate has run, getInstance returns null and log fails. The
 * activity-stack methods near the end return fixed values in this class, so any real stack
 * tracking comes from overrides.
 */
package com.valtarix.fenrotra;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Process;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valtarix.fenrotra.entities.SizedStack;
import com.valtarix.fenrotra.interfaces.LoginDialogInterface;
import com.valtarix.fenrotra.views.LocationSelector;
import com.valtarix.fenrotra.views.LoginDialog;
import com.valtarix.fenrotra.views.TextFieldElement;
import com.google.android.gms.analytics.Tracker;
import com.fenrotra.interfaces.IOnClickVisitsCell;

import java.util.ArrayList;
import java.util.Map;
import java.util.Stack;

public abstract class FenrotraApplication extends Application {
	protected StaticDataManager _sdm;
	protected SizedStack<String> _activityHistoryStack;
	private   boolean _applicationCrashed = false;
	public    boolean _restarting = false;
	private   long                    _startingTimeForTimeoutCheck = -1;
	private	  boolean 		_isActivityStartAtOnCreate = true;
	public    ActivityArrayList _activitiesStack = new ActivityArrayList();
	protected Tracker mTracker;
	public    PendingIntent restartActivity;
	public    MenuScreen _menuScreen;
	public    IOnClickVisitsCell _click;

	/**
	 * Immutable pair of an activity name and whether it is a level-1 screen; the element type of
	 * ActivityArrayList.
	 */
	protected class ActivityData {
		
		protected final String activityName;
		protected final boolean isLevel1;
		
		public ActivityData(String name, boolean level1){
			activityName = name;
			isLevel1 = level1;
		}
	}
		
	/**
	 * Lookups match by activity name: contains and indexOf compare each element's activityName
	 * with the argument, so they expect a String and an ActivityData argument never matches. For
	 * example, indexOf("Menu") on [Splash, Menu] returns 1.
	 */
	protected static class ActivityArrayList extends ArrayList<ActivityData>{
		private static final long serialVersionUID = 1L;
		
		/**
		 * Exposes ArrayList's protected removeRange, which removes indices from fromIndex up to
		 * but not including toIndex, so (0, 2) drops the first two entries.
		 */
		protected void removeActivityArrayRange(int fromIndex, int toIndex){
			removeRange(fromIndex, toIndex);
		}

		@Override
		public boolean contains(Object object) {
			boolean contains = false;
			for (int i = 0; i < size(); i++) {
				if (get(i).activityName.equals(object)){
					contains = true;
					break;
				}
			}
			return contains;
		}

		@Override
		public int indexOf(Object object) {
			int index = -1;
			for (int i = 0; i < size(); i++) {
				if (get(i).activityName.equals(object)){
					index = i;
					break;
				}
			}
			return index;
		}
	}
	
	public boolean isApplicationCrashed() {
		return _applicationCrashed;
	}

	public void setApplicationCrashed(boolean applicationCrashed) {
		this._applicationCrashed = applicationCrashed;
	}

	/**
	 * Assigned in onCreate and null before that.
	 */
	public static FenrotraApplication _applicationContext;
	

	public static FenrotraApplication getInstance() {
		return _applicationContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// An Application's application context is the Application itself, so this cast yields the
		// singleton.
		_applicationContext = (FenrotraApplication)getApplicationContext();
		_sdm = instantiateStaticDataManager();
		// Must exist before log is called; a log call made earlier would throw
		// NullPointerException.
		_activityHistoryStack = new SizedStack<String>(50);
	}

	public void log(String message) {
		this._activityHistoryStack.push(message);
		Log.d("FenrotraApplication", message+"     stack size = " + this._activityHistoryStack.size());
	}

	public Stack<String> getActivityHistoryStack() {
		return this._activityHistoryStack;
	}
	
	protected abstract StaticDataManager instantiateStaticDataManager();
	
	/**
	 * Reads the manifest label through labelRes, so the label must be a string resource; a literal
	 * label leaves labelRes at 0 and getString fails.
	 */
	public String getApplicationName() {
		return getApplicationContext().getResources().getString(
				getApplicationContext().getApplicationInfo().labelRes);
	}

	public abstract String getURL();
	
	public abstract Class<?> getSplashScreenClass();
	
	public abstract Class<?> getMainScreenClass();
	
	public abstract boolean getShowDetailsInAboutScreen();
	
	public abstract boolean alignArrowToRight(); 
	
	public abstract String getBuildType();
	
	protected abstract void setLogoBackground(ImageView iv);

	/**
	 * Empty hook that subclasses can override to fill the title-bar button containers.
	 */
	protected void setTitleButtons(Activity screen, LinearLayout _leftButtonsContainer, LinearLayout _rightButtonsContainer) {
		
	}
	

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void setBackgroundDrawable(View view, Drawable drawable){
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}

	
	/**
	 * Takes the same branch as setBackgroundDrawable, so it also sets the view's background.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void setDrawable(View view, Drawable drawable){
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * True only for LocationSelector or TextFieldElement instances; null or any other view gives
	 * false.
	 */
	public boolean hasNoListViewOrTabHost(View element){
		boolean noTable = false;
		if (element instanceof LocationSelector 
				|| element instanceof TextFieldElement) {
			noTable = true;
		}
		return noTable;
	}
	
	/**
	 * Works on the StaticDataManager singleton rather than _sdm, clearing the login flag and the
	 * time-based search values.
	 */
	public void logOut() {
		StaticDataManager sdm = StaticDataManager.getInstance();
		sdm._logInPerformedSuccessfully = false;
		sdm.useTimeSearchValues = false;
	}

	public abstract LoginDialog createLoginDialog(Activity caller, int loginTypeRequired, 
			Class<?> nextActivity, Map<String, ?> map, boolean leaveProgressDialogOpen);
	public abstract LoginDialog createLoginDialog(Activity caller, int loginTypeRequired, 
			Class<?> nextActivity, Map<String, ?> map);
	public abstract LoginDialog createLoginDialog(Activity caller, int loginTypeRequired, 
			Class<?> nextActivity, Map<String, ?> map, LoginDialogInterface listener);
	public abstract LoginDialog createLoginDialog(Activity caller, int loginTypeRequired, 
			Class<?> nextActivity, Map<String, ?> map, LoginDialogInterface listener, boolean leaveProgressDialogOpen);

	/**
	 * The Long is unboxed, so null throws NullPointerException; -1 is the unset value.
	 */
	public void setStartingTimeForTimeoutCheck(Long startingTimeForTimeoutCheck) {
		_startingTimeForTimeoutCheck = startingTimeForTimeoutCheck;
	}
	
	protected abstract Tracker getDefaultTracker();
	
	public Long getStartingTimeForTimeoutCheck() {
		return _startingTimeForTimeoutCheck;
	}
	
	public void setActivityStartAtOnCreate(boolean onCreateLifeCycle){
		_isActivityStartAtOnCreate = onCreateLifeCycle;
	}
	
	public boolean getActivityStartAtOnCreate(){
		return _isActivityStartAtOnCreate;
	}

	/**
	 * This and the following stack methods do nothing or return null or false in this class.
	 */
	public void removeActivitiesFromStack(String activityClassName){
	}

	public String getPreviousActivityNameFromStack(String activityName){
		return null;
	}
	
	public void resetActivitiesStack(){
	}

	public void addActivityToActivitiesStack(String activityName, boolean isLevel1){
	}
	
	public boolean reachedMaxStackSize(){
		return false;
	}
	
	public void removeFirstActivitySetFromStack(){
	}
	
	public String getFirstActivityInStack(){
		return null;
	}
	
	public boolean activityExistAtStack(String activityClassName){
		return false;
	}
	
	/**
	 * The alarm is handed restartActivity on the elapsed-realtime wakeup clock before the process
	 * is killed, because nothing runs after killProcess ends this process.
	 */
	public void restartApplication(){
		FenrotraApplication ma = FenrotraApplication.getInstance();
		AlarmManager mAlarmManager;
		mAlarmManager = (AlarmManager)ma.getSystemService(Context.ALARM_SERVICE);
		mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 15000, ma.restartActivity);
		_restarting = true;
		Process.killProcess(Process.myPid());
	    System.exit(2);
	}	
}
