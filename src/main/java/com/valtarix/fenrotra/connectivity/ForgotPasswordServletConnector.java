package com.valtarix.fenrotra.connectivity;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Connector for the ForgotPassword servlet. Callers fill the public inp* fields before the request
 * is built, because initRequestParameters reads them at that time.
 */
public class ForgotPasswordServletConnector extends SessionBasedServletConnector{

	/** The servlet name. */
	public final static String SERVLET_NAME = "ForgotPassword";
	
	/** The req id type att. */
	public final static String REQ_ID_TYPE_ATTR = "idType";
	
	/** The req id att. */
	public final static String REQ_ID_ATTR = "idNumber";
	
	/** The req first name att. */
	public final static String REQ_FIRST_NAME_ATTR = "firstName";
	
	/** The req last name att. */
	public final static String REQ_LAST_NAME_ATTR = "lastName";
	
	/** The req birthdate att. */
	public final static String REQ_BIRTHDATE_ATTR = "birthDate";
	
	/** The req card number att. */
	public final static String REQ_CARD_NUMBER_ATTR = "cardNumber";

	/** The req username att. */
	public final static String REQ_USERNAME_ATTR = "username";
	
	/**
	 * Values for inpIdType, sent as the idType parameter.
	 */
	public final static String ID_TYPE_ID = "1";
	public final static String ID_TYPE_PASSPORT = "9";
	
	public String inpIdType = null;
	public String inpId = null;
	public String inpFirstName = null;
	public String inpLastName = null;
	public String inpBirthdate = null;
	public String inpCardNumber = null;
	public String inpUsername = null;
	
	/** 
	 * Gets the servlet name to be called 
	 * */
	protected String getMeuhedetServletName() { return SERVLET_NAME; }
	
	/**
	 * Adds the identification details of the member to the default parameters
	 */
	@Override
	protected Hashtable<String, String> initRequestParameters() {
		// The default parameters are built first, and the member's identification details are
		// added on top of them.
		Hashtable<String, String> requestParams = this.initDefaultRequestParameters();
		this.checkAndAddParam(requestParams, REQ_ID_TYPE_ATTR, this.inpIdType);
		this.checkAndAddParam(requestParams, REQ_ID_ATTR, this.inpId);
		this.checkAndAddParam(requestParams, REQ_FIRST_NAME_ATTR, 
				this.inpFirstName);
		this.checkAndAddParam(requestParams, REQ_LAST_NAME_ATTR, 
				this.inpLastName);
		this.checkAndAddParam(requestParams, REQ_BIRTHDATE_ATTR, 
				this.inpBirthdate);
		this.checkAndAddParam(requestParams, REQ_CARD_NUMBER_ATTR, 
				this.inpCardNumber);
		this.checkAndAddParam(requestParams, REQ_USERNAME_ATTR, 
				this.inpUsername);
		return requestParams;
	}
	
	/**
	 * There is no need to parse any tags in this response (even we didn't get 
	 * any response...)
	 */
	@Override
	public void handleStartElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
	}
	
	/**
	 * There is no need to parse any tags in this response (even we didn't get 
	 * any response...)
	 */
	@Override
	public void handleEndElement(String uri, String localName, String qName) {
	}

	/**
	 * There are no response data in this type of servlets
	 */
	@Override
	public Object getResponseData() {
		// Listeners of this connector always get null as response data, so they should only rely
		// on whether the call succeeded.
		return null;
	}
}
