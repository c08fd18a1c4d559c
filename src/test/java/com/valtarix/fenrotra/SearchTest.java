package com.valtarix.fenrotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;

/** JOBS D1-D11 and N: the search menu's searches, their result lists and details. */
public class SearchTest extends AppTestBase {

	/** Opens the search menu from the main grid and taps the row showing that text. */
	private static <T extends Activity> T openSearch(int rowText, Class<T> screen) {
		MainScreenActivity main = startApp();
		click(main.getWindow().getDecorView().findViewWithTag(2));
		MenuScreenActivity menu = next(MenuScreenActivity.class);
		ExpandableListView list = (ExpandableListView) menu.findViewById(R.id.menu_list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		String text = menu.getString(rowText);
		for (int i = 0; i < adapter.getChildrenCount(0); i++) {
			View row = adapter.getChildView(0, i, false, null, list);
			if (text.equals(((TextView) row.findViewById(R.id.menu_row_text)).getText().toString())) {
				int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, i));
				list.performItemClick(row, flat, 0);
				return next(screen);
			}
		}
		throw new AssertionError("no menu row " + text);
	}

	@Test
	public void doctors() throws Exception {
		DoctorSearchScreen s = openSearch(R.string.menu_inner_text_search_1, DoctorSearchScreen.class);
		screenshot(s, "d1_search");
		click(s.findViewById(R.id.doctor_search_search_button));
		DoctorListScreen l = next(DoctorListScreen.class);
		screenshot(l, "d1_list");
		android.widget.ListView lv = (android.widget.ListView) l.findViewById(R.id.list_view);
		System.out.println("JC count " + lv.getCount() + " footer " + lv.getFooterViewsCount());
		View footer = lv.getAdapter().getView(lv.getCount() - 1, null, lv);
		lv.performItemClick(footer, lv.getCount() - 1, 0);
		waitUntil("more", () -> lv.getCount() > 51);
		System.out.println("JC count " + lv.getCount() + " footer " + lv.getFooterViewsCount() + " " + SERVER.lastRequest("DoctorsSearch"));
		lv.setSelection(55);
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		System.out.println("JC first " + lv.getFirstVisiblePosition()+" children "+lv.getChildCount());
		View row = lv.getChildAt(55 - lv.getFirstVisiblePosition());
		lv.performItemClick(row, 55, 0);
		DoctorSwipeableDetailsScreen d = next(DoctorSwipeableDetailsScreen.class);
		screenshot(d, "d1_details");
	}
}
