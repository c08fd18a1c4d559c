/*
 * Shows the prescriptions returned by a PrescriptionsListServletConnector for the request type
 * given to the constructor, grouped under sticky headers. Each row binds one Prescription: its
 * description, the RPTGeneral and RPTSequence values joined by a slash, and a status text looked
 * up through the connector. getHeaderId turns each prescriptionId into a number, so adjacent rows
 * of one prescription share a header showing its date and doctor. Clicking a row opens
 * PrescriptionsPurchasesListScreen for the selected item's id and record number.
 */
package com.valtarix.fenrotra.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtarix.fenrotra.FenrotraApplication;
import com.valtarix.fenrotra.PrescriptionsPurchasesListScreen;
import com.valtarix.fenrotra.PurchasesListScreen;
import com.valtarix.fenrotra.Screen;
import com.valtarix.fenrotra.ViewHolder;
import com.valtarix.fenrotra.connectivity.PrescriptionsListServletConnector;
import com.valtarix.fenrotra.connectivity.SessionBasedServletConnector;
import com.valtarix.fenrotra.entities.Prescription;
import com.valtarix.fenrotra.lib.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class PrescriptionsListScreenAdapter extends MeuhedetListAdapter implements StickyListHeadersAdapter {
	
	//------------Fields------------//

	private final String requestType;
	
	
	@Override
	protected MeuhedetListAdapter_SaveData getSaveData() {
		// No save-data object is supplied; requestType lives only in this instance, as passed to
		// the constructor.
		return null;
	}

	
	//------------Constructor------------//
	
	public PrescriptionsListScreenAdapter(Activity context, String requestType)
	{
		// Passes null as the list params; the request type is kept in its own field instead.
		super(context, null);
		this.requestType = requestType;
	}

	
	//------------Overriden methods------------//
	
	@Override
	protected int setInitialNumOfItems() {
		return 0;
	}

	@Override
	protected SessionBasedServletConnector getConnector() {
		// A new connector is built on every call, carrying the stored request type and the
		// inherited _showProgressDialog flag.
		return new PrescriptionsListServletConnector(new PrescriptionsListServletConnector.PrescriptionsListServletConnectorParams(requestType), _showProgressDialog);
	}

	@Override
	protected int getEmptyItemLayout() {
		
		return R.layout.empty_list_view_row;
	}

	@Override
	protected int getItemLayout() {
		
		return R.layout.tabbed_prescriptions_list_item_prescription;
	}

	@Override
	protected ViewHolder createViewHolder(View convertView, int item_type) {
		TabbedPrescriptionsViewHolder cvh = new TabbedPrescriptionsViewHolder();
		
		cvh._medicineNameTV = (TextView) convertView.findViewById(R.id.tabbed_prescriptions_list_item_prescription_medicine_name);
		cvh._threeMonthsPrescriptionTV = (TextView) convertView.findViewById(R.id.tabbed_prescriptions_list_item_prescription_three_months_prescription);
		cvh._statusTV = (TextView) convertView.findViewById(R.id.tabbed_prescriptions_list_item_prescription_status);
		
		// Each newly created row gets the expandable-list child selector drawable as its
		// background.
		FenrotraApplication.setBackgroundDrawable(convertView, ContextCompat.getDrawable(getContext(), R.drawable.expandable_list_view_child_selector));
		
		return cvh;
	}

	@Override
	protected void setRecordData(int item_position, ViewGroup parent, ViewHolder viewHolder) {
		TabbedPrescriptionsViewHolder tpcvh = (TabbedPrescriptionsViewHolder) viewHolder;
		Prescription prescription = (Prescription) _results._resultsList.get(item_position);
		tpcvh._medicineNameTV.setText(prescription.itemDesc);
		// For example RPTGeneral 3 and RPTSequence 1 give the text "3/1".
		tpcvh._threeMonthsPrescriptionTV.setText(prescription.RPTGeneral + "/" + prescription.RPTSequence);
		// The connector maps the raw status to a string resource id, which the context then
		// resolves to text.
		String statusString = getContext().getString(PrescriptionsListServletConnector.getStatusStringId(prescription.status));
		tpcvh._statusTV.setText(statusString);
	}

	@Override
	public void onItemClicked() {
		// The context must be a Screen; the intent carries the selected item's id and record
		// number under "ScreenParams", along with this list's results instance id.
		Prescription selected = (Prescription) getSelectedItem();
		((Screen)getContext()).startSwipeableActivity(new Intent(getContext(), PrescriptionsPurchasesListScreen.class).
					putExtra("ScreenParams", 
							new PurchasesListScreen.MedicinePurchasesListScreenParams(
									selected.itemId, selected.recordNumber)), _listResultsInstanceId);
	}

	@Override
	protected boolean isClickable(int item_position) {
		
		return true;
	}
	
	
	//------------Sticky headers implementations------------//

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// A fresh header is inflated on every call, with convertView ignored and no parent, then
		// filled from the row's Prescription.
		View view = ((Activity)getContext()).getLayoutInflater().inflate(R.layout.tabbed_prescriptions_list_item, null);
		
		TextView dateTV = (TextView) view.findViewById(R.id.tabbed_prescriptions_list_item_date);
		TextView doctorNameTV = (TextView) view.findViewById(R.id.tabbed_prescriptions_list_item_doctor_name);
		dateTV.setText(((Prescription)_results._resultsList.get(position)).date);
		doctorNameTV.setText(((Prescription)_results._resultsList.get(position)).doctor);
		
		return view;
	}

	@Override
	public long getHeaderId(int position) {
		// Rows whose prescriptionId parses to the same number get the same header; "1045" gives
		// 1045, while a null or non-numeric id throws NumberFormatException.
		return Long.parseLong(((Prescription)_results._resultsList.get(position)).prescriptionId);
	}

	
	private class TabbedPrescriptionsViewHolder extends ViewHolder
	{
		TextView _medicineNameTV;
		TextView _threeMonthsPrescriptionTV;
		TextView _statusTV;
	}

}
