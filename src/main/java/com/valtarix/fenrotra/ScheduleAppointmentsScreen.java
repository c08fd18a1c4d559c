/*
 * Appointment search form. A DoctorSearchElement sized to 70% of the screen height holds the name,
 * specialty, clinic type, location and time inputs. The search button packs these into an
 * AppointmentsSearchServletConnector and sets the shared useTimeSearchValues flag. On success it
 * opens ScheduleAppointmentsResultsScreen with the new result set. The history and recent-visits
 * buttons first open a full login dialog, then afterSuccessfulLogin fetches pending or past
 * appointments and opens the matching screen.
 */
package com.valtarix.fenrotra;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.valtarix.fenrotra.connectivity.AppointmentsSearchServletConnector;
import com.valtarix.fenrotra.connectivity.ScheduledAppointmentsServletConnector;
import com.valtarix.fenrotra.interfaces.LoginDialogInterface;
import com.valtarix.fenrotra.utilities.Utilities;
import com.valtarix.fenrotra.views.ButtonElement;
import com.valtarix.fenrotra.views.DoctorSearchElement;
import com.valtarix.fenrotra.views.LocationSelector;
import com.valtarix.fenrotra.views.LoginDialog;
import com.valtarix.fenrotra.views.StaticDataDialog;
import com.valtarix.fenrotra.views.TextFieldElement;
import com.valtarix.fenrotra.views.TimeSelector;

import java.util.Map;

@SuppressWarnings("ALL")
public class ScheduleAppointmentsScreen extends ContentScreen implements LoginDialogInterface
{
	static final String PARAMS_KEY = "params";

	protected static class ScheduleAppointmentsScreen_SaveData extends ContentScreen.ContentScreen_SaveData
	{
	}

	private DoctorSearchElement _dse;
	private TimeSelector _timeSelector;
	private LocationSelector _locationSelector;

	@Override
	protected ScheduleAppointmentsScreen_SaveData getSaveData()
	{
		return new ScheduleAppointmentsScreen_SaveData();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		super.replaceScrollViewWithContent(R.layout.schedule_appointments_screen, 21, 0, 21, 10);

		_dse = (DoctorSearchElement)findViewById(R.id.schedule_appointments_screen_doctor_search_element);

		final TextFieldElement clinicTypeSelector = getTextFieldElement(R.id.doctor_search_element_clinic_type_selector);

		final ButtonElement searchButton = (ButtonElement)findViewById(R.id.schedule_appointments_screen_search_button);

		final Button appointmentsHistoryButton = (Button)findViewById(R.id.schedule_appointments_screen_appointments_history_button);
		final Button recentVisitsButton = (Button)findViewById(R.id.schedule_appointments_screen_recent_visits_button);

		// Registering searchButton as a touch listener requires ButtonElement to implement
		// View.OnTouchListener; the two plain buttons share its touch handling.
		appointmentsHistoryButton.setOnTouchListener(searchButton);
		recentVisitsButton.setOnTouchListener(searchButton);

		_timeSelector = (TimeSelector)_dse.findViewById(R.id.doctor_search_element_time_selector);

		_locationSelector = (LocationSelector)_dse.findViewById(R.id.doctor_search_element_location_selector);

		super.setSecondaryTitleText(R.string.schedule_appointments_screen_secondary_title);
		super.setSecondaryTitleIcon(R.drawable.appointments_icon);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The height is 70% of the display height in pixels, truncated, so 1920 px gives 1344.
		android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int)(dm.heightPixels * .7));
		_dse.setLayoutParams(lp);

		searchButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Utilities.setAncestorActivity(ScheduleAppointmentsScreen.class);
				AppointmentsSearchServletConnector assc = new AppointmentsSearchServletConnector();
				assc.inpName = SearchableSearchScreen.getSimpleTextAttribute(getTextFieldElement(R.id.doctor_search_element_doctor_name));
				assc.inpType = SearchableSearchScreen.getSimpleTextAttribute(getTextFieldElement(R.id.doctor_search_element_specialty_selector));
				StaticDataDialog dialog = (StaticDataDialog)clinicTypeSelector.getEditTextDialog();
				// Clinic type is converted through the dialog's getSelectionArgument with
				// R.array.clinic_types. Name and specialty are sent as plain text attributes.
				assc.inpClinicType = dialog.getSelectionArgument(clinicTypeSelector.getEditTextText(), R.array.clinic_types);
				// setStaticValues runs before initArgs writes the location fields into the
				// request; the time selector then adds its own fields.
				_locationSelector.setStaticValues();
				_locationSelector.initArgs(ScheduleAppointmentsScreen.this, assc);
				_timeSelector.readyForSearch(assc);
				StaticDataManager sdm = StaticDataManager.getInstance();
				assc.inpTimestamp = sdm._timestamp;
				// Set before the request. The error branch resets it, while on success it stays
				// true until onResume here or the confirmation screen's onCreate clears it.
				sdm.useTimeSearchValues = true;
				final ListResults lr = ListResults.createNewInstance();
				lr.prepareNewSearch(ScheduleAppointmentsScreen.this, assc, new ListResults.ConnectionFinishedListener()
				{
					@Override
					public void connectionFinished(ListResults listResults, boolean error, boolean haveData, int chunkSize,
												   boolean isLastChunk)
					{
						if(error)
							StaticDataManager.getInstance().useTimeSearchValues = false;
						else
						{
							Intent intent = new Intent(ScheduleAppointmentsScreen.this,
									ScheduleAppointmentsResultsScreen.class);
							startActivity(intent, lr.getInstanceId());
						}
					}
				}).startSearch(ScheduleAppointmentsScreen.this);
			}
		});

		appointmentsHistoryButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Utilities.setAncestorActivity(ScheduleAppointmentsScreen.class);
				FenrotraApplication app = (FenrotraApplication)getApplication();
				// Only the login dialog opens here; the fetch and navigation continue in
				// afterSuccessfulLogin with AppointmentsHistory.class as the target.
				app.createLoginDialog(ScheduleAppointmentsScreen.this, LoginDialog.FULL_LOGIN_WITHOUT_FOOTER,
						AppointmentsHistory.class, null, ScheduleAppointmentsScreen.this);
			}
		});

		recentVisitsButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Unlike the history button, this path does not call setAncestorActivity before
				// the login dialog.
				FenrotraApplication app = (FenrotraApplication)getApplication();
				app.createLoginDialog(ScheduleAppointmentsScreen.this, LoginDialog.FULL_LOGIN_WITHOUT_FOOTER, RecentVisitsScreen.class, null,
						ScheduleAppointmentsScreen.this);
			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Runs on every return to this screen, so a time flag left true by an earlier successful
		// search is cleared.
		_locationSelector.restoreValues(this);
		StaticDataManager.getInstance().useTimeSearchValues = false;
	}

	/**
	 * Shared by both post-login paths. It fetches the list for the given operation and opens
	 * nextActivity only when the fetch reports no error; on error nothing opens.
	 */
	private void connectToScheduledAppointmentsServletConnector(String operation, final Class<?> nextActivity)
	{
		ScheduledAppointmentsServletConnector sasc = new ScheduledAppointmentsServletConnector();
		sasc.inpOperation = operation;
		final ListResults lr = ListResults.createNewInstance();
		lr.prepareNewSearch(this, sasc, new ListResults.ConnectionFinishedListener()
		{
			@Override
			public void connectionFinished(ListResults listResults, boolean error, boolean haveData, int chunkSize,
										   boolean isLastChunk)
			{
				if(!error)
				{
					Intent intent = new Intent(ScheduleAppointmentsScreen.this, nextActivity);
					startActivity(intent, lr.getInstanceId());
				}
			}
		}).startSearch(this);
	}

	/**
	 * Ids are resolved inside the DoctorSearchElement, not the whole activity.
	 */
	private TextFieldElement getTextFieldElement(int id)
	{
		return (TextFieldElement)_dse.findViewById(id);
	}

	@Override
	protected boolean needsStaticData()
	{
		return true;
	}

	/**
	 * History maps to RETRIEVE_PENDING_APPOINTMENTS and recent visits to RETRIEVE_PAST_APPOINTMENTS. Any other target class starts no
	 * request. The method always returns false.
	 */
	@Override
	public boolean afterSuccessfulLogin(Context context, boolean wasAlreadyLoggedIn, Class<?> nextActivityToStart,
										Map<String, ?> extras)
	{
		if(nextActivityToStart == AppointmentsHistory.class)
			connectToScheduledAppointmentsServletConnector(ScheduledAppointmentsServletConnector.RETRIEVE_PENDING_APPOINTMENTS,
					AppointmentsHistory.class);
		else if(nextActivityToStart == RecentVisitsScreen.class)
			connectToScheduledAppointmentsServletConnector(ScheduledAppointmentsServletConnector.RETRIEVE_PAST_APPOINTMENTS,
					RecentVisitsScreen.class);

		return false;
	}

	@Override
	protected boolean canChangeUser()
	{
		return true;
	}

	@Override
	public boolean requiresLocationAccess()
	{
		return true;
	}

	/**
	 * Looks the selector up again by the same id inside _dse instead of returning
	 * _locationSelector.
	 */
	@Override
	protected LocationSelector getLocationSelector()
	{
		return (LocationSelector)_dse.findViewById(R.id.doctor_search_element_location_selector);
	}
}
