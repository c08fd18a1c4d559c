package com.valtarix.fenrotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.valtarix.fenrotra.connectivity.PrescriptionsListServletConnector;
import com.valtarix.fenrotra.connectivity.PrescriptionsListServletConnector.PrescriptionsListServletConnectorParams;
import com.valtarix.fenrotra.views.TextFieldElement;

/** The medication screens as dana, from the app's start against the stand-in server. */
public class MedicationTest extends AppTestBase {

	/** Starts the app, taps the medication grid button, then the menu row with that label, and logs in as dana. */
	private static void openMenuRow(int labelId) {
		openMenuRow(labelId, "dana", "Dana1234");
	}

	/** The same, logging in as that member. */
	private static void openMenuRow(int labelId, String username, String password) {
		FenrotraApplication.getInstance().logOut();
		MainScreenActivity main = startApp();
		click(main.findViewById(R.id.main_btn_4));
		MenuScreenActivity menu = next(MenuScreenActivity.class);
		tapRow(menu, menu.getString(labelId));
		logIn(username, password);
	}

	/** Starts the app and logs in as dana from the main screen's login button, for screens that only the host starts. */
	private static MainScreenActivity loggedInFromTheMainScreen() {
		FenrotraApplication.getInstance().logOut();
		MainScreenActivity main = startApp();
		click(main.findViewById(R.id.log_in_button));
		logIn("dana", "Dana1234");
		waitUntil("login", () -> StaticDataManager.getInstance()._logInPerformedSuccessfully);
		return main;
	}

	/** A finger's tap on the row that shows that text, in whichever list on the screen holds it. */
	private static void tapRow(Activity a, String text) {
		for (AdapterView<?> list : views(a.getWindow().getDecorView(), AdapterView.class)) {
			for (int i = 0; i < list.getChildCount(); i++) {
				View row = list.getChildAt(i);
				if (texts(row).contains(text)) {
					touch(row, row.getWidth() / 2f, row.getHeight() / 2f);
					return;
				}
			}
		}
		throw new AssertionError("no row " + text + " in " + texts(a.getWindow().getDecorView()));
	}

	/** The visible views of that class under v, in layout order. */
	@SuppressWarnings("unchecked")
	private static <T> List<T> views(View v, Class<T> type) {
		List<T> out = new ArrayList<T>();
		if (v.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (type.isInstance(v)) {
			out.add((T) v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(views(((ViewGroup) v).getChildAt(i), type));
			}
		}
		return out;
	}

	/** The texts the user sees under v. */
	private static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		for (TextView t : views(v, TextView.class)) {
			out.add(t.getText().toString());
		}
		return out;
	}

	private static List<String> texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** Waits for the screen to show all those texts. */
	private static void waitFor(final Activity a, final String... shown) {
		waitUntil(a.getClass().getSimpleName() + " showing " + String.join(", ", shown),
				() -> texts(a).containsAll(Arrays.asList(shown)));
	}

	/** The text of the message dialog the app shows, which the user then closes. */
	private static String message() {
		Dialog d = dialogWith(R.id.message_dialog_text);
		String text = ((TextView) d.findViewById(R.id.message_dialog_text)).getText().toString();
		click(d.findViewById(R.id.message_dialog_button));
		return text;
	}

	@Test
	public void discountCertificates() {
		openMenuRow(R.string.menu_inner_text_medication_2);
		MedicinesConfirmationsScreen s = next(MedicinesConfirmationsScreen.class);
		waitFor(s, "פרוגסטרון 200 מ\"ג", "75.00", "01/09/2024", "פג תוקף");
		// a certificate without a discount shows 0.00
		List<String> shown = texts(s);
		assertEquals("0.00", shown.get(shown.indexOf("ויטמין D3 1000 יח'") + 1));
		assertTrue(shown.contains("ממתין לאישור רופא יועץ"));
		request("DiscountCertificates", "idNumber", "123456782");
	}

	@Test
	public void purchasedMedicinesThenAllPurchasesOfOne() {
		openMenuRow(R.string.menu_inner_text_medication_3);
		PurchasedMedicinesScreen s = next(PurchasedMedicinesScreen.class);
		waitFor(s, "אמוקסיצילין 500 מ\"ג", "14/01/2025", "02/01/2025", "בית מרקחת רחביה");
		tapRow(s, "02/01/2025");
		MedicinePurchaseSwipeableDetailsScreen d = next(MedicinePurchaseSwipeableDetailsScreen.class);
		waitFor(d, "אלטרוקסין 50 מק\"ג", "15.30", "42.00");
		click(d.findViewById(R.id.lab_test_button_all_purchases));
		MedicinesPurchasesListScreen p = next(MedicinesPurchasesListScreen.class);
		waitFor(p, "02/01/2025", "01/10/2024", "02/07/2024", "בית מרקחת דיזנגוף");
		assertFalse(texts(p).contains("אמוקסיצילין 500 מ\"ג"));
		assertEquals("G201", request("MedicinesPurchasesList", "item", "4101").get("recordNumber"));
	}

	@Test
	public void permanentMedicinesThenPurchasesOfOne() {
		openMenuRow(R.string.menu_inner_text_medication_4);
		PermanentMedicineListScreen s = next(PermanentMedicineListScreen.class);
		waitFor(s, "אלטרוקסין 50 מק\"ג", "ויטמין D3 1000 יח'");
		tapRow(s, "ויטמין D3 1000 יח'");
		PermanentMedicinesPurchasesListScreen p = next(PermanentMedicinesPurchasesListScreen.class);
		waitFor(p, "ויטמין D3 1000 יח'", "15/11/2024", "ד\"ר רחל גולדברג");
		assertFalse(texts(p).contains("אלטרוקסין 50 מק\"ג"));
		assertEquals("G202", request("MedicinesPurchasesList", "item", "4102").get("recordNumber"));
	}

	@Test
	public void prescriptionsGroupedThenPurchasesOfOne() {
		openMenuRow(R.string.menu_inner_text_medication_5);
		PrescriptionsListScreen s = next(PrescriptionsListScreen.class);
		waitFor(s, "אמוקסיצילין 500 מ\"ג", "3/1", "3/2", "3/3", "נופק", "ממתין לניפוק", "בוטל");
		request("PrescriptionsList", "typeRequest", "3");
		// the three rows of prescription 880001 share one header
		assertEquals(1, Collections.frequency(texts(s), "12/01/2025"));
		tapRow(s, "אמוקסיצילין 500 מ\"ג");
		PrescriptionsPurchasesListScreen p = next(PrescriptionsPurchasesListScreen.class);
		waitFor(p, "אמוקסיצילין 500 מ\"ג", "14/01/2025");
		assertEquals("G205", request("MedicinesPurchasesList", "item", "4105").get("recordNumber"));
	}

	/** A list first loaded empty (avi) shows its prescription headers once the member changes to dana, and its rows open their purchases. */
	@Test
	public void prescriptionsOfAnotherMemberKeepTheirHeaders() {
		openMenuRow(R.string.menu_inner_text_medication_5, "avi", "Avi12345");
		PrescriptionsListScreen s = next(PrescriptionsListScreen.class);
		waitFor(s, s.getString(R.string.no_results_found));
		switchMember(s, "123456782");
		waitFor(s, "אלטרוקסין 50 מק\"ג", "12/01/2025", "14/01/2025", "ד\"ר רחל גולדברג");
		tapRow(s, "אלטרוקסין 50 מק\"ג");
		PrescriptionsPurchasesListScreen p = next(PrescriptionsPurchasesListScreen.class);
		waitFor(p, "אלטרוקסין 50 מק\"ג", "02/01/2025");
		assertEquals("G201", request("MedicinesPurchasesList", "item", "4101").get("recordNumber"));
	}

	/** The expandable prescriptions list, started by the host with the app's own prescriptions search: each medicine under its prescription. */
	@Test
	public void tabbedPrescriptionsShowEveryMedicine() {
		MainScreenActivity main = loggedInFromTheMainScreen();
		ListResults results = ListResults.createNewInstance();
		boolean[] fetched = {false};
		results.prepareNewSearch(main, new PrescriptionsListServletConnector(new PrescriptionsListServletConnectorParams(), false),
				(list, error, success, count, last) -> fetched[0] = true).startSearch(main);
		waitUntil("the prescriptions", () -> fetched[0]);
		// nothing in the app starts this screen: started as the host would
		TabbedPrescriptionsList s = Robolectric.buildActivity(TabbedPrescriptionsList.class,
				new Intent(main, TabbedPrescriptionsList.class).putExtra(Screen.RESULTS_INSTANCE_ID, results.getInstanceId())).setup().get();
		waitFor(s, "14/01/2025", "אמוקסיצילין 500 מ\"ג", "12/01/2025", "3/1", "3/2", "3/3");
	}

	@Test
	public void pharmaciesStockingPrescribedMedicines() {
		loggedInFromTheMainScreen();
		// nothing in the app starts this screen: started as the host would
		MedicinesByPrescriptionScreen s = Robolectric.buildActivity(MedicinesByPrescriptionScreen.class,
				new Intent(RuntimeEnvironment.getApplication(), MedicinesByPrescriptionScreen.class)).setup().get();
		waitFor(s, "12/01/2025", "20/09/2024", "ויטמין D3 1000 יח'");
		assertEquals(s.getString(R.string.medicines_by_prescription_screen_pop_up_message), message());
		request("PrescriptionsList", "typeRequest", "0");
		List<CheckBox> groups = views(s.findViewById(R.id.list_view), CheckBox.class);
		assertEquals(2, groups.size());
		for (CheckBox c : groups) {
			click(c);
		}
		click(s.findViewById(R.id.medicines_by_prescription_screen_search_button));
		assertEquals(s.getString(R.string.medicines_by_prescriptions_empty_selection), message());
		click(groups.get(1));
		click(s.findViewById(R.id.medicines_by_prescription_screen_search_button));

		MedicinesInPharmaciesSearchScreen m = next(MedicinesInPharmaciesSearchScreen.class);
		assertEquals("150", request("PharmacySearch", "type", "1").get("numRecords"));
		List<CheckBox> medicines = views(m.getWindow().getDecorView(), CheckBox.class);
		assertEquals(1, medicines.size());
		assertTrue(texts(m).contains("ויטמין D3 1000 יח'"));
		click(medicines.get(0));
		click(m.findViewById(R.id.medicines_in_pharmacies_search_screen_search_button));
		assertEquals(m.getString(R.string.medicines_by_prescriptions_empty_selection), message());
		settle();
		assertEquals(Collections.emptyList(), requests("InventorySearch"));
		click(medicines.get(0));
		click(m.findViewById(R.id.search_by_selected_location));
		((TextFieldElement) m.findViewById(R.id.region_selector)).setEditTextText(m.getString(R.string.area_contents_default));
		((TextFieldElement) m.findViewById(R.id.lg2_pharmacy_selector)).setEditTextText("בית מרקחת רגר");
		click(m.findViewById(R.id.medicines_in_pharmacies_search_screen_search_button));

		MedicinesInPharmaciesListScreen l = next(MedicinesInPharmaciesListScreen.class);
		assertEquals("704", request("InventorySearch", "items", "4102").get("pharmacy"));
		waitFor(l, "בית מרקחת רגר", "0/1 תרופות במלאי");
		tapRow(l, "בית מרקחת רגר");
		MedicinesInPharmaciesSwipeableDetailsScreen d = next(MedicinesInPharmaciesSwipeableDetailsScreen.class);
		waitFor(d, "ויטמין D3 1000 יח'", d.getString(R.string.medicines_in_pharmacies_details_screen_status_C));
	}
}
