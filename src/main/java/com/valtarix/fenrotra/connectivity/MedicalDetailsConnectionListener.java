package com.valtarix.fenrotra.connectivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valtarix.fenrotra.MedicalDetailsScreen;
import com.valtarix.fenrotra.entities.MedicalSummary;
import com.valtarix.fenrotra.entities.PermanentMedicine;
import com.valtarix.fenrotra.entities.PurchasedMedicine;
import com.valtarix.fenrotra.entities.Retrievable;
import com.valtarix.fenrotra.entities.Vaccination;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * This class is a helper class for {@link MedicalDetailsScreen}. It implements
 * {@link SessionBasedConnectionListener} for purpose of launching serial connections to
 * the servlet calls, collecting all the data into a single {@link MedicalSummary}.
 */
public class MedicalDetailsConnectionListener extends SessionBasedConnectionListener {

    private boolean needToCreateActivity = true;
	private final MedicalSummary _summary = new MedicalSummary();
	
	/**
	 * With this constructor the next activity is always started when the chain ends.
	 */
	public MedicalDetailsConnectionListener(Context ctx, Class<?> nextActivity) {
		super(ctx, nextActivity);
	}
	
	/**
	 * Constructor that allows as to change the servlets chain with a boolean variable
	 * @param ctx
	 * @param nextActivity
	 * @param needNewActivity - indicate whether to create a new activity or not.
	 */
	public MedicalDetailsConnectionListener(Context ctx, Class<?> nextActivity, boolean needNewActivity) {
		super(ctx, nextActivity);
		this.needToCreateActivity = needNewActivity;
	}
	
	@Override
	public void connectionFinished(ServletConnector connector, boolean isSuccess, Object data) {
		if (!isSuccess) {
			Log.d(getClass().getName(), "connectionFinished() : Failed to receive data");
			return;
		}

		if (connector instanceof RecentMedicineServletConnector) {
			_summary.recentMedications = (ArrayList<PurchasedMedicine>)data;
			PermanentMedicationsServerConnector sc = new  PermanentMedicationsServerConnector();
			sc.addListener(this);
			sc.connect();
		} else if (connector instanceof PermanentMedicationsServerConnector) {
			// The permanent-medications and vaccinations steps cast data to a typed array. Only
			// the appointments step handles null data.
			_summary.permanentMedications = new ArrayList<PermanentMedicine>(Arrays.asList((PermanentMedicine[])data));
			VaccinationsServletConnector sc = new VaccinationsServletConnector();
			sc.addListener(this);
			sc.connect();
		} else if (connector instanceof VaccinationsServletConnector) {
			_summary.vaccinations = new ArrayList<Vaccination>(Arrays.asList((Vaccination[])data));
			ScheduledAppointmentsServletConnector sc = new ScheduledAppointmentsServletConnector();
			// The summary asks for the past appointments.
			sc.inpOperation = ScheduledAppointmentsServletConnector.RETRIEVE_PAST_APPOINTMENTS;
			sc.addListener(this);
			sc.connect();
		} else if (connector instanceof ScheduledAppointmentsServletConnector) {
			Intent intent = new Intent(_ctx, _nextActivity);
			if (data != null) {
				_summary.lastVisits = new ArrayList<Retrievable>(Arrays.asList((Retrievable[])data));				
			} else {
				_summary.lastVisits = new ArrayList<Retrievable>();
			}
			intent.putExtra("medicalSummary", _summary);	
			// When no new activity is wanted, _ctx must be a MedicalDetailsScreen. The intent is
			// replaced on it and its views are refreshed in place.
			if (needToCreateActivity) {
				_ctx.startActivity(intent);
			} else {
				((Activity) _ctx).setIntent(intent);
				((MedicalDetailsScreen)_ctx).updateViewsWhenUpdateFromServer(true);
			}

			connector.removeListener(this);
		}
	}
}
