/*
 * Lists clinic search results and loads a chosen clinic's services before opening its details. A
 * click builds a ClinicServicesServletConnector carrying the selected item's index, registers this
 * screen as its listener and connects. connectionFinished then stores the returned data on the
 * selected clinic and starts ClinicDetailsScreen, so the details screen finds the services already
 * set.
 */
package com.valtarix.fenrotra;

import android.content.Intent;

import com.valtarix.fenrotra.connectivity.ClinicServicesServletConnector;
import com.valtarix.fenrotra.connectivity.ConnectionListener;
import com.valtarix.fenrotra.connectivity.MeuhedetServletConnector;
import com.valtarix.fenrotra.connectivity.ServletConnector;
import com.valtarix.fenrotra.entities.Clinic;
import com.valtarix.fenrotra.entities.Retrievable;

public class ClinicListScreen extends SearchableListScreen implements ConnectionListener
{
	 protected static class ClinicListScreen_SaveData extends SearchableListScreen.SearchableListScreen_SaveData
	 {
	    	
	 }
	 
	@Override
	protected ClinicListScreen_SaveData getSaveData()
	{
		return new ClinicListScreen_SaveData();
	}
	
	public static final String CLINIC_SERVICES_KEY = "ClinicServices";
	public static final String DOCTOR_SERVICES_KEY = "DoctorServices";
	
	@Override
	public int getSecondaryTitleId()
	{
		return R.string.clinic_list_secondary_title_text;
	}

	@Override
	public int getIconId()
	{
		return R.drawable.clinics_icon;
	}
	
	@Override
	public void onItemClicked()
	{
		ClinicServicesServletConnector cssc = new ClinicServicesServletConnector();
		initArgs(cssc);
		cssc.addListener(this);
		cssc.connect();
		
	}

	private void initArgs(ClinicServicesServletConnector cssc)
	{				
		cssc.inpIndex = ((Retrievable) super.getSelectedItem()).index;
	}

	@Override
	public void connectionFinished(ServletConnector connector, boolean status, Object data)
	{	
		// The status argument is not consulted; only when checkStatusAndShowError returns false
		// are the services stored and the next screen started, otherwise the screen stays on the
		// list.
		if(!((MeuhedetServletConnector)connector).checkStatusAndShowError())
		{
			// The selected item must be a Clinic for this cast and for setServices to accept the
			// data.
			Clinic selectedItem = (Clinic)_selectedItem;
			selectedItem.setServices(data);

			Intent intent = super.createNextActivityIntent(ClinicDetailsScreen.class);
			startActivity(intent);
		}
	}
	
	@Override
	protected int getSearchQueryHint()
	{
		return R.string.clinics_search_query_text;
	}

	@Override
	public void refreshScreen()
	{
		// Only clears the refresh flag; the list itself is not reloaded here.
		_needToRefreshScreenAfterUpdate = false;
	}
}
