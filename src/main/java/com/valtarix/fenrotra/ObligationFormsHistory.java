/*
 * Lists the user's obligation forms and opens ObligationFormSwipeableDetailsScreen on the same
 * result list when one is tapped. updateListAdapterIfNecessaryFromServer always starts a new
 * search with an ObligationFormsServletConnector and has cflUpdateScreen notified when it ends.
 * Each row shows the form's description, its status after a prompt prefix, and its date. A
 * separate layout is supplied for the empty list.
 */
package com.valtarix.fenrotra;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtarix.fenrotra.connectivity.ObligationFormsServletConnector;
import com.valtarix.fenrotra.entities.ObligationForm;

public class ObligationFormsHistory extends SearchableListScreen
{
	@Override
	protected ObligationFormsHistory_SaveData getSaveData()
	{
		return new ObligationFormsHistory_SaveData();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getSecondaryTitleId()
	{
		return R.string.obligation_forms_history_secondary_title_text;
	}

	@Override
	public int getIconId()
	{
		return R.drawable.obligation_icon;
	}
	
	@Override
	protected boolean setUserDetailsIfNecessary()
	{
		return true;
	}
	
	@Override
	public void onItemClicked()
	{
		super.startSwipeableActivity(ObligationFormSwipeableDetailsScreen.class, _listResultsInstanceId);
	}

	@Override
	protected void setRecordData(int position, ViewGroup row, ViewHolder viewHolder)
	{
		ObligationFormsHistoryViewHolder vh = (ObligationFormsHistoryViewHolder) viewHolder;
		// List items must be ObligationForm objects, the same type the details screen casts them
		// to.
		ObligationForm recordData = (ObligationForm) _results._resultsList.get(position);
		vh.obligationDescription.setText(recordData.obligationDesc);
		// The status line is the status_prompt string, a space, then the status text.
		vh.statusDesc.setText(getString(R.string.status_prompt)+ " " + recordData.statusDesc);
		vh.date.setText(recordData.date);
	}
	
	@Override
	protected ViewHolder createViewHolder(View viewGroup, int viewType)
	{
		ObligationFormsHistoryViewHolder vh = new ObligationFormsHistoryViewHolder();
		// These ids must exist in the layout from getItemLayout, since findViewById returns null
		// for a missing id.
		vh.obligationDescription = (TextView) viewGroup.findViewById(R.id.obligation_form_list_item_obligation_description);
		vh.statusDesc = (TextView) viewGroup.findViewById(R.id.obligation_form_list_item_status_desc);
		vh.date = (TextView) viewGroup.findViewById(R.id.obligation_form_list_item_date);
		return vh;
	}

	@Override
	protected int getItemLayout()
	{
		return R.layout.obligation_form_list_item;
	}
	
	@Override
	protected int getEmptyItemLayout() 
	{
		return R.layout.obligation_form_empty_list_item;
	}
	
	@Override
	public void updateListAdapterIfNecessaryFromServer()
	{
		ListResults lr = ListResults.getInstance(_listResultsInstanceId);
		// cflUpdateScreen is registered on _results and also passed to prepareNewSearch, so the
		// screen is notified when the fresh search finishes.
		_results.addConnectionFinishedListener(cflUpdateScreen);
		lr.prepareNewSearch(getContext(), new ObligationFormsServletConnector(), cflUpdateScreen).startSearch(getContext());
	}
	
	@Override
	protected boolean canChangeUser() 
	{
		return true;
	}
	
	private class ObligationFormsHistoryViewHolder extends ViewHolder
	{
		TextView obligationDescription;
		TextView statusDesc;
		TextView date;
	}
	
	protected static class ObligationFormsHistory_SaveData extends SearchableListScreen_SaveData
	{
		
	}
}
