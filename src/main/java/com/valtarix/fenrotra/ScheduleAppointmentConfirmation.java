/*
 * Confirms a chosen appointment: onCreate reads a DoctorAppointment and a Doctor from the intent
 * extras, fills the summary views, and offers an email reminder only after a full login.
 * Confirming either sends an email-notification request first, whose reply reaches
 * connectionFinished and then retrieveScheduledAppointments, or calls
 * retrieveScheduledAppointments straight away. That method may write the appointment to the device
 * calendar. It then either returns to the ancestor screen after a short login or fetches pending
 * appointments and opens AppointmentsHistory. Back always goes to the ancestor screen.
 */
package com.valtarix.fenrotra;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtarix.fenrotra.connectivity.ConnectionListener;
import com.valtarix.fenrotra.connectivity.EmailNotificationServletConnector;
import com.valtarix.fenrotra.connectivity.MeuhedetServletConnector;
import com.valtarix.fenrotra.connectivity.ScheduledAppointmentsServletConnector;
import com.valtarix.fenrotra.connectivity.ServletConnector;
import com.valtarix.fenrotra.connectivity.SessionBasedConnectionListener;
import com.valtarix.fenrotra.entities.AppointmentDetails;
import com.valtarix.fenrotra.entities.Doctor;
import com.valtarix.fenrotra.entities.DoctorAppointment;
import com.valtarix.fenrotra.utilities.Utilities;
import com.valtarix.fenrotra.views.ButtonElement;
import com.valtarix.fenrotra.views.CheckBoxElement;
import com.valtarix.fenrotra.views.DatePickerElement;
import com.valtarix.fenrotra.views.EmailFieldElement;
import com.valtarix.fenrotra.views.MevutachimLoginDialog;
import com.valtarix.fenrotra.views.TextFieldElement;

@SuppressWarnings("ALL")
public class ScheduleAppointmentConfirmation extends ContentScreen
		implements ConnectionListener
{
	protected static class ScheduleAppointmentConfirmation_SaveData extends ContentScreen.ContentScreen_SaveData
	{
	}

	public static final String APPOINTMENT_DETAILS_ARG_KEY = "AppointmentDetails";
	/**
	 * Assigned only in onCreate after a full login; otherwise both reminder fields stay null, and
	 * the disabled checkbox keeps the confirm path from reading them.
	 */
	private DatePickerElement emailReminderDate;
	private EmailFieldElement emailReminderEmailAddress;

	@Override
	protected ScheduleAppointmentConfirmation.ScheduleAppointmentConfirmation_SaveData getSaveData()
	{
		return new ScheduleAppointmentConfirmation.ScheduleAppointmentConfirmation_SaveData();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		StaticDataManager sdm = StaticDataManager.getInstance();

		super.onCreate(savedInstanceState);
		super.setSecondaryTitleText(R.string.schedule_appointment_confirmation_secondary_title);
		super.setSecondaryTitleIcon(R.drawable.appointments_icon);
		super.replaceScrollViewWithContent(R.layout.schedule_appointment_confirmation);

		// The launching screen must put a DoctorAppointment under "currentAppointment" and a
		// Doctor under "doctor"; getExtras() and both casts depend on it.
		final DoctorAppointment da = (DoctorAppointment)(getIntent().getExtras().get("currentAppointment"));
		final Doctor doctor = (Doctor)(getIntent().getExtras().get("doctor"));
		setTextViewText(R.id.schedule_appointment_confirmation_screen_doctor_name,
				doctor.name);
		setTextViewText(R.id.schedule_appointment_confirmation_screen_user_name, sdm.currentlySelectedMemberInfo.name);
		setTextViewText(R.id.schedule_appointment_confirmation_screen_date, da.date);
		setTextViewText(R.id.schedule_appointment_confirmation_screen_hour, da.startTime);
		setTextViewText(R.id.schedule_appointment_confirmation_screen_address, doctor.getAddress());

		final CheckBox cb = (CheckBox)findViewById(R.id.schedule_appointment_confirmation_screen_email_reminder_check_box);
		// Checking or unchecking the reminder box enables or disables the date and email fields
		// together.
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				setTextFieldElementsState(isChecked);
			}
		});
		// The reminder date defaults to the appointment date and the address defaults to the
		// logged-in user's email.
		if(MevutachimLoginDialog.isFullLoginPerformed())
		{
			cb.setEnabled(true);
			emailReminderDate = (DatePickerElement)findViewById(R.id.schedule_appointment_confirmation_screen_email_reminder_date);
			emailReminderDate.setEditTextText(da.date);
			// The month is passed one lower than da.month, so a stored 3 arrives as 2; day and
			// year pass unchanged.
			emailReminderDate.setInitialDate(da.dayInMonth, da.month - 1, da.year);
			emailReminderEmailAddress = (EmailFieldElement)findViewById(R.id.schedule_appointment_confirmation_screen_email_reminder_email_address);
			emailReminderEmailAddress.setEditTextText(sdm._userInfo.email);

			setTextFieldLayoutParams(emailReminderDate);
			setTextFieldLayoutParams(emailReminderEmailAddress);
		}
		else
		{
			cb.setEnabled(false);

			findViewById(R.id.schedule_appointment_confirmation_reminder_container).setVisibility(View.GONE);
		}
		// Both fields start disabled whatever the login state, and only the checkbox listener
		// enables them.
		setTextFieldElementsState(false);

		ButtonElement confirmButton =
				(ButtonElement)findViewById(R.id.schedule_appointment_confirmation_screen_confirm_button);
		confirmButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// With the reminder checked, the appointments fetch runs only after the
				// notification reply in connectionFinished. Unchecked, it runs immediately.
				if(cb.isChecked())
				{
					EmailNotificationServletConnector ensc = new EmailNotificationServletConnector();
					ensc.inpIndex = doctor.index;
					ensc.inpOperation = EmailNotificationServletConnector.SET_NEW_NOTIFICATION;
					ensc.inpDate = da.date;
					ensc.inpStartTime = da.startTime;
					ensc.inpEndTime = da.endTime;
					ensc.inpNotificationDate = emailReminderDate.getEditTextText();
					ensc.inpEmail = emailReminderEmailAddress.getEditTextText();
					// This screen is the listener, so the reply is handled by connectionFinished
					// below.
					ensc.addListener(ScheduleAppointmentConfirmation.this);
					ensc.connect();
				}
				else
					retrieveScheduledAppointments();
			}
		});

		TextView confirmationTV = (TextView)findViewById(R.id.schedule_appointment_confirmation_screen_success_notification);
		Utilities.rightAlignText(confirmationTV);

		// Clears the flag that ScheduleAppointmentsScreen sets to true before starting its search.
		sdm.useTimeSearchValues = false;
	}

	/**
	 * Edits the edit text's existing RelativeLayout params: it anchors the edit text left of the
	 * prompt view with a 5-pixel top margin, then hands the params back to the element.
	 */
	private void setTextFieldLayoutParams(TextFieldElement tfe)
	{
		EditText et = (EditText)tfe.findViewById(R.id.text_field_element_text_field);
		TextView tv = (TextView)tfe.findViewById(R.id.text_field_element_prompt);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)et.getLayoutParams();
		lp.addRule(RelativeLayout.LEFT_OF, tv.getId());
		lp.topMargin = 5;
		tfe.setEditTextLayoutParams(lp);
	}

	private void setTextFieldElementsState(boolean isChecked)
	{
		setTextFieldElementState(R.id.schedule_appointment_confirmation_screen_email_reminder_date, isChecked);
		setTextFieldElementState(R.id.schedule_appointment_confirmation_screen_email_reminder_email_address, isChecked);
	}

	/**
	 * Looks the element up by id each time instead of using the stored fields, so it also works
	 * when no full login happened and those fields are null.
	 */
	private void setTextFieldElementState(int id, boolean isChecked)
	{
		TextFieldElement tfe = (TextFieldElement)findViewById(id);
		tfe.setEditTextEnabled(this, isChecked);
	}

	private void setTextViewText(int id, String text)
	{
		TextView tv = (TextView)findViewById(id);
		tv.setText(text);
	}

	/**
	 * The calendar write needs both permitted calendar access and a checked calendar box. It
	 * copies the doctor's details, the appointment times and the current member's id into an
	 * AppointmentDetails.
	 */
	private void retrieveScheduledAppointments()
	{
		if(isCalendarAccessPermitted(false))
		{
			DoctorAppointment da = (DoctorAppointment)(getIntent().getExtras().get("currentAppointment"));
			final Doctor doctor = (Doctor)(getIntent().getExtras().get("doctor"));
			CheckBoxElement calendarCBE = (CheckBoxElement)findViewById(R.id.schedule_appointment_confirmation_screen_calendar_check_box);
			if(calendarCBE.isChecked())
			{
				AppointmentDetails ad = new AppointmentDetails();
				ad.address = doctor.getAddress();
				ad.date = da.date;
				ad.doctorIndex = doctor.index;
				ad.doctorName = doctor.name;
				ad.doctorSpecialty = doctor.getType();
				ad.endingTime = da.endTime;
				ad.startingTime = da.startTime;
                StaticDataManager sdm = StaticDataManager.getInstance();
                ad.patientId = sdm.currentlySelectedMemberInfo.id;
				CalendarAppointmentScheduler.writeAppointment(this, ad);
			}
		}

		// After a short login, no fetch is made and control returns to the ancestor screen as on
		// Back. Otherwise pending appointments are fetched, and AppointmentsHistory opens only
		// when the fetch reports no error.
		if(MevutachimLoginDialog.isShortLoginPerformed())
			super.goToAncestorScreen(KeyEvent.KEYCODE_BACK);
		else
		{
			ScheduledAppointmentsServletConnector sasc = new ScheduledAppointmentsServletConnector();
			sasc.inpOperation = ScheduledAppointmentsServletConnector.RETRIEVE_PENDING_APPOINTMENTS;
			final ListResults lr = ListResults.createNewInstance();
			lr.prepareNewSearch(this, sasc, new ListResults.ConnectionFinishedListener()
			{
				@Override
				public void connectionFinished(ListResults listResults, boolean error, boolean haveData, int chunkSize,
											   boolean isLastChunk)
				{
					if(!error)
					{
						Intent intent = new Intent(ScheduleAppointmentConfirmation.this, AppointmentsHistory.class);
						// The ListResults instance id travels with the intent, tying the new
						// screen to the fetched result set.
						startActivity(intent, lr.getInstanceId());
					}
				}
			}).startSearch(this);
		}
	}

	/**
	 * Every connector is cast to MeuhedetServletConnector, and nothing else happens when
	 * checkStatusAndShowError returns true. A scheduled-appointments reply goes to a
	 * SessionBasedConnectionListener for AppointmentsHistory, and this screen then finishes. An
	 * email-notification reply continues with retrieveScheduledAppointments.
	 */
	@Override
	public void connectionFinished(ServletConnector connector, boolean success, Object data)
	{
		if(!((MeuhedetServletConnector)connector).checkStatusAndShowError())
			if(connector instanceof ScheduledAppointmentsServletConnector)
			{
				SessionBasedConnectionListener tcxListener = new SessionBasedConnectionListener(this, AppointmentsHistory.class);
				tcxListener.connectionFinished(connector, success, data);
				finish();
			}
			else if(connector instanceof EmailNotificationServletConnector)
				retrieveScheduledAppointments();
	}

	@Override
	protected boolean needsStaticData()
	{
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, @NonNull KeyEvent event)
	{
		boolean handled;
		// Back behaves like the goToAncestorScreen(KeyEvent.KEYCODE_BACK) call after a short
		// login. It never returns to the previous screen.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			super.goToAncestorScreen(keyCode);
			handled = true;
		}
		else
			handled = super.onKeyDown(keyCode, event);

		return handled;
	}

	@Override
	public boolean requiresCalendarAccess()
	{
		return true;
	}

	@Override
	protected void calendarPermissionGranted(int granted)
	{
		// The base class processes the grant first; this override only adjusts the calendar
		// checkbox.
		super.calendarPermissionGranted(granted);

		CheckBoxElement calendarCBE = (CheckBoxElement)findViewById(R.id.schedule_appointment_confirmation_screen_calendar_check_box);
		// Only the two granted statuses enable the calendar option. Any other value also unchecks it, so
		// retrieveScheduledAppointments skips the calendar write.
		switch(granted)
		{
			case Screen.PERMISSION_GRANT_STATUS_NEWLY_GRANTED:
			case Screen.PERMISSION_GRANT_STATUS_PREVIOUSLY_GRANTED:
				calendarCBE.setEnabled(true);
				break;
			default:
				calendarCBE.setEnabled(false);
				calendarCBE.setChecked(false);
				break;
		}
	}
}
