/*
 * Lists pharmacies with their stock of a set of searched medicines, one row per pharmacy. onResume
 * sums the four stock counts of the first result to get the number of medicines searched, then
 * reads the selected medicine names, ids and count from the intent extras. setRecordData compares
 * each pharmacy's statCountA with that total to choose the row icon. onItemClicked forwards the
 * selected-medicine extras to MedicinesInPharmaciesSwipeableDetailsScreen. The total is carried
 * across save and restore by the nested save data.
 */
package com.valtarix.fenrotra;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtarix.fenrotra.entities.Inventory;
import com.valtarix.fenrotra.views.LocationSelector;

import java.util.ArrayList;

public class MedicinesInPharmaciesListScreen extends SearchableListScreen 
{
	/**
	 * Stays -1 until onResume computes it from the stock counts.
	 */
	private int _numOfMedicinesSearched = -1;
	/**
	 * Read from the intent extras in onResume and passed on unchanged in onItemClicked.
	 */
	private int _selectedMedicinesCount;
	private ArrayList<String> _selectedMedicinesNames;
	private ArrayList<String> _selectedMedicinesIds;

	@Override
	protected MedicinesInPharmaciesListScreen_SaveData getSaveData() 
	{
		return new MedicinesInPharmaciesListScreen_SaveData();
	}   

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Bundle bundle = this.getIntent().getExtras(); //get medicines count and names
		// Recomputes only when extras exist and results are loaded; otherwise the previous value,
		// including one restored from save data, is kept.
		if(bundle != null && !bundle.isEmpty() && _results._resultsList.size() > 0 )
		{
			// Example: counts "2", "1", "0" and "1" give 0+2+1+0+1 = 4 medicines searched.
			_numOfMedicinesSearched = 0;
			Inventory inv = (Inventory) _results._resultsList.get(0);
			if(inv != null) //set the number of medicines searched, according to the stock count
			{
				addCategory(inv.statCountA);
				addCategory(inv.statCountB);
				addCategory(inv.statCountC);
				addCategory(inv.statCountL);
			}
			
			_selectedMedicinesNames = bundle.getStringArrayList("selectedMedicinesNames");
			_selectedMedicinesIds = bundle.getStringArrayList("selectedMedicinesIds");
			_selectedMedicinesCount = bundle.getInt("selectedMedicinesCount");
		}
	}
	
	private void addCategory(String numOfMedicinesInCategory) 
	{
		// Integer.parseInt throws NumberFormatException for text that is not a whole number.
		_numOfMedicinesSearched += Integer.parseInt(numOfMedicinesInCategory);
	}

	@Override
	public int getSecondaryTitleId() 
	{
		return R.string.medicines_in_pharmacies_list_screen_secondary_title_text;
	}

	@Override
	public int getIconId() 
	{	
		return R.drawable.stock_icon;
	}

	@Override
	public void onItemClicked() 
	{
		// Passes on the selected names, ids and count, along with the id of the current results
		// instance.
		Intent intent = super.createNextActivityIntent(MedicinesInPharmaciesSwipeableDetailsScreen.class);
		intent.putStringArrayListExtra("selectedMedicinesNames", _selectedMedicinesNames);
		intent.putStringArrayListExtra("selectedMedicinesIds", _selectedMedicinesIds);
		intent.putExtra("selectedMedicinesCount", _selectedMedicinesCount);
		super.startSwipeableActivity(intent, _results.getInstanceId());
	}
	
	@Override
	protected void setRecordData(int position, ViewGroup row, ViewHolder viewHolder) 
	{
		MedicinesInPharmaciesListViewHolder miplvh = (MedicinesInPharmaciesListViewHolder) viewHolder;
		Inventory inv = (Inventory) _results._resultsList.get(position);
		// Drops one leading comma, so ",X" is shown as "X".
		miplvh._addressTV.setText(inv.address.startsWith(",") ? inv.address.substring(1, inv.address.length()) : inv.address);
		// With statCountA "3" and a total of 4, the text starts "3/4".
		miplvh._stockTV.setText(inv.statCountA + "/" + _numOfMedicinesSearched + " " + getString(R.string.medicines_in_pharmacies_list_screen_items_in_inventory_prompt));
		miplvh._pharmacyNameTV.setText(inv.pharmacyDesc);
		String distanceText = inv.destination + " " + getString(R.string.kilometers_prompt);
		// When locationType is MANUAL_SELECTION the distance is blank and the address keeps its default size. For
		// any other type the distance is shown in km and the address shrinks to 12.
		miplvh._distance.setText(LocationSelector.locationType == LocationSelector.MANUAL_SELECTION?"": distanceText );
		if(LocationSelector.locationType != LocationSelector.MANUAL_SELECTION){
			miplvh._addressTV.setTextSize(12);
		}
		// Example: statCountA "4" with a total of 4 gives the check icon; "3" gives the details
		// icon.
		if(Integer.parseInt(inv.statCountA) == _numOfMedicinesSearched) //If the pharmacy contains all the medicines
			miplvh._stateIV.setBackgroundResource(R.drawable.v_sign_icon);
		else
			miplvh._stateIV.setBackgroundResource(R.drawable.details_icon);
	}
	
	@Override
	protected int getEmptyItemLayout() 
	{
		return R.layout.medicines_in_pharmacies_list_empty_item;
	}

	@Override
	protected int getItemLayout() 
	{
		return R.layout.medicines_in_pharmacies_list_item;
	}

	@Override
	protected ViewHolder createViewHolder(View viewGroup, int viewType) 
	{
		MedicinesInPharmaciesListViewHolder miplvh = new MedicinesInPharmaciesListViewHolder();
		miplvh._pharmacyNameTV = (TextView) viewGroup.findViewById(R.id.medicines_in_pharmacies_list_item_pharmacy_name);
		miplvh._addressTV = (TextView) viewGroup.findViewById(R.id.medicines_in_pharmacies_list_item_address);
		miplvh._stockTV = (TextView) viewGroup.findViewById(R.id.medicines_in_pharmacies_list_item_stock);
		miplvh._distance = (TextView) viewGroup.findViewById(R.id.medicines_in_pharmacies_distance);
		miplvh._stateIV = (ImageView) viewGroup.findViewById(R.id.medicines_in_pharmacies_list_item_icon);
		return miplvh;
	}

	@Override
	protected boolean setUserDetailsIfNecessary() 
	{
		return true;
	}
	
	@Override
	protected boolean canChangeUser()
	{
		// Switching user is not allowed from this list.
		return false;
	}
	
	private class MedicinesInPharmaciesListViewHolder extends ViewHolder
	{	
		private TextView _pharmacyNameTV, _addressTV, _stockTV, _distance;
		private ImageView _stateIV;
	}
	
	/**
	 * Adds _numOfMedicinesSearched to what the base save data keeps, so a restored screen shows
	 * the same total.
	 */
	protected static class MedicinesInPharmaciesListScreen_SaveData extends SearchableListScreen.SearchableListScreen_SaveData
	{
		private int _numOfMedicinesSearched = -1;
	
		@Override
		public void preSave(Screen activity)
		{
			super.preSave(activity);
			_numOfMedicinesSearched = ((MedicinesInPharmaciesListScreen)activity)._numOfMedicinesSearched;
		}
		
		@Override
		public void postRestore(Screen activity)
		{
			super.postRestore(activity);
			((MedicinesInPharmaciesListScreen)activity)._numOfMedicinesSearched = _numOfMedicinesSearched;
		}
	}
}
