/*
 * Base activity for content screens. It installs a shared frame (user-details strip, secondary
 * title, scroller, content container and drawer navigator) and gives subclasses ways to place
 * their own layouts inside that frame. onCreate sets the frame only when shouldSetContent allows
 * it, then registers the activity as a global-layout listener on the root. setContentAnimate does
 * the same with a slide-in animation and runs performAdditionalChores, after a short pause if a
 * dialog is wanted. The replaceScrollViewWithContent family puts content into the root, the
 * container or the scroller, and records the chosen view in _specificScreenRoot, which the border
 * variants then decorate.
 */
package com.valtarix.fenrotra;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import com.valtarix.fenrotra.entities.RelativeInfo;
import com.valtarix.fenrotra.lib.R;
import com.valtarix.fenrotra.utilities.Utilities;
import com.valtarix.fenrotra.views.MessageDialog;
import com.valtarix.fenrotra.views.TextViewElement;

/*
 * a screen which contains content (that's most of our screens). This screen adds:
 * - the user's details on the top of the screen (name, id - if configured to)
 * - a title and icon - equally if configured to
 * 
 *  the derived screen should initialize itself using {@link: setContent}.
 */
public abstract class ContentScreen extends Screen implements ViewTreeObserver.OnGlobalLayoutListener {
	public static final int SOFTWARE_KEYBOARD_HIDDEN = 1;
	/**
	 * Pause in milliseconds that ShowDialogTask sleeps before running performAdditionalChores.
	 */
	public static final int TIME_IN_MILLISECONDS_UNTIL_DIALOG_SHOULD_BE_DISPLAYED = 250;
	
	/**
	 * Adds nothing to Screen_SaveData; it is the base that ContentScreenNew_SaveData extends.
	 */
	protected static class ContentScreen_SaveData extends Screen_SaveData {
	}
	
	/**
	 * Set by every replace method to the view that ended up holding the content: the inflated
	 * layout itself, or the shared ScrollView that wraps it. The border helpers decorate whatever
	 * it points to at that moment.
	 */
	public ViewGroup _specificScreenRoot;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses can return false here to build their layout later; ContentScreenNew does this
		// while it is fetching data.
		if (shouldSetContent()) {
			runOnUiThread( new Runnable() { //actually not needed
				public void run() {
					setContent();
					// Must follow setContent, because the listener is attached to a view that
					// exists only once the layout is set.
					setGlobalLayoutListener();
				}
			});
		}
	}
	
/**
 * Finishes this screen and starts a fresh instance of the same class with the caller's extras,
 * marked so that it is added to the activities stack.
 */
protected void clearActivitiesAndRestartSelf(Intent intent){
	removeFromActivitiesStack(getClass().getSimpleName(), true);
	try {
      ActivityInfo actInfo = getPackageManager().getActivityInfo(new ComponentName(getPackageName(), getClass().getName()), 
              PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
      // The metadata key is read from a string resource; Bundle.getInt returns 0 when the key is
      // absent.
      int finishActivityId = actInfo.metaData.getInt(getResources().getString(R.string.finish_activity_id));
      // finishActivity closes an activity this one started for a result with that request code.
      finishActivity(finishActivityId);
  } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
  }
	Intent newIntent = new Intent(this, this.getClass()).putExtras(intent.getExtras());
	newIntent.putExtra("notAddToActivitiesStack", false);
	startActivity(newIntent);
	ActivityChange.goToActivityAnimation(this);
	finish();
}
	
	@Override
	protected boolean needsStaticData() {
		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean navigateUpTo(Intent upIntent) {
		return super.navigateUpTo(upIntent);
	}
	
	@Override
	public void onPause() {
		// Hides the soft keyboard before pausing, but only on layouts that contain the
		// imm_edit_text view.
		if(findViewById(R.id.imm_edit_text) != null){
			InputMethodManager imm = (InputMethodManager)getSystemService(
				      INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(findViewById(R.id.imm_edit_text).getWindowToken(), 0);
		}
		super.onPause();
	}
	
	/**
	 * Looked up once per instance, so each screen registers its listener on its own root view.
	 */
	private View _activityRootView;
	
	private void setGlobalLayoutListener(){
		if (_activityRootView == null){
			// Requires setContentView to have run already; before that the lookup yields null and
			// the next line throws.
			_activityRootView = findViewById(R.id.content_screen_root);
		}
		_activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(ContentScreen.this);
	}
	
	@Override
	@SuppressWarnings("deprecation")
	public void onGlobalLayout() {
		 Rect r = new Rect();
         //r will be populated with the coordinates of your view that area still visible.
         _activityRootView.getWindowVisibleDisplayFrame(r); 
         int heightDiff = _activityRootView.getRootView().getHeight() - (r.bottom - r.top);
	}	
	
	/*** any additional actions to be performed, allowing/expecting inheritors to override. */
	protected void performAdditionalChores() {}

	/**
	 * Posts the dialog creation to the UI thread, so it can be called from any thread.
	 */
	protected void showDialogOnStart(final int messageId, final int headerId, final int... buttonsText) {
		runOnUiThread( new Runnable() {
			@SuppressWarnings("deprecation")
			public void run() {
				MessageDialog md = MessageDialog.createMessageDialog(ContentScreen.this, ContentScreen.this.getString(messageId),
						headerId, buttonsText);
				// dimAmount takes effect only together with FLAG_DIM_BEHIND, which the next line
				// adds; 0.65 darkens the window behind to 65 percent.
				md.getWindow().getAttributes().dimAmount = 0.65F;
				md.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			}
		});
	}
	
	/**
	 * Picks the layout by the inherited useDrawerNavigationFeature flag, so every id looked up
	 * later (user details, scroller, container) must exist in both layouts.
	 */
	protected void setContent() {
		//and set our layout
		setContentView(useDrawerNavigationFeature ? R.layout.content_screen : R.layout.doctors_content_screen);
		
		//do we support a title?
		if (!_useTitleFeature) {//no - hide the title bar
			hideUserDetails();
		}
		
		//in any case, initialize the drawer navigation bar
		initializeDrawerNavigator();
	}

	/**
	 * Same layout choice as setContent, but inflated first so the slide-in animation can start
	 * before the view is attached.
	 */
	protected void setContentAnimate() {
		//inflate our main content layout
		View view = getLayoutInflater().inflate(useDrawerNavigationFeature ? R.layout.content_screen : R.layout.doctors_content_screen, null);
		
		//animate it
		Animation anim = AnimationUtils.loadAnimation(this,  R.anim.slide_in_right);
		view.startAnimation(anim);
		
		// finally, set it as the content view for this activity
		setContentView(view);
		
		setGlobalLayoutListener();
		
		if (displaysDialogOnStart()) {
			// doInBackground is called directly rather than through execute. The 250 ms sleep and
			// the chores therefore run on the current thread before the drawer navigator is
			// initialized.
			new ShowDialogTask().doInBackground();
		} else {
			performAdditionalChores();
		}
		
		//in any case, initialize the drawer navigation bar
		initializeDrawerNavigator();
	}

	protected boolean displaysDialogOnStart() {
		return false;
	}

	/**
	 * Its only work is the delay followed by the subclass chores; it returns nothing.
	 */
	private class ShowDialogTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(TIME_IN_MILLISECONDS_UNTIL_DIALOG_SHOULD_BE_DISPLAYED);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			performAdditionalChores();
			return null;
		}	
	}

	public void setSecondaryTitleIcon(int icon) {
		ImageView secondaryTitleIcon = ((ImageView)findViewById(R.id.content_screen_icon));
		secondaryTitleIcon.setImageResource(icon);		
	}
	
	public void setSecondaryTitleText(int secondaryTitleTextId) {
		TextView secondaryTitleTextView = (TextView) findViewById(R.id.content_screen_title_text);
		String text = getString(secondaryTitleTextId);
		secondaryTitleTextView.setText(text);		
		// Text alignment is applied after setText, once the view holds the final string.
		Utilities.rightAlignText(secondaryTitleTextView);
	}
	
	/**
	 * Sets the user details in the correct views using the {@link StaticDataManager} as a data source.
	 * This method is useful in cases where everything depends on the currently selected user details.
	 */
	public void setUserDetails() {
		StaticDataManager sdm = StaticDataManager.getInstance();
		RelativeInfo ri = sdm.currentlySelectedMemberInfo;
		// If no member is selected, ri is null and reading ri.name throws. The catch treats this
		// as lost state and restarts the application.
		try {
			setUserDetails(ri.name, sdm.currentlySelectedMemberInfo.id);
		} catch(NullPointerException e) {
			FenrotraApplication ma = FenrotraApplication.getInstance();
			ma.restartApplication();
		}
	}
	
	@Override
	public void refreshScreen() {
		// This check is repeated inside the private setUserDetails, so the default false makes
		// this a no-op.
		if (setUserDetailsIfNecessary()) {
			setUserDetails();
		}
	}
	
	/**
	 * indicates whether the user details view should be set with the current details.
	 * default implementation always returns false - override to change.
	 */
	protected boolean setUserDetailsIfNecessary() {
		return false;
	}

	public void setLoggedInUserDetails() {
		StaticDataManager sdm = StaticDataManager.getInstance();
		// Reads the logged-in user rather than the selected member; it still passes through the
		// same login and opt-in checks.
		setUserDetails(sdm._userInfo.name, sdm._userInfo.id);
	}
	
	/**
	 * Sets the user details specified by parameters. If the user is not logged in, nothing
	 * will be done.
	 */
	private void setUserDetails(String name, String id) {
		// Both gates must hold: a successful login, and the subclass opting in. Otherwise the
		// strip keeps its current visibility.
		if (StaticDataManager.getInstance()._logInPerformedSuccessfully == true && setUserDetailsIfNecessary()) {
			changeUserDetailsVisibility(View.VISIBLE);
			
			TextView userNameTextView  = (TextView)findViewById(R.id.content_screen_user_name);
			userNameTextView.setText(name);
			TextView userIdTextView = (TextView)findViewById(R.id.content_screen_user_id);
			userIdTextView.setText(id);
		}
	}
	
	public void hideUserDetails() {
		changeUserDetailsVisibility(View.GONE);
	}

	private void changeUserDetailsVisibility(int visibility) {
		RelativeLayout userDetails = (RelativeLayout)findViewById(R.id.content_screen_user_details);
		userDetails.setVisibility(visibility);
	}
	
	public ViewGroup replaceScrollViewWithContent(int layoutId, int marginLeft, int marginTop, int marginRight, int marginBottom) {
		// Inflated with no parent, so the layout's own root layout_ attributes are not applied;
		// the margins and rules are set in code instead.
		ViewGroup content = (ViewGroup) getLayoutInflater().inflate(layoutId, null);
		// The no-results layout bypasses the scroller and container: it is added directly to the
		// root RelativeLayout, filling the space below the user-details strip.
		if (layoutId == getNoResultsId()) {
			RelativeLayout contentScreenRoot = (RelativeLayout) findViewById(R.id.content_screen_root);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
					LayoutParams.MATCH_PARENT);
			lp.addRule(RelativeLayout.BELOW, R.id.content_screen_user_details);
			lp.setMargins(marginLeft, marginTop, marginRight, marginBottom);
			contentScreenRoot.addView(content, lp);
			_specificScreenRoot = content;
		} else {
			_specificScreenRoot = replaceScrollViewWithContent(content, marginLeft, marginTop, marginRight, marginBottom);
		}
		return _specificScreenRoot;
	}	
	public View setMargins(View content, int marginLeft, int marginTop, int marginRight, int marginBottom){
		// Precondition: content must already sit in a RelativeLayout, so its params exist and are
		// RelativeLayout.LayoutParams.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) content.getLayoutParams();
		lp.setMargins(marginLeft, marginTop, marginRight, marginBottom);
		content.setLayoutParams(lp);
		return content;
	}
	public View setMargins(View content){
		// 21, 0, 21, 21 (left, top, right, bottom) are the default margins used throughout this
		// class.
		setMargins(content, 21, 0, 21, 21);
		return content;
	}
	public ViewGroup replaceScrollViewWithContent(ViewGroup content, int marginLeft, int marginTop, int marginRight, int marginBottom) {
		return replaceScrollViewWithContent(content, marginLeft, marginTop, marginRight, marginBottom,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
	}
	
	/**
	 * Content that has a scrollable view somewhere inside it goes straight into the container with
	 * wrap_content height, which keeps it out of the ScrollView. Other content becomes the single
	 * child of the scroller, which is cleared first and fills the parent.
	 */
	public ViewGroup replaceScrollViewWithContent(ViewGroup content, int marginLeft, int marginTop, int marginRight, int marginBottom,int layoutWidth,int layoutHeight) {
		RelativeLayout.LayoutParams lp;
		
		if (hasScrollable(content)) {
			ViewGroup contentContainer = (ViewGroup)findViewById(R.id.content_screen_content_container);
			contentContainer.addView(content);
			_specificScreenRoot = content;
			lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		} else {
			ScrollView contentScroller = (ScrollView)findViewById(R.id.content_screen_content_scroller);
			contentScroller.setVisibility(View.VISIBLE);
			contentScroller.removeAllViews();
			contentScroller.addView(content);
			_specificScreenRoot = contentScroller; 
			lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		// Whichever view was chosen is positioned below the user-details strip with the caller's
		// margins.
		lp.addRule(RelativeLayout.BELOW, R.id.content_screen_user_details);
		lp.setMargins(marginLeft, marginTop, marginRight, marginBottom);
		_specificScreenRoot.setLayoutParams(lp);
		return _specificScreenRoot;
	}
	/**
	 * Same placement as the method above, except the caller supplies the scrollability flag
	 * instead of a scan of the view tree.
	 */
	public ViewGroup replaceScrollViewWithFragmentContent(ViewGroup content, boolean isScrollable, int marginLeft, int marginTop, int marginRight, int marginBottom,int layoutWidth,int layoutHeight) {
		RelativeLayout.LayoutParams lp;
		
		if (isScrollable) {
			ViewGroup contentContainer = (ViewGroup)findViewById(R.id.content_screen_content_container);
			contentContainer.addView(content);
			_specificScreenRoot = content;
			lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		} else {
			ScrollView contentScroller = (ScrollView)findViewById(R.id.content_screen_content_scroller);
			contentScroller.setVisibility(View.VISIBLE);
			contentScroller.removeAllViews();
			contentScroller.addView(content);
			_specificScreenRoot = contentScroller; 
			lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		lp.addRule(RelativeLayout.BELOW, R.id.content_screen_user_details);
		lp.setMargins(marginLeft, marginTop, marginRight, marginBottom);
		_specificScreenRoot.setLayoutParams(lp);
		return _specificScreenRoot;
	}
	/**
	 * The header goes into the container below the user details, and the content goes into the
	 * scroller, which sits below the container. Each margin array must hold four values in the
	 * order left, top, right, bottom.
	 */
	public ViewGroup replaceScrollViewWithContentWithoutHeader(ViewGroup headerId,ViewGroup contentId,int[] marginHeaders,int[] MarginContent,boolean needBorder) {
		ViewGroup headerContainer = (ViewGroup)findViewById(R.id.content_screen_content_container);
		headerContainer.addView(headerId);
		
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW, R.id.content_screen_user_details);
		headerContainer.setLayoutParams(lp);
		lp.setMargins(marginHeaders[0], marginHeaders[1], marginHeaders[2], marginHeaders[3]);
		
		ViewGroup contentScroller = (ViewGroup)findViewById(R.id.content_screen_content_scroller);
		((ScrollView)contentScroller).setFillViewport(true);
		contentScroller.removeAllViews();
		contentScroller.addView(contentId);
		contentScroller.setVisibility(View.VISIBLE);
		
		
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp1.addRule(RelativeLayout.BELOW, R.id.content_screen_content_container);
		lp1.setMargins(MarginContent[0], MarginContent[1], MarginContent[2], MarginContent[3]);
		_specificScreenRoot = contentScroller;
		_specificScreenRoot.setLayoutParams(lp1);
		if (!needBorder) {
			// Clearing the background removes the scroller's default framing when no border is
			// wanted.
			FenrotraApplication.setBackgroundDrawable(contentScroller, null);
		}
		return contentScroller;
	}
	
	/**
	 * Depth-first search that returns true at the first scrollable view. It descends into a child
	 * ViewGroup only when the application's hasNoListViewOrTabHost returns false for that child.
	 * Example: a LinearLayout holding a FrameLayout holding a ListView returns true through the
	 * recursion on the FrameLayout.
	 */
	private boolean hasScrollable(ViewGroup content) {
		boolean hasScrollable;
		int numOfChildren = content.getChildCount();
		if (isScrollable(content)) {
			return true;
		} else {
			for (int i = 0; i < numOfChildren; i++) {
				View child = content.getChildAt(i);
				hasScrollable = isScrollable(child);
				if (hasScrollable) {
					return hasScrollable;
				} else {
					if (!((FenrotraApplication)getApplication()).hasNoListViewOrTabHost(child)) {
						if (child instanceof ViewGroup) {
							hasScrollable = hasScrollable((ViewGroup) child);
							if (hasScrollable) {
								return hasScrollable;
							}
						}
					}
				}
			}
			return false;
		}
	}
		
	private boolean isScrollable(View v) {
		// Any view with a scrollbar enabled counts as scrollable, not only ListView and TabHost.
		return v instanceof ListView || v instanceof TabHost || v.isVerticalScrollBarEnabled() || v.isHorizontalScrollBarEnabled();
	}
	
	public ViewGroup replaceScrollViewWithContent(int layoutId) {
		return replaceScrollViewWithContent(layoutId, 21, 0, 21, 21);
	}

	public ViewGroup replaceScrollViewWithContentWithBorder(int layoutId) {
		replaceScrollViewWithContent(layoutId, 21, 0, 21, 21); 
		// The border goes on whatever became the root: the scroller for plain content, or the
		// content itself when it is scrollable.
		setBorder(_specificScreenRoot);
		return _specificScreenRoot;
	}
	
	public ViewGroup replaceScrollViewWithContentWithBorder(ViewGroup contentView) {
		replaceScrollViewWithContent(contentView, 21, 0, 21, 21);
		setBorder(_specificScreenRoot);
		return _specificScreenRoot;
	}
	
	public ViewGroup replaceScrollViewWithContentWithBorder(int layoutId, int viewToBorderId, int marginLeft, int marginTop, int marginRight, int marginBottom) {
		ViewGroup contentViewParent = replaceScrollViewWithContent(layoutId, marginLeft, marginTop, marginRight, marginBottom);
		View contentView = contentViewParent.findViewById(viewToBorderId);
		
		// If the id is absent, this falls back to the single-argument variant. That variant
		// inflates and places the layout again with the default margins and borders its root.
		if (contentView == null) {
			replaceScrollViewWithContentWithBorder(layoutId);
		} else {
			setBorder(contentView);
		}
		return contentViewParent;
	}

	public View replaceScrollViewWithContentWithBorder(ViewGroup contentViewParent, int viewToBorderId, int marginLeft, int marginTop, int marginRight, int marginBottom) {
		replaceScrollViewWithContent(contentViewParent, marginLeft, marginTop, marginRight, marginBottom);
		// The cast requires the view with viewToBorderId to be a ViewGroup. If the id is absent,
		// the border goes on _specificScreenRoot instead.
		ViewGroup contentView = (ViewGroup) contentViewParent.findViewById(viewToBorderId);
		
		if (contentView == null) {
			setBorder(_specificScreenRoot);
		} else {
			setBorder(contentView);
		}
		return contentViewParent;
	}
	
	public void replaceScrollViewWithContentWithBorder(int layoutId, int viewToBorderId) {
		replaceScrollViewWithContentWithBorder(layoutId, viewToBorderId, 21, 0, 21, 21);
	}
	
	public void replaceScrollViewWithContentWithBorder(ViewGroup contentView, int viewToBorderId) {
		replaceScrollViewWithContentWithBorder(contentView, viewToBorderId, 21, 0, 21, 21);
	}
	
	/*** helper method for derived classes */
	public void setData(int textViewId, String text) {
		TextView tv = (TextView) findViewById(textViewId);
		tv.setText(text);
	}
	public void setTextViewElementData(int textViewId, String text) {
		// Precondition: the view with this id must be a TextViewElement, otherwise the cast
		// throws.
		TextViewElement tve = (TextViewElement) findViewById(textViewId);
		tve.setText(text);
	}
	
	public void setTextViewElementData(ViewGroup container, int textViewId, String text) {
		TextViewElement tve = (TextViewElement) container.findViewById(textViewId);
		tve.setText(text);
	}
	
	/*** helper method for derived classes */
	public void setData(ViewGroup container, int textViewId, String text) {
		// Searches only inside container, which helps when several views share the same id.
		TextView tv = (TextView) container.findViewById(textViewId);
		tv.setText(text);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	protected void hideSecondaryTitle() {
		((RelativeLayout)findViewById(R.id.content_screen_secondary_title)).setVisibility(View.GONE);
	}
	
	/**
	 * Subclasses may override this; replaceScrollViewWithContent compares the requested layout id
	 * against it to choose root placement.
	 */
	protected int getNoResultsId() {
		return R.layout.no_results_found;
	}
	
	protected String getTextNoResultsFound() {
		return getResources().getString(R.string.no_results_found);
	}
	
	public int getSecondaryTitleHeight() {
		ViewGroup secondaryTitle = (ViewGroup) findViewById(R.id.content_screen_secondary_title);
		// getBottom is the title's bottom edge within its parent, and it is 0 before the first
		// layout pass.
		return secondaryTitle.getBottom();
	}
}
