/*
 * Lists free appointment slots for one doctor and lets the user book one or, in change mode, move
 * an existing appointment to the chosen slot. The doctor, the change flag and the current
 * appointment arrive as intent extras, and the slots come from the inherited results list. Tapping
 * a row's button stores that slot in _da and opens a confirmation dialog whose second button sends
 * either a schedule request or a change request, with this screen as listener. On success,
 * connectionFinished removes the old entry from the device calendar in change mode, then opens the
 * confirmation screen with _da and the doctor.
 */
package com.valtarix.fenrotra;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtarix.fenrotra.connectivity.AppointmentScheduleServletConnector;
import com.valtarix.fenrotra.connectivity.ChangeAppointmentServletConnector;
import com.valtarix.fenrotra.connectivity.ConnectionListener;
import com.valtarix.fenrotra.connectivity.MeuhedetServletConnector;
import com.valtarix.fenrotra.connectivity.ServletConnector;
import com.valtarix.fenrotra.entities.AppointmentDetails;
import com.valtarix.fenrotra.entities.Doctor;
import com.valtarix.fenrotra.entities.DoctorAppointment;
import com.valtarix.fenrotra.storage.DeviceSettingsStorage;
import com.valtarix.fenrotra.views.ButtonElement;
import com.valtarix.fenrotra.views.LoginDialog;
import com.valtarix.fenrotra.views.MessageDialog;
import com.valtarix.fenrotra.views.ScheduleAppointmentButtonElement;
import com.valtarix.fenrotra.views.WaitingListDialog;

public class SelectAppointmentScreen extends ScheduleAppointmentsResultsScreen implements ConnectionListener
{
	private static final String TAG = "SelectAppointmentScreen";
	/**
	 * True when the screen moves an existing appointment instead of booking a new one; read from
	 * extras, kept across save and restore, and cleared after a successful change.
	 */
	private boolean _changeAppointment = false;
	private Doctor _doctor;
	/**
	 * Slot the user last tapped; set by the row button listener and read by the confirm handlers
	 * and by connectionFinished.
	 */
	private DoctorAppointment _da;


	/**
	 * Copies the three screen fields out in preSave and back in postRestore, so a recreated screen
	 * keeps its doctor, chosen slot and mode.
	 */
	protected static class SelectAppointmentScreen_SaveData extends ScheduleAppointmentsResultsScreen_SaveData
	{
		private boolean _changeAppointment = false;
		private Doctor _doctor;
		private DoctorAppointment _da;

		@Override
		public void preSave(Screen activity)
		{
			super.preSave(activity);

			_doctor = ((SelectAppointmentScreen)activity)._doctor;
			_da = ((SelectAppointmentScreen)activity)._da;
			_changeAppointment = ((SelectAppointmentScreen)activity)._changeAppointment;
		}

		@Override
		public void postRestore(Screen activity)
		{
			super.postRestore(activity);

			((SelectAppointmentScreen)activity)._doctor = _doctor;
			((SelectAppointmentScreen)activity)._da = _da;
			((SelectAppointmentScreen)activity)._changeAppointment = _changeAppointment;
		}
	}

	@Override
	protected SelectAppointmentScreen_SaveData getSaveData()
	{
		return new SelectAppointmentScreen_SaveData();
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{		
		
		// getExtras() must not be null here; the invoker always adds extras to the intent it
		// starts.
		Bundle extras = getIntent().getExtras();
		_changeAppointment = extras.getBoolean("changeAppointment",false);
		
		_doctor = (Doctor)(extras.getSerializable("doctor"));
		
		// The fields are set before super.onCreate so that any overridden hook it calls, such as
		// performAdditionalChores reading _doctor.name, finds them ready.
		super.onCreate(savedInstanceState);
		
		ButtonElement add_appointment_to_waiting_list = (ButtonElement) findViewById( R.id.add_appointment_to_waiting_list_button );
		// After a short login the waiting-list button is removed from the layout; otherwise it
		// opens a WaitingListDialog for this doctor's index.
		if (LoginDialog.isShortLoginPerformed())
			add_appointment_to_waiting_list.setVisibility(View.GONE);
		else
		{
			add_appointment_to_waiting_list.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( View v )
				{
					WaitingListDialog wld = new WaitingListDialog(SelectAppointmentScreen.this, "", _doctor.index);
					wld.show();
				}} );
		}
	}

	@Override
	public int getSecondaryTitleId()
	{
		return R.string.select_appointment_screen_secondary_header;
	}

	/**
	 * Empty and filled rows share one layout; makeInvisible hides the contents of a row when it
	 * has to look empty.
	 */
	@Override
	protected int getEmptyItemLayout() {
		return R.layout.select_appointment_screen_table_row;
	}

	@Override
	protected int getItemLayout() {
		return R.layout.select_appointment_screen_table_row;
	}


	/**
	 * @param index
	 * @return false since no items are clickable
	 */
	@Override
	protected boolean itemIsClickable(int index) 
	{
		return false;
	}


	@Override
	protected void showNoResultsFoundLayout() 
	{			
		// Swaps the list area for the no-results layout and fills its message from
		// getTextNoResultsFound.
		super.replaceScrollViewWithContent(R.layout.no_result_found_select_appointment, 21, 0, 21, 21);
	
		TextView message = (TextView)findViewById(R.id.no_results_found_message);
		message.setText(getTextNoResultsFound());			
	}


	@Override
	public void onItemClicked() 
	{

	}


	@Override
	protected void setRecordData(int position, ViewGroup row, ViewHolder viewHolder) 
	{
		SelectAppointmentScreenViewHolder vh = (SelectAppointmentScreenViewHolder)viewHolder;
		//populate row
		final DoctorAppointment da = (DoctorAppointment) _results._resultsList.get(position);
		vh.day.setText(da.day);
		vh.date.setText(da.date);
		vh.startTime.setText(da.startTime);
		// The parser fills DoctorAppointment.substitutor, not the inherited Doctor.substituter.
		vh.substituter.setText(da.substitutor);
				
		vh.sabe.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// _da is set before the dialog opens because the confirm handlers and
				// connectionFinished read the field, not the captured local.
				_da = da;
				Log.d(TAG, "_da Index = "+ _da.index);
				if (!_changeAppointment)
				{
					// The message joins three string resources with the slot date, start time and
					// doctor name; button index 0 is go back and index 1 is confirmation.
					MessageDialog md = MessageDialog.createMessageDialog(
						SelectAppointmentScreen.this, 
						getResources().getString(R.string.schedule_appointment_message_part_one)+" "+da.date+" "+
							getResources().getString(R.string.schedule_appointment_message_part_two)+" "+da.startTime+" "+
							getResources().getString(R.string.schedule_appointment_message_part_three)+ " "+_doctor.name, R.string.schedule_appointment_title, new int[]{R.string.go_back, R.string.confirmation});				
					// The confirmation button closes the dialog and schedules the appointment
					md.setButtonListener(1, new View.OnClickListener() 
					{
						@Override
						public void onClick(View v)
						{
							md.closeDialog();
							invokeAppointmentScheduleServlet(AppointmentScheduleServletConnector.SCHEDULE_NEW_APPOINTMENT, _da);  
						}});
				}
				else
				{
					// The appointment being replaced is read from the "currentAppointment" extra.
					final DoctorAppointment previousAppointment = (DoctorAppointment)getIntent().getExtras().get("currentAppointment");
							
					MessageDialog md = MessageDialog.createMessageDialog(
						SelectAppointmentScreen.this, 
						getResources().getString(R.string.modify_appointment_message_part_one)+" "+da.date+" "+
							getResources().getString(R.string.modify_appointment_message_part_two)+" "+da.startTime+" "+
							getResources().getString(R.string.modify_appointment_message_part_three)+ " "+_doctor.name +", "+
							getResources().getString(R.string.modify_appointment_message_part_four)+" "+previousAppointment.date+" "+getResources().getString(R.string.modify_appointment_message_part_two)+" "+previousAppointment.startTime
						,R.string.modify_appointment_title, new int[]{R.string.go_back, R.string.confirmation});

					md.setButtonListener(1, new View.OnClickListener() 
					{
						@Override
						public void onClick(View v)
						{
							md.closeDialog();
							
							// Previous-slot fields come from the old appointment and new-slot
							// fields from _da, while inpNewIndex takes the doctor's index.
							ChangeAppointmentServletConnector casc = new ChangeAppointmentServletConnector();
							casc.inpPreviousIndex = previousAppointment.index;
							casc.inpPreviousDate = previousAppointment.date;
							casc.inpPreviousStartTime = previousAppointment.startTime;
							casc.inpPreviousEndTime = previousAppointment.endTime;
							
							casc.inpNewIndex = _doctor.index;
							casc.inpNewDate = _da.date;
							casc.inpNewStartTime = _da.startTime;
							casc.inpNewEndTime = _da.endTime;
			
							// The listener is added before connect so the reply reaches
							// connectionFinished.
							casc.addListener(SelectAppointmentScreen.this);
							casc.connect();
							
						}
					});
				}								
			}
		});
	}

	
	@Override
	protected ViewHolder createViewHolder(View viewGroup, int viewType) 
	{
		// Looks up the five row views by id; makeInvisible also calls this on an existing row.
		SelectAppointmentScreenViewHolder vh = new SelectAppointmentScreenViewHolder();
	
		vh.day = (TextView)viewGroup.findViewById(R.id.select_appointment_screen_table_row_day);
		vh.date = (TextView)viewGroup.findViewById(R.id.select_appointment_screen_table_row_date);
		vh.startTime = (TextView)viewGroup.findViewById(R.id.select_appointment_screen_table_row_hour);
		vh.substituter = (TextView)viewGroup.findViewById(R.id.select_appointment_screen_table_row_substitutor);
		vh.sabe = (ScheduleAppointmentButtonElement)viewGroup.findViewById(R.id.select_appointment_screen_schedule_appointment_button);

		return vh;
	}


	@Override
	public int getMaxNumberOfItems() {
		// The same constant as in SelectAppointmentScreenInvoker,
		// which sizes the search that fills this list.
		return SelectAppointmentScreenInvoker.DEFAULT_MAX_RESULTS_APPOINTMENTS;
	}


	@Override
	protected int getContentLayout() {

		return R.layout.select_appointment_screen;
	}


	@Override
	protected int getViewToBorderId() {

		return R.id.list_container;
	}

	@Override
	protected void performAdditionalChores()
	{
		TextView doctor_prompt = (TextView) findViewById(R.id.select_appointment_screen_doctor_name);
		// Appends the doctor's name to whatever prompt text the layout already holds.
		doctor_prompt.setText(doctor_prompt.getText() + _doctor.name);
	}

	/**
	 * Re-reads the doctor from the extras rather than from _doctor; used for the schedule request
	 * index and the confirmation extras.
	 */
	private Doctor getSelectedDoctor()
	{ return (Doctor)getIntent().getExtras().getSerializable("doctor"); }


	@Override
	public void connectionFinished(ServletConnector connector, boolean result, Object resultObject)
	{
		// Handles replies from both the schedule and the change connector; it goes on only when
		// checkStatusAndShowError returns false, and result and resultObject are not consulted.
		MeuhedetServletConnector msc = (MeuhedetServletConnector)connector;
		if (!msc.checkStatusAndShowError())
		{
			
			if (_changeAppointment == true){
				//Delete the old appointment off the local device calendar
				final DoctorAppointment previousAppointment = (DoctorAppointment)getIntent().getExtras().get("currentAppointment");
				
				// The old calendar entry is removed only when calendar access is granted. Its id
				// comes from getDiaryIndex, with the date split on "/" and the times on ":", so
				// "09:30" becomes {"09","30"}.
				if(isCalendarAccessPermitted(false)){
					long uniqueId = AppointmentDetails.getDiaryIndex(SelectAppointmentScreen.this, previousAppointment.index, previousAppointment.date.split("/"), previousAppointment.startTime.split(":"), previousAppointment.endTime.split(":"));
					
					DeviceSettingsStorage.getInstance(SelectAppointmentScreen.this).deleteAppointmentFromDatabase(SelectAppointmentScreen.this, uniqueId);
				}
				
				// Clearing the flag makes requiresCalendarAccess return false from now on and
				// stops a repeated callback from deleting again.
				_changeAppointment = false;
			}
			
			Intent intent = new Intent(this, ScheduleAppointmentConfirmation.class);	
			// With CLEAR_TOP, if the confirmation screen is already in the task, the activities
			// above it are finished instead of stacking a new copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Bundle extras = new Bundle();
			extras.putSerializable("currentAppointment", _da);
			extras.putSerializable("doctor", getSelectedDoctor());

			intent.putExtras(extras);
			startActivity(intent); 
		}
	}


	private void invokeAppointmentScheduleServlet(String operation, DoctorAppointment da) 
	{
		// Builds a schedule request from the selected doctor's index and the slot's date and
		// times; the only shown caller passes SCHEDULE_NEW_APPOINTMENT.
		AppointmentScheduleServletConnector assc = new AppointmentScheduleServletConnector();
		assc.inpIndex = getSelectedDoctor().index;
		assc.inpDate = da.date;
		assc.inpStartTime = da.startTime;
		assc.inpEndTime = da.endTime;
		assc.inpOperation = operation;
		assc.addListener(SelectAppointmentScreen.this);
		assc.connect();		
	}


	private class SelectAppointmentScreenViewHolder extends ViewHolder
	{
		TextView day;
		TextView date;
		TextView startTime;
		TextView substituter;
		
		ScheduleAppointmentButtonElement sabe;
	}
	
	
	@Override
	public boolean requiresCalendarAccess() 
	{
		// Calendar access is needed only in change mode, where the old appointment's calendar
		// entry is deleted.
		return _changeAppointment;
	}

	@Override
	protected
	void makeInvisible (View convertView) 
	{
		// Builds a fresh holder on the given row just to reach its views; INVISIBLE keeps their
		// space, so the empty row keeps the normal row height.
		SelectAppointmentScreenViewHolder vh =(SelectAppointmentScreenViewHolder)createViewHolder(convertView, 0);
		vh.day.setVisibility(View.INVISIBLE);
		vh.date.setVisibility(View.INVISIBLE);
		vh.startTime.setVisibility(View.INVISIBLE);
		vh.substituter.setVisibility(View.INVISIBLE);
		vh.sabe.setVisibility(View.INVISIBLE);
	}

	@Override
	protected boolean canChangeUser()
	{ return false; }

}
