/*
 * Tabbed list of all visits: initTabs picks the tabs, and getView inflates each tab's layout and
 * records it. getListView and initScreenViewsAndListeners read that record back, and
 * getListAdapter supplies one AllVisitsAdapter per tab. The date tab uses a plain rounded list,
 * while the doctor and specialty tabs use sticky-header lists whose inner list and adapter are
 * wired separately.
 */
package com.valtarix.fenrotra;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.valtarix.fenrotra.adapters.AllVisitsAdapter;
import com.valtarix.fenrotra.interfaces.ListScreenAdapterInterface;
import com.valtarix.fenrotra.lib.R;

import java.io.Serializable;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class AllVisitsScreen extends TabbedScreen 
{
	/**
	 * Keyed by the tab's string resource id. getView must run for a tab before getListView or
	 * initScreenViewsAndListeners, because both dereference _views.get(tabId).
	 */
	private SparseArray<View> _views;
	
	@Override
    protected AllVisitsScreen_SaveData getSaveData() 
	{
        return new AllVisitsScreen_SaveData();
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Created before super.onCreate, so the map already exists if the base class asks for tab
		// views during creation.
		this._views = new SparseArray<View>();
		
		super.onCreate(savedInstanceState);
	}
	
	public int getSecondaryTitleId() 
	{
		return R.string.all_visits_screen_secondary_title_text;
	}
	
	public int getIconId() 
	{
		return R.drawable.all_visits_icon;
	}
	
	protected void initTabs() 
	{
		StaticDataManager sdm = StaticDataManager.getInstance();
		// Doctor applications show only the date tab, added with an extra true argument. Other
		// applications get the date, doctor and specialty tabs.
		if (sdm.isDoctorApplication())
		{
			super.addTab(R.string.visited_doctors_screen_date_tab, this, true);
		}
		else
		{
			super.addTab(R.string.visited_doctors_screen_date_tab, this);
			super.addTab(R.string.visited_doctors_screen_doctor_tab, this);
			super.addTab(R.string.visited_doctors_screen_specialty_tab, this);
		}
	}


	protected Serializable[] getDataArray(Bundle bundle)
	{
		// Assumes the bundle keys are exactly "0" to "n-1". Keys "0", "1" and "2" give a
		// three-entry array, and a missing index leaves a null slot.
		int numOfTabs = bundle.size();
		Serializable[] list = new Serializable[numOfTabs];
		for (int i = 0 ; i < numOfTabs ; i++)
		{
			String key = Integer.toString(i);
			Serializable bundleItem = bundle.getSerializable(key);
			list[i] = bundleItem;
		}
		return list;
	}

    protected int getDefaultTabId()
    {
    	return R.string.visited_doctors_screen_date_tab;
    }

	ListScreenAdapterInterface getListAdapter(int tabId) 
	{
		ListScreenAdapterInterface lsai = null;
		// A zero or unrecognized tab id returns null.
		if (tabId != 0)
		{
			if (tabId == R.string.visited_doctors_screen_date_tab)
			{
				lsai = new AllVisitsAdapter(this, "1");
			}
			else if (tabId == R.string.visited_doctors_screen_doctor_tab)
			{
				lsai = new AllVisitsAdapter(this, "2");
			}
			else if (tabId == R.string.visited_doctors_screen_specialty_tab)
			{
				lsai = new AllVisitsAdapter(this, "3");
			}
		}
		return lsai;
	}
	
	protected boolean needsStaticData() 
	{
		return true;
	}
	
	boolean preFillTabs()
	{
		return true;
	}
	
	@Override
	protected String getTextNoResultsFound() {
		return this.getResources().getString(R.string.visits_not_found_results);
	}
	
	protected View getView(int tabId) 
	{
		int layoutToLoad;
		if (R.string.visited_doctors_screen_date_tab == tabId)
		{
			layoutToLoad = R.layout.tab_rounded_list_view;
		}
		else
		{
			layoutToLoad = R.layout.tab_rounded_expandable_sticky_list_view;
		}
		
		ViewGroup contentView = (ViewGroup) getLayoutInflater().inflate(layoutToLoad, null);
		_views.put(tabId, contentView);
		return contentView;		
	}
	
	protected View getListView(int tabId) 
	{
		// For sticky tabs the base class gets the wrapped inner list, not the
		// StickyListHeadersListView itself.
		boolean sticky = (R.string.visited_doctors_screen_date_tab != tabId);
		return sticky ? ((StickyListHeadersListView) _views.get(tabId).findViewById(R.id.list_view)).getWrappedList() :
			_views.get(tabId).findViewById(R.id.list_view);
	}

	protected void initScreenViewsAndListeners(int tabId) 
	{
		// Only sticky tabs are wired here. getAdapterById must return an adapter that also
		// implements StickyListHeadersAdapter, or the cast fails.
		boolean sticky = (R.string.visited_doctors_screen_date_tab != tabId); 
		if (sticky)
		{
			StickyListHeadersListView lv = (StickyListHeadersListView) _views.get(tabId).findViewById(R.id.list_view);
			lv.setAdapter((StickyListHeadersAdapter)getAdapterById(tabId));
		}
	}
	
	protected static class AllVisitsScreen_SaveData extends TabbedScreen_SaveData 
	{
	}
}
