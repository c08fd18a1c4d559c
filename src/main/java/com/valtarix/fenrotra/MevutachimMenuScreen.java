/*
 * Supplies the menu content for this member type and acts on menu choices after login.
 * getMenuTypeList maps a category name to a MenuType built from fixed SubMenuType arrays, and
 * picks some of those arrays by server settings and screen size. afterSuccessfulLogin picks a
 * servlet connector by the target screen class and sends the request, and a listener then opens
 * the screen or shows the result. getSubMenuTypeByName turns ranked screen identifiers back into
 * menu entries for the drawer. The arrays are shared by all three, and the profile entry's
 * secondary text is changed in place whenever the profile category is requested.
 */
package com.valtarix.fenrotra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.valtarix.fenrotra.connectivity.ConnectionListener;
import com.valtarix.fenrotra.connectivity.DigitalReferenceServletConnector;
import com.valtarix.fenrotra.connectivity.MagneticCardsServletConnector;
import com.valtarix.fenrotra.connectivity.MemberDetailsServletConnector;
import com.valtarix.fenrotra.connectivity.MemberPermissionsServletConnector;
import com.valtarix.fenrotra.connectivity.MeuhedetServletConnector;
import com.valtarix.fenrotra.connectivity.ObligationFormsServletConnector;
import com.valtarix.fenrotra.connectivity.ScheduledAppointmentsServletConnector;
import com.valtarix.fenrotra.connectivity.SeniorHousingServletConnector;
import com.valtarix.fenrotra.connectivity.ServerSettings;
import com.valtarix.fenrotra.connectivity.ServletConnector;
import com.valtarix.fenrotra.connectivity.SessionBasedConnectionListener;
import com.valtarix.fenrotra.connectivity.TempCodeServletConnector;
import com.valtarix.fenrotra.connectivity.VisitedDoctorsServletConnector;
import com.valtarix.fenrotra.entities.DigitalReference;
import com.valtarix.fenrotra.entities.DrawerNavigateItem;
import com.valtarix.fenrotra.entities.MenuType;
import com.valtarix.fenrotra.entities.SubMenuType;
import com.valtarix.fenrotra.fragments.StatusDialog;
import com.valtarix.fenrotra.storage.PreferencesAccessor;
import com.valtarix.fenrotra.views.DigitalReferenceHandler;
import com.valtarix.fenrotra.views.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Menu screen for Mevutachim users.
 *
 */
public class MevutachimMenuScreen extends MenuScreen {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Screen identifiers: these are the fifth SubMenuType argument and the keys that
	 * getSubMenuTypeByName matches. An entry with an empty identifier can never be returned there.
	 */
	public final static String VISITED_DOCTORS_ID = "VisitedDoctors";
	public final static String OBLIGATIONS_FORMS_ID = "ObligationForms";
	public final static String MAGNETIC_CARDS_ID = "MagneticCards";
	public final static String SCHEDULE_WITHOUT_MAGNETIC_ID = "ScheduleWithoutMagnetic";
	public final static String DOCTORS_SEARCH_ID = "DoctorsSearch";
	public final static String CLINICS_SEARCH_ID = "ClinicsSearch";
	public final static String INSTITUTES_SEARCH_ID = "InstitutesSearch";
	public final static String PHARMACIES_SEARCH_ID = "PharmaciesSearch";
	public final static String EMERGENCIES_SEARCH_ID = "EmergencySearch";
	public final static String DENTAL_CLINICS_SEARCH_ID = "DentalClinics";
	public final static String BLOOD_TAKING_ID = "BloodTaking";
	public final static String ALTERNATIVE_SEARCH_ID = "AlternativeMedicine";
	public final static String MOTHER_AND_BABY_CENTERS_ID = "MotherAndBabyCenters";
	public final static String UPDATE_MEMBER_ID = "UpdateMember";
	public final static String SENIOR_HOUSING_ID = "SeniorHousing";
	public final static String WAITING_LIST_ID = "WaitingList";
	public static final String RECENT_VISITS_ID = "RecentVisits";
	public static final String APPOINTMENTS_HISTORY_ID = "AppointmentsHistory";
	public static final String UPDATE_SHABBAT_ID = "UpdateShabbatObservanceScreen";
	
	private final SubMenuType[] visits = {
		new SubMenuType(R.drawable.recent_visits_icon, R.string.menu_inner_text_recent_visits_1, -1, RecentVisitsScreen.class, "", true),
		new SubMenuType(R.drawable.visited_doctors_icon, R.string.menu_inner_text_recent_visits_2, -1, VisitedDoctorsScreen.class, VISITED_DOCTORS_ID, true),
		new SubMenuType(R.drawable.all_visits_icon, R.string.menu_inner_text_recent_visits_3, -1, AllVisitsScreen.class, "AllVisits", true),
		new SubMenuType(R.drawable.waiting_icon, R.string.waiting_dialog_text, -1, WaitingListScreen.class, WAITING_LIST_ID, true)
		};
    
	private final SubMenuType[] moreWithoutSchedule = {
    		new SubMenuType(R.drawable.obligation_icon, R.string.menu_inner_text_more_1, -1, ObligationFormsHistory.class, OBLIGATIONS_FORMS_ID, true),
    		new SubMenuType(R.drawable.magnetic_card_icon, R.string.menu_inner_text_more_2, -1, MagneticCardsListScreen.class, MAGNETIC_CARDS_ID, true),
		};
    
	private final SubMenuType[] more = {
    		new SubMenuType(R.drawable.obligation_icon, R.string.menu_inner_text_more_1, -1, ObligationFormsHistory.class, OBLIGATIONS_FORMS_ID, true),
    		new SubMenuType(R.drawable.magnetic_card_icon, R.string.menu_inner_text_more_2, -1, MagneticCardsListScreen.class, MAGNETIC_CARDS_ID, true),
    		new SubMenuType(R.drawable.schedule_without_magnetic_card_icon, R.string.menu_inner_text_more_3, -1, ScheduleWithoutMagneticCardScreen.class, SCHEDULE_WITHOUT_MAGNETIC_ID, true),
		};
    
    protected final SubMenuType[] search = { 
    		new SubMenuType(R.drawable.doctors_icon, R.string.menu_inner_text_search_1, -1, DoctorSearchScreen.class, DOCTORS_SEARCH_ID, false),
    		new SubMenuType(R.drawable.clinics_icon, R.string.menu_inner_text_search_2, -1, ClinicSearchScreen.class, CLINICS_SEARCH_ID, false),
    		new SubMenuType(R.drawable.institutes_icon, R.string.menu_inner_text_search_3, -1, MedicalCenterSearchScreen.class, INSTITUTES_SEARCH_ID, false),
    		new SubMenuType(R.drawable.pharmacy_icon, R.string.menu_inner_text_search_4, -1, PharmacySearchScreen.class, PHARMACIES_SEARCH_ID, false),
    		new SubMenuType(R.drawable.emergency_icon, R.string.menu_inner_text_search_5, -1, EmergencySearchScreen.class, EMERGENCIES_SEARCH_ID, false),
    		new SubMenuType(R.drawable.dental_clinics_icon, R.string.menu_inner_text_search_6, -1, DentalClinicsSearchScreen.class, DENTAL_CLINICS_SEARCH_ID, false),
    		new SubMenuType(R.drawable.blood_taking_points_icon, R.string.menu_inner_text_search_7, -1, BloodTakingPointsSearchScreen.class, "BloodTaking", false),
    		new SubMenuType(R.drawable.alternative_clinics_icon, R.string.menu_inner_text_search_8, -1, AlternativeMedicineClinicsSearchScreen.class, ALTERNATIVE_SEARCH_ID, false),
    		new SubMenuType(R.drawable.mother_and_baby_center_icon, R.string.menu_inner_text_search_9, -1, MotherAndBabyCentersSearchScreen.class, MOTHER_AND_BABY_CENTERS_ID, false),
    		new SubMenuType(R.drawable.senior_housing_icon, R.string.menu_inner_text_search_10, -1, SeniorHousingListScreen.class, SENIOR_HOUSING_ID, false),
    };
    
    /**
     * One shared instance: it sits at the end of profile and is put first in search on small
     * screens, so both lists hold the same object.
     */
    private final SubMenuType favoritesSubMenu = new SubMenuType(R.drawable.favorites_icon, R.string.favorites_screen_secondary_title, -1, FavoritesScreen.class, "", true);
            
    /**
     * The Shabbat entry's secondary text is chosen from the stored preference once, when this
     * object is built. getMenuTypeList refreshes it so that a later change to the preference shows
     * up.
     */
    private final SubMenuType[] profile = {
    		new SubMenuType(R.drawable.change_password_icon, R.string.menu_inner_text_profile_1, -1, ChangePasswordScreen.class, "", true),
    		new SubMenuType(R.drawable.update_member_details_icon, R.string.menu_inner_text_profile_2, -1, UpdateMemberDetailsScreen.class, UPDATE_MEMBER_ID, true),
    		new SubMenuType(R.drawable.select_member_icon, R.string.menu_inner_text_profile_3, -1, SelectInsuredMemberScreen.class, "", true),
    		new SubMenuType(R.drawable.update_relative_permissions_icon, R.string.menu_inner_text_profile_4, -1, UpdateFamilyMemberPermissionsScreen.class, "", true),
    		new SubMenuType(R.drawable.shabbat_observance_icon, R.string.menu_inner_text_profile_5, PreferencesAccessor.getInstance().getShabbatObservance() ? R.string.shabbat_observance_activated : R.string.shabbat_observance_not_activated, UpdateShabbatObservanceScreen.class, UPDATE_SHABBAT_ID, false),
    		favoritesSubMenu,
		};
    
	private final SubMenuType[] medicalInfo = {
    		new SubMenuType(R.drawable.summary_icon, R.string.menu_inner_text_medical_info_1, -1, MedicalDetailsScreen.class, "MedicalDetails", true),
    		new SubMenuType(R.drawable.labs_icon, R.string.menu_inner_text_medical_info_2, -1, LabTestsListScreen.class, "", true),
    		new SubMenuType(R.drawable.institute_icon, R.string.menu_inner_text_medical_info_3, -1, MedicalCentersTestsScreen.class, "", true),
    		new SubMenuType(R.drawable.vaccinations_icon, R.string.menu_inner_text_medical_info_4, -1, VaccinationsListScreen.class, "VaccinationsList", true),
		};
    
	private final SubMenuType[] medicines = {
    		new SubMenuType(R.drawable.discounts_icon, R.string.menu_inner_text_medication_2, -1, MedicinesConfirmationsScreen.class, "MedicinesConfirmations", true),
    		new SubMenuType(R.drawable.purchased_medicine_icon, R.string.menu_inner_text_medication_3, -1, PurchasedMedicinesScreen.class, "PurchasedMedicines", true),
    		new SubMenuType(R.drawable.permanent_medicine_icon, R.string.menu_inner_text_medication_4, -1, PermanentMedicineListScreen.class, "PermanentMedicine", true),
    		new SubMenuType(R.drawable.prescriptions_icon, R.string.menu_inner_text_medication_5, -1, PrescriptionsListScreen.class, "PrescriptionsList", true),
		};
    
	/**
	 * Entries with a -1 icon, no target class and an empty identifier carry only a header title,
	 * which splits the list into a lab section and an institute section.
	 */
	private final SubMenuType[] testResults = {
    		new SubMenuType(-1, R.string.menu_inner_labs_results_header, -1, null, "", false),
    		new SubMenuType(R.drawable.labs_icon, R.string.menu_inner_text_medical_info_2, -1, LabTestsListScreen.class, "", true),
    		new SubMenuType(R.drawable.last_lab_test_icon, R.string.menu_inner_text_test_last_results, -1, LabLastResultsScreen.class, "LabLastResults", true),
    		new SubMenuType(-1, R.string.menu_inner_institutes_results_header, -1, null, "", false),
			new SubMenuType(R.drawable.institute_icon, R.string.menu_inner_text_medical_info_3, -1, MedicalCentersTestsScreen.class, "", true),
		};
    
	/**
	 * The same as testResults plus a third section whose entry targets DigitalReferenceHandler.
	 * afterSuccessfulLogin handles that entry with its own request instead of a screen launch.
	 */
	private final SubMenuType[] newTestResults = {
    		new SubMenuType(-1, R.string.menu_inner_labs_results_header, -1, null, "", false),
    		new SubMenuType(R.drawable.labs_icon, R.string.menu_inner_text_medical_info_2, -1, LabTestsListScreen.class, "", true),
    		new SubMenuType(R.drawable.last_lab_test_icon, R.string.menu_inner_text_test_last_results, -1, LabLastResultsScreen.class, "LabLastResults", true),
    		new SubMenuType(-1, R.string.menu_inner_institutes_results_header, -1, null, "", false),
			new SubMenuType(R.drawable.institute_icon, R.string.menu_inner_text_medical_info_3, -1, MedicalCentersTestsScreen.class, "", true),
			new SubMenuType(-1, R.string.menu_inner_text_digital_text, -1, null, "", false),
			new SubMenuType(R.drawable.digital_icon, R.string.menu_inner_text_urine_test, -1, DigitalReferenceHandler.class, "", true),
		};
	
	public MevutachimMenuScreen() {
		// others is inherited. It is filled here so that getSubMenuTypeByName searches the
		// appointments history entry along with this class's own groups.
		others = new SubMenuType[] {
				new SubMenuType(R.drawable.appointments_icon, R.string.appointments_history_secondary_title, -1, AppointmentsHistory.class, APPOINTMENTS_HISTORY_ID, true),
		};
	}
	
	/**
	 * Matches the category name exactly and with case. An unknown or null name falls through to
	 * null. Most categories return a fixed array; tests results, search and more choose theirs at
	 * call time.
	 */
	@Override
	public MenuType getMenuTypeList(String menuCategoryName) {
		SubMenuType sia[];
		
		if ("medicalInfo".equals(menuCategoryName)) {
			return new MenuType(ICON_TITLE_MEDICAL_INFO, medicalInfo);
		
		} else if ("medication".equals(menuCategoryName)) {
			return new MenuType(ICON_TITLE_MEDICATION, medicines);
		
		} else if ("visits".equals(menuCategoryName)) {
			return new MenuType(ICON_TITLE_VISITS, visits);
		
		} else if ("testsResults".equals(menuCategoryName)) {
			
			ServerSettings serSettings = StaticDataManager.getInstance().serverSettings;
			// A missing settings object counts as not allowed, so the five-entry list without the
			// digital section is used.
			return new MenuType(ICON_TITLE_TEST_RESULTS, (serSettings != null && serSettings.allowDigitalReference ? newTestResults : testResults));
			
		} else if ("search".equals(menuCategoryName)) {		//add favorite if phone is small only
			
			sia = search;
			Activity s = Screen.getContext();
			// On a small screen a new array one entry longer is built. With the ten search
			// entries, favorites lands at index 0 and the search entries fill indexes 1 to 10, and
			// search itself is left unchanged.
			if (StaticDataManager.getInstance().isSmallSizeScreen(s)) {
				sia = new SubMenuType[search.length + 1];
				sia[0] = favoritesSubMenu;
				System.arraycopy(search, 0, sia, 1, search.length);
			} 
			return new MenuType(ICON_TITLE_SEARCH, sia);
			
		} else if ("more".equals(menuCategoryName)) {
			
			ServerSettings serSettings = StaticDataManager.getInstance().serverSettings;
			// allowVisitTemp adds a third entry, scheduling without a magnetic card. Without
			// settings only the two-entry list is shown.
			return new MenuType(ICON_TITLE_MORE, (serSettings != null && serSettings.allowVisitTemp ? more : moreWithoutSchedule));
			
		} else if ("profile".equals(menuCategoryName)) {
			
			//each time the user will enter profile, the profile secondary state will be updated
			for(SubMenuType searchIn : profile) 
			{
				// The entry is found by its target class rather than its position, and the loop
				// stops at the first match.
				Class<?> c = searchIn.getNextActivityClass();
				if(UpdateShabbatObservanceScreen.class == c)
				{
					searchIn.setSecondaryTextId(PreferencesAccessor.getInstance().getShabbatObservance() ? R.string.shabbat_observance_activated : 
		    															R.string.shabbat_observance_not_activated);
					break;
				}
			}
			
			return new MenuType(ICON_TITLE_PROFILE, profile);
			
		} else {
			return null;
		}
	}
	
	/**
	 * Dispatches on the exact target class. Most branches send a request and give a
	 * SessionBasedConnectionListener an intent flagged to bring an existing instance to the front.
	 * Classes not listed go to the superclass. Every path returns false, including the superclass
	 * path, whose result is dropped. The casts to Activity need context to be an Activity in the
	 * branches that use them.
	 */
	@Override
	public boolean afterSuccessfulLogin(final Context context, boolean wasAlreadyLoggedIn, final Class<?> nextActivity, Map<String,?> extras){
		if(ObligationFormsHistory.class == nextActivity)
		{
			ObligationFormsServletConnector ofsc = new ObligationFormsServletConnector();
			// searchAndGo is inherited. It receives the connector and the target class rather than
			// a prepared intent.
			searchAndGo((Activity)context, ofsc,ObligationFormsHistory.class);
		}
		else if(VisitedDoctorsScreen.class == nextActivity)
		{
			VisitedDoctorsServletConnector vdsc = new VisitedDoctorsServletConnector();
			Intent i = new Intent(context, nextActivity);
			i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			vdsc.addListener(new SessionBasedConnectionListener(context, i));
			vdsc.connect();
		}
		else if(MagneticCardsListScreen.class == nextActivity)
		{
			MagneticCardsServletConnector mcsc = new MagneticCardsServletConnector();
			Intent i = new Intent(context, nextActivity);
			i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			mcsc.addListener(new SessionBasedConnectionListener(context, i));
			mcsc.connect();
		}
		else if(UpdateFamilyMemberPermissionsScreen.class == nextActivity)
		{
			MemberPermissionsServletConnector mpsc = new MemberPermissionsServletConnector();
			// The operation is set before connect so that the request asks for the member
			// permission details.
			mpsc.inpOperation = MemberPermissionsServletConnector.REQUEST_TYPE_GET_DETAILS;
			Intent i = new Intent(context, nextActivity);
			i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			mpsc.addListener(new SessionBasedConnectionListener(context, i));
			mpsc.connect();
		}
		else if(UpdateMemberDetailsScreen.class == nextActivity)
		{
			MemberDetailsServletConnector mcsc = new MemberDetailsServletConnector();
			mcsc.inpRequestType = "1";
			Intent i = new Intent(context, nextActivity);
			i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			mcsc.addListener(new SessionBasedConnectionListener(context, i));
			mcsc.connect();
		}
		else if(ScheduleWithoutMagneticCardScreen.class == nextActivity)
		{
			((Activity)context).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// The dialog is built inside runOnUiThread, so it is created on the UI thread.
					// This branch asks for confirmation before it sends any request.
					final MessageDialog md = MessageDialog.createMessageDialog(context, 
							context.getString(R.string.temp_code_message_dialog), 
							R.string.schedule_without_magnetic_card_screen_secondary_title_text, 
							new int[] {R.string.cancel_2, R.string.confirmation});
					
					// Button 0 carries the cancel label and only closes the dialog.
					md.setButtonListener(0, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							md.closeDialog();
						}
					});
					
					// Button 1 is the confirmation. It starts the temp code request, whose
					// listener opens the screen, and then closes the dialog without waiting for
					// the response.
					md.setButtonListener(1, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							TempCodeServletConnector tcsc = new TempCodeServletConnector();
							Intent i = new Intent(context, nextActivity);
							i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							tcsc.addListener(new SessionBasedConnectionListener(context, i));
							tcsc.connect();
							md.closeDialog();
						}
					}); 
				}
			});
		}
		else if(SeniorHousingListScreen.class == nextActivity)
		{
			SeniorHousingServletConnector shlsc = new SeniorHousingServletConnector();
			Intent i = new Intent(context, nextActivity);
			i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			shlsc.addListener(new SessionBasedConnectionListener(context, i));
			shlsc.connect();
		}
		else if(AppointmentsHistory.class == nextActivity)
		{
			ScheduledAppointmentsServletConnector sasc = new ScheduledAppointmentsServletConnector();
			// The pending appointments operation must be set before searchAndGo sends the request.
			sasc.inpOperation = ScheduledAppointmentsServletConnector.RETRIEVE_PENDING_APPOINTMENTS;
			searchAndGo((Activity)context, sasc,AppointmentsHistory.class);
		}
		else if(FavoritesScreen.class == nextActivity) {
			// No request is made here; the static launch call takes no context.
			FavoritesScreen.launch();
			
		}
		else if (DigitalReferenceHandler.class == nextActivity )
		{
			DigitalReferenceServletConnector  digitalReferenceConnector = new DigitalReferenceServletConnector();
			// A plain ConnectionListener is used here in place of the session listener. No intent
			// is prepared, and the result is either a status dialog or an external view of the
			// reference.
			digitalReferenceConnector.addListener(new ConnectionListener() {
				
				@Override
				public void connectionFinished(ServletConnector callerConnector, boolean success, Object data) {
					// A failed connection and a reply that is not flagged OK are handled the same
					// way. The cast assumes the caller is a MeuhedetServletConnector.
					if (!success || !((MeuhedetServletConnector)callerConnector).isResponseOK())
					{
						try {
							// Any exception while building or showing the dialog, such as a
							// context that is not an Activity, is printed and goes no further.
							StatusDialog fragment = new StatusDialog();
							Bundle bundle=new Bundle();
							String statusText2 = ((MeuhedetServletConnector)callerConnector).getErrorMessage();
							bundle.putString("statusText", statusText2);
							bundle.putInt("statusImage", R.drawable.refrence_digital_send);
							bundle.putBoolean("statusSuccess", ((MeuhedetServletConnector)callerConnector).isResponseOK());
							fragment.setArguments(bundle);
							fragment.show(((Activity)context).getFragmentManager(), "");
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						
						
					}
					else
					{
					
						DigitalReference digitalReference = (DigitalReference)data;
						
						// A missing reference or a missing token ends here without any dialog.
						if(digitalReference != null && digitalReference.token != null){
							try{
								// The selected member's gender code is compared with a fixed
								// character: a match sends M and anything else sends F. A null
								// member or gender throws, the catch below absorbs it, and nothing
								// opens.
								String gender = StaticDataManager.getInstance().currentlySelectedMemberInfo.gender.equals("\u05d6")?"M":"F";
								// The token and gender are passed as query parameters in an
								// ACTION_VIEW intent, which any app that resolves the URI can
								// handle.
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://digital-reference.example/?token="+digitalReference.token + "&gender="+gender));
								context.startActivity(intent);
							}catch(Exception ignore){
									
							}
						}
					}
				}
			});
			digitalReferenceConnector.connect();
		}
		else
		{
			// Target classes not listed above fall to the superclass, and its boolean result is
			// not used.
			super.afterSuccessfulLogin(context, wasAlreadyLoggedIn, nextActivity, extras);
		}
		
		return false;
	}
	/**
	 * Turns the ranked keys into menu entries in the given order and ignores the Double values. At
	 * most 4 minus the drawer's current dynamic activities are added: with 3 already there, only
	 * the first matching key is taken; with 4 or more, the list is empty.
	 */
	@Override
	public ArrayList<SubMenuType> getSubMenuTypeByName(ArrayList<Map.Entry<String, Double>> keys,
			DrawerNavigateItem drawerNavigateItem) {

		int addingNewScreensCounter = 0;
        // newTestResults and moreWithoutSchedule are left out, but every non-empty identifier they
        // carry also appears in testResults or more.
        SubMenuType[][] array = {medicalInfo, medicines, visits, testResults, search, more, profile,others};


        Map<String, SubMenuType> screens = new HashMap<>();
        ArrayList<SubMenuType> results = new ArrayList<>();
        for (SubMenuType[] menuGroup : array) {
            for (SubMenuType subMenu : menuGroup) {
                // Identifiers are not unique, so a later group overwrites an earlier one with the
                // same key. The many empty identifiers collapse into one map entry, which the
                // empty check below rejects.
                screens.put(subMenu.getScreenIdentifier(), subMenu);
            }
        }

		for (Map.Entry<String, Double> entry : keys) {

			String key = entry.getKey();
			SubMenuType result = screens.get(key);
			// Unknown keys and empty identifiers are skipped. The cap is checked for each key, so
			// once it is reached the loop keeps running but adds nothing. A key that repeats in
			// the input is added each time it appears.
			if (result != null && !result.getScreenIdentifier().isEmpty() && drawerNavigateItem.getDynamicActivities().size() + addingNewScreensCounter < 4) {
                results.add(result);
				addingNewScreensCounter ++;
			}
		}
        return results;
	}
}
