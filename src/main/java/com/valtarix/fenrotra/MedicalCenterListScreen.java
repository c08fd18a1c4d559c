/*
 * Lists medical centers either by service type or from a prefiltered supplier result set, chosen
 * by an intent flag read at creation.
 */
package com.valtarix.fenrotra;

import android.os.Bundle;

import com.valtarix.fenrotra.adapters.MedicalCentersAdapter;
import com.valtarix.fenrotra.entities.MedicalCenterType;
import com.valtarix.fenrotra.interfaces.ListScreenAdapterInterface;

public class MedicalCenterListScreen extends SearchableListScreenNew {
	
	private String _searchText;
	private boolean _isServiceSearch;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so both fields are set if the base setup asks for the
		// adapter; a missing type_search extra defaults to service search.
		_searchText = getIntent().getStringExtra("suppliers_data");
		_isServiceSearch = getIntent().getBooleanExtra("type_search", true);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public int getSecondaryTitleId() {
		return R.string.institute_list_secondary_title_text;
	}
	
	@Override
	public int getIconId() {
		return R.drawable.institutes_icon;
	}
	
	@Override
	protected ListScreenAdapterInterface getListAdapter() {
		StaticDataManager sdm = StaticDataManager.getInstance();
		return _isServiceSearch ?
				new MedicalCentersAdapter(this, getTypeBySearch(((MevutachimStaticDataManager)sdm).getMedicalCenterTypes())) :
					new MedicalCentersAdapter(this, _listResultsInstanceId);
	}
		
	/**
	 * Exact, case-sensitive match of the typed text against each type's name; the first match's
	 * code wins and no match yields an empty code.
	 */
	private String getTypeBySearch(MedicalCenterType[] types) {
		for(MedicalCenterType type : types) {
			if(_searchText.equals(type.getMedicalCenterType()))
				return type.getCode();
		}
		return "";
	}

}
