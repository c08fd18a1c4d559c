package com.valtarix.fenrotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

/** JOBS G1–G4, H1, H4 and A7: test results and medical information. */
public class MedicalInfoTest extends AppTestBase {

	@Before
	public void loggedOut() {
		FenrotraApplication.getInstance().logOut();
	}

	/** Opens a main-grid sub-menu. */
	private static MenuScreenActivity menu(MainScreenActivity main, int buttonId) {
		click(main.findViewById(buttonId));
		return next(MenuScreenActivity.class);
	}

	/** Taps the menu row with that title, as a finger would. */
	private static void row(MenuScreenActivity menu, int titleId) {
		String title = menu.getString(titleId);
		ExpandableListView list = (ExpandableListView) menu.findViewById(R.id.menu_list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				View view = adapter.getChildView(g, c, false, null, list);
				TextView text = (TextView) view.findViewById(R.id.menu_row_text);
				if (text != null && title.equals(text.getText().toString())) {
					int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
					list.performItemClick(view, flat, 0);
					shadowOf(android.os.Looper.getMainLooper()).idle();
					return;
				}
			}
		}
		throw new AssertionError("no menu row " + title);
	}

	@Test
	public void labTestsResultsAndHistory() throws Exception {
		MenuScreenActivity menu = menu(startApp(), R.id.main_btn_3);
		screenshot(menu, "g_menu");
		row(menu, R.string.menu_inner_text_medical_info_2);
		logIn("dana", "Dana1234");
		LabTestsListScreen list = next(LabTestsListScreen.class);
		screenshot(list, "g1_list");
		StaticDataManager sdm = StaticDataManager.getInstance();
		System.out.println("JEDEBUG " + sdm.currentlySelectedMemberInfo.name + "|" + sdm.currentlySelectedMemberInfo.id + "|" + sdm._userInfo.name + "|" + sdm._userInfo.relatives.size()+ "|" + SERVER.lastRequest("LabTests"));
		System.out.println("JEDEBUG " + ((TextView) list.findViewById(R.id.content_screen_user_name)).getText() + "|" + ((TextView) list.findViewById(R.id.content_screen_user_id)).getText());
	}
}
