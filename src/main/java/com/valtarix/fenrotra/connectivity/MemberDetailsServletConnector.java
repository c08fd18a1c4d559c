/*
 * Reads and updates the contact details and mailing preferences of the user in
 * StaticDataManager._userInfo, through the MemberDetailsUpdate servlet. Callers set the public
 * inp* fields, with inpRequestType choosing the operation. initRequestParameters then combines
 * those fields with session and user identifiers from StaticDataManager. In the XML reply, a
 * MemberDetails element creates a new MemberDetails object, and each following Mailing element
 * adds a Mailing entry to it. getResponseData returns that object.
 */
package com.valtarix.fenrotra.connectivity;

import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.entities.Mailing;
import com.valtarix.fenrotra.entities.MemberDetails;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MemberDetailsServletConnector extends SessionBasedServletConnector {
	
	@Override
	protected String getMeuhedetServletName() {
		return SERVER_NAME;
	}
	
	@Override
	public Hashtable<String, String> initSessionRequestParams() {
		StaticDataManager sdm = StaticDataManager.getInstance();
		Hashtable<String, String> params = new Hashtable<String, String>();
		
		// default parameters
		checkAndAddParam(params, "timestamp", sdm._timestamp);  
		checkAndAddParam(params, "wsid", sdm._wsid);
		
		return params;
	}
	
	@Override
	protected Hashtable<String, String> initRequestParameters() {
		StaticDataManager sdm = StaticDataManager.getInstance();
		// Defaults come first. The session table is then merged in with putAll, whose values
		// replace any default stored under the same key.
		Hashtable<String, String> params = super.initDefaultRequestParameters();
		
		// authentication session parameters
		params.putAll(initSessionRequestParams());
		
		// user identifiers
		super.checkAndAddParam(params, REQ_PARAM_ID_TYPE, sdm._userInfo.idType);
		// Identifiers come from _userInfo, not from currentlySelectedMemberInfo as in the medical
		// connectors.
		super.checkAndAddParam(params, REQ_PARAM_ID_NUMBER, sdm._userInfo.id);
		super.checkAndAddParam(params, "username", sdm._username);
		
		// request specific parameters
		super.checkAndAddParam(params, REQ_PARAM_REQUEST_TYPE, inpRequestType);
		super.checkAndAddParam(params, REQ_CARD_NUMBER_ATTR, sdm._cardId);
		
		// inpRequestType must be set before the query is built, because it is dereferenced here.
		// For type "1", every address, phone, email, message and types field is nulled on this
		// instance. The cleared values then stay null for any later request made through it.
		if (inpRequestType.equals("1")) {
			inpStreet = inpHouse = inpCity = inpCityCode = inpPostalCode = inpPhone = 	
					inpAdditionalPhone = inpSmsPhone = inpEmail = inpMessage = inpTypes = null;
		}
		
		super.checkAndAddParam(params, REQ_PARAM_STREET, inpStreet);
		super.checkAndAddParam(params, REQ_PARAM_HOUSE, inpHouse);
		super.checkAndAddParam(params, REQ_PARAM_CITY, inpCity);
		super.checkAndAddParam(params, REQ_PARAM_CITY_CODE, inpCityCode);
		super.checkAndAddParam(params, REQ_PARAM_POSTAL_CODE, inpPostalCode);
		super.checkAndAddParam(params, REQ_PARAM_PHONE, inpPhone);
		super.checkAndAddParam(params, REQ_PARAM_ADDITIONAL_PHONE, inpAdditionalPhone);
		super.checkAndAddParam(params, REQ_PARAM_SMS_PHONE, inpSmsPhone);
		super.checkAndAddParam(params, REQ_PARAM_EMAIL, inpEmail);
		super.checkAndAddParam(params, REQ_PARAM_MESSAGE, inpMessage);
		super.checkAndAddParam(params, REQ_PARAM_TYPES, inpTypes);
		
		return params;
	}
	
	@Override
	public void handleStartElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Attributes are matched by qualified name through getQName. Values are stored unchanged,
		// with no xmlAttributeValue step.
		String attrValue = null, attrName = null;
		int numOfAttrs = attributes.getLength();

		// Each MemberDetails element replaces _md, which discards anything parsed into the
		// previous object.
		if (XML_MEMBER_DETAILS_TAG_NAME.equals(qName)) {
			_md = new MemberDetails();
			for (int i = 0; i < numOfAttrs; i++) {
				attrName = attributes.getQName(i);
				attrValue = attributes.getValue(i);
				
				if (RESPONSE_ATTR_FIRST_NAME.equals(attrName)) {
					_md.firstName = attrValue;
				} else if (RESPONSE_ATTR_LAST_NAME.equals(attrName)) {
					_md.lastName = attrValue;
				} else if (RESPONSE_ATTR_STREET.equals(attrName)) {
					_md.street = attrValue;
				} else if (RESPONSE_ATTR_HOUSE.equals(attrName)) {
					_md.house = attrValue;
				} else if (RESPONSE_ATTR_CITY.equals(attrName)) {
					// City name and code are written into the nested city object, so a new
					// MemberDetails must already hold one.
					_md.city.setCityName(attrValue);
				} else if (RESPONSE_ATTR_CITY_CODE.equals(attrName)) {
					_md.city.setCode(attrValue);
				} else if (RESPONSE_ATTR_POSTAL_CODE.equals(attrName)) {
					_md.postalCode = attrValue;
				} else if (RESPONSE_ATTR_PHONE.equals(attrName)) {
					_md.phone = attrValue;
				} else if (RESPONSE_ATTR_ADDITIONAL_PHONE.equals(attrName)) {
					_md.additionalPhone = attrValue;
				} else if (RESPONSE_ATTR_SMS_PHONE.equals(attrName)) {
					_md.smsPhone = attrValue;
				} else if (RESPONSE_ATTR_EMAIL.equals(attrName)) {
					_md.email = attrValue;
				}
			}
		}
		else if (XML_MAILING_PREFERENCES_TAG_NAME.equals(qName)) {
			// The entry is attached to the current _md before its attributes are read. A Mailing
			// element must therefore follow a MemberDetails element in the reply.
			Mailing mailingPreferences = new Mailing(); 
			_md.mailingsPreferences.add(mailingPreferences);
			for (int i = 0; i < numOfAttrs; i++) {
				attrName = attributes.getQName(i);
				attrValue = attributes.getValue(i);
				
				if (RESPONSE_ATTR_SMS_STATUS.equals(attrName)) {
					mailingPreferences.sms = attrValue;
				} else if (RESPONSE_ATTR_EMAIL_STATUS.equals(attrName)) {
					mailingPreferences.email = attrValue;
				} else if (RESPONSE_ATTR_MAIL_STATUS.equals(attrName)) {
					mailingPreferences.mail = attrValue;
				} else if (RESPONSE_ATTR_MESSAGE_TYPE.equals(attrName)) {
					mailingPreferences.messageType = attrValue;
				} else if (RESPONSE_ATTR_MESSAGE_SUBJECT.equals(attrName)) {
					mailingPreferences.preferenceSubject = attrValue;
				} else if (RESPONSE_ATTR_IS_ACTIVE.equals(attrName)) {
					mailingPreferences.isActive = attrValue;
				} else { // default value, this is the relevant subject ID
					// Any other attribute whose name starts with SubSubject, such as SubSubject1
					// and SubSubject2, appends its value to subSubjects in attribute order. Other
					// names are ignored.
					if (attrName != null && attrName.startsWith(RESPONSE_ATTR_SUB_SUBJECT))
						mailingPreferences.subSubjects.add(attrValue);
				}
			}
		}
	}
	
	@Override
	public void handleEndElement(String uri, String localName, String qName) {
		// do nothing
	}

	@Override
	public MemberDetails getResponseData() {
		return _md;
	}

	/**
	 * Request inputs set by the caller before connecting. All start null, and a null
	 * inpRequestType fails in initRequestParameters.
	 */
	public String inpRequestType = null, inpStreet = null, inpHouse = null, inpCity = null, inpCityCode = null, inpPostalCode = null, inpPhone = null, inpAdditionalPhone = null, inpSmsPhone = null, inpEmail = null, inpMessage = null, inpTypes = null;
	private MemberDetails _md;
	public static final int NUM_OF_STATUSES_NOT_YET_IN_USE = 7;
	
	// Update type
	public static final String REQ_PARAM_REQUEST_TYPE = "type";
	public static final String REQ_CARD_NUMBER_ATTR = "cardNumber";

	// Request parameters
	public static final String REQ_PARAM_ID_TYPE = "idType";
	public static final String REQ_PARAM_ID_NUMBER = "idNumber";
	public static final String REQ_PARAM_STREET = "street";
	public static final String REQ_PARAM_HOUSE = "house";
	public static final String REQ_PARAM_CITY = "city";
	/**
	 * Request keys differ from the reply's attribute names, for example codeCity versus CityCode
	 * and homeTel versus HomeTel.
	 */
	public static final String REQ_PARAM_CITY_CODE = "codeCity";
	public static final String REQ_PARAM_POSTAL_CODE = "postalCode";
	public static final String REQ_PARAM_PHONE = "homeTel";
	public static final String REQ_PARAM_ADDITIONAL_PHONE = "anotherTel";
	public static final String REQ_PARAM_SMS_PHONE = "smsTel";
	public static final String REQ_PARAM_EMAIL = "email";
	public static final String REQ_PARAM_MESSAGE = "message";
	public static final String REQ_PARAM_TYPES = "types";
	
	// Response attributes
	public static final String RESPONSE_ATTR_FIRST_NAME = "FirstName";
	public static final String RESPONSE_ATTR_LAST_NAME = "LastName";
	public static final String RESPONSE_ATTR_IS_ACTIVE = "ActiveSubject";
	public static final String RESPONSE_ATTR_STREET = "Street";
	public static final String RESPONSE_ATTR_HOUSE = "House";
	public static final String RESPONSE_ATTR_CITY = "City";
	public static final String RESPONSE_ATTR_CITY_CODE = "CityCode";
	public static final String RESPONSE_ATTR_POSTAL_CODE = "PostalCode";
	public static final String RESPONSE_ATTR_PHONE = "HomeTel";
	public static final String RESPONSE_ATTR_ADDITIONAL_PHONE = "AnotherTel";
	public static final String RESPONSE_ATTR_SMS_PHONE = "SMSTel";
	public static final String RESPONSE_ATTR_EMAIL = "Email";
	public static final String RESPONSE_ATTR_SMS_STATUS = "Sms";
	/**
	 * Shares the name Email with RESPONSE_ATTR_EMAIL. The element being parsed decides which field
	 * it fills: a Mailing status or the member's address.
	 */
	public static final String RESPONSE_ATTR_EMAIL_STATUS = "Email";
	public static final String RESPONSE_ATTR_MAIL_STATUS = "Mail";
	public static final String RESPONSE_ATTR_MESSAGE_TYPE = "Type";
	public static final String RESPONSE_ATTR_MESSAGE_SUBJECT = "PreferenceSubject";
	/**
	 * Matched as a prefix rather than an exact name, so numbered variants are all collected.
	 */
	public static final String RESPONSE_ATTR_SUB_SUBJECT = "SubSubject";

	// Constants
	public static final String MESSAGE_TYPE_PRIVATE = "א";
	public static final String MESSAGE_TYPE_FAMILY = "מ";
	public static final String MAILING_STATUS_SEND = "1";
	public static final String MAILING_STATUS_BLOCK = "0";
	public static final String MAILING_STATUS_ALWAYS_BLOCK = "6"; // not used 
	public static final String MAILING_STATUS_ALWAYS_SEND = "5"; // not used
	public static final String MAILING_STATUS_IRRELEVANT = "9"; // not used

	public static final String ACTIVE_SUBJECT = "Y";
	public static final String NOT_ACTIVE_SUBJECT = "N";

	// XML tags names
	private static final String XML_MEMBER_DETAILS_TAG_NAME = "MemberDetails";
	private static final String XML_MAILING_PREFERENCES_TAG_NAME = "Mailing";
	/**
	 * The servlet name returned by getMeuhedetServletName.
	 */
	private static final String SERVER_NAME = "MemberDetailsUpdate";

	// INP_MESSAGE parameters (not to be confused with the regular request parameters)
	public static final String INP_MESSAGE_PARAMETER_SEPARATOR = "<Connection>";
	public static final String INP_TYPES_PARAMETER_SEPARATOR = "<Type>";
}
