package com.valtarix.fenrotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** JOBS I1–I5: the medication menu as dana, against the stand-in server. */
public class MedicationTest extends AppTestBase {

	/** Starts the app, opens the medication menu, taps the row with that label and logs in as dana. */
	private static void openRow(int labelId) {
		FenrotraApplication.getInstance().logOut();
		MainScreenActivity main = startApp();
		click(main.findViewById(R.id.main_btn_4));
		MenuScreenActivity menu = next(MenuScreenActivity.class);
		tapRow((AdapterView<?>) menu.findViewById(R.id.menu_list), menu.getString(labelId));
		logIn("dana", "Dana1234");
	}

	/** Taps the list row that shows that text, as a finger would. */
	private static void tapRow(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (texts(row).contains(text)) {
				int pos = list.getPositionForView(row);
				list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
				return;
			}
		}
		throw new AssertionError("no row " + text + " in " + texts(list));
	}

	/** All texts shown under the view. */
	private static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	private static List<String> texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	@Test
	public void discountCertificates() throws Exception {
		openRow(R.string.menu_inner_text_medication_2);
		MedicinesConfirmationsScreen s = next(MedicinesConfirmationsScreen.class);
		screenshot(s, "i1");
		System.out.println(texts(s));
	}

	@Test
	public void purchasedMedicines() throws Exception {
		openRow(R.string.menu_inner_text_medication_3);
		PurchasedMedicinesScreen s = next(PurchasedMedicinesScreen.class);
		waitUntil("rows", () -> texts(s).size() > 5);
		screenshot(s, "i2");
		System.out.println(texts(s));
	}

	@Test
	public void permanentMedicines() throws Exception {
		openRow(R.string.menu_inner_text_medication_4);
		PermanentMedicineListScreen s = next(PermanentMedicineListScreen.class);
		screenshot(s, "i3");
		System.out.println(texts(s));
	}

	@Test
	public void prescriptions() throws Exception {
		openRow(R.string.menu_inner_text_medication_5);
		PrescriptionsListScreen s = next(PrescriptionsListScreen.class);
		waitUntil("rows", () -> texts(s).size() > 5);
		screenshot(s, "i4");
		System.out.println(texts(s));
	}
}
