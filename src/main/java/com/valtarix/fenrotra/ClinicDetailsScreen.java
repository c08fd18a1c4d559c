/*
 * Shows the details of one clinic from the search results. The base screen gets this screen's
 * layout, title and icon ids. setSelectedItemDetails fills the shared fields through
 * setCommonComponentsData, then writes the clinic services and doctor services lists as
 * comma-joined text, hiding a section when its text comes out empty. The map button follows the
 * external storage permission result, and the screen declares that it needs both location and
 * external storage access.
 */
package com.valtarix.fenrotra;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtarix.fenrotra.entities.Clinic;
import com.valtarix.fenrotra.entities.Searchable;
import com.valtarix.fenrotra.utilities.Utilities;
import com.valtarix.fenrotra.views.MapButtonElement;
import com.valtarix.fenrotra.views.SearchDetailsElement;
import com.valtarix.fenrotra.views.TextViewElement;

import java.util.ArrayList;
import java.util.Iterator;

public class ClinicDetailsScreen extends SearchableDetailsScreen
{
	/**
	 * Adds no fields of its own; getSaveData returns this clinic-specific type.
	 */
	protected static class ClinicDetailsScreen_SaveData extends SearchableDetailsScreen.SearchableDetailsScreen_SaveData
	{

	}
	
	@Override
	protected ClinicDetailsScreen_SaveData getSaveData()
	{
		return new ClinicDetailsScreen_SaveData();
	}
	
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		// The lookup is scoped to the clinic details element, so the type row found is the one
		// inside it; it needs the inflated content view, so it comes after super.onCreate.
		TextViewElement type = ((TextViewElement)((SearchDetailsElement) findViewById(R.id.clinic_details_element)).findViewById(R.id.details_type));
		type.setDescription(R.string.clinic_details_clinic_type);
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.clinic_details_screen;
	}

	@Override
	public int getSecondaryTitleId()
	{
		return R.string.clinic_details_secondary_title_text;
	}

	@Override
	public int getIconId()
	{
		return R.drawable.clinics_icon;
	}

	@Override
	public void setSelectedItemDetails(Searchable selectedItem)
	{		
		// Both service calls below cast selectedItem to Clinic, so any other Searchable subtype
		// fails with a ClassCastException.
		super.setCommonComponentsData(selectedItem, 
										R.id.clinic_details_element, 
										R.id.clinic_details_availability_element,
										R.id.clinic_details_notes_container);
		
		setServicesComponent(((Clinic)selectedItem).clinicServices, 
							R.id.clinic_details_clinic_services_container, 
							R.id.clinic_details_clinic_services);
		
		setServicesComponent(((Clinic)selectedItem).doctorServices, 
				R.id.clinic_details_doctor_services_container, 
				R.id.clinic_details_doctor_services);
		
	}
	
	private void setServicesComponent(ArrayList<String> Services, int containerId, int textViewId)
	{
		String services = getServices(Services);
		// An empty result means a null list, an empty list or a single empty entry; the whole
		// container is then hidden rather than left showing a blank row.
		if (services.equals(""))
		{
			RelativeLayout tcsContainer = (RelativeLayout) findViewById(containerId);
			tcsContainer.setVisibility(View.GONE);
		}
		else
		{
			TextView tv = (TextView) findViewById(textViewId);
			tv.setText(services);
			Utilities.rightAlignText(tv);
		}
	}
	
	/**
	 * Joins entries with a comma and a space and adds no trailing separator, e.g. ["Lab", "X-ray"]
	 * gives "Lab, X-ray"; a null list gives an empty string.
	 */
	private String getServices(ArrayList<String> list)
	{
		String ret = "";
		if(list != null)
		{
			StringBuilder services = new StringBuilder("");
			Iterator<String> iter = list.iterator();
			while(iter.hasNext())
			{
				services.append(iter.next());
				if(iter.hasNext())
				{
					services.append(", ");
				}
			}
			ret = services.toString();
		}
		
		return ret;
	}

	@Override
	protected String getContactKey()
	{
		return "2";
	}

	@Override
	protected String getContactName(Searchable contact)
	{
		// No space goes before the bracket: name "Central" and type "Dental" give
		// "Central(Dental)".
		return contact.name + "(" + contact.type + ")";
	}

	@Override
	protected void externalStoragePermissionGranted(int granted)
	{
		// The base handling runs first, then the map button is enabled or disabled from the same
		// status.
		super.externalStoragePermissionGranted(granted);
		MapButtonElement mapButton = (MapButtonElement)findViewById(R.id.details_map_button);
		
		// Only the two granted statuses enable the map button; any other value disables it.
		switch (granted)
		{
		case Screen.PERMISSION_GRANT_STATUS_NEWLY_GRANTED:
		case Screen.PERMISSION_GRANT_STATUS_PREVIOUSLY_GRANTED:
			mapButton.setEnabled(true);
			break;
		default:
			mapButton.setEnabled(false);
			break;
		}
	}

	@Override
	public boolean requiresLocationAccess()
	{
		return true;
	}

	@Override
	public boolean requiresExternalStorageAccess()
	{
		return true;
	}
}
