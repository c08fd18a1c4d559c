/*
 * List screen for blood taking points. Each row shows a Retrievable's display name, street, city,
 * and either its distance or its phone. Tapping a row opens
 * BloodTakingPointsSwipeableDetailsScreen on the same ListResults instance. refreshScreen only
 * clears the refresh flag, so no reload happens here.
 */
package com.valtarix.fenrotra;

import android.view.ViewGroup;

import com.valtarix.fenrotra.entities.Retrievable;
import com.valtarix.fenrotra.views.LocationSelector;

public class BloodTakingPointsListScreen extends SearchableListScreen
{
    @SuppressWarnings("unused")
    protected static class BloodTakingPointsListScreen_SaveData extends SearchableListScreen_SaveData
    {
    }

    @Override
    protected BloodTakingPointsListScreen_SaveData getSaveData()
    {
        return new BloodTakingPointsListScreen_SaveData();
    }

	@Override
	public int getSecondaryTitleId() {
		return R.string.blood_taking_points_list_screen_secondary_title_text;
	}

	@Override
	public int getIconId() {
        return R.drawable.blood_taking_points_icon;
	}

    /**
     * Clears the flag without fetching anything, so the current list is kept.
     */
    @Override
    public void refreshScreen()
    {
        _needToRefreshScreenAfterUpdate = false;
    }

    /**
     * Passing _listResultsInstanceId lets the details screen swipe through the same results.
     */
    @Override
	public void onItemClicked() {
		super.startSwipeableActivity(BloodTakingPointsSwipeableDetailsScreen.class, _listResultsInstanceId);
	}

    @Override
    protected void setRecordData(int position, ViewGroup row, ViewHolder viewHolder)
    {

        // Every result must be a Retrievable for this cast; rows use the holder from
        // SearchableListScreen.
        Retrievable r = (Retrievable)_results._resultsList.get(position);
	    SearchableListScreen.SearchableListViewHolder vh = (SearchableListScreen.SearchableListViewHolder)viewHolder;
	    vh.topRightField.setText(r.getDisplayName());
	    vh.topLeftField.setText(r.getStreetNameAndNumber());
	    vh.bottomRightField.setText(r.city);

        // The phone is shown instead of the distance when location type is MANUAL_SELECTION or no distance is
        // available. getDistance may run up to three times per row.
        if ( LocationSelector.locationType == LocationSelector.MANUAL_SELECTION || r.getDistance(this) == null || r.getDistance(this).equals("") )
        {
            vh.bottomLeftField.setText(r.phone);
        }
        else
        {
            vh.bottomLeftField.setText(r.getDistance(this));
        }
    }

	@Override
	protected int getSearchQueryHint()
	{
		return R.string.blood_search_query_text;
	}
}
