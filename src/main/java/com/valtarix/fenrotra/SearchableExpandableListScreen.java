/*
 * Expandable version of the searchable list that splits the flat results list into groups using an
 * array of last-child indices built by the subclass. The adapter turns a group and child position
 * into a flat index, using the previous group's last index plus one as the group's start. Each
 * group's header object is the element at that group's last index. Groups are expanded on resume
 * and re-expanded whenever they collapse. A footer row triggers loading more data. Its presence is
 * tracked through _footerView, which the add and remove methods keep in step with the list.
 */
package com.valtarix.fenrotra;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.valtarix.fenrotra.views.RoundedExpandableListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class SearchableExpandableListScreen extends
		SearchableListScreen
{

	/**
	 * Carries the adapter and the index list and array across a screen save and restore: preSave
	 * copies them out of the screen and postRestore writes them back.
	 */
	protected static class SearchableExpandableListScreen_SaveData extends
			SearchableListScreen_SaveData
	{
		protected BaseExpandableListAdapter _adapter;

		protected List<Integer> _lastChildIndicesList = new ArrayList<Integer>();
		protected Integer[] _lastChildIndicesArr;

		@Override
		public void preSave(Screen screen)
		{
			super.preSave(screen);
			_adapter = ((SearchableExpandableListScreen) screen)._adapter;
			_lastChildIndicesList = ((SearchableExpandableListScreen) screen)._lastChildIndicesList;
			_lastChildIndicesArr = ((SearchableExpandableListScreen) screen)._lastChildIndicesArr;
		}

		@Override
		public void postRestore(Screen screen)
		{
			super.postRestore(screen);
			((SearchableExpandableListScreen) screen)._adapter = _adapter;
			((SearchableExpandableListScreen) screen)._lastChildIndicesList = _lastChildIndicesList;
			((SearchableExpandableListScreen) screen)._lastChildIndicesArr = _lastChildIndicesArr;
		}
	}

	protected BaseExpandableListAdapter _adapter;

	protected List<Integer> _lastChildIndicesList = new ArrayList<Integer>();
	protected Integer[] _lastChildIndicesArr;

	@Override
	protected SearchableExpandableListScreen_SaveData getSaveData()
	{
		return new SearchableExpandableListScreen_SaveData();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// _adapter must already be set, either by displayDataInListView or by postRestore, before
		// this runs.
		int numOfGroups = _adapter.getGroupCount();
		final RoundedExpandableListView relv = (RoundedExpandableListView) findViewById(getListId());

		for (int i = 0; i < numOfGroups; i++)
		{
			relv.expandGroup(i);
		}

		// groups are kept permanently expanded
		relv.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener()
		{
			@Override
			public void onGroupCollapse(int pos)
			{
				relv.expandGroup(pos);
			}
		});
	}

	protected abstract Integer[] getLastChildIndices(
			ArrayList<Serializable> results,
			List<Integer> lastChildIndicesList);

	protected abstract ChildViewHolder createChildViewHolder(
			View groupViewLayout, int viewType);

	protected abstract GroupViewHolder createGroupViewHolder(
			View groupViewLayout, int viewType);

	protected abstract void setGroupRecordData(int groupPosition,
			GroupViewHolder viewHolder);

	protected abstract void setChildRecordData(int groupPosition,
			int childPosition, ChildViewHolder viewHolder);

	protected abstract int getChildLayout();

	protected abstract int getGroupLayout();

	@Override
	protected void setListenerForListView()
	{
		ExpandableListView elv = (ExpandableListView) findViewById(getListId());
		// A row click is ignored while an earlier click is still marked as pending. The footer
		// clears that mark and requests more data.
		elv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public synchronized void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				if (!getItemClicked() && !view.equals(_footerView))
				{
					setItemClicked(true);
					SearchableExpandableListScreen.super
							.onNonAddMoreResultsFooterClick(parent, view);
				}
				else if (view.equals(_footerView))
				{
					setItemClicked(false);
					getMoreData();
				}
			}
		});
	}

	@Override
	protected int getContentLayout()
	{
		return com.valtarix.fenrotra.lib.R.layout.searchable_expandable_list_screen;
	}

	@Override
	protected int getListId()
	{
		return com.valtarix.fenrotra.lib.R.id.searchable_expandable_list_view;
	}

	@Override
	protected void displayDataInListView()
	{

		final RoundedExpandableListView relv = (RoundedExpandableListView) findViewById(getListId());

		final LayoutInflater li = getLayoutInflater();
		// The footer is added here before the adapter is set, and addMoreResultsItemIfNecessary
		// later adds or removes it.
		_footerView = (RelativeLayout) li.inflate(getFooterViewResource(), null);
		relv.addFooterView(_footerView);
		// The subclass builds the group boundaries from the current results, and every adapter
		// method below reads this array.
		_lastChildIndicesArr = getLastChildIndices(_results._resultsList,
				_lastChildIndicesList);

		_adapter = new BaseExpandableListAdapter()
		{

			@Override
			public Object getChild(int groupPosition, int childPosition)
			{
				Object o;
				int position = getIndexInData(groupPosition, childPosition);
				try
				{
					o = _results._resultsList.get(position);
				}
				catch (ArrayIndexOutOfBoundsException e)
				{
					Log.d(SearchableExpandableListScreen.class.getName(),

							"getIndexInData() : ArrayIndexOutOfBoundsException occurred when attempting to access element at groupPosition = "
									+ groupPosition
									+ " and childPosition = "
									+ childPosition);
					o = null;
				}
				return o;
			}

			// For example, with last indices [2, 5], group 1 starts at 2 + 1 = 3, so child 1 maps
			// to flat index 4.
			private int getIndexInData(
					int groupPosition,
					int childPosition)
			{
				int indexOfFirstChildInGroup;
				if (groupPosition == 0)
				{
					indexOfFirstChildInGroup = 0;
				}
				else
				{
					// Group 0 starts at flat index 0; every later group starts just after the
					// previous group's last index.
					indexOfFirstChildInGroup = _lastChildIndicesArr[groupPosition - 1] + 1;
				}

				return (indexOfFirstChildInGroup + childPosition);
			}

			@Override
			public long getChildId(int groupPosition, int childPosition)
			{
				// Ids are constant 0, and hasStableIds returns false.
				return 0;
			}

			@Override
			public View getChildView(int groupPosition, int childPosition,
					boolean isLastChild, View convertView, ViewGroup parent)
			{

				View o;
				ChildViewHolder cvh;
				if (convertView == null)
				{

					// A new row is inflated only when there is no recycled view. Its holder is
					// stored as the view tag, and a recycled view's tag is reused.
					o = li.inflate(getChildLayout(), null);
					cvh = createChildViewHolder(o, 0);
					o.setTag(cvh);

				}
				else
				{
					o = convertView;
					cvh = (ChildViewHolder) o.getTag();
				}

				setChildRecordData(groupPosition, childPosition, cvh);

				return o;

			}

			@Override
			public int getChildrenCount(int groupPosition)
			{
				int start, end;

				// With last indices [2, 5], group 0 gives 2 - (-1) = 3 children (0 to 2) and group
				// 1 gives 5 - 2 = 3 (3 to 5). The start of -1 makes the first group include index
				// 0.
				if (groupPosition == 0)
				{
					start = -1;
				}
				else if (groupPosition > 0
						&& groupPosition < _lastChildIndicesArr.length)
				{
					start = _lastChildIndicesArr[groupPosition - 1];
				}
				else
				{
					// Positions beyond the array yield no children.
					return 0;
				}

				end = _lastChildIndicesArr[groupPosition];

				return end - start;

			}

			@Override
			public Object getGroup(int groupPosition)
			{
				Object o;
				try
				{
					// The header object is the element at the group's last index, which is also
					// that group's final child.
					o = _results._resultsList
							.get(_lastChildIndicesArr[groupPosition]);
				}
				catch (ArrayIndexOutOfBoundsException e)
				{
					Log.d(SearchableExpandableListScreen.class.getName(),
							"getGroup() : The given groupPosition provided exceeds the number of Groups in the list");
					o = null;
				}

				return o;
			}

			@Override
			public int getGroupCount()
			{
				// There is one group per entry in the last-child index array.
				return getActualNumOfItemsInList();

			}

			public int getActualNumOfItemsInList()
			{
				return _lastChildIndicesArr.length;
			}

			@Override
			public long getGroupId(int groupPosition)
			{
				return 0;
			}

			@Override
			public View getGroupView(int groupPosition, boolean isExpanded,
					View convertView, ViewGroup parent)
			{
				View o;
				GroupViewHolder gvh;

				if (convertView == null)
				{

					o = li.inflate(getGroupLayout(), null);
					gvh = createGroupViewHolder(o, 0);
					o.setTag(gvh);

				}
				else
				{
					o = convertView;
					gvh = (GroupViewHolder) o.getTag();
				}

				setGroupRecordData(groupPosition, gvh);
				return o;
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

		};

		relv.setAdapter(_adapter);

		super.performAdditionalChores();
	}

	@Override
	protected void removeAddMoreResultsItem()
	{

		// The null check makes repeated calls harmless, and clearing the field lets
		// addMoreResultsItemIfNecessary inflate a new footer later.
		if (_footerView != null)
		{
			ExpandableListView elv = (ExpandableListView) this.findViewById(getListId());
			elv.removeFooterView(_footerView);
			_footerView = null;
		}
	}

	@Override
	protected void addMoreResultsItemIfNecessary(boolean isLastChunk)
	{
		// While more chunks remain, a footer is added only if none is present; the last chunk
		// removes it.
		if (!isLastChunk)
		{
			if (_footerView == null)
			{
				_footerView = (RelativeLayout) this.getLayoutInflater().inflate(
						getFooterViewResource(),
						null);
				ExpandableListView elv = (ExpandableListView) findViewById(getListId());
				elv.addFooterView(_footerView);
			}
		}
		else
		{
			removeAddMoreResultsItem();
		}
	}

	@Override
	protected boolean needsStaticData()
	{
		return true;
	}

	@Override
	protected void setRecordData(int position, ViewGroup parent,
			ViewHolder viewHolder)
	{

	}

	@Override
	protected ViewHolder createViewHolder(View groupViewLayout, int viewType)
	{
		return null;
	}

	@Override
	protected int getItemLayout()
	{
		return -1;
	}

	@Override
	protected int getFooterViewResource()
	{
		return com.valtarix.fenrotra.lib.R.layout.add_more_results_item_with_divider;
	}

	/**
	 * Empty holder types that subclasses extend to keep row views. createChildViewHolder returns
	 * them, getChildView stores them as the view tag, and setChildRecordData fills them.
	 */
	protected class ChildViewHolder
	{

	}

	/**
	 * Group counterpart of ChildViewHolder, created by createGroupViewHolder and filled by
	 * setGroupRecordData.
	 */
	protected class GroupViewHolder
	{

	}

}
