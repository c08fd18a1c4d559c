/*
 * Runs the second step of an SMS login, where the user enters the code sent by SMS and a birth
 * date, and the code can be filled in from an incoming SMS. On confirm it sends a
 * LoginServletConnector request with this fragment as listener. On success connectionFinished
 * saves the session into StaticDataManager, then asks for pending scheduled appointments. When
 * those arrive, it syncs them to the device database, retrieves favorites, tells the login
 * interface and, if needed, sends the stored push token. It then starts the next activity or just
 * dismisses. The arguments must carry NEXT_ACTIVITY, SMS_LOGIN_EXTRAS, PHONE_SUFFIX and USER_NAME,
 * which are read in onCreateView.
 */
package com.valtarix.fenrotra.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.valtarix.fenrotra.FavoritesScreen;
import com.valtarix.fenrotra.FenrotraProgressDialog;
import com.valtarix.fenrotra.R;
import com.valtarix.fenrotra.Screen;
import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.connectivity.ConnectionListener;
import com.valtarix.fenrotra.connectivity.DoctorAppointmentsServletConnector;
import com.valtarix.fenrotra.connectivity.FCMUpdateServletConnector;
import com.valtarix.fenrotra.connectivity.LoginServletConnector;
import com.valtarix.fenrotra.connectivity.MeuhedetServletConnector;
import com.valtarix.fenrotra.connectivity.ScheduledAppointmentsServletConnector;
import com.valtarix.fenrotra.connectivity.ServletConnector;
import com.valtarix.fenrotra.connectivity.SessionBasedServletConnector;
import com.valtarix.fenrotra.entities.UserInfo;
import com.valtarix.fenrotra.interfaces.LoginDialogInterface;
import com.valtarix.fenrotra.storage.DeviceSettingsStorage;
import com.valtarix.fenrotra.storage.PreferencesAccessor;
import com.valtarix.fenrotra.utilities.PermissionUtil;
import com.valtarix.fenrotra.views.ButtonElement;
import com.valtarix.fenrotra.views.LoginDialog;
import com.valtarix.fenrotra.views.MessageDialog;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * a Dialog handling the login with sms procedure,
 */
public class SmsLoginDialog extends BaseDialogFragment implements DatePickerDialog.OnDateSetListener, ConnectionListener {
    // These Strings are used for putting extra data into the activity's bundle
    // after the login is complete successfully
    public static final String NEXT_ACTIVITY = "nextActivity";
    public static final String SMS_LOGIN_EXTRAS = "additionalExtras";
    /**
     * Static, so it is shared by every instance of this dialog; each onCreateView overwrites it
     * from the arguments, and setAdditionalExtras sets it back to null once it has copied the
     * values.
     */
    private static Map<String, ?> _additionalExtras;

    public static final String PHONE_SUFFIX = "phoneSuffix";
    public static final String USER_NAME = "userName";

    /**
     * Holds the birth date as "dd/MM/yyyy", set only by onDateSet; this field, not the EditText
     * text, is what gets checked and sent on confirm.
     */
    public String birthDate;
    private EditText birthDateEditText;
    private EditText code;
    private Activity _ctx;
    private Class<?> _nextActivity;
    BroadcastReceiver mSmsReceiver;
    boolean isSmsPermitted = false;
    /**
     * Decides whether the next activity starts after login; when null,
     * callNextServletOrStartNextActivity refreshes the Screen header instead and only dismisses.
     */
    LoginDialogInterface _loginDialogInterface;//implements after login success.

    public void setLoginInterface(LoginDialogInterface loginDialogInterface) {
        _loginDialogInterface = loginDialogInterface;
    }


    /**
     * Handles  listener for receiving automatically received sms. upon login
     */
    private static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

    @Override
    public void onStart() {
        super.onStart();

        //invoke after creation of view
        isSmsPermitted = PreferencesAccessor.getInstance().getSmsReceiverUsing();
        // The SMS receiver is used only when the stored preference allows it; the same flag
        // decides registration below and unregistration in onStop.
        if (isSmsPermitted) {
            PermissionUtil.hasSelfPermission(getActivity(), SmsLoginIdDialog.PERMISSIONS_SMS);
        }
        Log.d("smsBroadcastReceiver", "isSmsPermitted = " + isSmsPermitted);

        //received sms listener
        mSmsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String mReceiveNumber = "";
                StringBuilder body = new StringBuilder();
                Log.d("smsBroadcastReceiver", "onReceive");
                // Only SMS_RECEIVED broadcasts are parsed; other actions leave the code field
                // untouched.
                if (TextUtils.equals(intent.getAction(), ACTION_SMS_RECEIVED)) {

                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        Object[] messages = (Object[]) bundle.get("pdus");
                        SmsMessage currentSMS = null;
                        if (messages != null) {
                            // The sender is taken from the first PDU only; the remaining PDUs are
                            // parts of the same message and are joined below.
                            currentSMS = getIncomingMessage(messages[0], bundle);
                            if (currentSMS != null) {
                                mReceiveNumber = currentSMS.getOriginatingAddress();
                            }
                        }

                        // Normalising a null sender to "" lets the comparison below fail cleanly
                        // instead of matching a null resource value.
                        if (TextUtils.isEmpty(mReceiveNumber)) {
                            mReceiveNumber = "";
                        }

                        String originatingAddress = getString(R.string.meuhedet_sms_origin_address);
                        // Only an SMS from the configured origin address can fill the code field.
                        if (TextUtils.equals(originatingAddress, mReceiveNumber) && null != messages) {
                            // A long SMS arrives as several PDUs, so the bodies of all parts are
                            // joined before searching, which keeps a code split across parts
                            // intact.
                            for (Object message : messages) {
                                SmsMessage sms = getIncomingMessage(message, bundle);
                                if (sms != null) {
                                    body.append(sms.getDisplayMessageBody());
                                }
                            }
                            String mReceiveBody = body.toString();
                            // Takes the first run of 6 to 9 digits, for example "code 12345678"
                            // gives "12345678", while "1234567890" gives only "123456789" because
                            // the match stops at nine digits.
                            Pattern pattern = Pattern.compile("\\d{6,9}");
                            Matcher matcher = pattern.matcher(mReceiveBody);
                            if (matcher.find()) {
                                String codeNumber = matcher.group(0);
                                // The code field may still be null if no SMS view exists yet, so
                                // it is checked before writing.
                                if (!TextUtils.isEmpty(codeNumber) && code != null) {
                                    code.setText(codeNumber);
                                }
                            }
                        }
                    }
                }
            }

            private SmsMessage getIncomingMessage(Object aObject, Bundle bundle) {
                SmsMessage currentSMS;
                // From API level M the PDU needs the "format" extra to be decoded; older releases
                // use the one-argument createFromPdu.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String format = bundle.getString("format");
                    currentSMS = SmsMessage.createFromPdu((byte[]) aObject, format);
                } else {
                    currentSMS = SmsMessage.createFromPdu((byte[]) aObject);
                }
                return currentSMS;
            }
        };

        if (isSmsPermitted) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_SMS_RECEIVED);
            getActivity().registerReceiver(mSmsReceiver, filter);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("smsBroadcastReceiver", "onStop SMSLoginDialog");
        // Unregisters only when onStart registered; IllegalArgumentException is what
        // unregisterReceiver throws for a receiver that is not registered, and it is ignored here.
        if (isSmsPermitted) {
            try {
                if (mSmsReceiver != null) {
                    getActivity().unregisterReceiver(mSmsReceiver);
                    Log.d("smsBroadcastReceiver", "unregisterReceiver sms");
                }
            } catch (IllegalArgumentException e) {
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.sms_login_dialog, container, false);
        // This context is used for message dialogs, the date picker and starting the next
        // activity, and callNextServletOrStartNextActivity casts it to Screen.
        _ctx = Screen.getContext();
        setWindowConfiguration(view);
        // These arguments are read without null checks, so the caller (SmsLoginIdDialog) must
        // always set them.
        _nextActivity = (Class<?>) getArguments().getSerializable(NEXT_ACTIVITY);
        _additionalExtras = (Map<String, ?>) getArguments().getSerializable(SMS_LOGIN_EXTRAS);
        TextView header = (TextView) view.findViewById(R.id.header_sms_login_text);
        // The header text is built from the phone suffix that the previous step received from the
        // server.
        header.setText(getString(R.string.header_sms_text_login_dialog, getArguments().get(PHONE_SUFFIX)));
        Button calendar = (Button) view.findViewById(R.id.calendar_icon);
        calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker on the current birth date, or on today if none is chosen yet;
                // the calendar button and the text field share this behaviour.
                openPickerDialog(birthDate);
            }
        });
        code = (EditText) view.findViewById(R.id.edit_text_code_verification);
        birthDateEditText = (EditText) view.findViewById(R.id.edit_text_birth_date);
        birthDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPickerDialog(birthDate);
            }
        });
        ButtonElement cancelButton = (ButtonElement) view.findViewById(R.id.sms_login_dialog_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ButtonElement confirmButton = (ButtonElement) view.findViewById(R.id.sms_login_dialog_confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is checked before the birth date, so with both missing only the code
                // error is shown.
                if (TextUtils.isEmpty(code.getText().toString())) {
                    MessageDialog.createMessageDialog(_ctx, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    }, getString(R.string.error_missing_data_format, getString(R.string.code_verification_text)), -1);
                } else if (TextUtils.isEmpty(birthDate)) {
                    MessageDialog.createMessageDialog(_ctx, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    }, getString(R.string.error_missing_data_format, getString(R.string.birth_date_default_text)), -1);
                } else {
                    LoginServletConnector connector = new LoginServletConnector();
                    // The SMS code is sent as the password, and the user name comes from the first
                    // step's server reply.
                    connector.inpPassword = code.getText().toString();
                    connector.inpBirthDate = birthDate;
                    connector.inpUsername = (String) getArguments().get(USER_NAME);
                    connector.inpActionCode = LoginServletConnector.SMS_ACTION_CODE;
                    connector.addListener(SmsLoginDialog.this);
                    connector.connect();
                    // Hides the keyboard right after the request starts; the result arrives in
                    // connectionFinished.
                    closeSoftKey();
                }
            }
        });
        return view;
    }

    @Override
    public void connectionFinished(ServletConnector connector, boolean success, Object data) {
        // On failure the dialog and any progress dialog close; only a failed login request also
        // shows the server's error status.
        if (!success) {
            Log.d(getClass().getName(), "connectionFinished() : " + connector.toString() + " failed!");
            dismiss();
            FenrotraProgressDialog.closeDialogForce();
            if (connector instanceof LoginServletConnector)
                ((MeuhedetServletConnector) connector).checkStatusAndShowError();

        } else {
            //success
            if (connector instanceof LoginServletConnector) {
                SessionBasedServletConnector lsc = (SessionBasedServletConnector)connector;
                // Even a successful transport can carry an error status, which is shown and leaves
                // the user not logged in.
                if (!lsc.isResponseOK())
                    ((MeuhedetServletConnector) connector).checkStatusAndShowError();
                else {
                    StaticDataManager sdm = StaticDataManager.getInstance();

                    sdm._logInPerformedSuccessfully = true;
                    sdm._loginTypePerformed = LoginDialog.FULL_LOGIN_WITH_FOOTER;
                    // The session id, timestamp and wsid received during the request become the
                    // active session values only at this point.
                    sdm._sessionId = sdm._receivedSessionId;
                    sdm._timestamp = sdm._receivedTimestamp;
                    sdm._wsid = sdm._receivedWsid;
                    sdm.isLastLoginWithSms = true;
                    sdm._userInfo = (UserInfo)data;
                    sdm.currentlySelectedMemberInfo = sdm._userInfo;


                    // The dialog is dismissed before the appointments request, yet it stays the
                    // listener, so the next steps still run through this method.
                    dismiss();
                    ScheduledAppointmentsServletConnector sasc = new ScheduledAppointmentsServletConnector();
                    sasc.inpOperation = ScheduledAppointmentsServletConnector.RETRIEVE_PENDING_APPOINTMENTS;
                    sasc.addListener(this);
                    sasc.connect();
                }
            } else if (connector instanceof ScheduledAppointmentsServletConnector) {

                // The appointments reply must be a Serializable array; checkDatabaseVsServer uses
                // it to bring the local database in line with the server.
                Serializable[] scheduledAppointments = (Serializable[]) data;
                // Save retrieved scheduled appointments data into the DB.
                DeviceSettingsStorage.getInstance(_ctx).checkDatabaseVsServer(_ctx, scheduledAppointments);
                FavoritesScreen.retrieveFavorites(null, false);
                // Always passes false because this path follows a fresh login, which allows the
                // push token update.
                callNextServletOrStartNextActivity(false);
            } else if (connector instanceof DoctorAppointmentsServletConnector) {
                startNextActivity();
            }
            // Closes the progress dialog after every successful reply, whatever connector it came
            // from.
            FenrotraProgressDialog.closeDialogForce();
        }
    }

    private void callNextServletOrStartNextActivity(final boolean wasAlreadyLoggedIn) {
        boolean continueCode = false;
        // When an interface is set, its return value alone decides whether startNextActivity runs.
        if (_loginDialogInterface != null)
            continueCode = _loginDialogInterface.afterSuccessfulLogin(_ctx, wasAlreadyLoggedIn, _nextActivity, _additionalExtras);
        else {
            continueCode = false;
            // Header and user-switch updates run on the UI thread because this method runs from a
            // connection callback.
            _ctx.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((Screen) _ctx).initializeHeaderDrawerNavigator();
                    ((Screen) _ctx).setIsChangeUser(true);
                }

            });
        }

        // Send firebase token Id to the servlet.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences((Screen)_ctx);
        String token = settings.getString(FCMUpdateServletConnector.FIREBASE_INSTANCE_ID_NAME, null);
        // The token update runs only after a new login and only when a token was saved earlier in
        // default preferences.
        if (!wasAlreadyLoggedIn && token != null) {
            FCMUpdateServletConnector service = new FCMUpdateServletConnector();
            service.connect();
        }

        // only sign-in completed, start next activity.
        if (continueCode) {
            startNextActivity();
        } else {
            dismiss();
        }

    }

    private void openPickerDialog(String birthDate) {
        int year;
        int month;
        int day;
        // With no date chosen, today's month is made 1-based so that the shared "month - 1" below
        // works for both branches.
        if (TextUtils.isEmpty(birthDate)) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH) + 1;
            day = c.get(Calendar.DAY_OF_MONTH);
        } else {
            // Expects the "dd/MM/yyyy" form written by onDateSet, so "05/03/1990" gives day 5,
            // month 3 and year 1990, and the picker gets month 2.
            String[] date = birthDate.split("/");
            year = Integer.parseInt(date[2]);
            month = Integer.parseInt(date[1]);
            day = Integer.parseInt(date[0]);
        }
        // month is 1-based here, the picker expects a 0-based month
        DatePickerDialog dialog = new DatePickerDialog(_ctx
                , this
                , year, month - 1, day);
        dialog.show();
    }

    /**
     * Starts required activity
     */
    private void startNextActivity() {
        // _nextActivity comes from the NEXT_ACTIVITY argument and is the activity that opens after
        // login.
        Intent intent = new Intent(_ctx, _nextActivity);

        // prepare additional data for the next activity
        Bundle bundle = new Bundle();
        setAdditionalExtras(bundle);

        // store the additional data in the bundle
        intent.putExtras(bundle);
        // Dismisses before startActivity so this dialog does not stay above the new activity.
        dismiss();

        _ctx.startActivity(intent);
    }

    /**
     * prepare the additional data for the bundle. this bundle data will be loaded
     * into the called activity bundle
     *
     * @param bundle the bundle to fill
     */
    private void setAdditionalExtras(Bundle bundle) {
        // Does nothing once the extras are cleared, so only the first call after onCreateView
        // copies them.
        if (_additionalExtras != null) {

            // Get the additional data
            Iterator<String> keyIter = _additionalExtras.keySet().iterator();

            // prepare all the extra data for the bundle
            while (keyIter.hasNext()) {
                String key = keyIter.next();
                // The key prefix sets the bundle type: "B_" values must be Boolean, "I_" values
                // Integer and all others Serializable, and each key must have at least two
                // characters for substring(0, 2).
                if (key.substring(0, 2).equals("B_")) // a boolean param
                    bundle.putBoolean(key, (Boolean)_additionalExtras.get(key));
                else if (key.substring(0, 2).equals("I_")) // an integer param
                    bundle.putInt(key, (Integer)_additionalExtras.get(key));
                else
                    bundle.putSerializable(key, (Serializable)_additionalExtras.get(key));
            }

            // clear the data
            _additionalExtras = null;

        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is 0-based like Calendar.set, so picking 5 March 1990 (month 2) formats as
        // "05/03/1990", the form openPickerDialog parses back.
        SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy");
        Calendar c = Calendar.getInstance();
        c.set(year, monthOfYear, dayOfMonth);
        Date d = c.getTime();
        String date = fmt.format(d);
        birthDate = date;
        birthDateEditText.setText(date);
    }
}
