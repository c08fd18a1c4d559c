/*
 * Result list for the alternative medicine clinic search. setRecordData fills each row from the
 * shared result list. onItemClicked opens AlternativeMedicineClinicsSwipeableDetailsScreen with
 * the same _listResultsInstanceId, so the details pages read the same results.
 */
package com.valtarix.fenrotra;

import android.view.ViewGroup;

import com.valtarix.fenrotra.entities.Retrievable;
import com.valtarix.fenrotra.views.LocationSelector;

public class AlternativeMedicineClinicsListScreen extends SearchableListScreen
{
	@Override
	protected AlternativeMedicineClinicsListScreen_SaveData getSaveData()
	{
		return new AlternativeMedicineClinicsListScreen_SaveData();
	}
	
	public int getSecondaryTitleId()
	{
		return R.string.alternative_medicine_clinics_list_screen_secondary_title_text;
	}
	
	public int getIconId()
	{
		return R.drawable.alternative_clinics_icon;
	}
	
	@Override
	public void onItemClicked()
	{
		super.startSwipeableActivity(AlternativeMedicineClinicsSwipeableDetailsScreen.class, _listResultsInstanceId);
	}
	
	@Override
	protected void setRecordData(int index, ViewGroup view, ListScreen.ViewHolder holder) 
	{
		// index is the row position in _results._resultsList, and each entry is cast to
		// Retrievable.
		Retrievable record = (Retrievable) _results._resultsList.get(index);
		SearchableListViewHolder searchableHolder = (SearchableListViewHolder) holder;
		
		searchableHolder.topRightField.setText(record.getDisplayName());
		searchableHolder.topLeftField.setText(record.getStreetNameAndNumber());
		searchableHolder.bottomRightField.setText(record.city);
		// The distance is shown only when locationType is not MANUAL_SELECTION and getDistance returns non-empty
		// text. Otherwise the phone number takes that slot.
		if (LocationSelector.locationType!=LocationSelector.MANUAL_SELECTION && record.getDistance(this) != null && !record.getDistance(this).equals(""))
		{	
			// getDistance is evaluated again here, so it can run up to three times per row.
			searchableHolder.bottomLeftField.setText(record.getDistance(this));
		}
		else
		{
			searchableHolder.bottomLeftField.setText(record.phone);
		}
		
    }
	
	@Override
	protected int getSearchQueryHint()
	{
		return R.string.alternative_search_query_text;
	}
	protected static class AlternativeMedicineClinicsListScreen_SaveData extends SearchableListScreen_SaveData
	{
		
	}
	@Override
	 public void refreshScreen() 
		{
		// Only clears the flag and reloads nothing, so a pending update does not rebuild this
		// list.
		_needToRefreshScreenAfterUpdate = false; //Refresh not needed
		}
}
