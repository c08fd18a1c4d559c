/*
 * Shows the details of one purchased medicine and links to the list of all purchases of that
 * medicine. onCreate inflates the details layout into the bordered content area and reads the
 * PurchasedMedicine from the intent's "selected_item" extra. It then fills each text field with
 * Utilities.setData. The button starts MedicinesPurchasesListScreen with this purchase's item id
 * and generic code packed as its "ScreenParams".
 */
package com.valtarix.fenrotra;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.valtarix.fenrotra.entities.PurchasedMedicine;
import com.valtarix.fenrotra.lib.R;
import com.valtarix.fenrotra.utilities.Utilities;

public class MedicinePurchaseDetailsScreen extends ContentScreen
{
	public static final String PURCHASED_MEDICINE_PARAMETER = "purchasedMedicine";

	private PurchasedMedicine _purchasedMedicine;

	@Override
	protected MedicinePurchaseDetailsScreen_SaveData getSaveData()
	{
		return new MedicinePurchaseDetailsScreen_SaveData();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.setSecondaryTitleText(R.string.medicine_purchases_details_screen_secondary_title_text);
		super.setSecondaryTitleIcon(R.drawable.purchased_medicine_icon);
		super.setUserDetails();
		ViewGroup mainContent = (ViewGroup)getLayoutInflater().inflate(R.layout.medicine_purchase_details, null);
		super.replaceScrollViewWithContentWithBorder(mainContent);

		// Read from the "selected_item" extra, which must hold a PurchasedMedicine, before any
		// field below is filled.
		_purchasedMedicine = (PurchasedMedicine)getIntent().getExtras().getSerializable("selected_item");

		// Fields are looked up under this root, so the details layout must already be in place
		// from the replace call above.
		View screenView = findViewById(R.id.medicine_purchase_details);

		Utilities.setData(screenView, R.id.medicine_purchase_description, _purchasedMedicine.itemDescription);
		Utilities.setData(screenView, R.id.medicine_purchase_date, _purchasedMedicine.purchaseDate);
		Utilities.setData(screenView, R.id.medicine_purchase_doctor, _purchasedMedicine.doctor);
		Utilities.setData(screenView, R.id.medicine_purchase_pharmacy, _purchasedMedicine.pharmacyDesc);
		Utilities.setData(screenView, R.id.medicine_purchase_packages_number, _purchasedMedicine.numPackages);
		Utilities.setData(screenView, R.id.medicine_purchase_units_number, _purchasedMedicine.numUnits);
		Utilities.setData(screenView, R.id.medicine_purchase_participation_value, _purchasedMedicine.participationValue);
		Utilities.setData(screenView, R.id.medicine_purchase_sell_value, _purchasedMedicine.sellValue);

		Button allPurchasesButton = (Button)findViewById(R.id.lab_test_button_all_purchases);
		allPurchasesButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(MedicinePurchaseDetailsScreen.this, MedicinesPurchasesListScreen.class);
				// The listener reads the _purchasedMedicine field when clicked, so it uses the
				// object onCreate assigned.
				intent.putExtra("ScreenParams", new PurchasesListScreen.MedicinePurchasesListScreenParams(_purchasedMedicine.itemId, _purchasedMedicine.genericCode));
				startActivity(intent);
			}
		});
	}

	@Override
	protected boolean needsStaticData() { return true; }

	/**
	 * Adds no state beyond ContentScreen_SaveData.
	 */
	protected static class MedicinePurchaseDetailsScreen_SaveData extends ContentScreen_SaveData
	{
	}
}
