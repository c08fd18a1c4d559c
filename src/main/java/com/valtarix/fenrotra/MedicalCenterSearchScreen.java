/*
 * Lets the user search medical centers either by service type, chosen from a static-data dialog,
 * or by supplier name typed as free text. The two radio buttons are kept exclusive by hand, and
 * touching either field also selects its mode. The supplier list is fetched on demand the first
 * time supplier mode is used and cached in the SuppliersData singleton; connectionFinished stores
 * it and focuses the supplier field with the keyboard up. The search button opens
 * MedicalCenterListScreen, passing the service text directly or, for suppliers, a ListResults
 * instance filtered by the typed text. onDestroy drops that instance and empties the supplier
 * cache.
 */
package com.valtarix.fenrotra;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioButton;

import com.valtarix.fenrotra.connectivity.ConnectionListener;
import com.valtarix.fenrotra.connectivity.MeuhedetServletConnector;
import com.valtarix.fenrotra.connectivity.ServletConnector;
import com.valtarix.fenrotra.connectivity.SupplierTypesServletConnector;
import com.valtarix.fenrotra.entities.Supplier;
import com.valtarix.fenrotra.entities.SuppliersData;
import com.valtarix.fenrotra.utilities.Utilities;
import com.valtarix.fenrotra.views.ButtonElement;
import com.valtarix.fenrotra.views.MessageDialog;
import com.valtarix.fenrotra.views.TextFieldElement;

import java.io.Serializable;

public class MedicalCenterSearchScreen extends ContentScreen implements ConnectionListener{

	/**
	 * Same key MedicalCenterListScreen reads its search text from; the two values must stay equal.
	 */
	public static final String SUPPLIERS_SEARCH_KEY = "suppliers_data";//For outgoing intent only
	public static final String CODE_SEARCH = "code_search";
	/**
	 * Matches the boolean extra MedicalCenterListScreen reads; true selects service search there.
	 */
	public static final String SEARCH_BY_TYPE = "type_search";//For outgoing intent only
	
	/**
	 * Holds whatever the last setEditTextOnTouchListener call returned; the supplier touch handler
	 * installs this value and keeps the new return, while a service-field touch reinstalls the
	 * supplier handler.
	 */
	private View.OnTouchListener _saveOnTouchListener;
	private ListResults _lr;

	private static final long serialVersionUID = 1L;
	
	private static final String TAG = "MedicalCenterSearchScreen";
	
	@Override
	protected boolean needsStaticData() {
		return true;
	}
	
	@Override
	protected Screen_SaveData getSaveData() {
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSecondaryTitleIcon(R.drawable.institutes_icon);
		setSecondaryTitleText(R.string.institute_search_secondary_title_text);
		
		replaceScrollViewWithContentWithBorder(R.layout.medical_center_search_screen);
		
		RadioButton serviceRadioButton = (RadioButton)findViewById(R.id.search_by_service_radio_button);
		RadioButton supplierRadioButton = (RadioButton)findViewById(R.id.search_by_supplier_radio_button);
		
		TextFieldElement serviceSelector = (TextFieldElement)findViewById(R.id.service_selector);
		TextFieldElement supplierSelector  = (TextFieldElement)findViewById(R.id.supplier_selector);
		setSelectorListeners(serviceRadioButton, supplierRadioButton, serviceSelector, supplierSelector);
		setSearchButtonListener(serviceRadioButton, serviceSelector, supplierSelector);		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(_lr != null)
			_lr.destroyInstance();
		// Clearing the cache means the next instance of this screen fetches suppliers again on
		// first use.
		SuppliersData.getInstance().setSuppliers(null);
	}
	
	@Override
	protected boolean canChangeUser() {
		return true;
	}

	private void setSelectorListeners(final RadioButton serviceRadioButton, final RadioButton supplierRadioButton, 
			final TextFieldElement serviceSelector, final TextFieldElement supplierSelector) {
		StaticDataManager sdm = StaticDataManager.getInstance();
		// Service choices come from the static medical-center types held by StaticDataManager.
		Utilities.setDynamicDataSelectorDialog(serviceSelector, ((MevutachimStaticDataManager)sdm).getMedicalCenterTypes(), 
				R.string.medical_center_contents_first_string, R.string.medical_center_header, 1);

		serviceRadioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				supplierRadioButton.setChecked(false);
			}
		});
		
		supplierRadioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fetches only while nothing is cached; since empty replies are never stored, an
				// empty fetch is retried on the next click.
				if(SuppliersData.getInstance().getSuppliers() == null)
					callSupplierConnector();
				
				serviceRadioButton.setChecked(false);
			}
		});
		
		final View.OnTouchListener supplierSelectorOnTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the initial press acts; returning false leaves the event unconsumed so the
				// text field still handles it.
				if(event.getAction() == MotionEvent.ACTION_DOWN) {					
					if(SuppliersData.getInstance().getSuppliers() == null)
						callSupplierConnector();

					serviceRadioButton.setChecked(false);
					supplierRadioButton.setChecked(true);
					_saveOnTouchListener = supplierSelector.setEditTextOnTouchListener(_saveOnTouchListener);
				}
				return false;
			}
		};
		
		serviceSelector.setOnTouchEvent(new TextFieldElement.IOnDialogTouchEventTextFieldElement() {
			@Override
			public void setOnTouchEventsDialog(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					serviceRadioButton.setChecked(true);
					supplierRadioButton.setChecked(false);
					_saveOnTouchListener = supplierSelector.setEditTextOnTouchListener(supplierSelectorOnTouchListener);
				}
			}
		});

		// Installs the supplier handler at start so the first supplier-field touch switches to
		// supplier mode and triggers the fetch if needed.
		_saveOnTouchListener = supplierSelector.setEditTextOnTouchListener(supplierSelectorOnTouchListener);
	}
	
	private void callSupplierConnector(){
		SupplierTypesServletConnector sd = new SupplierTypesServletConnector();
		sd.addListener(this);
		sd.connect();
	}
	
	private void setSearchButtonListener(final RadioButton serviceRadioButton, final TextFieldElement serviceSelector, final TextFieldElement supplierSelector) {
		ButtonElement searchSupplier = (ButtonElement) findViewById(R.id.search_button);
		searchSupplier.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MedicalCenterSearchScreen.this, MedicalCenterListScreen.class);
				
				//check if text entered is not empty!
				if (serviceRadioButton.isChecked()) {
					final String searchText = serviceSelector.getEditTextText();
					intent.putExtra(SUPPLIERS_SEARCH_KEY, searchText);
					intent.putExtra(SEARCH_BY_TYPE, true);
					// A search runs only with non-empty text while the field is not showing its
					// initial text; otherwise an error dialog is shown and no activity starts.
					if (searchText.length() > 0 && !serviceSelector._isInitialTextDisplayed){
						startActivity(intent);
					}else{
						String errorMsg = getContext().getString(R.string.institute_search_service_empty_search_text_error);
						MessageDialog.createMessageDialog(getContext(), new DialogInterface.OnDismissListener(){
							@Override
							public void onDismiss(DialogInterface dialog) {
								dialog.dismiss();
							}
						}, errorMsg, -1);
					}
				}
				else {
					final String searchText = supplierSelector.getEditTextText();
					intent.putExtra(SUPPLIERS_SEARCH_KEY, searchText);
					intent.putExtra(SEARCH_BY_TYPE, false);
					if (searchText.length() > 0 && !supplierSelector._isInitialTextDisplayed){
						// Builds a result set keyed by this class's simple name from the cached
						// suppliers, then keeps only entries whose matchesFilter accepts the typed
						// text.
						_lr = ListResults.createNewInstance(getClass().getSimpleName(), SuppliersData.getInstance().getSuppliers());
						_lr.clearFilter();
						_lr.filterData(new ListResults.FilterInterface() {
							@Override
							public boolean includeEntry(Serializable entry) {
								return ((Supplier)entry).matchesFilter(searchText);
							}
						});
						
						// The filtered set reaches the list screen by its instance id rather than
						// through the text extra.
						startSwipeableActivity(intent, _lr.getInstanceId());					
					}else{
						String errorMsg = getContext().getString(R.string.institute_search_supplier_empty_search_text_error);
						MessageDialog.createMessageDialog(getContext(), new DialogInterface.OnDismissListener(){
							@Override
							public void onDismiss(DialogInterface dialog) {
								dialog.dismiss();
							}
						}, errorMsg, -1);
					}
				}
			}
		});
	}
	
	@Override
	public void connectionFinished(ServletConnector connector, boolean success, Object data) {
		// Proceeds only when checkStatusAndShowError returns false; null or empty supplier arrays
		// are ignored, leaving the cache null.
		if (!((MeuhedetServletConnector)connector).checkStatusAndShowError())
		{
			if(data != null && ((Supplier[])data).length > 0){
				SuppliersData.getInstance().setSuppliers((Supplier[])data);
				
				// Focus and keyboard changes are posted to the UI thread because this callback is
				// not assumed to run on it.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						//Set focus on Text Box when the data loads.	
						TextFieldElement t = ((TextFieldElement) findViewById(R.id.supplier_selector));
						t.getEditText().requestFocus();
						InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
						// SHOW_FORCED opens the keyboard without waiting for the user to tap the
						// field.
						imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
					}
				});
			}
		}	
	}
	
}
