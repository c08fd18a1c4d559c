/*
 * Third step of the online request wizard, where the user chooses to be contacted by email, SMS or
 * both. The fields start with the stored user info. A checkbox starts checked only when its field
 * has text and the shared request already asks for that channel, and each field's colour and
 * enabled state then follow its checkbox. Forward checks only the channels that are ticked, writes
 * the choices into the shared request and pushes RequestSummaryFragment onto the back stack.
 * Previous only goes back.
 */
package com.valtarix.fenrotra.fragments;

import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.valtarix.fenrotra.OnlineRequestWizardScreen;
import com.valtarix.fenrotra.R;
import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.entities.FullOnlineRequest;
import com.valtarix.fenrotra.utilities.ValidationsUtils;
import com.valtarix.fenrotra.views.ButtonElement;
import com.valtarix.fenrotra.views.MessageDialog;

public class ContactModeFragment extends BaseFragment {
	
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.contact_mode_request_screen, container, false);
        final FullOnlineRequest data = ((OnlineRequestWizardScreen) getActivity()).getData();
        TextView textWizard = (TextView) view.findViewById(R.id.third_wizard);
        textWizard.setText(getString(R.string.online_request_wizard_step_three));
        ButtonElement returnButton = (ButtonElement) view.findViewById(R.id.previous_button);
        ButtonElement forwardButton = (ButtonElement) view.findViewById(R.id.forward_button);
        final EditText emailEditText = (EditText) view.findViewById(R.id.email_edit_text);
        emailEditText.setText(StaticDataManager.getInstance()._userInfo.email);
        
        // Moves the cursor after the prefilled address so that typing adds to the end of it.
        if (emailEditText.getText() != null)
        {
        	emailEditText.setSelection(emailEditText.getText().length());	
        }

        emailEditText.requestFocus();

        final EditText smsEditText = (EditText) view.findViewById(R.id.sms_edit_text);
        String phone = StaticDataManager.getInstance()._userInfo.phoneSMS;
        smsEditText.setText(phone);

        final CheckBox cbEmail = (CheckBox) view.findViewById(R.id.check_box_email);
        final CheckBox cbSMS = (CheckBox) view.findViewById(R.id.check_box_sms);

        // Example: a stored phone of "" leaves SMS unchecked even when data.sendSms is true; both
        // conditions must hold for the box to start checked.
        cbEmail.setChecked(emailEditText.getText() != null && emailEditText.getText().length() > 0 && data.sendEmail);
        cbSMS.setChecked(smsEditText.getText() != null && smsEditText.getText().length() > 0 && data.sendSms);

        // At start only the colour is set, blue when checked and gray when not; the enabled state
        // changes only once a checkbox listener runs.
        emailEditText.setTextColor(cbEmail.isChecked() ? getResources().getColor(R.color.text_blue_color) : getResources().getColor(R.color.edit_text_hint_default_gray_color));
        smsEditText.setTextColor(cbSMS.isChecked() ? getResources().getColor(R.color.text_blue_color) : getResources().getColor(R.color.edit_text_hint_default_gray_color));

        cbEmail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener runs after the click has toggled the box, so isChecked() gives the
                // new state.
                if (cbEmail.isChecked()) {

                    emailEditText.setTextColor(getResources().getColor(R.color.text_blue_color));
                    emailEditText.setEnabled(true);
                    emailEditText.setSelection(emailEditText.getText().length());
                    emailEditText.requestFocus();
                } else {
                    emailEditText.setTextColor(getResources().getColor(R.color.edit_text_hint_default_gray_color));
                    // Disabling the field keeps its text, so ticking the box again brings the
                    // earlier value back.
                    emailEditText.setEnabled(false);
                }
            }
        });

        cbSMS.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cbSMS.isChecked()) {

                    smsEditText.setTextColor(getResources().getColor(R.color.text_blue_color));
                    smsEditText.setEnabled(true);
                    smsEditText.setSelection(smsEditText.getText().length());
                    smsEditText.requestFocus();
                } else {
                    smsEditText.setTextColor(getResources().getColor(R.color.edit_text_hint_default_gray_color));
                    smsEditText.setEnabled(false);
                }
            }
        });

        returnButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Goes back through the activity's back handling, which pops to the previous
                // wizard step.
                getActivity().onBackPressed();
            }
        });

        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String emailText = emailEditText.getText().toString();
                // Dashes are removed before validation and storage, so "050-1234567" is checked
                // and saved as "0501234567".
                String phoneText = smsEditText.getText().toString().replace("-", "");

                // A channel counts as valid when it is unchecked, or when it is checked and its
                // text passes validation; unchecked fields are never validated.
                boolean isEmailInputValidate = (cbEmail.isChecked() && !ValidationsUtils.validateEmail(emailText)) ? false : true;

                boolean isSMSInputValidate = (cbSMS.isChecked() && !ValidationsUtils.validatePhone(phoneText)) ? false : true;

                // If no channel is ticked, a message dialog is shown and the wizard stays on this
                // step.
                if (!cbEmail.isChecked() && !cbSMS.isChecked()) {

                    MessageDialog.createMessageDialog(getActivity(), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    }, getString(R.string.error_not_choose_contact_mode), -1, new int[0]);
                } else if (!isEmailInputValidate || !isSMSInputValidate) {

                    // Only one field gets an error at a time, and email is checked before SMS; an
                    // invalid phone is reported only after the email is valid.
                    if (!isEmailInputValidate)
                    {
                        emailEditText.requestFocus();
                        emailEditText.setError(getString(R.string.not_validate_email_text));
                    }
                    else
                    {
                        smsEditText.requestFocus();
                        smsEditText.setError(getString(R.string.not_validate_phone_text));
                    }
                } else {

                    final RequestSummaryFragment fragment = new RequestSummaryFragment();

                    // Text is stored only for the ticked channels, so an unticked channel keeps
                    // whatever email or phone the request already held.
                    if (data != null) {

                        data.sendEmail = cbEmail.isChecked();
                        data.sendSms = cbSMS.isChecked();

                        if (data.sendEmail)
                            data.email = emailText;

                        if (data.sendSms)
                            data.phone = phoneText;
                    }
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    // The entering fragment slides in from the left, and on pop the leaving one
                    // slides out to the right; 0 means no animation for the other two slots.
                    transaction.setCustomAnimations(R.animator.slide_in_left_fragment, 0, 0, R.animator.slide_out_right_fragment);
                    transaction.replace(R.id.place_holder_fragment_replace_layout, fragment);
                    // Added to the back stack so that back, or the next step's previous button,
                    // returns to this step with its fields rebuilt from data.
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        });
        return view;
    }
}
