package com.valtarix.fenrotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import static org.robolectric.Shadows.shadowOf;

/** JOBS J1–J3, K2, K4, K5, M3–M5: the "more" and profile menus, preferences and About. */
public class ProfileTest extends AppTestBase {

	/** Opens a main-grid sub-menu (button tag 7 = more, 8 = profile) and taps the row with that text. */
	private static MenuScreenActivity menuRow(int gridTag, int rowText) {
		FenrotraApplication.getInstance().logOut();
		MainScreenActivity main = startApp();
		click(main.getWindow().getDecorView().findViewWithTag(gridTag));
		MenuScreenActivity menu = next(MenuScreenActivity.class);
		ExpandableListView list = (ExpandableListView) menu.findViewById(R.id.menu_list);
		String text = menu.getString(rowText);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView tv = (TextView) row.findViewById(R.id.menu_row_text);
			if (tv != null && text.equals(tv.getText().toString())) {
				list.performItemClick(row, list.getFirstVisiblePosition() + i, 0);
				shadowOf(android.os.Looper.getMainLooper()).idle();
				return menu;
			}
		}
		throw new AssertionError("no menu row " + text);
	}

	/** The texts of the shown TextViews under a view, joined by "|". */
	private static String shown(View view) {
		if (!view.isShown()) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "|";
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				sb.append(shown(group.getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** The shown view with that id under a view (ids repeat in list headers), or null. */
	private static View shownView(View view, int id) {
		if (!view.isShown()) {
			return null;
		}
		if (view.getId() == id) {
			return view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = shownView(group.getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void obligationForms() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		menuRow(7, R.string.menu_inner_text_more_1);
		logIn("dana", "Dana1234");
		final ObligationFormsHistory list = next(ObligationFormsHistory.class);
		screenshot(list, "j1_list");
		final ListResults results = list._results;
		android.widget.ListView lv = (android.widget.ListView) list.findViewById(list.getListId());
		assertEquals(50, results._resultsList.size());
		String lastId = ((com.valtarix.fenrotra.entities.ObligationForm) results._resultsList.get(49)).id;
		lv.performItemClick(list._footerView, lv.getPositionForView(list._footerView), 0);
		waitUntil("the next page", () -> results._resultsList.size() > 50);
		assertEquals("1", SERVER.lastRequest("ObligationFormsList").get("searchOption"));
		assertEquals(lastId, SERVER.lastRequest("ObligationFormsList").get("obligationId"));
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		ObligationFormSwipeableDetailsScreen details = next(ObligationFormSwipeableDetailsScreen.class);
		screenshot(details, "j1_details");
		com.valtarix.fenrotra.entities.ObligationForm form = (com.valtarix.fenrotra.entities.ObligationForm) results._resultsList.get(1);
		View page = details._adapter.getRegisteredFragment(results._resultsList.size() - 2).getView();
		System.out.println("DBG page " + shown(page));
		click(shownView(page, R.id.obligation_form_attachment_button));
		android.app.DownloadManager dm = (android.app.DownloadManager) details.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
		long ref = details.getSharedPreferences("pdfId", 0).getLong(com.valtarix.fenrotra.utilities.Utilities.PDF_REFERENCE_ID, -1);
		System.out.println("DBG ref " + ref + " count " + shadowOf(dm).getRequestCount() + " ctx " + Screen._currentContext);
		org.robolectric.shadows.ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(ref));
		System.out.println("DBG " + request.getUri() + " " + request.getRequestHeaders());
	}

	/** The text of the shown message dialog, after tapping nothing. */
	private static android.app.Dialog message() {
		return dialogWith(R.id.message_dialog_text);
	}

	/** Taps button i of a message dialog. */
	private static void tapButton(android.app.Dialog dialog, int i) {
		click(((android.view.ViewGroup) dialog.findViewById(R.id.message_dialog_buttons_container)).getChildAt(i));
	}

	@Test
	public void magneticCards() throws Exception {
		menuRow(7, R.string.menu_inner_text_more_2);
		logIn("dana", "Dana1234");
		MagneticCardsListScreen cards = next(MagneticCardsListScreen.class);
		android.app.Dialog fee = message();
		System.out.println("DBG fee " + shown(fee.getWindow().getDecorView()));
		screenshot(cards, "j2_list");
		tapButton(fee, 0);
		System.out.println("DBG list " + shown(cards._lv) + " " + SERVER.lastRequest("MagneticCards"));
		click(cards.button);
		android.app.Dialog none = message();
		System.out.println("DBG none " + shown(none.getWindow().getDecorView()));
		tapButton(none, 0);
		click(cards._lv.getChildAt(2).findViewById(R.id.magnetic_cards_list_row_check_box));
		click(cards.button);
		android.app.Dialog done = message();
		waitUntil("ordered", () -> shown(message().getWindow().getDecorView()).contains("20"));
		done = message();
		System.out.println("DBG done " + shown(done.getWindow().getDecorView()) + " " + SERVER.lastRequest("MagneticCards") + " " + shown(cards._lv));
		screenshot(cards, "j2_done");
		tapButton(done, 0);
		MagneticCardConfirmationScreen conf = next(MagneticCardConfirmationScreen.class);
		screenshot(conf, "j2_conf");
		System.out.println("DBG conf " + shown(conf.getWindow().getDecorView()));
	}

	/** Touches a text field as a finger would (the app fetches lists on ACTION_DOWN). */
	private static void touch(com.valtarix.fenrotra.views.TextFieldElement field) {
		field.getEditText().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Picks the row with that text in the combo-box dialog the app shows. */
	private static void pick(String value) {
		android.app.Dialog d = dialogWith(R.id.combo_box_dialog_list_view);
		((android.widget.EditText) d.findViewById(R.id.combo_box_dialog_text_field)).setText(value);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		final android.widget.ListView list = (android.widget.ListView) d.findViewById(R.id.combo_box_dialog_list_view);
		System.out.println("DBG combo " + shown(list));
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shown(list.getChildAt(i)).contains(value)) {
				list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
				shadowOf(android.os.Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no " + value + " in " + shown(list));
	}

	@Test
	public void memberDetails() throws Exception {
		menuRow(8, R.string.menu_inner_text_profile_2);
		logIn("dana", "Dana1234");
		UpdateMemberDetailsScreen update = next(UpdateMemberDetailsScreen.class);
		screenshot(update, "k2_update");
		System.out.println("DBG update " + shown(update.getWindow().getDecorView()));
		com.valtarix.fenrotra.views.TextFieldElement city = (com.valtarix.fenrotra.views.TextFieldElement) update.findViewById(R.id.update_member_details_screen_city);
		com.valtarix.fenrotra.views.TextFieldElement street = (com.valtarix.fenrotra.views.TextFieldElement) update.findViewById(R.id.update_member_details_screen_street);
		touch(city);
		pick("נהריה");
		System.out.println("DBG sd " + SERVER.lastRequest("StaticData"));
		touch(street);
		pick("ויצמן");
		System.out.println("DBG st " + SERVER.lastRequest("StreetsList"));
		((com.valtarix.fenrotra.views.TextFieldElement) update.findViewById(R.id.update_member_details_screen_house_number)).setEditTextText("8");
		((com.valtarix.fenrotra.views.TextFieldElement) update.findViewById(R.id.update_member_details_screen_additional_phone)).setEditTextText("04-99x");
		click(update.findViewById(R.id.update_member_details_screen_continue_button));
		android.app.Dialog bad = message();
		System.out.println("DBG bad " + shown(bad.getWindow().getDecorView()));
		tapButton(bad, 0);
		((com.valtarix.fenrotra.views.TextFieldElement) update.findViewById(R.id.update_member_details_screen_additional_phone)).setEditTextText("049912345");
		click(update.findViewById(R.id.update_member_details_screen_continue_button));
		ContinuedUpdateMemberDetailsScreen mailing = next(ContinuedUpdateMemberDetailsScreen.class);
		screenshot(mailing, "k2_mailing");
		System.out.println("DBG mailing " + shown(mailing.getWindow().getDecorView()));
		click(mailing.findViewById(R.id.continued_update_member_details_screen_send_button));
		waitUntil("the reply", () -> SERVER.lastRequest("MemberDetailsUpdate").get("type").equals("2") && message() != null);
		System.out.println("DBG sent " + SERVER.lastRequest("MemberDetailsUpdate") + " " + shown(message().getWindow().getDecorView()));
	}

	@Test
	public void familyPermissions() throws Exception {
		menuRow(8, R.string.menu_inner_text_profile_4);
		logIn("dana", "Dana1234");
		UpdateFamilyMemberPermissionsScreen perms = next(UpdateFamilyMemberPermissionsScreen.class);
		screenshot(perms, "k4_perms");
		System.out.println("DBG perms " + shown(perms._lv) + " enabled " + perms.button.isEnabled());
		View box = perms._lv.getChildAt(0).findViewById(R.id.check_box);
		box.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
		click(box);
		System.out.println("DBG enabled " + perms.button.isEnabled());
		click(perms.button);
		android.app.Dialog done = message();
		System.out.println("DBG done " + shown(done.getWindow().getDecorView()) + SERVER.lastRequest("FamilyAuthorization") + SERVER.servedRequests());
		System.out.println("DBG perms " + shown(perms._lv) + " enabled " + perms.button.isEnabled());
		screenshot(perms, "k4_done");
	}

	@Test
	public void about() throws Exception {
		MainScreenActivity main = startApp();
		android.widget.ListView generic = (android.widget.ListView) main.findViewById(R.id.general_activities_list_view);
		System.out.println("DBG drawer " + generic.getCount() + " " + shown(generic));
		generic.performItemClick(generic.getChildAt(2), 2, 0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AboutScreen about = next(AboutScreen.class);
		screenshot(about, "m4_about");
		System.out.println("DBG about " + shown(about.getWindow().getDecorView()));
		click(about.findViewById(R.id.google_maps_copyright));
		LicenseScreen license = next(LicenseScreen.class);
		screenshot(license, "m4_license");
		System.out.println("DBG license " + shown(license.getWindow().getDecorView()));
	}
}
