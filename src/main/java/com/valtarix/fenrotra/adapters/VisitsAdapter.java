/*
 * Shows a list of past visits or visited doctors as ScheduledAppointment rows, choosing the server
 * query from screenType: past appointments for SCREEN_TYPE_RECENT_VISITS and a visited-doctors
 * query for any other value. setRecordData fills each AppointmentViewHolder, and the row controls
 * differ by app: the doctor app shows a PDF visit-summary button, while the patient app shows an
 * arrow and can open rows. Tapping a row in the patient app runs a follow-up appointments search
 * by name and type, then opens the doctor-locations screen with the first result.
 * VisitsAdapter_SaveData carries screenType across save and restore.
 */
package com.valtarix.fenrotra.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtarix.fenrotra.ListResults;
import com.valtarix.fenrotra.Screen;
import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.ViewHolder;
import com.valtarix.fenrotra.connectivity.AppointmentsSearchServletConnector;
import com.valtarix.fenrotra.connectivity.ScheduledAppointmentsServletConnector;
import com.valtarix.fenrotra.connectivity.SerializableSearchServletConnector;
import com.valtarix.fenrotra.connectivity.ServletConnector;
import com.valtarix.fenrotra.connectivity.SessionBasedServletConnector;
import com.valtarix.fenrotra.connectivity.VisitedDoctorsServletConnector;
import com.valtarix.fenrotra.entities.ScheduledAppointment;
import com.valtarix.fenrotra.lib.R;
import com.valtarix.fenrotra.utilities.Utilities;
import com.valtarix.fenrotra.views.ButtonElement;
import com.valtarix.fenrotra.views.DialButtonElement;
import com.valtarix.fenrotra.views.PdfButton;

public class VisitsAdapter extends MeuhedetListAdapter
{

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	// C'tors & Initialization
	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	private VisitsAdapter(Activity ctx)
	{
		// Does not set screenType, so it keeps its default of 0, and getConnector handles 0 like
		// any non-recent screen type.
		super(ctx);
	}

	public VisitsAdapter(Activity ctx, int screenType)
	{
		// Passes null for the list parameters; screenType is set after the super call and picks
		// the query in getConnector.
		super(ctx, null);

		this.screenType = screenType;
	}

	protected SessionBasedServletConnector getConnector()
	{
		SerializableSearchServletConnector connector;

		// Only SCREEN_TYPE_RECENT_VISITS (1) takes this branch; 2, 3 and any other value fall
		// through to the visited-doctors connector.
		if (screenType == SCREEN_TYPE_RECENT_VISITS)
		{
			ScheduledAppointmentsServletConnector appointmentsConnector = new ScheduledAppointmentsServletConnector();
			appointmentsConnector.inpOperation = ScheduledAppointmentsServletConnector.RETRIEVE_PAST_APPOINTMENTS;
			connector = appointmentsConnector;
		}
		else
		{
			connector = new VisitedDoctorsServletConnector();
		}

		return connector;
	}

	@Override
	protected int getEmptyItemLayout()
	{
		return R.layout.recent_visits_list_empty_item;
	}

	@Override
	protected int getItemLayout()
	{
		return R.layout.recent_visits_list_item;
	}

	@Override
	protected ViewHolder createViewHolder(View viewGroup, int viewType)
	{
		return new AppointmentViewHolder(viewGroup);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void setRecordData(int position, ViewGroup row, ViewHolder viewHolder)
	{
		// The cast expects every element of the results list to be a ScheduledAppointment, and
		// position must be within the list.
		final ScheduledAppointment rv = (ScheduledAppointment) _results._resultsList.get(position);
		final StaticDataManager sdm = StaticDataManager.getInstance();
		final AppointmentViewHolder avh = (AppointmentViewHolder) viewHolder;

		avh.nameTV.setText(rv.name);
		avh.typeTV.setText(rv.type);

		String address = rv.getAddress();
		// Picks the address line in order: the record's address if non-empty, then location if
		// non-empty, else the view is hidden. For example, an empty address with location "Clinic
		// B" shows "Clinic B".
		if ((address == null) || (address.length() == 0))
		{
			if ((rv.location != null) && (rv.location.length() > 0))
			{
				avh.addressTV.setVisibility(View.VISIBLE);
				avh.addressTV.setText(rv.location);
			}
			else
			{
				avh.addressTV.setVisibility(View.GONE);
			}
		}
		else
		{
			avh.addressTV.setVisibility(View.VISIBLE);
			avh.addressTV.setText(rv.getAddress());
		}

		// A null date hides the prompt and sets the text to "" so the row never shows a value left
		// from an earlier binding of the same view.
		if (rv.date == null)
		{
			avh.datePromptTV.setVisibility(View.GONE);
			avh.dateTV.setText("");
		}
		else
		{
			avh.datePromptTV.setVisibility(View.VISIBLE);
			avh.dateTV.setText(rv.date);
		}

		// Both branches hide the appointments-list and dial buttons; the doctor app adds the
		// summary button only when the layout supplied one, and the patient app shows the arrow
		// instead.
		if (StaticDataManager.getInstance().isDoctorApplication())
		{
			avh.showAppointmentsListButton.setVisibility(View.GONE);
			avh.dialListButton.setVisibility(View.GONE);

			if (avh.callVisitSummaryButton != null)
			{
				avh.callVisitSummaryButton.setVisibility(View.VISIBLE);
				avh.callVisitSummaryButton.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						// A license that is non-null and not "" sends idType and idNumber empty;
						// otherwise they are "1" and the session username. For example, license
						// "4521" gives "&idType=&idNumber=", while a null license gives
						// "&idType=1&idNumber=" plus the username.
						boolean hasDoctorLicense = ((rv.license != null) && (!rv.license.equals("")));
						String url = "" + ServletConnector.SERVER_URL + "PDFPatientVisitSummary" + "?username=" + sdm._username
								+ "&wsid=" + sdm._wsid + "&patientIdType=" + sdm.currentlySelectedMemberInfo.idType + "&patientIdNumber="
								+ sdm.currentlySelectedMemberInfo.id + "&idType=" + (hasDoctorLicense ? "" : "1") + "&idNumber="
								+ (hasDoctorLicense ? "" : sdm._username) + "&visitDate=" + rv.date + "&visitTime=" + rv.startTime + "&medicalField="
								+ rv.typeCode + "&visitedDoctorLicense=" + rv.license + "&doctorLicense=" + sdm.doctorLicense + "&visitSite=" + rv.site;

						// The button's own view id, as a string, is passed along with the context
						// and the built URL.
						avh.callVisitSummaryButton.callPdfFileFromServer(Screen.getContext(), url, Integer.toString(avh.callVisitSummaryButton.getId()));
					}
				});
			}
		}
		else
		{
			avh.showAppointmentsListButton.setVisibility(View.GONE);
			avh.dialListButton.setVisibility(View.GONE);
			avh.arr.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected boolean isClickable(int position)
	{
		// Rows are clickable only in the patient app and only for real list positions: with 3
		// results, position 3 returns false.
		return (position < _results._resultsList.size()) && (!StaticDataManager.getInstance().isDoctorApplication());
	}

	@Override
	protected boolean itemIsClickable(int position)
	{
		ScheduledAppointment sa = (ScheduledAppointment) _results._resultsList.get(position);
		// A row counts as clickable when its record's allowsSchedule flag is set.
		return sa.allowsSchedule;
	}

	@Override
	public void onItemClicked()
	{
		// The doctor app does nothing on a row click, matching isClickable.
		if (!(StaticDataManager.getInstance().isDoctorApplication()))
		{
			final Activity act = (Activity) getContext();
			// Records the current activity's class before the search moves the user to another
			// screen.
			Utilities.setAncestorActivity(act.getClass());

			ScheduledAppointment sa = (ScheduledAppointment) _selectedItem;

			AppointmentsSearchServletConnector assc = new AppointmentsSearchServletConnector();
			assc.inpName = sa.name;
			assc.inpType = sa.type;
			// The follow-up search is keyed by the selected visit's name and type plus the session
			// timestamp.
			assc.inpTimestamp = StaticDataManager.getInstance()._timestamp;

			final ListResults lr = ListResults.createNewInstance();

			lr.prepareNewSearch(act, assc, new ListResults.ConnectionFinishedListener()
			{
				@Override
				public void connectionFinished(ListResults listResults, boolean error, boolean haveData, int chunkSize, boolean isLastChunk)
				{
					// On a failed search no screen is opened and nothing is shown.
					if (error)
					{
						return;
					}
					try
					{
						// The target screen is loaded by name at runtime; if the class is absent,
						// the ClassNotFoundException is printed and no screen opens.
						Class<?> clazz = Class.forName("com.valtarix.fenrotra.RecentVisitsDoctorLocationsScreen");
						Intent i = new Intent(getContext(), clazz);
						Bundle extras = new Bundle();
						// The first result is passed only when data came back.
						if (haveData)
						{
							extras.putSerializable("selected_item", lr._resultsList.get(0));
						}
						// The extra's key is the numeric id of
						// R.id.extra_second_visits_screen_type turned into a string.
						extras.putInt(R.id.extra_second_visits_screen_type + "", R.id.second_visits_screen_type_tappable_items);
						i.putExtras(extras);

						((Screen) getContext()).startActivity(i, lr.getInstanceId());
					}
					catch (ClassNotFoundException e)
					{
						e.printStackTrace();
					}
				}
			});

			// The search starts only after the completion listener has been attached in
			// prepareNewSearch.
			lr.startSearch(act);
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	// Rendition
	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	public static class AppointmentViewHolder extends ViewHolder
	{
		public final TextView nameTV;
		public final TextView typeTV;
		public final TextView addressTV;
		public final TextView datePromptTV;
		public final TextView dateTV;
		public final ButtonElement showAppointmentsListButton;
		public final DialButtonElement dialListButton;
		public final ImageView arr;
		public PdfButton callVisitSummaryButton;

		AppointmentViewHolder(View viewGroup)
		{
			this.nameTV = (TextView) viewGroup.findViewById(R.id.recent_visits_list_item_name);
			this.typeTV = (TextView) viewGroup.findViewById(R.id.recent_visits_list_item_type);
			this.addressTV = (TextView) viewGroup.findViewById(R.id.recent_visits_list_item_address);
			this.datePromptTV = (TextView) viewGroup.findViewById(R.id.recent_visits_list_item_date_prompt);
			this.dateTV = (TextView) viewGroup.findViewById(R.id.recent_visits_list_item_date);
			this.showAppointmentsListButton = (ButtonElement) viewGroup.findViewById(R.id.recent_visits_list_item_show_appointments_button);
			this.dialListButton = (DialButtonElement) viewGroup.findViewById(R.id.recent_visits_list_item_dial_button);
			try
			{
				// If the view with this id is not a PdfButton, the cast throws, the exception is
				// swallowed and the field stays null; setRecordData checks for null before using
				// it.
				this.callVisitSummaryButton = (PdfButton) viewGroup.findViewById(R.id.my_visits_summary_button);
			}
			catch (ClassCastException e)
			{
			}
			this.arr = (ImageView) viewGroup.findViewById(R.id.recent_visits_item_orange_arr);

			// Tags the row view with this holder so the holder can be found from the view.
			viewGroup.setTag(this);
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	// Save/Restore
	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	protected VisitsAdapter_SaveData getSaveData()
	{
		return new VisitsAdapter_SaveData();
	}

	protected static class VisitsAdapter_SaveData extends MeuhedetListAdapter_SaveData
	{
		private int screenType;

		@Override
		public void preSave(MeuhedetListAdapter adapter)
		{
			super.preSave(adapter);

			// Copies screenType out after the base state is saved; postRestore writes it back
			// after the base restore, so the connector choice survives recreation.
			screenType = ((VisitsAdapter) adapter).screenType;
		}

		@Override
		public void postRestore(MeuhedetListAdapter adapter)
		{
			super.postRestore(adapter);

			((VisitsAdapter) adapter).screenType = screenType;
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	// Members
	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	protected int screenType;

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	// Constants
	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	public static final int SCREEN_TYPE_RECENT_VISITS = 1;
	/**
	 * SCREEN_TYPE_VISITED_DOCTORS and SCREEN_TYPE_MY_VISITS both get the visited-doctors connector
	 * in getConnector.
	 */
	public static final int SCREEN_TYPE_VISITED_DOCTORS = 2;
	public static final int SCREEN_TYPE_MY_VISITS = 3;
}
