/*
 * Lets a member edit address, phones and email, then passes the edited MemberDetails on to
 * ContinuedUpdateMemberDetailsScreen. onCreate fills the fields from the MemberDetails in the
 * launching intent, or from the save data on restore, and wires touch listeners: touching the city
 * field fetches the full city list, and touching the street field either fetches or reuses the
 * streets of the chosen city. Both server replies come back through connectionFinished, which
 * builds the combo box dialogs. The city dialog's dismiss listener updates the stored city code
 * and clears street, house number and postal code. The flag and "previously selected" fields
 * shared by these listeners decide whether streets are fetched again and whether the street dialog
 * pops up.
 */
package com.valtarix.fenrotra;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.valtarix.fenrotra.connectivity.ConnectionListener;
import com.valtarix.fenrotra.connectivity.MemberDetailsServletConnector;
import com.valtarix.fenrotra.connectivity.MeuhedetServletConnector;
import com.valtarix.fenrotra.connectivity.ServletConnector;
import com.valtarix.fenrotra.connectivity.StaticDataServletConnector;
import com.valtarix.fenrotra.connectivity.StreetsListServletConnector;
import com.valtarix.fenrotra.entities.City;
import com.valtarix.fenrotra.entities.MemberDetails;
import com.valtarix.fenrotra.entities.Street;
import com.valtarix.fenrotra.interfaces.TextFieldElementChangedListener;
import com.valtarix.fenrotra.views.ButtonElement;
import com.valtarix.fenrotra.views.ComboBoxDialog;
import com.valtarix.fenrotra.views.EmailFieldElement;
import com.valtarix.fenrotra.views.MessageDialog;
import com.valtarix.fenrotra.views.NumericFieldElement;
import com.valtarix.fenrotra.views.PhoneFieldElement;
import com.valtarix.fenrotra.views.TextFieldElement;

import java.util.ArrayList;
import java.util.List;

public class UpdateMemberDetailsScreen extends ContentScreen implements ConnectionListener {

	/**
	 * Intent extra read in onActivityResult for the error text of a cancelled result.
	 */
	public static final String ERROR_MESSAGE_EXTRA = "errorMessage";

	/**
	 * Message shown once by onResume and then cleared; it is also set to null before the next
	 * screen is started, so only text set later is displayed.
	 */
	public static String errorMessage = null;

	/**
	 * Request code that links the screen started from the continue button to its result in
	 * onActivityResult.
	 */
	private static final int START_FOR_RESULT_ID_UPDATE_MEMBER_DETAILS = R.id.start_for_result_id_update_member_details;

	public static final String MEMBER_DETAILS = "MemberDetails";

	/**
	 * Member being edited; its fields are overwritten from the form on continue, and it is kept
	 * across recreation by the save data.
	 */
	private MemberDetails _md;

	private TextFieldElement _streetTFE;
	private TextFieldElement _cityTFE;
	private TextFieldElement houseNumberTFE;
	private NumericFieldElement postalCodeNFE;
	private PhoneFieldElement homePhoneNFE;
	private PhoneFieldElement additionalPhoneNFE;
	private PhoneFieldElement smsPhoneNFE;

	private ComboBoxDialog cbd;

	/**
	 * Index into _fullCities of the chosen city. It starts as the member's city code parsed as an
	 * int, so the code is used directly as an array position, e.g. code "3" picks _fullCities[3].
	 */
	private int _selectedCityIndex;
	private ComboBoxDialog streetCBD;
	/**
	 * City text for which _streets was last loaded; null until the first streets reply, so the
	 * first street touch always fetches.
	 */
	private String _previouslySelectedCity = null;
	private String _previouslySelectedStreet = null;
	private City[] _fullCities = new City[0];
	private List<String> _streets = new ArrayList<String>();
	/**
	 * Set by any touch on the street field and cleared after a later city pick, so a streets reply
	 * opens the street dialog only when the user asked for streets.
	 */
	private boolean _flagStreetTFE = false;
	/**
	 * False until the first value is picked in the city dialog; it selects which branch of the
	 * dismiss listener runs.
	 */
	private boolean _flagFirstTime = false;
	/**
	 * While true, street fetches use the member's original city rather than an entry of
	 * _fullCities.
	 */
	private boolean _cityUnchanged = true;

	@Override
	protected UpdateMemberDetailsScreen_SaveData getSaveData() {
		return new UpdateMemberDetailsScreen_SaveData();
	}

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		super.setSecondaryTitleText(R.string.update_member_details_screen_secondary_title_text);
		super.setSecondaryTitleIcon(R.drawable.update_member_details_icon);
		super.setLoggedInUserDetails();

		RelativeLayout mainContent = (RelativeLayout) getLayoutInflater().inflate(R.layout.update_member_details_screen, null);

		super.replaceScrollViewWithContentWithBorder(mainContent);

		_streetTFE = (TextFieldElement) findViewById(R.id.update_member_details_screen_street);
		_cityTFE = (TextFieldElement) findViewById(R.id.update_member_details_screen_city);
		houseNumberTFE = (TextFieldElement) findViewById(R.id.update_member_details_screen_house_number);
		postalCodeNFE = (NumericFieldElement) findViewById(R.id.update_member_details_screen_postal_code);
		homePhoneNFE = (PhoneFieldElement) findViewById(R.id.update_member_details_screen_phone);
		additionalPhoneNFE = (PhoneFieldElement) findViewById(R.id.update_member_details_screen_additional_phone);
		smsPhoneNFE = (PhoneFieldElement) findViewById(R.id.update_member_details_screen_sms_phone);
		EmailFieldElement emailTFE = (EmailFieldElement) findViewById(R.id.update_member_details_screen_email);

		ButtonElement continueButton = (ButtonElement) findViewById(R.id.update_member_details_screen_continue_button);
		if (!_isRestore) {
			// A fresh start reads the member from bundle "data", key "0"; on restore _md is the
			// one put back by UpdateMemberDetailsScreen_SaveData.postRestore.
			_md = (MemberDetails) getIntent().getExtras().getBundle("data").getSerializable("0");
		}

		_cityTFE.setEditTextText(_md.city.getCityName());
		_streetTFE.setEditTextText(_md.street);
		houseNumberTFE.setEditTextText(_md.house);

		postalCodeNFE.setEditTextText(_md.postalCode);

		displayPhoneNumber(homePhoneNFE, _md.phone);

		displayPhoneNumber(additionalPhoneNFE, _md.additionalPhone);

		displayPhoneNumber(smsPhoneNFE, _md.smsPhone);

		emailTFE.setEditTextText(_md.email);

		// With no city code there is nothing to index, so the street field is simply enabled;
		// otherwise the code becomes the starting list index.
		if (_md.city.getCode().length() == 0) {
			_streetTFE.setEditTextEnabled(this, true);
		} else {
			_selectedCityIndex = Integer.parseInt(_md.city.getCode());
		}

		// Baseline for the street text listener: a change away from this value clears house number
		// and postal code.
		_previouslySelectedStreet = _streetTFE.getEditTextText();

		_streetTFE.setEditTextOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				_flagStreetTFE = true;
				Log.e(this.getClass().getName(), "FlagStreetTFE=true");
				// Only ACTION_DOWN acts, so one tap triggers one fetch or dialog; the flag above
				// is still set on every event.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					_previouslySelectedStreet = _streetTFE.getEditTextText();

					// A city text different from the one whose streets were loaded means the list
					// is stale, so it is fetched again and the reply shows the dialog; otherwise
					// the cached _streets is shown at once.
					if (!_cityTFE.getEditTextText().equals(_previouslySelectedCity)) {
						// The loaded city list is used only after the user picked a city; before
						// that the member's own city is queried.
						if ((_fullCities.length != 0) && (_cityUnchanged == false)) {

							updateStreetsList(_fullCities[_selectedCityIndex]);
						} else {

							updateStreetsList(_md.city);
						}

					} else {

						String defaultHeaderText = getString(R.string.select_a_street);
						streetCBD = new ComboBoxDialog(UpdateMemberDetailsScreen.this, _streets, getString(R.string.street_header),
								_streetTFE, 1, defaultHeaderText, true);
						streetCBD.show();

					}

				}

				// Returning false leaves the event to the edit text's own handling.
				return false;
			}
		});

		_cityTFE.setEditTextOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					// Every tap on the city field requests the full city list again; the reply
					// opens the city dialog in connectionFinished.
					StaticDataServletConnector sdsc = new StaticDataServletConnector(StaticDataManager.RequestType.GET_FULL_CITIES
							.getRequest(), true);
					sdsc.addListener(UpdateMemberDetailsScreen.this);
					sdsc.connect();

				}

				return false;
			}

		});

		_streetTFE.setTextFieldElementChangedListener(new TextFieldElementChangedListener() {

			@Override
			public void textChanged(TextFieldElement elementChanged, String newText) {
				// House number and postal code belong to a street, so editing the street away from
				// its last recorded value clears both.
				if (!_previouslySelectedStreet.equals(_streetTFE.getEditTextText())) {
					houseNumberTFE.initComponent();
					postalCodeNFE.initComponent();

				}
			}
		});

		continueButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Phones are checked in the order home, additional, SMS; the first invalid one
				// shows its message and nothing is copied into _md.
				if (!homePhoneNFE.getIsValidatePhoneNumber()) {

					Screen
							.displayInvalidPhoneNumberMessage(UpdateMemberDetailsScreen.this, getResources().getString(
									R.string.home_phone_text));

				} else if (!additionalPhoneNFE.getIsValidatePhoneNumber()) {

					Screen.displayInvalidPhoneNumberMessage(UpdateMemberDetailsScreen.this, getResources().getString(
							R.string.additional_phone_text));
				} else if (!smsPhoneNFE.getIsValidatePhoneNumber()) {

					Screen.displayInvalidPhoneNumberMessage(UpdateMemberDetailsScreen.this, getResources().getString(
							R.string.sms_phone_text));
				} else {
					_md.email = emailTFE.getEditTextTextOrNull();
					_md.phone = homePhoneNFE.getEditTextTextOrNull();
					_md.house = houseNumberTFE.getEditTextTextOrNull();
					_md.postalCode = postalCodeNFE.getEditTextTextOrNull();
					_md.smsPhone = smsPhoneNFE.getEditTextTextOrNull();
					_md.street = _streetTFE.getEditTextTextOrNull();
					_md.additionalPhone = additionalPhoneNFE.getEditTextTextOrNull();

					// Cleared so an old message is not shown when this screen resumes.
					errorMessage = null;
					Intent intent = new Intent(UpdateMemberDetailsScreen.this, ContinuedUpdateMemberDetailsScreen.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable(MEMBER_DETAILS, _md);

					intent.putExtras(bundle);
					startActivityForResult(intent, START_FOR_RESULT_ID_UPDATE_MEMBER_DETAILS);
				}
			}
		});
	};

	@Override
	protected boolean needsStaticData() {
		return true;
	}

	protected void updateStreetsList(City city) {
		StreetsListServletConnector slsc = new StreetsListServletConnector();
		slsc.inpCity = city.getCode();
		slsc.addListener(this);
		slsc.connect();

	}

	private void displayPhoneNumber(PhoneFieldElement pfe, String phone) {
		// Characters beyond the last seven form the prefix, e.g. a 10-character number gives a
		// 3-character prefix; a null phone leaves the field untouched.
		int numOfDigitsInPhonePrefix = phone == null ? 0 : phone.length() - 7;
		if (numOfDigitsInPhonePrefix > 0) {
			pfe.setEditTextText(phone.substring(0, numOfDigitsInPhonePrefix)
					+ phone.substring(numOfDigitsInPhonePrefix));
		} else if (phone != null) {
			pfe.setEditTextText(phone);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		if (errorMessage != null) {
			MessageDialog.createMessageDialog(this, errorMessage, -1, new int[0]);
			errorMessage = null;
		}

	}

	@Override
	public void connectionFinished(final ServletConnector connector, boolean success, final Object data) {
		// Views and dialogs are changed here, so the work is posted to the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				// runs the logic only if no error was detected;
				// otherwise an error dialog is displayed
				if (!((MeuhedetServletConnector) connector).checkStatusAndShowError()) {

					if (connector instanceof StaticDataServletConnector) {

						// The reply's objects are copied into a City array that later backs
						// lookups by _selectedCityIndex.
						Object[] responseData = (Object[]) ((MeuhedetServletConnector) connector).getResponseData();

						_fullCities = new City[responseData.length];
						for (int i = 0; i < responseData.length; ++i) {
							_fullCities[i] = (City) responseData[i];
						}

						StaticDataManager sdm = StaticDataManager.getInstance();

						cbd = new ComboBoxDialog(UpdateMemberDetailsScreen.this, sdm.getDialogData(_fullCities),
								getString(R.string.town_header), _cityTFE, 0,
								getString(R.string.select_a_city), true);

						_cityTFE.setEditTextDialog(cbd);

						// Skipped when the member has no city name on record.
						if (_md.city.getCityName().length() > 0) {
							cbd.setTextToTextField();
						}

						cbd.setOnDismissListener(new ComboBoxDialog.ComboBoxOnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog, boolean valueSelected) {

								// Runs only after the first pick, and only if the city text
								// differs from the city whose streets were loaded. _flagStreetTFE
								// is cleared so the streets fetched here are cached without
								// opening the street dialog; the fetch happens even if the dialog
								// closed without a selection.
								if (!_cityTFE.getEditTextText().equals(_previouslySelectedCity) && _flagFirstTime) {

									_cityUnchanged = false;
									_flagStreetTFE = false;
									Log.e(this.getClass().getName(), "FlagStreetTFE=false");
									_selectedCityIndex = cbd.getCurrentlySelectedElementIndex();

									if (valueSelected) {
										_md.city.setCode(_fullCities[_selectedCityIndex].getCode());
										_streetTFE.setEditTextEnabled(UpdateMemberDetailsScreen.this, true);
										_streetTFE.initComponent();
										houseNumberTFE.initComponent();
										postalCodeNFE.initComponent();
									}

									updateStreetsList(_fullCities[_selectedCityIndex]);

								}

								// The first pick stores the new code and clears the dependent
								// fields. The streets are fetched later, when the street field is
								// touched.
								if (valueSelected && !_flagFirstTime) {
									_cityUnchanged = false;
									_selectedCityIndex = cbd.getCurrentlySelectedElementIndex();
									_md.city.setCode(_fullCities[_selectedCityIndex].getCode());
									_streetTFE.initComponent();
									houseNumberTFE.initComponent();
									postalCodeNFE.initComponent();
									
									_flagFirstTime = true;
								}

							}

						});

						cbd.show();

					} else if (connector instanceof StreetsListServletConnector) {
						String defaultHeaderText = getString(R.string.select_a_street);

						// A null reply becomes an empty list, so the dialog is built with no
						// streets.
						if (data == null) {
							_streets = new ArrayList<String>();

						} else {
							_streets = StaticDataManager.getInstance().getDialogData((Street[]) data);
						}

						streetCBD = new ComboBoxDialog(UpdateMemberDetailsScreen.this, _streets, 
								getString(R.string.street_header), _streetTFE, 1,
								defaultHeaderText, true);
						if (_flagStreetTFE) {
							streetCBD.show();
						}
						// Records the city these streets belong to; a null field text keeps the
						// earlier value.
						_previouslySelectedCity = _cityTFE.getEditTextText() == null ? _previouslySelectedCity : _cityTFE
								.getEditTextText();

					}

					else if (connector instanceof MemberDetailsServletConnector) {

						// A member details reply opens a new UpdateMemberDetailsScreen with the
						// member stored under MEMBER_DETAILS.
						Context ctx = getContext();
						Intent intent = new Intent(ctx, UpdateMemberDetailsScreen.class);

						Bundle bundle = new Bundle();
						bundle.putSerializable(MEMBER_DETAILS, (MemberDetails) data);
						intent.putExtras(bundle);
						ctx.startActivity(intent);
					}
				}
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The shared full-cities data is dropped only when the screen is really finishing, not on
		// recreation such as a rotation.
		if (isFinishing()) {
			((MevutachimStaticDataManager) StaticDataManager.getInstance()).destroyFullCitiesDS();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case START_FOR_RESULT_ID_UPDATE_MEMBER_DETAILS:
			// A cancelled result with data carries an error; the progress dialog is forcibly
			// closed before the message is shown.
			if (resultCode == Activity.RESULT_CANCELED && data != null) {
				String errorMessage = data.getStringExtra(ERROR_MESSAGE_EXTRA);
				FenrotraProgressDialog.closeDialogForce();
				MessageDialog.createMessageDialog(UpdateMemberDetailsScreen.this, errorMessage, -1, new int[0]);
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Carries _md across activity recreation: preSave takes the live reference, and postRestore
	 * puts it back.
	 */
	protected static class UpdateMemberDetailsScreen_SaveData extends ContentScreen_SaveData {

		private MemberDetails _md;

		@Override
		public void preSave(Screen activity) {
			super.preSave(activity);
			_md = ((UpdateMemberDetailsScreen) activity)._md;

		}

		@Override
		public void postRestore(Screen activity) {
			super.postRestore(activity);
			((UpdateMemberDetailsScreen) activity)._md = (_md);
		}

	}

}
