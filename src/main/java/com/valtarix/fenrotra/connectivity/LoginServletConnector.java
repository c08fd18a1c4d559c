/*
 * Sends username and password to the servlet named "Login" and gathers the returned user and
 * relative records into one UserInfo. The caller sets the inp fields and calls connect(), which
 * clears any earlier cookie before the base connection runs; initRequestParameters then builds the
 * request from those fields. While the reply is parsed, processResponseHeader copies the submitted
 * username, password and card number into the StaticDataManager singleton when the header reports
 * ResponseStatus OK, and each User or Relative element is handed to the UserInfo. getResponseData
 * returns that UserInfo.
 */
package com.valtarix.fenrotra.connectivity;

import android.text.TextUtils;
import android.util.Log;

import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.entities.UserInfo;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LoginServletConnector extends SessionBasedServletConnector {

    /**
     * Single result object created in each constructor; User and Relative elements write into it,
     * and getResponseData hands back this same instance.
     */
    private final UserInfo _results;

    // request parameter names
    public static final String REQ_PARAM_BIRTH_DATE = "birthdate";
    public static final String REQ_PARAM_PASSWORD = "password";
    public static final String REQ_PARAM_USERNAME = "username";
    public static final String REQ_PARAM_ACTION_CODE = "actionCode";

    private static final String SERVLET_NAME = "Login";

    /**
     * Inputs set by the caller before connect(). Username and password are always offered to the
     * request, birth date and action code only with a non-empty action code, and the card number
     * is never sent but is stored after a successful reply.
     */
    public String inpPassword;
    public String inpUsername;
    public String inpBirthDate;
    public String inpActionCode;
    public String inpCardNumber;

    // user info constants
    public static final String ID_TYPE_KEY = "IDType";
    public static final String ID_KEY = "ID";
    public static final String NAME_KEY = "Name";
    public static final String EMAIL_KEY = "Email";
    public static final String PHONE_KEY = "Phone";
    public static final String BIRTH_DATE_KEY = "BirthDate";
    public static final String GENDER_KEY = "Sex";

    // SMS
    public static final String SMS_ACTION_CODE = "1";
    public static final String SMS_PHONE_KEY = "phoneSMS";

    public static final String USERNAME_USER_PROMPT = "User";
    public static final String USERNAME_RELATIVE_PROMPT = "Relative";

    // Result attributes returned by the servlet
    public static final String RESPONSE_APP_ID_ATTR = "SessionId";
    public static final String RESPONSE_NUM_RESULTS_ATTR = "NumResults";
    public static final String RESPONSE_ERROR_MESSAGE_ATTR = "ErrorMessage";

    // constructors
    public LoginServletConnector() {
        super();
        _results = new UserInfo();
    }

    /**
     * Same as the default constructor, plus the progress-dialog flag stored in the inherited
     * connector parameters.
     */
    public LoginServletConnector(boolean showProgressDialog) {
        super();
        _results = new UserInfo();
        _servletConnectorParams.showProgressDialog = showProgressDialog;
    }

    @Override
    public void connect() {
        // Both fields are set ahead of super.connect() so they are already in place when the base
        // connection runs; every connect through this class starts with a null cookie.
        _cookie = null; // reset cookie
        _saveCookie = true; // always save cookie on this connector
        super.connect();
    }

    @Override
    protected String getMeuhedetServletName() {
        return LoginServletConnector.SERVLET_NAME;
    }

    @Override
    protected Hashtable<String, String> initRequestParameters() {

        // A fresh table is used here rather than initDefaultRequestParameters(), so only the
        // parameters added below are included.
        Hashtable<String, String> params = new Hashtable<String, String>();
        // add parameters to hash table
        super.checkAndAddParam(params, LoginServletConnector.REQ_PARAM_USERNAME,
                                       inpUsername);
        super.checkAndAddParam(params, LoginServletConnector.REQ_PARAM_PASSWORD,
                                       inpPassword);
        // TextUtils.isEmpty is true for null and for an empty string, so birth date and action
        // code go out together only when an action code is given: with inpActionCode set to
        // SMS_ACTION_CODE ("1") both are added, with null neither is.
        if(!TextUtils.isEmpty(inpActionCode)) {
            super.checkAndAddParam(params, LoginServletConnector.REQ_PARAM_BIRTH_DATE,
                    inpBirthDate);
            super.checkAndAddParam(params, LoginServletConnector.REQ_PARAM_ACTION_CODE,
                    inpActionCode);
        }

        // return filled hashtable
        return params;
    }

    @Override
    public void processResponseHeader(Attributes attributes) {
        // The base header handling runs first, then the attributes are scanned for a successful
        // status.
        super.processResponseHeader(attributes);

        int numOfAttrs = attributes.getLength();
        for(int i = 0; i < numOfAttrs; i++) {
            final String attrName = attributes.getLocalName(i);
            final String attrValue = attributes.getValue(i);

            // Only a ResponseStatus attribute equal to OK stores the submitted credentials and
            // card number in the shared singleton, where MagneticCardsServletConnector later reads
            // _username; any other status leaves the singleton unchanged.
            if("ResponseStatus".equals(attrName) &&
               "OK".equals(attrValue)) {
                StaticDataManager sdm = StaticDataManager.getInstance();
                sdm._username = inpUsername;
                sdm._password = inpPassword;
                sdm._cardId = inpCardNumber;
            }
        }
    }

    @Override
    public void handleStartElement(String uri, String localName, String qName,
                                   Attributes attributes) throws SAXException {

        // Dispatch is on localName: a User element sets the main user's data and each Relative
        // element is passed to addNewRelativeData.
        switch(localName){
            case USERNAME_USER_PROMPT:
                // set user data for parsed user
                _results.setUserData(attributes);
                break;
            case USERNAME_RELATIVE_PROMPT:
                _results.addNewRelativeData(attributes);
                break;
            // Any other element name is only logged and leaves the result unchanged.
            default:
                Log.d(this.getClass().getName(), "handleStartElement() : Uncaught username value from server");
                break;
            }
    }

    @Override
    public void handleEndElement(String uri, String localName, String qName) {
    }

    /**
     * Returns the UserInfo even if no User element arrived, so an empty reply yields the object
     * built in the constructor rather than null.
     */
    @Override
    public Object getResponseData() {
        return _results;
    }
}
