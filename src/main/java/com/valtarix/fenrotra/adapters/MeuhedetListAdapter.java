/*
 * Adapts a shared ListResults object, looked up by instance id, into a ListView whose rows
 * subclasses build through layout, view-holder and setRecordData hooks. displayData either starts
 * a new paged search through a connector or reuses results that are already loaded. The finish
 * listener then attaches the adapter on the UI thread through connectAdapter. A "more results"
 * footer is shown when the held list is longer than getMaxNumberOfItems; tapping it loads the next
 * chunk, whose completion cfl handles. A row tap records the selected item and position and calls
 * the subclass's onItemClicked, and adapter state can be saved to and restored from a serializable
 * snapshot.
 */
package com.valtarix.fenrotra.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.valtarix.fenrotra.ListResults;
import com.valtarix.fenrotra.ListScreenNew;
import com.valtarix.fenrotra.FenrotraApplication;
import com.valtarix.fenrotra.Screen;
import com.valtarix.fenrotra.ViewHolder;
import com.valtarix.fenrotra.connectivity.SessionBasedServletConnector;
import com.valtarix.fenrotra.exceptions.SuperNotCalledException;
import com.valtarix.fenrotra.interfaces.IList;
import com.valtarix.fenrotra.interfaces.ListScreenAdapterInterface;
import com.valtarix.fenrotra.lib.R;
import com.valtarix.fenrotra.utilities.Utilities;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class MeuhedetListAdapter extends ArrayAdapter implements ListScreenAdapterInterface, IList {

	protected static final String TAG = "MeuhedetListAdapter ";
	/**
	 * View types from getItemViewType: a position inside the result list gets ROW_WITH_DATA and
	 * any later position gets ROW_WITHOUT_DATA. getViewTypeCount reports NUM_OF_VIEW_TYPES, so the
	 * ListView recycles the two kinds separately.
	 */
	public static final int ROW_WITH_DATA = 0;
	public static final int ROW_WITHOUT_DATA = 1;
	public static final int NUM_OF_VIEW_TYPES = 2;
	protected SessionBasedServletConnector connector;
	protected Serializable _selectedItem;
	protected int _selectedItemPosition;
	public static final String SELECTED_ITEM = "selected_item";
	protected final String SERVLET_NAME_FOR_VISIT_DETAILS = "PDFPatientVisitSummary";
	protected MeuhedetListAdapter_SaveData saveData;
	/**
	 * Set only by MeuhedetListAdapter_SaveData.preSave and postRestore. prepareSerialization and
	 * processDeserialization clear it before the call and throw SuperNotCalledException if a
	 * subclass override did not reach the base method.
	 */
	boolean superCalled;
	/**
	 * True for the constructors without ListAdapterParams; displayData then reads an existing
	 * ListResults instead of starting a search.
	 */
	protected boolean _dataPrefetched;
	/**
	 * Key for ListResults.getInstance; displayData replaces it with the id of the instance
	 * actually used.
	 */
	protected int _listResultsInstanceId;
	protected final String EXTRA_DATA_PREFETCHED = "Extra_data_prefetched";
	private boolean _moreResultsButtonDisplayed = false;
	protected boolean _showProgressDialog = true;
	private int _numOfItemsDisplayedOnStart;
	/**
	 * Its _resultsList backs every row, count and click lookup here, so displayData must have set
	 * it before getCount or getView run.
	 */
	public ListResults _results;
	protected boolean _isFirstChunk = true;
	protected boolean _dataRetrieved;
	protected boolean _itemClicked;
	protected ListAdapterParams _params;
	protected View _selectedView;
	protected ListView _lv;
	private RelativeLayout _footerView;
	protected ViewHolder _viewHolder;
	protected int clickedItemPosition;
	/**
	 * Set by updateListAdapterIfNecessaryFromServer so that the next finished search also
	 * refreshes the hosting ListScreenNew; it is cleared on the UI thread after that refresh.
	 */
	private boolean _isNeedToUpdateScreen = false;
	/**
	 * Serializable snapshot of the adapter's selection, results, paging state and connector.
	 * Subclasses extend it and must call these methods through super, which the superCalled flag
	 * checks.
	 */
	protected static class MeuhedetListAdapter_SaveData implements Serializable {
		private Serializable _selectedItem;
		private ArrayList<Serializable> _results;
		private SessionBasedServletConnector connector;
		protected boolean _isFirstChunk;
		private ListAdapterParams _params;
		private boolean _moreResultsButtonDisplayed;


		public void preSave(MeuhedetListAdapter adapter) {
			adapter.superCalled = true;
			_selectedItem = adapter._selectedItem;
			_results = adapter._results._resultsList;
			_isFirstChunk = adapter._isFirstChunk;
			connector = adapter.connector;
			if (connector != null) {
				connector.clearListeners();
			}
			_params = adapter._params;
			_moreResultsButtonDisplayed = adapter._moreResultsButtonDisplayed;
		}

		public void postRestore(MeuhedetListAdapter adapter) {
			adapter.superCalled = true;
			adapter._selectedItem = _selectedItem;
			// Writes into the adapter's current _results, so _results must already be non-null
			// when postRestore runs.
			adapter._results._resultsList = _results;
			adapter._isFirstChunk = _isFirstChunk;
			adapter.connector = connector;
			adapter._params = _params;
			adapter._moreResultsButtonDisplayed = _moreResultsButtonDisplayed;
		}
	}


	protected abstract MeuhedetListAdapter_SaveData getSaveData();

	@Override
	public Serializable prepareSerialization() {
		superCalled = false;
		saveData = getSaveData();
		saveData.preSave(this);
		if (!superCalled) {
			throw new SuperNotCalledException(this, "preSave");
		}
		return saveData;
	}

	@Override
	public void processDeserialization(Serializable serializable, View lv) {
		// Mirror of prepareSerialization: the snapshot's postRestore must reach the base
		// implementation, and the time the restore took is logged.
		superCalled = false;
		// *****************
		long start = System.currentTimeMillis();
		((MeuhedetListAdapter_SaveData) serializable).postRestore(this);
		Log.d(TAG, "Time to deserialize = " + (System.currentTimeMillis() - start) + " milliseconds");
		// *****************
		if (!superCalled) {
			throw new SuperNotCalledException(this, "postRestore");
		}
	}


	protected abstract SessionBasedServletConnector getConnector();

	/**
	 * @return the value of the field '_listResultsInstanceId'.
	 */
	public int getListResultsInstanceId() {
		return _listResultsInstanceId;
	}

	/**
	 * Main constructor; it leaves _dataPrefetched false, so displayData(Serializable[], View,
	 * boolean) starts a new search. The inflater taken from the activity here is later used for
	 * footer and empty rows.
	 */
	public MeuhedetListAdapter(Activity context, ListAdapterParams params) {
		super(context, 0);
		_params = params;
		_li = context.getLayoutInflater();

	}

	/**
	 * For data that is already loaded: the instance id keeps its default 0, and displayData looks
	 * up the ListResults under that id.
	 */
	public MeuhedetListAdapter(Activity context) {
		this(context, null);
		_dataPrefetched = true;
	}

	/**
	 * Same as the one-argument constructor, but displays the ListResults registered under
	 * results_instanceId.
	 */
	public MeuhedetListAdapter(Activity context, int results_instanceId) {
		this(context, null);
		_dataPrefetched = true;
		_listResultsInstanceId = results_instanceId;
	}

	@Override
	@SuppressWarnings("deprecation")
	public boolean displayData(Serializable[] parameters, View lv, boolean showProgressDialog) {
		_lv = (ListView) lv;

		// On the first global layout the listener unregisters itself and then calls
		// notifyDataSetChanged once on the UI thread. The update path in
		// getConnectionFinishedListener registers the same listener again for the next layout.
		_globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				Screen.getContext().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						_lv.getViewTreeObserver().removeGlobalOnLayoutListener(_globalLayoutListener);
						notifyDataSetChanged();
					}
				});

			}
		};
		_lv.getViewTreeObserver().addOnGlobalLayoutListener(_globalLayoutListener);

		_showProgressDialog = showProgressDialog;
		// The footer is only inflated here; connectAdapter decides whether it is attached.
		_footerView = (RelativeLayout) _li.inflate(getFooterViewResource(), null);
		setItemClicked(false);
		// New search: a fresh ListResults is created and its id stored, the subclass connector is
		// fetched, and the search starts with getMaxNumberOfItems as the limit. The finish
		// listener attaches the adapter.
		if (!_dataPrefetched) {
			_results = ListResults.createNewInstance();
			_listResultsInstanceId = _results.getInstanceId();
			connector = getConnector();

			_results.prepareNewSearch((Activity) getContext(), connector, getConnectionFinishedListener(), getMaxNumberOfItems()).startSearch(((Activity) getContext()));

		} else {
			// Loaded data: the listener is called synchronously with the whole held list size as
			// chunkSize. A non-empty list therefore attaches the adapter and sets _dataRetrieved
			// before this method returns, while an empty list takes the listener's zero-size
			// branch.
			_results = ListResults.getInstance(_listResultsInstanceId);
			_listResultsInstanceId = _results.getInstanceId();
			getConnectionFinishedListener().connectionFinished(_results, false, true, _results._resultsList.size(), _results.getIsLastChunk());
		}

		return _dataRetrieved;
	}

	/**
	 * Handles the end of a search. On error it only logs; with a non-empty chunk it marks data as
	 * retrieved, decides the footer from the full list size and attaches the adapter; with an
	 * empty chunk nothing is attached. When _isNeedToUpdateScreen is set, the hosting
	 * ListScreenNew is told on the UI thread whether data arrived, and after new data the layout
	 * listener is registered again.
	 */
	protected ListResults.ConnectionFinishedListener getConnectionFinishedListener() {
		return new ListResults.ConnectionFinishedListener() {
			@Override
			public void connectionFinished(ListResults listResults, boolean errorOccurred, boolean haveData, int chunkSize, boolean isLastChunk) {
				if (errorOccurred) {
					Log.d(getClass().getName(), "connectionFinished() : operation failed");
				} else if (chunkSize > 0) {
					_dataRetrieved = true;
					// Example with the default limit of 49: 50 held results set
					// _moreResultsButtonDisplayed to true, so connectAdapter adds the footer; 49
					// or fewer leave it false.
					checkMoreResultsItemNecessary(_results._resultsList.size());
					connectAdapter();

					if (_isNeedToUpdateScreen) {
						((Activity) getContext()).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								((ListScreenNew) getContext()).updateViewsWhenUpdateAdapter(true);
								_lv.getViewTreeObserver().addOnGlobalLayoutListener(_globalLayoutListener);
								_isNeedToUpdateScreen = false;
							}
						});
					}
				} else {
					if (_isNeedToUpdateScreen) {
						((Activity) getContext()).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								((ListScreenNew) getContext()).updateViewsWhenUpdateAdapter(false);
								_isNeedToUpdateScreen = false;
							}
						});
					}
				}
			}
		};
	}

	@Override
	public boolean displayData(View lv, boolean showProcessDialog) {

		_lv = (ListView) lv;
		setItemClicked(false);
		_showProgressDialog = showProcessDialog;
		_footerView = (RelativeLayout) _li.inflate(getFooterViewResource(), null);
		_lv.addFooterView(_footerView);
		connectAdapter();
		return _dataRetrieved;


	}


	/**
	 * Re-runs the search on the existing ListResults with the given connector, or with a new one
	 * from getConnector when null. It also flags the screen update done in the finish listener,
	 * which requires the context to be a ListScreenNew.
	 */
	public void updateListAdapterIfNecessaryFromServer(SessionBasedServletConnector servletConnector, boolean moveToNextList, Activity activityToDisplayProgressDialog) {
		_isNeedToUpdateScreen = true;
		ListResults lr = ListResults.getInstance(_listResultsInstanceId);
		lr.prepareNewSearch((Activity) getContext(), servletConnector == null ? getConnector() : servletConnector, getConnectionFinishedListener()).startSearch(((Activity) getContext()));


	}


	private final LayoutInflater _li;


	protected ViewTreeObserver.OnGlobalLayoutListener _globalLayoutListener = null;


	/**
	 * Detaches and forgets the footer. A null _footerView means no footer is attached, which the
	 * add path relies on so it never adds a second one.
	 */
	protected void removeAddMoreResultsItem() {
		if (_footerView != null) {
			Log.d(getClass().getName(), "removeAddMoreResultsItem() : this._footerView != null");
			_lv.removeFooterView(_footerView);
			_footerView = null;
		}
	}

	private void checkMoreResultsItemNecessary(int sizeOfChunk) {

		// Compared against the full held list size, not the size of the last chunk.
		_moreResultsButtonDisplayed = (sizeOfChunk > getMaxNumberOfItems());

	}

	protected void addMoreResultsItemIfNecessary() {
		addMoreResultsItemIfNecessary(!_moreResultsButtonDisplayed);
	}

	/**
	 * true means there is no further chunk, so the footer is removed; false inflates and attaches
	 * a footer only when none is held.
	 */
	protected void addMoreResultsItemIfNecessary(boolean isLastChunkOfDataForDate) {
		if (!isLastChunkOfDataForDate) {
			if (_footerView == null) {
				_footerView = (RelativeLayout) _li.inflate(getFooterViewResource(), null);
				_lv.addFooterView(_footerView);
			}
		} else {
			removeAddMoreResultsItem();
		}
	}


	@Override
	public int getItemViewType(int position) {
		// With the base getCount every position is inside the list. ROW_WITHOUT_DATA arises only
		// when a subclass's getActualNumOfItemsInList reports more rows; for example, 3 results
		// and a count of 4 give an empty row at position 3.
		return position < _results._resultsList.size() ? ROW_WITH_DATA : ROW_WITHOUT_DATA;
	}


	@Override
	public int getCount() {
		return getActualNumOfItemsInList();
	}




	/**
	 * Called when an item of the list other than the "add more results" footer is clicked, with the
	 * clicked record
	 *
	 * @param parent
	 * @param selectedRecord
	 */
	protected void onNonAddMoreResultsFooterClick(AdapterView<?> parent,
	                                              View selectedRecord) {

		// The ListView position indexes _resultsList directly, so ListView positions must match
		// list indices; this holds while no header view is added.
		_selectedItem = _results._resultsList.get(parent.getPositionForView(selectedRecord));
		_selectedView = selectedRecord;
		_results.setSelectedItemPosition(parent.getPositionForView(selectedRecord));
		// cfl is registered so that later loads on the same ListResults refresh this list and its
		// footer.
		_results.addConnectionFinishedListener(cfl);
		onItemClicked();

	}

	/**
	 * Finish listener for chunks loaded after the first, with every view change run on the UI
	 * thread. An error or an empty result removes the footer; new data refreshes the rows and
	 * re-adds the footer unless isLastChunk is true.
	 */
	final ListResults.ConnectionFinishedListener cfl = new ListResults.ConnectionFinishedListener() {

		@Override
		public void connectionFinished(ListResults listResults, boolean errorOccurred,
		                               boolean haveData, int chunkSize, final boolean isLastChunk) {

			Log.d(TAG, "cfl called");
			if (!errorOccurred) {
				if (!haveData) {

					((Activity) getContext()).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							removeAddMoreResultsItem();


						}
					});
				} else {
					((Activity) getContext()).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							notifyDataSetChanged();
							removeAddMoreResultsItem();
							addMoreResultsItemIfNecessary(isLastChunk);
						}
					});
				}

			} else {
				((Activity) getContext()).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						removeAddMoreResultsItem();


					}
				});
			}
		}
	};


	protected abstract void setRecordData(int position, ViewGroup row, ViewHolder viewHolder);


	@Override
	public View getView(int position, View origContents, ViewGroup parent) {
		// Records the highest position rendered so far.
		_numOfItemsDisplayedOnStart = Math.max(_numOfItemsDisplayedOnStart, position);
		View row = origContents;
		// The ListView hands back recycled rows only of the same view type, so an empty-row view
		// never reaches the data branch.
		int viewType = (position < _results._resultsList.size() ? getItemViewType(position) : ROW_WITHOUT_DATA);
		boolean isItemClickable = isClickable(position);
		Log.d(TAG, "getView - position = " + position + "     viewType = " + viewType + "     isTouchable = " + isItemClickable);

		switch (viewType) {

			case ROW_WITHOUT_DATA:
				if (row == null) {
					row = _li.inflate(getEmptyItemLayout(), parent, false);
				}

				break;
			default:

				Context ctx = getContext();

				if (row == null) {
					// ROW_WITH_DATA uses getItemLayout(); any other data view type a subclass
					// defines uses getItemLayout(int).
					int rowLayoutId = (viewType == ROW_WITH_DATA ? getItemLayout() : getItemLayout(viewType));

					row = ((Activity) ctx).getLayoutInflater().inflate(rowLayoutId, parent, false);
					// The holder is stored in the row's tag when the row is inflated and read back
					// when it is recycled, so setRecordData receives the holder built for that
					// row.
					_viewHolder = createViewHolder(row, viewType);
					row.setTag(_viewHolder);
				} else {
					_viewHolder = getViewHolder(row);
				}

				FenrotraApplication.setBackgroundDrawable(row, ContextCompat.getDrawable(ctx, isItemClickable ? R.drawable.list_item_selector : R.drawable.listview_unselected_item_background));

				// set the data in the rows
				setRecordData(position, (ViewGroup) row, _viewHolder);

		}

		setClickable(row, isItemClickable);

		return row;
	}


	protected int getItemLayout(int viewType) {

		return 0;
	}

	protected abstract int getItemLayout();


	/**
	 * Requests the next chunk of results, listening with {@link #cfl}.
	 */
	protected void getMoreData() {
		// Clearing first leaves cfl as the only listener on _results for this load.
		_results.clearListeners();
		_results.addConnectionFinishedListener(cfl);
		_results.getMoreData();

	}

	public void setClickable(View view, boolean isClickable) {
		// The row's own flags are set to the inverse of isClickable. A row view that is itself
		// clickable consumes the tap, so a row meant to be clickable is left non-clickable, and
		// the ListView's item click listener receives the tap.
		Utilities.setBackgroundDrawable(view, getContext().getResources().getDrawable(isClickable ? R.drawable.list_item_selector : R.drawable.listview_unselected_item_background));
		view.setClickable(!isClickable);
		view.setFocusable(!isClickable);
		view.setFocusableInTouchMode(!isClickable);
		view.setEnabled(!isClickable);
	}


	@Override
	public void clearResults() {
		if (_results != null) {
			_results.destroyInstance();
		}

	}

	public Serializable getSelectedItem() {
		return _selectedItem;
	}


	public int getClickedPosition() {
		return clickedItemPosition;
	}

	@Override
	public int getViewTypeCount() {
		return NUM_OF_VIEW_TYPES;
	}

	protected boolean isClickable(int position) {

		return false;
	}

	protected int getViewToBorderId() {
		return R.id.list_view;
	}


	protected ViewHolder getViewHolder(View row) {
		return (ViewHolder) row.getTag();
	}


	protected abstract ViewHolder createViewHolder(View row, int viewType);

	protected abstract int getEmptyItemLayout();


	protected void performAdditionalChores() {

	}

	/**
	 * returns the maximum number of items the 'ListResults' object is asked for in a search
	 */
	protected int getMaxNumberOfItems() {
		// Passed to prepareNewSearch and used as the footer threshold: only a held list longer
		// than this shows the footer.
		return 49;
	}

	/**
	 * the method to be invoked when an item in the list is clicked
	 *
	 */
	public abstract void onItemClicked();


	protected boolean itemIsClickable(int _selectedItemPosition) {


		return false;
	}

	/**
	 * Row count for getCount. Subclasses may return more than the result size to produce
	 * ROW_WITHOUT_DATA rows.
	 */
	protected int getActualNumOfItemsInList() {
		return _results._resultsList.size();
	}

	/**
	 * Runs on the UI thread. It first rebuilds the footer from _moreResultsButtonDisplayed, then
	 * sets the adapter and click listener only on the first call, then refreshes. On the first
	 * call the footer is attached before setAdapter, which older Android versions require for
	 * footers.
	 */
	private void connectAdapter() {
		((Activity) getContext()).runOnUiThread(new Runnable() {

			@Override
			public void run() {

				removeAddMoreResultsItem();

				addMoreResultsItemIfNecessary();
				if (_lv.getAdapter() == null) {
					_lv.setAdapter(MeuhedetListAdapter.this);
					_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						// _itemClicked blocks further row taps until setItemClicked(false) is
						// called, so one tap opens one item. The position is stored before
						// onNonAddMoreResultsFooterClick runs.
						public synchronized void onItemClick(AdapterView<?> parent, View view,
						                                     int position, long id) {
							clickedItemPosition = position;
							if (!_itemClicked && !view.equals(_footerView)) {
								setItemClicked(true);

								_selectedItemPosition = position;

								onNonAddMoreResultsFooterClick(parent, view);
							} else {
								if (view.equals(_footerView)) {
									setItemClicked(false);
									// The footer consumes taps until it is replaced, so a second
									// tap starts no second load.
									_footerView.setClickable(true);
									getMoreData();
								}
							}
						}
					});

				}

				notifyDataSetChanged();


			}
		});

	}

	protected void startNextActivity(Context ctx, Class<?> nextActivity) {
		Intent intent = createNextActivityIntent(ctx, nextActivity);

		ctx.startActivity(intent);

	}

	private Intent createNextActivityIntent(Context ctx, Class<?> nextActivity) {
		Intent intent = new Intent(ctx, nextActivity);

		Bundle extras = new Bundle();

		// The next activity receives the selected record under SELECTED_ITEM.
		extras.putSerializable(SELECTED_ITEM, _selectedItem);
		intent.putExtras(extras);
		return intent;
	}

	protected void startNextSwipeableActivity(Context ctx, Class<?> nextActivity) {
		// Instead of the record, this passes the selected position and the ListResults instance id
		// to Screen.startSwipeableActivity, so the context must be a Screen.
		Intent intent = new Intent(ctx, nextActivity);

		((Screen) ctx).startSwipeableActivity(intent, _selectedItemPosition, _listResultsInstanceId);
	}


	protected int getFooterViewResource() {
		return R.layout.add_more_results_item;
	}


	@Override
	public void setItemClicked(boolean b) {
		_itemClicked = b;

	}


	@Override
	public boolean areAllItemsEnabled() {
		// false makes the ListView ask isEnabled for each position instead of treating every row
		// as enabled.
		return false;
	}


	protected int setInitialNumOfItems() {
		return 0;
	}


}
