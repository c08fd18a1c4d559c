/*
 * Runs the first step of an SMS login, where the user picks an ID type and enters an ID number,
 * which is sent through SmsLoginServletConnector. If the reply has no error, it opens
 * SmsLoginDialog with the phone suffix and user name from the reply. It passes on the login
 * interface and its own NEXT_ACTIVITY and SMS_LOGIN_EXTRAS arguments, then dismisses itself. On
 * each start it asks for the RECEIVE_SMS permission if it is not yet granted.
 */
package com.valtarix.fenrotra.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.valtarix.fenrotra.R;
import com.valtarix.fenrotra.connectivity.ConnectionListener;
import com.valtarix.fenrotra.connectivity.LoginShortServletConnector;
import com.valtarix.fenrotra.connectivity.MeuhedetServletConnector;
import com.valtarix.fenrotra.connectivity.ServletConnector;
import com.valtarix.fenrotra.connectivity.SmsLoginServletConnector;
import com.valtarix.fenrotra.interfaces.LoginDialogInterface;
import com.valtarix.fenrotra.utilities.PermissionUtil;
import com.valtarix.fenrotra.views.ButtonElement;
import com.valtarix.fenrotra.views.MessageDialog;

import java.util.Map;

public class SmsLoginIdDialog extends BaseDialogFragment implements AdapterView.OnItemSelectedListener {
    public static final int REQUEST_SMS = 1;
    /**
     * Shared with SmsLoginDialog, which checks the same permission list.
     */
    public static final String[] PERMISSIONS_SMS = {
            Manifest.permission.RECEIVE_SMS
    };
    /**
     * Defaults to the ID type that matches spinner position 0, so it is right before the first
     * selection callback.
     */
    private String idType = LoginShortServletConnector.ID_TYPE_ID;
    private LoginDialogInterface _loginDialogInterface = null;


    public void setLoginInterface(LoginDialogInterface loginInterface){
        _loginDialogInterface = loginInterface;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Requests the permission on every start while it is not granted; the grant result is only
        // passed to super.
        isSMSAccessPermitted(true);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }


    @TargetApi(Build.VERSION_CODES.M)
    public boolean isSMSAccessPermitted(boolean requestIfNot) {

        boolean granted = PermissionUtil.hasSelfPermission(getActivity(), PERMISSIONS_SMS);

        // Requests only when asked to, so a caller can pass false to just read the current state.
        if (!granted && requestIfNot) {
            requestPermissions(PERMISSIONS_SMS, REQUEST_SMS);
        }

        return granted;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sms_id_dialog, container, false);
        setWindowConfiguration(view);
        final EditText idNumber = (EditText)view.findViewById(R.id.id_login_text);

        Spinner spinner = (Spinner) view.findViewById(R.id.ids_spinner);
        // Spinner entries come from R.array.ids_array; onItemSelected maps position 0 to ID and
        // any other position to passport.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.ids_array, R.layout.spinner_default_layout);

        adapter.setDropDownViewResource(R.layout.spinner_drop_down_default_layout);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);
        ButtonElement cancelButton = (ButtonElement) view.findViewById(R.id.sms_id_dialog_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ButtonElement sendButton = (ButtonElement)view.findViewById(R.id.sms_id_dialog_send_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty ID number shows a missing-field message and sends nothing.
                if (TextUtils.isEmpty(idNumber.getText())) {
                    MessageDialog.createMessageDialog(getActivity(), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    }, getString(R.string.error_missing_data_format,getString(R.string.id_number_default_text)),-1);

                }
                else {
                    SmsLoginServletConnector connector = new SmsLoginServletConnector(idType, idNumber.getText().toString());
                    connector.addListener(new ConnectionListener() {
                        @Override
                        public void connectionFinished(ServletConnector connector, boolean success, Object data) {
                            // Continues only when checkStatusAndShowError returns false; otherwise
                            // it has already shown the error and this dialog stays open.
                            if (!((MeuhedetServletConnector)connector).checkStatusAndShowError()) {
                                closeSoftKey();
                                SmsLoginDialog dialog = new SmsLoginDialog();
                                dialog.setLoginInterface(_loginDialogInterface);
                                Bundle bundle = new Bundle();
                                // The reply is read as an entry whose key is the user name and
                                // whose value is the phone suffix shown in the next dialog's
                                // header.
                                Map.Entry<String, String> entry = (Map.Entry<String, String>)data;
                                bundle.putString(SmsLoginDialog.PHONE_SUFFIX, entry.getValue());
                                bundle.putString(SmsLoginDialog.USER_NAME, entry.getKey());
                                // Forwards the caller's extras and next activity unchanged, since
                                // SmsLoginDialog reads them without checks.
                                bundle.putSerializable(SmsLoginDialog.SMS_LOGIN_EXTRAS, getArguments().getSerializable(SmsLoginDialog.SMS_LOGIN_EXTRAS));
                                bundle.putSerializable(SmsLoginDialog.NEXT_ACTIVITY, getArguments().getSerializable(SmsLoginDialog.NEXT_ACTIVITY));
                                dialog.setArguments(bundle);
                                // Uses the activity's fragment manager because this dialog is
                                // dismissed right after showing the next one.
                                dialog.show(getActivity().getFragmentManager(), getClass().getName());
                                dismiss();
                            }
                        }
                    });
                    connector.connect();
                }
            }
        });
        return view;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 means ID, and every other position means passport.
        idType = (position == 0) ? LoginShortServletConnector.ID_TYPE_ID : LoginShortServletConnector.ID_TYPE_PASSPORT;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
