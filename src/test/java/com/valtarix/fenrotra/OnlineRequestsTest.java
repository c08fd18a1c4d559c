/*
 * Drives the online requests to a doctor: tabs listing a member's handled and waiting requests, a
 * request's details and documents, and the multi-step wizard that builds and sends a new request.
 * Helpers find views by exact visible text, click list rows through their AdapterView, fill the
 * text and date dialogs, and read and close message dialogs, idling the main looper after clicks
 * that post work. Sent requests are checked field by field through the base class's request
 * records. SERVER.failNext comes before an action whose refusal message the test then expects. The
 * last test calls OnlineRequestsServletConnector directly to tie a created request's case number
 * to the one the waiting list returns.
 */
package com.valtarix.fenrotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import com.valtarix.fenrotra.connectivity.OnlineRequestsServletConnector;
import com.valtarix.fenrotra.entities.FullOnlineRequest;
import com.valtarix.fenrotra.entities.RelativeInfo;
import com.valtarix.fenrotra.views.EditTextCounter;

/** Online requests to a doctor as dana, against the stand-in server. */
public class OnlineRequestsTest extends AppTestBase {
	/**
	 * The doctor the wizard's first step lists and taps, and whom the success message names.
	 */
	private static final String DOCTOR = "ד\"ר רונית שגב";

	/** Logs out, starts the app, taps "online requests" on the main grid and logs in as dana. */
	private static OnlineRequestsTabScreen openTabs() {
		// Logging out first makes the grid tap lead to the login prompt that logIn answers.
		FenrotraApplication.getInstance().logOut();
		MainScreenActivity main = startApp();
		click(main.findViewById(R.id.main_btn_0));
		logIn("dana", "Dana1234");
		return next(OnlineRequestsTabScreen.class);
	}

	/** Taps "new request" and chooses the first doctor: the wizard on step 2. */
	private static OnlineRequestWizardScreen openWizard(final OnlineRequestsTabScreen tabs) {
		// The button is looked up again until it exists, since the tab screen builds it after it
		// opens.
		waitUntil("the new request button", () -> tabs.findViewById(R.id.online_request_button) != null);
		click(tabs.findViewById(R.id.online_request_button));
		final OnlineRequestWizardScreen wizard = next(OnlineRequestWizardScreen.class);
		waitUntil("the doctors", () -> shows(wizard, DOCTOR));
		tapRow(wizard, DOCTOR);
		// Step 2's layout is present only after the doctor tap has been handled, so callers get a
		// wizard ready for a request type.
		waitUntil("step 2", () -> wizard.findViewById(R.id.second_wizard) != null);
		return wizard;
	}

	/** The texts shown under the view. */
	private static List<String> texts(View v) {
		// One entry per visible TextView in layout order, so callers can use containsAll and
		// get(0) instead of searching substrings.
		List<String> out = new ArrayList<String>();
		if (v.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	private static boolean shows(android.app.Activity a, String text) {
		// Matching is exact, so "X" does not match "X\n"; the summary check below passes the
		// newline on purpose.
		return withText(a.getWindow().getDecorView(), text) != null;
	}

	/** The shown view under root whose text is that text. */
	private static View withText(View root, String text) {
		// Depth-first in layout order, returning the first match; a hidden view hides its whole
		// subtree.
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = withText(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** Taps the list row that shows that text, as a finger would. */
	private static void tapRow(android.app.Activity a, String text) {
		tapRow(a, text, 1);
	}

	/** Taps the row that many times before the app goes on, as a quick finger would. */
	private static void tapRow(android.app.Activity a, String text, int taps) {
		// No matching text gives null here, and the loop below then fails.
		View row = withText(a.getWindow().getDecorView(), text);
		// Climbs from the matched TextView to the list's direct child, because getPositionForView
		// and performItemClick need the row itself.
		while (!(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		int pos = list.getPositionForView(row);
		for (int i = 0; i < taps; i++) {
			// Every click is delivered before the looper runs, as taps that land before the app
			// reacts to the first would; one test relies on this with two taps.
			list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a field that opens the text dialog, types the text and confirms. */
	private static void type(View field, String text) {
		click(field);
		// The field opens a dialog holding an EditTextCounter; its inner EditText takes the text,
		// and update_button confirms it.
		Dialog dialog = dialogWith(R.id.edit_text);
		((EditTextCounter) dialog.findViewById(R.id.edit_text)).getEditText().setText(text);
		click(dialog.findViewById(R.id.update_button));
	}

	/** Taps a date field and picks today plus that many days. */
	private static void pickDate(View field, int days) {
		click(field);
		// The latest dialog is assumed to be the picker this click opened; otherwise the cast
		// fails.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = day(days);
		// DatePickerDialog takes a zero-based month, just as Calendar.MONTH gives it, so no
		// adjustment is needed.
		picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	private static Calendar day(int days) {
		Calendar c = Calendar.getInstance();
		// add rolls over month and year ends: 31 January plus 1 day gives 1 February.
		c.add(Calendar.DAY_OF_MONTH, days);
		return c;
	}

	/** The text of the message dialog now showing, which is then closed. */
	private static String message() {
		Dialog dialog = dialogWith(R.id.message_dialog_text);
		String text = ((TextView) dialog.findViewById(R.id.message_dialog_text)).getText().toString();
		// The dialog is dismissed instead of pressing its button, and the looper is idled so the
		// dismissal takes effect before the caller goes on.
		dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		return text;
	}

	private static String date(int days) {
		Calendar c = day(days);
		// D/M/YYYY with no zero padding, adding 1 to the zero-based month: 5 March 2025 gives
		// "5/3/2025", the form the sent certificate dates are checked against.
		return c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
	}

	/** My requests: main button 0 checks the doctors (actionCode 2; a refusal shows the server's message), then two tabs. */
	@Test
	public void myRequestsInTwoTabs() throws Exception {
		FenrotraApplication.getInstance().logOut();
		MainScreenActivity main = startApp();
		// The first doctors check is refused, so the tap below shows the server's text and opens
		// no screen.
		SERVER.failNext("AvailableDoctorsForOnlineRequests", "אין כרגע רופאים זמינים");
		click(main.findViewById(R.id.main_btn_0));
		logIn("dana", "Dana1234");
		assertEquals("אין כרגע רופאים זמינים", message());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		click(main.findViewById(R.id.main_btn_0));
		final OnlineRequestsTabScreen tabs = next(OnlineRequestsTabScreen.class);
		// Two checks with actionCode 2: the refused one and the one that opened the tabs.
		assertEquals(2, requests("AvailableDoctorsForOnlineRequests", "actionCode", "2").size());
		waitUntil("the handled requests", () -> shows(tabs, "ניתן טיפול"));
		List<String> handled = texts(tabs.getWindow().getDecorView());
		assertTrue(handled.toString(), handled.containsAll(Arrays.asList("ד\"ר אלון ברק", "03/12/2024", "אושר אישור מחלה",
				"לא טופלה", "בקשה להפניה: הפניה לרופא עור")));
		// The handled tab lists handled statuses and none still waiting.
		assertFalse(handled.contains("ממתינה לטיפול"));

		// Tapping the waiting tab's title swaps the list; after that no handled status is shown.
		click(withText(tabs.getWindow().getDecorView(), tabs.getString(R.string.waiting_requests_text)));
		waitUntil("the waiting requests", () -> shows(tabs, "ממתינה לטיפול"));
		assertFalse(shows(tabs, "ניתן טיפול"));
	}

	/** A row opens its details; "documents" lists the files and a tap downloads the PDF with the session cookie. */
	@Test
	public void requestDetailsAndDocuments() throws Exception {
		final OnlineRequestsTabScreen tabs = openTabs();
		waitUntil("the handled requests", () -> shows(tabs, "ניתן טיפול"));
		// The details open inside the tab screen, so their views are found on tabs itself.
		tapRow(tabs, "ניתן טיפול");
		waitUntil("the details", () -> tabs.findViewById(R.id.documents_layout_button) != null);
		assertEquals("אושר אישור מחלה\nאושר אישור מחלה לשלושה ימים. מומלץ מנוחה ושתייה מרובה.",
				((TextView) tabs.findViewById(R.id.response_text)).getText().toString());
		assertEquals("1", ((TextView) tabs.findViewById(R.id.documents_num)).getText().toString());
		assertTrue(((TextView) tabs.findViewById(R.id.certificate_text)).getText().toString().contains("שפעת"));

		click(tabs.findViewById(R.id.documents_layout_button));
		Dialog documents = dialogWith(R.id.documents_recycler_view);
		// The document's text sits inside a clickable item, so the click goes to its parent.
		click((View) withText(documents.getWindow().getDecorView(), "אישור מחלה").getParent());
		ShadowDownloadManager downloads = shadowOf((DownloadManager) tabs.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, downloads.getRequestCount());
		ShadowDownloadManager.ShadowRequest pdf = shadowOf(downloads.getRequest(0));
		// The download URL points at PdfVisit on the server with a wsid, and ends with the
		// member's id type, id number and the document's uniqueId.
		assertTrue(pdf.getUri().toString(), pdf.getUri().toString().startsWith(SERVER.url() + "PdfVisit?wsid="));
		assertTrue(pdf.getUri().toString().endsWith("&idType=1&idNumber=123456782&uniqueId=DOC-69870-1"));
		// The first request header is the Cookie, which carries the session to the download.
		assertEquals("Cookie", pdf.getRequestHeaders().get(0).first);
	}

	/** A new request: doctor, certificate + pregnancy + medicine + referral, contact, summary, send; the status; back on "waiting". */
	@Test
	public void newRequestThroughTheWizard() throws Exception {
		final OnlineRequestsTabScreen tabs = openTabs();
		final OnlineRequestWizardScreen wizard = openWizard(tabs);

		// The info option opens a dialog whose web view loads the doctor-conditions page.
		shadowOf(wizard).clickMenuItem(R.id.info_menu_option);
		Dialog info = dialogWith(R.id.custom_web_view);
		assertEquals("https://www.clinic.example/views/doctorCondition.html",
				shadowOf((WebView) info.findViewById(R.id.custom_web_view)).getLastLoadedUrl());
		click(info.findViewById(R.id.custom_web_view_close_button));

		tapRow(wizard, wizard.getString(R.string.certificates_type_request_text));
		waitUntil("the certificates", () -> wizard.findViewById(R.id.check_box_first_option) != null);
		click(wizard.findViewById(R.id.check_box_first_option).findViewById(R.id.check_box));
		type(wizard.findViewById(R.id.first_edit_text), "שפעת");
		View dates = wizard.findViewById(R.id.first_dates_container);
		// Sick leave from yesterday to tomorrow; the dates appear again in the sent
		// approvalsRequest.
		pickDate(dates.findViewById(R.id.date_selector_from_date), -1);
		pickDate(dates.findViewById(R.id.date_selector_to_date), 1);
		click(wizard.findViewById(R.id.check_box_second_option).findViewById(R.id.check_box));
		type(wizard.findViewById(R.id.second_edit_text), "בחילות");
		click(wizard.findViewById(R.id.update_button));

		// Each form's update returns to step 2; the wait for the forward button confirms this
		// before the next type is chosen.
		waitUntil("step 2", () -> wizard.findViewById(R.id.forward_button) != null);
		tapRow(wizard, wizard.getString(R.string.prescriptions_type_request_text));
		waitUntil("the medicines", () -> shows(wizard, "ויטמין D3 1000 יח'"));
		// The medicine's checkbox is found next to its name, under the name's parent.
		click(((View) withText(wizard.getWindow().getDecorView(), "ויטמין D3 1000 יח'").getParent())
				.findViewById(R.id.check_box_recently_medication));
		click(wizard.findViewById(R.id.update_button));

		waitUntil("step 2", () -> wizard.findViewById(R.id.forward_button) != null);
		tapRow(wizard, wizard.getString(R.string.reference_type_request_text));
		waitUntil("the referral", () -> wizard.findViewById(R.id.reference_edit_text) != null);
		type(wizard.findViewById(R.id.reference_edit_text), "הפניה לאורתופד");
		click(wizard.findViewById(R.id.update_button));

		waitUntil("step 2", () -> wizard.findViewById(R.id.forward_button) != null);
		click(wizard.findViewById(R.id.forward_button));
		waitUntil("step 3", () -> wizard.findViewById(R.id.third_wizard) != null);
		// Step 3 comes prefilled with the member's phone number including its dash; the request
		// sends it as digits only.
		assertEquals("050-1234567", ((EditText) wizard.findViewById(R.id.sms_edit_text)).getText().toString());
		click(wizard.findViewById(R.id.forward_button));
		waitUntil("step 4", () -> wizard.findViewById(R.id.send_request) != null);
		assertTrue(shows(wizard, "הפניה לאורתופד\n"));
		click(wizard.findViewById(R.id.send_request));

		Dialog status = dialogWith(R.id.status_dialog_text);
		Map<String, String> sent = request("OnlineRequests", "requestType", "1");
		assertEquals("1", sent.get("requestType"));
		assertEquals("0", sent.get("actionCode"));
		assertEquals("rsegev", sent.get("doctorAD"));
		assertEquals("4", sent.get("sla"));
		// The two certificates as sent, the first with the dates picked above in date()'s form and
		// the second with none.
		assertEquals("שפעת;1;" + date(-1) + ";" + date(1) + "<duplicate>בחילות;12;", sent.get("approvalsRequest"));
		assertEquals("4102;ויטמין D3 1000 יח';1", sent.get("medicine"));
		assertEquals("הפניה לאורתופד", sent.get("reference"));
		assertEquals("0501234567", sent.get("phone"));
		assertEquals("dana.levi@example.com", sent.get("email"));
		assertEquals("הבקשה נשלחה בהצלחה אל " + DOCTOR + " ותטופל בתוך 4 שעות\nרק בריאות!",
				((TextView) status.findViewById(R.id.status_dialog_text)).getText().toString());

		// Closing the status dialog starts the tab screen and finishes the wizard.
		click(status.findViewById(R.id.status_dialog_close_button));
		Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(OnlineRequestsTabScreen.class.getName(), back.getComponent().getClassName());
		assertTrue(wizard.isFinishing());
		// Robolectric only records started intents, so the test hands the intent to the existing
		// tab screen itself.
		tabs.onNewIntent(back);
		final OnlineRequestsTabScreen waiting = next(OnlineRequestsTabScreen.class);
		waitUntil("the new request on the waiting tab", () -> shows(waiting, "בקשה לתרופות: ויטמין D3 1000 יח'"));
		// The screen now shows the waiting tab with the new medicines request, and no handled
		// statuses.
		assertFalse(shows(waiting, "ניתן טיפול"));
	}

	/** Chooses the member on the main screen, opens a new request and taps "certificates". */
	private static OnlineRequestWizardScreen certificates(MainScreenActivity main, String memberId) {
		Spinner members = (Spinner) main.findViewById(R.id.select_member_field);
		// Selecting the member in the main screen's spinner changes whose request the wizard
		// builds; an id not in the spinner leaves the selection as it was.
		for (int i = 0; i < members.getCount(); i++) {
			if (memberId.equals(((RelativeInfo) members.getAdapter().getItem(i)).id)) {
				members.setSelection(i);
			}
		}
		// Idling lets the selection's listener run before the grid tap.
		shadowOf(Looper.getMainLooper()).idle();
		click(main.findViewById(R.id.main_btn_0));
		final OnlineRequestWizardScreen wizard = openWizard(next(OnlineRequestsTabScreen.class));
		tapRow(wizard, wizard.getString(R.string.certificates_type_request_text));
		waitUntil("the certificates", () -> wizard.findViewById(R.id.check_box_first_option) != null);
		return wizard;
	}

	/** The certificate options shown. */
	private static List<String> options(OnlineRequestWizardScreen wizard) {
		List<String> options = new ArrayList<String>();
		for (int id : new int[] {R.id.check_box_first_option, R.id.check_box_second_option, R.id.check_box_third_option}) {
			// Option slots hidden for this member are skipped; texts(...).get(0) takes the
			// option's first visible text, its label.
			if (wizard.findViewById(id).getVisibility() == View.VISIBLE) {
				options.add(texts(wizard.findViewById(id)).get(0));
			}
		}
		return options;
	}

	/** The wizard's step 2: the certificate options follow the member's sex and age; with no medicines, the server's message shows. */
	@Test
	public void requestTypesFollowTheMember() throws Exception {
		FenrotraApplication.getInstance().logOut();
		MainScreenActivity main = startApp();
		click(main.findViewById(R.id.log_in_button));
		logIn("dana", "Dana1234");
		waitUntil("the login", () -> StaticDataManager.getInstance()._logInPerformedSuccessfully);
		String sick = main.getString(R.string.certificate_disease_default_text);
		// The first member gets sick leave and pregnancy, the second only sick leave, and the
		// third the child sick leave and school options.
		assertEquals(Arrays.asList(sick, main.getString(R.string.pregnancy_certificate_text)), options(certificates(main, "123456782")));
		assertEquals(Arrays.asList(sick), options(certificates(main, "234567891")));
		final OnlineRequestWizardScreen child = certificates(main, "345678912");
		assertEquals(Arrays.asList(main.getString(R.string.child_certificate_disease_text), main.getString(R.string.school_certificate_text)),
				options(child));

		// Back from the certificates form returns to step 2, where another type can be chosen.
		child.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		tapRow(child, child.getString(R.string.prescriptions_type_request_text));
		waitUntil("the medicines", () -> child.findViewById(R.id.empty_text) != null);
		// The third member has no permanent medicines, so the medicines form shows the empty text
		// in place of a list.
		assertEquals("לא נמצאו תרופות קבועות לחידוש מרשם. ניתן לפרט את הבקשה בטקסט חופשי",
				((TextView) child.findViewById(R.id.empty_text)).getText().toString());

		// A quick second tap on a row, before its form has opened.
		child.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// Two taps before the looper runs must still open the referral form.
		tapRow(child, child.getString(R.string.reference_type_request_text), 2);
		waitUntil("the referral", () -> child.findViewById(R.id.reference_edit_text) != null);
	}

	/** The wizard's checks: no type, missing details, MaxDaysRequest, MaxRetroactiveRequest, to before from, contact channels; a refused send. */
	@Test
	public void wizardChecks() throws Exception {
		final OnlineRequestWizardScreen wizard = openWizard(openTabs());
		// Forward with no request type chosen gives the "no type" message.
		click(wizard.findViewById(R.id.forward_button));
		assertEquals(wizard.getString(R.string.not_choosing_request_type_text), message());

		tapRow(wizard, wizard.getString(R.string.certificates_type_request_text));
		waitUntil("the certificates", () -> wizard.findViewById(R.id.check_box_first_option) != null);
		click(wizard.findViewById(R.id.check_box_first_option).findViewById(R.id.check_box));
		View update = wizard.findViewById(R.id.update_button);
		// Ticking sick leave with no reason or dates is refused with the "complete the details"
		// message.
		click(update);
		assertEquals("יש להשלים את הפרטים עבור אישור מחלה", message());
		type(wizard.findViewById(R.id.first_edit_text), "חום");
		EditText from = (EditText) wizard.findViewById(R.id.date_selector_from_date);
		EditText to = (EditText) wizard.findViewById(R.id.date_selector_to_date);
		pickDate(from, -2);
		// From two days back to six ahead is more than the 7-day limit the message names.
		pickDate(to, 6);
		click(update);
		assertEquals("ניתן לבקש אישור לתקופה של עד 7 ימים", message());
		pickDate(from, -5);
		// A one-day span that starts five days back breaks the 3-day retroactive limit instead.
		pickDate(to, -4);
		click(update);
		assertEquals("ניתן לבקש אישור רטרואקטיבי של עד 3 ימים אחורה", message());
		// An end date before the start date (-6 against -5) is cleared and marked with an error on
		// the field, with no message dialog.
		pickDate(to, -6);
		assertEquals("", to.getText().toString());
		assertEquals(wizard.getString(R.string.error_message_latest_date_is_early_then_early_date), to.getError().toString());
		// Today to today passes every check, so update moves on to step 2.
		pickDate(from, 0);
		pickDate(to, 0);
		click(update);

		waitUntil("step 2", () -> wizard.findViewById(R.id.forward_button) != null);
		click(wizard.findViewById(R.id.forward_button));
		waitUntil("step 3", () -> wizard.findViewById(R.id.third_wizard) != null);
		View email = wizard.findViewById(R.id.check_box_email), sms = wizard.findViewById(R.id.check_box_sms);
		EditText address = (EditText) wizard.findViewById(R.id.email_edit_text), phone = (EditText) wizard.findViewById(R.id.sms_edit_text);
		// After these two clicks neither channel is chosen, as the message below shows.
		click(email);
		click(sms);
		View forward = wizard.findViewById(R.id.forward_button);
		click(forward);
		assertEquals(wizard.getString(R.string.error_not_choose_contact_mode), message());
		click(email);
		// An address with nothing after '@' is refused with an error on the field rather than a
		// dialog.
		address.setText("dana.levi@");
		click(forward);
		assertEquals(wizard.getString(R.string.not_validate_email_text), address.getError().toString());
		address.setText("dana@example.com");
		click(sms);
		// A phone number with too few digits is refused the same way, and the wizard stays on step
		// 3.
		phone.setText("050-12345");
		click(forward);
		assertEquals(wizard.getString(R.string.not_validate_phone_text), phone.getError().toString());
		assertNull(wizard.findViewById(R.id.send_request));

		phone.setText("052-7654321");
		click(forward);
		waitUntil("step 4", () -> wizard.findViewById(R.id.send_request) != null);
		// The send is refused, and the status dialog must show the app's own failure text.
		SERVER.failNext("OnlineRequests", "השירות אינו זמין");
		click(wizard.findViewById(R.id.send_request));
		Dialog status = dialogWith(R.id.status_dialog_text);
		// The phone is sent as digits only, without the dash it was typed with.
		request("OnlineRequests", "phone", "0527654321");
		assertEquals(wizard.getString(R.string.failure_send_request_online_text),
				((TextView) status.findViewById(R.id.status_dialog_text)).getText().toString());
		click(status.findViewById(R.id.status_dialog_close_button));
		// After a failed send, closing the dialog keeps the wizard open and starts no screen.
		assertFalse(wizard.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** OnlineRequests create hands on the case number under which the server then lists the request. */
	@Test
	public void createdRequestHandsOnItsCaseNumber() throws Exception {
		// The tabs are opened only so that the connectors below run as a logged-in member.
		openTabs();
		FullOnlineRequest request = new FullOnlineRequest();
		request.doctorAD = "abarak";
		request.sla = "8";
		request.phone = "0501234567";
		request.sendEmail = false;
		request.referenceRequestText = "הפניה לפיזיותרפיה";
		request.hasRequestArray.set(2, true);
		Object caseNum = run(new OnlineRequestsServletConnector(request, "1", "0"));
		FullOnlineRequest[] waiting = (FullOnlineRequest[]) run(new OnlineRequestsServletConnector("0", "0", "1"));
		assertEquals("הפניה לפיזיותרפיה", waiting[0].referenceRequestText);
		// The case number that the create call handed on equals the CRMNum of the first waiting
		// request.
		assertEquals(waiting[0].CRMNum, caseNum);
	}

	/** Runs a connector and returns what it hands on to its listener. */
	private static Object run(OnlineRequestsServletConnector connector) {
		// The slot starts out holding the connector itself, so any result, null included, ends the
		// wait, because only a change from the connector counts.
		final Object[] data = {connector};
		connector.addListener((c, success, result) -> data[0] = result);
		connector.connect();
		waitUntil("the reply", () -> data[0] != connector);
		return data[0];
	}
}
