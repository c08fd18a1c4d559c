/*
 * Adds purchase-history fields to a Medicine and renders the record as a list row. getView
 * inflates the row layout only for a new view, builds a holder of its text views and stores it in
 * the view's tag, so recycled rows skip the lookups. On every call, setRecordData then fills the
 * holder from this object's fields.
 */
package com.valtarix.fenrotra.entities;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtarix.fenrotra.ListScreen;
import com.valtarix.fenrotra.lib.R;

public class PermanentMedicine extends Medicine implements ListEntryInterface {
	
	private static final long serialVersionUID = -7622178975814086617L;

	public String firstPurchaseDate;
	public String lastPurchaseDate;

	public String numPurchases;

	@Override
	public void log(int priority) {
		// Logs the parent's fields first, then the three purchase fields, at debug level whatever
		// priority says.
		super.log(priority);
		Log.d(this.getClass().getName(), "first purchase date=" + firstPurchaseDate);
		Log.d(this.getClass().getName(), "last purchase date="	+ lastPurchaseDate);
		Log.d(this.getClass().getName(), "num purchases=" + numPurchases);
	}
	
	/**
	 * Private, so only this class builds or casts it; the arrow field it fills comes from
	 * ListScreen.ViewHolder.
	 */
	private static class PermanentMedicationViewHolder extends ListScreen.ViewHolder {
		public TextView descField;
		public TextView datesField;
		public TextView numPurchasesField;
	}

	public static int getItemLayout() {
		return R.layout.permanent_medicine_list_item;
	}
	
	public static ListScreen.ViewHolder createViewHolder(View convertView) {
		PermanentMedicationViewHolder viewHolder = new PermanentMedicationViewHolder();
		viewHolder.descField = (TextView) convertView.findViewById(R.id.permanent_medication_description);
		viewHolder.datesField = (TextView) convertView.findViewById(R.id.permanent_medication_dates);
		viewHolder.numPurchasesField = (TextView) convertView.findViewById(R.id.permanent_medication_num_purchases);
		viewHolder.clickableArrowView = (ImageView) convertView.findViewById(R.id.menu_row_arrow);
		return viewHolder;
	}
	
	public void setRecordData(ListScreen.ViewHolder viewHolder, Context context) {
    	PermanentMedicationViewHolder permMedVH = (PermanentMedicationViewHolder)viewHolder;
    	permMedVH.descField.setText(this.itemDescription);
		// Joins the first date, a localized separator word and the last date with single spaces,
		// so A and B give "A <till> B". A null date prints as "null".
		permMedVH.datesField.setText(this.firstPurchaseDate + " " + context.getResources().getString(R.string.permanent_medicine_till) + " " + this.lastPurchaseDate);
		permMedVH.numPurchasesField.setText(this.numPurchases);
	}
		
	@Override
	public View getView(View convertView, Context context, int position) {
		PermanentMedicationViewHolder viewHolder = null;
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(getItemLayout(), null);
            viewHolder = (PermanentMedicationViewHolder)createViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
		else {
            // A recycled view must have been inflated by this method, or the cast of its tag
            // fails.
            viewHolder = (PermanentMedicationViewHolder)convertView.getTag();
        }
		setRecordData(viewHolder, context);
		return convertView;
	}

}
