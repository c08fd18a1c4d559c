/*
 * A PurchasesListScreen that only supplies the permanent-medicine icon and its own secondary
 * title.
 */
package com.valtarix.fenrotra;

public class PermanentMedicinesPurchasesListScreen extends PurchasesListScreen {
    @Override
    public int getIconId() {
        return com.valtarix.fenrotra.lib.R.drawable.permanent_medicine_icon;
    }

    @Override
    public int getSecondaryTitleId() {
        return com.valtarix.fenrotra.lib.R.string.medicines_purchases_list_screen_secondary_title_text;
    }
}
