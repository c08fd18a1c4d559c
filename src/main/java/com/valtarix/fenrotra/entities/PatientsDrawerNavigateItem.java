/*
 * Defines the navigation drawer entries for the patient side as seven fixed SubMenuType entries.
 * The constructor puts four of them in basicActivities and three in genericActivities. A dynamic
 * list is extended from usage values through the application's _menuScreen, which receives the
 * values and this item.
 */
package com.valtarix.fenrotra.entities;

import android.app.Activity;

import com.valtarix.fenrotra.AboutScreen;
import com.valtarix.fenrotra.ChangePasswordScreen;
import com.valtarix.fenrotra.LabTestsListScreen;
import com.valtarix.fenrotra.MedicalCentersTestsScreen;
import com.valtarix.fenrotra.FenrotraApplication;
import com.valtarix.fenrotra.R;
import com.valtarix.fenrotra.RecentVisitsScreen;
import com.valtarix.fenrotra.ScheduleAppointmentsScreen;
import com.valtarix.fenrotra.UpdateFamilyMemberPermissionsScreen;

import java.util.ArrayList;
import java.util.Map;

public class PatientsDrawerNavigateItem extends DrawerNavigateItem {
	
	/**
	 * Only this entry passes a seventh constructor argument, and aboutScreen is the only entry
	 * passing false as its sixth.
	 */
	final SubMenuType appointmentsMenu = new
			SubMenuType(R.drawable.appointments_icon,R.string.schedule_appointments_screen_secondary_title,0,ScheduleAppointmentsScreen.class,"",true,true);
	final SubMenuType labMenu = new SubMenuType(R.drawable.labs_icon,R.string.menu_inner_text_medical_info_2,0,LabTestsListScreen.class,"",true);
	final SubMenuType recentVisits = new SubMenuType(R.drawable.recent_visits_icon,R.string.menu_inner_text_recent_visits_1,-1,RecentVisitsScreen.class,"",true);
	final SubMenuType medicalCenter = new SubMenuType(R.drawable.institute_icon,R.string.menu_inner_text_medical_info_3,-1,MedicalCentersTestsScreen.class,"",true);
	
	final SubMenuType aboutScreen = new
			SubMenuType(R.drawable.about_button,R.string.about_secondary_title_text,-1,AboutScreen.class,"",false);
	final SubMenuType changePasswordScreen = new
			SubMenuType(R.drawable.change_password_icon,R.string.menu_inner_text_profile_1,-1,ChangePasswordScreen.class,"",true);
	final SubMenuType permissionsScreen = new
			SubMenuType(R.drawable.update_relative_permissions_icon,R.string.menu_inner_text_profile_4,-1,UpdateFamilyMemberPermissionsScreen.class,"",true);
	
	/**
	 * Insertion order, not field order, sets list order: lab comes before appointments in
	 * basicActivities, and about comes last in genericActivities.
	 */
	public PatientsDrawerNavigateItem() {
		basicActivities.add(labMenu);
		basicActivities.add(appointmentsMenu);
		basicActivities.add(recentVisits);
		basicActivities.add(medicalCenter);
		genericActivities.add(changePasswordScreen);
		genericActivities.add(permissionsScreen);
		genericActivities.add(aboutScreen);
	}
	
	/**
	 * Each call appends to dynamicActivities and nothing here clears earlier entries. The
	 * activity's application must be a FenrotraApplication or the cast throws.
	 */
	@Override
	public void updateDynamicActivitiesList(ArrayList<Map.Entry<String, Double>> values, Activity activity ){
		// The lookup receives the raw values and this item, and the list it returns is appended
		// whole, including repeats.
		ArrayList<SubMenuType> favoriteActivities = ((FenrotraApplication)activity.getApplication())._menuScreen.getSubMenuTypeByName(values,this);
		dynamicActivities.addAll(favoriteActivities);
	}
	
	@Override
	public ArrayList<SubMenuType> getGenericActivities(){
		// Returns the list itself rather than a copy, so a caller that changes it changes this
		// item's entries.
		return genericActivities;
	}

}
