package com.valtarix.fenrotra.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valtarix.fenrotra.ChangePasswordScreen;
import com.valtarix.fenrotra.FavoritesScreen;
import com.valtarix.fenrotra.ForgotPasswordScreen;
import com.valtarix.fenrotra.FenrotraProgressDialog;
import com.valtarix.fenrotra.R;
import com.valtarix.fenrotra.Screen;
import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.connectivity.ConnectionListener;
import com.valtarix.fenrotra.connectivity.DoctorAppointmentsServletConnector;
import com.valtarix.fenrotra.connectivity.FCMUpdateServletConnector;
import com.valtarix.fenrotra.connectivity.LoginCaptchaServletConnector;
import com.valtarix.fenrotra.connectivity.LoginServletConnector;
import com.valtarix.fenrotra.connectivity.LoginShortServletConnector;
import com.valtarix.fenrotra.connectivity.MeuhedetServletConnector;
import com.valtarix.fenrotra.connectivity.ScheduledAppointmentsServletConnector;
import com.valtarix.fenrotra.connectivity.ServletConnector;
import com.valtarix.fenrotra.connectivity.SessionBasedServletConnector;
import com.valtarix.fenrotra.connectivity.StartSessionServletConnector;
import com.valtarix.fenrotra.entities.UserInfo;
import com.valtarix.fenrotra.fragments.SmsLoginIdDialog;
import com.valtarix.fenrotra.interfaces.LoginDialogInterface;
import com.valtarix.fenrotra.storage.DeviceSettingsStorage;
import com.valtarix.fenrotra.storage.PreferencesAccessor;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MevutachimLoginDialog extends LoginDialog implements ConnectionListener {
	
	public static final String EXTRA_PASSWORD_TIMEUP_MESSAGE = "password timeup message";
	private static final String TAG = "LoginDialog";
	
	/**
	 * This array is used to prevent multiple clicks on views.
	 * Its a helper variable used in loginDialogOnClick().
	 */
	private final long[] lastTapTimes = { -1, -1 };


	private static final String VIEW_KEY_HEADER = "header";
	
	private static final String VIEW_KEY_CANCEL_BUTTON = "cancelButton";
	private static final String VIEW_KEY_CONFIRM_BUTTON = "confirmButton";
	private static final String VIEW_KEY_FOOTER = "footer";
	
	private static final String VIEW_KEY_BITMAP = "bitmap";
	
	private static final String VIEW_KEY_USERNAME_TFE = "usernameTFE";
	private static final String VIEW_KEY_PASSWORD_TFE = "passwordTFE";
	private static final String VIEW_KEY_ID_TFE = "idTFE";
	private static final String VIEW_KEY_BIRTHDATE_TFE = "birthdateTFE";
	private static final String VIEW_KEY_CAPTCHA_ENTRY_TFE = "captchaEntryTFE";
	
	private static final String VIEW_KEY_PASSPORT_RB = "passportRB";
	private static final String VIEW_KEY_ID_RB = "idRB";
	
	private static final String VIEW_KEY_FORGOT_USERNAME_LL = "forgotUsernameLL";
	private static final String VIEW_KEY_FORGOT_PASSWORD_LL = "forgotPasswordLL";
	private static final String VIEW_KEY_REGISTER_LL = "registerLL";
	private static final String VIEW_KEY_SMS_LOGIN_LL = "smsLoginLL";
	
	private static final String VIEW_KEY_GO_TO_LOGIN_WITHOUT_PASSWORD_BUTTON = "goToLoginWithoutPasswordButton";
	private static final String VIEW_KEY_SHOW_HIDE_PASSWORD = "showHidePassword";


	/**
	 * The activity in whose context this MevutachimLoginDialog was created
	 */
	private Activity _ctx;
	
	/**
	 * The screen(generally - Activity) which called the MevutachimLoginDialog 
	 * will be started when the session is successfully established. 
	 */
	private Class<?> _nextActivity;

	/**
	 * The extras which will be passed on to the screen that will be started (_nextActivity).
	 */
	private static Map<String, ?> _additionalExtras;
	
	/**
	 * True when login type 2 was requested.
	 * In that case the full login dialog shows its footer with the option to switch to the short login,
	 * and a successful full login is recorded as login type 2 (otherwise as login type 3).
	 */
	private boolean _displayFullLoginFooter;
	

	
	private static final int NUM_OF_NON_HIDDEN_CHARACTERS = 4;
	
	private String _magneticCardId;
	private String _hiddenMagneticCardId;
	
	
	/**
	 * Internal interface for performing future requests after the Mevutachim login action is completed successfully.
	 */
	private LoginDialogInterface _loginDialogInterface = null;
		
	
	/**
	 * Represents all relevant views on the displayed dialog.
	 */
	private final Map<String, View> views = new HashMap<String, View>();
	
	
	private String id = null;
	private String dob = null;
	
	
	private int _dobYear = -1;
	private int _dobMonth = -1;
	private int _dobDay = -1;

	
	
	/**
	 * Constructs a new LoginDialog
	 * @param ctx
	 * The activity in whose context this LoginDialog will be created.
	 * @param loginInfoReq
	 * What login type is required.
	 * @param nextActivity
	 * The Activity which will be started after successful login
	 * @param additionalExtras
	 * The extras which will be passed on to the Activity that will be started.
	 * @param leaveProgressDialogOpen
	 * Currently ignored.
	 */
	public MevutachimLoginDialog(Activity ctx, int loginInfoReq, Class<?> nextActivity,  Map<String, ?> additionalExtras,  boolean leaveProgressDialogOpen) {
		this(ctx, loginInfoReq, nextActivity, additionalExtras, null, leaveProgressDialogOpen);
	}

	/**
	 * Constructs a new LoginDialog
	 * @param ctx
	 * The activity in whose context this LoginDialog will be created.
	 * @param loginInfoReq
	 * What login type is required.
	 * @param nextActivity
	 * The Activity which will be started after successful login
	 * @param additionalExtras
	 * The extras which will be passed on to the Activity that will be started.
	 */
	public MevutachimLoginDialog(Activity ctx, int loginInfoReq, Class<?> nextActivity,  Map<String, ?> additionalExtras) {
		this(ctx, loginInfoReq, nextActivity, additionalExtras, null, false);
	}
	
	/**
	 * Constructs a new LoginDialog<br>
	 * This constructor should be used when execution is required to continue after successful login.
	 * In this case <code>afterSuccessfulLogin()</code> of the given interface decides whether the next
	 * <code>Activity</code> is started.
	 * @param ctx
	 * The activity in whose context this LoginDialog will be created.
	 * @param loginInfoReq
	 * What login type is required.
	 * @param nextActivity
	 * The Activity which will be started after successful login
	 * @param additionalExtras
	 * The extras which will be passed on to the Activity that will be started
	 * @param loginDialogInterface
	 * The interface whose afterSuccessfulLogin method is invoked after a successful login.
	 */
	public MevutachimLoginDialog(Activity ctx, int loginInfoReq, Class<?> nextActivity,  Map<String, ?> additionalExtras,  LoginDialogInterface loginDialogInterface) {
		this(ctx, loginInfoReq, nextActivity, additionalExtras, loginDialogInterface, false);
	}

	
	/**
	 * Constructs a new LoginDialog<br>
	 * This constructor should be used when execution is required to continue after successful login.
	 * In this case <code>afterSuccessfulLogin()</code> of the given interface decides whether the next
	 * <code>Activity</code> is started.
	 * @param context
	 * The activity in whose context this LoginDialog will be created.
	 * @param loginTypeRequired
	 * What login type is required.
	 * @param nextActivity
	 * The Activity which will be started after successful login
	 * @param additionalExtras
	 * The extras which will be passed on to the Activity that will be started
	 * @param loginDialogInterface
	 * The interface whose afterSuccessfulLogin method is invoked after a successful login.
	 * @param  leaveProgressDialogOpen
	 *  Currently ignored.
	 */
	public MevutachimLoginDialog(Activity context, int loginTypeRequired, Class<?> nextActivity,  Map<String, ?> additionalExtras,  LoginDialogInterface loginDialogInterface,  boolean leaveProgressDialogOpen) {
		
		/*
		 * Check if already logged-in and login type is sufficient.
		 * Generally if a full login was performed- all further requests for login
		 * will succeed.
		 */
		boolean alreadyLoggedIn = alreadyLoggedIn(loginTypeRequired);
		
		// Being offline only matters when a new login has to reach the server; a login that
		// alreadyLoggedIn accepts is reused without any request.
		if (!ServletConnector.checkForInternetConnection(context)  &&  !alreadyLoggedIn) {
			String errorMessage = context.getResources().getString(R.string.error_connection_unavailable);
			FenrotraProgressDialog.closeDialogForce();
			MessageDialog.createMessageDialog(context, errorMessage, -1);
			return;
		}
		
		// While _loginDialog is non-null and showing, this instance does nothing further and its
		// fields stay unset, so a second request cannot open a second dialog.
		synchronized (context) {
			if(_loginDialog == null  ||  !_loginDialog.isShowing()) {

				_ctx = context;
				_loginDialogInterface = loginDialogInterface;
				// _additionalExtras is static, so this replaces the extras of any other instance;
				// setAdditionalExtras later sets it to null for all of them.
				_additionalExtras = additionalExtras;
				_displayFullLoginFooter = loginTypeRequired == LoginDialog.FULL_LOGIN_WITH_FOOTER ? true : false;
				
				// A null map becomes an empty one, so the SMS dialog and setAdditionalExtras
				// always get a map.
				if(_additionalExtras == null)
					_additionalExtras = new HashMap<String, Object>();

				_nextActivity = nextActivity;

				// Passing true tells callNextServletOrStartNextActivity not to resend the FCM
				// token for this reused login.
				if(alreadyLoggedIn)
					callNextServletOrStartNextActivity(true);
				else
					initLoginDialog(loginTypeRequired);
			}
		}
    }

	

	/**
	 * Decides whether an already executed login performed by this device is sufficient for
	 * the current request.
	 * If so, the request will succeed without initiating a new login.
	 * @param loginInfoReq
	 * The kind of login required by the current request. 
	 * @return
	 * True if the previous login is sufficient.
	 */
	private boolean alreadyLoggedIn(final int loginInfoReq) {
		
		// Rules: the same type is always enough; 4 and 5 are satisfied only by the same type; 2 is
		// also satisfied by a previous 1; any other request is satisfied by a previous 2 or 3. For
		// example, last 3 with request 1 gives true, and last 1 with request 3 gives false.
		boolean result = false;
		
		StaticDataManager sdm = StaticDataManager.getInstance();
		if(sdm._logInPerformedSuccessfully) {
			
			int lastLoginPerformed = sdm._loginTypePerformed;
			
			if(loginInfoReq == lastLoginPerformed)
				result = true;
			else if(loginInfoReq == LoginDialog.BACKGROUND_LOGIN)
				result = false;
			else if(loginInfoReq == LoginDialog.SMS_LOGIN)
				result = false;
			else if(loginInfoReq == LoginDialog.FULL_LOGIN_WITH_FOOTER  &&  lastLoginPerformed == LoginDialog.SHORT_LOGIN)
				result = true;
			else if(lastLoginPerformed == LoginDialog.FULL_LOGIN_WITH_FOOTER  ||  lastLoginPerformed == LoginDialog.FULL_LOGIN_WITHOUT_FOOTER)
				result = true;
		}
		
		Log.d(TAG, "alreadyLoggedIn = "+result);
		
		return result;
	}

	
	
	/**
	 * Initiates the Login Dialog execution.
	 */
	private void initLoginDialog(final int loginInfoReq) {
		
		// 1 is the short login, which needs a captcha from the server before its dialog can be
		// built; 2, 3 and 5 show the full dialog; 4 logs in with the stored credentials and shows
		// nothing. Any other value does nothing.
		switch(loginInfoReq) {
			case LoginDialog.SHORT_LOGIN:
				// Short login: fetch the captcha first
				LoginCaptchaServletConnector csc = new LoginCaptchaServletConnector();
				csc.addListener(MevutachimLoginDialog.this);
				csc.connect();
				break;
			case LoginDialog.FULL_LOGIN_WITH_FOOTER:
			case LoginDialog.FULL_LOGIN_WITHOUT_FOOTER:
			case LoginDialog.SMS_LOGIN:
				fullLogin();
				break;
			case LoginDialog.BACKGROUND_LOGIN:
				backgroundLogin();
				break;
		}
	}
	


	/**
	 * Displays <code>R.layout.login_short_dialog</code>.<br>
	 * A <code>NullPointerException</code> is thrown if one or more of the elements of the <code>views</code> could not be matched to the layout
	 * (i.e. no requested element appears on the layout).
	 * @param bitmap
	 * The Captcha image to be displayed alongside the appropriate data entry text field.<br>
	 * A <code>java.lang.NullPointerException</code> will be thrown if this parameter is <code>null</code>. 
	 */
	private void shortLogin(final Bitmap bitmap) {
		
		// The dialog is built on the UI thread because this runs from connectionFinished when the
		// captcha arrives.
		_ctx.runOnUiThread(new Runnable() {
			
			public void run() {

				_loginDialog = new Dialog(_ctx) {
					@Override
					public void onWindowFocusChanged(boolean hasFocus) {
						// Hides the keyboard when another window, such as the date picker or a
						// message dialog, takes focus from the login dialog.
						if (!hasFocus) {
								InputMethodManager imm = (InputMethodManager) Screen.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(findViewById(R.id.login_short_dialog_id).getWindowToken(), 0);  
						}
						};};
				_loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				
			    _loginDialog.setContentView(R.layout.login_short_dialog);
				_loginDialog.getWindow().setBackgroundDrawable(_ctx.getResources().getDrawable(R.drawable.content_screen_borders_with_rounding));
				
				// The map is shared by both dialog layouts; clearing it keeps setViewsState and
				// loginDialogOnClick from reaching views of the previous dialog.
				views.clear();
				
				ButtonElement cancelButton = (ButtonElement) _loginDialog.findViewById(R.id.login_dialog_cancel_button);
				views.put(VIEW_KEY_CANCEL_BUTTON, cancelButton);
				
				ButtonElement confirmButton = (ButtonElement) _loginDialog.findViewById(R.id.short_login_dialog_confirm_button);
				views.put(VIEW_KEY_CONFIRM_BUTTON, confirmButton);
				
				ImageView bitmapIV = (ImageView) _loginDialog.findViewById(R.id.login_short_dialog_captcha);
				views.put(VIEW_KEY_BITMAP, bitmapIV);
				
				views.put(VIEW_KEY_HEADER, _loginDialog.findViewById(R.id.login_short_dialog_header));
				
				TextFieldElement idTFE = (TextFieldElement) _loginDialog.findViewById(R.id.login_short_dialog_id);
				views.put(VIEW_KEY_ID_TFE, idTFE);
				
				TextFieldElement dobTFE = (TextFieldElement) _loginDialog.findViewById(R.id.login_short_dialog_dob);
				views.put(VIEW_KEY_BIRTHDATE_TFE, dobTFE);
				
				TextFieldElement captchaTFE = (TextFieldElement) _loginDialog.findViewById(R.id.login_short_dialog_captcha_entry);
				views.put(VIEW_KEY_CAPTCHA_ENTRY_TFE, captchaTFE);
				
				RadioButton passportButton = (RadioButton) _loginDialog.findViewById(R.id.passport_radio_button);
				views.put(VIEW_KEY_PASSPORT_RB, passportButton);
				
				RadioButton idButton = (RadioButton) _loginDialog.findViewById(R.id.id_radio_button);
				views.put(VIEW_KEY_ID_RB, idButton);
				
				// Marks the captcha pixels as 240 dpi, so the platform scales the image against
				// that density when it is drawn.
				bitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
				bitmapIV.setImageBitmap(bitmap);
				
				((DatePickerElement) dobTFE).setOnDateSetListener(new DatePickerElement.OnDateSetListener() {
					public boolean onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						
						_dobYear = year;
						_dobMonth = monthOfYear;
						_dobDay = dayOfMonth;
						
						return false;
					}
				});

					
				cancelButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						loginDialogOnClick(cancelButton);
					}
				});

				confirmButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						loginDialogOnClick(confirmButton);
						
					}
				});

				/*
				 * Debug
				 */
				if( (_ctx.getApplicationInfo().flags &  ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
					id = id == null ? "406" : id;
					dob = dob == null ? "10/10/1990" : dob;
				}
				
				// id and dob keep the values saved on the last confirm click, so a rebuilt dialog
				// is refilled with them.
				if(id != null)
					idTFE.setEditTextText(id);
				
				if(dob != null) {
					dobTFE.setEditTextText(dob);
					// The picker is only positioned when all three date parts came from the
					// picker; the dob text alone does not set them.
					if(_dobDay > -1  &&  _dobMonth > -1  &&  _dobYear > -1)
						((DatePickerElement) dobTFE).setInitialDate(_dobDay, _dobMonth, _dobYear);
				}
				
				startLoginDialog();
			}
		});
	}

	

	/**
	 * Displays and makes functional the <code>_loginDialog</code> creating the following views:
	 * <ul>
	 * <li><code>cancelButton</code>
	 * <li><code>confirmButton</code>
	 * <li><code>usernameTFE</code>
	 * <li><code>passwordTFE</code>
	 * <li><code>forgotUsernameLL</code>
	 * <li><code>forgotPasswordLL</code>
	 * <li><code>registerLL</code>
	 * <li><code>showHidePassword</code>
	 * <li><code>footer</code>
	 * <li><code>goToLoginWithoutPasswordButton</code>
	 * </ul>
	 * The footer is only visible if <code>_displayFullLoginFooter</code> is <code>true</code>.<br>
	 * A <code>NullPointerException</code> is thrown if one or more of the elements of the <code>views</code> could not be matched to the layout
	 * (i.e. no requested element appears on the layout).
	 */
	private void fullLogin() {
		
		_ctx.runOnUiThread(new Runnable() {
			
			public void run() {
				
				_loginDialog = new Dialog(_ctx) {
					@Override
					public void onWindowFocusChanged(boolean hasFocus) {
						if (!hasFocus) {
								InputMethodManager imm = (InputMethodManager) Screen.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(findViewById(R.id.login_dialog_username).getWindowToken(), 0);  
						}
						};};
				_loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				
			    _loginDialog.setContentView(R.layout.login_dialog);
				_loginDialog.getWindow().setBackgroundDrawable(_ctx.getResources().getDrawable(R.drawable.content_screen_borders_with_rounding_with_shadow));
				
				views.clear();
				
				ButtonElement cancelButton = (ButtonElement) _loginDialog.findViewById(R.id.login_dialog_cancel_button);
				views.put(VIEW_KEY_CANCEL_BUTTON, cancelButton);
				
				ButtonElement confirmButton = (ButtonElement) _loginDialog.findViewById(R.id.full_login_dialog_confirm_button);
				views.put(VIEW_KEY_CONFIRM_BUTTON, confirmButton);
				
				TextFieldElement usernameTFE = (TextFieldElement) _loginDialog.findViewById(R.id.login_dialog_username);
				views.put(VIEW_KEY_USERNAME_TFE, usernameTFE);
				
				TextFieldElement passwordTFE = (TextFieldElement) _loginDialog.findViewById(R.id.login_dialog_password);
				views.put(VIEW_KEY_PASSWORD_TFE, passwordTFE);
				
				LinearLayout forgotUsernameLL = (LinearLayout) _loginDialog.findViewById(R.id.login_dialog_forgot_username_container);
				views.put(VIEW_KEY_FORGOT_USERNAME_LL, forgotUsernameLL);
				
				LinearLayout forgotPasswordLL = (LinearLayout) _loginDialog.findViewById(R.id.login_dialog_forgot_password_container);
				views.put(VIEW_KEY_FORGOT_PASSWORD_LL, forgotPasswordLL);
				
				LinearLayout registerLL = (LinearLayout) _loginDialog.findViewById(R.id.login_dialog_register_container);
				views.put(VIEW_KEY_REGISTER_LL, registerLL);
				
				LinearLayout smsLoginLayout = (LinearLayout) _loginDialog.findViewById(R.id.sms_login_button_container);
				views.put(VIEW_KEY_SMS_LOGIN_LL, smsLoginLayout);
				
				CheckBoxElement showHidePassword = (CheckBoxElement) _loginDialog.findViewById(R.id.login_dialog_show_password_check_box);
				views.put(VIEW_KEY_SHOW_HIDE_PASSWORD, showHidePassword);
				
				LinearLayout footer = (LinearLayout) _loginDialog.findViewById(R.id.login_dialog_footer);
				views.put(VIEW_KEY_FOOTER, footer);
				
				// The button sits inside the footer, so it is looked up there.
				TextView goToLoginWithoutPasswordButton = (TextView) footer.findViewById(R.id.go_to_login_without_password);
				views.put(VIEW_KEY_GO_TO_LOGIN_WITHOUT_PASSWORD_BUTTON, goToLoginWithoutPasswordButton);

				// Initialized before any request is sent, since a successful full login later
				// calls DeviceSettingsStorage.getInstance when the appointments arrive.
				DeviceSettingsStorage.initialize(_ctx);
				
				cancelButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						loginDialogOnClick(cancelButton);
					}
				});

				confirmButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						loginDialogOnClick(confirmButton);
						
					}
				});

				setMessagePopUp(forgotUsernameLL, R.string.login_dialog_forgot_username_data, R.string.login_dialog_forgot_username_header);
				// Only the forgot password pop up gets two button texts; loginDialogOnClick
				// attaches the ForgotPasswordScreen action to its button 1.
				setMessagePopUp(forgotPasswordLL, R.string.login_dialog_forgot_password_data, R.string.login_dialog_forgot_password_header, R.string.cancel_2, R.string.send_password);
				setMessagePopUp(registerLL, R.string.login_dialog_register_data, R.string.login_dialog_register_header);

				// With opposite false the text turns blue while pressed and orange on release; the
				// register link (true) does the reverse.
				setSelectedView(forgotUsernameLL, R.id.login_dialog_forgot_username, false);
				setSelectedView(forgotPasswordLL, R.id.login_dialog_forgot_password, false);
				setSelectedView(registerLL, R.id.login_dialog_register, true);
				
				if(!_displayFullLoginFooter)
					footer.setVisibility(View.GONE);
				else {
					footer.setVisibility(View.VISIBLE);
					
					goToLoginWithoutPasswordButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							loginDialogOnClick(goToLoginWithoutPasswordButton);
						}
					});

					goToLoginWithoutPasswordButton.setOnTouchListener(confirmButton);
				}
				
				smsLoginLayout.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// The SMS dialog receives the listener, the extras and the next activity
						// so that it can finish the login; this dialog closes once it is shown.
						SmsLoginIdDialog dialog = new SmsLoginIdDialog();
						dialog.setLoginInterface( _loginDialogInterface);
						Bundle bundle = new Bundle();
						HashMap<String, ?> temp = (HashMap<String, ?>) _additionalExtras;
						bundle.putSerializable("additionalExtras", temp);
						bundle.putSerializable("nextActivity", _nextActivity);
						dialog.setArguments(bundle);
						dialog.show(_ctx.getFragmentManager(), "SmsLoginIdDialog");
						closeDialog();
					}

				});
				
				showHidePassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isShowPassword) {
						passwordTFE.setPasswordState(isShowPassword);
						PreferencesAccessor.getInstance().setShowPassword(isShowPassword);
						
					}});
				
				// setChecked only calls the listener when the state changes, so the password state
				// is also applied directly. When the listener does fire, it writes the same value
				// back to the preferences.
				boolean showPassword = PreferencesAccessor.getInstance().getShowPassword();
				showHidePassword.setChecked(showPassword);
				passwordTFE.setPasswordState(showPassword);
				
				if( (_ctx.getApplicationInfo().flags &  ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
					if(StartSessionServletConnector.isDebug()) {
						usernameTFE.setEditTextText("000000000");
						passwordTFE.setEditTextText("PASSWORD_PLACEHOLDER");
					}
				}
				
				startLoginDialog();
			}
		});
	}

	
	
	/**
	 * Cancelling only closes the dialog; the stored extras and login state are left as they are.
	 */
	protected void doCancelEvent() {
		closeDialog();
	}

	
	
	/**
	 * Changes the color of the given text view while the container is pressed.
	 */
	private void setSelectedView(final ViewGroup ll, final int textViewId, final boolean opposite) {
		
		ll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public synchronized boolean onTouch(View v, MotionEvent event) {

				// These are resource ids; getColor turns them into colors.
				final int textOrangeColor = R.color.text_orange_color, textBlueColor = R.color.text_blue_color;
				
				if(_loginDialog != null) {
					TextView textView = (TextView) _loginDialog.findViewById(textViewId);
					// Only down and up change the color. The listener always returns false, so the
					// touch is not consumed and the container's click listener still runs.
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						textView.setTextColor(_ctx.getResources().getColor(opposite ? textOrangeColor : textBlueColor));
					} else if (MotionEvent.ACTION_UP == event.getAction()) {
						textView.setTextColor(_ctx.getResources().getColor(opposite ? textBlueColor : textOrangeColor));
					} else { return false; }
				}
				
				return false;
			}});
	}

	
	
	/**
	 * No dialog is shown. The response comes back through connectionFinished, and since request 4
	 * leaves _displayFullLoginFooter false, a success is recorded as type 3 and followed by the
	 * appointments request.
	 */
	private void backgroundLogin() {
		
		Log.d(TAG, "Doing background login");
		
		LoginServletConnector lsc = new LoginServletConnector(false);
		
		StaticDataManager sdm = StaticDataManager.getInstance();
		
		lsc.inpUsername = sdm._username;
		lsc.inpPassword = sdm._password;
		lsc.inpCardNumber = sdm._cardId;
		
		lsc.addListener(this);
		lsc.connect();
		
		Log.d(TAG, "Sent connect");
	}
	
	
	/**
	 * Sets the corresponding pop up for the given container.
	 * @param ll
	 * The container which opens the pop up when clicked
	 * @param dataId
	 * The R.string id of the pop up's text
	 * @param headerId
	 * The R.string id of the pop up's header
	 * @param buttonTextId
	 * The R.string ids of the pop up's button texts
	 */
	private void setMessagePopUp(final ViewGroup ll, final int dataId, final int headerId, final int... buttonTextId) {
		
		// The click listener is installed later, on the UI thread, not when this method returns.
		_ctx.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						InputMethodManager imm = (InputMethodManager) Screen.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(ll.getWindowToken(), 0);  
						loginDialogOnClick(ll, dataId, headerId, buttonTextId);
					}
				});
			}
		});
	}

	
	
	/**
	 * Shows the login dialog. It can be cancelled with the BACK button but not by touching outside of it.
	 */
	public void startLoginDialog() {
		
		_loginDialog.setCancelable(true);
		_loginDialog.setCanceledOnTouchOutside(false);

		_loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {

				// Setting _loginDialog to null on any dismiss lets the constructor guard allow a
				// new dialog.
				FenrotraProgressDialog.semiCloseDialog();
				_loginDialog = null;
				
			}
		});

		_loginDialog.show();
	}
	

	
	/**
	 * Copies the additional extras to a Bundle and clears them.
	 * Keys starting with "B_" hold booleans, keys starting with "I_" hold integers.
	 */
	private void setAdditionalExtras(final Bundle bundle) {
		// Every key must have at least two characters. A B_ value must be a Boolean and an I_
		// value an Integer; any other value must be Serializable, or the cast throws.
		if(_additionalExtras != null) {
			Iterator<String> keyIter = _additionalExtras.keySet().iterator();
			while (keyIter.hasNext()) {
				String key = keyIter.next();
				if(key.substring(0, 2).equals("B_"))
					bundle.putBoolean(key, (Boolean) _additionalExtras.get(key));
				else if(key.substring(0, 2).equals("I_"))
					bundle.putInt(key, (Integer) _additionalExtras.get(key));
				else
					bundle.putSerializable(key, (Serializable) _additionalExtras.get(key));
			}
			
			// The extras are delivered only once; a later startNextActivity gets an empty bundle.
			_additionalExtras = null;
		}
	}
	

	
	/**
	 * @effect
	 * Closes the login dialog.
	 */
	public void closeDialog() {

		// Runs on the UI thread so that it can be called from connection callbacks. Both layouts
		// use the same cancel button id, so its window token serves to hide the keyboard.
		_ctx.runOnUiThread(new Runnable() { 
			public void run() {
				synchronized (this) {
					if(_loginDialog != null) {
						try {
							InputMethodManager imm = (InputMethodManager) _ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
							ButtonElement cancelButton = (ButtonElement) _loginDialog.findViewById(R.id.login_dialog_cancel_button);
							   imm.hideSoftInputFromWindow(cancelButton.getWindowToken(), 0);

								_loginDialog.dismiss();
								_loginDialog = null;
							}
						catch (NullPointerException npe) { /* Do nothing.  This is an empty catch statement. */ }
					}
				}
			}
		});
	}

	
	
	/**
	 * A common listener for all the ServletConnectors used by this dialog.
	 * <ul>
	 * <li><code>LoginServletConnector</code> / <code>LoginShortServletConnector</code>: on an OK response the login data is saved
	 * in <code>StaticDataManager</code>; otherwise an error is shown (or the change password screen is opened).</li>
	 * <li><code>ScheduledAppointmentsServletConnector</code>: the appointments are compared with the local database
	 * and the next servlet or activity is started.</li>
	 * <li><code>DoctorAppointmentsServletConnector</code>: the next activity is started.</li>
	 * <li><code>LoginCaptchaServletConnector</code>: the short login dialog is displayed with the received captcha.</li>
	 * </ul>
	 */
	@Override
	public void connectionFinished(final ServletConnector connector, boolean result, Object data) {
		
		// On failure the login dialog and the progress dialog are closed. Only the full login
		// connector shows a server status error; other connectors fail with just the log line.
		if(!result) {
			Log.d(getClass().getName(), "connectionFinished() : "+connector.toString()+" failed!");
			closeDialog();
			FenrotraProgressDialog.closeDialogForce();
			
			if(connector instanceof LoginServletConnector) { 
				((MeuhedetServletConnector)connector).checkStatusAndShowError();
			}
		} 
		
		else {
			
			if(!(connector instanceof LoginServletConnector  ||  connector instanceof LoginShortServletConnector)) {

				if(connector instanceof ScheduledAppointmentsServletConnector) {
					// After a full login the server appointments are checked against the local
					// database and the favorites are reloaded before continuing as a fresh login
					// (false).
					Serializable[] scheduledAppointments = (Serializable[]) data;
					DeviceSettingsStorage.getInstance(_ctx).checkDatabaseVsServer(_ctx, scheduledAppointments);
					// Retrieve saved favorites.
					FavoritesScreen.retrieveFavorites(null, false);
					callNextServletOrStartNextActivity(false);
				}
				
				else if (connector instanceof DoctorAppointmentsServletConnector) {
					startNextActivity();
				}

				
				/*
				 * Captcha received for the short login
				 */
				
				else if (connector instanceof LoginCaptchaServletConnector) {
					// The progress dialog is closed before the short login dialog appears over it.
					FenrotraProgressDialog.closeDialogForce();
					Bitmap captchaBitmap = (Bitmap) data;
					shortLogin(captchaBitmap);
				}
			}
			
			else {
				
				/*
				 * Response of a full or short login
				 */
				SessionBasedServletConnector lsc = (SessionBasedServletConnector) connector;
				
				/*
				 * If login failed - display an error message
				 */
				if(!lsc.isResponseOK()) {
					// The password time-up error opens ChangePasswordScreen with the server message
					// instead of showing an error.
					if(((MeuhedetServletConnector)connector).getErrorCode() == MeuhedetServletConnector.ERROR_CODE_PASSWORD_TIME_UP) {
						Intent intent = new Intent(Screen.getContext(), ChangePasswordScreen.class);
						intent.putExtra(EXTRA_PASSWORD_TIMEUP_MESSAGE, lsc.getErrorMessage());
						closeDialog();
						Screen.getContext().startActivity(intent);
					}else {
						// The views are re-enabled so the user can correct the input and retry.
						setViewsState(true);
						MessageDialog.createMessageDialog(_ctx, 
								
								/*
								 * On error 1001 of the short login the short login dialog is restarted with a new captcha.
								 */
								new DialogInterface.OnDismissListener() {
									public void onDismiss(DialogInterface dialog) {
										// Error 1001 of the short login needs a new captcha, so
										// the dialog is rebuilt through a new captcha request; id
										// and dob are refilled from the saved fields.
										if(connector instanceof LoginShortServletConnector  &&  lsc.getErrorCode() == 1001) {
											closeDialog();
											initLoginDialog(LoginDialog.SHORT_LOGIN);
										}
									}
								}, 
								
								/*
								 * Determines what message will be shown in the dialog created when login fails
								 */
								lsc.getErrorMessage(),
								-1);
					}
				}
				
				/*
				 * If the login succeeded - save data in StaticDataManager
				 */
				else {
					StaticDataManager sdm = StaticDataManager.getInstance();
					
					sdm._logInPerformedSuccessfully = true;
					sdm.isLastLoginWithSms = false;
					
					// A full login counts as 2 only when type 2 was requested and as 3 otherwise;
					// a short login always counts as 1. For example, a full login for request 5 is
					// stored as 3, so a later request 5 still shows the dialog again.
					int loginType = _displayFullLoginFooter ? LoginDialog.FULL_LOGIN_WITH_FOOTER : LoginDialog.FULL_LOGIN_WITHOUT_FOOTER;
					sdm._loginTypePerformed = connector instanceof LoginServletConnector ? loginType : LoginDialog.SHORT_LOGIN;
					
					// The received session values become the current session only after a
					// successful login.
					sdm._sessionId = sdm._receivedSessionId;
					sdm._timestamp = sdm._receivedTimestamp;
					sdm._wsid = sdm._receivedWsid;
					
					sdm._userInfo = (UserInfo) data;
					sdm.currentlySelectedMemberInfo = sdm._userInfo;
					
					closeDialog();
					
					// Only full logins (2 or 3) fetch appointments; their response continues
					// through callNextServletOrStartNextActivity(false).
					if(sdm._loginTypePerformed == LoginDialog.FULL_LOGIN_WITH_FOOTER  ||  sdm._loginTypePerformed == LoginDialog.FULL_LOGIN_WITHOUT_FOOTER) {
						
						// Get scheduled appointments from the server.
						ScheduledAppointmentsServletConnector sasc = new ScheduledAppointmentsServletConnector();
						sasc.inpOperation = ScheduledAppointmentsServletConnector.RETRIEVE_PENDING_APPOINTMENTS;
						sasc.addListener(this);
						sasc.connect();
						
					} else {
						callNextServletOrStartNextActivity(false);
					}
				}
			}
			
			// Reached on every success branch, so no success path leaves the progress dialog open.
			FenrotraProgressDialog.closeDialogForce();

		}
	}

	
	
	/**
	 * Starts the next activity if the MevutachimLoginDialog was created properly
	 * with the <code>_nextActivity</code> and <code>_additionalExtras</code> parameters.
	 */
	private void startNextActivity() {

		// The extras are copied into the intent and then cleared, and the dialog closes before the
		// next activity starts.
		Intent intent = new Intent(_ctx, _nextActivity);
		
		Bundle bundle = new Bundle();
		setAdditionalExtras(bundle);
		intent.putExtras(bundle);

		closeDialog();
		_ctx.startActivity(intent);
	}

	
	
	/**
	 * Invokes the <code>afterSuccessfulLogin</code> method of this MevutachimLoginDialog's <code>_loginDialogInterface</code> (if exists)
	 * and starts the next activity if it returns true; otherwise the login dialog is closed.
	 */
	private void callNextServletOrStartNextActivity(final boolean wasAlreadyLoggedIn) {
		// With an interface, its return value decides whether the next activity starts. Without
		// one, the next activity never starts, and _ctx must be a Screen for the header refresh.
		boolean continueCode = false;
				
		if(_loginDialogInterface != null) {
			Log.d(TAG, "Call loginDialogInterface");
			continueCode = _loginDialogInterface.afterSuccessfulLogin(_ctx, wasAlreadyLoggedIn, _nextActivity, _additionalExtras);
			Log.d(TAG, "Returned from loginDialogInterface");
		} else {
			
			_ctx.runOnUiThread(new Runnable() { 
				public void run() {
					((Screen) _ctx).initializeHeaderDrawerNavigator();
					((Screen) _ctx).setIsChangeUser(true);
				}
			});
		}
		
		// The FCM update is sent only after a fresh login and only when a token is stored.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_ctx);
		String token = settings.getString(FCMUpdateServletConnector.FIREBASE_INSTANCE_ID_NAME, null);
		
		if(!wasAlreadyLoggedIn && token != null) {
			FCMUpdateServletConnector service = new FCMUpdateServletConnector();
			service.connect();
		}
		
		if(continueCode)
			startNextActivity();
		else if(_loginDialog != null)
			closeDialog();
	}



	public boolean isLoggedIn(){
		return StaticDataManager.getInstance()._logInPerformedSuccessfully;
	}




	/**
	 * A common <code>onClick</code> handler for the views of the login dialogs.
	 * Clicks arriving less than 300 ms after the previous one are ignored.
	 * @param view
	 * The <code>View</code> on which the user has just clicked.
	 * @param args
	 * For buttons views: must be empty!<br>
	 * For the pop up containers: determine the message to be displayed by calling the <code>MessageDialog.createMessageDialog()</code> method.
	 * <p>
	 * 	<code>int</code> dataId     - equals to R.string.id<br>
	 *  <code>int</code> headerId   - equals to R.string.id<br>
	 *  <code>int[]</code> buttonTextId - optional R.string ids of the button texts<br>
	 * </p>
	 */
	private void loginDialogOnClick(final View view, final Object... args) {

		// Clicks less than 300 ms after the last accepted click are dropped, and dropped clicks do
		// not move the reference time. For example, with clicks at 1000, 1200 and 1350 ms, 1200 is
		// ignored and 1350 is accepted and becomes the new reference.
		if(lastTapTimes[0] == -1) 
			lastTapTimes[0] = System.currentTimeMillis();
		
		else {
			lastTapTimes[1] = System.currentTimeMillis();
			if(lastTapTimes[1] - lastTapTimes[0] < 300) {
				return;
			} else {
				lastTapTimes[0] = lastTapTimes[1];
			}
		}
		
		try {
			int viewId = view.getId();
			
			if(viewId == R.id.login_dialog_cancel_button) {
				Log.d(getClass().getName(), "loginDialogOnClick : cancel button selected");

				// Views are disabled before closing, so further taps do nothing while the dialog
				// goes away.
				disableClickabilityOfViews();
				doCancelEvent();
			}
			
			else if(viewId == R.id.full_login_dialog_confirm_button) {
				
				InputMethodManager imm = (InputMethodManager) _ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				
				Log.d(getClass().getName(), "loginDialogOnClick : full login dialog confirm button selected");

				disableClickabilityOfViews();
				
				// The checks short-circuit, so only the first missing field's message is shown.
				if(checkValidity((TextFieldElement) views.get(VIEW_KEY_USERNAME_TFE), R.string.login_dialog_username_missing_prompt)  &&  
				   checkValidity((TextFieldElement) views.get(VIEW_KEY_PASSWORD_TFE), R.string.login_dialog_password_missing_prompt)) {

					semiOpenProgressDialog();
					LoginServletConnector lsc = new LoginServletConnector();
					
					lsc.inpUsername = ((TextFieldElement) views.get(VIEW_KEY_USERNAME_TFE)).getEditTextText();
					lsc.inpPassword = ((TextFieldElement) views.get(VIEW_KEY_PASSWORD_TFE)).getEditTextText();
					
					lsc.addListener(this);
					
					lsc.connect();
				}

				else { setViewsState(true); }
			}
			
			else if(viewId == R.id.short_login_dialog_confirm_button) {
				
				InputMethodManager imm = (InputMethodManager) _ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				
				Log.d(getClass().getName(), "loginDialogOnClick : short login dialog confirm button selected");
				
				disableClickabilityOfViews();

				if(checkValidity((TextFieldElement) views.get(VIEW_KEY_ID_TFE), R.string.login_short_dialog_id_missing_prompt)  &&  
				   checkValidity((TextFieldElement) views.get(VIEW_KEY_BIRTHDATE_TFE), R.string.login_short_dialog_dob_missing_prompt)  &&  
				   checkValidity((TextFieldElement) views.get(VIEW_KEY_CAPTCHA_ENTRY_TFE), R.string.login_short_dialog_captcha_missing_prompt)) {

					/*
					 * Save the id and dob entered
					 */
					id = ((TextFieldElement) views.get(VIEW_KEY_ID_TFE)).getEditTextTextOrNull();
					dob = ((TextFieldElement) views.get(VIEW_KEY_BIRTHDATE_TFE)).getEditTextTextOrNull();
					
					semiOpenProgressDialog();
					LoginShortServletConnector lssc = new LoginShortServletConnector();
					
					lssc.inpID = ((TextFieldElement) views.get(VIEW_KEY_ID_TFE)).getEditTextText();

					// If neither radio button is checked, inpTypeId is left unset and the request
					// is still sent.
					if (((RadioButton)views.get(VIEW_KEY_PASSPORT_RB)).isChecked())
						lssc.inpTypeId = LoginShortServletConnector.ID_TYPE_PASSPORT;
					else if (((RadioButton)views.get(VIEW_KEY_ID_RB)).isChecked())
						lssc.inpTypeId = LoginShortServletConnector.ID_TYPE_ID;
					else
						Log.d(getClass().getName(), "onClick() : Unrecognized ID type is selected");
					
					lssc.inpDOB = ((TextFieldElement) views.get(VIEW_KEY_BIRTHDATE_TFE)).getEditTextText();
					lssc.inpCaptcha = ((TextFieldElement) views.get(VIEW_KEY_CAPTCHA_ENTRY_TFE)).getEditTextText();
					
					lssc.addListener(this);

					lssc.connect();
				}
				
				else { setViewsState(true); }
			}
			
			else if(viewId == R.id.login_dialog_forgot_username_container  ||  
					viewId == R.id.login_dialog_forgot_password_container  ||  
					viewId == R.id.login_dialog_register_container) {
				
				// setMessagePopUp always passes its button ids as an array, possibly empty, so
				// args[2] exists for every container.
				if(args.length >= 2) { 
					int dataId = (Integer) args[0];
					int headerId = (Integer) args[1];
					
					int[] buttonTextId = null;
					
					if(args.length > 2) {
						buttonTextId = (int[]) args[2];
					}
					
					final MessageDialog md = MessageDialog.createMessageDialog(_ctx, _ctx.getString(dataId), headerId, buttonTextId);
					
					// For forgot password the login dialog closes, and button 1 of the message
					// opens ForgotPasswordScreen.
					if(view.getId() == R.id.login_dialog_forgot_password_container){
						closeDialog();
						md.setButtonListener(1, new View.OnClickListener() {
							public void onClick(View v) {
								Intent intent = new Intent(_ctx, ForgotPasswordScreen.class);
								_ctx.startActivity(intent);
								md.closeDialog();
							}
						});
					}
				}

			}
			
			else if(viewId == R.id.go_to_login_without_password) {
				Log.d(getClass().getName(), "loginDialogOnClick : full login dialog go to short login button selected");
				// The captcha request is only started here, and the full dialog closes while it
				// runs.
				initLoginDialog(LoginDialog.SHORT_LOGIN);
				closeDialog();
			}
		
		} 
		
		catch (NullPointerException npe) {
			npe.printStackTrace();
			Log.d(getClass().getName(), "loginDialogOnClick : One of the necessary Views is missing from the views data structure. Make sure you included it");
		}
	}


	
	/**
	 * Make stated views 'uninteractive' or 'interactive'.
	 * All views to alter are retrieved from the <code>views</code> structure.
	 * @param clickability
	 * True to enable the interaction with the views.
	 * False to disable the interaction with the views.
	 */
	protected void setViewsState(final boolean clickability) {
		_ctx.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View v = null;
				// Every mapped view is toggled. Any one view's window token serves to hide the
				// keyboard; with an empty map nothing happens.
				for (View view : views.values()) {
					v = view;
					view.setClickable(clickability);
				}
				
				if(v != null) {
					InputMethodManager imm = (InputMethodManager) _ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});
		
	}



	/**
	 * Check field's validity.
	 * A field is valid if its text is not empty and differs from the empty header text.
	 * Otherwise a message with the given string is shown.
	 * @param tfe
	 * The TextFieldElement whose value is verified
	 * @param stringId
	 * The R.string id of the message shown when the field is invalid
	 * @return
	 * False if the field is missing or invalid.<br>
	 * True otherwise.
	 */
	private boolean checkValidity(TextFieldElement tfe, int stringId) {
		boolean isValid = false;
		
		if(tfe != null) {
			String text = tfe.getEditTextText();
			// A field is valid when its text is not empty and is not the placeholder
			// _emptyHeaderText.
			if(!(text.length() == 0  ||  text.equals(tfe._emptyHeaderText)))
				isValid = true;
		}
		
		if(!isValid)
			MessageDialog.createMessageDialog(_ctx, _ctx.getString(stringId), -1);
		
		return isValid;
	}
	

	
	/**
	 * Disables the views in <code>views</code> from responding to 'Click' operations.
	 */
	private void disableClickabilityOfViews() {
		setViewsState(false);
	}
	
	
	/**
	 * Opens the progress dialog
	 */
	private void semiOpenProgressDialog() {
		FenrotraProgressDialog.createAndDisplayDialog();
	}
	
}
