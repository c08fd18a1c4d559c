/*
 * Shows one row per mailing preference of the MemberDetails passed in the "MemberDetails" intent
 * extra, each with mail, email and SMS check boxes, and sends the member's address and contact
 * details together with the chosen codes to a servlet connector. onCreate copies each mailing's
 * mail, email and SMS codes into _checkBoxStatusesArr. The list adapter draws the boxes from that
 * array and its listeners write user changes back into it. onClick reads the same array to build
 * the request. On an OK response a dialog is shown, and dismissing it updates the cached user's
 * email and phone before returning to the main screen; otherwise the activity finishes with
 * RESULT_CANCELED and the error message.
 */
package com.valtarix.fenrotra;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.valtarix.fenrotra.connectivity.ConnectionListener;
import com.valtarix.fenrotra.connectivity.MemberDetailsServletConnector;
import com.valtarix.fenrotra.connectivity.MeuhedetServletConnector;
import com.valtarix.fenrotra.connectivity.ServletConnector;
import com.valtarix.fenrotra.entities.Mailing;
import com.valtarix.fenrotra.entities.MemberDetails;
import com.valtarix.fenrotra.utilities.Utilities;
import com.valtarix.fenrotra.views.ButtonElement;
import com.valtarix.fenrotra.views.CheckBoxElement;
import com.valtarix.fenrotra.views.MessageDialog;

import java.util.HashMap;
import java.util.Map;

public class ContinuedUpdateMemberDetailsScreen extends ContentScreen implements
		View.OnClickListener {

	/**
	 * One entry per mailing, at the same index as md.mailingsPreferences; it is the single source
	 * of the current codes for both drawing rows and building the request.
	 */
	private CheckBoxStatuses[] _checkBoxStatusesArr;

	/**
	 * Maps the MAIL_VALUE, EMAIL_VALUE and SMS_VALUE keys to the status code string for one
	 * mailing.
	 */
	class CheckBoxStatuses {
		@SuppressLint("UseSparseArrays")
		private final Map<Integer, String> _values = new HashMap<Integer, String>();
	}

	/**
	 * These are map keys only; the request string in onClick writes the codes in SMS, email, mail
	 * order, not in key order.
	 */
	private static final int MAIL_VALUE = 1;
	private static final int EMAIL_VALUE = 2;
	private static final int SMS_VALUE = 3;


	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		super.setSecondaryTitleText(R.string.continued_update_member_details_screen_secondary_title_text);
		super.setSecondaryTitleIcon(R.drawable.update_member_details_icon);
		super.setLoggedInUserDetails();

		super.replaceScrollViewWithContentWithBorder(R.layout.continued_update_member_details_screen);

		// The launching intent must carry a serializable "MemberDetails" extra.
		final MemberDetails md =(MemberDetails) this.getIntent().getExtras().getSerializable("MemberDetails");


		ListView lv = (ListView)this.findViewById(R.id.list_view);
		final LayoutInflater li = this.getLayoutInflater();

		// Fixed for the life of the screen; getCount returns it, so the list and the array always
		// have the same length.
		final int numOfMailings = md.mailingsPreferences.size();

		_checkBoxStatusesArr = new CheckBoxStatuses[numOfMailings];

		// Seeding from the loaded codes means codes the user cannot change (5, 6, 9 and others)
		// are sent back exactly as loaded.
		for (int i=0;i<numOfMailings;i++) {
			_checkBoxStatusesArr[i] = new CheckBoxStatuses();
			Mailing mm = md.mailingsPreferences.get(i);

			_checkBoxStatusesArr[i]._values.put(MAIL_VALUE, mm.mail);
			_checkBoxStatusesArr[i]._values.put(EMAIL_VALUE, mm.email);
			_checkBoxStatusesArr[i]._values.put(SMS_VALUE, mm.sms);
		}

		lv.setAdapter(new BaseAdapter()
		{


			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {

				// A new row is inflated on every call and convertView is ignored, so the row's
				// check state always comes from _checkBoxStatusesArr, never from a recycled view.
				View v = li.inflate(R.layout.continued_update_member_details_screen_list_regular_item, null);

				MailingListViewHolder mlvh = createViewHolder(v);

				Mailing mailingDetails = md.mailingsPreferences.get(position);

				String descriptionCaption = Utilities.concatHebrewOrderChar(mailingDetails.preferenceSubject);

				if (mailingDetails.isActive.equals("N")) {
					descriptionCaption += "*";
				}

				mlvh._descriptionTV.setText(descriptionCaption);


				// States are set before any listener is attached, so these setChecked calls cannot
				// write back into the array through this freshly inflated row.
				setCheckBoxState(mlvh._mailCBE,_checkBoxStatusesArr[position]._values.get(MAIL_VALUE));
				setCheckBoxState(mlvh._emailCBE,_checkBoxStatusesArr[position]._values.get(EMAIL_VALUE));
				setCheckBoxState(mlvh._smsCBE,_checkBoxStatusesArr[position]._values.get(SMS_VALUE));

				// Editability is decided from the mailing's original code, not from the current
				// array value.
				setCheckBoxListener(mailingDetails.mail, mlvh._mailCBE, position, MAIL_VALUE);
				setCheckBoxListener(mailingDetails.email, mlvh._emailCBE, position, EMAIL_VALUE);
				setCheckBoxListener(mailingDetails.sms, mlvh._smsCBE, position, SMS_VALUE);

				Utilities.rightAlignText(mlvh._descriptionTV);

				v.setClickable(true);
				v.setFocusable(true);
				return v;
			}

			// Only boxes whose original code is "0" or "1" get a listener, and each toggle stores
			// "1" or "0". For example, mail loaded as "0" and then checked becomes "1" under
			// MAIL_VALUE. Any other code stays untouched.
			private void setCheckBoxListener(
					String initialMailingStatusCode, CheckBoxElement cbe, final int position, final int valueToChangeIndex) {

				if(initialMailingStatusCode.equals("0") ||	initialMailingStatusCode.equals("1")){
					cbe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
						@Override
						public void onCheckedChanged(CompoundButton element,
													 boolean isChecked) {
							if (isChecked) {
								_checkBoxStatusesArr[position]._values.put(valueToChangeIndex, "1");
							}
							else {
								_checkBoxStatusesArr[position]._values.put(valueToChangeIndex, "0");
							}
						}});
				}

			}

			private MailingListViewHolder createViewHolder(View v) {
				MailingListViewHolder mlvh = new MailingListViewHolder();
				mlvh._descriptionTV = (TextView)(v.findViewById(R.id.continued_update_member_details_screen_regular_item_description));
				mlvh._emailCBE = (CheckBoxElement)(v.findViewById(R.id.continued_update_member_details_screen_regular_item_email_check_box));
				mlvh._mailCBE = (CheckBoxElement)(v.findViewById(R.id.continued_update_member_details_screen_regular_item_mail_check_box));
				mlvh._smsCBE = (CheckBoxElement)(v.findViewById(R.id.continued_update_member_details_screen_regular_item_sms_check_box));
				return mlvh;
			}

			// 0 gives enabled and unchecked, 1 enabled and checked, 5 disabled and checked, 6 and
			// 9 disabled and unchecked.
			private void setCheckBoxState(CheckBoxElement cbe, String stateCode){
				switch(stateCode){
					case "0":
						cbe.setEnabled(true);
						cbe.setChecked(false);
						break;
					case "1":
						cbe.setEnabled(true);
						cbe.setChecked(true);
						break;
					case "5":
						cbe.setEnabled(false);
						cbe.setChecked(true);
						break;
					case "6":
						cbe.setEnabled(false);
						cbe.setChecked(false);
						break;
					case "9":
						cbe.setEnabled(false);
						cbe.setChecked(false);
						break;
					// An unknown code is logged and drawn like "9"; the stored code itself is left
					// as is.
					default:
						Log.d(this.getClass().getName(),"setCheckBoxState() : Unidentified status code. Make sure there's an if statement to deal with this status code here");
						setCheckBoxState(cbe,"9");
						break;
				}
			}

			@Override
			public int getCount() {
				return numOfMailings;
			}

			@Override
			public Object getItem(int position) {
				// Rows are addressed by position directly, so no item object or id is supplied.
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

		});

		Utilities.rightAlignText(this,R.id.continued_update_member_details_screen_not_active_message);
		Utilities.rightAlignText(this, R.id.continued_update_member_details_screen_instructions);

		ButtonElement sendButton = (ButtonElement) findViewById(R.id.continued_update_member_details_screen_send_button);
		sendButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		MemberDetailsServletConnector mdsc = new MemberDetailsServletConnector();
		mdsc.inpRequestType = "2";

		// Reads the member details from the launching intent again, instead of keeping the
		// reference from onCreate.
		final MemberDetails md =(MemberDetails) this.getIntent().getExtras().getSerializable("MemberDetails");

		mdsc.inpStreet = md.street;
		mdsc.inpHouse = md.house;
		mdsc.inpCity = md.city.getCityName();
		mdsc.inpCityCode = md.city.getCode();
		mdsc.inpPostalCode = md.postalCode;
		mdsc.inpPhone = md.phone;
		mdsc.inpAdditionalPhone = md.additionalPhone;
		mdsc.inpSmsPhone = md.smsPhone;
		mdsc.inpEmail = md.email;

		int numOfMailings = md.mailingsPreferences.size();
		StringBuilder selectedStatuses = new StringBuilder();
		StringBuilder types = new StringBuilder();

		// Each mailing contributes seven "9" characters, then its SMS, email and mail codes. For
		// example, two mailings with sms 1, email 0, mail 5 and sms 0, email 0, mail 1 give
		// "9999999105<Connection>9999999001".
		for(int i=0;i<numOfMailings;i++){

			for (int j=0;j<7;j++){
				selectedStatuses.append("9");
			}

			selectedStatuses.append(_checkBoxStatusesArr[i]._values.get(SMS_VALUE));
			selectedStatuses.append(_checkBoxStatusesArr[i]._values.get(EMAIL_VALUE));
			selectedStatuses.append(_checkBoxStatusesArr[i]._values.get(MAIL_VALUE));

			types.append(md.mailingsPreferences.get(i).messageType);

			// Separators go only between entries, so neither string ends with one.
			if(i<numOfMailings-1){
				selectedStatuses.append("<Connection>");
				types.append("<Type>");
			}
		}

		mdsc.inpMessage = selectedStatuses.toString();
		mdsc.inpTypes = types.toString();

		// The listener is registered before connect() so the completion callback is received.
		mdsc.addListener(new ConnectionListener()
		{
			@Override
			public void connectionFinished(
					ServletConnector connector, boolean success, Object returnValue) {


				MeuhedetServletConnector sc = (MeuhedetServletConnector) connector;

				// The success flag passed in is not used; the outcome is decided by
				// isResponseOK().
				if (sc.isResponseOK())
				{

					// Even on an OK response, a server error message is shown if there is one;
					// otherwise the success string is shown.
					MessageDialog.createMessageDialog(
							ContinuedUpdateMemberDetailsScreen.this,
							new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {

									//Update user info
									StaticDataManager sdm = StaticDataManager.getInstance();
									// The cached user info is changed only after the dialog is
									// dismissed, using the values that were sent.
									sdm._userInfo.email = md.email;
									sdm._userInfo.phone = md.phone;
									returnToMainScreenActivity(true);
								}
							},
							sc.hasErrorMessage() ?
									sc
											.getErrorMessage()
									:
									getString(R.string.continued_update_member_details_screen_success),
							-1);
				}
				else
				{
					// On failure the caller receives RESULT_CANCELED with the connector's message
					// under "errorMessage".
					Intent returnIntent = new Intent();
					returnIntent.putExtra("errorMessage",((MeuhedetServletConnector)connector).getErrorMessage());
					setResult(RESULT_CANCELED, returnIntent);
					finish();

				}
			}
		});

		mdsc.connect();
	}

	@Override
	protected boolean needsStaticData() {
		return true;
	}

	/**
	 * A fresh holder is built by createViewHolder for each row that getView inflates.
	 */
	class MailingListViewHolder extends ViewHolder{
		private CheckBoxElement _mailCBE;
		private CheckBoxElement _emailCBE;
		private CheckBoxElement _smsCBE;
		private TextView _descriptionTV;
	}

	@Override
	public void onBackPressed() {
		// Back returns RESULT_OK with no extras, which the caller can tell apart from the
		// RESULT_CANCELED failure path.
		Intent returnIntent = new Intent();
		setResult(RESULT_OK, returnIntent);
		finish();
		ActivityChange.returnFromActivityAnimation(this);
	}

	@Override
	protected ContinuedUpdateMemberDetailsScreen_SaveData getSaveData() {
		// Nothing beyond the base ContentScreen data is saved.
		return new ContinuedUpdateMemberDetailsScreen_SaveData();
	}

	protected static class ContinuedUpdateMemberDetailsScreen_SaveData
			extends ContentScreen.ContentScreen_SaveData {
	}

}
