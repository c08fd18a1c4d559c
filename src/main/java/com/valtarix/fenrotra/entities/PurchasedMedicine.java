/*
 * Record of one medicine purchase, rendered as a short list row through a recycled view holder.
 * getView inflates the layout for a new row, stores a PurchasedMedViewHolder in the tag and calls
 * setRecordData on every call. setViewClickable is a separate step that only reveals the arrow.
 * equals identifies a purchase by its paging date and time.
 */
package com.valtarix.fenrotra.entities;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.valtarix.fenrotra.ViewHolder;
import com.valtarix.fenrotra.lib.R;
import com.valtarix.fenrotra.utilities.Utilities;
import com.valtarix.fenrotra.views.TextViewElement;

public class PurchasedMedicine extends Medicine implements ListEntryInterface {

	private static final long serialVersionUID = -8435986733489780110L;

	public String lineIndex;
	public String purchaseDate;
	/**
	 * pagingDate and pagingTime together form the identity used by equals.
	 */
	public String pagingDate;
	public String pagingTime;
	public String purchaseTime;
	public String doctor;
	public String numPackages;
	public String numUnits;
	public String pharmacyDesc;
	public String pharmacyCity;
	public String participationValue;
	public String sellValue;

	@Override
	public void log(int priority) {
		// Logs the inherited item fields after the parent's own output and ignores priority.
		super.log(priority);
		
		Log.d(this.getClass().getName(), "itemId=" + itemId);
		Log.d(this.getClass().getName(), "item description="	+ itemDescription);
		Log.d(this.getClass().getName(), "generic code=" + genericCode);
		Log.d(this.getClass().getName(), "generic description="	+ genericDescription);
		Log.d(this.getClass().getName(), "itemId=" + itemId);
		Log.d(this.getClass().getName(), "item description="	+ itemDescription);
		Log.d(this.getClass().getName(), "generic code=" + genericCode);
	}
	
	/**
	 * Public and based on com.valtarix.fenrotra.ViewHolder, not ListScreen.ViewHolder as in
	 * PermanentMedicine, so the holders of the two row types are not interchangeable.
	 */
	public static class PurchasedMedViewHolder extends ViewHolder {
		public TextViewElement descriptionTVE;
		public TextViewElement dateTVE;
		public TextViewElement numOfPackagesTVE;
		public TextViewElement pharmacyTVE;
		public TextViewElement numOfSinglesTVE;
		public ImageView arrowImage;
	}
	
	public static int getItemLayout() {
		return R.layout.purchased_medicine_short_list_item;
	}
	
	@SuppressWarnings("UnusedDeclaration")
    public static ViewHolder createViewHolder(View convertView) {
		PurchasedMedViewHolder viewHolder = new PurchasedMedViewHolder();
		viewHolder.descriptionTVE = (TextViewElement) convertView.findViewById(R.id.description);	
		viewHolder.dateTVE = (TextViewElement) convertView.findViewById(R.id.date);	
		viewHolder.numOfPackagesTVE = (TextViewElement) convertView.findViewById(R.id.num_of_packages);	
		viewHolder.pharmacyTVE = (TextViewElement) convertView.findViewById(R.id.pharmacy);	
		viewHolder.numOfSinglesTVE = (TextViewElement) convertView.findViewById(R.id.num_of_singles);
		// Looked up here, but its visibility stays as the layout sets it until setViewClickable
		// makes it visible.
		viewHolder.arrowImage = (ImageView) convertView.findViewById(R.id.list_arrow_icon);
		return viewHolder;
	}

	public void setRecordData(ViewHolder viewHolder, Context context) {
    	PurchasedMedViewHolder purMedVH = (PurchasedMedViewHolder)viewHolder;

    	Utilities.setOneFieldRow(purMedVH.descriptionTVE, itemDescription);
		// Each call places two fields on one row: package count with purchase date, then unit
		// count with pharmacy description. City and money fields are not shown.
		Utilities.setTwoFieldsRow(purMedVH.numOfPackagesTVE, numPackages, purMedVH.dateTVE, purchaseDate);
		Utilities.setTwoFieldsRow(purMedVH.numOfSinglesTVE, numUnits, purMedVH.pharmacyTVE, pharmacyDesc);
	}
	
	public void setViewClickable(ViewHolder viewHolder)
	{
        PurchasedMedViewHolder purMedVH = (PurchasedMedViewHolder)viewHolder;
        // Only ever sets VISIBLE, so a recycled row keeps the arrow from an earlier use.
        purMedVH.arrowImage.setVisibility(View.VISIBLE);
	}
	
	@Override
	public View getView(View convertView, Context context, int position) {
		PurchasedMedViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(getItemLayout(), null);
            viewHolder = (PurchasedMedViewHolder)createViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
		else {
            // The tag must hold a PurchasedMedViewHolder, which is true for views inflated by this
            // method.
            viewHolder = (PurchasedMedViewHolder)convertView.getTag();
        }
		setRecordData(viewHolder, context);
		return convertView;
	}	

    @Override
    public boolean equals (Object object) {
    	// A null pagingTime returns false without looking at the other object. Otherwise
    	// pagingDate must be non-null and object must be a PurchasedMedicine.
    	if (this.pagingTime != null) {
    		return (this.pagingDate.equals(((PurchasedMedicine)object).pagingDate)  && this.pagingTime.equals(((PurchasedMedicine)object).pagingTime));
    	}

    	return false;
    }	
}
