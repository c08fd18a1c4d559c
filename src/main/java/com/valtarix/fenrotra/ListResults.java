/*
 * Keeps a static registry of search-result lists, each under an integer id and also grouped by a
 * screen name taken from Screen._currentLevel1, so screens can pass a list around by id and drop
 * all lists of one screen at once. A list is either built directly from given rows, which marks it
 * complete, or set up with prepareNewSearch and then filled by startSearch, whose connector
 * callback appends the first chunk and reports to the first-fetch listener. getMoreData asks the
 * same connector for the next chunk and notifies the registered connection listeners instead.
 * filterData narrows the visible rows while keeping the unfiltered list aside until clearFilter or
 * getMoreData puts it back.
 */
package com.valtarix.fenrotra;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import com.valtarix.fenrotra.connectivity.ConnectionListener;
import com.valtarix.fenrotra.connectivity.MeuhedetServletConnector;
import com.valtarix.fenrotra.connectivity.SerializableSearchServletConnector;
import com.valtarix.fenrotra.connectivity.ServletConnector;
import com.valtarix.fenrotra.connectivity.SessionBasedServletConnector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class ListResults {

	private static final String TAG = "ListResults";
	/**
	 * Ids are handed out in sequence from this counter; it also doubles as the instance count and
	 * the emptiness check, and only clearInstances or initialise move it back down.
	 */
	private static int _nextInstanceId = 0;

	private static SparseArray<ListResults> _instances = new SparseArray<ListResults>();
	/**
	 * Lets destroyInstancesByActivityName find every list created under one screen name.
	 */
	private static HashMap <String, HashSet<ListResults>> _instancesByActivity = new HashMap<String, HashSet<ListResults>>();; 

	private HashSet<ConnectionFinishedListener> _connectionFinishedListeners;
	private HashSet<CurrentItemChangedListener> _itemChangedListeners;
	private ConnectionFinishedListener _firstDataFetchListener;

	private int _instanceId;

	@Deprecated
	private Serializable[] _resultsArr;
	
	/**
	 * The rows currently shown; filterData replaces it with a filtered copy.
	 */
	public ArrayList<Serializable> _resultsList;
	/**
	 * Holds the unfiltered rows from the first filterData call so clearFilter can restore them.
	 */
	private ArrayList<Serializable> _resultsListBackup;

	private SessionBasedServletConnector _sbsc;
	/**
	 * Length of the latest chunk as received, counting a duplicated first row that was skipped.
	 */
	private int _lastChunkSize;
	public int _size;
	private boolean _isLastChunk = false;
	private int _selectedItemPosition;
	private String _associatedActivityName;
	/**
	 * A chunk whose length is no more than this limit is taken to be the last one.
	 */
	private int _maxNumberOfResults;

	public static void initialise () {
		_instances = new SparseArray<ListResults>();
		_instancesByActivity = new HashMap<String, HashSet<ListResults>>();; 
		_nextInstanceId = 0;
	}

	/**
	 * Destroying single instances leaves the counter alone, so this stays false until the counter
	 * is rewound to 0.
	 */
	public static boolean isEmpty () {
		return (_nextInstanceId == 0);
	}

	private ListResults() {
		clearListeners();
	}

	public static ListResults createNewInstance () {
		return createNewInstance(Screen._currentLevel1);
	}

	/**
	 * The new list is stored under the current counter value before the counter is incremented, so
	 * the first list gets id 0 and the next gets 1.
	 */
	private static ListResults createNewInstance (String associatedActivityName) {
		ListResults newInstance = new ListResults();
		_instances.put(_nextInstanceId, newInstance);
		newInstance.setInstanceId(_nextInstanceId);
		Log.d(TAG, "Created instance = "+_nextInstanceId);
		newInstance.addSelfToListForActivity(associatedActivityName);
		_nextInstanceId++;
		newInstance._associatedActivityName = Screen._currentLevel1;
		return newInstance;
	}

	public static ListResults createNewInstance (Serializable result) {
		return createNewInstance(Screen._currentLevel1, result);
	}

	/**
	 * A single given row makes a complete list, so _isLastChunk is set and no paging is expected.
	 */
	public static ListResults createNewInstance (String associatedActivityName, Serializable result) {
		ListResults newInstance = createNewInstance(associatedActivityName);
		newInstance._resultsList = new ArrayList<Serializable>();
		newInstance._resultsList.add(result);
		newInstance._size=1;
		newInstance._isLastChunk = true;
		return newInstance;
	}

	public static ListResults createNewInstance (ArrayList<Serializable> results) {
		return createNewInstance(Screen._currentLevel1, results);
	}

	public static ListResults createNewInstance (String associatedActivityName, ArrayList<Serializable> results) {
		ListResults newInstance = createNewInstance(associatedActivityName);
		newInstance._resultsList = new ArrayList<Serializable>();
		newInstance._resultsList.addAll(results);
		newInstance._size = results.size();
		newInstance._isLastChunk = true;
		return newInstance;
	}

	/**
	 * The array is copied into a new ArrayList before the rows are added.
	 */
	public static ListResults createNewInstance (String associatedActivityName, Serializable []results){
		return createNewInstance(associatedActivityName, new ArrayList<Serializable>(Arrays.asList(results)));
	}

	public static ListResults getInstance (int instanceId) {
		Log.d(TAG, "Get instance = "+instanceId);
		return _instances.get(instanceId);
	}

	public static void clearAll () {
		clearInstances(0);
		initialise();
	}

	/**
	 * Destroys ids from firstInstanceId up to the counter and rewinds the counter so those ids are
	 * reused; with the counter at 5 and firstInstanceId 3, ids 3 and 4 are destroyed and the next
	 * list gets id 3.
	 */
	public static void clearInstances(int firstInstanceId) {
		for (int instance=firstInstanceId; instance < _nextInstanceId; instance++) {
			destroyInstance (instance);
		}
		_nextInstanceId = firstInstanceId;
		Log.d(TAG, "Clear all instances from "+firstInstanceId);
	}

	/**
	 * An unknown id gives null from the SparseArray, and the caught NullPointerException makes the
	 * call a no-op.
	 */
	public static void destroyInstance (int instanceId) {
		Log.d(TAG, "Destroy instance = "+instanceId);
		try {
			_instances.get(instanceId).destroyInstance();
		}
		catch (NullPointerException e) {}
	}

	/**
	 * An unknown name makes addAll receive null; the caught NullPointerException then leaves
	 * everything unchanged.
	 */
	public static void destroyInstancesByActivityName (String activityName) {
		try {
			ArrayList<ListResults> lrs = new ArrayList<ListResults>();
			lrs.addAll(_instancesByActivity.get(activityName));
			for (ListResults instance : lrs) {
				instance.destroyInstance();
			}
			_instancesByActivity.remove(activityName);
		}
		catch (NullPointerException e) {}
	}

	public static int getNumberOfInstances() {
		return _nextInstanceId;
	}

	public void addSelfToListForActivity (String associatedActivityName) {
		HashSet<ListResults> instancesForActivityName = _instancesByActivity.get(associatedActivityName);
		if (instancesForActivityName == null) {
			instancesForActivityName = new HashSet<ListResults>();
			_instancesByActivity.put(associatedActivityName, instancesForActivityName);
		}
		instancesForActivityName.add(this);
	}

	/**
	 * Dropping listeners, rows and connector keeps a stale reference from holding data before the
	 * id is removed from the registry.
	 */
	public void destroyInstance () {
		try {
			clearInstance ();
			Log.d(TAG, "_instances.remove = "+_instanceId);
			_instances.remove(_instanceId);
		}
		catch (NullPointerException e) {}
	}

	private void clearInstance () {
		_connectionFinishedListeners = new HashSet<ConnectionFinishedListener>();
		_itemChangedListeners = new HashSet<CurrentItemChangedListener>();
		_firstDataFetchListener = null;
		_resultsArr = null;
		_resultsList = null;
		_sbsc = null;
		_associatedActivityName = null;
	}

	public void setInstanceId (int instanceId) {
		_instanceId = instanceId;
	}

	public int getInstanceId () {
		return _instanceId;
	}

	public ListResults prepareNewSearch (Activity context, SessionBasedServletConnector sessionBasedServletConnector, ConnectionFinishedListener firstDataFetchListener) {
		// The chunk limit is taken from the connector's inpMaxResultsLength.
		prepareNewSearch(context, sessionBasedServletConnector, firstDataFetchListener, sessionBasedServletConnector.inpMaxResultsLength);
		return this;
	}

	/**
	 * Clears listeners so those of a previous search are not notified, and empties the rows. Must
	 * run before startSearch, which does nothing while _sbsc is null.
	 */
	public ListResults prepareNewSearch (Activity context, SessionBasedServletConnector sessionBasedServletConnector, ConnectionFinishedListener firstDataFetchListener, int maxNumberofResults) {
		clearListeners();
		_resultsArr = new Serializable[0];
		_resultsList = new ArrayList<Serializable>();
		_size = 0;
		_sbsc = sessionBasedServletConnector;
		_firstDataFetchListener = firstDataFetchListener;
		_maxNumberOfResults = maxNumberofResults;
		return this;
	}

	/**
	 * The rows arrive later through the listener's callback after connect; only the first-fetch
	 * listener hears about this first chunk.
	 */
	public void startSearch (final Activity context) {
		if (_sbsc != null) {
			// Internal listener to cache data
			_sbsc.addListener(new ConnectionListener() {

				@Override
				public void connectionFinished(ServletConnector connector,	boolean success, Object data) {
					// The error path, when checkStatusAndShowError returns true, also ends paging
					// and reports error with zero results.
					if (!((MeuhedetServletConnector)connector).checkStatusAndShowError()) {
						if (data == null) {
							_isLastChunk = true;
							if (_firstDataFetchListener != null) {
								_firstDataFetchListener.connectionFinished(ListResults.this, false, false, 0, true);
							}
						}
						else {
							// Copies the timestamp held by StaticDataManager into the connector.
							connector.inpTimestamp = StaticDataManager.getInstance()._receivedTimestamp;
							addDataRows((Serializable[]) data, false);
							// With a limit of 20, a chunk of 20 rows ends paging while 21 rows
							// means more remain.
							_isLastChunk = ((Serializable[])data).length <= _maxNumberOfResults;
							if (_firstDataFetchListener != null) {
								_firstDataFetchListener.connectionFinished(ListResults.this, false, true, ((Serializable[])data).length, _isLastChunk);
							}
						}
					}
					else {
						_isLastChunk = true;
						if (_firstDataFetchListener != null) {
							_firstDataFetchListener.connectionFinished(ListResults.this, true, false, 0, true);
						}
					}
				}
			}).connect();
		}
	}

	/**
	 * Listeners added here are notified only by getMoreData, not by startSearch.
	 */
	public ListResults addConnectionFinishedListener(ConnectionFinishedListener listener) {
		_connectionFinishedListeners.add(listener);
		return this;
	}

	public void removeConnectionFinishedListener(ConnectionFinishedListener listener) {
		_connectionFinishedListeners.remove(listener);
	}

	public ListResults addCurrentItemChangedListener(CurrentItemChangedListener listener) {
		_itemChangedListeners.add(listener);
		return this;
	}

	public void notifyCurrentItemChangedListeners (int newPosition) {
		for (CurrentItemChangedListener listener : _itemChangedListeners) {
			listener.currentItemChanged(this, newPosition);
		}
	}

	public void removeCurrentItemChangedListener (CurrentItemChangedListener listener) {
		_itemChangedListeners.remove(listener);
	}

	public ListResults clearListeners() {
		_connectionFinishedListeners = new HashSet<ConnectionFinishedListener>();
		_itemChangedListeners = new HashSet<CurrentItemChangedListener>();
		return this;
	}

	/**
	 * Reads values stored under the keys "0", "1" and so on up to the bundle size minus one, and
	 * appends them, so _resultsList must already exist.
	 */
	public void fillDataArray(Bundle extras) {
		int size = extras.size();
		_resultsArr = new Serializable[size];
		for(int i=0; i<size; i++){
			_resultsArr[i] = extras.getSerializable(Integer.toString(i));
		}
		_resultsList.addAll(Arrays.asList(_resultsArr));
		_size = _resultsList.size();
	}

	/**
	 * Appends the chunk to both the array and the list; with a list of 10 and a chunk of 5 whose
	 * first row is skipped, the list grows to 14 and _lastChunkSize becomes 5.
	 */
	private void addDataRows(Serializable[] data, boolean skipFirstRow) {
		Serializable[] newArray = new Serializable[_resultsArr.length + data.length];
		System.arraycopy(_resultsArr, 0, newArray, 0, _resultsArr.length);
		int startPos = (skipFirstRow) ? 1 : 0;
		System.arraycopy(data, startPos, newArray, _resultsArr.length, data.length - startPos);
		_lastChunkSize = data.length;
		_resultsArr = newArray;
		_resultsList.addAll(Arrays.asList(Arrays.copyOfRange(data, startPos, data.length)));
		_size = _resultsList.size();
	}

	/**
	 * Restores the unfiltered rows first so the new chunk is appended to the full list; the
	 * connector must be a SerializableSearchServletConnector or the cast fails.
	 */
	public void getMoreData() {
		clearFilter();
		SerializableSearchServletConnector sssc = (SerializableSearchServletConnector)_sbsc;
		sssc.addListener(new ConnectionListener () {

			@Override
			public void connectionFinished(ServletConnector connector, boolean success, Object data) {
				if (!((MeuhedetServletConnector)connector).checkStatusAndShowError()) {
					if (data == null) {
						_isLastChunk = true;
						for (ConnectionFinishedListener listener : _connectionFinishedListeners) {
							listener.connectionFinished(ListResults.this, false, false, 0, true);
						}
					}
					else {
						// When the last row held equals the chunk's first row, the chunks overlap
						// and that row is skipped; this needs at least one row already in
						// _resultsList.
						addDataRows((Serializable[]) data, (_resultsList.get(_resultsList.size()-1).equals(((Serializable[])data)[0])));
						_isLastChunk = ((Serializable[])data).length <= _maxNumberOfResults;
						for (ConnectionFinishedListener listener : _connectionFinishedListeners) {
							listener.connectionFinished(ListResults.this, false, true, ((Serializable[])data).length, _isLastChunk);
						}
					}
				}
				else {
					_isLastChunk = true;
					for (ConnectionFinishedListener listener : _connectionFinishedListeners) {
						listener.connectionFinished(ListResults.this, true, false, 0, true);
					}
				}
			}
		});
		sssc.getNextResults();

	}

	/**
	 * Returns the latest chunk length, not the total number of rows.
	 */
	int getNumberOfResults() {
		return _lastChunkSize;
	}

	public boolean getIsLastChunk() {
		return _isLastChunk;
	}

	/**
	 * Resets only the array; _resultsList and _size keep their values.
	 */
	public void clearResults() {
		_resultsArr = new Serializable[0];
	}

	public void setSelectedItemPosition(int selectedItemPosition) {
		_selectedItemPosition = selectedItemPosition;
	}

	public int getSelectedItemPosition() {
		return _selectedItemPosition;
	}

	/**
	 * error is true when the status check failed, haveData is false when no rows came, and
	 * chunkSize is the raw chunk length.
	 */
	public static interface ConnectionFinishedListener {
		public void connectionFinished (ListResults listResults, boolean error, boolean haveData, int chunkSize, boolean isLastChunk);
	}

	public static interface CurrentItemChangedListener {
		public void currentItemChanged (ListResults listResults, int newPosition);
	}

	public static interface FilterInterface {
		boolean includeEntry (Serializable dataRow);
	}

	/**
	 * The backup is taken only on the first call, so later filters narrow the already filtered
	 * rows while the backup keeps the original list; _size is not updated.
	 */
	public void filterData (final FilterInterface filterer) {
		if (_resultsListBackup == null) {
			_resultsListBackup = _resultsList;
		}

		ArrayList<Serializable> dataToFilter = _resultsList;
		_resultsList = new ArrayList<Serializable>();
		for (Serializable object : dataToFilter) {
			if (filterer.includeEntry(object)) {
				_resultsList.add(object);
			}
		}
	}

	/**
	 * The backup is kept, so a later filterData still starts its backup from the original list.
	 */
	public void clearFilter() {
		if (_resultsListBackup != null) {
			_resultsList = _resultsListBackup;
		}
	}



}
