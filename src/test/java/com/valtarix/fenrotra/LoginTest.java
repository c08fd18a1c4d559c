/*
 * Drives the login flows from the user's side: the main and drawer headers, the password and
 * captcha dialogs, SMS login, password change and recovery, and choosing the insured member. Each
 * test starts logged out, taps views, and reads every error through message(), which also closes
 * the dialog so the next check sees a fresh one. Requests reaching the test server are checked by
 * name and parameters. The helpers find views in a dialog, activity or view, fill text fields,
 * pick rows and dates, and build a real SMS PDU so the app's receiver fills in the code.
 */
package com.valtarix.fenrotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.valtarix.fenrotra.connectivity.FCMUpdateServletConnector;
import com.valtarix.fenrotra.storage.PreferencesAccessor;
import com.valtarix.fenrotra.views.DatePickerElement;
import com.valtarix.fenrotra.views.TextFieldElement;

/** Logging in, the password screens and choosing the insured member. */
public class LoginTest extends AppTestBase {

	@Before
	public void loggedOut() {
		// Login state lives in singletons that outlive a test, so each test resets it before it
		// starts.
		FenrotraApplication.getInstance().logOut();
	}

	/** The main screen's login button, the post-login chain and the signed-in header with its member spinner. */
	@Test
	public void loginFromMainHeader() throws Exception {
		android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Seeds a push token so the post-login chain has one to send; it is removed at the end of
		// the test.
		prefs.edit().putString(FCMUpdateServletConnector.FIREBASE_INSTANCE_ID_NAME, "token-b1").commit();
		MainScreenActivity main = startApp();
		// The count before login lets the test slice out just the requests the login triggers.
		int served = SERVER.servedRequests().size();
		click(main.findViewById(R.id.log_in_button));
		Dialog login = dialogWith(R.id.login_dialog_username);
		// The footer is hidden when the dialog is opened from the main header's login button.
		assertEquals(View.GONE, login.findViewById(R.id.login_dialog_footer).getVisibility());
		logIn("dana", "Dana1234");
		request("UpdateFCM", "firebaseId", "token-b1");
		List<String> after = SERVER.servedRequests().subList(served, SERVER.servedRequests().size());
		// The server must see the login, then appointments, favourites and the token update, in
		// that order.
		assertEquals("Login ScheduledAppointments FavoritesManagement UpdateFCM", String.join(" ", after));
		request("ScheduledAppointments", "operation", "1");
		request("FavoritesManagement", "action", "5");
		assertEquals("דנה לוי", text(main, R.id.signed_in_name));
		assertEquals(View.VISIBLE, main.findViewById(R.id.select_member_container).getVisibility());
		assertEquals("דנה לוי 123456782", text(main, R.id.drawer_header_text));

		Spinner members = (Spinner) main.findViewById(R.id.select_member_field);
		// The spinner holds four members; index 2 is the third, whose id is checked below.
		assertEquals(4, members.getCount());
		members.setSelection(2);
		// The selection listener runs from the main looper's queue, so it has to be drained first.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("345678912", StaticDataManager.getInstance().currentlySelectedMemberInfo.id);
		assertEquals("נועה לוי 345678912", text(main, R.id.drawer_header_text));
		prefs.edit().remove(FCMUpdateServletConnector.FIREBASE_INSTANCE_ID_NAME).commit();
	}

	/** Login checks and errors; ErrorCode 3 opens ChangePasswordScreen with the server's message; its checks and the change. */
	@Test
	public void loginMistakesAndExpiredPassword() throws Exception {
		MainScreenActivity main = startApp();
		click(main.findViewById(R.id.log_in_button));
		Dialog login = dialogWith(R.id.login_dialog_username);
		View ok = login.findViewById(R.id.full_login_dialog_confirm_button);
		// The checks run in field order: an empty username is reported before the password.
		tap(ok);
		assertEquals(main.getString(R.string.login_dialog_username_missing_prompt), message());
		fill(login, R.id.login_dialog_username, "dana");
		tap(ok);
		assertEquals(main.getString(R.string.login_dialog_password_missing_prompt), message());
		fill(login, R.id.login_dialog_password, "wrong1");
		tap(ok);
		// A rejected login shows the server's own text and leaves the user logged out.
		assertEquals("שם המשתמש או הסיסמה שגויים", message());
		assertFalse(StaticDataManager.getInstance()._logInPerformedSuccessfully);

		fill(login, R.id.login_dialog_username, "moshe");
		fill(login, R.id.login_dialog_password, "Moshe123");
		tap(ok);
		// Here the server answers with ErrorCode 3, which moves the user to the change-password
		// screen with the server's message.
		ChangePasswordScreen change = next(ChangePasswordScreen.class);
		assertEquals("תוקף הסיסמה שלך פג. יש לבחור סיסמה חדשה", message());
		fill(change, R.id.change_password_screen_user_name, "moshe");
		fill(change, R.id.change_password_screen_current_password, "Moshe123");
		fill(change, R.id.change_password_screen_new_password, "Moshe456");
		fill(change, R.id.change_password_screen_new_password_verify, "Moshe456");
		fill(change, R.id.change_password_screen_magnetic_card, "80022222");
		click(change.findViewById(R.id.change_password_screen_send_button));
		assertEquals(change.getString(R.string.change_password_success), message());
		Map<String, String> sent = request("ChangePassword", "username", "moshe");
		assertEquals("moshe Moshe123 Moshe456 80022222", sent.get("username") + " " + sent.get("password") + " "
				+ sent.get("newPassword") + " " + sent.get("cardNumber"));
		// After a successful change, the app keeps the new password for later requests.
		assertEquals("Moshe456", StaticDataManager.getInstance()._password);
		next(MainScreenActivity.class);
	}

	/** ChangePasswordScreen from the profile menu: the screen's checks, in screen order, then new password != repeat; nothing is sent. */
	@Test
	public void changePasswordChecks() throws Exception {
		MainScreenActivity main = startApp();
		click(main.findViewById(R.id.main_btn_8));
		// This profile row needs a login, so the login dialog comes first.
		menuRow(next(MenuScreenActivity.class), R.string.menu_inner_text_profile_1);
		logIn("dana", "Dana1234");
		ChangePasswordScreen change = next(ChangePasswordScreen.class);
		View send = change.findViewById(R.id.change_password_screen_send_button);
		click(send);
		assertEquals(change.getString(R.string.must_enter_user_name), message());
		fill(change, R.id.change_password_screen_user_name, "dana");
		click(send);
		assertEquals(change.getString(R.string.change_password_must_give_current_password), message());
		fill(change, R.id.change_password_screen_current_password, "Dana1234");
		fill(change, R.id.change_password_screen_new_password, "Dana5678");
		// The repeat differs on purpose, but the card check comes first in screen order, so the
		// mismatch is reported last.
		fill(change, R.id.change_password_screen_new_password_verify, "Dana5679");
		click(send);
		assertEquals(change.getString(R.string.change_password_must_give_magnetic_card), message());
		fill(change, R.id.change_password_screen_magnetic_card, "80012345");
		click(send);
		assertEquals(change.getString(R.string.change_password_passwords_do_not_match), message());
		// Lets any pending work finish so a request sent late would still show up.
		settle();
		assertEquals(Collections.emptyList(), requests("ChangePassword"));
	}

	/** The footer of a type-2 login opens the captcha login; its checks; a wrong captcha fetches a new one. */
	@Test
	public void loginWithoutPassword() throws Exception {
		MainScreenActivity main = startApp();
		click(main.findViewById(R.id.main_btn_1));
		Dialog login = dialogWith(R.id.login_dialog_username);
		// This shortcut opens the login dialog with the footer visible, unlike the header's login
		// button.
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_dialog_footer).getVisibility());
		click(login.findViewById(R.id.go_to_login_without_password));
		Dialog shortLogin = dialogWith(R.id.login_short_dialog_captcha);
		View ok = shortLogin.findViewById(R.id.short_login_dialog_confirm_button);
		// The dialog fetches a captcha as it opens; its text is kept so a replacement can be
		// detected.
		request("LoginCaptcha");
		String firstCaptcha = SERVER.lastCaptchaText();
		// Clears both fields so the first check meets empty input.
		fill(shortLogin, R.id.login_short_dialog_id, "");
		fill(shortLogin, R.id.login_short_dialog_dob, "");
		tap(ok);
		assertEquals(main.getString(R.string.login_short_dialog_id_missing_prompt), message());
		fill(shortLogin, R.id.login_short_dialog_id, "406");
		tap(ok);
		assertEquals(main.getString(R.string.login_short_dialog_dob_missing_prompt), message());
		((DatePickerElement) shortLogin.findViewById(R.id.login_short_dialog_dob)).onDateSet(null, 1990, 9, 10);
		tap(ok);
		assertEquals(main.getString(R.string.login_short_dialog_captcha_missing_prompt), message());
		((RadioButton) shortLogin.findViewById(R.id.id_radio_button)).setChecked(true);
		fill(shortLogin, R.id.login_short_dialog_captcha_entry, "WRONG");
		tap(ok);
		assertEquals("הקוד שהוקלד אינו תואם לקוד שבתמונה", message());

		// A wrong captcha makes the app fetch a new one and reopen the dialog with the id and date
		// kept.
		waitUntil("a new captcha", () -> !firstCaptcha.equals(SERVER.lastCaptchaText()));
		Dialog again = dialogWith(R.id.login_short_dialog_captcha);
		assertEquals("406", field(again, R.id.login_short_dialog_id));
		assertEquals("10/10/1990", field(again, R.id.login_short_dialog_dob));
		((RadioButton) again.findViewById(R.id.id_radio_button)).setChecked(true);
		String captcha = SERVER.lastCaptchaText();
		fill(again, R.id.login_short_dialog_captcha_entry, captcha);
		tap(again.findViewById(R.id.short_login_dialog_confirm_button));
		next(ScheduleAppointmentsScreen.class);
		Map<String, String> sent = request("ExpressLogin", "input", captcha);
		assertEquals("1 406 10/10/1990", sent.get("typeId") + " " + sent.get("id") + " " + sent.get("birthDate"));
		assertEquals(1, StaticDataManager.getInstance()._loginTypePerformed);
		// Unlike the full login, this login leaves out the appointments request.
		assertEquals(Collections.emptyList(), requests("ScheduledAppointments"));
	}

	/** The SMS login, its checks, and the code arriving by an SMS broadcast. */
	@Test
	public void smsLogin() throws Exception {
		// The app only listens for the code SMS when this preference is on and the permission is
		// granted.
		PreferencesAccessor.getInstance().setSmsReceiverUsing(true);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
		MainScreenActivity main = startApp();
		click(main.findViewById(R.id.log_in_button));
		click(dialogWith(R.id.login_dialog_username).findViewById(R.id.sms_login_button_container));
		Dialog idDialog = dialogWith(R.id.id_login_text);
		click(idDialog.findViewById(R.id.sms_id_dialog_send_button));
		// An empty id shows the missing-data message built with the id field's name.
		assertEquals(main.getString(R.string.error_missing_data_format, main.getString(R.string.id_number_default_text)), message());
		((EditText) idDialog.findViewById(R.id.id_login_text)).setText("234567891");
		click(idDialog.findViewById(R.id.sms_id_dialog_send_button));
		Dialog codeDialog = dialogWith(R.id.edit_text_code_verification);
		View ok = codeDialog.findViewById(R.id.sms_login_dialog_confirm_button);
		// The header is built from the resource string with "321" in it.
		assertEquals(main.getString(R.string.header_sms_text_login_dialog, "321"), text(codeDialog, R.id.header_sms_login_text));
		assertEquals("1", request("LoginSMS", "idNumber", "234567891").get("idType"));
		click(ok);
		assertEquals(main.getString(R.string.error_missing_data_format, main.getString(R.string.code_verification_text)), message());

		// A system prompt over the screen pauses and resumes it; the code still fills in.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		String sms = SERVER.sentMessages().get(SERVER.sentMessages().size() - 1);
		// The code is the last six digits of the message the server sent.
		String code = sms.replaceAll(".*(\\d{6})$", "$1");
		// The sender is taken from the second character up to " -> ", and the body is everything
		// after "] ".
		receiveSms(sms.substring(1, sms.indexOf(" -> ")), sms.substring(sms.indexOf("] ") + 2));
		assertEquals(code, text(codeDialog, R.id.edit_text_code_verification));
		click(ok);
		assertEquals(main.getString(R.string.error_missing_data_format, main.getString(R.string.birth_date_default_text)), message());
		click(codeDialog.findViewById(R.id.edit_text_birth_date));
		// The month is zero-based: 10 is November, shown as 02/11/1982.
		pickDate(1982, 10, 2);
		assertEquals("02/11/1982", text(codeDialog, R.id.edit_text_birth_date));
		click(ok);
		waitUntil("the SMS login", () -> StaticDataManager.getInstance()._logInPerformedSuccessfully);
		Map<String, String> sent = request("Login", "username", "avi");
		// The SMS code is sent as the password, with the birth date and actionCode 1.
		assertEquals("avi " + code + " 02/11/1982 1", sent.get("username") + " " + sent.get("password") + " "
				+ sent.get("birthdate") + " " + sent.get("actionCode"));
		assertTrue(StaticDataManager.getInstance().isLastLoginWithSms);
		assertEquals(2, StaticDataManager.getInstance()._loginTypePerformed);
		waitUntil("the signed-in header", () -> "אבי לוי".equals(text(main, R.id.signed_in_name)));
		// Turns the receiver preference back off so later tests start without it.
		PreferencesAccessor.getInstance().setSmsReceiverUsing(false);
	}

	/** The help pop-ups of the login dialog, and the forgotten-password form with its check. */
	@Test
	public void helpPopUpsAndForgotPassword() throws Exception {
		MainScreenActivity main = startApp();
		click(main.findViewById(R.id.log_in_button));
		Dialog login = dialogWith(R.id.login_dialog_username);
		// The forgotten-username row only shows a message.
		tap(login.findViewById(R.id.login_dialog_forgot_username_container));
		assertEquals(main.getString(R.string.login_dialog_forgot_username_data), message());
		tap(login.findViewById(R.id.login_dialog_register_container));
		Dialog md = dialogWith(R.id.message_dialog_text);
		assertEquals(main.getString(R.string.login_dialog_register_header), text(md, R.id.message_dialog_title));
		assertEquals(main.getString(R.string.login_dialog_register_data), message());
		tap(login.findViewById(R.id.login_dialog_forgot_password_container));
		md = dialogWith(R.id.message_dialog_text);
		assertEquals(main.getString(R.string.login_dialog_forgot_password_data), text(md, R.id.message_dialog_text));
		// The second button in the dialog's button row is the one that opens the password form.
		View sendPassword = ((android.view.ViewGroup) md.findViewById(R.id.message_dialog_buttons_container)).getChildAt(1);
		assertEquals(main.getString(R.string.send_password), text(sendPassword, R.id.button_element_text));
		click(sendPassword);
		ForgotPasswordScreen forgot = next(ForgotPasswordScreen.class);
		View send = forgot.findViewById(R.id.forgot_password_screen_send_button);
		click(send);
		assertEquals(forgot.getString(R.string.must_enter_first_name), message());
		fill(forgot, R.id.forgot_password_screen_first_name, "דנה");
		fill(forgot, R.id.forgot_password_screen_last_name, "לוי");
		fill(forgot, R.id.forgot_password_screen_id, "123456782");
		((DatePickerElement) forgot.findViewById(R.id.forgot_password_screen_birth_date)).onDateSet(null, 1985, 2, 14);
		fill(forgot, R.id.forgot_password_screen_magnetic_card, "80012345");
		((RadioButton) forgot.findViewById(R.id.id_radio_button)).setChecked(true);
		click(send);
		assertEquals(forgot.getString(R.string.forgot_password_success_message), message());
		Map<String, String> sent = request("ForgotPassword", "idNumber", "123456782");
		assertEquals("1 123456782 14/03/1985", sent.get("idType") + " " + sent.get("idNumber") + " " + sent.get("birthDate"));
		// The server answers the recovery by sending the current password in a message.
		assertTrue(SERVER.sentMessages().get(SERVER.sentMessages().size() - 1).contains("Dana1234"));
		next(MainScreenActivity.class);
	}

	/** Logging in from the drawer header, then choosing the member from the profile menu. */
	@Test
	public void drawerHeaderLoginAndSelectMember() throws Exception {
		MainScreenActivity main = startApp();
		assertEquals(main.getString(R.string.drawer_navigation_default_header_text), text(main, R.id.drawer_header_text));
		click(main.findViewById(R.id.drawer_user_name_id));
		logIn("dana", "Dana1234");
		waitUntil("the drawer header", () -> "דנה לוי 123456782".equals(text(main, R.id.drawer_header_text)));

		click(main.findViewById(R.id.main_btn_8));
		MenuScreenActivity menu = next(MenuScreenActivity.class);
		menuRow(menu, R.string.menu_inner_text_profile_3);
		SelectInsuredMemberScreen select = next(SelectInsuredMemberScreen.class);
		ListView rows = (ListView) select.findViewById(R.id.list_view);
		assertEquals(4, rows.getCount());
		assertEquals("אבי לוי", text(rows.getChildAt(1), R.id.select_insured_member_name));
		// Row 1 is the second member; a click selects them and the drawer header updates on the
		// same screen.
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("234567891", StaticDataManager.getInstance().currentlySelectedMemberInfo.id);
		assertEquals("אבי לוי 234567891", text(select, R.id.drawer_header_text));
	}

	/** A drawer shortcut through the login dialog, then the drawer header's member dialog refreshes the screen. */
	@Test
	public void drawerShortcutAndSwitchMember() throws Exception {
		MainScreenActivity main = startApp();
		ListView permanent = (ListView) main.findViewById(R.id.permanent_activities_list_view);
		// The first drawer shortcut needs a login, so the login dialog comes first; once logged
		// in, the lab tests screen opens.
		permanent.performItemClick(permanent.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		logIn("dana", "Dana1234");
		LabTestsListScreen labs = next(LabTestsListScreen.class);
		request("LabTests", "idNumber", "123456782");
		// Changing the member makes the screen ask for the lab tests again with the new member's
		// id.
		switchMember(labs, "234567891");
		request("LabTests", "idNumber", "234567891");
		assertEquals("אבי לוי", text(labs, R.id.content_screen_user_name));
	}

	// ---------------------------------------------------------------- helpers

	/** A tap on a login-dialog view, after the dialog's 300 ms double-tap guard. */
	private static void tap(View view) throws InterruptedException {
		// 310 ms is just over the 300 ms guard, so the click is not dropped as a double tap.
		Thread.sleep(310);
		click(view);
	}

	/** The text of the message dialog shown now, which is then closed with its first button. */
	private static String message() {
		Dialog md = dialogWith(R.id.message_dialog_text);
		String text = ((TextView) md.findViewById(R.id.message_dialog_text)).getText().toString();
		// Closing the dialog leaves the screen free for the next action and the next message.
		click(md.findViewById(R.id.message_dialog_button));
		return text;
	}

	/** The view with that id in a dialog, an activity or a view. */
	private static View find(Object in, int id) {
		// Anything that is neither a Dialog nor an Activity is cast to View, so other objects
		// throw ClassCastException.
		return in instanceof Dialog ? ((Dialog) in).findViewById(id)
				: in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
	}

	/**
	 * Writes through the app's field widget, not a bare EditText, as the screens' own input would.
	 */
	private static void fill(Object in, int id, String value) {
		((TextFieldElement) find(in, id)).setEditTextText(value);
	}

	private static String field(Dialog in, int id) {
		return ((TextFieldElement) find(in, id)).getEditTextText();
	}

	private static String text(Object in, int id) {
		return ((TextView) find(in, id)).getText().toString();
	}

	/**
	 * Clicks the menu row whose text equals the given string, then drains the main looper so the
	 * next screen starts.
	 */
	private static void menuRow(MenuScreenActivity menu, int rowText) {
		ExpandableListView list = (ExpandableListView) menu.findViewById(R.id.menu_list);
		String wanted = menu.getString(rowText);
		// Only laid-out children are searched, so a row scrolled off screen is not found and the
		// loop ends with an AssertionError.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView tv = (TextView) row.findViewById(R.id.menu_row_text);
			if (tv != null && wanted.equals(tv.getText().toString())) {
				// Adds the first visible position to turn a child index into an adapter position.
				list.performItemClick(row, list.getFirstVisiblePosition() + i, 0);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no menu row " + wanted);
	}

	/** Sets the date picker dialog shown now and confirms it. */
	private static void pickDate(int year, int month, int day) {
		// Assumes the newest dialog is the date picker the last click opened.
		android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		// Confirming with the positive button runs the same callback a user's tap would.
		picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Delivers an SMS_RECEIVED broadcast, as the phone would, with one UCS-2 SMS-DELIVER PDU. */
	private static void receiveSms(String sender, String body) throws Exception {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// A zero length for the service-centre address means the PDU starts at the message itself.
		pdu.write(0); // no SMSC
		pdu.write(0x04); // SMS-DELIVER
		byte[] address = pack7(sender);
		// The address length counts 4-bit semi-octets of the 7-bit packed sender, rounded up: 6
		// characters make 42 bits, 42 / 4 = 10 remainder 2, so 11.
		pdu.write(sender.length() * 7 / 4 + (sender.length() * 7 % 4 == 0 ? 0 : 1));
		pdu.write(0xD0); // alphanumeric sender
		pdu.write(address);
		pdu.write(0); // protocol
		pdu.write(0x08); // UCS-2
		// The seven octets of the service-centre timestamp.
		pdu.write(new byte[] {0x62, 0x21, 0x61, 0x30, 0, 0, 0});
		byte[] text = body.getBytes("UTF-16BE");
		// UCS-2 user-data length counts octets, two per UTF-16 unit, in a single octet, so the
		// body must fit one SMS.
		pdu.write(text.length);
		pdu.write(text);
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// Sent in the same "pdus" and "format" extras the platform uses, so the app's receiver can
		// parse it as a real SMS.
		sms.putExtra("pdus", new Object[] {pdu.toByteArray()});
		sms.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(sms);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** GSM 7-bit packing of plain ASCII letters and digits. */
	private static byte[] pack7(String s) {
		// Rounds up to whole bytes: 6 characters take 42 bits, so 6 bytes.
		byte[] out = new byte[(s.length() * 7 + 7) / 8];
		for (int i = 0; i < s.length(); i++) {
			int bit = i * 7;
			int c = s.charAt(i) & 0x7F;
			// Each character's 7 bits start at bit i*7; the byte cast drops what does not fit,
			// e.g. i = 2 starts at bit 14, offset 6, so only its low 2 bits land in byte 1.
			out[bit / 8] |= (byte) (c << (bit % 8));
			// Offsets 0 and 1 fit in one byte; from offset 2 the high bits spill over, e.g. c >> 2
			// puts the other 5 bits of the third character into byte 2.
			if (bit % 8 > 1)
				out[bit / 8 + 1] |= (byte) (c >> (8 - bit % 8));
		}
		return out;
	}
}
