/*
 * Base screen that shows one shared ListResults instance in a ListView, picked by the integer
 * intent extra "results_instance_id". onCreate restarts the application when no results are
 * available; otherwise it installs the content layout, or a no-results layout when the list is
 * empty, and then displayDataInListView builds header, footer and adapter before
 * setListenerForListView wires taps. A row tap records the selected item, registers cfl and hands
 * control to the subclass's onItemClicked; a footer tap calls getMoreData, and cfl later adjusts
 * the adapter and footer on the UI thread. _results, _selectedItem, _footerView and _itemClicked
 * are shared by these paths, and onNewIntent repeats the build for a reused instance.
 */
package com.valtarix.fenrotra;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtarix.fenrotra.interfaces.IList;
import com.valtarix.fenrotra.lib.R;

import java.io.Serializable;

/**
 * Subclasses supply the layouts, list id, row binding, click action, server refresh and more-data
 * loading; the rest of the list behaviour lives here.
 */
public abstract class ListScreen extends ContentScreen implements IList {
	
	
	final static String TAG = "ListScreen";
	public static final String ITEMS = "items";
	/**
	 * Bundle key under which createNextActivityIntent passes _selectedItem to the next screen.
	 */
	public static final String SELECTED_ITEM = "selected_item";
	static final String SECONDARY_TITLE_ID = "secondary_title_id";
	static final String ICON_ID = "icon_id";
	static final String LAYOUT_ID = "layout_id";
	/**
	 * View type codes returned by getItemViewType; Android requires them to lie between 0 and
	 * getViewTypeCount() minus one, which is 2 here.
	 */
	public static final int ROW_WITH_DATA = 0;
	public static final int ROW_WITHOUT_DATA = 1;
	
	public static ListScreenData _listScreenData;

	/**
	 * Adds no state of its own; both hooks only delegate to the parent so subclasses can extend
	 * them.
	 */
	protected static class ListScreen_SaveData extends ContentScreen.ContentScreen_SaveData {

		@Override
		public void preSave(Screen activity) {
			super.preSave(activity);
		}

		@Override
		public void postRestore(Screen activity) {
			super.postRestore(activity);
		}

	}
	
	
	protected View _headerView;
	protected RelativeLayout _footerView;
	private ListView _lv;
	protected View _selectedView;
	protected ViewHolder _viewHolder;
	protected boolean _itemClicked = false;
	/**
	 * This initializer runs while the base class is being constructed, so an override of
	 * setInitialNumOfItems sees subclass fields still at their defaults.
	 */
	private int _maxNumOfItemsToDisplay = setInitialNumOfItems();
	private ViewTreeObserver.OnGlobalLayoutListener _onGlobalLayoutListener = null;
	/**
	 * Highest position getView has been asked to draw so far.
	 */
	private int _numOfItemsDisplayedOnStart;
	protected int _maxNumOfItems;
	/**
	 * Created in displayDataInListView and null before it, which is why several callers check for
	 * null.
	 */
	protected ArrayAdapter<ViewGroup> _adapter;
	/**
	 * Falls back to -1 when the intent carries no "results_instance_id" extra.
	 */
	int _listResultsInstanceId;
	
	public static class ResultsClass implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * The array is kept exactly as passed in, not copied.
		 */
		final Serializable[] _resultsArr;
		public ResultsClass(Serializable[] resultsArr) {
			_resultsArr = resultsArr;
		}
	}
	
	protected static abstract class ListScreenData {
		
	}
	protected abstract int getMaxNumberOfItems();
	protected abstract int getItemLayout();
	protected abstract int getContentLayout();
	protected abstract int getEmptyItemLayout();
	protected abstract void setRecordData(int position, ViewGroup row, ViewHolder holder);
	public abstract void onItemClicked();
	protected abstract int getListId();
	public abstract int getSecondaryTitleId();
	public abstract int getIconId();
	public abstract void updateListAdapterIfNecessaryFromServer();
	/**
	 * Stored as each row's tag by getConvertView; position is overwritten on every bind because
	 * rows are recycled.
	 */
	public abstract static class ViewHolder {
		public ImageView clickableArrowView = null;
		public int position;
		/**
		 * Rows whose holder has no arrow view are left unchanged.
		 */
		public void setClickable(boolean isClickable) {
			if (clickableArrowView != null) {
				if (isClickable) {
					clickableArrowView.setVisibility(View.VISIBLE);
				} else {
					clickableArrowView.setVisibility(View.GONE);
				}
			}
		}
	}
	protected abstract ViewHolder createViewHolder(View convertView, int viewType);
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returning right after the restart keeps the rest of setup from touching results that do
		// not exist.
		if (ListResults.isEmpty()) {
			FenrotraApplication ma = FenrotraApplication.getInstance();
			ma.restartApplication();
			return;
		}
		
		
		_maxNumOfItems = getMaxNumberOfItems();
		
		super.setSecondaryTitleText(getSecondaryTitleId());
		
		super.setSecondaryTitleIcon(getIconId());
		
		if (setUserDetailsIfNecessary()) {
			super.setUserDetails();
		}
		_listResultsInstanceId = getIntent().getIntExtra("results_instance_id", -1);
		
		Log.d(TAG, "onCreate - ListResultsId = " + _listResultsInstanceId);
		// A null instance for the id leads to the same restart as an empty store.
		_results = ListResults.getInstance(_listResultsInstanceId);
		if (_results == null) {
			FenrotraApplication.getInstance().restartApplication();
			return;
		}
		
		//Add listener
		_results.addCurrentItemChangedListener(new ListResults.CurrentItemChangedListener() {
			@Override
			public void currentItemChanged(ListResults list, int newPosition) {
				_lv.setSelection(newPosition);
			}
		});
		/*List is empty*/
		if (_results.getNumberOfResults() == 0) {
			/*Show empty layout - no results found*/
			showNoResultsFoundLayout();
		}
		else {
			/*
			 * List is not empty:
			 * Get the layout of this activity, with a border if needed.*/
			if (!_isRestore) {
			}
			
			// The content layout must be in place before displayDataInListView, which finds the
			// list view by getListId() inside it.
			int layoutId = getContentLayout();
			if (shouldSetBorder()) {
				super.replaceScrollViewWithContentWithBorder(layoutId, getViewToBorderId());
			} else {
				super.replaceScrollViewWithContent(layoutId);
			}
				
			/*Replace the inner list view with the appropriate one.
			 * This is where each list can operate in its own way*/
			displayDataInListView();
			
			/*Register click listener on list view*/
			setListenerForListView();
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume - ListResultsId = " + _listResultsInstanceId);
		// Clears the tap guard so rows respond again after returning from the screen an item tap
		// opened.
		setItemClicked(false);
	}
	
	@Override
	protected ListScreen_SaveData getSaveData() {
		return new ListScreen_SaveData();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		boolean isDataRetrieved = false;
		super.onNewIntent(intent);
		if (!closeActivityOnStart) {
			setIntent(intent);
			ActivityChange.goToActivityAnimation(this);
			_listResultsInstanceId = intent.getIntExtra("results_instance_id", -1);
			_results = ListResults.getInstance(_listResultsInstanceId);
			// A missing instance and an empty one both lead to the no-results layout.
			if (_results != null && _results.getNumberOfResults() > 0) {
				isDataRetrieved = true;
			}
			updateViewsWhenUpdateFromServer(isDataRetrieved);
			if (isDataRetrieved) {
				/*Replace the inner list view with the appropriate one.
				 * This is where each list can operate in its own way*/
				displayDataInListView();
				
				/*Register click listener on list view*/
				setListenerForListView();
				
			}
			if (_adapter != null) {
				_adapter.notifyDataSetChanged();
			}
		}
		
	}
	
	
	/**
	 * Called when the results are empty.
	 * Replaces the entire scroll view content with a layout with no results found message.
	 */
	@SuppressLint("NewApi")
	protected void showNoResultsFoundLayout() {
		//Inflate view with border and rounded
		ViewGroup viewGroup = super.replaceScrollViewWithContent(R.layout.no_results_found, 21, 0, 21, 21);
		TextView messageText = (TextView) findViewById(R.id.no_results_found_message);
		messageText.setText(getTextNoResultsFound());
		// setBackground exists only from API 16, so older devices use the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			viewGroup.setBackgroundDrawable(getResources().getDrawable(R.drawable.content_screen_borders_with_rounding));
		} else {
			viewGroup.setBackground(getResources().getDrawable(R.drawable.content_screen_borders_with_rounding));
		}
	}
	
	
	/*Item clicks open the selected item; a click on the footer loads more data*/
	protected void setListenerForListView() {
		_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	

			@Override
			public synchronized void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// While _itemClicked is true further row taps are ignored until onResume clears
				// it; footer taps bypass the guard and also clear it.
				if (getItemClicked() == false && !view.equals(_footerView)) {
					setItemClicked(true);
					_results.setSelectedItemPosition(position);
					onNonAddMoreResultsFooterClick(parent, view);
					
				} 
				else if (view.equals(_footerView)){
					setItemClicked(false);
					// Making the footer consume taps prevents repeated load requests while
					// getMoreData is running.
					_footerView.setClickable(true);
					getMoreData();
				}
			}
		});
		
	}
	protected abstract void getMoreData();
	
	protected void onNonAddMoreResultsFooterClick (AdapterView<?> parent, View view) {
		_selectedView = view;
		// The list counts a header as position 0, so with a header a tap at list position 3 maps
		// to result index 2; position 0 is never decremented.
		int selectedItemPosition = parent.getPositionForView(view);
		/*If the there is a header position is bigger by one*/
		if (selectedItemPosition > 0 && getHeader() != null) {
			selectedItemPosition--;
		}
		int size = _results._resultsList.size();
		// Positions past the loaded results fall back to the last one: with 5 results, index 7
		// selects index 4.
		if (selectedItemPosition >= size) {
			_selectedItem = _results._resultsList.get(size - 1);
		} else {
			_selectedItem = _results._resultsList.get(selectedItemPosition);		
		}
		
		/*Register to get notification when connection is finished and we should update the ui too*/
		_results.addConnectionFinishedListener(cfl);
		
		
		onItemClicked();
	}
	
	
	
	protected void startNextActivity(Class<?> clazz) {
		Intent intent = createNextActivityIntent(clazz);
		startActivity(intent);
	}
	protected Intent createNextActivityIntent(Class<?> clazz) {
		Intent intent = new Intent(ListScreen.this, clazz);
		// FLAG_ACTIVITY_SINGLE_TOP makes an existing top instance of the target receive the intent
		// through onNewIntent instead of a new copy being created.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 
		Bundle bundle = new Bundle();
		bundle.putSerializable(SELECTED_ITEM, _selectedItem);
		intent.putExtras(bundle);
		return intent;
	}
	
	/**
	 * Every branch posts its view work through runOnUiThread, so the callback may arrive on any
	 * thread.
	 */
	final ListResults.ConnectionFinishedListener cfl = new ListResults.ConnectionFinishedListener() {
		@Override
		public void connectionFinished(ListResults list, boolean finishedWithError, boolean dataRetrieved, int chunkSize, final boolean isLast) {
			if (!finishedWithError) {
				/*If didn't bring new data - don't update adapter*/
				if (chunkSize == 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							/*Remove add more results item*/
							removeAddMoreResultsItem();
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							_adapter.notifyDataSetChanged();
							// The footer was set to consume taps when tapped. Removing it first
							// forces addMoreResultsItemIfNecessary to inflate a fresh footer whose
							// taps reach the list, but only when more chunks remain.
							removeAddMoreResultsItem();
							addMoreResultsItemIfNecessary(isLast);
						}
					});
				}
			} else {
				// On error the footer is removed, so no further load can be requested from this
				// list.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						/*Remove add more results item*/
						removeAddMoreResultsItem();
					}
				});
			}
		} 
	};
	
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	protected void displayDataInListView() {
		// Kept in _lv for the selection callbacks and the click listener.
		_lv = (ListView)findViewById(getListId());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			_lv.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		LayoutInflater li = getLayoutInflater();
		
		/*set divider*/
		_lv.setDivider(getDivider());
		_lv.setDividerHeight(getDividerHeight());
		
		/*get the header if needed*/
		_headerView = getHeader();
		if (_headerView != null) {
			setHeaderComponents();
			_lv.addHeaderView(_headerView);
		}
		
		// Header and footer are added before setAdapter because older Android versions reject
		// addHeaderView and addFooterView on a list that already has an adapter.
		_footerView = (RelativeLayout) li.inflate(getFooterViewResource(), null);
		
		_lv.addFooterView(_footerView);
		// When the results are already the last chunk this removes the footer that was just added.
		addMoreResultsItemIfNecessary(_results.getIsLastChunk());
		
		
		
		
		_adapter = getAdapter();
		
		_lv.setAdapter(_adapter);
		
		performAdditionalChores();
	}
	
	protected ArrayAdapter<ViewGroup> getAdapter() {
		ArrayAdapter<ViewGroup> adapter = 
				new ArrayAdapter<ViewGroup>(this, 
						android.R.layout.simple_expandable_list_item_1) {
					@Override
					public int getCount() {
						// The count may exceed the loaded results; the extra positions are drawn
						// as invisible placeholders.
						return getActualNumOfItemsInList();
					}
					
					@Override
				public View getView(int position, View convertView, ViewGroup parent) {
						// Tracks the highest position drawn so far; the value is not reset when
						// the adapter is rebuilt.
						_numOfItemsDisplayedOnStart  = Math.max(_numOfItemsDisplayedOnStart, position);
						int viewType = getItemViewType(position);
						boolean isEntryClickable = itemIsClickable(position);
						switch (viewType) {
							case ROW_WITH_DATA:
								convertView = getConvertView(convertView, parent, viewType, position);
								_viewHolder.position = position;
								FenrotraApplication.setBackgroundDrawable(convertView, 
										getResources().getDrawable(isEntryClickable ? getClickableItemBackground() : getNonClickableItemBackground()));
								setRecordData(position, (ViewGroup)convertView, _viewHolder);
								_viewHolder.setClickable(itemIsClickable(position));
								break;
							case ROW_WITHOUT_DATA:
								if (convertView == null) {
									convertView = getLayoutInflater().inflate(getEmptyItemLayout(), parent, false);
								}
								/*There are more spaces in the list than there are items to display so we need
								 * to make the empty record (including details) invisible*/
								makeInvisible(convertView);
								break;
						}
						// A clickable row view consumes taps itself, so data rows stay
						// non-clickable to let the list's item listener fire, while placeholder
						// rows are made clickable to swallow taps.
						if (itemIsClickable(position)) {
							convertView.setClickable(false);
							convertView.setFocusable(false);
						} else  {
							convertView.setClickable(true);
							convertView.setFocusable(true);
						}
						return convertView;
					}
			
			
			
			
			
					
					@Override
					public int getViewTypeCount() {
						return 2; //One type of view is with data and regular background (_position < _results.size())
						//Second type of view is without data and with transparent background (_position >= _results.size())
					}
					@Override
					public int getItemViewType(int position) {
						// With 3 loaded results and a count of 5, positions 0 to 2 are data rows
						// and 3 and 4 are empty rows.
						return position < _results._resultsList.size() ? ROW_WITH_DATA : ROW_WITHOUT_DATA;
					}
		};
		return adapter;
	}
	
	/**
	 * Removes the current screen root and container children before installing either the list
	 * layout or the no-results layout.
	 */
	public void updateViewsWhenUpdateFromServer(boolean isDataRetrieved) {
		RelativeLayout contentScreenRoot = (RelativeLayout)findViewById(R.id.content_screen_root);
		contentScreenRoot.removeView(_specificScreenRoot);
		ViewGroup contentContainer = (ViewGroup)findViewById(R.id.content_screen_content_container);
		contentContainer.removeAllViews();
		if (isDataRetrieved) {
			int layoutId = getContentLayout();
			if (shouldSetBorder()) {
				super.replaceScrollViewWithContentWithBorder(layoutId, getViewToBorderId());
			} else {
				super.replaceScrollViewWithContent(layoutId);
			}
		} else {
			showNoResultsFoundLayout();
		}
		if (setUserDetailsIfNecessary()) {
			setUserDetails();
		}
	}

	@Override
	public void changeUser(boolean isUserChanged) {
		// Only records the flag; refreshScreen acts on it.
		_needToRefreshScreenAfterUpdate = isUserChanged;
		
	}

	@Override
	public void refreshScreen() {
		if (_needToRefreshScreenAfterUpdate) {
			// The subclass is expected to start the server request whose completion
			// cflUpdateScreen handles.
			updateListAdapterIfNecessaryFromServer();
		}
		
		
	}
	/**
	 * Unlike cfl, this listener rebuilds the whole screen once after a user change and then clears
	 * _needToRefreshScreenAfterUpdate.
	 */
	final ListResults.ConnectionFinishedListener cflUpdateScreen = new ListResults.ConnectionFinishedListener() {
		@Override
		public void connectionFinished(ListResults list, boolean finishedWithError, boolean dataRetrieved, int chunkSize, boolean isLast) {
			if (!finishedWithError) {
				if (chunkSize == 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							/*Remove add more results item*/
							removeAddMoreResultsItem();
							if (_needToRefreshScreenAfterUpdate) {
								updateViewsWhenUpdateFromServer(false);
								_needToRefreshScreenAfterUpdate = false;
							}
							if (_adapter != null) {
								_adapter.notifyDataSetChanged();
							}
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The instance is fetched again by id and its current-item listener
							// reattached before the list is rebuilt.
							_results = ListResults.getInstance(_listResultsInstanceId);
							_results.addCurrentItemChangedListener(new ListResults.CurrentItemChangedListener() {
								
								@Override
								public void currentItemChanged(ListResults list, int newPosition) {
									_lv.setSelection(newPosition);					
								}
							});
							if (_needToRefreshScreenAfterUpdate) {
								updateViewsWhenUpdateFromServer(true);
								_needToRefreshScreenAfterUpdate = false;
							}
							// Adds a new header and footer and sets a new adapter on the list
							// found by getListId().
							displayDataInListView();
							setListenerForListView();
							_adapter.notifyDataSetChanged();
						}
					});
				}
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						/*Remove add more results item*/
						removeAddMoreResultsItem();
					}
				});
			}
		} 
	};
	/**
	 * Inflates a row and its holder only when no recycled view is given; either way _viewHolder
	 * ends up pointing at this row's holder for setRecordData.
	 */
	protected View getConvertView(View convertView, ViewGroup parent, int viewType, int position) {
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(getItemLayout(), parent, false);
			_viewHolder = createViewHolder(convertView, viewType);
			convertView.setTag(_viewHolder);
		} else {
			_viewHolder = getViewHolder(convertView);
		}
		
		return convertView;
	}
	protected void makeInvisible(View emptyItemView) {
		emptyItemView.setVisibility(View.INVISIBLE);
	}
	protected void makeSpecificViewInvisible(ViewGroup view, int resId) {
		try {
			// If resId is not in view, findViewById returns null and the resulting exception is
			// swallowed, so nothing changes.
			View toBeInvisible = view.findViewById(resId);
			toBeInvisible.setVisibility(View.INVISIBLE);
		} catch (Exception e) {}
	}
	
	protected int getActualNumOfItemsInList() {
		// Taken from the results' own size field, not from the loaded list, so it can be larger
		// than the loaded list.
		return _results._size;
	}
	
	
	
	protected void notifyDatasetChanged() {
		// Safe to call from any thread, because the adapter refresh always runs on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_adapter.notifyDataSetChanged();
			}
		});
	}
	
	protected boolean checkEntitiesEquality(Serializable entity1, Serializable entity2) {
		// The base version treats no two entities as equal; subclasses override it to compare.
		return false;
	}
	
	
	protected void removeAddMoreResultsItem() {
		/*If we already had add more results in the list*/
		if (_footerView != null) {
			// The list is looked up by id again, so this works even before _lv is assigned.
			ListView lv = (ListView)findViewById(getListId());
			lv.removeFooterView(_footerView);
			// Clearing the field lets addMoreResultsItemIfNecessary inflate a fresh footer next
			// time.
			_footerView = null;
		}
	}
	
	protected void addMoreResultsItemIfNecessary(boolean isLast) {
		/*Is last returns true when we are the last chunk. Only if we are not the last chunk show add more results item*/
		if (!isLast) {
			/*If the get more results item hasn't been added already*/
			if (_footerView == null) {
				_footerView = (RelativeLayout)getLayoutInflater().inflate(getFooterViewResource(), null);
				ListView lv = (ListView)findViewById(getListId());
				lv.addFooterView(_footerView);
			} 
		} else {
			removeAddMoreResultsItem();
		}
	}
	
	public Serializable getSelectedItem() {
		return _selectedItem;
	}
	
	protected ViewHolder getViewHolder(View convertView) {
		return (ViewHolder) convertView.getTag();
	}
	
	protected boolean itemIsClickable(int position) {
		// Only rows backed by a loaded result count as clickable; placeholders do not.
		return position < _results._resultsList.size();
	}
	
	protected int setInitialNumOfItems() {
		// Default of 0; see the field initializer for when this runs.
		return 0;
	}
	
	protected int getViewToBorderId() {
		// By default the border goes around the list view itself.
		return getListId();
	}
	
	protected int getFooterViewResource() {
		return R.layout.add_more_results_item;
	}
	
	protected View getHeader() {
		return null;
	}
	
	protected void setHeaderComponents() {};
	
	
	
	protected boolean shouldSetBorder() {
		return true;
	};
	
	protected Drawable getDivider() {
		return getResources().getDrawable(R.drawable.listview_divider);
	}
	
	protected int getDividerHeight() {
		return 1;
	}
	
	protected int getClickableItemBackground() {
		return R.drawable.list_item_selector;
	}
	
	protected int getNonClickableItemBackground() {
		return R.drawable.listview_unselected_item_background;
	}
	
	
	@Override
	public void setItemClicked(boolean itemClicked) {
		_itemClicked = itemClicked;
	}
	
	public boolean getItemClicked() {
		return _itemClicked;
	}
	
	public void resetItemClickedVariable() {
		try {
			// Any ClassCastException raised while clearing the flag is ignored.
			setItemClicked(false);
		} catch (ClassCastException cce) {
			
		}
	}
	
	public void updateAdapter() {
		// Does nothing before displayDataInListView has created the adapter.
		if (_adapter != null) {
			_adapter.notifyDataSetChanged();
		}
	}
}
