/*
 * Lists visits grouped under sticky headers, reusing VisitsAdapter's row handling. Data is fetched
 * through a connector built from the classification code. Each ScheduledAppointment's group
 * decides where headers fall, and its name or type gives the header text. The classification is
 * kept through save and restore.
 */
package com.valtarix.fenrotra.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtarix.fenrotra.connectivity.AllDoctorsVisitsServletConnector;
import com.valtarix.fenrotra.connectivity.SessionBasedServletConnector;
import com.valtarix.fenrotra.entities.ScheduledAppointment;
import com.valtarix.fenrotra.lib.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class AllVisitsAdapter extends VisitsAdapter implements StickyListHeadersAdapter {

	/**
	 * Classification codes passed to the connector; of these, only the doctor code changes the
	 * header text here.
	 */
	public static final String RESULTS_SORTED_BY_DATE = "1";
	public static final String RESULTS_SORTED_BY_DOCTOR = "2";
	public static final String RESULTS_SORTED_BY_SPECIALIZATION = "3";
	private String _classification = null;

	@Override
	protected AllVisitsAdapter_SaveData getSaveData() {
		return new AllVisitsAdapter_SaveData();
	}

	public AllVisitsAdapter(Activity context, String classification) {
		super(context, SCREEN_TYPE_VISITED_DOCTORS);
		_classification = classification;
	}

	@Override
	protected int getItemLayout() {
		return R.layout.all_visits_list_item;
	}

	@Override
	protected SessionBasedServletConnector getConnector() {
		return new AllDoctorsVisitsServletConnector(_classification, _showProgressDialog);
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// A new header view is inflated on every call; convertView is not reused.
		View header = ((Activity) getContext()).getLayoutInflater().inflate(com.valtarix.fenrotra.lib.R.layout.all_visit_header, null);
		TextView title = (TextView) header.findViewById(com.valtarix.fenrotra.lib.R.id.visits_header_title);
		// With classification "2" the header shows the appointment's name; with "1", "3" or null
		// it shows the type.
		title.setText(RESULTS_SORTED_BY_DOCTOR.equals(_classification) ?((ScheduledAppointment)_results._resultsList.get(position)).name :
				((ScheduledAppointment)_results._resultsList.get(position)).type);
		return header;
	}

	@Override
	public long getHeaderId(int position) {
		// Adjacent rows whose appointments share a group value sit under one header, since
		// StickyListHeaders groups rows by equal header ids.
		return ((ScheduledAppointment)_results._resultsList.get(position)).group;
	}

	@Override
	protected int setInitialNumOfItems() {
		return 0;
	}

	/**
	 * Carries the classification across save and restore, so a restored adapter builds the same
	 * connector.
	 */
	protected static class AllVisitsAdapter_SaveData extends VisitsAdapter_SaveData {
		private String _classification;

		@Override
		public void preSave(MeuhedetListAdapter adapter) {
			super.preSave(adapter);
			_classification = ((AllVisitsAdapter)adapter)._classification;
		}

		@Override
		public void postRestore(MeuhedetListAdapter adapter) {
			super.postRestore(adapter);
			((AllVisitsAdapter)adapter)._classification = _classification;
		}
	}
}
