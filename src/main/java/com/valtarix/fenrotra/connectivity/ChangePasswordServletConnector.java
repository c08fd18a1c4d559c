/*
 * Sends a password change with the username, current password, new password and card number that
 * the caller stores in the public inp fields. The reply is not parsed, and getResponseData returns
 * null.
 */
package com.valtarix.fenrotra.connectivity;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ChangePasswordServletConnector extends SessionBasedServletConnector {
	public static final String SERVLET_NAME = "ChangePassword";

	public static final String REQ_USERNAME_ATTR = "username";
	public static final String REQ_PASSWORD_ATTR = "password";
	public static final String REQ_NEWPASSWORD_ATTR = "newPassword";
	public static final String REQ_CARD_NUMBER_ATTR = "cardNumber";

	/**
	 * All four fields start as null and keep their values between requests until the caller
	 * changes them.
	 */
	public String inpUsername = null;
	public String inpPassword = null;
	public String inpNewPassword = null;
	public String inpCardNumber = null;

	@Override
	protected String getMeuhedetServletName() {
		return SERVLET_NAME;
	}

	@Override
	protected Hashtable<String, String> initRequestParameters() {
		// Create the hash-table for password change servlet request.
		Hashtable<String, String> params = initDefaultRequestParameters();

		// Unlike the appointment connectors, this adds no session id, wsid or member identity
		// beyond what initDefaultRequestParameters supplies.
		super.checkAndAddParam(params, REQ_USERNAME_ATTR, inpUsername);
		super.checkAndAddParam(params, REQ_PASSWORD_ATTR, inpPassword);
		super.checkAndAddParam(params, REQ_NEWPASSWORD_ATTR, inpNewPassword);
		super.checkAndAddParam(params, REQ_CARD_NUMBER_ATTR, inpCardNumber);

		return params;
	}

	@Override
	public void handleStartElement(String namespaceURI, String localName, String qualifiedName, Attributes attrs)
			throws SAXException {
		// no actual response data
	}

	@Override
	public void handleEndElement(String namespaceURI, String localName, String qualifiedName) {

	}
	
	@Override
	public Object getResponseData() {
		return null;
	}
}
