package com.valtarix.fenrotra.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.valtarix.fenrotra.ListResults;
import com.valtarix.fenrotra.ListScreenNew;
import com.valtarix.fenrotra.Screen;
import com.valtarix.fenrotra.connectivity.SerializableSearchServletConnector;
import com.valtarix.fenrotra.entities.ExpandableListViewEntry;
import com.valtarix.fenrotra.exceptions.SuperNotCalledException;
import com.valtarix.fenrotra.interfaces.IList;
import com.valtarix.fenrotra.interfaces.ListScreenAdapterInterface;
import com.valtarix.fenrotra.lib.R;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class MeuhedetExpandableListAdapter extends BaseExpandableListAdapter implements ListScreenAdapterInterface, IList
{
    /*! Members !*/

    /*! Standard Members !*/

    protected static final String TAG = "MeuhedetExpandableListA";

    protected final Context _ctx;
    protected MeuhedetExpandableListAdapter_SaveData saveData;
    boolean superCalled;
    protected final ListAdapterParams _params;
    public ListResults _results;
    private ExpandableListView _elv;
    protected final ArrayList<Serializable> _resultsList = new ArrayList<>(); //! resultsList - holds the data rows added through addDataRows

    private final LayoutInflater _li;
    private boolean _moreResultsButtonDisplayed = false;
    private View _footerView;
    private boolean noData = true;

    private int[] _childrenPerGroup;
    private int _groupCount;
    private Integer[] _lastChildIndicesArr;
    protected ViewTreeObserver.OnGlobalLayoutListener _globalLayoutListener = null;

    // last clicked item in the list
    private Serializable _selectedItem = null;

    // data retrieved flag
    private boolean _dataRetrieved = false;
    protected boolean _itemClicked = false;
    protected boolean _showProgressDialog = true;
    boolean _dataPrefetched;

    int _listResultsInstanceId;
    private boolean _isNeedToUpdateScreen = false;

    /*! Constructor !*/

    public MeuhedetExpandableListAdapter(final Activity context, final ListAdapterParams params)
    {
        _dataPrefetched = false;
        _params = params;
        this._li = context.getLayoutInflater();
        this._ctx = context;
    }

    /**
     * Constructor that uses data that was prefetched
     *
     * @param context Activity
     */
    public MeuhedetExpandableListAdapter(final Activity context)
    {
        this(context, null);
        _dataPrefetched = true;
    }

    /**
     * Constructor that uses data that was prefetched into the given ListResults instance
     *
     * @param context Activity
     */
    public MeuhedetExpandableListAdapter(final Activity context, int listResultsInstanceId)
    {
        this(context, null);
        _dataPrefetched = true;
        _listResultsInstanceId = listResultsInstanceId;
    }

    /*! Utility Methods !*/

    public Context getContext() { return _ctx; }

    // Data saved when the adapter is serialized
    protected static class MeuhedetExpandableListAdapter_SaveData implements Serializable
    {
        protected Serializable[] _resultsArr;
        protected boolean _isFirstChunk;
        private boolean _moreResultsButtonDisplayed;
        private boolean noData;
        private ListAdapterParams _params;
        private SerializableSearchServletConnector connector;
        private Integer[] _lastChildIndicesArr;
        private Serializable _selectedItem;
		private boolean _dataRetrieved;

        public void preSave(MeuhedetExpandableListAdapter ela) {}

        public void postRestore(MeuhedetExpandableListAdapter ela) {}
    }

    /**
     * Rebuilds the save object on every call. preSave must set superCalled to true on this adapter
     * before it returns, or a SuperNotCalledException is thrown and nothing is returned.
     */
    public Serializable prepareSerialization()
    {
        superCalled = false;

        saveData = getSaveData();

        saveData.preSave(this);

        if (!superCalled)
        {
            throw new SuperNotCalledException(this, "preSave");
        }

        return saveData;
    }

    /**
     * Hands the saved object back to postRestore. The superCalled rule from prepareSerialization
     * applies here too, and the check runs only after the restore time has been logged.
     */
    public void processDeserialization(Serializable saveData, View lv)
    {
        superCalled = false;

        long start = System.currentTimeMillis();

        ((MeuhedetExpandableListAdapter_SaveData)saveData).postRestore(this);

        Log.d(TAG, "Time to deserialize = " + (System.currentTimeMillis() - start) + " milliseconds");

        if (!superCalled)
        {
            throw new SuperNotCalledException(this, "postRestore");
        }
    }

    /*! Overrides !*/

    /*** ListAdapter methods ***/

    @Override
    public boolean displayData(final Serializable[] data, View lv, boolean showProgressDialog)
    {
        // The global layout listener runs once. It removes itself and then calls
        // notifyDataSetChanged. The listener is kept in _globalLayoutListener so that a later
        // server update can register it again.
        this._elv = (ExpandableListView)lv;

        _globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                Screen.getContext().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        _elv.getViewTreeObserver().removeGlobalOnLayoutListener(_globalLayoutListener);

                        notifyDataSetChanged();
                    }
                });
            }
        };

        this._elv.getViewTreeObserver().addOnGlobalLayoutListener(_globalLayoutListener);

        this._showProgressDialog = showProgressDialog;

        _footerView = _li.inflate(getFooterViewResource(), null);

        setItemClicked(false);

        // When data was not prefetched, a new shared ListResults instance is created and its id is
        // stored so the same instance can be fetched later. When data was prefetched, the finished
        // listener is called right away with the cached results. The whole current list size is
        // passed as the chunk size, so a non-empty cache is grouped and shown at once.
        if (!this._dataPrefetched)
        {
            _results = ListResults.createNewInstance();
            _listResultsInstanceId = _results.getInstanceId();

            _results.prepareNewSearch((Activity) getContext(), getConnector(), getConnectionFinishedListener(),
                                      getMaxNumberOfItems()).startSearch((Activity) getContext());
        }
        else
        {
            _results = ListResults.getInstance(_listResultsInstanceId);
            _listResultsInstanceId = _results.getInstanceId();

            getConnectionFinishedListener()
                        .connectionFinished(_results, false, true, _results._resultsList.size(), _results.getIsLastChunk());
        }

        // Returns false unless a finished listener has already seen a non-empty chunk. For a
        // search that has only been started, this is usually false.
        return _dataRetrieved;
    }

    @Override
    public boolean displayData(View lv, boolean showProgressDialog)
    {
        this._itemClicked = false;
        this._elv = (ExpandableListView) lv;
        this._showProgressDialog = showProgressDialog;
        connectAdapter();
        return _dataRetrieved;
    }

    private void connectAdapter()
    {
        ((Activity) getContext()).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The adapter and the click listener are attached only once. Every later call only
                // re-expands the groups and refreshes the views.
                if (_elv.getAdapter() == null)
                {
                    _elv.setAdapter(MeuhedetExpandableListAdapter.this);

                    _elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                        @Override
                        public synchronized boolean onChildClick(ExpandableListView parent, View view,
                                                                 int groupPosition, int childPosition, long id)
                        {
                            // The _itemClicked guard handles only the first tap until
                            // setItemClicked(false) is called. A tap on the footer resets the flag
                            // at once, so more results can be asked for again.
                            if (!_itemClicked)
                            {
                                _itemClicked = true;
                                // A footer row is recognised by the tag that getChildView stores
                                // under the footer layout id. Ordinary child rows never get that
                                // tag.
                                if (view.getTag(getFooterViewResource()) == null) {
                                    onNonAddMoreResultsFooterClick(parent, view, groupPosition, childPosition, id);
                                } else {
                                    // add more results cell was clicked
                                    _itemClicked = false;
                                    Log.d(TAG, "Footerview Clicked " + _footerView);
                                    _results.getMoreData();
                                }
                            }
                            return true;
                        }
                    });
                }

                // Every group is expanded on each call, so groups added by a later chunk also
                // appear expanded.
                for (int i=0; i<getGroupCount(); i++)
                {
                    _elv.expandGroup(i);
                }

                if (_isNeedToUpdateScreen)
                {
                    ((ListScreenNew)getContext()).updateViewsWhenUpdateAdapter(true);
                    _isNeedToUpdateScreen = false;
                }

                notifyDataSetChanged();
            }
        });
    }

    /**
     *  Check for updated data on the server
     *
     * @param servletConnector Not used; the adapter's own connector is used for the search
     * @param activity The Activity where this adapter is displayed
     */
    public void updateListAdapterIfNecessaryFromServer(SerializableSearchServletConnector servletConnector, Activity activity)
    {
        // This flag makes the next connectionFinished call update the screen views. Each path that
        // handles it clears it afterwards.
        _isNeedToUpdateScreen = true;

        ListResults lr = ListResults.getInstance(_listResultsInstanceId);

        lr.prepareNewSearch((Activity)getContext(), getConnector(), getConnectionFinishedListener()).startSearch((Activity)getContext());
    }

    /**
     *  Set the value that determines if the more results button should be used and displayed on the list
     *
     * @param sizeOfChunk The size of the recent chunk (from the server)
     */
    private void checkMoreResultsItemNecessary(int sizeOfChunk)
    {
        // The more-results row is shown only when the count is strictly greater than
        // getMaxNumberOfItems. For example, with a maximum of 20, a count of 20 hides the row and
        // a count of 21 shows it. The finished listener passes the full results size, while
        // addDataRows passes only the new chunk length.
        this._moreResultsButtonDisplayed =  sizeOfChunk > getMaxNumberOfItems();
    }

    /**
     *  Get the ConnectionFinishedListener that tells the list adapter when more data/chunks have come in from the server
     *
     * @return The ConnectionFinishedListener for this adapter
     */
    protected ListResults.ConnectionFinishedListener getConnectionFinishedListener()
    {
        return new ListResults.ConnectionFinishedListener()
        {
            @Override
            public void connectionFinished(ListResults listResults, boolean error, boolean haveData, int chunkSize, boolean isLastChunk)
            {
                // A failed request is only logged. The groups and the flags stay as they were.
                if (error)
                {
                    Log.d(getClass().getName(), "connectionFinished() : operation failed");
                }
                else
                {
                    // Runs of consecutive entries that are equal by equalsItemsInList form one
                    // group. _lastChildIndicesArr holds the index of each group's last entry. For
                    // example, entries A,A,B,C,C give the values [1,2,4] and a group count of 3.
                    // This step reads _results._resultsList.get(0), so it assumes _size is at
                    // least 1.
                    if (chunkSize > 0)
                    {
                        ArrayList<Integer> lastChildIndicesList = new ArrayList<Integer>();

                        _dataRetrieved = true;

                        checkMoreResultsItemNecessary(_results._resultsList.size());

                        if (_results._size == 1)
                        {
                            lastChildIndicesList.add(0);
                            _groupCount = 1;
                        }
                        else
                        {
                            _groupCount = 1;

                            ExpandableListViewEntry entry = (ExpandableListViewEntry)_results._resultsList.get(0);

                            for (int i=1; i<_results._size; i++)
                            {
                                if (!entry.equalsItemsInList((ExpandableListViewEntry)_results._resultsList.get(i)))
                                {
                                    lastChildIndicesList.add(i-1);
                                    entry = (ExpandableListViewEntry)_results._resultsList.get(i);
                                    _groupCount ++;
                                }
                            }
                            lastChildIndicesList.add(_results._size-1);
                        }

                        _lastChildIndicesArr = new Integer[lastChildIndicesList.size()];
                        lastChildIndicesList.toArray(_lastChildIndicesArr);

                        // Must run after _groupCount and _lastChildIndicesArr have been rebuilt,
                        // because both are read here.
                        calculateChildrenPerGroup();

                        if (_isNeedToUpdateScreen)
                        {
                            ((Activity)getContext()).runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    ((ListScreenNew)getContext()).updateViewsWhenUpdateAdapter(true);

                                    // The one-shot layout listener is registered again so that the
                                    // next layout after the update also refreshes the list.
                                    _elv.getViewTreeObserver().addOnGlobalLayoutListener(_globalLayoutListener);

                                    _isNeedToUpdateScreen = false;
                                }
                            });
                        }

                        // An empty chunk never reaches this point, so the old groups stay in
                        // place. In that case only the screen is told that nothing changed.
                        connectAdapter();
                    }
                    else
                    {
                        if (_isNeedToUpdateScreen)
                        {
                            ((Activity)getContext()).runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    ((ListScreenNew)getContext()).updateViewsWhenUpdateAdapter(false);
                                    _isNeedToUpdateScreen = false;
                                }
                            });
                        }
                    }
                }
            }
        };
    }

    protected void removeAddMoreResultsItem()
    {
        // Runs only when an adapter is attached. _footerView is cleared afterwards, so a second
        // call does nothing.
        if ((_footerView != null) && (_elv.getAdapter() != null))
        {
            _elv.removeFooterView(_footerView);
            _footerView = null;
        }
    }

    /**
     *  Called when the view 'selectedRecord' was clicked on
     *
     * @param parent The Adapter view
     * @param selectedRecord View was clicked on
     * @param groupPosition The group of the item in the list displayed
     * @param childPosition The row of the item that was pressed
     * @param id The view id
     */
    protected void onNonAddMoreResultsFooterClick(AdapterView<?> parent, View selectedRecord, int groupPosition, int childPosition, long id)
    {
        // Any item on the list except for add more results item was clicked
        this._selectedItem = (Serializable)getChild(groupPosition, childPosition);
        onItemClicked();
    }

    public void clearResults ()
    {
        if (_results != null)
        {
            // This destroys the shared ListResults instance. Any other holder of the same instance
            // id loses it as well.
            _results.destroyInstance();
        }
    }

    public Serializable getSelectedItem() { return _selectedItem; }
    protected boolean getSkipFirstRowOfMoreEntries() { return false; }

    /**
     *  Get the list item for a given group and child
     *
     * @param groupPosition The group of the item in the list displayed
     * @param childPosition The row of the item that was pressed
     *
     * @return The data object for the given child
     */
    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        // Returns null when the position falls outside the results list, such as the extra footer
        // row in the last group.
        Object o = null;
        int position = getIndexInData(groupPosition, childPosition);

        Log.d(TAG, "getChild -  group = " + groupPosition + "   child = " + childPosition + "    position = " + position);

        try
        {
            o = _results._resultsList.get(position);
        }
        catch (IndexOutOfBoundsException e)
        {
            Log.d(getClass().getName(), "getIndexInData() : ArrayIndexOutOfBoundsException occurred when attempting to access element at groupPosition = "+groupPosition+" and childPosition = "+childPosition);
        }

        return o;
    }

    /**
     *  Get the index in the data for a given group and child
     *
     * @param groupPosition The group of the item in the list displayed
     * @param childPosition The row of the item that was pressed
     *
     * @return The index in the data for a given child
     */
    private int getIndexInData(int groupPosition, int childPosition)
    {
        // The first child of group g sits one past the last index of group g-1. For example, with
        // last indices [1,2,4], group 2 child 1 maps to 2+1+1=4.
        int indexOfFirstChildInGroup;

        if (groupPosition == 0)
        {
            indexOfFirstChildInGroup = 0;
        }
        else
        {
            indexOfFirstChildInGroup = _lastChildIndicesArr[groupPosition-1] + 1;
        }

        return indexOfFirstChildInGroup + childPosition;
    }

    /**
     *  Get the ID of an item at a given group and child
     *
     * @param groupPosition The group of the item in the list displayed
     * @param childPosition The row of the item that was pressed
     *
     * @return The id of a given child item
     */
    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // Ids are not used. hasStableIds returns false, so a constant value is enough.
        return 0;
    }

    /**
     *  Get the View for a particular child
     *
     * @param groupPosition The group of the item in the list displayed
     * @param childPosition The row of the item that was pressed
     * @param isLastChild Value indication if the child is last
     * @param convertView The view that is used to display the child view cell
     * @param parent The group viewgroup object
     *
     * @return The View of a given child item
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        Log.d(TAG, "getChildView. group = " + groupPosition + "   child = " + childPosition);

        // Type 1 is the more-results row. Its view is inflated once and tagged under the footer
        // layout id. The click listener uses that tag, and _footerView keeps a reference to the
        // view.
        if (getChildType(groupPosition, childPosition) == 0)
        {
            ChildViewHolder cvh;

            if (convertView == null)
            {
                convertView = this._li.inflate(getChildLayout(), null);
                cvh = createChildViewHolder(this._ctx, convertView, 0);
                Log.d(TAG, "getChildView. group = " + groupPosition + "   child = " + childPosition + "   new convertView = " + convertView + "  set tag to: " + cvh);
                convertView.setTag(cvh);
            }
            else
            {
                cvh = (ChildViewHolder)convertView.getTag();
                Log.d(TAG, "getChildView. group = " + groupPosition + "   child = " + childPosition + "   old convertView = " + convertView + "   fetched tag: " + cvh);
            }

            setChildRecordData(this._ctx, groupPosition, childPosition, isLastChild, cvh);
        }
        else
        {
            if (convertView == null)
            {
                int key = getFooterViewResource();
                convertView = this._li.inflate(key, null);
                convertView.setTag(key, "");
                _footerView = convertView;
            }
        }

        return convertView;
    }

    private void calculateChildrenPerGroup()
    {
        Integer groupIndex;

        Log.d(TAG, "calculateChildrenPerGroup. GroupCount = "+_groupCount);

        // Each group's size is the gap between consecutive last indices. For [1,2,4], that gives
        // [2,1,2]. When the more-results row is shown, the last group gets one extra child for it,
        // giving [2,1,3].
        _childrenPerGroup = new int[_groupCount];

        for (groupIndex = 0; groupIndex < _groupCount; groupIndex++)
        {
            if(groupIndex == 0)
            {
                _childrenPerGroup[groupIndex] = _lastChildIndicesArr[0] + 1;
            }
            else if((groupIndex > 0) && (groupIndex <= _lastChildIndicesArr.length))
            {
                _childrenPerGroup[groupIndex] = _lastChildIndicesArr[groupIndex] - _lastChildIndicesArr[groupIndex-1];
            }
            else
            {
                _childrenPerGroup[groupIndex] = 0;
            }

            if (((_moreResultsButtonDisplayed) && ((groupIndex+1) == _groupCount)))
            {
                _childrenPerGroup[groupIndex] ++;
            }
        }
    }

    /**
     *  Get the number of children at a given group
     *
     * @param groupPosition The group of the item in the list displayed
     *
     * @return The number of children at the given row
     */
    @Override
    public int getChildrenCount(int groupPosition)
    {
        // The group position must be below _groupCount. _childrenPerGroup is only filled once
        // calculateChildrenPerGroup has run.
        return _childrenPerGroup[groupPosition];
    }

    /**
     *  Get the data object at the given group (row)
     *
     * @param groupPosition The group of the item in the list displayed
     *
     * @return The data object at the given group
     */
    @Override
    public Object getGroup(int groupPosition)
    {
        Object o = null;

        try
        {
            // The group's data object is the last entry of that group. Any entry in the run would
            // be equal by equalsItemsInList.
            o = _results._resultsList.get(_lastChildIndicesArr[groupPosition]);
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            Log.d(getClass().getName(), "getGroup() : The given groupPosition provided exceeds the number of Groups in the list");
        }

        return o;
    }

    /**
     *  Get the number of groups (rows) in the list
     *
     * @return The number of groups in the list
     */
    @Override
    public int getGroupCount()
    {
        return _groupCount;
    }

    /**
     *  Get the ID of the item at a given group
     *
     * @param groupPosition The group of the item in the list displayed
     *
     * @return The id of the given group
     */
    @Override
    public long getGroupId(int groupPosition)
    {
        return 0;
    }

    /**
     *  Get the View for a group
     *
     * @param groupPosition The group of the item in the list displayed
     * @param isExpanded Whether or not the group is expanded or closed
     * @param convertView The view that is used to display the group
     * @param parent The group viewgroup object
     *
     * @return The view for the given group
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        Log.d(TAG, "getGroupView - groupPosition=" + groupPosition + "   isExpanded=" + isExpanded);

        GroupViewHolder gvh;
        // Type 0 means the group's first child maps into the results data. In any other case the
        // view is returned without being set up.
        int viewType = getItemType(groupPosition, 0);

        if (viewType == 0)
        {
            if (convertView == null)
            {
                convertView = this._li.inflate(getGroupLayout(), null);
                gvh = createGroupViewHolder(this._ctx, convertView, viewType);
                convertView.setTag(gvh);
            }
            else
            {
                gvh = (GroupViewHolder) convertView.getTag();
            }

            setGroupRecordData(this._ctx, groupPosition, gvh);
        }

        return convertView;
    }

    /**
     *  Get the type of the current item
     *
     * @param groupPosition The group of the item in the list displayed
     * @param childPosition The row of the item that was pressed
     *
     * @return 0 for an item within the data, 1 otherwise
     */
    private int getItemType(int groupPosition, int childPosition)
    {
        int position = getIndexInData(groupPosition, childPosition);

        // Any position at or past _results._size is treated as the footer row, which is type 1.
        return (position < _results._size) ? 0 : 1;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    void addDataRows(final Serializable[] data, boolean skipFirstRow)
    {
        ArrayList<Integer> lastChildIndicesList = new ArrayList<Integer>();
        // noData starts as true and is cleared only here, so isEmpty stays true until rows are
        // added through this method.
        noData = false;
        int i, skip = 0;
        int prevNumOfItems = _resultsList.size();

        if (skipFirstRow) skip = 1;

        // New rows are appended after the existing ones, minus any skipped first row. For example,
        // with 10 existing rows, skipFirstRow set and 5 incoming rows, the rows are stored at
        // positions 10 to 13.
        for (i=skip; i<data.length; i++)
        {
            int position = prevNumOfItems + i - skip;

            _resultsList.add(position, data[i]);
        }

        // The grouping below reads _results, not _resultsList, so it has the same rules and
        // example as in connectionFinished.
        if (_results._size == 1)
        {
            lastChildIndicesList.add(0);
            _groupCount = 1;
        }
        else
        {
            _groupCount = 1;

            ExpandableListViewEntry entry = (ExpandableListViewEntry)_results._resultsList.get(0);

            for (i=1; i<_results._size; i++)
            {
                if (!entry.equalsItemsInList((ExpandableListViewEntry)_results._resultsList.get(i)))
                {
                    lastChildIndicesList.add(i-1);
                    entry = (ExpandableListViewEntry)_results._resultsList.get(i);
                    _groupCount ++;
                }
            }
            lastChildIndicesList.add(_results._size-1);
        }

        _lastChildIndicesArr = new Integer[lastChildIndicesList.size()];
        lastChildIndicesList.toArray(_lastChildIndicesArr);

        checkMoreResultsItemNecessary(data.length);

        calculateChildrenPerGroup();

        connectAdapter();
    }

    @Override
    public boolean isEmpty()
    {
        return noData;
    }

    protected int getFooterViewResource() { return R.layout.add_more_results_item_with_divider; }

    /*** IList ***/

    @Override
    public void setItemClicked(boolean itemClicked)
    {
        this._itemClicked = itemClicked;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition)
    {
        int childViewType;

        // Only the very last child of the last group can be the footer. That position exists only
        // because calculateChildrenPerGroup added one to the last group.
        boolean isLastChild = (((groupPosition+1) == _groupCount) && (childPosition+1 == _childrenPerGroup[groupPosition]));

        if (((_moreResultsButtonDisplayed) && isLastChild))
        {
            childViewType = 1;
        }
        else
        {
            childViewType = 0;
        }

        return childViewType;
    }

    public abstract void onItemClicked();

    @Override
    public int getChildTypeCount()
    {
        // There are two child types: 0 for data rows and 1 for the more-results row. This must
        // match the values that getChildType returns.
        return 2;
    }

    /*! Abstract Methods !*/

    protected abstract SerializableSearchServletConnector getConnector();
    protected abstract int getMaxNumberOfItems();
    protected abstract int getGroupLayout();
    protected abstract int getChildLayout();
    protected abstract MeuhedetExpandableListAdapter_SaveData getSaveData();
    protected abstract ChildViewHolder createChildViewHolder(Context _ctx, View _li, int viewType);
    protected abstract GroupViewHolder createGroupViewHolder(Context _ctx, View _li, int viewType);
    protected abstract void setChildRecordData(Context _ctx, int groupPosition, int childPosition, boolean isLastChild, ChildViewHolder cvh);
    protected abstract void setGroupRecordData(Context _ctx, int groupPosition, GroupViewHolder gvh);

    abstract static class ChildViewHolder { }
    abstract static class GroupViewHolder { }
}
