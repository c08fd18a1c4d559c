/*
 * Robolectric tests that drive the app's "more" and profile menus, the options menu, preferences,
 * About and the text-direction offer through their screens, then check both what is shown and the
 * requests the test server receives. The helpers at the top open a menu from the main grid, tap a
 * row by its text, and flatten the visible text of a view tree into a "text|text|" string that
 * each test compares whole. Dialogs are found by a view id they contain and tapped by button
 * index. Tests that change process-wide state restore it in a finally block, so later tests start
 * clean whatever the outcome: the static time-selector fields, the show-password and Sabbath
 * preferences, Build.VERSION.SDK_INT and the PreferencesAccessor singleton.
 */
package com.valtarix.fenrotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.valtarix.fenrotra.entities.ObligationForm;
import com.valtarix.fenrotra.storage.PreferencesAccessor;
import com.valtarix.fenrotra.utilities.Utilities;
import com.valtarix.fenrotra.views.CheckBoxElement;
import com.valtarix.fenrotra.views.TextFieldElement;
import com.valtarix.fenrotra.views.TimeSelector;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

/**
 * The "more" and profile menus, the options menu, preferences and About. The temporary code for booking
 * without the card, a "more" row, is tested in AppointmentsTest.
 */
public class ProfileTest extends AppTestBase {

	/** Logs out locally and starts the app afresh. */
	private static MainScreenActivity fresh() {
		// Logging out first means each test that uses this helper starts signed out, so its menu
		// row has to go through the login dialog.
		FenrotraApplication.getInstance().logOut();
		return startApp();
	}

	/** Taps a main-grid button (tag 2 = search, 7 = more, 8 = profile) and returns the menu it opens. */
	private static MenuScreenActivity menu(MainScreenActivity main, int gridTag) {
		// Grid buttons are found by tag rather than id, so the tag alone decides which menu opens.
		click(main.getWindow().getDecorView().findViewWithTag(gridTag));
		return next(MenuScreenActivity.class);
	}

	/** Taps the menu row with that text. */
	private static void row(MenuScreenActivity menu, int rowText) {
		// Only the list's current children are scanned, so the wanted row must already be laid out
		// on screen; otherwise the loop ends and the AssertionError below is thrown.
		ListView list = (ListView) menu.findViewById(R.id.menu_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.menu_row_text);
			if (text != null && menu.getString(rowText).equals(text.getText().toString())) {
				// The adapter position is the first visible position plus the child index: with
				// position 3 at the top, child 1 is clicked as position 4.
				list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
				// Idling the main looper lets the click's posted work, such as starting the next
				// activity, run before the caller looks for it.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no menu row " + menu.getString(rowText));
	}

	/** The non-empty texts of the shown TextViews under a view, in tree order, each followed by "|". */
	private static String shown(View view) {
		// A hidden view contributes nothing, and neither does any of its subtree, because
		// recursion stops here.
		if (!view.isShown()) {
			return "";
		}
		if (view instanceof TextView) {
			// The left-to-right and right-to-left marks (U+200E, U+200F) are stripped so that the
			// expected strings match whatever direction marks the app inserts.
			String text = ((TextView) view).getText().toString().replaceAll("[\u200e\u200f]", "");
			// Empty texts are dropped, so a row with TextViews "a", "" and "b" gives "a|b|" rather
			// than "a||b|".
			return text.isEmpty() ? "" : text + "|";
		}
		StringBuilder sb = new StringBuilder();
		// The instanceof test sits in the loop condition, so a view that is neither a TextView nor
		// a ViewGroup adds an empty string.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			sb.append(shown(((ViewGroup) view).getChildAt(i)));
		}
		return sb.toString();
	}

	/** The shown view with that id under a view (a list header may repeat the id, hidden), or null. */
	private static View shownView(View view, int id) {
		// The search is depth first and returns the first shown match; a hidden copy, together
		// with everything under it, is skipped here.
		if (!view.isShown()) {
			return null;
		}
		if (view.getId() == id) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = shownView(((ViewGroup) view).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** What the shown message dialog says, buttons included. */
	private static String message() {
		// The whole decor view is flattened, so the button labels follow the message text, as in
		// "text|button|".
		return shown(dialogWith(R.id.message_dialog_text).getWindow().getDecorView());
	}

	/** Taps button i of a message dialog. */
	private static void tap(Dialog dialog, int i) {
		// Buttons are picked by their index in the container, so index 0 is the first button laid
		// out.
		click(((ViewGroup) dialog.findViewById(R.id.message_dialog_buttons_container)).getChildAt(i));
	}

	private static void tapMessage(int i) {
		tap(dialogWith(R.id.message_dialog_text), i);
	}

	private static TextFieldElement field(android.app.Activity activity, int id) {
		return (TextFieldElement) activity.findViewById(id);
	}

	/** Puts a finger down on a view, as the app's touch listeners expect. */
	private static void touch(View view) {
		// The event is only ACTION_DOWN at (0, 0), with down and event times of 0 and no matching
		// ACTION_UP; the looper is then idled so that whatever the listener posts runs.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types the value into the filter of the combo-box dialog the app shows, then taps its row. */
	private static void pick(String value) {
		Dialog dialog = dialogWith(R.id.combo_box_dialog_list_view);
		((EditText) dialog.findViewById(R.id.combo_box_dialog_text_field)).setText(value);
		// Setting the filter text lets the dialog filter its list, and idling lets that filtering
		// finish before the rows are read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) dialog.findViewById(R.id.combo_box_dialog_list_view);
		// The first row must be exactly the value, so the click below cannot land on some other
		// entry that only contains it.
		assertEquals(value + "|", shown(list.getChildAt(0)));
		list.performItemClick(list.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The time selectors share their selection in static fields; each test starts from none. */
	private static void forgetTimeSelection() {
		// Reflection clears both static fields; this runs both before the test and in its finally
		// block.
		ReflectionHelpers.setStaticField(TimeSelector.class, "confirmedTimeData", null);
		ReflectionHelpers.setStaticField(TimeSelector.class, "searchedTimeData", null);
	}

	@Test
	public void obligationFormsPageOpenAndDownloadThePdf() throws Exception {
		row(menu(fresh(), 7), R.string.menu_inner_text_more_1);
		logIn("dana", "Dana1234");
		ObligationFormsHistory list = next(ObligationFormsHistory.class);
		// The results object is kept in a final local so the waitUntil lambda below can watch its
		// list grow.
		final ListResults results = list._results;
		ListView rows = (ListView) list.findViewById(list.getListId());
		assertEquals(50, results._resultsList.size());
		assertEquals("התחייבות לבדיקת MRI במכון דימות חיפה|סטטוס: בתוקף|תאריך:|05/01/2025|", shown(rows.getChildAt(0)));

		String lastId = ((ObligationForm) results._resultsList.get(49)).id;
		// Tapping the footer asks for the next page; the server is expected to add 8 rows, taking
		// the list from 50 to 58.
		rows.performItemClick(list._footerView, rows.getPositionForView(list._footerView), 0);
		waitUntil("the next page", () -> results._resultsList.size() > 50);
		Map<String, String> page = request("ObligationFormsList", "obligationId", lastId);
		// The paging request must carry searchOption 1 and the id of the last loaded form (index
		// 49), so that the server continues after it.
		assertEquals("1|" + lastId, page.get("searchOption") + "|" + page.get("obligationId"));
		assertEquals(58, results._resultsList.size());

		rows.performItemClick(rows.getChildAt(1), 1, 0);
		ObligationFormSwipeableDetailsScreen details = next(ObligationFormSwipeableDetailsScreen.class);
		// List row 1 out of 58 is expected on pager page 58 - 2 = 56, which implies the pager
		// orders its pages from the end of the list.
		View form = details._adapter.getRegisteredFragment(results._resultsList.size() - 2).getView();
		assertEquals("מספר התחייבות:|2024-990100|טיפול:|סדרת טיפולי פיזיותרפיה|שירות:|פיזיותרפיה|סטטוס:|מומש|תאריך:|20/12/2024"
				+ "|השתתפות עצמית:|174.5 ש\"ח|טיפול:|טיפול פיזיותרפיה|מספר ביקורים:|6|השתתפות עצמית:|174.5 ש\"ח"
				+ "|טיפול:|הערכה ראשונית|מספר ביקורים:|1|השתתפות עצמית:|0.0 ש\"ח|הצגת טופס ההתחייבות|", shown(form));

		click(shownView(form, R.id.obligation_form_attachment_button));
		DownloadManager downloads = (DownloadManager) details.getSystemService(Context.DOWNLOAD_SERVICE);
		// The download id is read from the "pdfId" preferences under Utilities.PDF_REFERENCE_ID;
		// -1 is the default when nothing was stored.
		long id = details.getSharedPreferences("pdfId", 0).getLong(Utilities.PDF_REFERENCE_ID, -1);
		ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(id));
		String url = request.getUri().toString();
		assertTrue(url, url.startsWith(SERVER.url() + "ObligationPdf?username=dana&wsid=")
				&& url.endsWith("&idType=1&idNumber=123456782&obligationId=990100"));
		assertEquals("Cookie", request.getRequestHeaders().get(0).first);
		String cookie = request.getRequestHeaders().get(0).second;
		// The cookie must begin with the current session id followed by ";", so the download runs
		// in the same server session as the app.
		assertTrue(cookie, cookie.startsWith("JSESSIONID=" + StaticDataManager.getInstance()._sessionId + ";"));
		// What DownloadManager would fetch with that request: the form's PDF.
		HttpURLConnection pdf = (HttpURLConnection) new URL(url).openConnection();
		// The URL is fetched directly with the same cookie, which checks that the server answers
		// this exact request with a PDF.
		pdf.setRequestProperty("Cookie", cookie);
		assertEquals(200, pdf.getResponseCode());
		assertEquals("application/pdf", pdf.getContentType());
	}

	@Test
	public void magneticCardsFeeOrderForATickedMemberAndConfirmation() throws Exception {
		row(menu(fresh(), 7), R.string.menu_inner_text_more_2);
		logIn("dana", "Dana1234");
		MagneticCardsListScreen cards = next(MagneticCardsListScreen.class);
		// This waits for the list-loading request (operation 10); the fee notice is expected to
		// appear once that request has been answered.
		request("MagneticCards", "operation", "10");
		assertEquals("הזמנת כרטיס מגנטי חדש כרוכה בתשלום של 20 ש\"ח לכל כרטיס|אישור|", message());
		tapMessage(0);
		assertEquals("שם:|אבי לוי|ת.ז.:|234567891|קרבה:|בן זוג|סוג כרטיס:|כרטיס מגנטי|סטטוס:|הוזמן כרטיס חדש|הצגת אישור זמני|",
				shown(cards._lv.getChildAt(1)));
		// A member whose card is already ordered has a disabled check box, so the same card cannot
		// be ordered twice.
		assertFalse(cards._lv.getChildAt(1).findViewById(R.id.magnetic_cards_list_row_check_box).isEnabled());

		// An ordered card's row opens its confirmation.
		cards._lv.performItemClick(cards._lv.getChildAt(1), 1, 0);
		assertTrue(shown(next(MagneticCardConfirmationScreen.class).getWindow().getDecorView())
				.contains("שם:|אבי לוי|ת.ז.:|234567891|תאריך הזמנה:|02/01/2025|"));

		// Pressing the order button with nothing ticked must show a validation message instead of
		// sending a request.
		click(cards.button);
		assertEquals("יש לבחור לפחות מבוטח אחד להזמנת כרטיס|אישור|", message());
		tapMessage(0);
		// Settling first gives any stray order request time to arrive, so the empty list of
		// operation 11 requests proves that none was sent.
		settle();
		assertEquals(Collections.emptyList(), requests("MagneticCards", "operation", "11"));

		// Row 2 is ticked through its own check box; the order that follows should name that
		// member.
		click(cards._lv.getChildAt(2).findViewById(R.id.magnetic_cards_list_row_check_box));
		click(cards.button);
		waitUntil("the order's answer", () -> message().contains("סכום החיוב: 20 ש\"ח|"));
		assertTrue(SERVER.sentMessages().toString().contains("הזמנת כרטיס מגנטי עבור נועה לוי התקבלה"));
		// Two list requests means the list was loaded once more after the order, which is how row
		// 2 comes to show its new status.
		assertEquals(2, requests("MagneticCards", "operation", "10").size());
		assertTrue(shown(cards._lv.getChildAt(2)).endsWith("סטטוס:|הוזמן כרטיס חדש|הצגת אישור זמני|"));
		tapMessage(0);
		String confirmation = shown(next(MagneticCardConfirmationScreen.class).getWindow().getDecorView());
		// The (?s) flag lets "." match across line breaks in the flattened screen, and the
		// confirmation number must be exactly six digits.
		assertTrue(confirmation, confirmation.matches("(?s).*שם:\\|נועה לוי\\|ת\\.ז\\.:\\|345678912\\|.*מספר אישור:\\|\\d{6}\\|.*"));
	}

	@Test
	public void contactDetailsPhoneChecksMailingAndSend() throws Exception {
		row(menu(fresh(), 8), R.string.menu_inner_text_profile_2);
		logIn("dana", "Dana1234");
		UpdateMemberDetailsScreen update = next(UpdateMemberDetailsScreen.class);
		request("MemberDetailsUpdate", "type", "1");
		// Touching the city field makes the app load the full city list and then open the
		// combo-box dialog that pick searches.
		touch(field(update, R.id.update_member_details_screen_city).getEditText());
		request("StaticData", "func", "getFullCities");
		pick("נהריה");
		touch(field(update, R.id.update_member_details_screen_street).getEditText());
		// The street list is requested with city code 7300, the code later sent as codeCity.
		request("StreetsList", "city", "7300");
		pick("ויצמן");
		field(update, R.id.update_member_details_screen_house_number).setEditTextText("8");

		// The phones are checked in this order; the first one that fails is named.
		int[] phones = {R.id.update_member_details_screen_phone, R.id.update_member_details_screen_additional_phone,
				R.id.update_member_details_screen_sms_phone};
		String[] names = {"טלפון בבית", "טלפון נוסף", "טלפון לקבלת SMS"};
		for (int i = 0; i < 3; i++) {
			TextFieldElement phone = field(update, phones[i]);
			// Index 1 receives a new valid number, while the other two phones get back their
			// earlier text, so only the additional phone differs in the final request.
			String valid = i == 1 ? "049912345" : phone.getEditTextText();
			// The same invalid number is used for every field in turn; the others still hold valid
			// values, so the message can only name the current field.
			phone.setEditTextText("04-812345");
			click(update.findViewById(R.id.update_member_details_screen_continue_button));
			assertEquals("מספר הטלפון בשדה " + names[i] + " אינו תקין|אישור|", message());
			tapMessage(0);
			phone.setEditTextText(valid);
		}
		click(update.findViewById(R.id.update_member_details_screen_continue_button));

		ContinuedUpdateMemberDetailsScreen mailing = next(ContinuedUpdateMemberDetailsScreen.class);
		View reminders = ((ListView) mailing.findViewById(R.id.list_view)).getChildAt(0);
		assertEquals("תזכורות לתורים|", shown(reminders));
		// The reminders row's mail check box wraps its own check_box view, and that inner view is
		// the one that receives the click.
		click(reminders.findViewById(R.id.continued_update_member_details_screen_regular_item_mail_check_box).findViewById(R.id.check_box));
		click(mailing.findViewById(R.id.continued_update_member_details_screen_send_button));
		assertEquals("הפרטים עודכנו בהצלחה|אישור|", message());
		Map<String, String> sent = request("MemberDetailsUpdate", "type", "2");
		// Everything is joined into one string so that a single assertion shows every wrong field
		// at once; the message field joins several values with "<Connection>".
		assertEquals("2|7300|ויצמן|8|049912345|9999999111<Connection>9999999011<Connection>9999999509<Connection>9999999666",
				sent.get("type") + "|" + sent.get("codeCity") + "|" + sent.get("street") + "|" + sent.get("house") + "|"
						+ sent.get("anotherTel") + "|" + sent.get("message"));

		tapMessage(0);
		// After the success message is dismissed the app returns to the main screen, and the
		// screen is reopened to show the details as stored again.
		row(menu(next(MainScreenActivity.class), 8), R.string.menu_inner_text_profile_2);
		String reread = shown(next(UpdateMemberDetailsScreen.class).getWindow().getDecorView());
		assertTrue(reread, reread.contains("נהריה|יישוב|ויצמן|רחוב|8|מספר בית|מיקוד|048123456|טלפון בבית|049912345|טלפון נוסף|"));
	}

	@Test
	public void familyPermissionChangeIsSentAndReloaded() throws Exception {
		row(menu(fresh(), 8), R.string.menu_inner_text_profile_4);
		logIn("dana", "Dana1234");
		UpdateFamilyMemberPermissionsScreen permissions = next(UpdateFamilyMemberPermissionsScreen.class);
		// The button element wraps an inner button, and that inner view is the one whose enabled
		// state changes.
		View confirm = permissions.button.findViewById(R.id.button_element_button);
		View avi = permissions._lv.getChildAt(0);
		assertEquals("שם:|אבי לוי|ת.ז.:|234567891|קרבה:|בן זוג|סטטוס:|קיימת הרשאה|מתן הרשאה|", shown(avi));
		// The second member's check box is disabled, so only the first member's permission can be
		// changed here.
		assertFalse(permissions._lv.getChildAt(1).findViewById(R.id.check_box).isEnabled());
		assertFalse(confirm.isEnabled());

		// The confirm button becomes enabled from the touch listener alone; the click that follows
		// is what actually toggles the box.
		touch(avi.findViewById(R.id.check_box));
		assertTrue(confirm.isEnabled());
		click(avi.findViewById(R.id.check_box));
		click(confirm);
		assertEquals("העדכון בוצע בהצלחה|אישור|", message());
		// This waits for the permissions request of type 1, which the screen is expected to send
		// after the update so that the row shows its new status.
		request("FamilyAuthorization", "requestType", "1");
		assertTrue(shown(permissions._lv.getChildAt(0)).contains("סטטוס:|אין הרשאה|"));
	}

	@Test
	public void sabbathObservanceDropsSaturdayFromTheTimeSelector() throws Exception {
		// The time selectors share static state, so it is cleared before the test and again in the
		// finally block.
		forgetTimeSelection();
		try {
			row(menu(fresh(), 8), R.string.menu_inner_text_profile_5);
			UpdateShabbatObservanceScreen sabbath = next(UpdateShabbatObservanceScreen.class);
		click(sabbath.findViewById(R.id.shabbat_observance_screen_check_box).findViewById(R.id.check_box));
			click(sabbath.findViewById(R.id.shabbat_observance_screen_confirm_button));
			// Confirming closes the screen; the new setting is then checked on a freshly started
			// profile menu.
			assertTrue(sabbath.isFinishing());
			assertTrue(shown(menu(startApp(), 8).findViewById(R.id.menu_list)).contains("שומר שבת|פעיל|"));

			row(menu(startApp(), 2), R.string.menu_inner_text_search_1);
			DoctorSearchScreen doctors = next(DoctorSearchScreen.class);
			// With the Sabbath setting on, the summary lists the days without Saturday.
			assertEquals("א, ב, ג, ד, ה, ו, כל היום|מועד:|", shown(doctors.findViewById(R.id.doctor_search_element_time_selector)));

			// The next search screen still counts Friday, so with Sunday to Thursday unticked it can be confirmed.
			row(menu(startApp(), 2), R.string.menu_inner_text_search_1);
			View field = next(DoctorSearchScreen.class).findViewById(R.id.doctor_search_element_time_selector)
					.findViewById(R.id.text_field_element_text_field);
			touch(field, 1, 1);
			Dialog time = dialogWith(R.id.time_selector_sunday);
			for (int day : new int[]{R.id.time_selector_sunday, R.id.time_selector_monday, R.id.time_selector_tuesday,
					R.id.time_selector_wednesday, R.id.time_selector_thursday}) {
				click(time.findViewById(day).findViewById(R.id.check_box));
			}
			// Unticking Sunday to Thursday leaves Friday selected, so the confirm button stays
			// enabled.
			assertTrue(time.findViewById(R.id.time_selector_confirm).findViewById(R.id.button_element_button).isEnabled());
		} finally {
			// The preference is reset even if an assertion fails, so other tests do not inherit
			// Sabbath mode.
			PreferencesAccessor.getInstance().setShabbatObservance(false);
			forgetTimeSelection();
		}
	}

	@Test
	public void optionsMenuPreferencesFavouritesAndHome() throws Exception {
		try {
			MainScreenActivity main = fresh();
			shadowOf(main).clickMenuItem(R.id.preferences_menu_option);
			ListView preferences = next(Preferences.class).getListView();
			assertEquals("הצגת סיסמה|בחירת אפליקציית ניווט|הצגת המלצה להפעלת GPS|קריאת קוד SMS אוטומטית|היפוך כיוון הטקסט"
					+ "|יישור הטקסט לימין|שומר שבת|קידומת טלפון|", shown(preferences));
			// Row 0 is the show-password preference, and clicking it should switch that preference
			// on.
			preferences.performItemClick(preferences.getChildAt(0), 0, 0);
			assertTrue(PreferencesAccessor.getInstance().getShowPassword());

			// The login dialog reads the preference.
			shadowOf(main).clickMenuItem(R.id.favorites_menu_option);
			// The favourites option needs a login, and the login dialog's check box should reflect
			// the show-password preference set above.
			Dialog login = dialogWith(R.id.login_dialog_show_password_check_box);
			assertTrue(((CheckBoxElement) login.findViewById(R.id.login_dialog_show_password_check_box)).isChecked());
			logIn("dana", "Dana1234");
			shadowOf(next(FavoritesScreen.class)).clickMenuItem(R.id.home_menu_option);
			next(MainScreenActivity.class);
		} finally {
			// The preference is reset whatever happens, so the other login dialogs in this class
			// start unchecked.
			PreferencesAccessor.getInstance().setShowPassword(false);
		}
	}

	@Test
	public void aboutShowsVersionSystemAndDeviceAndOpensTheLicence() throws Exception {
		MainScreenActivity main = startApp();
		// The drawer's generic rows: change password, family permissions, about.
		ListView generic = (ListView) main.findViewById(R.id.general_activities_list_view);
		// Index 2 is the About row, the third of the three rows listed above.
		generic.performItemClick(generic.getChildAt(2), 2, 0);
		AboutScreen about = next(AboutScreen.class);
		// The expected text combines the app version with the running Android release and the
		// device name that the screen itself reports.
		assertTrue(shown(about.getWindow().getDecorView()).contains("אודות|גרסה 2.8.1 (281)|(גרסת אנדרואיד " + Build.VERSION.RELEASE
				+ ")|Device Model: " + about.getDeviceName() + "|"));
		click(about.findViewById(R.id.google_maps_copyright));
		LicenseScreen license = next(LicenseScreen.class);
		// The licence screen must contain the open-source licence text that the Play services
		// library returns.
		assertTrue(shown(license.getWindow().getDecorView()).contains(GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(license)));
	}

	@Test
	public void textDirectionOfferBelowAndroid41() throws Exception {
		// The real SDK level is saved so the finally block can restore it for later tests.
		int sdk = Build.VERSION.SDK_INT;
		try {
			// The host: Android 4.0 (API 15), and a new process that has not yet read the direction setting.
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 15);
			// Clearing the singleton makes the next use build a new accessor, which reads the
			// direction setting afresh under API 15.
			ReflectionHelpers.setStaticField(PreferencesAccessor.class, "instance", null);
			MainScreenActivity main = startApp();
			Dialog offer = null;
			// The last showing dialog whose text starts with the offer's title is kept; if no such
			// dialog is found, offer stays null and the assertion below fails on it.
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog.isShowing() && shown(dialog.getWindow().getDecorView()).startsWith("כיוון הטקסט|")) {
					offer = dialog;
				}
			}
			assertEquals("כיוון הטקסט|" + main.getString(R.string.text_alignment_dialog_message) + "|התעלמות|היפוך כיוון|",
					shown(offer.getWindow().getDecorView()));
			// Button 1 is the second button of the offer, the one that reverses the direction, and
			// both the setting and its "set" flag should then be true.
			tap(offer, 1);
			assertTrue(PreferencesAccessor.getInstance().getSwapLanguageDirection());
			assertTrue(PreferencesAccessor.getInstance().getSwapLanguageDirectionSet());
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
			// The singleton is cleared again so that no later test gets the accessor that was
			// built while the SDK level was 15.
			ReflectionHelpers.setStaticField(PreferencesAccessor.class, "instance", null);
		}
	}
}
