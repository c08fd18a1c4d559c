/*
 * Lets the user change the password. The form collects the user name, current password, the new
 * password twice and the magnetic card number. It sends them through a
 * ChangePasswordServletConnector, and this screen receives the result as its ConnectionListener.
 * The show-passwords check box toggles all three password fields together and persists its state
 * through PreferencesAccessor. After a successful reply, dismissing the success dialog stores the
 * new password in StaticDataManager and returns to the main screen.
 */
package com.valtarix.fenrotra;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;

import com.valtarix.fenrotra.connectivity.ChangePasswordServletConnector;
import com.valtarix.fenrotra.connectivity.ConnectionListener;
import com.valtarix.fenrotra.connectivity.MeuhedetServletConnector;
import com.valtarix.fenrotra.connectivity.ServletConnector;
import com.valtarix.fenrotra.storage.PreferencesAccessor;
import com.valtarix.fenrotra.views.ButtonElement;
import com.valtarix.fenrotra.views.CheckBoxElement;
import com.valtarix.fenrotra.views.MessageDialog;
import com.valtarix.fenrotra.views.TextFieldElement;

public class ChangePasswordScreen extends ContentScreen implements
		ConnectionListener {
	
	protected static class ChangePasswordScreen_SaveData extends ContentScreen_SaveData {}
	
	@Override
	protected ChangePasswordScreen_SaveData getSaveData()
	{
		return new ChangePasswordScreen_SaveData();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		LayoutInflater li = getLayoutInflater();
		ViewGroup searchContentView;

		searchContentView = (ViewGroup) li.inflate(
				R.layout.change_password_screen, null, false);

		super.replaceScrollViewWithContentWithBorder(searchContentView);

		super.setSecondaryTitleText(R.string.change_password_secondary_title);
		super.setSecondaryTitleIcon(R.drawable.change_password_icon);

		// Get calling intent's parameters
		Bundle b = getIntent().getExtras();

		// An optional "password timeup message" extra is shown in a dialog as soon as the screen
		// opens; a missing bundle or extra shows nothing.
		if (b != null) {
			String errorMessageText;

			errorMessageText = b.getString("password timeup message");

			if (errorMessageText != null) {
				MessageDialog.createMessageDialog(this,
						errorMessageText, -1, new int[0]);
			}
		}

		TextFieldElement currentPasswordField;
		TextFieldElement newPasswordField;
		TextFieldElement newPasswordVerifyField;

		currentPasswordField = (TextFieldElement) super
				.findViewById(R.id.change_password_screen_current_password);

		newPasswordField = (TextFieldElement) super
				.findViewById(R.id.change_password_screen_new_password);

		newPasswordVerifyField = (TextFieldElement) super
				.findViewById(R.id.change_password_screen_new_password_verify);

		CheckBoxElement showHidePasswords;
		boolean showPasswords;
		
		showHidePasswords = (CheckBoxElement)super.findViewById(R.id.change_password_screen_show_passwords_check_box);
		// The listener is registered before setChecked, so restoring a stored true value also
		// fires it; that applies the state to the fields and writes the same value back.
		showHidePasswords.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				currentPasswordField.setPasswordState(isChecked);
				newPasswordField.setPasswordState(isChecked);
				newPasswordVerifyField.setPasswordState(isChecked);
				
				PreferencesAccessor.getInstance().setShowPassword(isChecked);
			}
		});
		
		showPasswords = PreferencesAccessor.getInstance().getShowPassword();
		
		showHidePasswords.setChecked(showPasswords);
		
		// The state is also applied directly because setChecked fires the listener only when the
		// checked state actually changes. A stored value equal to the box's initial state would
		// otherwise leave the fields unset.
		currentPasswordField.setPasswordState(showPasswords);
		newPasswordField.setPasswordState(showPasswords);
		newPasswordVerifyField.setPasswordState(showPasswords);

		ButtonElement sendButton;

		sendButton = (ButtonElement) super
				.findViewById(R.id.change_password_screen_send_button);

		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ChangePasswordServletConnector cpsc;

				cpsc = new ChangePasswordServletConnector();

				InputMethodManager imm;
				// Hides the soft keyboard using the window token of the currently focused view
				// before the fields are validated.
				imm = (InputMethodManager) Screen.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(ChangePasswordScreen.this.getCurrentFocus().getWindowToken(), 0);
				
				// Each field is read in order, and a null result ends the click. Only the first
				// missing value among user name, current password, new password, repeated password
				// and card number is reported, and nothing is sent.
				cpsc.inpUsername = getFieldValue(
						(TextFieldElement) findViewById(R.id.change_password_screen_user_name),
						R.string.must_enter_user_name);

				if (cpsc.inpUsername == null) {
					return;
				}

				cpsc.inpPassword = getFieldValue(
						(TextFieldElement) findViewById(R.id.change_password_screen_current_password),
						R.string.change_password_must_give_current_password);

				if (cpsc.inpPassword == null) {
					return;
				}

				cpsc.inpNewPassword = getFieldValue(
						(TextFieldElement) findViewById(R.id.change_password_screen_new_password),
						R.string.change_password_must_give_new_password);

				if (cpsc.inpNewPassword == null) {
					return;
				}

				String repeatPassword;
				repeatPassword = getFieldValue(
						(TextFieldElement) findViewById(R.id.change_password_screen_new_password_verify),
						R.string.change_password_must_give_same_new_password);

				if (repeatPassword == null) {
					return;
				}

				cpsc.inpCardNumber = getFieldValue(
						(TextFieldElement) findViewById(R.id.change_password_screen_magnetic_card),
						R.string.change_password_must_give_magnetic_card);

				if (cpsc.inpCardNumber == null) {
					return;
				}

				// The match check runs only after all five values are present; for example, new
				// "abc" and repeat "abd" shows the mismatch dialog and no connection starts.
				if (!cpsc.inpNewPassword.equals(repeatPassword)) {
					MessageDialog.createMessageDialog(ChangePasswordScreen.this, 
							getResources().getString(R.string.change_password_passwords_do_not_match),
							-1, new int[0]);
				}

				else {
					// The listener is added before connect, so connectionFinished is reached for
					// this request.
					cpsc.addListener(ChangePasswordScreen.this);
					cpsc.connect();
				}
			}
		});
	}

	/**
	 * The cast requires the reporting connector to be a MeuhedetServletConnector. When
	 * checkStatusAndShowError returns true the method stops; otherwise it shows the success
	 * dialog.
	 */
	@Override
	public void connectionFinished(ServletConnector sc, boolean success,
			Object data) {
		MeuhedetServletConnector msc;

		msc = (MeuhedetServletConnector) sc;

		if (msc.checkStatusAndShowError()) {
			return;
		}

		MessageDialog
				.createMessageDialog(
						this, 
						new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								StaticDataManager sdm = StaticDataManager
										.getInstance();

								TextFieldElement newPasswordField = (TextFieldElement) ChangePasswordScreen.this
										.findViewById(R.id.change_password_screen_new_password);

								// The stored password is read from the new-password field when the
								// dialog is dismissed, not taken from the value that was sent.
								sdm._password = newPasswordField.getEditTextText();

								// Calls the inherited returnToMainScreenActivity with true,
								// leaving this screen once the success dialog closes.
								ChangePasswordScreen.super.returnToMainScreenActivity(true);
							}
						}, 
						getResources().getString(R.string.change_password_success),
						-1, new int[0]);
	}

	@Override
	protected boolean needsStaticData() {
		return true;
	}
}
