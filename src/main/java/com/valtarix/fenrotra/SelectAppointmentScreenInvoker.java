/*
 * Starts the appointment-selection flow: it asks the application for a full login dialog, then
 * fetches the doctor's free slots and opens SelectAppointmentScreen only after that search
 * succeeds.
 */
package com.valtarix.fenrotra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valtarix.fenrotra.connectivity.DoctorAppointmentsServletConnector;
import com.valtarix.fenrotra.entities.Doctor;
import com.valtarix.fenrotra.entities.ScheduledAppointment;
import com.valtarix.fenrotra.interfaces.LoginDialogInterface;
import com.valtarix.fenrotra.views.LoginDialog;

import java.util.Map;

public class SelectAppointmentScreenInvoker implements LoginDialogInterface
{

	/**
	 * Size limit passed to the slot search; SelectAppointmentScreen returns it from
	 * getMaxNumberOfItems.
	 */
	public static final int DEFAULT_MAX_RESULTS_APPOINTMENTS = 19;
	private final boolean _changeAppointment;
	private final Activity _context;
	private final Doctor _doctor;
	private final ScheduledAppointment _currentAppointment;

	/**
	 * passTimeSelectorValues is accepted by both constructors but is not stored.
	 */
	public SelectAppointmentScreenInvoker(Activity context, Doctor doctor, boolean passTimeSelectorValues)
	{ this(context, doctor, false, null, passTimeSelectorValues); }

	public SelectAppointmentScreenInvoker(Activity context, Doctor doctor, boolean changeAppointment, ScheduledAppointment currentAppointment, boolean passTimeSelectorValues)
	{
		_context = context;
		_doctor = doctor;
		_changeAppointment = changeAppointment;
		_currentAppointment = currentAppointment;
	}

	/**
	 * Request search for results to show in screen
	 */
	public void invoke()
	{
		((FenrotraApplication)_context.getApplication()).createLoginDialog(
			_context, 
			LoginDialog.FULL_LOGIN_WITH_FOOTER, 
			SelectAppointmentScreen.class, 
			null,
			this);
	}


	@Override
	public boolean afterSuccessfulLogin(Context context, boolean wasAlreadyLoggedIn, Class<?> nextActivityToStart, Map<String, ?> extras)
	{
		// The request uses the session values held in StaticDataManager and the doctor's index.
		DoctorAppointmentsServletConnector dasc = new DoctorAppointmentsServletConnector();
		dasc.inpSessionId = StaticDataManager.getInstance()._sessionId;
		dasc.inpWsid = StaticDataManager.getInstance()._wsid;
		dasc.inpIndex = _doctor.index;
		
		final ListResults lr = ListResults.createNewInstance();
		// The extras carry the doctor, the mode, the appointment being replaced (null for a new
		// booking) and the ListResults id the screen uses to find the prepared results.
		final Intent intent =
			new Intent(_context, SelectAppointmentScreen.class)
			.putExtra("doctor", _doctor)
			.putExtra("changeAppointment", _changeAppointment)
			.putExtra("currentAppointment", _currentAppointment)
			.putExtra("results_instance_id", lr.getInstanceId());
			
		lr.prepareNewSearch(_context, dasc, new ListResults.ConnectionFinishedListener()
		{
			@Override
			public void connectionFinished(ListResults listResults, boolean error, boolean haveData, int chunkSize, boolean lastChunk)
			{
				// On error no screen is opened.
				if (!error)
				{
					((Screen)_context).startActivity(intent, lr.getInstanceId());
				}
			}}, DEFAULT_MAX_RESULTS_APPOINTMENTS).startSearch(_context);

		return false;
	}

}
