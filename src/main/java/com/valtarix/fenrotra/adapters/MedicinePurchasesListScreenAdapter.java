/*
 * Lists the past purchases of one medicine, chosen by the item id and generic code carried in the
 * adapter params. getConnector turns those params into a purchases-list servlet request, and
 * setRecordData copies each PurchasedMedicine's fields into the text views that createViewHolder
 * looked up. The same limit of 29 results is sent to the server and reported as the adapter's
 * maximum item count. Rows are not clickable, and the click callback does nothing.
 */
package com.valtarix.fenrotra.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtarix.fenrotra.ViewHolder;
import com.valtarix.fenrotra.connectivity.MedicinesPurchasesListServletConnector;
import com.valtarix.fenrotra.connectivity.SessionBasedServletConnector;
import com.valtarix.fenrotra.entities.PurchasedMedicine;
import com.valtarix.fenrotra.lib.R;

public class MedicinePurchasesListScreenAdapter extends MeuhedetListAdapter {


	/**
	 * Used both as the connector's inpMaxResultsLength and as getMaxNumberOfItems, so the
	 * requested and displayed limits stay equal.
	 */
	private static final int DEFAULT_MAX_RESULTS_LENGTH_PURCHASES = 29;

	protected Context _ctx = null;

	@Override
	protected MeuhedetListAdapter_SaveData getSaveData() {

		return new MedicinePurchasesListScreenAdapter_SaveData();
	}

	public static class MedicinePurchasesListScreenAdapterParams extends ListAdapterParams {

		private static final long serialVersionUID = 8449394837352455660L;

		/**
		 * Both values are forwarded unchanged to the connector params in getConnector; the
		 * no-argument constructor leaves them null.
		 */
		public String itemId, genericCode;

		public MedicinePurchasesListScreenAdapterParams() {
		}
		public MedicinePurchasesListScreenAdapterParams(
				String itemId, String genericCode) {
			this.itemId = itemId; this.genericCode = genericCode;
		}
	}

	protected static class MedicinePurchasesListScreenAdapter_SaveData extends MeuhedetListAdapter_SaveData {
	}

	public MedicinePurchasesListScreenAdapter(Activity context,
			MedicinePurchasesListScreenAdapterParams params) {
		super(context, params);
	}

	@Override
	protected boolean isClickable(int position) {

		// Every position reports false, so no row is clickable; onItemClicked below is left empty
		// to match.
		return false;
	}

	@Override
	protected int getMaxNumberOfItems() {

		return DEFAULT_MAX_RESULTS_LENGTH_PURCHASES;
	}

	@Override
	public void onItemClicked() {	
		
	}

	@Override
	protected void setRecordData(int position, ViewGroup row,
			ViewHolder viewHolder) {

		// The cast assumes each result element is a PurchasedMedicine.
		PurchasedMedicine medPurchase = 
			(PurchasedMedicine)_results._resultsList.get(position);

		MedicinePurchaseViewHolder medPurchaseVH = (MedicinePurchaseViewHolder)viewHolder;
		// Each entity field maps to exactly one text view set up in createViewHolder; adding a
		// field needs a change in both places and in the row layout.
		medPurchaseVH.descriptionField.setText(medPurchase.itemDescription);
		medPurchaseVH.purchaseDateField.setText(medPurchase.purchaseDate);
		medPurchaseVH.packagesNumberField.setText(medPurchase.numPackages);
		medPurchaseVH.unitsNumberField.setText(medPurchase.numUnits);
		medPurchaseVH.doctorNameField.setText(medPurchase.doctor);
		medPurchaseVH.pharmacyField.setText(medPurchase.pharmacyDesc);

	}

	@Override
	protected ViewHolder createViewHolder(View viewGroup, int viewType) {
		// Each view is found by id in the row layout returned by getItemLayout, so the ids must
		// exist there or the fields stay null.
		MedicinePurchaseViewHolder medPurchaseVH = new MedicinePurchaseViewHolder();
		medPurchaseVH.descriptionField = (TextView)viewGroup.
		findViewById(R.id.medicine_purchase_description);
		medPurchaseVH.purchaseDateField = (TextView)viewGroup.
		findViewById(R.id.medicine_purchase_date);
		medPurchaseVH.unitsNumberField = (TextView)viewGroup.
		findViewById(R.id.medicine_purchase_units_number);
		medPurchaseVH.packagesNumberField = (TextView)viewGroup.
		findViewById(R.id.medicine_purchase_num_packages);
		medPurchaseVH.doctorNameField = (TextView)viewGroup.
		findViewById(R.id.medicine_purchase_doctor);
		medPurchaseVH.pharmacyField = (TextView)viewGroup.
		findViewById(R.id.medicine_purchase_pharmacy);

		return medPurchaseVH;
	}

	class MedicinePurchaseViewHolder extends ViewHolder {
		public TextView purchaseDateField, packagesNumberField,
		unitsNumberField, doctorNameField, pharmacyField, descriptionField;
	}

	@Override
	protected int getItemLayout() {
		return R.layout.medicine_purchases_list_item;
	}

	@Override
	protected int getEmptyItemLayout() {
		return R.layout.recent_visits_list_empty_item;
	}

	@Override 
	protected SessionBasedServletConnector getConnector() {
		
    	// The cast holds because the only constructor takes this params type and passes it to the
    	// parent as _params.
    	MedicinePurchasesListScreenAdapterParams lparams = (MedicinePurchasesListScreenAdapterParams)_params;
		MedicinesPurchasesListServletConnector.MedicinesPurchasesListServletConnectorParams params = 
			new MedicinesPurchasesListServletConnector.MedicinesPurchasesListServletConnectorParams(
					lparams.itemId, lparams.genericCode);
		// _showProgressDialog is the inherited flag that decides whether the connector shows a
		// progress dialog.
		MedicinesPurchasesListServletConnector sc = 
			new MedicinesPurchasesListServletConnector(params, _showProgressDialog);
		// Caps the server request at 29 results, the same limit the adapter reports for display.
		sc.inpMaxResultsLength = DEFAULT_MAX_RESULTS_LENGTH_PURCHASES;
		return sc;
	}
}
