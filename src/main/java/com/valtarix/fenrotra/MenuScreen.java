/*
 * Base for the app's menu data. It answers group and child queries over a MenuType, returning null
 * and logging when an index is out of range. After a login it starts the chosen destination. Some
 * destinations first run a server search through ListResults and open their screen only when the
 * search finishes. Others open at once, using a submenu's own intent when there is one.
 */
package com.valtarix.fenrotra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valtarix.fenrotra.connectivity.DiscountCertificatesServletConnector;
import com.valtarix.fenrotra.connectivity.LabTestsServletConnector;
import com.valtarix.fenrotra.connectivity.LastLabResultsServletConnector;
import com.valtarix.fenrotra.connectivity.MedicalDetailsConnectionListener;
import com.valtarix.fenrotra.connectivity.PermanentMedicationsServerConnector;
import com.valtarix.fenrotra.connectivity.RecentMedicineServletConnector;
import com.valtarix.fenrotra.connectivity.SessionBasedServletConnector;
import com.valtarix.fenrotra.connectivity.VaccinationsServletConnector;
import com.valtarix.fenrotra.entities.DrawerNavigateItem;
import com.valtarix.fenrotra.entities.MenuType;
import com.valtarix.fenrotra.entities.SubMenuType;
import com.valtarix.fenrotra.interfaces.LoginDialogInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public abstract class MenuScreen implements Serializable, LoginDialogInterface {
	/**
	 * Result limit for the three-argument searchAndGo.
	 */
	public static final int DEFAULT_MAX_RESULTS_LENGTH = 49;
	public final int ICON_TITLE_MEDICAL_INFO = com.valtarix.fenrotra.lib.R.drawable.menu_title_medical_info;
	public final int ICON_TITLE_MEDICATION = com.valtarix.fenrotra.lib.R.drawable.menu_title_medication;
	public final int ICON_TITLE_TEST_RESULTS = com.valtarix.fenrotra.lib.R.drawable.menu_title_test_results;
	public final int ICON_TITLE_VISITS = com.valtarix.fenrotra.lib.R.drawable.menu_title_recent_visits;
	public final int ICON_TITLE_SEARCH = com.valtarix.fenrotra.lib.R.drawable.menu_title_search;
	public final int ICON_TITLE_MORE = com.valtarix.fenrotra.lib.R.drawable.menu_title_more;
	public final int ICON_TITLE_PROFILE = com.valtarix.fenrotra.lib.R.drawable.menu_title_profile;

	public static final String MEDICAL_INFO = "medicalInfo";
	public static final String TESTS_RESULTS = "testsResults";
	public static final String RECENT_VISITS = "visits";
	public static final String SEARCH = "search";
	public static final String PROFILE = "profile";
	public static final String MEDICATION = "medication";
	public static final String MORE = "more";

	public static final String MEDICAL_DETAILS_ID = "MedicalDetails";
	public static final String ALL_VISITS_ID = "AllVisits";
	public static final String LAST_LAB_RESULT_ID = "LabLastResults";
	public static final String MEDICINES_BY_PRESCRIPTION_ID = "MedicinesByPrescription";
	public static final String PRESCRIPTIONS_LIST_ID = "PrescriptionsList";
	public static final String MEDICINES_CONFIRMATIONS_ID = "MedicinesConfirmations";
	public static final String PERMANENT_MEDICINES_ID = "PermanentMedicine";
	public static final String PURCHASE_MEDICINES_ID = "PurchasedMedicines";
	public static final String VACCINATIONS_LIST_ID = "VaccinationsList";


	protected SubMenuType[] others;
	public boolean needToRemoveMenuScreen = false;

	public abstract MenuType getMenuTypeList(String menuTypeName);

	public abstract ArrayList<SubMenuType> getSubMenuTypeByName(ArrayList<Map.Entry<String, Double>> keys,
																DrawerNavigateItem navigateItem);

	public int getTitleImageId(MenuType menuScreenType) {
		return menuScreenType.getTitleId();
	};

	public int getIconImageId(SubMenuType subMenuType) {
		return subMenuType.getIconId();
	};

	public String getSubMenuTitle(SubMenuType subMenuType, Context ctx) {
		return ctx.getResources().getString(subMenuType.getTextId());
	};

	public int getGroupCount(MenuType menuType) {
		return menuType.getGroupCount();
	}

	public int getGroupChildrenCount(MenuType menuType, int groupPosition) {
		SubMenuType sub = menuType.getGroups().get(groupPosition);
		return menuType.getChildrenMap().get(sub).size();
	}

	/**
	 * Only the upper bound is checked; past the end it returns null, which isLastGroup and
	 * getChild rely on.
	 */
	public SubMenuType getGroup(MenuType menuType, int groupPosition) {
		SubMenuType ret = null;
		if (groupPosition < menuType.getGroups().size())
			ret = menuType.getGroups().get(groupPosition);
		else
			Log.d(MenuScreen.class.getName(), "getGroup() : groupIndex is out of bounds");

		return ret;
	}

	/**
	 * Returns null when either the group or the child index is past the end.
	 */
	public SubMenuType getChild(MenuType menuType, int groupPosition, int childPosition) {
		SubMenuType ret = null;
		SubMenuType group = getGroup(menuType, groupPosition);
		if (group != null) {
			ArrayList<SubMenuType> children = menuType.getChildrenMap().get(group);

			if (childPosition < children.size())
				ret = children.get(childPosition);
			else
				Log.d(MenuScreen.class.getName(), "getChild() : childIndex out of bounds");

		}
		return ret;
	}

	/**
	 * Probes the next index, so the last group is the one whose successor lookup returns null.
	 */
	public boolean isLastGroup(MenuType menuType, int groupPosition) {

		return getGroup(menuType, groupPosition + 1) == null;
	}

	public boolean isLastChild(MenuType menuType, int groupPosition, int childPosition) {

		return getChild(menuType, groupPosition, childPosition + 1) == null;
	}

	/**
	 * Dispatches on the target class. Lab tests, last lab results and vaccinations are searched
	 * with no result limit. Permanent medicines and confirmations use the default limit of 49.
	 * Medical details load through a connector and listener. Returns true only when a screen is
	 * opened directly in the final branch.
	 */
	@Override
	public boolean afterSuccessfulLogin(final Context context, boolean refreshPage, Class<?> nextActivity,
										Map<String, ?> extras)
	{
		boolean addToMainStack = false;
		if (LabTestsListScreen.class == nextActivity) {
			LabTestsServletConnector ltsc = new LabTestsServletConnector();
			searchAndGo((Activity) context, ltsc, LabTestsListScreen.class, Integer.MAX_VALUE);
		} else if (LabLastResultsScreen.class == nextActivity) {
			LastLabResultsServletConnector ltsc = new LastLabResultsServletConnector();
			searchAndGo((Activity) context, ltsc, LabLastResultsScreen.class, Integer.MAX_VALUE);
		} else if (MedicalDetailsScreen.class == nextActivity) {
			RecentMedicineServletConnector rmsc = new RecentMedicineServletConnector();

			MedicalDetailsConnectionListener medDetailsListener = new MedicalDetailsConnectionListener(context,
					MedicalDetailsScreen.class);
			rmsc.addListener(medDetailsListener);
			rmsc.connect();
		} else if (VaccinationsListScreen.class == nextActivity) {
			VaccinationsServletConnector vsc = new VaccinationsServletConnector();
			searchAndGo((Activity) context, vsc, VaccinationsListScreen.class, Integer.MAX_VALUE);
		} else if (PermanentMedicineListScreen.class == nextActivity) {
			PermanentMedicationsServerConnector pmsc = new PermanentMedicationsServerConnector();
			searchAndGo((Activity) context, pmsc, PermanentMedicineListScreen.class);
		} else if (MedicinesConfirmationsScreen.class == nextActivity) {
			DiscountCertificatesServletConnector dcsc = new DiscountCertificatesServletConnector();
			searchAndGo((Activity) context, dcsc, MedicinesConfirmationsScreen.class);
		} else {
			// if it's a subMenu, it might contains an intent to the relevant next step screen in the flow
			SubMenuType sub = null;
			// A "subMenu" entry in extras must be a SubMenuType, or the cast fails.
			if (extras != null) {
				sub = (SubMenuType) extras.get("subMenu");
			}
			Intent intent = null;

			if (sub != null && sub.getIntent() != null) {
				intent = sub.getIntent();
			} else {
				intent = new Intent(context, nextActivity);
			}
			// Brings an existing instance of the target activity to the front instead of creating
			// another one.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			context.startActivity(intent);

			addToMainStack = true;
		}
		return addToMainStack;
	}

	protected void searchAndGo(final Activity context, SessionBasedServletConnector connector, final Class<?> nextActivityClass) {
		searchAndGo(context, connector, nextActivityClass, DEFAULT_MAX_RESULTS_LENGTH);
	}

	/**
	 * Creates a ListResults instance named after the target class and starts the search. When the
	 * connection finishes, it opens the target screen with that instance's id so the screen can
	 * find the results.
	 */
	protected void searchAndGo(final Activity context, SessionBasedServletConnector connector, final Class<?> nextActivityClass, int maxNumberOfResults) {
		final ListResults lr = ListResults.createNewInstance(nextActivityClass.getSimpleName());
		lr.prepareNewSearch(context, connector, new ListResults.ConnectionFinishedListener() {
			@Override
			public void connectionFinished(ListResults listResults, boolean error, boolean haveData, int chunkSize, boolean isLastChunk) {
				Intent intent = new Intent(context, nextActivityClass);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				((Screen) context).startActivity(intent, lr.getInstanceId());
			}
		}, maxNumberOfResults).startSearch(context);
	}
}
