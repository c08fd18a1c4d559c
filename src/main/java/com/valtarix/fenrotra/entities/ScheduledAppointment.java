/*
 * Scheduled appointment that adds notification, site, scheduling and change and cancel flags to
 * DoctorAppointment and renders itself as a visit list row. getView creates or reuses a
 * VisitViewHolder through the view tag. setRecordData fills the doctor name, date and type, plus
 * one address line taken from the address or, failing that, from the location text.
 */
package com.valtarix.fenrotra.entities;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valtarix.fenrotra.ViewHolder;
import com.valtarix.fenrotra.lib.R;

public class ScheduledAppointment extends DoctorAppointment implements ListEntryInterface {

	private static final long serialVersionUID = 103633222813381147L;
	
	public String notificationNumber;
	public String site;	
	public String scheduleOption;
	public long group;
	public boolean allowChangingAppointment;
	public boolean allowCancelAppointment;
	public boolean formsInVisit;
	
	@Override
	public void log(int priority){
		// Logs the parent's output first, then the added fields; priority is ignored here.
		super.log(priority);
		Log.d(this.getClass().getName(), "streetNumber = " + this.streetNumber);
		Log.d(this.getClass().getName(), "scheduleOption = " + this.scheduleOption);
		Log.d(this.getClass().getName(), "notificationNumber = " + this.notificationNumber);
		Log.d(this.getClass().getName(), "site = " + this.site);
		Log.d(this.getClass().getName(), "group = " + this.group);
		
	}
	
	public static final String ALLOWS_SCHEDULE 	 	  = "1" ;
	public static final String DOES_NOT_ALLOW_SCHEDULE = "0";
	
	////////////// ListEntryInterface ////////////////
	public static class VisitViewHolder extends ViewHolder {
		public TextView doctorField;
		public TextView dateField;
		public TextView addressField;
		public TextView specialityField;
	}
	
	public static int getItemLayout() {
		return R.layout.visit_medical_summary_list_item;
	}
	
	/**
	 * Binds four text views; this row has no arrow view.
	 */
	public static ViewHolder createViewHolder(View convertView) {
		VisitViewHolder viewHolder = new VisitViewHolder();
		viewHolder.doctorField = (TextView) convertView.findViewById(R.id.visit_doctor);	
		viewHolder.dateField = (TextView) convertView.findViewById(R.id.visit_date_prompt);	
		viewHolder.specialityField = (TextView) convertView.findViewById(R.id.visit_specialization);	
		viewHolder.addressField = (TextView) convertView.findViewById(R.id.visit_address);	
		return viewHolder;
	}
	
	public void setRecordData(ViewHolder viewHolder, Context context) {
    	VisitViewHolder vvh = (VisitViewHolder)viewHolder;
    	
		vvh.doctorField.setText(this.name);
		// The date gets a leading colon, so date D shows as ":D".
		vvh.dateField.setText(":" + this.date);
		
		String address = getAddress();
		// Show the address field when an address is available
		if (address != null && address.length() != 0) {
			// Visibility is set in every branch because a recycled row may have been hidden by an
			// earlier item.
			vvh.addressField.setVisibility(View.VISIBLE);
			vvh.addressField.setText(address);
		}
		// Use location field only if no address is found 
		else if (this.location != null && this.location.length() > 0){
			// Reached only when getAddress gives null or empty text and location is non-empty.
			vvh.addressField.setVisibility(View.VISIBLE);
			vvh.addressField.setText(this.location);
		}
		else { 
			vvh.addressField.setVisibility(View.GONE);
		}
		vvh.specialityField.setText(this.type);
	}
	
	@Override
	public View getView(View convertView, Context context, int position) {
		VisitViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(getItemLayout(), null);
            viewHolder = (VisitViewHolder)createViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
		else {
            // Only views inflated by this method carry a VisitViewHolder tag, so the cast holds
            // only for those.
            viewHolder = (VisitViewHolder)convertView.getTag();
        }
		
		// Runs for new and recycled rows alike, so every field is rewritten for the current item.
		setRecordData(viewHolder, context);
			
		return convertView;
	}

}
