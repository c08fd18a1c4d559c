/*
 * Lists prescriptions as an expandable list whose groups are runs of consecutive records sharing a
 * prescriptionId. Each group row shows a doctor and date, and each child row shows one record's
 * item, its RPT fields and its status text. The base class creates and binds rows through the
 * overridden layout, holder and record-data hooks. Group rows consume their own touch events, and
 * the secondary title bar is hidden on each resume.
 */
package com.valtarix.fenrotra;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtarix.fenrotra.connectivity.PrescriptionsListServletConnector;
import com.valtarix.fenrotra.entities.Prescription;
import com.valtarix.fenrotra.lib.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TabbedPrescriptionsList extends SearchableExpandableListScreen implements View.OnTouchListener
{
	/**
	 * Caches a group row's views, looked up once in createGroupViewHolder.
	 */
	protected class TabbedPrescriptionsGroupViewHolder extends SearchableExpandableListScreen.GroupViewHolder
	{
		private TextView _doctorNameTV;
		private TextView _dateTV;
		private ImageView _dividerIV;
	}
	
	/**
	 * Caches a child row's views, looked up once in createChildViewHolder.
	 */
	protected class TabbedPrescriptionsChildViewHolder extends SearchableExpandableListScreen.ChildViewHolder
	{
		private TextView _medicineNameTV;
		private TextView _threeMonthsPrescriptionTV;
		private TextView _statusTV;
		private ImageView _dividerIV;
	}
	
	protected static class TabbedPrescriptionsList_SaveData extends SearchableExpandableListScreen_SaveData
	{
		
	}
	
	@Override
	public void onResume()
	{
		// The bar is hidden again on every resume, after the base class has run.
		super.onResume();
		((RelativeLayout)findViewById(R.id.content_screen_secondary_title)).setVisibility(View.GONE);
	}
	
	@Override
	protected TabbedPrescriptionsList_SaveData getSaveData()
	{
		return new TabbedPrescriptionsList_SaveData();
	}
	
	@Override
	public int getSecondaryTitleId()
	{
		return R.string.about_secondary_title_text;
	}

	@Override
	public int getIconId()
	{
		return R.drawable.appointments;
	}
	
	@Override
	public void onItemClicked()
	{
	}
	
	@Override
	public void updateListAdapterIfNecessaryFromServer()
	{
	}
	
	@Override
	protected int getGroupLayout()
	{
		return R.layout.tabbed_prescriptions_list_item;
	}
  
	@Override
	protected int getChildLayout()
	{
		return R.layout.tabbed_prescriptions_list_item_prescription;
	}
  
	@Override
	protected TabbedPrescriptionsGroupViewHolder createGroupViewHolder(View convertView, int viewType)
	{
		final TabbedPrescriptionsGroupViewHolder gvh = new TabbedPrescriptionsGroupViewHolder();
		gvh._dateTV = (TextView)convertView.findViewById(R.id.tabbed_prescriptions_list_item_date);
		gvh._doctorNameTV = (TextView)convertView.findViewById(R.id.tabbed_prescriptions_list_item_doctor_name);
		gvh._dividerIV = (ImageView) convertView.findViewById(R.id.tabbed_prescriptions_list_item_divider);
		
		// Group rows take no focus and send their touches to onTouch, which consumes them.
		convertView.setFocusable(false);
		convertView.setFocusableInTouchMode(false);
		convertView.setOnTouchListener(this);
		
		FenrotraApplication.setBackgroundDrawable(convertView, getResources().getDrawable(R.drawable.expandable_list_view_group_selector));

		return gvh;
	}
	
	@Override
	protected TabbedPrescriptionsChildViewHolder createChildViewHolder(View convertView, int viewType)
	{
		final TabbedPrescriptionsChildViewHolder cvh = new TabbedPrescriptionsChildViewHolder();
		cvh._medicineNameTV = (TextView)convertView.findViewById(R.id.tabbed_prescriptions_list_item_prescription_medicine_name);
		cvh._threeMonthsPrescriptionTV = (TextView)convertView.findViewById(R.id.tabbed_prescriptions_list_item_prescription_three_months_prescription);
		cvh._statusTV = (TextView)convertView.findViewById(R.id.tabbed_prescriptions_list_item_prescription_status);
		cvh._dividerIV = (ImageView) convertView.findViewById(R.id.tabbed_prescriptions_list_item_prescription_divider);

		// Child rows get their own selector, separate from the group-row selector.
		FenrotraApplication.setBackgroundDrawable(convertView, getResources().getDrawable(R.drawable.expandable_list_view_child_selector));

		return cvh;
	}
	
	/**
	 * Returns the index of the last record in each group, which requires records with the same
	 * prescriptionId to be adjacent. Example: ids A, A, B, C, C yield 1, 2 and 4. A single record
	 * yields 0. Element 0 is read unchecked, so data must not be empty. Results are appended to
	 * the given list, which is not cleared first.
	 */
	@Override
	protected Integer[] getLastChildIndices(ArrayList<Serializable> data, List<Integer> lastChildIndicesList)
	{
		if (data.size() == 1)
		{
			lastChildIndicesList.add(0);
		}
		else
		{
			Prescription prescription = (Prescription)data.get(0);
			String prescriptionId = prescription.prescriptionId;
			// Each change of id closes the previous group at i - 1; the last group is closed after
			// the loop at the final index.
			for (int i = 1; i < data.size(); ++i)
			{
				Prescription nextPrescription = (Prescription)data.get(i);
				if (!prescriptionId.equals(nextPrescription.prescriptionId))
				{
					lastChildIndicesList.add(i - 1);
					prescriptionId = nextPrescription.prescriptionId;
				}
			}
			lastChildIndicesList.add(data.size() - 1);
		}
		
		int size = lastChildIndicesList.size();
		return lastChildIndicesList.toArray(new Integer[size]);
	}
	
	@Override
	protected void setGroupRecordData(int groupPosition, SearchableExpandableListScreen.GroupViewHolder viewHolder)
	{
		TabbedPrescriptionsGroupViewHolder tpgvh = (TabbedPrescriptionsGroupViewHolder)viewHolder;
		Prescription prescription = (Prescription)_adapter.getGroup(groupPosition);
		tpgvh._doctorNameTV.setText(prescription.doctor);
		tpgvh._dateTV.setText(prescription.date);
		// Only the first group has no divider above it.
		if (groupPosition == 0)
		{
			tpgvh._dividerIV.setVisibility(View.GONE);
		}
		else 
		{
			tpgvh._dividerIV.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void setChildRecordData(int groupPosition, int childPosition, SearchableExpandableListScreen.ChildViewHolder viewHolder)
	{
		TabbedPrescriptionsChildViewHolder tpcvh = (TabbedPrescriptionsChildViewHolder)viewHolder;
		Prescription prescription = (Prescription)_adapter.getChild(groupPosition, childPosition);
		tpcvh._medicineNameTV.setText(prescription.itemDesc);
		// Shows RPTGeneral and RPTSequence joined by a slash; for example, 1 and 3 give 1/3.
		tpcvh._threeMonthsPrescriptionTV.setText(prescription.RPTGeneral+"/"+prescription.RPTSequence);
		// Map the status code to its string resource
		String statusString = getString(PrescriptionsListServletConnector.getStatusStringId(prescription.status));
		tpcvh._statusTV.setText(statusString);
		// The divider is hidden on the first child of each group.
		if (childPosition == 0)
		{
			tpcvh._dividerIV.setVisibility(View.GONE);
		}
		else 
		{
			tpcvh._dividerIV.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// The event is rewritten to ACTION_CANCEL and consumed, so the row's own touch handling
		// does not receive it.
		event.setAction(MotionEvent.ACTION_CANCEL);
		return true;
	}

}
