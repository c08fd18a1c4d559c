/*
 * List of emergency-center search results; tapping an item opens swipeable details over the same
 * ListResults instance, so the pages match this list.
 */
package com.valtarix.fenrotra;

public class EmergencyListScreen extends SearchableListScreen
{
	@Override
	protected EmergencyListScreen_SaveData getSaveData() 
	{
		return new EmergencyListScreen_SaveData();
	}
	
	@Override
	public int getSecondaryTitleId() 
	{
		return R.string.emergency_list_secondary_title_text;
	}
	
	@Override
	public int getIconId() 
	{
		return R.drawable.emergency_icon;
	}
	
	@Override
	public void onItemClicked() 
	{
		super.startSwipeableActivity(EmergencySwipeableDetailsScreen.class, _listResultsInstanceId);
	}
	
	@Override
	protected int getSearchQueryHint() 
	{
		return R.string.emergency_search_query_text;
	}
	
	@Override
	public void refreshScreen() 
	{
		// Only clears the refresh flag; nothing is reloaded after an update.
		_needToRefreshScreenAfterUpdate = false;
	}
	
	protected static class EmergencyListScreen_SaveData extends SearchableListScreen.SearchableListScreen_SaveData{}
}
