package com.valtarix.fenrotra;

/**
 * Purchase list reached from a prescription; only the icon and the title differ from
 * PurchasesListScreen.
 */
public class PrescriptionsPurchasesListScreen extends PurchasesListScreen {

	@Override
	public int getIconId() {
		return R.drawable.prescriptions_icon;
	}

	@Override
	public int getSecondaryTitleId() {
		return R.string.medicines_purchases_list_screen_secondary_title_text;
	}
}
