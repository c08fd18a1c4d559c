/*
 * Base for the servlet connectors. connect builds the URL from SERVER_URL plus the subclass's
 * servlet name, sets the parameters the subclass builds, then hands off to XMLServletConnector.
 * While the reply is parsed, startElement sends the MobileServerResponse root to
 * processResponseHeader, which records the status, error code and message, and sends other
 * elements to the subclass's handleStartElement. After that, callers read the outcome through
 * isResponseOK, getErrorCode, getErrorMessage or checkStatusAndShowError. The checkAndAddParam
 * overloads drop empty or undefined values so they never reach the request.
 */
package com.valtarix.fenrotra.connectivity;

import android.util.Log;

import com.valtarix.fenrotra.ListScreen;
import com.valtarix.fenrotra.Screen;
import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.exceptions.SessionTimeoutException;
import com.valtarix.fenrotra.storage.DeviceSettingsStorage;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/*
 * FenrotraServletConnector this is the super class for all servlet connector for this project.
 * this class controls the existing of the meuhedet server by checking the response tag
 * also this class controls the session about if it doing time out or not.
 */
public abstract class MeuhedetServletConnector extends XMLServletConnector {

	/**
	 * Marks an int parameter as unset; the int checkAndAddParam never sends this value.
	 */
	public static final int UNDEFINED_PARAM = Integer.MIN_VALUE;

	// Statuses
	public static final String RESPONSE_STATUS_SUCCESS = "OK";
	public static final String RESPONSE_STATUS_ERROR = "ERROR";

	// Request Parameters
	public static final String REQ_PARAM_APP_ID = "appId";
	public static final String REQ_PARAM_ID_TYPE = "idType";
	public static final String REQ_PARAM_ID_NUMBER = "idNumber";
	public static final String REQ_PARAM_NUM_RESULTS = "NumResults";
	public static final String REQ_PARAM_ACTION_CODE = "actionCode";

	// Work Parameters
	public static final String REQ_PARAM_DOCTOR_APPLICATION = "doctorApplication";
	public static final String REQ_PARAM_DOCTOR_LICENSE = "doctorLicense";
	public static final String REQ_PARAM_DOCTOR_PATIENT_ID_TYPE = "patientIdType";
	public static final String REQ_PARAM_DOCTOR_PATIENT_ID_NUMBER = "patientIdNumber";

	// Error Codes
	public static final int ERROR_CODE_PASSWORD_TIME_UP = 3;
	public static final int ERROR_CODE_SESSION_TIMEOUT = 4;
	public static final int ERROR_CODE_NO_ACCESS_ALLOWED = 9;

	// Response Tags and Attributes
	public static final String RESPONSE_ROOT_TAG = "MobileServerResponse";
	public static final String RESPONSE_STATUS_ATTR = "ResponseStatus";
	public static final String RESPONSE_ERROR_CODE_ATTR = "ErrorCode";
	public static final String RESPONSE_ERROR_MESSAGE_ATTR = "ErrorMessage";

	/**
	 * Starts false and becomes true only when the root element's ResponseStatus is exactly OK. A
	 * reply without that attribute therefore counts as an error.
	 */
	private boolean _responseOK = false;
	private String _errorMessage = "";
	private int _errorCode;

	// ---------- Initialization Methods --------------//

	public MeuhedetServletConnector() {

	}

	public MeuhedetServletConnector(boolean forceForeground) {
		super(forceForeground);
	}

	@Override
	public void connect() {
		// The steps run in this order: URL, then parameters, then the actual connect. Because
		// parameters are built at connect time, fields set on the connector beforehand are
		// included.
		String url = SERVER_URL + getMeuhedetServletName();
		setURL(url);
		setRequestParameters(initRequestParameters());
		super.connect();
	}

	abstract protected Hashtable<String, String> initRequestParameters();

	abstract protected String getMeuhedetServletName();

	// ---------- Methods For Response Handling ---------- //

	public boolean isResponseOK() {
		return _responseOK;
	}

	public int getErrorCode() {
		return _errorCode;
	}

	public String getErrorMessage() {
		return _errorMessage;
	}

	public boolean checkStatusAndShowError() {
		return checkStatusAndShowError(false);
	}

	// same as above but with exit from application on error OK
	public boolean checkStatusAndShowError(boolean exit_on_error) {
		// Returns true when there is an error and false on success, the reverse of isResponseOK.
		boolean error =  !isResponseOK();
		if (error) {
			// After the error is shown, the ListScreen cast below throws when the current screen
			// is another type. That exception is caught and ignored, so the method still returns
			// normally.
			super.showConnectionError(getErrorMessage(), exit_on_error);
			// Reset the item click state when the current screen is a ListScreen
			try {
				((ListScreen) Screen.getContext()).resetItemClickedVariable();
			}catch(Exception e) {
				
			}
		}
		return error;
	}

	protected Hashtable<String, String> initDefaultRequestParameters() {
		StaticDataManager sdm = StaticDataManager.getInstance();
		Hashtable<String, String> ht = new Hashtable<String, String>();
		// The device ID becomes appId; it is skipped when empty.
		String appid = DeviceSettingsStorage.getInstance(Screen.getContext()).getDeviceId();
		checkAndAddParam(ht, REQ_PARAM_APP_ID, appid);
		// Passing null for non-doctor applications makes checkAndAddParam omit the parameter
		// instead of sending a false value.
		checkAndAddParam(ht, REQ_PARAM_DOCTOR_APPLICATION, sdm.isDoctorApplication() ? "TRUE" : null);
		checkAndAddParam(ht, REQ_PARAM_DOCTOR_LICENSE, sdm.doctorLicense);
		return ht;
	}

	@Override
	public void startElement(String nsUri, String localName, String rawName, Attributes attributes) throws SAXException {
		// Logs the local name when the parser supplies one and the qualified name otherwise.
		logElementData(((localName != null && localName.length() > 0) ? localName : rawName), attributes);

		// The error check comes before the root check. An element named ERROR, or one with a null
		// local name, is only logged and never reaches a handler.
		if (localName == null || (localName.equals(RESPONSE_STATUS_ERROR) || rawName.equals(RESPONSE_STATUS_ERROR))) {
			Log.d(getClass().getName(), "startElement- Error *" + nsUri + "*" + localName + "*" + rawName +"*");
		} else if (rawName.equals(RESPONSE_ROOT_TAG)) {
			processResponseHeader(attributes);
		} else {
			try {
				// Exceptions from subclass handlers are printed and swallowed, so one bad element
				// does not stop the rest of the document from being parsed.
				handleStartElement(nsUri, localName, rawName, attributes);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	protected void processResponseHeader(Attributes attributes) {
		String localName;
		String val;
		for (int i = 0; i < attributes.getLength(); i++) {
			localName = attributes.getLocalName(i);
			val = attributes.getValue(i);

			switch (localName) {
				case RESPONSE_STATUS_ATTR:
					// Only the exact string OK counts as success; for example, "ERROR" or "ok"
					// leave the response marked as failed.
					_responseOK = val.equals(RESPONSE_STATUS_SUCCESS);
					break;
				case RESPONSE_ERROR_CODE_ATTR:
					try {
						// An unparsable code is ignored by the catch below and leaves the previous
						// _errorCode in place.
						_errorCode = Integer.parseInt(val);
						// Code 4 aborts parsing with SessionTimeoutException. Other codes, such as
						// 3 or 9, are only stored.
						if (_errorCode == ERROR_CODE_SESSION_TIMEOUT) {
							Log.d(TAG, "Error code = " + ERROR_CODE_SESSION_TIMEOUT);
							throw new SessionTimeoutException();
						}
					} catch (SessionTimeoutException ex) {
						// Rethrown so the generic catch below, which is for unparsable numbers,
						// does not swallow the timeout.
						throw ex;
					} catch (Exception e) {
						// ignore unparsable error codes
					}
					break;
				case RESPONSE_ERROR_MESSAGE_ATTR:
					_errorMessage = val;
					break;
			}
		}
	}

	// ---------- Handy Methods For Request converter usages ----------

	protected void checkAndAddParam(Hashtable<String, String> ht, String name, String value) {
		// Null or empty names and values are skipped. Hashtable.put would throw on a null value,
		// and an existing key is overwritten.
		if (ht != null && name != null && name.length() > 0 && value != null && value.length() > 0) {
			ht.put(name, value);
		}
	}

	protected void checkAndAddParam(Hashtable<String, String> ht, String name, int value) {
		// Any int other than UNDEFINED_PARAM is sent, including 0 and negative numbers; for
		// example, 50 goes out as "50".
		if (ht != null && name != null && name.length() > 0 && value != UNDEFINED_PARAM) {
			String strValue = String.valueOf(value);
			ht.put(name, strValue);
		}
	}

	protected void checkAndAddParam(Hashtable<String, String> ht, String name, boolean value) {
		if (ht != null && name != null && name.length() > 0) {
			// Booleans are always sent, encoded as "1" or "0".
			String strValue = value ? "1" : "0";
			ht.put(name, strValue);
		}
	}

	/**
	 * Turns a name's trailing digits into a zero-based index. For example, "phone3" collects "3"
	 * and returns 2, while "phone" has no digits, fails to parse and returns 0, as a null name
	 * does.
	 */
	public int getIndexOfArrayParam(String paramName) {
		if (paramName != null) {
			String str = "";

			int index = paramName.length() - 1;
			char ch = paramName.charAt(index);
			while (('0' <= ch) && ('9' >= ch)) {
				// Digits are prepended because the scan runs backwards; "item12" builds "2" and
				// then "12".
				str = String.valueOf(ch) + str;
				--index;

				// Stops at the start of the string, so an all-digit name such as "12" gives 11.
				if (0 <= index)
					ch = paramName.charAt(index);
				else
					break;
			}

			try {
				Integer i = Integer.parseInt(str);

				return (i.intValue() - 1);
			} catch (Exception ex) {
			}
		}

		return 0;
	}

	/**
	 * Returns the position of the first null, or the array length when there is none; for example,
	 * {"a", null, "b"} gives 1.
	 */
	public int getIndexOfArrayParam(String values[]) {
		int i = 0;

		for (i = 0; i < values.length; i++)
			if (values[i] == null)
				break;

		return i;
	}
	
	// -----------------------------------------------
	
	public boolean hasErrorMessage() {
		// Null and empty messages both count as having no message.
		return _errorMessage != null && _errorMessage.length() > 0;
	}
}
