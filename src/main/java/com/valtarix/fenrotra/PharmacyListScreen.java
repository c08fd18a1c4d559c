/*
 * Searchable pharmacy list that supplies its title, icon and search hint. A row tap opens
 * PharmacySwipeableDetailsScreen, passing this list's results instance id.
 */
package com.valtarix.fenrotra;

public class PharmacyListScreen extends SearchableListScreen {

    @Override
    protected PharmacyListScreen_SaveData getSaveData() {
        return new PharmacyListScreen_SaveData();
    }

    @Override
    public int getSecondaryTitleId() {
        return R.string.pharmacy_list_secondary_title_text;
    }

    @Override
    public int getIconId() {
        return R.drawable.pharmacy_icon;
    }

    @Override
    public void onItemClicked() {
       super.startSwipeableActivity(PharmacySwipeableDetailsScreen.class, _listResultsInstanceId);
    }

    @Override
    protected int getSearchQueryHint() {
        return R.string.pharmacy_search_query_text;
    }

    /**
     * refreshScreen only clears the flag and does not call the superclass's refresh.
     */
    @Override
    public void refreshScreen() {
        _needToRefreshScreenAfterUpdate = false; //no need for that
    }

    protected static class PharmacyListScreen_SaveData extends SearchableListScreen_SaveData { }

}
