/*
 * Builds a tabbed list screen on top of ContentScreen: subclasses supply the tab ids, views, list
 * views, adapters and data, and this class loads each tab's data in an AsyncTask and puts either
 * the filled list or a no-results view into the TabHost. onCreate starts PrepareFirstTabTask for
 * the default tab, and its onPostExecute resets the per-tab collections and calls initialise(),
 * which builds the views, calls the subclass's initTabs(), and lets prepareContents() start on the
 * remaining ids that addTab() collected. A per-tab status map, shared by the button listener,
 * createTabContent and both tasks, decides whether a click switches at once or shows a progress
 * dialog until the running fetch ends. TabbedScreen_SaveData carries adapter data and these
 * statuses across recreation of the activity.
 */
package com.valtarix.fenrotra;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.valtarix.fenrotra.interfaces.ListScreenAdapterInterface;
import com.valtarix.fenrotra.lib.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class implements a generic mechanism to turn a list screen into a tabbed screen.
 * The class also implements the tabbed screen's logic for loading data asynchronously.
 * The default tab is loaded first; the other tabs are then either pre-loaded or shown as empty,
 * depending on preFillTabs().
 */

@SuppressLint("UseSparseArrays")
public abstract class TabbedScreen extends ContentScreen implements TabHost.TabContentFactory {

	protected static final String TAG = "TabbedScreen";
	protected TabHost tabHost;
	protected View tabView;
	/**
	 * Tab id to the content view handed to the TabHost: the list view after a successful fetch, or
	 * a no-results view.
	 */
	private SparseArray<View> _tabViews = new SparseArray<View>();

	/**
	 * Tab id to its button in buttonHolder, filled by addButton().
	 */
	private SparseArray<Button> _buttons = new SparseArray<Button>();

	/**
	 * Tab id to one of the TAB_STATUS_* values; prepareTabData() and createTabContent() unbox the
	 * entry, so an id needs an entry before they read it.
	 */
	private final HashMap<Integer, Integer> _fillStatus = new HashMap<Integer, Integer>();

	/**
	 * Tab ids in the order addTab() was called, so a list index equals the TabHost tab index used
	 * by switchTab() and by the saved current tab.
	 */
	private ArrayList<Integer> _tabIds = new ArrayList<Integer>();
	/**
	 * Tab id to the adapter used for it, registered when a fetch task is set up.
	 */
	private final SparseArray<ListScreenAdapterInterface> _listAdapters = new SparseArray<ListScreenAdapterInterface>();

	private LinearLayout buttonHolder;
	private static final int TAB_STATUS_UNFETCHED = 0;
	/**
	 * WAITING means a fetch is still running and the user has already asked for the tab, so the
	 * finishing task must switch to it and close the progress dialog.
	 */
	private static final int TAB_STATUS_WAITING = 2;
	private static final int TAB_STATUS_FETCHING = 1;
	private static final int TAB_STATUS_FETCHED = 3;

	private View _emptyListView;

	@Override
	public void onResume() {
		super.onResume();
		// Clears every adapter's item-clicked flag when the screen comes back to the foreground.
		if (_listAdapters != null) {
		    int numOfAdapters = _listAdapters.size();
		    for (int i=0; i< numOfAdapters; i++) { 
			    _listAdapters.valueAt(i).setItemClicked(false);
			}
		}
	}

	@Override
	protected TabbedScreen_SaveData getSaveData() {
		return new TabbedScreen_SaveData();
	}

	@Override
	protected boolean setUserDetailsIfNecessary() {
		return true;
	}

	private void initialise() {
		// Order matters: the views must exist before initTabs() adds tabs, since addTab() and
		// addButton() use tabHost and buttonHolder. The default tab is already FETCHED here, so
		// prepareTabData() only returns true and starts no second fetch.
		setupViews();
		prepareTabData(getDefaultTabId(), true);
		initTabs();
		prepareContents();		
	}
	
	protected int getTabHostLayout() {
		return R.layout.tab_host;
	}

	private void setupViews() {
		setTheme(R.style.MeuhedetThemeTransparent);
		setInitialLayout();
		
		// On a normal build the content is animated in; when rebuilding after a user switch the
		// drawer navigator is set up instead.
		if (!_needToRefreshScreenAfterUpdate) {
			setContentAnimate();
			_needToRefreshScreenAfterUpdate = false;
		} else {
			initializeDrawerNavigator();
		}
		View replacementView = replaceScrollViewWithContentWithBorder(getTabHostLayout(), android.R.id.tabcontent, 6, 0, 6, 6);

		super.setSecondaryTitleText(getSecondaryTitleId());

		super.setSecondaryTitleIcon(getIconId());

		setUserDetails();

		buttonHolder = (LinearLayout) replacementView.findViewById(R.id.tabButtons);
		int childCount = buttonHolder.getChildCount();
		// Buttons are handed out from the last child of the holder backwards, one per addTab()
		// call.
		nextChild = childCount - 1;
		
		tabHost = (TabHost) replacementView.findViewById(android.R.id.tabhost);
		tabHost = (TabHost) replacementView;
		// A TabHost used outside a TabActivity needs setup() before any tab is added.
		tabHost.setup();
		tabHost.setVisibility(View.VISIBLE);
	}

	/**
	 * Marks every tab but the first as unfetched and either starts loading it (when preFillTabs() allows it)
	 * or shows the empty text for it. Afterwards the default tab is selected.
	 */
	public void prepareContents() {
		int numberOfTabs = _tabIds.size();
		
		// Index 0, the first registered tab, is skipped and left to the first-tab load. When
		// preFillTabs() is true each other tab goes UNFETCHED to doPrepare(); a tab without an
		// adapter stays UNFETCHED.
		for (int i=1; i<numberOfTabs; i++) {
			_fillStatus.put(_tabIds.get(i), TAB_STATUS_UNFETCHED);
			if (preFillTabs()) {
				prepareTabData(_tabIds.get(i), false);
			} else {
				setEmptyText(_tabIds.get(i));
			}
		}
		
		// The click goes through buttonListener, which finds the default tab FETCHED and switches
		// to it.
		_buttons.get(getDefaultTabId()).performClick();
		buttonHolder.invalidate();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With a non-null savedInstanceState no fetch is started here.
		if (savedInstanceState == null) {
			new PrepareFirstTabTask().execute();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (!this.closeActivityOnStart) {
			clearActivitiesAndRestartSelf(intent);
		}
	}

	@Override
	public View createTabContent(String tag) {
		int tabId = Integer.valueOf(tag);
		// The tag is the tab's string resource id in text form, as set in addTab(). A tab still
		// being fetched is marked WAITING so its task switches to it when done.
		if (_fillStatus.get(tabId) == TAB_STATUS_FETCHING) {
			_fillStatus.put(tabId, TAB_STATUS_WAITING);
			FenrotraProgressDialog.createAndDisplayDialog();
		}
		return _tabViews.get(Integer.valueOf(tag));
	}

	/**
	 * The function initiates the data preparations for a specific tab and returns a boolean indicating whether the task should yield an immediate switch of tabs or not.
	 */
	private boolean prepareTabData(int tabId, boolean switchTabAfterCompletion) {
		boolean switchTab = false;
		switch (_fillStatus.get(tabId)) {
		case TAB_STATUS_UNFETCHED:
			doPrepare(tabId, switchTabAfterCompletion);
			switchTab = false;
			break;
		case TAB_STATUS_FETCHING:
			FenrotraProgressDialog.createAndDisplayDialog();
			_fillStatus.put(tabId, TAB_STATUS_WAITING);
			switchTab = false;
			break;
		case TAB_STATUS_FETCHED:
			switchTab = true;
			break;
		}
		return switchTab;
	}

	/**
	 * The function initiates a tab's data fetching tasks. 
	 */
	
	private synchronized void doPrepare(int tabId, boolean switchTabAfterCompletion) {
		View v = getView(tabId);
		ListScreenAdapterInterface la = getListAdapter(tabId);
		if (la != null) { // Only tabs with an adapter are fetched
			new PrepareTabTask().initialise(v, la, tabId, switchTabAfterCompletion).execute();
		}

	}

	/*
	 * 
	 * This class runs the tab data preparation operations asynchronously
	 * 
	 */

	private class PrepareTabTask extends AsyncTask<Void, Void, Boolean> {

		View _v;
		ListView _lv;
		ListScreenAdapterInterface _la;
		int _tabId;
		boolean _showProgressDialog;

		/**
		 * Must be called before execute(); it reads the list view from the subclass and registers
		 * the adapter in _listAdapters before the fetch runs.
		 */
		public PrepareTabTask initialise(View v, ListScreenAdapterInterface la, int tabId, boolean showProgressDialog) {
			this._v = v;
			this._lv = (ListView) getListView(tabId);
			this._la = la;
			this._tabId = tabId;
			this._showProgressDialog = showProgressDialog;
			_listAdapters.put(tabId, la);
			return this;
		}

		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the UI thread before doInBackground, so a click during the
			// fetch already sees FETCHING and turns it into WAITING.
			_fillStatus.put(_tabId, TAB_STATUS_FETCHING); // Update the status of the tab
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Fetch the data of the fillTarget tab
			return _la.displayData(getData(_tabId), _lv, _showProgressDialog);
		}

		@Override
		protected void onPostExecute(Boolean dataRetrieved) {
			Log.d(TAG, "PrepareTask - In onPostExecute. tabId = " + _tabId + "     dataRetrieved = " + dataRetrieved);
			// If the call doesn't return any data display a message that no results were found
			if (!dataRetrieved) {
				setEmptyText(_tabId);
			} else {
				_tabViews.put(_tabId, _v);
				initScreenViewsAndListeners(_tabId);
			}

			// Switch to the currently selected tab and turn off the progress dialog (if the user pressed on this tab)
			int tabStatus = _fillStatus.put(_tabId, TAB_STATUS_FETCHED);
			if (tabStatus == TAB_STATUS_WAITING) {
				// The status is FETCHED now, so this call only returns true; the switch and dialog
				// close follow.
				prepareTabData(_tabId, true);
				switchTab(_tabId);
				FenrotraProgressDialog.closeDialogForce();
			}

			// True for fetches started by a click or by the first-tab path, false for pre-fills
			// from prepareContents().
			if (_showProgressDialog) {
				switchTab(_tabId);
			}
		}

	}

	/*
	 * 
	 * This class runs the data preparation and first tab displaying operations asynchronously
	 * 
	 */

	private class PrepareFirstTabTask extends AsyncTask<Void, Void, Boolean> {

		View _v;
		ListView _lv;
		ListScreenAdapterInterface _la;
		/**
		 * The tab id is fixed when the task is constructed.
		 */
		final int _tabId = getDefaultTabId();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			_fillStatus.put(_tabId, TAB_STATUS_FETCHING);
			// Views and adapter come from the subclass on the UI thread, before doInBackground
			// uses them.
			_v = getView(_tabId);
			_lv = (ListView) getListView(_tabId);
			_la = getListAdapter(_tabId);
			_listAdapters.put(_tabId, _la);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			Log.d(TAG, "tabId = " + _tabId + " isFirstTab = true la = " + _la);
			
			// The dialog flag is always true for the first tab.
			return _la.displayData(getData(_tabId), _lv, true);

		}

		@Override
		protected void onPostExecute(Boolean dataRetrieved) {
			Log.d(TAG, "PrepareTask - In onPostExecute");
			// Fresh collections let initialise() rebuild views, buttons and
			// ids, e.g. after refreshScreen().
			_tabViews = new SparseArray<View>();
			_buttons = new SparseArray<Button>();
			_tabIds = new ArrayList<Integer>();
			// If the call doesn't return any data display a message that no results were found
			if (!dataRetrieved) {
				setEmptyText(_tabId);
			} else {
				_tabViews.put(_tabId, _v);
				initScreenViewsAndListeners(_tabId);
			}
			// FETCHED is set before initialise(), so its prepareTabData() call for this tab starts
			// no second fetch.
			_fillStatus.put(_tabId, TAB_STATUS_FETCHED);
			initialise();
		}

	}

	protected void addTab(int tabNameResource, TabHost.TabContentFactory tabFactory, boolean singleTabOnly) {
		// The string resource id doubles as tab id, TabSpec tag and button tag.
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(Integer.toString(tabNameResource));
		tabSpec.setIndicator(getResources().getString(tabNameResource));
		tabSpec.setContent(tabFactory);
		tabHost.addTab(tabSpec);
		addButton(tabNameResource, singleTabOnly);
		_tabIds.add(tabNameResource);
	}

	protected void addTab(int tabNameResource, TabHost.TabContentFactory tabFactory) {
		addTab(tabNameResource, tabFactory, false);
	}

	/**
	 * Each call uses one child of buttonHolder, so the holder needs at least as many children as
	 * there are tabs.
	 */
	protected void addButton(int tabNameResource, boolean singleTabOnly) {
		Button button = (Button) buttonHolder.getChildAt(nextChild);
		button.setText(getResources().getString(tabNameResource));
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() { // No-op listener for the initial click


					@Override
					public void onClick(View v) {
					}
				});
		// This click runs with the no-op listener, so it does not reach prepareTabData().
		button.performClick();
		
		// The real button listener

		button.setOnClickListener(buttonListener);

		button.setTag(Integer.toString(tabNameResource));
		_buttons.put(tabNameResource, button);

		nextChild--;
		// With a single tab the button row is hidden and the content frame's top margin set to 0;
		// the frame's layout params must be LinearLayout.LayoutParams.
		if (singleTabOnly) {
			buttonHolder.setVisibility(View.GONE);			
			FrameLayout content = (FrameLayout) findViewById(android.R.id.tabcontent);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) content.getLayoutParams();
			lp.topMargin = 0;
			content.setLayoutParams(lp);
		}
	}

	private final View.OnClickListener buttonListener = new View.OnClickListener() {
														
														@Override
														public void onClick(View v) {
															// Parses back the tag string set in addButton().
															int tabId = Integer.valueOf((String) v.getTag());
															boolean switchTab = prepareTabData(tabId, true); // If the new tab's status is already set to TAB_STATUS_FETCHED we can switch immediately
															if (switchTab)
																switchTab(tabId);
														}
													};

	private void switchTab(int tabId) {

		// Linear search from id to TabHost index; for _tabIds [A, B, C] and id C the index is 2.
		// An id not in the list leaves the index at _tabIds.size().
		int tabNum = 0;
		while (tabNum < _tabIds.size() && tabId != _tabIds.get(tabNum)) {
			tabNum++;
		}

		tabHost.setCurrentTab(tabNum);

		// The button whose tag matches gets the selected background; every other one the
		// non-selected background.
		for (int i = 0; i < _buttons.size(); i++) {
			Button button = _buttons.valueAt(i);
			if (Integer.valueOf((String) button.getTag()) == tabId) {
				button.setBackgroundResource(R.drawable.tab_selected);
				
			} else {
				button.setSelected(false);
				button.setBackgroundResource(R.drawable.tab_nonselected);
				button.invalidate();
			}
		}

	}

	// Whether the tabs other than the first are loaded in advance.

	boolean preFillTabs() {
		return true;
	}

	@Override
	protected void clearListResults() {
	    int numOfAdapters = _listAdapters.size();
		for (int i=0; i<numOfAdapters; i++) {
			_listAdapters.valueAt(i).clearResults();
		}
	}
	
	protected void resetItemsClicked() {
	    int numOfAdapters = _listAdapters.size();
		for (int i=0; i<numOfAdapters; i++) { 
			_listAdapters.valueAt(i).setItemClicked(false);
		}
	}

	/**
	 * Default data is null; subclasses supply the Serializable array passed to displayData().
	 */
	protected Serializable[] getData(int tabId) {
		return null;
	}
	
	@Override
	protected boolean shouldSetContent() {
		return false;
	}

	private void setEmptyText(int tabId) {
		// The field is cleared after storing, so each call inflates a fresh view and each tab gets
		// its own no-results view. A non-null getTextNoResultsFound() wins over the per-tab text.
		if (_emptyListView == null) {
			_emptyListView = getLayoutInflater().inflate(R.layout.no_results_list_item, null);
			TextView noResults = (TextView) _emptyListView.findViewById(R.id.TextView1);

			String emptyText;
			if (getTextNoResultsFound() != null) {
				emptyText = getTextNoResultsFound();
			} else {
				emptyText = getTextNoResultsFoundByTab(tabId);
			}

			noResults.setText(emptyText);
			_tabViews.put(tabId, _emptyListView);
			_emptyListView = null;
		}
	}

	protected void initScreenViewsAndListeners(int tabId) {
		return;
	}

	protected ListScreenAdapterInterface getAdapterById(int tabId) {
		return _listAdapters.get(tabId);
	}

	@Override
	public void changeUser(boolean switchMode) {
		// After the user switching case 

		_needToRefreshScreenAfterUpdate = switchMode;

	}

	@Override
	public void refreshScreen() {
		_emptyListView = null;
		if (_needToRefreshScreenAfterUpdate) {
			new PrepareFirstTabTask().execute();
		}

	}

	protected abstract void initTabs();

	protected abstract int getDefaultTabId();

	protected abstract View getListView(int tabId);

	protected String getTextNoResultsFoundByTab(int tabId) {
		return getResources().getString(R.string.no_results_found);
	}

	@Override
	protected boolean canChangeUser() {
		return true;
	}

	@SuppressLint("UseSparseArrays")
	protected static class TabbedScreen_SaveData extends ContentScreen_SaveData {
		private HashMap<Integer, Serializable> _saveData;
		private HashMap<Integer, Integer> _fillStatus;
		private ArrayList<Integer> _tabIds;
		private int _currentTab;

		private static final long serialVersionUID = 1L;

		@Override
		public void preSave(Screen activity) {
			super.preSave(activity);

			TabbedScreen ts = (TabbedScreen) activity;

			// Statuses and serialized adapter data are keyed by these ids.
			_tabIds = ts._tabIds;

			// The TabHost index is saved so postRestore() can click the same tab again.
			this._currentTab = ts.tabHost.getCurrentTab();

			Log.d(TAG, "tabIds.size() = " + _tabIds.size());

			_saveData = new HashMap<Integer, Serializable>();
			_fillStatus = new HashMap<Integer, Integer>();
			
		    int numberOfTabs = _tabIds.size();

			for (int i = 0; i < numberOfTabs; i++) {
				int tabId = _tabIds.get(i); // transfer from _tabIds to _saveData and _fillstatus
				// Every tab id needs an adapter in _listAdapters here, since the result is
				// dereferenced.
				_saveData.put(tabId, ts._listAdapters.get(tabId).prepareSerialization());
				// Any status other than FETCHED is saved as UNFETCHED, so a fetch running at save
				// time is redone after restore; comparing with equals() avoids unboxing a missing
				// entry.
				_fillStatus.put(tabId, Integer.valueOf(TAB_STATUS_FETCHED).equals(ts._fillStatus.get(tabId)) ? TAB_STATUS_FETCHED : TAB_STATUS_UNFETCHED);
			}

		}

		@Override
		public void postRestore(Screen activity) {
			super.postRestore(activity);
			
			TabbedScreen ts = (TabbedScreen) activity;

			// A window feature must be requested before content is set, so this precedes
			// setupViews().
			ts.getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);

			int numberOfTabs = _tabIds.size();

			for (int i = 0; i < numberOfTabs; i++) {
				int tabId = _tabIds.get(i);
				ts._fillStatus.put(tabId, _fillStatus.get(tabId));

				// FETCHED tabs are rebuilt from the serialized data and shown without a new fetch.
				if (_fillStatus.get(tabId) == TAB_STATUS_FETCHED) {
					tabId = _tabIds.get(i);
					ListScreenAdapterInterface la = ts.getListAdapter(tabId);
					ListView lv = (ListView) ts.getListView(tabId);
					la.processDeserialization(_saveData.get(tabId), lv);
					ts._tabViews.put(tabId, lv);
					la.displayData(lv, false);
					ts._listAdapters.put(tabId, la);
				}

			}

			ts.setupViews();

			// addTab() refills the activity's tab ids, TabHost tabs and buttons in the saved
			// order.
			for (int i = 0; i < numberOfTabs; i++) {
				ts.addTab(_tabIds.get(i), ts);
			}
						
			// Mirrors prepareContents() for tabs not fetched before the save, skipping index 0.
			for (int i = 1; i < numberOfTabs; i++) {
				int tabId = _tabIds.get(i);
				if (ts.preFillTabs() && _fillStatus.get(tabId) != TAB_STATUS_FETCHED) {
					ts.prepareTabData(tabId, false);
					ts.switchTab(tabId);
				} else if (_fillStatus.get(tabId) != TAB_STATUS_FETCHED) {
					ts.setEmptyText(tabId);
				}

			}

			// The default tab is clicked first, then the tab shown before the save, looked up by
			// its saved index.
			ts._buttons.get(ts.getDefaultTabId()).performClick(); // activate the first tab on startup for display purposes 
			ts.buttonHolder.invalidate();

			ts._buttons.get(_tabIds.get(_currentTab)).performClick(); // Go back to the tab that we were displaying before the operation.

		}
	}

	public abstract int getIconId();

	public abstract int getSecondaryTitleId();

	protected abstract View getView(int tabId);

	abstract ListScreenAdapterInterface getListAdapter(int tabId);

	/**
	 * Index of the next unused button child in buttonHolder, counting down.
	 */
	private int nextChild;
}
