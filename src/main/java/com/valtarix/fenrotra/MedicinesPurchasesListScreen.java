/*
 * Purchases list for medicines: it sets the icon and secondary title, and turns off changing the
 * user for this list.
 */
package com.valtarix.fenrotra;

public class MedicinesPurchasesListScreen extends PurchasesListScreen {

	@Override
	public int getIconId() {
		return com.valtarix.fenrotra.lib.R.drawable.purchased_medicine_icon;
	}

	@Override
	public int getSecondaryTitleId() {
		return com.valtarix.fenrotra.lib.R.string.medicines_purchases_list_screen_secondary_title_text;
	}

	@Override
	protected boolean canChangeUser() {
		return false;
	}

}
