/*
 * Lists visited doctors from a VisitedDoctorsServletConnector, up to 49 rows, on top of a
 * VisitsAdapter set to the visited-doctors screen type. Each row shows name, type, address and an
 * optional last-visit date, plus an appointments button enabled only when the record's
 * scheduleOption equals VisitedDoctor.ALLOWS_SCHEDULE. Pressing that button runs an appointments
 * search for the row's doctor and, when results arrive, opens appointment selection for the first
 * Doctor found. The _name and _type fields are copied into VisitedDoctorsAdapter_SaveData on save
 * and written back on restore.
 */
package com.valtarix.fenrotra.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtarix.fenrotra.ListResults;
import com.valtarix.fenrotra.R;
import com.valtarix.fenrotra.Screen;
import com.valtarix.fenrotra.SelectAppointmentScreenInvoker;
import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.ViewHolder;
import com.valtarix.fenrotra.connectivity.AppointmentsSearchServletConnector;
import com.valtarix.fenrotra.connectivity.SessionBasedServletConnector;
import com.valtarix.fenrotra.connectivity.VisitedDoctorsServletConnector;
import com.valtarix.fenrotra.entities.Doctor;
import com.valtarix.fenrotra.entities.VisitedDoctor;
import com.valtarix.fenrotra.utilities.Utilities;
import com.valtarix.fenrotra.views.ButtonElement;

public class VisitedDoctorsAdapter extends VisitsAdapter {

	//------------Overriden Adapter-Save-Data------------//

	protected static class VisitedDoctorsAdapter_SaveData extends VisitsAdapter_SaveData  {
		/**
		 * Copies of the adapter's _name and _type, filled by preSave and written back by
		 * postRestore.
		 */
		protected String _name;
		protected String _type;

		@Override
		public void preSave(MeuhedetListAdapter adapter) {
			// Base state is captured first, then the two strings are read from the adapter, which
			// must be a VisitedDoctorsAdapter.
			super.preSave(adapter);
			_name =((VisitedDoctorsAdapter)adapter)._name;
			_type =((VisitedDoctorsAdapter)adapter)._type;
		}

		@Override
		public void postRestore(MeuhedetListAdapter adapter) {
			super.postRestore(adapter);
			((VisitedDoctorsAdapter)adapter)._name = _name;
			((VisitedDoctorsAdapter)adapter)._type = _type;
		}

	}
	/**
	 * Overwritten each time a schedulable row is bound, so they hold the name and type of the most
	 * recently bound such row, not of the clicked one.
	 */
	protected String _name;
	protected String _type;

	@Override
	protected VisitedDoctorsAdapter_SaveData getSaveData() {

		return new VisitedDoctorsAdapter_SaveData();
	}


	//------------Constructor------------//

	public VisitedDoctorsAdapter(Activity ctx)
	{
		super(ctx, SCREEN_TYPE_VISITED_DOCTORS);
	}


	//------------Overriden methods------------//

	@Override
	protected int getEmptyItemLayout() {
		return R.layout.recent_visits_list_empty_item;
	}

	@Override
	protected int getItemLayout() {
		return R.layout.recent_visits_list_item;
	}

	@Override
	protected ViewHolder createViewHolder(View convertView, int item_type) {
		VisitedDoctorsViewHolder vdvh = new VisitedDoctorsViewHolder();

		vdvh.nameTV = (TextView) convertView.findViewById(R.id.recent_visits_list_item_name);
		vdvh.typeTV = (TextView) convertView.findViewById(R.id.recent_visits_list_item_type);
		vdvh.addressTV = (TextView) convertView.findViewById(R.id.recent_visits_list_item_address);		
		vdvh.lastVisitDatePromptTV = (TextView) convertView.findViewById(R.id.recent_visits_list_item_date_prompt);
		vdvh.lastVisitDateTV = (TextView) convertView.findViewById(R.id.recent_visits_list_item_date);
		vdvh.showAppointmentsListButton = (ButtonElement) convertView.findViewById(R.id.recent_visits_list_item_show_appointments_button);

		return vdvh;
	}

	@Override
	protected void setRecordData(final int item_position, ViewGroup parent, ViewHolder viewHolder) {
		final VisitedDoctor record = (VisitedDoctor) _results._resultsList.get(item_position);

		VisitedDoctorsViewHolder vdvh = (VisitedDoctorsViewHolder) viewHolder;
		vdvh.nameTV.setText(record.name);
		vdvh.typeTV.setText(record.type);
		vdvh.addressTV.setText(record.getAddress());		
		// Both views are set explicitly in either branch because row views are reused and may
		// carry the visibility left by an earlier record.
		if (record.visitDate == null) { //hide if empty
			vdvh.lastVisitDatePromptTV.setVisibility(View.GONE);
			vdvh.lastVisitDateTV.setVisibility(View.GONE);
		}
		else{
			vdvh.lastVisitDatePromptTV.setVisibility(View.VISIBLE);
			vdvh.lastVisitDateTV.setVisibility(View.VISIBLE);
			vdvh.lastVisitDateTV.setText(record.visitDate);
		}
		if (VisitedDoctor.ALLOWS_SCHEDULE.equals(record.scheduleOption)) {
			vdvh.showAppointmentsListButton.setEnabled(getContext(),true);
			_name = record.name;
			_type = record.type;
			// A new listener is attached on each binding; it captures this row's final record, so
			// the search uses the doctor of the pressed row.
			vdvh.showAppointmentsListButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final Activity act = (Activity) getContext();
					Utilities.setAncestorActivity(act.getClass());
					AppointmentsSearchServletConnector assc = new AppointmentsSearchServletConnector();
					assc.inpName = record.name;
					assc.inpType = record.type;
					// The search input is the doctor's name and type plus the shared timestamp
					// from StaticDataManager.
					assc.inpTimestamp = StaticDataManager.getInstance()._timestamp;
					final ListResults lr = ListResults.createNewInstance();
					ListResults.ConnectionFinishedListener clf = 
							new ListResults.ConnectionFinishedListener() {

						@Override
						public void connectionFinished(ListResults listResults, boolean error, boolean haveData, int chunkSize, boolean isLastChunk) {
							// The listener reads the captured lr rather than its listResults
							// argument; when there are no rows, nothing opens.
							if (lr._resultsList.isEmpty()) {
								return;
							}
							// Only the first result is used, cast to Doctor; the other constructor
							// arguments are fixed.
							final SelectAppointmentScreenInvoker sasi = new SelectAppointmentScreenInvoker(
									Screen.getContext(), (Doctor) lr._resultsList.get(0), false, null, false);

							sasi.invoke();						
						}

					};

					// The chained call prepares lr with this connector and listener, then starts
					// the search from the activity.
					lr.prepareNewSearch(act, assc, clf).startSearch(act);
				}
			});
		}
		else {
			vdvh.showAppointmentsListButton.setEnabled(getContext(),false);
		}

	}

	@Override
	protected int getMaxNumberOfItems() {
		return 49;
	}

	@Override
	protected SessionBasedServletConnector getConnector() {
		return new VisitedDoctorsServletConnector();
	}

	protected class VisitedDoctorsViewHolder extends ViewHolder {
		TextView nameTV;
		TextView typeTV;
		TextView addressTV;
		TextView lastVisitDatePromptTV;
		TextView lastVisitDateTV;
		ButtonElement showAppointmentsListButton;
	}

}
