package com.valtarix.fenrotra;

import com.valtarix.fenrotra.adapters.MedicinePurchasesListScreenAdapter;
import com.valtarix.fenrotra.adapters.MedicinePurchasesListScreenAdapter.MedicinePurchasesListScreenAdapterParams;
import com.valtarix.fenrotra.interfaces.ListScreenAdapterInterface;

/**
 * The purchases of one medicine. The medicine comes in the "ScreenParams" extra as a
 * MedicinePurchasesListScreenParams; subclasses change only the icon and the title.
 */
public class PurchasesListScreen extends ListScreenNew {

	/**
	 * The medicine whose purchases are listed: its item id and its generic code (the record
	 * number, when reached from a prescription).
	 */
	public static class MedicinePurchasesListScreenParams extends ContentScreenNew.ScreenParams {

		private static final long serialVersionUID = 1L;

		public String itemId, genericCode;

		public MedicinePurchasesListScreenParams(String itemId, String genericCode) {
			this.itemId = itemId;
			this.genericCode = genericCode;
		}
	}

	@Override
	public int getIconId() {
		return R.drawable.purchased_medicine_icon;
	}

	@Override
	public int getSecondaryTitleId() {
		return R.string.medicines_purchases_list_screen_secondary_title_text;
	}

	@Override
	protected int getContentLayout() {
		return R.layout.rounded_list_screen;
	}

	@Override
	protected boolean setUserDetailsIfNecessary() {
		return true;
	}

	@Override
	protected ListScreenAdapterInterface getListAdapter() {
		// params is read from the intent by ContentScreenNew.onCreate before the list is built.
		MedicinePurchasesListScreenParams p = (MedicinePurchasesListScreenParams) params;
		return new MedicinePurchasesListScreenAdapter(this,
				new MedicinePurchasesListScreenAdapterParams(p.itemId, p.genericCode));
	}
}
