/*
 * Builds a screen listing the medicines passed in the launching intent, and searches pharmacy
 * stock for the ones the user ticks. onCreate reads the medicines from the extras and drops
 * repeated ids. It adds one row per medicine and then a footer holding the search button. On click
 * it fills an InventorySearchServletConnector with area, optional pharmacy and the ticked ids,
 * then runs the search through ListResults. When the search finishes it opens
 * MedicinesInPharmaciesListScreen with the selection. The selection arrays are filled on each
 * click and read later by the completion callback, so both share the screen's fields.
 */
package com.valtarix.fenrotra;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtarix.fenrotra.connectivity.InventorySearchServletConnector;
import com.valtarix.fenrotra.views.ButtonElement;
import com.valtarix.fenrotra.views.LocationSelector;
import com.valtarix.fenrotra.views.MessageDialog;
import com.valtarix.fenrotra.views.PharmacySelector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class MedicinesInPharmaciesSearchScreen extends ContentScreen
{
	
	/**
	 * Adds no fields, so this screen saves nothing beyond what ContentScreen_SaveData holds.
	 */
	protected static class MedicinesInPharmaciesSearchScreen_SaveData extends ContentScreen_SaveData {
	}

	@Override
	protected MedicinesInPharmaciesSearchScreen_SaveData getSaveData()
	{
		return new MedicinesInPharmaciesSearchScreen_SaveData();
	}
	
	/**
	 * Number of valid leading entries in the two selection arrays; it is reset on every search
	 * click.
	 */
	private int _selectedMedicinesCount;
	/**
	 * Sized to the number of distinct medicines, so even a full selection fits; slots at or past
	 * the count are not meaningful.
	 */
	private String[] _selectedMedicinesNames;
	private String[] _selectedMedicinesIds;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		super.setSecondaryTitleText(R.string.medicines_in_pharmacies_search_screen_secondary_title_text);
		super.setSecondaryTitleIcon(R.drawable.stock_icon);
		
		super.setUserDetails();
		
		LayoutInflater li = getLayoutInflater();
		final ViewGroup mainContent = (ViewGroup) li.inflate(R.layout.medicines_in_pharmacies_search_screen, null);
		super.replaceScrollViewWithContentWithBorder(mainContent);
		
		Bundle bundle = getIntent().getExtras();

		// creating list of medicines 
		int i = 0;
		ArrayList<String> _medicinesIds = new ArrayList<String>();
		ArrayList<String> _medicinesNames = new ArrayList<String>();
		String medicineDesc;
		HashMap<String, String> medicinesNamesMap = new HashMap<String, String>();
		// Extras hold descriptions under keys "0", "1", … and ids under "itemId0", "itemId1", …;
		// reading stops at the first missing index. A repeated id is skipped because put returns
		// the earlier value. Example: ids A, B, A give lists [A, B].
		while ((medicineDesc = bundle.getString(Integer.toString(i))) != null)
		{
			String medicineId = bundle.getString("itemId" + i);
			if (medicinesNamesMap.put(medicineId, medicineDesc) == null)
			{
				_medicinesIds.add(medicineId);
				_medicinesNames.add(medicineDesc);
			}
			i++;
		}
		
		// Matches the list sizes, because an id enters the lists only when the map first stores
		// it.
		int size = medicinesNamesMap.size();
		_selectedMedicinesNames = new String[size];
		_selectedMedicinesIds = new String[size];
		
		for (i = 0; i < size; i++)
		{
			ViewGroup medicineRow = (ViewGroup) li.inflate(R.layout.medicines_in_pharmacies_search_screen_medicine_item, null);
			TextView tv = (TextView) medicineRow.findViewById(R.id.medicines_in_pharmacies_search_screen_list_item_description);
			tv.setText(_medicinesNames.get(i));
			ImageView iv = (ImageView) medicineRow.findViewById(R.id.medicines_in_pharmacies_search_screen_list_item_divider);
			// Only the last row hides its divider.
			if (i == (size - 1))
				iv.setVisibility(View.GONE);
			else
				iv.setVisibility(View.VISIBLE);
			mainContent.addView(medicineRow);
		}
		
		final ViewGroup footer = (ViewGroup) li.inflate(R.layout.medicines_in_pharmacies_search_screen_footer, null);
		mainContent.addView(footer);
		
		ButtonElement searchButton = (ButtonElement) footer.findViewById(R.id.medicines_in_pharmacies_search_screen_search_button);
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				final InventorySearchServletConnector issc = new InventorySearchServletConnector();
				
				// handling pharmacy data
				PharmacySelector ps = (PharmacySelector) findViewById(R.id.medicines_in_pharmacies_search_screen_pharmacy_selector);
				ps.initArgs(MedicinesInPharmaciesSearchScreen.this, issc);
				// Replaces the area value the selector put on the connector with the code that
				// StaticDataManager maps it to.
				issc.inpArea = StaticDataManager.getInstance().getAreaCode(issc.inpArea);
				// The pharmacy id is sent only when the user picked a pharmacy by hand.
				if (ps.manualSelection()) {
					issc.inpPharmacy = ps.getPharmacyId(MedicinesInPharmaciesSearchScreen.this);
				}
				
				// handling selected medicines
				StringBuilder itemsIds = new StringBuilder("") ;
				// Medicine rows are found by child index i + 4. The layout must therefore hold
				// four views before the first row, and rows must stay in list order.
				int pos = 4;
				_selectedMedicinesCount = 0;
				int count = _medicinesIds.size();
				// With no medicines at all, inpItems is left unset and the search runs without
				// item filtering.
				if (count > 0)
				{
					for (int i = 0; i < count; i++)
					{
						View medicineItem = mainContent.getChildAt(i + pos);
						
						CheckBox cb = (CheckBox) medicineItem.findViewById(R.id.medicines_in_pharmacies_search_screen_list_item_check_box);
						if (cb != null && cb.isChecked())
						{
							itemsIds.append(";").append(_medicinesIds.get(i));
							_selectedMedicinesNames[_selectedMedicinesCount] = _medicinesNames.get(i);
							_selectedMedicinesIds[_selectedMedicinesCount] = _medicinesIds.get(i);
							_selectedMedicinesCount++;
						}
					}
					
					// An empty selection shows a message and stops, so no search starts.
					if (_selectedMedicinesCount == 0) {
						MessageDialog.createMessageDialog(MedicinesInPharmaciesSearchScreen.this, 
								getString(R.string.medicines_by_prescriptions_empty_selection), 
								-1);
						return;
					}
					// Drops the leading separator, e.g. ";A;B" becomes "A;B".
					issc.inpItems = itemsIds.toString().substring(1);
				}
				
				// running the search and moving to the list screen when done
				final ListResults lr = ListResults.createNewInstance();
				lr.prepareNewSearch(MedicinesInPharmaciesSearchScreen.this, issc, new ListResults.ConnectionFinishedListener() {
					@Override
					public void connectionFinished(ListResults listResults, boolean error, boolean haveData, int chunkSize, boolean isLastChunk) {
						Intent intent = new Intent(MedicinesInPharmaciesSearchScreen.this, MedicinesInPharmaciesListScreen.class);
						
						// The whole arrays are sent, and the count tells the next screen how many
						// leading entries are valid.
						intent.putStringArrayListExtra("selectedMedicinesNames", new ArrayList<String>(Arrays.asList(_selectedMedicinesNames)));
						intent.putStringArrayListExtra("selectedMedicinesIds", new ArrayList<String>(Arrays.asList(_selectedMedicinesIds)));
						intent.putExtra("selectedMedicinesCount", _selectedMedicinesCount);
						startActivity(intent, lr.getInstanceId());
					}
				}).startSearch(MedicinesInPharmaciesSearchScreen.this);
			}
		});
	}

	@Override
	protected boolean needsStaticData() {
		return true;
	}

	@Override
	protected LocationSelector getLocationSelector() {
		return (PharmacySelector) findViewById(R.id.medicines_in_pharmacies_search_screen_pharmacy_selector);
	}
	
	@Override
	public boolean requiresLocationAccess() {
		return true;
	}
	
}
