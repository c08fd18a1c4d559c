/*
 * Shows the user's scheduled appointments in the list built by the inherited results screen,
 * filling each row from a ScheduledAppointment and wiring its cancel, change or dial button.
 * Cancelling asks for confirmation and sends a cancel request through
 * AppointmentScheduleServletConnector. On success it removes the row on the UI thread and, when
 * calendar access is permitted, deletes the matching device entry. Changing stores the chosen
 * appointment in static fields and opens a login dialog; afterSuccessfulLogin then searches for
 * that doctor and starts ScheduleAppointmentsResultsScreen with the appointment in the extras. The
 * static fields are copied into and out of the save data so they survive state save and restore.
 */
package com.valtarix.fenrotra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtarix.fenrotra.connectivity.AppointmentScheduleServletConnector;
import com.valtarix.fenrotra.connectivity.AppointmentsSearchServletConnector;
import com.valtarix.fenrotra.connectivity.ConnectionListener;
import com.valtarix.fenrotra.connectivity.MeuhedetServletConnector;
import com.valtarix.fenrotra.connectivity.ScheduledAppointmentsServletConnector;
import com.valtarix.fenrotra.connectivity.ServletConnector;
import com.valtarix.fenrotra.entities.AppointmentDetails;
import com.valtarix.fenrotra.entities.ScheduledAppointment;
import com.valtarix.fenrotra.interfaces.LoginDialogInterface;
import com.valtarix.fenrotra.interfaces.UpdateScreenWithCurrentInsured;
import com.valtarix.fenrotra.storage.DeviceSettingsStorage;
import com.valtarix.fenrotra.views.ButtonElement;
import com.valtarix.fenrotra.views.DialButtonElement;
import com.valtarix.fenrotra.views.LoginDialog;
import com.valtarix.fenrotra.views.MessageDialog;
import com.valtarix.fenrotra.views.ScheduleAppointmentButtonElement;

import java.util.Map;

public class AppointmentsHistory extends ScheduleAppointmentsResultsScreen implements LoginDialogInterface, UpdateScreenWithCurrentInsured
{
    /**
     * Bundle key that afterSuccessfulLogin sets to true so the started results screen knows an
     * existing appointment is being changed.
     */
    public static final String ARG_CHANGE_APPOINTMENT = "changeAppointment";
    public static final String ARG_DOCTOR = "doctor";
    /**
     * Bundle key under which afterSuccessfulLogin passes the appointment being changed, as a
     * Serializable.
     */
    public static final String ARG_APPOINTMENT = "currentAppointment";
    /**
     * Static and public, so it is shared by all instances; a row's change button sets it to true,
     * and AppointmentsHistory_SaveData carries it through save and restore.
     */
    public static boolean _changeAppointment = false;
    /**
     * Holds the appointment last picked with a cancel or change button, and afterSuccessfulLogin
     * reads it to build its search. Because it is static it outlives the activity instance, and
     * postRestore writes it back after recreation.
     */
    private static ScheduledAppointment _currentAppointment = null;
    /**
     * A row whose scheduleOption equals this value cannot be clicked; see itemIsClickable.
     */
    private static final String NOT_ALLOW_SCHEDULE_MEDICAL_CENTER = "3";
    /**
     * Backs isLastAppointmentCancelled and getConfirmationMessage, where null means there is no
     * message; in this class only reInitializeConfirmationMessage assigns it.
     */
    private String confirmationMessage = null;
    /**
     * The ListResults created by the latest onItemClicked or afterSuccessfulLogin search; their
     * completion callbacks read its instance id from this field when starting the next screen.
     */
    private ListResults _lr;

    /**
     * Save data that copies the two static fields in preSave and writes them back in postRestore,
     * after the parent's own state, so a recreated screen continues a pending change with the same
     * appointment.
     */
    @SuppressWarnings("unused")
    protected class AppointmentsHistory_SaveData extends ScheduleAppointmentsResultsScreen.ScheduleAppointmentsResultsScreen_SaveData
    {
        public ScheduledAppointment _currentAppointment;
        public boolean _changeAppointment = false;

        @Override
        public void preSave(Screen activity)
        {
            super.preSave(activity);

            // Copies the static values into the instance so they are stored with the rest of the
            // screen state.
            _currentAppointment = AppointmentsHistory._currentAppointment;
            _changeAppointment = AppointmentsHistory._changeAppointment;
        }

        @Override
        public void postRestore(Screen activity)
        {
            super.postRestore(activity);

            // Restores the statics that afterSuccessfulLogin and the change flow read.
            AppointmentsHistory._currentAppointment = _currentAppointment;
            AppointmentsHistory._changeAppointment = _changeAppointment;
        }
    }

	/**
	 * Returns the subclass save data so the base screen's save and restore run this class's
	 * preSave and postRestore.
	 */
	@Override
    protected AppointmentsHistory_SaveData getSaveData()
    {
        return new AppointmentsHistory_SaveData();
    }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);

        // Records a navigation to this screen under the given tag.
        countUserNavigateCalls("AppointmentsHistory");
    }

    @Override
    public int getSecondaryTitleId() {
        return R.string.appointments_history_secondary_title;
	}

	/**
	 * Always fills name, type and address. It shows date and time only when both are set and the
	 * date is not empty, then picks the buttons from the two allow flags. Each listener captures
	 * this row's appointment, so a button acts on its own row even after other rows are removed.
	 */
	@Override
	protected void setRecordData(int position, ViewGroup row, ViewHolder viewHolder)
    {
        AppointmentHistoryViewHolder vh = (AppointmentHistoryViewHolder)viewHolder;
        ScheduledAppointment sa = (ScheduledAppointment)_results._resultsList.get(position);
        vh.name.setText(sa.name);
        vh.type.setText(sa.type);
        vh.address.setText(sa.getAddress());

        boolean dateAndTimeNotNull = sa.date != null && sa.startTime != null;
        // The comparison is null-safe; for example, a date of "" with a start time of "10:00"
        // passes the null check but fails this one, so the prompt is hidden.
        boolean dateIsNotEmpty = !"".equals(sa.date);

        if ( dateAndTimeNotNull && dateIsNotEmpty)
        {
            vh.additionalDataPrompt.setVisibility(View.VISIBLE);
            vh.additionalDataPrompt.setText(getStringResource(R.string.appointments_history_appointment_time_prompt));
            vh.additionalData.setText(sa.date + " " + sa.startTime);
        }
        else
        {
            // INVISIBLE rather than GONE keeps the prompt's space in the layout.
            vh.additionalDataPrompt.setVisibility(View.INVISIBLE);
            // Clearing is needed because a reused view holder may still hold a previous row's
            // time.
            vh.additionalData.setText("");
        }
        if (sa.allowCancelAppointment)
        {
	        vh.cancelButton.setVisibility(View.VISIBLE);
            vh.cancelButton.setText(getStringResource(R.string.appointments_history_cancel_button_text));
            vh.cancelButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Also stored in the static field, so it is saved with the screen state while
                    // the dialog is open.
                    _currentAppointment = sa;
                    // The message joins three resource parts with the date, start time and name;
                    // button 0 is go back and button 1 confirms the cancel.
                    final MessageDialog md = MessageDialog.createMessageDialog(AppointmentsHistory.this, getStringResource(R.string.cancel_appointment_dialog_message_part_one)
                                                                                                + " "
                                                                                                + sa.date
                                                                                                + " "
                                                                                                + getStringResource(R.string.cancel_appointment_dialog_message_part_two)
                                                                                                + " "
                                                                                                + sa.startTime
                                                                                                + " "
                                                                                                + getStringResource(R.string.cancel_appointment_dialog_message_part_three)
                                                                                                + " "
                                                                                                + sa.name,
                                                                               R.string.cancel_appointment_dialog_header,
                                                                               new int[]{R.string.go_back,R.string.cancel_appointment_dialog_cancel_appointment_button_text});
                    // Listener for button index 1, the cancel-appointment button.
                    md.setButtonListener(1, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {

                            // The dialog is closed before the request is built, so it is not left
                            // open while the call runs.
                            md.closeDialog();

                            AppointmentScheduleServletConnector assc = new AppointmentScheduleServletConnector();
                            assc.inpIndex =  sa.index;
                            // CANCEL_APPOINTMENT asks the server to cancel. sa.index plus the date
                            // and times identify the slot.
                            assc.inpOperation = AppointmentScheduleServletConnector.CANCEL_APPOINTMENT;
                            assc.inpDate = sa.date;
		                    assc.inpStartTime = sa.startTime;
		                    assc.inpEndTime = sa.endTime;
                            // The listener is added before connect so it is in place when the
                            // request finishes.
                            assc.addListener(new ConnectionListener() {
                                @Override
                                public void connectionFinished(final ServletConnector connector, final boolean result, Object data) {

                                    // The list, adapter and dialog work is posted to the UI thread
                                    // because the callback thread is not guaranteed.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // checkStatusAndShowError returning true means the
                                            // server reported an error that was already shown, so
                                            // the row is kept.
                                            if (!result || ((MeuhedetServletConnector) connector).checkStatusAndShowError()) {
                                                return;
                                            }
                                            // Removes the captured appointment object rather than
                                            // a position, so earlier removals cannot change which
                                            // row is deleted.
                                            _results._resultsList.remove(sa);
                                            // When the last row is gone the empty layout replaces
                                            // the list; otherwise _size is synced before the
                                            // adapter redraws, for example 3 rows minus one cancel
                                            // gives 2.
                                            if (_results._resultsList.size() == 0) {
                                                showNoResultsFoundLayout();
                                            } else {
                                                _results._size = _results._resultsList.size();
                                                _adapter.notifyDataSetChanged();
                                            }

                                            // Success dialog with a single confirmation button; no
                                            // listener is attached here.
                                            MessageDialog
                                                    .createMessageDialog(AppointmentsHistory.this,
                                                            getStringResource(R.string.cancel_successful_dialog_message_part_one)
                                                                    + " "
                                                                    + sa.name
                                                                    + " "
                                                                    + getStringResource(R.string.cancel_successful_dialog_message_part_two)
                                                                    + " "
                                                                    + sa.date
                                                                    + " "
                                                                    + getStringResource(R.string.cancel_successful_dialog_message_part_three),
                                                            R.string.cancel_appointment_dialog_header, new int[]{R.string.confirmation});

                                            //delete the canceled appointment from device
                                            if(isCalendarAccessPermitted(false)) {
                                                AppointmentDetails ad = new AppointmentDetails();
                                                ad.doctorName = sa.getAddress();
                                                // The device entry id comes from the server index
                                                // plus the date split on '/' and the start and end
                                                // times split on ':', for example "10:30" becomes
                                                // "10" and "30". The pieces must match those used
                                                // when the entry was stored, or no entry is found.
                                                long uniqueIdForCurrentAppointment = AppointmentDetails.getDiaryIndex(AppointmentsHistory.this, sa.index,
                                                        sa.date.split("/"), sa.startTime.split(":"), sa.endTime.split(":"));
                                                // Deletes the device-stored entry with that id
                                                // through the DeviceSettingsStorage singleton.
                                                DeviceSettingsStorage.getInstance(AppointmentsHistory.this).deleteAppointmentFromDatabase(AppointmentsHistory.this, uniqueIdForCurrentAppointment);

                                            }
                                        }

                                    });

                                }
                            });
                            assc.connect();
                        }
                    });
                }
            });
        }
        else
        {
            // GONE also removes the button's space when cancelling is not allowed.
            vh.cancelButton.setVisibility(View.GONE);
        }
        if (sa.allowChangingAppointment)
        {
            vh.changeButton.setVisibility(View.VISIBLE);
            vh.changeButton.setText(getStringResource(R.string.appointments_history_modify_button_text));
            vh.changeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Both statics are set before the login dialog opens, because
                    // afterSuccessfulLogin reads them; this screen is passed as the dialog's last
                    // argument.
                    _currentAppointment = sa;
                    _changeAppointment = true;
                    ((FenrotraApplication)getApplication()).createLoginDialog(AppointmentsHistory.this,
                                                                               LoginDialog.FULL_LOGIN_WITH_FOOTER,
                                                                               com.valtarix.fenrotra.ScheduleAppointmentsResultsScreen.class,
                                                                               null,
                                                                               AppointmentsHistory.this);
                }
            });
        }
        else
        {
            // Hidden when changing is not allowed, unless the dial case below shows it again.
            vh.changeButton.setVisibility( View.GONE);
        }

		// Medical center appointment
	    if(!sa.allowChangingAppointment && !sa.allowCancelAppointment) {
		    // When neither cancel nor change is allowed, the change button is reused as a dial
		    // button for the appointment's phone, overriding the GONE set above. The cast requires
		    // that view to be a DialButtonElement.
		    vh.cancelButton.setVisibility(View.GONE);
		    // dial - phone contact
		    vh.changeButton.setVisibility(View.VISIBLE);
		    vh.changeButton.setText(getStringResource(R.string.dial_button));
		    ((DialButtonElement) vh.changeButton).setOnClickListener(this, sa.phone, true);
	    }
    }

    /**
     * Looks up each row view once and keeps it in the holder, so setRecordData does not search the
     * layout on every bind. The first button must be a ScheduleAppointmentButtonElement.
     */
    @Override
	protected ViewHolder createViewHolder(View viewGroup, int viewType)
    {
        AppointmentHistoryViewHolder vh = new AppointmentHistoryViewHolder();
        vh.name = (TextView)viewGroup.findViewById(R.id.schedule_appointments_results_item_doctor_name);
        vh.type = (TextView)viewGroup.findViewById(R.id.schedule_appointments_results_item_doctor_specialty);
        vh.address = (TextView)viewGroup.findViewById(R.id.schedule_appointments_results_item_doctor_address);
        vh.additionalDataPrompt = (TextView)viewGroup.findViewById(R.id.schedule_appointments_results_item_additional_data_prompt);
        vh.additionalData = (TextView)viewGroup.findViewById(R.id.schedule_appointments_results_item_additional_data);
        vh.cancelButton = (ScheduleAppointmentButtonElement)viewGroup.findViewById(R.id.schedule_appointments_results_item_first_button);
        vh.changeButton = (ButtonElement)viewGroup.findViewById(R.id.schedule_appointments_results_item_second_button);
		return vh;
	}

    /**
     * Shorthand for the activity's resource lookup, used for every label and dialog part in this
     * class.
     */
    private String getStringResource(int id)
    {
        return getResources().getString(id);
    }

    /**
     * Back goes to the main screen when the insured was changed. Otherwise it finishes this
     * activity and those below it with the same affinity, then plays the return animation. Either
     * way it returns true, so default back handling does not also run; other keys go to the
     * parent.
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event)
    {
        boolean retVal = true;

        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (_isChangeUser)
            {
                returnToMainScreenActivity(true);
            }
            else
            {
                ActivityCompat.finishAffinity(AppointmentsHistory.this);
                ActivityChange.returnFromActivityAnimation(this);
            }
        }
        else
        {
            retVal = super.onKeyDown(keyCode, event);
        }

        return retVal;
    }

    /**
     * The buttons are typed as ButtonElement so either button subtype fits.
     */
    private class AppointmentHistoryViewHolder extends ViewHolder
    {
        TextView name;
        TextView type;
        TextView address;
        TextView additionalDataPrompt;
        TextView additionalData;
        ButtonElement cancelButton;
        ButtonElement changeButton;
    }

	/**
	 * True while a confirmation message is stored; reInitializeConfirmationMessage clears it.
	 */
	public boolean isLastAppointmentCancelled() {
		return confirmationMessage != null;
	}

	public String getConfirmationMessage()
	{
		return confirmationMessage;
	}

	public void reInitializeConfirmationMessage()
	{
		confirmationMessage = null;
	}

	/**
	 * The bounds check keeps get from throwing for positions past the end. Calling equals on the
	 * constant copes with a null scheduleOption, which leaves the row clickable.
	 */
	@Override
	protected boolean itemIsClickable(int position)
	{
		return position < _results._resultsList.size() && !NOT_ALLOW_SCHEDULE_MEDICAL_CENTER.equals(((ScheduledAppointment)_results._resultsList.get(position)).scheduleOption);
	}

	/**
	 * Searches by the selected appointment's name and type with the shared timestamp. On success
	 * it opens a screen marked as showing tappable items; on error nothing opens.
	 */
	@Override
	public void onItemClicked() {
		AppointmentsSearchServletConnector assc = new AppointmentsSearchServletConnector();
		ScheduledAppointment sa = (ScheduledAppointment)_selectedItem;
		assc.inpName = sa.name;
		assc.inpType = sa.type;
		assc.inpTimestamp = StaticDataManager.getInstance()._timestamp;
		final Activity act = getContext();
		_lr = ListResults.createNewInstance();
		_lr.prepareNewSearch(act, assc, new ListResults.ConnectionFinishedListener()
		{
			@Override

			public void connectionFinished(ListResults listResults, boolean error, boolean haveData, int resultsListSize, boolean isLastChunk)
			{
				if (error)
				{
					return;
				}
				// Selects the first result so the next screen opens on it.
				_lr.setSelectedItemPosition(0);
				Intent intent;
				// Exactly 1 result opens the swipeable doctor details directly; 0 or 2 and more
				// open the locations screen instead.
				if (resultsListSize == 1)
				{
					intent = new Intent(AppointmentsHistory.this, DoctorSwipeableDetailsScreen.class);
				}
				else
				{
					intent = new Intent(AppointmentsHistory.this, RecentVisitsDoctorLocationsScreen.class);
				}
				Bundle b = new Bundle();
				// The screen type is stored under a key made by turning a resource id into a
				// string.
				b.putInt(String.valueOf(R.id.extra_second_visits_screen_type), R.id.second_visits_screen_type_tappable_items);
				intent.putExtras(b);
				// The instance id lets the next screen find the same ListResults.
				AppointmentsHistory.this.startSwipeableActivity(intent, _lr.getInstanceId());
			}
		}).startSearch(act);
	}

	/**
	 * Runs after the login started by a change button, so _currentAppointment must already be set.
	 * It searches by that appointment's name and type and, only when the search succeeds, starts
	 * ScheduleAppointmentsResultsScreen with the change flag and the appointment. It returns
	 * false.
	 */
	@Override
    public boolean afterSuccessfulLogin(Context c, boolean wasUserAlreadyLogedin, Class<?> nextActivityToStart, Map<String, ?> data)
    {

		AppointmentsSearchServletConnector assc = new AppointmentsSearchServletConnector();
		assc.inpName = _currentAppointment.name;
		assc.inpType = _currentAppointment.type;
		StaticDataManager sdm = StaticDataManager.getInstance();
		assc.inpTimestamp = sdm._timestamp;
		// The intent and its extras are built before the search, so the callback only has to start
		// it.
		final Intent intent = new Intent(this, ScheduleAppointmentsResultsScreen.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean(ARG_CHANGE_APPOINTMENT, true);
		bundle.putSerializable(ARG_APPOINTMENT, _currentAppointment);
		intent.putExtras(bundle);
		_lr = ListResults.createNewInstance();
		_lr.prepareNewSearch(this, assc, new ListResults.ConnectionFinishedListener()
		{
			@Override
			public void connectionFinished(ListResults listResults, boolean error, boolean haveData, int resultsListSize, boolean isLastChunk)
			{
				if (!error)
				{
					startSwipeableActivity(intent, _lr.getInstanceId());
				}
			}
		}).startSearch(this);
		return false;
	}

    /**
     * RETRIEVE_PENDING_APPOINTMENTS reloads the scheduled appointments into this screen's existing ListResults
     * instance. cflUpdateScreen then handles the result.
     */
    @Override
    public void updateListAdapterIfNecessaryFromServer()
    {
        ScheduledAppointmentsServletConnector sasc = new ScheduledAppointmentsServletConnector();
        sasc.inpOperation = ScheduledAppointmentsServletConnector.RETRIEVE_PENDING_APPOINTMENTS;
        ListResults lr = ListResults.getInstance(_listResultsInstanceId);
        lr.prepareNewSearch(getContext(), sasc, cflUpdateScreen).startSearch(getContext());
    }

    /**
     * Reloads from the server only when _needToRefreshScreenAfterUpdate is set; otherwise the
     * shown list stays as it is.
     */
    @Override
    public void refreshScreen()
    {
        if (_needToRefreshScreenAfterUpdate)
        {
            updateListAdapterIfNecessaryFromServer();
        }
    }

    /**
     * Declares that this screen needs calendar access; the cancel flow checks
     * isCalendarAccessPermitted before deleting the device entry.
     */
    @Override
    public boolean requiresCalendarAccess() {
        return true;
    }

}
