/*
 * Lists medicine confirmation records, one read-only row per record, fetched through
 * DiscountCertificatesServletConnector. updateListAdapterIfNecessaryFromServer starts a new search
 * on this screen's ListResults instance, with cflUpdateScreen attached so the screen is updated
 * when results arrive. createViewHolder looks up a row's text views, and setRecordData fills them
 * from the MedicineConfirmation at that position in _results.
 */
package com.valtarix.fenrotra;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtarix.fenrotra.connectivity.DiscountCertificatesServletConnector;
import com.valtarix.fenrotra.entities.MedicineConfirmation;

public class MedicinesConfirmationsScreen extends SearchableListScreen
{
	@Override
	protected MedicinesConfirmationsScreen_SaveData getSaveData() 
	{
		return new MedicinesConfirmationsScreen_SaveData();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	protected boolean setUserDetailsIfNecessary()
	{
		return true;
	}
	
	@Override
	protected void setRecordData(int position, ViewGroup row, ViewHolder viewHolder) 
	{
		MedicinesConfirmationViewHolder mcvh = (MedicinesConfirmationViewHolder) viewHolder;
		// The position indexes straight into the shared results list; each element is taken to be
		// a MedicineConfirmation.
		MedicineConfirmation mc = (MedicineConfirmation) _results._resultsList.get(position);

		mcvh._medicineNameTV.setText(mc.itemDesc);
		// A null or empty discount is shown as 0.00 rather than as a blank field.
		boolean noDiscount = (mc.discount == null || mc.discount.equals(""));
		mcvh._participationPercentageTV.setText(noDiscount? "0.00" : mc.discount);
		mcvh._doctorNameTV.setText(mc.doctor);
		mcvh._startingDateTV.setText(mc.startDate);
		mcvh._endingDateTV.setText(mc.expirationDate);
		mcvh._statusTV.setText(mc.statusDesc);
		mcvh._notesTV.setText(mc.comment);
	}

	@Override
	protected MedicinesConfirmationViewHolder createViewHolder(View viewGroup, int viewType) 
	{
		MedicinesConfirmationViewHolder mcvh = new MedicinesConfirmationViewHolder();
		mcvh._medicineNameTV = (TextView) viewGroup.findViewById(com.valtarix.fenrotra.lib.R.id.medicines_confirmations_list_item_medicine_name);
		mcvh._participationPercentageTV = (TextView) viewGroup.findViewById(com.valtarix.fenrotra.lib.R.id.medicines_confirmations_list_item_participation_percentage);
		mcvh._doctorNameTV = (TextView) viewGroup.findViewById(com.valtarix.fenrotra.lib.R.id.medicines_confirmations_list_item_doctor_name);
		mcvh._startingDateTV = (TextView) viewGroup.findViewById(com.valtarix.fenrotra.lib.R.id.medicines_confirmations_list_item_starting_date);
		mcvh._endingDateTV = (TextView) viewGroup.findViewById(com.valtarix.fenrotra.lib.R.id.medicines_confirmations_list_item_expiration_date);
		mcvh._statusTV = (TextView) viewGroup.findViewById(com.valtarix.fenrotra.lib.R.id.medicines_confirmations_list_item_status);
		mcvh._notesTV = (TextView) viewGroup.findViewById(com.valtarix.fenrotra.lib.R.id.medicines_confirmations_list_item_notes);
		return mcvh;
	}

	@Override
	protected int getEmptyItemLayout() 
	{
		return com.valtarix.fenrotra.lib.R.layout.medicines_confirmations_empty_list_item;
	}

	@Override
	protected int getItemLayout() 
	{
		return com.valtarix.fenrotra.lib.R.layout.medicines_confirmations_list_item;
	}

	@Override
	protected boolean itemIsClickable(int position) 
	{
		// Rows never respond to taps, which is why onItemClicked is empty.
		return false;
	}

	@Override
	public int getSecondaryTitleId() 
	{
		return com.valtarix.fenrotra.lib.R.string.medicines_confirmations_screen_secondary_title_text;
	}
	
	@Override
	public int getIconId() 
	{	
		return com.valtarix.fenrotra.lib.R.drawable.discounts_icon;
	}

	@Override
	public void onItemClicked() 
	{
		
	}

	@Override
	public void updateListAdapterIfNecessaryFromServer()
	{
		ListResults lr = ListResults.getInstance(_listResultsInstanceId);	
		// Registers cflUpdateScreen on the current results and also passes it to prepareNewSearch;
		// the object that call returns then starts the search.
		_results.addConnectionFinishedListener(cflUpdateScreen);
		lr.prepareNewSearch(getContext(), new DiscountCertificatesServletConnector(), cflUpdateScreen).startSearch(getContext());

	}

	@Override
	protected boolean canChangeUser()
	{
		// Switching user is allowed on this screen, unlike on the pharmacies list screen.
		return true;
	}

	private class MedicinesConfirmationViewHolder extends ViewHolder
	{
		/**
		 * Looked up once per row view in createViewHolder and then reused by setRecordData.
		 */
		private TextView _medicineNameTV, _participationPercentageTV, _doctorNameTV, _startingDateTV, _endingDateTV, _statusTV, _notesTV;	
	}
	
	/**
	 * Adds no state of its own; everything saved comes from SearchableListScreen's save data.
	 */
	protected static class MedicinesConfirmationsScreen_SaveData extends SearchableListScreen.SearchableListScreen_SaveData
	{
	
	}
}
