/*
 * Drives the app under Robolectric from the main screen into the search menu, one test per kind of
 * search. Each test opens a search screen by its menu row, fills fields through the touch, type
 * and choose helpers, presses search and reads the result names. It then checks the servlet
 * parameters that were served and follows into details pages, maps, dialing and contacts. Posted
 * UI work only runs when idle() drains the main looper, so helpers that open dialogs or change
 * lists call it before anything reads the screen. The Contacts provider's static rows are shared
 * by every test in the JVM.
 */
package com.valtarix.fenrotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.valtarix.fenrotra.entities.SuppliersData;
import com.valtarix.fenrotra.views.TextFieldElement;

/** The search menu's searches, their result lists and details, from the main menu. */
public class SearchTest extends AppTestBase {

	/** The phone's contacts store, as a contacts app keeps it: the inserted rows, emptied when deleted. */
	public static class Contacts extends ContentProvider {
		/**
		 * Insert appends to this list and the returned URI's id is the row's 1-based position, so
		 * the first insert gives id 1 and the second id 2. Delete never shrinks the list, so each
		 * id still maps to its own slot.
		 */
		static final List<ContentValues> rows = new ArrayList<ContentValues>();

		/**
		 * Returning true tells the framework the provider is ready; no setup is needed because
		 * rows is static.
		 */
		@Override public boolean onCreate() { return true; }
		/**
		 * Only inserts and deletes are recorded; queries, types and updates return nothing and
		 * change nothing.
		 */
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		/**
		 * The id is the list size after the add, e.g. a third insert returns the authority URI
		 * with /3 appended.
		 */
		@Override public Uri insert(Uri u, ContentValues v) { rows.add(v); return ContentUris.withAppendedId(u, rows.size()); }
		/**
		 * The URI's id minus one is the list index, so deleting id 1 empties slot 0. The slot is
		 * replaced rather than removed so later ids still point at their rows; 1 is the count
		 * reported as deleted.
		 */
		@Override public int delete(Uri u, String s, String[] a) { rows.set((int) ContentUris.parseId(u) - 1, new ContentValues()); return 1; }
	}

	/**
	 * Runs every task now queued on the main looper, so dialogs, list updates and activity starts
	 * posted by the last action happen before the next check.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the app with its permissions granted, opens the search menu and taps the row showing that text. */
	private static <T extends Activity> T open(int rowText, Class<T> screen) {
		// The permission names are split on spaces and prefixed with the android.permission
		// namespace. They are granted before startApp so checks made during start-up already see
		// them.
		for (String p : "ACCESS_FINE_LOCATION ACCESS_COARSE_LOCATION READ_EXTERNAL_STORAGE WRITE_EXTERNAL_STORAGE READ_CONTACTS WRITE_CONTACTS".split(" "))
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission." + p);
		// The tag is the boxed Integer 2, found by equals among the main screen's views; tapping
		// it is expected to lead to MenuScreenActivity.
		click(startApp().getWindow().getDecorView().findViewWithTag(2));
		MenuScreenActivity menu = next(MenuScreenActivity.class);
		ExpandableListView list = (ExpandableListView) menu.findViewById(R.id.menu_list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Only the children of group 0 are searched; a row text in any other group ends in the
		// AssertionError below.
		for (int i = 0; i < adapter.getChildrenCount(0); i++) {
			// A null convert view makes the adapter build a fresh row that is not attached to the
			// list; it is used only to read its text and as the clicked view.
			View row = adapter.getChildView(0, i, false, null, list);
			if (text(row, R.id.menu_row_text).equals(menu.getString(rowText))) {
				// The flat position counts group headers and expanded children before the row,
				// e.g. child 2 of an expanded group 0 is flat position 3. Clicking at that
				// position lets the list's child-click handling see group 0, child i.
				list.performItemClick(row, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, i)), 0);
				return next(screen);
			}
		}
		throw new AssertionError("no menu row " + menu.getString(rowText));
	}

	private static String text(View parent, int id) {
		return shown(parent.findViewById(id));
	}

	/** The text a view shows: a field's text, or the texts of the views in it. */
	private static String shown(View v) {
		// U+200F, the right-to-left mark, is stripped and the text trimmed so Hebrew strings
		// compare equal to plain literals.
		if (v instanceof TextFieldElement || v instanceof TextView)
			return (v instanceof TextView ? ((TextView) v).getText().toString() : ((TextFieldElement) v).getEditTextText()).replace("\u200f", "").trim();
		StringBuilder sb = new StringBuilder();
		// Any other view contributes its children's text, each preceded by one space, depth first.
		// A group holding texts A and B gives "A B", and a view with neither text nor children
		// gives "".
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			sb.append(' ').append(shown(((ViewGroup) v).getChildAt(i)));
		return sb.toString().trim();
	}

	/** A finger's tap (down, up) on a view; on a field, on its text. */
	private static void touch(View v) {
		// A TextFieldElement gets the events on its inner EditText rather than on the wrapper.
		v = v instanceof TextFieldElement ? ((TextFieldElement) v).getEditText() : v;
		// Both events share the down time t; the up is stamped 50 ms later at point (1, 1), inside
		// any laid-out view, with no meta keys.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		// The tap's listeners often post work such as showing a dialog, which only happens once
		// the looper is idled.
		idle();
	}

	/**
	 * Sets the text directly with no key events; nothing is idled, so effects posted by text
	 * watchers wait for the next idle.
	 */
	private static void type(Activity a, int fieldId, String text) {
		((TextFieldElement) a.findViewById(fieldId)).getEditText().setText(text);
	}

	/** Taps a selector field, then the row showing that text in the list it opens. */
	private static void choose(Activity a, int fieldId, String choice) {
		touch(a.findViewById(fieldId));
		// The tap is expected to have opened a list dialog, taken as the latest one shown.
		View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// Two list ids are tried, the static-data list first and the combo box list when that is
		// absent.
		ListView lv = (ListView) (d.findViewById(R.id.static_data_listview) != null ? d.findViewById(R.id.static_data_listview)
				: d.findViewById(R.id.combo_box_dialog_list_view));
		for (int i = 0; i < lv.getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			if (text(row, R.id.combo_box_dialog_element).equals(choice)) {
				// The click goes through the list's item-click listener at index i; the idle then
				// runs whatever it posts, such as closing the dialog.
				lv.performItemClick(row, i, 0);
				idle();
				return;
			}
		}
		throw new AssertionError("no choice " + choice);
	}

	/** The names the result list shows, in order (none when it shows "no results"). */
	private static List<String> names(Activity list) {
		ListView lv = (ListView) list.findViewById(R.id.list_view);
		List<String> names = new ArrayList<String>();
		// A missing list view gives an empty list. Footer rows are left out, so a list of 50
		// results plus one footer gives 50 names.
		for (int i = 0; lv != null && i < lv.getCount() - lv.getFooterViewsCount(); i++)
			names.add(text(lv.getAdapter().getView(i, null, lv), R.id.searchable_list_item_name));
		return names;
	}

	/** Presses search and returns the result list screen. */
	private static <T extends Activity> T search(Activity s, int button, Class<T> list) {
		click(s.findViewById(button));
		return next(list);
	}

	private static List<String> rows(Activity s, int button, Class<? extends Activity> list) {
		return names(search(s, button, list));
	}

	/** Taps the list row at that position, scrolled into view. */
	private static void tapRow(Activity list, int position) {
		// setSelection scrolls the row in, and the idle lets layout run so the row exists as a
		// child.
		ListView lv = (ListView) list.findViewById(R.id.list_view);
		lv.setSelection(position);
		idle();
		// A ListView holds children only for visible rows, so the child index is the position
		// minus the first visible position, e.g. position 55 with first visible 55 is child 0.
		lv.performItemClick(lv.getChildAt(position - lv.getFirstVisiblePosition()), position, 0);
	}

	/** The view of the details page shown now. */
	private static View page(Activity details) {
		ViewPager pager = (ViewPager) details.findViewById(R.id.pager);
		// The adapter is asked for the item at the current index and that fragment's view is
		// returned, so the result follows the pager's current item.
		return ((android.app.Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
	}

	/** The text of the message dialog shown now, which is then closed. */
	private static String message() {
		Dialog d = dialogWith(R.id.message_dialog_text);
		// The dialog is dismissed before its text is read so it no longer covers later steps; its
		// decor view can still be read afterwards.
		d.dismiss();
		return text(d.getWindow().getDecorView(), R.id.message_dialog_text);
	}

	/** The next activity the app started with that action. */
	private static Intent started(String action) {
		Intent i;
		// Started activities with other actions are consumed and dropped, so a later call cannot
		// see them.
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
			if (action.equals(i.getAction()))
				return i;
		throw new AssertionError("nothing started with " + action);
	}

	/** The views with that id under the root. */
	private static List<View> all(View root, int id) {
		List<View> l = new ArrayList<View>();
		// The root is checked before its children, depth first, so the list keeps layout order.
		if (root.getId() == id)
			l.add(root);
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
			l.addAll(all(((ViewGroup) root).getChildAt(i), id));
		return l;
	}

	@Test
	public void doctorsByNameSpecialtyAndArea_pagedAndSwiped() {
		DoctorSearchScreen s = open(R.string.menu_inner_text_search_1, DoctorSearchScreen.class);
		DoctorListScreen l = search(s, R.id.doctor_search_search_button, DoctorListScreen.class);
		List<String> first = names(l);
		// The first page holds 50 results.
		assertEquals(50, first.size());
		ListView lv = (ListView) l.findViewById(R.id.list_view);
		// The last position is the footer row, one past the names; clicking it asks for more
		// results.
		lv.performItemClick(lv.getAdapter().getView(lv.getCount() - 1, null, lv), lv.getCount() - 1, 0);
		// More than 51 rows means the 50 first results, the footer and at least one new result.
		waitUntil("more results", () -> lv.getCount() > 51);
		request("DoctorsSearch", "searchOption", "1");
		// New results are appended; the first 50 names keep their positions.
		assertEquals(first, names(l).subList(0, 50));

		// Row 55 is only reached after the second page has loaded.
		tapRow(l, 55);
		DoctorSwipeableDetailsScreen d = next(DoctorSwipeableDetailsScreen.class);
		assertEquals(names(l).get(55), text(page(d), R.id.details_tab));
		assertFalse(text(page(d), R.id.doctor_details_languages).contains("null"));
		ViewPager pager = (ViewPager) d.findViewById(R.id.pager);
		// One pager index back shows the next list row, e.g. the page of row 55 followed by row
		// 56, so list and pager run in opposite directions.
		pager.setCurrentItem(pager.getCurrentItem() - 1);
		idle();
		assertEquals(names(l).get(56), text(page(d), R.id.details_tab));

		type(s, R.id.doctor_search_element_doctor_name, "כהן");
		assertEquals(Arrays.asList("ד\"ר שרה כהן"), rows(s, R.id.doctor_search_search_button, DoctorListScreen.class));
		request("DoctorsSearch", "name", "כהן");
		// The name is cleared so the next search is by specialty and region alone.
		type(s, R.id.doctor_search_element_doctor_name, "");
		choose(s, R.id.doctor_search_element_specialty_selector, "עיניים");
		choose(s, R.id.region_selector, "ירושלים");
		assertEquals(Arrays.asList("ד\"ר דוד מזרחי"), rows(s, R.id.doctor_search_search_button, DoctorListScreen.class));
		request("DoctorsSearch", "type", "עיניים");
	}

	/** The hour range of this dialog is hidden by its code (nothing shows it), so its start-after-end check cannot be reached. */
	@Test
	public void doctorsByDates_advancedTimeSelectorChecksThem() {
		DoctorSearchScreen s = open(R.string.menu_inner_text_search_1, DoctorSearchScreen.class);
		touch(s.findViewById(R.id.doctor_search_element_time_selector));
		Dialog a = dialogWith(R.id.time_selector_dates_selector);
		// A start date of yesterday is expected to be refused with the old-date error.
		pickDate(a, R.id.time_selector_starting_date, -1);
		click(a.findViewById(R.id.time_selector_confirm));
		assertEquals(s.getString(R.string.advanced_time_selector_old_date_error_message), message());
		// Start today+3 after end today+2 is expected to give the invalid-selection error and keep
		// the dialog open.
		pickDate(a, R.id.time_selector_starting_date, 3);
		pickDate(a, R.id.time_selector_ending_date, 2);
		click(a.findViewById(R.id.time_selector_confirm));
		assertEquals(s.getString(R.string.advanced_time_selector_invalid_date_selection_error_message), message());
		assertTrue(a.isShowing());
		// An end equal to the start, both today+3, is accepted and closes the dialog.
		pickDate(a, R.id.time_selector_ending_date, 3);
		click(a.findViewById(R.id.time_selector_confirm));
		assertFalse(a.isShowing());
		List<String> onThatDay = rows(s, R.id.doctor_search_search_button, DoctorListScreen.class);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 3);
		// The expected toDate is built from the same today+3 arithmetic and formatted as a
		// zero-padded day, month and four-digit year, with slashes. No days parameter is expected
		// when dates are chosen.
		assertNull(request("DoctorsSearch", "toDate", String.format("%1$td/%1$tm/%1$tY", day)).get("days"));
		// back to the days of the week, as other searches expect
		touch(s.findViewById(R.id.doctor_search_element_time_selector));
		// Selecting the days mode again and confirming puts the search back on days of the week.
		click(a.findViewById(R.id.time_selector_days_selector));
		click(a.findViewById(R.id.time_selector_confirm));
		assertTrue(onThatDay.size() < rows(s, R.id.doctor_search_search_button, DoctorListScreen.class).size());
		// Seven flags, one per day of the week, all set.
		request("DoctorsSearch", "days", "1111111");
	}

	/** Taps a date field of the advanced time selector and picks today plus that many days. */
	private static void pickDate(Dialog a, int fieldId, int days) {
		touch(a.findViewById(fieldId));
		// The date field's tap is expected to have opened a DatePickerDialog, the latest dialog
		// shown.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		// Calendar.add rolls over months and years, e.g. the 30th of a 30-day month plus 3 is the
		// 3rd of the next. Its 0-based month is what updateDate expects.
		c.add(Calendar.DAY_OF_MONTH, days);
		picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void clinicsByCity_detailsWithServices() {
		ClinicSearchScreen s = open(R.string.menu_inner_text_search_2, ClinicSearchScreen.class);
		// With no filter the search lists 8 clinics.
		assertEquals(8, rows(s, R.id.search_button, ClinicListScreen.class).size());
		// The region is chosen before the city, in the order the screen offers them.
		choose(s, R.id.region_selector, "חיפה והקריות");
		choose(s, R.id.lg2_city_selector, "חיפה");
		ClinicListScreen l = search(s, R.id.search_button, ClinicListScreen.class);
		assertEquals(Arrays.asList("מרפאת הדר"), names(l));
		request("ClinicsSearch", "city", "חיפה");
		tapRow(l, 0);
		ClinicDetailsScreen details = next(ClinicDetailsScreen.class);
		View d = details.getWindow().getDecorView();
		// Opening the details is expected to request the clinic's services by its index.
		request("ClinicServices", "index", "20001");
		assertEquals("אחות, מעבדה, רוקחות", text(d, R.id.clinic_details_clinic_services));
		assertTrue(text(d, R.id.clinic_details_doctor_services).contains("רפואת משפחה"));

		// The user allows contacts and storage but not location: the contact and map buttons stay usable.
		ShadowActivity.PermissionsRequest asked = shadowOf(details).getLastRequestedPermission();
		// Each requested permission whose name contains LOCATION is denied and every other one
		// granted. The reply is then handed straight to onRequestPermissionsResult, as the system
		// would after the user answers.
		int[] answers = new int[asked.requestedPermissions.length];
		for (int i = 0; i < answers.length; i++) {
			answers[i] = asked.requestedPermissions[i].contains("LOCATION") ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
		}
		details.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answers);
		assertTrue(d.findViewById(R.id.contacts_button).findViewById(R.id.button_element_button).isEnabled());
		assertTrue(d.findViewById(R.id.details_map_button).findViewById(R.id.button_element_button).isEnabled());
	}

	@Test
	public void medicalInstitutesByServiceAndBySupplier() {
		MedicalCenterSearchScreen s = open(R.string.menu_inner_text_search_3, MedicalCenterSearchScreen.class);
		click(s.findViewById(R.id.search_button));
		// Searching with no service chosen shows this error instead of a result list.
		assertEquals(s.getString(R.string.institute_search_service_empty_search_text_error), message());
		choose(s, R.id.service_selector, "MRI");
		MedicalCenterListScreen l = search(s, R.id.search_button, MedicalCenterListScreen.class);
		// Results arrive asynchronously, so the list is polled until it has names.
		waitUntil("institutes", () -> names(l).size() > 0);
		assertEquals(Arrays.asList("מכון דימות חיפה", "מכון דימות הדרום"), names(l));
		request("NewMedicalCenterSearch", "code", "301");
		tapRow(l, 1);
		next(MedicalCenterDetailsScreen.class);
		// Opening the second institute sends another NewMedicalCenterSearch, with requestType 12
		// and the institute's code.
		request("NewMedicalCenterSearch", "requestType", "12", "code", "4005");

		touch(s.findViewById(R.id.supplier_selector));
		// Tapping the supplier field starts loading the suppliers; the test waits until the
		// SuppliersData singleton holds them.
		waitUntil("suppliers", () -> SuppliersData.getInstance().getSuppliers() != null);
		request("StaticData", "func", "getMedicalCenterSupplier");
		// A fragment of a supplier's name is typed rather than chosen from a list.
		type(s, R.id.supplier_selector, "לב");
		MedicalCenterListScreen bySupplier = search(s, R.id.search_button, MedicalCenterListScreen.class);
		waitUntil("suppliers listed", () -> names(bySupplier).size() > 0);
		assertEquals(Arrays.asList("מכון הלב ירושלים"), names(bySupplier));
	}

	@Test
	public void pharmaciesByType() {
		PharmacySearchScreen s = open(R.string.menu_inner_text_search_4, PharmacySearchScreen.class);
		assertEquals(6, rows(s, R.id.pharmacy_search_search_button, PharmacyListScreen.class).size());
		choose(s, R.id.pharmacy_search_pharmacy_type, "בתי מרקחת חיצוניים");
		// Choosing external pharmacies disables searching near the current location; choosing the
		// fund's own enables it again.
		assertFalse(s.findViewById(R.id.search_by_current_location).isEnabled());
		assertEquals(Arrays.asList("סופר-פארם חורב"), rows(s, R.id.pharmacy_search_search_button, PharmacyListScreen.class));
		request("PharmacySearch", "type", "2");
		choose(s, R.id.pharmacy_search_pharmacy_type, "בתי מרקחת של הקופה");
		assertTrue(s.findViewById(R.id.search_by_current_location).isEnabled());
	}

	@Test
	public void emergencyCentresNearTheCurrentLocation() {
		EmergencySearchScreen s = open(R.string.menu_inner_text_search_5, EmergencySearchScreen.class);
		// a GPS fix in Jerusalem reaches the screen, the listener of the location updates
		s.handleLocationUpdate(31.7683, 35.2137);
		click(s.findViewById(R.id.search_by_current_location));
		EmergencyListScreen l = search(s, R.id.search_button, EmergencyListScreen.class);
		assertEquals("מוקד ירושלים", names(l).get(0));
		request("EmergencyCenterSearch", "geoX", "31.7683");
		ListView lv = (ListView) l.findViewById(R.id.list_view);
		// The text must hold a digit and no hyphen, so a phone number such as 02-1234567 fails
		// while a distance such as 2.4 passes.
		assertTrue(text(lv.getAdapter().getView(0, null, lv), R.id.searchable_list_item_phone_or_distance).matches("[^-]*\\d[^-]*"));
		click(s.findViewById(R.id.search_by_selected_location));
		choose(s, R.id.region_selector, "דרום");
		assertEquals(Arrays.asList("מוקד הדרום"), rows(s, R.id.search_button, EmergencyListScreen.class));
		// A search by selected area is expected to carry the area and no geoX coordinate.
		assertNull(request("EmergencyCenterSearch", "area", "דרום").get("geoX"));
	}

	@Test
	public void dentalClinicsByType() {
		DentalClinicsSearchScreen s = open(R.string.menu_inner_text_search_6, DentalClinicsSearchScreen.class);
		// With no filter the search lists 4 dental clinics.
		assertEquals(4, rows(s, R.id.dental_clinics_search_screen_search_button, DentalClinicsListScreen.class).size());
		choose(s, R.id.dental_clinics_search_screen_clinic_type_selector, "מרפאות שיניים בהסדר");
		assertEquals(Arrays.asList("מרפאת ד\"ר שן (בהסדר)"), rows(s, R.id.dental_clinics_search_screen_search_button, DentalClinicsListScreen.class));
		request("DentalClinicSearch", "type", "2");
	}

	@Test
	public void bloodTakingPointsByTime_aDayMustBeTicked() {
		BloodTakingPointsSearchScreen s = open(R.string.menu_inner_text_search_7, BloodTakingPointsSearchScreen.class);
		assertEquals(4, rows(s, R.id.search_button, BloodTakingPointsListScreen.class).size());
		touch(s.findViewById(R.id.time_selector));
		Dialog t = dialogWith(R.id.time_selector_sunday);
		// The Sunday row's parent holds the seven day rows, Sunday at index 0.
		ViewGroup days = (ViewGroup) t.findViewById(R.id.time_selector_sunday).getParent();
		// Each day's check box is toggled once; starting from all days ticked this leaves none
		// ticked.
		for (int i = 0; i < 7; i++)
			click(days.getChildAt(i).findViewById(R.id.check_box));
		// With no day ticked the confirm button is disabled.
		assertFalse(t.findViewById(R.id.time_selector_confirm).findViewById(R.id.button_element_button).isEnabled());
		click(t.findViewById(R.id.time_selector_monday).findViewById(R.id.check_box));
		click(t.findViewById(R.id.time_selector_after_noon_radio));
		click(t.findViewById(R.id.time_selector_confirm));
		assertEquals(0, rows(s, R.id.search_button, BloodTakingPointsListScreen.class).size());
		// One flag per day with Sunday first, so 0100000 is Monday only; dayTime 2 goes with the
		// afternoon choice.
		request("BloodLabsSearch", "days", "0100000", "dayTime", "2");
		// all days, all day again, as other searches expect
		touch(s.findViewById(R.id.time_selector));
		// Monday is still ticked, so every other day is toggled back on.
		for (int i = 0; i < 7; i++)
			if (days.getChildAt(i).getId() != R.id.time_selector_monday)
				click(days.getChildAt(i).findViewById(R.id.check_box));
		click(t.findViewById(R.id.time_selector_all_day_radio));
		click(t.findViewById(R.id.time_selector_confirm));
		assertEquals(4, rows(s, R.id.search_button, BloodTakingPointsListScreen.class).size());
		// the first search's days, and this one's
		assertEquals(2, requests("BloodLabsSearch", "days", "1111111").size());
	}

	/** A search of all the rows, then one by area, which shows only that area's row. */
	private static void searchByArea(int row, Class<? extends Activity> screen, Class<? extends Activity> list, String servlet,
			String area, String name) {
		Activity s = open(row, screen);
		// The unfiltered search must list more than one row, so the area search below shows a real
		// narrowing to exactly one.
		assertTrue(rows(s, R.id.search_button, list).size() > 1);
		choose(s, R.id.region_selector, area);
		assertEquals(Arrays.asList(name), rows(s, R.id.search_button, list));
		request(servlet, "area", area);
	}

	@Test
	public void alternativeMedicineByArea() {
		searchByArea(R.string.menu_inner_text_search_8, AlternativeMedicineClinicsSearchScreen.class,
				AlternativeMedicineClinicsListScreen.class, "AlternativeMedicineSearch", "ירושלים", "מרכז הוליסטי ירושלים");
	}

	@Test
	public void motherAndBabyCentresByArea() {
		searchByArea(R.string.menu_inner_text_search_9, MotherAndBabyCentersSearchScreen.class,
				MotherAndBabyCentersListScreen.class, "FamilyHealthCenterSearch", "תל אביב", "מרכז אם וילד דיזנגוף");
	}

	@Test
	public void seniorHousingWithPictures() {
		// This menu row opens the list screen directly, with no search screen in between.
		View root = open(R.string.menu_inner_text_search_10, SeniorHousingListScreen.class).getWindow().getDecorView();
		List<String> homes = new ArrayList<String>();
		for (View v : all(root, R.id.senior_housing_item_name))
			homes.add(shown(v));
		assertEquals(Arrays.asList("בית אבות נווה הדר", "דיור מוגן שלווה", "בית הורים גני רחביה", "מעון גיל הזהב"), homes);
		// Pictures load asynchronously; the wait ends only once every picture view has a drawable.
		waitUntil("pictures", () -> {
			for (View v : all(root, R.id.senior_housing_item_picture))
				if (((ImageView) v).getDrawable() == null)
					return false;
			return true;
		});
		// The second home's dial button is expected to start ACTION_DIAL with its tel URI.
		click(all(root, R.id.senior_housing_item_dial_button).get(1));
		assertEquals("tel:03-6040222", started(Intent.ACTION_DIAL).getData().toString());
	}

	@Test
	public void favouritesAddListRemove_afterALogin() {
		MotherAndBabyCentersSearchScreen s = open(R.string.menu_inner_text_search_9, MotherAndBabyCentersSearchScreen.class);
		// Logging out first means the favourites tap below has to pass through the login.
		FenrotraApplication.getInstance().logOut();
		tapRow(search(s, R.id.search_button, MotherAndBabyCentersListScreen.class), 0);
		MotherAndBabyCentersSwipeableDetailsScreen d = next(MotherAndBabyCentersSwipeableDetailsScreen.class);
		String name = text(page(d), R.id.details_tab);
		click(page(d).findViewById(R.id.favorites_button));
		logIn("dana", "Dana1234");
		String add = d.getString(R.string.add_favorites_button_prompt), remove = d.getString(R.string.remove_favorites_button_prompt);
		// After the login the favourites are read, and the button shows the add prompt.
		waitUntil("favourites read", () -> text(page(d), R.id.favorites_button).contains(add));
		click(page(d).findViewById(R.id.favorites_button));
		waitUntil("added", () -> text(page(d), R.id.favorites_button).contains(remove));
		request("FavoritesManagement", "action", "1", "serviceType", "9");

		// The count of action 5 requests before the favourites screen opens; opening it must add
		// exactly one.
		int reads = requests("FavoritesManagement", "action", "5").size();
		shadowOf(d).clickMenuItem(R.id.favorites_menu_option);
		String list = shown(next(FavoritesScreen.class).findViewById(R.id.favorites_container));
		// The list shows the centre just added along with the account's other favourites.
		assertTrue(list, list.contains(name) && list.contains("ד\"ר שרה כהן") && list.contains("בית מרקחת הדר"));
		assertEquals(reads + 1, requests("FavoritesManagement", "action", "5").size());
		// The details activity d is still alive behind the favourites screen, so its button can be
		// tapped again to remove the entry.
		click(page(d).findViewById(R.id.favorites_button));
		waitUntil("removed", () -> text(page(d), R.id.favorites_button).contains(add));
		request("FavoritesManagement", "action", "3");
	}

	@Test
	public void detailsMapNavigateDialAndContacts() throws Exception {
		Activity s = open(R.string.menu_inner_text_search_8, AlternativeMedicineClinicsSearchScreen.class);
		tapRow(search(s, R.id.search_button, AlternativeMedicineClinicsListScreen.class), 0);
		Activity d = next(AlternativeMedicineClinicsSwipeableDetailsScreen.class);
		View p = page(d);
		assertEquals("מרכז לרפואה משלימה חיפה", text(p, R.id.details_tab));
		click(p.findViewById(R.id.dial_button));
		assertEquals("tel:04-8370001", started(Intent.ACTION_DIAL).getData().toString());

		// a navigation app on the phone
		ComponentName nav = new ComponentName("com.example.navigator", "com.example.navigator.Navigate");
		// A VIEW filter with the default category and the geo scheme makes a navigation intent
		// resolve to the registered activity.
		IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
		geo.addCategory(Intent.CATEGORY_DEFAULT);
		geo.addDataScheme("geo");
		shadowOf(d.getPackageManager()).addActivityIfNotPresent(nav);
		shadowOf(d.getPackageManager()).addIntentFilterForActivity(nav, geo);
		click(p.findViewById(R.id.details_navigate_button));
		// The first four characters, the geo: scheme, are dropped and the rest split on commas,
		// e.g. geo:32.79,34.99 gives 32.79 and 34.99.
		String[] latLon = started(Intent.ACTION_VIEW).getData().toString().substring(4).split(",");
		// Both coordinates must fall within 0.05 degrees of the centre's position.
		assertEquals(32.79, Double.parseDouble(latLon[0]), 0.05);
		assertEquals(34.99, Double.parseDouble(latLon[1]), 0.05);

		click(p.findViewById(R.id.details_map_button));
		GoogleMapActivity map = next(GoogleMapActivity.class);
		Marker marker = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap().getMarkers().get(0);
		// The map marker and the navigation intent must carry the same latitude, to within 1e-9.
		assertEquals(Double.parseDouble(latLon[0]), marker.getPosition().latitude, 1e-9);
		assertEquals("מרכז לרפואה משלימה חיפה", text(marker.getInfoWindowView(), R.id.maps_title));
		assertEquals("מוריה 45 חיפה", text(marker.getInfoWindowView(), R.id.maps_snippet));

		// Registering the provider under the contacts authority makes the app's contact writes
		// land in Contacts.rows.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		click(p.findViewById(R.id.contacts_button));
		assertEquals(d.getString(R.string.contacts_management_contact_added), ShadowToast.getTextOfLatestToast());
		String saved = Contacts.rows.toString();
		// ContentValues.toString lists the keys and values, so the saved name and phone number can
		// be found in the text.
		assertTrue(saved, saved.contains("מרכז לרפואה משלימה חיפה(דיקור סיני)") && saved.contains("04-8370001"));
		click(p.findViewById(R.id.contacts_button));
		assertEquals(d.getString(R.string.contacts_management_contact_deleted), ShadowToast.getTextOfLatestToast());
		// The second tap deletes the contact, and delete empties slot 0.
		assertEquals(0, Contacts.rows.get(0).size());
	}
}
