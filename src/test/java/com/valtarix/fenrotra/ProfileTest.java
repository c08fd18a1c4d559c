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

	@Test
	public void obligationForms() throws Exception {
		menuRow(7, R.string.menu_inner_text_more_1);
		logIn("dana", "Dana1234");
		ObligationFormsHistory list = next(ObligationFormsHistory.class);
		screenshot(list, "j1_list");
	}
}
