/*
 * Lists members' magnetic cards, with a checkbox per row and an order button underneath. Row
 * selection lives in _selected, keyed by row position. The button collects checked rows and sends
 * an ORDER_NEW_CARD request with their id numbers and id types. The first callback, with _doUpdate
 * set, starts a new connector with no operation set. The second callback copies its results into
 * _data, refreshes the list and shows a success dialog with the total fee. Rows already ordered
 * open the confirmation screen. Save data carries selection and count through restore.
 */
package com.valtarix.fenrotra;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtarix.fenrotra.connectivity.ConnectionListener;
import com.valtarix.fenrotra.connectivity.MagneticCardsServletConnector;
import com.valtarix.fenrotra.connectivity.MeuhedetServletConnector;
import com.valtarix.fenrotra.connectivity.ServletConnector;
import com.valtarix.fenrotra.entities.MagneticCard;
import com.valtarix.fenrotra.views.MessageDialog;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class MagneticCardsListScreen extends ButtonUnderneathListScreen implements ConnectionListener{

	/**
	 * Static, so shared by every instance. Set in onCreate from the first card's orderFee and used
	 * to total the fee after an order.
	 */
	public static int PAYMENT_PER_CARD;
	public static final String SELECTED_MAGNETIC_CARD = "SelectedMagneticCard";
	/**
	 * "N" hides the checkbox (see isCheckBoxVisible), "E" enables it, and "D" or any other value
	 * leaves it shown but disabled.
	 */
	public static final String CHECK_BOX_VISIBLE = "N";
	public static final String CHECK_BOX_ENABLED = "E";
	public static final String CHECK_BOX_DISABLED = "D";
	
	private Map<Integer, Boolean> _selected = new HashMap<Integer, Boolean>();;
	private int _numOfSelectedMembers;
	/**
	 * The row of the first member in the last order; the single-card confirmation shows that card.
	 */
	private int _orderedIndex;
	/**
	 * True from sending the order until its first callback, which then asks for a fresh list
	 * instead of reading results.
	 */
	private boolean _doUpdate = false;
	
	@Override
	protected MagneticCardsListScreen_SaveData getSaveData() {
		return new MagneticCardsListScreen_SaveData();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On restore, _selected and the fee-based setup are not rebuilt here; save data supplies
		// _selected.
		if (!_isRestore) {
			
			if (_data != null){
				
				button.setPadding(20, 20, 0, 20);
				// orderFee must parse as an integer, or parseInt throws. The first row's fee
				// applies to all cards.
				PAYMENT_PER_CARD = Integer.parseInt(((MagneticCard)_data[0]).orderFee); 
				String message = getResources().getString(R.string.magnetic_card_message_popup);
				// The popup text carries the placeholder "XXX", replaced with the fee string.
				message = message.replace("XXX", ((MagneticCard)_data[0]).orderFee);
				showDialogOnStart(message, -1);
				for (int i = 0; i < _data.length; i++) {
					_selected.put(i, false);
				}
			}
		}
	}

	private void showDialogOnStart(final String message, final int headerId, final int ... buttonsText) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				MessageDialog md = MessageDialog.createMessageDialog(MagneticCardsListScreen.this, message, headerId, buttonsText);
				md.getWindow().getAttributes().dimAmount = 0.65f;
				md.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				
			}
		});
	}

	@Override
	public void connectionFinished(final ServletConnector connector, boolean completed, final Object data) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// check the response status and show an error if needed
				if (!((MeuhedetServletConnector)connector).checkStatusAndShowError()){
					if(_doUpdate) {
						MagneticCardsServletConnector mcsc = new MagneticCardsServletConnector();
						mcsc.addListener(MagneticCardsListScreen.this);
						_doUpdate = false;
						mcsc.connect();
					} else {
						// Results are copied by index, so there must be no more of them than rows
						// in _data. Rows past results.length keep their old cards.
						Object[] results = (Object[])data;
						for (int i = 0; i < results.length; i++) {
							_data[i] = (MagneticCard)results[i];
						}
						_adapter.notifyDataSetChanged();
						// For example, 3 selected members at a fee of 25 give 75 in the message.
						int payment = _numOfSelectedMembers * PAYMENT_PER_CARD;
						String message = getString(R.string.magnetic_cards_order_successful_message_part_1) 
								+ Integer.toString(payment) +getString(R.string.magnetic_cards_order_successful_message_part_2);
						// With one card ordered, the dialog also offers to show its confirmation.
						// With several, it only offers to finish.
						if (_numOfSelectedMembers == 1){
							
								final MessageDialog md = MessageDialog.createMessageDialog(MagneticCardsListScreen.this, message, R.string.magnetic_cards_order_successful_header, R.string.magnetic_card_display_confirmation_button_text , R.string.magnetic_cards_finish_button_text);
								md.setButtonListener(0, new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// _orderedIndex is the first selected row, which for a single
									// order is the ordered card.
									startNextActivity((MagneticCard)_data[_orderedIndex]);
									md.closeDialog();
								}
								});
								md.setButtonListener(1, new View.OnClickListener() {
	
									@Override
									public void onClick(final View v) {
										md.closeDialog();
									}
								});
						}
						else
						{
							MessageDialog.createMessageDialog(MagneticCardsListScreen.this, message, R.string.magnetic_cards_order_successful_header, R.string.magnetic_cards_finish_button_text);
						}
					}
				}
			}
		});
	}
	
	private void startNextActivity(MagneticCard magneticCard) {
		Intent intent = new Intent(this, MagneticCardConfirmationScreen.class);
		Bundle bundle = new Bundle();
		
		bundle.putSerializable(SELECTED_MAGNETIC_CARD, magneticCard);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	protected int getSecondaryTitleText() {
		return R.string.magnetic_cards_list_screen_secondary_title_text;
	}

	@Override
	protected int getSecondaryTitleIcon() {
		return R.drawable.magnetic_card_icon;
	}

	@Override
	protected View getViewInSpecificScreen(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView =  _li.inflate(R.layout.magnetic_cards_list_row, null);
		}
		
		MagneticCard magneticCard = (MagneticCard)_data[position];
		setData(convertView, R.id.magnetic_cards_list_row_id, magneticCard.idNumber);
		setData(convertView, R.id.magnetic_cards_list_row_name, magneticCard.name );
		setData(convertView, R.id.magnetic_cards_list_row_relationship, magneticCard.relation );
		setData(convertView, R.id.magnetic_cards_list_row_card_type, magneticCard.cardType);
		setData(convertView, R.id.magnetic_cards_list_row_status, magneticCard.status);
		
		CheckBox cb = (CheckBox)convertView.findViewById(R.id.magnetic_cards_list_row_check_box);
		
		// Rows are recycled, so the listener is replaced before setChecked at 529. Otherwise the
		// old listener would write this row's state into another position's slot.
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				_selected.put(position, isChecked);
			}
		});
		
		cb.setChecked(_selected.get(position));
		ImageView confirmationIcon = (ImageView)convertView.findViewById(R.id.magnetic_cards_list_row_arrow_icon);
		TextView confirmationPrompt = (TextView)convertView.findViewById(R.id.magnetic_cards_list_row_confirmation_prompt);
		
		if (canOrderMagneticCard(magneticCard)) {
			cb.setEnabled(true);
		}
		else
		{
			cb.setEnabled(false);
			// Unchecking goes through the new listener, so a disabled row is also recorded as
			// false in _selected.
			cb.setChecked(false);
		}
		
		cb.setVisibility(isCheckBoxVisible(magneticCard) ? View.VISIBLE : View.INVISIBLE);
		
		if (magneticCardAlreadyOrdered(magneticCard)) {
			confirmationIcon.setVisibility(View.VISIBLE);
			confirmationPrompt.setVisibility(View.VISIBLE);
			// Ordered rows remain clickable through onItemClickInSpecificScreen; non-ordered rows
			// become clickable and focusable themselves.
			convertView.setClickable(false);
			convertView.setFocusable(false);
		}
		else
		{
			confirmationIcon.setVisibility(View.GONE);
			confirmationPrompt.setVisibility(View.GONE);
			convertView.setClickable(true);
			convertView.setFocusable(true);
		}
		
		return convertView;
	}

	private boolean magneticCardAlreadyOrdered(MagneticCard magneticCard) {
		// A null confirmation code or "0" means the card is not ordered yet.
		return magneticCard.confirmationCode != null && !magneticCard.confirmationCode.equals("0"); 
	}
	
	private boolean canOrderMagneticCard(MagneticCard magneticCard){
		return CHECK_BOX_ENABLED.equals(magneticCard.checkBox);
	}
	
	private boolean isCheckBoxVisible(MagneticCard magneticCard) {
		return !CHECK_BOX_VISIBLE.equals(magneticCard.checkBox);
	}

	private void setData(View row, int textViewId, String data) {
		TextView tv = (TextView)row.findViewById(textViewId);
		tv.setText(data);
	}

	@Override
	protected void onItemClickInSpecificScreen(AdapterView<?> parent, View row, int position, long id) {
		MagneticCard magneticCard = (MagneticCard)_data[position];
		if (magneticCardAlreadyOrdered(magneticCard)){
			startNextActivity(magneticCard);
		}
	}

	@Override
	protected void onClickInSpecificScreen(View v) {
		List<Integer> selectedIndices = new LinkedList<Integer>();
		
		int numOfRows = _data.length;
		for (int i = 0; i < numOfRows; i++) {
			if (_selected != null && _selected.get(i))
			{
				selectedIndices.add(i);
			}
		}
		
		if (selectedIndices.isEmpty()){
			MessageDialog.createMessageDialog(this, getString(R.string.no_cards_selected_message), -1);
		}
		else
		{
			MagneticCardsServletConnector mcsc = new MagneticCardsServletConnector();
			mcsc.inpOperation = MagneticCardsServletConnector.ORDER_NEW_CARD;
			_numOfSelectedMembers = selectedIndices.size();
			// The index of the first selected row is kept for the single-card confirmation dialog.
			_orderedIndex = selectedIndices.get(0);
			mcsc.inpMemberIdNumber = new String[_numOfSelectedMembers];
			mcsc.inpMemberIdType = new String[_numOfSelectedMembers];
			for (int i = 0; i < _numOfSelectedMembers; i++) {
				int indexOfMember = selectedIndices.get(i);
				MagneticCard mc =(MagneticCard)_data[indexOfMember];
				mcsc.inpMemberIdType[i] = mc.idType;
				mcsc.inpMemberIdNumber[i] = mc.idNumber;
			}
			mcsc.addListener(this);
			// Set before connect so that the callback for this order triggers the refetch rather
			// than the success dialog.
			_doUpdate = true;
			mcsc.connect();
		}
		
	}

	@Override
	protected int getButtonText() {
		return R.string.order;
	}
	
	@Override
	protected String getNoResultsFoundMessage() {
		return getString(R.string.no_results_found);
	}
	
	protected static class MagneticCardsListScreen_SaveData extends ButtonUnderneathListScreen_SaveData {
		private Map<Integer, Boolean> _selected = new HashMap<Integer, Boolean>();
		private int _numOfSelectedMembers;

		@Override
		public void preSave(Screen activity) {
			super.preSave(activity);
			_numOfSelectedMembers = ((MagneticCardsListScreen)activity)._numOfSelectedMembers;
			_selected = ((MagneticCardsListScreen)activity)._selected;
		}

		@Override
		public void postRestore(Screen activity) {
			super.postRestore(activity);
			((MagneticCardsListScreen)activity)._numOfSelectedMembers = _numOfSelectedMembers;
			((MagneticCardsListScreen)activity)._selected = _selected;
		}
	}
}
