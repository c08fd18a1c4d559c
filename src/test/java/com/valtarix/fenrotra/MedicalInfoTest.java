/*
 * Drives the medical-information screens of the app under Robolectric. Each test taps a grid
 * button, then a titled row in the expandable menu, logs in, and checks the next screen by
 * flattening the visible text of its list into one '|'-separated string. Taps reach list rows
 * either as real touches (tap) or through performItemClick (row). Server traffic is checked
 * through the per-servlet request records that request, requests and served read. Every test
 * starts logged out, so the login prompt follows each menu tap, and several tests switch to
 * another member and wait for the screen to reload with that member's data.
 */
package com.valtarix.fenrotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;


/** Test results, medical information (the summary and vaccinations) and the digital-referral return link. */
public class MedicalInfoTest extends AppTestBase {
	/**
	 * Member id passed to switchMember; the reload requests that follow are expected to carry it
	 * as idNumber.
	 */
	private static final String NOA = "345678912";

	@Before
	public void loggedOut() {
		// Logging out before each test makes every menu tap below go through the login prompt,
		// which is why each test calls logIn right after row.
		FenrotraApplication.getInstance().logOut();
	}

	/** Opens a sub-menu of the main grid. */
	private static MenuScreenActivity menu(int gridButtonId) {
		// The grid button's click starts the menu activity that next then hands back.
		click(startApp().findViewById(gridButtonId));
		return next(MenuScreenActivity.class);
	}

	/** Taps the menu row with that title. */
	private static void row(MenuScreenActivity menu, int titleId) {
		ExpandableListView list = (ExpandableListView) menu.findViewById(R.id.menu_list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Walks every group and every child, so a row is found even when its group is not the
		// first.
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				// A null convertView makes the adapter build a fresh row, so its text can be read
				// whether or not the row is on screen.
				View view = adapter.getChildView(g, c, false, null, list);
				// Matching on the title plus '|' requires the title to end where a TextView ends:
				// a title "A" matches a row whose text is "A|" or "BA|", but not one whose text is
				// "AB|".
				if (texts(view).contains(menu.getString(titleId) + "|")) {
					// performItemClick takes the flat list index, so the packed (group, child)
					// position is turned into the index that counts group headers and the children
					// before it.
					list.performItemClick(view, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
					// Running the posted main-looper work makes the click's effects, such as the
					// login prompt, happen before row returns.
					shadowOf(Looper.getMainLooper()).idle();
					return;
				}
			}
		}
		// Reached only when no child of any group showed the title.
		throw new AssertionError("no menu row " + menu.getString(titleId));
	}

	/** The text the view shows: its visible TextViews, each followed by '|'. */
	private static String texts(View view) {
		// Hidden or missing views add nothing, and the children of a hidden group are never
		// visited, so only what a user can see is collected.
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			// Any TextView subclass, such as a Button or CheckBox, counts too: a row holding
			// "Date:" and "12/01/2025" gives "Date:|12/01/2025|".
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

	private static String texts(Activity activity) {
		// Only the screen's list_view is read, so dialogs and views outside the list play no part
		// in the comparisons.
		return texts(activity.findViewById(R.id.list_view));
	}

	/** A finger tap on the list row at that position (headers counted): a row that takes touches itself swallows it. */
	private static void tap(ListView list, int position) {
		// getChildAt indexes attached rows only, so the adapter position is shifted by the first
		// visible one: position 4 with row 2 first on screen is child 2. A row scrolled out of
		// view gives null, and the next line then fails.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		touch(row, row.getWidth() / 2f, row.getHeight() / 2f);
	}

	private static void tap(Activity screen, int position) {
		tap((ListView) screen.findViewById(R.id.list_view), position);
	}

	/** How many requests of this test the servlet has had so far. */
	private static int served(String servlet) {
		// Counting before and after an action shows whether that action sent a request at all.
		return requests(servlet).size();
	}

	/** The next activity the app started with that action. */
	private static Intent nextStarted(final String action) {
		// A one-slot array carries the match out of the lambda, which can only capture effectively
		// final locals.
		final Intent[] found = new Intent[1];
		waitUntil(action, () -> {
			Intent intent;
			// getNextStartedActivity removes each intent it returns, so intents with other actions
			// are dropped while searching and a later call will not see them.
			while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (action.equals(intent.getAction())) {
					found[0] = intent;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Lab tests → a test's results → a result's history; another member reloads the list. */
	@Test
	public void labTestsResultsAndHistory() {
		// The third grid button holds the lab rows; the menu tap leads to the login prompt that
		// logIn answers.
		row(menu(R.id.main_btn_3), R.string.menu_inner_text_medical_info_2);
		logIn("dana", "Dana1234");
		LabTestsListScreen tests = next(LabTestsListScreen.class);
		// startsWith pins the order: the 20/01/2025 test comes before the 12/01/2025 one.
		assertTrue(texts(tests).startsWith("תאריך:|20/01/2025|רופא:|כהן שרה|מעבדה:|מעבדה מרכזית חיפה|תאריך:|12/01/2025|"));

		// Position 1 is the 12/01/2025 test, which the request below confirms by its date.
		tap(tests, 1);
		LabTestResultScreen results = next(LabTestResultScreen.class);
		Map<String, String> sent = request("LabResults", "code", "1001");
		// The four fields are joined with '/' so that one assertion reports them all; the date
		// keeps its own slashes, giving "1001/55001/12/01/2025/23456".
		assertEquals("1001/55001/12/01/2025/23456", sent.get("code") + "/" + sent.get("label") + "/" + sent.get("date") + "/" + sent.get("doctorLicense"));
		String shown = texts(results);
		assertTrue(shown, shown.contains("שם המטופל:|דנה לוי|ת.ז.:|123456782|טלפון:|050-1234567|רופא:|כהן שרה|מספר רישיון:|11223|תאריך:|12/01/2025|"));
		assertTrue(shown, shown.contains("|המוגלובין|11.5|15.5|12.1 g/dL|כדוריות דם לבנות|4.0|10.0|11.2 10^3/uL|ערך גבוה מעט מהתקין"));

		tap(results, 1);
		LabTestResultHistoryScreen history = next(LabTestResultHistoryScreen.class);
		request("LabResultsHistory", "testNumber", "0101");
		assertTrue(texts(history.findViewById(R.id.lab_test_results_test_name)).contains("המוגלובין"));
		// The history rows run from newest to oldest, each with date, label, low limit, high limit
		// and value.
		assertEquals("12/01/2025|מדבקה: 55001|11.5|15.5|12.1 g/dL|20/06/2024|מדבקה: 48213|11.5|15.5|11.9 g/dL|03/02/2024|מדבקה: 41007|11.5|15.5|12.6 g/dL|",
				texts(history));

		// The member is switched on the list screen, which is still alive behind the two screens
		// opened above.
		switchMember(tests, NOA);
		waitUntil("the list of the other member", () -> texts(tests).contains("15/11/2024|רופא:|לוין יוסף|"));
		request("LabTests", "idNumber", NOA);
		// The previous member's dates are gone, so the list was replaced rather than added to.
		assertFalse(texts(tests).contains("12/01/2025"));
	}

	/** Lab results' branches: the "exceptional" filter, a result without history, the fetal block. */
	@Test
	public void labResultFilterNoHistoryAndFetalBlock() {
		row(menu(R.id.main_btn_3), R.string.menu_inner_text_medical_info_2);
		logIn("dana", "Dana1234");
		LabTestsListScreen tests = next(LabTestsListScreen.class);
		tap(tests, 1);
		LabTestResultScreen results = next(LabTestResultScreen.class);
		// The filter leaves only results outside their range: hemoglobin 12.1 lies within
		// 11.5–15.5 and disappears, while white cells at 11.2 are above 10.0 and stay.
		click(results.findViewById(R.id.exceptional_results_button));
		assertFalse(texts(results).contains("המוגלובין"));
		assertTrue(texts(results).contains("|כדוריות דם לבנות|4.0|10.0|11.2 10^3/uL|"));
		click(results.findViewById(R.id.all_results_button));
		assertTrue(texts(results).contains("|סוג דם|A+|"));

		// The blood type (TestNumber 00400) has no history: a tap on it does nothing.
		int histories = served("LabResultsHistory");
		tap(results, 4);
		tap(results, 3);
		next(LabTestResultHistoryScreen.class);
		request("LabResultsHistory", "testNumber", "0103");
		assertEquals(histories + 1, served("LabResultsHistory"));

		Instrumentation host = InstrumentationRegistry.getInstrumentation();
		// The list screen is paused and resumed before it is tapped again.
		host.callActivityOnPause(tests);
		host.callActivityOnResume(tests);
		// Position 4 of the test list is the test whose result carries the fetal block checked
		// below.
		tap(tests, 4);
		String fetal = texts(next(LabTestResultScreen.class));
		assertTrue(fetal, fetal.contains("|חלבון עוברי - סקר שליש שני|שבוע הריון: 17|גיל האם: 38|מספר עוברים: 1|משקל: 64|"));
		assertTrue(fetal, fetal.contains("|AFP|42.1  ng/ml|1.05  MoM|0.5-2.5|"));
	}

	/** The latest result of each test, with the fetal block; a result's history. */
	@Test
	public void lastLabResults() {
		row(menu(R.id.main_btn_3), R.string.menu_inner_text_test_last_results);
		logIn("dana", "Dana1234");
		LabLastResultsScreen last = next(LabLastResultsScreen.class);
		String shown = texts(last);
		// Each row shows the test name, its latest date, the low and high limits, and the value.
		assertTrue(shown, shown.startsWith("המוגלובין|12/01/2025|11.5|15.5|12.1 g/dL|כדוריות דם לבנות|12/01/2025|"));
		assertTrue(shown, shown.contains("|גלוקוז בצום|20/06/2024|70.0|100.0|98 mg/dL|"));
		assertTrue(shown, shown.contains("|חלבון עוברי - סקר שליש שני|"));

		// Position 5 opens the history of fasting glucose, whose request carries testNumber 0202.
		tap(last, 5);
		LastLabResultsHistoryScreen history = next(LastLabResultsHistoryScreen.class);
		request("LabResultsHistory", "testNumber", "0202");
		assertEquals("20/06/2024|מדבקה: 48213|0.0|200.0|212 mg/dL|", texts(history));
	}

	/** Institute tests → a test's result text; a test without label and date is not tappable. */
	@Test
	public void medicalCenterTests() {
		row(menu(R.id.main_btn_3), R.string.menu_inner_text_medical_info_3);
		logIn("dana", "Dana1234");
		MedicalCentersTestsScreen tests = next(MedicalCentersTestsScreen.class);
		// The institute list fills in after the screen opens, so the assertion waits for one of
		// its tests to appear.
		waitUntil("the institute tests", () -> texts(tests).contains("אקו לב"));
		assertTrue(texts(tests).startsWith("תאריך:|18/12/2024|מכון:|מכון דימות חיפה|בדיקה:|MRI ברך ימין|רופא מפנה:|פטרוב איגור|"));

		// Row 1 has no label and date, so tapping it sends nothing; row 0 then opens the result.
		// Together they raise the count by exactly one.
		int requests = served("MedicalCenterTestResults");
		tap(tests, 1);
		tap(tests, 0);
		MedicalCenterTestResultsScreen result = next(MedicalCenterTestResultsScreen.class);
		// The result text lies outside list_view, so the whole window is searched.
		waitUntil("the result text", () -> texts(result.getWindow().getDecorView()).contains("נראה קרע חלקי במניסקוס המדיאלי."));
		assertEquals(requests + 1, served("MedicalCenterTestResults"));
		Map<String, String> sent = request("MedicalCenterTestResults", "label", "900123");
		assertEquals("4001/2/900123/18/12/2024", sent.get("mcCode") + "/" + sent.get("mcType") + "/" + sent.get("label") + "/" + sent.get("date"));
		assertTrue(texts(result.getWindow().getDecorView()).contains("רופא מפנה:|פטרוב איגור|תאריך:|18/12/2024|מדבקה:|900123|"));
	}

	/** The digital referral opens the browser with the token and the member's gender, or shows the server's error. */
	@Test
	public void digitalReference() {
		MenuScreenActivity menu = menu(R.id.main_btn_3);
		row(menu, R.string.menu_inner_text_urine_test);
		logIn("dana", "Dana1234");
		// nextStarted skips any other intents and returns the browser intent for the referral
		// page.
		Uri page = nextStarted(Intent.ACTION_VIEW).getData();
		request("DigitalReference", "idNumber", "123456782");
		// The token must be 32 uppercase hex digits, and the gender F is the logged-in member's.
		assertTrue(page.toString(), page.toString().matches("https://digital-reference\\.example/\\?token=[0-9A-F]{32}&gender=F"));

		switchMember(menu, "234567891");
		row(menu, R.string.menu_inner_text_urine_test);
		// A male member gets gender M on the same link.
		assertEquals("M", nextStarted(Intent.ACTION_VIEW).getData().getQueryParameter("gender"));

		switchMember(menu, NOA);
		row(menu, R.string.menu_inner_text_urine_test);
		// For this member the server refuses, so a status dialog shows its message instead of a
		// page opening.
		Dialog status = dialogWith(R.id.status_dialog_text);
		assertEquals("לא רשום מספר טלפון נייד למשלוח ההפניה הדיגיטלית", ((TextView) status.findViewById(R.id.status_dialog_text)).getText().toString());
		request("DigitalReference", "idNumber", NOA);
	}

	/** The referral site's return link opens the main screen with the success or the error dialog. */
	@Test
	public void returnLinkFromTheReferralSite() {
		startApp();
		// Checks that the manifest routes the custom-scheme link to MainScreenActivity before the
		// screen is built with it.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("fenrotra://digitalreference?ans=0"));
		assertEquals(MainScreenActivity.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
		MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class, link).setup().get();
		TextView text = (TextView) dialogWith(R.id.status_dialog_text).findViewById(R.id.status_dialog_text);
		// ans=0 gives the success dialog.
		assertEquals("ההפניה הדיגיטלית נשלחה בהצלחה", text.getText().toString());
		// The second link waits until connectivity is reported, so it arrives at a screen that has
		// finished reconnecting.
		waitUntil("the reconnection", () -> StaticDataManager.getInstance().connectivityEstablished);

		// A running screen gets the next link through onNewIntent rather than a fresh start; ans=2
		// leads to the error dialog.
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main,
				new Intent(Intent.ACTION_VIEW, Uri.parse("fenrotra://digitalreference?ans=2")));
		waitUntil("the error dialog", () -> "שליחת ההפניה הדיגיטלית נכשלה".equals(
				((TextView) dialogWith(R.id.status_dialog_text).findViewById(R.id.status_dialog_text)).getText().toString()));
	}

	/** The medical summary: four requests in series, then the summary with its sections; another member reruns the chain. */
	@Test
	public void medicalSummary() {
		row(menu(R.id.main_btn_6), R.string.menu_inner_text_medical_info_1);
		// The index of the server's served list before login, so that only this screen's requests
		// are checked below.
		int from = SERVER.servedRequests().size();
		logIn("dana", "Dana1234");
		MedicalDetailsScreen summary = next(MedicalDetailsScreen.class);
		settle();
		String served = SERVER.servedRequests().subList(from, SERVER.servedRequests().size()).toString();
		// endsWith pins the order of the last four requests, which run one after another.
		assertTrue(served, served.endsWith("RecentMedicationsList, PermanentMedicationsList, VaccinationsList, ScheduledAppointments]"));
		request("ScheduledAppointments", "operation", "2");
		StickyListHeadersListView list = (StickyListHeadersListView) summary.findViewById(R.id.medical_details_list);
		String shown = texts(list);
		assertTrue(shown, shown.startsWith("תרופה:|אמוקסיצילין 500 מ\"ג|"));
		assertTrue(shown, shown.contains("|תרופות קבועות|") && shown.contains("|אלטרוקסין 50 מק\"ג|10/03/2022 עד 02/01/2025|"));
		assertTrue(shown, shown.contains("|חיסונים|") && shown.contains("|שפעת עונתית|"));
		// The sticky-header list lays out only visible rows, so jumping to the last row and idling
		// brings the final section into view.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(texts(list), texts(list).contains("|ביקורים אחרונים|"));

		switchMember(summary, NOA);
		// Waits for a medicine of the other member, showing that switching reruns the whole chain.
		waitUntil("the other member's summary", () -> texts(summary.findViewById(R.id.medical_details_list)).contains("נורופן סירופ לילדים"));
		request("ScheduledAppointments", "idNumber", NOA);
	}

	/** The vaccinations list. */
	@Test
	public void vaccinations() {
		row(menu(R.id.main_btn_6), R.string.menu_inner_text_medical_info_4);
		logIn("dana", "Dana1234");
		VaccinationsListScreen list = next(VaccinationsListScreen.class);
		request("VaccinationsList");
		// Each vaccination row shows the name, date, code and whether it was given at a baby
		// clinic, in that order.
		assertEquals("חיסון:|שפעת עונתית|תאריך:|05/11/2024|קוד:|501|בטיפת חלב:|לא|חיסון:|טטנוס-דיפתריה|תאריך:|14/02/2019|קוד:|502|בטיפת חלב:|לא|"
				+ "חיסון:|קורונה - מנת דחף|תאריך:|10/10/2023|קוד:|503|בטיפת חלב:|לא|", texts(list));
	}
}
