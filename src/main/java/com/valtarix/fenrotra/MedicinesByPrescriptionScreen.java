/*
 * Shows prescriptions in an expandable list whose groups can be checked, and turns the checked
 * groups into a pharmacy search. onClick collects the children of every checked group into
 * _selected, then runs a PharmaciesSearchServletConnector with this screen as its listener.
 * connectionFinished packs _selected into the extras of an Intent, publishes the returned
 * pharmacies on the shared StaticDataManager instance, and opens
 * MedicinesInPharmaciesSearchScreen. _ela is created in getListAdapter, and onResume and onClick
 * both read it. _selected is carried across save and restore by the nested save data class.
 */
package com.valtarix.fenrotra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.valtarix.fenrotra.adapters.MedicinesByPrescriptionScreenAdapter;
import com.valtarix.fenrotra.adapters.MeuhedetExpandableListAdapter;
import com.valtarix.fenrotra.connectivity.ConnectionListener;
import com.valtarix.fenrotra.connectivity.MeuhedetServletConnector;
import com.valtarix.fenrotra.connectivity.PharmaciesSearchServletConnector;
import com.valtarix.fenrotra.connectivity.ServletConnector;
import com.valtarix.fenrotra.entities.Pharmacy;
import com.valtarix.fenrotra.entities.Prescription;
import com.valtarix.fenrotra.interfaces.ListScreenAdapterInterface;
import com.valtarix.fenrotra.interfaces.UpdateScreenWithCurrentInsured;
import com.valtarix.fenrotra.views.ButtonElement;
import com.valtarix.fenrotra.views.MessageDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MedicinesByPrescriptionScreen extends ListScreenNew implements ConnectionListener, UpdateScreenWithCurrentInsured, View.OnClickListener
{
	/**
	 * Filled by onClick from the checked groups; connectionFinished reads it to build the next
	 * screen's extras.
	 */
	protected List<Prescription> _selected = new ArrayList<Prescription>();
	/**
	 * Set in getListAdapter; onResume skips expanding while it is null, and onClick casts it to
	 * MedicinesByPrescriptionScreenAdapter to read the group check flags.
	 */
	private BaseExpandableListAdapter _ela;
	public static final String PHARMACY_EXTRA_PREFIX = "pharmacy";
	/**
	 * Key prefix for each prescription id in the outgoing bundle; the index is appended, so the
	 * first key is itemId0.
	 */
	public static final String PRESCRIPTION_ID = "itemId";

	@Override
	protected MedicinesByPrescriptionScreen_SaveData getSaveData() 
	{
		return new MedicinesByPrescriptionScreen_SaveData();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContents() 
	{
		super.setContents();
		ButtonElement searchButtonElement = (ButtonElement) _contentView.findViewById(R.id.medicines_by_prescription_screen_search_button);
		searchButtonElement.setOnClickListener(this);
	}

	@Override
	protected int getViewToBorderId() 
	{
		return R.id.medicines_by_prescription_screen_root;
	}

	@Override
	public int getSecondaryTitleId() 
	{
		return R.string.medicines_by_prescription_screen_secondary_title_text;
	}

	@Override
	public int getIconId() 
	{	
		return R.drawable.stock_icon;
	}
	
	@Override
	protected boolean setUserDetailsIfNecessary()
	{
		return true;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Expands every group each time the screen resumes, so prescriptions show without a tap;
		// nothing happens before the adapter exists or when the list view is not found.
		if(_ela != null) {
			ExpandableListView elv = (ExpandableListView) findViewById(R.id.list_view);
			int numOfGroups = _ela.getGroupCount();
			if(elv != null)
			{
				for(int i=0; i<numOfGroups; i++)
				{
					elv.expandGroup(i);
				}
			}
		}
	}

	@Override
	public void connectionFinished(ServletConnector connector, boolean success, Object data) 
	{
		// Continues only when checkStatusAndShowError returns false; on true this method does
		// nothing more.
		if(!((MeuhedetServletConnector)connector).checkStatusAndShowError())
		{
			Intent intent = new Intent(this, MedicinesInPharmaciesSearchScreen.class);
			Bundle bundle = new Bundle();
			// Each prescription is stored under its index: two selections give keys "0" and "1"
			// for descriptions, "itemId0" and "itemId1" for ids, and count 2.
			for (int i = 0; i < _selected.size(); i++) {
				bundle.putString(Integer.toString(i), _selected.get(i).itemDesc);
				bundle.putString(PRESCRIPTION_ID + i, _selected.get(i).itemId);
			}
			bundle.putInt("count", _selected.size());
			intent.putExtras(bundle);
			
			Serializable[] pharmacyArr = (Serializable[]) data;

			List<String> pharmaciesNames = new ArrayList<String>();
			for(Serializable serializablePharmacy : pharmacyArr)
			{
				Pharmacy pharmacy = (Pharmacy) serializablePharmacy;
				pharmaciesNames.add(pharmacy.name);
			}
			
			// Both the name list and the full Pharmacy array are stored on the shared
			// StaticDataManager instance before startActivity; the array is stored through a cast
			// to MevutachimStaticDataManager.
			StaticDataManager.getInstance().pharmaciesNames = pharmaciesNames;
			((MevutachimStaticDataManager)StaticDataManager.getInstance()).pharmacies = new Pharmacy[pharmacyArr.length];
			for (int i=0; i<pharmacyArr.length; i++)
				((MevutachimStaticDataManager)StaticDataManager.getInstance()).pharmacies[i] = (Pharmacy) pharmacyArr[i];
			startActivity(intent);
		}				
	}

	@Override
	protected boolean needsStaticData() 
	{
		return true;
	}

	@Override
	protected int getContentLayout() 
	{
		return R.layout.medicines_by_prescription_screen;
	}

	@Override
	protected ListScreenAdapterInterface getListAdapter() 
	{
		// Also keeps the adapter in _ela, because onResume and onClick use it as an expandable
		// adapter.
		_ela = new MyMedicinesByPrescriptionScreenAdapter(this, new MedicinesByPrescriptionScreenAdapter.MedicinesByPrescriptionScreenAdapterParams("0"));
		return (ListScreenAdapterInterface) _ela;
	}

	@Override
	protected boolean displaysDialogOnStart() 
	{
		return true;
	}
	
	@Override
	protected void performAdditionalChores()
	{
		// Shows the start-up pop-up only on a fresh start, not after a restore, and only once data
		// has been retrieved.
		if(!_isRestore && _dataRetrieved)
		{
			super.showDialogOnStart(R.string.medicines_by_prescription_screen_pop_up_message, R.string.menu_inner_text_medication_1);
		}
	}
	
	@Override 
	public void changeUser(boolean isChangedUser)
	{
		_needToRefreshScreenAfterUpdate = isChangedUser;
	}
	
	public void refreshScreen()
	{
		// Reloads from the server at most once per user change, then clears the flag so later
		// calls do nothing.
		if(_needToRefreshScreenAfterUpdate)
		{
			((MeuhedetExpandableListAdapter)_listAdapter).updateListAdapterIfNecessaryFromServer(null, this);
			_needToRefreshScreenAfterUpdate = false;
		}
	}
	
	@Override
	public void updateViewsWhenUpdateAdapter(boolean isDataRetrieved)
	{
		super.updateViewsWhenUpdateAdapter(isDataRetrieved);	
		// After a successful load, binds the search button in the current content view to onClick
		// again.
		if(isDataRetrieved)
		{
			ButtonElement searchButtonElement = (ButtonElement) _contentView.findViewById(R.id.medicines_by_prescription_screen_search_button);
			searchButtonElement.setOnClickListener(this);
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		ExpandableListView elv = (ExpandableListView) findViewById(R.id.list_view);
		elv.setGroupIndicator(null);
		// Starts each click from an empty selection so that earlier picks are not carried over.
		_selected.clear();
		int numOfGroups = _ela.getGroupCount();
		ArrayList<Boolean> checkedArray = ((MedicinesByPrescriptionScreenAdapter)_ela).checked;
		boolean selectionNotEmpty = false;
		for(int group = 0; group < numOfGroups; group++){
			// With no checked list, every group counts as checked and all of its children are
			// taken; otherwise a group's children are added only if its flag is true.
			Boolean isChecked = (checkedArray == null)? true : checkedArray.get(group);
			if(isChecked)
			{
				selectionNotEmpty = true;
				int numOfChildren = _ela.getChildrenCount(group);
				for(int child = 0; child < numOfChildren; child++)
				{
					Prescription prescription = (Prescription)_ela.getChild(group, child);
					_selected.add(prescription);
				}
			}
		}
		
	    // If no group was checked, a message dialog is shown and no search runs.
	    if(!selectionNotEmpty) { //check if selection is empty
	    	MessageDialog.createMessageDialog(this, getString(R.string.medicines_by_prescriptions_empty_selection), -1, new int[]{});
	    	return; }
    
	    
	    // Searches internal-type pharmacies, limited to the connector's maximum result length; the
	    // reply arrives in connectionFinished.
	    PharmaciesSearchServletConnector pssc = new PharmaciesSearchServletConnector();
	    pssc.inpMaxResultsLength = PharmaciesSearchServletConnector.MAX_RESULTS_LENGTH;
	    pssc.inpType = PharmaciesSearchServletConnector.PHARMACY_TYPE_INTERNAL;
	    pssc.addListener(this);
	    pssc.connect();
	}
	
	
	/**
	 * preSave and postRestore hand over the same _selected list object; the list is not copied.
	 */
	protected static class MedicinesByPrescriptionScreen_SaveData extends ListScreenNew.ListScreenNew_SaveData
	{
		protected List<Prescription> _selected = new ArrayList<Prescription>();
		
		@Override
		public void preSave(Screen activity)
		{
			super.preSave(activity);
			_selected = ((MedicinesByPrescriptionScreen)activity)._selected;
		}
		
		@Override
		public void postRestore(Screen activity)
		{
			super.postRestore(activity);
			((MedicinesByPrescriptionScreen)activity)._selected = _selected;
		}
	}
	
	/**
	 * Tapping a prescription does nothing here: children cannot be selected and onItemClicked is
	 * empty, so the group check flags are the only way to choose.
	 */
	protected class MyMedicinesByPrescriptionScreenAdapter extends MedicinesByPrescriptionScreenAdapter
	{
		public MyMedicinesByPrescriptionScreenAdapter(Activity context, MedicinesByPrescriptionScreenAdapterParams medicinesByPrescriptionScreenAdapterParams) 
		{
			super(context, medicinesByPrescriptionScreenAdapterParams);
		}
		
		public MyMedicinesByPrescriptionScreenAdapter(Activity context)
		{
			super(context);
		}
		
		@Override
		public void onItemClicked()
		{

		}
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return false;
		}
	}
}
