/*
 * Shows the details of one ordered magnetic card. onCreate sets the title and icon, then places
 * the confirmation layout inside a border. It fills that layout's text fields from the card passed
 * in the intent under MagneticCardsListScreen.SELECTED_MAGNETIC_CARD.
 */
package com.valtarix.fenrotra;

import android.os.Bundle;
import android.view.ViewGroup;

import com.valtarix.fenrotra.entities.MagneticCard;
import com.valtarix.fenrotra.utilities.Utilities;

public class MagneticCardConfirmationScreen extends ContentScreen {

	@Override
	protected boolean needsStaticData() {
		return true;
	}
	
	@Override
	protected MagneticCardConfirmationScreen_SaveData getSaveData() {
		return new MagneticCardConfirmationScreen_SaveData();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setSecondaryTitleText(R.string.magnetic_card_confirmation_secondary_title);
		setSecondaryTitleIcon(R.drawable.magnetic_card_icon);
		
		ViewGroup mainContent = (ViewGroup)getLayoutInflater().inflate(R.layout.magnetic_card_confirmation_screen, null);
		super.replaceScrollViewWithContentWithBorder(mainContent);
		
		// The intent must carry extras holding a MagneticCard under this key;
		// MagneticCardsListScreen.startNextActivity puts it there.
		MagneticCard selectedCard = (MagneticCard)(getIntent().getExtras().get(MagneticCardsListScreen.SELECTED_MAGNETIC_CARD));
		super.setData(R.id.magnetic_card_confirmation_name, selectedCard.name);
		super.setData(R.id.magnetic_card_confirmation_id, selectedCard.idNumber);
		super.setData(R.id.magnetic_card_confirmation_date, selectedCard.orderDate);
		// Both the order date and the starting date fields show orderDate.
		super.setData(R.id.magnetic_card_confirmation_starting_date, selectedCard.orderDate);
		super.setData(R.id.magnetic_card_confirmation_expiration_date, selectedCard.expirationDate);
		super.setData(R.id.magnetic_card_confirmation_confirmation_number, selectedCard.confirmationCode);

		Utilities.rightAlignText(this, R.id.magnetic_card_confirmation_remarks);
	} 
	
	protected static class MagneticCardConfirmationScreen_SaveData extends ContentScreen_SaveData {
		
	}
}
