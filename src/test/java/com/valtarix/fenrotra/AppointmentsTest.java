/*
 * End-to-end tests for booking, changing, cancelling and listing appointments and visits. Each
 * test starts the app and taps through its screens with AppTestBase helpers, waiting on the looper
 * until screens, dialogs and requests appear. It then checks both what SERVER received, found
 * through request and requests, and what the lists and dialogs show. CalendarProvider stands
 * behind the com.android.calendar authority with an in-memory SQLite database. The private helpers
 * find list rows by their visible text, joined by '|', and answer message dialogs by button index.
 * The '|' separators let one assertEquals compare several fields in a fixed order.
 */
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

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import com.valtarix.fenrotra.views.TextFieldElement;

/** Appointments and visits, from the main grid and the visits menu. */
public class AppointmentsTest extends AppTestBase {
	/**
	 * Display names that rows are matched against. Because texts ends each TextView with '|', a
	 * check such as startsWith(COHEN + "|") also pins down the order of the fields that follow.
	 */
	private static final String COHEN = "ד\"ר שרה כהן", ABUTBUL = "ד\"ר מרים אבוטבול", GOLDBERG = "ד\"ר רחל גולדברג";

	@Before
	public void loggedOut() {
		FenrotraApplication.getInstance().logOut();
	}

	/** The device calendar (com.android.calendar): calendars, events and reminders in SQLite, kept as a device keeps them. */
	public static class CalendarProvider extends ContentProvider {
		/**
		 * This is static, so it lasts as long as the sandbox does: events inserted by one test
		 * remain visible to later ones. That is why the tests read the last event row and why one
		 * test inserts its deleted calendar again.
		 */
		static SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// setupContentProvider runs again in every test that needs the calendar. Returning
			// here keeps the existing tables and rows instead of starting from an empty database.
			if (db != null) {
				return true;
			}
			// A null path makes an in-memory database, which is never written to disk.
			db = SQLiteDatabase.create(null);
			// Apart from _id the columns have no declared types, so SQLite stores whatever values
			// the app's ContentValues hold.
			db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, calendar_displayName)");
			db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id, title, eventLocation, dtstart, dtend,"
					+ " hasAlarm, allDay, eventTimezone)");
			db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id, minutes, method)");
			// This gives the app exactly one calendar, id 1, to add events to.
			db.execSQL("INSERT INTO calendars VALUES (1, 'יומן')");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			return db.query(uri.getPathSegments().get(0), columns, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The new row id is appended to the URI; for example, inserting the fifth event
			// returns .../events/5.
			return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Only the id in the last path segment is used, and selection and args are ignored.
			// For example, .../events/5 deletes row 5 of events.
			return db.delete(uri.getPathSegments().get(0), "_id=?", new String[]{uri.getLastPathSegment()});
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Updates change nothing and report 0 rows affected.
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}


	/** Logs in from the main grid's appointments button (calendar allowed) and returns the schedule screen. */
	private static ScheduleAppointmentsScreen scheduleScreen() {
		// The permissions are granted up front, so the app's calendar check passes without a
		// permission prompt.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
				Manifest.permission.WRITE_CALENDAR);
		Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
		// The app is logged out at this point, so this tap leads to the login dialog that logIn
		// fills in.
		click(startApp().findViewById(R.id.main_btn_1));
		logIn("dana", "Dana1234");
		return next(ScheduleAppointmentsScreen.class);
	}

	/** Taps a main-grid sub-menu's row and logs in (login type 3). */
	private static void menuRow(int buttonId, int titleId, String user, String password) {
		// In every test these rows sit behind a type-3 login, so the login dialog follows the row
		// tap.
		click(startApp().findViewById(buttonId));
		MenuScreenActivity menu = next(MenuScreenActivity.class);
		ExpandableListView list = (ExpandableListView) menu.findViewById(R.id.menu_list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				// A null convertView builds a fresh row view, so rows of groups that are not laid
				// out can still be read.
				View view = adapter.getChildView(g, c, false, null, list);
				// texts appends '|' after each matching TextView. Equality with title + "|"
				// therefore means the row shows exactly one menu_row_text, and that text equals
				// the title.
				if (texts(view, R.id.menu_row_text).equals(menu.getString(titleId) + "|")) {
					// The packed (group, child) position is converted to the flat position that
					// the list's item click expects.
					list.performItemClick(view, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
					logIn(user, password);
					return;
				}
			}
		}
		throw new AssertionError("no menu row " + menu.getString(titleId));
	}

	/** The screen's list, once the screen has put it up (some screens do after their first reply). */
	private static ListView list(Activity a) {
		waitUntil("the list", () -> a.findViewById(R.id.list_view) != null);
		return (ListView) a.findViewById(R.id.list_view);
	}

	/** The list's row (adapter position), scrolled into view. */
	private static View row(ListView list, int position) {
		// setSelection only requests the scroll; the wait lets layout run. For example, with the
		// first visible position at 3 and five children shown, position 6 is child 6 - 3 = 3.
		list.setSelection(position);
		waitUntil("row " + position, () -> position >= list.getFirstVisiblePosition()
				&& position < list.getFirstVisiblePosition() + list.getChildCount());
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** A finger's tap on the row, beside its buttons. */
	private static void tapRow(ListView list, int position) {
		View row = row(list, position);
		// The tap at x 1, two pixels above the bottom edge, lands on the row but clear of its
		// buttons. It goes through the window, so the list's own touch handling picks the row.
		touch(row, 1, row.getHeight() - 2);
	}

	/** The position of the first row showing all those texts, once one does. */
	private static int rowWith(Activity a, String... parts) {
		int[] at = {-1};
		// The one-element array lets the lambda hand back the position it found, and the loop
		// stops on the first result that is not negative.
		waitUntil("a row with " + Arrays.toString(parts), () -> (at[0] = find(a, parts)) >= 0);
		return at[0];
	}

	/** The position of the first row showing all those texts, or -1. */
	private static int find(Activity a, String... parts) {
		ListView list = (ListView) a.findViewById(R.id.list_view);
		// Until the screen has put up its list and adapter, this loop runs zero times and the
		// method returns -1.
		for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// Each row is built anew from the adapter, so rows that are off screen can be searched
			// too.
			String shown = texts(list.getAdapter().getView(i, null, list));
			if (Arrays.stream(parts).allMatch(shown::contains)) {
				return i;
			}
		}
		return -1;
	}

	/** The text the view shows, its visible TextViews (only those with that id, unless 0) joined by '|'. */
	private static String texts(View view, int id) {
		// Hidden or gone views contribute nothing, so text that is not visible never matches.
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			// Buttons are TextViews too, so their labels are included when id is 0.
			return id == 0 || view.getId() == id ? ((TextView) view).getText() + "|" : "";
		}
		StringBuilder sb = new StringBuilder();
		// A view that is neither a TextView nor a ViewGroup contributes an empty string.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) view).getChildAt(i), id));
		}
		return sb.toString();
	}

	private static String texts(View view) {
		return texts(view, 0);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** How many requests of this test the servlet has served. */
	private static long served(String servlet) {
		// Only requests made since this test began are counted, with no filter on parameters.
		return requests(servlet).size();
	}

	/** Presses the button at that index of the message dialog showing last; returns its text. */
	private static String answer(int button) {
		Dialog dialog = dialogWith(R.id.message_dialog_buttons_container);
		// The message is read before the click, because the click may close the dialog.
		String message = text(dialog.findViewById(R.id.message_dialog_text));
		click(((ViewGroup) dialog.findViewById(R.id.message_dialog_buttons_container)).getChildAt(button));
		return message;
	}

	/** The schedule screen's "my appointments" button (login type 3, which the earlier login covers). */
	private static AppointmentsHistory history(ScheduleAppointmentsScreen s) {
		click(s.findViewById(R.id.schedule_appointments_screen_appointments_history_button));
		return next(AppointmentsHistory.class);
	}

	/** From a found doctor's details, the schedule button to the doctor's free slots. */
	private static SelectAppointmentScreen slots(ScheduleAppointmentsResultsScreen results) {
		// The first result row opens the doctor's details screen.
		tapRow(list(results), 0);
		click(next(DoctorSwipeableDetailsScreen.class).findViewById(R.id.schedule_appointment_button));
		return next(SelectAppointmentScreen.class);
	}

	@Test
	public void booksASlotWithReminderAndCalendarEntry() throws Exception {
		ScheduleAppointmentsScreen s = scheduleScreen();
		((TextFieldElement) s.findViewById(R.id.doctor_search_element_doctor_name)).setEditTextText("אבוטבול");
		// A finger on the time selector field opens its dialog.
		View field = s.findViewById(R.id.doctor_search_element_time_selector).findViewById(R.id.text_field_element_text_field);
		long now = SystemClock.uptimeMillis();
		// The down and up events go straight to the field rather than through the window, and both
		// carry the same downTime.
		field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		field.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		Dialog time = dialogWith(R.id.time_selector_before_noon_radio);
		click(time.findViewById(R.id.time_selector_before_noon_radio));
		click(time.findViewById(R.id.time_selector_confirm));
		click(s.findViewById(R.id.schedule_appointments_screen_search_button));
		ScheduleAppointmentsResultsScreen results = next(ScheduleAppointmentsResultsScreen.class);
		// The choice made in the dialog reaches the server as dayTime 1, and only one doctor
		// matches.
		request("AppointmentsSearch", "dayTime", "1");
		assertEquals(1, list(results).getAdapter().getCount());
		assertTrue(texts(row(list(results), 0)).startsWith(ABUTBUL + "|גינקולוגיה|"));

		// Thursday mornings only, where the stand-in doctor has a substitute.
		View slot = row(list(slots(results)), 0);
		// This waits for the slots request for index 10003 and its handling, so the date and hour
		// read below are the final ones.
		request("DoctorAvailableAppointments", "index", "10003");
		String date = text(slot.findViewById(R.id.select_appointment_screen_table_row_date));
		String hour = text(slot.findViewById(R.id.select_appointment_screen_table_row_hour));
		assertEquals("ד\"ר נעמה רז", text(slot.findViewById(R.id.select_appointment_screen_table_row_substitutor)));
		click(slot.findViewById(R.id.select_appointment_screen_schedule_appointment_button));
		// Button 1 of the prompt confirms the booking.
		answer(1);

		ScheduleAppointmentConfirmation confirmation = next(ScheduleAppointmentConfirmation.class);
		Map<String, String> booked = request("AppointmentSchedule", "operation", "1");
		// The booking is checked by operation 1, the slot index, the date and hour shown on the
		// row, and the user's id number, in that order.
		assertEquals("1|10003|" + date + "|" + hour + "|123456782", booked.get("operation") + "|" + booked.get("index") + "|"
				+ booked.get("date") + "|" + booked.get("startTime") + "|" + booked.get("idNumber"));
		String shown = "";
		for (int id : new int[]{R.id.schedule_appointment_confirmation_screen_user_name, R.id.schedule_appointment_confirmation_screen_doctor_name,
				R.id.schedule_appointment_confirmation_screen_date, R.id.schedule_appointment_confirmation_screen_hour}) {
			shown += text(confirmation.findViewById(id)) + "|";
		}
		assertEquals("דנה לוי|" + ABUTBUL + "|" + date + "|" + hour + "|", shown);
		click(confirmation.findViewById(R.id.schedule_appointment_confirmation_screen_email_reminder_check_box));
		click(confirmation.findViewById(R.id.schedule_appointment_confirmation_screen_confirm_button));

		AppointmentsHistory history = next(AppointmentsHistory.class);
		Map<String, String> reminder = request("EmailNotification", "notificationDate", date);
		assertTrue(SERVER.emailReminders().contains(reminder));
		assertEquals("01|" + date + "|dana.levi@example.com", reminder.get("operation") + "|" + reminder.get("notificationDate")
				+ "|" + reminder.get("email"));
		rowWith(history, ABUTBUL, date + " " + hour);
		// The database can hold events from earlier tests, so only the last row inserted is
		// checked.
		Cursor events = CalendarProvider.db.query("events", new String[]{"title"}, null, null, null, null, null);
		assertTrue(events.moveToLast() && events.getString(0).contains(ABUTBUL));
		events.close();

		// A change that the server refuses keeps the appointment's calendar entry.
		click(row(list(history), rowWith(history, ABUTBUL, date + " " + hour)).findViewById(R.id.schedule_appointments_results_item_second_button));
		slot = row(list(slots(next(ScheduleAppointmentsResultsScreen.class))), 0);
		// SERVER answers the next ChangeAppointment request with this error instead of accepting
		// it.
		SERVER.failNext("ChangeAppointment", "התור החדש שנבחר אינו פנוי. יש לבחור מועד אחר");
		click(slot.findViewById(R.id.select_appointment_screen_schedule_appointment_button));
		answer(1);
		request("ChangeAppointment", "previousIndex", "10003");
		assertEquals("התור החדש שנבחר אינו פנוי. יש לבחור מועד אחר", answer(0));
		// The last event still names ABUTBUL, so the refused change removed or replaced nothing.
		events = CalendarProvider.db.query("events", new String[]{"title"}, null, null, null, null, null);
		assertTrue(events.moveToLast() && events.getString(0).contains(ABUTBUL));
		events.close();
	}

	@Test
	public void changesThenCancelsAnAppointmentFromTheHistory() throws Exception {
		ScheduleAppointmentsScreen s = scheduleScreen();
		// A device with no calendar account: the change is still confirmed.
		CalendarProvider.db.execSQL("DELETE FROM calendars");
		AppointmentsHistory history = history(s);
		request("ScheduledAppointments", "operation", "1");
		click(row(list(history), rowWith(history, GOLDBERG)).findViewById(R.id.schedule_appointments_results_item_second_button));
		View slot = row(list(slots(next(ScheduleAppointmentsResultsScreen.class))), 0);
		String when = text(slot.findViewById(R.id.select_appointment_screen_table_row_date)) + " "
				+ text(slot.findViewById(R.id.select_appointment_screen_table_row_hour));
		click(slot.findViewById(R.id.select_appointment_screen_schedule_appointment_button));
		answer(1);
		ScheduleAppointmentConfirmation confirmation = next(ScheduleAppointmentConfirmation.class);
		// The old and new index are the same here: the new slot belongs to the doctor of the
		// appointment being changed.
		Map<String, String> change = request("ChangeAppointment", "previousIndex", "10005");
		assertEquals("10005|10005|" + when, change.get("previousIndex") + "|" + change.get("newIndex") + "|"
				+ change.get("newDate") + " " + change.get("newStartTime"));
		click(confirmation.findViewById(R.id.schedule_appointment_confirmation_screen_confirm_button));

		history = next(AppointmentsHistory.class);
		// The calendar row is restored for the rest of this test and for later tests that share
		// the static database.
		CalendarProvider.db.execSQL("INSERT INTO calendars VALUES (1, 'יומן')");
		// A cancel that the server refuses shows its message and keeps the row.
		SERVER.failNext("AppointmentSchedule", "לא ניתן לבטל תור זה באפליקציה. יש לפנות למרפאה");
		// In history rows the first button cancels; the second either changes the appointment or,
		// in other rows, dials.
		click(row(list(history), rowWith(history, COHEN)).findViewById(R.id.schedule_appointments_results_item_first_button));
		answer(1);
		request("AppointmentSchedule", "operation", "2", "index", "10001");
		assertEquals("לא ניתן לבטל תור זה באפליקציה. יש לפנות למרפאה", answer(0));
		// The refused cancel leaves COHEN's row in the list.
		rowWith(history, COHEN);

		click(row(list(history), rowWith(history, GOLDBERG, when)).findViewById(R.id.schedule_appointments_results_item_first_button));
		answer(1);
		request("AppointmentSchedule", "operation", "2", "index", "10005");
		assertTrue(answer(0).contains(GOLDBERG));
		// After a successful cancel, the row is already gone from the list that is on screen.
		assertEquals(-1, find(history, GOLDBERG));
		// The server no longer lists it either.
		history = history(s);
		// Waiting for a row that stays ensures the reloaded list has arrived before the next line
		// checks what is missing.
		rowWith(history, "מכון דימות חיפה");
		assertEquals(-1, find(history, GOLDBERG));
	}

	@Test
	public void historyRowsDialAndOpenTheDoctorsLocations() throws Exception {
		ScheduleAppointmentsScreen s = scheduleScreen();
		AppointmentsHistory history = history(s);
		click(row(list(history), rowWith(history, "מכון דימות חיפה")).findViewById(R.id.schedule_appointments_results_item_second_button));
		// The second button of this row starts a dial intent instead of a change.
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:04-8100401", dial.getAction() + " " + dial.getData());

		// One location opens the doctor's details, several the locations list.
		tapRow(list(history), rowWith(history, COHEN));
		next(DoctorSwipeableDetailsScreen.class);
		request("AppointmentsSearch", "name", COHEN);
		history = history(s);
		tapRow(list(history), rowWith(history, ABUTBUL));
		RecentVisitsDoctorLocationsScreen locations = next(RecentVisitsDoctorLocationsScreen.class);
		assertEquals(2, list(locations).getAdapter().getCount());
		tapRow(list(locations), 1);
		next(DoctorSwipeableDetailsScreen.class);
	}

	@Test
	public void waitingListDialogChecksItsFieldsThenJoins() throws Exception {
		ScheduleAppointmentsScreen s = scheduleScreen();
		((TextFieldElement) s.findViewById(R.id.doctor_search_element_doctor_name)).setEditTextText("רחל גולדברג");
		click(s.findViewById(R.id.schedule_appointments_screen_search_button));
		SelectAppointmentScreen select = slots(next(ScheduleAppointmentsResultsScreen.class));
		click(select.findViewById(R.id.add_appointment_to_waiting_list_button));
		Dialog dialog = dialogWith(R.id.waiting_dialog_phone_edit_text);
		EditText start = (EditText) dialog.findViewById(R.id.waiting_dialog_starting_date_edit_text);
		EditText end = (EditText) dialog.findViewById(R.id.waiting_dialog_end_date_edit_text);
		EditText phone = (EditText) dialog.findViewById(R.id.waiting_dialog_phone_edit_text);
		View confirm = dialog.findViewById(R.id.waiting_dialog_confirm_button);
		assertEquals("050-1234567", phone.getText().toString());
		String today = start.getText().toString();
		// The count is taken before the invalid attempts, so the later assertion shows that none
		// of them reached the server.
		long served = served("WaitingList");
		// With every field empty, each confirm reports only the first missing field. Filling the
		// fields one by one then brings up the start date, end date and phone messages in turn.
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
		Map<String, String> join = request("WaitingList", "requestType", "1");
		// The phone number is sent as typed, dashes included. The index is the slot index of the
		// doctor found by name.
		assertEquals("1|10005|" + today + "|" + today + "|050-1234567", join.get("requestType") + "|" + join.get("index") + "|"
				+ join.get("startDate") + "|" + join.get("endDate") + "|" + join.get("phone"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void recentVisitsFromTheScheduleScreen() throws Exception {
		click(scheduleScreen().findViewById(R.id.schedule_appointments_screen_recent_visits_button));
		RecentVisitsScreen visits = next(RecentVisitsScreen.class);
		request("ScheduledAppointments", "operation", "2");
		// Before the list can be used, the screen shows a message that must be dismissed.
		assertEquals(visits.getString(R.string.recent_visits_pop_up_message), answer(0));
		assertTrue(texts(row(list(visits), 0)).startsWith(COHEN + "|רפואת משפחה|הרצל 12 חיפה|"));
	}

	@Test
	public void temporaryCodeForBookingWithoutTheCard() throws Exception {
		menuRow(R.id.main_btn_7, R.string.menu_inner_text_more_3, "dana", "Dana1234");
		// A prompt comes before the screen opens, and button 1 goes on.
		answer(1);
		ScheduleWithoutMagneticCardScreen screen = next(ScheduleWithoutMagneticCardScreen.class);
		request("TempCode", "idNumber", "123456782");
		assertEquals("דנה לוי|123456782", text(screen.findViewById(R.id.schedule_without_magnetic_card_screen_name)) + "|"
				+ text(screen.findViewById(R.id.schedule_without_magnetic_card_screen_id)));
		// The confirmation number must be exactly six digits.
		assertTrue(text(screen.findViewById(R.id.schedule_without_magnetic_card_screen_confirmation_number)).matches("\\d{6}"));
		assertTrue(text(screen.findViewById(R.id.schedule_without_magnetic_card_screen_description)).contains("דנה לוי"));
	}

	@Test
	public void recentVisitsRowOpensTheDoctorsLocations() throws Exception {
		menuRow(R.id.main_btn_5, R.string.menu_inner_text_recent_visits_1, "dana", "Dana1234");
		RecentVisitsScreen visits = next(RecentVisitsScreen.class);
		answer(0);
		tapRow(list(visits), rowWith(visits, ABUTBUL));
		RecentVisitsDoctorLocationsScreen locations = next(RecentVisitsDoctorLocationsScreen.class);
		request("AppointmentsSearch", "name", ABUTBUL, "type", "גינקולוגיה");
		assertEquals(2, list(locations).getAdapter().getCount());
		tapRow(list(locations), 0);
		next(DoctorSwipeableDetailsScreen.class);
	}

	@Test
	public void doctorsVisitedPageForward() throws Exception {
		menuRow(R.id.main_btn_5, R.string.menu_inner_text_recent_visits_2, "avi", "Avi12345");
		ListView list = list(next(VisitedDoctorsScreen.class));
		// The first page has 51 rows. Tapping the one at position 50 brings the count to 55, and
		// the request below has searchOption 1.
		waitUntil("the first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 51);
		list.performItemClick(list.getAdapter().getView(50, null, list), 50, 0);
		waitUntil("the next page", () -> list.getAdapter().getCount() == 55);
		request("LeastOnceVisitedDoctorsList", "searchOption", "1");
		// The last row after paging, position 54, opens the locations screen like any other doctor
		// row.
		tapRow(list, 54);
		next(RecentVisitsDoctorLocationsScreen.class);
	}

	@Test
	public void allVisitsInThreeTabs() throws Exception {
		menuRow(R.id.main_btn_5, R.string.menu_inner_text_recent_visits_3, "dana", "Dana1234");
		AllVisitsScreen all = next(AllVisitsScreen.class);
		// The tab host appears only after the first reply, and the date tab's content is checked
		// once it is shown.
		waitUntil("the date tab", () -> all.findViewById(android.R.id.tabhost) != null
				&& texts(((TabHost) all.findViewById(android.R.id.tabhost)).getCurrentView()).startsWith(COHEN + "|רפואת משפחה|"));
		TabHost tabs = (TabHost) all.findViewById(android.R.id.tabhost);
		// The sticky group headers.
		click(tab(all, R.string.visited_doctors_screen_doctor_tab));
		// Only the sticky header titles are read, so the rows' own texts cannot produce a match.
		waitUntil("the doctor tab", () -> texts(tabs.getCurrentView(), R.id.visits_header_title)
				.contains("ד\"ר דוד מזרחי|" + ABUTBUL + "|"));
		click(tab(all, R.string.visited_doctors_screen_specialty_tab));
		waitUntil("the specialty tab", () -> texts(tabs.getCurrentView(), R.id.visits_header_title).contains("גינקולוגיה|עור|עיניים|"));
		// tapRow needs a plain ListView, so the ListView wrapped inside the sticky-header view is
		// tapped.
		tapRow(((StickyListHeadersListView) tabs.getCurrentView().findViewById(R.id.list_view)).getWrappedList(), 0);
		next(RecentVisitsDoctorLocationsScreen.class);
		request("AppointmentsSearch", "name", ABUTBUL);
	}

	private static View tab(Activity a, int titleId) {
		ViewGroup buttons = (ViewGroup) a.findViewById(R.id.tabButtons);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			// text casts each child to TextView, so every child of tabButtons must be one.
			if (text(buttons.getChildAt(i)).equals(a.getString(titleId))) {
				return buttons.getChildAt(i);
			}
		}
		throw new AssertionError("no tab " + a.getString(titleId));
	}

	@Test
	public void waitingListEntryCancelled() throws Exception {
		menuRow(R.id.main_btn_5, R.string.waiting_dialog_text, "dana", "Dana1234");
		WaitingListScreen waiting = next(WaitingListScreen.class);
		click(row(list(waiting), rowWith(waiting, "ד\"ר סמיר חורי")).findViewById(R.id.waiting_list_cancel_button));
		// The count is taken after the cancel tap and before confirming, so it covers only the
		// requests that follow the confirmation.
		long served = served("WaitingList");
		answer(1);
		// After confirming, two more WaitingList requests must be served. Then the cancelled
		// doctor's row must be gone while another entry's row is still listed.
		waitUntil("the list again", () -> served("WaitingList") == served + 2 && find(waiting, "ד\"ר סמיר חורי") < 0
				&& find(waiting, "ד\"ר יוסף לוין") >= 0);
	}
}
