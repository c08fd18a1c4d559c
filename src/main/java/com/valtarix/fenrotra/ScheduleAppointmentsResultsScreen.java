/*
 * Lists the doctors returned by the appointment search. Each row shows name, type and address,
 * plus the first available appointment when the doctor allows scheduling. Tapping a row opens
 * DoctorSwipeableDetailsScreen on the same result set. The tap forwards the appointment being
 * changed when the launching intent asked for a change.
 */
package com.valtarix.fenrotra;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtarix.fenrotra.entities.Doctor;
import com.valtarix.fenrotra.entities.ScheduledAppointment;
import com.valtarix.fenrotra.views.DialButtonElement;
import com.valtarix.fenrotra.views.ScheduleAppointmentButtonElement;

@SuppressWarnings("ALL")
public class ScheduleAppointmentsResultsScreen extends SearchableListScreen
{
	protected static class ScheduleAppointmentsResultsScreen_SaveData
			extends SearchableListScreen.SearchableListScreen_SaveData
	{
	}

	@Override
	protected SearchableListScreen.SearchableListScreen_SaveData getSaveData()
	{
		return new ScheduleAppointmentsResultsScreen.ScheduleAppointmentsResultsScreen_SaveData();
	}

	@Override
	public int getSecondaryTitleId()
	{
		return R.string.schedule_appointments_results_screen_secondary_title;
	}

	@Override
	public int getIconId()
	{
		return R.drawable.appointments_icon;
	}

	/**
	 * With no extras, changeAppointment stays false and currentAppointment null. The forwarded
	 * bundle holds "currentAppointment" only when "changeAppointment" was true, and is empty
	 * otherwise.
	 */
	@Override
	public void onItemClicked()
	{
		Bundle bundle = getIntent().getExtras();
		boolean changeAppointment = false;
		ScheduledAppointment currentAppointment = null;
		if(bundle != null)
		{
			changeAppointment = bundle.getBoolean("changeAppointment", false);
			currentAppointment = (ScheduledAppointment)bundle.getSerializable("currentAppointment");
		}

		Intent intent = new Intent(this, DoctorSwipeableDetailsScreen.class);
		Bundle b = new Bundle();
		if(changeAppointment)
			b.putSerializable("currentAppointment", currentAppointment);
		intent.putExtras(b);
		// Passes this list's results instance id so the details screen works on the same results.
		super.startSwipeableActivity(intent, _listResultsInstanceId);
	}

	@Override
	protected void setRecordData(int position, ViewGroup row, ViewHolder viewHolder)
	{
		ScheduleAppointmentsResultViewHolder vh = (ScheduleAppointmentsResultViewHolder)viewHolder;
		Doctor da = (Doctor)_results._resultsList.get(position);
		vh.name.setText(da.name);
		vh.type.setText(da.type);
		vh.address.setText(da.getAddress());
		// A doctor with a first-available value but allowsSchedule false shows no prompt. Because
		// "".equals(null) is false, a null firstAvailableAppointment with allowsSchedule true
		// takes the visible branch.
		boolean canSchedule = !"".equals(da.firstAvailableAppointment) && da.allowsSchedule;
		if(canSchedule)
		{
			vh.adp.setVisibility(View.VISIBLE);
			vh.additionalData.setText(da.firstAvailableAppointment);
		}
		else
		{
			// INVISIBLE, unlike GONE, keeps the prompt's space, so rows with and without a date
			// keep the same layout.
			vh.adp.setVisibility(View.INVISIBLE);
			vh.additionalData.setText("");
		}
		// Both row buttons are hidden and the arrow shown on every row, whatever the doctor's
		// data.
		vh.sabe.setVisibility(View.GONE);
		vh.dbe.setVisibility(View.GONE);
		vh.arr.setVisibility(View.VISIBLE);
	}

	/**
	 * Finds each row's child views once; setRecordData later casts the holder back to
	 * ScheduleAppointmentsResultViewHolder.
	 */
	@Override
	protected ViewHolder createViewHolder(View viewGroup, int viewType)
	{
		ScheduleAppointmentsResultViewHolder vh = new ScheduleAppointmentsResultViewHolder();
		vh.name = (TextView)viewGroup.findViewById(R.id.schedule_appointments_results_item_doctor_name);
		vh.type = (TextView)viewGroup.findViewById(R.id.schedule_appointments_results_item_doctor_specialty);
		vh.address = (TextView)viewGroup.findViewById(R.id.schedule_appointments_results_item_doctor_address);
		vh.adp = (TextView)viewGroup.findViewById(R.id.schedule_appointments_results_item_additional_data_prompt);
		vh.additionalData = (TextView)viewGroup.findViewById(R.id.schedule_appointments_results_item_additional_data);
		vh.sabe = (ScheduleAppointmentButtonElement)viewGroup.findViewById(R.id.schedule_appointments_results_item_first_button);
		vh.dbe = (DialButtonElement)viewGroup.findViewById(R.id.schedule_appointments_results_item_second_button);
		vh.arr = (ImageView)viewGroup.findViewById(R.id.schedule_appointments_results_item_orange_arr);

		return vh;
	}

	@Override
	protected boolean setUserDetailsIfNecessary()
	{
		return true;
	}

	private class ScheduleAppointmentsResultViewHolder extends ViewHolder
	{
		TextView name;
		TextView type;
		TextView address;
		TextView adp;
		TextView additionalData;
		ScheduleAppointmentButtonElement sabe;
		DialButtonElement dbe;
		ImageView arr;
	}

	@Override
	protected int getItemLayout()
	{
		return R.layout.schedule_appointments_results_item;
	}

	@Override
	protected int getEmptyItemLayout()
	{
		return R.layout.schedule_appointments_results_empty_item;
	}

	@Override
	protected boolean itemIsClickable(int position)
	{
		return true;
	}

	/**
	 * Refreshing only reapplies the user details; it starts no new search.
	 */
	@Override
	public void refreshScreen()
	{
		setUserDetails();
	}
}
