/*
 * Sends an identity number, its type, a birth date and a captcha input to the ExpressLogin servlet
 * and builds a UserInfo from the reply. The inp fields must be set before the request parameters
 * are built. During parsing only an ExpressAppointment element is acted on; it supplies both the
 * response-header attributes and the user data, and getResponseData returns the UserInfo filled
 * that way.
 */
package com.valtarix.fenrotra.connectivity;

import android.util.Log;

import com.valtarix.fenrotra.entities.UserInfo;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LoginShortServletConnector extends SessionBasedServletConnector {

    /**
     * Created once in the constructor and returned by getResponseData; only setUserDataShortLogin
     * writes into it here.
     */
    private final UserInfo _results;

    // request parameter names
    public static final String REQ_PARAM_ID = "id";
    public static final String REQ_PARAM_TYPE_ID = "typeId";
    public static final String REQ_PARAM_DOB = "birthDate";
    public static final String REQ_PARAM_CAPTCHA_INPUT = "input";
    public static final String ID_TYPE_ID = "1";
    public static final String ID_TYPE_PASSPORT = "9";


    private static final String SERVLET_NAME = "ExpressLogin";

    /**
     * Caller-set inputs; all four must be non-null before the request is built because they are
     * put into a Hashtable directly.
     */
    public String inpID;
    public String inpDOB;
    public String inpTypeId;
    public String inpCaptcha;

    // user info constants
    public static final String ID_TYPE_KEY = "IdType";
    public static final String ID_KEY = "Id";
    public static final String NAME_KEY = "Name";
    public static final String BIRTH_DATE_KEY = "BirthDate";


    public static final String USERNAME_USER_PROMPT = "ExpressAppointment";

    // Result attributes returned by the servlet
    public static final String RESPONSE_APP_ID_ATTR = "SessionId";
    public static final String RESPONSE_NUM_RESULTS_ATTR = "NumResults";
    public static final String RESPONSE_ERROR_MESSAGE_ATTR = "ErrorMessage";

    // constructors
    public LoginShortServletConnector() {
        super();
        _results = new UserInfo();
    }

    @Override
    protected String getMeuhedetServletName() {
        return LoginShortServletConnector.SERVLET_NAME;
    }

    @Override
    protected Hashtable<String, String> initRequestParameters() {

        // Starts from the default parameters, then adds the four inputs with Hashtable.put, which
        // throws NullPointerException for a null value.
        Hashtable<String, String> params =
                super.initDefaultRequestParameters();

        // add parameters to hash table
        params.put(REQ_PARAM_ID, inpID);
        params.put(REQ_PARAM_TYPE_ID, inpTypeId);
        params.put(REQ_PARAM_DOB, inpDOB);
        params.put(REQ_PARAM_CAPTCHA_INPUT, inpCaptcha);

        // return filled hashtable
        return params;
    }

    @Override
    public void handleStartElement(String uri, String localName, String qName,
                                   Attributes attributes) throws SAXException {

        // The ExpressAppointment element carries the header attributes as well as the user fields,
        // so processResponseHeader is called from here with its attributes before the user data is
        // copied; a reply without that element leaves the UserInfo unfilled.
        if (localName.equals(USERNAME_USER_PROMPT)) {
            super.processResponseHeader(attributes);
            // set user data for parsed user
            _results.setUserDataShortLogin(attributes);
        } else {
            Log.d(this.getClass().getName(), "handleStartElement() : Uncaught username value from server");
        }
    }

    @Override
    public void handleEndElement(String uri, String localName, String qName) {
    }

    @Override
    public Object getResponseData() {
        return _results;
    }

}
