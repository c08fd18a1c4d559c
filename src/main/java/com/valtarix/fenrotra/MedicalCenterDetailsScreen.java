/*
 * Adapts the generic details screen to a medical center: each override hands the base class a
 * resource id or a field read from the selected MedicalCenter, and the base class does the layout.
 * Favorites are switched off at creation. After the base fills in the common details,
 * setSelectedItemDetails adds a services section built from the center's service description.
 */
package com.valtarix.fenrotra;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtarix.fenrotra.entities.MedicalCenter;
import com.valtarix.fenrotra.entities.Searchable;
import com.valtarix.fenrotra.utilities.Utilities;

public class MedicalCenterDetailsScreen extends BasicDetailsScreen{
		
	@Override
	protected InstituteDetailsScreen_SaveData getSaveData() {
		return new InstituteDetailsScreen_SaveData();
	}
	
	@Override
	public int getSecondaryTitleId() {
		return R.string.institute_details_secondary_title_text;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate so it acts on the screen the base class has just set up;
		// medical centers get no favorites action.
		_favoritesButton.setEnabled(this, false);
	}

	@Override
	public int getIconId() {
		return R.drawable.institutes_icon;
	}

	@Override
	protected int getBasicDetailsHeaderText() {
		return R.string.institute_details_institute_details_prompt;
	}

	@Override
	protected int getBasicDetailsTypeText(Searchable selectedItem) {
		return R.string.institute_details_institute_type;
	}

	@Override
	protected int getBasicDetailsAvailabilityPrompt() {
		return R.string.institute_availability_prompt;
	}

	@Override
	protected String getContactIndex() {
		return ((MedicalCenter) selectedItem).supplierCode;
	}

	@Override
	protected String getContactName(Searchable contactInfo) {
		// Name and city are joined with no space, so description "Alpha" and city "Beta" give
		// "Alpha(Beta)".
		return ((MedicalCenter)contactInfo).supplierDescription + "(" + contactInfo.city + ")"; 
	}
	
	@Override
	protected String getContactKey() {
		return "3";
	}
	
	@Override
	protected void changeDetailsDescription(Searchable selectedItem) {
		super.setDetails(((MedicalCenter)selectedItem).supplierDescription);
	}
	
	protected static class InstituteDetailsScreen_SaveData extends BasicDetailsScreen_SaveData{
		
	}
	
	@Override
	public void setSelectedItemDetails(Searchable selectedItem) {
		super.setSelectedItemDetails(selectedItem);
		
		((TextView)findViewById(R.id.basic_extra_text_prompt)).setText(R.string.institute_details_screen_service_promt);
		setServicesComponent(((MedicalCenter)selectedItem).serviceDescription, R.id.basic_extra_container, R.id.basic_extra_text);
	}
	
	private void setServicesComponent(StringBuilder services, int containerId, int textId) {
		// An empty builder leaves the services container untouched, so it keeps whatever
		// visibility the layout gave it.
		if(services.length() > 0) {
			RelativeLayout servicesLayout = (RelativeLayout)findViewById(containerId);
			servicesLayout.setVisibility(View.VISIBLE);
			TextView tv = (TextView)findViewById(textId);
			// Shows all but the final character, so a builder of length 6 displays only its first
			// 5 characters.
			tv.setText(services.toString().substring(0, services.length() - 1));
			Utilities.rightAlignText(tv);
		}
	}
}
