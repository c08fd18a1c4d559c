/*
 * Base screen for lists whose adapter is filled in the background. onCreate reads the results
 * instance id, then hands off to the parent. The task returned by getProcessParamsTask inflates
 * the list view on the UI thread. It then builds the subclass adapter and feeds it _data off that
 * thread, and finally calls setContents. setContents places the list content, a no-results layout
 * or a header layout, chosen by whether data came back. Subclasses supply title, icon, layout and
 * adapter through the abstract methods, and adjust placement through hooks that return defaults
 * here. The nested save-data class restores _data, _dataRetrieved and the adapter's serialized
 * state, then redisplays without running the task again.
 */
package com.valtarix.fenrotra;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtarix.fenrotra.adapters.MeuhedetListAdapter;
import com.valtarix.fenrotra.connectivity.ServletConnector;
import com.valtarix.fenrotra.interfaces.ListScreenAdapterInterface;
import com.valtarix.fenrotra.lib.R;

import java.io.Serializable;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public abstract class ListScreenNew extends ContentScreenNew {
	
	public static final int ROW_WITH_DATA = 0;
	public static final int ROW_WITHOUT_DATA = 1;
	
	private static final String TAG = "ListScreenNew";
	
	/**
	 * Rows handed to the adapter by displayData; also carried through save and restore.
	 */
	protected Serializable[] _data;
	/**
	 * Result of the adapter's displayData. setContents and updateViewsWhenUpdateAdapter choose
	 * between the list content and the no-results or header layout by this flag.
	 */
	protected boolean _dataRetrieved;
	protected ListScreenAdapterInterface _listAdapter;
	/**
	 * Root inflated from getContentLayout by getListView or getStickyListView. The list view in
	 * _lv is found inside this same inflation, so placing this root places the filled list.
	 */
	protected ViewGroup _contentView;
	private ListView _lv;
	
	static final String LAYOUT_ID = "layout_id";
	static final String SECONDARY_TITLE_ID = "secondary_title_id";
	static final String ICON_ID = "icon_id";
	protected int _listResultsInstanceId = 0;
	
	private class ListScreenProcessParamsTask extends ProcessParamsTask {
		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so _lv and _contentView exist when the
			// adapter is given the list.
			_lv = getListView();
			//to remove the glow effect at the beginning and end of the list
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
				_lv.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			// Runs on a background thread, so the adapter's displayData is called off the UI
			// thread. The result is kept in the field for setContents.
			_dataRetrieved = displayDataInListView();
			return _dataRetrieved;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The result parameter is not read; setContents branches on the _dataRetrieved field
			// set in doInBackground.
			setContents();
			performAdditionalChoresAfterFetch();
		}
	}
	
	@Override
	protected ProcessParamsTask getProcessParamsTask() {
		return new ListScreenProcessParamsTask();
	}
	
	@Override
	protected void clearListResults() {
		if(_listAdapter != null)
			_listAdapter.clearResults();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		StaticDataManager sdm = StaticDataManager.getInstance();
		// Drawer navigation is turned on for every application except the doctor one.
		useDrawerNavigationFeature = !sdm.isDoctorApplication();
    	setWindowFeature();
		// This is -1 when the intent has no "results_instance_id" extra. It is read before
		// super.onCreate, whose background task builds the list adapter from it.
		_listResultsInstanceId = getIntent().getIntExtra("results_instance_id", -1);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Unless the screen is closing on start, a new intent restarts it through
		// clearActivitiesAndRestartSelf.
		if(!closeActivityOnStart)
			clearActivitiesAndRestartSelf(intent);
	}
	
	@Override
	protected void setContents() {
		// The theme is set before setContentAnimate and before any content is placed.
		setTheme(StaticDataManager.getInstance().isMevutachimApplication() ? R.style.MeuhedetThemeBase : R.style.DoctorsThemeBase);
		setContentAnimate();
		
		super.setSecondaryTitleText(getSecondaryTitleId());
		super.setSecondaryTitleIcon(getIconId());

		if(setUserDetailsIfNecessary())
			super.setUserDetails();

		if(_dataRetrieved) {
			if(shouldSetBorder())
				super.replaceScrollViewWithContentWithBorder(_contentView, getViewToBorderId());
			else
				super.replaceScrollViewWithContent(_contentView, 0, 0, 0, 0);
		} else {
			// Without a header view, the plain no-results layout is shown. Otherwise the header is
			// placed together with the subclass's content from getContentLayoutIdWithHeader and
			// the two margin arrays.
			if(getHeaderId() == null) 
				displayNoResultFoundLayout();
			else
				super.replaceScrollViewWithContentWithoutHeader(getHeaderId(), 
						getContentLayoutIdWithHeader(), getMarginHeader(), getMarginContent(), false);
		}
		// Hook for subclasses to wire views and listeners once content is placed; empty here.
		initScreenViewAndListenersFromServer();
	}
	
	protected void displayNoResultFoundLayout() {
		replaceScrollViewWithContentWithBorder(getNoResultsId());
		// The layout from getNoResultsId must contain a TextView with this id, or the cast result
		// is null.
		TextView noResults = (TextView)findViewById(R.id.no_results_found_message);
		noResults.setText(getTextNoResultsFound());
	}
	
	private boolean displayDataInListView() {
		Log.d(TAG, "displayDataInListView() - Starting Timer");
		// A new adapter is requested from the subclass on every call, replacing any earlier one.
		_listAdapter = getListAdapter();
		return _listAdapter.displayData(_data, _lv, getShowProgressDialog());
	}
	
	protected int getViewToBorderId() {
		return R.id.list_view;
	}
	
	protected ViewGroup getContentLayoutIdWithHeader() {
		return null;
	}
	
	protected ViewGroup getHeaderId() {
		return null;
	}
	
	protected int[] getMarginHeader() {
		return new int[] {0,0,0,0};
	}
	
	protected int[] getMarginContent() {
		return new int[] {0,0,0,0};
	}
	
	/**
	 * Passed to the adapter's displayData; true by default.
	 */
	protected boolean getShowProgressDialog() {
		return true;
	}
	
	private boolean displayDataInListView(Serializable saveData) {
		Log.d(TAG, "displayDataInListView(Serializable saveData) - Starting Timer");
		// Restore path: the adapter is rebuilt from serialized state rather than from _data, then
		// shown with the no-data overload of displayData.
		_listAdapter = getListAdapter();
		_listAdapter.processDeserialization(saveData, _lv);
		return _listAdapter.displayData(_lv, getShowProgressDialog());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(_useTitleFeature)
			setTitleLayout();
		// Clears the adapter's item-clicked flag each time the screen resumes; skipped before the
		// adapter exists.
		if(_listAdapter!=null)
			_listAdapter.setItemClicked(false);
	}
	
	protected boolean shouldSetBorder() {
		return true;
	}
	
	@Override
	protected void performAdditionalChoresAfterFetch() {
		
	}
	
	/**
	 * This repeats the branch in setContents, but first removes the current screen root and
	 * empties the container so the new content is not stacked on the old, then hands the views
	 * their adapter and listeners as setContents does.
	 */
	public void updateViewsWhenUpdateAdapter(boolean isDataRetrieved) {
		//remove the current list
		RelativeLayout contentScreenRoot = (RelativeLayout)findViewById(R.id.content_screen_root);
		// The old screen root is removed and the container emptied before placement, otherwise the
		// new content would sit alongside the old.
		contentScreenRoot.removeView(_specificScreenRoot);
		
		//insert the new one
		ViewGroup contentContainer = (ViewGroup)findViewById(R.id.content_screen_content_container);
		contentContainer.removeAllViews();
		if(isDataRetrieved) {
			if(shouldSetBorder())
				replaceScrollViewWithContentWithBorder(_contentView, getViewToBorderId());
			else
				replaceScrollViewWithContent(_contentView, 0, 0, 0, 0);
		} else {
			if(getHeaderId() == null) 
				displayNoResultFoundLayout();
			else
				super.replaceScrollViewWithContentWithoutHeader(getHeaderId(), 
						getContentLayoutIdWithHeader(), getMarginHeader(), getMarginContent(), false);
		}
		if(setUserDetailsIfNecessary())
    		super.setUserDetails();
		// Placement above uses the parameter; the field is updated afterwards so later saves see
		// the new state.
		_dataRetrieved = isDataRetrieved;
		initScreenViewAndListenersFromServer();
	}
	
	protected ListView getStickyListView() {
    	// Unlike getListView, this does not create _li, so it must already be set. The
    	// StickyListHeadersListView wraps a plain ListView, and getWrappedList returns that inner
    	// list.
    	_contentView = (ViewGroup) _li.inflate(getContentLayout(), null);
    	StickyListHeadersListView lv = (StickyListHeadersListView)_contentView.findViewById(R.id.list_view);
    	
        return lv.getWrappedList();
    }
	
	protected ListView getListView() {
        if(_li == null)
        	_li = getLayoutInflater();
        
        _contentView = (ViewGroup) _li.inflate(getContentLayout(), null);
        return (ListView)_contentView.findViewById(R.id.list_view);
    }
	
	protected void initScreenViewAndListenersFromServer() {
		
	}
	
	@Override
	protected void showData() {	}

	@Override
	protected void showData(Object resultData) { }
	
	@Override
	protected boolean canChangeUser() {
		return true;
	}
	
	@Override
	public void changeUser(boolean isChangedUser) {
		// Only records the flag; refreshScreen does the reload.
		_needToRefreshScreenAfterUpdate = isChangedUser;
	}
	
	@Override
	public void refreshScreen() {
		if(_needToRefreshScreenAfterUpdate) {
			((MeuhedetListAdapter)_listAdapter).updateListAdapterIfNecessaryFromServer(null, false, this);
			_needToRefreshScreenAfterUpdate = false;
		}
	}

	public abstract int getSecondaryTitleId();
	
	protected abstract int getContentLayout();
	
	protected abstract ListScreenAdapterInterface getListAdapter();

	public abstract int getIconId();
	
	protected static class ListScreenNew_SaveData extends ContentScreenNew_SaveData {
		
		private Serializable[] _data;
		protected boolean _dataRetrieved;
		Serializable listAdapterData;
		
		@Override
		public void preSave(Screen activity) {
			super.preSave(activity);
			_data = ((ListScreenNew)activity)._data;
			_dataRetrieved = ((ListScreenNew)activity)._dataRetrieved;
			// The adapter must exist at save time, because its state is taken from
			// prepareSerialization.
			listAdapterData = ((ListScreenNew)activity)._listAdapter.prepareSerialization();
		}
		
		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		@Override
		public void postRestore(Screen activity) {
			// Restores the fields, rebuilds the list view as onPreExecute does, and fills it from
			// the saved adapter state on the calling thread.
			super.postRestore(activity);
			((ListScreenNew)activity)._data = _data;
			((ListScreenNew)activity)._dataRetrieved = _dataRetrieved;
			
			//create listView
			((ListScreenNew)activity)._lv = ((ListScreenNew)activity).getListView();
			//to remove the glow effect at the beginning and end of the list
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
				((ListScreenNew)activity)._lv.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
			
			//display data
			((ListScreenNew)activity).displayDataInListView(listAdapterData);			
		}
	}

	@Override
	protected ListScreenNew_SaveData getSaveData() {
		return new ListScreenNew_SaveData();
	}
	
	@Override
	protected ServletConnector getConnector() {
		return null;
	}
}
