/*
 * Base search screen that uses the basic_search_screen layout and gives the parent the ids of its
 * time selector, location selector and search button. It adds no extra text-field listeners and no
 * extra save data.
 */
package com.valtarix.fenrotra;

public abstract class BasicSearchScreen extends SearchableSearchScreen
{
    @SuppressWarnings("unused")
    protected static class BasicSearchScreen_SaveData extends SearchableSearchScreen_SaveData
    {
    }

    @Override
    protected BasicSearchScreen_SaveData getSaveData()
    {
        return new BasicSearchScreen_SaveData();
    }

    @Override
	public int getLayoutId()
	{
		return R.layout.basic_search_screen;
	}

	@Override
	public int getTimeSelectorId()
	{
		return R.id.time_selector;
	}

	@Override
	public int getLocationSelectorId()
	{
		return R.id.location_selector;
	}

	@Override
	public int getSearchButtonId() {
		return R.id.search_button;
	}

	/**
	 * Left empty, so no listeners are attached beyond those the parent sets up.
	 */
	@Override
	public void setAdditionalTextFieldsListeners()
	{
	}
}
