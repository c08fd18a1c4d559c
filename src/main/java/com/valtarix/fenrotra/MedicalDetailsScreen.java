/*
 * Shows a medical summary as one list grouped under sticky category headers, and reloads it from
 * the server when the user changes. onCreate and updateViewsWhenUpdateFromServer both read the
 * MedicalSummary from the intent's extras and call calculateParents on it. Each then attaches a
 * new MedSummaryExpandableListAdapter. The adapter flattens the summary's categories into one list
 * and asks the summary for the parent id at each position, using it as both the header id and the
 * view type. changeUser only sets a flag; refreshScreen then starts a
 * RecentMedicineServletConnector whose listener handles the reply.
 */
package com.valtarix.fenrotra;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtarix.fenrotra.connectivity.MedicalDetailsConnectionListener;
import com.valtarix.fenrotra.connectivity.RecentMedicineServletConnector;
import com.valtarix.fenrotra.entities.ListEntryInterface;
import com.valtarix.fenrotra.entities.MedicalSummary;
import com.valtarix.fenrotra.lib.R;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class MedicalDetailsScreen extends ContentScreen
{
	private static final String TAG = "MedicalDetailsScreen";

	public static final String SUMMARY_PARAMETER = "medicalSummary";

	private LayoutInflater _li;

	/**
	 * Starts as an empty summary and is replaced by the intent's summary in onCreate.
	 */
	private MedicalSummary _summary = new MedicalSummary();

	@Override
	protected MedicalDetailsScreen_SaveData getSaveData() {	return new MedicalDetailsScreen_SaveData();	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		super.setSecondaryTitleText(R.string.medical_summary_title);
		super.setSecondaryTitleIcon(R.drawable.summary_icon);
		super.setUserDetails();
		super.replaceScrollViewWithContentWithBorder(R.layout.medical_summary); 

		// The launching intent must carry a MedicalSummary under SUMMARY_PARAMETER.
		// calculateParents must run before the adapter is built, because the adapter asks for
		// parent ids and titles at each position.
		_summary = (MedicalSummary)getIntent().getExtras().getSerializable(SUMMARY_PARAMETER);
		_summary.calculateParents();
		StickyListHeadersListView summaryListView = (StickyListHeadersListView)findViewById(R.id.medical_details_list);
		MedSummaryExpandableListAdapter listAdapter = new MedSummaryExpandableListAdapter();
		summaryListView.setAdapter(listAdapter);

		// getHeaderView inflates its header rows through this inflater.
		_li = getLayoutInflater();
	}

	private void setClickable(View view, boolean isTouchable)
	{
		FenrotraApplication.setBackgroundDrawable(view, getContext().getResources().getDrawable(isTouchable ? R.drawable.list_item_selector : R.drawable.listview_unselected_item_background));
	}

	@Override
	protected boolean needsStaticData() { return true; }

	@Override
	public void changeUser(boolean isChangedUser)
	{
		// Only records whether the user changed; refreshScreen does the actual reload.
		_needToRefreshScreenAfterUpdate = isChangedUser;
	}

	@Override
	public void refreshScreen()
	{
		if (_needToRefreshScreenAfterUpdate)
		{
			// The flag is cleared before connecting, so repeated refreshScreen calls start at most
			// one request for each user change.
			_needToRefreshScreenAfterUpdate = false;

			RecentMedicineServletConnector rmsc = new RecentMedicineServletConnector();
			rmsc.addListener(new MedicalDetailsConnectionListener(getContext(), MedicalDetailsScreen.class, false));
			rmsc.connect();
		}
	}

    public void updateViewsWhenUpdateFromServer(final boolean isDataRetrieved)
    {
    	// The body changes views, so it is posted to the UI thread.
    	runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				RelativeLayout contentScreenRoot = (RelativeLayout)findViewById(R.id.content_screen_root);
				// Takes the screen-specific content view out of the root layout before the summary
				// is reloaded.
				contentScreenRoot.removeView(_specificScreenRoot);

		        // Re-reads the summary from the extras of the intent held by Screen.getContext(),
		        // then recomputes parents as onCreate does.
		        Bundle extras = Screen.getContext().getIntent().getExtras();
		        _summary = (MedicalSummary)extras.getSerializable(SUMMARY_PARAMETER);
		        _summary.calculateParents();

		        StickyListHeadersListView summaryListView = (StickyListHeadersListView)findViewById(R.id.medical_details_list);
				MedSummaryExpandableListAdapter listAdapter = new MedSummaryExpandableListAdapter();

				summaryListView.setAdapter(listAdapter);
				setUserDetails();
			}
		});
    }    
    
    @Override
	protected boolean canChangeUser() { return true; }

    public final class MedSummaryExpandableListAdapter extends BaseAdapter implements StickyListHeadersAdapter
	{
		private final ArrayList<ListEntryInterface> list = new ArrayList<ListEntryInterface>();

		public MedSummaryExpandableListAdapter()
		{
			// Each empty category adds one null placeholder, so it still gets a row under its
			// header; a non-empty category adds all its entries in order. For example, categories
			// of sizes 2, 0 and 1 give four rows: two entries, a null, then one entry.
			int numberOfCategories = _summary.getNumberOfCategories(); 
			for (int i = 0; i < numberOfCategories; ++i)
			{
				ArrayList<ListEntryInterface> tempList = (ArrayList<ListEntryInterface>)_summary.getCategoryList(i);
				
				if (tempList.size() == 0)
					list.add(null);
				else
					list.addAll(tempList);
			}
		}
		
		@Override
		public int getCount() {	return list.size();	}
		
		/**
		 * Looks up the summary's category list directly rather than the flattened list, and
		 * returns null when that category is null or empty.
		 */
		public ListEntryInterface getChild(int groupPosition, int childPosition)
		{
			Object obj = null;
			ArrayList<ListEntryInterface> list = (ArrayList<ListEntryInterface>)_summary.getCategoryList(groupPosition);
			
			if (list != null && list.size() > 0)
				obj = list.get(childPosition);

			return (ListEntryInterface)obj;
		}

		@Override
		public Object getItem(int position) { return null; }

		@Override
		public long getItemId(int position)	{ return 0; }

		@Override
		public int getItemViewType(int position)
		{
			// The parent id doubles as the view type, so Android requires it to fall within 0 to 3
			// to match getViewTypeCount.
			return _summary.getParentId(position);
		}

		@Override
		public int getViewTypeCount() {	return 4; }

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
            ListEntryInterface listEntry = list.get(position);
            View view = null;
            
			// A null placeholder from an empty category shows the no-results layout instead of an
			// entry view.
			if (listEntry == null)
				view = getLayoutInflater().inflate(R.layout.no_results_list_item, null);
			else
			{
				// The entry builds or reuses its own view, and the view's clickable flag then
				// picks the background that setClickable applies.
				view = listEntry.getView(convertView, MedicalDetailsScreen.this, 99);
				setClickable(view, view.isClickable());
			}
			
            return view;
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent)
		{
			// Inflates a new header on every call instead of reusing convertView.
			View view = _li.inflate(R.layout.medical_summary_group, null);
			TextView textTV = (TextView)view.findViewById(R.id.medical_summary_group_text);
			int categoryTitleId = _summary.getParentTitleId(position);
			textTV.setText(categoryTitleId);
			textTV.setTextColor(Color.WHITE);
			view.setClickable(false);

			return view;
		}

		@Override
		public long getHeaderId(int position)
		{
			Log.d(TAG, "getHeaderId. Position = " + position + "    parent = " + _summary.getParentId(position));
			// Rows with the same parent id share one sticky header, so consecutive entries of one
			// category appear under one title.
			return _summary.getParentId(position);
		}

		@Override
		public boolean hasStableIds() { return false; }

	    public boolean isChildSelectable(int groupPosition, int childPosition) { return false; }
	}
	
	protected static class MedicalDetailsScreen_SaveData extends ContentScreen_SaveData
	{
	}
}
