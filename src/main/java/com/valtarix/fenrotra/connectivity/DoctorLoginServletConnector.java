/*
 * Sends doctor login requests (username check, password change or entrance check) to the
 * DoctorLogin servlet and writes what it learns into the StaticDataManager singleton instead of
 * returning it. Callers set the inp fields, and initRequestParameters turns them into request
 * parameters while also copying the credentials into the singleton. While the reply is parsed,
 * processResponseHeader sets the login-success flag from ResponseStatus, and handleStartElement
 * copies the doctor's name, license and wsid from the Doctor element, so getResponseData has
 * nothing to return.
 */
package com.valtarix.fenrotra.connectivity;

import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.views.LoginDialog;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The connector to the Doctor Login servlet
 */
public class DoctorLoginServletConnector extends SessionBasedServletConnector {
	
    private static final long serialVersionUID = -1741019438114824391L;

    public static final String SERVLET_NAME = "DoctorLogin";

	/**
	 * Names of the request parameters; a null input is passed to checkAndAddParam like any other
	 * value.
	 */
	public static final String REQ_PARAM_TYPE_REQUEST = "typeRequest";
	public static final String REQ_PARAM_USERNAME = "username";
	public static final String REQ_PARAM_PASSWORD = "password";
	public static final String REQ_PARAM_ID_NUMBER = "idNumber";
	public static final String REQ_PARAM_NEW_PASSWORD = "newPassword";
	public static final String REQ_PARAM_NEW_PASSWORD_VERIFICATION = "passwordVerification";
	
	public static final String RESPONSE_NAME_ATTR = "Name";
	public static final String RESPONSE_DOCTOR_LICENSE_ATTR = "DoctorLicense";
	public static final String RESPONSE_WSID_ATTR = "Wsid";
	
	public static final String XML_TAG_NAME = "Doctor";
	
	/**
	 * Values sent as typeRequest; inpTypeRequest starts at the username check until a caller
	 * changes it.
	 */
	public static final String TYPE_REQUEST_CHECK_USERNAME = "0"; 
	public static final String TYPE_REQUEST_CHANGE_PASSWORD = "1"; 
	public static final String TYPE_REQUEST_CHECK_ENTRANCE = "2"; 


	public String inpTypeRequest = TYPE_REQUEST_CHECK_USERNAME;
	public String inpUsername;
	public String inpPassword;
	public String inpIdNumber;
	public String inpNewPassword;
	public String inpNewPasswordVerification;
	
	@Override
	protected String getMeuhedetServletName() {
		return SERVLET_NAME;
	}

	@Override
    protected Hashtable<String, String> initRequestParameters() {
        StaticDataManager sdm = StaticDataManager.getInstance();

        Hashtable<String, String> params = super.initDefaultRequestParameters();
        
        super.checkAndAddParam(params, REQ_PARAM_TYPE_REQUEST, inpTypeRequest);
        super.checkAndAddParam(params, REQ_PARAM_USERNAME, inpUsername);
        // Building the request is also where the credentials reach the singleton, before any reply
        // arrives: usernameForLogin gets the typed username, while _username is given the ID
        // number.
        sdm.usernameForLogin = inpUsername;
        sdm._username = inpIdNumber;
        super.checkAndAddParam(params, REQ_PARAM_PASSWORD, inpPassword);
        sdm._password = inpPassword;
        super.checkAndAddParam(params, REQ_PARAM_ID_NUMBER, inpIdNumber);
        super.checkAndAddParam(params, REQ_PARAM_NEW_PASSWORD, inpNewPassword);
        super.checkAndAddParam(params, REQ_PARAM_NEW_PASSWORD_VERIFICATION, inpNewPasswordVerification);
        
        return params;		
	}
	
	@Override
	public void processResponseHeader(Attributes attrs) {
	    super.processResponseHeader(attrs);
		final int numOfAttrs = attrs.getLength();
		// Every header attribute is checked, so if the header carried ResponseStatus more than
		// once, the last one would decide the success flag.
		for (int i = 0; i < numOfAttrs; i++) {
            StaticDataManager sdm = StaticDataManager.getInstance();
		    
			String attrName = attrs.getLocalName(i);
			String attrValue = super.xmlAttributeValue(attrs.getValue(i));
			if ("ResponseStatus".equals(attrName)) {
				// A login of type 1 does not count as a successful login
				sdm._logInPerformedSuccessfully = ("OK".equals(attrValue) && sdm._loginTypePerformed != LoginDialog.SHORT_LOGIN); 
			}
		}
	}
    @Override
    public void handleStartElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        // Only the Doctor element is read; its Name, DoctorLicense and Wsid attributes overwrite
        // the singleton's values, and other attributes and elements are ignored.
        if (qName.equals(XML_TAG_NAME)) {
            final StaticDataManager sdm = StaticDataManager.getInstance();
            
            final int numOfAttributes = attributes.getLength();
            for (int i = 0; i < numOfAttributes; i++) {
                final String attrName = attributes.getLocalName(i);
                final String attrValue = super.xmlAttributeValue(attributes.getValue(i));
                if (RESPONSE_NAME_ATTR.equals(attrName)) {
                    sdm.doctorName = attrValue;
                }
                else if (RESPONSE_DOCTOR_LICENSE_ATTR.equals(attrName)) {
                    sdm.doctorLicense = attrValue;
                }
                else if (RESPONSE_WSID_ATTR.equals(attrName)) {
                    sdm._wsid = attrValue;
                }
            }
        }
    }

    /**
     * Nothing is collected per element, so end tags need no handling.
     */
    @Override
    public void handleEndElement(String uri, String localName, String qName) {
        
    }

    @Override
    public Object getResponseData() {
        // Returns null because the results are published through StaticDataManager.
        return null;
    }

}
