/*
 * Builds the pharmacy search form on top of the shared searchable search screen: the overrides
 * supply the layout, title, icon and the ids of the time, location and search views, and add a
 * pharmacy type field backed by a static list dialog. When that dialog closes, the chosen type
 * switches searching by current location on or off in LocationSelector. When a search runs,
 * createServletConnector makes a pharmacy connector and fills its type from the field, then its
 * time and location from the base class. getNextActivity sends the results to the pharmacy list
 * screen.
 */
package com.valtarix.fenrotra;

import android.content.DialogInterface;

import com.valtarix.fenrotra.connectivity.PharmaciesSearchServletConnector;
import com.valtarix.fenrotra.connectivity.SearchServletConnector;
import com.valtarix.fenrotra.views.LocationSelector;
import com.valtarix.fenrotra.views.StaticDataDialog;
import com.valtarix.fenrotra.views.TextFieldElement;

/**
 * 
 * Pharmacy searching screen.
 * 
 */
public class PharmacySearchScreen extends SearchableSearchScreen  
{
	/**
	 * Pharmacy type field, assigned in setAdditionalTextFieldsListeners and read by the dismiss
	 * listener and by InitArgs, so those depend on that method having run first.
	 */
	private TextFieldElement _pharmacy_type_selector;
			
    @Override
    protected PharmacySearchScreen_SaveData getSaveData() 
    {
		// A fresh save object with no fields of its own, so all saved state comes from the base
		// save class.
		return new PharmacySearchScreen_SaveData(); 
	}
    
    @Override
    public int getLayoutId() { return R.layout.pharmacy_search_screen; }

    @Override
    public int getSecondaryTitleId() { return R.string.pharmacy_search_secondary_title_text; }

    @Override
    public int getIconId() { return R.drawable.pharmacy_icon; }

    @Override
    public int getTimeSelectorId() { return R.id.pharmacy_search_time_selector; }
    
    @Override
    public int getLocationSelectorId() { return R.id.pharmacy_search_location_selector; }
    
    @Override
    public int getSearchButtonId() { return R.id.pharmacy_search_search_button; }    

    @Override
    public void setAdditionalTextFieldsListeners()
	{
    	_pharmacy_type_selector = (TextFieldElement)findViewById(R.id.pharmacy_search_pharmacy_type);
		// The dialog is built from the same string array that the dismiss listener and InitArgs
		// index, so the order of entries in that array decides which types limit location search
		// and which number is sent.
		StaticDataDialog sdd = new StaticDataDialog(this, getResources().getStringArray(R.array.pharmacy_static_dialog_contents), getString(R.string.pharmacy_static_dialog_header), _pharmacy_type_selector);
		_pharmacy_type_selector.setEditTextDialog(sdd);

		// For the third and fourth pharmacy types searching by current location is not allowed
		sdd.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				// Comparison is by exact text against the array entries, which are fetched again
				// on each dismiss.
				if (_pharmacy_type_selector.getEditTextText().equals(getResources().getStringArray(R.array.pharmacy_static_dialog_contents)[2]) || _pharmacy_type_selector.getEditTextText().equals(getResources().getStringArray(R.array.pharmacy_static_dialog_contents)[3]))
				{
					LocationSelector.setSearchByCurLocDisabled();
					// Only a selector in location type MANUAL_SELECTION is moved to manual selection and has the
					// manual picker opened. Other types keep their current selection.
					if (LocationSelector.locationType == LocationSelector.MANUAL_SELECTION)
					{
						LocationSelector.setSearchByManualSelect();
						LocationSelector.onManualSelectionButtonClick(PharmacySearchScreen.this);
					}
				}
				else
				{
					// Any other type, including an empty field, turns current-location search back
					// on, so moving away from a limited type undoes the restriction set above.
					LocationSelector.setSearchByCurLocEnabled();
				}
			}
		});

	}
    
    @Override
    public SearchServletConnector createServletConnector() 
    {
    	PharmaciesSearchServletConnector ssc = new PharmaciesSearchServletConnector();
    	InitArgs(ssc);
        return ssc;
    }
    
    @Override 
    public Class<?> getNextActivity()
    {
    	return PharmacyListScreen.class;
    }
    
    private void InitArgs(PharmaciesSearchServletConnector pssc)
	{
    	// Starts from the dialog's own mapping of the entered text to a type argument; the loop
    	// below may overwrite it.
    	pssc.inpType = ((StaticDataDialog)_pharmacy_type_selector.getEditTextDialog()).getSelectionArgument(_pharmacy_type_selector.getEditTextText(), R.array.pharmacy_static_dialog_contents);	

    	// Use the index of the entered text among the static pharmacy types, if it matches one
    	String pharmacyType = super.getSimpleTextAttribute(R.id.pharmacy_search_pharmacy_type);
    	if( pharmacyType != null )
    	{	
    		String[] pharmacyTypes = getResources().getStringArray(R.array.pharmacy_static_dialog_contents);
    		final int numOfStaticArguments = pharmacyTypes.length;
    	
    		// Entry 0 is never matched here and keeps whatever getSelectionArgument returned; text
    		// equal to entry 2, for example, sets inpType to 2.
    		for( int i=1; i<numOfStaticArguments; ++i )
    		{
    			if( pharmacyType.equals(pharmacyTypes[i]) )
    			{
		    		pssc.inpType = i;
		    		break;
    			}
    		}
    	}
    	
		// Time and location arguments are added last, after the type, through the base class.
		super.initTimeAndLocationArgs(this, pssc);
	}    
    
    protected static class PharmacySearchScreen_SaveData extends SearchableSearchScreen_SaveData
    {		    	
    }
}
