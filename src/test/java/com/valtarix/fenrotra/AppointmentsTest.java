package com.valtarix.fenrotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.util.Map;

import com.valtarix.fenrotra.views.TextFieldElement;

/** JOBS E1–E5 and F1–F4: appointments and visits, from the main grid and the visits menu. */
public class AppointmentsTest extends AppTestBase {

	@Before
	public void loggedOut() {
		FenrotraApplication.getInstance().logOut();
	}

	@After
	public void closeCalendar() {
		if (CalendarProvider.db != null) {
			CalendarProvider.db.close();
			CalendarProvider.db = null;
		}
	}

	/** The device calendar (com.android.calendar): calendars, events and reminders in SQLite. */
	public static class CalendarProvider extends ContentProvider {
		static SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, calendar_displayName TEXT)");
			db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id, title, eventLocation, dtstart, dtend,"
					+ " hasAlarm, allDay, eventTimezone)");
			db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id, minutes, method)");
			db.execSQL("INSERT INTO calendars VALUES (1, 'יומן')");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			return db.query(uri.getPathSegments().get(0), columns, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return db.delete(uri.getPathSegments().get(0), "_id=?", new String[]{uri.getLastPathSegment()});
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	/** Logs in from the main grid's appointments button and returns the schedule screen. */
	private static ScheduleAppointmentsScreen scheduleScreen() {
		MainScreenActivity main = startApp();
		click(main.findViewById(R.id.main_btn_1));
		logIn("dana", "Dana1234");
		return next(ScheduleAppointmentsScreen.class);
	}

	/** Logs in through a main-grid sub-menu's row (login type 3). */
	private static void menuRow(int buttonId, int titleId, String user, String password) {
		click(startApp().findViewById(buttonId));
		MenuScreenActivity menu = next(MenuScreenActivity.class);
		String title = menu.getString(titleId);
		ExpandableListView list = (ExpandableListView) menu.findViewById(R.id.menu_list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				View view = adapter.getChildView(g, c, false, null, list);
				TextView text = (TextView) view.findViewById(R.id.menu_row_text);
				if (text != null && title.equals(text.getText().toString())) {
					list.performItemClick(view, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
					shadowOf(Looper.getMainLooper()).idle();
					logIn(user, password);
					return;
				}
			}
		}
		throw new AssertionError("no menu row " + title);
	}

	/** The list's row (adapter position) once shown. */
	private static View row(ListView list, int position) {
		waitUntil("row " + position, () -> list.getChildCount() > position - list.getFirstVisiblePosition());
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static View row(Activity a, int position) {
		return row((ListView) a.findViewById(R.id.list_view), position);
	}

	/** The position of the first row showing that text, once one does. */
	private static int rowWith(Activity a, String text) {
		int[] at = {-1};
		waitUntil("a row with " + text, () -> (at[0] = find(a, text)) >= 0);
		return at[0];
	}

	/** The position of the first row showing that text, or -1. */
	private static int find(Activity a, String text) {
		ListView list = (ListView) a.findViewById(R.id.list_view);
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return i + list.getFirstVisiblePosition();
			}
		}
		return -1;
	}

	/** A finger tap on the row. */
	private static void tapRow(ListView list, int position) {
		View row = row(list, position);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tapRow(Activity a, int position) {
		tapRow((ListView) a.findViewById(R.id.list_view), position);
	}

	/** All the text the view shows, its visible TextViews joined by '|'. */
	private static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "|";
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** A parameter of the servlet's last request, "" if none. */
	private static String last(String servlet, String key) {
		Map<String, String> request = SERVER.lastRequest(servlet);
		return request == null ? "" : request.get(key);
	}

	/** How many requests the servlet has served. */
	private static long served(String servlet) {
		return SERVER.servedRequests().stream().filter(servlet::equals).count();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Presses the button at that index of the message dialog showing last; returns its text. */
	private static String answer(int button) {
		Dialog dialog = dialogWith(R.id.message_dialog_buttons_container);
		String message = ((TextView) dialog.findViewById(R.id.message_dialog_text)).getText().toString();
		click(((ViewGroup) dialog.findViewById(R.id.message_dialog_buttons_container)).getChildAt(button));
		return message;
	}

	/** A finger tap on a view that acts on touch (date and time fields). */
	private static void touch(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void e1BooksASlotWithReminderAndCalendarEntry() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
				Manifest.permission.WRITE_CALENDAR);
		Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
		ScheduleAppointmentsScreen s = scheduleScreen();
		((TextFieldElement) s.findViewById(R.id.doctor_search_element_doctor_name)).setEditTextText("אבוטבול");
		touch(s.findViewById(R.id.doctor_search_element_time_selector).findViewById(R.id.text_field_element_text_field));
		Dialog time = dialogWith(R.id.time_selector_before_noon_radio);
		click(time.findViewById(R.id.time_selector_before_noon_radio));
		click(time.findViewById(R.id.time_selector_confirm));
		click(s.findViewById(R.id.schedule_appointments_screen_search_button));
		assertEquals("1", SERVER.lastRequest("AppointmentsSearch").get("dayTime"));

		ScheduleAppointmentsResultsScreen results = next(ScheduleAppointmentsResultsScreen.class);
		assertEquals(1, ((ListView) results.findViewById(R.id.list_view)).getAdapter().getCount());
		assertTrue(texts(row(results, 0)), texts(row(results, 0)).contains("ד\"ר מרים אבוטבול|גינקולוגיה|"));
		tapRow(results, 0);
		DoctorSwipeableDetailsScreen details = next(DoctorSwipeableDetailsScreen.class);
		click(details.findViewById(R.id.schedule_appointment_button));

		// Thursday mornings only, where the stand-in doctor has a substitute.
		SelectAppointmentScreen select = next(SelectAppointmentScreen.class);
		assertEquals("10003", SERVER.lastRequest("DoctorAvailableAppointments").get("index"));
		View slot = row(select, 0);
		String date = ((TextView) slot.findViewById(R.id.select_appointment_screen_table_row_date)).getText().toString();
		String hour = ((TextView) slot.findViewById(R.id.select_appointment_screen_table_row_hour)).getText().toString();
		assertEquals("ד\"ר נעמה רז",
				((TextView) slot.findViewById(R.id.select_appointment_screen_table_row_substitutor)).getText().toString());
		click(slot.findViewById(R.id.select_appointment_screen_schedule_appointment_button));
		answer(1);

		ScheduleAppointmentConfirmation confirmation = next(ScheduleAppointmentConfirmation.class);
		Map<String, String> booked = SERVER.lastRequest("AppointmentSchedule");
		assertEquals("1|10003|" + date + "|" + hour + "|123456782",
				booked.get("operation") + "|" + booked.get("index") + "|" + booked.get("date") + "|" + booked.get("startTime")
						+ "|" + booked.get("idNumber"));
		assertEquals("דנה לוי|ד\"ר מרים אבוטבול|" + date + "|" + hour, text(confirmation, R.id.schedule_appointment_confirmation_screen_user_name)
				+ "|" + text(confirmation, R.id.schedule_appointment_confirmation_screen_doctor_name) + "|"
				+ text(confirmation, R.id.schedule_appointment_confirmation_screen_date) + "|"
				+ text(confirmation, R.id.schedule_appointment_confirmation_screen_hour));
		click(confirmation.findViewById(R.id.schedule_appointment_confirmation_screen_email_reminder_check_box));
		click(confirmation.findViewById(R.id.schedule_appointment_confirmation_screen_confirm_button));

		AppointmentsHistory history = next(AppointmentsHistory.class);
		Map<String, String> reminder = SERVER.emailReminders().get(SERVER.emailReminders().size() - 1);
		assertEquals("01|" + date + "|dana.levi@example.com", reminder.get("operation") + "|" + reminder.get("notificationDate")
				+ "|" + reminder.get("email"));
		rowWith(history, date + " " + hour);
		Cursor events = history.getContentResolver().query(Uri.parse("content://com.android.calendar/events"), null, null, null, null);
		assertTrue(events.moveToLast());
		assertTrue(events.getString(events.getColumnIndex("title")), events.getString(events.getColumnIndex("title")).contains("ד\"ר מרים אבוטבול"));
		events.close();
	}

	@Test
	public void e2ChangesThenCancelsAnAppointmentFromTheHistory() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
				Manifest.permission.WRITE_CALENDAR);
		Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
		ScheduleAppointmentsScreen s = scheduleScreen();
		click(s.findViewById(R.id.schedule_appointments_screen_appointments_history_button));
		AppointmentsHistory history = next(AppointmentsHistory.class);
		assertEquals("1", SERVER.lastRequest("ScheduledAppointments").get("operation"));
		click(row(history, rowWith(history, "ד\"ר רחל גולדברג")).findViewById(R.id.schedule_appointments_results_item_second_button));
		ScheduleAppointmentsResultsScreen results = next(ScheduleAppointmentsResultsScreen.class);
		tapRow(results, 0);
		click(next(DoctorSwipeableDetailsScreen.class).findViewById(R.id.schedule_appointment_button));
		SelectAppointmentScreen select = next(SelectAppointmentScreen.class);
		View slot = row(select, 0);
		String when = ((TextView) slot.findViewById(R.id.select_appointment_screen_table_row_date)).getText() + " "
				+ ((TextView) slot.findViewById(R.id.select_appointment_screen_table_row_hour)).getText();
		click(slot.findViewById(R.id.select_appointment_screen_schedule_appointment_button));
		answer(1);
		ScheduleAppointmentConfirmation confirmation = next(ScheduleAppointmentConfirmation.class);
		Map<String, String> change = SERVER.lastRequest("ChangeAppointment");
		assertEquals("10005|10005|" + when, change.get("previousIndex") + "|" + change.get("newIndex") + "|" + change.get("newDate")
				+ " " + change.get("newStartTime"));
		click(confirmation.findViewById(R.id.schedule_appointment_confirmation_screen_confirm_button));

		history = next(AppointmentsHistory.class);
		click(row(history, rowWith(history, when)).findViewById(R.id.schedule_appointments_results_item_first_button));
		answer(1);
		waitUntil("the cancel", () -> "2".equals(last("AppointmentSchedule", "operation")));
		assertTrue(answer(0).contains("ד\"ר רחל גולדברג"));
		assertEquals(-1, find(history, when));
		// The server no longer lists it either.
		click(s.findViewById(R.id.schedule_appointments_screen_appointments_history_button));
		history = next(AppointmentsHistory.class);
		rowWith(history, "מכון דימות חיפה");
		assertEquals(-1, find(history, "ד\"ר רחל גולדברג"));
	}

	@Test
	public void e2HistoryRowsDialAndOpenTheDoctorsLocations() throws Exception {
		ScheduleAppointmentsScreen s = scheduleScreen();
		click(s.findViewById(R.id.schedule_appointments_screen_appointments_history_button));
		AppointmentsHistory history = next(AppointmentsHistory.class);
		click(row(history, rowWith(history, "מכון דימות חיפה")).findViewById(R.id.schedule_appointments_results_item_second_button));
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:04-8100401", dial.getAction() + " " + dial.getData());

		// One location opens the doctor's details, several the locations list.
		tapRow(history, rowWith(history, "ד\"ר שרה כהן"));
		assertEquals("ד\"ר שרה כהן", SERVER.lastRequest("AppointmentsSearch").get("name"));
		next(DoctorSwipeableDetailsScreen.class);
		click(s.findViewById(R.id.schedule_appointments_screen_appointments_history_button));
		history = next(AppointmentsHistory.class);
		tapRow(history, rowWith(history, "ד\"ר מרים אבוטבול"));
		RecentVisitsDoctorLocationsScreen locations = next(RecentVisitsDoctorLocationsScreen.class);
		assertEquals(2, ((ListView) locations.findViewById(R.id.list_view)).getAdapter().getCount());
		tapRow(locations, 1);
		next(DoctorSwipeableDetailsScreen.class);
	}

	@Test
	public void e3WaitingListDialogChecksItsFieldsThenJoins() throws Exception {
		ScheduleAppointmentsScreen s = scheduleScreen();
		((TextFieldElement) s.findViewById(R.id.doctor_search_element_doctor_name)).setEditTextText("רחל גולדברג");
		click(s.findViewById(R.id.schedule_appointments_screen_search_button));
		tapRow(next(ScheduleAppointmentsResultsScreen.class), 0);
		click(next(DoctorSwipeableDetailsScreen.class).findViewById(R.id.schedule_appointment_button));
		SelectAppointmentScreen select = next(SelectAppointmentScreen.class);
		click(select.findViewById(R.id.add_appointment_to_waiting_list_button));
		Dialog dialog = dialogWith(R.id.waiting_dialog_phone_edit_text);
		EditText start = (EditText) dialog.findViewById(R.id.waiting_dialog_starting_date_edit_text);
		EditText end = (EditText) dialog.findViewById(R.id.waiting_dialog_end_date_edit_text);
		EditText phone = (EditText) dialog.findViewById(R.id.waiting_dialog_phone_edit_text);
		assertEquals("050-1234567", phone.getText().toString());
		String today = start.getText().toString();
		View confirm = dialog.findViewById(R.id.waiting_dialog_confirm_button);
		long served = served("WaitingList");
		start.setText("");
		end.setText("");
		phone.setText("");
		click(confirm);
		assertEquals(select.getString(R.string.waiting_dialog_error_start_date_missing_text), answer(0));
		start.setText(today);
		click(confirm);
		assertEquals(select.getString(R.string.waiting_dialog_error_end_date_missing_text), answer(0));
		end.setText(today);
		click(confirm);
		assertEquals(select.getString(R.string.waiting_dialog_error_phone_missing_text), answer(0));
		assertEquals(served, served("WaitingList"));
		phone.setText("050-1234567");
		click(confirm);
		assertEquals(select.getString(R.string.waiting_dialog_success_text), answer(0));
		Map<String, String> join = SERVER.lastRequest("WaitingList");
		assertEquals("1|10005|" + today + "|" + today + "|050-1234567", join.get("requestType") + "|" + join.get("index") + "|"
				+ join.get("startDate") + "|" + join.get("endDate") + "|" + join.get("phone"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void e4RecentVisitsFromTheScheduleScreen() throws Exception {
		ScheduleAppointmentsScreen s = scheduleScreen();
		click(s.findViewById(R.id.schedule_appointments_screen_recent_visits_button));
		RecentVisitsScreen visits = next(RecentVisitsScreen.class);
		assertEquals("2", SERVER.lastRequest("ScheduledAppointments").get("operation"));
		assertEquals(visits.getString(R.string.recent_visits_pop_up_message), answer(0));
		assertTrue(texts(row(visits, 0)).contains("ד\"ר שרה כהן|רפואת משפחה|הרצל 12 חיפה|"));
	}

	@Test
	public void e5TemporaryCodeForBookingWithoutTheCard() throws Exception {
		menuRow(R.id.main_btn_7, R.string.menu_inner_text_more_3, "dana", "Dana1234");
		answer(1);
		ScheduleWithoutMagneticCardScreen screen = next(ScheduleWithoutMagneticCardScreen.class);
		assertEquals("123456782", SERVER.lastRequest("TempCode").get("idNumber"));
		assertEquals("דנה לוי|123456782", text(screen, R.id.schedule_without_magnetic_card_screen_name) + "|"
				+ text(screen, R.id.schedule_without_magnetic_card_screen_id));
		assertTrue(text(screen, R.id.schedule_without_magnetic_card_screen_confirmation_number).matches("\\d{6}"));
		assertTrue(text(screen, R.id.schedule_without_magnetic_card_screen_description).contains("דנה לוי"));
	}

	@Test
	public void f1RecentVisitsRowOpensTheDoctorsLocations() throws Exception {
		menuRow(R.id.main_btn_5, R.string.menu_inner_text_recent_visits_1, "dana", "Dana1234");
		RecentVisitsScreen visits = next(RecentVisitsScreen.class);
		answer(0);
		tapRow(visits, rowWith(visits, "ד\"ר מרים אבוטבול"));
		RecentVisitsDoctorLocationsScreen locations = next(RecentVisitsDoctorLocationsScreen.class);
		assertEquals("ד\"ר מרים אבוטבול|גינקולוגיה", SERVER.lastRequest("AppointmentsSearch").get("name") + "|"
				+ SERVER.lastRequest("AppointmentsSearch").get("type"));
		assertEquals(2, ((ListView) locations.findViewById(R.id.list_view)).getAdapter().getCount());
		tapRow(locations, 0);
		next(DoctorSwipeableDetailsScreen.class);
	}

	@Test
	public void f2DoctorsVisitedPageForward() throws Exception {
		menuRow(R.id.main_btn_5, R.string.menu_inner_text_recent_visits_2, "avi", "Avi12345");
		VisitedDoctorsScreen doctors = next(VisitedDoctorsScreen.class);
		ListView list = (ListView) doctors.findViewById(R.id.list_view);
		waitUntil("the first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 51);
		View more = list.getAdapter().getView(50, null, list);
		list.performItemClick(more, 50, 0);
		waitUntil("the next page", () -> list.getAdapter().getCount() == 55);
		assertEquals("1", SERVER.lastRequest("LeastOnceVisitedDoctorsList").get("searchOption"));
		tapRow(list, 0);
		next(RecentVisitsDoctorLocationsScreen.class);
	}

	/** Robolectric's TabHost shadow builds every tab's content at addTab: run the real TabHost. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Test
	@Config(shadows = {RealTabHost.class, RealTabSpec.class})
	public void f3AllVisitsInThreeTabs() throws Exception {
		menuRow(R.id.main_btn_5, R.string.menu_inner_text_recent_visits_3, "dana", "Dana1234");
		AllVisitsScreen all = next(AllVisitsScreen.class);
		waitUntil("the date tab", () -> all.findViewById(android.R.id.tabhost) != null
				&& texts(((TabHost) all.findViewById(android.R.id.tabhost)).getCurrentView()).startsWith("ד\"ר שרה כהן|רפואת משפחה|"));
		TabHost tabs = (TabHost) all.findViewById(android.R.id.tabhost);
		click(buttonWithText(all, all.getString(R.string.visited_doctors_screen_doctor_tab)));
		waitUntil("the doctor tab", () -> headers(tabs.getCurrentView()).toString()
				.startsWith("[ד\"ר אורית שמעוני, ד\"ר דוד מזרחי, ד\"ר מרים אבוטבול"));
		click(buttonWithText(all, all.getString(R.string.visited_doctors_screen_specialty_tab)));
		waitUntil("the specialty tab", () -> headers(tabs.getCurrentView()).toString()
				.startsWith("[גינקולוגיה, עור, עיניים"));
		screenshot(all, "jd_allvisits");
		tapRow(((StickyListHeadersListView) tabs.getCurrentView().findViewById(R.id.list_view)).getWrappedList(), 0);
		assertEquals("ד\"ר מרים אבוטבול", SERVER.lastRequest("AppointmentsSearch").get("name"));
		next(RecentVisitsDoctorLocationsScreen.class);
	}

	/** The sticky group headers the view shows, in order. */
	private static java.util.Set<String> headers(View view) {
		java.util.Set<String> found = new java.util.LinkedHashSet<String>();
		if (view != null && view.getVisibility() == View.VISIBLE) {
			if (view.getId() == R.id.visits_header_title) {
				found.add(((TextView) view).getText().toString());
			} else if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					found.addAll(headers(((ViewGroup) view).getChildAt(i)));
				}
			}
		}
		return found;
	}

	@Test
	public void f4WaitingListEntryCancelled() throws Exception {
		menuRow(R.id.main_btn_5, R.string.waiting_dialog_text, "dana", "Dana1234");
		WaitingListScreen waiting = next(WaitingListScreen.class);
		click(row(waiting, rowWith(waiting, "ד\"ר סמיר חורי")).findViewById(R.id.waiting_list_cancel_button));
		long served = served("WaitingList");
		answer(1);
		waitUntil("the list again", () -> served("WaitingList") == served + 2 && find(waiting, "ד\"ר סמיר חורי") < 0);
	}

	private static View buttonWithText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = buttonWithText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static View buttonWithText(Activity a, String text) {
		return buttonWithText(a.getWindow().getDecorView(), text);
	}
}
