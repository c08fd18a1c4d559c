/*
 * Shows mother and baby center search results as rows and opens the swipeable details screen when
 * a row is tapped. setRecordData fills each row from the Retrievable at that position in _results.
 * onItemClicked passes _listResultsInstanceId so that the details screen reads the same result
 * list.
 */
package com.valtarix.fenrotra;

import android.view.ViewGroup;

import com.valtarix.fenrotra.entities.Retrievable;
import com.valtarix.fenrotra.views.LocationSelector;

public class MotherAndBabyCentersListScreen extends SearchableListScreen
{

	@Override
	protected MotherAndBabyCentersListScreen_SaveData getSaveData()
	{
		return new MotherAndBabyCentersListScreen_SaveData();
	}

	@Override
	public int getSecondaryTitleId()
	{
		return R.string.mother_and_baby_centers_list_screen_secondary_title_text;
	}

	@Override
	public int getIconId()
	{
		return R.drawable.mother_and_baby_center_icon;
	}

	@Override
	public void onItemClicked()
	{
		super.startSwipeableActivity(MotherAndBabyCentersSwipeableDetailsScreen.class, _listResultsInstanceId);
	}

	@Override
	protected void setRecordData(int position, ViewGroup row, ViewHolder viewHolder)
	{
		// Every list item must be a Retrievable, and the row's holder must be a
		// SearchableListViewHolder.
		Retrievable record = (Retrievable) _results._resultsList.get(position);
		SearchableListViewHolder vh = (SearchableListViewHolder) viewHolder;
		vh.topRightField.setText(record.getDisplayName());
		vh.topLeftField.setText(record.getStreetNameAndNumber());
		vh.bottomRightField.setText(record.city);
		// Shows the phone number instead of the distance when locationType is MANUAL_SELECTION or no distance is
		// available, whether null or empty.
		if ((LocationSelector.locationType == LocationSelector.MANUAL_SELECTION) || record.getDistance(this) == null || record.getDistance(this).equals(""))
			vh.bottomLeftField.setText(record.phone);
		else
			vh.bottomLeftField.setText(record.getDistance(this));
	}

	@Override
	protected int getSearchQueryHint()
	{
		return R.string.babies_search_query_text;
	}
	
	@Override
	public void refreshScreen()
	{
		// Only clears the refresh flag; no rows are rebuilt here.
		_needToRefreshScreenAfterUpdate = false;
	}
	
	protected static class MotherAndBabyCentersListScreen_SaveData extends SearchableListScreen_SaveData
	{
		
	}

}
