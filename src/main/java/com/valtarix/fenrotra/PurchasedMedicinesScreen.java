/*
 * Fills in ListScreenNew for the purchased medicines list. Its overrides supply the title, icon
 * and layout, answer true to the base screen's user-details and static-data checks, and build the
 * list's adapter.
 */
package com.valtarix.fenrotra;

import com.valtarix.fenrotra.adapters.PurchasedMedicinesListAdapter;
import com.valtarix.fenrotra.adapters.PurchasedMedicinesListAdapter.PurchasedMedicinesListAdapterParams;
import com.valtarix.fenrotra.interfaces.ListScreenAdapterInterface;

/**
 * The member's purchased medicines (menu "PurchasedMedicines"). A row opens the purchase details.
 */
public class PurchasedMedicinesScreen extends ListScreenNew {

	@Override
	public int getSecondaryTitleId() {
		return R.string.menu_inner_text_medication_3;
	}

	@Override
	public int getIconId() {
		return R.drawable.purchased_medicine_icon;
	}

	@Override
	protected int getContentLayout() {
		// The same rounded list layout that PurchasesListScreen uses.
		return R.layout.rounded_list_screen;
	}

	@Override
	protected boolean setUserDetailsIfNecessary() {
		return true;
	}

	@Override
	protected boolean needsStaticData() {
		return true;
	}

	@Override
	protected ListScreenAdapterInterface getListAdapter() {
		return new PurchasedMedicinesListAdapter(this, new PurchasedMedicinesListAdapterParams("DetailsMedications"));
	}
}
