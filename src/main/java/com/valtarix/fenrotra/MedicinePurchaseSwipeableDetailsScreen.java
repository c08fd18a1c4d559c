/*
 * Shows purchased-medicine details as pages the user swipes between. The base
 * SwipeableDetailsScreen asks getPagerAdapter for an adapter, and that adapter creates a new
 * MedicinePurchasesSwipeableFragment whenever it calls getFragment. Each fragment inflates the
 * layout named by getLayoutId. In fillView it casts its inherited _selectedItem to
 * PurchasedMedicine and copies its values into the text fields. The fragment's button opens the
 * full purchase list for that item's id and generic code.
 */
package com.valtarix.fenrotra;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.valtarix.fenrotra.entities.PurchasedMedicine;
import com.valtarix.fenrotra.lib.R;
import com.valtarix.fenrotra.utilities.Utilities;

public class MedicinePurchaseSwipeableDetailsScreen extends SwipeableDetailsScreen
{
	public static final String PURCHASED_MEDICINE_PARAMETER = "purchasedMedicine";

	@Override
	protected MedicinePurchaseDetailsScreen_SaveData getSaveData()
	{
		return new MedicinePurchaseDetailsScreen_SaveData();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
		// Uses the same string id that getSecondaryTitleId reports.
		super.setSecondaryTitleText(getSecondaryTitleId());
		super.setSecondaryTitleIcon(R.drawable.purchased_medicine_icon);
		super.setUserDetails();
	}

	@Override
	protected boolean needsStaticData()
	{
		return true;
	}

	@Override
	public int getSecondaryTitleId() 
	{
		return R.string.medicine_purchases_details_screen_secondary_title_text;
	}

	@Override
	public int getIconId() 
	{
		// No screen-wide icon id for this screen.
		return 0;
	}

	@Override
	protected SwipeableFragmentAdapter getPagerAdapter(ViewPager pager) 
	{
		// Passes the platform FragmentManager, which matches the android.app.FragmentManager type
		// the adapter constructor takes.
		return  new MedicinePurchasesSwipeableFragmentAdapter(getFragmentManager(), pager);
	}					
	
	protected class MedicinePurchasesSwipeableFragmentAdapter extends SwipeableFragmentAdapter
	{
		public MedicinePurchasesSwipeableFragmentAdapter(FragmentManager fm, ViewPager pager)
		{
			super(fm, pager);
		}

		@Override
		public SwipeableFragment getFragment() 
		{
			return new MedicinePurchasesSwipeableFragment();
		}
	}
	
	/**
	 * Kept static so Android can recreate the fragment without an enclosing screen instance; its
	 * data comes from the inherited _selectedItem.
	 */
	public static class MedicinePurchasesSwipeableFragment extends SwipeableFragment
	{

		@Override
		protected int getLayoutId()
		{
			return R.layout.medicine_purchase_details;
		}

		@Override
		protected void fillView(LayoutInflater inflater, View view) 
		{
			// _selectedItem must be a PurchasedMedicine here, or the cast throws
			// ClassCastException. The variable is final so the click listener below can capture
			// it.
			final PurchasedMedicine purchasedMedicine = (PurchasedMedicine)_selectedItem;
			
			Utilities.setData(view, R.id.medicine_purchase_description, purchasedMedicine.itemDescription);
			Utilities.setData(view, R.id.medicine_purchase_date, purchasedMedicine.purchaseDate);
			Utilities.setData(view, R.id.medicine_purchase_doctor, purchasedMedicine.doctor);
			Utilities.setData(view, R.id.medicine_purchase_pharmacy, purchasedMedicine.pharmacyDesc);
			Utilities.setData(view, R.id.medicine_purchase_packages_number, purchasedMedicine.numPackages);
			Utilities.setData(view, R.id.medicine_purchase_units_number, purchasedMedicine.numUnits);
			Utilities.setData(view, R.id.medicine_purchase_participation_value, purchasedMedicine.participationValue);
			Utilities.setData(view, R.id.medicine_purchase_sell_value, purchasedMedicine.sellValue);

			Button allPurchasesButton = (Button)view.findViewById(R.id.lab_test_button_all_purchases);
			allPurchasesButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// getActivity() supplies the Context, because a fragment is not a Context
					// itself.
					Intent intent = new Intent(getActivity(), MedicinesPurchasesListScreen.class);
					intent.putExtra("ScreenParams", new PurchasesListScreen.MedicinePurchasesListScreenParams(purchasedMedicine.itemId, purchasedMedicine.genericCode));
					startActivity(intent);
				}
			});
		}
	}
	
	/**
	 * Extends the swipeable base's save data and adds no state of its own.
	 */
	protected static class MedicinePurchaseDetailsScreen_SaveData extends SwipeableDetailsScreen_SaveData
	{
	}
}
