package com.valtarix.fenrotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.maps.model.Marker;
import com.valtarix.fenrotra.connectivity.FavoritesManagementServletConnector;
import com.valtarix.fenrotra.views.TextFieldElement;

/** JOBS D1-D11 and N: the search menu's searches, their result lists and details, from the main menu. */
public class SearchTest extends AppTestBase {

	/** The phone's contacts store, as a contacts app keeps it: rows in memory. */
	public static class Contacts extends ContentProvider {
		static final List<ContentValues> rows = new ArrayList<ContentValues>();

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }

		@Override
		public Uri insert(Uri uri, ContentValues v) {
			rows.add(v);
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			rows.set((int) ContentUris.parseId(uri) - 1, new ContentValues());
			return 1;
		}
	}

	/** Starts the app with the permissions granted, opens the search menu and taps the row showing that text. */
	private static <T extends Activity> T openSearch(int rowText, Class<T> screen) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
				"android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_EXTERNAL_STORAGE",
				"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS");
		click(startApp().getWindow().getDecorView().findViewWithTag(2));
		MenuScreenActivity menu = next(MenuScreenActivity.class);
		ExpandableListView list = (ExpandableListView) menu.findViewById(R.id.menu_list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int i = 0; i < adapter.getChildrenCount(0); i++) {
			View row = adapter.getChildView(0, i, false, null, list);
			if (text(row, R.id.menu_row_text).equals(menu.getString(rowText))) {
				list.performItemClick(row, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, i)), 0);
				return next(screen);
			}
		}
		throw new AssertionError("no menu row " + menu.getString(rowText));
	}

	private static String text(View parent, int id) {
		View v = parent.findViewById(id);
		CharSequence s = v instanceof TextFieldElement ? ((TextFieldElement) v).getEditTextText() : ((TextView) v).getText();
		return s.toString().replace("\u200f", "").trim();
	}

	private static TextFieldElement field(Activity a, int id) {
		return (TextFieldElement) a.findViewById(id);
	}

	/** A finger's tap (down, up) on a view. */
	private static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a selector field, then the row showing that text in the list it opens. */
	private static void choose(Activity a, int fieldId, String choice) {
		touch(field(a, fieldId).getEditText());
		ListView lv = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		for (int i = 0; i < lv.getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			if (text(row, R.id.combo_box_dialog_element).equals(choice)) {
				lv.performItemClick(row, i, 0);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no choice " + choice);
	}

	private static ListView listIn(View v) {
		for (int i = 0; !(v instanceof ListView) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView lv = listIn(((ViewGroup) v).getChildAt(i));
			if (lv != null)
				return lv;
		}
		return v instanceof ListView ? (ListView) v : null;
	}

	/** The names the result list shows, in order (none when it shows "no results"). */
	private static List<String> names(Activity list) {
		ListView lv = (ListView) list.findViewById(R.id.list_view);
		List<String> names = new ArrayList<String>();
		for (int i = 0; lv != null && i < lv.getCount() - lv.getFooterViewsCount(); i++)
			names.add(text(lv.getAdapter().getView(i, null, lv), R.id.searchable_list_item_name));
		return names;
	}

	/** Presses search and returns the result list screen. */
	private static <T extends Activity> T search(Activity s, int button, Class<T> list) {
		click(s.findViewById(button));
		return next(list);
	}

	/** Taps the list row at that position, scrolled into view. */
	private static void tapRow(Activity list, int position) {
		ListView lv = (ListView) list.findViewById(R.id.list_view);
		lv.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		lv.performItemClick(lv.getChildAt(position - lv.getFirstVisiblePosition()), position, 0);
	}

	/** The view of the details page shown now. */
	private static View page(Activity details) {
		ViewPager pager = (ViewPager) details.findViewById(R.id.pager);
		return ((android.app.Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
	}

	private static String dialogText() {
		return text(dialogWith(R.id.message_dialog_text).getWindow().getDecorView(), R.id.message_dialog_text);
	}

	@Test
	public void doctorsByNameSpecialtyAndArea_pagedAndSwiped() {
		DoctorSearchScreen s = openSearch(R.string.menu_inner_text_search_1, DoctorSearchScreen.class);
		DoctorListScreen l = search(s, R.id.doctor_search_search_button, DoctorListScreen.class);
		List<String> first = names(l);
		assertEquals(50, first.size());
		ListView lv = (ListView) l.findViewById(R.id.list_view);
		lv.performItemClick(lv.getAdapter().getView(lv.getCount() - 1, null, lv), lv.getCount() - 1, 0);
		waitUntil("more results", () -> lv.getCount() > 51);
		assertEquals("1", SERVER.lastRequest("DoctorsSearch").get("searchOption"));
		assertEquals(first.subList(0, 50), names(l).subList(0, 50));

		tapRow(l, 55);
		DoctorSwipeableDetailsScreen d = next(DoctorSwipeableDetailsScreen.class);
		assertEquals(names(l).get(55), text(page(d), R.id.details_tab));
		assertFalse(text(page(d), R.id.doctor_details_languages).contains("null"));
		ViewPager pager = (ViewPager) d.findViewById(R.id.pager);
		pager.setCurrentItem(pager.getCurrentItem() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(names(l).get(56), text(page(d), R.id.details_tab));

		field(s, R.id.doctor_search_element_doctor_name).getEditText().setText("כהן");
		assertEquals(Arrays.asList("ד\"ר שרה כהן"), names(search(s, R.id.doctor_search_search_button, DoctorListScreen.class)));
		assertEquals("כהן", SERVER.lastRequest("DoctorsSearch").get("name"));
		field(s, R.id.doctor_search_element_doctor_name).getEditText().setText("");
		choose(s, R.id.doctor_search_element_specialty_selector, "עיניים");
		choose(s, R.id.region_selector, "ירושלים");
		assertEquals(Arrays.asList("ד\"ר דוד מזרחי"), names(search(s, R.id.doctor_search_search_button, DoctorListScreen.class)));
		assertEquals("עיניים", SERVER.lastRequest("DoctorsSearch").get("type"));
	}

	@Test
	public void advancedTimeSelectorChecksTheDates() {
		DoctorSearchScreen s = openSearch(R.string.menu_inner_text_search_1, DoctorSearchScreen.class);
		touch(field(s, R.id.doctor_search_element_time_selector).getEditText());
		Dialog a = dialogWith(R.id.time_selector_dates_selector);
		Calendar today = Calendar.getInstance();
		pickDate(a, R.id.time_selector_starting_date, today, -1);
		click(a.findViewById(R.id.time_selector_confirm));
		assertEquals(s.getString(R.string.advanced_time_selector_old_date_error_message), dialogText());
		ShadowDialog.getLatestDialog().dismiss();
		pickDate(a, R.id.time_selector_starting_date, today, 3);
		pickDate(a, R.id.time_selector_ending_date, today, 2);
		click(a.findViewById(R.id.time_selector_confirm));
		assertEquals(s.getString(R.string.advanced_time_selector_invalid_date_selection_error_message), dialogText());
		ShadowDialog.getLatestDialog().dismiss();
		assertTrue(a.isShowing());

		pickDate(a, R.id.time_selector_ending_date, today, 3);
		click(a.findViewById(R.id.time_selector_confirm));
		assertFalse(a.isShowing());
		List<String> onThatDay = names(search(s, R.id.doctor_search_search_button, DoctorListScreen.class));
		Map<String, String> sent = SERVER.lastRequest("DoctorsSearch");
		today.add(Calendar.DAY_OF_MONTH, 3);
		assertEquals(String.format("%1$td/%1$tm/%1$tY", today), sent.get("fromDate"));
		assertNull(sent.get("days"));
		// back to days of the week, as other searches expect
		touch(field(s, R.id.doctor_search_element_time_selector).getEditText());
		click(dialogWith(R.id.time_selector_days_selector).findViewById(R.id.time_selector_days_selector));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.time_selector_confirm));
		List<String> all = names(search(s, R.id.doctor_search_search_button, DoctorListScreen.class));
		assertEquals("1111111", SERVER.lastRequest("DoctorsSearch").get("days"));
		assertTrue(onThatDay.size() < all.size());
	}

	/** Taps a date field of the advanced time selector and sets its picker to today plus days. */
	private static void pickDate(Dialog a, int fieldId, Calendar today, int days) {
		touch(a.findViewById(fieldId));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = (Calendar) today.clone();
		c.add(Calendar.DAY_OF_MONTH, days);
		picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void clinicsByCity_detailsWithServices() {
		ClinicSearchScreen s = openSearch(R.string.menu_inner_text_search_2, ClinicSearchScreen.class);
		assertEquals(8, names(search(s, R.id.search_button, ClinicListScreen.class)).size());
		choose(s, R.id.region_selector, "חיפה והקריות");
		choose(s, R.id.lg2_city_selector, "חיפה");
		ClinicListScreen l = search(s, R.id.search_button, ClinicListScreen.class);
		assertEquals(Arrays.asList("מרפאת הדר"), names(l));
		assertEquals("חיפה", SERVER.lastRequest("ClinicsSearch").get("city"));
		tapRow(l, 0);
		ClinicDetailsScreen d = next(ClinicDetailsScreen.class);
		assertEquals("20001", SERVER.lastRequest("ClinicServices").get("index"));
		assertEquals("אחות, מעבדה, רוקחות", text(d.getWindow().getDecorView(), R.id.clinic_details_clinic_services));
		assertTrue(text(d.getWindow().getDecorView(), R.id.clinic_details_doctor_services).contains("רפואת משפחה"));
	}

	@Test
	public void medicalInstitutesByServiceAndBySupplier() {
		MedicalCenterSearchScreen s = openSearch(R.string.menu_inner_text_search_3, MedicalCenterSearchScreen.class);
		click(s.findViewById(R.id.search_button));
		assertEquals(s.getString(R.string.institute_search_service_empty_search_text_error), dialogText());
		ShadowDialog.getLatestDialog().dismiss();
		choose(s, R.id.service_selector, "MRI");
		MedicalCenterListScreen l = search(s, R.id.search_button, MedicalCenterListScreen.class);
		waitUntil("institutes", () -> names(l).size() == 2);
		assertEquals(Arrays.asList("מכון דימות חיפה", "מכון דימות הדרום"), names(l));
		assertEquals("301", SERVER.lastRequest("NewMedicalCenterSearch").get("code"));
		tapRow(l, 1);
		next(MedicalCenterDetailsScreen.class);
		assertEquals("12", SERVER.lastRequest("NewMedicalCenterSearch").get("requestType"));
		assertEquals("4005", SERVER.lastRequest("NewMedicalCenterSearch").get("code"));

		touch(field(s, R.id.supplier_selector).getEditText());
		waitUntil("suppliers", () -> SERVER.lastRequest("StaticData").get("func").equals("getMedicalCenterSupplier"));
		field(s, R.id.supplier_selector).getEditText().setText("לב");
		MedicalCenterListScreen bySupplier = search(s, R.id.search_button, MedicalCenterListScreen.class);
		waitUntil("suppliers listed", () -> names(bySupplier).size() > 0);
		assertEquals(Arrays.asList("מכון הלב ירושלים"), names(bySupplier));
	}
}
